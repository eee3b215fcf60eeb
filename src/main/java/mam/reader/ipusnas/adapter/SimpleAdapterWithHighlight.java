/*
 * Shows a list of strings, colouring the row at the chosen index with base_color and every other
 * row with deactive.
 */
package mam.reader.ipusnas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.view.MocoTextView;

public class SimpleAdapterWithHighlight extends ArrayAdapter<String> {
	int textId;
	/**
	 * -1 matches no position, so no row is highlighted until setSelected is called.
	 */
	int pos = -1;
	ArrayList<String> items;
	Holder h;
	
	public SimpleAdapterWithHighlight(Context contxt, int resource, int textId, ArrayList<String> items) {
		super(contxt, resource);
		this.textId = textId;
		this.items = items;
		
		// The strings are copied into the adapter so getCount counts them, while getView reads the
		// text from items; both must stay the same length for positions to line up.
		addAll(items);
	}
	
	/**
	 * Only stores the index; rows already on screen keep their colour until the list redraws them.
	 */
	public void setSelected(int pos) {
		this.pos = pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_text_grey_2, null);
			
			h = new Holder();
			// textId must name a MocoTextView inside simple_text_grey_2; getView inflates that
			// layout, not the resource given to the constructor.
			h.tv = (MocoTextView) convertView.findViewById(textId);
			
			convertView.setTag(h);
		}
		h = (Holder) convertView.getTag();
		String s = items.get(position);
		h.tv.setText(s);
		
		if (position == pos) {
			h.tv.setTextColor(getContext().getResources().getColor(R.color.base_color));
		}
		else {
			h.tv.setTextColor(getContext().getResources().getColor(R.color.deactive));
		}
		
		return convertView;
	}
	
	class Holder {
		MocoTextView tv;
	}

}
