/*
 * A promotion's value, background and end, read as strings from a JSON object by parse. It has no
 * setters and is not Parcelable.
 */
package mam.reader.ipusnas.model.book;

import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class Promotion {
	public static String VALUE = "value";
	public static String BACKGROUND = "background";
	public static String END = "end";

	/**
	 * These are background names known to the app. parse stores whatever string the JSON holds,
	 * without checking it against them.
	 */
	public static String BACKGROUND_BLUE = "blue";
	public static String BACKGROUND_GREEN = "green";

	String value;
	String background;
	String end;

	public String getValue() {
		return value;
	}

	public String getBackground() {
		return background;
	}

	public String getEnd() {
		return end;
	}

	/**
	 * Every field is read as a string, including end.
	 */
	public static Promotion parse(JSONObject json) {
		Promotion promotion = new Promotion();
		promotion.value = Parse.getString(json, VALUE);
		promotion.background = Parse.getString(json, BACKGROUND);
		promotion.end = Parse.getString(json, END);
		return promotion;
	}
}
