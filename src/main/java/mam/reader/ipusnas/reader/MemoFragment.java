/*
 * Shows the server-side memos for one book and lets each one be deleted. onCreate takes the book
 * id from the "book_id" argument, onCreateView binds an empty adapter, and onViewCreated starts
 * the index request. That request's success handler appends each parsed Memo to the adapter. A
 * row's delete tap calls delete with the memo's id and row position, which posts a delete request
 * and removes the Memo from the adapter only when the response check passes. Request errors leave
 * the list unchanged.
 */
package mam.reader.ipusnas.reader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.Memo;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoFragment extends Fragment {
	View layout;
	ListView listView;
	long bookId;
	AksaramayaApp app;
	MemoAdapter adapter;
	FragmentActivity mActivity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The application and activity are captured at attach time because the asynchronous
		// response handlers use them later.
		app = (AksaramayaApp)getActivity().getApplication();
		mActivity = getActivity();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.bookId = getArguments().getLong("book_id");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.memo_fragment, null);
		listView = (ListView)layout.findViewById(R.id.memo_fragment_list);
		// The adapter starts empty; rows appear only as the memo index response arrives.
		adapter = new MemoAdapter(getActivity(), R.layout.memo_adapter);
		listView.setAdapter(adapter);
		return layout;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getMemos();
	}
	
	void delete(long memoId, final int position) {
		// The Memo object is captured before the request is sent, so the later removal works by
		// object rather than by position and still finds the right entry if the list has shifted
		// in the meantime.
		final Memo memo = adapter.getItem(position);
		JSONObject json = new JSONObject();
		try {
			json.put("access_token", app.getToken());
			json.put("memo_id", memoId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				
			};
		};
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject json) {
				ResponseParser responseParser = new ResponseParser(mActivity, json);
				if(responseParser.check()) {
					// Only a passing response check removes the row; any other outcome leaves it
					// displayed.
					adapter.remove(memo);
				}
			}
		};
		
		JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl() + API.MEMO_DELETE_POST, json, listener, errorListener);
		app.getRequestQueue().add(request);
	}
	
	void getMemos() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				ResponseParser responseParser = new ResponseParser(mActivity, response);
				try {
					// Rows are added only when the meta code equals API.RESPONSE.SUCCESS. A
					// malformed body ends in the JSONException handler, and memos already added
					// before the failure stay in the list.
					if(responseParser.getMeta().getInt("code") == API.RESPONSE.SUCCESS) {
						for(int i = 0;i < responseParser.getDataDataArray().length();i++) {
							// Each array element wraps its memo object under the "Memo" key, and
							// that inner object is what Memo.parse receives.
							adapter.add(Memo.parse(responseParser.getDataDataArray().getJSONObject(i).getJSONObject("Memo")));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				
			};
		};
		
		// The token and book id travel as query parameters, and the request body is null.
		JsonObjectRequest request = new JsonObjectRequest(API.MEMO_INDEX_GET + "?access_token=" + app.getToken() + "&book_id=" + this.bookId, null, listener, errorListener);
		// log the request without the access token
		app.log(this, API.MEMO_INDEX_GET + "?book_id=" + this.bookId);
		app.getRequestQueue().add(request);
	}
	
	class Holder {
		MocoTextView tvTitle;
		MocoTextView tvDescription;
		MocoTextView tvDate;
		MocoTextView tvDelete;
	}
	
	class MemoAdapter extends ArrayAdapter<Memo> {
		Holder holder;
		View.OnClickListener onClickListener;
		
		public MemoAdapter(Context context, int resource) {
			super(context, resource);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.memo_adapter, null);
				holder.tvTitle = (MocoTextView)convertView.findViewById(R.id.memo_tvTitle);
				holder.tvDescription = (MocoTextView)convertView.findViewById(R.id.memo_tvDescription);
				holder.tvDate = (MocoTextView)convertView.findViewById(R.id.memo_tvDate);
				holder.tvDelete = (MocoTextView)convertView.findViewById(R.id.memo_tvDelete);
				convertView.setTag(holder);
			}
			holder = (Holder)convertView.getTag();
			final Memo memo = getItem(position);
			holder.tvTitle.setText(memo.getTitle());
			holder.tvDate.setText(memo.getElapsedTime());
			// A null or empty description is replaced by the no_description string resource.
			if(memo.getDescription() != null && memo.getDescription().length() > 0) {
				holder.tvDescription.setText(memo.getDescription());
			}
			else{
				holder.tvDescription.setText(getString(R.string.no_description));
			}
			// A new listener is built on every bind, capturing this row's memo and position, so a
			// recycled row deletes the memo it currently shows.
			onClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delete(memo.getId(), position);
				}
			};
			holder.tvDelete.setOnClickListener(onClickListener);
			return convertView;
		}
	}
}
