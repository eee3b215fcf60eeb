/*
 * Serves a fixed list of fragments as pager pages, taking each page title from a parallel array;
 * both the list and the array are the caller's own objects, held by reference.
 */
package mam.reader.ipusnas.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MocoPagerAdapter extends FragmentPagerAdapter {
	ArrayList<Fragment> fragments;
	String[] titles;

	public MocoPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titles must have at least as many entries as fragments; otherwise looking up the title
		// of a later page throws ArrayIndexOutOfBoundsException.
		return titles[position];
	}
}
