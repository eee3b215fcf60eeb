/*
 * Shows a dialog offering to buy, rent or borrow a book and reports the choice to the hosting
 * activity through AddToCollectionListener. Prices and the borrow flag come from the fragment
 * arguments. An option with a zero price, or borrowing without "hasEpustaka", is disabled and
 * labelled not available. Each handled click calls one listener method and then dismisses the
 * dialog.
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
import mam.reader.ipusnas.util.Point;
import mam.reader.ipusnas.view.MocoTextView;

public class AddToCollectionDialog extends DialogFragment
					implements View.OnClickListener{

	AddToCollectionListener listener;
	View layout;
	boolean hasEpustaka;
	
	public interface AddToCollectionListener {
		public void onBuy();
		public void onRent();
		public void onBorrow();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The host activity must implement the listener. Otherwise this cast throws
		// ClassCastException at attach time rather than on a later click.
		listener = (AddToCollectionListener) activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		layout = inflater.inflate(R.layout.add_to_collection_dialog, null);
		View btnBuy = layout.findViewById(R.id.add_to_collection_buy);
		View btnRent = layout.findViewById(R.id.add_to_collection_rent);
		View btnBorrow = layout.findViewById(R.id.add_to_collection_borrow);
		
		builder.setView(layout);
		btnBuy.setOnClickListener(this);
		btnRent.setOnClickListener(this);
		btnBorrow.setOnClickListener(this);
		
		
		// Arguments must be set before the dialog is shown. "buy_price" is read as an int,
		// "rent_price" as a float and "hasEpustaka" as a boolean; each falls back to zero or false
		// when absent.
		Bundle bundle = getArguments();
		
		MocoTextView tvBuyPoint = (MocoTextView) layout.findViewById(R.id.add_to_collection_dialog_tvBuyPoint);
		int point = bundle.getInt("buy_price");
		// A zero price marks the option as unavailable. The button is disabled so onClick never
		// fires for it, and the separate points label is hidden.
		if(point==0){
			btnBuy.setClickable(false);
			btnBuy.setEnabled(false);
			MocoTextView tvBuyPointPoint = (MocoTextView) layout.findViewById(R.id.add_to_collection_dialog_tvBuyPointPoint);
			tvBuyPoint.setText( getString(R.string.not_available) );
			tvBuyPoint.setClickable(false);
			tvBuyPointPoint.setVisibility(View.GONE);
		}else{
			tvBuyPoint.setText(Point.parse(point));
		}
		// The float is truncated toward zero, so a rent price of 0.5 becomes 0 and the rent option
		// is disabled.
		point = (int) bundle.getFloat("rent_price");
		MocoTextView tvRentPoint = (MocoTextView) layout.findViewById(R.id.add_to_collection_dialog_tvRentPoint);
		if(point==0){
			btnRent.setClickable(false);
			btnRent.setEnabled(false);
			tvRentPoint.setText( getString(R.string.not_available) );
			tvRentPoint.setClickable(false);
			MocoTextView tvRentPointPoint = (MocoTextView) layout.findViewById(R.id.add_to_collection_dialog_tvRentPointPoint);
			tvRentPointPoint.setVisibility(View.GONE);
		}else{
			tvRentPoint.setText(Point.parse(point));
		}
		
		hasEpustaka = bundle.getBoolean("hasEpustaka");
		if(!hasEpustaka){
			btnBorrow.setClickable(false);
			btnBorrow.setEnabled(false);
			
			MocoTextView tvBorrow = (MocoTextView) layout.findViewById(R.id.add_to_collection_tvBorrow);
			tvBorrow.setText( getString(R.string.not_available) );
			tvBorrow.setClickable(false);
		}
		
		dialog = builder.create();
		
		
		
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.add_to_collection_buy:
			listener.onBuy();
			break;
		case R.id.add_to_collection_rent:
			listener.onRent();
			break;
		case R.id.add_to_collection_borrow:
			listener.onBorrow();
			break;
		}
		// The dialog is dismissed for every click, including one whose id matches no case.
		dismiss();
	}
}
