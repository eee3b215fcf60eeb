/*
 * Builds the signed-in user's dashboard: a profile summary, a pager of books still being read with
 * their progress and expiry, and a count of unread notifications. onViewCreated starts three
 * Volley requests: profile, paged collection and unread count. When nothing is shown yet, each
 * first fills the views from a JSON file cached under the user's email, and then replaces that
 * data when the server answers, rewriting the cache on success. Paging state (currentPage,
 * totalResult, isLoading) is shared by getCollections, its listeners, populateBooksToFinish and
 * updateButtonVisibility. Reaching the last pager item requests the next page. onAttach must have
 * run first, because every method relies on app and mContext.
 */
package mam.reader.ipusnas.landingpage;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.MocoBookGalleryItemAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.dashboard.BookGalleryItemFragment;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.model.user.Profile;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment Dashboard
 */
public class DashboardFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    Activity mContext;
    View layout, panelBooksToFinish, panelNoBooksToFinish;
    AksaramayaApp app;
    ImageView ivNotification, ivPhoto, ivBadgeIcon;
    MocoTextView tvUnreadNotification, tvFollowers, tvFollowings, tvReadingPercent, tvExpiredDesc, tvExpiredIn, tvAddPhoto, tvPoint, tvBadge;
    MocoBookGalleryItemAdapter adapter;
    ViewPager mPager;
    ImageButton ibPrev, ibNext;

    Profile profile;
    ArrayList<User> followings, followers;
    /**
     * Last unread count shown; while it is 0, getUnreadNotifications also reads the cached count.
     */
    int totalUnreadNotifications;
    boolean hasLoadCollectionFromSDCard, hasLoadProfileFromSDCard;
    /**
     * currentPage is the page number last requested or loaded, 0 after a reset, and totalResult is
     * the server's total item count that decides whether more pages exist.
     */
    int currentPage, totalResult;
    /**
     * True while a collection request is in flight, so that reaching the last item does not start
     * a duplicate request.
     */
    boolean isLoading;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because the request and cache methods below dereference app and mContext
        // without checking.
        app = (AksaramayaApp) activity.getApplication();
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated with no parent, so layout params from the container are not
        // applied.
        layout = inflater.inflate(R.layout.dashboard_fragment, null);

        panelNoBooksToFinish = layout.findViewById(R.id.dashboard_fragment_panelNoBooksToFinish);
        panelBooksToFinish = layout.findViewById(R.id.dashboard_fragment_panelBooksToFinish);

        tvAddPhoto = (MocoTextView) layout.findViewById(R.id.dashboard_fragment_tvAddPhoto);
        ivPhoto = (ImageView) layout.findViewById(R.id.dashboard_fragment_ivPhoto);

        ivBadgeIcon = (ImageView) layout.findViewById(R.id.dashboard_fragment_ivBadgeIcon);
        tvBadge = (MocoTextView) layout.findViewById(R.id.dashboard_fragment_tvBadge);
        tvPoint = (MocoTextView) layout.findViewById(R.id.dashboard_fragment_tvBalance);


        mPager = (ViewPager) layout.findViewById(R.id.dashboard_pager);

        // Child fragment manager, because the pager items are BookGalleryItemFragments nested in
        // this fragment.
        adapter = new MocoBookGalleryItemAdapter(mContext, getChildFragmentManager());

        mPager.setAdapter(adapter);

        ibPrev = (ImageButton) layout.findViewById(R.id.dashboard_fragment_ibPrevBook);
        ibNext = (ImageButton) layout.findViewById(R.id.dashboard_fragment_ibNextBook);

        tvUnreadNotification = (MocoTextView) layout.findViewById(R.id.dashboard_fragment_tvUnreadNotifications);
        tvFollowers = (MocoTextView) layout.findViewById(R.id.dashboard_fragment_tvFollowers);
        tvFollowings = (MocoTextView) layout.findViewById(R.id.dashboard_fragment_tvFollowings);
        tvReadingPercent = (MocoTextView) layout.findViewById(R.id.dashboard_fragment_tvReadingPercent);
        tvExpiredDesc = (MocoTextView) layout.findViewById(R.id.dashboard_fragment_tvExpiredInDesc);
        tvExpiredIn = (MocoTextView) layout.findViewById(R.id.dashboard_fragment_tvExpiredIn);

        // Page changes refresh the prev/next buttons and the reading and expiry labels through
        // onPageSelected.
        mPager.setOnPageChangeListener(this);

        ibPrev.setOnClickListener(this);
        ibNext.setOnClickListener(this);

        ivNotification = (ImageView) layout.findViewById(R.id.dashboard_fragment_ivNotification);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The three loads are independent; each one may show cached data at once and update again
        // when its response arrives.
        getProfile();
        getCollections();

        // get num new notification
        getUnreadNotifications();


    }

    void updateButtonVisibility() {

        // The prev button is hidden on the first item and the next button on the last, mirroring
        // the early returns in onClick.
        if (mPager.getCurrentItem() == 0) {
            ibPrev.setVisibility(View.GONE);
        } else {
            ibPrev.setVisibility(View.VISIBLE);
        }

        if (mPager.getCurrentItem() == mPager.getAdapter().getCount() - 1) {
            ibNext.setVisibility(View.GONE);

            // On the last item, the next page is fetched only if no request is pending and fewer
            // items are loaded than the server reports. For example, 10 items with totalResult 25
            // triggers a load, but 25 of 25 does not.
            if (!isLoading && adapter.getCount() < totalResult) {
                getCollections();
            }

        } else {
            ibNext.setVisibility(View.VISIBLE);

        }
    }

    public void reloadCollection() {
        adapter.clear();
        adapter.notifyDataSetChanged();

        // With the adapter empty and currentPage 0, getCollections shows the cached first page
        // again and requests page=1.
        totalResult = currentPage = 0;
        getCollections();
    }

    void getCollectionsFromSDCard() {
        // The file name is the stored email, a fixed infix and the app version. The success
        // listener writes the same name, so only data from this account and version is read back.
        String filename = app.getSharedPreferences().getString("email", "") + "_books_to_finish_" + app.APP_VERSION + ".txt";
        String json = app.readText(filename);
        if (json != null) {
            try {
                JSONObject jObj = new JSONObject(json);

                // The cached text is a complete earlier server response, so it is parsed exactly
                // like a live one.
                ResponseParser parser = new ResponseParser(mContext, jObj);

                panelBooksToFinish.setVisibility(View.VISIBLE);
                panelNoBooksToFinish.setVisibility(View.GONE);
                populateBooksToFinish(parser);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    public void getCollections() {

        // Only when nothing is shown yet is the cached first page displayed and flagged, so that
        // the first successful response replaces it instead of appending to it.
        if (adapter.isEmpty()) {
            getCollectionsFromSDCard();
            hasLoadCollectionFromSDCard = true;
            currentPage = totalResult = 0;
        }

        isLoading = true;

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject loginObj) {
                // Cleared before parsing, so that updateButtonVisibility, called from
                // populateBooksToFinish, may start the next page request.
                isLoading = false;
                app.log(this, loginObj.toString());
                try {
                    ResponseParser parser = new ResponseParser(mContext, loginObj);
                    // The success decision rests on meta.code. A JSONException anywhere below is
                    // swallowed and leaves the views as they were.
                    boolean success = parser.getMeta().getInt("code") == API.RESPONSE.SUCCESS;

                    if (success) {

                        // Only page 1 is cached, because getCollectionsFromSDCard shows just the
                        // first page.
                        if (parser.getCurrentPage() == 1) {
                            String filename = app.getSharedPreferences().getString("email", "") + "_books_to_finish_" + app.APP_VERSION + ".txt";
                            app.copyToFilesDir(filename, loginObj.toString());
                        }

                        if (hasLoadCollectionFromSDCard) {
                            // drop the cached items shown before the server answered
                            hasLoadCollectionFromSDCard = false;

                            adapter.clear();
                            adapter.notifyDataSetChanged();

                        }

                        panelBooksToFinish.setVisibility(View.VISIBLE);
                        panelNoBooksToFinish.setVisibility(View.GONE);

                        populateBooksToFinish(parser);
                    } else {
                        // An empty collection switches to the no-books panel. Other failure codes
                        // leave both panels unchanged.
                        if (parser.getMeta().getInt("code") == API.RESPONSE.DATA_NOT_FOUND) {
                            panelBooksToFinish.setVisibility(View.GONE);
                            panelNoBooksToFinish.setVisibility(View.VISIBLE);

                        }
                    }

                    // The pager is asked to redraw and re-measure after its adapter contents
                    // changed.
                    mPager.invalidate();
                    mPager.requestLayout();

                } catch (JSONException e) {
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                // Undoes the pre-increment made when the URL was built. A timeout then retries the
                // same page number, and other errors leave that page unloaded until the next
                // trigger.
                currentPage--;
                if (error instanceof TimeoutError) {
                    getCollections();
                }
            }
        };

        JsonObjectRequest jsObjRequest = null;

        String url = app.getBaseUrl() + API.COLLECTION_ALL_GET + "?access_token=" + app.getToken();

        // Pre-increment: after a reset, currentPage is 0 and the request asks for page=1. After
        // populateBooksToFinish stores the server's page 1, the next call asks for page=2.
        url += "&page=" + (++currentPage);

        jsObjRequest = new JsonObjectRequest(url, null, listener, errorListener);

        // log without the query so the access token stays out of the log
        app.log(this, url.substring(0, url.indexOf('?')));

        app.getRequestQueue().add(jsObjRequest);
    }

    void populateBooksToFinish(ResponseParser parser) {
        // The server's own page number and total overwrite the local counters, so the next
        // getCollections increments from what was actually loaded.
        currentPage = parser.getCurrentPage();
        totalResult = parser.getTotalResult();


        try {
            for (int i = 0; i < parser.getDataDataArray().length(); i++) {
                BookItem bookItem = BookItem.parse(parser.getDataDataArray().getJSONObject(i));
                BookGalleryItemFragment f = new BookGalleryItemFragment();
                f.setBookItem(bookItem);
            }

            // Only this page's slice of the data array is appended: from offset for
            // currentPageResult entries. For example, offset 10 and currentPageResult 5 adds
            // indices 10 to 14.
            for (int i = parser.getOffset(); i < parser.getOffset() + parser.getCurrentPageResult(); i++) {
                BookItem bookItem = BookItem.parse(parser.getDataDataArray().getJSONObject(i));


                BookGalleryItemFragment f = new BookGalleryItemFragment();
                f.setBookItem(bookItem);

                adapter.add(f);
                adapter.notifyDataSetChanged();
            }

            // UI updates are skipped when the hosting activity is finishing, because responses can
            // arrive after it starts closing.
            if (!mContext.isFinishing()) {

                // The labels are refreshed for the item the pager is on, and then the button check
                // runs, which may request the next page.
                setExpiredInfo(mPager.getCurrentItem());

                updateButtonVisibility();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setContent() {
        // A null profile leaves every profile view untouched.
        if (profile != null) {

            if (profile.getBadge() != null) {
                tvBadge.setText(profile.getBadge().getName());
                app.getUniversalImageLoader().displayImage(profile.getBadge().getIcon(), ivBadgeIcon, app.getSimpleDisplayOption(AksaramayaApp.USER_AVATAR), app.getFirstAnimationDisplay());
            }

            tvPoint.setText(String.valueOf(profile.getUser().getBalance() / 1000));

            tvFollowers.setText(String.valueOf(profile.getUserFollowing().getTotalFollowers()));
            tvFollowings.setText(String.valueOf(profile.getUserFollowing().getTotalFollowings()));

            // A non-empty avatar URL is loaded into the photo view and hides the add-photo prompt.
            // Otherwise the prompt shows in place of the photo.
            if (profile.getUser().getAvatar() != null && profile.getUser().getAvatar().length() > 0) {

                app.getUniversalImageLoader().displayImage(profile.getUser().getAvatar(), ivPhoto, app.getSimpleDisplayOption(AksaramayaApp.USER_AVATAR), app.getFirstAnimationDisplay());
                tvAddPhoto.setVisibility(View.GONE);
                ivPhoto.setVisibility(View.VISIBLE);
            } else {

                tvAddPhoto.setVisibility(View.VISIBLE);
                ivPhoto.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.dashboard_fragment_ibNextBook:
                // The pager or its adapter may not be set yet, so the click is ignored in that
                // case.
                if (mPager == null || mPager.getAdapter() == null) {
                    return;
                }
                // Already on the last item, so there is nothing to advance to.
                if (mPager.getCurrentItem() == mPager.getAdapter().getCount() - 1) {
                    return;
                }
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                break;
            case R.id.dashboard_fragment_ibPrevBook:

                // Already on the first item, so there is nothing to go back to.
                if (mPager.getCurrentItem() == 0) {
                    return;
                }
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                break;
        }

    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {

        // Button visibility is updated first, because reaching the last item can start loading the
        // next page.
        updateButtonVisibility();
        setExpiredInfo(position);


    }

    void setExpiredInfo(int position) {


        BookGalleryItemFragment f = null;

        // The position indexes the fragments added in populateBooksToFinish, so it must be within
        // the adapter's count.
        f = (BookGalleryItemFragment) ((MocoBookGalleryItemAdapter) mPager.getAdapter()).getItem(position);


        BookItem bookItem = f.getBookItem();
        if (bookItem != null) {

            // The cast truncates and the value is then capped at 100. For example, 99.9 shows "99
            // %" and 120.5 shows "100 %".
            int precentage = (int) bookItem.getItem().getReadPrecentage();

            if (precentage > 100)
                precentage = 100;

            tvReadingPercent.setText(precentage + " %");

            if (bookItem.getItem().getElapsedTime() != null && bookItem.getItem().getElapsedTime().length() > 0) {
                tvExpiredDesc.setVisibility(View.VISIBLE);
                tvExpiredIn.setVisibility(View.VISIBLE);
                // An elapsed-time text containing "ago" is treated as a past expiry (for example
                // "2 days ago" gives "Expired"). Any other text is shown as time remaining.
                if (bookItem.getItem().getElapsedTime().contains("ago")) {
                    tvExpiredDesc.setText("Expired");
                    tvExpiredIn.setText(bookItem.getItem().getElapsedTime());
                } else {
                    tvExpiredDesc.setText("Expires in");
                    tvExpiredIn.setText(bookItem.getItem().getElapsedTime());
                }
            } else {
                tvExpiredDesc.setText("Expired in");
                tvExpiredIn.setText(" -");

                // INVISIBLE rather than GONE keeps the labels' space, so the layout does not shift
                // between books with and without an expiry.
                tvExpiredDesc.setVisibility(View.INVISIBLE);
                tvExpiredIn.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void getProfileFromSDCard() {
        if (app != null) {

            String filename = app.getSharedPreferences().getString("email", "") + "_profile_" + app.APP_VERSION + ".txt";
            String json = app.readText(filename);
            if (json != null) {
                try {
                    JSONObject jObj = new JSONObject(json);

                    ResponseParser parser = new ResponseParser(mContext, jObj);
                    // The cached profile is also saved as the current user data, just as a live
                    // response would be.
                    profile = Profile.parse(parser.getDataObject());
                    app.saveUserData(profile);
                    setContent();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void getProfile() {
        // The cached profile is read only before any profile exists. The network request below is
        // sent every time.
        if (profile == null) {
            getProfileFromSDCard();
            hasLoadProfileFromSDCard = true;
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject loginObj) {

                ResponseParser parser = new ResponseParser(mContext, loginObj);
                // parser.check() decides success here, unlike the meta.code comparison used by the
                // other listeners.
                boolean success = parser.check();

                if (success) {
                    String filename = app.getSharedPreferences().getString("email", "") + "_profile_" + app.APP_VERSION + ".txt";
                    app.copyToFilesDir(filename, loginObj.toString());
                    profile = Profile.parse(parser.getDataObject());
                    app.saveUserData(profile);

                    setContent();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only a timeout retries, and it does so by calling getProfile again, which sends
                // a new request. Other errors are dropped and the cached profile stays on screen.
                if (error instanceof TimeoutError) {
                    getProfile();
                }
            }
        };

        JsonObjectRequest jsObjRequest = null;

        // The token comes straight from shared preferences here, while getCollections uses
        // app.getToken().
        String url = app.getBaseUrl()
                + API.USER_PROFILE_GET
                + "?access_token="
                + app.getSharedPreferences().getString("access_token", "");

        jsObjRequest = new JsonObjectRequest(url, null, listener, errorListener);

        app.log(this, url.substring(0, url.indexOf('?')));

        app.getRequestQueue().add(jsObjRequest);
    }


    void getUnreadNotificationsFromSDCard() {
        if (app != null) {
            String filename = app.getSharedPreferences().getString("email", "") + "_unread_notifications.txt";
            String json = app.readText(filename);
            if (json != null) {
                try {
                    JSONObject jObj = new JSONObject(json);
                    populateUnreadNotificationData(jObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void getUnreadNotifications() {
        // The cached count is read only while no count has been loaded. The live request is sent
        // every time app is set.
        if (totalUnreadNotifications == 0) {
            getUnreadNotificationsFromSDCard();
        }

        if (app != null) {


            JsonObjectRequest jsObjRequest = null;

            String url = app.getBaseUrl() + API.NOTIFICATION_TOTAL_NEW_GET + "?access_token="
                    + app.getSharedPreferences().getString("access_token", "");


            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject loginObj) {
                    {
                        ResponseParser parser = new ResponseParser(mContext, loginObj);
                        try {
                            boolean success = parser.getMeta().getInt("code") == API.RESPONSE.SUCCESS;
                            if (success) {
                                String filename = app.getSharedPreferences().getString("email", "") + "_unread_notifications.txt";
                                app.copyToFilesDir(filename, loginObj.toString());
                                populateUnreadNotificationData(loginObj);
                            } else {
                                // A non-success answer hides the badge, but the cached count file
                                // is kept.
                                tvUnreadNotification.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                        }
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof TimeoutError) {
                        getUnreadNotifications();
                    }
                }
            };
            jsObjRequest = new JsonObjectRequest(url, null, listener, errorListener);
            app.log(this, url.substring(0, url.indexOf('?')));
            app.getRequestQueue().add(jsObjRequest);
        }
    }

    void populateUnreadNotificationData(JSONObject jObj) {
        //reset flag
        app.getSharedPreferences().edit().putBoolean("has_new_notification", false).commit();

        try {
            // The response's data field is read as an integer count. A missing or non-numeric
            // field throws, and the badge is left as it was.
            totalUnreadNotifications = jObj.getInt("data");
            if (totalUnreadNotifications == 0)
                tvUnreadNotification.setVisibility(View.GONE);
            else {
                tvUnreadNotification.setVisibility(View.VISIBLE);

                // Counts above 99 are capped for display. For example, 150 shows "99".
                if (totalUnreadNotifications > 99)
                    tvUnreadNotification.setText(String.valueOf(99));
                else
                    tvUnreadNotification.setText(String.valueOf(totalUnreadNotifications));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
