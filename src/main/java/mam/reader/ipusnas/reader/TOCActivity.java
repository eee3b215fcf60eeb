/*
 * Hosts a three-page pager of table of contents, bookmarks and memos for the book being read, and
 * returns the reader's choice to the calling activity. onCreate copies "chapters", "bookmarks" and
 * "book_id" from the launching intent into each fragment's arguments. Because the activity
 * implements both fragment listeners, a chosen chapter or bookmark comes back here. It is then set
 * as the RESULT_OK extra "selectedChapter" or "selectedBookmark" before the activity finishes with
 * a slide-down animation.
 */
package mam.reader.ipusnas.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.MocoPagerAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.Bookmark;
import mam.reader.ipusnas.model.Chapter;

public class TOCActivity extends FragmentActivity implements TOCFragment.TOCFragmentListener, BookmarkFragment.BookmarkFragmentListener {
	private AksaramayaApp app;
	ViewPager pager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AksaramayaApp)getApplication();
		if(getIntent() == null) {
			app.goHome(this);
		}
		setContentView(R.layout.toc_activity);
		pager = (ViewPager)findViewById(R.id.toc_activity_pager);
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		ArrayList<Chapter> chapters = getIntent().getParcelableArrayListExtra("chapters");
		TOCFragment tocFragment = new TOCFragment();
		Bundle tocBundle = new Bundle();
		tocBundle.putParcelableArrayList("chapters", chapters);
		tocFragment.setArguments(tocBundle);
		BookmarkFragment bookmarkFragment = new BookmarkFragment();
		Bundle bookmarkBundle = new Bundle();
		bookmarkBundle.putParcelableArrayList("bookmarks", getIntent().getParcelableArrayListExtra("bookmarks"));
		bookmarkFragment.setArguments(bookmarkBundle);
		MemoFragment memoFragment = new MemoFragment();
		Bundle memoBundle = new Bundle();
		// The intent must carry extras; if getExtras() returns null, this line throws.
		memoBundle.putLong("book_id", getIntent().getExtras().getLong("book_id"));
		memoFragment.setArguments(memoBundle);
		fragments.add(tocFragment);
		fragments.add(bookmarkFragment);
		fragments.add(memoFragment);
		// The titles follow the same order as the fragment list, so pages 0, 1 and 2 are TOC,
		// Bookmark and Memo, and onBtnClick relies on these indices.
		MocoPagerAdapter pagerAdapter = new MocoPagerAdapter(getSupportFragmentManager(), fragments, new String[]{"TOC", "Bookmark", "Memo"});
		pager.setAdapter(pagerAdapter);
		// With a limit of 3 across three pages, every page stays alive, so the memo fragment is
		// created at startup and starts its request then, and no page is destroyed when swiping.
		pager.setOffscreenPageLimit(3);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.to_front, R.anim.slide_out_down);
	}
	
	void openChapter(Chapter chapter) {
		Intent i = new Intent();
		i.putExtra("selectedChapter", chapter);
		// The result intent must be set before finish for the calling activity to receive the
		// chosen chapter.
		setResult(RESULT_OK, i);
		finish();
		// Called right after finish, this replaces the default exit animation with a slide-down.
		overridePendingTransition(R.anim.to_front, R.anim.slide_out_down);
	}
	
	void openBookmark(Bookmark bookmark) {
		Intent i = new Intent();
		i.putExtra("selectedBookmark", bookmark);
		// Same result pattern as openChapter, but under the "selectedBookmark" key, so the caller
		// can tell which kind of selection came back.
		setResult(RESULT_OK, i);
		finish();
		overridePendingTransition(R.anim.to_front, R.anim.slide_out_down);
	}
	
	public void onBtnClick(View v) {
		switch(v.getId()) {
		case R.id.toc_activity_btnTOC:
			pager.setCurrentItem(0, true);
			break;
		case R.id.toc_activity_btnBookmark:
			pager.setCurrentItem(1, true);
			break;
		case R.id.toc_activity_btnNote:
			pager.setCurrentItem(2);
			break;
		}
	}

	@Override
	public void onChapterSelected(Chapter chapter) {
		openChapter(chapter);
	}

	@Override
	public void onBookmarkSelected(Bookmark bookmark) {
		openBookmark(bookmark);
	}
}
