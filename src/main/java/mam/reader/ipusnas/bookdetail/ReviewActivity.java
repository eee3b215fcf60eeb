/*
 * Hosts a ReviewFragment that receives the "data" bundle from the launching intent, and asks it to
 * reload comments whenever the activity restarts. The ReviewFragmentListener callbacks have empty
 * bodies.
 */
package mam.reader.ipusnas.bookdetail;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import mam.reader.ipusnas.R;

public class ReviewActivity extends FragmentActivity implements ReviewFragment.ReviewFragmentListener {
	ReviewFragment revFrag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.review_activity);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		revFrag = new ReviewFragment();
		revFrag.setArguments(getIntent().getBundleExtra("data"));
		// replace runs on every onCreate, so after a recreation a new fragment takes the place of
		// any restored one and revFrag points at the fragment being shown.
		ft.replace(R.id.review_activity_container, revFrag);
		ft.commit();
	}
	
	/**
	 * Takes a View so it can serve as a click handler; it only finishes the activity.
	 */
	public void back(View v) {
		finish();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs when the activity comes back from being stopped, so the fragment
		// refreshes its comments after the user returns from another screen.
		if (revFrag != null)
			revFrag.reloadComments();
	}

	@Override
	public void onScrollUpReview() {
		
	}

	@Override
	public void onScrollDownReview() {
		
	}

	@Override
	public void onRefreshComments(int book_id) {
		
	}

	@Override
	public void onRefreshReviews(int book_id) {
		
	}
	
	
}
