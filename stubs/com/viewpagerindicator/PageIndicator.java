// Stands in for ViewPagerIndicator's com.viewpagerindicator.PageIndicator: a view that follows a ViewPager's page and passes its page events on.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * This is an abstract View class here, whereas ViewPagerIndicator's PageIndicator is an interface.
 */
public abstract class PageIndicator extends View implements ViewPager.OnPageChangeListener {

	ViewPager pager;
	ViewPager.OnPageChangeListener listener;
	int page;
	float offset;

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager viewPager) {
		if (pager != null)
			pager.removeOnPageChangeListener(this);
		pager = viewPager;
		// There is no check for a missing adapter here, whereas the library's indicators throw
		// IllegalStateException.
		pager.addOnPageChangeListener(this);
		page = pager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	int getPageCount() {
		return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		page = position;
		offset = positionOffset;
		invalidate();
		if (listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		if (offset == 0) {
			page = position;
			invalidate();
		}
		if (listener != null)
			listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}
}
