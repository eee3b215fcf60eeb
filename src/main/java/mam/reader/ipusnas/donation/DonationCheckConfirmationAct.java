/*
 * Shows the details of an existing donation order. It reads a "donation" parcelable from the
 * intent, builds a book list with a header and footer, and posts the order id with the access
 * token to the donations detail endpoint. On a success status, the order id, reward and total are
 * taken from the local donation. The payment expiry message and the book rows come from the
 * response. Views are bound in initView before the request is queued, because the asynchronous
 * callback writes into them.
 */
package mam.reader.ipusnas.donation;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.donation.Donation;
import mam.reader.ipusnas.model.donation.DonationBook;
import mam.reader.ipusnas.model.donation.DonationPayment;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.util.Rupiah;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonationCheckConfirmationAct extends Activity implements View.OnClickListener {

    /**
     * These are filled only inside the success callback of the detail request.
     */
    MocoTextView
            tvOrderId,
            tvReward,
            tvTotal, tvEnd;
    MocoButton btnConfirm;
    AksaramayaApp app;

    Donation donation;
    /**
     * This stays null until a response with a "Payment" object is parsed.
     */
    DonationPayment payment;

    DonationBookAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donation_check);

        app = (AksaramayaApp) getApplication();
        // The activity must be started with a Parcelable "donation" extra that carries a donation
        // order.
        donation = getIntent().getExtras().getParcelable("donation");

        initView();

        // This runs after initView so the text views and adapter exist when the response arrives.
        getDonationDetails();
    }

    void initView() {
        ListView lvDonations = (ListView) findViewById(R.id.donation_check_lvDonations);

        View header = LayoutInflater.from(this).inflate(R.layout.donation_check_list_header, null);
        View footer = LayoutInflater.from(this).inflate(R.layout.donation_check_list_footer, null);

        lvDonations.addHeaderView(header);
        lvDonations.addFooterView(footer);

        // The adapter is attached while empty, and rows are appended later from the response's
        // "Donations_list".
        adapter = new DonationBookAdapter(this, R.layout.donation_book_adapter_2);
        lvDonations.setAdapter(adapter);

        tvEnd = (MocoTextView) findViewById(R.id.donation_check_expired);
        btnConfirm = (MocoButton) findViewById(R.id.donation_check_btnConfirm);
        tvOrderId = (MocoTextView) findViewById(R.id.donation_check_tvOrderId);
        tvReward = (MocoTextView) findViewById(R.id.donation_check_tvReward);
        tvTotal = (MocoTextView) findViewById(R.id.donation_check_tvTotal);

        btnConfirm.setOnClickListener(this);
    }

    void getDonationDetails() {
        JSONObject json = new JSONObject();
        // The body carries the token and order id; a JSONException here is only printed, and the
        // request is still sent.
        try {
            json.put("access_token", app.getToken());
            json.put("order_id", donation.getDonationOrder().getOrderId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                app.log(this, jsonObject.toString());

                ResponseParser parser = new ResponseParser(DonationCheckConfirmationAct.this, jsonObject);

                if (parser.getStatusCode() == API.RESPONSE.SUCCESS) {
                    // The order id, reward and total come from the donation passed in the intent,
                    // not from the response.
                    tvOrderId.setText("Order Id " + donation.getDonationOrder().getOrderId());
                    tvReward.setText(Rupiah.parse(donation.getDonationOrder().getReward()));
                    tvTotal.setText(Rupiah.parse(donation.getDonationOrder().getTotalPayment()));

                    try {
                        // "Payment" and "Donations_list" share one try block, so if "Payment" is
                        // missing the book rows are skipped as well.
                        JSONObject data = parser.getDataObject().getJSONObject("Payment");
                        payment = DonationPayment.Parse(data);
                        // The expiry date is inserted as the server sends it inside a fixed
                        // message.
                        tvEnd.setText("Mohon segera lakukan konfirmasi pembayaran paling lambat yakni tanggal "
                                + payment.getExpiredDate() + ", 2 hari setelah pemesanan");

                        JSONArray jsonArray = parser.getDataObject().getJSONArray("Donations_list");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {

                                // Each array element is parsed by DonationBook.Parse and appended
                                // in server order.
                                adapter.add(DonationBook.Parse(jsonArray.getJSONObject(i)));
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

            }
        };

        // The request POSTs the JSON body to the base URL plus DONATIONS_DETAIL and is queued on
        // the app's shared request queue.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                app.getBaseUrl() + API.DONATIONS_DETAIL, json, success, error);
        app.log(this, objectRequest.getUrl());
        app.getRequestQueue().add(objectRequest);
    }

    @Override
    public void onClick(View v) {

    }
}
