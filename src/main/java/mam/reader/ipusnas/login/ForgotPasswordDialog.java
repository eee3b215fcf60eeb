/*
 * Asks for an e-mail in a dialog and, once it passes AksaramayaApp.isValidEmail, hands it to the
 * hosting activity's onForgotPassword and closes. Invalid input shows a toast and leaves the
 * dialog open.
 */
package mam.reader.ipusnas.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.beardedhen.androidbootstrap.BootstrapEditText;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.view.MocoButton;

public class ForgotPasswordDialog extends DialogFragment implements OnClickListener{

	MocoButton btnConfirm;
	BootstrapEditText etEmail;
	ForgotPasswordDialogListener listener;

	public interface ForgotPasswordDialogListener{
		public void onForgotPassword(String email);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ForgotPasswordDialogListener; otherwise this cast
		// throws ClassCastException when the dialog is attached.
		listener = (ForgotPasswordDialogListener)activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.forgot_password_dialog, null);

		etEmail = (BootstrapEditText)view.findViewById(R.id.forgot_password_dialog_etEmail);
		btnConfirm = (MocoButton)view.findViewById(R.id.forgot_password_dialog_btnonfirm);

		btnConfirm.setOnClickListener(this);

		builder.setView(view);
		return builder.show();
	}

	@Override
	public void onClick(View v) {
		// Validation uses the shared app helper, so the same e-mail rule applies as in
		// ConnectWithEmailDialog.
		if(AksaramayaApp.isValidEmail(etEmail.getText().toString())) {
			listener.onForgotPassword(etEmail.getText().toString());
			dismiss();
		}
		else Toast.makeText(getActivity(), getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
	}

}
