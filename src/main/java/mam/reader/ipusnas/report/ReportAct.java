/*
 * Lets the user pick a report reason loaded from the server, add a message and submit the report.
 * onCreate reads the target from the intent and calls getReasons, which fills the ReasonAdapter.
 * Tapping a row stores that Reason, and send() posts it along with the type, key and message.
 * While a send is pending the button is disabled and relabelled; sendDone restores it after a
 * server-side failure or any Volley error, and success closes the screen. The reasons request
 * shares errorListener, so a failed load also calls sendDone, which only resets the button.
 */
package mam.reader.ipusnas.report;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.ReasonAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.Reason;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoEditText;
import mam.reader.ipusnas.view.MocoTextView;

/** Reports a book or a user (extras "type" = books / users, "id") with one of the server's reasons. */
public class ReportAct extends Activity implements AdapterView.OnItemClickListener {
	AksaramayaApp app;
	ReasonAdapter adapter;
	Reason reason;
	String type;
	long id;
	MocoTextView tvReason;
	MocoEditText etMessage;
	MocoButton btnSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_act);
		app = (AksaramayaApp) getApplication();
		type = getIntent().getStringExtra("type");
		// A missing id defaults to 0, and that 0 is then sent as the report key.
		id = getIntent().getLongExtra("id", 0);
		tvReason = (MocoTextView) findViewById(R.id.report_act_tvReason);
		etMessage = (MocoEditText) findViewById(R.id.report_act_etMessage);
		btnSend = (MocoButton) findViewById(R.id.report_act_btnSend);
		ListView lv = (ListView) findViewById(R.id.report_act_lvReasons);
		adapter = new ReasonAdapter(this, R.layout.reason);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		getReasons();
	}

	void getReasons() {
		JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl() + API.REPORT_REASONS_GET
				+ "?client_id=" + app.getClientId() + "&type=" + type + "&access_token=" + app.getToken(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ResponseParser parser = new ResponseParser(ReportAct.this, response);
						// A non-success meta code shows the server's message and leaves the reason
						// list empty.
						if (!parser.check()) {
							app.shortToast(parser.getErrorMessageString());
							return;
						}
						try {
							// Reasons come as a plain data array and are appended in server order,
							// so an adapter position equals the array index.
							JSONArray reasons = parser.getDataArray();
							for (int i = 0; i < reasons.length(); i++) {
								adapter.add(Reason.parse(reasons.getJSONObject(i)));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, errorListener);
		app.log(this, request.getUrl());
		app.getRequestQueue().add(request);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// This only records the choice; nothing is sent until send() runs.
		reason = adapter.getItem(position);
		tvReason.setText(reason.getReason());
	}

	public void send(View v) {
		// Refuses to send until a reason has been tapped; here the token travels in the JSON body
		// rather than the query string.
		if (reason == null) {
			app.shortToast(getString(R.string.report_choose_reason));
			return;
		}
		JSONObject params = new JSONObject();
		try {
			params.put("access_token", app.getToken());
			params.put("type", type);
			params.put("key", id);
			params.put("reason_id", reason.getId());
			params.put("message", etMessage.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Disabling the button before queueing stops a second tap from posting a duplicate report
		// while this one is pending.
		btnSend.setEnabled(false);
		btnSend.setText(getString(R.string.sending));
		JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl() + API.REPORT_ADD_POST, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ResponseParser parser = new ResponseParser(ReportAct.this, response);
						if (parser.check()) {
							app.shortToast(getString(R.string.reported));
							finish();
						} else {
							app.shortToast(parser.getErrorMessageString());
							sendDone();
						}
					}
				}, errorListener);
		app.log(this, request.getUrl());
		app.getRequestQueue().add(request);
	}

	void sendDone() {
		btnSend.setEnabled(true);
		btnSend.setText(getString(R.string.send));
	}

	/**
	 * Initialized as a field, so it already exists when onCreate calls getReasons.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			app.shortToast(app.getVolleyError(error));
			sendDone();
		}
	};

	public void back(View v) {
		finish();
	}
}
