/*
 * Lets the user pick people from a paged list and either recommend a book to them or transfer
 * points to one of them, depending on the mode in the launching intent. onCreate reads the mode
 * and loads the first page of people the active user follows. Pressing Enter in the search box
 * clears the list and switches to a global people search, and the adapter's load-more callback
 * fetches the next page of whichever source is active. Selections are mirrored into recipients,
 * and send opens a message screen or a point chooser. onActivityResult then posts the
 * recommendation or gift. currentPage, totalResult, searchMode, query and isLoading are shared by
 * both fetch paths and by populateUser.
 */
package mam.reader.ipusnas.bookdetail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Arrays;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.UserAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.balance.ChoosePointActivity;
import mam.reader.ipusnas.fragment.AlertDialogFragment;
import mam.reader.ipusnas.fragment.SucceedDialogFragment2;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.util.ResponseParser2;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoEditText;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class SendThingToFriends extends FragmentActivity implements UserAdapter.UserAdapterListener, View.OnKeyListener, AlertDialogFragment.AlertDialogFragmentListener, SucceedDialogFragment2.SucceedDialogFragmentListener {

	/**
	 * Values for the sendWhat extra; any value other than SEND_BOOK_RECOMMENDATION is treated as a
	 * point transfer. REQUEST_CHOOSE_VOUCHER is the request code for ChoosePointActivity.
	 */
	public static int SEND_BOOK_RECOMMENDATION = 1, SEND_VOUCHER = 2, REQUEST_CHOOSE_VOUCHER = 3;
	static int ADD_RECOMMENDATION_MESSAGE = 100;
	public static String
	BUNDLE_PARAMS_SEND_WHAT = "sendWhat";
	public static String
	BUNDLE_PARAMS_CURRENT_POINT = "currentPoint",
	BUNDLE_PARAMS_BOOK_ITEM = "bookItem",
	BUNDLE_PARAMS_USERNAME = "username";
	/**
	 * searchMode decides which request onLoadMore repeats and which response format populateUser
	 * parses; isLoading stops a second page request while one is in flight.
	 */
	boolean searchMode, isLoading;
	/**
	 * currentPage is incremented while each request URL is built, so with 0 the first request asks
	 * for page 1; totalResult is the upper bound that onLoadMore compares the adapter count
	 * against.
	 */
	int currentPage, totalResult, sendWhat, currentPoint;
	String query;
	/**
	 * In point-transfer mode this holds at most one user, because onUserAdapterAdd clears it
	 * before adding.
	 */
	ArrayList<User> recipients = new ArrayList<User>();
	MocoTextView tvTitle, tvLoadMore;
	MocoButton btnSend;
	BookItem bookItem;
	MocoEditText etSearch;
	AksaramayaApp app;
	ProgressBar progressBar;
	UserAdapter adapter;
	ListView lvPeople;
	FragmentActivity mContext;
	
	@Override
	protected void onCreate(Bundle idetek) {
		super.onCreate(idetek);
		setContentView(R.layout.recommend);
		
		app = (AksaramayaApp) getApplication();
		mContext = this;
		tvTitle = (MocoTextView) findViewById(R.id.send_thing_to_friends_tvTitle);
		btnSend = (MocoButton) findViewById(R.id.send_thing_to_friends_btnSend);
		etSearch = (MocoEditText) findViewById(R.id.send_thing_to_friends_etSearch);
		progressBar = (ProgressBar) findViewById(R.id.send_thing_to_friends_progress);
		lvPeople = (ListView) findViewById(R.id.send_thing_to_friends_lvPeople);
		adapter = new UserAdapter(this, R.layout.user_adapter);
		lvPeople.setAdapter(adapter);
		etSearch.setOnKeyListener(this);
		tvLoadMore = (MocoTextView) findViewById(R.id.send_thing_to_friends_tvLoadMore);

		btnSend.setText(getResources().getString(R.string.send));
		
		// getExtras() is dereferenced directly, so the launching intent must carry extras.
		sendWhat = getIntent().getExtras().getInt(BUNDLE_PARAMS_SEND_WHAT);
		if(sendWhat == SEND_BOOK_RECOMMENDATION) {
			tvTitle.setText(getResources().getString(R.string.recommend));
			bookItem = getIntent().getExtras().getParcelable(BUNDLE_PARAMS_BOOK_ITEM);
		} else {
			adapter.showEmail(true);
			tvTitle.setText(getString(R.string.transfer_point));
			currentPoint = getIntent().getExtras().getInt(BUNDLE_PARAMS_CURRENT_POINT);
		}
		
		getFollowing();
	}
	
	/**
	 * Needs at least one selected recipient; no request is made here, only after the launched
	 * screen returns to onActivityResult.
	 */
	public void send(View v) {
		if(recipients.size() == 0) {
			app.shortToast(getResources().getString(R.string.select_one_receiver));
		} else {
			if(sendWhat == SEND_BOOK_RECOMMENDATION) {
				addMessage();
			} else {
				choosePoint();
			}
		}
	}
	/**
	 * The selected names go out as the "users" string array, and the reply comes back under
	 * ADD_RECOMMENDATION_MESSAGE.
	 */
	void addMessage() {
		Intent intent = new Intent(this, AddRecommendationMessage.class);
		String[] users = new String[recipients.size()];
		for (int i = 0; i < recipients.size(); i++) {
			users[i] = recipients.get(i).getName();
		}
		intent.putExtra("users", users);
		startActivityForResult(intent, ADD_RECOMMENDATION_MESSAGE);
	}
	/**
	 * Only the first recipient is passed, matching the single-selection rule kept in this mode.
	 */
	public void choosePoint() {
		Intent intent = new Intent(this, ChoosePointActivity.class);
		intent.putExtra(BUNDLE_PARAMS_CURRENT_POINT, currentPoint);
		intent.putExtra(BUNDLE_PARAMS_USERNAME, recipients.get(0).getName());
		startActivityForResult(intent, REQUEST_CHOOSE_VOUCHER);
	}
	
	public void back(View v) {
		finish();
	}
	
	
	/**
	 * Resets searchMode and query so that later load-more calls keep paging the following list
	 * rather than the last search.
	 */
	void getFollowing() {
		searchMode = false;
		query = null;
		isLoading = true;
		// A full spinner is shown for the first page or an empty list, and the load-more footer
		// for later pages.
		if(currentPage > 0 && adapter.getCount() > 0) {
			tvLoadMore.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				isLoading = false;
				progressBar.setVisibility(View.GONE);
				tvLoadMore.setVisibility(View.GONE);
				populateUser(response);
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				isLoading = false;
				progressBar.setVisibility(View.GONE);
				tvLoadMore.setVisibility(View.GONE);
				// Undoes the increment made when the URL was built, so the retry asks for the same
				// page again: a failed page 2 sets currentPage back to 1, and the next request
				// builds page=2.
				currentPage --;
				// Timeouts are retried at once; other errors only show a toast.
				if(error instanceof TimeoutError) {
					getFollowing();
				} else {
					app.longToast(app.getVolleyError(error));
				}
			}
		};
		
		JsonObjectRequest request = new JsonObjectRequest(
				app.getBaseUrl() + API.USER_FOLLOWING_GET +
				"?access_token=" + app.getSharedPreferences().getString("access_token", "") +
				"&client_id=" + app.getClientId() +
				"&user_id=" + app.getActiveUser().getId() +
				"&per_page=" + app.PER_PAGE +
				"&page=" + (++currentPage),
				null, listener, errorListener);
		app.getRequestQueue().add(request);
	}
	
	/**
	 * Sends one recommendation of bookId to all users. The ids go as a single string from
	 * Arrays.toString, so ids 4 and 9 become "[4, 9]".
	 */
	public void recommendBooks(ArrayList<User> users, long bookId, String message) {
		JSONObject data = new JSONObject();
		
		int[] userIds = new int[users.size()];
		int i = 0;
		for (User user : users) {
			userIds[i++] = user.getId();
		}
		
		try {
			data.put("access_token", app.getSharedPreferences().getString("access_token", ""));
			data.put("recipient_type", "User");
			app.log(this, "ids " + userIds);
			data.put("recipient_ids", Arrays.toString(userIds));
			data.put("object_type", "Book");
			data.put("object_key", bookId);
			data.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				ResponseParser parser = new ResponseParser(mContext, response);
				
				// On success the dialog's close finishes this activity through
				// onCloseSucceedDialog; on failure the alert uses click code 1, which
				// onAlertDialogAction does not act on.
				if(parser.check()) {
					app.showSucceedDialog2(mContext,
							getResources().getString(R.string.succes),
							getResources().getString(R.string.success_recommend_this_book));
					// bookItem is set only in recommendation mode, the only mode that reaches this
					// request.
					app.reportEvent("Book", "Recommend", bookItem.getBook().getTitle(), 0);
				} else {
					app.showAlertDialog(mContext, SendThingToFriends.this, 1,
							getResources().getString(R.string.failed),
							getResources().getString(R.string.recommendation_not_send),
							getResources().getString(R.string.try_again));
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				app.longToast(app.getVolleyError(error));
			}
		};
		

		JsonObjectRequest request = new JsonObjectRequest(
				app.getBaseUrl() + API.BOOK_RECOMMEND_POST, data, listener, errorListener);
		
		app.log(this, request.getUrl());
		
		app.getRequestQueue().add(request);
	}
	
	@Override
	public void onUserAdapterAdd(int position) {
		// Recommendation mode allows many recipients. Transfer mode first unmarks every loaded
		// user and empties recipients, so only the tapped user stays selected.
		if(sendWhat == SEND_BOOK_RECOMMENDATION) {
			adapter.getItem(position).setAdded(true);
			recipients.add(adapter.getItem(position));
		} else {
			for (int i = 0; i < adapter.getCount(); i++) {
				adapter.getItem(i).setAdded(false);
			}
			recipients.clear();
			adapter.getItem(position).setAdded(true);
			recipients.add(adapter.getItem(position));
		}
		for (User user : recipients) {
			app.log(this, user.getName());
		}
		adapter.notifyDataSetChanged();
		
	}

	@Override
	public void onUserAdapterRemoved(int position) {
		// ArrayList.remove(Object) matches by equals, so the adapter item must equal the stored
		// user for it to be dropped.
		recipients.remove(adapter.getItem(position));
		adapter.getItem(position).setAdded(false);
		for (User user : recipients) {
			app.log(this, user.getName());
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Reacts only to Enter key-down in the search field; returning true consumes the key.
		if(v.getId() == R.id.send_thing_to_friends_etSearch
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_ENTER) {
			// Paging and selection are reset so the new list starts at page 1; empty text returns
			// to the following list.
			clear();
			if(etSearch.getText().toString().length() == 0) {
				getFollowing();
			} else {
				search(etSearch.getText().toString());
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Uses the same paging scheme as getFollowing against the global search. query is stored only
	 * when a response arrives, so load-more repeats the last query that returned.
	 */
	void search(final String query) {
		searchMode = true;
		isLoading = true;
		if(currentPage > 0 && adapter.getCount() > 0) {
			tvLoadMore.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				SendThingToFriends.this.query = query;
				isLoading = false;
				tvLoadMore.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				populateUser(response);
				
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isLoading = false;
				tvLoadMore.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				currentPage --;
				if(error instanceof TimeoutError) {
					search(query);
				} else {
					app.longToast(app.getVolleyError(error));
				}
			}
		};
		
		JsonObjectRequest request = new JsonObjectRequest(
				getUrl() +
				"&q=" + Uri.encode(query) +
				"&page=" + (++currentPage) +
				"&per_pages=" + app.PER_PAGE
				, null, listener, errorListener);
		app.log(this, request.getUrl());
		app.getRequestQueue().add(request);
	}
	
	/**
	 * app.isOffline picks the endpoint; search appends its parameters with "&" directly onto the
	 * returned string.
	 */
	String getUrl() {
		if(app.isOffline()) {
			return API.DLS_SEARCH_GLOBAL_PEOPLE;
		} else {
			return API.SEARCH_GLOBAL_PEOPLE;
		}
	}
	
	/**
	 * searchMode is read when the response arrives. Following responses are walked with
	 * ResponseParser's offset and per-page count; search responses use ResponseParser2, whose
	 * entries wrap the user under "data".
	 */
	void populateUser(JSONObject response) {
		app.log(this, response.toString());
		
		if(!searchMode) {
			ResponseParser parser = new ResponseParser(mContext, response);
			try {
				if(parser.getMeta().getInt("code") == API.RESPONSE.SUCCESS) {
					if(response.optJSONObject("data") != null) {
						currentPage = parser.getCurrentPage();
						// The total is taken only from page 1, so later pages keep the decrements
						// made for non-user entries.
						if(currentPage == 1) {
							totalResult = parser.getTotalResult();
						}
						
						for (int i = parser.getOffset(); i < parser.getOffset() + parser.getCurrentPageResult(); i++) {
							try {
								JSONObject object = parser.getDataDataArray().getJSONObject(i);
								// Non-User entries are skipped but lower totalResult and are
								// recorded via addNotCount, so onLoadMore's count check can still
								// end. For example, 20 results with 2 non-users leave totalResult
								// at 18.
								if(object.getString("type").equalsIgnoreCase("User")) {
									adapter.add(User.parse(object));
								} else {
									totalResult--;
									adapter.addNotCount();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						// A success code without a data object shows the data string as a toast.
						app.shortToast(parser.getDataString());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ResponseParser2 newParser = new ResponseParser2(response);
			if(newParser.getDataArray() != null) {
				currentPage = newParser.getPage();
				totalResult = newParser.getResult();
					
				for (int i = 0; i < newParser.getDataArray().length(); i++) {
					try {
						adapter.add(User.parse(newParser.getDataArray().getJSONObject(i).getJSONObject("data")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	

	/**
	 * Ignored while a request is in flight or once the adapter holds totalResult items.
	 */
	@Override
	public void onLoadMore() {
		if(!isLoading && adapter.getCount() < totalResult) {
			if(searchMode) {
				search(query);
			} else {
				getFollowing();
			}
		}
	}
	
	/**
	 * Replaces recipients with a new empty list and empties the adapter, so earlier selections are
	 * dropped with the old results.
	 */
	void clear() {
		recipients = new ArrayList<User>();
		adapter.clear();
		currentPage = 0;
		totalResult = 0;
	}

	/**
	 * arg0 is the request code, arg1 the result code and arg2 the returned intent. A chosen
	 * voucher is sent to the first recipient. A confirmed message falls back to a default text
	 * when no "message" extra is returned.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		if(arg0 == REQUEST_CHOOSE_VOUCHER) {
			if(arg1 == RESULT_OK) {
				if(arg2.hasExtra("voucher")) {
					User user = recipients.get(0);
					sendGift(user.getId(), arg2.getIntExtra("voucher", 0));
				}
			}
		} else if (arg0 == ADD_RECOMMENDATION_MESSAGE) {
			if(arg1 == RESULT_OK) {
				String message = "I recommend you this book";
				if(arg2.hasExtra("message")) {
					message = arg2.getStringExtra("message");
				}
				recommendBooks(recipients, bookItem.getBook().getId(), message);
			}
		}
	}
	
	/**
	 * On a success code the activity finishes with RESULT_OK; other codes and network errors are
	 * only logged, and the screen stays open.
	 */
	void sendGift(long userId, int balance) {
		JSONObject object = new JSONObject();
		try {
			object.put("client_id", app.getClientId());
			object.put("client_secret", app.getClientSecret());
			object.put("access_token", app.getToken());
			object.put("balance", balance);
			object.put("user_id", userId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				ResponseParser parser = new ResponseParser(mContext, response);
				try {
					if(parser.getMeta().getInt("code") == API.RESPONSE.SUCCESS) {
						setResult(Activity.RESULT_OK);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		};
		
		JsonObjectRequest request = new JsonObjectRequest(
				app.getBaseUrl() + API.SEND_GIFT_POST, object, listener, errorListener);
		
		app.log(this, request.getUrl());
		app.getRequestQueue().add(request);
	}
	@Override
	public void onAlertDialogAction(int clickCode) {
		
	}

	/**
	 * The success dialog after a recommendation ends this screen.
	 */
	@Override
	public void onCloseSucceedDialog() {
		finish();
	}

}
