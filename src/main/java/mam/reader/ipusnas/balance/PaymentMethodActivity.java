/*
 * Lets the user pick a payment method and hands the choice back to the caller. Each pick logs an
 * analytics event and finishes with RESULT_OK and an int "payment" extra. Back finishes with
 * RESULT_CANCELED and no data.
 */
package mam.reader.ipusnas.balance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;

public class PaymentMethodActivity extends Activity {
	AksaramayaApp app;
	Context mContext;
	/**
	 * These values go into the "payment" result extra; the caller compares against them to tell
	 * BCA from Mandiri.
	 */
	public static int BCA = 1;
	public static int MANDIRI = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		app = (AksaramayaApp) getApplication();
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_method);
	}

	public void back(View v) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		app.reportScreen("User.PaymentMethod");
	}

	public void bca(View v) {
		app.reportEvent("User", "Pay", "BCA", 0L);
		Intent i = new Intent();
		i.putExtra("payment", BCA);
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	public void mandiri(View v) {
		app.reportEvent("User", "Pay", "Mandiri", 0L);
		Intent i = new Intent();
		i.putExtra("payment", MANDIRI);
		setResult(Activity.RESULT_OK, i);
		finish();
	}

}
