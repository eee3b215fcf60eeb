/*
 * Wraps a search response, substituting empty objects for a null response or a missing meta object
 * so the getters never fail on null.
 */
package mam.reader.ipusnas.util;

import org.json.JSONArray;
import org.json.JSONObject;

import mam.reader.ipusnas.API.API.RESPONSE;

/** Reads a search response: {"meta":{"code", "page", "result"}, "data":[...]} (result = total hits). */
public class ResponseParser2 {
	JSONObject response, meta;

	public ResponseParser2(JSONObject response) {
		this.response = response == null ? new JSONObject() : response;
		meta = this.response.optJSONObject(RESPONSE.META);
		if (meta == null) meta = new JSONObject();
	}

	public JSONArray getDataArray() {
		return response.optJSONArray(RESPONSE.DATA);
	}

	/**
	 * A missing page or result reads as 0.
	 */
	public int getPage() {
		return meta.optInt("page");
	}

	public int getResult() {
		return meta.optInt("result");
	}
}
