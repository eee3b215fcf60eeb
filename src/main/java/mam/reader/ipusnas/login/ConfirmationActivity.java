/*
 * Shows a message passed in by the launching intent and, when the user taps through, returns
 * RESULT_OK to the caller and closes.
 */
package mam.reader.ipusnas.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.view.MocoTextView;

public class ConfirmationActivity extends Activity {
	AksaramayaApp app;
	Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		app = (AksaramayaApp)getApplication();
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(mam.reader.ipusnas.R.layout.confirmation);
		
		MocoTextView tvMessage = (MocoTextView)findViewById(R.id.confirmation_tvMessage);
		Bundle extra = getIntent().getExtras();
		// The launching intent must carry extras, because getExtras returns null without them and
		// this line would then throw.
		tvMessage.setText(extra.getString("message"));
	}
	
	public void goToLoginPage(View view){
		setResult(RESULT_OK);
		finish();
	}
	

}
