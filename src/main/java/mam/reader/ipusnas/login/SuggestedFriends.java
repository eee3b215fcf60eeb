/*
 * Loads suggested users into a list when the screen opens, and lets the user follow or unfollow
 * each one. Both the load and the follow calls go through the app's shared Volley queue and are
 * authenticated with the app token. A follow change shows in the list at once through the user's
 * added flag. It is reverted if the reply fails the parser check or the request itself errors.
 */
package mam.reader.ipusnas.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.UserAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.util.ResponseParser;

/** After sign-up: people the user may want to follow. */
public class SuggestedFriends extends Activity implements UserAdapter.UserAdapterListener {
	AksaramayaApp app;
	/**
	 * Holds the User objects shown in the list. The follow callbacks look users up here by
	 * position.
	 */
	UserAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggested_friends);
		app = (AksaramayaApp) getApplication();
		adapter = new UserAdapter(this, R.layout.user_adapter);
		((ListView) findViewById(R.id.suggested_friends_lv)).setAdapter(adapter);
		getSuggestions();
	}

	/**
	 * Fetches suggestions with the client id and access token as query parameters. Each entry of
	 * the reply's data array is parsed into a User and appended to the adapter.
	 */
	void getSuggestions() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ResponseParser parser = new ResponseParser(SuggestedFriends.this, response);
				// When the reply fails the check, the server's error message is shown as a toast
				// and the list stays empty.
				if (parser.check()) {
					try {
						JSONArray users = parser.getDataArray();
						for (int i = 0; i < users.length(); i++) {
							adapter.add(User.parse(users.getJSONObject(i)));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					app.shortToast(parser.getErrorMessageString());
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				app.shortToast(app.getVolleyError(error));
			}
		};
		// A null body makes this JsonObjectRequest a GET.
		JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl() + API.SUGGESTED_FRIENDS_GET
				+ "?client_id=" + app.getClientId() + "&access_token=" + app.getToken(), null, listener, errorListener);
		app.log(this, request.getUrl());
		app.getRequestQueue().add(request);
	}

	/**
	 * Changes the flag on the adapter's own User object, then redraws the list so the row reflects
	 * it.
	 */
	void setAdded(User user, boolean added) {
		user.setAdded(added);
		adapter.notifyDataSetChanged();
	}

	// shown as followed at once, turned back if the server refuses
	void follow(final User user, final boolean follow) {
		// The row flips before the request is sent. The listeners restore it with !follow.
		setAdded(user, follow);
		JSONObject params = new JSONObject();
		try {
			params.put("access_token", app.getToken());
			// The body names a User as recipient, keyed by the user's id.
			params.put("recipient_type", "User");
			params.put("recipient_key", user.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The parser check decides success. On failure the earlier optimistic change is
				// undone.
				if (!new ResponseParser(SuggestedFriends.this, response).check()) setAdded(user, !follow);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or HTTP errors undo the change silently, without a toast.
				setAdded(user, !follow);
			}
		};
		// The body is non-null, so this is a POST. The endpoint is chosen by the follow flag.
		JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl()
				+ (follow ? API.USER_FOLLOWING_FOLLOW_POST : API.USER_FOLLOWING_UNFOLLOW_POST), params, listener, errorListener);
		app.getRequestQueue().add(request);
	}

	@Override
	public void onUserAdapterAdd(int position) {
		// The position indexes the adapter, so the user changed is the one in that row.
		follow(adapter.getItem(position), true);
	}

	@Override
	public void onUserAdapterRemoved(int position) {
		follow(adapter.getItem(position), false);
	}

	/**
	 * Does nothing: suggestions come from the single request made in onCreate.
	 */
	@Override
	public void onLoadMore() {
	}

	public void done(View v) {
		finish();
	}
}
