// Stands in for Android-PullToRefresh's PullToRefreshBase: holds a scrolling view; pulling it down past its top asks the listener to refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * This stub only pulls down from the top of the view, while the library's Mode setting also allows
 * pulling from the end.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	final ProgressBar header;
	final T refreshableView;
	final int touchSlop, threshold;
	OnRefreshListener<T> onRefreshListener;
	boolean refreshing;
	float yDown;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new ProgressBar(context);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(View.NO_ID);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (48 * getResources().getDisplayMetrics().density);
		setHeaderHeight(0);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/**
	 * This stub hides the header at once, whereas the library scrolls it back smoothly.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		setHeaderHeight(0);
	}

	void setHeaderHeight(int height) {
		header.getLayoutParams().height = height;
		header.setVisibility(height > 0 ? VISIBLE : GONE);
		header.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			yDown = ev.getY();
		return !refreshing && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - yDown > touchSlop
				&& !refreshableView.canScrollVertically(-1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderHeight((int) Math.min(threshold, Math.max(0, ev.getY() - yDown) / 2));
			break;
		case MotionEvent.ACTION_UP:
			if (header.getLayoutParams().height >= threshold) {
				refreshing = true;
				if (onRefreshListener != null)
					onRefreshListener.onRefresh(this);
			} else {
				setHeaderHeight(0);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setHeaderHeight(0);
			break;
		}
		return true;
	}
}
