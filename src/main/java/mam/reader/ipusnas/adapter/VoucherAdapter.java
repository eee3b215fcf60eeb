/*
 * Lists vouchers in the point_adapter layout, showing each voucher's value scaled down by 1000
 * beside its price formatted by Rupiah.parse, with the row's text views kept in a tag holder.
 */
package mam.reader.ipusnas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.model.Voucher;
import mam.reader.ipusnas.util.Rupiah;
import mam.reader.ipusnas.view.MocoTextView;

public class VoucherAdapter extends ArrayAdapter<Voucher> {
	Holder holder;

	public VoucherAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.point_adapter, null);
			holder = new Holder();
			holder.tvPoint = (MocoTextView) view
					.findViewById(R.id.point_adapter_tvPoint);
			holder.tvPointValue = (MocoTextView) view
					.findViewById(R.id.point_adapter_tvPointValue);

			view.setTag(holder);
		}

		holder = (Holder) view.getTag();
		Voucher voucher = getItem(position);

		// The value is divided by 1000 before conversion to text, so the label counts thousands
		// rather than the raw amount.
		String value = String.valueOf(voucher.getValue() / 1000);
		holder.tvPoint.setText(value);

		holder.tvPointValue.setText(Rupiah.parse(voucher.getPrice()));

		return view;
	}

	class Holder {
		MocoTextView tvPoint;
		MocoTextView tvPointValue;
	}
}
