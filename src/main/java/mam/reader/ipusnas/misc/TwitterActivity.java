package mam.reader.ipusnas.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.util.Constant;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterActivity extends Activity {
	/**
	 * Written by RequestTokenTask on its background thread and read later by GetAccessTokenTask;
	 * they exist only for the life of this instance.
	 */
	Twitter twitter;
	RequestToken requestToken;
	
	boolean hasPaused;
	String oauthToken;
	private Context mContext;
	private AksaramayaApp app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AksaramayaApp) getApplication();
		
		if (getIntent().hasExtra("oauth_token")){
			oauthToken = getIntent().getStringExtra("oauth_token");
		}
		
		mContext =this;
		loginToTwitter();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		app.log(this,intent.getAction());
		app.log(this,intent.getDataString());
		// Only VIEW intents whose data starts with the same callback prefix given to
		// getOAuthRequestToken are treated as the sign-in result.
		if (intent.getAction().equals(Intent.ACTION_VIEW) && intent.getDataString().startsWith("oauth://moco1")) {   
			final Uri uri = intent.getData();
			updateAccessToken(uri);
		}
	}

	/**
	 * Function to login twitter
	 * */
	private void loginToTwitter() {
			new RequestTokenTask().execute();
	}
	
	public void updateAccessToken(Uri uri) {
		new GetAccessTokenTask().execute(uri);
	}
	
	class GetAccessTokenTask extends AsyncTask<Uri, Void, Void> {
		
		@Override
		protected Void doInBackground(Uri... params) {
			Uri uri = params[0];
			// The exchange below pairs the verifier from the callback with the requestToken saved
			// by RequestTokenTask, so both must come from the same sign-in attempt.
			final String oauth_token = uri.getQueryParameter("oauth_token");
			final String oauth_verifier = uri.getQueryParameter("oauth_verifier");
			AccessToken accessToken;
			try {
				accessToken = twitter.getOAuthAccessToken(requestToken, oauth_verifier);
				// Token and secret are committed before verifyCredentials runs, so if that call
				// throws they stay stored without a username.
				SharedPreferences.Editor ed = app.getSharedPreferences().edit();
				ed.putString(Constant.TWITTER_ACCESS_TOKEN_KEY, accessToken.getToken());
				ed.putString(Constant.TWITTER_ACCESS_TOKEN_SECRET_KEY, accessToken.getTokenSecret());
				ed.commit();

				User user = app.getTwitter().verifyCredentials();
				ed = app.getSharedPreferences().edit();
				ed.putString(Constant.TWITTER_USERNAME_KEY, user.getScreenName());
				ed.commit();
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	class RequestTokenTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			// requestToken is assigned only when getOAuthRequestToken succeeds, so null here means
			// the request failed and the screen closes; on success it stays open to wait for the
			// browser callback.
			if (requestToken == null) {
				finish();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			twitter = app.getTwitter();

			try {
				// This callback URL must match the prefix checked in onNewIntent, or the returning
				// intent is ignored.
				requestToken = twitter.getOAuthRequestToken("oauth://moco1");
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL())));
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	// Close once focus comes back after the browser authorization screen
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus && hasPaused){
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Set once anything, such as the browser, covers this activity; onWindowFocusChanged needs
		// it so that the first focus gain at startup does not close the screen.
		hasPaused = true;
	}
}
