/*
 * Fetches pages of users linked to a book (readers, past readers, wanters, borrowers, queue
 * members or donators) with Volley and shows them as MObject rows in a list. loadWhat and key come
 * from the fragment arguments in onCreate, and onViewCreated requests the first page. Each
 * successful response appends rows, updates the paging fields and reports the total to the host.
 * After that, the adapter's load-more callback reaches loadMore, which asks for the next page
 * while pages remain. The host activity must implement both UserActionListener and
 * UserAdapter.UserAdapterListener, because onAttach casts it to each.
 */
package mam.reader.ipusnas.bookdetail;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.MObjectAdapter;
import mam.reader.ipusnas.adapter.UserAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.MObject;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.util.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActionFragment extends Fragment implements View.OnTouchListener, MObjectAdapter.MObjectAdapterListener {

    MObjectAdapter.MObjectAdapterListener listenr;
    UserActionListener listener;
    AksaramayaApp app;
    Activity mContext;
    View layout;
    ProgressBar progressBar;
    ListView lvUsers;
    UserAdapter.UserAdapterListener adapterListener;
    MObjectAdapter adapter;

    /**
     * The argument key the host uses to pass the load type. UserActionActivity reads the same key
     * to choose its title.
     */
    public static String BUNDLE_PARAM_LOAD_WHAT = "loadWhat";

    /**
     * Load-type codes. getUserAction maps each code to an endpoint, and any other value makes it
     * return without sending a request.
     */
    public static int LOAD_USER_READING_THIS = 1;
    public static int LOAD_USER_HAS_READ_THIS = 2;
    public static int LOAD_USER_WANT_THIS = 3;
    public static int LOAD_USER_BORROW_THIS = 4;
    public static int LOAD_USER_QUEUE_THIS = 5;
    public static int LOAD_USER_DONATE_THIS = 6;

    int loadWhat;
    /**
     * The book id sent to the server, read from the "key" argument.
     */
    long key;

    /**
     * Paging state. currentPage is incremented while a request is being built, replaced by the
     * server's current_page on success and decremented on error. numPages and totalResult come
     * from each successful response.
     */
    int numPages;
    int totalResult;
    int currentPage;
    boolean isLoading;

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);

        app = (AksaramayaApp) a.getApplication();
        mContext = a;

        // Both casts throw ClassCastException if the host activity lacks either interface.
        listener = (UserActionListener) a;
        adapterListener = (UserAdapter.UserAdapterListener) a;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // Missing arguments give 0 for loadWhat, which matches no load type, so no request is
        // sent.
        loadWhat = getArguments().getInt(BUNDLE_PARAM_LOAD_WHAT);
        key = getArguments().getLong("key");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.user_action_of_book, container, false);

        progressBar = (ProgressBar) layout.findViewById(R.id.user_action_of_book_progress);
        lvUsers = (ListView) layout.findViewById(R.id.user_action_of_book_lvUsers);

        adapter = new MObjectAdapter(mContext, R.layout.mobject_adapter);
        // The fragment itself is the adapter's listener, so the adapter's load-more callback
        // arrives at onLoadMore below.
        adapter.setListener(this);
        lvUsers.setAdapter(adapter);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first fetch waits until the view exists, because getUserAction uses progressBar and
        // the adapter.
        getUserAction();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Emptying the adapter and resetting the counters makes a recreated view start again from
        // page 1.
        clear();
    }

    void clear() {
        if (adapter != null) {
            adapter.clear();
            currentPage = 0;
            totalResult = 0;
        }
    }

    void getUserAction()  {
        // The spinner appears only for the first page (currentPage 0), so later pages append
        // without it.
        isLoading = true;

        if (currentPage == 0)
            progressBar.setVisibility(View.VISIBLE);

        String url = "";

        // The queue and donation endpoints are used as they are, while the other four go through
        // changeToV3.
        if (loadWhat == LOAD_USER_WANT_THIS)
            url = app.getBaseUrl()+app.changeToV3(API.BOOKS_USER_WANT_THIS);
        else if (loadWhat == LOAD_USER_READING_THIS)
            url = app.getBaseUrl()+app.changeToV3(API.BOOKS_USER_READING_THIS);
        else if (loadWhat == LOAD_USER_HAS_READ_THIS)
            url = app.getBaseUrl()+app.changeToV3(API.BOOKS_USER_HAS_READ_THIS);
        else if (loadWhat == LOAD_USER_BORROW_THIS)
            url = app.getBaseUrl()+app.changeToV3(API.BOOKS_USER_HAS_BORROW_THIS);
        else if (loadWhat == LOAD_USER_QUEUE_THIS)
            url = app.getBaseUrl()+ API.QUEUE_USER_WANT_THIS;
        else if (loadWhat == LOAD_USER_DONATE_THIS) {
            url = app.getBaseUrl()+ API.DONATIONS_DONATOR_LIST;
        }
        else
            return;

        // Donation requests send their parameters in a JSON body further down instead of the query
        // string. The queue endpoint uses type=Book&key=, and the rest use book_id=. The
        // pre-increment means that with currentPage 0 the request asks for page=1 and currentPage
        // becomes 1.
        if (loadWhat != LOAD_USER_DONATE_THIS)
            if (loadWhat == LOAD_USER_QUEUE_THIS)
                url += "?client_id="+app.getClientId()+"&type=Book&key="+key+"&page="+(++currentPage)+"&per_page="+app.PER_PAGE+"&access_token="+app.getToken();
            else
            url += "?client_id="+app.getClientId()+"&book_id="+key+"&page="+(++currentPage)+"&per_page="+app.PER_PAGE+"&access_token="+app.getToken();

        Response.Listener successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                isLoading = false;
                progressBar.setVisibility(View.GONE);

                ResponseParser parser = new ResponseParser(mContext, response);

                try {
                    // Any code other than API.RESPONSE.SUCCESS adds no rows, but onDoneLoadingUser
                    // below still runs with the previous totalResult.
                    boolean success = (parser.getMeta().getInt("code") == API.RESPONSE.SUCCESS)?true:false;

                    if (success) {
                        // The server's page number replaces the locally incremented one when it is
                        // present.
                        if (parser.getDataObject().has("current_page"))
                            currentPage = parser.getDataObject().getInt("current_page");
                        numPages = parser.getNumPages();
                        totalResult = parser.getTotalResult();

                        app.log(this, currentPage + "/" + numPages + "/" + totalResult);

                        JSONArray data;
                        // Donators arrive in a "Donator" array inside the data object. Queue
                        // entries wrap each user in a "User" object, and the other types are
                        // parsed as users directly.
                        if (loadWhat == LOAD_USER_DONATE_THIS)
                            data = parser.getDataObject().getJSONArray("Donator");
                        else
                            data = parser.getDataDataArray();

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            User user;
                            if (loadWhat != LOAD_USER_QUEUE_THIS) {
                                user = User.parse(obj);
                            }
                            else {
                                user = User.parse(obj.getJSONObject("User"));
                            }

                            MObject m = new MObject();
                            m.setAdded(user.isFollowed());
                            m.setName(user.getName());

                            // Donators are described by copy count, so 3 becomes "3 Copy".
                            // Everyone else gets their badge name.
                            if (loadWhat == LOAD_USER_DONATE_THIS)
                                m.setDescription(user.getTotalCopy() + " Copy");
                            else
                                m.setDescription(user.getBadgeName());

                            m.setImage(user.getAvatar());
                            m.setKey(user.getId());
                            m.setType("User");
                            adapter.add(m);
                        }


                    }

                    // This callback is skipped if a JSONException is thrown while parsing.
                    listener.onDoneLoadingUser(totalResult, loadWhat);

                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;

                // Undoes the increment made when the request was built, so the next call asks for
                // the same page again. A timeout retries at once, and this repeats on every
                // timeout. Other errors leave the list as it is.
                currentPage--;

                progressBar.setVisibility(View.GONE);

                if (error instanceof TimeoutError) {
                    getUserAction();
                }
            }
        };

        JsonObjectRequest request;
        // Volley's JsonObjectRequest sends a GET when the body is null and a POST when a body is
        // given, so donation lists are posted.
        if (loadWhat != LOAD_USER_DONATE_THIS) {
            request = new JsonObjectRequest(url, null,
                    successListener, errorListener);
        }
        else {
            JSONObject param = new JSONObject();
            try {
                param.put("access_token", app.getToken());
                param.put("book_id", key);
                // Donation requests advance the page counter here instead of in the query string.
                param.put("page", ++currentPage);
            } catch (JSONException je) {
                je.printStackTrace();
            }
            request = new JsonObjectRequest(url, param,
                    successListener, errorListener);
        }

        // The request goes on the app's shared RequestQueue, and Volley delivers both listeners on
        // the main thread, which is why they can touch views directly.
        app.getRequestQueue().add(request);
    }

    /**
     * Clears the rows and counters first so the fetch starts again at page 1.
     */
    public void reload() {
        clear();

        getUserAction();
    }

    /**
     * Returns true when the grid's scroll offset plus its height reaches the measured height of
     * the LinearLayout current_book_fragment_linear.
     */
    boolean hasReachedBottom(GridView gvMain) {
        LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.current_book_fragment_linear);
        return llMain.getMeasuredHeight() <= gvMain.getScrollY() + gvMain.getHeight();
    }

    void loadMore() {
        // Nothing is fetched while the list is empty or once the last page has loaded. For
        // example, with currentPage 3 and numPages 3 the method returns without a request.
        if (adapter.isEmpty() || currentPage >= numPages)
            return;

        getUserAction();
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so touches are never consumed and still reach the view's normal handling.
        return false;
    }

    // Container Activity must implement this interface
    public interface UserActionListener {
        /**
         * Called after each server response with the total user count and the load type that
         * produced it.
         */
        public void onDoneLoadingUser(int total, int loadWhat);
        public void onOpenUser(User user);
    }
}
