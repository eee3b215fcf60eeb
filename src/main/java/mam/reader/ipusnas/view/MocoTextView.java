/*
 * A plain TextView subclass; its only constructor takes an attribute set, as used when inflating
 * from XML.
 */
package mam.reader.ipusnas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MocoTextView extends TextView {

	public MocoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
