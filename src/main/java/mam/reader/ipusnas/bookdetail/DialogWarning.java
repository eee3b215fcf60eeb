/*
 * Builds an error dialog with a fixed failed title and a close button, and shows a message taken
 * from the fragment arguments under the MESSAGE key. The caller must set arguments before the
 * dialog is shown; tapping the button only dismisses the dialog and reports nothing back.
 */
package mam.reader.ipusnas.bookdetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

public class DialogWarning extends DialogFragment implements View.OnClickListener {
	public static String MESSAGE = "message";
	String message;
	 
	public DialogWarning() { 
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		 
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog, null);
		builder.setView(view);
		
		MocoButton btnAction = (MocoButton)view.findViewById(R.id.alert_dialog_btnAction);
		MocoTextView tvMessage = (MocoTextView)view.findViewById(R.id.alert_dialog_tvMessage);
		MocoTextView tvTitle = (MocoTextView)view.findViewById(R.id.alert_dialog_tvMainTitle);
		
		// getArguments returns null when no arguments were set, and the containsKey call below
		// would then fail; a bundle without MESSAGE leaves the message view with its layout text.
		Bundle b = getArguments();
		if (b.containsKey(MESSAGE)) {
			message = b.getString(MESSAGE);
			tvMessage.setText(message);
		}
		
		tvTitle.setText(getString(R.string.failed));
		btnAction.setText(getString(R.string.close));
		btnAction.setOnClickListener(this);
		
		return builder.create();
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.alert_dialog_btnAction)
			dismiss();
		// The dialog is dismissed for any clicked view, whether or not it is the action button.
		dismiss();
	}

}
