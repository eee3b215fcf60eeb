/*
 * Collects a phone number and submits it as a Mandiri payment request, together with the product
 * type and key handed in by the launching intent. onCreate reads those extras once. send builds
 * the JSON body and queues a Volley request. Its listener shows the server's "confirm" text when
 * ResponseParser.check accepts the response. Back returns RESULT_CANCELED and closes, while a
 * successful request leaves the screen open.
 */
package mam.reader.ipusnas.balance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class MandiriPaymentActivity extends FragmentActivity {
	FragmentActivity mContext;
	MocoEditText etPhoneNumber;
	AksaramayaApp app;
	String type;
	int key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		app = (AksaramayaApp) getApplication();
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mandiri_pay);

		initView();

		type = getIntent().getStringExtra("type");
		// A missing "key" extra becomes 0 and a missing "type" becomes null, and both go into the
		// request body as they are.
		key = getIntent().getIntExtra("key", 0);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		app.reportScreen("User.PhoneNumber");
	}

	void initView() {
		etPhoneNumber = (MocoEditText) findViewById(R.id.mandiri_payment_etPhoneNumber);
	}

	public void back(View v) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	public void send(View v) {
		String phone = etPhoneNumber.getText().toString();

		// An empty field sends nothing and gives the user no feedback.
		if (phone.length() > 0) {
			JSONObject data = new JSONObject();
			try {
				data.put("access_token", app.getToken());
				data.put("product_type", type);
				data.put("product_key", key);
				data.put("phone", phone);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					app.log(this, response.toString());
					try {
						ResponseParser parser = new ResponseParser(mContext,
								response);
						if (parser.check()) {
							JSONObject meta = parser.getMeta();
							app.showSucceedDialog(
									mContext,
									"Success",
									meta.getString("confirm"));
						}
					} catch (JSONException e) {
					}

				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Failures are only logged; the user sees no message.
					app.log(this, error.toString());
					error.printStackTrace();
				}
			};

			// With a non-null body and no explicit method, Volley's JsonObjectRequest sends a
			// POST.
			JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl()
					+ API.MANDIRI_MATM_POST, data, listener, errorListener);
			app.log(this, request.getUrl());
			app.getRequestQueue().add(request);

		}

	}
	
	
}
