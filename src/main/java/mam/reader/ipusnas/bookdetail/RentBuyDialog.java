/*
 * Shows buy and rent prices read from the fragment arguments and reports which option the user
 * taps to the hosting activity through RentBuyListener. onAttach casts the activity, so the host
 * must implement all three callbacks, although the dialog only triggers onRent and onBuy.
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

public class RentBuyDialog extends DialogFragment implements View.OnClickListener {

	RentBuyListener listener;
	
	public interface RentBuyListener {
		public void onRent();
		public void onBuy();
		public void onBorrow();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (RentBuyListener) activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.rent_buy_dialog, null);
		View btnRent = view.findViewById(R.id.rent_buy_dialog_rent);
		View btnBuy = view.findViewById(R.id.rent_buy_dialog_buy);
		MocoTextView tvRentPrice = (MocoTextView) view.findViewById(R.id.rent_buy_dialog_tvRentPrice);
		MocoTextView tvBuyPrice = (MocoTextView) view.findViewById(R.id.rent_buy_dialog_tvBuyPrice);
		
		builder.setView(view);
		
		Bundle b = getArguments();
		// buy_price is read as an int, but rent_price is read as a float and truncated, so 12.9
		// becomes 12. A missing key gives 0.
		tvBuyPrice.setText(Point.parse(b.getInt("buy_price")));
		tvRentPrice.setText(Point.parse((int) b.getFloat("rent_price")));
		btnRent.setOnClickListener(this);
		btnBuy.setOnClickListener(this);
		return builder.create();
	}

	@Override
	public void onClick(View v) {
		// Each branch notifies the listener before dismissing, so the callback runs while the
		// dialog is still attached.
		switch (v.getId()) {
		case R.id.rent_buy_dialog_rent:
			listener.onRent();
			dismiss();
			break;

		case R.id.rent_buy_dialog_buy:
			listener.onBuy();
			dismiss();
			break;
		}
	}

}
