/*
 * Shows a one-button message dialog. Its title, message, button text and action code come from the
 * arguments bundle. onCreateDialog reads the bundle and wires the button to onClick. onClick hands
 * the stored action code to the listener and then dismisses. The listener comes from setListener,
 * or else from the host activity in onAttach.
 */
package mam.reader.ipusnas.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

public class AlertDialogFragment extends DialogFragment implements OnClickListener{
	public static String TITLE = "title";
	public static String MESSAGE = "message";
	public static String ACTION = "action";
	public static String BTN_TEXT = "btnText";
	
	String title;
	String message;
	/**
	 * Action code handed back unchanged on click; it stays 0 when the bundle has no ACTION entry.
	 */
	int action;
	String btnText;
	AlertDialogFragmentListener listener;
	
	public interface AlertDialogFragmentListener{
		public void onAlertDialogAction(int action);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A listener given through setListener before attach takes precedence. The activity is
		// used only as a fallback and only if it implements the interface. An activity that does
		// not implement it leaves listener null rather than throwing.
		if(listener == null && activity instanceof AlertDialogFragmentListener){
			listener = (AlertDialogFragmentListener) activity;
		}
	}
	
	public void setListener(AlertDialogFragmentListener listener){
		this.listener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		
		//Get the layout inflater
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		//Inflate and set the layout for the dialog
		View dialogView = inflater.inflate(R.layout.alert_dialog, null);
		dialogBuilder.setView(dialogView);
		
		MocoTextView tvTitle = (MocoTextView) dialogView.findViewById(R.id.alert_dialog_tvMainTitle);
		MocoTextView tvMessage = (MocoTextView) dialogView.findViewById(R.id.alert_dialog_tvMessage);
		MocoButton btnAction = (MocoButton) dialogView.findViewById(R.id.alert_dialog_btnAction);
		
		// getArguments must be set before the dialog is shown. Each key is optional, and a missing
		// one leaves the layout's own text in place.
		Bundle bundle = getArguments();
		if(bundle.containsKey(ACTION)){
			action = bundle.getInt(ACTION);
		}
		
		if(bundle.containsKey(TITLE)){
			title = bundle.getString(TITLE);
			tvTitle.setText(title);
		}
		
		if(bundle.containsKey(MESSAGE)){
			message = bundle.getString(MESSAGE);
			tvMessage.setText(message);
		}
		
		if(bundle.containsKey(BTN_TEXT)){
			btnText = bundle.getString(BTN_TEXT);
			btnAction.setText(btnText);
		}
		
		btnAction.setOnClickListener(this);
		
		Dialog dialog = dialogBuilder.create();
		// A tap outside closes the dialog without going through onClick, so the listener gets no
		// callback in that case.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
		
	}

	@Override
	public void onClick(View v) {
		
		if(listener != null){
			listener.onAlertDialogAction(action);
		}
		
		//dismiss this dialog
		dismiss();
	}

}
