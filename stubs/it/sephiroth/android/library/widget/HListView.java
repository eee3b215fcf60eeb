// Stands in for HListView's it.sephiroth.android.library.widget.HListView: a horizontal list over a ListAdapter.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HListView extends AbsHListView {

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
