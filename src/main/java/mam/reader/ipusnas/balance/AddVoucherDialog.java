/*
 * Asks for a voucher number in a dialog built from the add_voucher layout, hands a non-empty entry
 * to the listener given through setListener, and then closes.
 */
package mam.reader.ipusnas.balance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.view.MocoButton;

public class AddVoucherDialog extends DialogFragment implements View.OnClickListener {
	EditText etVoucherNumber;
	MocoButton btnConfirm;
	AddVoucherListener listener;
	AksaramayaApp app;

	public interface AddVoucherListener {
		void onAddVoucherConfirmed(String voucher);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = (AksaramayaApp) activity.getApplication();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.add_voucher, null);
		builder.setView(view);

		etVoucherNumber = (EditText) view
				.findViewById(R.id.add_voucher_etNumber);
		btnConfirm = (MocoButton) view.findViewById(R.id.add_voucher_btnConfirm);
		// The layout's own button handles confirmation instead of AlertDialog buttons, so the
		// dialog stays open when the field is empty.
		btnConfirm.setOnClickListener(this);
		
		return builder.create();
	}

	@Override
	public void onClick(View v) {
		String voucherNumber = etVoucherNumber.getText().toString();

		// Only an empty string is rejected; the text is not trimmed, so whitespace alone still
		// counts. setListener must have been called before this click.
		if (voucherNumber.length() > 0) {
			listener.onAddVoucherConfirmed(voucherNumber);
			this.dismiss();
		}
	}

	public void setListener(AddVoucherListener listener) {
		this.listener = listener;
	}
}
