/*
 * Shows a payment result in a dialog, reading its fields from the arguments bundle under the same
 * keys that the payment callback uses as query parameters. Missing or null string values show as
 * empty text. The amount is parsed as a whole number and formatted by Rupiah.parse.
 */
package mam.reader.ipusnas.donation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.util.Rupiah;
import mam.reader.ipusnas.view.MocoTextView;

public class IonPayVirtualDataDialog extends DialogFragment {
    MocoTextView
            tvResultCode,
            tvResultMessage,
            tvTransId,
            tvBankVcc,
            tvRef,
            tvDate,
            tvAmount,
            tvDesc;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ion_pay_data, null);
        tvResultCode = (MocoTextView) view.findViewById(R.id.ion_pay_data_tvResultCode);
        tvResultMessage = (MocoTextView) view.findViewById(R.id.ion_pay_data_tvMessage);
        tvTransId = (MocoTextView) view.findViewById(R.id.ion_pay_data_tvTransId);
        tvBankVcc = (MocoTextView) view.findViewById(R.id.ion_pay_data_tvVirtualAccount);
        tvRef = (MocoTextView) view.findViewById(R.id.ion_pay_data_tvRef);
        tvAmount = (MocoTextView) view.findViewById(R.id.ion_pay_data_tvAmount);
        tvDate = (MocoTextView) view.findViewById(R.id.ion_pay_data_tvDateTime);
        tvDesc = (MocoTextView) view.findViewById(R.id.ion_pay_data_tvDescription);

        Bundle bundle = getArguments();
        // Bundle.getString(key, default) returns the default both when the key is absent and when
        // it maps to null.
        tvResultCode.setText(bundle.getString("resultCd", ""));
        tvResultMessage.setText(bundle.getString("resultMsg", ""));
        tvTransId.setText(bundle.getString("tXid", ""));
        tvBankVcc.setText(bundle.getString("bankVacctNo", ""));
        tvRef.setText(bundle.getString("referenceNo", ""));
        // Date and time share one view, shown as "date / time"; if both are missing this reads " /
        // ".
        tvDate.setText(bundle.getString("transDt", "")+" / "+bundle.getString("transTm", ""));
        // A missing amount becomes "0" and formats as zero. A value such as "50000" parses to
        // 50000, while a decimal or non-numeric value makes Integer.parseInt throw
        // NumberFormatException and the dialog is not built.
        tvAmount.setText(Rupiah.parse(Integer.parseInt(bundle.getString("amount", "0"))));
        tvDesc.setText(bundle.getString("description", ""));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        AlertDialog dialog = builder.create();
        return dialog;
    }
}
