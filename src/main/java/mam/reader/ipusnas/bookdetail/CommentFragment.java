/*
 * Shows the comments for one object, identified by the "type" and "key" arguments, and lets a
 * logged-in user post, like, report, cancel a like or delete. Comments arrive page by page:
 * getComments fetches the next page, and getView calls loadMore when the last row is drawn. Every
 * write action changes the list first and then sends a Volley JSON request; on failure the change
 * is undone from values saved beforehand (commentStatuses, tmpCommentMsg, the captured text and
 * temporary id). Results and vertical swipes on the list go to the host activity through
 * CommentFragmentListener.
 */
package mam.reader.ipusnas.bookdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.fragment.AlertDialogFragment;
import mam.reader.ipusnas.login.LoginActivity;
import mam.reader.ipusnas.model.comment.Comment;
import mam.reader.ipusnas.model.comment.CommentItem;
import mam.reader.ipusnas.model.comment.Like;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself is the send-button click listener, the list touch listener and the
 * alert-dialog listener. The host activity must implement CommentFragmentListener, because
 * onAttach casts it.
 */
public class CommentFragment extends Fragment implements View.OnKeyListener, AlertDialogFragment.AlertDialogFragmentListener, View.OnClickListener, View.OnTouchListener {
    /**
     * Y coordinates recorded by onTouch on ACTION_DOWN and ACTION_UP; their difference decides the
     * swipe direction.
     */
    float yStart, yEnd;
    Activity mActivity;
    AksaramayaApp app;
    CommentAdapter adapter;
    /**
     * Total count reported by the server. addComment raises it by one and its failure paths lower
     * it again, so loadMore can compare it with the adapter's row count.
     */
    int totalResult;
    EditText etComment;
    CommentItem newComment;
    ProgressBar progress;
    MocoTextView tvLoadMore;
    ListView lv;
    MocoButton btnSend;
    /**
     * Identifies the commented object. It is sent with every list, post, like and cancel request.
     */
    long key;
    String type;
    /**
     * True from the start of getComments until its response or error arrives; loadMore checks it
     * to avoid queueing a second page request.
     */
    boolean isLoading;
    /**
     * Last page requested or loaded. It is 0 before any load, is incremented while the URL is
     * built, and is overwritten by the server's page number on success.
     */
    int currentPage;
    int tempStatus;
    CommentFragmentListener listener;
    /**
     * Keyed by comment id. Holds the like or report flag as it was before an optimistic change,
     * for the rollback methods. Likes and reports share this map, so a later action on the same id
     * replaces the saved value.
     */
    Map<Long, Integer> commentStatuses = new HashMap<Long, Integer>();
    /**
     * Original text of a comment while its delete request is pending, keyed by id, so a failed
     * delete can put it back.
     */
    Map<Long, String> tmpCommentMsg = new HashMap<Long, String>();
    /**
     * Action codes passed to addLike and its helpers. The switch statements below use the literals
     * 0, 1 and 2, which match DISLIKE, LIKE and REPORT.
     */
    static int LIKE = 1;
    static int DISLIKE = 0;
    static int REPORT = 2;
    /**
     * When true, a successful post finishes the host activity.
     */
    boolean closeAfterComment;
    View layout;
    /**
     * Layout for the fragment; the optional "resource" argument replaces it.
     */
    int res = R.layout.comment_fragment;

    ImageView ivDefaultIcon;
    /**
     * When false, onViewCreated loads nothing, and the owner must call getComments or reload
     * itself.
     */
    boolean autoLoad = true;

    @Override
    public void onAttach(Activity activity) {
        // Runs before onCreate and onCreateView, so app, mActivity and listener are set before any
        // view or request code uses them.
        super.onAttach(activity);
        app = (AksaramayaApp) activity.getApplication();
        mActivity = activity;
        listener = (CommentFragmentListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present. "type" and "key" are read without a check, so a missing key
        // gives 0; the other entries are optional and keep the field defaults.
        type = getArguments().getString("type");
        key = getArguments().getLong("key");
        if (getArguments().containsKey("resource")) {
            res = getArguments().getInt("resource");
        }
        if (getArguments().containsKey("closeAfterComment"))
            closeAfterComment = getArguments().getBoolean("closeAfterComment");
        if (getArguments().containsKey("autoLoad")) {
            autoLoad = getArguments().getBoolean("autoLoad");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching, then given MATCH_PARENT in both directions,
        // whatever the XML root declares.
        layout = inflater.inflate(res, container, false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);

        progress = (ProgressBar) layout.findViewById(R.id.comment_fragment_progress);
        lv = (ListView) layout.findViewById(R.id.comment_fragment_list);
        ivDefaultIcon = (ImageView) layout.findViewById(R.id.comment_fragment_ivDefaultIcon);

        etComment = (EditText) layout.findViewById(R.id.comment_fragment_etComment);

        btnSend = (MocoButton) layout.findViewById(R.id.comment_fragment_btnPost);
        btnSend.setOnClickListener(this);

        // A new, empty adapter is created each time the view is created; rows come only from
        // getComments and addComment.
        adapter = new CommentAdapter(mActivity, R.layout.comment_item);
        lv.setAdapter(adapter);

        tvLoadMore = (MocoTextView) layout.findViewById(R.id.comment_fragment_tvLoadMore);

        // Swipe detection sits on the list. onTouch returns false, so the list still scrolls
        // normally.
        lv.setOnTouchListener(this);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the first page once the views exist, because the callbacks write to progress,
        // ivDefaultIcon and the adapter.
        if (autoLoad) {
            getComments();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets paging so that, when the view is created again, currentPage starts at 0 and the
        // next request asks for page 1.
        clear();
    }

    void clear() {
        // Empties the list and resets both counters. isLoading is left as it is, so a response
        // still in flight will update them when it returns.
        adapter.clear();
        currentPage = 0;
        totalResult = 0;
    }

    public void getComments() {
        // Set before the request is queued, so a loadMore triggered while rows render is ignored.
        isLoading = true;

        // This check runs before the increment in the URL. On the first load currentPage is 0 and
        // the spinner stays hidden; with 1 (first page loaded), it shows while page 2 is fetched.
        if (currentPage == 1) {
            progress.setVisibility(View.VISIBLE);
        }

        // The "load more" label appears only when the stored page is 2 or higher, that is from the
        // page-3 request on, and only when rows already exist.
        if (currentPage > 1 && adapter.getCount() > 0) {
            tvLoadMore.setVisibility(View.VISIBLE);
        }

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Both indicators are hidden whichever was shown, and the loading guard is
                // released before parsing.
                progress.setVisibility(View.GONE);
                tvLoadMore.setVisibility(View.GONE);
                isLoading = false;
                ResponseParser parser = new ResponseParser(mActivity, response);
                try {
                    // A response counts as successful only when meta.code equals the API success
                    // code; any other code shows the empty-state icon and leaves the paging values
                    // unchanged.
                    boolean success = parser.getMeta().getInt("code") == API.RESPONSE.SUCCESS;
                    if (success) {
                        // Server paging values replace the local ones, so the local pre-increment
                        // is corrected by what the server says it returned.
                        currentPage = parser.getCurrentPage();
                        totalResult = parser.getTotalResult();

                        // Each entry is parsed and appended in server order. An empty page shows
                        // the empty-state icon even when earlier pages already filled the list.
                        if (parser.getDataDataArray().length() > 0) {
                            for (int i = 0; i < parser.getDataDataArray().length(); i++) {
                                CommentItem item = CommentItem.Parse(parser.getDataDataArray().getJSONObject(i));
                                adapter.add(item);
                            }
                        } else {
                            ivDefaultIcon.setVisibility(View.VISIBLE);
                        }

                        // The listener receives the server's total, not the number of rows
                        // currently shown.
                        listener.onDoneLoadingComments(parser.getTotalResult());

                        // After the first page the list scrolls to its last row; with 10 rows it
                        // scrolls to position 9.
                        if (currentPage == 1) lv.smoothScrollToPosition(adapter.getCount() - 1);
                    } else {
                        ivDefaultIcon.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                tvLoadMore.setVisibility(View.GONE);
                isLoading = false;
                // Undoes the increment made while building the URL, so a retry asks for the same
                // page. A timeout retries at once, and each further timeout retries again.
                currentPage--;
                if (error instanceof TimeoutError) {
                    getComments();
                }
            }
        };
        // ++currentPage is evaluated while the string is built, so from 0 the URL asks for page=1.
        // The token comes from app.getToken(), while the write requests below read it from shared
        // preferences.
        JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl() + API.COMMENTS_INDEX_GET + "?access_token=" + app.getToken()
                + "&type=" + type + "&key=" + key + "&per_page=" + app.PER_PAGE + "&page=" + (++currentPage), null, success, error);
        // Queued on the application's shared Volley queue; Volley delivers both callbacks on the
        // main thread, which lets them touch views directly.
        app.getRequestQueue().add(request);
    }

    /**
     * Handles only ENTER key-down in the comment field and consumes it by returning true; every
     * other key returns false and reaches the field normally.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (v.getId() == R.id.comment_fragment_etComment) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        addComment(etComment);
                        return true;
                    default:
                        break;
                }
            }
        }
        return false;
    }

    void addComment(EditText et) {
        final String text = et.getText().toString();
        // Current time in milliseconds serves as a temporary id. The callbacks capture it to find
        // this row again with adapter.replace or adapter.remove.
        final long randomId = System.currentTimeMillis();

        // buat comment dummy
        newComment = new CommentItem();
        Comment c = new Comment();
        c.setId(randomId);
        c.setComment(text);
        c.setElapsedTime("just now");
        c.setType(type);
        c.setKey(key);
        // Status 2 marks the row as still being sent; getView hides its action panel.
        c.setStatus(2);
        // Assumes an active user; the send button reaches this only after the isLoggedIn check in
        // onClick.
        c.setUserId(app.getActiveUser().getId());
        newComment.setComment(c);

        Like like = new Like();
        newComment.setLike(like);

        User user = app.getActiveUser();
        newComment.setUser(user);

        adapter.add(newComment);
        // Keeps totalResult in step with the extra row so loadMore's count comparison still holds.
        totalResult++;
        // The field is cleared at once; both failure paths write the captured text back.
        et.setText("");// reset
        JSONObject params = new JSONObject();
        try {
            // The key/type/comment body goes as JSON; the token is read from shared preferences
            // with an empty default.
            params.put("access_token", app.getSharedPreferences().getString("access_token", ""));
            params.put("key", key);
            params.put("type", type);
            params.put("comment", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Final copy so the anonymous callbacks can restore the text into the same field.
        final EditText et2 = et;

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                app.log(this, response.toString());
                ResponseParser parser = new ResponseParser(mActivity, response);

                // parser.check() decides success here, unlike getComments, which reads meta.code
                // itself.
                if (parser.check()) { //success
                    ivDefaultIcon.setVisibility(View.GONE);

                    try {
                        // The server's Comment object replaces the one in the optimistic row,
                        // found by the temporary id; the row keeps its user and like objects.
                        Comment newComment = Comment.parse(parser.getDataObject().getJSONObject("comment"));

                        adapter.replace(randomId, newComment);
                        // Reports the adapter's row count rather than the server total.
                        listener.onDoneLoadingComments(adapter.getCount());
                        if (closeAfterComment) getActivity().finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Rejected by the server: the text goes back into the field, the count and the
                    // optimistic row are removed, and a dialog is shown.
                    et2.setText(text);
                    totalResult--;
                    adapter.remove(randomId);
                    if (isAdded()) { // memastikan bahwa fragment ini udah added ke activity.
                        // Dialog id 4 goes to onAlertDialogAction, which does nothing, so the
                        // button only closes the dialog.
                        app.showAlertDialog(getActivity(), CommentFragment.this, 4, getResources().getString(R.string.failed)
                                , getResources().getString(R.string.your_comment_has_not_been_send), getResources().getString(R.string.try_again));
                    }
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                app.log(this, error.toString());
                // Network failure takes the same rollback as a rejection, but shows a long toast
                // with the app's Volley error text instead of a dialog.
                et2.setText(text);
                totalResult--;
                adapter.remove(randomId);
                app.longToast(app.getVolleyError(error));
            }
        };
        // With a non-null body this Volley constructor sends a POST. The override sends only the
        // Content-Type header.
        JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl() + API.COMMEND_ADD_POST, params, success, error) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");

                return headers;
            }
        };
        app.log(this, request.getUrl());
        app.getRequestQueue().add(request);
    }

    /**
     * Starts paging over: the list is emptied, counters reset, and page 1 requested.
     */
    void reload() {
        clear();
        getComments();
    }

    /**
     * Optimistic part of addLike. The previous flag is saved first: hasLike for LIKE, hasReport
     * for REPORT, nothing for DISLIKE. Example: a LIKE on a comment with 3 likes and hasLike 0
     * saves 0, then sets totalLikes 4, hasLike 1, hasReport 0.
     */
    void updateLike(final int like, final String type, final long key, int pos) {
        CommentItem item = adapter.getItem(pos);
        if (like == LIKE) {
            commentStatuses.put(key, item.getLike().getHasLlike());
        } else if (like == REPORT) {
            commentStatuses.put(key, item.getLike().getHasReport());
        }

        switch (like) {
            case 0:
                item.getLike().setHasLlike(Like.STATUS_HAS_DISLIKE);
                item.getLike().setTotalDislikes(item.getLike().getTotalDislikes() + 1);
                break;
            case 1:
                item.getLike().setTotalLikes(item.getLike().getTotalLikes() + 1);
                item.getLike().setHasLlike(1);
                item.getLike().setHasReport(0);
                break;
            case 2:
                // A report also withdraws the user's own like: hasLike 1 with 5 likes becomes 4
                // likes, hasLike 0, hasReport 1.
                if (item.getLike().getHasLlike() == 1) {
                    item.getLike().setTotalLikes(item.getLike().getTotalLikes() - 1);
                }
                item.getLike().setHasLlike(0);
                item.getLike().setHasReport(1);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reverses updateLike after a failure, reading the saved flag from commentStatuses. DISLIKE
     * returns before anything changes. LIKE restores hasLike and takes one like back off; REPORT
     * restores hasReport only.
     */
    void rollbackLike(final int like, final String type, final long key, int pos) {
        CommentItem item = adapter.getItem(pos);

        if (like == LIKE) {
            item.getLike().setHasLlike(commentStatuses.get(key));
        } else if (like == REPORT) {
            item.getLike().setHasReport(commentStatuses.get(key));
        } else {
            return;
        }

        switch (like) {
            case 0:
                item.getLike().setTotalDislikes(item.getLike().getTotalDislikes() - 1);
                break;
            case 1:
                item.getLike().setHasLlike(commentStatuses.get(key));
                item.getLike().setTotalLikes(item.getLike().getTotalLikes() - 1);
                break;
            case 2:
                item.getLike().setHasReport(commentStatuses.get(key));
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Optimistic part of cancelLike. It always saves hasLike, then clears it and lowers the
     * matching total; e.g. LIKE on 4 likes gives 3 likes and STATUS_NONE.
     */
    void updateCancelLike(final int like, final String type, final long key, int pos) {
        CommentItem item = adapter.getItem(pos);
        commentStatuses.put(key, item.getLike().getHasLlike());

        switch (like) {
            case 0:
                item.getLike().setHasLlike(Like.STATUS_NONE);
                item.getLike().setTotalDislikes(item.getLike().getTotalDislikes() - 1);
                break;
            case 1:
                item.getLike().setHasLlike(Like.STATUS_NONE);
                item.getLike().setTotalLikes(item.getLike().getTotalLikes() - 1);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reverses updateCancelLike: the saved flag comes back and one is added to the matching total,
     * e.g. 3 likes back to 4.
     */
    void rollbackCancelLike(final int like, final String type, final long key, int pos) {
        CommentItem item = adapter.getItem(pos);
        item.getLike().setHasLlike(commentStatuses.get(key));

        switch (like) {
            case 0:
                item.getLike().setTotalDislikes(item.getLike().getTotalDislikes() + 1);
                break;
            case 1:
                item.getLike().setTotalLikes(item.getLike().getTotalLikes() + 1);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Applies the change to the row first, then POSTs to the like or report endpoint. position is
     * captured, so the rollbacks in the callbacks act on whatever row sits at that index when the
     * response arrives.
     */
    void addLike(final int like, final String type, final long key, final int position) {
        String action = (like == LIKE) ? getResources().getString(R.string.like) : getResources().getString(R.string.report);
        type.equalsIgnoreCase(API.OBJECT_REVIEW);

        // The row updates before the request exists, so the icon and count change at tap time.
        updateLike(like, type, key, position);

        JSONObject params = new JSONObject();
        try {
            params.put("access_token", app.getSharedPreferences().getString("access_token", ""));
            params.put("type", type);
            params.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                app.log(this, response.toString());
                try {
                    // On success only meta is read. A non-success code rolls back and toasts the
                    // first entry of the error-message array.
                    JSONObject meta = response.getJSONObject("meta");
                    boolean success = meta.getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS;
                    if (!success) {
                        rollbackLike(like, type, key, position);
                        String msg = meta.getJSONArray(API.RESPONSE.ERROR_MESSAGE).getString(0);
                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A network error rolls back the same way and shows a dialog with the app's Volley
                // error text.
                rollbackLike(like, type, key, position);
                app.showDialog(mActivity, getString(R.string.error_occured), app.getVolleyError(error));
            }
        };

        String url = null;
        // Only LIKE and REPORT have an endpoint; any other code returns here without queueing a
        // request.
        if (like == LIKE) {
            url = app.getBaseUrl() + API.LIKE_ADD_POST;
        } else if (like == REPORT) {
            url = app.getBaseUrl() + API.LIKE_REPORT_POST;
        } else {
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, params, success, error);
        app.log(this, request.getUrl());
        app.getRequestQueue().add(request);

    }

    /**
     * Marks the row as deleted before the request: the text is saved to tmpCommentMsg, status
     * becomes 3 and the text becomes the "deleted" string. On failure, status 1 and the saved text
     * are put back at the captured position.
     */
    void delete(String objectType, long key, int pos) {
        String label = objectType.equalsIgnoreCase(API.OBJECT_REVIEW) ? "Deleting review" : "Deleting comment";
        final int position = pos;
        final long id = key;

        CommentItem item = adapter.getItem(position);
        tmpCommentMsg.put(key, item.getComment().getComment());
        // Status 3 makes getView hide the delete button for this row.
        adapter.getItem(position).getComment().setStatus(3);
        adapter.getItem(position).getComment().setComment(this.getResources().getString(R.string.this_comment_has_been_deleted));
        adapter.notifyDataSetChanged();

        JSONObject params = new JSONObject();
        try {
            params.put("access_token", app.getSharedPreferences().getString("access_token", ""));
            // The id goes under review_id or comment_id depending on objectType; any other type
            // sends only the token.
            if (objectType.equalsIgnoreCase(API.OBJECT_REVIEW)) {
                params.put("review_id", key);
            } else if (objectType.equalsIgnoreCase(API.OBJECT_COMMENT)) {
                params.put("comment_id", key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                app.log(this, response.toString());
                try {
                    JSONObject meta = response.getJSONObject("meta");
                    boolean success = meta.getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS;

                    if (!success) {
                        // Rejected by the server: the row is restored and the server's message
                        // toasted, read here as a plain string.
                        adapter.getItem(position).getComment().setStatus(1);
                        adapter.getItem(position).getComment().setComment(tmpCommentMsg.get(id));
                        adapter.notifyDataSetChanged();
                        String msg = meta.getString(API.RESPONSE.ERROR_MESSAGE);
                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Network failure restores the row and shows a dialog titled with the label chosen
                // from objectType above.
                adapter.getItem(position).getComment().setStatus(1);
                adapter.getItem(position).getComment().setComment(tmpCommentMsg.get(id));
                adapter.notifyDataSetChanged();
                app.showDialog(mActivity, "Problem " + label, app.getVolleyError(error));
            }
        };

        // Any objectType other than a review goes to the comment delete endpoint.
        String url = objectType.equalsIgnoreCase(API.OBJECT_REVIEW) ? app.getBaseUrl() + API.REVIEW_DELETE_POST : app.getBaseUrl() + API.COMMENT_DELETE_POST;
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, params, success, error);
        app.getRequestQueue().add(request);
    }

    /**
     * Sends an un-like after updateCancelLike has changed the row. A non-success code rolls back
     * silently; a network error rolls back and shows a dialog.
     */
    void cancelLike(final int like, final String type, final long key, final int position) {
        updateCancelLike(like, type, key, position);

        JSONObject params = new JSONObject();
        try {
            params.put("access_token", app.getSharedPreferences().getString("access_token", ""));
            params.put("type", type);
            params.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                app.log(this, response.toString());
                try {
                    JSONObject meta = response.getJSONObject("meta");
                    boolean success = meta.getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS;

                    if (!success) {
                        rollbackCancelLike(like, type, key, position);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                rollbackCancelLike(like, type, key, position);
                app.showDialog(mActivity, getString(R.string.error_occured), app.getVolleyError(error));
            }
        };

        // Same JSON body as addLike, POSTed to the cancel endpoint.
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, app.getBaseUrl() + API.LIKE_CANCEL_POST, params, success, error);
        app.getRequestQueue().add(request);

    }

    /**
     * List adapter for comment rows. Its field initialisers call the fragment's getResources, so
     * it can only be built while the fragment is attached, as in onCreateView. Its public LIKE and
     * DISLIKE hide the outer fields with the same values; the click listener below uses this LIKE
     * (1).
     */
    class CommentAdapter extends ArrayAdapter<CommentItem> {
        CommentItemHolder commentItemHolder;
        public int LIKE = 1;
        public int DISLIKE = 0;
        /**
         * Icons chosen in getView. A liked row shows like_active; both report icons use the same
         * flag drawable.
         */
        Drawable thumbUp = getResources().getDrawable(R.drawable.like);
        Drawable thumbUpInactive = getResources().getDrawable(R.drawable.like_active);
        Drawable thumbDown = getResources().getDrawable(R.drawable.flag);
        Drawable thumbDownInactive = getResources().getDrawable(R.drawable.flag);
        int paddingShort = (int) getResources().getDimension(R.dimen.distance_short);
        int paddingMedium = (int) getResources().getDimension(R.dimen.distance_medium);
        View.OnClickListener onClickListener;

        public CommentAdapter(Context context, int resource) {
            super(context, resource);
        }

        /**
         * Linear scan for the first row whose comment id equals key. It swaps that row's Comment
         * and stops; if nothing matches the list is only redrawn.
         */
        public void replace(long key, Comment newComment) {
            for (int i = 0; i < getCount(); i++) {
                CommentItem item = (CommentItem) getItem(i);
                if (item.getComment().getId() == key) {
                    item.setComment(newComment);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Overload taking a long id, used with addComment's temporary id; the removal itself goes
         * through ArrayAdapter.remove(item).
         */
        public void remove(long key) {
            for (int i = 0; i < getCount(); i++) {
                CommentItem item = (CommentItem) getItem(i);
                if (item.getComment().getId() == key) {
                    remove(item);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Uses the view-holder pattern: the holder is built once per inflated row, stored as the
         * view's tag and read back on reuse, so the findViewById lookups run only for new rows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent, so the row's root layout parameters from XML are not
                // applied.
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.comment_item, null);
                commentItemHolder = new CommentItemHolder();
                commentItemHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.comment_item_ivAvatar);
                commentItemHolder.tvComment = (MocoTextView) convertView.findViewById(R.id.comment_item_tvComment);
                commentItemHolder.tvUsername = (MocoTextView) convertView.findViewById(R.id.comment_item_tvUser);
                commentItemHolder.tvDate = (MocoTextView) convertView.findViewById(R.id.comment_item_tvDate);
                commentItemHolder.panelAction = convertView.findViewById(R.id.comment_item_panel_action);
                commentItemHolder.ibLike = (ImageButton) convertView.findViewById(R.id.comment_item_ibLike);
                commentItemHolder.ibDislike = (ImageButton) convertView.findViewById(R.id.comment_item_ibDislike);
                commentItemHolder.btnDelete = (MocoTextView) convertView.findViewById(R.id.comment_item_ibDelete);
                commentItemHolder.tvTotalLike = (MocoTextView) convertView.findViewById(R.id.comment_item_tvTotalLike);
                commentItemHolder.tvHasReport = (MocoTextView) convertView.findViewById(R.id.comment_item_tvHasReport);

                convertView.setTag(commentItemHolder);
            }
            commentItemHolder = (CommentItemHolder) convertView.getTag();

            final CommentItem comment = getItem(position);

            // Fallback name used when the comment has no user or no name; it is null if the
            // fragment is already detached.
            String username = isAdded() ? getResources().getString(R.string.user) + " " + getResources().getString(R.string.app_name) : null;
            String date = "-";
            String commentMsg = "-";
            if (comment.getComment() != null) {
                commentMsg = comment.getComment().getComment() != null ? comment.getComment().getComment() : "-";
                // The date comes from the created field through app.getInterval. Optimistic rows
                // set only elapsedTime, so they show "-" until replace swaps in the server's
                // Comment.
                date = comment.getComment().getCreated() != null ? app.getInterval(comment.getComment().getCreated()) : "-";
            }

            username = comment.getUser() != null && comment.getUser().getName() != null ? comment.getUser().getName() : username;

            commentItemHolder.tvComment.setText(commentMsg);
            commentItemHolder.tvUsername.setText(username);
            commentItemHolder.tvDate.setText(date);

            if (comment.getUser() != null) {
                String avatar = comment.getUser().getAvatar();
                app.getUniversalImageLoader().displayImage(avatar, commentItemHolder.ivAvatar, app.getCircleDisplayOption(AksaramayaApp.USER_AVATAR), app.getFirstAnimationDisplay());
            }

            if (comment.getComment().getStatus() == 2) { // comment still being sent
                commentItemHolder.panelAction.setVisibility(View.GONE);
            } else {
                commentItemHolder.panelAction.setVisibility(View.VISIBLE);
            }

            if (comment.getLike() != null) {
                // A liked row shows the like_active drawable; any other state shows the plain like
                // drawable.
                commentItemHolder.ibLike.setImageDrawable((comment.getLike().getHasLlike() == Like.STATUS_HAS_LIKE) ? thumbUpInactive : thumbUp);
                commentItemHolder.ibDislike.setImageDrawable((comment.getLike().getHasReport() == 1) ? thumbDownInactive : thumbDown);

                commentItemHolder.tvTotalLike.setText(String.valueOf(comment.getLike().getTotalLikes()));
                // Guarded because getResources needs an attached fragment.
                if (isAdded()) {
                    commentItemHolder.tvHasReport.setText((comment.getLike().getHasReport() == 1) ? getResources().getString(R.string.reported) : getResources().getString(R.string.report));
                }
                commentItemHolder.tvTotalLike.setVisibility((comment.getLike().getTotalLikes() > 0) ? View.VISIBLE : View.GONE);
            }

            if (comment.getUser() != null) {
                // Delete shows only for the current user's own comments that are not already
                // marked deleted (status 3); the user id is read from shared preferences with
                // default 0. The report button and label are hidden on the user's own comments.
                commentItemHolder.btnDelete.setVisibility((comment.getUser().getId() == app.getSharedPreferences().getInt("user_id", 0) && comment.getComment().getStatus() != 3) ? View.VISIBLE : View.GONE);
                commentItemHolder.tvHasReport.setText((comment.getLike().getHasReport() == 1) ? getResources().getString(R.string.reported) : getResources().getString(R.string.report));
                commentItemHolder.tvTotalLike.setVisibility((comment.getLike().getTotalLikes() > 0) ? View.VISIBLE : View.GONE);
                commentItemHolder.ibDislike.setVisibility((comment.getUser().getId() == app.getSharedPreferences().getInt("user_id", 0)) ? View.GONE : View.VISIBLE);
                commentItemHolder.tvHasReport.setVisibility((comment.getUser().getId() == app.getSharedPreferences().getInt("user_id", 0)) ? View.GONE : View.VISIBLE);
            }

            // A new listener is made for each getView call, capturing this row's position and
            // item; all five clickable views share it.
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.comment_item_ibLike:
                            if (app.isLoggedIn()) {
                                if (comment.getLike() != null)
                                    if (comment.getLike().getHasLlike() == Like.STATUS_HAS_LIKE) {
                                        tempStatus = comment.getLike().getHasLlike();
                                        cancelLike(LIKE, API.OBJECT_COMMENT, comment.getComment().getId(), position);
                                    } else {
                                        addLike(LIKE, API.OBJECT_COMMENT, comment.getComment().getId(), position);
                                    }
                            } else {
                                Intent i = new Intent(getActivity(), LoginActivity.class);
                                getActivity().startActivityForResult(i, AksaramayaApp.LOGIN_REQUEST_CODE);
                            }
                            break;
                        case R.id.comment_item_ibDislike:
                            if (app.isLoggedIn()) {
                                if (comment.getLike() != null)
                                    if (comment.getLike().getHasReport() == 0)
                                        addLike(REPORT, API.OBJECT_COMMENT, comment.getComment().getId(), position);
                            } else {
                                Intent i = new Intent(getActivity(), LoginActivity.class);
                                getActivity().startActivityForResult(i, AksaramayaApp.LOGIN_REQUEST_CODE);
                            }
                            break;
                        case R.id.comment_item_ibDelete:
                            if (app.isLoggedIn()) {
                                delete(API.OBJECT_COMMENT, comment.getComment().getId(), position);
                            } else {
                                Intent i = new Intent(getActivity(), LoginActivity.class);
                                getActivity().startActivityForResult(i, AksaramayaApp.LOGIN_REQUEST_CODE);
                            }
                            break;
                        case R.id.comment_item_tvUser:
                        case R.id.comment_item_ivAvatar:
                            // Avatar and name both open the user's detail, which itself checks
                            // login.
                            openUserDetail(comment.getUser());
                            break;
                    }
                }
            };

            commentItemHolder.ivAvatar.setOnClickListener(onClickListener);
            commentItemHolder.tvUsername.setOnClickListener(onClickListener);
            commentItemHolder.ibLike.setOnClickListener(onClickListener);
            commentItemHolder.ibDislike.setOnClickListener(onClickListener);
            commentItemHolder.btnDelete.setOnClickListener(onClickListener);

            // Drawing the last row asks for the next page once the list holds at least a full
            // page. With PER_PAGE 10 and 10 rows, showing position 9 calls loadMore.
            if (position == getCount() - 1 && getCount() >= app.PER_PAGE) loadMore();

            return convertView;
        }

        /**
         * Overload taking an int position; int arguments resolve here, long ones to remove(long).
         */
        public void remove(int pos) {
            remove(getItem(pos));
        }

        /**
         * Cached child views of one row, stored as the row view's tag.
         */
        class CommentItemHolder {
            MocoTextView tvComment, tvUsername, tvDate, tvHasReport;
            ImageView ivAvatar;
            MocoTextView btnDelete, tvTotalLike;
            ImageButton ibLike, ibDislike;
            View panelAction;
        }
    }

    /**
     * Fetches only when no request is running and fewer rows are shown than the total: 20 of 35
     * fetches the next page, 35 of 35 does nothing.
     */
    void loadMore() {
        app.log(this, "is Loading " + (isLoading ? "ES" : "NOT"));
        app.log(this, adapter.getCount() + " / " + totalResult);
        if (!isLoading && adapter.getCount() < totalResult) getComments();
    }

    /**
     * Logged-out users are sent to the login screen instead of the profile.
     */
    void openUserDetail(User user) {
        if (app.isLoggedIn()) {
            app.openUserDetail(mActivity, user);
        } else {
            Intent i = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivityForResult(i, AksaramayaApp.LOGIN_REQUEST_CODE);
        }
    }

    /**
     * Implemented by the host activity: it receives comment totals and the swipe directions
     * detected in onTouch.
     */
    public interface CommentFragmentListener {
        public void onDoneLoadingComments(int totalComment);

        public void onScrollUpComment();

        public void onScrollDownComment();
    }

    @Override
    public void onAlertDialogAction(int key) {
    }

    @Override
    public void onClick(View v) {
        if (app.isLoggedIn()) {
            addComment(etComment);
        } else {
            Intent i = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivityForResult(i, AksaramayaApp.LOGIN_REQUEST_CODE);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        app.log(this, "on touch");
        final int touchAction = event.getAction();
        switch (touchAction) {
            case MotionEvent.ACTION_DOWN:
                app.log(this, "DOWN");
                yStart = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                app.log(this, "UP");
                yEnd = event.getY();

                if (yEnd < yStart) {
                    if (yStart - yEnd > 150) listener.onScrollUpComment();
                } else if (yEnd > yStart) {
                    if (yEnd - yStart > 300) {
                        listener.onScrollDownComment();
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Returns null until onCreateView has run.
     */
    public CommentAdapter getAdapter() {
        return adapter;
    }
}
