/*
 * Shows a dialog with a title, a message and two buttons, all configured by the arguments bundle.
 * It reports which button was pressed along with one shared action code. A listener set through
 * setListener or the public field is kept. Otherwise onAttach takes the host activity when it
 * implements OptionDialogFragmentListener. onClick calls the matching callback and then dismisses.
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

public class OptionDialogFragment extends DialogFragment implements OnClickListener{
	public static String TITLE = "title";
	public static String MESSAGE = "message";
	public static String ACTION = "action";
	public static String BTN_TEXT1 = "btnText1";
	public static String BTN_TEXT2 = "btnText2";
	
	String title;
	String message;
	/**
	 * The same action value goes to both callbacks; it is 0 when ACTION is absent.
	 */
	int action;
	String btnText1;
	String btnText2;
	public OptionDialogFragmentListener listener;
	
	public interface OptionDialogFragmentListener{
		public void onBtnAction1(int action);
		public void onBtnAction2(int action);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs only if no listener was set before attach, and adopts the activity only when it
		// implements the interface; otherwise listener stays as it was.
		if(listener == null && activity instanceof OptionDialogFragmentListener){
			listener = (OptionDialogFragmentListener) activity;
		}
	}
	
	public void setListener(OptionDialogFragmentListener listener){
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		
		//Get the layout inflater
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		//Inflate and set the layout for the dialog
		View dialogView = inflater.inflate(R.layout.option_dialog, null);
		dialogBuilder.setView(dialogView);
		
		MocoTextView tvTitle = (MocoTextView) dialogView.findViewById(R.id.option_dialog_tvMainTitle);
		MocoTextView tvMessage = (MocoTextView) dialogView.findViewById(R.id.option_dialog_tvMessage);
		MocoButton btnAction1 = (MocoButton) dialogView.findViewById(R.id.option_dialog_btnAction1);
		MocoButton btnAction2 = (MocoButton) dialogView.findViewById(R.id.option_dialog_btnAction2);
		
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
		
		if(bundle.containsKey(BTN_TEXT1)){
			btnText1 = bundle.getString(BTN_TEXT1);
			btnAction1.setText(btnText1);
		}
		
		if(bundle.containsKey(BTN_TEXT2)){
			btnText2 = bundle.getString(BTN_TEXT2);
			btnAction2.setText(btnText2);
		}
		
		btnAction1.setOnClickListener(this);
		btnAction2.setOnClickListener(this);
		
		Dialog dialog = dialogBuilder.create();
		// Tapping outside closes the dialog without either callback being called.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
		
	}

	@Override
	public void onClick(View v) {
		// Only the first button's id is tested, so any other clicked view is treated as button 2.
		if(v.getId() == R.id.option_dialog_btnAction1){
			listener.onBtnAction1(action);
		}else{
			listener.onBtnAction2(action);
		}
		
		//dismiss this dialog
		dismiss();
	}

}
