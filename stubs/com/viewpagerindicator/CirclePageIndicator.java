// Stands in for ViewPagerIndicator's com.viewpagerindicator.CirclePageIndicator: a row of dots, the current page's filled.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class CirclePageIndicator extends PageIndicator {

	final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	final float radius;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(0xFFDDDDDD);
		fill.setColor(0xFFFFFFFF);
		radius = 3 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (radius * 3 * getPageCount()) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize((int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 2, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getPageCount();
		if (count == 0)
			return;
		float step = radius * 3;
		float x0 = (getWidth() - step * (count - 1)) / 2f;
		float cy = getPaddingTop() + radius + 1;
		for (int i = 0; i < count; i++)
			canvas.drawCircle(x0 + step * i, cy, radius, stroke);
		canvas.drawCircle(x0 + step * (page + offset), cy, radius, fill);
	}
}
