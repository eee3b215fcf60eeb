/*
 * Hosts a UserFollowingFragment that lists either a user's followers or the users they follow, and
 * titles the screen to match. onCreate copies only the load type and key from the intent extras
 * into a new argument bundle for the fragment. It keeps the fragment in f so that onLoadMore can
 * forward the adapter's load-more requests to f.loadMore. The other fragment and adapter callbacks
 * have empty bodies.
 */
package mam.reader.ipusnas.bookdetail;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.UserAdapter;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.view.MocoTextView;

public class UserFollowingActivity extends FragmentActivity implements UserFollowingFragment.UserFollowingFragmentListener, UserAdapter.UserAdapterListener {

    UserFollowingFragment f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_following_activity);

        Bundle param = getIntent().getExtras();

        MocoTextView tvTitle = (MocoTextView) findViewById(R.id.user_following_activity_title);
        // The intent must have extras, because getExtras is dereferenced here. Any load type other
        // than LOAD_USER_FOLLOWING is titled "Follower".
        int loadWhat = getIntent().getExtras().getInt(UserFollowingFragment.BUNDLE_PARAM_LOAD_WHAT);
        if (loadWhat != UserFollowingFragment.LOAD_USER_FOLLOWING)
            tvTitle.setText("Follower");
        else
            tvTitle.setText("Following");

        Bundle b = new Bundle();
        b.putInt(UserFollowingFragment.BUNDLE_PARAM_LOAD_WHAT, getIntent().getExtras().getInt(UserFollowingFragment.BUNDLE_PARAM_LOAD_WHAT));
        // The key is read and passed on with getInt, so the fragment receives it as an int.
        b.putInt(UserFollowingFragment.BUNDLE_PARAM_KEY, getIntent().getExtras().getInt(UserFollowingFragment.BUNDLE_PARAM_KEY));

        f = new UserFollowingFragment();
        f.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.user_following_activity_container, f);
        ft.commit();
    }

    /**
     * Load results, user taps and the adapter's add and remove events have no effect on this
     * screen.
     */
    @Override
    public void onDoneLoadingUser(int total, int loadWhat) {

    }

    @Override
    public void onOpenUser(User user) {

    }

    @Override
    public void onUserAdapterRemoved(int key) {

    }

    @Override
    public void onUserAdapterAdd(int key) {

    }

    @Override
    public void onLoadMore() {
        // f is assigned in onCreate, before the fragment or its adapter can ask for more rows.
        f.loadMore();
    }

    public void back(View v) {
        finish();
    }
}
