/*
 * Shows a two-page swipeable screen, contents first and bookmarks second. Each page is a
 * PDFTocBmFragment built from the "tocs" or "bms" list in the launching intent. A tap on an entry
 * comes back through onItemClick and ends the activity with RESULT_OK and the entry's page number
 * under "page_no".
 */
package mam.reader.ipusnas.pdfreader;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.MocoPagerAdapter;
import mam.reader.ipusnas.view.MocoTextView;

public class PDFTocBmActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, PDFTocBmFragment.PDFTocFragmentListener {
	ViewPager pager;
	UnderlinePageIndicator mIndicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_toc_bm_activity);
		
		mIndicator = (UnderlinePageIndicator) findViewById(R.id.pdf_toc_bm_activity_pagerIndicator);
		pager = (ViewPager) findViewById(R.id.pdf_toc_bm_activity_pager);
		Intent intent=getIntent();
		
		PDFTocBmFragment tocFragment = new PDFTocBmFragment();
		Bundle args = new Bundle();
		args.putInt("show_what", PDFTocBmFragment.SHOW_TOC);
		// The parcelable list is passed into the fragment's arguments as received, and the
		// fragment reads it under the same key.
		args.putParcelableArrayList("tocs", intent.getParcelableArrayListExtra("tocs"));
		tocFragment.setArguments(args);
		
		PDFTocBmFragment bmFragment = new PDFTocBmFragment();
		args = new Bundle();
		args.putInt("show_what", PDFTocBmFragment.SHOW_BOOKMARK);
		args.putParcelableArrayList("bms", intent.getParcelableArrayListExtra("bms"));
		bmFragment.setArguments(args);
		
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		list.add(tocFragment);
		list.add(bmFragment);
		
		String[] titles = {"TOC", "Bookmark"};
		
		MocoPagerAdapter adapter = new MocoPagerAdapter(getSupportFragmentManager(), list, titles);
		pager.setAdapter(adapter);
		// A limit of 2 keeps both fragments alive, so switching tabs does not rebuild their lists.
		pager.setOffscreenPageLimit(2);
		mIndicator.setViewPager(pager);
		mIndicator.setOnPageChangeListener(this);
	}
	
	/**
	 * Only the contents label's id selects page 0. Any other view that calls this opens the
	 * bookmark page with a smooth scroll.
	 */
	public void onBtnClick(View view){
		if(view.getId() == R.id.pdf_toc_bm_activity_vTOC){
			pager.setCurrentItem(0);
		}
		else{
			pager.setCurrentItem(1, true);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		if(position == 0){
			((MocoTextView) findViewById(R.id.pdf_toc_bm_activity_tvTOC)).setTextColor(Color.parseColor("#ffffff"));
			((MocoTextView) findViewById(R.id.pdf_toc_bm_activity_tvBookmark)).setTextColor(Color.parseColor("#ffffff"));
		}
		else{
			((MocoTextView) findViewById(R.id.pdf_toc_bm_activity_tvTOC)).setTextColor(Color.parseColor("#ffffff"));
			((MocoTextView) findViewById(R.id.pdf_toc_bm_activity_tvBookmark)).setTextColor(Color.parseColor("#ffffff"));
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onItemClick(int pageNo) {
		// The chosen page goes back to PDFReaderAct, which jumps to it on RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("page_no", pageNo);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public void back(View view){
		// Finishing without setResult returns RESULT_CANCELED, so the reader stays on its current
		// page.
		finish();
	}
}
