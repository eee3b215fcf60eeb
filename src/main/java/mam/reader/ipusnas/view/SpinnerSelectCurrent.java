package mam.reader.ipusnas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/** A Spinner that reports a selection again when the item already selected is chosen. */
public class SpinnerSelectCurrent extends Spinner {

	public SpinnerSelectCurrent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setSelection(int position) {
		boolean same = position == getSelectedItemPosition();
		super.setSelection(position);
		if (same && getOnItemSelectedListener() != null)
			getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
	}
}
