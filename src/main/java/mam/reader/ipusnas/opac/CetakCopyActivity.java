/*
 * Runs a two-step print-copy order and submits it as a single POST. PilihHalaman first collects
 * the page numbers, the page count and the cost. WaktuPemesanan2 then collects the request and
 * pickup dates. Each step's callback stores its values in fields before the next screen replaces
 * the previous one in the same container, so those fields carry the order until OnFinish calls
 * printCopy. A success reply opens an OrderComplete dialog with the server's message; any other
 * reply shows a toast.
 */
package mam.reader.ipusnas.opac;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.util.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class CetakCopyActivity extends FragmentActivity implements PilihHalaman.PilihHalamanListener, WaktuPemesanan2.WaktuPemesanan2Listener {

    PilihHalaman one;
    WaktuPemesanan2 two;
    AksaramayaApp app;
    long bookId,
        libraryId;
    ArrayList<Integer> pages = new ArrayList<>();
    int totalPages, totalBiaya;
    String requestDate, takenDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cetak_copy);
        app = (AksaramayaApp) getApplication();

        // getExtras() must be non-null. A missing "book_id" key does not fail: Bundle.getLong
        // returns 0 instead.
        bookId = getIntent().getExtras().getLong("book_id");
        libraryId = getIntent().getExtras().getLong("library_id");
        app.log(this, "bookId : "+bookId);
        showPilihHalaman();
    }

    private void showPilihHalaman(){
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        one = new PilihHalaman();
        // replace rather than add, so only the current step occupies the container at any time.
        trans.replace(R.id.cetak_kopi_conatiner, one);
        trans.commit();
    }

    private void showWaktuPemesanan(){
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        two = new WaktuPemesanan2();
        trans.replace(R.id.cetak_kopi_conatiner, two);
        trans.commit();
    }

    private void showAlert(String message){
        OrderComplete fragment = new OrderComplete();
        Bundle data = new Bundle();
        data.putString(OrderComplete.MESSAGE, message);
        fragment.setArguments(data);
        fragment.show(getSupportFragmentManager(), "cetak-copy");
    }

    @Override
    public void onNext(ArrayList<Integer> pages, int totalPages, int totalBiaya) {
        // The values are kept in fields because printCopy runs later, after the date step
        // finishes. A null pages list is stored as is, and only the logging below is skipped.
        this.pages = pages;
        this.totalPages = totalPages;
        this.totalBiaya = totalBiaya;
        if(pages != null){
            app.log(this, "totalPage : "+totalPages+" / totalBiaya : "+totalBiaya);
            for(int i = 0; i<pages.size(); i++){
                app.log(this, pages.get(i).toString());
            }
        }
        showWaktuPemesanan();
    }

    private void printCopy(){
        JSONObject param = new JSONObject();
        try {
            // If no token is saved in preferences, an empty string is sent in its place.
            param.put(Constant.ACCESS_TOKEN, app.getSharedPreferences().getString(Constant.ACCESS_TOKEN, ""));
            param.put("book_id", bookId);
            param.put("library_id", 122);
            param.put("confirm", 1);
            param.put("request_date", requestDate);
            param.put("taken_date", takenDate);
            param.put("taken_time", takenDate);
            param.put("order_type", "copy");
            param.put("pages", pages);
            param.put("total_pages", totalPages);
            param.put("total_price", totalBiaya);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject meta = response.getJSONObject(API.RESPONSE.META);
                    // Success is decided by the meta code in the body. HTTP-level failures never
                    // reach this listener and go to errorListener instead.
                    if(meta.getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS){
                        JSONObject data = response.getJSONObject(API.RESPONSE.DATA);
                        showAlert(data.getString("message"));
                    } else {
                        app.log(this, "Code : "+meta.getInt(API.RESPONSE.CODE));
                        // For any non-success meta code, the server's error message is shown as a
                        // short toast and no dialog opens.
                        app.shortToast(meta.getString(API.RESPONSE.ERROR_MESSAGE));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP failures are turned into readable text by app.getVolleyError
                // and shown as a long toast.
                app.longToast(app.getVolleyError(volleyError));
            }
        };

        // The URL is the app's base URL joined to the v3 form of the borrow endpoint. The request
        // runs asynchronously on the shared queue, so the callbacks fire later on the main thread.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                app.getBaseUrl()+app.changeToV3(API.BOOK_BORROW_BOOK_POST),
                param, successListener, errorListener);
        app.log(this, request.getUrl());
        app.getRequestQueue().add(request);
    }

    @Override
    public void OnFinish(String requestDate, String takenDate) {
        // The dates are stored and the order is sent at once, so each call to OnFinish queues a
        // new request.
        this.requestDate = requestDate;
        this.takenDate = takenDate;
        printCopy();
    }
}
