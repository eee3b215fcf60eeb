/*
 * Shows the signed-in user's activity feed in a pull-to-refresh list. Pages are fetched with
 * Volley, and the first page is cached to a file so it can be shown at once on the next start. New
 * items pushed over a server-sent event stream are inserted at the top. The inner adapter picks
 * one of eight row layouts from each item's action type and wires taps for likes, follows,
 * comments, covers and sender profiles. Likes and follows change the item locally, post to the
 * API, then confirm or undo in the callbacks, while currentPage, totalResult and isLoading tie
 * loading, paging and refresh together.
 */
package mam.reader.ipusnas.landingpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import eu.erikw.PullToRefreshListView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.FeedDetailActivityActivity;
import mam.reader.ipusnas.FeedImageDetail2;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.bookdetail.BookDetail;
import mam.reader.ipusnas.eventsource.client.EventSource;
import mam.reader.ipusnas.eventsource.client.EventSourceHandler;
import mam.reader.ipusnas.eventsource.client.MessageEvent;
import mam.reader.ipusnas.model.author.Author;
import mam.reader.ipusnas.model.author.AuthorItem;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.model.book.Store;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.model.elibrary.Library;
import mam.reader.ipusnas.model.feed.Feed;
import mam.reader.ipusnas.model.feed.FeedItem;
import mam.reader.ipusnas.model.feed.PictureFeed;
import mam.reader.ipusnas.model.feed.StatusItem;
import mam.reader.ipusnas.model.user.Badge;
import mam.reader.ipusnas.model.user.Profile;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.util.EventSourceParser;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the list's item-click, pull-to-refresh and touch listener and as the
 * event-stream handler, so every callback shares the fields below.
 */
public class FeedsFragment extends Fragment implements AdapterView.OnItemClickListener, EventSourceHandler, PullToRefreshListView.OnRefreshListener, View.OnTouchListener {
	View layout;
	ProgressBar progress;
	MocoTextView tvEmpty, tvLoadMore;
	FeedsAdapter adapter;
	PullToRefreshListView lv;
	AksaramayaApp app;
	Activity mActivity;
	View panelContent, panelEmpty;
	/**
	 * isLoading stops loadMore from starting a second page request while one is in flight.
	 * pulledToRefresh picks the list's own refresh spinner over the center progress bar; onRefresh
	 * sets it and this class never clears it.
	 */
	boolean isLoading, pulledToRefresh;
	FeedsListener listener;
	/**
	 * currentPage is pre-incremented to build each request URL, overwritten by populateData with
	 * the server's page, and decremented on a network error. totalResult is the server's item
	 * total, which loadMore compares with the row count.
	 */
	int currentPage, totalResult;
	EventSource eventSource;
	/**
	 * True while the rows on screen came from the cached file, so the next successful response
	 * clears them before it adds fresh rows.
	 */
	boolean hasLoadFromSDCard;
	/**
	 * Request code that onActivityResult matches to pick up changes made in the detail screen.
	 */
	int REQUEST_FEED_DETAIL = 1;
	/**
	 * Position and feed id recorded by the row click listener; refreshLastSelectedFeed reads both
	 * and resets them to -1.
	 */
	int currentPos = -1;
	int currentPosId = -1;
	/**
	 * Y coordinates of the last touch-down and touch-up, compared in onTouch to detect a vertical
	 * swipe.
	 */
	float yStart, yEnd;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast to FeedsListener needs the host activity to implement it, otherwise it throws
		// ClassCastException. The stream subscription starts here, before any view exists.
		app = (AksaramayaApp) activity.getApplication();
		mActivity = activity;
		listener = (FeedsListener) activity;
		subscribeFeed();
	}

	void subscribeFeed() {
		// The id is read on the calling thread and captured as a final local, so the worker thread
		// does not touch the app object.
		final int myId = app.getActiveUser().getId();
		// A new cached pool is made on each call. The runnable opens the stream off the main
		// thread, so eventSource is assigned later, from that worker thread.
		ExecutorService executal = Executors.newCachedThreadPool();
		executal.execute(new Runnable() {
			public void run() {
				try {
					// The stream address comes from the "ipusnas.feed" system property, or a
					// built-in default, plus an events query of "feed-" and the user id; user 42
					// would subscribe to feed-42. A malformed URI is only printed, and no stream
					// is opened.
					URI uri = new URI(System.getProperty("ipusnas.feed", "http://localhost:8080/") + "?events=feed-" + myId);
					eventSource = new EventSource(uri, FeedsFragment.this);
					eventSource.connect();

				} catch (URISyntaxException ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// eventSource stays null if the URI failed or the worker has not yet assigned it, so the
		// close is guarded.
		if (eventSource != null) {
			eventSource.close();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout params on the XML root are not resolved against a
		// container.
		layout = inflater.inflate(R.layout.feeds_fragment, null);

		panelContent = layout.findViewById(R.id.feeds_fragment_panelContent);
		panelEmpty = layout.findViewById(R.id.feeds_fragment_panelEmpty);
		// getResources needs the fragment to be attached. The empty-library hint is the prefix
		// string, the app name and a full stop.
		if(isAdded()){
			((MocoTextView)layout.findViewById(R.id.feeds_fragment_tvEmptyLibrary)).setText(getResources().getString(R.string.from_epustaka_on)+" "+getResources().getString(R.string.app_name)+".");
		}
		progress = (ProgressBar) layout.findViewById(R.id.feeds_fragment_progress);
		lv = (PullToRefreshListView) layout.findViewById(R.id.feeds_fragment_list);
		lv.setOnRefreshListener(this);
		lv.setOnTouchListener(this);
		// The resource id only sets ArrayAdapter's default layout; getView inflates its own layout
		// for each row type.
		adapter = new FeedsAdapter(mActivity, R.layout.feeds_adapter_object_book);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		tvLoadMore = (MocoTextView) layout.findViewById(R.id.feeds_fragment_tvLoadMore);
		tvEmpty = (MocoTextView) layout.findViewById(R.id.feeds_fragment_tvEmpty);

		// The list shows tvEmpty in place of rows whenever the adapter is empty.
		lv.setEmptyView(tvEmpty);

		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// With the page reset to 0, the next getFeeds pre-increments it and asks for page 1.
		currentPage = 0;
	}

	/**
	 * The cache file name is the stored email, "_feeds_2_", the app version and ".txt", the same
	 * name getFeeds writes after page 1. A null read does nothing, and malformed JSON is printed
	 * and ignored.
	 */
	void getFeedsFromSDCard() {
		String response = app.readText(app.getSharedPreferences().getString(
				"email", "")
				+ "_feeds_2_" + app.APP_VERSION + ".txt");
		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);
				ResponseParser resp = new ResponseParser(mActivity, json);
				populateData(resp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	void getFeeds() {
		// Only on an empty list: cached rows are shown at once and flagged for replacement. Paging
		// is reset after populateData, which would otherwise leave currentPage at the cached page
		// number, so the request still asks for page 1.
		if (adapter.isEmpty()) {
			getFeedsFromSDCard();
			hasLoadFromSDCard = true;
			currentPage = totalResult = 0;
		}

		// beforeLoad runs before the URL increments currentPage, so it sees the previous page when
		// it chooses between the load-more footer and the progress bar.
		beforeLoad();

		@SuppressWarnings("unchecked")
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				// Loading flags and spinners are cleared first, so this also happens for responses
				// that carry an error code.
				afterLoad();

				ResponseParser resp = new ResponseParser(mActivity, json);
				boolean hasError = true;

				try {
					// Success depends only on the meta code. A missing code throws JSONException,
					// which the catch below prints, leaving the panels as they were.
					if (resp.getMeta().getInt("code") == API.RESPONSE.SUCCESS) {
						hasError = false;
					}

					if (!hasError) {// TIDAK TERJADI ERROR
						tvEmpty.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
						panelContent.setVisibility(View.VISIBLE);
						panelEmpty.setVisibility(View.GONE);

						// Cached rows are dropped just before the page is added, so the fresh
						// first page replaces them instead of being appended after them.
						if (hasLoadFromSDCard) {
							hasLoadFromSDCard = false;
							adapter.clear();
						}

						// Only page 1 overwrites the cache file, which keeps it a first-page
						// snapshot for getFeedsFromSDCard.
						if (resp.getCurrentPage() == 1) {
							app.copyToFilesDir(
									app.getSharedPreferences().getString(
											"email", "") + "_feeds_2_"
											+ app.APP_VERSION + ".txt",
									json.toString());
						}

						populateData(resp);
					} else {// ERROR
						// The empty panel shows only when the first page failed and no rows are
						// listed; a failed later page leaves the existing rows in view.
						if (currentPage == 1 && adapter.getCount() == 0) {
							panelContent.setVisibility(View.GONE);
							panelEmpty.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// The decrement undoes the URL's pre-increment. On a timeout getFeeds runs again and asks
		// for the same page; for example, a timed-out page 3 drops currentPage to 2, and the retry
		// requests page 3. Other errors just stop loading.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volley) {
				afterLoad();
				currentPage--;
				if (volley instanceof TimeoutError) {
					getFeeds();
				}
			}
		};
		// The page number is pre-incremented inside the URL, and the language string resource is
		// appended right after it with no separator added here.
		JsonObjectRequest request = new JsonObjectRequest(
				app.getBaseUrl()
						+ API.FEED_INDEX_GET
						+ "?access_token="
						+ app.getToken()
						+ "&per_page="
						+ app.PER_PAGE
						+ "&page="
						+ (++currentPage)+ getResources().getString(R.string.language),
				null, successListener, errorListener);
		// The token is masked before the URL is logged.
		app.log(this, request.getUrl().replace("access_token=" + app.getToken(), "access_token=***"));
		app.getRequestQueue().add(request);
	}

	/**
	 * Adopts the server's page and total, then appends each parsed item in order. An item that
	 * fails to parse is skipped silently, and a null data array adds nothing but still updates
	 * both counters.
	 */
	void populateData(ResponseParser resp) {
		currentPage = resp.getCurrentPage();
		totalResult = resp.getTotalResult();
		if (resp.getDataDataArray() != null) {
			for (int i = 0; i < resp.getDataDataArray().length(); i++) {
				try {
					adapter.add(FeedItem.parse((resp.getDataDataArray()
							.getJSONObject(i))));
				} catch (JSONException e) {
				}
			}
		}
	}

	void loadMore() {
		// Fetches only when idle and more rows exist on the server; 20 rows of 45 triggers a
		// request, while 45 of 45 does not.
		if (!isLoading && adapter.getCount() < totalResult)
			getFeeds();
	}

	void beforeLoad() {
		isLoading = true;

		// Appending to a list that already has rows shows the footer text. A first load shows the
		// center progress bar, unless the pull-to-refresh spinner is already showing.
		if (currentPage > 0 && adapter.getCount() > 0) {
			tvLoadMore.setVisibility(View.VISIBLE);
		} else {
			if (!pulledToRefresh) {
				progress.setVisibility(View.VISIBLE);
			}
		}

		// Panel visibility follows the row count, so a first load with no cached rows shows the
		// empty panel while it waits.
		if (adapter.getCount() > 0) {
			panelContent.setVisibility(View.VISIBLE);
			panelEmpty.setVisibility(View.GONE);
		} else {
			panelContent.setVisibility(View.GONE);
			panelEmpty.setVisibility(View.VISIBLE);
		}
	}

	void afterLoad() {
		isLoading = false;
		tvLoadMore.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);

		// Only a pull-to-refresh has a spinner to dismiss on the list.
		if (pulledToRefresh) {
			lv.onRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Fetches the single feed currentPosId and merges it into row currentPos through setItem. Both
	 * fields are reset to -1 on success and on error, so they must be recorded by a row tap before
	 * this runs.
	 */
	void refreshLastSelectedFeed() {
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				ResponseParser resp = new ResponseParser(getActivity(), response);
				// Only a success merges data; setItem copies just the non-null parts, so absent
				// sections keep their old values.
				if (resp.getStatusCode() == API.RESPONSE.SUCCESS) {
					FeedItem feed = FeedItem.parse(resp.getDataObject());
					adapter.setItem(currentPos, feed);
				}
				currentPosId = -1;
				currentPos = -1;
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				app.log(this, error.toString());
				currentPosId = -1;
				currentPos = -1;
			}
		};

		JsonObjectRequest request = new JsonObjectRequest(
				app.getBaseUrl() + API.FEED_DETAIL + "?access_token="
						+ app.getToken() + "&feed_id=" + currentPosId,
				null, successListener, errorListener);
		app.log(this, request.getUrl().replace("access_token=" + app.getToken(), "access_token=***"));
		app.getRequestQueue().add(request);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg3) {
		// The tap is passed on to the host activity, which decides what to open.
		FeedItem item = adapter.getItem(position);
		listener.onFeedSelected(item);
	}

	@Override
	public void onConnect() throws Exception {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

			}
		});
	}

	@Override
	public void onMessage(String event, MessageEvent message) throws Exception {
		// Runs on the event-source thread. The payload's default message is parsed there, and a
		// parse failure throws out of onMessage to the EventSource. The insert at index 0 is
		// posted to the UI thread because ArrayAdapter changes belong on the main thread.
		EventSourceParser feed = new EventSourceParser(message.data);
		final FeedItem feedItem = FeedItem.parse(new JSONObject(feed
				.getDefaultMessage()));

		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapter.insert(feedItem, 0);
			}
		});

	}

	/**
	 * View references for one row. Only the views found in the inflated layout are set; the rest
	 * stay null, and getView null-checks several of them before use.
	 */
	class Holder {
		// SENDER
		MocoTextView tvSenderName, tvSenderDesc, tvTime, tvTotalLikeComments;
		ImageView ivSenderPhoto;

		// RECIPIENT
		MocoTextView tvObjectName, tvObjectDesc;
		ImageView ivObjectPhoto;

		// FEED
		MocoTextView tvMessage;

		// OBJECT
		MocoTextView tvFollowThis;
		MocoTextView tvEpustakaName, tvEpustakaBooks;
		ImageView ivEpustakaLogo;

		ImageView ivFollow;
		MocoTextView tvBadge;

		ImageView ivBookCover;
		MocoTextView tvBookTitle, tvBookAuthors;

		View vBookCoverFrame;

		// BUTTON
		View btnLike,btnComment;
		ImageView ivLike;

	}

	/**
	 * The String fields are scratch values rewritten on each getView call, not per-row state; a
	 * branch that does not assign one leaves the value from the last row bound. The holder field
	 * likewise points at the row being bound.
	 */
	class FeedsAdapter extends ArrayAdapter<FeedItem> {
		String senderPhoto, senderName, senderDesc;

		String bookCover, bookTitle, bookAuthors;
		String message, time;

		String epustakaLogo, epustakaName, epustakaBooks;

		String review;

		Context context;
		Holder holder;
		String badgeName;
		/**
		 * Rebuilt at the end of each getView. The follow icon picks up whatever instance exists
		 * when its layout is inflated, but getView later replaces that with a listener that calls
		 * follow.
		 */
		View.OnClickListener onClickListener;

		/**
		 * These values are view-type ids from 0 to 7. getViewTypeCount returns 8, so each must
		 * stay below 8, and the switch in getView uses the same numbers as literals.
		 */
		int ACTION_TYPE_DEFAULT = 0;
		int ACTION_TYPE_CHANGE_BADGE = 1;
		int ACTION_TYPE_REVIEW = 2;
		int ACTION_TYPE_FOLLOW = 3;
		int ACTION_TYPE_RECOMMEND_RELEASE = 4;
		int ACTION_TYPE_ADD = 5;
		int ACTION_TYPE_JOIN = 6;
		int ACTION_TYPE_STATUS = 7;

		public FeedsAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			this.context = context;
		}

		@Override
		public int getItemViewType(int position) {
			// A missing item, feed or object type falls back to the default layout.
			if (getItem(position) == null
					|| getItem(position).getFeed() == null
					|| getItem(position).getFeed().getObjectType() == null) {
				return ACTION_TYPE_DEFAULT;
			}

			// Matches the action type case-insensitively. Add-donations shares the add layout, the
			// three follow actions share one layout, and add-collection shares the
			// recommend/release layout.
			String statusText = getItem(position).getFeed().getActionType();
			if (statusText.equalsIgnoreCase(Feed.ACTION_ADD)
					|| statusText.equalsIgnoreCase(Feed.ACTION_ADD_DONATIONS)) {
				return ACTION_TYPE_ADD;
			} else if (statusText.equalsIgnoreCase(Feed.ACTION_FOLLOW_AUTHOR)
					|| statusText.equalsIgnoreCase(Feed.ACTION_FOLLOW_USER)
					|| statusText.equalsIgnoreCase(Feed.ACTION_FOLLOW_EPUSTAKA)) {
				return ACTION_TYPE_FOLLOW;
			} else if (statusText.equalsIgnoreCase(Feed.ACTION_NEW_BADGE)) {
				return ACTION_TYPE_CHANGE_BADGE;
			} else if (statusText.equalsIgnoreCase(Feed.ACTION_REVIEW)) {
				return ACTION_TYPE_REVIEW;
			} else if (statusText.equalsIgnoreCase(Feed.ACTION_RECOMMEND)
					|| statusText
							.equalsIgnoreCase(Feed.ACTION_ADD_COLLECTION)
					|| statusText.equalsIgnoreCase(Feed.ACTION_RELEASE)) {
				return ACTION_TYPE_RECOMMEND_RELEASE;
			} else if (statusText.equalsIgnoreCase(Feed.ACTION_JOIN)) {
				return ACTION_TYPE_JOIN;
			} else if (statusText.equalsIgnoreCase(Feed.ACTION_STATUS)) {
				return ACTION_TYPE_STATUS;
			} else {
				return ACTION_TYPE_DEFAULT;
			}
		}

		@Override
		public int getViewTypeCount() {
			// ListView keeps a recycle pool for each view type, so this count must cover every id
			// that getItemViewType returns.
			return 8;
		}

		/**
		 * Merges only the non-null parts into the existing FeedItem at index, keeping the same
		 * object in the list, then redraws.
		 */
		public void setItem(int index, FeedItem item) {
			if (item.getFeed() != null)
				getItem(index).setFeed(item.getFeed());
			if (item.getStatistic() != null)
				getItem(index).setStatistic(item.getStatistic());
			if (item.getObject() != null)
				getItem(index).setObject(item.getObject());
			if (item.getSender() != null)
				getItem(index).setSender(item.getSender());
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final FeedItem item = getItem(position);

			int type = getItemViewType(position);
			View view = convertView;
			String senderType = item.getFeed().getSenderType();
			String actionType = item.getFeed().getActionType();

			// A new row inflates the layout for its type and looks up that layout's views. The
			// sender, message, time and like views are then looked up for every type, and getView
			// uses the sender photo, sender name and time views without null checks, so each
			// layout must contain them.
			if (view == null) {
				holder = new Holder();
				switch (type) {
				case 1: // ACTION_TYPE_CHANGE_BADGE
					view = LayoutInflater.from(mActivity).inflate(
							R.layout.feeds_adapter_object_badge, null);

					holder.tvBadge = (MocoTextView) view
							.findViewById(R.id.feeds_adapter_tvBadgeName);
					break;

				case 2: // ACTION_TYPE_REVIEW
					view = LayoutInflater.from(mActivity).inflate(
							R.layout.feeds_adapter_object_review_new, null);

					holder.tvBookTitle = (MocoTextView) view
							.findViewById(R.id.feeds_adapter_tvBookTitle);
					holder.tvBookAuthors = (MocoTextView) view
							.findViewById(R.id.feeds_adapter_tvBookAuthors);
					holder.ivBookCover = (ImageView) view
							.findViewById(R.id.feeds_adapter_ivBookCover);
					holder.tvObjectDesc = (MocoTextView) view
							.findViewById(R.id.feeds_adapter_tvReview);

					holder.vBookCoverFrame = view
							.findViewById(R.id.feeds_adapter_ivBookCoverFrame);
					break;

				case 3: // ACTION_TYPE_FOLLOW
					view = LayoutInflater.from(mActivity).inflate(R.layout.feeds_adapter_follow, null);

					holder.tvFollowThis = (MocoTextView) view.findViewById(R.id.feeds_adapter_tvFollowThis);

					holder.ivObjectPhoto = (ImageView) view.findViewById(R.id.feeds_adapter_ivObjectPhoto);
					holder.tvObjectName = (MocoTextView) view.findViewById(R.id.feeds_adapter_tvObjectName);
					holder.tvObjectDesc = (MocoTextView) view.findViewById(R.id.feeds_adapter_tvObjectDesc);

					holder.ivFollow = (ImageView) view.findViewById(R.id.feeds_adapter_ivFollow);
					// A focusable child in a list row would keep the row from receiving item
					// clicks, so the follow icon is made non-focusable.
					holder.ivFollow.setFocusable(false);
					holder.ivFollow.setFocusableInTouchMode(false);
					holder.ivFollow.setOnClickListener(onClickListener);
					break;

				case 6: // ACTION_TYPE_JOIN
					view = LayoutInflater.from(mActivity).inflate(R.layout.feeds_adapter_join, null);

					holder.ivObjectPhoto = (ImageView) view.findViewById(R.id.feeds_adapter_ivObjectPhoto);
					holder.tvObjectName = (MocoTextView) view.findViewById(R.id.feeds_adapter_tvObjectName);
					holder.tvObjectDesc = (MocoTextView) view.findViewById(R.id.feeds_adapter_tvObjectDesc);
					break;

				case 4: // ACTION_TYPE_RECOMMEND_RELEASE
					view = LayoutInflater.from(mActivity).inflate(R.layout.feeds_adapter_object_book_recommended, null);

					holder.tvBookTitle = (MocoTextView) view
							.findViewById(R.id.feeds_adapter_tvBookTitle);
					holder.tvBookAuthors = (MocoTextView) view
							.findViewById(R.id.feeds_adapter_tvBookAuthors);
					holder.ivBookCover = (ImageView) view
							.findViewById(R.id.feeds_adapter_ivBookCover);

					holder.vBookCoverFrame = view
							.findViewById(R.id.feeds_adapter_ivBookCoverFrame);
					break;

				case 5: // ACTION_TYPE_ADD
					view = LayoutInflater.from(mActivity).inflate(
							R.layout.feeds_adapter_object_book_new, null);

					holder.tvBookTitle = (MocoTextView) view
							.findViewById(R.id.feeds_adapter_tvBookTitle);
					holder.tvBookAuthors = (MocoTextView) view
							.findViewById(R.id.feeds_adapter_tvBookAuthors);
					holder.ivBookCover = (ImageView) view
							.findViewById(R.id.feeds_adapter_ivBookCover);

					holder.vBookCoverFrame = view
							.findViewById(R.id.feeds_adapter_ivBookCoverFrame);
					break;

				case 7: // ACTION_TYPE_STATUS
					view = LayoutInflater.from(mActivity).inflate(R.layout.feeds_adapter_object_status, null);

					holder.ivBookCover = (ImageView) view.findViewById(R.id.feeds_adapter_ivBookCover);
					holder.tvObjectDesc = (MocoTextView) view.findViewById(R.id.feeds_adapter_tvReview);
					break;

				case 0: // ACTION_TYPE_DEFAULT
					view = LayoutInflater.from(mActivity).inflate(R.layout.feeds_adapter, null);

					break;

				default:
					break;
				}

				holder.ivSenderPhoto = (ImageView) view.findViewById(R.id.feeds_adapter_ivSenderPhoto);
				holder.tvSenderName = (MocoTextView) view.findViewById(R.id.feeds_adaper_tvSenderName);
				holder.tvSenderDesc = (MocoTextView) view.findViewById(R.id.feeds_adapter_tvSenderDesc);

				holder.tvMessage = (MocoTextView) view.findViewById(R.id.feeds_adapter_tvMessage);

				holder.tvTime = (MocoTextView) view.findViewById(R.id.feeds_adapter_tvDate);

				holder.btnLike = view.findViewById(R.id.feeds_adapter_new_btnLike);
				holder.ivLike = (ImageView) view.findViewById(R.id.feeds_adapter_ivLike);
				holder.btnComment = view.findViewById(R.id.feeds_adapter_new_btnComment);
				holder.tvTotalLikeComments = (MocoTextView) view.findViewById(R.id.feeds_adapter_tvTotalLikeComments);

				// A recycled row of the same type gets its holder back from the tag and skips the
				// lookups.
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}

			// The sender type selects the cast of getSender. User, author and library match
			// exactly, while store is matched case-insensitively; an unmatched type leaves the
			// previous row's sender values.
			if (senderType.equals(Feed.SENDER_USER)) {
				Profile sender = (Profile) item.getSender();
				senderPhoto = sender.getUser().getAvatar();
				senderName = sender.getUser().getName();
				if (sender.getBadge() != null) {
					senderDesc = sender.getBadge().getName();
				} else {
					if (isAdded()) {
						senderDesc = getResources().getString(R.string.badge);
					}
				}
			} else if (senderType.equals(Feed.SENDER_AUTHOR)) {
				AuthorItem sender = (AuthorItem) item.getSender();
				senderPhoto = sender.getUser().getAvatar();
				senderName = sender.getAuthor().getName();
				if (isAdded()) {
					senderDesc = getResources().getString(R.string.author);
				}
			} else if (senderType.equals(Feed.SENDER_LIBRARY)) {
				ELibrary sender = (ELibrary) item.getSender();
				senderPhoto = sender.getLibrary().getLogo();
				senderName = sender.getLibrary().getName();
				if (isAdded()) {
					senderDesc = getResources().getString(R.string.epustka);
				}
			} else if (senderType.equalsIgnoreCase(Feed.SENDER_STORE)) {
				Store sender = (Store) item.getSender();
				senderPhoto = sender.getLogo();
				senderName = sender.getName();
				if (isAdded()) {
					senderDesc = getResources().getString(R.string.moco_zalvivio);
				}
			}

			message = item.getFeed().getMessage();
			// The creation time is turned into a relative text by app.getInterval.
			time = app.getInterval(item.getFeed().getCreated());

			// Library and store senders get the epustaka-logo circle option; all others get the
			// user-avatar option.
			if (senderPhoto != null) {
				if (senderType.equalsIgnoreCase(Feed.SENDER_LIBRARY)
						|| senderType.equalsIgnoreCase(Feed.SENDER_STORE))
					app.getUniversalImageLoader().displayImage(senderPhoto,
							holder.ivSenderPhoto,
							app.getCircleDisplayOption(app.EPUSTAKA_LOGO),
							app.getFirstAnimationDisplay());
				else app.getUniversalImageLoader().displayImage(senderPhoto,
							holder.ivSenderPhoto,
							app.getCircleDisplayOption(app.USER_AVATAR),
							app.getFirstAnimationDisplay());
			}

			holder.tvSenderName.setText(senderName);
			holder.tvSenderDesc.setText(senderDesc);

			holder.tvTime.setText(time);

			// Each follow type shows the object's name and detail, then a check icon with the
			// unfollow text when already followed, or the add icon with the follow text when not.
			if (actionType.equals(Feed.ACTION_FOLLOW_USER)) {
				Profile sender = (Profile) item.getObject();
				app.getUniversalImageLoader().displayImage(
						sender.getUser().getAvatar(),
						holder.ivObjectPhoto,
						app.getCircleDisplayOption(app.USER_AVATAR),
						app.getFirstAnimationDisplay());
				holder.tvObjectDesc.setText(sender.getBadge() != null ? sender.getBadge().getName() : app.getString(R.string.badge));
				holder.tvObjectName.setText(sender.getUser().getName());
				if(isAdded()){
					if (sender.getUser().isFollowed()) {
						holder.tvFollowThis.setText(getResources().getString(R.string.unfollow_this_user));
						holder.ivFollow.setImageDrawable(getResources().getDrawable(R.drawable.check));
					} else {
						holder.tvFollowThis.setText(getResources().getString(R.string.follow_this_user));
						holder.ivFollow.setImageDrawable(getResources().getDrawable(R.drawable.add_button));
					}
				}
			} else if (actionType.equals(Feed.ACTION_FOLLOW_AUTHOR)) {
				AuthorItem sender = (AuthorItem) item.getObject();
				// An author may have no user account, and then the object photo is not loaded.
				if (sender.getUser() != null) {
					app.getUniversalImageLoader().displayImage(
							sender.getUser().getAvatar(),
							holder.ivObjectPhoto,
							app.getCircleDisplayOption(app.USER_AVATAR),
							app.getFirstAnimationDisplay());
				}
				holder.tvObjectDesc.setText(sender.getAuthor().getAddress());
				holder.tvObjectName.setText(sender.getAuthor().getName());
				if(isAdded()){
					if (sender.getAuthor().isFollowed()) {
						holder.tvFollowThis.setText(getResources().getString(R.string.unfollow_this_user));
						holder.ivFollow.setImageDrawable(getResources().getDrawable(R.drawable.check));
					} else {
						holder.tvFollowThis.setText(getResources().getString(R.string.follow_this_user));
						holder.ivFollow.setImageDrawable(getResources().getDrawable(R.drawable.add_button));
					}
				}
			} else if (actionType.equals(Feed.ACTION_FOLLOW_EPUSTAKA)) {
				if (isAdded()) {
					ELibrary sender = (ELibrary) item.getObject();
					app.getUniversalImageLoader()
							.displayImage(
									sender.getLibrary().getLogo(),
									holder.ivObjectPhoto,
									app.getCircleDisplayOption(app.USER_AVATAR),
									app.getFirstAnimationDisplay());
					holder.tvObjectDesc.setText(sender.getStatistic().getTotalBooks() + " " + getResources().getString(R.string.books));
					holder.tvObjectName.setText(sender.getLibrary().getName());
					if (sender.getLibrary().isFollowed()) {
						holder.ivFollow.setImageDrawable(getResources()
								.getDrawable(R.drawable.check));
						holder.tvFollowThis.setText(getResources().getString(R.string.unfollow_this_epustaka));
					} else {
						holder.ivFollow.setImageDrawable(getResources()
								.getDrawable(R.drawable.add_button));
						holder.tvFollowThis.setText(getResources().getString(R.string.follow_this_epustaka));
					}
				}
			} else if (actionType.equals(Feed.ACTION_JOIN)) {
				if (isAdded()) {
					ELibrary sender = (ELibrary) item.getObject();
					app.getUniversalImageLoader()
							.displayImage(
									sender.getLibrary().getLogo(),
									holder.ivObjectPhoto,
									app.getCircleDisplayOption(app.USER_AVATAR),
									app.getFirstAnimationDisplay());
					// When a joined library has no statistics, the description falls back to the
					// library label.
					if (sender.getStatistic() != null)
						holder.tvObjectDesc.setText(sender.getStatistic().getTotalBooks() + " " + getResources().getString(R.string.books));
					else holder.tvObjectDesc.setText(getResources().getString(R.string.epustka));
					holder.tvObjectName.setText(sender.getLibrary().getName());
				}
			} else if (actionType.equals(Feed.ACTION_ADD)
					|| actionType.equals(Feed.ACTION_REVIEW)
					|| actionType.equals(Feed.ACTION_RECOMMEND)
					|| actionType.equalsIgnoreCase(Feed.ACTION_RELEASE)
					|| actionType.equals(Feed.ACTION_ADD_COLLECTION)
					|| actionType.equals(Feed.ACTION_ADD_DONATIONS)) {
				// Book-related actions set a message for their own action, then fill title,
				// authors and cover from the BookItem object. Add-donations uses the feed's own
				// message text.
				if (isAdded()) {
					if (actionType.equals(Feed.ACTION_ADD))
						holder.tvMessage.setText(getResources().getString(R.string.add_a_book));
					if (actionType.equals(Feed.ACTION_REVIEW)) {
						holder.tvMessage.setText(getResources().getString(R.string.give_review_on_book));
						holder.tvObjectDesc.setText("\"" + item.getFeed().getMessage() + "\"");
					}
					if (actionType.equals(Feed.ACTION_RECOMMEND))
						holder.tvMessage.setText(getResources().getString(R.string.recomendation_book));
					if (actionType.equals(Feed.ACTION_RELEASE))
						holder.tvMessage.setText(getResources().getString(R.string.released_new_book));
					if (actionType.equals(Feed.ACTION_ADD_COLLECTION))
						holder.tvMessage.setText(getResources().getString(R.string.add_a_book));
					if (actionType.equals(Feed.ACTION_ADD_DONATIONS))
						holder.tvMessage.setText(message);

					BookItem bi = (BookItem) item.getObject();
					bookTitle = bi.getBook().getTitle();

					ArrayList<Author> authors = bi.getAuthors();
					bookCover = bi.getBook().getCover();

					holder.tvBookTitle.setText(bookTitle);
					// One author is used as is. Otherwise Arrays.toString gives "[A, B]" and the
					// substring strips the brackets to give "A, B"; an empty list gives "[]",
					// which becomes an empty string. A null list hides the authors view.
					if (authors != null) {
						if (authors.size() == 1) {
							bookAuthors = authors.get(0).getName();
						} else {
							String[] listAuthors = new String[authors.size()];
							int gg = 0;
							for (Author author : authors) {
								listAuthors[gg] = author.getName();
								gg++;
							}
							bookAuthors = Arrays.toString(listAuthors);
							bookAuthors = bookAuthors.substring(1,
									bookAuthors.length() - 1);
						}
						holder.tvBookAuthors.setText(bookAuthors);
						holder.tvBookAuthors.setVisibility(View.VISIBLE);
					} else {
						holder.tvBookAuthors.setVisibility(View.GONE);
					}

					if (bookCover != null) {
						app.log(this, "DI OBJECT BOOK");
						app.getUniversalImageLoader().displayImage(bookCover,
								holder.ivBookCover,
								app.getSimpleDisplayOption(app.BOOK_COVER),
								app.getFirstAnimationDisplay());
					}
				}
			} else if (actionType.equals(Feed.ACTION_NEW_BADGE)) {
				if (isAdded()) {
					holder.tvMessage.setText(getResources().getString(R.string.have_new_badge));
					app.log(this, "DI OBJECT BADGE");
					Badge b = (Badge) item.getObject();
					badgeName = b.getName();
					holder.tvBadge.setText(getResources().getString(R.string.being_a)+" '" + badgeName + "'");
				}
			}else if(actionType.equals(Feed.ACTION_STATUS)){
				if(isAdded()){
					holder.tvMessage.setText(getResources().getString(R.string.report_to_you));
						StatusItem sb = (StatusItem) item.getObject();
						// The first picture, if any, is shown in the cover view; with no pictures
						// the view is hidden.
						if(sb.getPics()!=null && sb.getPics().size()>0){
							app.getUniversalImageLoader().displayImage(
									sb.getPics().get(0).getMedia(),
									holder.ivBookCover,
									app.getSimpleDisplayOption(app.BOOK_COVER),
									app.getFirstAnimationDisplay());
							holder.ivBookCover.setVisibility(View.VISIBLE);
						}else{
							holder.ivBookCover.setVisibility(View.GONE);
						}
						
						// Status text is rendered as HTML after every "rgb" is replaced with
						// "RGB"; empty or missing text hides the view.
						if(sb.getStatusFeed()!=null && sb.getStatusFeed().getText().length()>0){
							holder.tvObjectDesc.setVisibility(View.VISIBLE);
							String statusText = sb.getStatusFeed().getText();
							if(statusText.contains("rgb")){
								statusText = statusText.replace("rgb", "RGB");
							}
							holder.tvObjectDesc.setText(Html.fromHtml(statusText));
						}else{
							holder.tvObjectDesc.setVisibility(View.GONE);
						}
				}
			}else {
				holder.tvMessage.setText(message);
			}
			
			// Layouts without a like icon, and items without statistics, are skipped. hasLike 0
			// shows the plain icon, and any other value shows the active one.
			if (holder.ivLike != null && item.getStatistic() != null){
				if(isAdded()){
					if (item.getStatistic().getHasLike() == 0)
						holder.ivLike.setImageDrawable(getResources().getDrawable(R.drawable.like));
					else
						holder.ivLike.setImageDrawable(getResources().getDrawable(R.drawable.like_active));
				}
			}

			// Rebound on every bind with this call's position, so a recycled follow icon acts on
			// the row it now shows.
			if (holder.ivFollow != null) {
				holder.ivFollow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						follow(position);
					}
				});
			}

			// The cover frame opens book detail only for book or review object types, using the
			// book's id and extension.
			if (holder.vBookCoverFrame != null) {
				holder.vBookCoverFrame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item.getFeed().getObjectType()
								.equals(Feed.OBJECT_BOOK)
								|| item.getFeed().getObjectType()
										.equals(Feed.OBJECT_REVIEW)) {
							app.openBookDetail(
									mActivity,
									((BookItem) item.getObject()).getBook()
											.getId(),
									((BookItem) item.getObject()).getBook()
											.getExtension(), false,
									BookDetail.FROM_LIBRARY_PAGE);
						}
					}
				});
			}
			
			if (holder.ivBookCover != null) {
				 // For status items, a tap on the picture goes to the host activity, the same as a
				 // row tap.
				 if(item.getObject() instanceof StatusItem){
					 holder.ivBookCover.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								listener.onFeedSelected(item);
							}
						});
				 }
			}

			// Records the position and feed id, then dispatches on the clicked view's id. Like
			// toggles on hasLike but is ignored while the item is frozen by a pending request.
			// Comment and the counts text open the detail screen. Any other tap opens the user,
			// library or author profile and reports an analytics event; store senders do nothing.
			onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					currentPos = position;
					currentPosId = item.getFeed().getId();
					if (v.getId() == R.id.feeds_adapter_new_btnLike) {
						if (getItem(position).getStatistic() != null) {
							if (getItem(position).getStatistic().getHasLike() == 0 && !getItem(position).isFreeze()) {
								addLike(position);
							} else if (getItem(position).getStatistic().getHasLike() == 1 && !getItem(position).isFreeze())
								removeLike(position);
						}
					} else if (v.getId() == R.id.feeds_adapter_new_btnComment) {
						if (getItem(position).getStatistic() != null) {
							showFeedDetail(item, position);
						}
					} else if (v.getId() == R.id.feeds_adapter_tvTotalLikeComments) {
						if (getItem(position).getStatistic() != null) {
							showFeedDetail(item, position);
						}
					} else if (senderType
							.equalsIgnoreCase(Feed.SENDER_USER)) {
						app.reportEvent("Feeds", "Click", "USER_"
								+ ((Profile) item.getSender()).getUser()
										.getName(), 0l);

						app.openUserDetail(mActivity,
								((Profile) item.getSender()).getUser());
					} else if (senderType
							.equalsIgnoreCase(Feed.SENDER_LIBRARY)) {
						app.reportEvent("Feeds", "Click", "LIBRARY_"
								+ ((ELibrary) item.getSender()).getLibrary()
										.getName(), 0l);
						app.openEpustakaDetail(mActivity,
								(ELibrary) item.getSender());
					} else if (senderType
							.equalsIgnoreCase(Feed.SENDER_AUTHOR)) {
						app.reportEvent("Feeds", "Click", "AUTHOR_"
								+ ((AuthorItem) item.getSender()).getAuthor()
										.getName(), 0l);
						app.openAuthorDetail(mActivity,
								((AuthorItem) item.getSender()).getAuthor());
					}
				}
			};

			// Builds the counts line from the shown parts; 3 likes and 0 comments gives "3 " plus
			// the like string, and zero of both hides the line.
			if (holder.tvTotalLikeComments != null && item.getStatistic() != null) {
				if (item.getStatistic().getTotalLikes() > 0 && item.getStatistic().getTotalComments() > 0) {
					holder.tvTotalLikeComments.setVisibility(View.VISIBLE);
					holder.tvTotalLikeComments.setText(item.getStatistic().getTotalLikes() + " "+getResources().getString(R.string.like)+". " + item.getStatistic().getTotalComments() + " "+getResources().getString(R.string.comment));
				} else if (item.getStatistic().getTotalLikes() > 0 && item.getStatistic().getTotalComments() == 0) {
					holder.tvTotalLikeComments.setVisibility(View.VISIBLE);
					holder.tvTotalLikeComments.setText(item.getStatistic().getTotalLikes()+" "+getResources().getString(R.string.like));
				} else if (item.getStatistic().getTotalLikes() == 0 && item.getStatistic().getTotalComments() > 0) {
					holder.tvTotalLikeComments.setVisibility(View.VISIBLE);
					holder.tvTotalLikeComments.setText(item.getStatistic().getTotalComments()+" "+getResources().getString(R.string.comment));
				} else if (item.getStatistic().getTotalLikes() == 0 && item.getStatistic().getTotalComments() == 0) {
					holder.tvTotalLikeComments.setVisibility(View.GONE);
				}
			}

			holder.ivSenderPhoto.setOnClickListener(onClickListener);
			holder.tvSenderName.setOnClickListener(onClickListener);
			if (holder.tvTotalLikeComments != null)
				holder.tvTotalLikeComments.setOnClickListener(onClickListener);
			if (holder.btnLike != null)
				holder.btnLike.setOnClickListener(onClickListener);
			if (holder.btnComment != null)
				holder.btnComment.setOnClickListener(onClickListener);

			// Reaching the last row asks for more only when at least one full page is listed; with
			// PER_PAGE 10, a list of 7 rows never pages.
			if (position + 1 == getCount() && getCount() >= app.PER_PAGE) {
				loadMore();
			}

			return view;
		}
	}

	/**
	 * Freezes the row, which ignores further like taps until the request returns. The body carries
	 * the token, type "Feed" and the feed id. Success adds one to the like count and sets hasLike
	 * to 1; an error only unfreezes the row.
	 */
	public void addLike(final int position) {
		adapter.getItem(position).setFreeze(true);
		adapter.notifyDataSetChanged();
		final JSONObject json = new JSONObject();
		try {
			json.put("access_token", app.getToken());
			json.put("type", "Feed");
			json.put("key", adapter.getItem(position).getFeed().getId());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				adapter.getItem(position).setFreeze(false);

				ResponseParser resp = new ResponseParser(mActivity, response);
				if (resp.getStatusCode() == API.RESPONSE.SUCCESS) {
					adapter.getItem(position).getStatistic().setTotalLikes(adapter.getItem(position).getStatistic().getTotalLikes() + 1);
					adapter.getItem(position).getStatistic().setHasLike(1);
				}
				adapter.notifyDataSetChanged();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				adapter.getItem(position).setFreeze(false);
				adapter.notifyDataSetChanged();
				app.log(this, error.toString());
			}
		};

		// The body is sent as JSON in a POST, with the content type set in the headers.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				app.getBaseUrl() + API.LIKE_ADD_POST, json, successListener,
				errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/json");
				return params;
			}
		};
		app.log(this, request.getUrl());
		app.getRequestQueue().add(request);
	}

	/**
	 * The reverse of addLike: on success the like count drops by one and hasLike becomes 0; an
	 * error only unfreezes the row.
	 */
	public void removeLike(final int position) {
		adapter.getItem(position).setFreeze(true);
		adapter.notifyDataSetChanged();
		final JSONObject json = new JSONObject();
		try {
			json.put("access_token", app.getToken());
			json.put("type", "Feed");
			json.put("key", adapter.getItem(position).getFeed().getId());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				adapter.getItem(position).setFreeze(false);

				ResponseParser resp = new ResponseParser(mActivity, response);
				if (resp.getStatusCode() == API.RESPONSE.SUCCESS) {
					adapter.getItem(position).getStatistic().setTotalLikes(adapter.getItem(position).getStatistic().getTotalLikes()-1);
					adapter.getItem(position).getStatistic().setHasLike(0);
				}
				adapter.notifyDataSetChanged();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				app.log(this, error.toString());
				adapter.getItem(position).setFreeze(false);
				adapter.notifyDataSetChanged();
			}
		};

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				app.getBaseUrl() + API.LIKE_CANCEL_POST, json, successListener,
				errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/json");
				return params;
			}
		};
		app.log(this, request.getUrl());
		app.getRequestQueue().add(request);
	}

	/**
	 * The object kind comes from the action type, and the object's current followed state is
	 * passed as unFollow, so following a followed object asks to unfollow it. Other action types
	 * do nothing.
	 */
	public void follow(final int position) {
		FeedItem item = adapter.getItem(position);

		String actionType = item.getFeed().getActionType();
		if (actionType.equals(Feed.ACTION_FOLLOW_AUTHOR)) {
			Author author = ((AuthorItem) item.getObject()).getAuthor();
			follow(position, "Author", author.getId(), author.isFollowed());
		} else if (actionType.equals(Feed.ACTION_FOLLOW_EPUSTAKA)) {
			Library library = ((ELibrary) item.getObject()).getLibrary();
			follow(position, "Library", library.getId(), library.isFollowed());
		} else if (actionType.equals(Feed.ACTION_FOLLOW_USER)) {
			User user = ((Profile) item.getObject()).getUser();
			follow(position, "User", user.getId(), user.isFollowed());
		}
	}

	/**
	 * The followed flag is flipped and redrawn before the request, so the icon changes at once.
	 * Success with a passing check keeps the change, while a failed check or a network error
	 * restores the original state, which equals unFollow.
	 */
	public void follow(final int position, final String type, final long id,
			final boolean unFollow) {

		if (type.equals("Author")) {
			((AuthorItem) adapter.getItem(position).getObject()).getAuthor()
					.setFollowed(!unFollow);
		} else if (type.equals("Library")) {
			((ELibrary) adapter.getItem(position).getObject()).getLibrary()
					.setFollowed(!unFollow);
		} else {
			((Profile) adapter.getItem(position).getObject()).getUser()
					.setFollowed(!unFollow);
		}

		adapter.notifyDataSetChanged();

		// The follow endpoint is used unless the object is already followed, in which case the
		// unfollow endpoint is used.
		String link = app.getBaseUrl() + API.USER_FOLLOWING_FOLLOW_POST;
		if (unFollow) {
			link = app.getBaseUrl() + API.USER_FOLLOWING_UNFOLLOW_POST;
		}
		final JSONObject json = new JSONObject();
		try {
			// The token here is read from the shared preferences key "access_token" rather than
			// from app.getToken.
			json.put("access_token",
					app.getSharedPreferences().getString("access_token", ""));
			json.put("recipient_type", type);
			json.put("recipient_key", id);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}

		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				ResponseParser resp = new ResponseParser(mActivity, response);
				app.log(this, response.toString());
				if (!resp.check()) {
					if (type.equals("Author")) {
						((AuthorItem) adapter.getItem(position).getObject())
								.getAuthor().setFollowed(unFollow);
					} else if (type.equals("Library")) {
						((ELibrary) adapter.getItem(position).getObject())
								.getLibrary().setFollowed(unFollow);
					} else {
						((Profile) adapter.getItem(position).getObject())
								.getUser().setFollowed(unFollow);
					}

					adapter.notifyDataSetChanged();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				app.log(this, error.toString());
				if (type.equals("Author")) {
					((AuthorItem) adapter.getItem(position).getObject())
							.getAuthor().setFollowed(unFollow);
				} else if (type.equals("Library")) {
					((ELibrary) adapter.getItem(position).getObject())
							.getLibrary().setFollowed(unFollow);
				} else {
					((Profile) adapter.getItem(position).getObject()).getUser()
							.setFollowed(unFollow);
				}

				adapter.notifyDataSetChanged();
			}
		};

		// Given a non-null body and no method, Volley's JsonObjectRequest sends a POST.
		JsonObjectRequest request = new JsonObjectRequest(link, json,
				successListener, errorListener);
		app.log(this, request.getUrl());
		app.getRequestQueue().add(request);
	}

	/**
	 * Status items open FeedImageDetail2 with the sender's user, an optional first image URL and
	 * the status item; every other action opens the book feed detail with its BookItem. Both get
	 * the feed, the position and any statistics, and the result comes back to onActivityResult.
	 */
	public void showFeedDetail(FeedItem feed, int position) {
		Intent intent;
		app.log(this, feed.getFeed() == null ? "FEED NULL" : "FEED NOT NULL");
		Feed f = feed.getFeed();
		app.log(this, f
				.getActionType()
				+ " / "
				+ f.getObjectType()
				+ " / "
				+ f.getCreated()
				+ " / "
				+ f.getCreatorCode()
				+ " / "
				+ f.getElapsedTime()
				+ " / "
				+ f.getMessage()
				+ " / "
				+ f.getModified()
				+ " / "
				+ f.getSenderType()
				+ " / "
				+ f.getId()
				+ " / "
				+ f.getObjectKey()
				+ " / " + f.getSenderKey());
		if (feed.getFeed().getActionType().equalsIgnoreCase(Feed.ACTION_STATUS)){
			StatusItem sb = (StatusItem) feed.getObject();
			// Three cases: pictures without text, text without pictures, or both. Status that has
			// neither returns without opening any screen.
			if(sb.getStatusFeed()==null && sb.getPics()!=null && sb.getPics().size()>0){
				PictureFeed pf = sb.getPics().get(0);
				intent = new Intent(getActivity(), FeedImageDetail2.class);
				intent.putExtra("sender", ((Profile)feed.getSender()).getUser());
				intent.putExtra("imageUrl", pf.getMedia());
			}else if(sb.getStatusFeed()!=null && (sb.getPics()==null || sb.getPics().size()==0)){
				intent = new Intent(getActivity(), FeedImageDetail2.class);
				intent.putExtra("sender", ((Profile)feed.getSender()).getUser());
			}else if(sb.getStatusFeed()!=null && sb.getPics()!=null && sb.getPics().size()>0){
				intent = new Intent(getActivity(), FeedImageDetail2.class);
				intent.putExtra("sender", ((Profile)feed.getSender()).getUser());
				intent.putExtra("imageUrl", ((StatusItem)feed.getObject()).getPics().get(0).getMedia());
			}else{
				return;
			}
			
			intent.putExtra("statusItem", sb);

		} else {
			intent = new Intent(getActivity(), FeedDetailActivityActivity.class);
			intent.putExtra("bookItem", (BookItem) feed.getObject());
		}
		intent.putExtra("feed", feed.getFeed());
		intent.putExtra("position", position);
		if (feed.getStatistic() != null) {
			intent.putExtra("hasLike", feed.getStatistic().getHasLike());
			intent.putExtra("totalLikes", feed.getStatistic().getTotalLikes());
			intent.putExtra("totalComments", feed.getStatistic()
					.getTotalComments());
		}
		startActivityForResult(intent, REQUEST_FEED_DETAIL);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Writes the returned counts and like state back to the row at the returned position. The
		// comment count is read from the key "totalcomment", and every missing extra defaults to
		// 0.
		if (requestCode == REQUEST_FEED_DETAIL && resultCode == Activity.RESULT_OK) {
			int position = data.getIntExtra("position", 0);
			int totalLikes = data.getIntExtra("totalLikes", 0);
			int totalComments = data.getIntExtra("totalcomment", 0);
			int hasLike = data.getIntExtra("hasLike", 0);

			adapter.getItem(position).getStatistic()
					.setTotalComments(totalComments);
			adapter.getItem(position).getStatistic().setHasLike(hasLike);
			adapter.getItem(position).getStatistic().setTotalLikes(totalLikes);
			adapter.notifyDataSetChanged();
		}
	}

	// refresh from very begin
	void reload() {
		// Clearing first empties the adapter, so getFeeds shows the cached first page again while
		// the network request runs.
		clear();
		getFeeds();
	}

	void clear() {
		// Resets paging so the next request asks for page 1 and loadMore has no total until a
		// response arrives.
		currentPage = totalResult = 0;
		adapter.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		// Sets the flag before reload, so beforeLoad keeps the center progress bar hidden while
		// the list's own spinner shows.
		pulledToRefresh = true;
		reload();
	}

	@Override
	public void onError(Throwable error) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Compares the vertical distance from down to up with app.showHideToolbarInterval. For
		// example, down at 500 and up at 300 with an interval of 100 gives 200, more than 100, so
		// onScrollUpFromFeeds fires. Returning false lets the list still handle the scroll.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			app.log(this, "DOWN");
			yStart = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			app.log(this, "UP");
			yEnd = event.getY();
			if (yEnd < yStart) {
				if (yStart - yEnd > app.showHideToolbarInterval)
					listener.onScrollUpFromFeeds();
			} else if (yEnd > yStart) {
				if (yEnd - yStart > app.showHideToolbarInterval)
					listener.onScrollDownFromFeeds();
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			app.log(this, "CANCEL");
			break;

		case MotionEvent.ACTION_SCROLL:
			app.log(this, "SCROLL");
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * The host activity implements this to receive row selections and swipe direction for showing
	 * or hiding its toolbar.
	 */
	public interface FeedsListener {
		public void onFeedSelected(FeedItem item);
		public void onScrollUpFromFeeds();
		public void onScrollDownFromFeeds();
	}
}
