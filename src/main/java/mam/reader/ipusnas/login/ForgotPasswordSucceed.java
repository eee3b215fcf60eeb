/*
 * A success dialog that supplies a default title and message when it is shown without arguments,
 * then lets the base class build the dialog.
 */
package mam.reader.ipusnas.login;

import android.app.Dialog;
import android.os.Bundle;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.fragment.SucceedDialogFragment;

public class ForgotPasswordSucceed extends SucceedDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Defaults are set only when the caller passed no arguments; arguments that were given are
		// used as they are. This must happen before super.onCreateDialog.
		if (getArguments() == null) {
			Bundle b = new Bundle();
			b.putString(TITLE, getString(R.string.succes));
			b.putString(MESSAGE, getString(R.string.forgot_password_succeed_message));
			setArguments(b);
		}
		return super.onCreateDialog(savedInstanceState);
	}
}
