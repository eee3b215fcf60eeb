/*
 * Static readers that take one key from a possibly null JSONObject without throwing.
 */
package mam.reader.ipusnas.util;

import org.json.JSONObject;

/** Null-safe JSON getters: a missing or null key gives 0, false or "". */
public class Parse {

	public static int getInt(JSONObject o, String key) {
		return o == null ? 0 : o.optInt(key);
	}

	public static long getLong(JSONObject o, String key) {
		return o == null ? 0 : o.optLong(key);
	}

	public static float getFloat(JSONObject o, String key) {
		return o == null ? 0 : (float) o.optDouble(key, 0);
	}

	public static String getString(JSONObject o, String key) {
		// isNull is checked first because optString would turn a JSON null into the text "null".
		return o == null || o.isNull(key) ? "" : o.optString(key);
	}

	public static boolean getBoolean(JSONObject o, String key) {
		if (o == null) return false;
		Object v = o.opt(key);
		// A number counts as true when it is nonzero, so 1 is true and 0 is false; other values go
		// through optBoolean.
		return v instanceof Number ? ((Number) v).intValue() != 0 : o.optBoolean(key);
	}
}
