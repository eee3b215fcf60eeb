/*
 * Offers two choices, joining a queue or picking another library, and forwards the tapped one to
 * the hosting activity, which onAttach casts to QueueOrChooseLibDialogListener. The dialog closes
 * after any click.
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

public class QueueOrChooseLibDialog extends DialogFragment implements View.OnClickListener{
	
	QueueOrChooseLibDialogListener listener;
	
	public interface QueueOrChooseLibDialogListener {
		public void onChooseQueue();
		public void onChooseAnotherLibrary();
	}
	
	@Override
	public void onClick(View v) {
		// Each button id maps to exactly one callback; any other id only reaches the dismiss
		// below.
		switch (v.getId()) {
		case R.id.queue_or_chooseLib_btnQueue:
			listener.onChooseQueue();
			break;
		case R.id.queue_or_chooseLib_btnEpustaka:
			listener.onChooseAnotherLibrary();
			break;
		default:
			break;
		}
		dismiss();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException when the activity does not implement the interface, so a host
		// must provide both callbacks.
		listener = (QueueOrChooseLibDialogListener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.queue_or_chooselib, null);
		MocoButton btnQueue = (MocoButton) view.findViewById(R.id.queue_or_chooseLib_btnQueue);
		MocoButton btnEpustaka = (MocoButton) view.findViewById(R.id.queue_or_chooseLib_btnEpustaka);
		btnQueue.setOnClickListener(this);
		btnEpustaka.setOnClickListener(this);
		
		builder.setView(view);
		
		return builder.create();
	}
	

}
