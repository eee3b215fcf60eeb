/*
 * Shows paged search results for books, users or e-library entries in one ListView, with the kind
 * fixed by the searchWhat argument read in onCreate. search() builds a GET URL from several parts:
 * the kind, the app's offline flag, the encoded query, extra filter params and the next page
 * number. It queues that URL on the app's Volley queue, and the success handler parses the rows
 * into whichever of the three adapters onCreateView created. Each adapter's getView starts the
 * next page when its last row is drawn. The shared isLoading flag and currentPage counter, updated
 * by the request callbacks, keep page requests from overlapping. The hosting activity must
 * implement SearchFragmentListener and is told after every finished or failed request.
 */
package mam.reader.ipusnas.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.bookdetail.BookDetail;
import mam.reader.ipusnas.landingpage.LandingPageActivity;
import mam.reader.ipusnas.login.LoginActivity;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.model.elibrary.Library;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.util.ResponseParser2;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener{

    ListView lv;
    String query;
    View vEmpty;
    /**
     * Selects the result kind by comparison with SEARCH_LIBRARY, SEARCH_PEOPLE, SEARCH_EPUSTAKA
     * and SEARCH_ALL; values matching neither books nor people take the e-library branches.
     */
    int searchWhat;

    /**
     * Only the adapter matching searchWhat is created; the other two stay null, so code that
     * touches an adapter has to branch on searchWhat first.
     */
    SearchBookAdapter bookAdapter;
    SearchEpustakaAdapter epustakaAdapter;
    SearchUserAdapter userAdapter;

    /**
     * Number of the last page requested: 0 before any request, incremented as each request URL is
     * built and decremented again if that request fails.
     */
    int currentPage;
    /**
     * True from beforeLoad until afterLoad; the adapters read it so that drawing the last row does
     * not start a second page while one is in flight.
     */
    boolean isLoading;
    View progress;
    AksaramayaApp app;
    View layout;

    ImageButton ibFilter;
    MocoTextView tvLoadMore;

    SearchFragmentListener listener;

    /**
     * Appended verbatim between the query and the paging parameters, so it needs its own leading
     * '&' to form separate parameters; it is empty by default and read only when search() builds
     * the next URL.
     */
    String params = "";

    /**
     * SEARCH_ALL uses the same content URL as SEARCH_LIBRARY, but in onCreateView, clear,
     * populateData and onItemClick it goes down the e-library path.
     */
    public static int SEARCH_ALL = 123, SEARCH_LIBRARY = 1, SEARCH_EPUSTAKA = 2, SEARCH_PEOPLE=0;
    /**
     * Values accepted by sort(), matched case-insensitively.
     */
    public static String SORT_ABJAD = "TITLE", SORT_NEWEST = "NEWEST";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required because getArguments() is dereferenced directly; a missing query
        // leaves query null, which search() treats as nothing to send.
        query = getArguments().getString(SearchActivity.BUNDLE_PARAM_QUERY);
        searchWhat = getArguments().getInt(SearchActivity.BUNDLE_PARAM_SEARCH_WHAT);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        app = (AksaramayaApp) getActivity().getApplication();
        // The hosting activity must implement SearchFragmentListener, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        listener = (SearchFragmentListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.search_fragment, null);
        lv = (ListView) layout.findViewById(R.id.search_fragment_lv);
        progress = layout.findViewById(R.id.search_fragment_progress);
        vEmpty = layout.findViewById(R.id.search_fragment_vEmpty);

        // The adapter is chosen once, by kind; SEARCH_EPUSTAKA, SEARCH_ALL and any unknown value
        // all get the e-library adapter.
        if(searchWhat == SEARCH_LIBRARY) {
            bookAdapter = new SearchBookAdapter(getActivity(), R.layout.search_book_adapter);
            lv.setAdapter(bookAdapter);
        } else if (searchWhat == SEARCH_PEOPLE) {
            userAdapter = new SearchUserAdapter(getActivity(), R.layout.search_user_adapter);
            lv.setAdapter(userAdapter);
        } else {
            epustakaAdapter = new SearchEpustakaAdapter(getActivity(), R.layout.search_epustaka_adapter);
            lv.setAdapter(epustakaAdapter);
        }
        lv.setOnItemClickListener(this);

        ibFilter = (ImageButton) layout.findViewById(R.id.search_fragment_ibFilter);
        ibFilter.setOnClickListener(this);

        // Shown instead of the main progress view while pages after the first are loading.
        tvLoadMore = (MocoTextView) layout.findViewById(R.id.search_fragment_tvLoadMore);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first page is requested only once the views exist, because search() and its
        // callbacks show and hide the list, progress and empty views.
        search();
    }

    /**
     * Replaces the query and starts again from page one; clear() resets currentPage so the next
     * request asks for page 1.
     */
    public void setQuery(String query) {
        this.query = query;
        reload();
    }

    /**
     * Stores filter text without reloading; it takes effect on the next search(), for example
     * through setQuery.
     */
    public void setParams(String params) {
        this.params = params;
    }

    /**
     * Picks the endpoint by kind and by app.isOffline(), using the DLS_ variant when offline;
     * search() appends parameters beginning with '&' directly to the returned value.
     */
    String getURL() {
        String url = "";
        //search all
        if(searchWhat == SEARCH_ALL) {
            if(app.isOffline()) {
                url = API.DLS_SEARCH_GLOBAL_CONTENT;
            } else {
                url = API.SEARCH_GLOBAL_CONTENT;
            }
        //search book
        } else if (searchWhat == SEARCH_LIBRARY) {
            if(app.isOffline()) {
                url = API.DLS_SEARCH_GLOBAL_CONTENT;
            } else {
                url = API.SEARCH_GLOBAL_CONTENT;
            }
        //search user
        } else if (searchWhat == SEARCH_PEOPLE) {
            if(app.isOffline()) {
                url = API.DLS_SEARCH_GLOBAL_PEOPLE;
            } else {
                url = API.SEARCH_GLOBAL_PEOPLE;
            }
        //search epustaka
        } else {
            if(app.isOffline()) {
                url = API.DLS_SEARCH_GLOBAL_LIBRARY;
            } else {
                url = API.SEARCH_GLOBAL_LIBRARY;
            }
        }
        return url;
    }

    /**
     * Resets paging and empties the adapter for the current kind; the null checks cover calls made
     * before onCreateView has created that adapter.
     */
    void clear() {
        currentPage = 0;
        if(searchWhat == SEARCH_LIBRARY) {
            if(bookAdapter != null) {
                bookAdapter.clear();
            }
        }

        if(searchWhat == SEARCH_PEOPLE) {
            if(userAdapter != null) {
                userAdapter.clear();
            }
        }

        if(searchWhat == SEARCH_EPUSTAKA || searchWhat == SEARCH_ALL) {
            if(epustakaAdapter != null) {
                epustakaAdapter.clear();
            }
        }
    }

    void reload() {
        clear();
        search();
    }

    /**
     * Runs before currentPage is incremented, so 0 means the first page is loading and shows the
     * full progress view, while later pages show the smaller load-more text. The empty view is
     * hidden in both cases.
     */
    void beforeLoad() {
        isLoading = true;
        if(currentPage > 0) {
            tvLoadMore.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.VISIBLE);
        }
        vEmpty.setVisibility(View.GONE);
    }

    void afterLoad() {
        isLoading = false;
        tvLoadMore.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
    }

    void search() {
        // A null or empty query sends nothing and leaves the loading state untouched; a query made
        // only of spaces passes this check and is trimmed to an empty string before encoding.
        if(query != null && query.length() > 0) {
            String encodedQuery = query;
            // If encoding throws, the raw untrimmed query is sent as it is.
            try {
                encodedQuery = URLEncoder.encode(query.trim(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            beforeLoad();

            Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // afterLoad runs before rows are added, so isLoading is already false when the
                    // new rows are drawn and getView may ask for the next page.
                    afterLoad();
                    app.log(this, jsonObject.toString());
                    ResponseParser2 rp = new ResponseParser2(jsonObject);
                    // A positive result means rows came back. An empty result shows the empty view
                    // only for page 1; an empty later page keeps the rows already shown.
                    if(rp.getResult() > 0) {
                        lv.setVisibility(View.VISIBLE);
                        populateData(rp);
                    } else {
                        if (currentPage == 1) {
                            lv.setVisibility(View.GONE);
                            vEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                    listener.onDoneSearch();
                }
            };

            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Rolls the counter back so the next search() asks for the same page again;
                    // for example, a failed page 3 leaves currentPage at 2.
                    currentPage--;
                    afterLoad();
                    listener.onDoneSearch();
                }
            };

            JsonObjectRequest request;

            // The pre-increment makes the first call after clear() send page=1 and leaves
            // currentPage holding the page in flight. Example: the query "harry potter" encodes to
            // harry+potter, giving ...&q=harry+potter<params>&per_pages=<PER_PAGE>&page=1.
            String href = getURL() + "&q=" + encodedQuery + params + "&per_pages="+app.PER_PAGE+"&page="+ (++currentPage);
            request = new JsonObjectRequest(href, null, success, error);

            if(app == null) {
                app = (AksaramayaApp) getActivity().getApplication();
            }
            app.log(this, request.getUrl());
            // Volley delivers the success and error callbacks on the main thread, so the listeners
            // above can change views directly.
            app.getRequestQueue().add(request);
        }
    }

    @Override
    public void onClick(View view) {
        // The filter button has no action here.
    }

    /**
     * Book rows parse each array element directly, while user and e-library rows parse the
     * element's nested "data" object. An element that fails to parse is skipped and the rest are
     * still added; a null array adds nothing.
     */
    void populateData(ResponseParser2 rp) {
        if(rp.getDataArray() != null) {
            for(int i=0; i<rp.getDataArray().length(); i++) {
                try {
                    if (searchWhat == SEARCH_LIBRARY) {
                        bookAdapter.add(BookItem.parse(rp.getDataArray().getJSONObject(i)));
                    } else if (searchWhat == SEARCH_PEOPLE) {
                        userAdapter.add(User.parse(rp.getDataArray().getJSONObject(i).getJSONObject("data")));
                    } else {
                        epustakaAdapter.add(Library.parse(rp.getDataArray().getJSONObject(i).getJSONObject("data")));
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Every kind needs a logged-in user: a guest is sent to LoginActivity with
        // LOGIN_REQUEST_CODE instead. The results of both screens go to the activity, because
        // startActivityForResult is called on getActivity().
        if(searchWhat == SEARCH_LIBRARY) {
            if(app.isLoggedIn()) {
                BookItem item = bookAdapter.getItem(i);

                Intent it = new Intent(getActivity(), BookDetail.class);
                // Book detail receives the book id and extension and is told the request came from
                // the search page rather than the current tab.
                it.putExtra("bookId", item.getBook().getId());
                it.putExtra("extension", item.getBook().getExtension());
                it.putExtra(BookDetail.BUNDLE_PARAM_IS_FROM_CURRENT_TAB, false);
                it.putExtra(BookDetail.BUNDLE_PARAM_FROM_WHERE, BookDetail.FROM_SEARCH_PAGE);
                getActivity().startActivityForResult(it, LandingPageActivity.REQUEST_OPEN_BOOK);
            } else {
                Intent it = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivityForResult(it, AksaramayaApp.LOGIN_REQUEST_CODE);
            }
        } else if(searchWhat == SEARCH_PEOPLE){
            if(app.isLoggedIn()) {
                User user = userAdapter.getItem(i);
                app.openUserDetail(getActivity(), user);
            } else {
                Intent it = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivityForResult(it, AksaramayaApp.LOGIN_REQUEST_CODE);
            }
        } else {
            if(app.isLoggedIn()) {
                // Epustaka detail takes an ELibrary, so the chosen Library is wrapped in a new
                // one.
                ELibrary item = new ELibrary();
                item.setLibrary(epustakaAdapter.getItem(i));
                app.openEpustakaDetail(getActivity(), item);
            } else {
                Intent it = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivityForResult(it, AksaramayaApp.LOGIN_REQUEST_CODE);
            }
        }
    }

    /**
     * Sorts the book adapter in place. TITLE orders titles ascending using the default-locale
     * Collator. NEWEST compares the created values with the arguments swapped, which gives
     * descending order of their text. Any other value returns 0 for every pair, and because the
     * sort is stable the order stays unchanged.
     */
    public void sort(final String byWhat) {
        final Collator col = Collator.getInstance();
        bookAdapter.sort(new Comparator<BookItem>() {
            @Override
            public int compare(BookItem o1, BookItem o2) {
                if(byWhat.equalsIgnoreCase(SORT_ABJAD)) {
                    return col.compare(o1.getBook().getTitle(), o2.getBook().getTitle());
                } else if (byWhat.equalsIgnoreCase(SORT_NEWEST)) {
                    return col.compare(o2.getBook().getCreated(), o1.getBook().getCreated());
                }
                return 0;
            }
        });
    }

    /**
     * Callbacks the hosting activity provides; this class calls only onDoneSearch, once per
     * request, after either success or failure.
     */
    public interface SearchFragmentListener {
        void onFilterLibrary();
        void onFilterCollection();
        void onFilterUser();
        void onDoneSearch();
    }

    /**
     * Fetches the next page by reusing search(); currentPage is not reset, so the new rows are
     * appended to the current adapter.
     */
    void loadMore() {
        search();
    }

    /**
     * Book rows show a cover, a title and an author line; the row layout's add and remove controls
     * are always hidden here.
     */
    class SearchBookAdapter extends ArrayAdapter<BookItem> {

        public SearchBookAdapter(Context context, int resource) {
            super(context, resource);
        }

        /**
         * Shared by all rows but reassigned from the row's tag on every getView call, so it always
         * refers to the row being bound.
         */
        Holder holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = convertView;
            // Child views are looked up only when a row is first inflated and then cached in its
            // tag; recycled rows reuse them.
            if(convertView == null) {
                result = LayoutInflater.from(getContext()).inflate(R.layout.search_book_adapter, null);
                holder = new Holder();
                holder.iv = (ImageView) result.findViewById(R.id.search_book_adapter_ivCover);
                holder.tvTitle = (MocoTextView) result.findViewById(R.id.search_book_adapter_tvTitle);
                holder.tvAuthor = (MocoTextView) result.findViewById(R.id.search_book_adapter_tvAddress);

                holder.vAdd = result.findViewById(R.id.search_book_adapter_vAdd);
                holder.vRemove = result.findViewById(R.id.search_book_adapter_vRemove);
                holder.btnAdd = (MocoButton) result.findViewById(R.id.search_book_adapter_btnAdd);
                holder.btnRemove = (ImageButton) result.findViewById(R.id.search_book_adapter_btnRemove);
                result.setTag(holder);
            }
            BookItem item = getItem(position);
            holder = (Holder) result.getTag();
            holder.tvTitle.setText(item.getBook().getTitle());
            // getString needs the fragment attached to its activity; when it is detached, the
            // author line keeps whatever text the recycled row already had.
            if(isAdded()) {
                holder.tvAuthor.setText(getString(R.string.by) + " " + item.getBook().getAuthors());
            }
            app.getUniversalImageLoader().displayImage(item.getBook().getCover(), holder.iv, app.getSimpleDisplayOption(AksaramayaApp.BOOK_COVER), app.getFirstAnimationDisplay());

            holder.vAdd.setVisibility(View.GONE);
            holder.vRemove.setVisibility(View.GONE);

            // Infinite scroll: drawing the last row starts the next page unless one is already
            // loading. The check compares the total row count with PER_PAGE; with a PER_PAGE of
            // 20, a first page of 12 rows never triggers more, while 20 rows do.
            if(!isLoading && position + 1 == getCount()) {
                if(getCount() >= app.PER_PAGE) {
                    loadMore();
                }
            }
            return result;
        }

        class Holder {
            ImageView iv;
            MocoTextView tvTitle;
            MocoTextView tvAuthor;
            View vAdd;
            View vRemove;
            MocoButton btnAdd;
            ImageButton btnRemove;
        }

        /**
         * Copies the adapter's rows into a new list in display order.
         */
        public ArrayList<BookItem> getAll() {
            ArrayList<BookItem> items = new ArrayList<>();
            for(int i=0; i<getCount(); i++) {
                items.add(getItem(i));
            }
            return items;
        }
    }

    /**
     * E-library rows show a rounded logo, a name and an address, with the same hidden add and
     * remove controls.
     */
    class SearchEpustakaAdapter extends ArrayAdapter<Library> {

        public SearchEpustakaAdapter(Context context, int resource) {
            super(context, resource);
        }

        Holder holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = convertView;
            if(convertView == null) {
                result = LayoutInflater.from(getContext()).inflate(R.layout.search_epustaka_adapter, null);
                holder = new Holder();
                holder.iv = (ImageView) result.findViewById(R.id.search_epustaka_adapter_ivLogo);
                holder.tvName = (MocoTextView) result.findViewById(R.id.search_epustaka_adapter_tvName);
                holder.tvAddress = (MocoTextView) result.findViewById(R.id.search_epustaka_adapter_tvAddress);

                holder.vAdd = result.findViewById(R.id.search_epustaka_adapter_vAdd);
                holder.vRemove = result.findViewById(R.id.search_epustaka_adapter_vRemove);
                holder.btnAdd = (MocoButton) result.findViewById(R.id.search_epustaka_adapter_btnAdd);
                holder.btnRemove = (ImageButton) result.findViewById(R.id.search_epustaka_adapter_btnRemove);
                result.setTag(holder);
            }
            Library item = getItem(position);
            holder = (Holder) result.getTag();
            holder.tvName.setText(item.getName());
            holder.tvAddress.setText(item.getAddress());
            app.getUniversalImageLoader().displayImage(item.getLogo(), holder.iv, app.getRoundDisplayOption(AksaramayaApp.EPUSTAKA_LOGO), app.getFirstAnimationDisplay());

            holder.vAdd.setVisibility(View.GONE);
            holder.vRemove.setVisibility(View.GONE);

            // Same last-row paging rule as in the book adapter.
            if(!isLoading && position + 1 == getCount()) {
                if(getCount() >= app.PER_PAGE) {
                    loadMore();
                }
            }
            return result;
        }

        class Holder {
            ImageView iv;
            MocoTextView tvName;
            MocoTextView tvAddress;
            View vAdd;
            View vRemove;
            MocoButton btnAdd;
            ImageButton btnRemove;
        }
    }

    /**
     * User rows show a circular avatar, a badge icon, a name and a badge name.
     */
    class SearchUserAdapter extends ArrayAdapter<User> {

        public SearchUserAdapter(Context context, int resource) {
            super(context, resource);
        }

        Holder holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = convertView;
            if(convertView == null) {
                result = LayoutInflater.from(getContext()).inflate(R.layout.search_user_adapter, null);
                holder = new Holder();
                holder.ivAva = (ImageView) result.findViewById(R.id.search_user_adapter_ivPhoto);
                holder.ivBadge = (ImageView) result.findViewById(R.id.search_user_adapter_ivBadgeIcon);
                holder.tvName = (MocoTextView) result.findViewById(R.id.search_user_adapter_tvName);
                holder.tvBadge = (MocoTextView) result.findViewById(R.id.search_user_adapter_tvBadge);
                holder.vAdd = result.findViewById(R.id.search_user_adapter_vAdd);
                holder.vRemove = result.findViewById(R.id.search_user_adapter_vRemove);
                holder.btnAdd = (MocoButton) result.findViewById(R.id.search_user_adapter_btnAdd);
                holder.btnRemove = (ImageButton) result.findViewById(R.id.search_user_adapter_btnRemove);
                result.setTag(holder);
            }
            User item = getItem(position);
            holder = (Holder) result.getTag();
            holder.tvName.setText(item.getName());
            holder.tvBadge.setText(item.getBadgesName());
            // A missing avatar is still passed to the image loader, as null, so the loader still
            // rebinds the recycled ImageView.
            if(item.getAvatar() != null) app.getUniversalImageLoader().displayImage(item.getAvatar(), holder.ivAva, app.getCircleDisplayOption(AksaramayaApp.USER_AVATAR), app.getFirstAnimationDisplay());
            else app.getUniversalImageLoader().displayImage(null, holder.ivAva, app.getCircleDisplayOption(AksaramayaApp.USER_AVATAR));
            app.getUniversalImageLoader().displayImage(item.getBadgesIcon(), holder.ivBadge, app.getCircleDisplayOption(AksaramayaApp.USER_BADGE), app.getFirstAnimationDisplay());

            holder.vAdd.setVisibility(View.GONE);
            holder.vRemove.setVisibility(View.GONE);

            // Same last-row paging rule as in the book adapter.
            if(!isLoading && position + 1 == getCount()) {
                if(getCount() >= app.PER_PAGE) {
                    loadMore();
                }
            }
            return result;
        }

        class Holder {
            ImageView ivAva;
            ImageView ivBadge;
            MocoTextView tvName;
            MocoTextView tvBadge;
            View vAdd;
            View vRemove;
            MocoButton btnAdd;
            ImageButton btnRemove;
        }
    }
}
