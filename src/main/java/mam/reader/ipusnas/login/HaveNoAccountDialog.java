/*
 * Tells the user no account was found and offers a sign-up button that opens SignUpActivity with
 * the mode and e-mail from the fragment arguments, then closes.
 */
package mam.reader.ipusnas.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.view.MocoButton;

public class HaveNoAccountDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.have_no_account, null);

		MocoButton button = (MocoButton) view.findViewById(R.id.have_no_account_btnSignUp);
		// Arguments must be set before the dialog is shown, since getArguments returns null
		// otherwise and this line throws; ConnectWithEmailAct supplies only email.
		final String email = this.getArguments().getString("email");
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), SignUpActivity.class);
				// Mode is read when the button is tapped, and a missing mode key yields the Bundle
				// default of 0; the Facebook id and name are forwarded only in
				// SIGN_UP_WITH_FACEBOOK mode.
				int mode = getArguments().getInt("mode");
				intent.putExtra("mode", mode);
				intent.putExtra("email", email);
				if (mode == LoginActivity.SIGN_UP_WITH_FACEBOOK) {
					intent.putExtra("facebookId", getArguments().getString("facebookId"));
					intent.putExtra("name", getArguments().getString("name"));
				}
				startActivity(intent);
				dismiss();
			}
		});

		builder.setView(view);

		return builder.create();
	}

}
