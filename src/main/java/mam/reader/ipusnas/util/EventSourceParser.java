package mam.reader.ipusnas.util;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the data of a server-sent event: {"default": "<message>"}; plain text is taken as the message itself. */
public class EventSourceParser {
	String defaultMessage;

	public EventSourceParser(String data) {
		try {
			defaultMessage = new JSONObject(data).getString("default");
		} catch (JSONException e) {
			defaultMessage = data;
		}
	}

	public String getDefaultMessage() {
		return defaultMessage;
	}
}
