// Stand-in for the Radaee PDF SDK's com.radaee.pdf.Global: no native engine, and no licence is ever activated.
package com.radaee.pdf;

import android.app.Activity;

public class Global {
	public static boolean dark_mode = false;

	/** The real SDK loads its engine and activates the licence stored in PreferenceManager; this stand-in accepts no key, so it stays unactivated. */
	public static boolean Init(Activity act) {
		return false;
	}
}
