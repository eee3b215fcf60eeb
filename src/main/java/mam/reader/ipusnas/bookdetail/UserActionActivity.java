/*
 * Hosts a UserActionFragment that lists users linked to a book, and titles the screen from the
 * same load type the fragment uses. onCreate passes the intent's "data" bundle to the fragment
 * unchanged as its arguments, then reads BUNDLE_PARAM_LOAD_WHAT from it to pick the title string.
 * The fragment and adapter callbacks it implements all have empty bodies, so those events end
 * here.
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

public class UserActionActivity extends FragmentActivity implements UserActionFragment.UserActionListener, UserAdapter.UserAdapterListener {

    MocoTextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_action_activity);

        UserActionFragment f = new UserActionFragment();

        // The intent must carry a "data" bundle, because b.getInt is called on it below without a
        // null check.
        Bundle b = getIntent().getBundleExtra("data");
        f.setArguments(b);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.user_action_activity_container, f);
        ft.commit();

        tvTitle = (MocoTextView) findViewById(R.id.user_action_activity_title);


        int loadWhat = b.getInt(UserActionFragment.BUNDLE_PARAM_LOAD_WHAT);

        // These are separate ifs, but the constants are distinct, so at most one matches.
        // LOAD_USER_HAS_READ_THIS and any unknown value leave the layout's own title text.
        if (loadWhat == UserActionFragment.LOAD_USER_READING_THIS)
            tvTitle.setText(getResources().getString(R.string.read_this_book));
        if (loadWhat == UserActionFragment.LOAD_USER_BORROW_THIS)
            tvTitle.setText(getResources().getString(R.string.borrowers));
        if (loadWhat == UserActionFragment.LOAD_USER_WANT_THIS)
            tvTitle.setText(getResources().getString(R.string.wanted_this_book));
        if (loadWhat == UserActionFragment.LOAD_USER_QUEUE_THIS)
            tvTitle.setText(getResources().getString(R.string.queue_list));
        if (loadWhat == UserActionFragment.LOAD_USER_DONATE_THIS)
            tvTitle.setText(getResources().getString(R.string.donators));
    }


    /**
     * Opening a user and finishing a load have no effect on this screen.
     */
    @Override
    public void onOpenUser(User user) {

    }

    @Override
    public void onDoneLoadingUser(int total, int loadWhat) {
    }

    /**
     * Load-more requests arriving through UserAdapter.UserAdapterListener are ignored here. The
     * fragment pages through its own MObjectAdapter listener instead.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onUserAdapterRemoved(int key) {

    }

    @Override
    public void onUserAdapterAdd(int key) {

    }

    public void back(View v) {
        finish();
    }
}
