/*
 * Dialog that offers two sign-in choices, Facebook or email, from an inflated layout. Each button
 * reports the choice to the host activity through LoginOptionDialogListener and then dismisses the
 * dialog.
 */
package mam.reader.ipusnas.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.view.MocoButton;

public class LoginOptionDialog extends DialogFragment implements View.OnClickListener {
    AksaramayaApp app;

    MocoButton btnFb, btnGoogle;

    LoginOptionDialogListener listener;
    public interface LoginOptionDialogListener {
        public void onLoginWithFB();
        public void onLoginWithEmail();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        app = (AksaramayaApp) activity.getApplication();
        // The host activity must implement LoginOptionDialogListener; otherwise this cast throws
        // ClassCastException as soon as the dialog attaches.
        listener = (LoginOptionDialogListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View parent = LayoutInflater.from(getActivity()).inflate(R.layout.login_option_dialog, null);
        btnFb = (MocoButton) parent.findViewById(R.id.logion_option_dialog_btnFB);
        // btnGoogle is bound to the email button id, so its clicks reach onClick as the email
        // case.
        btnGoogle = (MocoButton) parent.findViewById(R.id.login_option_dialog_btnEmail);
        btnFb.setOnClickListener(this);
        btnGoogle.setOnClickListener(this);

        builder.setView(parent);

        // 3. Get the AlertDialog from create()
        Dialog dialog = builder.create();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The listener is notified before dismiss is called. Clicks from any view other than the
        // two buttons are ignored.
        switch (v.getId()) {
            case R.id.logion_option_dialog_btnFB:
                listener.onLoginWithFB();
                dismiss();
                break;
            case R.id.login_option_dialog_btnEmail:
                listener.onLoginWithEmail();
                dismiss();
                break;
        }
    }
}
