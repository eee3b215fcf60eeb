/*
 * Provides a book search screen for one e-library. Typing in the search field starts a two-second
 * debounce timer. When it fires, the list is cleared and page 1 of results is requested with
 * Volley, and each response appends parsed books to the adapter. Paging state lives in
 * currentPage, totalPage, query and isLoading: the adapter asks for more when it renders the last
 * row of a full list, and loadMore searches again only while no request is pending and pages
 * remain. Tapping a result opens BookDetail with the library and membership flags received from
 * the starting intent.
 */
package mam.reader.ipusnas.epustaka;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.bookdetail.BookDetail;
import mam.reader.ipusnas.model.book.Book;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchEpustakaActivity extends Activity implements View.OnKeyListener, AdapterView.OnItemClickListener, TextWatcher {
	ListView lv;
	EditText etSearch;
	/**
	 * Last page requested or received. search pre-increments it into the URL, the error path steps
	 * it back, and clear resets it to 0 so the next search asks for page 1.
	 */
	int currentPage;
	/**
	 * Page count reported by the last successful response; loadMore stops once currentPage reaches
	 * it.
	 */
	int totalPage;
	/**
	 * Raw, unencoded text of the latest search, reused by loadMore for the following pages.
	 */
	String query;
	SearchBookAdapter bookAdapter;
	View vEmpty;
	/**
	 * Pending debounce timer shared by onKey and afterTextChanged; each edit cancels it and starts
	 * a new one, so only text left unchanged for two seconds is searched.
	 */
	Timer searchTimer;
	ProgressBar progress;
	MocoTextView tvLoadMore;
	AksaramayaApp app;
	int libraryId;
	ELibrary eLibrary;
	boolean isMember, isExpired;
	/**
	 * True between queueing a request and its answer; it keeps loadMore from asking for the same
	 * page twice.
	 */
	boolean isLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.search_epustaka);
		
		app = ((AksaramayaApp) getApplication());
		
		progress = (ProgressBar)findViewById(R.id.search_activity_progress);
		etSearch = (EditText)findViewById(R.id.search_epustaka_etSearch);
		etSearch.setOnKeyListener(this);
		etSearch.addTextChangedListener(this);
		progress = (ProgressBar)findViewById(R.id.search_epustaka_progress);
		lv = (ListView)findViewById(R.id.search_epustaka_lv);
		vEmpty = findViewById(R.id.search_epustaka_vEmpty);
		tvLoadMore = (MocoTextView) findViewById(R.id.user_action_of_book_tvLoadMore);
		
		// Extras from the starting intent: the library whose books are searched and the membership
		// state passed on to BookDetail; library_id is 0 when absent.
		libraryId = getIntent().getIntExtra("library_id", 0);
		eLibrary = getIntent().getParcelableExtra("eLibrary");
		isMember = getIntent().getBooleanExtra("isMember", false);
		isExpired = getIntent().getBooleanExtra("isExpired", false);
		
		bookAdapter = new SearchBookAdapter(this, R.layout.search_book_adapter);
		
		lv.setAdapter(bookAdapter);
		lv.setOnItemClickListener(this);
		
	}
	public void back(View view) {
		finish();
	}

	/**
	 * Requests the next page for the given query. Page 1 follows clear setting currentPage to 0,
	 * and later pages come from loadMore with the same query. A null or empty query is only stored
	 * and sends nothing.
	 */
	void search(String query) {
		// A nonzero page means this is a follow-up page, so the load-more indicator is shown below
		// the existing rows.
		if(currentPage > 0) {
			tvLoadMore.setVisibility(View.VISIBLE);
		}
		this.query = query;
		if(query != null && query.length() > 0) {
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					tvLoadMore.setVisibility(View.GONE);
					progress.setVisibility(View.GONE);
					etSearch.setEnabled(true);
					// On every answer the inputs disabled by the timer callback are re-enabled,
					// and vEmpty is attached so it shows whenever the adapter holds no rows.
					lv.setEmptyView(vEmpty);
					vEmpty.setVisibility(View.VISIBLE);
					isLoading = false;
					app.log(this, response.toString());
					progress.setVisibility(View.GONE);
					
					try {
						ResponseParser parser = new ResponseParser(SearchEpustakaActivity.this, response);
						if(parser.getStatusCode() == API.RESPONSE.SUCCESS) {
							// Paging state comes from the response; for example, page 2 of 5 lets
							// loadMore go on to fetch pages 3, 4 and 5.
							currentPage = parser.getCurrentPage();
							totalPage = parser.getNumPages();
							if(parser.getTotalResult() > 0) {
								populateData(parser.getDataObject().getJSONArray("book"));
							}
						}
						else {
							lv.setEmptyView(vEmpty);
							vEmpty.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			};
			
			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					tvLoadMore.setVisibility(View.GONE);
					progress.setVisibility(View.GONE);
					etSearch.setEnabled(true);
					isLoading = false;
					// The page was incremented when the request was built, so it is stepped back
					// and the next loadMore retries the same page.
					currentPage--;
					lv.setEmptyView(vEmpty);
					vEmpty.setVisibility(View.VISIBLE);
				}
			};
			
			// Only the local parameter is encoded; this.query keeps the raw text, so each later
			// page encodes it once rather than encoding an encoded string.
			try {
				query = URLEncoder.encode(query.trim(), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// ++currentPage both chooses this request's page and records it; right after clear it
			// sends page=1.
			JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl() + API.LIBRARIES_SEARCH + "?library_id=" + libraryId + "&keywords=" + query + "&access_token=" + app.getToken() + "&per_page=" + app.PER_PAGE + "&page=" + ++currentPage, null, listener, errorListener);
			// the access token is masked before logging
			app.log(this, request.getUrl().replace("access_token=" + app.getToken(), "access_token=***"));
			// Set before queueing so that a getView call made while the request is out cannot
			// start a second one.
			isLoading = true;
			app.getRequestQueue().add(request);
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event){
		// Same debounce as afterTextChanged, run on key release. Both use searchTimer, so either
		// one cancels the other's pending search.
		if(event.getAction() == KeyEvent.ACTION_UP) {
			final String query = ((EditText)v).getText().toString();
			if(searchTimer != null) {
				searchTimer.cancel();
			}
			searchTimer = new Timer();
			searchTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Empty text schedules nothing and leaves the current results in place. The
					// TimerTask runs on the timer's own thread, so view changes are posted to the
					// UI thread.
					if(query.length() > 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progress.setVisibility(View.VISIBLE);
								etSearch.setEnabled(false);
								clear();
								search(query);
							}
						});
					}
				}
			}, 2000);
		}
		// Returning false leaves the key for the EditText to handle as usual.
		return false;
	}
	
	/**
	 * Parses each JSON entry into a Book wrapped in a BookItem and appends it. An entry that fails
	 * to parse is skipped, and the rest are still added.
	 */
	void populateData(JSONArray array) {
		if(array != null) {
			for(int i = 0; i < array.length(); i++) {
				try {
					BookItem item = new BookItem();
					item.setBook(Book.parse(array.getJSONObject(i)));
					bookAdapter.add(item);
				} catch (JSONException e) {
				}
			}
		}
	}
	
	/**
	 * Resets paging and empties the list, so the next search starts from page 1 with no rows left
	 * from an earlier query.
	 */
	void clear() {
		currentPage = 0;
		bookAdapter.clear();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens BookDetail for the tapped book as an e-library book reached from the library page,
		// forwarding the library and membership flags this screen received.
		BookItem item = bookAdapter.getItem(position);
		Intent i = new Intent(this, BookDetail.class);
		i.putExtra(BookDetail.BUNDLE_PARAM_IS_FROM_CURRENT_TAB, false);
		i.putExtra(BookDetail.BUNDLE_PARAM_IS_EPUSTAKA_BOOK, true);
		i.putExtra(BookDetail.BUNDLE_PARAM_FROM_WHERE, BookDetail.FROM_LIBRARY_PAGE);
		i.putExtra("bookId", item.getBook().getId());
		i.putExtra("extension", item.getBook().getExtension());
		i.putExtra("elibrary", eLibrary);
		i.putExtra("isMember", isMember);
		i.putExtra("isExpired", isExpired);
		startActivity(i);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Debounces typed text like onKey does: a search starts only after two seconds without a
		// further change.
		final String query = s.toString();
		if(searchTimer != null) {
			searchTimer.cancel();
		}
		searchTimer = new Timer();
		searchTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(query.length() > 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progress.setVisibility(View.VISIBLE);
							etSearch.setEnabled(false);
							clear();
							search(query);
						}
					});
				}
			}
		}, 2000);		
	}
	
	/**
	 * Renders each BookItem as a cover, a title and an author line, with the add and remove
	 * controls hidden, and starts paging from the last row.
	 */
	class SearchBookAdapter extends ArrayAdapter<BookItem> {
		Holder holder;
		public SearchBookAdapter(Context context, int resource) {
			super(context, resource);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows inflate the layout once and keep their views in a Holder stored as the tag;
			// recycled rows read that tag back.
			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_book_adapter, null);
				holder = new Holder();
				holder.iv = (ImageView)convertView.findViewById(R.id.search_book_adapter_ivCover);
				holder.tvTitle = (MocoTextView)convertView.findViewById(R.id.search_book_adapter_tvTitle);
				holder.tvAuthor = (MocoTextView)convertView.findViewById(R.id.search_book_adapter_tvAddress);
				holder.vAdd = convertView.findViewById(R.id.search_book_adapter_vAdd);
				holder.vRemove = convertView.findViewById(R.id.search_book_adapter_vRemove);
				holder.btnAdd = (MocoButton)convertView.findViewById(R.id.search_book_adapter_btnAdd);
				holder.btnRemove = (ImageButton)convertView.findViewById(R.id.search_book_adapter_btnRemove);
				
				convertView.setTag(holder);
			}
			BookItem item = getItem(position);
			holder = (Holder)convertView.getTag();
			holder.tvTitle.setText(item.getBook().getTitle());
			holder.tvAuthor.setText(getResources().getString(R.string.by) + " " + item.getBook().getAuthors());
			app.getUniversalImageLoader().displayImage(item.getBook().getCover(), holder.iv, app.getRoundDisplayOption(AksaramayaApp.BOOK_COVER), app.getFirstAnimationDisplay());
			holder.vAdd.setVisibility(View.GONE);
			holder.vRemove.setVisibility(View.GONE);
			// reaching the last row of a full page requests the next page
			if(position + 1 == getCount() && getCount() >= app.PER_PAGE) {
				// A list shorter than PER_PAGE holds one partial page, so reaching its end never
				// requests more.
				loadMore();
			}
			return convertView;
		}
		
		class Holder {
			ImageView iv;
			MocoTextView tvTitle;
			MocoTextView tvAuthor;
			View vAdd, vRemove;
			MocoButton btnAdd;
			ImageButton btnRemove;
		}
	}
	
	/**
	 * Fetches the next page of the stored query only when nothing is loading and pages remain; for
	 * example, after page 3 of 3 it does nothing.
	 */
	void loadMore() {
		if(!isLoading && currentPage < totalPage) {
			search(query);
		}
	}
}
