/*
 * Asks the user about an unverified account, offering a cancel action and a resend action. The
 * hosting activity must implement UnverificationDialogFragmentListener, since onAttach casts it.
 * The address is read from the "email" argument when the dialog is built and handed to the
 * listener on a resend.
 */
package mam.reader.ipusnas.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.view.MocoButton;

public class UnverificationDialogFragment extends DialogFragment implements
		View.OnClickListener {

	public interface UnverificationDialogFragmentListener {
		public void onUnverificationCancel();
		public void onUnverificationResentEmail(String emailAddress);
	}
	
	UnverificationDialogFragmentListener listener;
	String email;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (UnverificationDialogFragmentListener) activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The arguments must be set and carry an "email" string; without the key the listener
		// later receives null.
		email = getArguments().getString("email");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.unverification_dialog, null);
		builder.setView(v);
		MocoButton btnCancel = (MocoButton) v.findViewById(R.id.unverification_dialog_btnCancel);
		MocoButton btnResentEmail = (MocoButton) v.findViewById(R.id.unverification_dialog_btnResentEmail);
		btnCancel.setOnClickListener(this);
		btnResentEmail.setOnClickListener(this);
		
		return builder.create();
	}

	@Override
	public void onClick(View v) {
		// Any view other than the cancel button counts as a resend, so a newly wired view would
		// trigger it too.
		if (v.getId() == R.id.unverification_dialog_btnCancel ) {
			listener.onUnverificationCancel();
		} else {
			listener.onUnverificationResentEmail(email);
		}
		// Dismisses after either callback, so the listener runs while the dialog is still showing.
		dismiss();
	}

}
