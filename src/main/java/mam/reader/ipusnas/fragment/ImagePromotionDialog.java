package mam.reader.ipusnas.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;

/**
 * Shows the URL from the "image" argument in a WebView inside the dialog.
 */
public class ImagePromotionDialog extends DialogFragment {

	AksaramayaApp app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = ((AksaramayaApp) getActivity().getApplication());
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity());

		// Get the layout inflater
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Inflate and set the layout for the dialog
		View dialogView = inflater.inflate(R.layout.image_promotion, null);

		WebView wv = (WebView) dialogView.findViewById(R.id.image_promotion_wv);

		dialogBuilder.setView(dialogView);

		String url = getArguments().getString("image");
		// The URL is loaded each time the dialog is built, so a recreated dialog loads it again.
		wv.loadUrl(url);
		
		dialogBuilder.setInverseBackgroundForced(true);

		
		
		return dialogBuilder.create();

	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Walks from v up through every ancestor, setting each one's width to WRAP_CONTENT. It then
	 * requests a new layout on the highest View reached, so the changed widths are measured again.
	 */
	protected void forceWrapContent(View v) {
	   // Start with the provided view
	   View current = v;

	   // Travel up the tree until fail, modifying the LayoutParams
	   do {
	      // Get the parent
	      ViewParent parent = current.getParent();

	      // Check if the parent exists
	      if (parent != null) {
	         // Get the view
	         try {
	            // The topmost parent is a ViewParent but not a View, so the cast fails there and
	            // the walk stops at the last real View.
	            current = (View) parent;
	         } catch (ClassCastException e) {
	        	 // This will happen when at the top view, it cannot be cast to a View
	        	 break;
	         }

	         // Modify the layout
	         current.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
	      }
	   } while (current.getParent() != null);

	   // Request a layout to be re-done
	   current.requestLayout();
	}
}
