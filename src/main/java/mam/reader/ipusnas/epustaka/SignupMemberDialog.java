/*
 * Shows a membership signup dialog offering a regular join with a displayed charge and a free join
 * with a unique code. Each option is enabled or disabled by the LibraryConfig passed as the
 * "config" argument. The caller supplies a SignupMemberListener, which receives the chosen option,
 * and the dialog closes once a choice has been handed over.
 */
package mam.reader.ipusnas.epustaka;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.elibrary.LibraryConfig;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

public class SignupMemberDialog extends DialogFragment implements View.OnClickListener {
	/**
	 * Must be set through setListener before a click reaches onClick, which calls it directly.
	 */
	SignupMemberListener listener;
	LibraryConfig config;
	MocoTextView tvMembershipCharge, tvText;
	AksaramayaApp app;
	EditText etUniqueCode;
	
	public interface SignupMemberListener {
		void onSignupFree(String uniqnessCode);
		void onSignupRegular();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = ((AksaramayaApp)activity.getApplication());
	}
	
	public void setListener(SignupMemberListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here. onCreateDialog depends on it, so the "config" argument must be supplied
		// when the fragment is created.
		config = getArguments().getParcelable("config");
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.sign_up_member, null);
		builder.setView(v);
		
		View btnRegular = v.findViewById(R.id.sign_up_member_regular);
		MocoButton btnSignupFree = (MocoButton) v.findViewById(R.id.sign_up_member_pay);
		tvMembershipCharge = (MocoTextView) v.findViewById(R.id.sign_up_member_tvPoint);
		tvText = (MocoTextView) v.findViewById(R.id.sign_up_member_tvTextPoint);
		etUniqueCode = (EditText) v.findViewById(R.id.sign_up_member_etUniqueId);
		
		// When point joining is off, the regular option is disabled, its charge is replaced by a
		// not-available text, and no click listener is attached, so onClick never gets that view.
		if(!config.isAllowPointJoin()) {
			btnRegular.setClickable(false);
			tvMembershipCharge.setClickable(false);
			tvText.setClickable(false);
			btnRegular.setEnabled(false);
			tvMembershipCharge.setEnabled(false);
			tvText.setEnabled(false);
			
			tvMembershipCharge.setText(getResources().getString(R.string.not_available));
			tvText.setVisibility(View.GONE);
		}
		else {
			btnRegular.setClickable(true);
			tvMembershipCharge.setClickable(true);
			tvText.setClickable(true);
			btnRegular.setEnabled(true);
			tvMembershipCharge.setEnabled(true);
			tvText.setEnabled(true);

			// The membership charge from the config is displayed divided by 1000.
			tvMembershipCharge.setText(String.valueOf(config.getMembershipCharge() / 1000));
			tvText.setVisibility(View.VISIBLE);
			btnRegular.setOnClickListener(this);
		}
		
		// When unique-code joining is off, the code field and button are disabled and no listener
		// is set; otherwise the button routes to onClick.
		if(!config.isAllowUniqueCodeJoin()) {
			etUniqueCode.setEnabled(false);
			etUniqueCode.setClickable(false);
			btnSignupFree.setClickable(false);
			btnSignupFree.setEnabled(false);
		}
		else {
			btnSignupFree.setOnClickListener(this);
		}
		return builder.create();
	}
	
	@Override
	public void onClick(View v) {
		// Only views given this listener arrive here, namely the regular option and the
		// free-signup button, each allowed by the config.
		switch(v.getId()) {
		case R.id.sign_up_member_regular:
			listener.onSignupRegular();
			dismiss();
			break;
		case R.id.sign_up_member_pay:
			String uniqueCode = etUniqueCode.getText().toString();
			// An empty code is refused with a toast, and the dialog stays open so the user can
			// enter one.
			if(uniqueCode.length() > 0) {
				listener.onSignupFree(uniqueCode);
				dismiss();
			}
			else {
				app.shortToast(getResources().getString(R.string.uniq_code_empty));
			}
			break;
		}
	}
}
