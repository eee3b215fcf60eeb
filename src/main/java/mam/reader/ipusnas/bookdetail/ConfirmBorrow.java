/*
 * Shows a yes/no confirmation dialog and reports a Yes tap to the hosting activity, which must
 * implement ConfirmBorrowListener because onAttach casts the activity to it. Either button closes
 * the dialog, but only Yes fires onConfirmBorrow.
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

public class ConfirmBorrow extends DialogFragment implements View.OnClickListener {
	
    public ConfirmBorrowListener listener;
    
    public interface ConfirmBorrowListener {
		public void onConfirmBorrow();
	}
	
	public ConfirmBorrow() {
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.confirm_borrow_btnYes:
			// The listener is set in onAttach, which runs before the dialog view exists, so it is
			// in place by the time a button can be tapped.
			listener.onConfirmBorrow();
			break;
		case R.id.confirm_borrow_btnNo:
			break;
		default:
			break;
		}
		
		// Runs after every branch, so No and any other id only close the dialog.
		dismiss();
			
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the dialog is attached if the activity does not
		// implement the interface.
		listener = (ConfirmBorrowListener)activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.confirm_borrow, null);
		MocoButton btnNo = (MocoButton) view.findViewById(R.id.confirm_borrow_btnNo);
		MocoButton btnYes = (MocoButton) view.findViewById(R.id.confirm_borrow_btnYes);
		btnNo.setOnClickListener(this);
	    btnYes.setOnClickListener(this);
		
		builder.setView(view);
		
		return builder.create();
	}

	

	
}
