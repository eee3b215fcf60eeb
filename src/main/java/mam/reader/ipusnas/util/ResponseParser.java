package mam.reader.ipusnas.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import mam.reader.ipusnas.API.API.RESPONSE;

/**
 * Reads the envelope {"meta":{"code", "confirm", "error_message"}, "data": ...}.
 * A paged list is data = {current_page, current_page_result, offset, limit, total_result, data},
 * its items either a JSONArray or a JSONObject keyed by running index ("offset", "offset+1", ...).
 * Getters return null (or 0) for what the response lacks; none throws.
 */
public class ResponseParser {
	Context context;
	JSONObject response, meta;

	public ResponseParser(Context context, JSONObject response) {
		this.context = context;
		this.response = response == null ? new JSONObject() : response;
		meta = this.response.optJSONObject(RESPONSE.META);
		if (meta == null) meta = new JSONObject();
	}

	public JSONObject getMeta() {
		return meta;
	}

	public int getStatusCode() {
		return meta.optInt(RESPONSE.CODE);
	}

	public boolean check() {
		return getStatusCode() == RESPONSE.SUCCESS;
	}

	public String getErrorMessageString() {
		JSONArray a = meta.optJSONArray(RESPONSE.ERROR_MESSAGE);
		return a != null ? getErrorMessageArray() : meta.optString(RESPONSE.ERROR_MESSAGE);
	}

	/** error_message sent as a list, one message a line */
	public String getErrorMessageArray() {
		JSONArray a = meta.optJSONArray(RESPONSE.ERROR_MESSAGE);
		if (a == null) return meta.optString(RESPONSE.ERROR_MESSAGE);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.length(); i++) {
			if (i > 0) sb.append("\n");
			sb.append(a.optString(i));
		}
		return sb.toString();
	}

	public JSONObject getDataObject() {
		return response.optJSONObject(RESPONSE.DATA);
	}

	public JSONArray getDataArray() {
		return response.optJSONArray(RESPONSE.DATA);
	}

	public String getDataString() {
		return response.isNull(RESPONSE.DATA) ? null : response.optString(RESPONSE.DATA);
	}

	int getPaging(String key) {
		JSONObject data = getDataObject();
		return data == null ? 0 : data.optInt(key);
	}

	public int getCurrentPage() {
		return getPaging(RESPONSE.CURRENT_PAGE);
	}

	public int getCurrentPageResult() {
		return getPaging(RESPONSE.CURRENT_PAGE_RESULT);
	}

	public int getOffset() {
		return getPaging(RESPONSE.OFFSET);
	}

	public int getTotalResult() {
		return getPaging(RESPONSE.TOTAL_RESULT);
	}

	public int getNumPages() {
		int limit = getPaging(RESPONSE.LIMIT);
		return limit <= 0 ? 0 : (getTotalResult() + limit - 1) / limit;
	}

	/** data.data as an array; an index-keyed object puts each item at its index */
	public JSONArray getDataDataArray() {
		JSONObject data = getDataObject();
		if (data == null) return null;
		JSONArray a = data.optJSONArray(RESPONSE.DATA);
		if (a != null) return a;
		JSONObject o = data.optJSONObject(RESPONSE.DATA);
		if (o == null) return null;
		a = new JSONArray();
		try {
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				a.put(Integer.parseInt(k), o.get(k));
			}
		} catch (JSONException | NumberFormatException e) {
			return null;
		}
		return a;
	}

	/** data.data as an object keyed by running index; an array is keyed by its positions */
	public JSONObject getDataData() {
		JSONObject data = getDataObject();
		if (data == null) return null;
		JSONObject o = data.optJSONObject(RESPONSE.DATA);
		if (o != null) return o;
		JSONArray a = data.optJSONArray(RESPONSE.DATA);
		if (a == null) return null;
		o = new JSONObject();
		for (int i = 0; i < a.length(); i++) {
			try {
				o.put(String.valueOf(i), a.get(i));
			} catch (JSONException e) {
				return null;
			}
		}
		return o;
	}
}
