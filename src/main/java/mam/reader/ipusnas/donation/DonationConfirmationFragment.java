/*
 * Shows a donation order's total payment and a list of bank accounts fetched from the server, with
 * two buttons that leave this screen. The fragment's arguments must hold a "donation" parcelable
 * with a donation order. getBankAccounts posts the access token to the bank list endpoint and
 * appends each returned account to the adapter. Pay opens the payment web view with the whole
 * donation. Confirm opens the detail screen with only the order id. Both buttons then finish the
 * host activity.
 */
package mam.reader.ipusnas.donation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.donation.BankAccount;
import mam.reader.ipusnas.model.donation.Donation;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.util.Rupiah;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonationConfirmationFragment extends Fragment implements View.OnClickListener {

    AksaramayaApp app;
    Donation donation;
    MocoTextView tvTotal;
    MocoButton btnPay, btnConfirm;
    ListView lvBankAccounts;
    BankAccountAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        app = (AksaramayaApp) ((Activity)context).getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        donation = getArguments().getParcelable("donation");
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.donation_confirmation, null);

        lvBankAccounts = (ListView)view.findViewById(R.id.donation_confirmation_lvBankAccounts);
        // The adapter is created empty and filled asynchronously by getBankAccounts.
        adapter = new BankAccountAdapter(getContext(), R.layout.account_destination_adapter);
        View header = LayoutInflater.from(getActivity()).inflate(
                R.layout.donation_confirmation_header_list, null);
        // The header sits above the account rows as the list's first item.
        lvBankAccounts.addHeaderView(header);

        tvTotal = (MocoTextView) view.findViewById(R.id.donation_confirmation_tvTotal);

        btnPay = (MocoButton) view.findViewById(R.id.donation_confirmation_btnPay);
        btnPay.setOnClickListener(this);
        btnConfirm = (MocoButton) view.findViewById(R.id.donation_confirmation_btnConfirm);
        btnConfirm.setOnClickListener(this);

        // The total shown here comes from the donation order in the arguments, not from the
        // server.
        tvTotal.setText(Rupiah.parse(donation.getDonationOrder().getTotalPayment()));
        getBankAccounts();
        // getBankAccounts only queues the request, and the response is delivered on the main
        // thread after this method returns, so the adapter is attached before any account is
        // added.
        lvBankAccounts.setAdapter(adapter);

        return view;
    }

    void getBankAccounts() {
        JSONObject json = new JSONObject();
        try {
            // Only the access token is sent, so the account list does not depend on the order.
            json.put("access_token", app.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                ResponseParser parser = new ResponseParser(getActivity(), jsonObject);
                if (parser.getStatusCode() == API.RESPONSE.SUCCESS) {
                    try {
                        // If "Accounts" is missing, the exception is printed and the list shows
                        // only its header.
                        JSONArray jsonArray = parser.getDataObject().getJSONArray("Accounts");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each account is parsed by BankAccount.Parse and appended in
                                // server order.
                                adapter.add(BankAccount.Parse(jsonArray.getJSONObject(i)));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        };

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, app.getBaseUrl() + API.DONATIONS_BANK_LIST, json, success, error);
        app.log(this, objectRequest.getUrl());
        app.getRequestQueue().add(objectRequest);
    }

    @Override
    public void onClick(View v) {
        if (v == btnPay) {
            // The pay path hands the full donation parcelable to the web view activity.
            Intent intent = new Intent(getContext(), Donation_pay_webview.class);
            intent.putExtra("donation", donation);
            startActivity(intent);
            // Finishing the host means that going back from the next screen skips this one.
            getActivity().finish();
        } else if (v == btnConfirm) {
            Intent intent = new Intent(getContext(), DonationDetailAct.class);
            // The detail screen receives only the order id under "Order_ID", plus a "confirm"
            // string flag.
            intent.putExtra("Order_ID", donation.getDonationOrder().getOrderId());
            intent.putExtra("confirm", "confirm");
            startActivity(intent);

            getActivity().finish();
        }
    }
}
