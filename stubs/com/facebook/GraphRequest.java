// Stands in for the Facebook SDK's com.facebook.GraphRequest: answers "/me" with the requested fields of the stand-in's signed-in account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	final AccessToken token;
	final GraphJSONObjectCallback callback;
	Bundle parameters = new Bundle();

	GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
		this.token = token;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
		return new GraphRequest(token, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		// Nothing goes over the network here: the fields are copied from the token's stored
		// account, whereas the Facebook SDK queries the Graph API.
		new Handler(Looper.getMainLooper()).post(() -> {
			JSONObject object = new JSONObject();
			String fields = parameters.getString("fields", "id,name");
			try {
				for (String field : fields.split(","))
					if (token.me.has(field.trim()))
						object.put(field.trim(), token.me.get(field.trim()));
			} catch (JSONException e) {
				throw new FacebookException(e.getMessage());
			}
			callback.onCompleted(object, new GraphResponse(null));
		});
	}
}
