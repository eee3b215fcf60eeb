/*
 * Dialog offering two ways to extend a library membership: the regular option, which shows the
 * charge divided by 1000, or a unique code the user types. Each option is disabled when the
 * library configuration does not allow it. A valid choice is passed to the listener and the dialog
 * closes.
 */
package mam.reader.ipusnas.epustaka;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.model.elibrary.Library;
import mam.reader.ipusnas.model.elibrary.LibraryConfig;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

public class ExtendMembershipDialog extends DialogFragment implements View.OnClickListener
{
	EditText etUniqueCode;
	ExtendMembershipDialogListener listener;
	LibraryConfig config;
	Library lib;
	
	public interface ExtendMembershipDialogListener
	{
		public void onExtendsRegular();
		public void onExtendsByUniqueCode(String code);
	}
	
	/**
	 * Must be called before the user taps an option, since onClick calls the listener without a
	 * null check.
	 */
	public void setListener(ExtendMembershipDialogListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.extends_membership, null);
		builder.setView(layout);
		View regular = layout.findViewById(R.id.extends_membership_regular);
		MocoTextView tvPoint = (MocoTextView) layout.findViewById(R.id.extends_membership_tvPoint);
		MocoTextView tvTextPoint = (MocoTextView) layout.findViewById(R.id.extends_membership_tvTextPoint);
		regular.setOnClickListener(this);
		
		etUniqueCode = (EditText) layout.findViewById(R.id.extends_membership_etUniqueId);
		MocoButton byUniqueId = (MocoButton) layout.findViewById(R.id.extends_membership_byUniqueId);
		byUniqueId.setOnClickListener(this);
		
		// The argument bundle must hold the "library" and "config" Parcelables; config decides
		// what is shown and enabled.
		lib = getArguments().getParcelable("library");
		config = getArguments().getParcelable("config");
		
		// Integer division: a charge of 25000 shows "25 ", and any charge below 1000 shows "0 ".
		tvPoint.setText(config.getMembershipCharge() / 1000 + " ");
		
		if (!config.isAllowPointJoin())
		{
			tvPoint.setText(getResources().getString(R.string.not_available));
			tvTextPoint.setVisibility(View.GONE);
			regular.setEnabled(false);
			regular.setClickable(false);
		}
		if (!config.isAllowUniqueCodeJoin())
		{
			byUniqueId.setText(getResources().getString(R.string.not_available));
			etUniqueCode.setEnabled(false);
			byUniqueId.setEnabled(false);
			byUniqueId.setClickable(false);
		}
		
		return builder.create();
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		// Disabled options do not reach here, because setEnabled(false) stops the views from
		// receiving clicks.
		if (id == R.id.extends_membership_regular)
		{
			listener.onExtendsRegular();
			dismiss();
		}
		else if (id == R.id.extends_membership_byUniqueId)
		{
			String code = etUniqueCode.getText().toString();
			// An empty code shows a toast and keeps the dialog open so the user can type one.
			if (code.length() > 0)
			{
				listener.onExtendsByUniqueCode(code);
				dismiss();
			}
			else
			{
				Toast.makeText(getActivity(), getResources().getString(R.string.uniq_code_needed), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
