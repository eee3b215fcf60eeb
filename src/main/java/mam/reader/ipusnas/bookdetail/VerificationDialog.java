/*
 * Shows a dialog with a message passed in the arguments and two buttons, resend and cancel. Each
 * button reports its choice to the host activity through VerificationDialogListener before the
 * dialog closes.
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

public class VerificationDialog extends DialogFragment implements View.OnClickListener {
	static public String MESSAGE = "message";
	VerificationDialogListener listener;
	
	public interface VerificationDialogListener {
		void onChooseResend();
		void onChooseCancel();
	}
	
	String message;
	
	@Override
	public void onClick(View v) {
		// The buttons are matched by view id; any other click reaches no listener but still closes
		// the dialog.
		switch (v.getId()) {
		case R.id.verification_dialog_btnResend: 
				listener.onChooseResend();
			break;
		case R.id.verification_dialog_btnCancel: 
				listener.onChooseCancel();
			break;
		}
		dismiss();
	}
	
    @Override  
    public void onAttach(Activity activity) {  
        super.onAttach(activity);
        // The host activity must implement VerificationDialogListener, or this cast throws
        // ClassCastException.
        listener = (VerificationDialogListener) activity;
    }
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View vMessage = inflater.inflate(R.layout.verification_dialog, null);
        builder.setView(vMessage);        
        
        MocoButton  btnResend = (MocoButton) vMessage.findViewById(R.id.verification_dialog_btnResend);
        MocoButton  btnCancel = (MocoButton) vMessage.findViewById(R.id.verification_dialog_btnCancel);
        MocoTextView tvMessage = (MocoTextView) vMessage.findViewById(R.id.verification_dialog_textView);
        
        // The text is read from the MESSAGE argument each time the dialog is built, so callers
        // must set it with setArguments before showing the dialog.
        message = getArguments().getString(MESSAGE);
    	tvMessage.setText(message);
    	
        btnCancel.setOnClickListener(this);
        btnResend.setOnClickListener(this);
		return builder.create();
	}
}
