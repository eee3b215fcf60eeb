/*
 * A bottom dialog for choosing the reading theme (day, sephia or night) and a brightness level,
 * with choices reported to the hosting activity through ThemeSettingListener. onCreateDialog takes
 * the current theme and brightness from the arguments, ticks the theme and positions the seek bar.
 * A theme tap is reported at once. Brightness is buffered in a field while the user drags and
 * reported only when the drag ends.
 */
package mam.reader.ipusnas.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;

public class ThemeSetting extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
															DialogInterface.OnShowListener
{

	public ThemeSettingListener listener;
	View view;
	int brightness;
	
	int[] ivThemeIds = {
		R.id.theme_setting_ivThickDay,
		R.id.theme_setting_ivThickSephia,
		R.id.theme_setting_ivThickNight,		
	};	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement ThemeSettingListener, otherwise this cast throws
		// ClassCastException.
		listener = (ThemeSettingListener)activity;
		
		// The field starts as the system brightness, but the seek bar's setProgress in
		// onCreateDialog later overwrites it with the argument value through onProgressChanged.
		brightness = getBrightnessLevel();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedinstanceState) {		
		
		Bundle bundle = getArguments();
		String theme = bundle.getString("theme");
		// This local shadows the field. The seek bar starts at the value passed in the arguments,
		// not at the system level.
		int brightness = bundle.getInt("brightness");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 		
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        view = inflater.inflate(R.layout.theme_setting, null);
        
        ImageButton ibClose = (ImageButton)view.findViewById(R.id.theme_setting_ibClose);
        ImageView ivDay = (ImageView)view.findViewById(R.id.theme_setting_ivDay);
        ImageView ivSephia = (ImageView)view.findViewById(R.id.theme_setting_ivSephia);
        ImageView ivNight = (ImageView)view.findViewById(R.id.theme_setting_ivNight);
        SeekBar seekBright = (SeekBar)view.findViewById(R.id.theme_setting_seek_brightness);       
        
        ivDay.setOnClickListener(this);
        ivSephia.setOnClickListener(this);
        ivNight.setOnClickListener(this);
        seekBright.setOnSeekBarChangeListener(this);
        
        tickTheme(getTickId(theme));
        // The seek listener is already attached, so this call stores the initial value in the
        // field without reporting it.
        seekBright.setProgress(brightness);
        
        ibClose.setOnClickListener(this);       
        
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setOnShowListener(this);
        
        return dialog;
	}
	
	/**
	 * Matching ignores case. "day" and "sephia" get their own ticks, and any other value, "night"
	 * included, ticks Night. A null theme throws here, so the argument must be set.
	 */
	int getTickId(String theme) {
		
		int id = R.id.theme_setting_ivThickDay;
		if (theme.equalsIgnoreCase("day")) {
			id = R.id.theme_setting_ivThickDay;
		} else if (theme.equalsIgnoreCase("sephia")) {
			id = R.id.theme_setting_ivThickSephia;
		} else {
			id = R.id.theme_setting_ivThickNight;
		}		
		
		return id;
	}
	
	/**
	 * Reads the system SCREEN_BRIGHTNESS setting. If the setting is missing, it logs the error and
	 * returns 0.
	 */
	int getBrightnessLevel() {
		int result = 0;
		try {
			result = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);			
		} catch (Settings.SettingNotFoundException e) {
			Log.d("erro", "Error, Cannot access system brightness");
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {		
		
		// Only stores the value. Reporting waits for onStopTrackingTouch so one drag sends one
		// update.
		brightness = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Sends the last value seen during the drag. Programmatic progress changes are never
		// reported from here.
		listener.onBrightnessChanged(brightness);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.theme_setting_ibClose:
				dismiss();
				break;
				
			case R.id.theme_setting_ivDay:
				listener.onThemeChanged("day");
				tickTheme(R.id.theme_setting_ivThickDay);
				break;
				
			case R.id.theme_setting_ivNight:
				listener.onThemeChanged("night");
				tickTheme(R.id.theme_setting_ivThickNight);				
				break;
				
			case R.id.theme_setting_ivSephia:
				listener.onThemeChanged("sephia");
				tickTheme(R.id.theme_setting_ivThickSephia);				
				break;
		}
	}
	
	/**
	 * An id not in ivThemeIds hides every tick.
	 */
	void tickTheme(int id) {
		for (int ivId : ivThemeIds) {
			ImageView iv = (ImageView)view.findViewById(ivId);
			if (id == ivId) {
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		Window window = getDialog().getWindow();		
		WindowManager.LayoutParams params = window.getAttributes();
		params.horizontalWeight = 1f;
		params.gravity = Gravity.BOTTOM;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.horizontalMargin = 0;
		
		window.setAttributes(params);
	}
	
	public interface ThemeSettingListener {
		void onThemeChanged(String theme);
		void onBrightnessChanged(int brightness);
	}
}
