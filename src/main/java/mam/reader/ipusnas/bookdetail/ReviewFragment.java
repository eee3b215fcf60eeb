/*
 * Shows a book's reviews, with up to three inline comments each, in an expandable list, and lets
 * the signed-in user post, like, report and delete reviews and comments. getReviews fetches one
 * page at a time and populateReviews appends the parsed ReviewItems to the nested adapter. The
 * adapter's getGroupView calls loadMore when the last loaded group is drawn. Writes are
 * optimistic: add, addLike, cancelLike and delete change the in-memory items first, then send a
 * Volley POST, and on a non-success meta code or a network error they restore the earlier state
 * from the fragment's id-keyed maps. The hosting activity must implement ReviewFragmentListener,
 * which receives review and comment totals and vertical swipe gestures from the list.
 */
package mam.reader.ipusnas.bookdetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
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
import mam.reader.ipusnas.model.comment.Review;
import mam.reader.ipusnas.model.comment.ReviewItem;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.util.Constant;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the review screen, the fragment is its own click listener for the post button, its
 * own touch listener for the list (swipe detection) and the listener for alert dialogs it opens
 * from add.
 */
public class ReviewFragment extends Fragment implements AlertDialogFragment.AlertDialogFragmentListener, View.OnClickListener, View.OnTouchListener {

    /**
     * Host activity captured in onAttach; used to inflate rows, show dialogs and toasts, and open
     * user details.
     */
    private Activity ownerAct;
    private AksaramayaApp app;
    private View layout;
    private LinearLayout progressPanel;
    private ExpandableListView lvComments;
    private ImageView ivDefaultIcon;
    private MocoButton btnPost;
    private EditText etComment;
    private MocoTextView tvLoadMore;
    /**
     * Y positions in pixels of the last ACTION_DOWN and ACTION_UP on the list, compared in onTouch
     * to measure how far a swipe travelled.
     */
    float yStart, yEnd;
    /**
     * The host activity cast in onAttach; it receives the review and comment totals after each
     * page and the swipe callbacks.
     */
    ReviewFragmentListener listener;

    /**
     * True from the start of getReviews until its success or error listener runs; loadMore checks
     * it so scrolling does not queue a second page request while one is in flight.
     */
    boolean isLoading;
    /**
     * Read from the "bookid" argument in onCreate; sent as the key when fetching reviews and when
     * posting a new review.
     */
    private long bookId;

    /**
     * Total review count reported by the server for the last page loaded; loadMore stops fetching
     * once the adapter holds this many groups, and add raises and lowers it around an optimistic
     * insert.
     */
    int totalResult;

    /**
     * 0 means nothing has been loaded yet. getReviews pre-increments it while building the URL,
     * populateReviews overwrites it with the server's page number, and the error listener steps it
     * back by one.
     */
    int currentPage;

    CommentAdapterWithChilds adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.ownerAct = activity;
        this.app = (AksaramayaApp) ownerAct.getApplication();
        listener = (ReviewFragmentListener) ownerAct;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        bookId = getArguments().getLong("bookid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout and binds its views; the adapter is not created here but in
        // onViewCreated.
        layout = inflater.inflate(R.layout.review_frag, container,false);
        progressPanel = (LinearLayout) layout.findViewById(R.id.review_frag_progress);
        lvComments = (ExpandableListView) layout.findViewById(R.id.review_frag_lvReviews);
        ivDefaultIcon = (ImageView) layout.findViewById(R.id.review_frag_ivDefaultIcon);
        etComment = (EditText) layout.findViewById(R.id.review_fragment_etReview);
        // Making the review box focusable in touch mode lets a tap move focus into it so text can
        // be typed.
        etComment.setFocusableInTouchMode(true);
        etComment.setFocusable(true);
        tvLoadMore = (MocoTextView) layout.findViewById(R.id.review_frag_tvLoadMore);
        btnPost = (MocoButton) layout.findViewById(R.id.review_fragment_btnPost);
        // Routing list touches to onTouch is what lets the host hear about vertical swipes over
        // the reviews.
        lvComments.setOnTouchListener(this);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new CommentAdapterWithChilds();

        lvComments.setAdapter(adapter);

        // The default icon is shown by the list whenever the adapter has no groups, including
        // before the first page arrives.
        lvComments.setEmptyView(ivDefaultIcon);

        btnPost.setOnClickListener(this);

        // The adapter was just created empty, so this check always passes and every view creation
        // fetches from the current page; because onDestroyView calls clear, that is page 1.
        if (adapter.getGroupCount() == 0) {
            getReviews();
        }

    }

    /**
     * Requests the next page of reviews for bookId. On the first page the whole list is hidden
     * behind a progress panel; on later pages only the footer "load more" text is shown so
     * existing rows stay visible.
     */
    public void getReviews() {

        isLoading = true;

        // currentPage is still 0 before the first response and again after clear, so this branch
        // marks an initial or reloaded fetch.
        if (currentPage == 0) {

            progressPanel.setVisibility(View.VISIBLE);
            lvComments.setVisibility(View.GONE);

        } else {
            // Only shows the footer when there are already rows above it to load more after.
            if (currentPage > 0 && adapter.getGroupCount() > 0) {
                tvLoadMore.setVisibility(View.VISIBLE);
            }
        }

        // Hides every loading indicator whether or not the fragment is still attached, but parses
        // only when the activity is alive, since populateReviews touches the adapter and the host
        // listener.
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                isLoading = false;
                progressPanel.setVisibility(View.GONE);
                lvComments.setVisibility(View.VISIBLE);
                tvLoadMore.setVisibility(View.GONE);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    populateReviews(response);
                }
            }
        };

        // Any failure ends the loading state and shows the list again; stepping currentPage back
        // makes the pre-incremented URL below request the same page on the next attempt.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isLoading = false;
                progressPanel.setVisibility(View.GONE);
                lvComments.setVisibility(View.VISIBLE);
                tvLoadMore.setVisibility(View.GONE);

                // Kalau timeout ya load ulang
                currentPage--;
                // Only timeouts retry at once; for other errors isLoading is false again, so a
                // later loadMore from scrolling can repeat the same page.
                if (volleyError instanceof TimeoutError) {
                    getReviews();
                }
            }
        };

        // The page number is pre-incremented while the string is built, so from currentPage 0 the
        // request asks for page 1, and after page 2 has loaded it asks for page 3.
        JsonObjectRequest getReviewsReq = new JsonObjectRequest(app.getBaseUrl() + API.REVIEWS_INDEX_GET + "?access_token=" + app.getToken() + "&key=" + bookId + "&type=" + API.OBJECT_BOOK + "&page=" + (++currentPage) + "&per_page=" + app.PER_PAGE
                , null, successListener, errorListener);
        // Tagging lets these page requests be cancelled as a group through the request queue's
        // cancelAll(tag).
        getReviewsReq.setTag("get-reviews");
        app.getRequestQueue().add(getReviewsReq);

    }

    /**
     * Removes the user's like on a review or comment. updateCancelLike changes the item at once
     * and saves its earlier status by id; the POST then confirms it, and on any failure
     * rollbackCancelLike puts back the saved status and the count. For reviews position is -1 and
     * only parentPosition is used.
     */
    void cancelLike(final int what, final String type, final long id, final int parentPosition, final int position) {

        // Must run before the request is built, because rollbackCancelLike reads the status map
        // entry that this call writes.
        updateCancelLike(what, type, id, parentPosition, position);


        JSONObject params = new JSONObject();
        try {
            // The access token comes from shared preferences and falls back to an empty string
            // when none is stored.
            params.put("access_token", app.getSharedPreferences().getString("access_token", ""));
            params.put("type", type);
            params.put("key", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A successful HTTP reply still carries a meta code; only a non-success code undoes the
        // change and shows the first error message, while success keeps the optimistic state.
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                app.log(this, response.toString());

                try {
                    JSONObject meta = response.getJSONObject("meta");
                    if (meta.getInt(API.RESPONSE.CODE) != API.RESPONSE.SUCCESS) {
                        rollbackCancelLike(what, type, id, parentPosition, position);
                        app.shortToast(meta.getJSONArray(API.RESPONSE.ERROR_MESSAGE).getString(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        };

        // Network or HTTP failures always roll back the cancel and show the Volley error in a
        // dialog.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                rollbackCancelLike(what, type, id, parentPosition, position);
                app.showDialog(ownerAct, getString(R.string.failed), app.getVolleyError(volleyError));
            }
        };

        // Posting to the cancel endpoint with type and key identifies whether a review or a
        // comment loses the like.
        JsonObjectRequest likeReq = new JsonObjectRequest(Request.Method.POST, app.getBaseUrl() + API.LIKE_CANCEL_POST, params, successListener, errorListener);
        app.getRequestQueue().add(likeReq);

    }

    /**
     * Resets paging so the next getReviews behaves as a first load with the full progress panel,
     * and empties the adapter.
     */
    void clear(){
        currentPage = 0;
        totalResult=0;
        adapter.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clear();
    }

    /**
     * Drops everything loaded and fetches page 1 again.
     */
    void reloadComments() {
        clear();
        getReviews();
    }

    @Override
    public void onAlertDialogAction(int action) {

    }

    /**
     * Handles one page response. Only a success meta code with an object under "data" is used:
     * paging fields are taken from the server, each review is appended, and the host gets the
     * server's review total and the number of comments on this page only. For example, a page with
     * two reviews carrying 3 and 1 comments reports 4 comments.
     */
    private void populateReviews(JSONObject response) {

        if (response != null) {

            app.log(this, response.toString());

            ResponseParser responseParser = new ResponseParser(getActivity(), response);

            try {

                if (responseParser.getMeta().getInt("code") == API.RESPONSE.SUCCESS) {

                    if (response.optJSONObject("data") != null) {

                        currentPage = responseParser.getCurrentPage();
                        totalResult = responseParser.getTotalResult();

                        int totalComment = 0;

                        // Each appended review resets the adapter's reply-field flags and redraws
                        // the list, so reply boxes that were open close when a page arrives.
                        for (int i = 0; i < responseParser.getDataDataArray().length(); i++) {
                            ReviewItem reviewItem = ReviewItem.parse(responseParser.getDataDataArray().getJSONObject(i));

                            totalComment += reviewItem.getComments().size();

                            adapter.addReview(reviewItem);
                            adapter.notifyDataSetChanged();
                        }

                        // onRefreshReviews gets the overall total from pagination, not the number
                        // of rows loaded so far.
                        listener.onRefreshReviews(totalResult);
                        listener.onRefreshComments(totalComment);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

    }

    /**
     * Opens the tapped user's detail screen when signed in; otherwise starts login through the
     * host activity, so the login result goes to the activity rather than to this fragment.
     */
    void openUserDetail(User user) {
        if (app.isLoggedIn()) {
            app.openUserDetail(ownerAct, user);
        } else {
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivityForResult(loginIntent, AksaramayaApp.LOGIN_REQUEST_CODE);

        }
    }

    /**
     * Like status each review or comment had just before the user's last like, report or cancel,
     * keyed by its id; the rollback methods read these entries back, so the matching update method
     * must run first. A second action on the same id replaces the saved value.
     */
    Map<Long, Integer> reviewStatuses = new HashMap<>();
    Map<Long, Integer> commentStatuses = new HashMap<>();

    /**
     * Comments removed by delete, kept by comment id so they can be put back in place if the
     * server refuses or the request fails.
     */
    Map<Long, CommentItem> tmpCommentItems = new HashMap<>();

    /**
     * Original content of reviews that delete has marked as removed, keyed by review id, restored
     * if the delete does not go through.
     */
    Map<Long, String> tmpReviewStatuses = new HashMap<>();
    Map<Long, String> tmpCommentStatuses = new HashMap<>();

    /**
     * Two-level adapter: groups are ReviewItems and children are their CommentItems. Two separate
     * expansion states exist: the expand array controls whether each review's reply box is
     * visible, and each ReviewItem's own expand flag decides whether getGroupView expands or
     * collapses that group in the list.
     */
    class CommentAdapterWithChilds extends BaseExpandableListAdapter {

        /**
         * Request code used when opening CommentActivity; the activity is started from the host,
         * so the result is delivered there.
         */
        int SHOW_COMMENTS = 1;

        /**
         * Inside the adapter LIKE resolves to this field (1, the same value as the fragment's
         * LIKE), while REPORT resolves to the fragment's static value 2.
         */
        public int LIKE = 1, DISLIKE = 0;

        ArrayList<ReviewItem> reviewItems;

        /**
         * One flag per review position, all false after each reset; getGroupView reads it by
         * position, so its length must match the number of groups when rows are drawn.
         */
        boolean[] expand;

        /**
         * thumbUpInactive is loaded from the active like image and shown when the user has liked.
         * Both report drawables use the same flag image, so the report state is shown through the
         * report text instead.
         */
        Drawable thumbUp, thumbUpInactive, thumbDown, thumbDownInactive;

        /**
         * Resources are read here, so the adapter must be created while the fragment is attached,
         * as it is in onViewCreated.
         */
        public CommentAdapterWithChilds() {
            thumbUp = getResources().getDrawable(R.drawable.like);
            thumbUpInactive = getResources().getDrawable(R.drawable.like_active);
            thumbDown = getResources().getDrawable(R.drawable.flag);
            thumbDownInactive = getResources().getDrawable(R.drawable.flag);
            reviewItems = new ArrayList<>();
            // Starts with a zero-length array since there are no reviews yet.
            expand = new boolean[reviewItems.size()];
        }

        /**
         * Reallocates the flags to the current review count, which closes every open reply box,
         * then redraws.
         */
        void resetExpand() {
            expand = new boolean[reviewItems.size()];
            notifyDataSetChanged();
        }

        /**
         * Flips one reply box; position must be below the review count at the last reset or the
         * array access throws.
         */
        public void toggleExpand(int position) {
            expand[position] = !expand[position];
            notifyDataSetChanged();
        }

        /**
         * Appends a review and resizes the reply flags to match.
         */
        public void addReview(ReviewItem reviewItem) {
            reviewItems.add(reviewItem);
            resetExpand();
        }

        /**
         * Inserting shifts every later group's position by one; add uses index 0 so a new review
         * appears first.
         */
        public void insertReview(int idx,ReviewItem reviewItem) {
            reviewItems.add(idx, reviewItem);
            resetExpand();
        }

        /**
         * Appends to the end of that review's comment list and resets the reply flags.
         */
        public void addComment(int reviewPosition, CommentItem item) {
            ReviewItem reviewItem = reviewItems.get(reviewPosition);
            reviewItem.getComments().add(item);
            resetExpand();
        }

        /**
         * Positions at or past the review count are ignored. Setting the review's expand flag
         * makes getGroupView expand the group, so the inserted comment becomes visible.
         */
        public void insertComment(int reviewPosition, int idx,CommentItem item) {
            if (reviewPosition < getGroupCount()){
                reviewItems.get(reviewPosition).getComments().add(idx,item);
                reviewItems.get(reviewPosition).setExpand(true);
                notifyDataSetChanged();
            }
        }

        /**
         * No redraw happens here; the caller must call notifyDataSetChanged after removing.
         */
        public void deleteReview(int reviewPosition) {
            reviewItems.remove(reviewPosition);
        }

        /**
         * Like deleteReview, this leaves redrawing to the caller.
         */
        public void deleteComment(int reviewPosition, int commentPosition) {
            ReviewItem reviewItem = reviewItems.get(reviewPosition);
            reviewItem.getComments().remove(commentPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public CommentItem getChild(int groupPosition, int childPosition) {
            return reviewItems.get(groupPosition).getComments().get(childPosition);
        }

        /**
         * Child row view holder stored as the row's tag so reused rows skip findViewById.
         */
        class CommentItemHolder {
            ImageView ivAvatar;
            MocoTextView tvComment, tvDate, tvUsername, tvHasReport, tvTotalLike;
            View panelAction;
            ImageButton ibLike, ibDislike;
            MocoTextView btnDelete;
        }

        /**
         * Group row view holder, also stored as the row's tag.
         */
        class ReviewItemHolder {
            ImageView ivAvatar;
            EditText etReply;
            MocoTextView tvComment, tvDate, tvStripBeforeDelete, tvUsername,tvTotalLike;
            View panelReviewAction;
            MocoTextView btnComment,tvHasReported;
            MocoTextView btnDelete;
            MocoButton btnPreviousComments;
            ImageButton ibLike, ibDislike;

            boolean expandReply;
        }

        /**
         * Adapter-wide slot reassigned on each getChildView call; click listeners are built from
         * that call's final locals, not from this field.
         */
        CommentItemHolder commentItemHolder;

        ReviewItemHolder reviewItemHolder;

        @Override
        public View getChildView(final int parentPosition, final int position, final boolean isLastChild, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ownerAct).inflate(R.layout.comment_item, null);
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

            // Taking the holder from the tag works for both freshly inflated and recycled rows.
            commentItemHolder = (CommentItemHolder) convertView.getTag();

            final CommentItem comment = getChild(parentPosition, position);

            // Fallbacks used when the comment or its user lacks data: the app name plus a "user"
            // label, and "-" for text and time.
            String userName = getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.user);
            String content = "-";
            String time = "-";

            if (comment.getComment() != null) {
                if (comment.getComment().getComment() != null) {
                    content = comment.getComment().getComment();
                }
                if (comment.getComment().getCreated() != null) {
                    // Creation time is turned into relative text by the app helper.
                    time = app.getInterval(comment.getComment().getCreated());
                }
            }

            if (comment.getUser() != null) {
                if (comment.getUser().getName() != null) {
                    userName = comment.getUser().getName();
                }
            }

            // A missing avatar URL is passed as null so the loader shows the empty-URI image set
            // in the circle display option.
            if (comment.getUser() != null) {
                String avatar = comment.getUser().getAvatar();
                if (avatar != null) {
                    app.getUniversalImageLoader().displayImage(
                            avatar, commentItemHolder.ivAvatar,
                            app.getCircleDisplayOption(AksaramayaApp.USER_AVATAR),
                            app.getFirstAnimationDisplay());
                } else {
                    app.getUniversalImageLoader().displayImage(null, commentItemHolder.ivAvatar, app.getCircleDisplayOption(AksaramayaApp.USER_AVATAR));
                }
            }

            // Status 2 is what add gives an unsent comment, so its action panel stays hidden until
            // the server's copy replaces it.
            if (comment.getComment().getStatus() == 2) {
                commentItemHolder.panelAction.setVisibility(View.GONE);
            } else {
                commentItemHolder.panelAction.setVisibility(View.VISIBLE);
            }

            commentItemHolder.tvComment.setText(content);
            commentItemHolder.tvUsername.setText(userName);
            commentItemHolder.tvDate.setText(time);

            // Without like data the icons, count and report text keep whatever the recycled row
            // showed before.
            if (comment.getLike() != null) {

                // A liked comment shows the like_active image; a reported one shows the same flag
                // image but "reported" text.
                commentItemHolder.ibLike.setImageDrawable(comment.getLike().getHasLlike()== 1 ? thumbUpInactive : thumbUp);
                commentItemHolder.ibDislike.setImageDrawable(comment.getLike().getHasReport()==1 ? thumbDownInactive : thumbDown);

                commentItemHolder.tvTotalLike.setText(String.valueOf(comment.getLike().getTotalLikes()));
                commentItemHolder.tvHasReport.setText(comment.getLike().getHasReport() == 1 ? getResources().getString(R.string.reported) : getResources().getString(R.string.report));

                // A zero like count hides the number entirely instead of showing 0.
                commentItemHolder.tvTotalLike.setVisibility(comment.getLike().getTotalLikes()>0 ? View.VISIBLE: View.GONE);
            }

            // Ownership is checked against the stored "user_id" preference (0 when absent): the
            // user's own comment shows delete and hides report.
            if(comment.getUser() != null){
                app.log("COMMENT USER", comment.getUser().getId()+"");
                commentItemHolder.btnDelete.setVisibility( (comment.getUser().getId() == app.getSharedPreferences().getInt("user_id", 0))?View.VISIBLE:View.GONE);
                commentItemHolder.ibDislike.setVisibility( (comment.getUser().getId() == app.getSharedPreferences().getInt("user_id", 0))?View.GONE:View.VISIBLE);
                commentItemHolder.tvHasReport.setVisibility( (comment.getUser().getId() == app.getSharedPreferences().getInt("user_id", 0))?View.GONE:View.VISIBLE);
            }else{
                app.log(this,"user null");
                ReviewItem reviewItem = getGroup(parentPosition);
                app.log(this,reviewItem.getReview().getContent());
            }

            // Built per bind so each click carries this row's comment and its group and child
            // positions.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    switch (v.getId()) {
                        case R.id.comment_item_tvUser:
                            openUserDetail(comment.getUser());
                            break;
                        // Tapping like toggles: an existing like is cancelled, otherwise one is
                        // added; nothing happens when the comment has no like data.
                        case R.id.comment_item_ibLike:

                            if (app.isLoggedIn()) {
                                if (comment.getLike() != null) {
                                    if (comment.getLike().getHasLlike() == Like.STATUS_HAS_LIKE) {
                                        cancelLike(LIKE, API.OBJECT_COMMENT, comment.getComment().getId(), parentPosition, position);
                                    } else {
                                        addLike(LIKE, API.OBJECT_COMMENT, comment.getComment().getId(), parentPosition, position);

                                    }
                                }
                            } else {

                                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                getActivity().startActivityForResult(loginIntent, AksaramayaApp.LOGIN_REQUEST_CODE);
                            }
                            break;
                        // Reporting is one-way here: it is sent only when not yet reported, and
                        // there is no path to undo it.
                        case R.id.comment_item_ibDislike:

                            if (app.isLoggedIn()) {
                                if (comment.getLike() != null && comment.getLike().getHasReport() == 0) {
                                    addLike(REPORT, API.OBJECT_COMMENT, comment.getComment().getId(), parentPosition, position);
                                }
                            } else {

                                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                getActivity().startActivityForResult(loginIntent, AksaramayaApp.LOGIN_REQUEST_CODE);
                            }
                            break;
                        case R.id.comment_item_ivAvatar:
                            openUserDetail(comment.getUser());
                            break;
                        // Deleting a comment needs sign-in; the comment is removed at once and
                        // restored if the server refuses.
                        case R.id.comment_item_ibDelete:
                            if (app.isLoggedIn()) {
                                delete(API.OBJECT_COMMENT, comment.getComment().getId(), parentPosition, position);
                            } else {
                                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                getActivity().startActivityForResult(loginIntent, AksaramayaApp.LOGIN_REQUEST_CODE);
                            }
                            break;
                    }

                }
            };

            commentItemHolder.ivAvatar.setOnClickListener(onClickListener);
            commentItemHolder.tvUsername.setOnClickListener(onClickListener);
            commentItemHolder.ibLike.setOnClickListener(onClickListener);
            commentItemHolder.ibDislike.setOnClickListener(onClickListener);
            commentItemHolder.btnDelete.setOnClickListener(onClickListener);




            // Indenting child rows by a longer start padding sets comments visually under their
            // review.
            int padding_start = (int) getResources().getDimension(R.dimen.distance_very_long);
            int padding_small = (int) getResources().getDimension(R.dimen.distance_medium);
            convertView.setPadding(padding_start, padding_small, padding_small, padding_small);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // Only the latest three comments are shown inline
            if (reviewItems.get(groupPosition).getComments().size() > 3) {
                return 3;
            } else {
                return reviewItems.get(groupPosition).getComments().size();
            }
        }

        @Override
        public ReviewItem getGroup(int groupPosition) {
            return reviewItems.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return reviewItems.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        /**
         * Finds the review with the given id (add passes its temporary timestamp id) and swaps in
         * the server's Review, keeping the rest of the item. With no reviews it returns without
         * redrawing.
         */
        public void replaceReview(long reviewId,Review review){
            if (reviewItems != null && reviewItems.size()>0){
                for (ReviewItem item : reviewItems){
                    if (item.getReview().getId() == reviewId){
                        item.setReview(review);
                        break;
                    }
                }
            }else {
                return;
            }
            notifyDataSetChanged();
        }

        /**
         * Searches only within the given review's comments; an out-of-range review position throws
         * from getGroup.
         */
        public void replaceComment(int reviewPositon, long commentId,Comment comment){
            ArrayList<CommentItem> items = getGroup(reviewPositon).getComments();
            if (items != null){
                for (CommentItem item : items) {
                    if (item.getComment().getId() == commentId) {
                        item.setComment(comment);
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Breaking right after remove ends the for-each before its iterator runs again, which
         * would otherwise throw ConcurrentModificationException.
         */
        public void removeReviewItem(long reviewId){
            for (ReviewItem item : reviewItems){
                if (item.getReview().getId() == reviewId){
                    reviewItems.remove(item);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Same remove-then-break pattern within one review's comments; delete and add's failure
         * paths both use it.
         */
        public void removeCommentItem(int reviewPosition,long commenId){
            ArrayList<CommentItem> items = getGroup(reviewPosition).getComments();
            if (items != null){
                for (CommentItem item : items) {
                    if (item.getComment().getId() == commenId){
                        items.remove(item);
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public View getGroupView(final int position, final boolean isExpanded, View convertView, final ViewGroup viewGroup) {

            if (convertView == null) {
                convertView = LayoutInflater.from(ownerAct).inflate(R.layout.review_item, null);

                reviewItemHolder = new ReviewItemHolder();
                reviewItemHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.review_item_ivAvatar);
                reviewItemHolder.tvComment = (MocoTextView) convertView.findViewById(R.id.review_item_tvComment);
                reviewItemHolder.tvUsername = (MocoTextView) convertView.findViewById(R.id.review_item_tvUser);
                reviewItemHolder.tvDate = (MocoTextView) convertView.findViewById(R.id.review_item_tvDate);
                reviewItemHolder.panelReviewAction = convertView.findViewById(R.id.review_item_panel_action);
                reviewItemHolder.ibLike = (ImageButton) convertView.findViewById(R.id.review_item_ibLike);
                reviewItemHolder.ibDislike = (ImageButton) convertView.findViewById(R.id.review_item_ibDislike);
                reviewItemHolder.btnComment = (MocoTextView) convertView.findViewById(R.id.review_item_ibComment);
                reviewItemHolder.btnDelete = (MocoTextView) convertView.findViewById(R.id.review_item_ibDelete);
                reviewItemHolder.tvTotalLike = (MocoTextView) convertView.findViewById(R.id.review_item_tvTotalLike);
                reviewItemHolder.tvHasReported = (MocoTextView) convertView.findViewById(R.id.review_item_tvHasReport);
                reviewItemHolder.etReply = (EditText) convertView.findViewById(R.id.review_item_etReply);
                reviewItemHolder.btnPreviousComments = (MocoButton) convertView.findViewById(R.id.review_item_btnPreviousComment);
                convertView.setTag(reviewItemHolder);

            }

            reviewItemHolder = (ReviewItemHolder) convertView.getTag();

            final ReviewItem reviewItem = getGroup(position);

            String content = "-";
            String time = "-";
            // Fixed fallback name used when the review has no user name.
            String userName = "Moco User";

            if (reviewItem.getReview() != null) {
                if (reviewItem.getReview().getContent() != null) {
                    content = reviewItem.getReview().getContent();
                }
                if (reviewItem.getReview().getElapsedTime() != null) {
                    time = reviewItem.getReview().getElapsedTime();
                }
            }

            if (reviewItem.getUser() != null) {
                if (reviewItem.getUser().getName() != null) {
                    userName = reviewItem.getUser().getName();
                }
            }

            if (reviewItem.getUser() != null) {
                String avatar = reviewItem.getUser().getAvatar();
                if (avatar != null) {
                    app.getUniversalImageLoader().displayImage(
                            avatar, reviewItemHolder.ivAvatar,
                            app.getCircleDisplayOption(AksaramayaApp.USER_AVATAR),
                            app.getFirstAnimationDisplay());
                } else {
                    app.getUniversalImageLoader().displayImage(null, reviewItemHolder.ivAvatar, app.getCircleDisplayOption(AksaramayaApp.USER_AVATAR));
                }
            }

            // Status 2 marks an unsent review from add and hides its actions; status 3, set by
            // delete, leaves the panel visible but hides the delete button below.
            if (reviewItem.getReview().getStatus() == 2) {
                reviewItemHolder.panelReviewAction.setVisibility(View.GONE);
            } else {
                reviewItemHolder.panelReviewAction.setVisibility(View.VISIBLE);
            }

            reviewItemHolder.tvComment.setText(content);
            reviewItemHolder.tvUsername.setText(userName);
            // The date line is always rebuilt from the creation time through app.getInterval, not
            // from the elapsed-time text.
            reviewItemHolder.tvDate.setText(app.getInterval(reviewItem.getReview().getCreated()));
            // The comment button counts every comment on the review, not just the three shown
            // inline.
            reviewItemHolder.btnComment.setText(reviewItem.getComments().size() + " " + getResources().getString(R.string.comment_low));

            reviewItemHolder.ibLike.setImageDrawable(reviewItem.getLike().getHasLlike() == Like.STATUS_HAS_LIKE ? thumbUpInactive : thumbUp);
            // The report icon here reflects a dislike status on the like field, while the report
            // text below reflects hasReport.
            reviewItemHolder.ibDislike.setImageDrawable(reviewItem.getLike().getHasLlike() == Like.STATUS_HAS_DISLIKE ? thumbDownInactive : thumbDown);

            reviewItemHolder.tvHasReported.setText(reviewItem.getLike().getHasReport() == 1 ? getResources().getString(R.string.reported) : getResources().getString(R.string.report));
            reviewItemHolder.tvTotalLike.setText(String.valueOf(reviewItem.getLike().getTotalLikes()));

            reviewItemHolder.tvTotalLike.setVisibility(reviewItem.getLike().getTotalLikes()>0 ? View.VISIBLE: View.GONE);

            // Report controls are hidden for the user's own review using the "user_id" preference,
            // while delete compares with the active user object and also requires that the review
            // is not already marked deleted.
            reviewItemHolder.ibDislike.setVisibility( (reviewItem.getUser().getId() == app.getSharedPreferences().getInt("user_id", 0))?View.GONE:View.VISIBLE);
            reviewItemHolder.tvHasReported.setVisibility( (reviewItem.getUser().getId() == app.getSharedPreferences().getInt("user_id", 0))?View.GONE:View.VISIBLE);
            reviewItemHolder.btnDelete.setVisibility( (reviewItem.getUser().getId() == app.getActiveUser().getId() &&  reviewItem.getReview().getStatus() != 3)?View.VISIBLE:View.GONE);


            // The previous comments button appears only with four or more comments and counts the
            // ones not shown inline; for example 7 comments give a label for 4 previous comments.
            if (reviewItem.getComments() != null && reviewItem.getComments().size() > 0) {
                if (reviewItem.getComments().size() < 4) {
                    reviewItemHolder.btnPreviousComments.setVisibility(View.GONE);
                } else {
                    reviewItemHolder.btnPreviousComments.setVisibility(View.VISIBLE);
                    reviewItemHolder.btnPreviousComments.setText(getResources().getString(R.string.see) + " " + (reviewItem.getComments().size() - 3) + " " + getResources().getString(R.string.previous_comments));
                }
            } else {
                reviewItemHolder.btnPreviousComments.setVisibility(View.GONE);
            }

            // Built per bind so each click acts on this row's review and position; child rows have
            // their own listener.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    switch (v.getId()) {
                        case R.id.review_item_tvUser:
                            openUserDetail(reviewItem.getUser());
                            break;
                        // Like toggles as for comments, passing -1 as the child position since
                        // reviews have none.
                        case R.id.review_item_ibLike:
                            if (app.isLoggedIn()) {
                                if (reviewItem.getLike().getHasLlike() == Like.STATUS_HAS_LIKE) {
                                    cancelLike(LIKE, API.OBJECT_REVIEW, reviewItem.getReview().getId(), position, -1);
                                } else {
                                    addLike(LIKE, API.OBJECT_REVIEW, reviewItem.getReview().getId(), position, -1);

                                }
                            } else {

                                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                getActivity().startActivityForResult(loginIntent, AksaramayaApp.LOGIN_REQUEST_CODE);

                            }
                            break;
                        case R.id.review_item_ibDislike:
                            if (app.isLoggedIn()) {
                                // A review can be reported only once from here; an already
                                // reported review ignores the tap.
                                if(reviewItem.getLike().getHasReport() ==0){
                                    addLike(REPORT, API.OBJECT_REVIEW, reviewItem.getReview().getId(), position, -1);
                                }
                            } else {

                                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                getActivity().startActivityForResult(loginIntent, AksaramayaApp.LOGIN_REQUEST_CODE);

                            }
                            break;
                        case R.id.review_item_ivAvatar:
                            openUserDetail(reviewItem.getUser());
                            break;
                        // Both the comment count and the previous comments button open the full
                        // comment screen for this review.
                        case R.id.review_item_ibComment:

                            if (app.isLoggedIn()) {
                                goToComments(reviewItem.getReview().getId());
                            } else {

                                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                getActivity().startActivityForResult(loginIntent, AksaramayaApp.LOGIN_REQUEST_CODE);

                            }
                            break;
                        case R.id.review_item_btnPreviousComment:
                            if (app.isLoggedIn()) {
                                goToComments(reviewItem.getReview().getId());
                            } else {

                                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                getActivity().startActivityForResult(loginIntent, AksaramayaApp.LOGIN_REQUEST_CODE);

                            }
                            break;
                        // Delete marks the review removed locally and sends the request; see
                        // delete for the restore path.
                        case R.id.review_item_ibDelete:
                            if (app.isLoggedIn()) {
                                delete(API.OBJECT_REVIEW, reviewItem.getReview().getId(), position, -1);
                            } else {

                                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                getActivity().startActivityForResult(loginIntent, AksaramayaApp.LOGIN_REQUEST_CODE);

                            }
                            break;
                    }

                }
            };

            reviewItemHolder.ivAvatar.setOnClickListener(onClickListener);
            reviewItemHolder.tvUsername.setOnClickListener(onClickListener);
            reviewItemHolder.tvDate.setOnClickListener(onClickListener);
            reviewItemHolder.tvComment.setOnClickListener(onClickListener);

            // Reads the reply flag by group position, which relies on resetExpand having sized the
            // array to the current number of groups.
            reviewItemHolder.etReply.setVisibility(expand[position] ? View.VISIBLE :View.GONE);

            reviewItemHolder.ibLike.setOnClickListener(onClickListener);
            reviewItemHolder.ibDislike.setOnClickListener(onClickListener);
            reviewItemHolder.btnComment.setOnClickListener(onClickListener);
            reviewItemHolder.btnDelete.setOnClickListener(onClickListener);
            reviewItemHolder.btnPreviousComments.setOnClickListener(onClickListener);


            // Enter on key-down posts the reply as a comment on this review and consumes the key
            // so no newline is typed; add clears the box and rejects empty text.
            reviewItemHolder.etReply.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) ){
                        EditText reply = (EditText)v;
                        String content = reply.getText().toString();
                        add(API.OBJECT_REVIEW, reply, reviewItem.getReview().getId(), position);
                        return true;
                    }
                    return false;
                }
            });

            // The item's expand flag drives the list: insertComment sets it so a new comment
            // shows, and toggleReview flips it. The parent is cast to ExpandableListView, which is
            // the only parent this adapter is set on.
            if (reviewItem.isExpand()){
                final ExpandableListView mExpandableListView = (ExpandableListView)viewGroup;
                mExpandableListView.expandGroup(position);
                reviewItemHolder.etReply.setFocusable(true);
                reviewItemHolder.etReply.setFocusableInTouchMode(true);
            }else {
                final ExpandableListView mExpandableListView = (ExpandableListView)viewGroup;
                mExpandableListView.collapseGroup(position);
            }


            // Paging starts from the last loaded row, and only when at least a full page is
            // present; for example if PER_PAGE were 20, drawing position 19 of 20 groups calls
            // loadMore.
            if (position + 1 == getGroupCount() && getGroupCount() >= app.PER_PAGE) {
                loadMore();
            }


            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        // Toggle by position.
        void toggleParent(ExpandableListView parent, int groupPosition) {

            if (parent.isGroupExpanded(groupPosition)) {
                parent.collapseGroup(groupPosition);
            } else {
                parent.expandGroup(groupPosition);

            }

        }

        /**
         * Flips the review's own expand flag; the redraw then expands or collapses the group in
         * getGroupView.
         */
        void toggleReview(int position){
            ReviewItem item = reviewItems.get(position);
            item.setExpand(!item.isExpand());
            notifyDataSetChanged();
        }


        /**
         * Passes the review id as an int extra named "review_id" and starts CommentActivity from
         * the host activity.
         */
        public void goToComments(long review_id) {
            Intent intent = new Intent(getActivity(), CommentActivity.class);
            intent.putExtra("review_id", (int)review_id);
            getActivity().startActivityForResult(intent, SHOW_COMMENTS);
        }

        /**
         * Empties the reviews and redraws; the reply flags keep their old length until the next
         * reset.
         */
        public void clear() {
            reviewItems.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Fetches another page only when no page request is running and fewer reviews are loaded than
     * the server's total; with 0 loaded and totalResult 0 nothing happens.
     */
    void loadMore() {

        if (!isLoading && adapter.getGroupCount() < totalResult) {
            getReviews();
        }
    }

    /**
     * Action codes passed as what: 1 for like and 2 for report; the branches that test for 0 treat
     * it as a dislike, matching the adapter's DISLIKE value.
     */
    static int LIKE = 1, REPORT = 2;

    /**
     * Applies a like or report to the local item before the server answers, saving the prior like
     * status by id for rollbackLike. Like sets liked, clears report and adds one like. Report
     * clears the like and sets report, removing that like from the count; for example a liked
     * review with 5 likes becomes unliked, reported, with 4.
     */
    void updateLike(final int what, final String type, final long id, final int parentPosition, final int position) {

        if (what == LIKE) {
            if (type.equalsIgnoreCase(API.OBJECT_REVIEW)) {

                ReviewItem reviewItem = adapter.getGroup(parentPosition);
                // Saved before the status changes so a failed request can put it back.
                reviewStatuses.put(id, reviewItem.getLike().getHasLlike() );
                reviewItem.getLike().setHasLlike(1);
                reviewItem.getLike().setHasReport(0);
                reviewItem.getLike().setTotalLikes(reviewItem.getLike().getTotalLikes()+1);

            } else {

                CommentItem commentItem = adapter.getChild(parentPosition, position);

                commentStatuses.put(id, commentItem.getLike().getHasLlike() );
                commentItem.getLike().setHasLlike(1);
                commentItem.getLike().setHasReport(0);
                commentItem.getLike().setTotalLikes(commentItem.getLike().getTotalLikes()+1);

            }
        } else if (what == REPORT) {

            if (type.equalsIgnoreCase(API.OBJECT_REVIEW)) {

                ReviewItem reviewItem = adapter.getGroup(parentPosition);

                reviewStatuses.put(id, reviewItem.getLike().getHasLlike() );

                // Only a review the user had liked loses a like when reported, so the count never
                // drops for a review that was not liked.
                if (reviewItem.getLike().getHasLlike() == 1){
                    reviewItem.getLike().setTotalLikes(reviewItem.getLike().getTotalLikes()-1);
                }
                reviewItem.getLike().setHasReport(1);
                reviewItem.getLike().setHasLlike(0);

            } else {

                CommentItem commentItem = adapter.getChild(parentPosition, position);

                commentStatuses.put(id, commentItem.getLike().getHasLlike() );
                if (commentItem.getLike().getHasLlike() == 1){
                    commentItem.getLike().setTotalLikes(commentItem.getLike().getTotalLikes()-1);
                }

                commentItem.getLike().setHasReport(1);
                commentItem.getLike().setHasLlike(0);
            }
        } else if (what == 0) {

            if (type.equalsIgnoreCase(API.OBJECT_REVIEW)) {
                ReviewItem reviewItem = adapter.getGroup(parentPosition);
                reviewStatuses.put(id, reviewItem.getLike().getHasLlike() );
                reviewItem.getLike().setHasLlike(Like.STATUS_HAS_DISLIKE);
                reviewItem.getLike().setTotalDislikes(reviewItem.getLike().getTotalDislikes()+1);
            } else {
                CommentItem commentItem = adapter.getChild(parentPosition, position);
                commentStatuses.put(id, commentItem.getLike().getHasLlike() );
                commentItem.getLike().setHasLlike(Like.STATUS_HAS_DISLIKE);
                commentItem.getLike().setTotalDislikes(commentItem.getLike().getTotalDislikes()+1);
            }
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * Reverses the user's like or dislike locally before the server answers, saving the earlier
     * status by id for rollbackCancelLike; for example a liked comment with 5 likes becomes
     * unliked with 4.
     */
    void updateCancelLike(final int what, final String type, final long id, final int parentPosition, final int position) {

        if (what == LIKE) {
            if (type.equalsIgnoreCase(API.OBJECT_REVIEW)) {
                ReviewItem reviewItem = adapter.getGroup(parentPosition);

                reviewStatuses.put(id, reviewItem.getLike().getHasLlike() );

                reviewItem.getLike().setHasLlike(Like.STATUS_NONE);
                reviewItem.getLike().setTotalLikes(reviewItem.getLike().getTotalLikes()-1);
            } else {
                CommentItem commentItem = adapter.getChild(parentPosition, position);
                commentStatuses.put(id, commentItem.getLike().getHasLlike() );
                commentItem.getLike().setHasLlike(Like.STATUS_NONE);
                commentItem.getLike().setTotalLikes(commentItem.getLike().getTotalLikes()-1);
            }
        } else if (what == 0) {

            if (type.equalsIgnoreCase(API.OBJECT_REVIEW)) {
                ReviewItem reviewItem = adapter.getGroup(parentPosition);

                reviewStatuses.put(id, reviewItem.getLike().getHasLlike() );

                reviewItem.getLike().setHasLlike(Like.STATUS_NONE);
                reviewItem.getLike().setTotalDislikes(reviewItem.getLike().getTotalDislikes()-1);
            } else {
                CommentItem commentItem = adapter.getChild(parentPosition, position);
                commentStatuses.put(id, commentItem.getLike().getHasLlike() );
                commentItem.getLike().setHasLlike(Like.STATUS_NONE);
                commentItem.getLike().setTotalDislikes(commentItem.getLike().getTotalDislikes()-1);
            }
        }


        adapter.notifyDataSetChanged();

    }

    /**
     * Undoes updateLike after a failed request using the status saved by id; the saved entry must
     * exist, since unboxing a missing Integer throws. A failed like goes back to the old status
     * with one like fewer, for example 6 back to 5.
     */
    void rollbackLike(final int what, final String type, final long id, final int parentPosition, final int position) {

        if (what == LIKE) {

            if (type.equalsIgnoreCase(API.OBJECT_REVIEW)) {

                ReviewItem reviewItem = adapter.getGroup(parentPosition);
                reviewItem.getLike().setHasLlike(reviewStatuses.get(id));
                reviewItem.getLike().setTotalLikes(reviewItem.getLike().getTotalLikes()-1);

            } else {

                CommentItem commentItem = adapter.getChild(parentPosition, position);
                commentItem.getLike().setHasLlike(commentStatuses.get(id));
                commentItem.getLike().setTotalLikes(commentItem.getLike().getTotalLikes()-1);
                // Comments also get their report flag cleared, which updateLike had already set to
                // 0 for a like.
                commentItem.getLike().setHasReport(0);
            }
        } else if (what == REPORT) {

            if (type.equalsIgnoreCase(API.OBJECT_REVIEW)) {

                ReviewItem reviewItem = adapter.getGroup(parentPosition);
                reviewItem.getLike().setHasReport(0);
                reviewItem.getLike().setHasLlike(reviewStatuses.get(id));
                // A failed report on a review that had been liked gives back the like that
                // updateLike removed, for example 4 back to 5.
                if (reviewStatuses.get(id) == 1) {
                    reviewItem.getLike().setTotalLikes(reviewItem.getLike().getTotalLikes()+1);
                }


            } else {

                CommentItem commentItem = adapter.getChild(parentPosition, position);
                commentItem.getLike().setHasReport(0);
                commentItem.getLike().setHasLlike(commentStatuses.get(id));
                if (commentStatuses.get(id) == 1) {
                    commentItem.getLike().setTotalLikes(commentItem.getLike().getTotalLikes()+1);
                }
            }

        } else if (what == 0) {

            if (type.equalsIgnoreCase(API.OBJECT_REVIEW)) {
                ReviewItem reviewItem = adapter.getGroup(parentPosition);
                reviewItem.getLike().setHasLlike(reviewStatuses.get(id));
                reviewItem.getLike().setTotalDislikes(reviewItem.getLike().getTotalDislikes()-1);
            } else {
                CommentItem commentItem = adapter.getChild(parentPosition, position);
                commentItem.getLike().setHasLlike(commentStatuses.get(id));
                commentItem.getLike().setTotalDislikes(commentItem.getLike().getTotalDislikes()-1);
            }
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * Undoes updateCancelLike after a failed cancel: puts the saved status back and re-adds the
     * count that was removed, for example 4 back to 5 likes.
     */
    void rollbackCancelLike(final int what, final String type, final long id, final int parentPosition, final int position) {

        if (what == LIKE) {
            if (type.equalsIgnoreCase(API.OBJECT_REVIEW)) {
                ReviewItem reviewItem = adapter.getGroup(parentPosition);
                reviewItem.getLike().setHasLlike(reviewStatuses.get(id));
                reviewItem.getLike().setTotalLikes(reviewItem.getLike().getTotalLikes()+1);
            } else {
                // Cancel like buat comment
                CommentItem commentItem = adapter.getChild(parentPosition, position);
                commentItem.getLike().setHasLlike(commentStatuses.get(id));
                commentItem.getLike().setTotalLikes(commentItem.getLike().getTotalLikes()+1);
            }
        } else if (what == 0) {

            if (type.equalsIgnoreCase(API.OBJECT_REVIEW)) {
                ReviewItem reviewItem = adapter.getGroup(parentPosition);
                reviewItem.getLike().setHasLlike(reviewStatuses.get(id));
                reviewItem.getLike().setTotalDislikes(reviewItem.getLike().getTotalDislikes()+1);
            } else {
                CommentItem commentItem = adapter.getChild(parentPosition, position);
                commentItem.getLike().setHasLlike(commentStatuses.get(id));
                commentItem.getLike().setTotalDislikes(commentItem.getLike().getTotalDislikes()+1);
            }
        }

        adapter.notifyDataSetChanged();

    }


    /**
     * Adds a like or a report. The item is changed at once by updateLike, then the request is
     * posted to the like or report endpoint; on a non-success meta code or network error
     * rollbackLike restores the earlier state. Any what other than LIKE or REPORT returns before a
     * request is sent.
     */
    void addLike(final int what, final String type, final long id, final int parentPosition, final int position) {

        final String activityName = what == LIKE ? getResources().getString(R.string.like) : getResources().getString(R.string.report);

        // Runs before the request exists so the tap shows immediately and the saved status is in
        // place for a rollback.
        updateLike(what, type, id, parentPosition, position);

        JSONObject params = new JSONObject();
        try {
            params.put("access_token", app.getSharedPreferences().getString("access_token", ""));
            params.put("type", type);
            params.put("key", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only a non-success meta code rolls back and shows the first error message as a toast.
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                app.log(this, response.toString());

                try {
                    JSONObject meta = response.getJSONObject("meta");
                    if (meta.getInt(API.RESPONSE.CODE) != API.RESPONSE.SUCCESS) {
                        rollbackLike(what, type, id, parentPosition, position);
                        Toast.makeText(ownerAct, meta.getJSONArray(API.RESPONSE.ERROR_MESSAGE).getString(0), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Rolls back on any network failure; the dialog needs resources, so it is shown only while
        // the fragment is attached.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                rollbackLike(what, type, id, parentPosition, position);
                if (isAdded())
                    app.showDialog(ownerAct, getResources().getString(R.string.failed), app.getVolleyError(volleyError));
            }
        };

        // The endpoint is chosen by action: like and report each post to their own URL.
        String addLikePostUrl = "";
        if (what == LIKE) {
            addLikePostUrl = app.getBaseUrl() + API.LIKE_ADD_POST;
        } else if (what == REPORT) {
            addLikePostUrl = app.getBaseUrl() + API.LIKE_REPORT_POST;
        } else {
            return;
        }

        JsonObjectRequest likeReq = new JsonObjectRequest(Request.Method.POST, addLikePostUrl, params, successListener, errorListener);
        app.log(this, likeReq.getUrl());
        app.getRequestQueue().add(likeReq);

    }

    /**
     * Posts a new review (type OBJECT_BOOK) or a comment on the review at parentPosition. A
     * placeholder with a timestamp id and status 2 is shown at once; on success its content is
     * replaced with the server's copy by that id, and on failure the typed text is put back and
     * the placeholder removed.
     */
    public void add(final String type, final EditText editText, long relatedKey, final int parentPosition) {

        final String content = editText.getText().toString();

        // An empty field shows a toast and sends nothing; text made only of spaces still passes.
        if (content == null || content.length() <= 0) {
            app.shortToast("Empty field");
            return;
        }

        // Temporary id used only to find the placeholder again when the reply or error arrives.
        final long tmpId = System.currentTimeMillis();

        // The field is cleared before sending; both failure paths restore the text so the user can
        // retry.
        editText.setText("");
        // Label used only in the error toast below.
        final String method = type == API.OBJECT_BOOK ? "adding review" : "adding comment";

        if (type.equalsIgnoreCase(API.OBJECT_BOOK)) {

            // Counting the new review keeps loadMore's comparison with the loaded group count in
            // step.
            totalResult++;

            ReviewItem newItem = new ReviewItem();
            Review newReview = new Review();
            newReview.setId(tmpId);
            newReview.setKey(bookId);
            // Status 2 hides the action panel, so the unsent review cannot be liked, reported or
            // deleted yet.
            newReview.setStatus(2);
            // Karena hardcode key get berdasarkan book, maka buku pasti book
            newReview.setType("Book");
            newReview.setContent(content);
            newReview.setElapsedTime("just now");
            newReview.setUserId(app.getActiveUser().getId());
            newItem.setReview(newReview);
            newItem.setComments(new ArrayList<CommentItem>());
            newItem.setLike(new Like());
            newItem.setUser(app.getActiveUser());

            // Inserting at the top shifts all existing group positions by one and closes any open
            // reply boxes.
            adapter.insertReview(0,newItem);
            // Scrolls to the top so the new review is visible.
            lvComments.smoothScrollToPosition(0);

        } else {

            CommentItem newItem = new CommentItem();
            Comment newComment = new Comment();
            newComment.setId(tmpId);
            newComment.setComment(content);
            newComment.setElapsedTime("just now");
            newComment.setType("Review");
            // The comment's key is the parent review's id, taken from the adapter group at
            // parentPosition.
            newComment.setKey(adapter.getGroup(parentPosition).getReview().getId());
            newComment.setStatus(2);
            newComment.setUserId(app.getActiveUser().getId());
            newItem.setComment(newComment);
            newItem.setLike(new Like());
            newItem.setUser(app.getActiveUser());
            // Inserted as the first comment so it falls inside the three shown inline, and the
            // review is expanded to show it.
            adapter.insertComment(parentPosition,0,newItem);
        }

        JSONObject params = new JSONObject();

        try {
            // The token comes from preferences under the shared constant key; reviews send their
            // text as "content" and comments as "comment".
            params.put("access_token", app.getSharedPreferences().getString(Constant.ACCESS_TOKEN, ""));
            params.put("type", type);
            params.put("key", relatedKey);
            if (type.equalsIgnoreCase(API.OBJECT_BOOK))
                params.put("content", content);
            else if (type == API.OBJECT_REVIEW)
                params.put("comment", content);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On a success code the placeholder's content is replaced with the server's parsed copy;
        // any other code restores the text, undoes the counters, removes the placeholder and
        // offers a retry dialog.
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    JSONObject meta = response.getJSONObject(API.RESPONSE.META);
                    if (meta.getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS) {

                        if (type.equalsIgnoreCase(API.OBJECT_BOOK)) {
                            // Only the Review part is replaced, so the placeholder keeps its user,
                            // empty like data and empty comment list; the host is told the number
                            // of loaded groups.
                            ReviewItem reviewItem = ReviewItem.parse(response.getJSONObject(API.RESPONSE.DATA));
                            adapter.replaceReview(tmpId, reviewItem.getReview());
                            listener.onRefreshReviews(adapter.getGroupCount());
                        } else {
                            // The reply's "comment" object is parsed and only that Comment is
                            // swapped into the placeholder with the temporary id.
                            CommentItem commentItem = new CommentItem();
                            commentItem.setComment(Comment.parse(response.getJSONObject(API.RESPONSE.DATA).getJSONObject("comment")));
                            adapter.replaceComment(parentPosition, tmpId, commentItem.getComment());
                        }

                    } else {
                        // Puts the typed text back so it can be sent again.
                        editText.setText(content);

                        totalResult--;

                        if (type.equals(API.OBJECT_BOOK)){
                            adapter.removeReviewItem(tmpId);
                        }else{
                            adapter.removeCommentItem(parentPosition,tmpId );
                        }

                        // Shown only while attached; passing this fragment as the listener routes
                        // the dialog's action to onAlertDialogAction.
                        if (isAdded())
                            app.showAlertDialog(getActivity(),ReviewFragment.this,1,getResources().getString(R.string.failed),
                                    getResources().getString(R.string.your_comment_has_not_been_send),
                                    getResources().getString(R.string.try_again));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // A network failure undoes the same things as a rejected post but reports through a long
        // toast instead of a dialog.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                editText.setText(content);

                totalResult--;

                if (type.equals(API.OBJECT_BOOK)){
                    adapter.removeReviewItem(tmpId);
                }else{
                    adapter.removeCommentItem(parentPosition,tmpId );
                }

                app.longToast("Problem " + method + " , " + app.getVolleyError(volleyError));
            }
        };


        // Reviews and comments post to different endpoints.
        String addCommentPostUrl = "";
        if (type.equalsIgnoreCase(API.OBJECT_BOOK))
            addCommentPostUrl = app.getBaseUrl() + API.REVIEW_ADD_POST;
        else
            addCommentPostUrl = app.getBaseUrl() + API.COMMEND_ADD_POST;

        JsonObjectRequest commentReq = new JsonObjectRequest(Request.Method.POST, addCommentPostUrl, params, successListener, errorListener);
        // Tagged so pending posts can be cancelled together through the queue.
        commentReq.setTag("add");
        app.log(this, commentReq.getUrl());
        app.getRequestQueue().add(commentReq);

    }

    /**
     * Deletes a review or comment. A review is kept in the list but its text is replaced and its
     * status set to 3, which hides its delete button; a comment is removed and stored by id. If
     * the server refuses or the request fails, the review gets its text back with status 1, or the
     * comment is reinserted at its old position.
     */
    void delete(final String type, final long id, final int parentPosition, final int position) {

        if (type.equalsIgnoreCase(API.OBJECT_REVIEW)) {

            ReviewItem reviewItem = adapter.getGroup(parentPosition);
            // Saving the original text first is what lets both failure paths restore it.
            tmpReviewStatuses.put(id, reviewItem.getReview().getContent() );
            adapter.getGroup(parentPosition).getReview().setContent("This review has been deleted");
            adapter.getGroup(parentPosition).getReview().setStatus(3);
            adapter.notifyDataSetChanged();

        } else {

            CommentItem commentItem = adapter.getChild(parentPosition, position);
            tmpCommentItems.put(id,commentItem);


            // Removal is by comment id within the review, so the position is needed only for
            // putting the comment back.
            adapter.removeCommentItem(parentPosition,id);
        }
        adapter.notifyDataSetChanged();

        JSONObject params = new JSONObject();
        try {
            params.put("access_token", app.getSharedPreferences().getString("access_token", ""));
            // The id goes under "review_id" or "comment_id" depending on what is deleted.
            if (type.equalsIgnoreCase(API.OBJECT_REVIEW)) {
                params.put("review_id", id);
            } else if (type.equalsIgnoreCase(API.OBJECT_COMMENT)) {
                params.put("comment_id", id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only a non-success meta code restores the item; success keeps the local change.
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                app.log(this, response.toString());

                try {
                    JSONObject meta = response.getJSONObject("meta");
                    if (meta.getInt(API.RESPONSE.CODE) != API.RESPONSE.SUCCESS) {
                        if (type.equalsIgnoreCase(API.OBJECT_REVIEW)) {
                            adapter.getGroup(parentPosition).getReview().setContent(tmpReviewStatuses.get(id));
                            adapter.getGroup(parentPosition).getReview().setStatus(1);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.insertComment(parentPosition,position,tmpCommentItems.get(id));
                        }
                        // Here the error message is read as a plain string value from meta.
                        Toast.makeText(ownerAct, meta.getString(API.RESPONSE.ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        };

        // A network failure restores the review text or the comment and shows an error dialog.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                if (type.equalsIgnoreCase(API.OBJECT_REVIEW)) {
                    adapter.getGroup(parentPosition).getReview().setContent(tmpReviewStatuses.get(id));
                    adapter.getGroup(parentPosition).getReview().setStatus(1);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.insertComment(parentPosition,position,tmpCommentItems.get(id));
                }
                app.showDialog(ownerAct, getString(R.string.error_occured), app.getVolleyError(volleyError));
            }
        };

        String deleteUrl = "";
        if (type.equalsIgnoreCase(API.OBJECT_REVIEW)) {
            deleteUrl = app.getBaseUrl() + API.REVIEW_DELETE_POST;
        } else {
            deleteUrl = app.getBaseUrl() + API.COMMENT_DELETE_POST;
        }


        // Both kinds of delete are sent as POST requests with a JSON body.
        JsonObjectRequest likeReq = new JsonObjectRequest(Request.Method.POST, deleteUrl, params, successListener, errorListener);

        app.log(this, likeReq.getUrl());

        app.getRequestQueue().add(likeReq);

    }

    @Override
    public void onClick(View v) {
        if (app.isLoggedIn()) {
            add(API.OBJECT_BOOK, etComment, bookId, -1);
        } else {

            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivityForResult(loginIntent, AksaramayaApp.LOGIN_REQUEST_CODE);
        }

    }

    /**
     * Callbacks the host activity must provide: loaded review and comment totals, and swipe up or
     * down over the list.
     */
    public interface ReviewFragmentListener {
        void onRefreshReviews(int total);

        void onRefreshComments(int total);

        void onScrollUpReview();

        void onScrollDownReview();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                app.log(this,"DOWN");
                yStart = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                app.log(this,"UP");
                yEnd = event.getY();
                if (yEnd < yStart){
                    if ((yStart - yEnd)> 150){
                        listener.onScrollUpReview();
                    }
                }else{
                    if (yEnd>yStart){
                        if ((yEnd - yStart)> 300){
                            listener.onScrollDownReview();
                        }
                    }

                }

                break;
        }
        return false;

    }
}
