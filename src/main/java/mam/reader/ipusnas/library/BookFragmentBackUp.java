/*
 * Shows books in two views: a horizontal strip and a paged grid whose list kind (all, featured,
 * recommended, popular, recent, free) comes from a spinner, with category and search kinds set
 * through setRequestData. Loading runs in a fixed order. setRequestData stores kind, category and
 * query, clears the grid when kind or category change, and builds the next page URL. getBooks then
 * sends it with Volley, and populateBooksData adds the parsed books. currentPage, totalResult,
 * loadWhat and isLoading are shared by these steps and by onTouch, which asks for more pages.
 * Swipes, taps and list ends go to the host through BookFragmentListener.
 */
package mam.reader.ipusnas.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.BookAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.GabrielblGridView;
import mam.reader.ipusnas.view.MocoTextView;
import mam.reader.ipusnas.view.SpinnerSelectCurrent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object listens to the spinner, both list views, the scroll view's touches and the two arrow
 * buttons, so callbacks with the same signature tell their source apart by view id.
 */
public class BookFragmentBackUp extends Fragment
		implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		View.OnTouchListener, AbsHListView.OnScrollListener, it.sephiroth.android.library.widget.AdapterView.OnItemClickListener,
		View.OnClickListener {

	ScrollView scroll;

	HListView lvFeaturedBooks;
	BookAdapter listAdapter;
	ImageButton ibPrevFeatureBooks, ibNexFeatureBooks;

	String query;

	/**
	 * Host activity, which receives book opens, swipe directions and end-of-list events.
	 */
	BookFragmentListener listener;

	/**
	 * Finger y positions at ACTION_DOWN and ACTION_UP; their difference decides whether a release
	 * counts as a swipe.
	 */
	float yStart;
	float yEnd;

	public static int REQUEST_CHOOSE_TYPE = 1;
	public static int REQUEST_CHOOSE_CATEGORY = 2;
	
	/**
	 * Codes for the kind of book list; loadWhat holds one of them, and getURL and setGrupTitle
	 * branch on it.
	 */
	public static int FEATURED_BOOKS = 9;
	public static int RECOMMENDED_BOOKS = 10;
	public static int MOST_POPULAR_BOOKS = 11;
	public static int MOST_RECENT_BOOKS = 12;
	public static int CATEGORIZED_BOOKS = 13;
	public static int SEARCH_BOOKS = 14;
	public static int FREE_BOOKS = 15;
	public static int ALL_BOOKS = 352;
	
	SpinnerSelectCurrent spinner;
	MocoTextView tvBooksGroupName, tvLoadWhat;
	MocoTextView tvNoResult;
	ProgressBar progress;
	/**
	 * Total item count the server reports for the current grid kind; hasReachedBottom stops asking
	 * for pages once the grid holds this many.
	 */
	int totalResult;
	int currentPageFeaturedBooks, totalResultFeaturedBooks;
	boolean isLoadingFeaturedBooks;
	/**
	 * True while the grid shows featured books read from the cached file, so the first successful
	 * response clears them before adding live data.
	 */
	boolean hasLoadBooksFromSDCard;
	
	String selectedCategoryName;

	// list view
	MocoTextView tvLoadMore;

	/**
	 * Last URL built by setRequestData; getBooks and its timeout retry send this value.
	 */
	String url;

	// grid view
	GabrielblGridView gridBooks;
	BookAdapter gridAdapter;
	/**
	 * Category id sent as category_id for CATEGORIZED_BOOKS; zero or less sends no category
	 * filter.
	 */
	int bookCategory;
	int perPage;

	AksaramayaApp app;
	FragmentActivity ownerAct;
	View layout;

	/**
	 * Set by beforeLoad and cleared by afterLoad around each grid request, so reaching the bottom
	 * does not queue a second page.
	 */
	boolean isLoading;

	// skips the spinner callback right after a reset
	boolean fromReset;

	/**
	 * Grid page counter: getURL advances it before each request, clearGrid resets it to 0, and
	 * populateBooksData overwrites it with the page the server reports.
	 */
	int currentPage;
	int loadWhat;

	/**
	 * The host must implement BookFragmentListener and be a FragmentActivity whose application is
	 * AksaramayaApp, or these casts throw ClassCastException. perPage is read here so getURL can
	 * use it before any view exists.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (BookFragmentListener) activity;
		ownerAct = (FragmentActivity) activity;
		app = (AksaramayaApp) ownerAct.getApplication();
		
		perPage = getResources().getInteger(R.integer.per_page);
	}

	public interface BookFragmentListener {
		void openFeaturedBook(BookItem book); // open from featured book

		void openTypedOrCategorizedBook(BookItem book); // open from grid view

		void onScrollDown();

		void onScrollUp();

		void hasReachedBottom(); // scrolled to the bottom of the grid view

		void hasReachedLastPosition(); // last position from list view
	}

	public void clearList() {
		if (listAdapter != null) {
			listAdapter.clear();
		}
		
		// The strip's paging counters go back to zero along with its items.
		currentPageFeaturedBooks = totalResultFeaturedBooks = 0;
	}
	
	/**
	 * Resetting currentPage to 0 makes the next getURL call ask for page 1.
	 */
	public void clearGrid() { if(gridAdapter != null) gridAdapter.clear(); currentPage = totalResult = 0;}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.book_fragment, null);
		scroll = (ScrollView)layout.findViewById(R.id.book_fragment_scroll);
		
		// list view
		tvBooksGroupName = (MocoTextView) layout.findViewById(R.id.book_fragment_tvBooksGroupName);
		lvFeaturedBooks = (HListView) layout.findViewById(R.id.books_fragment_lvFeaturedBooks);
		listAdapter = new BookAdapter(getActivity(),
				R.layout.book_item, FEATURED_BOOKS, 3);
		lvFeaturedBooks.setAdapter(listAdapter);
		
		ibPrevFeatureBooks = (ImageButton) layout.findViewById(R.id.book_fragment_ibPrev);
		ibNexFeatureBooks = (ImageButton) layout.findViewById(R.id.book_fragment_ibNext);
		
		ibPrevFeatureBooks.setOnClickListener(this);
		ibNexFeatureBooks.setOnClickListener(this);

		// grid view
		spinner = (SpinnerSelectCurrent) layout.findViewById(R.id.book_fragment_spinner);
		
		tvLoadWhat = (MocoTextView) layout.findViewById(R.id.book_fragment_tvLoadWhat);
		
		// spinner source
		 String[] items = new String[] { "All", "Featured", "Recommended",
		 "Most Popular",
		 "Most Recent", "Free Books"};
		 
		// The label order is the order the switch in onItemSelected maps to kinds, so position 0
		// means ALL_BOOKS and position 5 FREE_BOOKS.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), R.layout.simple_text, R.id.simple_text_text,
				items);

		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);

		progress = (ProgressBar) layout
				.findViewById(R.id.books_fragment_progress);
		
		tvNoResult = (MocoTextView) layout.findViewById(R.id.books_fragment_tvNoResult);
		
		tvLoadMore = (MocoTextView) layout
				.findViewById(R.id.book_fragment_tvLoadMore);

		gridBooks = (GabrielblGridView) layout
				.findViewById(R.id.books_fragment_gridBooks);

		gridAdapter = new BookAdapter(getActivity(),
				R.layout.book_item_xlarge, FEATURED_BOOKS, 3);
		gridBooks.setAdapter(gridAdapter);
		// The grid shows tvNoResult on its own whenever its adapter is empty.
		gridBooks.setEmptyView(tvNoResult);

		// Touches on the outer scroll view drive swipe detection and bottom-of-grid paging in
		// onTouch; the grid's own scroll callback only logs.
		scroll.setOnTouchListener(this);
		lvFeaturedBooks.setOnScrollListener(this);
		lvFeaturedBooks.setOnItemClickListener(this);
		gridBooks.setOnItemClickListener(this);
		gridBooks.setOnScrollListener(this);
		
		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Returns 0 before onCreateView has built the adapter.
	 */
	public int getGridAdapterCount() {
		if (gridAdapter == null)
			return 0;
		else
			return gridAdapter.getCount();
	}

	void checkVisibleGrid() {
		Rect rect = new Rect();
		scroll.getHitRect(rect);

		gridBooks.getLocalVisibleRect(rect);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int i,
			long l) {
		// While fromReset is set, a selection changes nothing: the load-kind label stays and no
		// request is sent. Only a response or error clears the flag.
		if (!fromReset)
			hideTextLoadWhat(true);

		if (parent.getId() == R.id.book_fragment_spinner && !fromReset) {
			// Each position passes category 0 and a null query. If kind and category match the
			// current ones, the grid is kept and the request asks for the following page rather
			// than page 1.
			switch (i) {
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
			}
			
			getBooks();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		app.log(this, "RESULT : " + resultCode);
	}

	void goToBookTypeActivity() {
		Intent intent = new Intent(getActivity(),
				TypeActivity.class);
		// Started through the host activity, so the result goes to the activity's onActivityResult
		// under REQUEST_CHOOSE_TYPE.
		getActivity().startActivityForResult(intent,
				REQUEST_CHOOSE_TYPE);
	}

	public void setSpinnerTypeName(int type) {
		if (type != RECOMMENDED_BOOKS && type != MOST_POPULAR_BOOKS);
		
	}

	public void setSpinnerCategoryName(String categoryName) {
		selectedCategoryName = categoryName;

		String[] items = new String[] { "Choose category", "Type",
				categoryName };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ownerAct,
				R.layout.simple_text, R.id.simple_text_text, items);

	}

	public void setTextLoadWhat(String textLoadWhat) {
		tvLoadWhat.setVisibility(View.VISIBLE);
		tvLoadWhat.setText(textLoadWhat);
	}

	public void hideTextLoadWhat(boolean hide) {
		tvLoadWhat.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	void goToBookCategoryActivity() {
		Intent intent = new Intent(ownerAct, CategoryActivity.class);
		ownerAct.startActivityForResult(intent, REQUEST_CHOOSE_CATEGORY);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
		// Only grid taps are handled here; strip taps arrive through the other onItemClick
		// overload. Each tap is also reported as an event carrying the book title.
		if (parent.getId() == R.id.books_fragment_gridBooks) {
			BookItem book = (BookItem) gridBooks.getAdapter().getItem(i);
			listener.openTypedOrCategorizedBook(book);

			app.reportEvent("Book", "Choose Book", book.getBook().getTitle(),
					0L);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		app.log(this, "BOOK FRAGMENT " + firstVisibleItem + " : "
				+ visibleItemCount + " : " + totalItemCount);
	}

	@Override
	public boolean onTouch(View view, MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_SCROLL:
			app.log(this, "SCROLL");
			break;

		case MotionEvent.ACTION_DOWN:
			app.log(this, "DOWN");
			yStart = e.getY();
			break;

		case MotionEvent.ACTION_UP:
			app.log(this, "UP");
			yEnd = e.getY();

			// A release counts as a swipe only past 80 pixels: down at y 500 and up at y 400 is an
			// upward move of 100, so the featured panel is hidden and onScrollUp is called; a
			// 50-pixel move does nothing.
			if (yEnd < yStart) {
				float scrollLength = 80F;
				if ((yStart - yEnd) > scrollLength) {
					hideFeaturedBooksPanel();
					listener.onScrollUp();
				}
			}

			else if (yEnd > yStart) {
				float scrollLength = 80F;
				if ((yEnd - yStart) > scrollLength) {
					showFeaturedBooksPanel();
					showSpinnerTypeAndCategory();
					listener.onScrollDown();
				}
			}

			// Checked on every release, swipe or not; the check may also start loading the next
			// grid page.
			if (hasReachedBottom((ScrollView) view)) {
				listener.hasReachedBottom();
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			app.log(this, "CANCEL");
			break;
		}

		// Returning false leaves the event to the ScrollView, so it still scrolls.
		return false;
	}

	public void hideFeaturedBooksPanel() {

	}

	public void hideSpinnerTypeAndCategory() {

	}

	public void showFeaturedBooksPanel() {

	}

	public void showSpinnerTypeAndCategory() {

	}

	public void setGrupTitle() {
		app.log(this, String.valueOf(loadWhat));

		// ALL_BOOKS, FREE_BOOKS, CATEGORIZED_BOOKS and SEARCH_BOOKS reach the last branch, which
		// shows the chosen category name, or keeps the previous title when none was set.
		if (loadWhat == FEATURED_BOOKS) {
			tvBooksGroupName.setText("Featured Books");
		}

		else if (loadWhat == RECOMMENDED_BOOKS) {
			tvBooksGroupName.setText("Recommended Books");
		}

		else if (loadWhat == MOST_RECENT_BOOKS) {
			tvBooksGroupName.setText("Most Recent");
		}
		
		else if (loadWhat == MOST_POPULAR_BOOKS) {
			tvBooksGroupName.setText("Most Popular");
		}
		
		else { 
			if (selectedCategoryName != null) 
				tvBooksGroupName.setText(selectedCategoryName);
		}
	}

	boolean hasReachedBottom(ScrollView v) {
		LinearLayout layout = (LinearLayout) this.layout.findViewById(R.id.book_fragment_linear);

		// The next page is requested whenever no request runs and the grid holds fewer than
		// totalResult items, bottom or not; passing the current kind, category and query keeps
		// currentPage, so getURL moves on one page.
		if (!isLoading
				&& gridAdapter.getCount() < totalResult) {
			setRequestData(loadWhat, bookCategory,
					query);
			getBooks();
		}

		// With a 2000-pixel inner layout, scrollY 1200 and a view 800 high, 2000 <= 2000 gives
		// true.
		if (layout.getMeasuredHeight() <= v.getScrollY() + v.getHeight()) {
			return true;
		} else {
			return false;
		}
	}

	public void setLoadingMoreMode(boolean isLoading) {
		tvLoadMore.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsHListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsHListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With 10 items the end is reported when position 9 is the last one visible; an empty
		// strip never reports.
		if (totalItemCount > 0) {
			if ((view.getLastVisiblePosition() + 1) == totalItemCount) {
				listener.hasReachedLastPosition();
			}
		}
	}

	public int getListAdapterCount() {
		if (lvFeaturedBooks.getAdapter() == null)
			return 0;
		else
			return lvFeaturedBooks.getAdapter().getCount();
	}

	@Override
	public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int i,
			long id) {
		BookItem book = (BookItem) lvFeaturedBooks.getAdapter().getItem(i);

		if (parent.getId() == R.id.books_fragment_lvFeaturedBooks) {
			listener.openFeaturedBook(book);
		}
	}

	public void setRequestData(final int loadWhat, int categoryId, String query) {
        // A new kind or category starts from an empty grid and page 1; keeping both continues
        // paging from currentPage.
        if (loadWhat != this.loadWhat || this.bookCategory != categoryId) {
        	
        	app.log(this, "clear");
			clearGrid();
        }

		this.loadWhat = loadWhat;
		gridAdapter.setLoadWhat(loadWhat);

		this.bookCategory = categoryId;
		this.query = query;

		// getURL advances currentPage, so after a change it goes from 0 to 1 and the URL asks for
		// page=1.
		url = getURL();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	void getBooksFromSDCard() {
		// The file name joins the stored email, a featured-books suffix and the app version, the
		// same name getBooks writes. Null content shows nothing; a JSON parse failure is only
		// printed.
		String content = app.readText("." + app.getSharedPreferences().getString("email", "") + "_featured_books_" + app.APP_VERSION + ".txt");
		
		if (content != null) {
			JSONObject response;
			try {
				response = new JSONObject(content);
				
				populateBooksData(
						new ResponseParser(getActivity(), response));		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	
	public void getBooks() {
		setGrupTitle();

		// The grid is first filled from the cached copy. The counters populateBooksData took from
		// the cache are then set to 0; the URL built earlier already names the page to fetch.
		if (loadWhat == FEATURED_BOOKS && gridAdapter.isEmpty()) {
			getBooksFromSDCard();	
			hasLoadBooksFromSDCard = true;
			totalResult = 0;
			currentPage = 0;
			
	    }
		
		beforeLoad();
		
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Any response ends the reset window, so later spinner selections load again.
				fromReset = false;

				afterLoad();

				ResponseParser parser = new ResponseParser(ownerAct, response);
				try {
					boolean isSuccess = parser.getMeta().getInt("code") == API.RESPONSE.SUCCESS;

					if (isSuccess) {
						// Cached items are dropped only once live data succeeds, so a failed
						// request leaves the cached list shown.
						if (hasLoadBooksFromSDCard) { 
							hasLoadBooksFromSDCard = false;
							gridAdapter.clear();
						}
						
						// Only page 1 of the featured list is written to the cache that
						// getBooksFromSDCard reads.
						if (loadWhat == FEATURED_BOOKS) {
							if (parser.getCurrentPage() == 1) 
								app.copyToFilesDir("." + app.getSharedPreferences().getString("email", "") + "_featured_books_" + app.APP_VERSION + ".txt", response.toString());
						} 
						
						populateBooksData(parser);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				fromReset = false;

				afterLoad();
				
				// getURL advanced currentPage when building the URL, so the failure rolls it back.
				// A timeout resends the stored url unchanged, since getBooks does not rebuild it;
				// other errors stop here.
				currentPage--;
				if (error instanceof TimeoutError) {
					// retry the same page
					
					getBooks();
				}
			}
		};

		// With a null body, Volley sends this as a GET.
		JsonObjectRequest request = new JsonObjectRequest(url,
				null, responseListener, errorListener);

		// keep the access token out of the log
		app.log(this, String.valueOf(request.getUrl()).replaceAll("access_token=[^&]*", "access_token=***"));
		
		app.getRequestQueue().add(request);	
	}

	void populateBooksData(ResponseParser parser) {
		int i = 0;

		try {
			// Search keeps page and total in the meta object and books in the top-level data
			// array, read from index 0; other kinds take page, total and a start offset from the
			// parser and books from the nested array. On a JSONException, books added so far stay.
			if (loadWhat != SEARCH_BOOKS) {
				currentPage = parser.getCurrentPage();
				totalResult = parser.getTotalResult();

				i = parser.getOffset();
				
				for (; i < parser.getDataDataArray().length(); i++) {
					gridAdapter.add(BookItem.parse(parser
							.getDataDataArray().getJSONObject(i)));
				}
			} else {
				currentPage = parser.getMeta().getInt("page");
				app.log(this, "current page " + currentPage);
				
				totalResult = parser.getMeta().getInt("result");

				for (; i < parser.getDataArray().length(); i++) {
					gridAdapter.add(BookItem.parse(parser
							.getDataArray().getJSONObject(i)));
				}
			}

		} catch (JSONException e) {

		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroy();
		
		// Both lists are emptied and their counters reset, so a recreated view starts from page 1.
		clearGrid();
		clearList();
	}

	String getURL() {
		// Every branch but search pre-increments currentPage: with currentPage 2 the URL asks for
		// page=3 and currentPage becomes 3. All and featured share one endpoint and send no
		// per_page.
		if (loadWhat == ALL_BOOKS || loadWhat == FEATURED_BOOKS) {
			return app.getBaseUrl() + app.changeToV3(API.BOOKS_FITURED_GET)
					+ "?client_id=" + app.getClientId() + "&page=" + (++currentPage);
		}

		else if (loadWhat == MOST_POPULAR_BOOKS) {
			return app.getBaseUrl() + app.changeToV3(API.BOOKS_POPULAR_GET)
					+ "?client_id=" + app.getClientId() + "&per_page="
					+ perPage + "&page=" + (++currentPage);
		}

		else if (loadWhat == MOST_RECENT_BOOKS) {
			return app.getBaseUrl() + app.changeToV3(API.BOOKS_NEWEST_GET)
					+ "?client_id=" + app.getClientId() + "&per_page="
					+ perPage + "&page=" + (++currentPage);
		}

		else if (loadWhat == RECOMMENDED_BOOKS) {
			// Only this URL carries the access token, which getBooks masks before logging.
			return app.getBaseUrl() + app.changeToV3(API.BOOKS_RECOMMENDED)
					+ "?access_token=" + app.getToken() + "&client_id="
					+ app.getClientId() + "&per_page=" + perPage
					+ "&page=" + (++currentPage);
		}
		
		else if (loadWhat == FREE_BOOKS) {
			return app.getBaseUrl() + app.changeToV3(API.BOOKS_FREE_GET)
					+ "?client_id=" + app.getClientId() + "&per_page="
					+ perPage + "&page=" + (++currentPage);
		}

		else if (loadWhat == CATEGORIZED_BOOKS) {
			if (bookCategory > 0) {
				return app.getBaseUrl() + app.changeToV3(API.BOOKS_CATEGORY_GET)
						+ "?client_id=" + app.getClientId() + "&per_page="
						+ perPage + "&page=" + (++currentPage)
						+ "&category_id=" + bookCategory;
			}

			else {
				return app.getBaseUrl() + app.changeToV3(API.BOOKS_CATEGORY_GET)
						+ "?client_id=" + app.getClientId() + "&per_page="
						+ perPage + "&page=" + (++currentPage);
			}
		}

		else if (loadWhat == SEARCH_BOOKS) {
			// Search sends the encoded query with no page number and leaves currentPage unchanged.
			try {
				return app.getBaseUrl() + API.BOOK_SEARCH_GET + "?q="
						+ URLEncoder.encode(query, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// Reached for a kind with no branch, or when encoding fails, so url becomes null.
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.book_fragment_ibPrev:
			app.log(this, "KE PREV BOOK");
			// Steps one item back, staying at 0 at the start: first visible 4 scrolls to 3.
			int positionPrev = lvFeaturedBooks.getFirstVisiblePosition();
			
			positionPrev = positionPrev > 0 ? positionPrev - 1 : positionPrev;
			lvFeaturedBooks.smoothScrollToPosition(positionPrev);
			break;
			
		case R.id.book_fragment_ibNext:
			app.log(this, "KE NEXT BOOK");
			int positionNext = lvFeaturedBooks.getLastVisiblePosition();

			// Steps one past the last visible item, clamped to the last index: with 10 items and
			// last visible 9, it stays at 9.
			positionNext = positionNext<lvFeaturedBooks.getCount()-1 ? positionNext + 1 : positionNext;
			lvFeaturedBooks.smoothScrollToPosition(positionNext);
			break;
		}
	}

	void beforeLoad() {
		// The spinner stays disabled until afterLoad, so the kind cannot change while a response
		// is pending.
		spinner.setEnabled(false);
		isLoading = true;
		// getURL has already advanced currentPage, so 1 or less means the first page, shown with
		// the progress bar; later pages show the load-more text instead.
		if (currentPage <= 1) {
			progress.setVisibility(View.VISIBLE);
			tvLoadMore.setVisibility(View.GONE);
		} else {
			progress.setVisibility(View.GONE);
			tvLoadMore.setVisibility(View.VISIBLE);
		}
		tvNoResult.setVisibility(View.GONE);
	}

	void afterLoad() {
		spinner.setEnabled(true);
		isLoading = false;

		progress.setVisibility(View.GONE);
		tvLoadMore.setVisibility(View.GONE);
		
		// The no-result text appears only when the grid is still empty after the load.
		if (gridAdapter.getCount() == 0) {
			tvNoResult.setVisibility(View.VISIBLE);
		}
	}

	public void resetSpinner() {
		spinner.setSelection(0);
		
		// Set after selecting position 0; onItemSelected ignores selections until the next
		// response or error clears it.
		fromReset = true;
	}

}
