/*
 * Collects an e-mail and password in a dialog, asks the server whether that e-mail has an account,
 * and hands the answer to the hosting activity through ConnectEmailDialogListener. onAttach takes
 * the host as the listener, so the host activity must implement the interface or the cast throws
 * ClassCastException. Optional arguments prefill the e-mail and set the starting password
 * visibility. While the account check is in flight, setEnable locks the inputs and buttons, and
 * both callbacks unlock them again.
 */
package mam.reader.ipusnas.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beardedhen.androidbootstrap.BootstrapEditText;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.view.MocoButton;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectWithEmailDialog extends DialogFragment implements OnClickListener{

	BootstrapEditText etEmail, etPassword;
	MocoButton btnForgotPassword, btnBack, btnNext;
	ImageButton ibShowPassword;
	ConnectEmailDialogListener listener;
	boolean showPassword = false;

	AksaramayaApp app;

	public interface ConnectEmailDialogListener{
		public void onDoneConnectEmailDialog(String email, String password);
		public void onForgotPassword();
		public void onHaveNoAccount(String email);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = (AksaramayaApp)activity.getApplication();
		listener = (ConnectEmailDialogListener)activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.connect_with_email_dialog, null);

		etEmail = (BootstrapEditText)view.findViewById(R.id.connect_with_email_dialog_etEmail);
		etPassword = (BootstrapEditText)view.findViewById(R.id.connect_with_email_dialog_etPassword);

		btnForgotPassword = (MocoButton)view.findViewById(R.id.connect_with_email_dialog_btnForgotPassword);
		btnBack = (MocoButton)view.findViewById(R.id.connect_with_email_dialog_btnBack);
		btnNext = (MocoButton)view.findViewById(R.id.connect_with_email_dialog_btnNext);

		btnForgotPassword.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnNext.setOnClickListener(this);

		ibShowPassword = (ImageButton)view.findViewById(R.id.connect_with_email_dialog_ibShowPassword);
		ibShowPassword.setOnClickListener(this);

		Bundle bundle = getArguments();
		if(bundle!=null){
			if(bundle.containsKey("email")){
				String gotEmail = bundle.getString("email", "");
				etEmail.setText(gotEmail);
			}
			// The showPassword argument sets the starting visibility; showPassword() can only run
			// here, after etPassword and ibShowPassword are bound.
			if(bundle.containsKey("showPassword")){
				showPassword = bundle.getBoolean("showPassword");
				showPassword();
				etPassword.requestFocus();
			}
		}
		builder.setView(view);
		Dialog dialog = builder.create();
		return dialog;
	}

	boolean isValid() {
		if (etEmail.getText().toString().length() > 0) {
			if (etEmail.getText().toString().contains("@")) {
				return true;
			}
		}
		return false;
	}

    void checkAccount() {
		final String email = etEmail.getText().toString();
		final String password = etPassword.getText().toString();
        // Empty fields and malformed e-mails are reported by toast and leave the dialog as it is;
        // only a non-empty, valid pair reaches the network.
        if (!email.isEmpty() && !password.isEmpty()) {
			if (AksaramayaApp.isValidEmail(email)) {
				JSONObject param = new JSONObject();
				try {
					param.put("email", email);
					param.put("password", password);
				} catch (JSONException e) {

				}
				Listener<JSONObject> listener = new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						setEnable(true);
						try {
							// The dialog dismisses only after a well-formed response; if data is
							// missing, the JSONException leaves it open with its inputs enabled
							// again.
							if (response.getString("data").equalsIgnoreCase("true")) {
								// The qualified this is needed because the inner Listener variable
								// shadows the dialog's listener field.
								ConnectWithEmailDialog.this.listener.onDoneConnectEmailDialog(email, password);
							} else {
								ConnectWithEmailDialog.this.listener.onHaveNoAccount(email);
							}
							dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				ErrorListener errorListener = new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						setEnable(true);
					}
				};
				// The e-mail goes URL-encoded as username, together with the app's client_id, in
				// the same account-check GET used by ConnectWithEmailAct.
				JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl() + API.USER_HAS_MOCO_ACCOUNT_GET + "?username=" + Uri.encode(etEmail.getText().toString()) + "&client_id=" + app.getClientId(), null, listener, errorListener);
				app.log(this, request.getUrl());
				// Inputs are locked before queueing, so a second Next tap cannot start another
				// request while this one runs.
				setEnable(false);
				app.getRequestQueue().add(request);
			}
			else app.shortToast(getString(R.string.invalid_email));
        }
		else app.shortToast(getString(R.string.fill_the_blanks));
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.connect_with_email_dialog_btnBack:
				dismiss();
				break;
			case R.id.connect_with_email_dialog_btnForgotPassword:
				listener.onForgotPassword();
				dismiss();
				break;
			case R.id.connect_with_email_dialog_btnNext:
				checkAccount();
				break;
			case R.id.connect_with_email_dialog_ibShowPassword:
				// XOR with true flips the flag, and showPassword() then applies the new state.
				showPassword^=true;
				showPassword();
				break;
		}
	}

	void showPassword(){
		if(showPassword){
			// Visible mode uses only the visible-password variation; hidden mode combines
			// TYPE_CLASS_TEXT with the password variation so the characters are masked.
			etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			ibShowPassword.setImageResource(R.drawable.ic_show_active);
		}
		else{
			etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			ibShowPassword.setImageResource(R.drawable.ic_show_inactive);
		}
		// Changing the input type can move the cursor, so it is put back at the end of the text.
		etPassword.setSelection(etPassword.getText().length());
	}

	void setEnable(boolean enable){
		etEmail.setEnabled(enable);
		etPassword.setEnabled(enable);
		btnForgotPassword.setEnabled(enable);
		btnBack.setEnabled(enable);
		btnNext.setEnabled(enable);
	}

}
