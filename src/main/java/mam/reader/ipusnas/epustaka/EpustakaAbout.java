/*
 * Shows one library's name, address, description and loan limits, and tells the host activity
 * whether the signed-in user is a member and whether that membership has expired. The library
 * arrives as the "elibrary" parcelable argument; loan limits can also be pushed in later through
 * setConfig. Membership is checked with two chained server calls: is-member, then is-expired only
 * for members. Each call reports to the host and updates the member label. Vertical swipes on the
 * scroll area are passed to the host as scroll-up or scroll-down.
 */
package mam.reader.ipusnas.epustaka;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.model.elibrary.Library;
import mam.reader.ipusnas.model.elibrary.LibraryConfig;
import mam.reader.ipusnas.view.MocoTextView;

public class EpustakaAbout extends Fragment implements View.OnTouchListener {
	AksaramayaApp app;
	EpustakaAboutListener listener;
	ELibrary eLibrary;
	LibraryConfig config;
	MocoTextView tvMember, tvConfig;
	/**
	 * Finger positions at touch down and touch up; onTouch uses them to measure a swipe.
	 */
	float yStart, yEnd;

	public interface EpustakaAboutListener {
		void setIsMember(boolean isMember);
		void setIsExpired(boolean isExpired);
		void onScrollUpAbout();
		void onScrollDownAbout();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = (AksaramayaApp) activity.getApplication();
		listener = (EpustakaAboutListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so any layout params on the XML root are not applied.
		View layout = inflater.inflate(R.layout.epustaka_about, null);
		// The arguments must contain "elibrary"; otherwise getArguments or getLibrary fails with a
		// NullPointerException.
		eLibrary = getArguments().getParcelable("elibrary");
		Library lib = eLibrary.getLibrary();
		((MocoTextView) layout.findViewById(R.id.epustaka_about_tvName)).setText(lib.getName());
		((MocoTextView) layout.findViewById(R.id.epustaka_about_tvAddress)).setText(lib.getAddress());
		MocoTextView tvAbout = (MocoTextView) layout.findViewById(R.id.epustaka_about_tvAbout);
		// The description is rendered as HTML; a null or empty one falls back to the
		// no-description text.
		if (lib.getAbout() != null && lib.getAbout().length() > 0) tvAbout.setText(Html.fromHtml(lib.getAbout()));
		else tvAbout.setText(getString(R.string.no_description));
		tvMember = (MocoTextView) layout.findViewById(R.id.epustaka_about_tvMember);
		tvConfig = (MocoTextView) layout.findViewById(R.id.epustaka_about_tvConfig);
		layout.findViewById(R.id.epustaka_about_scroll).setOnTouchListener(this);
		// A config given through setConfig before the view existed takes priority over the one
		// stored in the library.
		if (config == null) config = eLibrary.getConfig();
		showConfig();
		isMember();
		return layout;
	}

	// may come before the view exists: kept and shown when it does
	public void setConfig(LibraryConfig config) {
		this.config = config;
		showConfig();
	}

	void showConfig() {
		// Both checks matter: before onCreateView the label doesn't exist yet, and without a
		// config there is nothing to format into the max-item and max-day string.
		if (tvConfig != null && config != null) {
			tvConfig.setText(getString(R.string.epustaka_about_config, config.getMaxItem(), config.getMaxDay()));
		}
	}

	// asks whether the user is a member of this library (and whether the membership has expired)
	public void isMember() {
		// Skipped before the view exists or when logged out; onCreateView calls it again once the
		// label exists.
		if (tvMember == null || !app.isLoggedIn()) return;
		get(API.STUDENT_IS_MEMBER_GET, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				boolean member = getBoolean(response);
				listener.setIsMember(member);
				// Example: true leads to the is-expired request; false sets the not-yet-member
				// label, and setIsExpired is never called.
				if (member) isExpired();
				else tvMember.setText(app.getString(R.string.yet_a_member));
			}
		});
	}

	void isExpired() {
		get(API.STUDENT_IS_EXPIRED_GET, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				boolean expired = getBoolean(response);
				listener.setIsExpired(expired);
				tvMember.setText(app.getString(expired ? R.string.expired : R.string.member));
			}
		});
	}

	/**
	 * Any other outcome reads as false: a meta.code other than 200, a missing meta or data field,
	 * or non-boolean data. A failed lookup therefore shows the user as not a member.
	 */
	boolean getBoolean(JSONObject response) {
		try {
			if (response.getJSONObject(API.RESPONSE.META).getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS) {
				return response.getBoolean(API.RESPONSE.DATA);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	void get(String api, Response.Listener<JSONObject> listener) {
		// Example: base + "v2/students/is-member?access_token=T&library_id=5". Both checks share
		// this request shape and differ only in path and listener.
		JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl() + api
				+ "?access_token=" + app.getToken()
				+ "&library_id=" + eLibrary.getLibrary().getId(), null, listener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are only logged; the listener is not called, so the member label
						// keeps its previous text and the host hears nothing.
						app.log(EpustakaAbout.this, app.getVolleyError(error));
					}
				});
		app.log(this, request.getUrl());
		app.getRequestQueue().add(request);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yStart = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			yEnd = event.getY();
			// A finger rising more than 150 px counts as scrolling up, while moving down needs
			// more than 300 px. Example: a start of 500 and an end of 320 is 180 up, which calls
			// onScrollUpAbout.
			if (yStart - yEnd > 150) listener.onScrollUpAbout();
			else if (yEnd - yStart > 300) listener.onScrollDownAbout();
			break;
		}
		// Returning false lets the scroll view handle the touch as usual.
		return false;
	}
}
