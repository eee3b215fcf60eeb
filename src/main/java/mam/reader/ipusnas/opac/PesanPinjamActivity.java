/*
 * Runs a two-step loan reservation for one book. WaktuPemesanan collects the request and pickup
 * dates, then AturanLayanan is shown, and finishing it posts the reservation. Both fragments
 * replace each other in the same container and report back through the listener interfaces this
 * activity implements. OnNext must store the dates before OnFinish sends them. On a success code
 * the server's message opens an OrderComplete dialog; other outcomes show as toasts.
 */
package mam.reader.ipusnas.opac;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.util.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class PesanPinjamActivity extends FragmentActivity implements WaktuPemesanan.WaktuPemesananListener, AturanLayanan.AturanLayananListener{

	AksaramayaApp app;
	WaktuPemesanan waktuPemesanan;
	AturanLayanan aturanLayanan;
	
	long bookId;
	long libraryId;
	String requestDate;
	String takenDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pesan_pinjam);
		
		app = (AksaramayaApp) getApplication();
		
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws; a missing key reads as 0.
		bookId = getIntent().getExtras().getLong("book_id");
		libraryId = getIntent().getExtras().getLong("library_id");
		
		app.log(this, "bookId : "+bookId);
		
		showWaktuPemesanan();
		
	}
	
	private void showWaktuPemesanan(){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		waktuPemesanan = new WaktuPemesanan();
		
		// No back stack entry is added, so the system back key leaves the activity instead of
		// returning to an earlier step.
		ft.replace(R.id.pesan_pinjam_conatiner, waktuPemesanan);
		ft.commit();
	}
	
	private void showAturanLayanan(){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		aturanLayanan = new AturanLayanan();
		
		ft.replace(R.id.pesan_pinjam_conatiner, aturanLayanan);
		ft.commit();
	}

	public void back(View view){
		finish();
	}
	
	@Override
	public void OnNext(String requestDate, String takenDate, String takenTime) {
		this.requestDate = requestDate;
		this.takenDate = takenDate;
		
		app.log(this, "requestDate : "+this.requestDate+" / takenDate : "+this.takenDate);
		
		// The second step is shown only after the dates are stored, so OnFinish can read them.
		showAturanLayanan();
		
	}

	@Override
	public void OnFinish() {
		pesanPinjam();
	}
	
	
	private void showAlert(String message){
		OrderComplete df = new OrderComplete();
		Bundle args = new Bundle();
		args.putString(OrderComplete.MESSAGE, message);
		df.setArguments(args);
		df.show(getSupportFragmentManager(), "order_complete");
	}
	
	private void pesanPinjam(){
		JSONObject body = new JSONObject();
		try {
			// The access token comes from shared preferences and is an empty string if none was
			// saved.
			body.put(Constant.ACCESS_TOKEN, app.getSharedPreferences().getString(Constant.ACCESS_TOKEN, ""));
			body.put("book_id", bookId);
			body.put("library_id", 122);
			body.put("confirm", 1);
			body.put("request_date", requestDate);
			body.put("taken_date", takenDate);
			body.put("taken_time", takenDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				try {
					JSONObject meta = response.getJSONObject(API.RESPONSE.META);
					int code = meta.getInt(API.RESPONSE.CODE);
					
					// On success, data.message becomes the dialog text; otherwise the meta error
					// message is shown as a short toast.
					if(code==API.RESPONSE.SUCCESS){
						JSONObject data = response.getJSONObject(API.RESPONSE.DATA);
						String message = data.getString("message");
						showAlert(message);
					}else{
						app.log(this, "Code : "+meta.getInt(API.RESPONSE.CODE));
						app.shortToast(meta.getString(API.RESPONSE.ERROR_MESSAGE));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and HTTP failures are turned into text by app.getVolleyError and shown
				// as a long toast.
				app.longToast(app.getVolleyError(error));
			}
		};
		
		// The endpoint path goes through app.changeToV3 before it is joined to the base URL, and
		// the JSON body is sent as a POST.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, app.getBaseUrl()+app.changeToV3(API.BOOK_BORROW_BOOK_POST), body, responseListener, errorListener);
		
		app.log(this, request.getUrl());
		app.log(this, body.toString());
		
		app.getRequestQueue().add(request);
		
	}
	
}
