/*
 * A child fragment where the user types a note title and body, then posts them to the note-add
 * endpoint. It reports the outcome to its parent fragment through AddNoteListener. The save button
 * drives addNote, which shows a progress dialog and sends a Volley POST with the stored access
 * token. On a success code it clears the form and calls onSave; pressing save with an empty form
 * calls onCancel instead.
 */
package mam.reader.ipusnas.note;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.fragment.ProgressFragment;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNoteFragment extends Fragment implements View.OnClickListener {
	private AddNoteListener addNoteListener;
	private Activity ownerActivity;
	private AksaramayaApp app;
	
	private EditText etTitle;
	private EditText etContent;
	private MocoTextView tvCharCount;
	
	private MocoButton btnSaveNote;
	
	private View layout;
	
	/**
	 * Callbacks the parent implements: onSave after the server accepts a note, and onCancel when
	 * save is pressed with both fields empty.
	 */
	public static interface AddNoteListener {
		public void onSave();
		public void onCancel();
		
	}
	
	@Override
	public void onAttach(Activity ownerActivity) {
		super.onAttach(ownerActivity);
		this.ownerActivity = ownerActivity;
		this.app = (AksaramayaApp)ownerActivity.getApplication();
		// The listener is taken from the parent fragment, not the activity, so this fragment has
		// to be added through a parent's child fragment manager, and that parent must implement
		// AddNoteListener.
		this.addNoteListener = (AddNoteListener)getParentFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * True only when both title and content hold at least one character; whitespace counts, so a
	 * title of two spaces passes.
	 */
	public boolean readyToSave() {
		if (etTitle.getText().toString().length() > 0
				&& etContent.getText().toString().length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params from the XML are not resolved
		// against the container.
		layout = inflater.inflate(R.layout.add_note_frag, null);
		
		etTitle = (EditText)layout.findViewById(R.id.add_note_frag_etTitle);
		tvCharCount = (MocoTextView)layout.findViewById(R.id.add_note_frag_tvCharCount);
		etContent = (EditText)layout.findViewById(R.id.add_note_frag_etText);
		
		btnSaveNote = (MocoButton)layout.findViewById(R.id.add_note_frag_btnSave);
		btnSaveNote.setOnClickListener(this);
		
		return layout;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		etTitle.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows how many of 100 characters remain: a 30-character title shows "70".
				// Nothing here caps the input, so past 100 the count goes negative.
				tvCharCount.setText(String.valueOf(100 - s.length()));
			}
		});
	}

	/**
	 * Three cases: both fields filled sends the request, both empty cancels, and exactly one
	 * filled does nothing, with no message.
	 */
	public void addNote() {
		String title = etTitle.getText().toString();
		String content = etContent.getText().toString();
		
		if (title.length() > 0 && content.length() > 0) {
			final ProgressFragment progress = ProgressFragment.newInstance("Adding note");
			progress.show(getChildFragmentManager(), "add-note");
			
			JSONObject requestData = new JSONObject();
			try {
				// A missing token is sent as an empty string, so the request still goes out and
				// the server decides the result.
				requestData.put("access_token", app.getSharedPreferences().getString("access_token", ""));
				requestData.put("title", title);
				requestData.put("note", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Response.Listener<JSONObject> linster = new Response.Listener<JSONObject>() {
				
				@Override
				public void onResponse(JSONObject arg0) {
					progress.dismiss();
					try {
						JSONObject meta = arg0.getJSONObject(API.RESPONSE.META);
						// Any code other than success shows the server's error message and keeps
						// the typed text, so the user can press save again.
						if (meta.getInt(API.RESPONSE.CODE) != API.RESPONSE.SUCCESS) {
							app.shortToast(meta.getString(API.RESPONSE.ERROR_MESSAGE));
							return;
						}
						// Fields are cleared before onSave, so the form is already empty if the
						// parent keeps this fragment visible.
						clear();
						app.shortToast(arg0.getString(API.RESPONSE.DATA));
						addNoteListener.onSave();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError arg0) {
					progress.dismiss();
					app.longToast(app.getVolleyError(arg0));
				}
			};
			
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, app.getBaseUrl() + API.NOTE_ADD_POST, requestData, linster, errorListener);
			app.getRequestQueue().add(request);
		} else if (title.length() == 0 && content.length() == 0) {
			addNoteListener.onCancel();
		}
	}
	
	public void clear() {
		etTitle.setText("");
		etContent.setText("");
		// Resets the counter to the full 100, the value for an empty title.
		tvCharCount.setText("100");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_note_frag_btnSave: {
			addNote();
			break;
		}
		}

	}

}
