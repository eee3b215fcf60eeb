/*
 * Registers a new account in three steps. The form is checked locally, LicenseActivity must come
 * back with RESULT_OK, and only then register() posts the data through the app's shared Volley
 * queue. While the request runs, the button is disabled and shows please_wait; both listeners
 * enable it again. A successful reply either stores the token and restarts the app on the landing
 * page, or opens ConfirmationActivity, and any return from that screen closes this one.
 */
package mam.reader.ipusnas.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.landingpage.LandingPageActivity;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoEditText;

/**
 * Registration. Extra "mode": LoginActivity.SIGN_UP (e-mail and password), SIGN_UP_WITH_FACEBOOK
 * ("name", "email", "facebookId") or SIGN_UP_WITH_TWITTER ("sessiontwmoco"); "email" may prefill the form.
 * The terms are accepted first (LicenseActivity); a new account either is signed in at once (data holds
 * the token) or must confirm its e-mail (ConfirmationActivity shows meta.confirm).
 */
public class SignUpActivity extends FragmentActivity {
	/**
	 * Request codes for the terms screen and the confirmation screen; onActivityResult tells the
	 * two apart by them.
	 */
	static final int REQUEST_LICENSE = 1, REQUEST_CONFIRMATION = 2;

	AksaramayaApp app;
	int mode;
	MocoEditText etName, etEmail, etPassword, etConfirmPassword;
	MocoButton btnSignUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);
		app = (AksaramayaApp) getApplication();
		// Defaults to 0 when the extra is missing. Only the two social modes are tested anywhere,
		// so any other value behaves like the e-mail mode.
		mode = getIntent().getIntExtra("mode", 0);
		etName = (MocoEditText) findViewById(R.id.sign_up_etName);
		etEmail = (MocoEditText) findViewById(R.id.sign_up_etEmail);
		etPassword = (MocoEditText) findViewById(R.id.sign_up_etPassword);
		etConfirmPassword = (MocoEditText) findViewById(R.id.sign_up_etConfirmPassword);
		btnSignUp = (MocoButton) findViewById(R.id.sign_up_btnSignUp);
		etName.setText(getIntent().getStringExtra("name"));
		etEmail.setText(getIntent().getStringExtra("email"));
		// Social sign-ups send no password, so both password fields are hidden.
		if (mode == LoginActivity.SIGN_UP_WITH_FACEBOOK || mode == LoginActivity.SIGN_UP_WITH_TWITTER) {
			etPassword.setVisibility(View.GONE);
			etConfirmPassword.setVisibility(View.GONE);
		}
	}

	public void signUp(View v) {
		String password = etPassword.getText().toString();
		// In the social modes the hidden fields stay empty, so the empty-password test is skipped
		// and the mismatch test compares "" with "", which passes.
		if (etName.getText().length() == 0 || (etPassword.getVisibility() == View.VISIBLE && password.length() == 0)) {
			app.shortToast(getString(R.string.fill_the_blanks));
		} else if (!AksaramayaApp.isValidEmail(etEmail.getText().toString())) {
			app.shortToast(getString(R.string.invalid_email));
		} else if (!password.equals(etConfirmPassword.getText().toString())) {
			new PasswordNotMatchDialog().show(getSupportFragmentManager(), "password-not-match");
		} else {
			// Nothing is sent to the server yet; register() runs only when the terms screen
			// returns RESULT_OK.
			Intent intent = new Intent(this, LicenseActivity.class);
			intent.putExtra("showWhat", LicenseActivity.SHOW_TOC);
			startActivityForResult(intent, REQUEST_LICENSE);
		}
	}

	void register() {
		JSONObject json = new JSONObject();
		try {
			// The credentials come from the app, so in offline mode the DLS pair is sent instead
			// of the app's own.
			json.put("client_id", app.getClientId());
			json.put("client_secret", app.getClientSecret());
			json.put("name", etName.getText().toString());
			json.put("username", etEmail.getText().toString());
			json.put("language", getString(R.string.language_param));
			// Each mode sends exactly one credential: the Facebook id, the Twitter session, or the
			// typed password.
			if (mode == LoginActivity.SIGN_UP_WITH_FACEBOOK) json.put("facebook_id", getIntent().getStringExtra("facebookId"));
			else if (mode == LoginActivity.SIGN_UP_WITH_TWITTER) json.put("sessiontwmoco", getIntent().getStringExtra("sessiontwmoco"));
			else json.put("password", etPassword.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// One tap sends one request, because the button stays disabled until either listener runs.
		setEnabled(false);
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				setEnabled(true);
				ResponseParser parser = new ResponseParser(SignUpActivity.this, response);
				// If the reply fails the parser's check, the server's error text is shown in a
				// dialog and the form stays open.
				if (!parser.check()) {
					app.showDialog(SignUpActivity.this, getString(R.string.failed), parser.getErrorMessageString());
				} else if (parser.getDataObject() != null && parser.getDataObject().has("access_token")) {
					app.saveAccessToken(parser.getDataObject());
					Intent intent = new Intent(SignUpActivity.this, LandingPageActivity.class);
					intent.putExtra("isAfterSignUp", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					// Without a token, the e-mail must be confirmed first. optString gives "" when
					// meta has no "confirm".
					Intent intent = new Intent(SignUpActivity.this, ConfirmationActivity.class);
					intent.putExtra("message", parser.getMeta().optString("confirm"));
					startActivityForResult(intent, REQUEST_CONFIRMATION);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				setEnabled(true);
				app.showDialog(SignUpActivity.this, getString(R.string.failed), app.getVolleyError(error));
			}
		};
		// The URL is the stored base URL plus the path, so in offline mode the request goes to the
		// DLS server.
		JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl() + API.USER_SIGN_UP_POST, json, listener, errorListener);
		app.log(this, request.getUrl());
		app.getRequestQueue().add(request);
	}

	void setEnabled(boolean enabled) {
		btnSignUp.setEnabled(enabled);
		btnSignUp.setText(getString(enabled ? R.string.register_now : R.string.please_wait));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A declined or cancelled license leaves the form open for changes. Any result from the
		// confirmation screen closes the sign-up screen.
		if (requestCode == REQUEST_LICENSE && resultCode == RESULT_OK) register();
		else if (requestCode == REQUEST_CONFIRMATION) finish();
	}

	public void back(View v) {
		finish();
	}
}
