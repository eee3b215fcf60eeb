/*
 * Backs a view pager with a changeable list of fragments; each page is the fragment stored at its
 * index. Callers fill the list through add and clear and then notify the pager. Because
 * getItemPosition reports every page as gone, a notify call rebuilds all pages from the current
 * list rather than keeping old ones.
 */
package mam.reader.ipusnas.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class MocoBookGalleryItemAdapter extends FragmentStatePagerAdapter {
	ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	public MocoBookGalleryItemAdapter(Activity context, FragmentManager fm) {
		super(fm);
	}

	public void add(Fragment fragment) {
		fragments.add(fragment);
	}

	public void clear() {
		fragments.clear();
	}

	public boolean isEmpty() {
		return fragments.isEmpty();
	}

	@Override
	public Fragment getItem(int position) {
		// An index outside 0 to size-1 throws IndexOutOfBoundsException; the pager only asks for
		// indexes below getCount.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	// so that clear() and add() redraw the pages
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
