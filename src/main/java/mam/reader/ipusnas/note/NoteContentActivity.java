/*
 * Shows one note, passed as a parcelable "note" extra, in fields that start read-only, with a
 * single action button that switches roles. The first tap enables the fields and relabels the
 * button. The next tap builds a Note from the fields and posts it with the original id to the edit
 * endpoint. On a success code the fields lock again, the button returns to its edit label and
 * RESULT_OK is set, while the activity stays open.
 */
package mam.reader.ipusnas.note;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.fragment.ProgressFragment;
import mam.reader.ipusnas.model.Note;
import mam.reader.ipusnas.view.MocoButton;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteContentActivity extends FragmentActivity implements View.OnClickListener {
	Note note;
	
	EditText tvTitle;
	EditText tvContent;
	
	MocoButton btnAction;
	
	AksaramayaApp app;
	
	Activity mContext;
	
	int mode;
	
	/**
	 * Decides what the action button does. It is set true on the first tap and cleared only after
	 * a successful update, so a failed update leaves the user still editing.
	 */
	boolean inEditMode = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		app = (AksaramayaApp) getApplication();
		if (getIntent() == null)
			app.goHome(mContext);
		setContentView(R.layout.note_act);
		note = (Note) getIntent().getExtras().getParcelable("note");
		tvTitle = (EditText) findViewById(R.id.note_act_tvTitile);
		tvContent = (EditText) findViewById(R.id.note_act_tvContent);
		tvTitle.setText(note.getTitle());
		tvContent.setText(note.getContent());
		
		btnAction = (MocoButton) findViewById(R.id.note_act_btnAction);
		btnAction.setOnClickListener(this);
		// Fields start disabled, and their text colour is set to black so the note still reads as
		// black text while it cannot be edited.
		tvTitle.setEnabled(false);
		tvContent.setEnabled(false);
		tvTitle.setTextColor(Color.BLACK);
		tvContent.setTextColor(Color.BLACK);
	}
	
	public void back(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		if (inEditMode) {
			// A new Note carries only the title and content; the id comes from the note received
			// in the intent.
			Note note = new Note();
			note.setTitle(tvTitle.getText().toString());
			note.setContent(tvContent.getText().toString());
			updateNote(this.note.getId(), note);
		} else {
			inEditMode = true;
			tvTitle.setEnabled(true);
			tvContent.setEnabled(true);
			btnAction.setText(getString(R.string.done));
		}
	}

	/**
	 * Unlike NewNoteActivity, this does not check for an empty title or content; whatever the
	 * fields hold is sent.
	 */
	void updateNote(long noteId, Note note) {
		final ProgressFragment progress = ProgressFragment.newInstance("Updating note");
		progress.show(getSupportFragmentManager(), "update-note");

		JSONObject requestData = new JSONObject();
		try {
			requestData.put("access_token", app.getSharedPreferences().getString("access_token", ""));
			requestData.put("note_id", noteId);
			requestData.put("title", note.getTitle());
			requestData.put("note", note.getContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Response.Listener<JSONObject> linster = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject responseData) {
				progress.dismiss();
				try {
					JSONObject meta = responseData.getJSONObject("meta");
					if (meta.getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS) {
						tvTitle.setEnabled(false);
						tvContent.setEnabled(false);
						app.shortToast(meta.getString(API.RESPONSE.CONFIRM));
						inEditMode = false;
						btnAction.setText(getString(R.string.edit));
						// Sets the result without finishing, so the caller only receives RESULT_OK
						// once the user leaves this screen.
						setResult(Activity.RESULT_OK);
					} else {
						app.shortToast(meta.getString(API.RESPONSE.ERROR_MESSAGE));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				progress.dismiss();
				app.showDialog(mContext, "Problem updating note", app.getVolleyError(arg0));
			}
		};

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, app.getBaseUrl() + API.NOTE_EDIT_POST, requestData, linster, errorListener);
		app.getRequestQueue().add(request);
	}

}
