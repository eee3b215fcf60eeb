/*
 * Asks the user for a password and hands it, with the integer action code from the arguments, to a
 * PasswordDialogListener. The listener can be set through setListener before showing; otherwise
 * the hosting activity is used if it implements the interface. ACTION is read when the dialog is
 * created, and the optional TITLE argument replaces the layout's title text.
 */
package mam.reader.ipusnas.bookdetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.beardedhen.androidbootstrap.BootstrapEditText;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

public class PasswordDialog extends DialogFragment implements View.OnClickListener {
	public static String ACTION = "action";
	public static String TITLE = "title";
	
	int act;
	String title;
	
	/**
	 * Kept as a field because onClick reads its text after onCreateDialog has returned.
	 */
	BootstrapEditText et;
	PasswordDialogListener listener;
	
	public interface PasswordDialogListener {
		public void onConfirm(int action, String password);
	}
	
	public void setListener(PasswordDialogListener listener) {
		this.listener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getInt returns 0 when ACTION is absent, so that case reaches the listener as action 0.
		act = getArguments().getInt(ACTION);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.password_confirmation, null);
		if(getArguments().containsKey(TITLE)){
			title = getArguments().getString(TITLE);
			MocoTextView tvTitle = (MocoTextView) view.findViewById(R.id.password_confirmation_tvTitle);
			tvTitle.setText(title);
		}
		
		et = (BootstrapEditText) view.findViewById(R.id.password_confirmation_etPassword);
		
		MocoButton btnConfirm = (MocoButton) view.findViewById(R.id.password_confirmation_btnConfirm);
		btnConfirm.setOnClickListener(this);
		
		builder.setView(view);
		
		return builder.create();
	}

	
	
	@Override
	public void onClick(View v) {
		String password = et.getText().toString();
		// An empty field does nothing: the dialog stays open and no callback fires. With no
		// listener set and an activity that does not implement the interface, a non-empty password
		// only closes the dialog.
		if(password.length()>0){
			if(listener == null && getActivity() instanceof PasswordDialogListener){
				listener = (PasswordDialogListener) getActivity();
			}
			if(listener != null){
				listener.onConfirm(act, password);
			}
			dismiss();
		}
	}

}
