/*
 * Shows a donation's payment page in a JavaScript-enabled web view and keeps every link the page
 * follows inside that same view. Each resource the page loads is checked. When a resource's path
 * contains the donation callback path, the payment result is read from its query parameters. The
 * activity then opens DonationBoxAct with that URI, posts a summary of the transaction as a
 * personal note through saveVaccIntoToNote, and finishes. A loading label stays visible from the
 * moment the client is attached until a page finishes loading.
 */
package mam.reader.ipusnas.donation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.donation.Donation;
import mam.reader.ipusnas.view.MocoTextView;
import mam.reader.ipusnas.view.MocoWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class Donation_pay_webview extends Activity {
	/**
	 * Application object that supplies logging, shared preferences, the base URL, toasts and the
	 * shared Volley request queue.
	 */
	AksaramayaApp app;
	/**
	 * Donation passed in by the launching intent; only its payment URL is used here.
	 */
	Donation donation;
	MocoWebView mWebview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donation_pay_webview);
		app = (AksaramayaApp) getApplication();
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry a Donation parcel under "donation"; getExtras() returns
		// null when the intent has no extras, so a bare intent fails here.
		donation = (Donation) extras.getParcelable("donation");
		mWebview = (MocoWebView) findViewById(R.id.donation_webview);
		app.log(this, "URL : " + donation.getPaymentUrl());
		mWebview.getSettings().setJavaScriptEnabled(true);
		MocoTextView loading = (MocoTextView) findViewById(R.id.donation_webview_loading);
		// The client's constructor makes the loading label visible, so it shows before loadUrl
		// starts.
		mWebview.setWebViewClient(new MyWebViewClient(loading));
		mWebview.loadUrl(donation.getPaymentUrl());
	}

    /**
     * Posts a personal note that records the payment result. On a response with a meta block it
     * shows a short toast and finishes the activity; on a Volley error it shows a long toast and
     * stays open.
     */
    void saveVaccIntoToNote(final String resultCode, final String message, final String transactionId,
                            final String bankVaNo,
                            final String referenceNo,
                            final String transferDate,
                            final String transferTime,
                            final String amount,
                            final String description) {
        JSONObject postParam = new JSONObject();
        try {
            // A missing token is sent as an empty string rather than being left out.
            postParam.put("access_token", app.getSharedPreferences().getString("access_token", ""));
            postParam.put("title", "Transaksi Donasi " + transferDate + "/" + transferTime);
            // The note body is one line of "label : value" pairs joined by " | ". Null arguments
            // appear as the text "null", because Java string concatenation turns null into "null".
            String noteCOntent = "";
            noteCOntent += "Result Code : "+resultCode;
            noteCOntent += " | Message : "+message;
            noteCOntent += " | Transaction Id : "+transactionId;
            noteCOntent += " | Bank Virtual Account No. : "+bankVaNo;
            noteCOntent += " | Reference No."+": "+referenceNo;
            noteCOntent += " | Transaction Date : "+transferDate;
            noteCOntent += " | Transfer Time : "+transferTime;
            noteCOntent += " | Amount : "+amount;
            noteCOntent += " | Description "+description;
            postParam.put("note", noteCOntent);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // fails with JSONException when the response carries no meta block
                    response.getJSONObject(API.RESPONSE.META);
                    String message = "Data transaksi telah tersimpan di Note Pribadi ( Transaksi Donai "+transferDate+" / "+transferTime+" )";
                    app.shortToast(message);
                    Donation_pay_webview.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                app.longToast(app.getVolleyError(error));
            }
        };

        // POST to the note-add endpoint, with postParam as the JSON body.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST
                , app.getBaseUrl() + API.NOTE_ADD_POST, postParam, listener, errorListener);

        RequestQueue queue = app.getRequestQueue();
        queue.add(jsonObjectRequest);
    }

	private class MyWebViewClient extends WebViewClient {
		public MocoTextView loading;

		public MyWebViewClient(MocoTextView loading) {
			this.loading = loading;
			// Shown at construction, so it stays visible until the first onPageFinished.
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loading.setVisibility(View.GONE);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			Uri uri = Uri.parse(url);
			app.log(this, "Status : " + uri.toString());
			if (uri != null && uri.getPath() != null) {
				// This is a substring test on the path, so a path that only contains the callback
				// path also matches.
				if(uri.getPath().contains("/v3/donations/ionpay/callback")){
                    // getQueryParameter returns null for any parameter that is absent; those nulls
                    // pass straight into the note.
                    String resultCd = uri.getQueryParameter("resultCd");
                    String resultMsg = uri.getQueryParameter("resultMsg");
                    String tXid = uri.getQueryParameter("tXid");
                    String bankVacctNo = uri.getQueryParameter("bankVacctNo");
                    String referenceNo = uri.getQueryParameter("referenceNo");
                    String transDt = uri.getQueryParameter("transDt");
                    String transTm = uri.getQueryParameter("transTm");
                    String amount = uri.getQueryParameter("amount");
                    String description = uri.getQueryParameter("description");

                    Bundle ionPayDataBundle = new Bundle();
                    ionPayDataBundle.putString("resultCd", resultCd);
                    ionPayDataBundle.putString("resultMsg", resultMsg);
                    ionPayDataBundle.putString("tXid", tXid);
                    ionPayDataBundle.putString("bankVacctNo", bankVacctNo);
                    ionPayDataBundle.putString("referenceNo", referenceNo);
                    ionPayDataBundle.putString("transDt", transDt);
                    ionPayDataBundle.putString("transTm", transTm);
                    ionPayDataBundle.putString("amount", amount);
                    ionPayDataBundle.putString("description", description);

					try {
						// getBaseContext, startActivity and finish resolve to the outer activity.
						// The catch block repeats the same three steps.
						Intent i = new Intent(getBaseContext(), DonationBoxAct.class);
						i.setData(uri);
						startActivity(i);
                        saveVaccIntoToNote(resultCd, resultMsg, tXid, bankVacctNo, referenceNo, transDt, transTm, amount, description);
                        finish();
					} catch (Exception e) {
						e.printStackTrace();
						Intent i = new Intent(getBaseContext(), DonationBoxAct.class);
						i.setData(uri);
						startActivity(i);

                        saveVaccIntoToNote(resultCd, resultMsg, tXid, bankVacctNo, referenceNo, transDt, transTm, amount, description);
						finish();
					}
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			app.log(this, "Event Click : " + Uri.parse(url));
			mWebview.loadUrl(Uri.parse(url).toString());
			return true;
		}
	}
}
