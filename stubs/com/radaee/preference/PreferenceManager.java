// Stand-in for the customised Radaee SDK's com.radaee.preference.PreferenceManager: the SDK's settings (e.g. the licence fields) in SharedPreferences.
package com.radaee.preference;

import android.app.AppGlobals;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
	private final SharedPreferences prefs;

	/** the Kotlin companion as Java sees it */
	public static class Companion_2 {
		public static PreferenceManager getInstance() {
			return PreferenceManager.getInstance();
		}
	}

	private PreferenceManager(Context context) {
		prefs = context.getSharedPreferences("radaee_preferences", Context.MODE_PRIVATE);
	}

	public static PreferenceManager getInstance() {
		return new PreferenceManager(AppGlobals.getInitialApplication());
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}
}
