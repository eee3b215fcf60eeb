/*
 * Shows a paged, pull-to-refresh grid of e-libraries and lets the user narrow it by category.
 * getEpustaka builds a page URL from category, loadWhat and currentPage, and shows the cached
 * first page while the grid is empty. Its callbacks update totalResult and currentPage, append
 * rows and restore the indicators through beforeLoad and afterLoad. Changing the category, pulling
 * to refresh or picking a filter calls clear before getEpustaka, so paging restarts at page 1. The
 * host activity must implement EpustakaFragmentListener, because onAttach casts it to that type.
 */
package mam.reader.ipusnas.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.staggered.pulltoreffresh.widget.StaggeredGridView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;

import java.util.ArrayList;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.EPustakaAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.epustaka.EpustakaActivity;
import mam.reader.ipusnas.fragment.ListDialogFragment;
import mam.reader.ipusnas.landingpage.LandingPageActivity;
import mam.reader.ipusnas.model.book.Category;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpustakaFragment extends Fragment implements AdapterView.OnItemClickListener,
        View.OnTouchListener, AdapterView.OnItemSelectedListener, View.OnClickListener,
        ListDialogFragment.ListDialogListener, StaggeredGridView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener {

	/**
	 * Values for loadWhat: getEpustaka builds its own URL for ALL_EPUSTAKA and for RECOMMENDED,
	 * and every other value uses the popular-sort endpoint.
	 */
	public static int ALL_EPUSTAKA = 0, FEATURED = 1, RECOMMENDED = 2,
			MOST_POPULAR = 3, MOST_RECENT = 4, FREE_EPUSTAKA = 5;

	View layout;
	PullToRefreshStaggeredGridView gvEpustaka;
	EPustakaAdapter adapter;
	boolean isLoading = false;
	/**
	 * totalResult and currentPage come from the last successful response; currentPage is
	 * pre-incremented when a URL is built and decremented again on failure, so it counts pages
	 * actually loaded.
	 */
	int totalResult = 0;
	int currentPage = 0;
	AksaramayaApp app;
	Context mContext;
	int loadWhat = ALL_EPUSTAKA;
	/**
	 * Positions from ACTION_DOWN and ACTION_UP, compared in onTouch to detect a vertical swipe.
	 */
	float yStart, yEnd;
	EpustakaFragmentListener listener;
	MocoTextView tvNoResult;
	ProgressBar progress, progressBarEpustaka;
	MocoButton tvLoadMore;
	/**
	 * -1 means no category filter; any other value is sent as category_id and takes precedence
	 * over loadWhat.
	 */
	int category = -1;
	/**
	 * Set by resetSpinner and cleared by any page response or error; while it is set,
	 * onItemSelected does not reload.
	 */
	boolean fromReset;
	ImageButton ibChoice;
	MocoTextView tvLoadWhat;
	ArrayList<Category> categories;
	static int SELECT_CATEGORY = 1;
	/**
	 * Holds the value onListSelected receives as action, used as the chosen dialog position; it
	 * starts at ALL_EPUSTAKA, which is 0, the "all" entry.
	 */
	int selectedCategory = loadWhat;
	/**
	 * Set by pull-to-refresh so beforeLoad hides both in-list indicators for that load; afterLoad
	 * resets it.
	 */
	boolean isReload;
	boolean hasLoadFromSDCard;
	MocoButton btnRefresh;
	
	/**
	 * Callbacks to the host: swipe direction from onTouch and network failure from getEpustaka.
	 */
	public interface EpustakaFragmentListener {
		public void onEpustakaScrollDown();

		public void onEpustakaScrollUp();

		public void onEpustakaTimeOut();

		public void onEpustakaHasReachedBottom();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host does not implement EpustakaFragmentListener.
		listener = (EpustakaFragmentListener) activity;
		app = (AksaramayaApp) activity.getApplication();
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.epustaka_fragment, null);
		progressBarEpustaka = (ProgressBar)layout.findViewById(R.id.epustaka_fragment_progressBarLibrary);
		tvLoadWhat = (MocoTextView) layout
				.findViewById(R.id.epustaka_fragment_tvLoadWhat);
		ibChoice = (ImageButton) layout
				.findViewById(R.id.epustaka_fragment_ibShowWhat);
		ibChoice.setOnClickListener(this);
		progress = (ProgressBar) layout
				.findViewById(R.id.epustaka_fragment_progress);
		tvNoResult = (MocoTextView) layout
				.findViewById(R.id.epustaka_fragment_tvNoResult);
		tvLoadMore = (MocoButton) layout.findViewById(R.id.epustaka_fragment_btnLoad);
		btnRefresh = (MocoButton)layout.findViewById(R.id.epustaka_fragment_btnRefresh); 
		btnRefresh.setOnClickListener(this);
		gvEpustaka = (PullToRefreshStaggeredGridView) layout
				.findViewById(R.id.epustaka_fragment_gridEpustaka);
		adapter = new EPustakaAdapter(mContext, R.layout.epustaka_adapter);
		// Click and touch listeners go on the inner staggered grid, while the refresh listener
		// goes on the pull-to-refresh wrapper.
		gvEpustaka.getRefreshableView().setAdapter(adapter);
		gvEpustaka.getRefreshableView().setOnItemClickListener(this);
		gvEpustaka.getRefreshableView().setOnTouchListener(this);
		gvEpustaka.setOnRefreshListener(this);
		// Only prefetches the category list with the chooser closed; no page request is made here.
		getCategories(false);
		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	// Shows the cached first page while the network request is running.
	private void getEpustakaFromSDCard() {
		// This uses the same per-user, per-version name that the response handler writes when page
		// 1 arrives.
		String json = app.readText("." + app.getSharedPreferences().getString("email", "") + "_epustakas_"+app.APP_VERSION+".txt");
		if (json != null) {
			try {
				populateData(new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	
	public void getEpustaka() {
		// The cache fills the grid only when it is empty, and the flag makes the next successful
		// response clear those cached rows first.
		if (adapter.isEmpty()) {
			getEpustakaFromSDCard();
			hasLoadFromSDCard = true;
		}
		beforeLoad();
		String url;
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				fromReset = false;
				try {
					JSONObject js = response.getJSONObject(API.RESPONSE.META);
					if (js.getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS) {
						if (hasLoadFromSDCard) {
							hasLoadFromSDCard = false;
							adapter.clear();
						}
						// Both values are read from the data object; when currentPage is 1, the
						// raw response becomes the new cache.
						totalResult = response.getJSONObject("data").getInt(
								"total_result");
						currentPage = response.getJSONObject("data").getInt(
								"current_page");
						app.log(this, "TOTAL RESULT + PAGE " + totalResult + ":"
								+ currentPage);
						populateData(response);
						if (currentPage == 1) {
							app.copyToFilesDir(
									"."
											+ app.getSharedPreferences().getString("email",
													"") + "_epustakas_"
											+ app.APP_VERSION + ".txt",
									response.toString());
						}
					} else {
						// A non-success code undoes the pre-increment made when the URL was built.
						// If that brings the page back to 0 and the code is not-found, the rows
						// still shown are removed; for example, a first request moves the page 0
						// to 1 and then back to 0.
						currentPage--;
						if (js.getInt(API.RESPONSE.CODE) == API.RESPONSE.DATA_NOT_FOUND) {
							if (currentPage == 0 && !adapter.isEmpty()) {
								clear();
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Both callbacks finish the pull-to-refresh header and call afterLoad, so
				// isLoading is reset whatever the outcome.
				gvEpustaka.onRefreshComplete();
				afterLoad();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				fromReset = false;
				afterLoad();
				gvEpustaka.onRefreshComplete();
				currentPage--;
				// Only timeout, network and no-connection errors reveal the refresh button and
				// notify the host; other errors just end the load.
				if (error instanceof TimeoutError
						|| error instanceof NetworkError
						|| error instanceof NoConnectionError) {
					btnRefresh.setVisibility(View.VISIBLE);
					EpustakaFragment.this.listener.onEpustakaTimeOut();
				} 
			}
		};

		// Example: with no category, loadWhat ALL_EPUSTAKA and currentPage 2, the request asks
		// LIBRARIES_INDEX for page=3 and currentPage becomes 3.
		if (category == -1) {
			if (loadWhat == ALL_EPUSTAKA) {
				url = app.getBaseUrl()
						+ API.LIBRARIES_INDEX
						+ "?client_id="
						+ app.getClientId() + "&page=" + (++currentPage)
						+ "&per_page=" + app.PER_PAGE;
			} else if (loadWhat == RECOMMENDED) {
				url = app.getBaseUrl()
						+ API.LIBRARIES_SORT
						+ "recommended?client_id="
						+ app.getClientId() + "&page=" + (++currentPage)
						+ "&per_page=" + app.PER_PAGE;
			} else {
				url = app.getBaseUrl()
						+ API.LIBRARIES_SORT
						+ "populer?client_id="
						+ app.getClientId() + "&page=" + (++currentPage)
						+ "&per_page=" + app.PER_PAGE;
			}
		} else {
			url = app.getBaseUrl() + API.LIBRARIES_SORT
					+ "category?client_id=" + app.getClientId() + "&page="
					+ (++currentPage) + "&category_id=" + category
					+ "&per_page=" + app.PER_PAGE;
		}
		url += "&access_token=" + app.getToken();
		JsonObjectRequest request = new JsonObjectRequest(url, null, listener,
				errorListener);
		isLoading = true;
		// the access token is masked before logging
		app.log(this, url.replaceFirst("&access_token=.*$", "&access_token=***"));
		app.getRequestQueue().add(request);
	}

	void populateData(JSONObject response) {
		try {
			JSONArray jsLibraries = response.getJSONObject("data")
					.getJSONArray("data");
			for (int i = 0; i < jsLibraries.length(); i++) {
				// Rows are appended, so successive pages accumulate in the adapter; parsing stops
				// at the first bad element.
				ELibrary book = ELibrary.Parse(jsLibraries.getJSONObject(i));
				adapter.add(book);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		ELibrary selectedBook = ((EPustakaAdapter) adapterView.getAdapter())
				.getItem(position);
		Intent intent = new Intent(getActivity(), EpustakaActivity.class);
		intent.putExtra("elibrary", selectedBook);
		getActivity().startActivityForResult(intent,
				LandingPageActivity.REQUEST_OPEN_BOOK);
	}

	/**
	 * Example: a measured height of 2000 with scrollY 1200 and view height 800 gives 2000 <= 2000,
	 * which counts as the bottom.
	 */
	boolean hasReachedBottom(ScrollView sv) {
		LinearLayout linear = (LinearLayout) layout
				.findViewById(R.id.epustaka_fragment_linear);
		return linear.getMeasuredHeight() <= sv.getScrollY() + sv.getHeight();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			app.log(this, "DOWN");
			yStart = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			app.log(this, "UP");
			yEnd = event.getY();
			// A finger moving up beyond app.showHideToolbarInterval reports scroll up, and the
			// reverse reports scroll down; equal positions report nothing.
			if (yEnd < yStart) {
				if (yStart - yEnd > app.showHideToolbarInterval)
					listener.onEpustakaScrollUp();
			} else if (yEnd > yStart) {
				if (yEnd - yStart > app.showHideToolbarInterval)
					listener.onEpustakaScrollDown();
			}

			// The next page loads only when the touched view is a ScrollView at its bottom, no
			// load is in flight and fewer rows than totalResult are shown.
			if (v instanceof ScrollView) {
				ScrollView sv = (ScrollView) v;
				boolean reached = hasReachedBottom(sv);
				if (reached) {
					if (!isLoading) {
						if (adapter.getCount() < totalResult)
							getEpustaka();
					}
					app.log(this, "Has reached bottom");
				}
			}

			break;
		}
		// Returning false lets the view still handle the touch itself.
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// Only position 0 can reload; other positions show a toast.
		if (pos == 0) {
			if (!fromReset)
				setLoadWhatAndReload(pos);
		} else {
			app.shortToast("Will be available soon");
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Only when the id differs does it install a fresh adapter, reset paging and load page 1 of
	 * the new category.
	 */
	public void setCategoery(int type) {
		if (category != type) {
			adapter = new EPustakaAdapter(mContext, R.layout.epustaka_adapter);
			gvEpustaka.getRefreshableView().setAdapter(adapter);
			category = type;
			clear();
			getEpustaka();
		}
	}

	/**
	 * As with setCategoery, an unchanged type leaves the grid and paging untouched.
	 */
	public void setLoadWhatAndReload(int type) {
		if (type != loadWhat) {
			loadWhat = type;
			clear();
			getEpustaka();
		}
	}

	/**
	 * The first page (currentPage below 1) shows the central spinner, later pages show the
	 * load-more button, and a refresh shows neither.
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
		tvNoResult.setVisibility(View.GONE);
	}

	void afterLoad() {
		isLoading = false;
		isReload = false;
		progress.setVisibility(View.GONE);
		tvLoadMore.setVisibility(View.GONE);
		app.log(this, "ADAPTER COUNT " + adapter.getCount());
		// An empty adapter after any load hides the grid and shows the no-result text.
		if (adapter.getCount() == 0) {
			tvNoResult.setVisibility(View.VISIBLE);
			gvEpustaka.setVisibility(View.GONE);
		} else {
			tvNoResult.setVisibility(View.GONE);
			gvEpustaka.setVisibility(View.VISIBLE);
		}
		progressBarEpustaka.setVisibility(View.GONE);
		app.log(this, "visible ? " + ((gvEpustaka.getVisibility() == View.VISIBLE)?true:false));
	}

	public void clear() {
		// Resetting currentPage to 0 makes the next getEpustaka request page 1.
		currentPage = 0;
		totalResult = 0;
		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
	}

	public void resetSpinner() {
		fromReset = true;
	}

	@Override
	public void onItemClick(StaggeredGridView parent, View view, int position,
			long id) {
		ELibrary selectedBook = ((EPustakaAdapter) parent.getAdapter())
				.getItem(position);
		Intent intent = new Intent(getActivity(), EpustakaActivity.class);
		intent.putExtra("elibrary", selectedBook);
		getActivity().startActivityForResult(intent,
				LandingPageActivity.REQUEST_OPEN_BOOK);
	}

	@Override
	public void onClick(View view) {
		if(view == btnRefresh){
			btnRefresh.setVisibility(View.GONE);
			getEpustaka();
		}else
		if (view == ibChoice) {
			// When no categories are loaded they are fetched first, and getCategories(true) opens
			// the chooser once they arrive.
			if (categories == null || categories.isEmpty()) {
				getCategories(true);
			} else {
				showCategories();
			}
		}
	}

	public void showCategories() {
		ArrayList<String> items = new ArrayList<String>();
		// The dialog lists "all" first, then the category names in list order, preselecting
		// selectedCategory.
		items.add(getResources().getString(R.string.all));
		for (Category cat : categories) {
			items.add(cat.getName());
		}
		ListDialogFragment dialog = new ListDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ListDialogFragment.SELECTED_POSITION, selectedCategory);
		bundle.putInt(ListDialogFragment.ACTION, SELECT_CATEGORY);
		bundle.putString(ListDialogFragment.TITLE,
				getResources().getString(R.string.category));
		bundle.putStringArrayList(ListDialogFragment.ITEMS, items);
		dialog.setArguments(bundle);
		dialog.setListener(this);
		dialog.show(getChildFragmentManager(), "epustaka-category");
	}

	@Override
	public void onListSelected(int position, int action) {
		selectedCategory = action;
		// Choosing 0 sets loadWhat back to ALL_EPUSTAKA before dropping the category filter;
		// setCategoery reloads only if a category was active.
		if (action == 0) {
			loadWhat = ALL_EPUSTAKA;
			setCategoery(-1);
			tvLoadWhat.setText(getResources().getString(
					R.string.category_epustaka));
		} else {
			// index 0 of the dialog is "all", so categories are shifted by one
			setCategoery(categories.get(action - 1).getId());
			tvLoadWhat.setText(categories.get(action - 1).getName());
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// isReload makes beforeLoad hide both in-list indicators for this load.
		isReload = true;
		clear();
		getEpustaka();
	}

	void getCategories(final boolean isStart) {
		// isStart means the user asked for the chooser: it shows a wait label, opens the dialog on
		// success and shows a toast on non-timeout errors.
		if(isStart)
		tvLoadWhat.setText(getResources().getString(R.string.please_wait)+"...");
		progressBarEpustaka.setVisibility(View.VISIBLE);
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Both callbacks return early when the fragment is detached, because getResources
				// needs an attached fragment.
				if(!isAdded()) return;
				tvLoadWhat.setText(getResources().getString(R.string.category_epustaka));
				progressBarEpustaka.setVisibility(View.GONE);
				try {
					if (response.getJSONObject(API.RESPONSE.META).getInt(
							API.RESPONSE.CODE) == API.RESPONSE.SUCCESS) {
						// A fresh list replaces any previous one, read from the Category array
						// inside data.
						categories = new ArrayList<Category>();

						JSONArray jsCategories = response.getJSONObject("data")
								.getJSONArray("Category");
						for (int i = 0; i < jsCategories.length(); i++) {
							Category category = Category.parse(jsCategories
									.getJSONObject(i));
							categories.add(category);
						}
						if (isStart == true) {
							showCategories();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if(!isAdded()) return;
				tvLoadWhat.setText(getResources().getString(R.string.category_epustaka));
				progressBarEpustaka.setVisibility(View.GONE);
				// A timeout retries with the same isStart, so a retry started by the user still
				// opens the chooser.
				if (error instanceof TimeoutError) {
					getCategories(isStart);
				} else if (isStart) {
					app.longToast("Problem loading elibrary categories, "
							+ app.getVolleyError(error));
				}
			}
		};

		JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl()
				+ API.CATEGORIES
				+ "?client_id="
				+ app.getClientId() + "&type_id=2", null,
				listener, errorListener);
		app.log(this, request.getUrl());
		request.setTag("get-categories");
		app.getRequestQueue().add(request);
	}

}
