/*
 * Shows the users who donated a book, with follow/unfollow toggles, and a button to go on and read
 * it. onAttach takes the app and the host activity, which must implement
 * ThanksDonatorDialogListener. onCreateDialog reads the "bookItem" argument, builds the list and
 * immediately requests the donators, adding each returned user to the adapter. Follow toggles
 * change the user's state at once and change it back if the server rejects the request. The read
 * button hands the book back to the host and dismisses the dialog.
 */
package mam.reader.ipusnas.donation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.UserAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThankDonatorsDialog extends DialogFragment implements UserAdapter.UserAdapterListener, View.OnClickListener{
	UserAdapter adapter;
	BookItem bookItem;
	AksaramayaApp app;
	ThanksDonatorDialogListener listener;
	
	public interface ThanksDonatorDialogListener {
		public void openBookAfterShowDonators(BookItem bookItem);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = (AksaramayaApp) activity.getApplication();
		listener = (ThanksDonatorDialogListener)activity;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Must be set before getDonators runs, because the request body uses this book's id.
		bookItem    = getArguments().getParcelable("bookItem");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.thanks_donators, null);
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.thanks_donators_header, null);
		View footer = LayoutInflater.from(getActivity()).inflate(R.layout.thanks_donators_footer, null);
		ListView donators = (ListView)view.findViewById(R.id.thanks_donators_lv);
		// Header and footer are added before setAdapter, which older Android versions require for
		// addHeaderView.
		donators.addHeaderView(header);
		donators.addFooterView(footer);
		adapter = new UserAdapter(getActivity(), R.layout.user_adapter);
		adapter.setLoadWhat(UserAdapter.LOAD_DONATORS);
		adapter.setListener(this);
		donators.setAdapter(adapter);
		MocoButton read = (MocoButton)view.findViewById(R.id.thanks_donators_btnRead);
		read.setOnClickListener(this);
		builder.setView(view);
		// The dialog opens with an empty list; rows are added when the response arrives.
		getDonators();
		return builder.create();
	}
		
	/**
	 * The list fills only on a success status. Any other status, a parse error or a network error
	 * leaves it empty and shows no message.
	 */
	void getDonators(){
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("access_token", app.getToken());
			postParam.put("book_id", bookItem.getBook().getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ResponseParser parser = new ResponseParser(getActivity(), response);
				if (parser.getStatusCode() == API.RESPONSE.SUCCESS) {
					try {
						JSONArray ja = parser.getDataObject().getJSONArray("Donator");
						if (ja.length() > 0) {
							for (int i = 0; i < ja.length(); i++) {
								User user = User.parse(ja.getJSONObject(i));
								// The adapter's add/remove toggle uses the added flag, so it is
								// synced with followed to show the current follow state.
								user.setAdded(user.isFollowed());
								adapter.add(user);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
			
		};
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, app.getBaseUrl() + API.DONATIONS_DONATOR_LIST, postParam, listener, errorListener);
		app.log(this, request.getUrl());
		app.log(this, postParam.toString());
		RequestQueue queue = app.getRequestQueue();
		queue.add(request);
	}

	@Override
	public void onUserAdapterAdd(int position) {
		follow(position);
	}

	@Override
	public void onUserAdapterRemoved(int position) {
		follow(position);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onClick(View v) {
		// The host receives the same BookItem the dialog was opened with.
		listener.openBookAfterShowDonators(bookItem);
		dismiss();
	}
	
	/**
	 * Updates the row straight away, then sends the request. For example, a user who is currently
	 * followed is set to unfollowed and the unfollow endpoint is called; if the server's check
	 * fails, the user is set back to followed.
	 */
	public void follow(int position){
		final User user = adapter.getItem(position);
		String url;
		if(user.isFollowed()){
			url = app.getBaseUrl()+API.USER_FOLLOWING_UNFOLLOW_POST;
			user.setAdded(false);
			user.setFollowed(false);
		}else{
			url = app.getBaseUrl()+API.USER_FOLLOWING_FOLLOW_POST;
			user.setAdded(true);
			user.setFollowed(true);
		}
		adapter.notifyDataSetChanged();
		
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("access_token", app.getToken());
			postParam.put("recipient_type", "User");
			postParam.put("recipient_key", user.getId());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ResponseParser parser = new ResponseParser(getActivity(), response);
				// On success the state already set in the UI is kept.
				if(parser.check()){
					
				}else{
					// revert the optimistic follow state change
					if(user.isFollowed()){
						user.setAdded(false);
						user.setFollowed(false);
					}else{
						user.setAdded(true);
						user.setFollowed(true);
					}
					adapter.notifyDataSetChanged();
				}
			}

		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error only the followed flag is inverted back.
				if(user.isFollowed()){
					user.setFollowed(false);
				}else{
					user.setFollowed(true);
				}
				adapter.notifyDataSetChanged();
			}

		};
		// This Volley constructor has no method argument and sends POST because the body is
		// non-null.
		JsonObjectRequest request = new JsonObjectRequest(url, postParam, responseListener, errorListener);
		app.log(this, request.getUrl());
		app.log(this, postParam.toString());
		RequestQueue queue = app.getRequestQueue();
		queue.add(request);
	}
}
