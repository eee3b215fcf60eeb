/*
 * A bottom-anchored dialog for changing the reader's font size, font family and line spacing. Each
 * change goes straight to the hosting activity through FontSettingListener, which onAttach casts
 * from that activity. onCreateDialog reads the current size, family and line height from the
 * arguments and inflates the layout. It then marks the matching family and spacing with tick
 * images. A family can be chosen from four text rows or from a spinner backed by the inner
 * FontAdapter. The tick and color helpers look views up in the inflated layout, so they work only
 * after onCreateDialog has set view.
 */
package mam.reader.ipusnas.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.view.MocoTextView;

public class FontSetting extends DialogFragment implements SeekBar.OnSeekBarChangeListener, 
															View.OnClickListener, AdapterView.OnItemSelectedListener,
															DialogInterface.OnShowListener
{

	private View view;
	private ImageView ivDefault;
	private ImageView ivAvenir;
	private ImageView ivGeorgia;
	private ImageView ivVerdana;
	private ImageView iv1;
	private ImageView iv15;
	private ImageView iv2;
	
	/**
	 * Spinner positions index this array in onItemSelected, so the adapter's rows and the names
	 * sent to the listener share this order.
	 */
	String[] fontTypes = {
		"default",
		"avenir",
		"georgia",
		"verdana"
	};
	
	/**
	 * Tick images beside the family rows. tickFontType shows only the one that matches its
	 * argument.
	 */
	int[] ivFontTypeIds = {
		R.id.font_setting_ivDefault,
		R.id.font_setting_ivAvenir,
		R.id.font_setting_ivGeorgia,
		R.id.font_setting_ivVerdana,		
	};
	
	/**
	 * Family text rows recolored by changeTextColor. Despite the field name, they are text views.
	 */
	int[] ivFontTypeIds2 = {
		R.id.font_setting_tvDefault,
		R.id.font_setting_tvAvenir,
		R.id.font_setting_tvGeorgia,
		R.id.font_setting_tvVerdana,		
	};
	
	/**
	 * Spacing ticks in order for line heights 1.3, 1.5 and 1.7, the values onClick sends.
	 */
	int[] ivLineSpaceings = {
		R.id.font_setting_ivThickSpacing1,
		R.id.font_setting_ivThickSpacing1_5,
		R.id.font_setting_ivThickSpacing2,		
	};
	
	FontSettingListener listener;
	
	int fontSize;
	String fontFamily;
	float lineHeight;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement FontSettingListener, otherwise this cast throws
		// ClassCastException.
		listener = (FontSettingListener)activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedinstanceState) {
		
		// The fragment must be created with an arguments bundle. Missing keys give 0, null and 0f.
		Bundle bundle = getArguments();
		fontSize = bundle.getInt("fontSize");
		fontFamily = bundle.getString("fontFamily");
		lineHeight = bundle.getFloat("lineHeight");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 		
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        view = inflater.inflate(R.layout.font_setting, null);
        
        ImageButton ibClose = (ImageButton)view.findViewById(R.id.font_setting_ibClose);        
                
        SeekBar seekFontSize = (SeekBar)view.findViewById(R.id.font_setting_seek_fontsize);      
        
        Spinner spinnerFont = (Spinner)view.findViewById(R.id.font_setting_spinnerFont); 
        FontAdapter adapter = new FontAdapter(getActivity(), 
        										R.layout.font_choice_item,
        										fontTypes);
        spinnerFont.setAdapter(adapter);
        spinnerFont.setOnItemSelectedListener(this);
        
        MocoTextView tvDefault = (MocoTextView)view.findViewById(R.id.font_setting_tvDefault);
        MocoTextView tvAvenir = (MocoTextView)view.findViewById(R.id.font_setting_tvAvenir);
        MocoTextView tvGeorgia = (MocoTextView)view.findViewById(R.id.font_setting_tvGeorgia);
        MocoTextView tvVerdana = (MocoTextView)view.findViewById(R.id.font_setting_tvVerdana);
        
        ivDefault = (ImageView)view.findViewById(R.id.font_setting_ivDefault);
        ivAvenir = (ImageView)view.findViewById(R.id.font_setting_ivAvenir);
        ivGeorgia = (ImageView)view.findViewById(R.id.font_setting_ivGeorgia);
        ivVerdana = (ImageView)view.findViewById(R.id.font_setting_ivVerdana);
        
        ImageButton ibSpacing1 = (ImageButton)view.findViewById(R.id.font_setting_ibSpacing1);
        ImageButton ibSpacing1_5 = (ImageButton)view.findViewById(R.id.font_setting_ibSpacing1_5);
        ImageButton ibSpacing2 = (ImageButton)view.findViewById(R.id.font_setting_ibSpacing2);       
        
        iv1 = (ImageView)view.findViewById(R.id.font_setting_ivThickSpacing1);
        iv15 = (ImageView)view.findViewById(R.id.font_setting_ivThickSpacing1_5);
        iv2 = (ImageView)view.findViewById(R.id.font_setting_ivThickSpacing2);
        
        // The stored size maps to a seek position by (fontSize % 12) / 2. For example, 16 gives 4
        // / 2 = 2 and 12 gives 0. The seek listener is attached only later, so this call does not
        // report a size change.
        seekFontSize.setProgress((fontSize % 12) / 2);
        tickFontType(getFontFamilyTickId(fontFamily));        
        tickLineSpace(getLineSpaceTickId(lineHeight));
        
        // The case-insensitive match selects the spinner row for the current family. With no
        // match, position ends at 4, past the last index, so changeColor highlights no dropdown
        // row.
        int position = 0;
        for (String font : fontTypes) {
        	if (font.equalsIgnoreCase(fontFamily)) {
        		adapter.changeColor(position);
        		spinnerFont.setSelection(position);
        		break;
        	}
        	position++;
        }
        adapter.changeColor(position);

        // Listeners are attached after the initial ticks and progress are set, so setup itself
        // sends no size changes.
        seekFontSize.setOnSeekBarChangeListener(this);
        ibClose.setOnClickListener(this);
        
        tvDefault.setOnClickListener(this);
        tvAvenir.setOnClickListener(this);
        tvGeorgia.setOnClickListener(this);
        tvVerdana.setOnClickListener(this);
        
        ibSpacing1.setOnClickListener(this);
        ibSpacing1_5.setOnClickListener(this);
        ibSpacing2.setOnClickListener(this);
        
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setOnShowListener(this);
        
        return dialog;
	}
	
	/**
	 * The comparison is exact and case-sensitive. Null or "default" ticks Default, and any value
	 * other than "default", "avenir" or "georgia", including capitalized names, ticks Verdana.
	 */
	int getFontFamilyTickId(String fontFamily) {
		int id = R.id.font_setting_ivDefault;
		if (fontFamily == null || fontFamily.equals("default")) {
			id = R.id.font_setting_ivDefault;
		} else if (fontFamily.equals("avenir")) {
			id = R.id.font_setting_ivAvenir;
		} else if (fontFamily.equals("georgia")) {
			id = R.id.font_setting_ivGeorgia;
		} else {
			id = R.id.font_setting_ivVerdana;
		}
		
		return id;
	}
	
	/**
	 * Floats are compared exactly. 1.3 ticks the first mark, and 1.5 or any value below 1.3 ticks
	 * the middle mark. Everything else, such as 1.4 or 1.7, ticks the last mark.
	 */
	int getLineSpaceTickId(float lineHeight) {
		int id = R.id.font_setting_ivThickSpacing1;
		if (lineHeight == 1.3f) {
			id = R.id.font_setting_ivThickSpacing1;
		} else if (lineHeight == 1.5f || lineHeight < 1.3f) {
			id = R.id.font_setting_ivThickSpacing1_5;
		} else {
			id = R.id.font_setting_ivThickSpacing2;
		}
		return id;
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		switch (id) {
			case R.id.font_setting_ibClose:				
				dismiss();
				break;
				
			case R.id.font_setting_ibSpacing1:
				listener.onLineSpaceChanged(1.3f);
				tickLineSpace(R.id.font_setting_ivThickSpacing1);
				break;
				
			case R.id.font_setting_ibSpacing1_5:
				listener.onLineSpaceChanged(1.5f);
				tickLineSpace(R.id.font_setting_ivThickSpacing1_5);
				break;
				
			case R.id.font_setting_ibSpacing2:
				listener.onLineSpaceChanged(1.7f);
				tickLineSpace(R.id.font_setting_ivThickSpacing2);
				break;
				
			case R.id.font_setting_tvDefault:
				listener.onFontTypeChanged("default");
				changeTextColor(R.id.font_setting_tvDefault);
				tickFontType(R.id.font_setting_ivDefault);
				break;
				
			case R.id.font_setting_tvAvenir:
				listener.onFontTypeChanged("Avenir");
				changeTextColor(R.id.font_setting_tvAvenir);
				tickFontType(R.id.font_setting_ivAvenir);
				break;
				
			case R.id.font_setting_tvGeorgia:
				listener.onFontTypeChanged("Georgia");
				changeTextColor(R.id.font_setting_tvGeorgia);
				tickFontType(R.id.font_setting_ivGeorgia);
				break;
				
			case R.id.font_setting_tvVerdana:
				listener.onFontTypeChanged("Verdana");
				changeTextColor(R.id.font_setting_tvVerdana);
				tickFontType(R.id.font_setting_ivVerdana);
				break;								
		}
	}
	
	/**
	 * An id not in ivFontTypeIds hides every tick.
	 */
	void tickFontType(int id) {
		for (int ivId : ivFontTypeIds) {
			ImageView iv = (ImageView)view.findViewById(ivId);
			if (id == ivId) {
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.GONE);
			}
		}
	}
	
	void changeTextColor(int id) {
		for (int ivId : ivFontTypeIds2) {
			MocoTextView iv = (MocoTextView)view.findViewById(ivId);
			if (id == ivId) {
				// The chosen row turns blue (0, 168, 255) and all others turn black.
				iv.setTextColor(Color.rgb(0, 168, 255));
			} else {
				iv.setTextColor(Color.BLACK);
			}
		}
	}
	
	void tickLineSpace(int id) {
		for (int ivId : ivLineSpaceings) {
			ImageView iv = (ImageView)view.findViewById(ivId);
			if (ivId == id) {
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The raw seek position is forwarded, not a point size, and fromUser is ignored, so
		// programmatic progress changes are reported too.
		listener.onFontSizeChanged(progress);		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	/**
	 * spinnerPos is shared with FontAdapter. onItemSelected and changeColor write it, and
	 * getDropDownView reads it to pick the highlighted row.
	 */
	int spinnerPos = 0;
	public int getSelectedPosition() {
		return spinnerPos;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		
		spinnerPos = pos;
		
		// The spinner sends lowercase names from fontTypes, unlike the capitalized names sent from
		// onClick.
		listener.onFontTypeSelected(fontTypes[pos]);		
	}
	
	class Holder {
		MocoTextView tvFont;
	}
	
	/**
	 * super is called without the items, so getCount and getItem are overridden to serve the array
	 * kept in items.
	 */
	class FontAdapter extends ArrayAdapter<String> {
		
		Context mContext;
		String[] items;
		Holder holder;
		Holder holder2;
		
		public FontAdapter(Context context, int layout,
				String[] items) {
			super(context, layout);
			
			this.mContext = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public String getItem(int pos) {
			return items[pos];
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {			
			
			// Recycled views already carry a Holder tag, so only new views are inflated. The text
			// view is still looked up on every bind.
			if (v == null) {
				// load layout
				LayoutInflater inflater = LayoutInflater.from(mContext);
				v = inflater.inflate(R.layout.font_choice_item, null);			
				holder = new Holder();
				v.setTag(holder);
			}
			
			holder = (Holder)v.getTag();			
			holder.tvFont = (MocoTextView)v.findViewById(R.id.font_choice_item_tvFont);			
			holder.tvFont.setText(items[pos]);		
			
			// The collapsed spinner always shows its text in blue, whichever item is selected.
			holder.tvFont.setTextColor(getResources().getColor(R.color.blue));			
			
			return v;
		}
		
		/**
		 * Writes the outer spinnerPos and redraws, which moves the dropdown highlight.
		 */
		public void changeColor(int pos) {
			spinnerPos = pos;
			notifyDataSetChanged();
		}

		@Override
		public View getDropDownView(int pos, View v, ViewGroup parent) {
			
			if (v == null) {
				// load layout
				LayoutInflater inflater = LayoutInflater.from(mContext);
				v = inflater.inflate(R.layout.font_choice_item, null);			
				holder2 = new Holder();
				v.setTag(holder2);
			}
			
			holder2 = (Holder)v.getTag();			
			holder2.tvFont = (MocoTextView)v.findViewById(R.id.font_choice_item_tvFont);			
			holder2.tvFont.setText(items[pos]);	
			
			// Only the row equal to spinnerPos is blue, and the rest are black.
			if (pos == spinnerPos) {
				holder2.tvFont.setTextColor(getResources().getColor(R.color.blue));
			} else {
				holder2.tvFont.setTextColor(Color.BLACK);
			}
			
			return v;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}	
	
	public int getFontSize() {
		return 0;
	}
	
	public String getFontType() {
		return "";
	}
	
	public float getLineSpacing() {
		return 0;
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
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	/**
	 * Implemented by the hosting activity, which applies each setting as it arrives.
	 */
	public interface FontSettingListener {
		void onFontSizeChanged(int size);
		void onLineSpaceChanged(float space);
		void onFontTypeChanged(String type);
		void onDismissFontSetting();
		void onFontTypeSelected(String font);
	}
	
}
