// Stands in for HListView's it.sephiroth.android.library.widget.AbsHListView: lays the adapter's views out in a row and reports scrolling.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public abstract class AbsHListView extends AdapterView<ListAdapter> {

	public interface OnScrollListener {
		void onScrollStateChanged(AbsHListView view, int scrollState);

		void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	final LinearLayout row;
	ListAdapter adapter;
	OnScrollListener onScrollListener;
	final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public AbsHListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		fill();
	}

	void fill() {
		row.removeAllViews();
		for (int i = 0; i < getCount(); i++) {
			final int position = i;
			// Every item is built at once, with no view to reuse, unlike the library's list, which
			// recycles views and creates only those in view.
			View v = adapter.getView(i, null, this);
			v.setOnClickListener(view -> performItemClick(view, position, adapter.getItemId(position)));
			row.addView(v);
		}
	}

	public int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	public int getFirstVisiblePosition() {
		int i = 0;
		while (i < row.getChildCount() - 1 && getScrollX() > 0 && row.getChildAt(i).getRight() <= getScrollX())
			i++;
		return i;
	}

	public int getLastVisiblePosition() {
		int i = row.getChildCount() - 1;
		while (i > 0 && row.getChildAt(i).getLeft() >= getScrollX() + getWidth())
			i--;
		return i;
	}

	public void smoothScrollToPosition(int position) {
		if (position >= 0 && position < row.getChildCount())
			smoothScrollTo(row.getChildAt(position).getLeft(), 0);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	/**
	 * Only onScroll is ever called here, whereas the library's list also reports scroll-state
	 * changes through onScrollStateChanged.
	 */
	void reportScroll() {
		if (onScrollListener != null) {
			int first = getFirstVisiblePosition();
			onScrollListener.onScroll(this, first, row.getChildCount() == 0 ? 0 : getLastVisiblePosition() - first + 1, getCount());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		reportScroll();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		reportScroll();
	}
}
