/*
 * Shows the donation intro as a plain alert with a title, a message and an OK button that only
 * dismisses it. Being a DialogFragment, it is rebuilt from these same resources when the activity
 * is recreated.
 */
package mam.reader.ipusnas.donation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;

public class DonationIntro extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.donation_intro_title)
				.setMessage(R.string.donation_intro_message)
				.setPositiveButton(R.string.ok, null)
				.create();
	}
}
