/*
 * A plain WebView subclass; its only constructor takes an attribute set, as used when inflating
 * from XML.
 */
package mam.reader.ipusnas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MocoWebView extends WebView {

	public MocoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
