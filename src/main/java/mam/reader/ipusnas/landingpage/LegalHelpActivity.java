/*
 * Screen of legal and help links whose handlers are bound by name from the layout. Terms and
 * privacy open LicenseActivity with a showWhat value and hideButtons set. FAQ and how-to open an
 * external viewer. For those two, an address saved in shared preferences is used when the app
 * reports offline; otherwise an English or default page is picked by the display language read in
 * onCreate. Sign-out is passed to the app object only when a network is active.
 */
package mam.reader.ipusnas.landingpage;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.fragment.AlertDialogFragment;
import mam.reader.ipusnas.login.LicenseActivity;

public class LegalHelpActivity extends FragmentActivity
implements AlertDialogFragment.AlertDialogFragmentListener {
	AksaramayaApp app;
	String language;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legal_help);
		
		// get app object and current device language
		app = (AksaramayaApp) getApplication();
		// getDisplayLanguage names the language in the device's own locale, so the "English"
		// checks below match only when the device language is English.
		language = Locale.getDefault().getDisplayLanguage();
	}
	
	public void showTOC(View v) {
		Intent intent = new Intent(this, LicenseActivity.class);
		intent.putExtra("showWhat", LicenseActivity.SHOW_TOC);
		intent.putExtra("hideButtons", true);
		startActivity(intent);
	}
	
	public void showPolicy(View v) {
		Intent intent = new Intent(this, LicenseActivity.class);
		intent.putExtra("showWhat", LicenseActivity.SHOW_PRIVACY_POLICY);
		intent.putExtra("hideButtons", true);
		startActivity(intent);
	}
	
	public void showFAQ(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		if (app.isOffline()) {
			// Offline, the link is the value saved under faq_dls in the app's shared preferences
			// rather than one of the fixed pages.
			intent.setData(Uri.parse(app.getSharedPreferences().getString("faq_dls", "")));
		} else {
			if (language.equalsIgnoreCase("English"))
				intent.setData(Uri.parse("http://library.example/en/faq.html"));
			else
				intent.setData(Uri.parse("http://library.example/faq.html"));
		}
		startActivity(intent);
	}
	
	public void showHowToUse(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		if (app.isOffline()) {
			// Same offline rule as showFAQ, reading the value saved under howto_dls instead.
			intent.setData(Uri.parse(app.getSharedPreferences().getString("howto_dls", "")));
		} else {
			if (language.equalsIgnoreCase("English"))
				intent.setData(Uri.parse("http://library.example/en/howto.html"));
			else
				intent.setData(Uri.parse("http://library.example/howto.html"));
		}
		startActivity(intent);
	}
	
	public void back(View v) {
		finish();
	}
	
	public void signout(View v) {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		
		// A null active network means no connection, so an alert with action id 0 is shown instead
		// of signing out; onAlertDialogAction ignores that action.
		if (activeNetwork!=null)
			app.signOut();
		else {
			app.showAlertDialog(this, this, 0, getResources().getString(R.string.exit), 
				getResources().getString(R.string.no_connection), getResources().getString(R.string.close));
		}
	}
	
	@Override
	public void onAlertDialogAction(int idAction) { }
}
