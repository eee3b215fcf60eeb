/*
 * Shows a profile screen for either a reader or an author, chosen by the "loadwhat" intent extra,
 * with a header (avatar, name, follower count, follow button) above a three-page ViewPager of
 * fragments. onCreate builds the views and fragments in initView and fills the header from the
 * intent data through setContent. It then fires Volley requests (detailProfile or detailAuthor,
 * plus hasFollow) whose callbacks replace the shared profile, user and autItem state and call
 * setContent again. Following is toggled optimistically and toggled back on failure; block and
 * unblock flip the profile's blocked flag when the server reports success. Hosted fragments report
 * clicks, scrolls and paging back through the listener interfaces, so each tab's data is loaded
 * the first time that tab is shown.
 */
package mam.reader.ipusnas.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.BookAdapter;
import mam.reader.ipusnas.adapter.MocoPagerAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.bookdetail.BookDetail;
import mam.reader.ipusnas.bookdetail.CommentFragment;
import mam.reader.ipusnas.bookdetail.UserFollowingActivity;
import mam.reader.ipusnas.bookdetail.UserFollowingFragment;
import mam.reader.ipusnas.dashboard.EditProfileActivity;
import mam.reader.ipusnas.donation.DonationBookFragment;
import mam.reader.ipusnas.fragment.WifiDetectDialog;
import mam.reader.ipusnas.login.LoginActivity;
import mam.reader.ipusnas.model.author.Author;
import mam.reader.ipusnas.model.author.AuthorItem;
import mam.reader.ipusnas.model.book.Book;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.model.donation.DonationBook;
import mam.reader.ipusnas.model.user.Profile;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.notification.MessagingActivity;
import mam.reader.ipusnas.notification.NotificationActivity;
import mam.reader.ipusnas.receiver.WifiBroadcastReceiver;
import mam.reader.ipusnas.report.ReportAct;
import mam.reader.ipusnas.shelf.ShelfBookFragment;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;
import mam.reader.ipusnas.view.SoftKeyboardHandledLinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interfaces of its hosted fragments and of the block and unblock
 * confirmation dialogs, so all of them report back into this single activity.
 */
public class UserDetail extends FragmentActivity implements ShelfBookFragment.ShelfBookListener, BookAdapter.BookAdapterListener, ViewPager.OnPageChangeListener, UserFollowingFragment.UserFollowingFragmentListener, CommentFragment.CommentFragmentListener, UserAbout.UserAboutListener, SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener, View.OnClickListener, DonationBookFragment.DonationBookFragmentListener, WifiBroadcastReceiver.WifiReceiverListener, WifiDetectDialog.WifiDetectDialogListener ,
        ConfirmBlock.ConfirmBlockListener , ConfirmUnblock.ConfirmUnblockListener{
    /**
     * Request code used when startConversation sends a logged-out viewer to LoginActivity.
     */
    public static int LOGIN_REQUEST_CODE = 888;
    /**
     * LOAD_USER and LOAD_AUTHOR are the accepted values of the "loadwhat" extra; nearly every
     * method branches on them to decide whether user/profile or aut/autItem is the live state.
     */
    public static int LOAD_USER = 1;
    public static int LOAD_AUTHOR = 2;
    /**
     * On RESULT_OK for this code, onActivityResult re-runs detailProfile so the header shows the
     * edited data.
     */
    static int REQUEST_EDIT_PROFILE = 10;
    /**
     * Copied from the intent in onCreate; any code that is not LOAD_USER falls into the author
     * branches of initView and setContent.
     */
    int loadWhat;
    /**
     * True when the viewer follows the shown profile. It is set by the hasFollow response and
     * inverted by changeFollowingStatus, and follow() reads it to choose between the follow and
     * unfollow endpoints.
     */
    boolean hasFollow;
    /**
     * Recipient type ("User" or "Author") sent to the following endpoints together with key.
     */
    String type;
    /**
     * Id of the shown user or author, used as recipient_key in follow and hasFollow requests.
     */
    long key;
    Activity mActivity;
    Author aut;
    AksaramayaApp app;
    User user;
    AuthorItem autItem;
    Profile profile;
    /**
     * Set when the server says the viewer already followed at load time. changeFollowingStatus
     * uses it to know whether the server's follower total already counts the viewer.
     */
    boolean firstHasFollows = false;
    SoftKeyboardHandledLinearLayout container;
    //fragments
    ShelfBookFragment readsBookFragment,shelfBookFragment,authorCollectionFragment;
    UserAbout userAbout;
    CommentFragment commentFragment;
    DonationBookFragment donationBookFragment;

    //Views
    MocoTextView tvUsername, tvTitle;
    ImageView ivPhoto;
    MocoButton btnFollow, tvFollowers;
    ViewPager pager;
    MocoPagerAdapter pagerAdapter;
    ArrayList<Fragment> fragments;
    ImageButton ibEdit,ibMenu,ibMessage;
    View vInfo,vTabDivider;

    /**
     * Indexed by pager position 0 to 2, in the same order as the fragments list built in initView.
     */
    int[] activeIndicatorIds = {
            R.id.user_detail_new_tab_collection_active_indicator,
            R.id.user_detail_new_tab_about_active_indicator,
            R.id.user_detail_new_tab_want_active_indicator
    };

    /**
     * Caption views for the three tabs, in pager order; initView writes titles into them and
     * setActiveTab recolours them.
     */
    int[] tabCaptionIds = {
            R.id.user_detail_new_tab_collection_tvCaption,
            R.id.user_detail_new_tab_about_tvCaption,
            R.id.user_detail_new_tab_want_tvCaption
    };
    /**
     * Marks tabs that have already been shown, so setActiveTab starts a tab's first data load only
     * once per screen instance.
     */
    boolean[] activated = {
            false,
            false,
            false
    };
    /**
     * Three captions for the current mode, shown in the tab captions and passed to the pager
     * adapter.
     */
    String[] titles;
    BroadcastReceiver broadcastReceiver;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_detail_new);
        container = ((SoftKeyboardHandledLinearLayout) findViewById(R.id.user_detail_new_container));
        container.setOnSoftKeyboardVisibilityChangeListener(this);
        app = (AksaramayaApp) getApplication();
        mActivity = this;
        // The intent must carry extras, otherwise getExtras() is null and this line throws;
        // LOAD_USER also needs a "user" parcelable and LOAD_AUTHOR an "author" one.
        loadWhat = getIntent().getExtras().getInt("loadwhat");
        if(loadWhat == LOAD_USER) {
            // Wraps the passed user in a fresh Profile so setContent and detailProfile can read
            // the user before the server has answered; detailProfile builds its URL from
            // profile.getUser().
            profile = new Profile();
            user = getIntent().getExtras().getParcelable("user");
            profile.setUser(user);
            type = "User";
            key = user.getId();
        }else if(loadWhat == LOAD_AUTHOR){
            // Same idea for authors: detailAuthor takes the author id from autItem.getAuthor()
            // until the response replaces autItem.
            autItem = new AuthorItem();
            aut = getIntent().getExtras().getParcelable("author");
            autItem.setAuthor(aut);
            type = "Author";
            key = aut.getId();
        }

        // initView must run first because setContent writes into its views and into userAbout, and
        // the network callbacks below touch the same views.
        initView();
        setContent();
        if(loadWhat == LOAD_USER){
            detailProfile();
            // Follow state is only fetched for someone else's profile; for the viewer's own
            // profile initView hides the follow button.
            if(user.getId()!= app.getActiveUser().getId()){
                hasFollow();
            }
        }else{
            detailAuthor();
            hasFollow();
        }

    }


    /**
     * Looks up the header views, sets which buttons are visible for the current mode, creates the
     * three tab fragments with their argument bundles, and wires them into the pager before
     * selecting the About tab.
     */
    void initView(){
        vInfo = findViewById(R.id.user_detail_new_vInfo);
        ivPhoto = (ImageView) findViewById(R.id.user_detail_new_ivAvatar);
        tvUsername = (MocoTextView) findViewById(R.id.user_detail_new_tvName);
        btnFollow = (MocoButton) findViewById(R.id.user_detail_new_btnFollow);
        vTabDivider = findViewById(R.id.user_detail_new_tab_divider);

        tvTitle = (MocoTextView) findViewById(R.id.user_detail_new_tvTitle);
        ibEdit = (ImageButton) findViewById(R.id.user_detail_new_ibEdit);
        ibMessage = (ImageButton) findViewById(R.id.user_detail_new_ibMessage);
        ibMenu = (ImageButton) findViewById(R.id.user_detail_new_menu);

        ivPhoto.setOnClickListener(this);
        ibMenu.setOnClickListener(this);

        // the user menu only applies to other users; author profiles have no user
        if(user == null || user.getId()==app.getSharedPreferences().getInt("user_id",0))
            ibMenu.setVisibility(View.GONE);
        else
            ibMenu.setVisibility(View.VISIBLE);

        // Viewing one's own profile: no follow button, divider or message button, but an edit
        // button instead.
        if(loadWhat == LOAD_USER){
            if(user.getId() == app.getActiveUser().getId()){
                btnFollow.setVisibility(View.GONE);
                vTabDivider.setVisibility(View.GONE);
                ibMessage.setVisibility(View.GONE);
                ibEdit.setVisibility(View.VISIBLE);
            }
        }



        tvFollowers = (MocoButton) findViewById(R.id.user_detail_new_tab_followers_tvValue);



        pager = (ViewPager) findViewById(R.id.user_detail_new_pager);
        fragments = new ArrayList<Fragment>();



        // The order in which fragments are added here is the tab index used by setActiveTab,
        // onLastItem and the indicator arrays.
        if(loadWhat == LOAD_USER){
            tvTitle.setText(getResources().getString(R.string.user_profile));
            titles = new String[]{
                    getResources().getString(R.string.history),
                    getResources().getString(R.string.about),
                    getResources().getString(R.string.queue)
            };

            // The first user tab loads with LOAD_USER_HISTORY, which onLastItem routes back to
            // this same fragment when it needs more items.
            readsBookFragment = new ShelfBookFragment();
            Bundle readsArgs = new Bundle();
            readsArgs.putInt(ShelfBookFragment.PARAM_LOAD_WHAT, ShelfBookFragment.LOAD_USER_HISTORY);
            readsArgs.putLong("userId", user.getId());

            readsBookFragment.setArguments(readsArgs);

            userAbout = new UserAbout();
            Bundle userAboutArgs = new Bundle();
            userAboutArgs.putInt("loadwhat",UserAbout.LOAD_USER);
            userAboutArgs.putParcelable("user",user);
            userAbout.setArguments(userAboutArgs);

            shelfBookFragment = new ShelfBookFragment();
            Bundle shelfArgs = new Bundle();
            shelfArgs.putInt(ShelfBookFragment.PARAM_LOAD_WHAT,ShelfBookFragment.LOAD_USER_WANTS );
            shelfArgs.putLong("userId",user.getId());
            shelfBookFragment.setArguments(shelfArgs);



            fragments.add(readsBookFragment);
            fragments.add(userAbout);
            fragments.add(shelfBookFragment);


        }else{
            tvTitle.setText(getResources().getString(R.string.author_profile));
            ibMessage.setVisibility(View.GONE);
            titles = new String[]{
                    getResources().getString(R.string.collection),
                    getResources().getString(R.string.about),
                    getResources().getString(R.string.comment)
            };
            authorCollectionFragment = new ShelfBookFragment();
            Bundle authorCollectionArgs = new Bundle();
            authorCollectionArgs.putInt(ShelfBookFragment.PARAM_LOAD_WHAT, ShelfBookFragment.LOAD_AUTHOR_BOOK);
            authorCollectionArgs.putLong("authorId",aut.getId());
            authorCollectionFragment.setArguments(authorCollectionArgs);

            userAbout = new UserAbout();
            Bundle aboutArgs = new Bundle();
            aboutArgs.putInt("loadwhat",UserAbout.LOAD_AUTHOR);
            aboutArgs.putParcelable("author",aut);
            userAbout.setArguments(aboutArgs);

            commentFragment = new CommentFragment();
            Bundle commentArgs = new Bundle();
            commentArgs.putLong("key",aut.getId());
            commentArgs.putString("type","Author");
            commentFragment.setArguments(commentArgs);



            fragments.add(authorCollectionFragment);
            fragments.add(userAbout);
            fragments.add(commentFragment);
        }

        // Relies on titles having at least as many entries as tabCaptionIds, three in both modes.
        for (int i = 0; i < tabCaptionIds.length; i++)
            ((MocoTextView) findViewById(tabCaptionIds[i])).setText(titles[i]);

        pagerAdapter = new MocoPagerAdapter(getSupportFragmentManager(), fragments,titles);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        // With three pages, a limit of 2 keeps every page's fragment retained once created, so
        // calls such as getBooks() from setActiveTab reach fragments that are still alive.
        pager.setOffscreenPageLimit(2);

        // The screen opens on the About tab (index 1); that tab loads nothing itself, so the
        // shelves and comments wait until the user moves to them.
        setActiveTab(1);
    }




    /**
     * Greys out every indicator and caption, highlights the one at pos, and on the first visit to
     * a tab triggers its load: tab 0 fetches history or author books, tab 2 fetches wants or
     * comments. pos must be 0 to 2 or the array lookups throw.
     */
    void setActiveTab(int pos){
        for (int i = 0; i < activeIndicatorIds.length; i++)
            findViewById(activeIndicatorIds[i]).setBackgroundColor(getResources().getColor(R.color.deactive));

        for (int i = 0; i < tabCaptionIds.length; i++)
            ((MocoTextView) findViewById(tabCaptionIds[i])).setTextColor(getResources().getColor(R.color.deactive));

        findViewById(activeIndicatorIds[pos]).setBackgroundColor(getResources().getColor(R.color.base_color));
        ((MocoTextView) findViewById(tabCaptionIds[pos])).setTextColor(getResources().getColor(R.color.base_color));

        switch (pos){
            case 0 :
                if(!activated[pos]){
                    if(loadWhat == LOAD_USER){
                        readsBookFragment.getBooks();
                    }else{
                        authorCollectionFragment.getBooks();
                    }
                }
                break;
            case 1 :
                if(!activated[pos]){
                    pager.setCurrentItem(1);
                }
                break;
            case 2 :
                if(!activated[pos]) {
                    if(loadWhat == LOAD_USER){
                        shelfBookFragment.getBooks();
                    }else{
                        commentFragment.getComments();
                    }
                }
                break;
        }
        // Set after the switch, so a later visit to the same tab only recolours it.
        activated[pos] = true;
    }

    /**
     * Fills the header and the About text from whatever state is current. It runs once with intent
     * data only and again after each detail response, so every field falls back to an empty string
     * or 0 until the server data arrives.
     */
    void setContent(){
        String avaUrl = "";
        String name = "";
        int totalFollowers = 0;
        if(loadWhat ==  LOAD_USER) {
            avaUrl = user.getAvatar();
            name = user.getName();
            // Before detailProfile returns, the fresh Profile has no statistic, so the header
            // shows 0 followers.
            if(profile.getStatistic() != null)
                totalFollowers=profile.getStatistic().getTotalFollowers();
            if(profile!=null&& profile.getUser()!=null) {
                userAbout.setAbout(profile.getUser().getAbout());
            }
        }else{
            // Re-reads aut from autItem so that, once detailAuthor has replaced autItem, aut is
            // the parsed author too.
            aut = autItem.getAuthor();
            if(aut !=null) {
                avaUrl = aut.getAvatar();
                name = aut.getName();
            }
            if(autItem.getuFollowing() != null){
                totalFollowers = autItem.getuFollowing().getTotalFollowers();
            }
            if(autItem!=null&&autItem.getAuthor()!=null)
                userAbout.setAbout(autItem.getAuthor().getAbout());
        }
        app.log(UserDetail.this, avaUrl);
        // Skips the image load for a null or empty URL, leaving ivPhoto as laid out.
        if(avaUrl != null && avaUrl.length()>0)
            app.getUniversalImageLoader().displayImage(avaUrl, ivPhoto, app.getCircleDisplayOption(AksaramayaApp.USER_AVATAR), app.getFirstAnimationDisplay());

        tvUsername.setText(name);


        // This plain "N Follower" text is replaced with the localized followers string once
        // changeFollowingStatus runs.
        tvFollowers.setText(totalFollowers+" Follower");
    }

    public void back(View v){
        finish();
    }

    public void message(View v){
       finish();
    }

    /**
     * Fetches full profile data for profile.getUser()'s id, with the language string resource
     * appended to the query. On a success code it replaces profile, then either closes the screen
     * or refreshes the user, the badge and the header.
     */
    void detailProfile(){
        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response.getJSONObject(API.RESPONSE.META).getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS) {
                        JSONObject data = response.getJSONObject(API.RESPONSE.DATA);
                        // From here on the blocked flags, statistics and following data all come
                        // from the server's copy.
                        profile = Profile.parse(data);
                        
                        // When hasBlocked() is true the screen shows a toast and finishes instead
                        // of rendering the profile.
                        if(profile.hasBlocked()){
                            app.shortToast(getString(R.string.hasblock));
                            finish();
                        }else {
                            
                            app.log(UserDetail.this, "has blocked "+profile.hasBlocked()+" blocked "+profile.isBlocked());
                            // Keeps the previous user if the response carries none, so later code
                            // that dereferences user still works.
                            if (profile.getUser() != null)
                                user = profile.getUser();

                            // Assumes the parsed profile always has a badge; a missing one would
                            // throw here.
                            userAbout.setBadges(profile.getBadge().getName());
                            setContent();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Each timeout re-issues the same request with no retry limit; any other error
                // only shows a toast.
                if (error instanceof TimeoutError) {
                    detailProfile();
                } else app.longToast("Problem loading user detail, " + app.getVolleyError(error));
            }
        };


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                app.getBaseUrl()+API.USER_DETAIL_GET+"?access_token=" + app.getToken() + "&client_id=" + app.getClientId()+"&user_id="+profile.getUser().getId()+getResources().getString(R.string.language),
                null,
                response,
                errListener
        );
        // The same tag is used by detailAuthor's request, so cancelling requests by this tag
        // affects both.
        jsonObjReq.setTag("author-detail");
        app.log(UserDetail.this, app.getBaseUrl()+API.USER_DETAIL_GET);
        app.getRequestQueue().add(jsonObjReq);
    }


    /**
     * Inverts hasFollow and redraws the count and button text. The count is computed from the
     * total captured when the data loaded, never from a running value. Example with a loaded total
     * of 10: if the viewer already followed, unfollow shows 9 and refollow 10; if not, follow
     * shows 11 and unfollow 10. Calling it twice restores the starting display, which the failure
     * paths in follow() rely on.
     */
    void changeFollowingStatus(){
        int totalFollowers = 0;
        if(loadWhat == LOAD_USER){
            // Requires the following data from the detail response; follow() returns early until
            // it exists.
            totalFollowers = profile.getUserFollowing().getTotalFollowers();
        }else{
            app.log(UserDetail.this, "aut item"+((autItem==null)?"null":"not null"));
            app.log(UserDetail.this, "stat"+((autItem.getuFollowing()==null)?"null":"not null"));
            totalFollowers = autItem.getuFollowing().getTotalFollowers();
        }
        hasFollow = !hasFollow;
        if(firstHasFollows) {
            if (hasFollow) {
                tvFollowers.setText((totalFollowers) + " " + getResources().getString(R.string.followers));
                btnFollow.setText(getResources().getString(R.string.following));
            } else {
                tvFollowers.setText((totalFollowers - 1) + " " + getResources().getString(R.string.followers));
                btnFollow.setText("+ " + getResources().getString(R.string.follow));
            }
        }else{
            if (hasFollow) {
                tvFollowers.setText((totalFollowers+1) + " " + getResources().getString(R.string.followers));
                btnFollow.setText(getResources().getString(R.string.following));
            } else {
                tvFollowers.setText((totalFollowers) + " " + getResources().getString(R.string.followers));
                btnFollow.setText("+ " + getResources().getString(R.string.follow));
            }
        }
    }

    /**
     * Follow-button handler. It does nothing until the detail response has supplied following
     * data, then updates the UI at once and posts to the follow or unfollow endpoint.
     */
    public void follow(View v) {

        if (loadWhat == LOAD_USER ? profile == null || profile.getUserFollowing() == null : autItem.getuFollowing() == null) {
            return;
        }

        // Must be chosen before changeFollowingStatus inverts hasFollow, otherwise the opposite
        // endpoint would be called.
        String POST_URL = hasFollow ? app.getBaseUrl() + API.USER_FOLLOWING_UNFOLLOW_POST : app.getBaseUrl() + API.USER_FOLLOWING_FOLLOW_POST;

        // update the UI right away; reverted if the request fails
        changeFollowingStatus();


        JSONObject post = new JSONObject();
        try {
            // Reads the token from shared preferences, unlike the detail requests, which use
            // app.getToken().
            post.put("access_token", app.getSharedPreferences().getString("access_token", ""));
            post.put("recipient_type", type);
            post.put("recipient_key", key);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }

        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                app.log(this, response.toString());
                // Any response that ResponseParser.check() rejects is undone by a second toggle.
                if (!new ResponseParser(mActivity, response).check()) {
                    changeFollowingStatus();
                } else {
                    pager.getCurrentItem();
                }
            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                app.log(this, error.toString());
                // A network failure also undoes the optimistic toggle and shows the Volley error
                // text.
                changeFollowingStatus();
                app.longToast(app.getVolleyError(error));
            }
        };

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                POST_URL,
                post,
                response,
                errListener
        );

        app.log(UserDetail.this, jsObjRequest.getUrl());
        app.getRequestQueue().add(jsObjRequest);
    }

    /**
     * Asks the server whether the viewer follows the shown profile. The button stays disabled and
     * unclickable until a response passes ResponseParser.check(), and stays that way if it fails;
     * timeouts retry the request.
     */
    void hasFollow() {
        btnFollow.setEnabled(false);
        btnFollow.setClickable(false);
        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (new ResponseParser(mActivity, response).check()) {
                    btnFollow.setEnabled(true);
                    try {
                        // The "data" field must be a boolean; if it is not, the exception is
                        // printed and the button text is left unchanged.
                        hasFollow = response.getBoolean("data");
                        if (hasFollow) {
                            btnFollow.setEnabled(true);
                            btnFollow.setClickable(true);
                            btnFollow.setText(getResources().getString(R.string.following));
                            // Records that the server total already includes the viewer, which
                            // changeFollowingStatus needs for its arithmetic.
                            firstHasFollows = true;
                        }else{
                            btnFollow.setEnabled(true);
                            btnFollow.setClickable(true);
                            btnFollow.setText("+ "+getResources().getString(R.string.follow));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError) {
                    hasFollow();
                } else app.longToast(app.getVolleyError(error));
            }
        };

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(app.getBaseUrl() + API.USER_FOLLOWING_HAS_FOLLOW_GET +
                "?access_token=" + app.getSharedPreferences().getString("access_token", "") +
                "&recipient_key=" + key +
                "&recipient_type=" + type,
                null, response, errListener);
        app.log(UserDetail.this, app.getBaseUrl() + API.USER_FOLLOWING_HAS_FOLLOW_GET);
        app.getRequestQueue().add(jsObjRequest);
    }




    /**
     * Logs an analytics event with the book title and opens BookDetail with the book id, its
     * extension and the origin code supplied by the fragment.
     */
    @Override
    public void openShelfBookListener(BookItem item, int fromWhere) {
        app.reportEvent("People","Choose Book",item.getBook().getTitle(),0L);
         Intent i = new Intent(mActivity,BookDetail.class);
            i.putExtra(BookDetail.BUNDLE_PARAM_FROM_WHERE,fromWhere);
            i.putExtra("bookId",item.getBook().getId());
            i.putExtra("extension",item.getBook().getExtension());
         startActivity(i);
    }


    /**
     * Fragments call this when their list reaches its end; the load code picks which fragment
     * fetches the next page. Both READS and HISTORY go to readsBookFragment, and a code whose
     * fragment was not created in the current mode would hit a null field.
     */
    @Override
    public void onLastItem(int what) {
        if(what ==ShelfBookFragment.LOAD_USER_READS){
            readsBookFragment.loadMore();
        }else if(what == ShelfBookFragment.LOAD_USER_WANTS){
            shelfBookFragment.loadMore();
        }else if(what ==ShelfBookFragment.LOAD_AUTHOR_BOOK){
            authorCollectionFragment.loadMore();
        }else if(what == ShelfBookFragment.LOAD_USER_HISTORY){
            readsBookFragment.loadMore();
        }
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Swipes and programmatic page changes both pass through setActiveTab here, so tab
     * highlighting and first-visit loading follow the pager.
     */
    @Override
    public void onPageSelected(int position) {
        setActiveTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Opens the friend list for a user, or the follower list for an author, whose long id is
     * narrowed to int for the bundle.
     */
    public void showFriends(View v){
        if(loadWhat ==LOAD_USER) {
            Intent intent = new Intent(this, UserFriendAct.class);
            intent.putExtra("userid", user.getId());
            startActivity(intent);
        }
        else if(loadWhat ==LOAD_AUTHOR){
            Intent intent = new Intent(this, UserFollowingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt(UserFollowingFragment.BUNDLE_PARAM_LOAD_WHAT, UserFollowingFragment.LOAD_AUTHOR_FOLLOWER);
            bundle.putInt(UserFollowingFragment.BUNDLE_PARAM_KEY, (int)aut.getId());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.reportScreen("People.Main");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only follower-list results overwrite the followers button, and then with the bare count and
     * no label.
     */
    @Override
    public void onDoneLoadingUser(int count, int what) {
        if(what == UserFollowingFragment.LOAD_USER_FOLLOWER){
            tvFollowers.setText(String.valueOf(count));
        }
    }

    @Override
    public void onDoneLoadingShelfBook(int count) {

    }



    /**
     * These handlers only move the pager; onPageSelected then updates the tab state.
     */
    public void showWants(View v){
        pager.setCurrentItem(0);
    }
    public void showReads(View v){
        pager.setCurrentItem(1);
    }
    public void showFollowers(View v){
        pager.setCurrentItem(2);
    }
    public void showFollowings(View v){
        pager.setCurrentItem(3);
    }

    /**
     * Needs the user and badge from the profile; it opens the Interest screen with both.
     */
    public void showBio(View v){
        app.reportEvent("People","Show Bio",profile.getUser().getName(),0L);
        Intent intent = new Intent(this,Interest.class);
        intent.putExtra("user",profile.getUser());
        intent.putExtra("badge",profile.getBadge());
        startActivity(intent);
    }

    public void showNotification(View view){
        Intent intent = new Intent(this, NotificationActivity.class);
        startActivity(intent);
    }

    /**
     * Logged-in viewers go straight to MessagingActivity with the shown user; everyone else is
     * sent to LoginActivity for a result under LOGIN_REQUEST_CODE.
     */
    public void startConversation(View view){
        if(app.isLoggedIn()){
            app.reportEvent("People","Message",user.getName(),0L);
            Intent intent = new Intent(this, MessagingActivity.class);
            intent.putExtra("user", user);
            startActivity(intent);
        }else{
            startActivityForResult(new Intent(UserDetail.this, LoginActivity.class), LOGIN_REQUEST_CODE);
        }
    }

    public void showCollections(View view){
        pager.setCurrentItem(0);
    }

    public void showAbout(View view){
        pager.setCurrentItem(1);
    }

    public void showWantList(View view){
        pager.setCurrentItem(2);
    }

    @Override
    public void onDoneLoadingComments(int total) {

    }

    /**
     * Author counterpart of detailProfile: it fetches data for autItem's author id, replaces
     * autItem, sets the badge text to "Author" and refreshes the header. It retries on timeout and
     * shows a toast for other errors.
     */
    void detailAuthor(){
        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response.getJSONObject(API.RESPONSE.META).getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS) {
                        JSONObject data = response.getJSONObject(API.RESPONSE.DATA);
                        // After this, setContent reads avatar, name, about text and follower total
                        // from the parsed item.
                        autItem = AuthorItem.parse(data);
                        app.log(this, "ava "+autItem.getAuthor().getAvatar());
                        userAbout.setBadges("Author");
                        setContent();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError) {
                    detailAuthor();
                } else app.longToast("Problem loading author detail, " + app.getVolleyError(error));
            }
        };
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                app.getBaseUrl()+API.AUTHOR_DETAIL_GET+"?access_token=" + app.getToken() + "&client_id=" + app.getClientId()+"&author_id="+autItem.getAuthor().getId(),
                null,
                response,
                errListener
        );
        jsonObjReq.setTag("author-detail");
        app.log(UserDetail.this, app.getBaseUrl()+API.AUTHOR_DETAIL_GET);
        app.getRequestQueue().add(jsonObjReq);
    }

    /**
     * The scroll callbacks from the shelf, about, comment and donation fragments share one rule:
     * scrolling down shows the header block vInfo and scrolling up hides it, leaving more room for
     * the list.
     */
    @Override
    public void onScrollDownFromShelf() {
        if (vInfo.getVisibility() !=View.VISIBLE)
            vInfo.setVisibility(View.VISIBLE);

        if (vInfo.getVisibility() !=View.VISIBLE)
            vInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollUpFromShelf() {
        if (vInfo.getVisibility() !=View.GONE)
            vInfo.setVisibility(View.GONE);

    }

    @Override
    public void onScrollDownFromAbout() {
        vInfo.setVisibility(View.VISIBLE);
        if (vInfo.getVisibility() !=View.VISIBLE)
            app.log(UserDetail.this, "scroll down about");
    }

    @Override
    public void onScrollUpFromAbout() {
        app.log(UserDetail.this, "scroll from about");

        if (vInfo.getVisibility() !=View.GONE)
            vInfo.setVisibility(View.GONE);

    }

    @Override
    public void onScrollDownComment() {
        if (vInfo.getVisibility() !=View.VISIBLE)
            vInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollUpComment() {
        if (vInfo.getVisibility() !=View.GONE)
            vInfo.setVisibility(View.GONE);
    }

    /**
     * Hides the header while the keyboard is up; hiding the keyboard leaves it hidden until the
     * next downward scroll shows it.
     */
    @Override
    public void onSoftKeyboardShow() {
        vInfo.setVisibility(View.GONE);
    }

    @Override
    public void onSoftKeyboardHide() {

    }

    public void showEditProfilePage(View view){
        Intent i = new Intent(this,EditProfileActivity.class);
        startActivityForResult(i,REQUEST_EDIT_PROFILE);
    }

    /**
     * Only a successful edit triggers a reload; other request codes and results are passed to
     * super and otherwise ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_EDIT_PROFILE){
            if(resultCode == RESULT_OK){
                detailProfile();
            }
        }
    }

    /**
     * The avatar opens profile editing only on the viewer's own profile. The menu button, visible
     * only for other users, builds a popup whose layout depends on the current blocked state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.user_detail_new_ivAvatar :
                if(user != null && user.getId() == app.getActiveUser().getId())
                    showEditProfilePage(null);
                break;
            case R.id.user_detail_new_menu :
                PopupMenu popupMenu = new PopupMenu(this,v);

                // The blocked flag comes from the detail response or from a successful
                // block/unblock, so the menu switches between its two layouts without reloading.
                if(profile.isBlocked()){
                    popupMenu.getMenuInflater().inflate(R.menu.user_detail_menu_2, popupMenu.getMenu());
                }else {
                    popupMenu.getMenuInflater().inflate(R.menu.user_detail_menu, popupMenu.getMenu());
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch(menuItem.getItemId()){
                            case R.id.user_detail_block :
                                // Blocking and unblocking go through confirmation dialogs, which
                                // call back onConfirmBlock or onConfirmUnblock.
                                ConfirmBlock confirmBlock = new ConfirmBlock();
                                confirmBlock.show(getSupportFragmentManager(),"confirm-block");
                                break;
                            case R.id.user_detail_unblock :
                                ConfirmUnblock confirmUnblock = new ConfirmUnblock();
                                confirmUnblock.show(getSupportFragmentManager(),"confirm-unblock");
                                break;
                            case R.id.user_detail_report :
                                Intent intent = new Intent(UserDetail.this, ReportAct.class);
                                // The report screen gets the id as a boxed Long and the fixed type
                                // "users".
                                intent.putExtra("id",Long.valueOf(user.getId()));
                                intent.putExtra("type","users");
                                startActivity(intent);
                                break;
                            case R.id.user_detail_send_message :
                                startConversation(ibMessage);
                                break;
                        }

                        return true;
                    }
                });
                popupMenu.show();
                break;
        }
    }


    /**
     * Copies the donation fields into a Book, but only the book id reaches openBookDetail,
     * together with an empty string, false and the library-page origin.
     */
    @Override
    public void openDonationBook(DonationBook book) {
        Book b = new Book();
        b.setId(book.getBookId());
        app.log(this,"Book ID : "+book.getBookId());
        b.setPrice(book.getPrice());
        b.setAuthors(book.getAuthors());
        b.setCover(book.getCover());
        b.setTitle(book.getTitle());
        b.setDiscountPrice(book.getDiscountPrice());
        BookItem bookItem = new BookItem();
        bookItem.setBook(b);
        app.openBookDetail(this,bookItem.getBook().getId(),"",false,BookDetail.FROM_LIBRARY_PAGE);
    }

    @Override
    public void onScrollDownFromDonation() {
        if (vInfo.getVisibility() !=View.VISIBLE)
            vInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollUpFromDonation() {
        if (vInfo.getVisibility() !=View.GONE)
            vInfo.setVisibility(View.GONE);
    }

    @Override
    public void onClose() {
        // Hands navigation to the app object, which shows its landing page from this activity.
        app.showLandingPage(mActivity);
    }




    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
    }

    @Override
    public void onOpenUser(User user) {
    }

    /**
     * Called by ConfirmBlock after the user agrees; the request itself is sent in block().
     */
    @Override
    public void onConfirmBlock() {
        block();
    }

    @Override
    public void onConfirmUnblock() {
        unblock();
    }

    /**
     * Posts the token and the shown user's id to the block endpoint. A success code marks the
     * profile as blocked so the menu next offers unblock; other codes show the server's message,
     * and network errors are only logged.
     */
    void block(){
        JSONObject post = new JSONObject();
        try {
            post.put("access_token",app.getToken());
            post.put("user_id",user.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                app.log(UserDetail.this, response.toString());
                ResponseParser parser = new ResponseParser(UserDetail.this, response);
                if (parser.getStatusCode() == API.RESPONSE.SUCCESS){
                    profile.setBlocked(true);
                    app.shortToast(getString(R.string.succes));
                }else{
                    app.shortToast(parser.getErrorMessageString());
                }
            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                app.log(UserDetail.this,app.getVolleyError(err));
            }
        };

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                app.getBaseUrl() + API.USER_BLOCK,post,response, errListener);
        app.log(UserDetail.this, jsObjRequest.getUrl());
        app.getRequestQueue().add(jsObjRequest);
    }

    /**
     * Mirror of block(): on success it clears the profile's blocked flag so the menu offers block
     * again.
     */
    void unblock(){
        JSONObject post = new JSONObject();
        try {
            post.put("access_token",app.getToken());
            post.put("user_id",user.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                app.log(UserDetail.this, response.toString());
                ResponseParser parser = new ResponseParser(UserDetail.this, response);
                if (parser.getStatusCode() == API.RESPONSE.SUCCESS){
                    profile.setBlocked(false);
                    app.shortToast(getString(R.string.succes));
                }else{
                    app.shortToast(parser.getErrorMessageString());
                }
            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                app.log(UserDetail.this,app.getVolleyError(err));
            }
        };

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                app.getBaseUrl() + API.USER_UNBLOCK,post,response, errListener);
        app.log(UserDetail.this, jsObjRequest.getUrl());
        app.getRequestQueue().add(jsObjRequest);
    }

}
