/*
 * Fills list rows with a bank account's name, number and branch, and reuses recycled row views
 * through a holder cached in each view's tag.
 */
package mam.reader.ipusnas.donation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.model.donation.BankAccount;
import mam.reader.ipusnas.view.MocoTextView;

public class BankAccountAdapter extends ArrayAdapter<BankAccount>  {
	
	/**
	 * Shared across getView calls and reassigned on each one, so it only reflects the row bound
	 * last.
	 */
	Holder holder;

	public BankAccountAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// When a row is first built, the layout is inflated and its three text views are cached,
		// so rebinding a recycled row skips the view lookups.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.account_destination_adapter, null);
			holder.tvBankName = (MocoTextView) convertView.findViewById(R.id.account_destination_adapter_tvName);
			holder.tvNumber = (MocoTextView) convertView.findViewById(R.id.account_destination_adapter_tvNumber);
			holder.tvBankBranch = (MocoTextView) convertView.findViewById(R.id.account_destination_adapter_tvBranch);
			
			convertView.setTag(holder);
		}
		
		// The holder is read back from the tag, which works for both new and recycled views.
		holder = (Holder) convertView.getTag();
		BankAccount account = getItem(position);
		// The bank name is shown after the fixed prefix "REK ".
		holder.tvBankName.setText("REK " + account.getBankName());
		holder.tvNumber.setText(account.getAccountNumber());
		holder.tvBankBranch.setText(account.getBankBranch());
		
		return convertView;
	}

	class Holder {
		MocoTextView tvBankName, tvNumber, tvBankBranch;
	}
	
}
