/*
 * Builds a Config from the app's private "folio_config" preferences, reading the integer stored
 * under "isNightMode" and using 1 when that key has never been written.
 */
package com.gallelio.util;

import android.content.Context;

import com.gallelio.Config;

public class AppUtil {
	public static final String PREF_CONFIG = "folio_config";

	public static Config getSavedConfig(Context context) {
		return new Config(context.getSharedPreferences(PREF_CONFIG, Context.MODE_PRIVATE).getInt("isNightMode", 1));
	}
}
