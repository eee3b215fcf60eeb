/*
 * Lists users, authors and libraries as MObject rows with an avatar, name, description and a
 * follow or unfollow button, and sends follow changes to the server. Tapping add or remove calls
 * follow, which flips the item's added flag at once, redraws, and posts a request through the
 * app's Volley queue; a failure reply or a network error flips the flag back. Tapping the avatar
 * opens the author, library or user detail screen, built from the MObject's key, name and image.
 * An optional MObjectAdapterListener is asked to load more when the last row of a full page is
 * drawn.
 */
package mam.reader.ipusnas.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.MObject;
import mam.reader.ipusnas.model.author.Author;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class MObjectAdapter extends ArrayAdapter<MObject> {

	/**
	 * METHOD_FOLLOW makes follow set added to true and use the follow endpoint; any other value
	 * unfollows.
	 */
	static int METHOD_FOLLOW 	= 0;
	static int METHOD_UNFOLLOW	= 1;
	
	AksaramayaApp app;
	ArrayList<MObject> mObjects;
	Holder holder;
	boolean hideButton;
	MObjectAdapterListener listener;
	
	public MObjectAdapter(Context context, int resource) {
		super(context, resource);
		// The context must be an Activity whose Application is AksaramayaApp, otherwise this cast
		// throws.
		app = (AksaramayaApp) ((Activity) context).getApplication();
		
		mObjects = new ArrayList<>();
	}
	
	public void setListener(MObjectAdapterListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.mobject_adapter, null);
			
			holder = new Holder();
			holder.ivAvatr = (ImageView) convertView.findViewById(R.id.mobject_adapter_ivPhoto);
			holder.tvUsername = (MocoTextView) convertView.findViewById(R.id.mobject_adapter_tvName);
			holder.tvDescription = (MocoTextView) convertView.findViewById(R.id.mobject_adapter_tvDescription);
			holder.ivAdd = (ImageView) convertView.findViewById(R.id.mobject_adapter_ivAdd);
			holder.ivRemove = (ImageView) convertView.findViewById(R.id.mobject_adapter_ivRemove);
			
			// The clickable children are made non-focusable so the list row can still take its own
			// item clicks.
			holder.ivAvatr.setFocusable(false);
			holder.ivAvatr.setFocusableInTouchMode(false);
			holder.ivAdd.setFocusable(false);
			holder.ivAdd.setFocusableInTouchMode(false);
			holder.ivRemove.setFocusable(false);
			holder.ivRemove.setFocusableInTouchMode(false);
			
			convertView.setTag(holder);
		}
		holder = (Holder) convertView.getTag();
		
		final MObject mObject = getItem(position);
		// Users and authors get the user-avatar display option; every other type, libraries
		// included, gets the library-logo option.
		if (mObject.getType().equals(MObject.TYPE_USER)) {
			app.getUniversalImageLoader().
							displayImage(mObject.getImage(), 
											holder.ivAvatr, 
											app.getCircleDisplayOption(AksaramayaApp.USER_AVATAR), 
											app.getFirstAnimationDisplay());
		}
		else if (mObject.getType().equals(MObject.TYPE_AUTHOR)) {
			app.getUniversalImageLoader().
							displayImage(mObject.getImage(), 
											holder.ivAvatr, 
											app.getCircleDisplayOption(AksaramayaApp.USER_AVATAR), 
											app.getFirstAnimationDisplay());			
		}
		else {
			app.getUniversalImageLoader().
							displayImage(mObject.getImage(), 
											holder.ivAvatr, 
											app.getCircleDisplayOption(AksaramayaApp.EPUSTAKA_LOGO), 
											app.getFirstAnimationDisplay());
		}
		
		holder.tvUsername.setText(mObject.getName());
		holder.tvDescription.setText(mObject.getDescription());
		
		// Both visibilities are set every time because the row may be recycled from an item in the
		// opposite state.
		if (mObject.isAdded()) {
			holder.ivAdd.setVisibility(View.GONE);
			holder.ivRemove.setVisibility(View.VISIBLE);
		}
		else {
			holder.ivAdd.setVisibility(View.VISIBLE);
			holder.ivRemove.setVisibility(View.GONE);
		}
		
		// One listener is shared by the image views and dispatches on the clicked view's id; it
		// captures this row's position and MObject.
		View.OnClickListener l = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
					case R.id.mobject_adapter_ivAdd :
						follow(METHOD_FOLLOW, position);
					break;
					case R.id.mobject_adapter_ivRemove :
						follow(METHOD_UNFOLLOW, position);
					break;
					case R.id.mobject_adapter_ivPhoto :
					case R.id.mobject_adapter_tvName :
						if (mObject.getType().equals(MObject.TYPE_AUTHOR)) {
							Author author = new Author();
							author.setId(mObject.getKey());
							author.setName(mObject.getName());
							author.setAvatar(mObject.getImage());
							
							app.openAuthorDetail((Activity) getContext(), author);
						}
						else if (mObject.getType().equals(MObject.TYPE_LIBRARY)) {
							app.openEpustakaDetail((Activity) getContext(), mObject.getELib());
						}
						else {
							User user = new User();
							// User ids are int, so the MObject key is narrowed with a cast.
							user.setId((int) mObject.getKey());
							user.setName(mObject.getName());
							user.setAvatar(mObject.getImage());
							
							app.openUserDetail((Activity) getContext(), user);
						}
					break;
				}
				
			}
		};
		
		holder.ivAdd.setOnClickListener(l);
		holder.ivAvatr.setOnClickListener(l);
		holder.ivRemove.setOnClickListener(l);
		
		// Same paging rule as elsewhere: it fires on the last row only when a listener is set and
		// the list holds at least PER_PAGE items.
		if (position == getCount() - 1 && listener != null && getCount() >= app.PER_PAGE)
			listener.onLoadMore();
		
		// no follow buttons on the signed-in user's own entry
		if (mObject.getType().equals(MObject.TYPE_USER))
			if (app != null && app.getActiveUser() != null)
				if (mObject.getKey() == app.getActiveUser().getId()) {
					// This runs after the add and remove visibilities were set above, so it
					// overrides them; it is skipped when no user is signed in.
					holder.ivAdd.setVisibility(View.GONE);
					holder.ivRemove.setVisibility(View.GONE);
				}
		return convertView;
	}

	class Holder {
		ImageView ivAvatr;
		MocoTextView tvUsername;
		MocoTextView tvDescription;
		ImageView ivAdd;
		ImageView ivRemove;
	}

	public void hideButton() {
		hideButton = true;
	}
	
	/**
	 * The captured method value decides the new flag, the endpoint and the revert, so a revert
	 * always restores the opposite of what was set here.
	 */
	public void follow(final int method, final int itemPosition) {
		final MObject mObject = getItem(itemPosition);
		// update the state right away, it is reverted if the request fails
		if (method == METHOD_FOLLOW) {
			mObject.setAdded(true);
			notifyDataSetChanged();
		}
		else {
			mObject.setAdded(false);
			notifyDataSetChanged();
		}
		
		// The body carries the stored access token (an empty string when none is stored), the
		// MObject's type as recipient_type and its key as recipient_key.
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("access_token", app.getSharedPreferences().getString("access_token", ""));
			jObj.put("recipient_type", mObject.getType());
			jObj.put("recipient_key", mObject.getKey());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		
		Response.Listener<JSONObject> l = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				try {
					JSONObject meta = response.getJSONObject("meta");
					// A reply whose meta code is not SUCCESS counts as a failure and restores the
					// previous flag; a reply without meta or code throws JSONException and leaves
					// the new flag in place.
					if (meta.getInt("code") != API.RESPONSE.SUCCESS) {
						if (method == METHOD_FOLLOW)
							mObject.setAdded(false);
						else 
							mObject.setAdded(true);
						
						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
		
		// A Volley error, such as a network failure or an HTTP error status, reverts the flag the
		// same way as a failure code.
		Response.ErrorListener el = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				app.log(this, error.toString());
				if (method == METHOD_FOLLOW)
					mObject.setAdded(false);
				else 
					mObject.setAdded(true);
				
				notifyDataSetChanged();
			}
		};
		
		String path = method == METHOD_FOLLOW ? 
								app.getBaseUrl() + API.USER_FOLLOWING_FOLLOW_POST : 
									app.getBaseUrl() + API.USER_FOLLOWING_UNFOLLOW_POST;
		JsonObjectRequest jsObjReq = new JsonObjectRequest(Request.Method.POST, path, jObj, l, el);
		app.log(this, jsObjReq.getUrl());
		// The request runs asynchronously, and its callbacks act on the captured MObject, not on a
		// position.
		app.getRequestQueue().add(jsObjReq);
	}
	
	public interface MObjectAdapterListener {
		public void onLoadMore();
	}
}
