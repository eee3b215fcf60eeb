/*
 * Non-cancelable dialog with Cancel and Try Again buttons that reports the user's choice to its
 * host activity. The host is captured as the listener in onAttach. onCreateDialog wires both
 * buttons to onClick, which forwards the choice and then dismisses the dialog.
 */
package mam.reader.ipusnas.landingpage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.view.MocoButton;

/**
 * To show dialog when no internet connection
 */
public class NoConnectionDialog extends DialogFragment implements View.OnClickListener {
	String message;
	NoConnectionDialogListener listener;
	
	public static interface NoConnectionDialogListener {
		public void onChooseCancel();
		public void onChooseTryAgain();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.noConnection_dialog_btnCancel:
			listener.onChooseCancel();
			break;
		case R.id.noConnection_dialog_btnTryAgain:
			listener.onChooseTryAgain();
			break;
		}
		
		// Dismissal comes after the callback, so the listener runs while the dialog is still
		// showing.
		dismiss();
	}
	
	/**
	 * Initialize listener variable on attach
	 */
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement NoConnectionDialogListener; any other host makes this
        // cast throw ClassCastException.
        listener = (NoConnectionDialogListener) activity;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View dialogView = inflater.inflate(R.layout.no_connection_dialog, null);
		builder.setView(dialogView);
		
		// get the views and attach listener
		MocoButton btnCancel = (MocoButton) dialogView.findViewById(R.id.noConnection_dialog_btnCancel);
		MocoButton btnTryAgain = (MocoButton) dialogView.findViewById(R.id.noConnection_dialog_btnTryAgain);
		btnCancel.setOnClickListener(this);
		btnTryAgain.setOnClickListener(this);
		
		AlertDialog dialog = builder.create();
		// Back presses and outside touches do not close the dialog, so it ends only through one of
		// the two buttons.
		setCancelable(false);
		
		return dialog;
	}
}
