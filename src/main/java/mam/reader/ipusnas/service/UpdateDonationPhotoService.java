/*
 * Uploads an image, given as a base64 string, as confirmation for one donation and broadcasts
 * whether the server accepted it. onHandleIntent reads the image string and a donation id from the
 * intent, then uploadPhoto posts the data to an endpoint carrying the token and id in its query.
 * It reads the meta code from the JSON reply. Every exception is turned into a failure broadcast.
 */
package mam.reader.ipusnas.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.app.AksaramayaApp;

import org.json.JSONObject;

public class UpdateDonationPhotoService extends IntentService {

	AksaramayaApp app;
	String base64String;
	
	public UpdateDonationPhotoService() {
		// The string passed to super only names the IntentService worker thread.
		super("update-avatar");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = (AksaramayaApp)getApplication();
	}
	
	public void uploadPhoto(int donationId) {
		try {
			StringBuilder urlString = new StringBuilder();
			// The URL ends with "&id_donation=" and the id, so an id of 42 gives
			// ...?access_token=<token>&id_donation=42.
			urlString.append(app.getBaseUrl()).append(API.DONATIONS_UPLOAD_CONFIRMATION)
					 .append("?access_token=")
					 .append(app.getToken())
					 .append("&id_donation=")
					 .append(donationId);
			
			URL url = new URL(urlString.toString());
			// log without the query so the access token stays out of the log
			app.log(this, url.getPath());
			
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.addRequestProperty("Content-type", "canvas/upload");			
			connection.setDoOutput(true);
			
			// The body is the bare data URI with no JSON wrapper, encoded with the platform
			// default charset.
			connection.getOutputStream().write(("data:image/png;base64,"+base64String).getBytes());
			
			connection.connect();
			
			// No status check is made here, because HttpURLConnection throws an IOException from
			// getInputStream on error statuses, and that reaches the catch below.
			InputStream in = connection.getInputStream();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuffer buff = new StringBuffer();
			        
			String line;
			while ((line = reader.readLine()) != null) {
				buff.append(line);
			}
			String res = buff.toString();
			
			JSONObject obj = new JSONObject(res);
			JSONObject meta = obj.getJSONObject(API.RESPONSE.META);
			int code = meta.getInt(API.RESPONSE.CODE);
			
			// On a non-success meta code, the server's error_message is broadcast as the failure
			// reason.
			if (code == API.RESPONSE.SUCCESS) {
				sendSucceedBroadcast("Upload bukti transfer berhasil");				
			} else {
				String errorMessage = meta.getString("error_message");
				sendFailBroadcast(errorMessage);
			}
				
		} catch (Exception e) {
			// JSON, network and URL errors all end here as a failure broadcast with the exception
			// text.
			sendFailBroadcast(e.toString());
		}
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		base64String = intent.getStringExtra("base64String");
		// A missing extra yields 0, which is then sent as id_donation=0.
		int donationId = intent.getIntExtra("donationId", 0);
		uploadPhoto(donationId);
	}
	
	void sendSucceedBroadcast(String message) {
		// This action differs from the avatar service's action, so a receiver must register for
		// this one to get upload results.
		Intent i = new Intent("mam.reader.ijakarta.upload_bukti_transfer");
		i.putExtra("succeed", true);
		i.putExtra("message", message);
		sendBroadcast(i);
	}
	
	void sendFailBroadcast(String message) {
		Intent i = new Intent("mam.reader.ijakarta.upload_bukti_transfer");
		i.putExtra("succeed", false);
		i.putExtra("message", message);
		sendBroadcast(i);
	}
	
}
