/*
 * Uploads an avatar image, given as a base64 string, on the IntentService worker thread and
 * reports the result by broadcast. onHandleIntent stores the intent's image string in a field and
 * then calls updateAvatar. updateAvatar builds an authenticated URL, writes a JSON body, hands a
 * copy of that body to the application object, and parses the meta block of a 200 response. Each
 * outcome ends in a success or a failure broadcast with a message, including the exception path.
 */
package mam.reader.ipusnas.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;

import org.json.JSONObject;

public class UpdateAvatarService extends IntentService {

	AksaramayaApp app;
	String base64String;
	Context context;
	
	public UpdateAvatarService() {
		super("update-avatar");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before any onHandleIntent call, so app and context are set by the time
		// updateAvatar uses them.
		app = (AksaramayaApp)getApplication();
		context = this;
	}
	
	public void updateAvatar() {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			StringBuilder urlString = new StringBuilder();
			// The token goes in the query string: base URL, then the endpoint path, then
			// "?access_token=" and the token.
			urlString.append(app.getBaseUrl()).append(API.USER_EDIT_AVATAR)
					 .append("?access_token=")
					 .append(app.getToken());
			
			URL url = new URL(urlString.toString());
			connection = (HttpURLConnection)url.openConnection();
			connection.addRequestProperty("Content-Type", "canvas/upload");
			connection.setDoOutput(true);
			
			JSONObject obj = new JSONObject();
			// The body is a single-key JSON object whose avatar value is a PNG data URI built from
			// the stored base64 string.
			obj.put("avatar", "data:image/png;base64,"+base64String);	
			
			String email = app.getSharedPreferences().getString("email", "");
			// The file name is a dot, then the stored email (empty when none is saved), then a
			// fixed suffix.
			app.copyToFilesDir("."+email+"upload_avatar_.txt", obj.toString());
			
			OutputStream os = connection.getOutputStream();
			// The body is encoded as UTF-8 explicitly instead of with the platform default
			// charset.
			byte[] buffer = obj.toString().getBytes("utf-8");
			os.write(buffer, 0, buffer.length);
			
			// getOutputStream has already opened the connection, and HttpURLConnection ignores
			// connect() once it is connected.
			connection.connect();			
			
			int status = connection.getResponseCode();
			// Only status 200 is parsed. Any other status broadcasts the generic failed string and
			// logs the code and message.
			if (status == HttpURLConnection.HTTP_OK) {
				
				in = connection.getInputStream();
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer buff = new StringBuffer();
                
                String line;
                // Lines are joined without separators, which keeps a JSON body intact.
                while ((line = reader.readLine()) != null) {
                	buff.append(line);
                }
                String res = buff.toString();
				JSONObject response = new JSONObject(res);
				JSONObject meta = response.getJSONObject(API.RESPONSE.META);
				
				app.log(context, "META " + meta.toString());
				
				int code = meta.getInt(API.RESPONSE.CODE);
				
				// A 200 reply can still carry a non-success meta code. In that case the server's
				// error_message becomes the failure message.
				if (code == API.RESPONSE.SUCCESS) {
					sendSucceedBroadcast("Update avatar berhasil");
					app.log(this, res);
				} else {
					String errorMessage = meta.getString("error_message");
					sendFailBroadcast(errorMessage);
					app.log(context, "GAGAL");
				}
					
			} else {
				sendFailBroadcast(getString(R.string.failed));
				app.log(context, connection.getResponseCode()+" / "+connection.getResponseMessage());
			}		
			
		} catch (Exception e) {
			// Any exception becomes a failure broadcast carrying the exception's toString. This
			// covers a bad URL, I/O errors and JSON that lacks meta or code.
			sendFailBroadcast(e.toString());
			app.log(context, "Exception "+e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			try {
				in.close();
			} catch (Exception e) {
				app.log(context, "InputStream "+e.toString());
			}
		}
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {			
		// IntentService handles intents one at a time on one worker thread, so this field is not
		// replaced while an upload is running.
		base64String = intent.getStringExtra("base64String");
		
		updateAvatar();		
	}
	
	/**
	 * Both broadcast helpers use the same action, and receivers tell the outcomes apart by the
	 * boolean "succeed" extra.
	 */
	void sendSucceedBroadcast(String message) {
		Intent i = new Intent("mam.reader.ipusnas.update_avatar");
		i.putExtra("succeed", true);
		i.putExtra("message", message);
		sendBroadcast(i);
	}
	
	void sendFailBroadcast(String message) {
		Intent i = new Intent("mam.reader.ipusnas.update_avatar");
		i.putExtra("succeed", false);
		i.putExtra("message", message);
		sendBroadcast(i);
	}
	
}
