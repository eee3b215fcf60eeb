/*
 * Probes the DLS endpoint and broadcasts the outcome within this app's package. A success meta
 * code stores the parsed DLS in the app and broadcasts ONO_DLS with the raw body. A non-200
 * status, a failed meta code or an IOException broadcasts RAONO_DLS, and any other exception, such
 * as malformed JSON, broadcasts ERROR_DLS. Each broadcast echoes the caller's onConnChanged flag,
 * so receivers can tell a connectivity-triggered check from any other.
 */
package mam.reader.ipusnas.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.olcm.DLS;

import org.json.JSONObject;

public class CheckDLSService extends IntentService {

	AksaramayaApp app;

	public CheckDLSService() {
		super("check-dls");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = (AksaramayaApp)getApplication();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent counts as not triggered by a connection change.
		boolean onConnChanged = intent != null && intent.getBooleanExtra("onConnChanged", false);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection)new URL(API.CEK_DLS).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				send("RAONO_DLS", null, onConnChanged);
				return;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
			StringBuilder buff = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				buff.append(line);
			}
			reader.close();
			JSONObject response = new JSONObject(buff.toString());
			if (response.getJSONObject(API.RESPONSE.META).getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS) {
				app.setDLS(DLS.Parse(response.getJSONObject(API.RESPONSE.DATA)));
				send("ONO_DLS", buff.toString(), onConnChanged);
			} else {
				send("RAONO_DLS", null, onConnChanged);
			}
		} catch (IOException e) {
			app.log(this, "DLS not reachable " + e);
			// IOException is caught before the general Exception, so an unreachable server reads
			// as no DLS rather than as an error.
			send("RAONO_DLS", null, onConnChanged);
		} catch (Exception e) {
			app.log(this, "DLS check failed " + e);
			send("ERROR_DLS", null, onConnChanged);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	void send(String action, String response, boolean onConnChanged) {
		Intent i = new Intent(action);
		// setPackage limits the broadcast to receivers in this app.
		i.setPackage(getPackageName());
		i.putExtra("response", response);
		i.putExtra("onConnChanged", onConnChanged);
		sendBroadcast(i);
	}
}
