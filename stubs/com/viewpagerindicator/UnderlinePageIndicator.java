// Stands in for ViewPagerIndicator's com.viewpagerindicator.UnderlinePageIndicator: a bar under the current page's tab.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class UnderlinePageIndicator extends PageIndicator {

	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF33B5E5);
	}

	public void setSelectedColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The bar is always drawn here, whereas the library's indicator fades it out by default.
		int count = getPageCount();
		if (count == 0)
			return;
		float w = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		float left = getPaddingLeft() + w * (page + offset);
		canvas.drawRect(left, getPaddingTop(), left + w, getHeight() - getPaddingBottom(), paint);
	}
}
