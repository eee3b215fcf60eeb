package mam.reader.ipusnas.balance;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;

/**
 * Hosts KlikpayFragment (BCA KlikPay form); also receives ACTION_KLIKPAY with the payment callback url
 * once the bank returns, and goes back to a fresh BalanceActivity.
 */
public class KlikpayActivity extends FragmentActivity {
	public static String ACTION_KLIKPAY = "mam.reader.ipusnas.KLIKPAY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AksaramayaApp app = (AksaramayaApp) getApplication();
		if (ACTION_KLIKPAY.equals(getIntent().getAction())) {
			app.log(this, "callback " + getIntent().getDataString());
			app.shortToast(getString(R.string.klikpay_done));
			startActivity(new Intent(this, BalanceActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			return;
		}
		if (savedInstanceState == null) {
			KlikpayFragment fragment = new KlikpayFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
	}
}
