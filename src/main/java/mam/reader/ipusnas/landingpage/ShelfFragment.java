/*
 * Hosts three shelf lists (current, wanted and borrow history) as pages 0, 1 and 2 of a ViewPager,
 * each a ShelfBookFragment told what to load through its loadWhat argument. Three tab views switch
 * pages on click, and each page change calls setActive to recolor the tab icons and labels.
 * Outside callers reach the pages through loadMore, which routes by load constant, and through the
 * getters, which return the fragments built in onCreateView, so those fields stay null until the
 * view has been created.
 */
package mam.reader.ipusnas.landingpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.MocoPagerAdapter;
import mam.reader.ipusnas.shelf.ShelfBookFragment;
import mam.reader.ipusnas.view.MocoTextView;

public class ShelfFragment extends Fragment implements ViewPager.OnPageChangeListener,
    View.OnClickListener {

  View layout;
  /**
   * Parallel arrays indexed by page position: entry i of iconIds, activeDrawable, inactiveDrawable
   * and textIds all belong to page i, so their order must match the order of listFragments.
   */
  int[] iconIds = new int[]{R.id.shelf_fragment_tab_current_icon,
      R.id.shelf_fragment_tab_want_icon,
      R.id.shelf_fragment_tab_history_icon};
  int[] activeDrawable = new int[]{R.drawable.ic_current_active_55,
      R.drawable.ic_add_to_want_list_active__50,
      R.drawable.ic_add_to_history_active_51};
  int[] inactiveDrawable = new int[]{R.drawable.ic_current_inactive_56,
      R.drawable.ic_add_to_want_list_inactive_52,
      R.drawable.ic_add_to_history_inactive_53};
  int[] textIds = new int[]{R.id.shelf_fragment_tab_current_text,
      R.id.shelf_fragment_tab_want_text,
      R.id.shelf_fragment_tab_history_text};

  View tabCurrent, tabWant, tabHistory; 
  
  ViewPager mViewPager;
  
  /**
   * Created anew each time onCreateView runs, replacing any earlier instances.
   */
  ShelfBookFragment mCurrentBook, mWantBook, mBookHistory;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    layout = inflater.inflate(R.layout.shelf_fragment, null);
    
    tabCurrent = layout.findViewById(R.id.shelf_fragment_tab_current);
    tabWant = layout.findViewById(R.id.shelf_fragment_tab_want);
    tabHistory = layout.findViewById(R.id.shelf_fragment_tab_history);
    
    tabCurrent.setOnClickListener(this);
    tabWant.setOnClickListener(this);
    tabHistory.setOnClickListener(this);
    
    mViewPager = (ViewPager) layout.findViewById(R.id.shelf_fragment_pager);
    mViewPager.setOnPageChangeListener(this);
    
    mCurrentBook = new ShelfBookFragment();
    Bundle b = new Bundle();
    b.putInt("loadWhat", ShelfBookFragment.LOAD_CURRENT_BOOK);
    b.putBoolean(ShelfBookFragment.PARAM_WITH_EDIT_MODE, true);
    mCurrentBook.setArguments(b);
    
    mWantBook = new ShelfBookFragment();
    b = new Bundle();
    b.putInt("loadWhat", ShelfBookFragment.LOAD_WANTED_BOOK);
    b.putBoolean(ShelfBookFragment.PARAM_WITH_EDIT_MODE, false);
    mWantBook.setArguments(b);
    
    mBookHistory = new ShelfBookFragment();
    b = new Bundle();
    // The current and history pages get edit mode; the wanted page does not.
    b.putBoolean(ShelfBookFragment.PARAM_WITH_EDIT_MODE, true);
    b.putInt("loadWhat", ShelfBookFragment.LOAD_BORROW_HISTORY);
    mBookHistory.setArguments(b);
    
    // The order of this list fixes page positions as 0 current, 1 want and 2 history, which
    // onClick and the drawable arrays rely on.
    ArrayList<Fragment> listFragments = new ArrayList<Fragment>();
    listFragments.add(mCurrentBook);
    listFragments.add(mWantBook);
    listFragments.add(mBookHistory);
    
    String[] listFragmentTitle = new String[] {"Current", "Want", "History"};
    
    MocoPagerAdapter pagerAdapter = new MocoPagerAdapter(getChildFragmentManager(), listFragments, listFragmentTitle);
    mViewPager.setAdapter(pagerAdapter);
    
    return layout;
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    
    
  }
  
  /**
   * Resets every tab to its inactive icon and deactive color first, then marks only the tab at
   * position; position must be 0 to 2 or the array lookup throws.
   */
  void setActive(int position) {
    for (int i = 0; i < iconIds.length; ++i) {
      ((ImageView) layout.findViewById(iconIds[i])).setImageDrawable(getResources().getDrawable(inactiveDrawable[i]));
    }
    
    for (int i = 0; i < textIds.length; ++i) {
      ((MocoTextView) layout.findViewById(textIds[i])).setTextColor(getResources().getColor(R.color.deactive));
    }
    
    ((ImageView) layout.findViewById(iconIds[position])).setImageDrawable(getResources().getDrawable(activeDrawable[position]));
    ((MocoTextView) layout.findViewById(textIds[position])).setTextColor(getResources().getColor(R.color.black));
  }
  
  @Override
  public void onPageScrollStateChanged(int arg0) {
    
  }

  @Override
  public void onPageScrolled(int arg0, float arg1, int arg2) {
    
  }

  @Override
  public void onPageSelected(int arg0) {
    // Keeps the tab highlight in step with the page, whether it changed by swipe or by a tab
    // click.
    setActive(arg0);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
    // The cases are not in page order; each id maps to the position at which its fragment was
    // added.
    case R.id.shelf_fragment_tab_current:
      mViewPager.setCurrentItem(0);
      break;
    case R.id.shelf_fragment_tab_history:
      mViewPager.setCurrentItem(2);
      break;
    case R.id.shelf_fragment_tab_want:
      mViewPager.setCurrentItem(1);
      break;
    }
  }
  
  /**
   * Each branch forwards to its fragment's loadMore only when that fragment exists, and the early
   * returns stop after the first fragment served.
   */
  public void loadMore(int what) {
    if ( what == ShelfBookFragment.LOAD_CURRENT_BOOK ) {
      if ( mCurrentBook != null ) {
        mCurrentBook.loadMore();
        return;
      }
    }
    if ( what == ShelfBookFragment.LOAD_WANTED_BOOK ) {
      if ( mWantBook != null ) {
        mWantBook.loadMore();
        return;
      }
    }
    if ( what == ShelfBookFragment.LOAD_BORROW_HISTORY ) {
      if ( mBookHistory != null ) {
        mBookHistory.loadMore();
      }
    }
  }
  
  /**
   * Returns the ViewPager position, 0 to 2, in the order listFragments was built.
   */
  public int getActiveTab() {
    return mViewPager.getCurrentItem();
  }
  
  /**
   * Returns the current-books page, whatever the getter's name suggests.
   */
  public ShelfBookFragment getCollectionFragment() {
    return mCurrentBook;
  }
  
  public ShelfBookFragment getWantBookFragment() {
    return mWantBook;
  }
  
  public ShelfBookFragment getHistoryFragment() {
    return mBookHistory;
  }
}
