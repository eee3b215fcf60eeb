/*
 * Sign-in failure dialog that shows the "message" argument. Its retry button calls back the host
 * activity, and its cancel button just closes the dialog.
 */
package mam.reader.ipusnas.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;

public class ErrorDialog extends DialogFragment {

	public interface SignInErrorDialogListener {
		void onTrySignAgain();
	}

	SignInErrorDialogListener listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement SignInErrorDialogListener, or the cast fails at attach
		// time.
		listener = (SignInErrorDialogListener) context;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.failed)
				.setMessage(getArguments() != null ? getArguments().getString("message") : null)
				.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onTrySignAgain();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}
}
