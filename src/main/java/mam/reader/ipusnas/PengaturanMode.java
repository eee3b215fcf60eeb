/*
 * Shows which of two access modes is active, picked by the "isoffline" Intent extra, and fills the
 * labels, device image and visible change-mode button to match. Tapping the main switch button
 * finishes with RESULT_OK. Tapping any other registered button finishes without setting a result,
 * which Android reports to the caller as RESULT_CANCELED.
 */
package mam.reader.ipusnas;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

public class PengaturanMode extends Activity implements View.OnClickListener{
	MocoTextView tvMode, tvModeNow, tvModeAkses, tvKeteranganMode;
	MocoButton btnSwitch, btnRubahModeDaring, btnRubahModeLuring;
	ImageView ivDevice;
	
	boolean isOffline;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pengaturan_mode);
		
		// The launching Intent must carry an extras bundle; if the "isoffline" key is absent,
		// getBoolean returns false and the online layout is shown.
		isOffline = getIntent().getExtras().getBoolean("isoffline");
		
		tvMode = (MocoTextView) findViewById(R.id.pengaturan_mode_tvMode);
		btnSwitch = (MocoButton) findViewById(R.id.pengaturan_mode_btnMode);
		
		tvModeNow = (MocoTextView) findViewById(R.id.pengaturan_mode_tvModeNow);
		tvModeAkses = (MocoTextView) findViewById(R.id.pengaturan_mode_tvModeAkses);
		
		tvKeteranganMode = (MocoTextView) findViewById(R.id.pengaturan_mode_tvKeteranganMode);
		ivDevice = (ImageView) findViewById(R.id.pengaturan_mode_ivDevice);
		
		btnRubahModeDaring = (MocoButton) findViewById(R.id.pengaturan_mode_btnRubahModeDaring);
		btnRubahModeLuring = (MocoButton) findViewById(R.id.pengaturan_mode_btnRubahModeLuring);
		
		btnRubahModeDaring.setOnClickListener(this);
		btnRubahModeLuring.setOnClickListener(this);
		
		btnSwitch.setOnClickListener(this);
		
		// Each branch fills the same six views. Only the change-mode button for the mode not in
		// use is visible; the other is set to GONE.
		if(isOffline){
			tvMode.setText(getResources().getString(R.string.mode_luring));
			btnSwitch.setText(getResources().getString(R.string.make_daring));
			
			tvModeNow.setText(getResources().getString(R.string.mode_luring));
			tvModeAkses.setText(getResources().getString(R.string.access_mode_local_server));
			
			tvKeteranganMode.setText(getResources().getString(R.string.change_daring));
			
			ivDevice.setImageResource(R.drawable.device_daring);
			
			btnRubahModeDaring.setVisibility(View.VISIBLE);
			btnRubahModeLuring.setVisibility(View.GONE);
		}else{
			tvMode.setText(getResources().getString(R.string.mode_during));
			btnSwitch.setText(getResources().getString(R.string.make_luring));
			
			tvModeNow.setText(getResources().getString(R.string.mode_during));
			tvModeAkses.setText(getResources().getString(R.string.access_mode_online));
			
			tvKeteranganMode.setText(getResources().getString(R.string.change_luring));
			
			ivDevice.setImageResource(R.drawable.device_laring);

			btnRubahModeDaring.setVisibility(View.GONE);
			btnRubahModeLuring.setVisibility(View.VISIBLE);
		}
		
		
	}
	
	public void back(View v){
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only the switch button reports RESULT_OK, which the caller can read as a request to
		// change mode. The two change-mode buttons fall to the default branch and just close.
		switch (v.getId()) {
		case R.id.pengaturan_mode_btnMode:
			setResult(Activity.RESULT_OK);
			finish();
			break;

		default:
			finish();
			break;
		}
		
	}
}
