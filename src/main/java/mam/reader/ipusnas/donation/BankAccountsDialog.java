/*
 * Shows the bank accounts passed in the fragment's arguments as a list inside an alert dialog,
 * with BankAccountAdapter rendering each row.
 */
package mam.reader.ipusnas.donation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.model.donation.BankAccount;

public class BankAccountsDialog extends DialogFragment {
	
	ArrayList<BankAccount> accounts;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.bank_accounts_dialog, null);
		builder.setView(v);

		ListView lv = (ListView) v.findViewById(R.id.bank_account_dialog_lv);
		// The adapter is attached before items are added; each add notifies the list view, which
		// then redraws.
		BankAccountAdapter adapter = new BankAccountAdapter(getActivity(), R.layout.account_destination_adapter);
		lv.setAdapter(adapter);
		
		// Arguments must be set before the dialog is created; a missing or empty "bankAccounts"
		// list leaves the dialog with no rows.
		accounts = getArguments().getParcelableArrayList("bankAccounts");
		if (accounts != null && accounts.size() > 0)
			for (BankAccount account : accounts)
				adapter.add(account);
		
		return builder.create();
	}

}
