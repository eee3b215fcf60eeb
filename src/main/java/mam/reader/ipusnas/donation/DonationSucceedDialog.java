/*
 * Shows a dialog after a donation with two buttons: btnAddMore sends the user home through
 * app.goHome, and btnNext calls the host's onProceedDonation, then dismisses and finishes the host
 * activity.
 */
package mam.reader.ipusnas.donation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.view.MocoButton;

public class DonationSucceedDialog extends DialogFragment implements View.OnClickListener {
	DonationSucceedDialogListener listener;
	
	public interface DonationSucceedDialogListener{
		public void onProceedDonation();
	}
	
	@Override
	public void onClick(View v) {
		// Any click that is not btnAddMore takes the proceed path; btnNext is the only other
		// button wired here.
		if (v.getId() == R.id.donation_succeed_dialog_btnAddMore) {
			AksaramayaApp app = (AksaramayaApp)getActivity().getApplication();
			app.goHome(getActivity());
		}else {
			listener.onProceedDonation();
			dismiss();
			getActivity().finish();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement DonationSucceedDialogListener, or this cast throws
		// ClassCastException.
		this.listener = (DonationSucceedDialogListener)activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.donation_succeed_dialog, null);
		b.setView(v);
		
		MocoButton btnAddMore = (MocoButton) v.findViewById(R.id.donation_succeed_dialog_btnAddMore);
		MocoButton btnNext = (MocoButton) v.findViewById(R.id.donation_succeed_dialog_btnNext);
		btnAddMore.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		
		return b.create();
	}

}
