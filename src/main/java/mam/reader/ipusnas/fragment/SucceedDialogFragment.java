/*
 * Shows a success dialog whose title and message come from the argument bundle under TITLE and
 * MESSAGE. The close button or a touch outside the dialog dismisses it, and nothing outside the
 * fragment is told.
 */
package mam.reader.ipusnas.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

public class SucceedDialogFragment extends DialogFragment {
	public static String TITLE="title";
	public static String MESSAGE="message";
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = LayoutInflater.from(getActivity()).inflate( R.layout.succeed_dialog, null );
		MocoTextView tvTitle = (MocoTextView) v.findViewById(R.id.succeed_dialog_tvTitle);
		MocoTextView tvMessage = (MocoTextView) v.findViewById(R.id.succeed_dialog_tvMessage);
		MocoButton btnClose = (MocoButton) v.findViewById(R.id.succeed_dialog_btnClose);
		// Arguments must have been set before the dialog is shown; a missing key leaves that
		// view's text from the layout.
		Bundle b = getArguments();
		if (b.containsKey(TITLE)) {
			tvTitle.setText(b.getString(TITLE));
		}
		if (b.containsKey(MESSAGE)) {
			tvMessage.setText(b.getString(MESSAGE));
		}
		builder.setView(v);
		Dialog d = builder.create();
		d.setCanceledOnTouchOutside(true);
		
		btnClose.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});	
		return d;
	}
	
}
