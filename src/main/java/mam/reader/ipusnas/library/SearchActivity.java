/*
 * Hosts a three-page search screen whose pages are SearchFragment instances for library content,
 * ePustaka and people, switched by tab buttons or by swiping. The search text reaches the
 * fragments three ways: the search icon and the Enter key search only the visible page, while
 * typing starts a two-second timer that searches all three pages. Controls are disabled while a
 * search runs and re-enabled when a fragment calls onDoneSearch. Filter choices are kept in fields
 * and sent to FilteringActivity, and the filter URL it returns is applied to the library or
 * ePustaka page before that page searches again.
 */
package mam.reader.ipusnas.library;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.MocoPagerAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.fragment.ListDialogFragment;
import mam.reader.ipusnas.landingpage.LandingPageActivity;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.SmartViewPager;

public class SearchActivity extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, View.OnKeyListener, TextWatcher, ListDialogFragment.ListDialogListener,
		SearchFragment.SearchFragmentListener {

	AksaramayaApp app;

	View recentSearch;
	View popularBooks;
	View popularUser;
	View popularEpustaka;

	UnderlinePageIndicator indicator;
	SmartViewPager pager;
	MocoPagerAdapter adapter;
	ProgressBar progress;

	ImageView ivSearch, ivClear, ivFilter;
	EditText etSearch;

	SearchFragment mSearchAll, mSearchContent, mSearchPeople, mSearchElibrary;

	public static int SEARCH_COLLECTION = 0;
	public static int SEARCH_LIBRARY = 1;
	public static int SEARCH_USER = 2;

	public static String ARGS_QUERY = "q";
	public static String ARGS_FILTER_WHAT = "filter_what";

	/**
	 * Latest search text, set from the starting intent and rewritten by afterTextChanged on every
	 * edit; the debounced search and the filter result both read it.
	 */
	String query;
	public static String BUNDLE_PARAM_QUERY = "query";
	public static String BUNDLE_PARAM_SEARCH_WHAT = "searchWhat";
	/**
	 * Request code that lets onActivityResult tell a FilteringActivity result apart from other
	 * results.
	 */
	static int REQUEST_FILTER = 888;

	/**
	 * Pending debounce timer; each edit cancels it and starts a new one.
	 */
	Timer t;

	/**
	 * Tab buttons indexed by pager position, so btnIds[i] is the button for page i in setActive.
	 */
	int[] btnIds = new int[] { R.id.search_activity_btnLibrary,
			R.id.search_activity_btnEpustaka, R.id.search_activity_btnPeople };

	ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Filter selections kept across filter visits: they are sent to FilteringActivity and replaced
	 * by what it returns.
	 */
	ArrayList<Integer> selectedCategoryIds = new ArrayList<Integer>();
	ArrayList<Integer> selectedPublisherIds = new ArrayList<Integer>();
	ArrayList<Integer> selectedLibCategoryIds = new ArrayList<Integer>();
	/**
	 * The year range defaults to 2000 through the current year at the time the activity is
	 * created.
	 */
	String selectedYearFrom = "2000";
	String selectedYearTo = String
			.valueOf(Calendar.getInstance().get(Calendar.YEAR));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);

		app = (AksaramayaApp) getApplication();

		// Falls back to an empty string so query is never null; the length checks later rely on
		// that.
		if (getIntent().hasExtra(BUNDLE_PARAM_QUERY)) {
			query = getIntent().getStringExtra(BUNDLE_PARAM_QUERY);
		} else {
			query = "";
		}
		for (int i = 0; i < btnIds.length; i++) {
			((MocoButton) findViewById(btnIds[i])).setOnClickListener(this);
		}
		progress = (ProgressBar) findViewById(R.id.search_activity_progress);
		etSearch = (EditText) findViewById(R.id.search_activity_etSearch);
		ivSearch = (ImageView) findViewById(R.id.search_activity_ivSearch);
		ivClear = (ImageView) findViewById(R.id.search_activity_ivClear);
		ivFilter = (ImageView) findViewById(R.id.search_activity_ivFilter);

		if (app.isOffline()) {
			ivFilter.setVisibility(View.GONE);
		} else {
			ivFilter.setVisibility(View.VISIBLE);
		}

		pager = (SmartViewPager) findViewById(R.id.search_activity_viewPager);
		// With three pages, a limit of 2 keeps every page alive whichever one is shown, so no page
		// is destroyed when swiping.
		pager.setOffscreenPageLimit(2);

		// Each call appends one page, so this order fixes the positions: library content at 0,
		// ePustaka at 1, people at 2. The tab buttons and every getCurrentItem check below depend
		// on this order.
		generateFragment(0);
		generateFragment(2);
		generateFragment(1);

		adapter = new MocoPagerAdapter(getSupportFragmentManager(), fragments,
				new String[] { "Library", "People", "ePustaka" });
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(this);

		indicator = (UnderlinePageIndicator) findViewById(R.id.search_activity_pager_indicator);
		indicator.setViewPager(pager);

		setActive(0);
		etSearch.setText(query);
		etSearch.setOnKeyListener(this);
		ivSearch.setOnClickListener(this);
		ivClear.setOnClickListener(this);
		ivFilter.setOnClickListener(this);
		// Registered after etSearch.setText(query), so filling in the starting query does not
		// start the debounce timer.
		etSearch.addTextChangedListener(this);
	}

	/**
	 * Builds one SearchFragment with the current query and a search type in its arguments and
	 * appends it to fragments; 0, 1, 2 and 123 pick library, people, ePustaka and all, and any
	 * other value adds nothing.
	 */
	void generateFragment(int i) {
		Bundle bundle = new Bundle();

		switch (i) {
		case 0:
			mSearchContent = new SearchFragment();
			bundle.putString(BUNDLE_PARAM_QUERY, query);
			bundle.putInt(BUNDLE_PARAM_SEARCH_WHAT,
					SearchFragment.SEARCH_LIBRARY);
			mSearchContent.setArguments(bundle);
			fragments.add(mSearchContent);
			break;
		case 1:
			mSearchPeople = new SearchFragment();
			bundle.putString(BUNDLE_PARAM_QUERY, query);
			bundle.putInt(BUNDLE_PARAM_SEARCH_WHAT,
					SearchFragment.SEARCH_PEOPLE);
			mSearchPeople.setArguments(bundle);
			fragments.add(mSearchPeople);
			break;
		case 2:
			mSearchElibrary = new SearchFragment();
			bundle.putString(BUNDLE_PARAM_QUERY, query);
			bundle.putInt(BUNDLE_PARAM_SEARCH_WHAT,
					SearchFragment.SEARCH_EPUSTAKA);
			mSearchElibrary.setArguments(bundle);
			fragments.add(mSearchElibrary);
			break;
		case 123:
			mSearchAll = new SearchFragment();
			bundle.putString(BUNDLE_PARAM_QUERY, query);
			bundle.putInt(BUNDLE_PARAM_SEARCH_WHAT,
					SearchFragment.SEARCH_ALL);
			mSearchAll.setArguments(bundle);
			fragments.add(mSearchAll);
			break;
		default:
			break;
		}
	}

	/**
	 * Greys every tab button, colors the one at index i and moves the pager there; i must be 0 to
	 * 2 to index btnIds.
	 */
	void setActive(int i) {
		for (int j = 0; j < btnIds.length; j++) {
			((MocoButton) findViewById(btnIds[j])).setTextColor(getResources()
					.getColor(R.color.grey));
		}
		((MocoButton) findViewById(btnIds[i])).setTextColor(getResources()
				.getColor(R.color.base_color));
		pager.setCurrentItem(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_activity_btnEpustaka:
			setActive(1);
			break;
		case R.id.search_activity_btnLibrary:
			setActive(0);
			break;
		case R.id.search_activity_btnPeople:
			setActive(2);
			break;
		// Searches only the visible page, and clear and filter stay disabled until onDoneSearch;
		// an empty box does nothing.
		case R.id.search_activity_ivSearch:
			// This local query shadows the field, and its scope runs to the end of the switch, so
			// the filter case below assigns this local rather than the field.
			String query = etSearch.getText().toString();
			if (query.length() > 0) {
				ivClear.setEnabled(false);
				ivFilter.setEnabled(false);
				if (pager.getCurrentItem() == 0) {
					mSearchContent.setQuery(query);
				}
				if (pager.getCurrentItem() == 2) {
					mSearchPeople.setQuery(query);
				}
				if (pager.getCurrentItem() == 1) {
					mSearchElibrary.setQuery(query);
				}
			}
			break;
		case R.id.search_activity_ivClear:
			etSearch.setText("");
			break;
		case R.id.search_activity_ivFilter:
			query = etSearch.getText().toString();
			if (query.length() > 0) {
				// FilteringActivity receives the current page index as filter_what, along with the
				// text and the kept selections.
				Intent intent = new Intent(this, FilteringActivity.class);
				intent.putExtra(ARGS_FILTER_WHAT, pager.getCurrentItem());
				intent.putExtra(ARGS_QUERY, query);
				intent.putExtra("selectedCategoryIds", selectedCategoryIds);
				intent.putExtra("selectedLibCategoryIds",
						selectedLibCategoryIds);
				intent.putExtra("selectedPublisherIds", selectedPublisherIds);
				intent.putExtra("selectedYearFrom", selectedYearFrom);
				intent.putExtra("selectedYearTo", selectedYearTo);
				startActivityForResult(intent, REQUEST_FILTER);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result from an opened book is passed on as this activity's own result code.
		if (requestCode == LandingPageActivity.REQUEST_OPEN_BOOK) {
			setResult(resultCode);
		}
		if (requestCode == REQUEST_FILTER) {
			if (resultCode == RESULT_OK) {
				// Same locking as a search, which onDoneSearch undoes.
				progress.setVisibility(View.VISIBLE);
				etSearch.setEnabled(false);
				ivClear.setEnabled(false);
				ivFilter.setEnabled(false);

				// Each selection is replaced only if the result carries it; a missing extra keeps
				// the earlier value.
				if (data.hasExtra("selectedCategoryIds")) {
					selectedCategoryIds = data
							.getIntegerArrayListExtra("selectedCategoryIds");
				}
				if (data.hasExtra("selectedPublisherIds")) {
					selectedPublisherIds = data
							.getIntegerArrayListExtra("selectedPublisherIds");
				}
				if (data.hasExtra("selectedLibCategoryIds")) {
					selectedLibCategoryIds = data
							.getIntegerArrayListExtra("selectedLibCategoryIds");
				}
				if (data.hasExtra("selectedYearFrom")) {
					selectedYearFrom = data.getStringExtra("selectedYearFrom");
				}
				if (data.hasExtra("selectedYearTo")) {
					selectedYearTo = data.getStringExtra("selectedYearTo");
				}
				// The returned filter URL becomes the page's params, and the search reruns with
				// the field query, which is the last text seen by afterTextChanged; the people
				// page is never filtered here.
				String urls = data.getStringExtra("url");
				app.log(this, "QUERY " + query);
				app.log(this, "FILTER URL " + urls);
				if (pager.getCurrentItem() == 0) {
					mSearchContent.setParams(urls);
					mSearchContent.setQuery(query);
				} else if (pager.getCurrentItem() == 1) {
					mSearchElibrary.setParams(urls);
					mSearchElibrary.setQuery(query);
				}
			}
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps the tab highlight in step with swipes. The filter icon is shown only when online
		// and not on the people page (2).
		setActive(arg0);
		if (app.isOffline()) {
			ivFilter.setVisibility(View.GONE);
		} else {
			if (arg0 == 2) {
				ivFilter.setVisibility(View.GONE);
			} else {
				ivFilter.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only Enter on key-down runs a search, on the visible page alone, and the key is consumed
		// even for empty text; other keys return false so the field handles them.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
			String query = ((EditText) v).getText().toString();
			if (query.length() > 0) {
				if (pager.getCurrentItem() == 0) {
					mSearchContent.setQuery(query);
				}
				if (pager.getCurrentItem() == 2) {
					mSearchPeople.setQuery(query);
				}
				if (pager.getCurrentItem() == 1) {
					mSearchElibrary.setQuery(query);
				}
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Example: typing "abc" quickly cancels the timers started by "a" and "ab", so only one
		// task runs, 2000 ms after "c".
		query = s.toString();
		// restart the delay so the search only runs once typing pauses
		if (t != null) {
			t.cancel();
		}
		t = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread and reads the field at that moment; after the box
				// is cleared query is empty, so no search starts.
				if (query.length() > 0) {

					// A typed search drops any filter params on the visible page (0 or 1) before
					// searching.
					if (pager.getCurrentItem() == 0) {
						mSearchContent.setParams("");
					} else if (pager.getCurrentItem() == 1) {
						mSearchElibrary.setParams("");
					}
					// View changes must happen on the UI thread, so locking the controls and
					// starting the searches are posted there; unlike the search icon, this
					// searches all three pages.
					runOnUiThread(new Runnable() {
						public void run() {
							progress.setVisibility(View.VISIBLE);
							etSearch.setEnabled(false);
							ivClear.setEnabled(false);
							ivFilter.setEnabled(false);
							mSearchContent.setQuery(query);
							mSearchPeople.setQuery(query);
							mSearchElibrary.setQuery(query);
						}
					});

				}
			}
		};
		t.schedule(task, 2000);
	}

	@Override
	public void onListSelected(int dialogId, int position) {
		// Dialog 1 is the sort list, where position 0 sorts the library page alphabetically; any
		// other dialog id treats position as a page index.
		if (dialogId == 1) {
			// sort
			if (position == 0) {
				// abjad
				mSearchContent.sort(SearchFragment.SORT_ABJAD);
			}
		} else {
			pager.setCurrentItem(position);
		}
	}

	@Override
	public void onDoneSearch() {
		// Reverses the locking done when a search or a filter result starts.
		progress.setVisibility(View.GONE);
		etSearch.setEnabled(true);
		ivClear.setEnabled(true);
		ivFilter.setEnabled(true);
	}

	@Override
	public void onFilterCollection() {
	}

	@Override
	public void onFilterLibrary() {
	}

	@Override
	public void onFilterUser() {
	}
}
