package mam.reader.ipusnas.view;

import android.content.Context;
import android.util.AttributeSet;

/** A Spinner whose items act as triggers: choosing the current item again fires it again. */
public class SpinnerTrigger extends SpinnerSelectCurrent {

	public SpinnerTrigger(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
