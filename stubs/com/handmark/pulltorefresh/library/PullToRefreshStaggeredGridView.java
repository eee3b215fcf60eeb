// Stands in for PullToRefreshStaggeredGridView (bulletnoid's StaggeredGridView fork): pull-to-refresh around the android.staggered grid.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.staggered.pulltoreffresh.widget.StaggeredGridView;
import android.util.AttributeSet;

public class PullToRefreshStaggeredGridView extends PullToRefreshBase<StaggeredGridView> {

	public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
		return new StaggeredGridView(context, attrs);
	}
}
