/*
 * Shows a one-to-one chat with the user passed in the launching intent's "user" extra. History
 * comes page by page from the conversation endpoint through the app's Volley queue. Page 1 is also
 * written to a file, so a later open shows that copy at once and drops it when the first server
 * reply with data arrives. A sent message appears at once as a pending row keyed by a timestamp
 * id, then is either swapped for the server copy or removed. Incoming messages arrive over an
 * event stream opened on a pool thread and are appended on the UI thread, while block and report
 * status is queried on open and again after each block or report post.
 */
package mam.reader.ipusnas.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.eventsource.client.EventSource;
import mam.reader.ipusnas.eventsource.client.EventSourceHandler;
import mam.reader.ipusnas.eventsource.client.MessageEvent;
import mam.reader.ipusnas.fragment.WifiDetectDialog;
import mam.reader.ipusnas.model.message.Message;
import mam.reader.ipusnas.model.message.MessageItem;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.receiver.WifiBroadcastReceiver;
import mam.reader.ipusnas.util.EventSourceParser;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paging state (currentPage, numPages, isLoading) is shared by loadMore, getConversation,
 * populateData and the request callbacks, all of which run on the main thread except the event
 * stream and timer work.
 */
public class MessagingActivity extends FragmentActivity implements View.OnClickListener, AbsListView.OnScrollListener, EventSourceHandler, WifiDetectDialog.WifiDetectDialogListener,
		WifiBroadcastReceiver.WifiReceiverListener {

	Activity mActivity;
	AksaramayaApp app;
	ListView lv;
	MessageAdapter adapter;
	User user;

	MocoButton btnSend;
	EditText etMessage;
	BroadcastReceiver broadcastReceiver;

	static int ACTION_BLOCK = 1;
	static int ACTION_REPORT = 2;
	/**
	 * Selectors for hasBlockOrReport; any value other than HAS_BLOCK is handled as a report query.
	 */
	static int HAS_REPORT = 1;
	static int HAS_BLOCK = 2;

	/**
	 * Set only from server replies; blockOrReport reads isBlocked to choose between the block and
	 * unblock endpoints.
	 */
	boolean isBlocked;
	boolean isReported;

	MocoTextView tvTitle;
	MocoTextView tvReport;
	MocoTextView tvBlock;
	ImageView ibReport;
	ImageView ibBlock;

	Timer timer;
	EventSource eventSource;
	MocoTextView tvLoadMore;
	/**
	 * currentPage is pre-incremented when a request URL is built, so 0 means the next request asks
	 * for page 1; populateData then overwrites both values from the reply.
	 */
	int currentPage;
	int numPages;
	/**
	 * Cleared in both conversation callbacks; loadMore refuses to start while it is true.
	 */
	boolean isLoading;

	/**
	 * True while the adapter holds rows read from the cache file, so the first server reply with
	 * data clears them instead of inserting duplicates.
	 */
	boolean hasLoadFromSDCard;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messaging);
		this.app = (AksaramayaApp) getApplication();
		this.mActivity = this;
		// The intent must carry a "user" parcelable; user is read by nearly every method below.
		user = getIntent().getExtras().getParcelable("user");

		// initView must run before getConversation and the status queries, because those use the
		// adapter, tvLoadMore and the tab views; the event stream connects on another thread and
		// may finish in any order.
		subscribeMessage();
		initView();
		getConversation();
		app.log(this, "Adaper : " + adapter.getCount());
		hasBlockOrReport(HAS_REPORT);
		hasBlockOrReport(HAS_BLOCK);
		setContent();
	}

	void initView() {
		ibReport = (ImageView) findViewById(R.id.messaging_tab_report_icon);
		ibBlock = (ImageView) findViewById(R.id.messaging_tab_block_icon);
		tvReport = (MocoTextView) findViewById(R.id.messaging_tab_report_text);
		tvBlock = (MocoTextView) findViewById(R.id.messaging_tab_block_text);
		lv = (ListView) findViewById(R.id.message_list);
		// Resource 0 is passed because rows are inflated in getView rather than by ArrayAdapter.
		adapter = new MessageAdapter(mActivity, 0);
		lv.setAdapter(adapter);
		tvTitle = (MocoTextView) findViewById(R.id.messaging_tvUsername);
		etMessage = (EditText) findViewById(R.id.messaging_etMessage);
		tvLoadMore = (MocoTextView) findViewById(R.id.messaging_tvLoadMore);
		tvLoadMore.setOnClickListener(this);
		btnSend = (MocoButton) findViewById(R.id.messaging_btnSend);
		btnSend.setOnClickListener(this);

	}

	void setContent() {
		// Falls back to a fixed label when the user has no name.
		tvTitle.setText(user.getName() == null ? "Moco User" : user.getName());

	}

	public void back(View v) {
		finish();
	}

	/**
	 * JsonObjectRequest with a non-null body is sent by Volley as POST, so the token and recipient
	 * travel both in the query string and in the JSON body.
	 */
	public void hasBlockOrReport(final int i) {
		JSONObject params = new JSONObject();
		try {
			params.put("access_token", app.getSharedPreferences().getString("access_token", ""));
			params.put("recipient_type", "User");
			params.put("recipient_key", user.getId());
			if (i == HAS_BLOCK) {
				params.put("block_type", "Message");
			} else {
				params.put("report_type", "Message");
			}
		} catch (JSONException e) {
			e.printStackTrace();

			return;
		}
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				ResponseParser r = new ResponseParser(mActivity, response);
				try {
					if (r.getMeta().getInt("code") != API.RESPONSE.SUCCESS) {
						return;
					}

					if (i == HAS_BLOCK) {
						// Only a data string equal to "true", ignoring case, counts as blocked;
						// any other text clears the flag.
						isBlocked = r.getDataString().equalsIgnoreCase("true") ? true : false;
						if (isBlocked) {
							// The inactive icon and grey label show that the action is already
							// done.
							ibBlock.setImageDrawable(getResources().getDrawable(
									R.drawable.ic_block_inactive_41));
							tvBlock.setText(getString(R.string.blocked));
							tvBlock.setTextColor(getResources().getColor(R.color.grey));
						} else {
							ibBlock.setImageDrawable(getResources().getDrawable(
									R.drawable.ic_block_active_39));
							tvBlock.setText(getString(R.string.block));
							tvBlock.setTextColor(getResources().getColor(R.color.black));
						}
					} else {
						isReported = r.getDataString().equalsIgnoreCase("true") ? true : false;
						if (isReported) {
							ibReport.setImageDrawable(getResources().getDrawable(
									R.drawable.ic_report_inactive_40));
							tvReport.setText(getString(R.string.reported));
							tvReport.setTextColor(getResources().getColor(R.color.grey));
						} else {
							ibReport.setImageDrawable(getResources().getDrawable(
									R.drawable.ic_report_active_38));
							tvReport.setText(getString(R.string.report));
							tvReport.setTextColor(getResources().getColor(R.color.black));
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
				// Each timeout sends the same query again; other errors are dropped and the tab
				// keeps its current look.
				if (error instanceof TimeoutError) {
					hasBlockOrReport(i);
				}
			}
		};

		String apiCall = null;
		if(i == HAS_REPORT)  apiCall = API.MESSAGE_HAS_REPORT;
		else apiCall = API.MESSAGE_HAS_BLOCK;

		JsonObjectRequest r = new JsonObjectRequest(app.getBaseUrl()+apiCall
				+ "?access_token=" + app.getToken() + "&recipient_type=User&recipient_key="
				+ user.getId(), params, listener, errorListener);
		app.log(this, r.getUrl());
		app.log(this, params.toString());
		app.getRequestQueue().add(r);
	}

	/**
	 * The tapped view's id picks the action: messaging_block posts block or unblock depending on
	 * isBlocked, and any other id posts a report.
	 */
	public void blockOrReport(View v) {
		final int id = v.getId();
		JSONObject params = new JSONObject();
		try {
			params.put("access_token", app.getToken());
			params.put("recipient_type", "User");
			params.put("recipient_key", user.getId());
			if (id == R.id.messaging_block) {
				params.put("block_type", "Message");
			} else {
				params.put("report_type", "Message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		String apiCall = null;
		if(id == R.id.messaging_block) {
			if(isBlocked) apiCall = API.MESSAGE_UNBLOCK_USER_POST;
			else apiCall = API.MESSAGE_BLOCK_POST;
		}
		else apiCall = API.MESSAGE_REPORT_POST;


		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				ResponseParser r = new ResponseParser(mActivity, response);
				try {
					if (r.getMeta().getInt("code") != API.RESPONSE.SUCCESS) {
						return;
					}
					// Status is queried again instead of flipping the flags locally, so the tabs
					// always show the server's view.
					if (id == R.id.messaging_block) {
						hasBlockOrReport(HAS_BLOCK);
						app.reportEvent("User", "Block", String.valueOf(app.getActiveUser().getId()), 0L);
					} else {
						hasBlockOrReport(HAS_REPORT);
						app.reportEvent("User", "Report", String.valueOf(app.getActiveUser().getId()), 0L);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				app.longToast(app.getVolleyError(error));
			}
		};

		JsonObjectRequest r = new JsonObjectRequest(app.getBaseUrl()+apiCall, params,
				listener, errorListener);
		app.log(this, r.getUrl());
		app.log(this, params.toString());
		app.getRequestQueue().add(r);
	}

	/**
	 * Only the sender id is set, which is enough for getItemViewType to match the active user and
	 * pick the "me" layout.
	 */
	MessageItem generateMessageFromMe(String message) {
		MessageItem pendingItem = new MessageItem();
		User sender = new User();
		sender.setId(app.getActiveUser().getId());
		pendingItem.setSender(sender);
		pendingItem.setRecipient(user);
		Message messageObject = new Message();
		messageObject.setElapsedTime("just now");
		messageObject.setRecipiendId(user.getId());
		messageObject.setSenderId(app.getActiveUser().getId());
		messageObject.setMessage(message);
		pendingItem.setMessage(messageObject);
		return pendingItem;
	}

	/**
	 * The input is cleared and the row shown before the request, so a failure has to restore the
	 * text and remove the row.
	 */
	void sendMessage(final String message) {
		etMessage.setText("");
		final MessageItem pendingItem = generateMessageFromMe(message);
		// The current time in milliseconds is a temporary id; replace finds the row by it, and two
		// sends in the same millisecond would share it, with the first match updated.
		final long randomId = System.currentTimeMillis();
		pendingItem.getMessage().setId(randomId);
		adapter.add(pendingItem);
		lv.smoothScrollToPosition(adapter.getCount() - 1);

		JSONObject param = new JSONObject();
		try {
			param.put("access_token", app.getSharedPreferences().getString("access_token", ""));
			param.put("recipient_id", user.getId());
			param.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				ResponseParser r = new ResponseParser(mActivity, response);
				try {
					if (r.getMeta().getInt("code") == API.RESPONSE.SUCCESS) {
						// Only the Message inside the pending item is swapped, so its sender and
						// recipient objects stay.
						MessageItem item = MessageItem.parse(r.getDataObject());
						adapter.replace(randomId, item.getMessage());

					} else {
						// On a non-success code the text returns to the input for resending and
						// the raw response is shown.
						etMessage.setText(message);
						adapter.remove(pendingItem);
						app.shortToast(response.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				etMessage.setText(message);
				adapter.remove(pendingItem);
				app.longToast(app.getVolleyError(error));
			}
		};

		JsonObjectRequest r = new JsonObjectRequest(app.getBaseUrl()+API.MESSAGE_SEND_POST,
				param, listener, errorListener);
		app.log(this, r.getUrl());
		app.log(this, param.toString());
		app.getRequestQueue().add(r);

	}

	/**
	 * The file name joins the stored email, the other user's id and the app version, e.g. email
	 * "x" and id 42 give ".x_conversation_42_" + APP_VERSION + ".txt"; a null read (no cached page
	 * yet) leaves the list empty.
	 */
	void getConversationFromSDCard() {
		String jsonContent = null;
		String email = app.getSharedPreferences().getString("email", "");
		jsonContent = app.readText("." + email + "_conversation_" + user.getId() +
				 "_" + app.APP_VERSION + ".txt");
		if (jsonContent != null) {
			try {
				JSONObject response = new JSONObject(jsonContent);
				ResponseParser r = new ResponseParser(mActivity, response);
				populateData(r);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Used both for the first load and for earlier pages; each call requests page currentPage + 1.
	 */
	void getConversation() {

		// The cache is read only when the list is empty, and the paging reset afterwards overrides
		// what populateData took from the cached reply, so the request still asks for page 1.
		if(adapter.isEmpty()) {
			getConversationFromSDCard();
			hasLoadFromSDCard = true;
			numPages = 0;
			currentPage = 0;
		}

		isLoading = true;
		if (currentPage > 0) {
			adapter.getCount();
		}
		// The label shows progress until populateData or the error callback sets it back.
		tvLoadMore.setText(getString(R.string.loading_earlier_messages));
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {

				ResponseParser r = new ResponseParser(mActivity, response);
				boolean success = false;

				try {
					success = (r.getMeta().getInt("code") == API.RESPONSE.SUCCESS);

					if (success) {
						// A success without a "data" object shows the data string as a toast and
						// adds nothing.
						if(response.optJSONObject("data") != null) {

							if(hasLoadFromSDCard) {
								hasLoadFromSDCard = false;
								adapter.clear();
							}

							// Only page 1 is stored, overwriting the previous copy, so the cache
							// always holds the newest messages.
							if (r.getCurrentPage() == 1) {
								app.copyToFilesDir("." + app.getSharedPreferences().getString("email","")
										+ "_conversation_" + user.getId() + "_" +
										app.APP_VERSION + ".txt", response.toString());
							}
							populateData(r);
						}
						else {
							app.shortToast(r.getDataString());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs on success and on failure, so the button is re-enabled and the list jumps
				// to the last row either way.
				isLoading = false;
				lv.smoothScrollToPosition(adapter.getCount() - 1);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				isLoading = false;
				// The visibility check uses currentPage before the decrement below.
				tvLoadMore.setText(getString(R.string.click_to_load_earlier_message));
				if(currentPage < numPages) tvLoadMore.setVisibility(View.VISIBLE);
				else tvLoadMore.setVisibility(View.GONE);

				// Undoes the pre-increment in the URL, so a retry after a timeout asks for the
				// same page; timeouts retry with no limit, other errors show a toast.
				currentPage--;
				if (error instanceof TimeoutError) {
					getConversation();
				} else {
					app.longToast(app.getVolleyError(error));
				}
			}
		};

		JsonObjectRequest r = new JsonObjectRequest(app.getBaseUrl()+API.MESSAGE_CONVERSATION_GET
				+ "?access_token="
				+ app.getSharedPreferences().getString("access_token", "") + "&sender_id="
				+ user.getId() + "&per_page=" + app.PER_PAGE + "&page=" + (++currentPage), null,
				listener, errorListener);
		app.log(this, r.getUrl());
		app.getRequestQueue().add(r);
	}

	/**
	 * Items are inserted at index i, so a page keeps its own order and sits above rows already
	 * shown; e.g. three items of page 2 go to positions 0, 1 and 2, ahead of page 1.
	 */
	void populateData(ResponseParser r) {
		currentPage = r.getCurrentPage();
		numPages = r.getNumPages();
		for (int i = 0; i < r.getDataDataArray().length(); i++) {
			MessageItem item;
			try {
				item = MessageItem.parse(r.getDataDataArray().getJSONObject(i));
				adapter.insert(item, i);
			} catch (JSONException e) {
				// malformed items are skipped
			}
		}
		tvLoadMore.setText(getString(R.string.click_to_load_earlier_message));
		// Only a first page scrolls here; earlier pages leave the list where it is.
		if(currentPage == numPages && currentPage == 1)
			lv.smoothScrollToPosition(adapter.getCount() - 1);
		// The load-more label stays visible while pages remain, e.g. page 1 of 3 shows it and page
		// 3 of 3 hides it.
		if (currentPage < numPages) {
			tvLoadMore.setVisibility(View.VISIBLE);
			if(currentPage == 1)
				lv.smoothScrollToPosition(adapter.getCount() - 1);
		} else {
			tvLoadMore.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.messaging_btnSend:
			String message = etMessage.getText().toString();
			if (message.length() > 0) {
				sendMessage(message);
			}
			break;
		case R.id.messaging_tvLoadMore:
			loadMore();
			break;
		}
	}

	/**
	 * Posted to the UI thread because the timer calls it from its own thread; with the list
	 * cleared, getConversation reads the cache again before asking for page 1.
	 */
	void reload() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				clear();
				getConversation();
			}
		});
	}

	/**
	 * Resets paging so the next getConversation starts from page 1.
	 */
	void clear() {
		adapter.clear();
		currentPage = 0;
		numPages = 0;
		tvLoadMore.setVisibility(View.GONE);
	}

	@Override
	public void onClose() {
		app.showLandingPage(mActivity);
	}

	/**
	 * One row per MessageItem, using two layouts chosen by whether the sender is the active user.
	 */
	class MessageAdapter extends ArrayAdapter<MessageItem> {

		Holder holder;
		int TYPE_FROM_ME = 0;
		int TYPE_FROM_FRIEND = 1;
		Context context;

		public MessageAdapter(Context context, int resource) {
			super(context, resource);
			this.context = context;
		}

		@Override
		public int getViewTypeCount() {
			// Two types let ListView recycle a row only into a row of the same layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			MessageItem item = getItem(position);
			// Ids are compared with ==, so the rule holds as long as getId returns a primitive.
			if (item.getSender().getId() == app.getActiveUser().getId()) {
				return TYPE_FROM_ME;
			} else {
				return TYPE_FROM_FRIEND;
			}
		}

		/**
		 * Changes only the first row whose message id matches; with no match nothing changes but
		 * the list is still redrawn.
		 */
		public void replace(long oldID, Message newMessage) {
			MessageItem item;
			for (int i = 0; i < getCount(); i++) {
				item = getItem(i);
				if (item.getMessage().getId() == oldID) {
					item.setMessage(newMessage);
					break;
				}
			}

			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MessageItem item = getItem(position);
			int type = getItemViewType(position);

			app.log(this, "POST " + position + " / " + type);
			app.log(this, item.getMessage().getSenderId() + " / " + app.getActiveUser().getId());

			// A new row gets a Holder; only the friend layout fills ivAvatar, so avatars load only
			// on friend rows.
			if (convertView == null) {
				holder = new Holder();
				switch (type) {
				case 0:
					convertView = LayoutInflater.from(mActivity).inflate(
							R.layout.conversation_adapter_to, null);

					break;

				case 1:
					convertView = LayoutInflater.from(mActivity).inflate(
							R.layout.conversation_adapter_from, null);
					holder.ivAvatar = (ImageView) convertView
							.findViewById(R.id.conversation_adapter_ivAvatar);
					break;
				}
				holder.tvMessage = (MocoTextView) convertView
						.findViewById(R.id.conversation_adapter_tvMessage);
				holder.tvTime = (MocoTextView) convertView
						.findViewById(R.id.conversation_adapter_tvTime);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			String url = item.getSender().getAvatar();
			if (holder.ivAvatar != null) {
				app.getUniversalImageLoader().displayImage(url, holder.ivAvatar,
						app.getCircleDisplayOption(app.USER_AVATAR), app.getFirstAnimationDisplay());
			}

			// assign to holder
			String messageString = item.getMessage().getMessage();
			// Two-character backslash-n sequences in the text become HTML line breaks before the
			// text is rendered as HTML.
			if (messageString.contains("\\n")) {
				messageString = messageString.replace("\\n", "<br/>");
			}
			holder.tvMessage.setText(Html.fromHtml(messageString));
			long timeLong = item.getMessage().getCreated();
			// The created time is turned into a relative label by the app.
			holder.tvTime.setText(app.getInterval(timeLong));

			return convertView;
		}

		/**
		 * Returns the count after adding, i.e. the new row's position plus one.
		 */
		int addMessageItem(MessageItem item) {
			add(item);
			return getCount();
		}

	}

	/**
	 * Caches the row's child views in the row's tag so findViewById runs once per inflated row.
	 */
	class Holder {
		ImageView ivAvatar;
		MocoTextView tvMessage;
		MocoTextView tvTime;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Only logs positions; no paging is triggered from scrolling.
		app.log(this, firstVisibleItem + " ; " + visibleItemCount + " : " + totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Does nothing while a request is running or when the last page is already loaded.
	 */
	void loadMore() {
		if (!isLoading && currentPage < numPages) {
			app.log(this, "LOADING PAGE / CURRENT " + currentPage);
			getConversation();
		}
	}

	/**
	 * Cancels any earlier timer first, then reloads after 60 seconds and every 10 seconds after
	 * that.
	 */
	void startTimer() {
		if (timer != null) {
			timer.cancel();
		}

		timer = new Timer();

		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				reload();
			}
		}, 60000L, 10000L);
	}
	
	/**
	 * The cancelled timer is kept in the field; startTimer replaces it anyway.
	 */
	void stopTimer(){
		if(timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.reportScreen("User.Messaging");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The connection is set up on a pool thread, off the main thread; the event name is the other
	 * user's id, a hyphen and the active user's id, e.g. "42-7", and the base URL comes from the
	 * ipusnas.push system property with a local default.
	 */
	void subscribeMessage() {
		Executor mExecutor = Executors.newCachedThreadPool();
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				int senderID = app.getActiveUser().getId();
				int recipeintId = user.getId();
				URI uri;

				try {
					uri = new URI(
							System.getProperty("ipusnas.push", "http://localhost:8080/") + "subscribe?events="
									+ recipeintId + "-" + senderID);

					app.log(this, uri.toString());
					// eventSource is assigned on the pool thread, so onDestroy closes it only if
					// this line has run by then.
					eventSource = new EventSource(uri,
							MessagingActivity.this);
					eventSource.connect();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Stops the reload timer and closes the event stream so neither keeps calling back into a
		// destroyed activity.
		super.onDestroy();
		stopTimer();
		if (eventSource != null)
			eventSource.close();
	}

	@Override
	public void onConnect() throws Exception {
		app.log(this, "CONNECT");
	}

	@Override
	public void onMessage(String event, MessageEvent m) throws Exception {
		EventSourceParser e = new EventSourceParser(m.data);
		String data = e.getDefaultMessage();
		final MessageItem item = new MessageItem();
		item.setSender(user);
		User recipient = new User();
		recipient.setId(app.getActiveUser().getId());
		item.setRecipient(recipient);
		Message messageObject = new Message();
		messageObject.setElapsedTime("just now");
		messageObject.setSenderId(user.getId());
		messageObject.setRecipiendId(app.getActiveUser().getId());
		messageObject.setMessage(data);
		item.setMessage(messageObject);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapter.addMessageItem(item);

				// Scrolls to the new last row once it has been added.
				lv.smoothScrollToPosition(lv.getCount() - 1);
			}
		});
	}

	@Override
	public void onError(Throwable t) {
		app.log(this, t.toString());

	}

	@Override
	public void onNetworkConnectionChanged(boolean connected) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When the keyboard hides, the list jumps back to the newest message.
		if(newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
			if(adapter != null) {
				lv.smoothScrollToPosition(adapter.getCount() -1 );
			}
		}
	}

}
