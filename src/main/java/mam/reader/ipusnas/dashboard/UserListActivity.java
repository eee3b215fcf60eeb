/*
 * Reuses the follower/following screen. When the caller gave no key, it fills in the signed-in
 * user's id; in the liked-this-feed mode it also swaps in a different title.
 */
package mam.reader.ipusnas.dashboard;

import android.os.Bundle;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.bookdetail.UserFollowingActivity;
import mam.reader.ipusnas.bookdetail.UserFollowingFragment;
import mam.reader.ipusnas.view.MocoTextView;

/** Followers / followings of the signed-in user (or of PARAMS_KEY), and the users who liked a feed. */
public class UserListActivity extends UserFollowingActivity {
	public static String PARAMS_MODE = UserFollowingFragment.BUNDLE_PARAM_LOAD_WHAT;
	public static String PARAMS_KEY = UserFollowingFragment.BUNDLE_PARAM_KEY;
	public static int LOAD_FOLLOWERS = UserFollowingFragment.LOAD_USER_FOLLOWER;
	public static int LOAD_FOLLOWING = UserFollowingFragment.LOAD_USER_FOLLOWING;
	/**
	 * A mode value defined here rather than taken from UserFollowingFragment like the others; in
	 * this class only the title change depends on it.
	 */
	public static int LOAD_USER_WHO_LIKE_FEED = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Done before super.onCreate, so the key extra is already in the intent when the
		// superclass runs.
		if (!getIntent().hasExtra(PARAMS_KEY)) {
			getIntent().putExtra(PARAMS_KEY, ((AksaramayaApp) getApplication()).getActiveUser().getId());
		}
		super.onCreate(savedInstanceState);
		// The mode defaults to 0 when absent, which doesn't match LOAD_USER_WHO_LIKE_FEED, so the
		// title stays as the layout sets it.
		if (getIntent().getIntExtra(PARAMS_MODE, 0) == LOAD_USER_WHO_LIKE_FEED) {
			((MocoTextView) findViewById(R.id.user_following_activity_title)).setText(getString(R.string.people_like_this));
		}
	}
}
