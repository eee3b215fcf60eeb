/*
 * Hosts a CommentFragment for one review's comments and shows or hides a load-previous button as
 * the fragment reports scrolling and loading.
 */
package mam.reader.ipusnas.bookdetail;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.view.MocoButton;

public class CommentActivity extends FragmentActivity implements CommentFragment.CommentFragmentListener {
    MocoButton btnLoadPrevious;
    CommentFragment commentFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_activity);
        btnLoadPrevious = (MocoButton) findViewById(R.id.comment_activity_tvLoadPrevious);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        commentFrag = new CommentFragment();
        Bundle b = new Bundle();
        b.putString("type", "Review");
        // The review id is read as an int and widened to a long under "key"; a missing extra gives
        // 0. closeAfterComment tells the fragment to finish after a comment is posted.
        b.putLong("key", getIntent().getExtras().getInt("review_id"));
        b.putBoolean("closeAfterComment", true);
        commentFrag.setArguments(b);
        ft.replace(R.id.comment_activity_container, commentFrag);
        ft.commit();
    }

    @Override
    public void onDoneLoadingComments(int i) {
        btnLoadPrevious.setText(getResources().getString(R.string.tap_to_load_previous_comment));
        btnLoadPrevious.setVisibility(View.GONE);
    }

    @Override
    public void onScrollDownComment() {
        btnLoadPrevious.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollUpComment() {
        btnLoadPrevious.setVisibility(View.GONE);
    }

    /**
     * The loading label stays until onDoneLoadingComments resets it.
     */
    public void loadPrevious(View v){
        commentFrag.loadMore();
        btnLoadPrevious.setText(getResources().getString(R.string.loading));
    }

    public void back(View v){
        finish();
    }
}
