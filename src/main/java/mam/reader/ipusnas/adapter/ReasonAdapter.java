/*
 * Shows each Reason as one line of text in the reason layout, reusing recycled rows through a
 * Holder stored in the view's tag.
 */
package mam.reader.ipusnas.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.Reason;
import mam.reader.ipusnas.view.MocoTextView;

public class ReasonAdapter extends ArrayAdapter<Reason> {
	Activity mContext;
	Holder holder;
	AksaramayaApp app;
	
	public ReasonAdapter(Context context, int resource) {
		super(context, resource);
		// The context must be an Activity whose Application is AksaramayaApp; any other context
		// makes these casts throw.
		mContext = (Activity) context;
		app = (AksaramayaApp) mContext.getApplication();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.reason, null);
			
			holder = new Holder();
			holder.tvReason = (MocoTextView) convertView.findViewById(R.id.reason_txt);
			
			convertView.setTag(holder);
		}
		
		holder = (Holder) convertView.getTag();
		// Text is set on every call, so a recycled row always shows the reason at its new
		// position.
		holder.tvReason.setText(getItem(position).getReason());
		
		return convertView;
	}
	
	private class Holder {
		MocoTextView tvReason;
	}

}
