/*
 * Shows each category string as one line in the simple_text_grey layout, reusing recycled rows
 * through a Holder kept in the view's tag.
 */
package mam.reader.ipusnas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.view.MocoTextView;

public class SimpleEpustakaCategoryAdapter extends ArrayAdapter<String> {
	
	Context ctx;
	Holder holder;
	
	/**
	 * The resource goes only to the superclass; getView always inflates simple_text_grey.
	 */
	public SimpleEpustakaCategoryAdapter(Context context, int resource) {
		super(context, resource);
		ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_text_grey, null);
			
			holder = new Holder();
			holder.tv = (MocoTextView) convertView.findViewById(R.id.simple_text_text);
			
			convertView.setTag(holder);
		}
		// The holder is read back from the tag on every call because the field may still point at
		// another row's holder.
		holder = (Holder) convertView.getTag();
		holder.tv.setText(getItem(position));
		
		return convertView;
	}

	class Holder {
		MocoTextView tv;
	}
	
}
