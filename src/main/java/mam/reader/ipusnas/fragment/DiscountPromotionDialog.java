/*
 * Shows a promotion dialog whose text comes from the "value" argument and whose background colour
 * is chosen from the "background" argument.
 */
package mam.reader.ipusnas.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.model.book.Promotion;
import mam.reader.ipusnas.view.MocoTextView;

public class DiscountPromotionDialog extends DialogFragment{
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		
		//Get the layout inflater
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		//Inflate and set the layout for the dialog
		View dialogView = inflater.inflate(R.layout.discount_promotion, null);
		dialogBuilder.setView(dialogView);
		
		String value = getArguments().getString("value");
		String background = getArguments().getString("background");
		
		getArguments().getString("end");
		
		dialogView.findViewById(R.id.discount_promotion_container); 
		
		// base_color is the default. Only a background equal to Promotion.BACKGROUND_BLUE or
		// Promotion.BACKGROUND_GREEN switches to blue or green, and any other string keeps
		// base_color. equals is called on the argument itself, so the "background" key must be
		// present.
		int color = getActivity().getResources().getColor(R.color.base_color);
		
		if(background.equals(Promotion.BACKGROUND_BLUE)){
			color = getActivity().getResources().getColor(R.color.blue); 
		}else if(background.equals(Promotion.BACKGROUND_GREEN)){
			color = getActivity().getResources().getColor(R.color.green); 
		}
		
		// The chosen colour is applied to the whole inflated root view.
		dialogView.setBackgroundColor(color); 
		
		
		MocoTextView tvValue= (MocoTextView)dialogView.findViewById(R.id.discount_promotion_tvValue);
		tvValue.setText(value);
		

		return dialogBuilder.create();
		
	}
	
}
