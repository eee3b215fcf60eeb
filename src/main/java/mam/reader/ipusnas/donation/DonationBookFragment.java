/*
 * Loads the donated books of one user from the server in a single POST and fills a staggered grid
 * through its adapter, showing an empty view when the response carries no book array on page 1.
 * Touches on the grid or the scroll view record the finger's Y position on press and compare it on
 * release, then tell the host activity about an upward or downward swipe. Item clicks are passed
 * to the host as well. The host activity must implement DonationBookFragmentListener, because
 * onAttach casts it to that type.
 */
package mam.reader.ipusnas.donation;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.origamilabs.library.views.StaggeredGridView;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.donation.DonationBook;
import mam.reader.ipusnas.util.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonationBookFragment extends Fragment implements View.OnTouchListener, StaggeredGridView.OnItemClickListener {


	AksaramayaApp app;
	Activity mContext;
	View v;
	int perPage;
	StaggeredGridView grid;
	DonationBookAdapter adapter;
	DonationBookFragmentListener listener;
	int userId;
	int currentPage;
	int totalResult;
	/**
	 * Shared by both touch sources: set on ACTION_DOWN and compared on ACTION_UP of the same
	 * gesture.
	 */
	float yStart, yEnd;

	ScrollView scroll;

	View vEmpty;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = (AksaramayaApp) getActivity().getApplication();
		mContext = activity;
		// Throws ClassCastException if the hosting activity does not implement
		// DonationBookFragmentListener.
		listener = (DonationBookFragmentListener) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		perPage = getResources().getInteger(R.integer.per_page);
		// The fragment must be given an arguments bundle; a missing "userId" key falls back to 0.
		userId = getArguments().getInt("userId", 0);
		View v = LayoutInflater.from(getContext()).inflate(R.layout.donation_book_fragment, null);

		grid = (StaggeredGridView) v.findViewById(R.id.donation_book_fragment_grid);
		v = LayoutInflater.from(getContext()).inflate(R.layout.donation_book_fragment, null);
		grid = (StaggeredGridView) v.findViewById(R.id.donation_book_fragment_grid);
		grid.setOnTouchListener(this);
		grid.setOnItemClickListener(this);
		vEmpty = v.findViewById(R.id.donation_book_fragment_vEmpty);
		scroll = (ScrollView) v.findViewById(R.id.user_intro_Scroll);
		scroll.setOnTouchListener(this);
		// A new adapter is made on every view creation, so a recreated view starts empty until the
		// request below returns.
		adapter = new DonationBookAdapter(getActivity(), R.layout.donation_book_adapter_3);
		grid.setAdapter(adapter);
		getUserDonationList();
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	void getUserDonationList(){
		// Both counters reset before each load, so the pre-increment in the URL always asks for
		// page 1.
		totalResult = 0;
		currentPage = 0;
		JSONObject data = new JSONObject();
		try {
			data.put("access_token", app.getToken());
			// The body sends the argument userId, while the query string below sends the active
			// user's id.
			data.put("user_id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				ResponseParser parser = new ResponseParser(mContext, response);
				boolean result = false;
				try {
					// A success meta code shows the grid even before the data object is checked.
					result = parser.getMeta().getInt("code") == API.RESPONSE.SUCCESS ? true : false;
					if (result){
						grid.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (parser.getStatusCode() == API.RESPONSE.SUCCESS){
					if (parser.getDataObject().has("Viewed_users_books")){
						grid.setVisibility(View.VISIBLE);
						vEmpty.setVisibility(View.GONE);
						try {
							JSONArray jsonArray = parser.getDataObject().getJSONArray("Viewed_users_books");
							// Each element is parsed into a DonationBook and appended; the adapter
							// is never cleared here, so results add to what it already holds.
							if (jsonArray != null && jsonArray.length() > 0){
								for (int i=0; i<jsonArray.length(); i++){
									adapter.add(DonationBook.Parse(jsonArray.getJSONObject(i)));
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// The empty view replaces the grid only when the server reports page 1.
						if (parser.getCurrentPage() == 1){
							grid.setVisibility(View.GONE);
							vEmpty.setVisibility(View.VISIBLE);
						}
					}
				}
			}

		};

		Response.ErrorListener errListener = new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				// A timeout re-issues the whole request, with no retry limit; every other error is
				// ignored and leaves the views as they are.
				if (error instanceof TimeoutError){
					getUserDonationList();
				}
			}

		};

		JsonObjectRequest request = new JsonObjectRequest(Method.POST, app.getBaseUrl() + API.DONATIONS_USER_DONATION_LIST + 
				"?access_token=" + app.getToken() +
				"&user_id=" + app.getActiveUser().getId() + 
				"&per_page=" + perPage +
				"&page=" + ++currentPage, data, listener, errListener);		
		app.getRequestQueue().add(request);
	}

	
	@Override
	public void onItemClick(StaggeredGridView parent, View view, int position,
			long id) {
		listener.openDonationBook(adapter.getItem(position));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Upward swipes of more than 150 px and downward swipes of more than 300 px reach the
		// host. Example: press at y=800 and release at y=600 gives 200 > 150, so
		// onScrollUpFromDonation is called. Returning false lets the view still handle the event.
		if (v.getId() == R.id.donation_book_fragment_grid){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				yStart = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				yEnd = event.getY();
				if (yEnd < yStart){ //scrolling up
					if (yStart - yEnd>150){
						listener.onScrollUpFromDonation();
					}
				} else if(yEnd > yStart){//scrolling down
					if (yEnd - yStart > 300){
						listener.onScrollDownFromDonation();
					}
				}
				break;
			}
		} else if (v.getId() == R.id.user_intro_Scroll){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				yStart = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				yEnd = event.getY();
				if (yEnd < yStart){ //scrolling up
					if (yStart - yEnd>150){
						listener.onScrollUpFromDonation();
					}
				} else if(yEnd > yStart){//scrolling down
					if (yEnd - yStart > 300){
						listener.onScrollDownFromDonation();
					}
				}
				break;
			}
		} else {
			int action = event.getAction();
		}
		
		return false;
	}

	/**
	 * True once the content height fits within scroll offset plus viewport. Example: height 2000,
	 * scrollY 1200, viewport 800 gives 2000 <= 2000, so true.
	 */
	boolean hasReachedBottom(ScrollView scroller) {
		LinearLayout vLinear = (LinearLayout) v.findViewById(R.id.donation_book_fragment_linear);
		if (vLinear.getMeasuredHeight() <= scroller.getScrollY() + scroller.getHeight()) {
			return true;
		}
		return false;
	}

	/**
	 * Callbacks the host activity provides for item opening and swipe direction.
	 */
	public interface DonationBookFragmentListener {
		void openDonationBook(DonationBook item);
		void onScrollUpFromDonation();
		void onScrollDownFromDonation();

	}

}
