/*
 * Asks the user to confirm a buy or rent at the price given in the arguments. On confirm, it
 * passes the "whichWay" and "price" arguments to the hosting activity through BuyConfirmListener,
 * then dismisses. The host must implement that listener, because onAttach casts to it.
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
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

public class BuyConfirmDialog extends DialogFragment
					implements View.OnClickListener{

	BuyConfirmListener listener;
	View layout;
	
	int whichWay;
	
	boolean hasEpustaka;
	
	public interface BuyConfirmListener {
		public void onBuyOrRentConfirm(int whichWay, int price);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		listener = (BuyConfirmListener) activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog;
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		layout = inflater.inflate(R.layout.buy_rent_confirmation, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		MocoTextView tvPrice = (MocoTextView) layout.findViewById(R.id.buy_rent_confirmation_price);
		MocoButton btnConfirm = (MocoButton) layout.findViewById(R.id.buy_rent_confirmation_btnConfirm);
		builder.setView(layout);
		
		Bundle bundle = getArguments();
		// whichWay is read from the arguments each time the dialog is built and is handed back
		// unchanged. This class gives it no meaning of its own.
		whichWay = bundle.getInt("whichWay");
		tvPrice.setText(String.valueOf(Point.parse(bundle.getInt("price"))));
		
		btnConfirm.setOnClickListener(this);
		
		dialog = builder.create();
		
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// The price is read again from the arguments, so the value confirmed is the one shown in
		// the dialog.
		listener.onBuyOrRentConfirm(whichWay, getArguments().getInt("price"));
		dismiss();
	}
}
