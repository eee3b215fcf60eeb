/*
 * Builds a dialog from the password_not_match layout. Its only handled action is the try button,
 * which dismisses the dialog so the user can enter the passwords again.
 */
package mam.reader.ipusnas.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.view.MocoButton;

public class PasswordNotMatchDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View parent = LayoutInflater.from(getActivity()).inflate(R.layout.password_not_match, null);
        builder.setView(parent);
        MocoButton btnTry = (MocoButton) parent.findViewById(R.id.password_not_match_btnTry);
        // The click only dismisses the dialog and reports nothing back to the host.
        btnTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 3. Get the AlertDialog from create()
        Dialog dialog = builder.create();
        return dialog;
    }
}
