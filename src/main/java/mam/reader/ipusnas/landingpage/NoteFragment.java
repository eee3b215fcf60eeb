/*
 * Lists the user's notes, loaded page by page from the server with Volley into NoteAdapter.
 * getNotes increments currentPage for each request, and populateData then replaces it and
 * totalResult with the server's values. When the adapter draws the last row it calls loadMore,
 * which fetches the next page while isLoading is false and fewer notes than totalResult are shown.
 * Deleting posts to the server and reloads from page one, and tapping a row hands the note to the
 * host activity. loadNotes instead fills the list from the local database.
 */
package mam.reader.ipusnas.landingpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.db.DBNote;
import mam.reader.ipusnas.fragment.ProgressFragment;
import mam.reader.ipusnas.model.Note;
import mam.reader.ipusnas.note.NewNoteActivity;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To handle action for browsing, deleting and viewing note
 */
public class NoteFragment extends Fragment
    implements ListView.OnItemClickListener {
    private View view;
    private ListView lvNotes;
    private MocoTextView tvEmpty, tvLoadMore;
    private NoteAdapter adapter;
    private AksaramayaApp app;
    /**
     * currentPage is the last page requested or loaded, 0 meaning none; totalResult is the
     * server's total note count and caps loadMore.
     */
    private int currentPage, totalResult;
    /**
     * True from beforeLoad until afterLoad, which stops loadMore from starting a second request.
     */
    boolean isLoading;
    private Activity ownerActivity;
    private NoteAdapterListener listener;
    
    public static int REQUEST_NEW_NOTE = 23423;
    public static int REQUEST_EDIT_NOTE = 3333;
    public static int EDIT_NOTE = 89;
    
    /**
     * Started from the host activity, so the REQUEST_NEW_NOTE result reaches the activity's
     * onActivityResult rather than this fragment's.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ownerActivity, NewNoteActivity.class);
            ownerActivity.startActivityForResult(intent, REQUEST_NEW_NOTE);
        }
    };
    
    public static interface NoteAdapterListener {
        public void onDeleteNote(Note note);
        public void onViewNote(Note note);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ownerActivity = activity;
        app = (AksaramayaApp) activity.getApplication();
        // The host must implement NoteAdapterListener or this cast throws ClassCastException.
        listener = (NoteAdapterListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.note_frag, null);
        lvNotes = (ListView) view.findViewById(R.id.note_frag_lvNotes);
        tvEmpty = (MocoTextView) view.findViewById(R.id.note_frag_tvEmptyNote);
        lvNotes.setEmptyView(tvEmpty);
        tvLoadMore = (MocoTextView) view.findViewById(R.id.note_frag_tvLoadMore);
        lvNotes.setOnItemClickListener(this);
        adapter = new NoteAdapter(ownerActivity, R.layout.note_adapter);
        lvNotes.setAdapter(adapter);
        lvNotes.setOnItemClickListener(this);
        
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested only once the view exists, because beforeLoad and afterLoad
        // change its views.
        getNotes();
    }
    
    /**
     * to load notes which user created on offline mode
     */
    public void loadNotes() {
        // Replaces rather than appends: the list is emptied, then filled from DBNote, and a null
        // read leaves it empty; ArrayAdapter.add refreshes the list itself.
        adapter.clear();
        DBNote db = new DBNote(getActivity());
        ArrayList<Note> notes = db.read();
        
        if (notes != null) {
            for (Note note: notes) {
                adapter.add(note);
            }
        }
    }
    
    /**
     * To get notes from server
     */
    public void getNotes() {
        beforeLoad();
        
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ResponseParser responseParser = new ResponseParser(ownerActivity, response);
                    app.log(this, response.toString());
                    int code = responseParser.getMeta().getInt("code");
                    
                    // Other codes add nothing, and afterLoad still runs below, so the loading
                    // state ends either way.
                    if (code==API.RESPONSE.SUCCESS)
                        populateData(responseParser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                afterLoad();
            }
        };
        
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                afterLoad();
                
                // Undoes the increment made while building the URL, so a retry asks for the same
                // page, and every timeout retries at once. Example: with currentPage 1 the request
                // sends page=2; on failure currentPage returns to 1, and a timeout resends page=2.
                currentPage--;
                if (error instanceof TimeoutError) {
                    getNotes();
                }
            }
        };
        
        // currentPage is pre-incremented inside the URL, so a first call with 0 asks for page 1.
        JsonObjectRequest request = new JsonObjectRequest(
                app.getBaseUrl() + API.NOTE_READ_ALL_GET+ "?access_token=" + app.getToken() + "&page=" + ++currentPage, 
                null, listener, errorListener);
        request.setTag("get-notes");
        // The logged URL leaves out the access token.
        app.log(this, app.getBaseUrl() + API.NOTE_READ_ALL_GET + "?page=" + currentPage);
        app.getRequestQueue().add(request);
    }
    
    void populateData(ResponseParser responseParser) {
        try {
            // Server values overwrite the local counters, so the next request continues from the
            // page the server reports.
            currentPage = responseParser.getCurrentPage();
            totalResult = responseParser.getTotalResult();
            
            if (responseParser.getCurrentPageResult() > 0) {
                // Each entry wraps the note under a "Note" key; a parse failure ends the loop and
                // keeps the notes already added.
                for (int i=0; i<responseParser.getDataDataArray().length(); i++) {
                    JSONObject object = responseParser.getDataDataArray().getJSONObject(i);
                    object = object.getJSONObject("Note");
                    Note note = Note.Parse(object);
                    adapter.add(note);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Note note = adapter.getItem(position);
        listener.onViewNote(note);
    }
    
    class NoteAdapter extends ArrayAdapter<Note> {
        private Context mContext;
        /**
         * A single holder field is reused, reassigned on every getView from a new holder or the
         * row's tag.
         */
        private Holder holder;
        AksaramayaApp app;
        private View.OnClickListener onClickListener;
        
        class Holder {
            MocoTextView tvTitle, tvDate, tvContent;
            ImageButton ibMore;
        }
        public NoteAdapter(Activity context, int resource) {
            super(context, resource);
            this.mContext = context;
            this.app = (AksaramayaApp) context.getApplication();
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView==null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.note_adapter, null);
                holder = new Holder();
                holder.tvTitle = (MocoTextView) convertView.findViewById(R.id.note_adapter_title);
                holder.tvDate = (MocoTextView) convertView.findViewById(R.id.note_adapter_tvDate);
                holder.tvContent = (MocoTextView) convertView.findViewById(R.id.note_adapter_tvContent);
                holder.ibMore = (ImageButton) convertView.findViewById(R.id.note_adapter_ibMore);
                // A focusable button inside a row stops the ListView from delivering row clicks,
                // so the button is made non-focusable to keep onItemClick working.
                holder.ibMore.setFocusable(false);
                holder.ibMore.setFocusableInTouchMode(false);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            
            Note note = getItem(position);
            holder.tvTitle.setText(note.getTitle().toUpperCase());
            holder.tvDate.setText(note.getElapsedTime());
            holder.tvContent.setText(note.getContent());
            
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                    case R.id.note_adapter_ibMore:
                        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                        
                        // note_menu is used when the connection is reachable, and the
                        // no-connection menu otherwise; the handler below acts on whichever delete
                        // and share items the inflated menu holds.
                        if (NoteAdapter.this.app.isConnReachable())
                            popupMenu.getMenuInflater().inflate(R.menu.note_menu, popupMenu.getMenu());
                        else
                            popupMenu.getMenuInflater().inflate(R.menu.note_menu_no_conn, popupMenu.getMenu());
                        
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                case R.id.note_menu_delete:
                                    // position is the final parameter captured when this row was
                                    // bound, so the action applies to the note at that position
                                    // when the item is chosen.
                                    deleteNote(getItem(position));
                                break;
                                case R.id.note_menu_share:
                                    app.shareLinkOrText((Activity) getContext(), getItem(position).getContent(), getItem(position).getTitle());
                                break;
                                }
                                // Returns true for every item, marking the click handled even for
                                // ids not matched above.
                                return true;
                            }
                        });
                        
                        popupMenu.show();
                        break;
                    }
                }
            };
            
            holder.ibMore.setOnClickListener(onClickListener);
            
            // Drawing the last row asks for the next page, but only once the list holds at least
            // PER_PAGE notes; loadMore then checks isLoading and totalResult. Example: with 10
            // notes shown, PER_PAGE at 10 and totalResult 25, drawing position 9 fetches the next
            // page.
            if (position==(getCount()-1) && getCount()>=app.PER_PAGE)
                loadMore();
            
            return convertView;
        }
    }
    
    /**
     * Clears the list and both counters so the next request is for page 1; a successful delete
     * uses this.
     */
    public void reload() {
        adapter.clear();
        currentPage = totalResult = 0;
        getNotes();
    }
    
    public void deleteNote(Note note) {
        // The progress dialog is dismissed in both callbacks: on success, on a server error code
        // and on a failed request.
        final ProgressFragment progress = ProgressFragment.newInstance("Deleting note");
        progress.show(getChildFragmentManager(), "delete-note");
        
        JSONObject params = new JSONObject();
        
        try {
            // The token is read from shared preferences under access_token; a JSONException here
            // is only printed, and the request is still sent.
            params.put("access_token", app.getSharedPreferences().getString("access_token", ""));
            params.put("note_id", note.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.dismiss();
                app.log(this, response.toString());
                try {
                    JSONObject meta = response.getJSONObject("meta");
                    
                    // Success reloads the whole list from page 1; any other code shows the
                    // server's error message as a toast.
                    if (meta.getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS)
                        reload();
                    else
                        app.shortToast(meta.getString(API.RESPONSE.ERROR_MESSAGE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only dismisses the progress dialog and prints the trace; the
                // list stays as it is.
                progress.dismiss();
                error.printStackTrace();
            }
        };
        
        JsonObjectRequest request = new JsonObjectRequest(
                com.android.volley.Request.Method.POST,
                app.getBaseUrl() + API.NOTE_DELETE_POST, 
                params, listener, errorListener);
        app.log(this, request.getUrl());
        app.getRequestQueue().add(request);
    }
    
    /**
     * The REQUEST_EDIT_NOTE result goes to the host activity's onActivityResult, since the
     * activity starts it.
     */
    public void viewNote(Note note) {
        Intent intent = new Intent(ownerActivity, NewNoteActivity.class);
        intent.putExtra("note", note);
        ownerActivity.startActivityForResult(intent, REQUEST_EDIT_NOTE);
    }
    
    void loadMore() {
        // Skips while a request is running or once every note the server counts is shown; for
        // example, 20 notes loaded with totalResult 20 stops paging.
        if (!isLoading && adapter.getCount()<totalResult)
            getNotes();
    }
    
    void beforeLoad() {
        isLoading = true;
        // Runs before currentPage is incremented, so the load-more text is hidden for the first
        // page and shown for later ones.
        tvLoadMore.setVisibility(currentPage<1?View.GONE: View.VISIBLE);
        tvEmpty.setVisibility(View.GONE);
    }
    
    void afterLoad() {
        isLoading = false;
        tvLoadMore.setVisibility(View.GONE);
        // Shows either the list or the empty text, chosen by whether the adapter holds any note.
        lvNotes.setVisibility(adapter.getCount()==0?View.GONE: View.VISIBLE);
        tvEmpty.setVisibility(adapter.getCount()==0?View.VISIBLE: View.GONE);
    }
}
