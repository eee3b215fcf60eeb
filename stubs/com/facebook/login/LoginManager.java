// Stands in for the Facebook SDK's com.facebook.login.LoginManager: signs in as the account a test set, else reports a cancel.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {

	static final LoginManager instance = new LoginManager();
	static JSONObject account;

	FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	/** For tests: the Facebook account the next sign-ins succeed as (null: the user cancels). */
	public static void setTestAccount(String id, String name, String email) {
		try {
			account = id == null ? null : new JSONObject().put("id", id).put("name", name).put("email", email);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final JSONObject me = account;
		final FacebookCallback<LoginResult> cb = callback;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (cb == null)
				return;
			if (me == null)
				cb.onCancel();
			else
				cb.onSuccess(new LoginResult(new AccessToken(me)));
		});
	}
}
