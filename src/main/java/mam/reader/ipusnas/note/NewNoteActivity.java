/*
 * Screen that either creates a note or edits one, depending on whether a Note arrived in the
 * intent under "note". done calls addNote when none was passed and updateNote otherwise. Both
 * methods require a non-empty title and content and disable the done button while the Volley POST
 * is pending. On a success code they set RESULT_OK and finish. The title field has a counter
 * showing how many of 100 characters remain.
 */
package mam.reader.ipusnas.note;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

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
import mam.reader.ipusnas.view.MocoEditText;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class NewNoteActivity extends FragmentActivity {

    private AksaramayaApp app;
    private Activity mContext;

    private MocoTextView tvTitle;
    private MocoEditText etTitle;
    private MocoTextView tvCharCount;

    private MocoEditText etContent;

    private MocoButton btnDone;

    /**
     * Null in create mode; in edit mode it holds the intent's note, and its id is sent as note_id
     * on update.
     */
    Note note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_note);

        this.app = (AksaramayaApp) getApplication();
        mContext = this;
        // getParcelableExtra returns null when the extra is absent, which is what selects create
        // mode.
        note = (Note) getIntent().getParcelableExtra("note");
        initView();

    }


    void initView() {
        tvTitle = (MocoTextView) findViewById(R.id.new_note_tvTitle);
        etTitle = (MocoEditText) findViewById(R.id.new_note_etTitle);
        tvCharCount = (MocoTextView) findViewById(R.id.new_note_tvTitleCharCount);
        etContent = (MocoEditText) findViewById(R.id.new_note_etContent);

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
                tvCharCount.setText(String.valueOf(100 - s.length()));
            }
        });

        // Edit mode prefills both fields and sets the counter from the stored title, so a
        // 12-character title shows 88. The watcher is already attached, so setting etTitle's text
        // also updates the counter to that same value.
        if (note != null) {
            tvTitle.setText(getResources().getString(R.string.new_content));
            etTitle.setText(note.getTitle());
            etContent.setText(note.getContent());
            tvCharCount.setText(String.valueOf(100 - note.getTitle().length()));

        }

        // addNote and updateNote both disable this button, so it has to be looked up here before
        // any click reaches done.
        btnDone = (MocoButton) findViewById(R.id.new_note_btnDone);
    }

    /**
     * Takes a View so it can serve as a click handler; the argument is not used.
     */
    public void back(View v) {
        this.finish();
    }

    /**
     * Picks the request from the note field: null creates a new note, anything else updates that
     * note's id.
     */
    public void done(View v) {
        if (note == null)
            addNote();
        else
            updateNote();
    }

    /**
     * Unlike updateNote, this shows no progress dialog; only the disabled button marks the pending
     * request. If either field is empty, nothing happens and no message is shown.
     */
    public void addNote() {
        String title = etTitle.getText().toString();
        String content = etContent.getText().toString();

        if (title.length() > 0 && content.length() > 0) {
            btnDone.setEnabled(false);
            JSONObject requestData = new JSONObject();
            try {
                requestData.put("access_token", app.getSharedPreferences().getString("access_token", ""));
                requestData.put("title", title);
                requestData.put("note", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Response.Listener<JSONObject> linster = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject object) {
                    app.log(this, object.toString());
                    // Re-enabled before the response is parsed, so an error code or malformed
                    // reply still leaves the button usable.
                    btnDone.setEnabled(true);

                    try {
                        JSONObject meta = object.getJSONObject(API.RESPONSE.META);
                        if (meta.getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS) {
                            // Reports success to the activity that started this one for a result,
                            // then closes.
                            setResult(RESULT_OK);
                            finish();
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
                    btnDone.setEnabled(true);
                    app.longToast(app.getVolleyError(arg0));
                }
            };

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, app.getBaseUrl() + API.NOTE_ADD_POST, requestData, linster, errorListener);
            app.log(this, request.getUrl());
            app.log(this, requestData.toString());
            app.getRequestQueue().add(request);
        }
    }

    /**
     * Sends the same fields as addNote plus note_id from the received note, to the edit endpoint.
     * It shows a progress dialog as well as disabling the button. An empty title or content
     * silently does nothing.
     */
    void updateNote() {
        String title = etTitle.getText().toString();
        String content = etContent.getText().toString();

        if (title.length() > 0 && content.length() > 0) {
            final ProgressFragment progress = ProgressFragment.newInstance("Updating note");
            progress.show(getSupportFragmentManager(), "update-note");
            btnDone.setEnabled(false);
            JSONObject requestData = new JSONObject();
            try {
                requestData.put("access_token", app.getSharedPreferences().getString("access_token", ""));
                requestData.put("note_id", note.getId());
                requestData.put("title", title);
                requestData.put("note", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Response.Listener<JSONObject> linster = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject responseData) {
                    progress.dismiss();
                    btnDone.setEnabled(true);
                    try {
                        JSONObject meta = responseData.getJSONObject("meta");
                        if (meta.getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS) {
                            // On success, the server's confirm message is shown before the screen
                            // closes.
                            app.shortToast(meta.getString(API.RESPONSE.CONFIRM));
                            setResult(RESULT_OK);
                            finish();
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
                    btnDone.setEnabled(true);
                    progress.dismiss();
                    // Network or server failures open a dialog with the Volley error text, rather
                    // than a toast as in addNote.
                    app.showDialog(mContext, "Problem updating note", app.getVolleyError(arg0));
                }
            };

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, app.getBaseUrl() + API.NOTE_EDIT_POST, requestData, linster, errorListener);
            app.getRequestQueue().add(request);
        }
    }

    /**
     * Empties both fields and resets the counter to 100, the value for an empty title.
     */
    public void clear() {
        etTitle.setText("");
        etContent.setText("");
        tvCharCount.setText("100");
    }
}
