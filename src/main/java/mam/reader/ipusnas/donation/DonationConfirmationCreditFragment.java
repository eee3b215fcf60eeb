/*
 * Shows a confirmation screen for credit payment whose only wired button closes the host activity.
 */
package mam.reader.ipusnas.donation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.view.MocoButton;

public class DonationConfirmationCreditFragment extends Fragment implements View.OnClickListener{

    AksaramayaApp app;
    MocoButton btnConfirm;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity to reach the application object.
        app = (AksaramayaApp) ((Activity)context).getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.donation_confirmation_credit, null);
        btnConfirm = (MocoButton) view.findViewById(R.id.donation_confirmation_credit_btnConfirm);
        btnConfirm.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Every click on a view registered with this listener finishes the whole host activity,
        // not just this fragment.
        getActivity().finish();
    }
}
