// Stands in for the Facebook SDK's com.facebook.AccessToken: the token of the account signed in with the stand-in.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {

	final JSONObject me;

	public AccessToken(JSONObject me) {
		this.me = me;
	}
}
