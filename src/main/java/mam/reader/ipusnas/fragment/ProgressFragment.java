/*
 * Shows a modal dialog with a progress layout and a message line, taking the message from the
 * fragment arguments. The dialog cannot be cancelled by the user, so it closes only when code
 * calls dismiss.
 */
package mam.reader.ipusnas.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.view.MocoTextView;

public class ProgressFragment extends DialogFragment {
	public static String MESSAGE = "message";

	/**
	 * Create the dialog through this factory: onCreateDialog reads the message back from the
	 * arguments set here, under the MESSAGE key.
	 */
	public static ProgressFragment newInstance(String message) {
		ProgressFragment fragment = new ProgressFragment();
		Bundle b = new Bundle();
		b.putString(MESSAGE, message);
		fragment.setArguments(b);
		// Not cancelable, so neither the back key nor a tap outside closes it.
		fragment.setCancelable(false);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.progress_fragment, null);
		((MocoTextView) v.findViewById(R.id.progress_fragment_tvMessage)).setText(getArguments().getString(MESSAGE));
		return new AlertDialog.Builder(getActivity()).setView(v).create();
	}

	// dismissed from network callbacks, which may come after the host has saved its state
	@Override
	public void dismiss() {
		dismissAllowingStateLoss();
	}
}
