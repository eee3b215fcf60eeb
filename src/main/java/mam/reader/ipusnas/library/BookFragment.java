/*
 * Shows a paged, pull-to-refresh staggered grid of books fetched as JSON over Volley, with dialogs
 * for picking a book category. setRequestData chooses the list type, category and query, and swaps
 * in a fresh adapter when the type or category changes. getBooks then shows the loading state
 * through beforeLoad and sends the URL built by getURL, which advances currentPage. The response
 * is handed to populateBooksData, which appends items and copies the server's paging counters, and
 * afterLoad then toggles the empty-result view. Categories come from getCategories, are shown by
 * showCategories or showBookCategories, and return through onListSelected. The host activity must
 * implement BookFragmentListener.
 */
package mam.reader.ipusnas.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.staggered.pulltoreffresh.widget.StaggeredGridView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;

import it.sephiroth.android.library.widget.AbsHListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.BookAdapter;
import mam.reader.ipusnas.adapter.CategoryAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.fragment.ListDialogFragment;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.model.book.Category;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click, touch, scroll and pull-to-refresh listener for its own views and as the
 * listener of the ListDialogFragment dialogs it opens, so all user input arrives through the
 * overridden callbacks below.
 */
public class BookFragment extends Fragment implements AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, View.OnTouchListener,
        AbsHListView.OnScrollListener,
        it.sephiroth.android.library.widget.AdapterView.OnItemClickListener,
        View.OnClickListener, ListDialogFragment.ListDialogListener,
        StaggeredGridView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

    View layout;

    /**
     * Action codes are passed to ListDialogFragment under ACTION and come back in onListSelected,
     * where they tell a top-level category pick from a pick in a category's child list.
     */
    static int SELECT_CATEGORY = 1;
    static int SELECT_BOOK_CATEGORY = 2;

    //types
    public static int ALL_BOOKS = 352;
    /**
     * Each type constant is compared against loadWhat: getURL picks the endpoint from it,
     * setGrupTitle picks the heading, and populateBooksData reads paging differently for
     * SEARCH_BOOKS.
     */
    public static int FEATURED_BOOKS = 9;
    public static int RECOMMENDED_BOOKS = 10;
    public static int MOST_POPULAR_BOOKS = 11;
    public static int MOST_RECENT_BOOKS = 12;
    public static int CATEGORIZED_BOOKS = 13;
    public static int SEARCH_BOOKS = 14;
    public static int FREE_BOOKS = 15;

    /**
     * Y positions of the last touch-down and touch-up on the grid, compared in onTouch to tell the
     * swipe direction.
     */
    float yStart;
    float yEnd;
    /**
     * Request codes are used when the type and category activities are started through the host
     * activity, so their results reach that activity rather than this fragment.
     */
    public static int REQUEST_CHOOSE_TYPE = 1;
    public static int REQUEST_CHOOSE_CATEGORY = 2;

    /**
     * currentPage is the last page requested. getURL pre-increments it, so after clearGrid sets it
     * to 0 the next request asks for page 1, and populateBooksData then overwrites it with the
     * page the server reports.
     */
    int currentPage;
    int numPages;
    int totalResult;
    int currentPageFeaturedBooks;
    int totalResultFeaturedBooks;
    /**
     * Set to 20 in onAttach and sent as per_page by every paged endpoint except the featured one.
     */
    int perPage;

    ProgressBar progress;
    MocoButton tvLoadMore;
    MocoButton btnRefresh;
    boolean shouldExecuteOnResume;
    PullToRefreshStaggeredGridView gridBooks;

    ImageButton ibNexFeatureBooks;
    ImageButton ibPrevFeatureBooks;

    MocoTextView tvBooksGroupName;
    MocoTextView tvNoResult;

    BookAdapter gridAdapter;
    CategoryAdapter adapter;

    /**
     * isLoading blocks a second next-page request from hasReachedBottom while one is in flight;
     * beforeLoad sets it and afterLoad clears it.
     */
    boolean isLoading;
    /**
     * While true, selection callbacks update labels but start no load; both getBooks callbacks
     * reset it to false.
     */
    boolean fromReset;
    /**
     * Set only by a pull-to-refresh, it makes beforeLoad hide both progress indicators; afterLoad
     * clears it.
     */
    boolean isReload;
    /**
     * Marks the grid as holding cached items, so the first successful network answer clears them
     * before adding fresh ones.
     */
    boolean hasLoadBooksFromSDCard;
    boolean isLoadingFeaturedBooks;

    /**
     * Shown while categories load; the category callbacks and afterLoad hide it.
     */
    ProgressBar progressBarBooks;

    AksaramayaApp app;

    ImageButton ibShowWhat;

    /**
     * Defaults to ALL_BOOKS with bookCategory 0, so the first setRequestData call in onCreateView
     * finds nothing changed and keeps the adapter created just before it.
     */
    int loadWhat = ALL_BOOKS;
    int bookCategory;
    String query;

    String selectedCategoryName;

    MocoTextView tvLoadWhat;

    /**
     * Callbacks the host activity must provide, since onAttach casts the activity to this type.
     * This fragment calls the open, scroll, bottom, last-position and timeout methods.
     */
    public interface BookFragmentListener {
        void onDoneLoadingBooks();
        void hasReachedBottom();
        void hasReachedLastPosition();
        void onScrollUp();
        void onScrollDown();
        void onBookTimeOut();
        void openFeaturedBook(BookItem item);
        void openTypedOrCategorizedBook(BookItem item);
        void onStartLoadingBooks();

    }

    BookFragmentListener listener;

    /**
     * Child list of the last parent category that had children. Positions returned with
     * SELECT_BOOK_CATEGORY index into it.
     */
    ArrayList<Category> bookCategories;

    /**
     * Returns 0 until onCreateView has built the adapter.
     */
    public int getGridAdapterCount() {
        if(gridAdapter == null) return 0;
        return gridAdapter.getCount();
    }

    public int getListAdapterCount() {
        return 0;
    }

    /**
     * Index into both adapter and categories, which are filled in step; 0 is the "All" entry.
     */
    int selectedCategoryPos;

    FragmentActivity ownerAct;

    void checkVisibleGrid() {
        Rect scrollBounds = new Rect();
        gridBooks.getLocalVisibleRect(scrollBounds);

    }

    /**
     * Takes the listener, the owner activity and the application object from the activity, so
     * these are ready before onCreateView runs. A host that does not implement
     * BookFragmentListener fails here with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.listener = (BookFragmentListener) activity;

        ownerAct = (FragmentActivity) activity;
        app = (AksaramayaApp) ownerAct.getApplication();

        perPage = 20;
    }

    /**
     * Positions 0 to 5 of the type spinner map to fixed types, and any later position p maps to
     * categories.get(p - 6). For example, position 7 loads the category stored at index 1. Nothing
     * loads while fromReset is set.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if(!fromReset) hideTextLoadWhat(true);

        if(adapterView.getId() == R.id.book_fragment_spinner){
            if(!fromReset){
                switch (i){
                    case 0:
                        setRequestData(ALL_BOOKS, 0, null);
                        break;
                    case 1:
                        setRequestData(FEATURED_BOOKS, 0, null);
                        break;
                    case 2:
                        setRequestData(RECOMMENDED_BOOKS, 0, null);
                        break;
                    case 3:
                        setRequestData(MOST_POPULAR_BOOKS, 0, null);
                        break;
                    case 4:
                        setRequestData(MOST_RECENT_BOOKS, 0, null);
                        break;
                    case 5:
                        setRequestData(FREE_BOOKS, 0, null);
                        break;
                    default:
                        // Depends on categories having been filled by getCategories.
                        setRequestData(CATEGORIZED_BOOKS, categories.get(i-6).getId(), null);
                        break;
                }

                getBooks();
            }
        }
    }

    /**
     * Empties the grid and zeroes the paging counters, so the next getURL call requests page 1.
     */
    public void clearGrid() {
        if(gridAdapter != null) gridAdapter.clear();
        currentPage = 0;
        totalResult = 0;
        numPages = 0;
    }

    public void clearList() {
        currentPageFeaturedBooks = 0;
        totalResultFeaturedBooks = 0;
    }

    /**
     * Flat category list that begins with the "All" entry and is kept parallel to adapter, so one
     * position indexes both.
     */
    ArrayList<Category> categories;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the container's layout params are not applied to the root.
        layout = inflater.inflate(R.layout.book_fragment, null);

        tvBooksGroupName = (MocoTextView) layout.findViewById(R.id.book_fragment_tvBooksGroupName);
        ibPrevFeatureBooks = (ImageButton) layout.findViewById(R.id.book_fragment_ibPrev);
        ibNexFeatureBooks = (ImageButton) layout.findViewById(R.id.book_fragment_ibNext);
        ibPrevFeatureBooks.setOnClickListener(this);
        ibNexFeatureBooks.setOnClickListener(this);
        progressBarBooks = (ProgressBar) layout.findViewById(R.id.book_fragment_progressBarBooks);
        tvLoadWhat = (MocoTextView) layout.findViewById(R.id.book_fragment_tvLoadWhat);

        new ArrayList<String>().add("All");

        adapter = new CategoryAdapter(getActivity(), R.layout.simple_text_grey_2);

        progress = (ProgressBar) layout.findViewById(R.id.books_fragment_progress);

        tvNoResult = (MocoTextView) layout.findViewById(R.id.books_fragment_tvNoResult);

        tvLoadMore = (MocoButton) layout.findViewById(R.id.book_fragment_btnLoad);
        btnRefresh = (MocoButton) layout.findViewById(R.id.book_fragment_btnRefresh);

        btnRefresh.setOnClickListener(this);

        gridBooks = (PullToRefreshStaggeredGridView) layout.findViewById(R.id.books_fragment_gridBooks);

        // The adapter is given the grid's current column count.
        gridAdapter = new BookAdapter(getActivity(), R.layout.book_item_xlarge_queue, BookFragment.ALL_BOOKS, gridBooks.getRefreshableView().getColumnCount());

        gridBooks.getRefreshableView().setAdapter(gridAdapter);
        gridBooks.getRefreshableView().setOnItemClickListener(this);
        gridBooks.getRefreshableView().setOnTouchListener(this);
        // A pull gesture on the grid calls onRefresh, which reloads from page 1.
        gridBooks.setOnRefreshListener(this);

        panelShowWhat = layout.findViewById(R.id.book_fragment_panelShowWhat);

        tvShowWhat = (MocoTextView) layout.findViewById(R.id.book_fragment_tvShowWhat);

        ibShowWhat = (ImageButton) layout.findViewById(R.id.book_fragment_ibShowWhat);

        ibShowWhat.setOnClickListener(this);

        // Starts the all-books load, then fetches categories quietly; false means no dialog opens
        // when they arrive.
        setRequestData(BookFragment.ALL_BOOKS, 0, null);
        getBooks();

        // Categories are cached in adapter, so the show-what button can later open the dialog
        // without a request.
        getCategories(false);

        shouldExecuteOnResume = false;

        return layout;
    }

    View panelShowWhat;
    MocoTextView tvShowWhat;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Puts the fragment in reset mode until the next getBooks response or error arrives.
     */
    public void resetSpinner() {
        fromReset = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        app.log(this, "RESULT : " + resultCode);

    }

    /**
     * Started from the activity, so the result goes to the activity's onActivityResult with
     * REQUEST_CHOOSE_TYPE.
     */
    void goToBookTypeActivity() {
        Intent i = new Intent(getActivity(), TypeActivity.class);
        getActivity().startActivityForResult(i, REQUEST_CHOOSE_TYPE);
    }

    public void setSpinnerTypeName(int position) {

        if(position == RECOMMENDED_BOOKS) {
        }
        else if(position == MOST_POPULAR_BOOKS) {
        }
        else if(position == MOST_RECENT_BOOKS) {
        }
        else {
        }

    }

    public void setSpinnerCategoryName(String name) {

        // setGrupTitle shows this name for the types that have no fixed heading.
        selectedCategoryName = name;

        String[] c = {"Choose category", "Type", name};
        new ArrayAdapter<String>(ownerAct, R.layout.simple_text, R.id.simple_text_text, c);

    }

    public void setTextLoadWhat(String text) {
        tvLoadWhat.setVisibility(View.VISIBLE);
        tvLoadWhat.setText(text);
    }

    /**
     * true hides the label (GONE, so it takes no space); false shows it.
     */
    public void hideTextLoadWhat(boolean hide) {
        tvLoadWhat.setVisibility((hide) ? ProgressBar.GONE : ProgressBar.VISIBLE);
    }

    public void showSpinnerTypeAndCategory() {
    }

    public void hideSpinnerTypeAndCategory() {
    }

    void goToBookCategoryActivity() {
        Intent i = new Intent(ownerAct, CategoryActivity.class);
        ownerAct.startActivityForResult(i, REQUEST_CHOOSE_CATEGORY);
    }

    /**
     * Handles only clicks on the books grid: it reads the BookItem at the clicked position from
     * the grid's adapter, passes it to the host and reports an analytics event with the book
     * title.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if( adapterView.getId() == R.id.books_fragment_gridBooks) {
            BookItem item = (BookItem) gridBooks.getRefreshableView().getAdapter().getItem(position);
            listener.openTypedOrCategorizedBook(item);
            app.reportEvent("Book", "Choose Book", item.getBook().getTitle(), 0l);
        }
    }

    public void showFeaturedBooksPanel() {

    }

    public void hideFeaturedBooksPanel() {

    }

    @Override
    public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> adapterView, View view, int position, long id) {
    }

    /**
     * StaggeredGridView click path. It does the same as the AdapterView handler above, without the
     * view id check.
     */
    @Override
    public void onItemClick(StaggeredGridView parent, View view, int position, long id) {

        BookItem item = (BookItem) gridBooks.getRefreshableView().getAdapter().getItem(position);
        listener.openTypedOrCategorizedBook(item);
        app.reportEvent("Book", "Choose Book", item.getBook().getTitle(), 0l);

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        app.log(this, "BOOK FRAGMENT " + firstVisibleItem + " : " + visibleItemCount + " : " + totalItemCount);

    }

    /**
     * Compares the touch-down and touch-up Y values. A move larger than
     * app.showHideToolbarInterval counts as a swipe. For example, down at 500 and up at 300 is a
     * 200 px upward move, which calls onScrollUp when the interval is 100.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                app.log(this, "DOWN");
                yStart = motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                app.log(this, "UP");
                yEnd = motionEvent.getY();

                // Finger moved up, which scrolls the content toward later items.
                if(yEnd < yStart) {
                    if(yStart - yEnd > app.showHideToolbarInterval) {
                        hideFeaturedBooksPanel();
                        listener.onScrollUp();
                    }
                } else if(yEnd > yStart) {
                    if(yEnd - yStart > app.showHideToolbarInterval) {
                        showFeaturedBooksPanel();
                        showSpinnerTypeAndCategory();
                        listener.onScrollDown();
                    }
                }

                // The bottom check runs only when the touched view is a ScrollView.
                if(view instanceof ScrollView){
                    if(hasReachedBottom((ScrollView) view)){
                        listener.hasReachedBottom();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                app.log(this, "CANCEL");
                break;
            case MotionEvent.ACTION_SCROLL:
                app.log(this, "SCROLL");
                break;
        }


        // Returning false leaves the event unconsumed, so the grid still scrolls and handles
        // clicks.
        return false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * FEATURED, RECOMMENDED, MOST_RECENT and MOST_POPULAR have fixed headings. Every other type
     * shows the last chosen category name, or keeps the current text if no name has been set.
     */
    public void setGrupTitle() {
        app.log(this, String.valueOf(loadWhat));
        if(loadWhat == FEATURED_BOOKS) {
            tvBooksGroupName.setText(getString(R.string.featured_books));
        } else if (loadWhat == RECOMMENDED_BOOKS) {
            tvBooksGroupName.setText(getString(R.string.recommended_books));
        }  else if (loadWhat == MOST_RECENT_BOOKS) {
            tvBooksGroupName.setText(getString(R.string.most_recent_books));
        }  else if (loadWhat == MOST_POPULAR_BOOKS) {
            tvBooksGroupName.setText(getString(R.string.popular_books));
        } else {
            if(selectedCategoryName != null) tvBooksGroupName.setText(selectedCategoryName);
        }
    }

    /**
     * Has a side effect: if no load is running and the grid holds fewer items than totalResult, it
     * requests the next page with the current settings. It then reports the bottom as reached when
     * the content height is at most scrollY plus the viewport height. For example, 2000 <= 1200 +
     * 800 gives true.
     */
    boolean hasReachedBottom(ScrollView sv) {
        LinearLayout linearScroll = (LinearLayout) layout.findViewById(R.id.book_fragment_linear);
        if(!isLoading && (gridAdapter.getCount() < totalResult) ) {
            setRequestData(loadWhat, bookCategory, query);
            getBooks();
        }
        return linearScroll.getMeasuredHeight() <= sv.getScrollY()
                + sv.getHeight();
    }

    public void setLoadingMoreMode(boolean loading) {
        tvLoadMore.setVisibility((loading) ? Button.VISIBLE : Button.GONE);
    }

    /**
     * Notifies the host once the last item of a non-empty horizontal list is visible: last visible
     * index + 1 equals the item count.
     */
    @Override
    public void onScroll(AbsHListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(totalItemCount > 0) {
            if (absListView.getLastVisiblePosition() + 1 == totalItemCount) listener.hasReachedLastPosition();
        }
    }

    @Override
    public void onScrollStateChanged(AbsHListView absListView, int i) {
    }

    /**
     * Changing the type or category gives the grid a new adapter and clears the paging counters,
     * so old items and page numbers do not mix with the new list. Keeping both unchanged, as when
     * loading the next page, keeps the adapter so results append. A change of query alone does not
     * replace the adapter.
     */
    public void setRequestData(int loadWhat, int bookCategory, String query) {

        if(loadWhat != this.loadWhat || this.bookCategory != bookCategory) {
            gridAdapter = new BookAdapter(getActivity(), R.layout.book_item_xlarge_queue, ALL_BOOKS, gridBooks.getRefreshableView().getColumnCount());

            gridBooks.getRefreshableView().setAdapter(gridAdapter);

            app.log(this, "clear");
            clearGrid();
        }

        this.loadWhat = loadWhat;

        // The adapter is told the type on every call, including when it is kept.
        gridAdapter.setLoadWhat(loadWhat);

        this.bookCategory = bookCategory;

        this.query = query;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reads the cached first all-books response, named after the stored email and the app version,
     * and feeds it through the normal parser. A null read means no cache exists. A JSON parse
     * error is printed and the grid stays empty.
     */
    void getBooksFromSDCard() {
        String allBooksData = app.readText("." + app.getSharedPreferences().getString("email", "") + "_all_books_" + app.APP_VERSION + ".txt");

        if(allBooksData != null) {
            JSONObject jo = null;
            try {
                jo = new JSONObject(allBooksData);
                populateBooksData(new ResponseParser(getActivity(), jo));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Hides the access token value before a URL is written to the log
    static String maskToken(String url) {
        // A null URL is returned unchanged.
        if(url == null) return null;
        // Everything after access_token= up to the next & or the end is replaced, so
        // "a=1&access_token=abc&b=2" becomes "a=1&access_token=***&b=2".
        return url.replaceAll("access_token=[^&]*", "access_token=***");
    }

    /**
     * Sets the heading, optionally shows cached items, updates the loading state and sends one
     * request. The order matters: beforeLoad reads currentPage before getURL increments it.
     */
    public void getBooks() {

        setGrupTitle();

        // With an empty all-books grid, cached items are shown right away. The counters are then
        // zeroed again, because populateBooksData copied the cached page number and the network
        // request must still ask for page 1.
        if(loadWhat == ALL_BOOKS && gridAdapter.isEmpty()){
            getBooksFromSDCard();
            hasLoadBooksFromSDCard = true;
            currentPage = numPages = totalResult = 0;
        }

        beforeLoad();

        Response.Listener<JSONObject> done = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jo) {

                app.log(BookFragment.this, jo.toString());

                // Any answer ends reset mode, so later selections load again.
                fromReset = false;
                ResponseParser parser = new ResponseParser(ownerAct, jo);
                // Stays -1 when meta has no code, which counts as failure and adds nothing.
                int statusCode = -1;
                try {
                    statusCode = parser.getMeta().getInt("code");

                    boolean success = statusCode == API.RESPONSE.SUCCESS;

                    if(success){

                        // Cached items are removed before the fresh page is added, so nothing is
                        // duplicated.
                        if(hasLoadBooksFromSDCard){
                            hasLoadBooksFromSDCard = false;
                            gridAdapter.clear();
                        }

                        // Only page 1 of all books is written to the cache file that
                        // getBooksFromSDCard reads.
                        if(loadWhat == ALL_BOOKS && parser.getCurrentPage() == 1){
                            app.copyToFilesDir("."+ app.getSharedPreferences().getString("email", "") + "_all_books_" + app.APP_VERSION + ".txt", jo.toString());
                        }

                        populateBooksData(parser);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Stops the pull-to-refresh indicator for both failed and successful responses.
                gridBooks.onRefreshComplete();

                afterLoad();

            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                fromReset = false;
                afterLoad();

                gridBooks.onRefreshComplete();

                // getURL had already advanced currentPage, so stepping it back makes a retry ask
                // for the same page. For example, a failed page 3 leaves currentPage at 2, and the
                // refresh button requests 3 again.
                currentPage--;

                // Only connection-type errors show the refresh button and notify the host; other
                // errors just end the loading state.
                if(volleyError instanceof TimeoutError
                        || volleyError instanceof NetworkError
                        || volleyError instanceof NoConnectionError) {
                    btnRefresh.setVisibility(Button.VISIBLE);
                    listener.onBookTimeOut();
                }
            }
        };

        // A null request body makes Volley send a GET. Building the URL here is what advances
        // currentPage.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(getURL(), null, done, error);

        if(currentPage <= numPages) app.log(this, maskToken(jsonObjectRequest.getUrl()));

        app.log(this, maskToken(jsonObjectRequest.getUrl()));

        app.getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * For paged types, it copies page, total and page count from the parser and adds data items
     * starting at parser.getOffset(); with an offset of 5 and 20 items, 15 are added. For search,
     * page and total come from meta and every data item is added. A JSONException stops the loop
     * silently, leaving the items added so far.
     */
    void populateBooksData(ResponseParser parser) {
        try {

            if(loadWhat != SEARCH_BOOKS){
                currentPage = parser.getCurrentPage();
                totalResult = parser.getTotalResult();
                numPages = parser.getNumPages();

                int from = parser.getOffset();
                for(int i=from;i<parser.getDataDataArray().length();i++){
                    gridAdapter.add(BookItem.parse(parser.getDataDataArray().getJSONObject(i)));
                }
            }
            else {
                currentPage = parser.getMeta().getInt("page");
                app.log(this, "current page " + currentPage);
                totalResult = parser.getMeta().getInt("result");
                for(int i=0;i<parser.getDataArray().length();i++){
                    gridAdapter.add(BookItem.parse(parser.getDataArray().getJSONObject(i)));
                }
            }

        } catch (JSONException e) {}
    }

    /**
     * Empties the grid and resets all counters, so a recreated view starts again from page 1.
     */
    @Override
    public void onDestroyView() {
        super.onDestroy();
        clearGrid();
        clearList();
    }

    /**
     * Builds the request URL for the current type. Each paged branch pre-increments currentPage,
     * so 0 becomes page=1 with currentPage left at 1. The localized language suffix is appended
     * last. Returns null for a type with no branch, or when encoding the search query fails.
     */
    String getURL() {

        if(loadWhat == ALL_BOOKS) {
            return app.getBaseUrl() + app.changeToV3(API.BOOKS_ALL) + "?client_id="
                    + app.getClientId() + "&per_page=" + perPage + "&page=" + ++currentPage
                    + "&access_token=" + app.getToken() + getResources().getString(R.string.language);
        }

        else if(loadWhat == FEATURED_BOOKS) {
            // The featured endpoint is sent no per_page value.
            return app.getBaseUrl() + app.changeToV3(API.BOOKS_FITURED_GET) + "?" +
                    "access_token=" + app.getToken()
                    + "&client_id=" + app.getClientId() + "&page=" + ++currentPage
                    + getResources().getString(R.string.language);
        }
        else if(loadWhat == MOST_POPULAR_BOOKS) {
            return app.getBaseUrl() + app.changeToV3(API.BOOKS_POPULAR_GET) + "?" +
                    "access_token=" + app.getToken()
                    + "&client_id=" + app.getClientId() + "&per_page=" + perPage + "&page=" + ++currentPage
                    + getResources().getString(R.string.language);
        }
        else if(loadWhat == MOST_RECENT_BOOKS) {
            return app.getBaseUrl() + app.changeToV3(API.BOOKS_NEWEST_GET) + "?" +
                    "access_token=" + app.getToken()
                    + "&client_id=" + app.getClientId() + "&per_page=" + perPage + "&page=" + ++currentPage
                    + getResources().getString(R.string.language);
        } else if(loadWhat == RECOMMENDED_BOOKS){
            return app.getBaseUrl() + app.changeToV3(API.BOOKS_RECOMMENDED) + "?" +
                    "access_token=" + app.getToken()
                    + "&client_id=" + app.getClientId() + "&per_page=" + perPage + "&page=" + ++currentPage
                    + getResources().getString(R.string.language);
        }else if(loadWhat == FREE_BOOKS){
            return app.getBaseUrl() + app.changeToV3(API.BOOKS_FREE_GET) + "?" +
                    "access_token=" + app.getToken()
                    + "&client_id=" + app.getClientId() + "&per_page=" + perPage + "&page=" + ++currentPage
                    + getResources().getString(R.string.language);
        } else if(loadWhat == CATEGORIZED_BOOKS){
            // A category id is sent only when it is positive; otherwise the category endpoint is
            // called without a filter.
            if(bookCategory > 0 ){
                return app.getBaseUrl() + app.changeToV3(API.BOOKS_CATEGORY_GET)
                        + "?" +
                        "access_token=" + app.getToken() + "&client_id=" + app.getClientId()
                        + "&per_page=" + perPage + "&page=" + ++currentPage + "&category_id="+bookCategory + getResources().getString(R.string.language);
            }
            else {
                return app.getBaseUrl() + app.changeToV3(API.BOOKS_CATEGORY_GET)
                        + "?" +
                        "access_token=" + app.getToken() + "&client_id=" + app.getClientId()
                        + "&per_page=" + perPage + "&page=" + ++currentPage + getResources().getString(R.string.language);
            }
        } else if(loadWhat == SEARCH_BOOKS){
            // Search sends no page, so currentPage is untouched. Its path is not passed through
            // changeToV3, and the query is URL-encoded as UTF-8, with spaces becoming '+'.
            try {
                return app.getBaseUrl() + API.BOOK_SEARCH_GET + "?access_token=" + app.getToken()
                        + "&q=" + URLEncoder.encode(query, "UTF-8") + getResources().getString(R.string.language);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * The show-what button opens the category dialog from cached categories if any exist;
     * otherwise it fetches them and opens the dialog on arrival. Refresh repeats getBooks with the
     * current settings. Prev and next only log.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if(viewId == R.id.book_fragment_ibShowWhat){

            if(adapter != null && adapter.getCount() > 0) showCategories();
            else getCategories(true);

        } else if(viewId == R.id.book_fragment_btnRefresh){
            app.log(this, "refresh");

            getBooks();

        } else if(viewId == R.id.book_fragment_ibPrev){
            app.log(this, "KE PREV BOOK");
        } else if(viewId == R.id.book_fragment_ibNext){
            app.log(this, "KE NEXT BOOK");
        }
    }

    /**
     * For SELECT_CATEGORY, picking the current position again does nothing. Position 0 loads all
     * books, and a category with children opens a second dialog listing them. Any other category
     * loads directly. Any other action picks from bookCategories, the child list shown last.
     */
    @Override
    public void onListSelected(int action, int pos) {

        if(action == SELECT_CATEGORY) {

            // The label and selectedCategoryPos are updated even during a reset; only the load is
            // skipped.
            if(selectedCategoryPos != pos) {

                selectedCategoryPos = pos;

                if(selectedCategoryPos == 0) tvShowWhat.setText(getResources().getString(R.string.category_book));
                else tvShowWhat.setText(adapter.getItem(pos).getName());

                if(!fromReset) {
                    if(selectedCategoryPos == 0) {
                        setRequestData(ALL_BOOKS, 0, null);
                        getBooks();
                    }
                    else {
                        if(categories.get(pos).getChilds() != null && categories.get(pos).getChilds().size() > 0) {
                            showBookCategories(adapter.getItem(pos).getName(), categories.get(pos).getChilds());
                        } else {
                            setRequestData(CATEGORIZED_BOOKS, categories.get(pos).getId(), null);
                            getBooks();
                        }
                    }
                }

            }

        } else {

            tvShowWhat.setText(bookCategories.get(pos).getName());

            setRequestData(CATEGORIZED_BOOKS, bookCategories.get(pos).getId(), null);
            getBooks();
        }

    }

    /**
     * Builds the dialog's item names from adapter in order and marks selectedCategoryPos as
     * selected. The returned position therefore indexes adapter and categories directly.
     */
    public void showCategories() {
        ArrayList<String> cs = new ArrayList<String>();
        for(int i=0;i<adapter.getCount();i++) {
            cs.add(i, adapter.getItem(i).getName());
        }
        ListDialogFragment dialog = new ListDialogFragment();
        Bundle bun = new Bundle();
        bun.putInt(ListDialogFragment.SELECTED_POSITION, selectedCategoryPos);
        bun.putInt(ListDialogFragment.ACTION, SELECT_CATEGORY);
        bun.putString(ListDialogFragment.TITLE, getResources().getString(R.string.category_book));
        bun.putStringArrayList(ListDialogFragment.ITEMS, cs);
        dialog.setArguments(bun);
        dialog.setListener(this);
        dialog.show(getChildFragmentManager(), "category-books");
    }

    /**
     * Keeps the child list so the position returned with SELECT_BOOK_CATEGORY can be resolved. No
     * selected position is passed to this dialog.
     */
    void showBookCategories(String name, ArrayList<Category> bCategories) {

        bookCategories = bCategories;

        ArrayList<String> cs = new ArrayList<String>();
        for(int i=0;i<bookCategories.size();i++) {
            cs.add(i, bookCategories.get(i).getName());
        }
        ListDialogFragment dialog = new ListDialogFragment();
        Bundle bun = new Bundle();
        bun.putInt(ListDialogFragment.ACTION, SELECT_BOOK_CATEGORY);
        bun.putString(ListDialogFragment.TITLE, name);
        bun.putStringArrayList(ListDialogFragment.ITEMS, cs);
        dialog.setArguments(bun);
        dialog.setListener(this);
        dialog.show(getChildFragmentManager(), "category-books");
    }

    /**
     * On a first page (currentPage below 1), it shows the full progress bar; on later pages it
     * shows the load-more indicator. During a pull-to-refresh it shows neither, and the no-result
     * text is hidden in every case.
     */
    void beforeLoad() {
        isLoading = true;
        btnRefresh.setVisibility(Button.GONE);
        if(!isReload) {
            if(currentPage < 1){
                progress.setVisibility(ProgressBar.VISIBLE);
                tvLoadMore.setVisibility(MocoTextView.GONE);
            } else {
                progress.setVisibility(ProgressBar.GONE);
                tvLoadMore.setVisibility(MocoTextView.VISIBLE);
            }
        } else {
            progress.setVisibility(ProgressBar.GONE);
            tvLoadMore.setVisibility(MocoTextView.GONE);
        }
        tvNoResult.setVisibility(MocoTextView.GONE);
    }

    /**
     * Ends loading. If the grid is still empty, it shows the no-result text in place of the grid;
     * otherwise it shows the grid again.
     */
    void afterLoad() {
        isLoading = false;
        isReload = false;
        progress.setVisibility(ProgressBar.GONE);
        tvLoadMore.setVisibility(MocoButton.GONE);

        app.log(this, "GRID ADAPTER  " + gridAdapter.getCount());

        if(gridAdapter.getCount() == 0) {
            tvNoResult.setVisibility(MocoTextView.VISIBLE);
            gridBooks.setVisibility(PullToRefreshStaggeredGridView.GONE);
        } else {
            tvNoResult.setVisibility(MocoTextView.GONE);
            gridBooks.setVisibility(PullToRefreshStaggeredGridView.VISIBLE);
        }

        progressBarBooks.setVisibility(ProgressBar.GONE);
    }

    /**
     * Fetches the category list. With showCategories true, the label reads "please wait" and the
     * dialog opens once the list is filled. Both callbacks return early if the fragment is no
     * longer added, because they use resources and views.
     */
    void getCategories(final boolean showCategories) {

        if(showCategories) {
            ((MocoTextView)layout.findViewById(R.id.book_fragment_tvShowWhat)).setText(getResources().getString(R.string.please_wait) + "...");
        }
        progressBarBooks.setVisibility(ProgressBar.VISIBLE);

        Response.Listener<JSONObject> done = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jo) {

                if(!isAdded()) return;

                ((MocoTextView)layout.findViewById(R.id.book_fragment_tvShowWhat)).setText(getResources().getString(R.string.category_book));
                progressBarBooks.setVisibility(ProgressBar.GONE);

                try {
                    // Only a success code fills the lists; otherwise the callback just restores
                    // the label.
                    if((jo.getJSONObject(API.RESPONSE.META).getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS)){
                        categories = new ArrayList<Category>();

                        // The synthetic "All" entry goes first, so position 0 in onListSelected
                        // means all books.
                        Category all = new Category();
                        if(isAdded()) all.setName(getResources().getString(R.string.all));
                        all.setActive(true);
                        categories.add(all);
                        adapter.add(all);

                        JSONArray ca = jo.getJSONObject("data").getJSONArray("Category");

                        for(int i=0;i<ca.length();i++) {

                            Category category = Category.parse(ca.getJSONObject(i));

                            // A parent with children is replaced by its children in the flat list,
                            // and only categories without children are added as themselves.
                            if(category.getChilds() != null && category.getChilds().size() > 0) {
                                for(Category cat : category.getChilds()) {
                                    categories.add(cat);
                                    adapter.add(cat);
                                }
                            } else {
                                categories.add(category);
                                adapter.add(category);
                            }
                        }


                        if(showCategories) showCategories();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if(!isAdded()) return;

                ((MocoTextView)layout.findViewById(R.id.book_fragment_tvShowWhat)).setText(getResources().getString(R.string.category_book));
                progressBarBooks.setVisibility(ProgressBar.GONE);

                if(volleyError instanceof TimeoutError) {
                    // A timeout retries with the same flag, with no retry limit. Other errors show
                    // a toast only when the user asked to see the categories.
                    getCategories(showCategories);
                } else {
                    if(showCategories) {
                        app.longToast("Problem loading book categories, " + app.getVolleyError(volleyError));
                    }
                }
            }
        };

        // Requests categories with type_id=1; the tag lets the request queue cancel this request
        // by tag.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(app.getBaseUrl() + API.CATEGORIES + "?client_id="
                + app.getClientId() + "&type_id=1", null, done, error);

        app.log(this, jsonObjectRequest.getUrl());

        jsonObjectRequest.setTag("get-categories");
        app.getRequestQueue().add(jsonObjectRequest);

    }

    /**
     * A pull-to-refresh suppresses both progress indicators, clears the grid and counters, and
     * requests page 1 again. For all books, the empty grid first shows the cached page.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        isReload = true;
        clearGrid();
        getBooks();
    }
}
