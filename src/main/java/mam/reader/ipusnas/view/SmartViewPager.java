/*
 * A plain ViewPager subclass with no added behaviour; its only constructor takes an attribute set,
 * as used when inflating from XML.
 */
package mam.reader.ipusnas.view;

import android.content.Context;
import android.util.AttributeSet;
import androidx.viewpager.widget.ViewPager;

public class SmartViewPager extends ViewPager {

	public SmartViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
