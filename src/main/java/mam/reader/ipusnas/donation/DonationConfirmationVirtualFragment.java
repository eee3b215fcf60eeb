/*
 * Shows the result of a virtual-account payment when the host activity was opened by a link whose
 * data contains the donation callback path. For such a link carrying "bankVacctNo", the query
 * parameters fill the VA number, date, reference number, transaction id and total. The reference
 * number then becomes the order id for a details request, which replaces the date with a
 * transaction–expiry range and stores the bank tutorial text for the help dialog. A callback link
 * without "bankVacctNo" only shows a thank-you toast. Any other launch leaves the layout's text in
 * place.
 */
package mam.reader.ipusnas.donation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.donation.Donation;
import mam.reader.ipusnas.model.donation.DonationCallback;
import mam.reader.ipusnas.model.donation.DonationPayment;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.util.Rupiah;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class DonationConfirmationVirtualFragment extends Fragment implements View.OnClickListener {
    AksaramayaApp app;
    Donation donation;
    /**
     * These are filled first from the link's query string and then partly overwritten by the
     * details response.
     */
    MocoTextView tvNomerVa, tvTanggalPemesanan, tvNoRef, tvTransactionID, tvPanduan, tvTotal;
    MocoButton btnConfirm;
    BankAccountAdapter adapter;

    DonationPayment payment;

    /**
     * orderId is copied from the "referenceNo" query parameter; bankTutorial stays null until a
     * details response with "data_callback" arrives.
     */
    String
    orderId,
    bankTutorial;

    DonationCallback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        app = (AksaramayaApp) ((Activity)context).getApplication();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        donation = getArguments().getParcelable("donation");
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.donation_confirmation_virtual, null);

        tvNomerVa = (MocoTextView) view.findViewById(R.id.donation_confirmation_virtual_tvnova);
        tvTanggalPemesanan = (MocoTextView)view.findViewById(R.id.donation_confirmation_virtual_tvtanggal);
        tvNoRef = (MocoTextView)view.findViewById(R.id.donation_confirmation_virtual_tvnoref);
        tvTransactionID = (MocoTextView)view.findViewById(R.id.donation_confirmation_virtual_tvtransactionid);
        tvPanduan = (MocoTextView) view.findViewById(R.id.donation_confirmation_virtual_tvpanduan);
        // Tapping the guide text opens the payment help dialog.
        tvPanduan.setOnClickListener(this);
        tvTotal = (MocoTextView) view.findViewById(R.id.donation_confirmation_virtual_tvTotal);


        btnConfirm = (MocoButton) view.findViewById(R.id.donation_confirmation_virtual_btnConfirm);
        btnConfirm.setOnClickListener(this);

        // opened from the payment gateway callback deep link
        if (getActivity().getIntent().getData() != null && getActivity().getIntent().getDataString().contains("v3/donations/ionpay/callback")) {
            Uri uri = getActivity().getIntent().getData();
            // Only a callback link carrying a virtual-account number is treated as a VA result.
            if (uri.toString().contains("bankVacctNo")) {

                // Each value is read from the link's query string, and Uri.getQueryParameter
                // yields null for a key that is absent.
                String resultcode = uri.getQueryParameter("resultCd");
                String resultmesage = uri.getQueryParameter("resultMsg");
                String transactionid = uri.getQueryParameter("tXid");
                String novirtualacc = uri.getQueryParameter("bankVacctNo");
                String noref = uri.getQueryParameter("referenceNo");
                String transactiondate = uri.getQueryParameter("transDt");
                String transactiontime = uri.getQueryParameter("transTm");
                String nominaltransaction = uri.getQueryParameter("amount");
                String transactionmessage = uri.getQueryParameter("description");
                String bank_name = uri.getQueryParameter("bank_name");
                try {
                    // The amount must be an integer string, so "150000" is passed to Rupiah.parse
                    // as 150000. A missing or non-numeric amount makes parseInt throw
                    // NumberFormatException, which is logged, and the total keeps its layout text.
                    tvTotal.setText(Rupiah.parse(Integer.parseInt(nominaltransaction)));
                } catch (NumberFormatException e) {
                    app.log(this, "Invalid amount : " + nominaltransaction);
                }
                tvNomerVa.setText("Nomor VA " + novirtualacc);
                tvTanggalPemesanan.setText(transactiondate);
                tvNoRef.setText(noref);
                tvTransactionID.setText(transactionid);
                // The reference number doubles as the order id for the details request and the
                // confirm button.
                orderId = noref;
                app.log(this, "ID Transaksi : " + transactionid);
                app.log(this, "Bank : " + bank_name);
                app.log(this, "Bank Name : " + uri.getQueryParameter("bank_name"));
                // This is called after orderId is set because the request body reads it.
                getDonationDetails();
            }else{

                app.shortToast("Terima kasih telah melakukan donasi");
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == tvPanduan) {
            HelpPayementDialog helpPayementDialog = new HelpPayementDialog();
            Bundle b = new Bundle();
            // bankTutorial is passed as is, so the dialog gets null if the details response has
            // not arrived or lacked "data_callback".
            b.putString("bank_tutorial",bankTutorial);
            helpPayementDialog.setArguments(b);
            helpPayementDialog.show(getFragmentManager(), "payment-help");
        } else if (v == btnConfirm) {
            Intent intent = new Intent(getContext(), DonationDetailActVirtual.class);
            // orderId is null here unless the fragment was opened by a VA callback link.
            intent.putExtra("Order_ID", orderId);
            intent.putExtra("confirm", "confirm");
            startActivity(intent);

            // Finishing the host means that going back from the detail screen skips this one.
            getActivity().finish();
        }
    }

    void getDonationDetails() {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", app.getToken());
            // The order id sent here is the reference number taken from the link.
            json.put("order_id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                app.log(this, jsonObject.toString());

                ResponseParser parser = new ResponseParser(getActivity(), jsonObject);

                if (parser.getStatusCode() == API.RESPONSE.SUCCESS) {

                    try {
                        // A missing "Payment" object is ignored, and payment keeps its earlier
                        // value, which is null on first load.
                        JSONObject data = parser.getDataObject().getJSONObject("Payment");
                        payment = DonationPayment.Parse(data);
                    } catch (JSONException e) {

                    }

                    try{
                        // This runs in its own try block, so a missing "Payment" does not stop the
                        // callback data from being read.
                        JSONObject data1 = parser.getDataObject().getJSONObject("data_callback");
                        callback = DonationCallback.Parse(data1);
                        if (payment != null) {
                            // The date from the link is replaced with "transactionDate -
                            // expiredDate" only when a payment was parsed.
                            tvTanggalPemesanan.setText(payment.getTransactionDate() + " - " + payment.getExpiredDate());
                        }
                        app.log(this, "No Reference : " + callback.getReferenceNo());
                        // The stored tutorial is what the guide dialog later receives.
                        bankTutorial = callback.getBankTutorial();
                    }catch (JSONException e){

                    }

                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };

        // The request uses the same DONATIONS_DETAIL endpoint as the order check activity, POSTing
        // the token and order id.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                app.getBaseUrl() + API.DONATIONS_DETAIL, json, success, error);
        app.log(this, objectRequest.getUrl());
        app.getRequestQueue().add(objectRequest);
    }
}
