/*
 * Screen for writing a memo about a place in a book and sending it to the server. onCreate reads
 * the book id, title, optional DOM location and chapter href from the launching intent and shows
 * the title. done builds a JSON body from these values, the typed description and the session
 * token, posts it, and closes the screen once the response parser reports success. back closes the
 * screen without sending anything.
 */
package mam.reader.ipusnas.reader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoAct extends Activity {
	long bookId;
	String chapterHref;
	EditText etDescription;
	Activity mActivity;
	AksaramayaApp app;
	MocoTextView etTitle;
	String title, description, dom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memo);
		app = (AksaramayaApp)getApplication();
		mActivity = this;
		etTitle = (MocoTextView)findViewById(R.id.memo_etTitle);
		etDescription = (EditText)findViewById(R.id.memo_etDescription);
		// A missing "bookId" extra defaults to 0.
		this.bookId = getIntent().getLongExtra("bookId", 0);
		this.title = getIntent().getStringExtra("title");
		this.dom = getIntent().getStringExtra("dom");
		this.chapterHref = getIntent().getStringExtra("chapter");
		etTitle.setText(this.title);
	}
	
	public void back(View v) {
		finish();
	}
	
	public void done(View v) {
		JSONObject json = new JSONObject();
		try {
			json.put("access_token", app.getToken());
			json.put("book_id", bookId);
			json.put("title", title);
			json.put("description", etDescription.getText().toString());
			// The chapter and dom keys are added only when the intent supplied them, so the body
			// leaves those keys out instead of carrying nulls.
			if(chapterHref != null) {
				json.put("chapter", chapterHref);
			}
			if(dom != null) {
				json.put("dom", dom);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject json) {
				ResponseParser responseParser = new ResponseParser(mActivity, json);
				if(responseParser.check()) {
					// When the check fails, the activity stays open with the typed description
					// still in place; a network error is only printed by the error listener.
					finish();
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			};
		};
		
		JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl() + API.MEMO_ADD_POST, json, listener, errorListener);
		app.getRequestQueue().add(request);
	}
	
	public void addToNote(View v) {
		
	}
	
	public void syncToNote(View v) {
		
	}
}
