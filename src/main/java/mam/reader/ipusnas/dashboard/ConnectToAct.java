/*
 * Shows, for Twitter and Facebook, either the stored user name or a not-connected label, and
 * labels each button as connect or disconnect to match. The connection state lives only in the
 * app's shared preferences: a username key being present means connected. Disconnecting removes
 * the keys; connecting to Facebook stores the name returned by the Graph API. The status is
 * redrawn on every resume, which picks up a Twitter connection made in TwitterActivity, and after
 * each change made here. The Facebook login result reaches its callback only because
 * onActivityResult forwards it to the CallbackManager created when the connect button is tapped.
 */
package mam.reader.ipusnas.dashboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.misc.TwitterActivity;
import mam.reader.ipusnas.util.Constant;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

/** Connects the account to Twitter and Facebook (for sharing), or disconnects it. */
public class ConnectToAct extends FragmentActivity {
	AksaramayaApp app;
	CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_to);
		app = (AksaramayaApp) getApplication();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	void refresh() {
		showStatus(Constant.TWITTER_USERNAME_KEY, R.id.connect_to_tvTwitter, R.id.connect_to_btnTwitter);
		showStatus(Constant.FACEBOOK_USERNAME_KEY, R.id.connect_to_tvFacebook, R.id.connect_to_btnFacebook);
	}

	void showStatus(String key, int tvId, int btnId) {
		// A missing key gives null, which is exactly the case shown as not connected with a
		// connect button.
		String username = app.getSharedPreferences().getString(key, null);
		((MocoTextView) findViewById(tvId)).setText(username != null ? username : getString(R.string.connect_to_not_connected));
		((MocoButton) findViewById(btnId)).setText(getString(username != null ? R.string.connect_to_disconnect : R.string.connect));
	}

	/**
	 * Only keys[0] decides whether a connection exists. If it is missing, nothing is removed and
	 * false tells the caller to connect instead. Otherwise every listed key is removed together,
	 * for example Twitter's username, token and secret.
	 */
	boolean disconnect(String... keys) {
		SharedPreferences prefs = app.getSharedPreferences();
		if (!prefs.contains(keys[0])) return false;
		SharedPreferences.Editor ed = prefs.edit();
		for (String key : keys) ed.remove(key);
		ed.commit();
		refresh();
		return true;
	}

	public void connectTwitter(View v) {
		if (!disconnect(Constant.TWITTER_USERNAME_KEY, Constant.TWITTER_ACCESS_TOKEN_KEY, Constant.TWITTER_ACCESS_TOKEN_SECRET_KEY)) {
			startActivity(new Intent(this, TwitterActivity.class));
		}
	}

	public void connectFacebook(View v) {
		if (disconnect(Constant.FACEBOOK_USERNAME_KEY)) return;
		LoginManager loginManager = LoginManager.getInstance();
		// Each tap creates and registers a fresh CallbackManager, and onActivityResult forwards
		// results to the most recent one.
		loginManager.registerCallback(callbackManager = CallbackManager.Factory.create(), new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						// On a Graph error nothing is stored, so the screen keeps showing not
						// connected even though the login itself succeeded.
						if (response.getError() == null) {
							app.getSharedPreferences().edit().putString(Constant.FACEBOOK_USERNAME_KEY, object.optString("name")).commit();
							refresh();
						}
					}
				});
				Bundle parameters = new Bundle();
				// Only id and name are requested, and of those only the name is kept.
				parameters.putString("fields", "id,name");
				request.setParameters(parameters);
				request.executeAsync();
			}

			@Override
			public void onCancel() {
				app.log(this, "FB CANCELED");
			}

			@Override
			public void onError(FacebookException e) {
				app.longToast(e.getMessage());
			}
		});
		// Starts the login; its outcome comes back through onActivityResult and the callback
		// registered above.
		loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// callbackManager stays null until the first Facebook connect tap; before that, results go
		// only to the superclass.
		if (callbackManager != null) callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void back(View v) {
		finish();
	}
}
