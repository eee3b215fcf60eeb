/*
 * Collects a voucher code and returns it to the calling activity as the "code" extra with
 * RESULT_OK.
 */
package mam.reader.ipusnas.landingpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoEditText;

/**
 * Activity to get a voucher
 */
public class MocoVoucherAct extends Activity implements View.OnClickListener {
	MocoEditText etVoucher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moco_voucher);

		this.etVoucher = (MocoEditText) findViewById(R.id.moco_voucher_etNumber);
		MocoButton btnConfirm = (MocoButton) findViewById(R.id.moco_voucher_btnConfirm);
		btnConfirm.setOnClickListener(this);
	}
	
	/**
	 * Finishing without setResult gives the caller the default cancelled result.
	 */
	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View view) {
		// A blank field does nothing and keeps the screen open; any non-empty text is returned as
		// typed, untrimmed, and the activity finishes.
		if (etVoucher.getText().toString().length() > 0) {
			Intent intent = new Intent();
			intent.putExtra("code", etVoucher.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
