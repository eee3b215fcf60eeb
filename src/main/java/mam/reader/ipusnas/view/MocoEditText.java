/*
 * A plain EditText subclass; its only constructor takes an attribute set, as used when inflating
 * from XML.
 */
package mam.reader.ipusnas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MocoEditText extends EditText {

	public MocoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
