/*
 * A success dialog that a tap outside cannot close, and that tells its host activity each time it
 * is dismissed. The host activity must implement WifiDetectDialogListener.
 */
package mam.reader.ipusnas.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class WifiDetectDialog extends SucceedDialogFragment {

	public interface WifiDetectDialogListener {
		void onClose();
	}

	WifiDetectDialogListener listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException at attach time if the host activity does not
		// implement the listener.
		listener = (WifiDetectDialogListener) context;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		d.setCanceledOnTouchOutside(false);
		return d;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs on every dismissal, whether from a button, the back key or code, so the host hears
		// about each close.
		listener.onClose();
	}
}
