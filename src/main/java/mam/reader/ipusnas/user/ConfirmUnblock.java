/*
 * Shows a yes/no dialog built from the confirm_unblock layout and calls back the hosting activity
 * through ConfirmUnblockListener only when yes is tapped. Both buttons dismiss the dialog.
 */
package mam.reader.ipusnas.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.view.MocoButton;

public class ConfirmUnblock extends DialogFragment implements View.OnClickListener {
	public ConfirmUnblockListener listener;
	
	public interface ConfirmUnblockListener {
		public void onConfirmUnblock();
	}
	
	@Override
	public void onClick(View v) {
		// The no button falls through to dismiss without any callback.
		if (v.getId() == R.id.confirm_unblock_btnYes) listener.onConfirmUnblock();
		dismiss();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails with ClassCastException unless the host activity implements
		// ConfirmUnblockListener.
		listener = (ConfirmUnblockListener)activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.confirm_unblock, null);
		MocoButton btnNo 		= (MocoButton)view.findViewById(R.id.confirm_unblock_btnNo);
		MocoButton btnYes 	= (MocoButton)view.findViewById(R.id.confirm_unblock_btnYes);
		
		btnNo.setOnClickListener(this);
		btnYes.setOnClickListener(this);
		
		builder.setView(view);
		
		return builder.create();
	}	
}
