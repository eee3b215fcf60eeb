/*
 * Shows the signed-in user's message inbox as a pull-to-refresh list, loading pages from the
 * message index endpoint and caching page one in a per-email file that is shown while the network
 * request runs. getInbox builds the request for the next page, and its listener hands each parsed
 * page to populateData, which updates the paging state and appends items to the adapter. The
 * adapter's getView calls loadMore when the last row is drawn. Tapping a row marks an unread
 * message read and passes the other party to the InboxListener, and long vertical swipes tell the
 * listener to show or hide a toolbar.
 */
package mam.reader.ipusnas.notification;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import eu.erikw.PullToRefreshListView;

import java.util.Arrays;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.message.MessageItem;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxFragment extends Fragment implements AdapterView.OnItemClickListener,
		PullToRefreshListView.OnRefreshListener, View.OnTouchListener {
	AksaramayaApp app;
	Activity mActivity;
	View layout;
	PullToRefreshListView lv;
	ProgressBar progress;
	MessageAdapter adapter;
	InboxListener listener;
	
	MocoTextView tvLoadMore;

	/**
	 * True while the adapter holds rows from the cache file, so the first successful response
	 * clears them before appending fresh ones.
	 */
	boolean hasLoadFromSDCard;
	/**
	 * Set while a page request is in flight; loadMore checks it so requests do not overlap.
	 */
	boolean isLoading;
	/**
	 * Last page requested or parsed: it is incremented as the URL is built, overwritten by
	 * populateData and stepped back on error.
	 */
	int currentPage;
	int totalResult;
	
	@Override
	public void onRefresh() {
		reload();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host application to be an AksaramayaApp; app and mActivity must be
		// set before onCreateView builds the adapter.
		app = (AksaramayaApp) activity.getApplication();
		mActivity = activity;
	}
	
	public void setListener(InboxListener l) {
		this.listener = l;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.inbox_fragment, null);

		progress = (ProgressBar) layout.findViewById(R.id.inbox_fragment_progress);
		lv = (PullToRefreshListView) layout.findViewById(R.id.inbox_fragment_list);
		lv.setOnRefreshListener(this);
		// The touch listener returns false, so the list still scrolls and handles pull-to-refresh.
		lv.setOnTouchListener(this);
		adapter = new MessageAdapter(mActivity, R.layout.inbox_adapter);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		
		tvLoadMore = (MocoTextView) layout.findViewById(R.id.inbox_fragment_tvLoadMore);

		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// No request starts here; loading begins only when getInbox or reload is called.
		isLoading = false;
		currentPage = 0;
	}

	void getInboxFromSDCard() {
		// The same file name is rebuilt in the success listener of getInbox, so the reader and
		// writer must stay in step.
		String BACA_SD = "." + app.getSharedPreferences().getString("email", "") + "_inboxes_" + app.APP_VERSION + ".txt";
		String result = app.readText(BACA_SD);
		// If there is no cached text, nothing is shown and the network result fills the list.
		if (result != null) {
			JSONObject json;
			try {
				json = new JSONObject(result);
				ResponseParser res = new ResponseParser(mActivity, json);
				populateData(res);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	void getInbox() {
		// An empty adapter means a fresh start. Paging is reset after the cache is shown, which
		// overrides the values populateData took from the cached response, so the request below
		// asks for page one.
		if (adapter.isEmpty()) {
			getInboxFromSDCard();
			hasLoadFromSDCard = true;
			totalResult = 0;
			currentPage = 0;
		}

		isLoading = true;
		
		// The footer text shows when a later page is being appended to visible rows; otherwise the
		// full progress bar shows.
		if(currentPage > 0 && adapter.getCount() > 0){
			tvLoadMore.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.VISIBLE);
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				isLoading = false;
				progress.setVisibility(View.GONE);
				tvLoadMore.setVisibility(View.GONE);

				try {
					ResponseParser res = new ResponseParser(mActivity, response);
					if (res.getMeta().getInt("code") == API.RESPONSE.SUCCESS) {
						if (hasLoadFromSDCard) {
							hasLoadFromSDCard = false;
							adapter.clear();
						}

						// Only page one is written, replacing the previous cache for this account
						// and version.
						if (res.getCurrentPage() == 1) {
							String TULIS_SD = "." + app.getSharedPreferences().getString("email", "") + "_inboxes_" + app.APP_VERSION + ".txt";
							app.copyToFilesDir(TULIS_SD, response.toString());
						}

						populateData(res);
					} else if (currentPage == 1) {
						clear();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				lv.onRefreshComplete();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isLoading = false;
				progress.setVisibility(View.GONE);
				tvLoadMore.setVisibility(View.GONE);
				lv.onRefreshComplete();
				
				// Stepping back lets a retry ask for the same page again. A timeout retries at
				// once; other errors leave the list as it is.
				currentPage--;
				if(error instanceof TimeoutError){
				
					getInbox();
				}
			}
		};

		// The pre-increment updates currentPage before the request is sent, e.g. after reload
		// currentPage goes from 0 to 1 and the URL ends with page=1.
		JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl() + API.MESSAGE_INDEX_GET + "?access_token=" + app.getSharedPreferences().getString("access_token", "") + "&per_page=" + app.PER_PAGE + "&page=" + ++currentPage, null, listener, errorListener);
		app.log(this, request.getUrl());
		app.getRequestQueue().add(request);
	}

	void populateData(ResponseParser res) {
		currentPage = res.getCurrentPage();
		// loadMore compares the adapter count with totalResult to decide whether more pages
		// remain.
		totalResult = res.getTotalResult();

		for (int i = 0; i < res.getDataDataArray().length(); i++) {
			// An item that fails to parse is skipped, and the rest are still added.
			try {
				adapter.add(MessageItem.parse(res.getDataDataArray().getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	void loadMore() {
		// Example: with totalResult 45, 20 rows and no request running, the next page is fetched;
		// at 45 rows, paging stops.
		if (!isLoading && adapter.getCount() < totalResult) {
			getInbox();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh list wraps MessageAdapter in a HeaderViewListAdapter, so it is
		// unwrapped to reach the items.
		HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) parent.getAdapter();
		MessageAdapter messageAdapter = (MessageAdapter) headerAdapter.getWrappedAdapter();
		MessageItem messageItem = messageAdapter.getItem(position);

		User sender = messageItem.getSender();
		User recipient = messageItem.getRecipient();

		if (!messageItem.getMessage().isRead()) {
			long[] messageIds = { messageItem.getMessage().getId() };
			// Only unread messages trigger a request, sent with a single id.
			markRead(messageIds, position);
		}

		// The chat opens with whichever side is not the stored user_id (default 0).
		if (sender.getId() == app.getSharedPreferences().getInt("user_id", 0)) {
			listener.onOpenChate(recipient);
		} else {
			listener.onOpenChate(sender);
		}
	}

	/**
	 * Sends the ids as a bracketed text list; for example, {5, 9} becomes "[5, 9]". If building
	 * the body fails, no request is sent.
	 */
	void markRead(long[] messageIds, final int position) {
		JSONObject postData = new JSONObject();

		try {
			postData.put("access_token", app.getToken());
			postData.put("message_ids", Arrays.toString(messageIds));
		} catch (JSONException e) {
			return;
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());

				ResponseParser res = new ResponseParser(mActivity, response);

				if (res.check()) {
					// The row at the captured position is flagged read and redrawn only when the
					// reply passes check().
					adapter.getItem(position).getMessage().setRead(true);
					adapter.notifyDataSetChanged();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the user only sees a toast, and the item stays unread.
				app.longToast(app.getVolleyError(error));
			}
		};

		JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl() + API.MESSAGE_MARK_READ_POST, postData, listener, errorListener);
		app.log(this, postData.toString());
		app.log(this, request.getUrl());
		app.getRequestQueue().add(request);
	}

	void clear() {
		adapter.clear();
		currentPage = 0;
		totalResult = 0;
	}

	/**
	 * Does nothing before onCreateView, since there is no adapter yet.
	 */
	public synchronized void reload() {
		if (adapter != null) {
			clear();
			getInbox();
		}
	}
	
	/**
	 * The host implements this to react to swipe gestures and to open a chat with the given user.
	 */
	public interface InboxListener {
		void onScrollDownFromInbox();
		void onScrollUpFromInbox();
		void onOpenChate(User user);
	}
	
	/**
	 * Y position of the last down and up events of a gesture.
	 */
	float yStart, yEnd;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch(action){
			case MotionEvent.ACTION_DOWN :
				app.log(this, "DOWN");
				yStart = event.getY();
				break;
				
			case MotionEvent.ACTION_UP :
				app.log(this, "UP");
				yEnd = event.getY();
				
				// Example: down at 500, up at 300 gives 200; if that exceeds
				// showHideToolbarInterval, onScrollUpFromInbox fires. Equal positions fire
				// nothing.
				if(yEnd < yStart){
					float vertical = yStart - yEnd;
					
					if(vertical > app.showHideToolbarInterval){
						listener.onScrollUpFromInbox();
					}
				} else if(yEnd > yStart){
					float vertical = yEnd - yStart;
					
					if(vertical > app.showHideToolbarInterval){
						listener.onScrollDownFromInbox();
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
		
		return false;
	}

	/**
	 * Caches a row's child views in the row's tag, so reused rows skip findViewById.
	 */
	class Holder {
		MocoTextView tvSender;
		MocoTextView tvMessage;
		MocoTextView tvTimeAgo;
		ImageButton ibDetail;
		ImageView ivAvatar;
		ImageView ivHasRead;
	}

	class MessageAdapter extends ArrayAdapter<MessageItem> {
		Context context;
		int resource;
		/**
		 * Shared across getView calls and reassigned from the row tag each time.
		 */
		Holder holder;
		View.OnClickListener onClickListener;

		public MessageAdapter(Context context, int resource) {
			super(context, resource);

			this.context = context;
			this.resource = resource;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final MessageItem item = getItem(position);
			User sender = item.getSender();
			User recipient = item.getRecipient();

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.inbox_adapter, null);

				holder = new Holder();

				holder.ivHasRead = (ImageView) convertView.findViewById(R.id.inbox_adapter_ivHasRead);
				holder.ivAvatar = (ImageView) convertView.findViewById(R.id.inbox_adapter_ivAvatar);
				holder.tvSender = (MocoTextView) convertView.findViewById(R.id.inbox_adapter_tvName);
				holder.tvMessage = (MocoTextView) convertView.findViewById(R.id.inbox_adapter_tvMessage);
				holder.tvTimeAgo = (MocoTextView) convertView.findViewById(R.id.inbox_adapter_tvTimeAgo);
				holder.ibDetail = (ImageButton) convertView.findViewById(R.id.inbox_adapter_ibDetail);

				// Keeps the button from taking focus, which would otherwise stop row clicks from
				// reaching onItemClick.
				holder.ibDetail.setFocusable(false);

				convertView.setTag(holder);
			}

			holder = (Holder) convertView.getTag();

			String senderName = sender.getName();
			String senderAvatar = sender.getAvatar();

			if (senderAvatar != null && senderAvatar.length() > 0) {
				app.getUniversalImageLoader().displayImage(senderAvatar, holder.ivAvatar, app.getCircleDisplayOption(AksaramayaApp.USER_AVATAR), app.getFirstAnimationDisplay());
			} else {
				// With no avatar URL, null is passed and the display options decide what appears.
				app.getUniversalImageLoader().displayImage(null, holder.ivAvatar, app.getCircleDisplayOption(AksaramayaApp.USER_AVATAR));
			}

			holder.ivHasRead.setVisibility(item.getMessage().isRead() ? View.INVISIBLE : View.VISIBLE);

			// getResources needs the fragment to be attached, so the background is left unchanged
			// when it is not.
			if (isAdded()) {
				if (item.getMessage().isRead()) {
					convertView.setBackgroundColor(getResources().getColor(R.color.background));
				} else {
					convertView.setBackgroundColor(getResources().getColor(R.color.white));
				}
			}

			holder.tvSender.setText(senderName);
			holder.tvMessage.setText(Html.fromHtml(item.getMessage().getMessage()));
			holder.tvTimeAgo.setText(app.getInterval(item.getMessage().getCreated()));
			
			onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An avatar tap opens the profile of the other party, judged against the
					// active user's id.
					if(v.getId() == R.id.inbox_adapter_ivAvatar) {
						if(item.getSender().getId() == app.getActiveUser().getId())
							app.openUserDetail(mActivity, item.getRecipient());
						else
							app.openUserDetail(mActivity, item.getSender());
					}
				}
			};
			holder.ivAvatar.setOnClickListener(onClickListener);

			// load more stuff
			if ((position + 1) == getCount()) {
				if (getCount() >= app.PER_PAGE) {
					loadMore();
				}
			}

			return convertView;
		}
	}
}
