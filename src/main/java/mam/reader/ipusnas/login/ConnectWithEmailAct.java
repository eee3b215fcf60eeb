/*
 * Signs a user in with e-mail and password through Volley requests and, on success, opens the
 * landing page in a fresh task. signIn sends the two fields with the app's client credentials and
 * a device id, then branches on the response meta code: hand the data object to
 * app.saveAccessToken, offer sign-up via HaveNoAccountDialog, or show the server's error.
 * checkAccount first asks whether the e-mail has an account and either continues to signIn or
 * shows a sign-up prompt. Password recovery runs in ForgotPasswordAct, and its result returns
 * through onActivityResult.
 */
package mam.reader.ipusnas.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.fragment.AlertDialogFragment.AlertDialogFragmentListener;
import mam.reader.ipusnas.landingpage.LandingPageActivity;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectWithEmailAct extends FragmentActivity implements AlertDialogFragmentListener {
	/**
	 * Request code for ForgotPasswordAct; onActivityResult matches on it to pick up that screen's
	 * result.
	 */
	public static int FORGOT_PASSWORD=3;
	MocoEditText etUsername, etPassword;
	MocoButton btnSignIn;

	AksaramayaApp app;
	FragmentActivity mContext;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_with_email);
		app = (AksaramayaApp) getApplication();
        mContext = this;
		initView();
	}

	void initView() {
		etUsername = (MocoEditText) findViewById(R.id.connect_with_email_etEmail);
		etPassword = (MocoEditText) findViewById(R.id.connect_with_email_etPassword);
		btnSignIn = (MocoButton) findViewById(R.id.connect_with_email_btnSign);
	}

	public void back(View view) {
		finish();
	}

	/**
	 * True only when the username field contains an @, so a@b passes while ab does not; no further
	 * e-mail format check is made.
	 */
	boolean isValid() {
		if (etUsername.getText().toString().length() > 0) {
			if (etUsername.getText().toString().contains("@")) {
				return true;
			}
		}
		return false;
	}

	void checkAccount() {
		if (isValid()) {
			JSONObject param = new JSONObject();
			try {
				param.put("email", etUsername.getText().toString());
				param.put("password", etPassword.getText().toString());
			} catch (JSONException e) {

			}
			Listener<JSONObject> listener = new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					app.log(this, response.toString());
					ResponseParser parser = new ResponseParser(mContext, response);
					// Any data string other than true, compared case-insensitively, is treated as
					// having no account.
					if(parser.getDataString().equalsIgnoreCase("true")){
						app.log(this, "ISO DAB");
						signIn();
					}
					else {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						LayoutInflater inflater = LayoutInflater.from(mContext);
						View view = inflater.inflate(R.layout.have_no_account, null);
						MocoButton button = (MocoButton) view.findViewById(R.id.have_no_account_btnSignUp);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext, SignUpActivity.class);
								intent.putExtra("mode", LoginActivity.SIGN_UP);
								startActivity(intent);
							}
						});
						builder.setView(view);
						builder.show();
					}
				}
			};
			ErrorListener errorListener = new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
				}
			};
			// The account check is a GET with the e-mail URL-encoded as username, so characters
			// such as + and @ survive in the query string.
			JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl()+API.USER_HAS_MOCO_ACCOUNT_GET+"?username="+Uri.encode(etUsername.getText().toString())+"&client_id="+app.getClientId(), null, listener, errorListener);
			app.log(this, request.getUrl());
			app.getRequestQueue().add(request);
		}
	}

	public void goSignIn(View view) {
		signIn();
	}

	public void goForgotPassword(View view) {
		startActivityForResult(new Intent(this, ForgotPasswordAct.class), FORGOT_PASSWORD);
	}

	void signIn() {
		// Sign-in only proceeds when the username has an @ and the password is non-empty;
		// otherwise the tap does nothing and gives no feedback.
		if (etUsername.getText().toString().contains("@") && etPassword.getText().toString().length() > 0) {
			// The button label shows progress; every failure path below restores the connect text,
			// while success leaves it because the landing page then replaces this task.
			btnSignIn.setText(getString(R.string.connecting));
			JSONObject json = new JSONObject();
			TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			try {

				json.put("username", etUsername.getText().toString());
				json.put("password", etPassword.getText().toString());
				json.put("client_id", app.getClientId());
				json.put("client_secret", app.getClientSecret());
				// getDeviceId can return null, for example on devices without telephony, so the
				// literal Android is sent instead.
				json.put("device_id", mngr.getDeviceId()!=null? mngr.getDeviceId(): "Android");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			Listener<JSONObject> lis = new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject arg0) {
					ResponseParser parser = new ResponseParser(mContext, arg0);
					try {
						if(parser.getMeta().getInt("code")==API.RESPONSE.SUCCESS){
							app.saveAccessToken(parser.getDataObject());
							showLandingPage();
						}
						else if(parser.getMeta().getInt("code")==404){
							btnSignIn.setText(getString(R.string.connect));
							HaveNoAccountDialog dialog = new HaveNoAccountDialog();
							Bundle b = new Bundle();
							b.putString("email", etUsername.getText().toString());
							dialog.setArguments(b);
							dialog.show(getSupportFragmentManager(), "no-account");
						}
						else{
							btnSignIn.setText(getString(R.string.connect));
							// Any other code shows the server's error_message; action id 0 goes
							// back to onAlertDialogAction, which ignores it.
							app.showAlertDialog(mContext, ConnectWithEmailAct.this, 0, "Problem", parser.getMeta().getString("error_message"), "Try Again");
						}
					} catch (JSONException e) {
						// A response without the expected meta fields ends here, and only the
						// button label is restored.
						btnSignIn.setText(getString(R.string.connect));
						e.printStackTrace();
					}
				}
			};
			ErrorListener err = new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					// Network and HTTP errors are only logged, so the user just sees the button
					// revert to its connect text.
					btnSignIn.setText(getString(R.string.connect));
					app.log(this, arg0.toString());
				}
			};

			JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl() + API.USER_LOGIN_BY_EMAIL_POST, json, lis, err){
			        @Override
			        protected Map<String, String> getParams() throws AuthFailureError {
			            Map<String, String> params = new HashMap<String, String>();
			            params.put("dataType", "json");
			            return params;
			        };
			};
			app.getRequestQueue().add(request);

			app.log(this, request.getUrl());
		}
	}

    void showLandingPage(){
        Intent intent = new Intent(mContext, LandingPageActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the existing activities, so Back from the
        // landing page does not return to sign-in.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onAlertDialogAction(int action) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ForgotPasswordAct puts its text in the message extra; its cancel button returns
        // RESULT_CANCELED with no data, so the null checks mean no dialog appears in that case.
        if(requestCode==FORGOT_PASSWORD){
            if(resultCode==RESULT_OK){
                if(data!=null){
                    String message = data.getStringExtra("message");
                    app.showSucceedDialog(mContext, getResources().getString(R.string.succes), message);
                }
            }
            else if(resultCode==RESULT_CANCELED){
                if(data!=null){
                    String message = data.getStringExtra("message");
                    app.showAlertDialog(mContext, (AlertDialogFragmentListener)this, 1, getResources().getString(R.string.failed), message, getResources().getString(R.string.try_again));
                }
            }
        }
    }
}
