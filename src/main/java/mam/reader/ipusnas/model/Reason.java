/*
 * An id and reason text read from a JSON object. With no setters, parse is the only way the fields
 * are filled.
 */
package mam.reader.ipusnas.model;

import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class Reason {
	public static String ID = "id";
	public static String REASON = "reason";

	int id;
	String reason;

	public int getId() {
		return id;
	}

	public String getReason() {
		return reason;
	}

	public static Reason parse(JSONObject json) {
		Reason reason = new Reason();
		// The id is read as an int, unlike the long ids of the other models.
		reason.id = Parse.getInt(json, ID);
		reason.reason = Parse.getString(json, REASON);
		return reason;
	}
}
