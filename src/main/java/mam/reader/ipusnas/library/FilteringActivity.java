/*
 * Lets the user pick search filters for either collections or libraries and hands them back to the
 * caller as a result. onCreate reads earlier selections from the launching intent, shows only the
 * filter group that fits the search type and activates its first tab. setActive then highlights a
 * tab and loads its choices, either from a listing request over the network or, for years, as two
 * spinners. Clicks toggle items in FilterAdapter, and getFilterIds copies the checked ids into the
 * matching selected list, which isSelected reads back whenever a list is reloaded. apply turns all
 * selections into a query-string fragment plus intent extras.
 */
package mam.reader.ipusnas.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Calendar;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.FilterKey;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilteringActivity extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	AksaramayaApp app;
	MocoTextView tvTitle;
	View vFilterCollections, vCategory, vPublisher, vAuthor, vYear,
			vFilterLibraries, vLibCategory, vArea, panelYear;
	ListView lv;
	/**
	 * Search type from the caller; it is compared with SearchActivity.SEARCH_COLLECTION and
	 * returned unchanged in apply.
	 */
	int filterWhat;
	String query;
	public static String PARAMS_BOOK_CATEGORIES_IDS = "book_category_ids",
			PARAMS_PUBLISHERS_IDS = "publishers_ids",
			PARAMS_AUTHORS_IDS = "authors_ids", PARAMS_YEARS_IDS = "years_ids";

	/**
	 * The three arrays are parallel and indexed by the ACTIVE_ constants, so index 3 is the year
	 * tab in each; setActive and editFilter depend on this order.
	 */
	int[] viewIds = {
			R.id.filtering_activity_vCategory,
			R.id.filtering_activity_vPublisher,
			R.id.filtering_activity_vAuthor,
			R.id.filtering_activity_vYear,
			R.id.filtering_activity_vLibCategory,
			R.id.filtering_activity_vArea
	},
			textIds = {
					R.id.filtering_activity_tvCategory,
					R.id.filtering_activity_tvPublisher,
					R.id.filtering_activity_tvAuthor,
					R.id.filtering_activity_tvYear,
					R.id.filtering_activity_tvLibCategory,
					R.id.filtering_activity_tvArea

			}, ivIds = {
					R.id.filtering_activity_ivCategory,
					R.id.filtering_activity_ivPublisher,
					R.id.filtering_activity_ivAuthor,
					R.id.filtering_activity_ivYear,
					R.id.filtering_activity_ivLibCategory,
					R.id.filtering_activity_ivArea
			};
	/**
	 * Tab indexes into viewIds, textIds, ivIds and listings; 0 to 3 belong to the collection
	 * group, 4 and 5 to the library group.
	 */
	static int ACTIVE_BOOK_CATEGORY = 0, ACTIVE_PUBLISHER = 1, ACTIVE_AUTHOR = 2,
			ACTIVE_YEAR = 3, ACTIVE_LIBRARY_CATEGORY = 4, ACTIVE_AREA = 5;
	/**
	 * Field names sent as the listing request's field parameter and used as request tags; an empty
	 * name means setActive loads nothing for that tab.
	 */
	static String LIST_CATEGORY = "category",
			LIST_PUBLISHER = "publisher", LIST_AUTHOR = "", LIST_YEAR = "date_from",
			LIST_LIBRARY_CATEGORY = "libraries_category", LIST_AREA = "";
	/**
	 * Index of the tab on screen; getListing, the response handler and onItemClick all read it.
	 */
	int activeFilter;
	String[] listings = {
			LIST_CATEGORY,
			LIST_PUBLISHER,
			LIST_AUTHOR,
			LIST_YEAR,
			LIST_LIBRARY_CATEGORY,
			LIST_AREA
	};
	/**
	 * Holds the choices of the current tab only; it is replaced on each non-empty listing response
	 * and emptied when switching tabs.
	 */
	FilterAdapter adapter;
	Spinner spinYearFrom, spinYearTo;
	/**
	 * Year strings, where null means no bound was chosen; apply then sends default extras but adds
	 * no date parameter.
	 */
	String selectedYearFrom, selectedYearTo;

	/**
	 * Ids checked per tab; onCreate replaces these lists with the intent extras, which are null
	 * when the caller sent none, hence the null checks in isSelected, reset and apply.
	 */
	ArrayList<Integer> selectedCategoryIds = new ArrayList(),
	selectedPublisherIds = new ArrayList(),
		selectedLibCategoryIds = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filtering_activity);

		app = (AksaramayaApp) getApplication();
		tvTitle = (MocoTextView) findViewById(R.id.filtering_activity_tvTitle);
		vFilterCollections = findViewById(R.id.filtering_activity_filterCollections);
		vCategory = findViewById(R.id.filtering_activity_vCategory);
		vPublisher = findViewById(R.id.filtering_activity_vPublisher);
		vAuthor = findViewById(R.id.filtering_activity_vAuthor);
		vYear = findViewById(R.id.filtering_activity_vYear);
		vFilterLibraries = findViewById(R.id.filtering_activity_filterLibraries);
		vLibCategory = findViewById(R.id.filtering_activity_vLibCategory);
		vArea = findViewById(R.id.filtering_activity_vArea);
		lv = (ListView) findViewById(R.id.filtering_activity_lvChoice);
		panelYear = findViewById(R.id.filtering_activity_vYearPanel);
		spinYearFrom = (Spinner) findViewById(R.id.filtering_activity_spinYearFrom);
		spinYearTo = (Spinner) findViewById(R.id.filtering_activity_spinYearTo);

		filterWhat = getIntent().getIntExtra(SearchActivity.ARGS_FILTER_WHAT, 0);
		query = getIntent().getStringExtra(SearchActivity.ARGS_QUERY);
		selectedCategoryIds = getIntent().getIntegerArrayListExtra("selectedCategoryIds");
		selectedPublisherIds = getIntent().getIntegerArrayListExtra("selectedPublisherIds");
		selectedLibCategoryIds = getIntent().getIntegerArrayListExtra("selectedLibCategoryIds");
		selectedYearFrom = getIntent().getStringExtra("selectedYearFrom");
		selectedYearTo = getIntent().getStringExtra("selectedYearTo");

		// Collection searches hide the library group and start on book category; any other value
		// of filterWhat hides the collection group and starts on library category.
		if (filterWhat == SearchActivity.SEARCH_COLLECTION) {
			activeFilter = ACTIVE_BOOK_CATEGORY;
			tvTitle.setText(getString(R.string.filter));
			vFilterLibraries.setVisibility(View.GONE);
			setActive(ACTIVE_BOOK_CATEGORY);
		} else {
			activeFilter = ACTIVE_LIBRARY_CATEGORY;
			tvTitle.setText(getString(R.string.filter_epustaka));
			vFilterCollections.setVisibility(View.GONE);
			setActive(ACTIVE_LIBRARY_CATEGORY);
		}
	}

	/**
	 * Colours every tab as inactive, then marks tab which; the year tab swaps the list for the
	 * year panel. The adapter is emptied first so the previous tab's items do not linger while the
	 * new listing loads.
	 */
	void setActive(int which) {
		if (adapter != null) adapter.clear();
		activeFilter = which;
		for (int i = 0; i < viewIds.length; i++)
			findViewById(viewIds[i]).setBackgroundColor(
					getResources().getColor(R.color.background));
		findViewById(viewIds[which]).setBackgroundColor(
				getResources().getColor(R.color.white));

		for (int i = 0; i < textIds.length; i++)
			((MocoTextView) findViewById(textIds[i]))
					.setTextColor(getResources().getColor(R.color.text_black));
		((MocoTextView) findViewById(textIds[which])).setTextColor(getResources()
				.getColor(R.color.blue));

		for (int i = 0; i < ivIds.length; i++)
			((ImageView) findViewById(ivIds[i])).setVisibility(View.INVISIBLE);
		((ImageView) findViewById(ivIds[which])).setVisibility(View.VISIBLE);

		if (which == ACTIVE_YEAR) {
			lv.setVisibility(View.GONE);
			panelYear.setVisibility(View.VISIBLE);
		} else {
			lv.setVisibility(View.VISIBLE);
			panelYear.setVisibility(View.GONE);
		}

		// Tabs with an empty listing name skip getListing, so their list stays empty.
		if (listings[which].length() > 0)
			getListing();

	}

	public void back(View v) {
		finish();
	}

	/**
	 * Maps the clicked tab view to its index by comparing ids with viewIds; a view not in the
	 * array changes nothing.
	 */
	public void editFilter(View v) {
		for (int i = 0; i < viewIds.length; i++) {
			app.log(this, "SAMA ? " + (v.getId() == viewIds[i]));
			if (v.getId() == viewIds[i]) {
				setActive(i);
				break;
			}
		}
	}

	/**
	 * The base comes from the system property ipusnas.listing, defaulting to a local server; for
	 * the category tab the result ends with "listing?app=" plus the lowercased app name, then
	 * "&field=category".
	 */
	String getListingUrl() {
		String url = System.getProperty("ipusnas.listing", "http://localhost:8080/") + "listing?app="
				+ getString(R.string.app_name).toLowerCase();
		url += "&field=" + listings[activeFilter];
		return url;
	}

	public void getListing() {
		// Cancels pending listing requests of every tab by tag, so a late response cannot fill the
		// list for a tab no longer shown.
		cancelOtherRequest();
		app.log(this, "ACTIVE FILTER " + activeFilter);
		// Years are built locally from 2000 to the current year instead of being fetched.
		if (activeFilter == ACTIVE_YEAR) {
			int maxYear = Calendar.getInstance().get(Calendar.YEAR), toIndex = 0,
			fromIndex = 0;
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.simple_text_large_base_color, R.id.simple_text_text);

			spinYearFrom.setAdapter(adapter);
			spinYearFrom.setOnItemSelectedListener(this);
			// fromIndex counts items as they are added, so when the year equal to selectedYearFrom
			// is added the spinner is set to that item's position; for example "2003" selects
			// index 3.
			for (int i = 2000; i <= maxYear; i++) {
				adapter.add(String.valueOf(i));
				if (selectedYearFrom != null) 
					if (String.valueOf(i).equalsIgnoreCase(selectedYearFrom)) 
						spinYearFrom.setSelection(fromIndex);
				fromIndex++;
			}

			adapter = new ArrayAdapter<String>(this,
					R.layout.simple_text_large_base_color, R.id.simple_text_text);

			spinYearTo.setAdapter(adapter);
			spinYearTo.setOnItemSelectedListener(this);
			// The "to" list begins at the chosen "from" year, or 2000, so a to-year before the
			// from-year is never offered; for example from "2010" puts 2010 at index 0.
			for (int i = selectedYearFrom != null ? Integer.parseInt(selectedYearFrom) : 2000; i <= maxYear; i++) {
				adapter.add(String.valueOf(i));
				if (selectedYearTo != null) 
					if (String.valueOf(i).equalsIgnoreCase(selectedYearTo)) 
						spinYearTo.setSelection(toIndex);
				toIndex++;
			}

		} else {

			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						// The response must carry a "data" array; a missing key throws
						// JSONException, which is only printed.
						JSONArray datas = response.getJSONArray("data");
						app.log(this, "DATA " + response.toString());
						// An empty array leaves the list as setActive cleared it.
						if (datas.length() > 0) {
							adapter = new FilterAdapter(FilteringActivity.this,
									R.layout.filter_item);
							for (int i = 0; i < datas.length(); i++) {
								app.log(this, datas.getJSONObject(i).toString());
								FilterKey temp = FilterKey.parse(datas.getJSONObject(i),
										activeFilter);
								// Each parsed key is pre-checked when its id is in the active
								// tab's selected list, so earlier picks survive switching tabs.
								temp.setSelected(isSelected(temp.getId(), activeFilter));
								adapter.add(temp);
							}
							lv.setAdapter(adapter);
							lv.setOnItemClickListener(FilteringActivity.this);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			// Network failures do nothing, and the list stays empty.
			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			};
			JsonObjectRequest req = new JsonObjectRequest(getListingUrl(), null,
					listener, errorListener);
			app.log(this, req.getUrl());
			// Tagged with the tab's field name so cancelOtherRequest can find it.
			req.setTag(listings[activeFilter]);
			app.getRequestQueue().add(req);
		}
	}

	void cancelOtherRequest() {
		for (int i = 0; i < listings.length; i++) {
			app.getRequestQueue().cancelAll(listings[i]);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Toggles the item, then rebuilds the selected ids from all adapter items, so the list
		// mirrors the checked items of the current tab.
		adapter.toggleSelected(pos);
		getFilterIds(activeFilter);
	}

	/**
	 * Replaces the selected list of tab which with the ids of checked adapter items; the year,
	 * author and area tabs return without change, and an empty adapter leaves every list
	 * untouched.
	 */
	void getFilterIds(int which) {
		if (adapter != null && adapter.getCount() > 0) {
			if (which == ACTIVE_BOOK_CATEGORY) 
				selectedCategoryIds = new ArrayList();
			else if (which == ACTIVE_PUBLISHER) 
				selectedPublisherIds = new ArrayList();
			else if (which == ACTIVE_LIBRARY_CATEGORY) 
				selectedLibCategoryIds = new ArrayList();
			else return;
			for (int i = 0; i < adapter.getCount(); i++) {
				FilterKey temp = adapter.getItem(i);
				if (temp.isSelected()) {
					if (which == ACTIVE_BOOK_CATEGORY) {
						selectedCategoryIds.add(temp.getId());
					}
					else if (which == ACTIVE_PUBLISHER) {
						selectedPublisherIds.add(temp.getId());
					}
					else if (which == ACTIVE_LIBRARY_CATEGORY) {
						selectedLibCategoryIds.add(temp.getId());
					}
				}
			}
		}
	}

	/**
	 * Null or empty lists, and tabs without an id list, answer false.
	 */
	boolean isSelected(int id, int which) {
		if (which == ACTIVE_BOOK_CATEGORY) {
			if (selectedCategoryIds != null && selectedCategoryIds.size() != 0) 
				return selectedCategoryIds.contains(id);
			else 
				return false;
		} else if (which == ACTIVE_PUBLISHER) {
			if (selectedPublisherIds != null && selectedPublisherIds.size() != 0) 
				return selectedPublisherIds.contains(id);
			else 
				return false;
		} else if (which == ACTIVE_LIBRARY_CATEGORY) {
			if (selectedLibCategoryIds != null && selectedLibCategoryIds.size() != 0) 
				return selectedLibCategoryIds.contains(id);
		}
		return false;
	}

	/**
	 * Clears all id lists in place, unchecks the shown items, sets both year bounds to null and
	 * moves both spinners to their first entry.
	 */
	public void reset(View v) {

			if (selectedCategoryIds != null) selectedCategoryIds.clear();
			if (selectedPublisherIds != null) selectedPublisherIds.clear();
			if (selectedLibCategoryIds != null) selectedLibCategoryIds.clear();
			if (adapter != null && adapter.getCount() > 0) adapter.clearSelected();
			selectedYearFrom = null;
			selectedYearTo = null;
			spinYearFrom.setSelection(0);
			spinYearTo.setSelection(0);
	}

	/**
	 * Builds a query fragment of repeated parameters: categories 3 and 5 with publisher 7 and
	 * from-year 2010 give "&category_id=3&category_id=5&publisher_id=7&date_from=2010". Book and
	 * library categories share the category_id name.
	 */
	public void apply(View v) {
		app.log(this, "TES APPLY");
		Intent i = new Intent();
		String url = "";
		// Each id list is returned as an extra, or an empty list when nothing is selected, so the
		// caller always gets a non-null list to pass back next time.
		if (selectedCategoryIds != null && selectedCategoryIds.size() > 0) {
			for (int x = 0; x < selectedCategoryIds.size(); x++) {
				url += "&category_id=" + selectedCategoryIds.get(x);
			}
			i.putIntegerArrayListExtra("selectedCategoryIds", selectedCategoryIds);
		} else i.putIntegerArrayListExtra("selectedCategoryIds", new ArrayList());

		if (selectedLibCategoryIds != null && selectedLibCategoryIds.size() > 0) {
			for (int x = 0; x < selectedLibCategoryIds.size(); x++) {
				url += "&category_id=" + selectedLibCategoryIds.get(x);
			}
			i.putIntegerArrayListExtra("selectedLibCategoryIds", selectedLibCategoryIds);
		} else i.putIntegerArrayListExtra("selectedLibCategoryIds", new ArrayList());

		if (selectedPublisherIds != null && selectedPublisherIds.size() > 0) {
			for (int x = 0; x < selectedPublisherIds.size(); x++) {
				url += "&publisher_id=" + selectedPublisherIds.get(x);
			}
			i.putIntegerArrayListExtra("selectedPublisherIds", selectedPublisherIds);
		} else i.putIntegerArrayListExtra("selectedPublisherIds", new ArrayList());

		// Missing years are returned as 2000 and the current year in the extras but add no date
		// parameter to the fragment.
		if (selectedYearFrom != null) {
			url += "&date_from=" + selectedYearFrom;
			i.putExtra("selectedYearFrom", selectedYearFrom);
		} else i.putExtra("selectedYearFrom", "2000");

		if (selectedYearTo != null) {
			url += "&date_to=" + selectedYearTo;
			i.putExtra("selectedYearTo", selectedYearTo);
		} else i.putExtra("selectedYearTo", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));

		i.putExtra(SearchActivity.BUNDLE_PARAM_SEARCH_WHAT, filterWhat);
		i.putExtra("url", url);
		setResult(Activity.RESULT_OK, i);
		finish();

	}

	/**
	 * Renders FilterKey items as a checkbox icon plus a description, and lets the activity flip or
	 * clear their selected flags.
	 */
	class FilterAdapter extends ArrayAdapter<FilterKey> {
		int resource;
		Holder holder;

		class Holder {
			ImageView ivIndicator;
			MocoTextView tvDesc;
		}

		public FilterAdapter(Context context, int resource) {
			super(context, resource);
			this.resource = resource;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			if (v == null) {
				v = LayoutInflater.from(FilteringActivity.this).inflate(resource,
						null);
				holder = new Holder();
				holder.ivIndicator = (ImageView) v
						.findViewById(R.id.filter_item_ivIndicator);
				holder.tvDesc = (MocoTextView) v.findViewById(R.id.filter_item_tvDesc);
				v.setTag(holder);
			}
			holder = (Holder) v.getTag();

			FilterKey temp = getItem(position);
			if (temp.isSelected()) 
				holder.ivIndicator.setImageResource(R.drawable.ic_chekbox);
			else 
				holder.ivIndicator.setImageResource(R.drawable.ic_uncheckbox);

			holder.tvDesc.setText(temp.getDesc());
			return v;
		}

		/**
		 * Flips one item and redraws so the checkbox icon follows the flag.
		 */
		public void toggleSelected(int position) {
			getItem(position).setSelected(!getItem(position).isSelected());
			notifyDataSetChanged();
		}

		public void clearSelected() {
			for (int i = 0; i < getCount(); i++)
				getItem(i).setSelected(false);
			notifyDataSetChanged();
		}
	}

	/**
	 * A change in the from-spinner rebuilds the to-spinner from the new from-year to the current
	 * year, keeping the earlier to-year when it is still listed. If the to-year falls below the
	 * from-year it snaps to the first entry, so from "2015" with to "2010" makes to "2015".
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		if (parent.getId() == R.id.filtering_activity_spinYearFrom) {

			selectedYearFrom = (String) parent.getItemAtPosition(pos);
			app.log(this, selectedYearFrom);
			int max = Calendar.getInstance().get(Calendar.YEAR);
			int min = Integer.parseInt(selectedYearFrom);
			int selIndex = 0;

			// the "to" range starts at the chosen "from" year
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.simple_text_large_base_color, R.id.simple_text_text);

			spinYearTo.setAdapter(adapter);
			spinYearTo.setOnItemSelectedListener(this);
			for (int i = min; i <= max; i++) {
				adapter.add(String.valueOf(i));
				if (selectedYearTo != null) {
					if (String.valueOf(i).equalsIgnoreCase(selectedYearTo)) {
						spinYearTo.setSelection(selIndex);
					}
				}
				selIndex++;
			}
			if (selectedYearTo != null && selectedYearFrom != null) {
				if (Integer.parseInt(selectedYearTo) < Integer
						.parseInt(selectedYearFrom)) {
					selectedYearTo = (String) spinYearTo.getItemAtPosition(0);
					spinYearTo.setSelection(0);
				}
			}
		} else {
			// Any other spinner here is the to-spinner, the only other one given this listener.
			Adapter ada = parent.getAdapter();
			ArrayAdapter<String> adapter = (ArrayAdapter<String>) ada;
			selectedYearTo = adapter.getItem(pos);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
