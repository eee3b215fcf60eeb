/*
 * Library tab screen with a search field and a two-page pager holding a book list and an e-pustaka
 * list. Tab clicks, external setActivePage calls and swipes all move the pager. Its page-change
 * callback then calls setActive, which restyles every tab through the parallel id arrays and
 * reports a screen name to the app. Pressing Enter in the search field opens SearchActivity with
 * the typed query. Both child fragments are created anew each time onCreateView runs.
 */
package mam.reader.ipusnas.landingpage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.MocoPagerAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.library.BookFragment;
import mam.reader.ipusnas.library.EpustakaFragment;
import mam.reader.ipusnas.library.SearchActivity;
import mam.reader.ipusnas.view.MocoEditText;
import mam.reader.ipusnas.view.MocoTextView;

public class LibraryFragment extends Fragment
	implements View.OnClickListener, ViewPager.OnPageChangeListener, View.OnKeyListener {
    View                layout;
    ViewPager           mViewPager;

    LinearLayout        tabBooks, tabEPustaka;
    View                tabs;
    MocoEditText        etSearch;

    BookFragment        mBookFragment;
    EpustakaFragment   mEpustakaFragment;
    
    // these arrays are used to change
    // active page on tab
    int[] iconIds = {
    		R.id.library_fragment_tab_books_icon,
    		R.id.library_fragment_tab_epustaka_icon
    };
    /**
     * Drawables matched by index to iconIds; while these are empty, the length checks in setActive
     * skip every icon swap, so only text colours and indicators change.
     */
    int[] activeDrawable = {};
    int[] inactiveDrawable = {};
    
    /**
     * These id arrays are indexed by page: entry 0 is the book tab and entry 1 the e-pustaka tab,
     * and each needs an entry for any index passed to setActive.
     */
    int[] textIds = {
    		R.id.library_fragment_tab_books_text,
    		R.id.library_fragment_tab_epustaka_text
    };
    int[] activeIndicator = {
    		R.id.library_fragment_tabBooks_indicator,
    		R.id.library_fragment_tab_epustaka_indicator
    };
    int[] inactiveIndicator = {
      R.id.library_fragment_tab_ebooks_inactive_indicator,
      R.id.library_fragment_tab_epustaka_inactive_indicator
    };
    
    /**
     * Returns the instance created by the latest onCreateView, or null before the view has been
     * created.
     */
    public BookFragment getBookFragment() { return mBookFragment; }
    public EpustakaFragment getEpustakaFragment() { return mEpustakaFragment; }
    
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
    	super.onViewStateRestored(savedInstanceState);
    	
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	   
	   layout = inflater.inflate(R.layout.library_fragment, null);
	   etSearch = (MocoEditText) layout.findViewById(R.id.library_fragment_etSearch);
	   tabs = layout.findViewById(R.id.library_fragment_tabs);
	   tabBooks = (LinearLayout) layout.findViewById(R.id.library_fragment_tabBooks);
	   tabEPustaka = (LinearLayout) layout.findViewById(R.id.library_fragment_tabEPustaka);
	   mViewPager = (ViewPager) layout.findViewById(R.id.library_fragment_pager);
       
       etSearch.setOnKeyListener(this);
	   tabBooks.setOnClickListener(this);
	   tabEPustaka.setOnClickListener(this);
	   
       ArrayList<Fragment> fragments = new ArrayList<Fragment>();
       mBookFragment = new BookFragment();
       mEpustakaFragment = new EpustakaFragment();
       fragments.add(mBookFragment);
       fragments.add(mEpustakaFragment);
       String[] titles = {"Books", "EPustaka"};
       // Fragments and titles are paired by index, in the same order as the tab id arrays.
       MocoPagerAdapter pagerAdapter = new MocoPagerAdapter(getChildFragmentManager(), fragments, titles);
       mViewPager.setAdapter(pagerAdapter);
       mViewPager.setOnPageChangeListener(this);
       // The pager does not report its starting page as a selection, so the first tab is styled
       // here directly.
       setActive(0);
       
       return layout;
    }
    
    /**
     * Don't retain this fragment instance across configuration changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public void onDestroyView() {
    	// Empties the query so a search term does not stay in the field after the view goes away.
    	etSearch.setText("");

        super.onDestroyView();
    }
    
    @Override
    public void onClick(View view) {
	   switch(view.getId()) {
	   case R.id.library_fragment_tabBooks:
		   // Only moves the pager; the tab styling follows through onPageSelected.
		   mViewPager.setCurrentItem(0);
		   break;
	   case R.id.library_fragment_tabEPustaka:
		   mViewPager.setCurrentItem(1);
		   break;
	   }
    }
    
    /**
     * Set active page from an external activity
     */
    public void setActivePage(int page) {
    	// Expects 0 for books or 1 for e-pustaka; when the page changes, restyling follows from
    	// the page-change callback.
    	mViewPager.setCurrentItem(page);
    }

	@Override
	public void onPageScrollStateChanged(int state) { }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

	@Override
	public void onPageSelected(int position) {
		setActive(position);
	}
	
	/**
	 * Resets every tab to its inactive look, then restyles only the tab at index, so exactly one
	 * tab looks active; an index other than 0 or 1 makes the array lookups throw. Example:
	 * setActive(1) hides both active indicators and shows both inactive ones, then shows the
	 * e-pustaka active indicator and hides its inactive one.
	 */
	void setActive(int index) {
		// deactivate all tabs before activating
		// the selected one
		for (int i=0; i<iconIds.length; i++) {
			ImageView iconImage = (ImageView) layout.findViewById(iconIds[i]);
			if (i < inactiveDrawable.length)
				iconImage.setImageDrawable(getResources().getDrawable(inactiveDrawable[i]));
		}
		
		for (int i=0; i<textIds.length; i++) {
			MocoTextView tvText = (MocoTextView) layout.findViewById(textIds[i]);
			tvText.setTextColor(getResources().getColor(R.color.deactive));
		}
		
		for (int i=0; i<activeIndicator.length; i++) {
			View indicator = layout.findViewById(activeIndicator[i]);
			indicator.setVisibility(View.INVISIBLE);
		}
		
		for (int i=0; i<inactiveIndicator.length; i++) {
			View indicator = layout.findViewById(inactiveIndicator[i]);
			indicator.setVisibility(View.VISIBLE);
		}
		
		// now set active
		ImageView iconImage = (ImageView) layout.findViewById(iconIds[index]);
		if (index < activeDrawable.length)
			iconImage.setImageDrawable(getResources().getDrawable(activeDrawable[index]));
		MocoTextView tvText = (MocoTextView) layout.findViewById(textIds[index]);
		tvText.setTextColor(Color.BLACK);
		layout.findViewById(activeIndicator[index]).setVisibility(View.VISIBLE);
		layout.findViewById(inactiveIndicator[index]).setVisibility(View.INVISIBLE);
		
		// Every activation sends a screen report, including the one made from onCreateView.
		reportTabScreen(index);
	}

	void reportTabScreen(int index) {
		String screenName = null;
		
		switch (index) {
		case 0:
			screenName = "Book.Main";
			break;
		case 1:
			screenName = "Library.Main";
			break;
		}
		
		// getActivity() is dereferenced, so this can only run while the fragment is attached.
		AksaramayaApp app = (AksaramayaApp) getActivity().getApplication();
		app.reportScreen(screenName);
	}
	
	public void loadMoreFeatureBooks()
	{
	}
	
	public void showTabAndSearchField() { tabs.setVisibility(View.VISIBLE); }
	public void hideTabAndSearchField() { tabs.setVisibility(View.GONE); }

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down half of Enter counts, so one press starts a single search.
		boolean isEnterPressed = event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER;
		
		if (isEnterPressed) {
			EditText etQuery = (EditText) v;
			String query = etQuery.getText().toString();
			
			// An empty query opens nothing, but the Enter press is still consumed by returning
			// true.
			if (query.length()>0) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				intent.putExtra("query", query);
				startActivity(intent);
			}
			
			return true;
		}
		
		// Other keys, and the Enter key-up, return false so the field handles them as usual.
		return false;
	}
}
