/*
 * Lets the user pick a book category and returns the choice to the calling activity. On creation
 * it fills the list from a per-user cached JSON file when one exists, then asks the server for the
 * category list. A successful response clears any cached rows, overwrites the cache file and
 * refills the list. Each fill starts with a synthetic "All Categories" entry with id 0. Tapping a
 * row reports an analytics event and finishes with RESULT_OK, carrying the category id and name as
 * extras.
 */
package mam.reader.ipusnas.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.CategoryAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.book.Category;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends Activity implements AdapterView.OnItemClickListener {

	AksaramayaApp app;
	Context mContext;
	ListView listView;
	CategoryAdapter adapter;
	/**
	 * Set when the list was filled from the cache, so the first successful network response clears
	 * those rows before adding fresh ones; it is reset once they are cleared.
	 */
	boolean hasLoadCategoryFromSDCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		app = (AksaramayaApp) getApplication();
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		initView();
		getCategories();
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.reportScreen("Filter.ByCategories");
	}

	void initView() {
		listView = (ListView) findViewById(R.id.category_list);
		adapter = new CategoryAdapter(mContext, R.layout.category_adapter);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	// Shows the cached category list while the network request is running.
	void getCategoriesFromSDCard() {
		// The cache name combines the stored email and the app version, so each account and
		// version reads its own file.
		String filename = "." + app.getSharedPreferences().getString("email", "")
				+ "_categories_"
				+ app.APP_VERSION + ".txt";
		String json = app.readText(filename);

		// A null read counts as no cache; malformed JSON is only logged and leaves the list
		// unchanged.
		if (json != null) {
			try {
				populateData(new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	void getCategories() {
		// The cache is read only while the list is still empty, so a retried request does not add
		// the cached rows a second time.
		if (adapter.isEmpty()) {
			getCategoriesFromSDCard();
			hasLoadCategoryFromSDCard = true;
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Responses whose meta code is not the success code change nothing.
					if (response.getJSONObject(API.RESPONSE.META).getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS) {
						if (hasLoadCategoryFromSDCard) {
							hasLoadCategoryFromSDCard = false;
							adapter.clear();
						}
						// The raw response is written under the same name getCategoriesFromSDCard
						// reads, so the next opening shows it at once.
						app.copyToFilesDir(
								"."
										+ app.getSharedPreferences()
										.getString("email", "") + "_categories_"
										+ app.APP_VERSION + ".txt", response.toString());
						populateData(response);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Each timeout issues the whole request again; any other error only shows a toast.
				if (error instanceof TimeoutError) {
					getCategories();
				} else {
					app.longToast("Problem loading categories, "
							+ app.getVolleyError(error));
				}
			}
		};

		JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl()
				+ API.CATEGORIES
				+ "?client_id="
				+ app.getClientId(), null,
				listener, errorListener);
		request.setTag("get-categories");
		app.getRequestQueue().add(request);
	}

	void populateData(JSONObject response) {
		try {

			// Position 0 is the synthetic entry with id 0, placed before the server rows.
			Category all = new Category();
			all.setId(0);
			all.setName("All Categories");
			adapter.add(all);
			// A missing data array or a bad element stops parsing but keeps the rows already
			// added.
			JSONArray jsCategories = response.getJSONArray(API.RESPONSE.DATA);
			for (int i = 0; i < jsCategories.length(); i++) {
				Category category = Category.parse(jsCategories
						.getJSONObject(i));

				adapter.add(category);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void close(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The same adapter row supplies the analytics label and both extras.
		app.reportEvent("Book", "Filter", adapter.getItem(position).getName(), 0L);
		Intent data = new Intent();
		data.putExtra("category_id", adapter.getItem(position).getId());
		data.putExtra("category_name", adapter.getItem(position).getName());
		setResult(Activity.RESULT_OK, data);
		finish();
	}

}
