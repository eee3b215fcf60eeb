/*
 * Shows one feed entry in detail (cover or status picture, title, description, like count) above a
 * CommentFragment for that feed, and lets the user like or unlike it. onCreate reads the feed and
 * its item from the launching Intent, sets an empty result Intent, then initView builds the
 * screen. Like and unlike send Volley POSTs, and only a success response changes hasLike and
 * totalLikes. changeStat then redraws the icon. The same fields are copied into the result Intent
 * so the caller can update the row at position.
 */
package mam.reader.ipusnas;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.bookdetail.BookDetail;
import mam.reader.ipusnas.bookdetail.CommentFragment;
import mam.reader.ipusnas.dashboard.UserListActivity;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.model.feed.Feed;
import mam.reader.ipusnas.model.feed.FeedStatistic;
import mam.reader.ipusnas.model.feed.PictureFeed;
import mam.reader.ipusnas.model.feed.StatusItem;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedDetailActivityActivity extends FragmentActivity implements CommentFragment.CommentFragmentListener, View.OnClickListener{
	AksaramayaApp app;
	/**
	 * Result Intent handed to setResult in onCreate. Extras put on it later by the comment and
	 * like callbacks travel back with that same object.
	 */
	Intent data;
	
	CommentFragment frag;
	Feed feed;
	FeedStatistic stat;
	StatusItem statItem;
	BookItem bookItem;
	
	/**
	 * Like count and like flag come from the Intent and change only after a successful server
	 * reply. hasLike is 1 when liked; any other value counts as not liked.
	 */
	int totalLikes;
	int hasLike;
	int totalComments;
	/**
	 * Index of this feed in the caller's list, echoed back unchanged so the caller knows which row
	 * to refresh.
	 */
	int position;
	
	//GUI
	ImageView ivCover, ivLike;
	MocoTextView tvCount, tvTitle, tvCaption, tvDesc;
	View frameCover;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_detail_activity);
		app = (AksaramayaApp) getApplication();

		// The "feed" extra must be present: getActionType is called on it straight away.
		feed = getIntent().getParcelableExtra("feed");
		position = getIntent().getIntExtra("position", 0);
		
		// Status feeds carry their content in "statusItem"; every other action type reads
		// "bookItem", so exactly one of statItem and bookItem is loaded.
		if(feed.getActionType().equals(Feed.ACTION_STATUS)){
			statItem = getIntent().getParcelableExtra("statusItem");
		}else{
			bookItem = getIntent().getParcelableExtra("bookItem");
		}

		hasLike = getIntent().getIntExtra("hasLike", 0);
		totalLikes = getIntent().getIntExtra("totalLikes", 0);

		data = new Intent();
		// The result is set before any interaction, so backing out at once still returns
		// RESULT_OK, with whatever extras have been added by then.
		setResult(RESULT_OK, data);
		initView();
	}
	
	void initView(){
		tvTitle = (MocoTextView) findViewById(R.id.feed_detail_tvTitle);
		
		String actionType = feed.getActionType();
		
		// The first matching action type picks the title string. For example, ACTION_REVIEW gives
		// title_review_book, and an unknown type falls through to title_detail_feed.
		String title = 	actionType.equals(Feed.ACTION_RECOMMEND) ? getResources().getString(R.string.title_recomendation_book) 
						: actionType.equals(Feed.ACTION_RELEASE) ? getResources().getString(R.string.title_release_new_book) 
						: actionType.equals(Feed.ACTION_REVIEW) ? getResources().getString(R.string.title_review_book) 
						: actionType.equals(Feed.ACTION_ADD) ? getResources().getString(R.string.title_new_book)
						: actionType.equals(Feed.ACTION_STATUS) ? getResources().getString(R.string.title_news)
						: getResources().getString(R.string.title_detail_feed);

		tvTitle.setText(title);
		
		frameCover = findViewById(R.id.feed_detail_activity_frameCover) ;
		frameCover.setOnClickListener(this);
		ivCover = (ImageView) findViewById(R.id.feeds_detail_ivBookCover);
		tvCaption = (MocoTextView) findViewById(R.id.feed_detail_tvCaption);
		tvDesc = (MocoTextView) findViewById(R.id.feed_detail_tvDesc);

		// The caption holds the book title, so it is hidden for status feeds, which have no book.
		if(!actionType.equals(Feed.ACTION_STATUS)){
			tvCaption.setVisibility(View.VISIBLE);
		}else if(actionType.equals(Feed.ACTION_STATUS)){
			tvCaption.setVisibility(View.GONE);
		}
		
		ivLike = (ImageView) findViewById(R.id.feeds_detail_ivLike);
		ivLike.setOnClickListener(this);
		
		tvCount = (MocoTextView) findViewById(R.id.feeds_detail_tvTotalLike);

		// Zero or fewer likes shows the invitation text instead of a count. With 3 likes the label
		// reads "3 " followed by people_like_this.
		if(totalLikes > 0){
			tvCount.setText(totalLikes+" " +getResources().getString(R.string.people_like_this));
		}else{
			tvCount.setText(getResources().getString(R.string.like_this_activity));
		}
		
		// A status with at least one picture shows its first picture's media. Otherwise a book
		// item supplies the cover and the caption text. A status without pictures leaves the cover
		// unset.
		if(actionType.equals(Feed.ACTION_STATUS) && statItem.getPics()!=null && statItem.getPics().size() > 0){
			app.getUniversalImageLoader().displayImage(((PictureFeed) statItem.getPics().get(0)).getMedia(), ivCover, app.getSimpleDisplayOption(AksaramayaApp.BOOK_COVER)
					, app.getFirstAnimationDisplay());
		}else if(bookItem!=null){
			app.getUniversalImageLoader().displayImage((bookItem.getBook().getCover()),ivCover,app.getSimpleDisplayOption(AksaramayaApp.BOOK_COVER)
		    		,app.getFirstAnimationDisplay());

			tvCaption.setText(bookItem.getBook().getTitle());
		}
		
		// Reviews show the feed message with HTML rendered and wrapped in double quotes. The
		// checks here ignore case, unlike the equals checks above.
		if(actionType.equalsIgnoreCase(Feed.ACTION_REVIEW)){
			tvDesc.setVisibility(View.VISIBLE);
			tvDesc.setText("\""+Html.fromHtml(feed.getMessage())+"\"");
		}else if(actionType.equalsIgnoreCase(Feed.ACTION_STATUS)){
			app.log(this, "ACTION : STATUS ");
			app.log(this, statItem == null ? " STAT NULL" : "STAT NOT NULL");
			app.log(this, statItem.getStatusFeed() == null ? " STAT FEED NULL" : "STAT FEED NOT NULL");
			
			// A status without status feed text hides the description rather than showing empty
			// quotes.
			if(statItem.getStatusFeed()!=null){
				tvDesc.setVisibility(View.VISIBLE);
				tvDesc.setText("\""+Html.fromHtml(statItem.getStatusFeed().getText())+"\"");
			}else{
				tvDesc.setVisibility(View.GONE);
			}
		}

		// Draws the like icon from hasLike before the comment list is attached.
		changeStat();
		FragmentManager fm = getSupportFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();

    	frag = new CommentFragment();
    	Bundle args = new Bundle();
        // The fragment loads comments for type "Feed" keyed by this feed's id. With
        // closeAfterComment false, posting a comment keeps this screen open.
        args.putString("type", "Feed");
        args.putLong("key", feed.getId());
        args.putBoolean("closeAfterComment", false);
        frag.setArguments(args);
     	ft.replace(R.id.feed_detail_container, frag);
     	ft.commit();
					
	}
	
	public void back(View v){
		finish();
	}

	@Override
	public void onScrollUpComment() {
		
	}
	
	@Override
	public void onScrollDownComment() {
		
	}

	@Override
	public void onDoneLoadingComments(int totalComments) {
		// Called by the fragment once comments load. It records the count and writes all four
		// result extras so the caller sees current like and comment totals.
		this.totalComments = totalComments;
		data.putExtra("hasLike", hasLike);
		data.putExtra("totalLikes", totalLikes);
		data.putExtra("position", position);
		data.putExtra("totalcomment", totalComments);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Only adds a count label when totalLikes is above zero; the like callbacks set the zero-like
	 * text themselves.
	 */
	void changeStat(){
		if(hasLike==1){
			ivLike.setImageDrawable(getResources().getDrawable(R.drawable.like_active));
    	}else{
			ivLike.setImageDrawable(getResources().getDrawable(R.drawable.like));
    	} 
		if(totalLikes > 0){
			tvCount.setText(totalLikes+" " +getResources().getString(R.string.people_like_this));
		}
	}

	@Override
	public void onClick(View v) {
		// The cover opens book details only for book feeds; tapping it on a status feed does
		// nothing.
		if(v == frameCover){
			if(bookItem != null)
				app.openBookDetail(this, bookItem.getBook().getId(), bookItem.getBook().getExtension(), false, BookDetail.FROM_NOTIFICATIONS);
		}else if(v == ivLike){
			// Toggles by the current flag: liked goes to removeLike, anything else to addLike.
			if(hasLike == 1){
				removeLike(0);
			}else{
				addLike();
			}
		}
	}
	
	public void addLike(){
		// Request body carries the access token, the target type "Feed" and the feed id as key.
		JSONObject param = new JSONObject();
    	try {
			param.put("access_token", app.getToken());
			param.put("type", "Feed");
			param.put("key", feed.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

    	Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				ResponseParser res = new ResponseParser(FeedDetailActivityActivity.this, response);
				// Local state changes only on API.RESPONSE.SUCCESS. Any other status code leaves
				// the icon and count as they were.
				if(res.getStatusCode()==API.RESPONSE.SUCCESS){
					hasLike = 1;
					totalLikes++;
					
					changeStat();
					// Keeps the result Intent in step so the caller's list shows the new like
					// state for this position.
					data.putExtra("hasLike", hasLike);
					data.putExtra("totalLikes", totalLikes);
					data.putExtra("position", position);
					data.putExtra("totalcomment", totalComments);
					
					if(totalLikes > 0){
						tvCount.setText(totalLikes+" " +getResources().getString(R.string.people_like_this));
					}else{
						tvCount.setText(getResources().getString(R.string.like_this_activity));
					}
				}	
			}
		};
		
    	// Network errors are only logged; the like state stays as it was.
    	Response.ErrorListener errorListener = new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				app.log(this, error.toString());
			}
		};

		JsonObjectRequest request = new JsonObjectRequest(Method.POST, app.getBaseUrl()+API.LIKE_ADD_POST, param, responseListener, errorListener){
			@Override
			public java.util.Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> h = new HashMap<String, String>();
				h.put("Content-Type", "application/json");	
				return h;
			}
		};
		
		app.log(this, request.getUrl());
		app.getRequestQueue().add(request);
	}
	
	/**
	 * Mirrors addLike but posts to the cancel endpoint. Its key argument is not used; the body is
	 * keyed by feed.getId().
	 */
	public void removeLike(int key){
		JSONObject param = new JSONObject();
    	try {
			param.put("access_token", app.getToken());
			param.put("type", "Feed");
			param.put("key", feed.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

    	Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				ResponseParser res = new ResponseParser(FeedDetailActivityActivity.this, response);
				// On success the flag clears and the count drops by one. Only hasLike and
				// totalLikes are rewritten here; position and totalcomment keep the values stored
				// earlier.
				if(res.getStatusCode()==API.RESPONSE.SUCCESS){
					hasLike = 0;
					totalLikes--;
					
					changeStat();
					data.putExtra("hasLike", hasLike);
					data.putExtra("totalLikes", totalLikes);
					
					if(totalLikes > 0){
						tvCount.setText(totalLikes+" " +getResources().getString(R.string.people_like_this));
					}else{
						tvCount.setText(getResources().getString(R.string.like_this_activity));
					}	
				}	
			}
		};
		
    	Response.ErrorListener errorListener = new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				app.log(this, error.toString());
			}
		};

		JsonObjectRequest request = new JsonObjectRequest(Method.POST, app.getBaseUrl()+API.LIKE_CANCEL_POST, param, responseListener, errorListener){
			@Override
			public java.util.Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> h = new HashMap<String, String>();
				h.put("Content-Type", "application/json");	
				return h;
			}
		};
		
		app.log(this, request.getUrl());
		app.getRequestQueue().add(request);	
	}
	
	/**
	 * Opens the user list in the "who liked this feed" mode, keyed by this feed's id.
	 */
	public void showWhoLikeThis(View v){
		Intent intent = new Intent(FeedDetailActivityActivity.this, UserListActivity.class);
		intent.putExtra(UserListActivity.PARAMS_MODE, UserListActivity.LOAD_USER_WHO_LIKE_FEED );
		intent.putExtra(UserListActivity.PARAMS_KEY, feed.getId());
		startActivity(intent);
	}

}
