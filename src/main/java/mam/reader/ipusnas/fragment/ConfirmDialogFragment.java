/*
 * Shows a two-button confirmation dialog configured by the arguments bundle and reports the user's
 * choice to the host activity. onCreateDialog copies the optional id, action and position values
 * into fields and fills in the title, message and OK text. onClick passes those three values back
 * on OK, or signals cancel, and dismisses in both cases.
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

public class ConfirmDialogFragment extends DialogFragment implements OnClickListener{
	
	public interface ConfirmDialogFragmentListener{
		public void onConfirmDialogOk(int action, long id, int position);
		public void onConfirmDialogCancel();
	}
	
	public static String TITLE = "title";
	public static String MESSAGE = "message";
	public static String ACTION = "action";
	public static String POSITION = "position";
	public static String ID = "id";
	public static String BTN_TEXT = "btnText";
	
	String title;
	String message;
	/**
	 * action, position and id stay 0 when their keys are missing. They are returned to the
	 * listener exactly as read, so the caller can tell which item and which operation the
	 * confirmation was for.
	 */
	int action;
	int position;
	long id;
	String btnText;
	ConfirmDialogFragmentListener listener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast is unconditional: the host activity must implement
		// ConfirmDialogFragmentListener or attaching throws ClassCastException.
		listener = (ConfirmDialogFragmentListener)activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		
		//Get the layout inflater
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		//Inflate and set the layout for the dialog
		View dialogView = inflater.inflate(R.layout.confirm_dialog, null);
		dialogBuilder.setView(dialogView);
		
		MocoTextView tvTitle = (MocoTextView) dialogView.findViewById(R.id.confirm_dialog_tvMainTitle);
		MocoTextView tvMessage = (MocoTextView) dialogView.findViewById(R.id.confirm_dialog_tvMessage);
		MocoButton btnCancel = (MocoButton) dialogView.findViewById(R.id.confirm_dialog_btnCancel);
		MocoButton btnOk = (MocoButton) dialogView.findViewById(R.id.confirm_dialog_btnOk);
		
		Bundle bundle = getArguments();
		if(bundle.containsKey(ID)){
			id = bundle.getLong(ID);
		}
		
		if(bundle.containsKey(ACTION)){
			action = bundle.getInt(ACTION);
		}
		
		if(bundle.containsKey(TITLE)){
			title = bundle.getString(TITLE);
			tvTitle.setText(title);
		}
		
		if(bundle.containsKey(POSITION)){
			position = bundle.getInt(POSITION);
		}
		
		if(bundle.containsKey(MESSAGE)){
			message = bundle.getString(MESSAGE);
			tvMessage.setText(message);
		}
		
		// The OK text is set straight on the button and is not stored in btnText.
		if(bundle.containsKey(BTN_TEXT)){
			btnOk.setText(bundle.getString(BTN_TEXT));
		}
		
		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		
		return dialogBuilder.create();
		
	}

	@Override
	public void onClick(View v) {
		// Only the cancel id is tested, so any other clicked view counts as OK.
		if(v.getId() == R.id.confirm_dialog_btnCancel){
			listener.onConfirmDialogCancel();
		}else{
			listener.onConfirmDialogOk(action, id, position);
		}
		//dismiss this dialog
		dismiss();
	}

}
