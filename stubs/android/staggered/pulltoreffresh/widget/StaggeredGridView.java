// Stands in for the StaggeredGridView (bulletnoid's pull-to-refresh fork) of this package: columns of the adapter's views, each new one going under the shortest column.
package android.staggered.pulltoreffresh.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

public class StaggeredGridView extends ScrollView {

	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}

	final LinearLayout columns;
	final int columnCount;
	ListAdapter adapter;
	OnItemClickListener onItemClickListener;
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

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.numColumns });
		columnCount = Math.max(1, a.getInt(0, 2));
		a.recycle();
		columns = new LinearLayout(context);
		for (int i = 0; i < columnCount; i++) {
			LinearLayout column = new LinearLayout(context);
			column.setOrientation(LinearLayout.VERTICAL);
			columns.addView(column, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(columns, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public int getColumnCount() {
		return columnCount;
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		fill();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public boolean performItemClick(View view, int position, long id) {
		if (onItemClickListener == null)
			return false;
		playSoundEffect(SoundEffectConstants.CLICK);
		onItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	void fill() {
		int[] heights = new int[columnCount];
		int width = MeasureSpec.makeMeasureSpec(getWidth() / columnCount, MeasureSpec.EXACTLY);
		for (int c = 0; c < columnCount; c++)
			((ViewGroup) columns.getChildAt(c)).removeAllViews();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			final int position = i;
			// Every item is built at once, with no view to reuse, unlike the library's grid, which
			// recycles views and creates only the items on screen.
			View v = adapter.getView(i, null, this);
			v.setOnClickListener(view -> performItemClick(view, position, adapter.getItemId(position)));
			v.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int shortest = 0;
			for (int c = 1; c < columnCount; c++)
				if (heights[c] < heights[shortest])
					shortest = c;
			heights[shortest] += v.getMeasuredHeight() + 1;
			((ViewGroup) columns.getChildAt(shortest)).addView(v);
		}
	}
}
