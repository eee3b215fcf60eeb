/*
 * Hosts two paged lists for one user, followers and following, each a UserFollowingFragment given
 * the same user id but a different load mode. Tab taps, page swipes and the initial state all go
 * through setActive, which passes the tab index, indicator ids, caption ids and pager to the app's
 * setActiveTab. Load-more requests go to the fragment whose page is currently showing.
 */
package mam.reader.ipusnas.user;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.MocoPagerAdapter;
import mam.reader.ipusnas.adapter.UserAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.bookdetail.UserFollowingFragment;
import mam.reader.ipusnas.model.user.User;

public class UserFriendAct extends FragmentActivity implements ViewPager.OnPageChangeListener, UserFollowingFragment.UserFollowingFragmentListener, UserAdapter.UserAdapterListener {
	AksaramayaApp app;
	ViewPager pager;
	MocoPagerAdapter pagerAdapter;
	ArrayList<Fragment> fragments;
	String titles[];
	UserFollowingFragment followerFragment, followingFragment;
	int userId;
	
	/**
	 * Both id arrays are indexed by tab: position 0 is follower and 1 is following, matching the
	 * order the fragments are added.
	 */
	int activeIndicatorIds[] = { 
			R.id.user_friend_tab_follower_active_indicator, 
			R.id.user_friend_tab_following_active_indicator };
	int tabCaptionIds[] = { 
			R.id.user_friend_tab_follower_tvCaption, 
			R.id.user_friend_tab_following_tvCaption };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_friend);
		
		// The user id defaults to 0 when the extra is absent.
		userId = getIntent().getIntExtra("userid", 0);
		
		app = (AksaramayaApp)getApplication();
		
		pager = (ViewPager)findViewById(R.id.user_friend_pager);
		
		fragments = new ArrayList<Fragment>();
		
		followerFragment = new UserFollowingFragment();
		Bundle b1 = new Bundle();
		b1.putInt(UserFollowingFragment.BUNDLE_PARAM_LOAD_WHAT, UserFollowingFragment.LOAD_USER_FOLLOWER);
		b1.putString("type", "User");
		b1.putInt("key", userId);
		followerFragment.setArguments(b1);
		
		followingFragment = new UserFollowingFragment();
		Bundle b2 = new Bundle();
		b2.putInt(UserFollowingFragment.BUNDLE_PARAM_LOAD_WHAT, UserFollowingFragment.LOAD_USER_FOLLOWING);
		b2.putString("type", "User");
		b2.putInt("key", userId);
		followingFragment.setArguments(b2);
		
		// This add order fixes the pager positions that setActive, onLoadMore and the id arrays
		// rely on.
		fragments.add(followerFragment);
		fragments.add(followingFragment);
		
		titles = new String[] { "follower", "following" };
		
		pagerAdapter = new MocoPagerAdapter(getSupportFragmentManager(), fragments, titles);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		
		// Starts on the follower tab so the indicators match the pager's first page.
		setActive(0);
	}
	
	public void showFollower(View v) {
		setActive(0);
	}
	
	public void showFollowing(View v) {
		setActive(1);
	}
	
	void setActive(int tab) {
		app.setActiveTab(this, tab, activeIndicatorIds, tabCaptionIds, pager);
	}
	
	@Override
	public void onOpenUser(User user) {
	}

	@Override
	public void onDoneLoadingUser(int total, int page) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	
	@Override
	public void onPageSelected(int position) {
		// Keeps the tab indicators in step when the user swipes between pages.
		setActive(position);
	}

	@Override
	public void onLoadMore() {
		// Page 0 holds followers, so any other position loads more of the following list.
		if (pager.getCurrentItem() == 0) followerFragment.loadMore();
		else followingFragment.loadMore();
	}

	@Override
	public void onUserAdapterAdd(int position) {
	}

	@Override
	public void onUserAdapterRemoved(int position) {
	}
	
	public void back(View v) {
		finish();
	}
}
