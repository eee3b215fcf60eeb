/*
 * Hosts a two-page pager, with a notification list at index 0 and an inbox at index 1, plus two
 * tab views that switch pages and show which page is selected. Every page change reaches
 * setActive, which restyles the tabs, reports a screen name and asks a child fragment to load its
 * data the first time its page becomes active. Taps inside either child come back here through
 * listener callbacks. They are turned into activity launches based on the notification's feed id,
 * action type and attached object type. Scroll events from both children are passed on to the host
 * activity.
 */
package mam.reader.ipusnas.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.FeedDetailActivityActivity;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.MocoPagerAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.bookdetail.BookDetail;
import mam.reader.ipusnas.bookdetail.SynopsisActivity;
import mam.reader.ipusnas.donation.DonationDetailAct;
import mam.reader.ipusnas.donation.DonationDetailActVirtual;
import mam.reader.ipusnas.donation.UnverifiedDonationFragment;
import mam.reader.ipusnas.epustaka.EpustakaActivity;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.model.comment.CommentItem;
import mam.reader.ipusnas.model.comment.ReviewItem;
import mam.reader.ipusnas.model.donation.DonationConfirmation;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.model.feed.Feed;
import mam.reader.ipusnas.model.feed.FeedItem;
import mam.reader.ipusnas.model.feed.StatusItem;
import mam.reader.ipusnas.model.message.MessageItem;
import mam.reader.ipusnas.model.notification.Notification;
import mam.reader.ipusnas.model.notification.NotificationItem;
import mam.reader.ipusnas.model.user.Profile;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.view.MocoTextView;
import mam.reader.ipusnas.view.SmartViewPager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces of both children, so each page reports its clicks and scrolls
 * to this single parent.
 */
public class MainNotificationFragment extends Fragment implements InboxFragment.InboxListener, NotificationFragment.NotificationListener, ViewPager.OnPageChangeListener, UnverifiedDonationFragment.UnverifiedDonationListener, View.OnClickListener {
    AksaramayaApp app;
    SmartViewPager pager;
    MocoPagerAdapter pagerAdapter;
    NotificationFragment notifFragment;
    InboxFragment inboxFragment;
    String titles[];
    ArrayList<Fragment> fragments;

    View tabNotif, tabInbox, rootView;
    MainNotificationListener listener;

    /**
     * The four arrays are indexed by page position, with 0 for the notification tab and 1 for the
     * inbox tab. They must keep the same order as the fragments list built in onCreateView.
     */
    int[] iconIds = {R.id.main_notification_fragment_tab_notif_icon,
                    R.id.main_notification_fragment_tab_inbox_icon};
    int[] textIds = {R.id.main_notification_fragment_tab_notif_text,
                    R.id.main_notification_fragment_tab_inbox_text};
    int[] activeIcons = {R.drawable.ic_active_notification_inbox,
                        R.drawable.ic_inbox_b};
    int[] inactiveIcons = {R.drawable.ic_inactive_notification_inbox_26,
                          R.drawable.ic_inbox_inactive_28};
    /**
     * Set per page once that page has been shown. setActive therefore starts each page's first
     * data load only once per instance. Use reloadAll to refresh later.
     */
    boolean[] activated = {false, false};

    /**
     * Implemented by the host activity. The scroll-up and scroll-down events of both children are
     * folded into these two calls.
     */
    public interface MainNotificationListener {
        void onScrollUpFromMainNotif();
        void onScrollDownFromMainNotif();
    }

    public MainNotificationFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        app = (AksaramayaApp) activity.getApplication();
        // Because of this cast, attaching to an activity that does not implement
        // MainNotificationListener fails here with a ClassCastException, not later at the first
        // scroll event.
        listener = (MainNotificationListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.main_notification_fragment, null);

        pager = (SmartViewPager) rootView.findViewById(R.id.main_notification_fragment_pager);

        // Both children are created again on every onCreateView and are given this fragment as
        // their listener.
        notifFragment = new NotificationFragment();
        notifFragment.setListener(this);
        inboxFragment = new InboxFragment();
        inboxFragment.setListener(this);

        fragments = new ArrayList<Fragment>();
        fragments.add(notifFragment);
        fragments.add(inboxFragment);

        // The titles match the fragments list by index.
        titles = new String[] {
                getString(R.string.notification),
                getString(R.string.inbox)
        };

        // The child fragment manager ties the pages to this fragment rather than to the activity.
        pagerAdapter = new MocoPagerAdapter(getChildFragmentManager(), fragments, titles);
        pager.setAdapter(pagerAdapter);
        // No data is loaded here. Loading waits until setActive runs for a page.
        pager.addOnPageChangeListener(this);

        tabInbox = rootView.findViewById(R.id.main_notification_fragment_showInbox);
        tabNotif = rootView.findViewById(R.id.main_notification_fragment_showNotification);
        tabInbox.setOnClickListener(this);
        tabNotif.setOnClickListener(this);

        return rootView;
    }

    /**
     * The order argument is a page index. Every tab is first reset to its inactive icon and the
     * deactive colour, and then only the chosen tab is highlighted. For example, order 1 gives the
     * inbox the ic_inbox_b icon and base_color text. If activated[1] is still false, it also calls
     * inboxFragment.getInbox() once.
     */
    public void setActive(int order) {

        for (int i = 0; i < iconIds.length; i++) {
            ((ImageView) rootView.findViewById(iconIds[i])).setImageDrawable(getResources().getDrawable(inactiveIcons[i]));
        }

        for (int i = 0; i < textIds.length; i++) {
            ((MocoTextView) rootView.findViewById(textIds[i])).setTextColor(getResources().getColor(R.color.deactive));
        }

        ((ImageView) rootView.findViewById(iconIds[order])).setImageDrawable(getResources().getDrawable(activeIcons[order]));
        ((MocoTextView) rootView.findViewById(textIds[order])).setTextColor(getResources().getColor(R.color.base_color));

        // The screen is reported on every activation, not only the first one.
        reportTabScreen(order);

        // The first load is done here. Later visits to the same page do not fetch again.
        if (!activated[order]) {
            if (order == 0)
                notifFragment.getNotification();
            else
                inboxFragment.getInbox();
        }

        activated[order] = true;
    }

    /**
     * Maps a page index to the screen name sent to app.reportScreen: 0 is the notification page, 1
     * the inbox list and 2 the unverified notification screen.
     */
    void reportTabScreen(int index) {
        String s = null;
        switch (index) {
            case 0:
                s = "User.NotificationPage";
                break;
            case 1:
                s = "User.InboxList";
                break;
            case 2:
                s = "User.UnverifiedNotification";
        }
        app.reportScreen(s);
    }

    public void showNotification() {
        // When the page actually changes, the pager calls onPageSelected, which does the restyling
        // and the loading.
        pager.setCurrentItem(0);
    }

    public void showInbox() {
        pager.setCurrentItem(1);
    }

    public void showUnverifiedDonation(){
        pager.setCurrentItem(2);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every page change, whether from a swipe or a tab tap, passes through here.
        setActive(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onOpenChate(User user) {
        // open inbox chat dengan user tsb
        Intent i = new Intent(getActivity(), MessagingActivity.class);
        // The user is handed to the chat screen as the "user" extra.
        i.putExtra("user", user);
        startActivity(i);
    }

    @Override
    public void onOpenObject(NotificationItem item){
        // Checks run in a fixed order. A nonzero feed id wins over everything else, so such
        // notifications go through the network fetch in feedDetail even when an object is
        // attached. Next, the RECOMMEND action type opens the synopsis screen. Otherwise the
        // runtime class of the object picks the screen. For example, feed id 0, a non-RECOMMEND
        // action and an ELibrary object lead to showLibrary. With feed id 0 and a null object,
        // nothing happens.
        Object obj= item.getObject();
        if (item.getNotification().getFeedId()!= 0) {
            feedDetail(item.getNotification().getFeedId());
        }else if(obj != null) {
            if (item.getNotification().getActionType().equals("RECOMMEND")) {
                //launch book synopsis
                BookItem b = (BookItem) obj;
                // The other recipients of the recommendation are passed along so the synopsis
                // screen can list them.
                ArrayList<User> uR = item.getOtherRecipients();
                showBookSynopsis(item.getNotification().getMessage(), b, uR);
            } else {
                if (obj instanceof ELibrary) {
                    showLibrary((ELibrary) obj);
                } else if (obj instanceof BookItem) {
                    showBook((BookItem) obj);
                } else if (obj instanceof Profile) {
                    // For Profile and MessageItem objects, the target screen is built from the
                    // sender, not from the object itself.
                    showUser(((Profile) item.getSender()));
                } else if (obj instanceof MessageItem) {
                    showMessage(((Profile) item.getSender()).getUser());
                } else if (obj instanceof ReviewItem) {
                    showBook((BookItem) obj);
                } else if (obj instanceof CommentItem) {
                    showBook((BookItem) obj);
                }
            }
        }
    }

    void showLibrary(ELibrary library) {
        // The library object goes in as the "elibrary" extra.
        Intent i = new Intent(getActivity(), EpustakaActivity.class);
        i.putExtra("elibrary", library);
        startActivity(i);
    }

    void showBook(BookItem b) {
        // Opens the book detail screen by book id and extension. The flags mark the source as a
        // review, not an e-library book, not from the current tab, and with library id 0.
        app.log(this, "SHOW BOOK"+b.getBook().getId());
        Intent i = new Intent(getActivity(), BookDetail.class);
        i.putExtra("bookId", b.getBook().getId());
        i.putExtra("extension", b.getBook().getExtension());
        i.putExtra(BookDetail.BUNDLE_PARAM_FROM_WHERE, BookDetail.FROM_REVIEW);
        i.putExtra(BookDetail.BUNDLE_PARAM_IS_EPUSTAKA_BOOK, false);
        i.putExtra(BookDetail.BUNDLE_PARAM_IS_FROM_CURRENT_TAB, false);
        i.putExtra(BookDetail.BUNDLE_PARAM_LIBRARY_ID, 0);
        startActivity(i);
    }

    void showUser(Profile profile) {
        // Opening the profile is delegated to the application object, which receives the profile's
        // user.
        app.openUserDetail(getActivity(), profile.getUser());
    }

    void showMessage(User u) {
        // show w/ message
        Intent i = new Intent(getActivity(), MessagingActivity.class);
        i.putExtra("user", u);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against the two tab views kept from onCreateView.
        if (v == tabInbox) { showInbox(); }
        else if (v == tabNotif) { showNotification(); }
        else { showUnverifiedDonation(); }
    }

    /**
     * Forces both children to reload whatever the activated flags say. onCreateView must have run
     * first, because both fields are null until then.
     */
    public void reloadAll() {
        inboxFragment.reload();
        notifFragment.reload();
    }

    /**
     * Sends a GET request with the token, client id and feed id as query parameters, then queues
     * it. The result arrives later on sL or eL.
     */
    void feedDetail(int id) {
        Response.Listener sL = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response can arrive after the fragment has been detached. At that point
                // getActivity would be null, so the response is dropped.
                if (!isAdded()) return;
                try {
                    // Only a meta.code equal to API.RESPONSE.SUCCESS goes on; any other code is
                    // ignored without a message. A missing key throws a JSONException, which is
                    // printed.
                    if (response.getJSONObject("meta").getInt("code") == API.RESPONSE.SUCCESS) {
                        JSONObject data = response.getJSONObject("data");

                        FeedItem item = FeedItem.parse(data);
                        Intent intent = new Intent(getActivity(), FeedDetailActivityActivity.class);
                        intent.putExtra("feed", item.getFeed());

                        // The extra's key depends on the feed's action type. Status feeds carry a
                        // StatusItem, and every other type is cast to BookItem.
                        if (item.getFeed().getActionType().equals(Feed.ACTION_STATUS))
                            intent.putExtra("statusItem", (StatusItem) item.getObject());
                        else
                            intent.putExtra("bookItem", (BookItem) item.getObject());

                        // Like information is added only when the feed has statistics.
                        if (item.getStatistic() != null) {
                            intent.putExtra("hasLike", item.getStatistic().getHasLike());
                            intent.putExtra("totalLikes", item.getStatistic().getTotalLikes());
                        }

                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener eL = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged, and nothing is shown to the user.
                app.log(this, error.toString());
            }
        };
        JsonObjectRequest jsonRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET,
                app.getBaseUrl()+ API.FEED_DETAIL+"?access_token="+app.getToken()
                +"&client_id="+app.getClientId()+"&feed_id="+id,
                null, sL, eL);
        app.log(this, jsonRequest.getUrl());
        app.getRequestQueue().add(jsonRequest);
    }

    @Override
    public void onGoConfirmDonation(DonationConfirmation confirmation) {
        // Only the manual transfer and virtual account codes open a screen, and both send the same
        // extras with "confirm" set to "notif". A null payment method or any other code does
        // nothing.
        if (confirmation.getPaymentMethode() != null) {
            if(confirmation.getPaymentMethodeCode().equals(AksaramayaApp.MANUAL_TRANSFER)){
                app.log(this, "Payment Code : "+confirmation.getPaymentMethodeCode());
                Intent i = new Intent(getActivity(), DonationDetailAct.class);
                i.putExtra("confirmation", confirmation);
                i.putExtra("Order_ID", confirmation.getOrderId());
                i.putExtra("donationId", confirmation.getId());
                i.putExtra("confirm", "notif");
                startActivity(i);
            }else if(confirmation.getPaymentMethodeCode().equals(AksaramayaApp.VIRTUAL_ACCOUNT)){
                app.log(this, "Payment Code : "+confirmation.getPaymentMethodeCode());
                Intent i = new Intent(getActivity(), DonationDetailActVirtual.class);
                i.putExtra("confirmation", confirmation);
                i.putExtra("Order_ID", confirmation.getOrderId());
                i.putExtra("donationId", confirmation.getId());
                i.putExtra("confirm", "notif");
                startActivity(i);
            }
        }
    }

    /**
     * All extras come from the book item and the notification. This screen is launched through the
     * activity rather than through the fragment.
     */
    void showBookSynopsis(String message, BookItem b, ArrayList<User> uR) {
        Intent i = new Intent(getActivity(), SynopsisActivity.class);
        i.putExtra("actionType", Notification.TYPE_RECOMMEND);
        i.putExtra("message", message);
        i.putExtra("bookId", b.getBook().getId());
        i.putExtra("extension", b.getBook().getExtension());
        i.putExtra("title", b.getBook().getTitle());
        i.putExtra("desc", b.getBook().getDescription());
        i.putExtra("coverUrl", b.getBook().getCover());
        i.putExtra("authors", b.getAuthors());
        i.putExtra("authorNames", b.getBook().getAuthors());
        i.putExtra("recipients", uR);
        getActivity().startActivity(i);
    }

    @Override
    public void onScrollUpFromInbox() {
        // Inbox and notification scrolls are passed on to the same host calls.
        listener.onScrollUpFromMainNotif();
    }

    @Override
    public void onScrollDownFromInbox() {
        listener.onScrollDownFromMainNotif();
    }

    @Override
    public void onScrollUpFromNotif() {
        listener.onScrollUpFromMainNotif();
    }

    @Override
    public void onScrollDownFromNotif() {
        listener.onScrollDownFromMainNotif();
    }
}
