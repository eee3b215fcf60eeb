/*
 * Lets the user pick a star rating, shows a text description for the chosen whole-star value, and
 * sends the result to the hosting activity when OK is tapped. The activity must implement
 * RateDialogListener because onAttach casts it.
 */
package mam.reader.ipusnas.bookdetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

public class RateDialog extends DialogFragment {
	
	RateDialogListener listener;
	
	public interface RateDialogListener {
		public void doRate(int jumlahRate);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (RateDialogListener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.rate, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		final RatingBar ratingBar = (RatingBar)view.findViewById(R.id.rate_ratingBar);
		// The cast assumes the rating bar's progress drawable is a LayerDrawable with at least
		// three layers; the third one is recolored.
		LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
		stars.getDrawable(2).setColorFilter(Color.parseColor("#ffcd44"), PorterDuff.Mode.SRC_ATOP);
		final MocoTextView tvDesc = (MocoTextView)view.findViewById(R.id.rate_tvDesc);
		MocoButton btnOk = (MocoButton) view.findViewById(R.id.rate_btnOk);
		// One description per whole star: the listener below reads entry rating-1, so the array
		// needs as many entries as the bar has stars.
		final String[] ratings = getResources().getStringArray(R.array.ratingBarDesc);
		
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
				// The float rating is truncated: 2.5 becomes 2 and picks ratings[1]. Any value
				// below 1 clears the description instead of indexing -1.
				if (((int)rating) < 1) {
					tvDesc.setText("");
					return;
				}
				tvDesc.setText(ratings[((int)rating)-1]);	
			}
		});
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener receives the bar's integer progress rather than the float rating
				// value.
				listener.doRate(ratingBar.getProgress());
				dismiss();
			}
		});
		
		return builder.create();
	}

	
	
}
