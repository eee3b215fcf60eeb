/*
 * A plain Button subclass; its only constructor takes an attribute set, as used when inflating
 * from XML.
 */
package mam.reader.ipusnas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MocoButton extends Button {

	public MocoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
