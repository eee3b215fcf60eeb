// Stands in for maurycyw's com.origamilabs.library.views.StaggeredGridView, on the same small column grid as the android.staggered stand-in.
package com.origamilabs.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;

public class StaggeredGridView extends android.staggered.pulltoreffresh.widget.StaggeredGridView {

	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}

	OnItemClickListener onItemClickListener;

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (onItemClickListener == null)
			return false;
		playSoundEffect(SoundEffectConstants.CLICK);
		onItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
