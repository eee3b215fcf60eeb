/*
 * Shows a non-cancelable sponsor banner with one action button while a book downloads, then lets
 * the user start reading. The caller passes a Sponsor list under the "sponsors" argument, and the
 * first entry's banner is loaded through the application's image loader. setDownloadProgress
 * updates the button text, afterDowload turns it into a green read button, and a click dismisses
 * the dialog and notifies a listener that was set through setListener or is taken from the
 * activity.
 */
package mam.reader.ipusnas.bookdetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.book.Sponsor;
import mam.reader.ipusnas.view.MocoButton;

public class PopUpSponsorDialog extends DialogFragment implements View.OnClickListener{
	AksaramayaApp app;
	
	PopUpSponsorDialogListener listener;
	
	View layout;
	ImageView ivSponsor;
	MocoButton btnAction;
	
	public interface PopUpSponsorDialogListener {
		public void onPopUpReadBook();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because onCreateDialog runs later and needs the app's image loader and
		// display options.
		app = (AksaramayaApp) getActivity().getApplication();
		
	}





	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Only the first sponsor is used; an empty or missing list makes get(0) fail.
		ArrayList<Sponsor> sponsors = getArguments().getParcelableArrayList("sponsors");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		layout = LayoutInflater.from(getActivity()).inflate(R.layout.popup_sponsor, null);
		ivSponsor = (ImageView)layout.findViewById(R.id.popup_sponsor_ivSponsor);
		app.getUniversalImageLoader().displayImage(sponsors.get(0).getBanner(), ivSponsor, app.getSimpleDisplayOption(0), app.getFirstAnimationDisplay());
		btnAction = (MocoButton)layout.findViewById(R.id.popup_sponsor_btnAction);
		btnAction.setOnClickListener(this);
		
		builder.setView(layout);
		// Cancel is disabled on the builder and on the created dialog, including touches outside,
		// so only the button closes it.
		builder.setCancelable(false);
		Dialog d = builder.create();
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		
		return d;
	}
	
	public void setListener(PopUpSponsorDialog.PopUpSponsorDialogListener listener) {
		this.listener = listener;
	}





	/**
	 * progress is a fraction: 0.456 becomes Math.round(45.6) = 46 and is shown after the waiting
	 * text as "46 %". Calls made before onCreateDialog are ignored because btnAction is still
	 * null.
	 */
	public void setDownloadProgress(float progress) {
		if(btnAction != null)
			btnAction.setText(getString(R.string.waiting)+ " " + Math.round(progress*100)+" %");
	}
	
	public void afterDowload(){
		btnAction.setClickable(true);
		btnAction.setBackgroundResource(R.drawable.selector_green_roundbutton);
		btnAction.setText(getString(R.string.read));
	}

	@Override
	public void onClick(View v) {
		if (listener == null && getActivity() instanceof PopUpSponsorDialogListener)
			listener = (PopUpSponsorDialogListener) getActivity();
		// Dismisses before calling the listener, so onPopUpReadBook runs while the dialog is
		// already closing.
		dismiss();
		if (listener != null)
			listener.onPopUpReadBook();
	}
}
