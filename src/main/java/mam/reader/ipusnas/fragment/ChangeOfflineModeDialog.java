/*
 * Asks the user to confirm switching to offline mode with two buttons from its layout. Both
 * buttons route to onClick. The cancel button only dismisses. Any other clicked view calls the
 * host activity's onChangeOfflineMode and then dismisses.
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

public class ChangeOfflineModeDialog extends DialogFragment implements OnClickListener {
	ChangeOfflineModeListener listener;
	
	public interface ChangeOfflineModeListener{
		public void onChangeOfflineMode();
	}
	
	@Override
	public void onClick(View v) {
		// Only the cancel id is tested, so every other view using this click listener is treated
		// as the continue button.
		if(v.getId() == R.id.change_offlin_mode_daring_dialog_btnBatal){
			dismiss();
		}else{ //btn lanjutkan
			listener.onChangeOfflineMode();
			dismiss();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast is unconditional, so the host activity must implement ChangeOfflineModeListener
		// or attaching throws ClassCastException.
		listener = (ChangeOfflineModeListener)activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		
		//Get the layout inflater
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		//Inflate and set the layout for the dialog
		View dialogView = inflater.inflate(R.layout.change_offline_mode_dialog, null);
		dialogBuilder.setView(dialogView);
		
		MocoButton btnCancel = (MocoButton) dialogView.findViewById(R.id.change_offlin_mode_daring_dialog_btnBatal);
		MocoButton btnContinue = (MocoButton) dialogView.findViewById(R.id.change_offlin_mode_daring_dialog_btnLanjutkan);
		
		btnCancel.setOnClickListener(this);
		btnContinue.setOnClickListener(this);
		
		return dialogBuilder.create();
		
	}
}
