/*
 * Fragment that lists an e-library's books in a staggered grid, filled page by page from one of
 * four server queries: the whole collection, recommended books, one category, or a text search.
 * Each loader records the current mode, sends a Volley request and hands the JSON reply to a
 * parser that appends books to the adapter. The reply also updates the paging counters
 * currentPage, totalResult and numPages. loadMore reuses the recorded mode to fetch the next page,
 * while the spinner, search box and category screen switch modes and clear the list first. The
 * host activity must implement EpustakaCollectionListener; it receives opened books, load totals
 * and swipe direction.
 */
package mam.reader.ipusnas.epustaka;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.origamilabs.library.views.StaggeredGridView;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.BookAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.library.CategoryActivity;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoTextView;
import mam.reader.ipusnas.view.SpinnerTrigger;

import org.json.JSONException;
import org.json.JSONObject;

public class EpustakaCollection extends Fragment implements AdapterView.OnItemClickListener, View.OnKeyListener, AdapterView.OnItemSelectedListener, View.OnClickListener, StaggeredGridView.OnItemClickListener, View.OnTouchListener
{
	/**
	 * Passed to BookAdapter as its load-type argument, together with the item layout and the
	 * grid's column count.
	 */
	public static int LOAD_EPUSTAKA_COLLECTION = 21;
	public int tempFirstVisiblePosition = 0;
	
	/**
	 * Values for mode, which tells loadMore which request to repeat and tells populateBooks which
	 * reply shape to parse.
	 */
	static int COLLECTION_BOOK = 1;
	static int RECOMMENDED_BOOK = 2;
	static int CATEGORY_BOOK = 3;
	static int SEARCH_BOOK = 4;
	
	private AksaramayaApp app;
	private Activity mContext;
	private BookAdapter adapter;
	
	/**
	 * Last page received; 0 means nothing is loaded yet, so loadBooks shows the full progress bar
	 * instead of the small one.
	 */
	private int currentPage;
	
	View layout;
	int totalBooks;
	View panelSearch;
	ProgressBar progress;
	private ELibrary eLibrary;
	private EditText etSearch;
	private SpinnerTrigger spinner;
	private LinearLayout panelProgress;
	private LinearLayout panelProgressMore;
	private ImageButton ibToggle;
	int panelSearchHeight;
	int gridViewDefaulHeight;
	int gridViewScrolledHeight;
	float yStart;
	float yEnd;
	ProgressBar progressBarBooks;
	MocoTextView tvTotal;
	StaggeredGridView grid;
	/**
	 * Category id of the last category request, kept so loadMore can fetch further pages of the
	 * same category.
	 */
	int bookCategory;
	int limit;
	int offset;
	/**
	 * Assigned only when a search reply succeeds, so loadMore repeats the last search that
	 * returned results.
	 */
	String query; // used for search
	
	EpustakaCollectionListener listener;
	/**
	 * Implemented by the host activity, which onAttach casts to this type; a host that does not
	 * implement it fails with ClassCastException on attach.
	 */
	public interface EpustakaCollectionListener
	{
		public void onOpenEpustakaCollection(BookItem item);
		public void onScrollDownEpustaka();
		public void onScrollUpEpustaka();
		public void onDoneLoadingEpustaka(int total);
	}
	
	int totalResult;
	int numPages;
	int currentPageResult;
	/**
	 * True while a recommended, category or search request is pending, so loadMore does not send a
	 * second request for the same page.
	 */
	boolean isLoading;
	int mode;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	/**
	 * Needs a host activity that implements EpustakaCollectionListener and an argument bundle
	 * holding the library under "elibrary"; every request builder reads the fields set here.
	 */
	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
	    app = (AksaramayaApp) act.getApplication();
	    mContext = act;
	    listener = (EpustakaCollectionListener) act;
	    eLibrary = getArguments().getParcelable("elibrary");
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		layout = inflater.inflate(R.layout.epustaka_collection, null);
		tvTotal = (MocoTextView) layout.findViewById(R.id.epustaka_collection_tvTotal);
		panelSearch = layout.findViewById(R.id.epustaka_collection_panelSearch);
		
		progress = (ProgressBar) layout.findViewById(R.id.epustaka_collection_progress);

		progressBarBooks = (ProgressBar) layout.findViewById(R.id.epustaka_collection_progressBarBooks);
		grid = (StaggeredGridView) layout.findViewById(R.id.epustaka_collection_grid);
		
		adapter = new BookAdapter(mContext, R.layout.book_item_xlarge_queue, LOAD_EPUSTAKA_COLLECTION, grid.getColumnCount());
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		spinner = (SpinnerTrigger) layout.findViewById(R.id.epustaka_collection_spinner);
		etSearch = (EditText) layout.findViewById(R.id.epustaka_collection_etSearch);
		etSearch.setOnKeyListener(this);
		
		grid.setOnTouchListener(this);
		
		// Positions here map to onItemSelected: 0 does nothing, 1 loads recommended books, 2 opens
		// the category picker.
		String[] items = new String[]{"Choose category", "Recommended", "Category"};
		ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(mContext, R.layout.simple_text, R.id.simple_text_text, items);
		spinner.setAdapter(adapterSpinner);
		spinner.setOnItemSelectedListener(this);
		
		ibToggle = (ImageButton) layout.findViewById(R.id.epustaka_collection_toggleSearch);
		ibToggle.setOnClickListener(this);
		
		getDimensions();
		return layout;
	}
	
	/**
	 * Reads the panelSearch and grid heights once, after their first layout pass; before that
	 * getHeight returns 0, so the values are captured in one-shot global layout listeners.
	 */
	@SuppressLint("NewApi")
	void getDimensions()
	{
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		
		panelSearch.getViewTreeObserver().addOnGlobalLayoutListener(
			    new ViewTreeObserver.OnGlobalLayoutListener() {
			        @Override
			        public void onGlobalLayout() {
			        	panelSearchHeight = panelSearch.getHeight();
			            // gets called after layout has been done but before display.
			            // so we can get the height then hide the view
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			                // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean),
			                // and older releases need the deprecated removeGlobalOnLayoutListener;
			                // removing the listener keeps later layouts from overwriting the first
			                // measured height.
			                panelSearch.getViewTreeObserver()
			                    .removeOnGlobalLayoutListener(this);
			            } else {
			                panelSearch.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			            }
			        }
			    }
		);
		
		grid.getViewTreeObserver().addOnGlobalLayoutListener(
			    new ViewTreeObserver.OnGlobalLayoutListener() {
			        @Override
			        public void onGlobalLayout() {
			        	gridViewDefaulHeight = grid.getHeight();
			            // gets called after layout has been done but before display.
			            // so we can get the height then hide the view
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							// Same version split as for panelSearch; gridViewDefaulHeight keeps
							// the first measured grid height.
							grid.getViewTreeObserver()
			                    .removeOnGlobalLayoutListener(this);
			            } else {
			            	grid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			            }
			        }
			    }
		);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	}
	
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the adapter and resets paging, so a view created again starts from page 1
        // instead of appending to old counters.
        clear();
    }
	
	/**
	 * Fetches the next page of the library's whole collection. The page number is advanced in the
	 * URL with ++currentPage before the reply arrives, and populateBooks later overwrites it with
	 * the page the server reports.
	 */
	public void loadBooks()
	{
		// The full progress bar is shown for the first page, and the smaller one below the grid
		// for later pages.
		if (currentPage == 0)
		{
			progress.setVisibility(View.VISIBLE);
		}
		
		if (currentPage > 0)
		{
			progressBarBooks.setVisibility(View.VISIBLE);
		}
		
		mode = COLLECTION_BOOK;
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
		    @Override
		    public void onResponse(JSONObject response) {
		    	progress.setVisibility(View.GONE);
		    	progressBarBooks.setVisibility(View.GONE);
				populateBooks(response);
	    	}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        	progress.setVisibility(View.GONE);
	        	progressBarBooks.setVisibility(View.GONE);
	        	// Undoes the ++currentPage done while building the URL, so the timeout retry asks
	        	// for the same page; e.g. a failed page 3 sets currentPage back to 2, and
	        	// loadBooks requests 3 again.
	        	currentPage--;
	        	if (error instanceof TimeoutError)
	        	{
	        		loadBooks();
	        	}
	        	else
	        	{
	        		app.longToast("Problem loading books, " + app.getVolleyError(error));
	        	}
	        }
	    };
		
		
		// Page numbers start at 1: a fresh list with currentPage 0 requests page 1.
		String url = app.getBaseUrl() +
				app.changeToV3(API.BOOKS_LIBRARY_GET) +
		        "?access_token=" + app.getToken() +
		        "&library_id=" + eLibrary.getLibrary().getId() +
			    "&page=" + ++currentPage +
			    "&per_page=" + app.PER_PAGE +
			    "&client_id=" + app.getClientId();
		
		JsonObjectRequest request = new JsonObjectRequest(url, null, successListener, errorListener);
		// query string holds the access token, keep it out of the log
		app.log(this, request.getUrl().split("\\?")[0]);
		app.getRequestQueue().add(request);
	}
	
	/**
	 * Resets the list and the paging counters before a new query. adapter is null until
	 * onCreateView runs, hence the check; mode, query and bookCategory keep their values.
	 */
	public void clear()
	{
		if (adapter != null)
		adapter.clear();
		currentPage = 0;
		totalResult = 0;
		numPages = 0;
	}
	
	public void loadBooksByCategory(int categoryId)
	{
		clear();
		getBooksByCategory(categoryId);
	}
	
	public void loadRecommendedBooks()
	{
		clear();
		getRecommendedBooks();
	}
	
	/**
	 * Requests the page after currentPage of the library's recommended books without changing
	 * currentPage itself; populateBooks sets it from the reply.
	 */
	public void getRecommendedBooks()
	{
		mode = RECOMMENDED_BOOK;
		isLoading = true;
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
		    @Override
		    public void onResponse(JSONObject response) {
		    	isLoading = false;
				populateBooks(response);
	    	}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        	isLoading = false;
	        	if (error instanceof TimeoutError)
	        	{
	        		// A timeout resends the same page request; other errors show a toast and leave
	        		// the list unchanged.
	        		getRecommendedBooks();
	        	}
	        	else
	        	{
	        		app.longToast(app.getVolleyError(error));
	        	}
	        	
	        }
	    };
	    
	    // library_ids takes a bracketed list that here holds one id, e.g. library 7 gives
	    // library_ids=[7].
	    String url = app.getBaseUrl() + 
    			API.LIBRARY_RECOMMENDED_BOOKS_GET +
    			"?access_token=" + app.getToken() +
    			"&library_ids=[" + eLibrary.getLibrary().getId() + "]" +
    			"&page=" + (currentPage + 1);
		
		JsonObjectRequest request = new JsonObjectRequest(url, null, successListener, errorListener);
		// query string holds the access token, keep it out of the log
		app.log(this, request.getUrl().split("\\?")[0]);
		app.getRequestQueue().add(request);
	}
	
	/**
	 * Fetches the next page of one category's books in this library; category is final so the
	 * error listener can retry with it.
	 */
	public void getBooksByCategory(final int category)
	{
		mode = CATEGORY_BOOK;
		bookCategory = category;
		isLoading = true;
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
		    @Override
		    public void onResponse(JSONObject response) {
		    	isLoading = false;
				populateBooks(response);
	    	}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        	bookCategory = category;
	        	isLoading = false;
	        	if (error instanceof TimeoutError)
	        	{
	        		getBooksByCategory(category);
	        	}
	        	else
	        	{
	        		app.longToast(app.getVolleyError(error));
	        	}
	        }
	    };
	    
	    String url = app.getBaseUrl() + 
    			API.LIBRARY_BROWSE_COLLECTIONS_GET +
    			"?access_token=" + app.getToken() +
    			"&library_ids=[" + eLibrary.getLibrary().getId() + "]" +
    			"&category_ids=[" + category + "]" +
    			"&page=" + (currentPage + 1);
		
		JsonObjectRequest request = new JsonObjectRequest(url, null, successListener, errorListener);
		// query string holds the access token, keep it out of the log
		app.log(this, request.getUrl().split("\\?")[0]);
		app.getRequestQueue().add(request);
	}
	
	/**
	 * Appends the next page. It does nothing while a tracked request is pending, once the last
	 * known page is reached, or when the adapter already holds totalResult books; e.g. with
	 * numPages 4 and currentPage 2 it requests page 3 with the same request type as the last load.
	 */
	public void loadMore() {
		if (!isLoading && adapter != null) 
		{
			if (currentPage < numPages && adapter.getCount() < totalResult)
			{
				if (mode == COLLECTION_BOOK) {
					loadBooks();
				} else if (mode == CATEGORY_BOOK) {
					getBooksByCategory(bookCategory);
				} else if (mode == RECOMMENDED_BOOK) {
					getRecommendedBooks();
				} else if (mode == SEARCH_BOOK) {
					searchBooks(query);
				}
			}
		}
	}
	
	/**
	 * Shared by the collection, recommended and category loaders; the reply's meta code decides
	 * success. On success it copies the paging fields, updates the total label, appends that
	 * page's books and reports the total; otherwise it reports 0. A JSONException stops parsing
	 * without calling the listener.
	 */
	void populateBooks(JSONObject response)
	{
		ResponseParser parser = new ResponseParser(mContext, response);
		boolean success = false;
		try 
		{
			success = (parser.getMeta().getInt("code") == API.RESPONSE.SUCCESS);
			if (success)
			{
				currentPage = parser.getCurrentPage();
				totalResult = parser.getTotalResult();
				numPages = parser.getNumPages();
				
				// getResources needs the fragment attached; a reply that arrives after detach
				// skips the label but still fills the adapter.
				if (isAdded())
				tvTotal.setText(totalResult + " " + getResources().getString(R.string.collection));
				
				// The collection endpoint returns books as a JSON array, read from the parser's
				// offset to the end of the array.
				if (mode == COLLECTION_BOOK)
				{
					for (int i=parser.getOffset(); i<parser.getDataDataArray().length(); i++)
					{
						adapter.add(BookItem.parse(parser.getDataDataArray().getJSONObject(i)));
					}
				}
				else
				{
					// The other endpoints return an object keyed by position strings; with offset
					// 20 and 10 results on this page, keys "20" to "29" are read.
					for (int i=parser.getOffset(); i<parser.getOffset() + parser.getCurrentPageResult(); i++)
					{
						adapter.add(BookItem.parse(parser.getDataData().getJSONObject(String.valueOf(i))));
					}
				}
				
				listener.onDoneLoadingEpustaka(totalResult);
			}
			else
			{
				listener.onDoneLoadingEpustaka(0);
			}
		}
		catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Runs a search on an Enter key-down when the field has text, and consumes the key; otherwise
	 * it returns false so the EditText handles the key normally.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		// If the event is a key-down event on the "enter" button
	    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
	        (keyCode == KeyEvent.KEYCODE_ENTER)) {
	    	
	    	if (etSearch.getText().toString().length() > 0)
	    	{
		      searchBooks(etSearch.getText().toString());
		      return true;
	    	}
	    }
	    
		return false;
	}
	
	/**
	 * Replaces the grid with search results for query in this library. clear runs before the
	 * request, so old books vanish at once. The reply is read from meta page and result and a
	 * plain data array rather than through populateBooks.
	 */
	void searchBooks(final String query)
	{
		app.reportEvent("Library", "Search", eLibrary.getLibrary().getName(), 0L);
		mode = SEARCH_BOOK;
		clear();
		
		isLoading = true;
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
		    @Override
		    public void onResponse(JSONObject response) {
	    		isLoading = false;
		    	ResponseParser parser = new ResponseParser(mContext, response);
		    	try {
					if (parser.getMeta().getInt("code") == API.RESPONSE.SUCCESS)
					{
						// The query is remembered only once the server answers with success.
						EpustakaCollection.this.query = query;
						currentPage = parser.getMeta().getInt("page");
						totalResult = parser.getMeta().getInt("result");
						for (int i=0; i<parser.getDataArray().length(); i++)
						{
							app.log(this, parser.getDataArray().getJSONObject(i).toString());
							adapter.add(BookItem.parse(parser.getDataArray().getJSONObject(i)));
						}
						listener.onDoneLoadingEpustaka(totalResult);
					}
					else
					{
						listener.onDoneLoadingEpustaka(0);
					}
					
				} catch (JSONException e) {
				}
	    	}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        	isLoading = false;
	        	if (error instanceof TimeoutError)
	        	{
	        		// A timeout repeats the whole search, including clear, with the same query.
	        		searchBooks(query);
	        	}
	        	else
	        	{
	        		app.longToast(app.getVolleyError(error));
	        	}
	        }
	    };
	    
	    // Uri.encode escapes spaces and reserved characters in the user's text so it stays a
	    // single query parameter.
	    String url = app.getBaseUrl() + 
    			API.BOOK_SEARCH_GET +
    			"?q=" + Uri.encode(query) +
    			"&library_id=" + eLibrary.getLibrary().getId();
		
		JsonObjectRequest request = new JsonObjectRequest(url, null, successListener, errorListener);
		app.log(this, request.getUrl());
		app.getRequestQueue().add(request);
	}

	/**
	 * Handles clicks from a standard AdapterView; the book comes from the clicked parent's own
	 * adapter and is passed to the host activity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) 
	{
		BookAdapter adapter = (BookAdapter) parent.getAdapter();
		BookItem book = adapter.getItem(pos);
		listener.onOpenEpustakaCollection(book);
	}
	
	/**
	 * Swaps the search field and the category spinner, so after each call exactly one of them is
	 * visible.
	 */
	public void toggleSearch()
	{
		if (etSearch.getVisibility() == View.VISIBLE)
		{
			etSearch.setVisibility(View.GONE);
			spinner.setVisibility(View.VISIBLE);
		}
		else
		{
			etSearch.setVisibility(View.VISIBLE);
			spinner.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		toggleSearch();
	}

	/**
	 * Position 0, the prompt entry, loads nothing; 1 reloads with recommended books; 2 keeps the
	 * list as it is and opens the category picker.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		if (position == 1)
		{
			loadRecommendedBooks();
		}
		else if (position == 2)
		{
			goToBookCategoryActivity();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * Started from the host activity, so the chosen category comes back to that activity's
	 * onActivityResult under REQUEST_CHOOSE_CATEGORY, not to this fragment.
	 */
	void goToBookCategoryActivity()
	{
		Intent intent = new Intent (mContext, CategoryActivity.class);
		mContext.startActivityForResult(intent, EpustakaActivity.REQUEST_CHOOSE_CATEGORY);
	}

	/**
	 * Gives the grid a fixed height in pixels at full width; requestLayout makes the parent
	 * measure it again with the new params.
	 */
	public void setProperHeight(int height) {
		app.log(this, height + " - " + panelSearchHeight);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		grid.setLayoutParams(params);
		grid.invalidate();
		grid.requestLayout();
	}

	/**
	 * The grid's own click callback, handled the same way as the AdapterView variant.
	 */
	@Override
	public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
		BookAdapter adapter = (BookAdapter) parent.getAdapter();
		BookItem book = adapter.getItem(position);
		listener.onOpenEpustakaCollection(book);
	}

	private int tempFirstVisible;
	/**
	 * Detects vertical swipes on the grid from only the down and up positions: an upward move of
	 * over 150 px calls onScrollUpEpustaka, and a downward move of over 300 px calls
	 * onScrollDownEpustaka. E.g. down at y 800 and up at 620 is 180 px up, so onScrollUpEpustaka
	 * fires. Returning false lets the grid keep scrolling and handling clicks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			app.log(this, "DOWN");
			
			yStart = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			app.log(this, "UP");			
			yEnd = event.getY();
			
			if (yEnd < yStart)
			{
				if (yStart - yEnd > 150)
				{
					listener.onScrollUpEpustaka();
				}
			}
			else if (yEnd > yStart)
			{
				if (yEnd - yStart > 300){
				listener.onScrollDownEpustaka(); }
			}
			
			break;
		}
		
		return false;
	}
}
