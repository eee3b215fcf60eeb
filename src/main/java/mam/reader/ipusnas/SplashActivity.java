/*
 * Runs the startup checks behind the splash screen, then opens either the landing page or the
 * intro screen. Each check is a Volley request whose listener starts the next one: a reachability
 * probe, the dynamic splash image, a DLS server lookup when app.showDLS is set, an app version
 * check, and a token refresh for logged-in users. The steps share state on the application object:
 * the base URL, the reachability flag, the current DLS and the stored preferences. Each later step
 * reads what an earlier callback set. Paths end when a one-second timer starts the next activity
 * and finishes this one, or when the permission handler or the quit button finishes it.
 */
package mam.reader.ipusnas;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.fragment.OptionDialogFragment;
import mam.reader.ipusnas.landingpage.LandingPageActivity;
import mam.reader.ipusnas.login.IntroActivity;
import mam.reader.ipusnas.model.Splash;
import mam.reader.ipusnas.model.olcm.DLS;
import mam.reader.ipusnas.service.CheckDLSService;
import mam.reader.ipusnas.util.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also takes the option dialog's button callbacks. Request code 123 marks the no-connection,
 * no-DLS dialog: its first button restarts from the reachability probe and its second quits.
 */
public class SplashActivity extends FragmentActivity implements OptionDialogFragment.OptionDialogFragmentListener{
	
	ImageView icon, text;	
	String language;
	Context mContext;
	TextView tvTask;
	/**
	 * Kept false, so tvTask stays hidden even though every step keeps appending its progress text
	 * to it.
	 */
	boolean showTaskInfo;
	Splash splash; AksaramayaApp app;
	/**
	 * Null until checkDLSServerUDP runs. Each call replaces it with a new receiver, and onPause
	 * unregisters whichever one it holds.
	 */
	CheckDLSReceiver checkDLSReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		app = (AksaramayaApp) getApplication();
		String url = app.changeToV3("v2");
		Log.d("REPLACE", url);
		mContext = this;
		language = Locale.getDefault().getDisplayLanguage();

		// debug output of the startup tasks
		showTaskInfo = false;

		// Falls back to the online domain only when no base URL is set, so a URL chosen earlier in
		// the process is kept.
		if(app.getBaseUrl() == null)
			app.setBaseUrl(API.DOMAIN_ONLINE);

		tvTask = (TextView) findViewById(R.id.splash_textTask);
		if(showTaskInfo == true)
			tvTask.setVisibility(View.VISIBLE);
		else
			tvTask.setVisibility(View.GONE);

		// initiation
		icon = (ImageView) findViewById(R.id.splash_image_icon);
		text = (ImageView) findViewById(R.id.splash_image_text);

		// The close-dialog flag mirrors the offline state, while the top-bar flag is reset to
		// false on every start.
		if(app.isOffline())
			app.setCloseDialog(true);
		else
			app.setCloseDialog(false);

		app.setCloseTopBar(false);

		// Parses a fixed sample book URL and only writes each path segment, then the last segment,
		// to the app log.
		String urlBook = "https://dev.reader.example/publications/books/12013/";
		Uri uri = Uri.parse(urlBook);
		List<String> segments = uri.getPathSegments();
		if(segments != null && segments.size() > 0) {
			for(String x : segments)
				app.log(this, "PATH : " + x);
		}

		String lastPathSegment = uri.getLastPathSegment();
		app.log(this, "LAST PATH " + lastPathSegment);


		// getDisplayLanguage names the language in the device locale's own language. Only an
		// English-locale device matches "English"; a French device gets "français" and so the
		// other image.
		if (language.equalsIgnoreCase("English"))
			icon.setImageResource(R.drawable.splash_1_en);
		else
			icon.setImageResource(R.drawable.splash_1_in);

		//check connections
		isConnectionReachable();
	}

	/**
	 * Asks the DLS endpoint over HTTP and branches on the reply the same way CheckDLSReceiver
	 * branches on its broadcasts. A found server is stored on app, and the preferences decide
	 * between offline and online mode.
	 */
	void checkDLSServer(){

		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				tvTask.append("\nDLS server found");
				try {
					// All five fields are read before anything else. A reply missing any of them
					// throws JSONException, which is only printed, so no next step starts and the
					// splash stays on screen.
					int code = response.getJSONObject("meta").getInt("code");
					String message = response.getJSONObject("meta").getString("confirm");
					int id = response.getJSONObject("data").getInt("id");
					String name = response.getJSONObject("data").getString("name");
					String url = response.getJSONObject("data").getString("link");

					app.setDLS(DLS.Parse(response.getJSONObject("data")));

					// When the network is reachable, the last_login_offline preference picks the
					// domain. Offline goes through cekUpdate first, while online goes straight to
					// the login check.
					if(app.isConnReachable()){
						boolean isLastLogin =  app.getSharedPreferences().getBoolean("last_login_offline", false);
						if(isLastLogin){
							tvTask.append("\nLast logged in as offline, switch to offline mode");
							app.setBaseUrl(API.DOMAIN_OFFLINE);
							cekUpdate();
						}else{
							tvTask.append("\nLast logged in as online, switch to online mode");
							app.setBaseUrl(API.DOMAIN_ONLINE);
							checkIsLoggedIn();
						}
					}else{
						// Without a reachable connection, the base URL is left as it was before
						// this call.
						checkIsLoggedIn();
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		// No DLS and no network is the only case that shows the retry dialog, and only for users
		// who are not logged in. Logged-in users go on to the landing page without a token
		// refresh.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				app.setDLS(null);
				tvTask.append("\nDLS server not found, switch to online mode");
				app.setBaseUrl(API.DOMAIN_ONLINE);
				if(app.isConnReachable()){
					cekUpdate();
				}else{
					if(app.showDLS) {
						if(app.isLoggedIn())
							showIntroAfterLogin();
						else
							app.showOptionDialog(SplashActivity.this, SplashActivity.this, 123, getString(R.string.error_occured),
									getString(R.string.no_conn_no_dls), getString(R.string.retry), getString(R.string.ok));
					}
					else
						checkIsLoggedIn();
				}
			}
		};

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(API.CEK_DLS, null, successListener, errorListener);
		tvTask.append("\nChecking dls server ...");

		app.getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * TimerTask runs on the Timer's own background thread after 1000 ms. It then starts the
	 * landing page with FLAG_ACTIVITY_CLEAR_TOP and finishes the splash.
	 */
	void showIntroAfterLogin(){
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Intent intent = new Intent(mContext, LandingPageActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}, 1000);
	}

	void showIntroBeforeLogin(){
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Intent intent = new Intent(mContext, IntroActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}, 1000);
	}

	/**
	 * Posts the stored access token to the refresh endpoint on the current base URL. The response
	 * decides between the landing page, a full logout to the intro, or falling back to the DLS
	 * lookup.
	 */
	void refreshToken(){
		JSONObject params = new JSONObject();
		try {
			// A missing token is sent as an empty string, not skipped; the server's reply then
			// decides the route.
			String access_token = app.getSharedPreferences().getString("access_token", "");
			params.put("access_token", access_token);
		} catch (JSONException e1) {
			return;
		}

		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				try {
					int code = response.getJSONObject("meta").getInt("code");
					if(code ==  API.RESPONSE.SUCCESS){
						JSONObject data = (JSONObject) response.getJSONObject("data");
						app.saveAccessToken(data);
						showIntroAfterLogin();
					}else{
						// Clearing the preferences also wipes the saved base URL, so it is read
						// first and written back. For example, an offline domain chosen by the DLS
						// step survives the logout.
						String baseurl = app.getBaseUrl();
						app.getSharedPreferences().edit().clear().commit();
						app.setBaseUrl(baseurl);
						showIntroBeforeLogin();
					}
				} catch (JSONException e) {
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A 500 status is treated like a rejected token and logs the user out. Any other
				// error, including one with no response, counts as lost connectivity.
				if(error.networkResponse != null && error.networkResponse.statusCode == 500){
					String baseurl = app.getBaseUrl();
					app.getSharedPreferences().edit().clear().commit();
					app.setBaseUrl(baseurl);
					showIntroBeforeLogin();
					return;
				}
				tvTask.append("\nConnection not reachable");
				app.setIsConnReachable(false);
				app.setDLS(null);
				if(app.showDLS)
					checkDLSServerUDP();
				else {
					app.setBaseUrl(API.DOMAIN_ONLINE);
					if (app.isLoggedIn())
						showIntroAfterLogin();
					else
						showIntroBeforeLogin();

				}
			}
		};
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(app.getBaseUrl() + API.USER_REFRESH_TOKEN_POST, params, successListener, errorListener);
		tvTask.append("\nRefreshing token ...");
		app.log(this, jsonObjectRequest.getUrl());
		app.log(this, params.toString());
		app.getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * Sets the system brightness mode to manual before reading the current brightness. Returns 0
	 * when the setting cannot be read.
	 */
	int getBrightnessLevel() {

		int brightnessValue = 0;

		try {
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

			brightnessValue = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			Log.d("error", "Error, Cannot access system brightness");
			e.printStackTrace();
		}
		return brightnessValue;
	}

	/**
	 * Caps the brightness at 150. A reading of 200 becomes 150; a reading of 90 is read again and
	 * stays 90. A result of 0 is shown in the toast but never written.
	 */
	void setBrightnessLevel() {

		int brightnessValue = 0;
		brightnessValue = getBrightnessLevel();
		if(brightnessValue <= 150)
			brightnessValue = getBrightnessLevel();
		else
			brightnessValue = 150;

		app.shortToast("BRIGHTNESS " + brightnessValue);

		android.provider.Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		if(brightnessValue > 0) // minimum 0 maximum 255
			android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, brightnessValue);
	}

	/**
	 * Fetches the server-chosen splash image for this client and language. Whether it succeeds or
	 * fails, the flow then moves on to the DLS lookup or the update check.
	 */
	void getDinamicSplash(){
		// method GET
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				try {
					int code = response.getJSONObject(API.RESPONSE.META).getInt(API.RESPONSE.CODE);

					if(code ==  API.RESPONSE.SUCCESS){
						JSONObject data = response.getJSONObject(API.RESPONSE.DATA);
						splash = Splash.parse(data);
						try {
							app.getUniversalImageLoader().displayImage(splash.getImage(), icon, app.getSimpleDisplayOption(AksaramayaApp.BOOK_COVER),
									app.getFirstAnimationDisplay());

							// Hides the static text image once the remote splash image is being
							// loaded into icon.
							text.setVisibility(View.GONE);

							if(app.showDLS)
								checkDLSServerUDP();
							else {
								app.setBaseUrl(API.DOMAIN_ONLINE);
								cekUpdate();
							}

						} catch (NumberFormatException e) {
							e.printStackTrace();
						} 
					}else{
						// A non-success meta code skips the DLS and update checks and routes by
						// login state, without refreshing the token.
						if(app.isLoggedIn())
							showIntroAfterLogin();
						else
							showIntroBeforeLogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e3){
					e3.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(app.showDLS)
					checkDLSServerUDP();
				else {
					app.setBaseUrl(API.DOMAIN_ONLINE);
					cekUpdate();
				}
			}
		};

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(app.getBaseUrl() + API.SPLASHSCREEN+"?client_id="+app.getClientId() + getResources().getString(R.string.language), null, successListener, errorListener);
		// Times out after 2500 ms with zero retries, so a slow splash server falls through to
		// errorListener after one attempt.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 2.0F));
		jsonObjectRequest.setTag("cover_splash");
		app.log(this, jsonObjectRequest.getUrl());
		app.getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * Fetches the latest published app version and compares it with app.APP_VERSION. This is the
	 * step that leads to the token refresh for logged-in users.
	 */
	void cekUpdate() {

		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ResponseParser parser = new ResponseParser(SplashActivity.this, response);

				try {
					int code = parser.getMeta().getInt("code");

					if(code == API.RESPONSE.SUCCESS){
						int version = response.getInt("data");
						// An update is offered only when the server's number is greater; for
						// example, APP_VERSION 40 against data 41 shows the dialog, while 41
						// against 41 continues silently.
						if(app.APP_VERSION < version){

							AlertDialog.Builder build = new AlertDialog.Builder(mContext);
							build.setMessage("" + getResources().getString(R.string.new_version) + " "
									+ getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.update_version));
							build.setPositiveButton(getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=mam.reader.ipusnas"));
									startActivity(intent);
								}
							});
							// Ignoring the update takes the same route as having no update:
							// permission check, then token refresh, or the intro for logged-out
							// users.
							build.setNegativeButton(getResources().getString(R.string.ignore), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(app.isLoggedIn()){
										if(app.checkPermissions())
											refreshToken();
										else
											ActivityCompat.requestPermissions(SplashActivity.this, app.getRequiredPermissions(), 1);
									}else{
										showIntroBeforeLogin();
									}
								}
							});

							build.show();
						} 
						else{
							if(app.isLoggedIn()){
								if(app.checkPermissions())
									refreshToken();
								else
									ActivityCompat.requestPermissions(SplashActivity.this, app.getRequiredPermissions(), 1);
							}
							else{
								showIntroBeforeLogin();
							}
						}

					}else{
						checkIsLoggedIn();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// If the version check fails, the base URL moves to the offline domain only when a
				// DLS lookup follows; otherwise it is reset to online.
				tvTask.append("\nConnection not reachable");
				app.setDLS(null);
				app.setIsConnReachable(false);
				if(app.showDLS) {
					app.setBaseUrl(API.DOMAIN_OFFLINE);
					checkDLSServerUDP();
				}
				else{
					app.setBaseUrl(API.DOMAIN_ONLINE);
					checkIsLoggedIn();
				}
			}
		};

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(API.CLIENTS_LATEST_VERSION, null, successListener, errorListener);
		tvTask.append("\nChecking app update...");
		app.log(this, jsonObjectRequest.getUrl());
		app.getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * Handles request code 1 from the update path. It refreshes once all permissions are granted,
	 * asks again while any permission still allows a rationale, and otherwise closes the splash.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == 1 && grantResults.length > 0){
			if(app.checkPermissions())
				refreshToken();
			else {
				boolean askAgain = false;
				for(String p : permissions)
					if(ActivityCompat.shouldShowRequestPermissionRationale(this, p))
						askAgain = true;
				if(askAgain)
					ActivityCompat.requestPermissions(this, permissions, 1);
				else
					finish();
			}
		}

	}

	/**
	 * Uses the latest-version endpoint only as a connectivity probe; the body is ignored. The
	 * result is stored in app.setIsConnReachable, which later steps branch on.
	 */
	void isConnectionReachable(){
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, API.CLIENTS_LATEST_VERSION, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						tvTask.append("\nConnection reachable");
						app.setIsConnReachable(true);
						getDinamicSplash();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						tvTask.append("\nConnection not reachable");
						app.setIsConnReachable(false);
						if(app.showDLS) {
							checkDLSServerUDP();
						}
						else{
							app.setBaseUrl(API.DOMAIN_ONLINE);
							checkIsLoggedIn();
						}
					}
				});
		tvTask.append("\nChecking connections ...");
		app.log(this, jsonObjectRequest.getUrl());
		app.getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * Logged-in users must pass a token refresh before reaching the landing page; others go
	 * straight to the intro.
	 */
	void checkIsLoggedIn(){
		if(app.isLoggedIn())
			refreshToken();
		else
			showIntroBeforeLogin();
	}

	@Override
	public void onBtnAction1(int requestCode) {
		if(requestCode == 123){
			isConnectionReachable();
		}
	}

	@Override
	public void onBtnAction2(int requestCode) {
		// System.exit ends the whole process after finishing, not just this activity.
		if(requestCode == 123){
			finish();
			System.exit(0);
		}
	}

	/**
	 * Hands the DLS search to CheckDLSService and waits for one of its three broadcasts. The reply
	 * arrives in CheckDLSReceiver, which continues the startup flow.
	 */
	void checkDLSServerUDP(){
		checkDLSReceiver = new CheckDLSReceiver();
		// One receiver is registered under three filters. unregisterReceiver removes all of them
		// together, and RECEIVER_NOT_EXPORTED limits delivery to this app's broadcasts.
		ContextCompat.registerReceiver(this, checkDLSReceiver, new IntentFilter("RAONO_DLS"), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, checkDLSReceiver, new IntentFilter("ONO_DLS"), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, checkDLSReceiver, new IntentFilter("ERROR_DLS"), ContextCompat.RECEIVER_NOT_EXPORTED);
		Intent intent = new Intent(this, CheckDLSService.class);
		startService(intent);

	}

	/**
	 * unregisterReceiver throws if the receiver is not registered, for example on a second pause.
	 * That exception is caught and printed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(checkDLSReceiver != null){
			try{
				unregisterReceiver(checkDLSReceiver);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

	}

	/**
	 * Routes on the broadcast action. "ONO_DLS" carries the server reply; "RAONO_DLS" and every
	 * other action, including "ERROR_DLS", take the same no-DLS route in the online domain.
	 */
	class CheckDLSReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("RAONO_DLS")){
				app.setDLS(null);
				tvTask.append("\nDLS server not found, switch to online mode");
				app.setBaseUrl(API.DOMAIN_ONLINE);
				// With no network and showDLS set, users go to the landing page or the intro
				// without a token refresh.
				if(app.isConnReachable())
					cekUpdate();
				else{
					if(app.showDLS) {
						if(app.isLoggedIn())
							showIntroAfterLogin();
						else
							showIntroBeforeLogin();
					}
					else
						checkIsLoggedIn();
				}
			}else if(action.equals("ONO_DLS")){
				tvTask.append("\nDLS server found");
				try{
					// The service's reply arrives as a JSON string in the "response" extra; its
					// "data" object is parsed into the DLS.
					String response = intent.getExtras().getString("response");
					JSONObject result = new JSONObject(response);

					app.setDLS(DLS.Parse(result.getJSONObject("data")));

					if(app.isConnReachable()){
						boolean isLastLogin =  app.getSharedPreferences().getBoolean("last_login_offline", false);
						if(isLastLogin){
							tvTask.append("\nLast logged in as offline, switch to offline mode");
							app.setBaseUrl(API.DOMAIN_OFFLINE);
							cekUpdate();
						}else{
							tvTask.append("\nLast logged in as online, switch to online mode");
							app.setBaseUrl(API.DOMAIN_ONLINE);
							checkIsLoggedIn();
						}
					}else{
						// Without a network, a found DLS server forces the offline domain
						// regardless of the last-login preference.
						app.setBaseUrl(API.DOMAIN_OFFLINE);
						checkIsLoggedIn();
					}

				}catch (JSONException e){
					e.printStackTrace();
				}
			}else{
				// Reached for "ERROR_DLS" and any action other than "ONO_DLS", with the same steps
				// as "RAONO_DLS".
				app.setDLS(null);
				tvTask.append("\nDLS server not found, switch to online mode");
				app.setBaseUrl(API.DOMAIN_ONLINE);
				if(app.isConnReachable()){
					cekUpdate();
				}else{
					if(app.showDLS) {
						if(app.isLoggedIn())
							showIntroAfterLogin();
						else
							showIntroBeforeLogin();
					}
					else
						checkIsLoggedIn();
				}
			}
		}
	}
}
