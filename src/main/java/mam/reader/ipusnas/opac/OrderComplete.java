/*
 * Shows a dialog holding a custom view: a text taken from its arguments under MESSAGE and a close
 * button that dismisses the dialog. Callers build it with setArguments and show it through a
 * fragment manager.
 */
package mam.reader.ipusnas.opac;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

public class OrderComplete extends DialogFragment {
    /**
     * Callers use this key to store the text. onCreateDialog checks the same literal "message".
     */
    public static String MESSAGE = "message";
    String message;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View v = inflater.inflate(R.layout.order_complete, null);
        MocoTextView tvMessage = (MocoTextView) v.findViewById(R.id.order_complete_tvMessage);
        MocoButton btnClose = (MocoButton) v.findViewById(R.id.order_complete_btnClose);
        // Arguments must be set before the dialog is shown; without them data is null and
        // containsKey throws. A missing key just leaves the text view at its layout default.
        Bundle data = getArguments();
        if(data.containsKey("message")){
            message = data.getString("message");
            tvMessage.setText(message);
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The inflated view becomes the whole dialog body, so the builder adds no title or buttons
        // of its own.
        builder.setView(v);
        return builder.create();
    }
}
