/*
 * Fragment that shows one kind of book list, chosen by the loadWhat argument, in a pull-to-refresh
 * staggered grid. getBooks builds a paged request for the current kind and sends it through the
 * app's Volley queue, and the callbacks pass parsed pages to populateData, which appends to the
 * adapter. afterLoad then settles the progress, empty and grid views. For current, wanted and
 * borrow-history books, the first page is cached in a file named by email, kind and app version,
 * and those files are read back when a request fails. The host activity must implement
 * ShelfBookListener, which receives item clicks, load totals and vertical swipe reports.
 */
package mam.reader.ipusnas.shelf;

import android.app.Activity;
import android.os.Bundle;
import android.staggered.pulltoreffresh.widget.StaggeredGridView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;

import java.io.File;
import java.util.ArrayList;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.BookAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.fragment.ListDialogFragment;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.user.UserDetail;
import mam.reader.ipusnas.util.Constant;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tiap fragment menampilkan per jenis buku.
 * Jenis buku dipilih dari parameter getArguments() yang namanya PARAM_LOAD_WHAT.
 */

public class ShelfBookFragment extends Fragment implements View.OnTouchListener, View.OnClickListener,
		BookAdapter.BookAdapterActionListener, ListDialogFragment.ListDialogListener,
		StaggeredGridView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

	/**
	 * param, mau load buku apa
	 */
	public static String PARAM_LOAD_WHAT = "loadWhat";

	/**
	 * param, muncul dengan edit mode atau ngga
	 */
	public static String PARAM_WITH_EDIT_MODE = "withEditMode";

	/**
	 * Codes stored in loadWhat; getBooks picks the endpoint by them and getResource picks the item
	 * layout, while only 1, 2 and 8 take part in the file cache.
	 */
	public static int LOAD_AUTHOR_BOOK = 4;

	public static int LOAD_CURRENT_BOOK = 1;

	public static int LOAD_USER_READS = 6;

	public static int LOAD_USER_HISTORY = 7;
	
	public static int LOAD_BORROW_HISTORY = 8;
	
	public static int LOAD_USER_DONATIONS = 9;

	public static int LOAD_USER_WANTS = 5;

	public static int LOAD_WANTED_BOOK = 2;

	/**
	 * Berapa banyak data yang diload
	 */
	int perPage;

	/**
	 * Loading animation
	 */
	ProgressBar progress;

	/**
	 * untuk infinite scroll
	 */
	boolean isLoading;

	/**
	 * adapter buat grid view
	 */
	BookAdapter adapter;

	/**
	 * totalResult, page saat ini
	 */
	int currentPage, totalResult;

	// untuk handle scroll
	float yStart, yEnd;

	/**
	 * Host activity set in onAttach; it is the context for adapters and response parsers.
	 */
	Activity mContext;

	View layout;

	AksaramayaApp app;

	/**
	 * Tampilkan keyword kalau hasil search kosong
	 */
	MocoTextView tvEmpty, tvLoadMore, tvBooks, tvShowWhat;

	View panelShowWhat;

	ImageButton ibShowWhat;

	/**
	 * Kind currently shown; it starts from the arguments and only changeLoadWhat replaces it
	 * afterwards.
	 */
	int loadWhat;

	/**
	 * Index in the three-entry shelf picker (0 borrowed, 1 queue, 2 history); it is sent back to
	 * the dialog as the preselected row.
	 */
	int selectedPos = 0;

	/**
	 * isReload is set by reload and onRefresh and cleared in afterLoad; while it is true,
	 * beforeLoad hides both indicators because the pull-to-refresh header shows its own.
	 */
	boolean hasLoadFromSDCard, isReload;

	/**
	 * userId is read only for user wants, reads and history, and authorId only for author books;
	 * otherwise they stay 0.
	 */
	long userId, authorId;

	// if true, :
	// 1. with book edit mode (delete)
	// 2. without about book panel bottom
	boolean withEditMode;

	/**
	 * Implemented by the host activity; onAttach casts the activity to it, so another host fails
	 * with ClassCastException.
	 */
	public interface ShelfBookListener {
		void openShelfBookListener(BookItem bookItem, int loadWhat);

		void onDoneLoadingShelfBook(int totalResult);

		void onScrollDownFromShelf();

		void onScrollUpFromShelf();
	}

	ShelfBookListener listener;

	@Override
	public void onListSelected(int action, int selectedPos) {
		this.selectedPos = selectedPos;
		String[] shelf = { getResources().getString(R.string.books_borrowed), getResources().getString(R.string.books_queue),
				getResources().getString(R.string.books_history) };

		tvShowWhat.setText(shelf[selectedPos]);
		if(selectedPos == 0) {
			changeLoadWhat(LOAD_CURRENT_BOOK);
		} else if(selectedPos == 1) {
			changeLoadWhat(LOAD_WANTED_BOOK);
		} else {
			changeLoadWhat(LOAD_BORROW_HISTORY);
		}
	}

    @Override
    public void onDelete(long id) {
        // NO-OP
    }

	/**
	 * Choosing the kind already shown does nothing. Needs grid, so it can only run after
	 * onCreateView.
	 */
	public void changeLoadWhat(int loadWhat) {
		if (this.loadWhat != loadWhat) {
			this.loadWhat = loadWhat;
			// A new adapter is created instead of clearing the old one, because getBooks callbacks
			// drop any response whose captured adapter is no longer the current one, so pages of
			// the old kind are discarded.
			adapter = new BookAdapter(mContext, getResource(), this.loadWhat, grid.getRefreshableView().getColumnCount());
			grid.getRefreshableView().setAdapter(adapter);
			reload();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = (AksaramayaApp) activity.getApplication();
		this.mContext = activity;
		listener = (ShelfBookListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be present. A missing key reads as 0, which matches no load code.
		this.loadWhat = getArguments().getInt(PARAM_LOAD_WHAT);
		perPage = getResources().getInteger(R.integer.per_page);

		if (loadWhat == LOAD_AUTHOR_BOOK) {
			authorId = getArguments().getLong("authorId");
		}

		if (loadWhat == LOAD_USER_WANTS || loadWhat == LOAD_USER_READS || loadWhat == LOAD_USER_HISTORY) {
			userId = getArguments().getLong("userId");
		}

		// withEditMode stays false when the argument is absent.
		if (getArguments().containsKey(PARAM_WITH_EDIT_MODE)) {
			withEditMode = getArguments().getBoolean(PARAM_WITH_EDIT_MODE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.shelf_book_fragment, null);

		progress = (ProgressBar) layout.findViewById(R.id.shelf_book_fragment_progress);
		grid = (PullToRefreshStaggeredGridView) layout.findViewById(R.id.shelf_book_fragment_grid);
		tvEmpty = (MocoTextView) layout.findViewById(R.id.shelf_book_fragment_tvEmpty);
		tvLoadMore = (MocoTextView) layout.findViewById(R.id.shelf_book_fragment_tvLoadingMore);
		tvBooks=(MocoTextView)layout.findViewById(R.id.shelf_book_fragment_tvBooks);

		// The grid's column count is passed to the adapter with the layout chosen by getResource.
		adapter = new BookAdapter(mContext, getResource(), this.loadWhat, grid.getRefreshableView().getColumnCount());

		grid.getRefreshableView().setOnItemClickListener(this);
		grid.getRefreshableView().setAdapter(adapter);
		// The touch listener is attached to both the inner grid and its pull-to-refresh wrapper,
		// so onTouch sees the gesture from either view.
		grid.getRefreshableView().setOnTouchListener(this);
		grid.setOnTouchListener(this);
		grid.setOnRefreshListener(this);

		panelShowWhat = layout.findViewById(R.id.shelf_book_fragment_panelShowWhat);
		tvShowWhat = (MocoTextView) layout.findViewById(R.id.shelf_book_fragment_tvShowWhat);

		ibShowWhat = (ImageButton) layout.findViewById(R.id.shelf_book_fragment_ibShowWhat);
		ibShowWhat.setOnClickListener(this);

		// Lists of another user, an author or donations show a plain count header instead of the
		// shelf picker; history does so only when hosted by UserDetail.
		if (this.loadWhat == LOAD_USER_READS || this.loadWhat == LOAD_USER_WANTS || this.loadWhat == LOAD_AUTHOR_BOOK
				|| (this.loadWhat == LOAD_USER_HISTORY && getActivity() instanceof UserDetail) || this.loadWhat == LOAD_USER_DONATIONS) {
			panelShowWhat.setVisibility(View.GONE);
			tvBooks.setVisibility(View.VISIBLE);
		} else {
			panelShowWhat.setVisibility(View.VISIBLE);
			tvBooks.setVisibility(View.GONE);
		}

		return layout;
	}
	
	/**
	 * Author books use book_item, current books the layout with info, borrow history the layout
	 * without menu; every other kind, including wanted and user lists, falls through to the queue
	 * layout.
	 */
	int getResource() {
		return loadWhat == LOAD_AUTHOR_BOOK ? R.layout.book_item : (loadWhat == LOAD_CURRENT_BOOK ? R.layout.book_item_xlarge_new_with_info
			: (loadWhat == LOAD_BORROW_HISTORY ? R.layout.book_item_xlarge_new_no_menu : R.layout.book_item_xlarge_queue));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resets the page counters and empties the adapter so a recreated view starts again from
		// page 1.
		clear();
	}

	/**
	 * isReload is set before clear so beforeLoad hides the indicators; clear resets currentPage to
	 * 0, so getBooks requests page 1.
	 */
	public void reload() {
		this.isReload = true;
		clear();
		getBooks();
	}

	/**
	 * Ambil buku dari SD Card
	 */
	private void getSavedBooksFromSDCard() {
		// Appends the cache of the other connectivity mode first, then the cache of the current
		// mode.
		getOnlineOrOfflineBooksFromSDCard();
		getBooksFromSDCard();
	}

	/**
	 * Reads both cache files for this kind: items from the offline file are flagged as DLS and
	 * added before items from the online file. A null read skips that file, and bad JSON is only
	 * printed.
	 */
	private void getOfflineBooks() {
		String textOffline = app.readText("." + app.getSharedPreferences().getString("email", "") + "_shelf_offline_" + loadWhat + "_"
				+ app.APP_VERSION + ".txt");
		if (textOffline != null) {
			app.log(this, "GOOKS : READ OFFLINE BOOKS");
			try {
				JSONObject objSliders = new JSONObject(textOffline);
				ResponseParser response = new ResponseParser(mContext, objSliders);

				populateData(response, true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String text = app.readText("." + app.getSharedPreferences().getString("email", "") + "_shelf_" + loadWhat + "_" + app.APP_VERSION
				+ ".txt");
		if (text != null) {
			app.log(this, "GOOKS : READ ONLINE BOOKS");
			try {
				JSONObject objSliders = new JSONObject(text);
				ResponseParser response = new ResponseParser(mContext, objSliders);

				populateData(response, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ambil buku hanya dari file sd card
	 */
	private void getBooksFromSDCard() {
		// Reads only the cache matching the current connectivity mode, flagging items as DLS when
		// offline.
		String shelfText = null;
		if (app.isOffline()) {
				app.log(this, "GBS : GET OFFLINE BOOK FROM SD CARD");
				shelfText = app.readText("." + app.getSharedPreferences().getString("email", "") + "_shelf_offline_" + loadWhat + "_"
						+ app.APP_VERSION + ".txt");
		} else {
				app.log(this, "GBS : GET ONLINE BOOK FORM SD CARD");
				shelfText = app.readText("." + app.getSharedPreferences().getString("email", "") + "_shelf_" + loadWhat + "_" + app.APP_VERSION
						+ ".txt");
		}

		if (shelfText != null) {
			try {
				JSONObject objSliders = new JSONObject(shelfText);
				ResponseParser response = new ResponseParser(mContext, objSliders);

				populateData(response, app.isOffline());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ambil data dari online kalau yg offline, ambil offline kalau yg kita lagi online
	 */
	private void getOnlineOrOfflineBooksFromSDCard() {
		// Reads the cache of the opposite mode. The flag !isOffline marks items from the offline
		// file as DLS, which matches how getOfflineBooks flags them.
		String shelfText = null;
		if (!app.isOffline()) {
			app.log(this, "GOF : GET ONLINE BOOK FROM SD CARD");
			shelfText = app.readText("." + app.getSharedPreferences().getString("email", "") + "_shelf_offline_" + loadWhat + "_"
					+ app.APP_VERSION + ".txt");
		} else {
			app.log(this, "GOF : GET OFFLINE BOOK FROM SD CARD");
			shelfText = app.readText("." + app.getSharedPreferences().getString("email", "") + "_shelf_" + loadWhat + "_" + app.APP_VERSION
					+ ".txt");
		}

		if (shelfText != null) {
			try {
				JSONObject objSliders = new JSONObject(shelfText);
				ResponseParser response = new ResponseParser(mContext, objSliders);

				populateData(response, !app.isOffline());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Name pattern is "." + email + "_shelf_" or "_shelf_offline_" + loadWhat + "_" + APP_VERSION
	 * + ".txt", so with email a@b and kind 1 online it begins ".a@b_shelf_1_".
	 */
	void copyToFile(boolean isOffline, String content) {
		if (isOffline) {
			app.copyToFilesDir(
					"." + app.getSharedPreferences().getString("email", "") + "_shelf_offline_" + loadWhat + "_" + app.APP_VERSION + ".txt",
					content);
		} else {
			app.copyToFilesDir("." + app.getSharedPreferences().getString("email", "") + "_shelf_" + loadWhat + "_" + app.APP_VERSION + ".txt",
					content);
		}
	}

	/**
	 * Deletes the cache file for the given mode, using the same name pattern as copyToFile.
	 */
	void deleteFromFile(boolean isOffline) {
		if (isOffline) {
			app.deleteFileOrDirectory(new File(app.getFilesDir(), "." + app.getSharedPreferences().getString("email", "") + "_shelf_offline_"
					+ loadWhat + "_" + app.APP_VERSION + ".txt"));
		} else {
			app.deleteFileOrDirectory(new File(app.getFilesDir(), "." + app.getSharedPreferences().getString("email", "") + "_shelf_" + loadWhat
					+ "_" + app.APP_VERSION + ".txt"));
		}
	}

	/**
	 * isLoading blocks loadMore until afterLoad. It runs before getBooks increments currentPage,
	 * so 0 means the first page and shows the big progress bar, while later pages show the
	 * load-more text.
	 */
	void beforeLoad() {
		isLoading = true;
		if (!isReload) {
			if (currentPage < 1) {
				progress.setVisibility(View.VISIBLE);
				tvLoadMore.setVisibility(View.GONE);
			} else {
				progress.setVisibility(View.GONE);
				tvLoadMore.setVisibility(View.VISIBLE);
			}
		} else {
			progress.setVisibility(View.GONE);
			tvLoadMore.setVisibility(View.GONE);
		}
		tvEmpty.setVisibility(View.GONE);

	}

	/**
	 * An empty adapter hides the grid and shows tvEmpty. onRefreshComplete ends any
	 * pull-to-refresh animation.
	 */
	void afterLoad() {
		isLoading = false;
		isReload = false;

		progress.setVisibility(View.GONE);
		tvLoadMore.setVisibility(View.GONE);

		if (adapter.getCount() == 0) {
			tvEmpty.setVisibility(View.VISIBLE);
			grid.setVisibility(View.GONE);
		} else {
			tvEmpty.setVisibility(View.GONE);
			grid.setVisibility(View.VISIBLE);
		}

		progress.setVisibility(View.GONE);
		grid.onRefreshComplete();
	}

	/**
	 * Grid buku yang bisa di-pull-to-refresh
	 */
	PullToRefreshStaggeredGridView grid;

	/**
	 * Every branch below pre-increments currentPage, so the first call after clear asks for page 1
	 * and each later call asks for the next page.
	 */
	public void getBooks() {
		beforeLoad();

		String url = null;
		// The adapter is captured here so callbacks can tell whether changeLoadWhat replaced it
		// while the request was in flight.
		final BookAdapter requestAdapter = adapter;

		// Ambil data dari server
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				if (requestAdapter != adapter) {
					return;
				}
				ResponseParser responseParser = new ResponseParser(mContext, response);
				try {
					// Success means the meta code equals API.RESPONSE.SUCCESS; any other code
					// takes the fallback branch.
					boolean success = responseParser.getMeta().getInt("code") == API.RESPONSE.SUCCESS;
					if (success) {
						// On page 1 of an own shelf, the response is saved as the current mode's
						// cache and the other mode's cache is appended before the server items.
						// For example, when online, offline-file books come first, flagged as DLS,
						// followed by server books flagged false.
						if(responseParser.getCurrentPage() == 1 && (loadWhat == LOAD_CURRENT_BOOK || loadWhat == LOAD_WANTED_BOOK || loadWhat == LOAD_BORROW_HISTORY)) {
							copyToFile(app.isOffline(), response.toString());
							getOnlineOrOfflineBooksFromSDCard();
						}
						populateData(responseParser, app.isOffline());
					} else {
						// A failed page 1 shows the other mode's cache and then deletes the
						// current mode's cache file.
						if ((loadWhat == LOAD_CURRENT_BOOK || loadWhat == LOAD_WANTED_BOOK || loadWhat == LOAD_BORROW_HISTORY) && currentPage == 1) {
							getOnlineOrOfflineBooksFromSDCard();
							deleteFromFile(app.isOffline());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				afterLoad();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				if (requestAdapter != adapter) {
					return;
				}
				app.log(this, "CURRENT PAGE " + currentPage);
				// On a network error for page 1 of an own shelf, both caches are shown. For any
				// other page, currentPage is stepped back: if page 3 fails, it returns to 2, so
				// the next loadMore asks for 3 again.
				if (currentPage == 1 && (loadWhat == LOAD_CURRENT_BOOK || loadWhat == LOAD_WANTED_BOOK || loadWhat == LOAD_BORROW_HISTORY)) {
					getOfflineBooks();
				} else {
					currentPage--;
				}
				afterLoad();
			}
		};

		if (loadWhat == LOAD_CURRENT_BOOK) {
			url = app.getBaseUrl() + API.COLLECTION_ALL_GET + "?access_token=" + app.getToken() + "&per_page=" + perPage + "&page="
					+ (++currentPage) + getResources().getString(R.string.language);
		} else if (loadWhat == LOAD_WANTED_BOOK) {
			url = app.getBaseUrl() + API.QUEUE_INDEX + "?access_token=" + app.getToken() + "&client_id=" + app.getClientId() + "&per_page="
					+ perPage + "&page=" + (++currentPage) + getResources().getString(R.string.language);
		} else if (loadWhat == LOAD_AUTHOR_BOOK) {
			url = app.getBaseUrl() + API.AUTHOR_BOOKS_GET + "?client_id=" + app.getClientId() + "&author_id=" + authorId + "&per_page="
					+ perPage + "&page=" + (++currentPage) + getResources().getString(R.string.language);
		} else if (loadWhat == LOAD_USER_WANTS) {
			url = app.getBaseUrl() + API.QUEUE_INDEX + "?client_id=" + app.getClientId() + "&user_id=" + userId + "&per_page=" + perPage
					+ "&page=" + (++currentPage) + getResources().getString(R.string.language);
		} else if (loadWhat == LOAD_USER_READS) {
			url = app.getBaseUrl() + API.ITEM_USER_READS_GET + "?client_id=" + app.getClientId() + "&user_id=" + userId + "&per_page=" + perPage
					+ "&page=" + (++currentPage) + getResources().getString(R.string.language);
		}
		else if (loadWhat == LOAD_USER_HISTORY) {
			url = app.getBaseUrl() + API.BOOKS_BORROW_HISTORIES + "?access_token=" + app.getToken() + "&client_id=" + app.getClientId() + "&user_id=" + userId + "&per_page=" + perPage
					+ "&page=" + (++currentPage) + getResources().getString(R.string.language);
		}
		else if (loadWhat == LOAD_BORROW_HISTORY) {
			url = app.getBaseUrl() + API.BOOKS_BORROW_HISTORIES + "?access_token=" + app.getToken() + "&user_id=" + app.getActiveUser().getId() + "&per_page=" + perPage
					+ "&page=" + (++currentPage) + getResources().getString(R.string.language);
		}
		else if (loadWhat == LOAD_USER_DONATIONS) {
			// Donations take no query string; paging goes in the POST body built below.
			url = app.getBaseUrl() + API.DONATIONS_USER_DONATION_LIST;
		}

			
		JsonObjectRequest req=null;
		
		if(loadWhat == LOAD_USER_DONATIONS) {
			JSONObject obj=new JSONObject();
			
			try {
				obj.put("access_token", app.getToken());
				obj.put("per_page", perPage);
				// The page is incremented here instead, in the same way the other kinds do it in
				// their URLs.
				obj.put("page", (++currentPage));
				obj.put("language", getResources().getString(R.string.language_param));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			req = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, obj, listener, errorListener);
			app.log(this, obj.toString());
		} else {
			// GET request with no body for every other kind.
			req = new JsonObjectRequest(url, null, listener, errorListener);
		}
		
		// The tag lets the request queue cancel these requests as a group.
		req.setTag("get-books");
		app.log(this, req.getUrl());
		app.getRequestQueue().add(req);
	}

	/**
	 * Does not touch isLoading or isReload; callers set those through beforeLoad and afterLoad.
	 */
	public void clear() {
		currentPage = 0;
		totalResult = 0;
		adapter.clear();
	}

	/**
	 * Masukkan buku dari response ke adapter
	 * 
	 * @param responseParser response dari server atau file
	 * @param fromLoadedFromDLS tandai buku sebagai buku DLS
	 */
	void populateData(ResponseParser responseParser, boolean fromLoadedFromDLS) {
		// The page and total come from the parsed response, so loadMore compares the adapter count
		// against the server's total.
		currentPage = responseParser.getCurrentPage();
		totalResult = responseParser.getTotalResult();
		// getResources needs an attached fragment, so a response that arrives after detach skips
		// the header text.
		if (isAdded()) {
			tvBooks.setText(totalResult + " " + getResources().getString(R.string.books));
		}
		try {

			for (int i = 0; i < responseParser.getDataDataArray().length(); i++) {
				BookItem bookItem = BookItem.parse(responseParser.getDataDataArray().getJSONObject(i));
				bookItem.setIsDLSBook(fromLoadedFromDLS);
				app.log(this, bookItem.getBook().getTitle());
				adapter.add(bookItem);
			}
			
			// After the first page of current books is loaded, book files that no loaded item
			// accounts for are purged from the book directory.
			if(currentPage == 1 && loadWhat == LOAD_CURRENT_BOOK) {
				deleteFileRaKanggo();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse error the listener is not notified, although the items already added stay
			// in the adapter.
			return;
		}

		listener.onDoneLoadingShelfBook(responseParser.getTotalResult());
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			app.log(this, "DOWN");
			yStart = event.getY();
			return false;
		case MotionEvent.ACTION_UP:
			app.log(this, "UP");
			yEnd = event.getY();

			if (yEnd < yStart) {
				if ((yStart - yEnd) > app.showHideToolbarInterval) {
					listener.onScrollUpFromShelf();
				}
			} else if (yEnd > yStart) {
				if ((yEnd - yStart) > app.showHideToolbarInterval) {
					listener.onScrollDownFromShelf();
				}
			}
			return false;
		default:
			break;
		}
		return false;
	}

	/**
	 * Runs only when no load is active and items remain. With totalResult 25 and 20 items it
	 * fetches the next page; with 25 items it stops.
	 */
	public void loadMore() {
		if (!isLoading) {
			if ((adapter != null) && (adapter.getCount() < totalResult)) {
				getBooks();
			}
		}
	}

	/**
	 * Dapetin bahwa udah ada di bawah apa belum
	 */
	boolean hasReachedBottom(ScrollView scroll) {
		// diff is the content height minus the bottom of the visible area: 1000 - (600 + 400) = 0,
		// so the view counts as at the bottom.
		LinearLayout layout = (LinearLayout) this.layout.findViewById(R.id.current_book_fragment_linear);
		int diff = (layout.getMeasuredHeight() - (scroll.getScrollY() + scroll.getHeight()));

		if (diff <= 0) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.shelf_book_fragment_ibShowWhat) {
			// The order of these items must match the row-to-kind mapping in onListSelected.
			ArrayList<String> items = new ArrayList<String>();
			items.add(0, getResources().getString(R.string.books_borrowed));
			items.add(1, getResources().getString(R.string.books_queue));
			items.add(2, getResources().getString(R.string.books_history));

			ListDialogFragment listDialogFragment = new ListDialogFragment();
			Bundle args = new Bundle();
			args.putInt(ListDialogFragment.SELECTED_POSITION, selectedPos);
			args.putInt(ListDialogFragment.ACTION, 1);
			args.putStringArrayList(ListDialogFragment.ITEMS, items);
			args.putString(ListDialogFragment.TITLE, getResources().getString(R.string.title_selfbooks));
			listDialogFragment.setArguments(args);

			listDialogFragment.setListener(this);
			listDialogFragment.show(getChildFragmentManager(), "shelf");
		}
	}

	@Override
	public void onItemClick(StaggeredGridView parent, View view, int index, long id) {
		// The item is read from the grid's own adapter at the clicked index and passed on with the
		// current kind.
		BookItem item = ((BookAdapter) parent.getAdapter()).getItem(index);		
		listener.openShelfBookListener(item, loadWhat);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		isReload = true;
		clear();
		getBooks();
	}

	/**
	 * Scans the book directory and deletes each entry whose name starts with "." or ends with
	 * ".zip" and that notExpired reports as false.
	 */
	void deleteFileRaKanggo() {
		File dir = new File(app.getBookDirectory().getAbsolutePath());
		if (dir.exists()) {
			String[] lookup = dir.list();
			if (lookup != null && lookup.length > 0) {
				for (int i = 0; i < lookup.length; i++) {
					String fileName = lookup[i];
					if ((fileName.startsWith(".") || fileName.endsWith(".zip")) && !notExpired(fileName)) {
						File file = new File(app.getBookDirectory(), fileName);
						app.deleteFileOrDirectory(file);
					}
				}
			}
		}
	}

	/**
	 * Strips "." + email + "_" from the name and takes the text before the next underscore as the
	 * shelf code; for email u@x, ".u@x_12_abc" gives "12_abc" with code "12". Items are checked in
	 * order: the first one whose id matches the name, or whose code differs from the shelf code,
	 * keeps the file. The result is false only if every item shares the code and none matches, or
	 * if the adapter is empty. Any exception, such as a name without an underscore, keeps the
	 * file.
	 */
	boolean notExpired(String fileName) {
		try {
			fileName = fileName.substring(("." + app.getSharedPreferences().getString(Constant.EMAIL, "") + "_").length(), fileName.length());
			String shelfCode = fileName.substring(0, fileName.indexOf("_"));

			if (adapter != null && adapter.getCount() > 0) {
				for (int j = 0; j < adapter.getCount(); j++) {
					String bookId = adapter.getItem(j).getItem().getOut();
					// The id is the last path segment of the item's out value, and its shelf code
					// is the text before the first underscore.
					bookId = bookId.substring(bookId.lastIndexOf("/") + 1);
					String bookShelfCode = bookId.substring(0, bookId.indexOf("_"));

					if (bookId.equalsIgnoreCase(fileName)) {
						return true;
					} else if (!bookShelfCode.equalsIgnoreCase(shelfCode)) {
						return true;
					}
				}

				return false;
			}
		} catch (Exception ex) {
			return true;
		}
		return false;
	}

}
