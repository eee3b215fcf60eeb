/*
 * Runs on the IntentService worker thread and returns at once when no user is logged in. It
 * fetches the user profile with the saved token and takes the HTTP status as the verdict; on HTTP
 * 200 it uses the code inside the response's meta object instead. Only a verdict of 401 ends the
 * session; other codes, timeouts and parse errors are just logged.
 */
package mam.reader.ipusnas.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.app.AksaramayaApp;

import org.json.JSONObject;

// checks that the saved session is still accepted; a rejected token ends it (prefs cleared, base URL kept)
public class CheckAccountValidityService extends IntentService {

	AksaramayaApp app;

	public CheckAccountValidityService() {
		super("check-account-validity");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = (AksaramayaApp)getApplication();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (!app.isLoggedIn()) return;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(app.getBaseUrl() + API.USER_PROFILE_GET + "?access_token=" + app.getToken());
			connection = (HttpURLConnection)url.openConnection();
			// Ten-second connect and read limits keep a dead network from holding the worker
			// thread.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			int status = connection.getResponseCode();
			int code = status;
			if (status == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
				StringBuilder buff = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					buff.append(line);
				}
				reader.close();
				// Example: an HTTP 200 body whose meta code is 401 still ends the session.
				code = new JSONObject(buff.toString()).getJSONObject(API.RESPONSE.META).getInt(API.RESPONSE.CODE);
			}
			app.log(this, "Account validity " + code);
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
				// The base URL is read before clearing because clear() wipes it along with the
				// rest of the preferences; it is then written back.
				String baseUrl = app.getBaseUrl();
				app.getSharedPreferences().edit().clear().commit();
				app.setBaseUrl(baseUrl);
			}
		} catch (Exception e) {
			app.log(this, "Account validity " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
