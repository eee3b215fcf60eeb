/*
 * Lists point amounts in a grid and returns the one picked to the caller through setResult. The
 * mode comes from an intent extra. Gift mode, which is also the default, builds the list locally
 * from the caller's point balance and returns only the price after a confirmation dialog. Top-up
 * mode loads vouchers from the server and returns the whole Voucher together with the method extra
 * it was given. The back handler returns RESULT_CANCELED.
 */
package mam.reader.ipusnas.balance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.VoucherAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.bookdetail.SendThingToFriends;
import mam.reader.ipusnas.model.Voucher;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoosePointActivity extends Activity implements AdapterView.OnItemClickListener {
    GridView gridPoints;
    AksaramayaApp app;

    VoucherAdapter voucherAdapter;
    /**
     * Shown by the grid in place of the items whenever the adapter is empty.
     */
    MocoTextView tvEmpty;

    /**
     * Overwritten in onCreate; the same gift default applies when the extra is missing.
     */
    int mode = MODE_SEND_GIFT;
    public static int MODE_TOP_UP = 1;
    public static int MODE_SEND_GIFT = 2;

    public static String PARAMS_MODE = "mode";
    public static String PARAMS_METHOD = "method";

    /**
     * Passed through unchanged to the result in top-up mode; it is 0 when the extra is absent.
     */
    int method;

    /**
     * Balance the fixed gift amounts are checked against; it is 0 when the extra is missing, which
     * leaves the list empty.
     */
    int currentPoint;
    String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_point);

        app = (AksaramayaApp) getApplication();
        gridPoints = (GridView) findViewById(R.id.choose_points_gridPoints);
        gridPoints.setOnItemClickListener(this);

        voucherAdapter = new VoucherAdapter(this, R.layout.point_adapter);
        gridPoints.setAdapter(voucherAdapter);

        tvEmpty = (MocoTextView) findViewById(R.id.choose_point_tvEmpty);

        gridPoints.setEmptyView(tvEmpty);

        // Any mode value other than gift falls through to the top-up path.
        mode = getIntent().getIntExtra(PARAMS_MODE, MODE_SEND_GIFT);

        if(mode==MODE_SEND_GIFT) {
            this.currentPoint = getIntent().getIntExtra(SendThingToFriends.BUNDLE_PARAMS_CURRENT_POINT, 0);
            this.username = getIntent().getStringExtra(SendThingToFriends.BUNDLE_PARAMS_USERNAME);
            getVouchersManual();
        } else {
            method = getIntent().getIntExtra(PARAMS_METHOD, 0);
            getVouchers();
        }

    }

    /**
     * Adds each fixed amount that is strictly below the balance. For example, a balance of 50000
     * lists 10000 and 20000 but not 50000. When nothing qualifies, the empty view's text is
     * replaced.
     */
    private void getVouchersManual() {
        int[] addOn = {10000, 20000, 50000, 100000};
        for(int i=0; i<4; i++) {
            if(currentPoint > addOn[i]) {
                voucherAdapter.add(new Voucher(addOn[i]));
            }
        }

        if(voucherAdapter.getCount()==0) {
            tvEmpty.setText(getString(R.string.no_enough_point));
        }
    }

    /**
     * Requests all vouchers for this client id and parses the "Voucher" object inside each array
     * element. If parsing fails partway, the vouchers already added stay in the grid.
     */
    private void getVouchers() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject meta = response.getJSONObject(API.RESPONSE.META);
                    int code = meta.getInt(API.RESPONSE.CODE);
                    if(code== API.RESPONSE.SUCCESS) {
                        JSONArray data = response.getJSONArray(API.RESPONSE.DATA);
                        for(int i=0; i<data.length(); i++) {
                            JSONObject voucher = data.getJSONObject(i).getJSONObject("Voucher");
                            Voucher v = Voucher.parse(voucher);
                            voucherAdapter.add(v);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The grid stays empty, so its empty view is shown under the toast.
                app.longToast(app.getVolleyError(volleyError));
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl() + API.VOUCHER_READ_ALL_GET + "?client_id=" + app.getClientId(), null, listener, errorListener);
        request.setTag("get-vouchers");
        app.getRequestQueue().add(request);
    }

    /**
     * In gift mode, shows a confirmation dialog and returns the price only after OK is pressed. In
     * top-up mode, returns at once with the Voucher and the method that was passed in.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        if (mode == MODE_SEND_GIFT) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogLayout = inflater.inflate(R.layout.confirm_send_gift, null);

            MocoTextView tvPoint, tvName;
            MocoButton btnOk;

            tvPoint = (MocoTextView) dialogLayout.findViewById(R.id.confirm_send_gift_tvPoint);
            tvName = (MocoTextView) dialogLayout.findViewById(R.id.confirm_send_gift_tvName);
            btnOk = (MocoButton) dialogLayout.findViewById(R.id.confirm_send_gift_btnConfirm);

            // Shows the price divided by 1000 using integer division, so 20000 displays as 20.
            tvPoint.setText(String.valueOf(voucherAdapter.getItem(position).getPrice() / 1000));
            tvName.setText(this.username);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("voucher", voucherAdapter.getItem(position).getPrice());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            builder.setView(dialogLayout);

            builder.show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("voucher", voucherAdapter.getItem(position));
            intent.putExtra("method", method);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void back(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
