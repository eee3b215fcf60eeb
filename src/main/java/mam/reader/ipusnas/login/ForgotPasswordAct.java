/*
 * Sends a password-reset request for the entered username and returns the server's message to the
 * caller. sendRequest posts client_id and username and disables the field while waiting. It then
 * finishes with RESULT_OK plus the confirmation text, or with RESULT_CANCELED plus the error text,
 * both under the message extra.
 */
package mam.reader.ipusnas.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.API.API.RESPONSE;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.fragment.AlertDialogFragment.AlertDialogFragmentListener;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordAct extends FragmentActivity implements AlertDialogFragmentListener, OnClickListener {
	public static int ACTION_FORGOT_PASSWORD = 1;
	MocoEditText etUsername;
	MocoButton btnSend;

	AksaramayaApp app;
	FragmentActivity mContext;

	boolean completed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		app = (AksaramayaApp) getApplication();
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		initView();
    }

	void initView() {
		etUsername = (MocoEditText) findViewById(R.id.mandiri_payment_etPhoneNumber);
		btnSend = (MocoButton) findViewById(R.id.forgot_password_btnSend);
	}

	/**
	 * Disabling also swaps the send button to its sending label, so one call keeps the field state
	 * and the label in step.
	 */
	void setEditTextEnabled(boolean mode) {
		etUsername.setEnabled(mode);
		if (mode) {
			btnSend.setText(getResources().getString(R.string.send));
		} else {
			btnSend.setText(getResources().getString(R.string.sending));
		}
	}

	public void cancel(View view) {
		// Returns without a data intent, which ConnectWithEmailAct treats as having no message to
		// show.
		setResult(RESULT_CANCELED);
		finish();
	}

	public void sendRequest(View view) {
		if (etUsername.getText().toString().length() > 0) {
			completed = true;
			setEditTextEnabled(false);
			JSONObject param = new JSONObject();
			try {
				param.put("client_id", app.getClientId());
				param.put("username", etUsername.getText().toString());
			} catch (JSONException e) {

			}
			Listener<JSONObject> listener = new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject arg0) {
					// The field is re-enabled first so it is usable even when the meta parsing
					// below throws and the activity stays open.
					setEditTextEnabled(true);
					try {
						JSONObject meta = arg0.getJSONObject(RESPONSE.META);
						// The meta code decides the result code; either way the activity finishes,
						// and the message extra carries the CONFIRM or the ERROR_MESSAGE text.
						if (meta.getInt(RESPONSE.CODE) == RESPONSE.SUCCESS) {
							Intent intent = new Intent();
							intent.putExtra("message", meta.getString(RESPONSE.CONFIRM));
							setResult(RESULT_OK, intent);
							finish();
						} else {
							Intent intent = new Intent();
							intent.putExtra("message", meta.getString(RESPONSE.ERROR_MESSAGE));
							setResult(RESULT_CANCELED, intent);
							finish();
						}
					} catch (JSONException e) {
					}
				}
			};
			ErrorListener err = new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					// Transport errors keep the screen open and show the Volley error text in a
					// dialog; action id 1 goes to onAlertDialogAction, which does nothing.
					app.showAlertDialog(mContext, ForgotPasswordAct.this, 1, "Failed!", app.getVolleyError(arg0), "Try Again");
					setEditTextEnabled(true);
				}
			};
			JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl() + API.USER_FORGOT_PASSWORD_POST, param, listener, err);
			app.getRequestQueue().add(request);
		} else {
			completed = false;
			// An empty field is answered by writing the prompt into the field itself, in the base
			// color, rather than in a separate view.
			etUsername.setText("Required e-mail !");
			etUsername.setTextColor(getResources().getColor(R.color.base_color));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen under the name Login.ForgotPassword each time it resumes.
		app.reportScreen("Login.ForgotPassword");
	}

	@Override
	public void onAlertDialogAction(int action) {

	}

	@Override
	public void onClick(View v) {

	}

}
