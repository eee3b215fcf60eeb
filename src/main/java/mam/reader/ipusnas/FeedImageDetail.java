/*
 * Shows a single feed image full screen with like, comment and share buttons and a combined
 * like/comment count label. Counts, the like flag, the image URL and the feed come from the
 * launching Intent. Like and unlike post to the server and update the local fields only on
 * success. The comment button hands all of this state to FeedImageDetail2 and closes this screen.
 */
package mam.reader.ipusnas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.feed.Feed;
import mam.reader.ipusnas.model.feed.StatusItem;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedImageDetail extends Activity implements View.OnClickListener{
	
	AksaramayaApp app;
	Feed feed;
	User sender;
	/**
	 * Optional status item. It is read only when the "statItem" extra exists and forwarded only
	 * when non-null.
	 */
	StatusItem statItem;
	
	ImageView iv, ivLike, ivComent, ivShare;
	MocoTextView tvTotalLikeComment;
	String imageUrl;
	
	View btnLike, btnComment, btnShare;

	int hasLike;
	int totalLikes;
	int totalComments;
	
	
	/**
	 * The "feed" extra is required, since the like requests read feed.getId(). Missing numeric
	 * extras default to 0.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_image_detail);
		app = (AksaramayaApp) getApplication();
		
		feed = getIntent().getParcelableExtra("feed");
		sender = getIntent().getParcelableExtra("sender");
		
		if(getIntent().hasExtra("statItem")){
			statItem = getIntent().getParcelableExtra("statItem");
		}
		
		hasLike = getIntent().getIntExtra("hasLike", 0);
		totalLikes = getIntent().getIntExtra("totalLikes", 0);
		totalComments = getIntent().getIntExtra("totalComments", 0);
		imageUrl = getIntent().getStringExtra("url");
		initView();
		
	}
	
	void initView(){
		iv = (ImageView) findViewById(R.id.feed_image_detail_image);
		tvTotalLikeComment = (MocoTextView) findViewById(R.id.feed_image_detail_tvLikeComment);
		
		btnLike = (View) findViewById(R.id.feed_image_detail_btnLike);
		ivLike = (ImageView) findViewById(R.id.feed_image_detail_ivLike);
		
		btnComment = (View) findViewById(R.id.feed_image_detail_btnComment);
		ivComent = (ImageView) findViewById(R.id.feed_image_detail_ivComment);
		
		btnShare = (View) findViewById(R.id.feed_image_detail_btnShare);
		ivShare = (ImageView) findViewById(R.id.feed_image_detail_ivShare);
		
		btnLike.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		
		// Draws the like icon and count label from the Intent values before the image loads.
		changeStat();
		app.getUniversalImageLoader().displayImage(imageUrl, iv, app.getSimpleDisplayOption(AksaramayaApp.BOOK_COVER));
	}
	
	public void back(View v){
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feed_image_detail_btnLike:
			// A flag of 0 means not liked and triggers addLike; any other value triggers
			// removeLike.
			if(hasLike == 0){
				addLike();
			}else{
				removeLike();
			}
			
			break;
		case R.id.feed_image_detail_btnComment:
			// Passes the feed, sender, image URL and current counts on under "statusItem" and the
			// other keys, then finishes, so going back from the next screen skips this one.
			Intent data = new Intent(FeedImageDetail.this, FeedImageDetail2.class);
			data.putExtra("feed", feed);
			
			if(statItem !=null ){
				data.putExtra("statusItem", statItem);
			}
			data.putExtra("sender", sender);
			data.putExtra("imageUrl", imageUrl);
			data.putExtra("hasLike", hasLike);
			data.putExtra("totalLikes", totalLikes);
			data.putExtra("totalComments", totalComments);
			
			startActivity(data);
			finish();
			
			break;
		case R.id.feed_image_detail_btnShare:
			// Shares the image by its URL through the app's share helper, with "Share" as the
			// label.
			app.shareImage(this, imageUrl, "Share");
			break;

		default:
			break;
		}
	}
	
	
	public void addLike(){
		// Request body: access token, type "Feed" and the feed id as key, the same shape the
		// unlike call uses.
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
				ResponseParser res = new ResponseParser(FeedImageDetail.this, response);
				
				// The flag and count change only when the parsed status is API.RESPONSE.SUCCESS;
				// other replies and network errors leave the screen as it was.
				if(res.getStatusCode()==API.RESPONSE.SUCCESS){
					hasLike = 1;
					totalLikes ++;
					
					changeStat();
				}	
			}
		};
		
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

	public void removeLike(){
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
				
				ResponseParser res = new ResponseParser(FeedImageDetail.this, response);
				// On success the flag clears and the like count drops by one before redrawing.
				if(res.getStatusCode()==API.RESPONSE.SUCCESS){
					hasLike = 0;
					totalLikes--;
					changeStat();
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
	 * Builds the label from both counts. For example, 3 likes and 2 comments gives "3 like. 2
	 * comment" using the string resources. 3 and 0 gives "3 like", 0 and 2 gives "2 comment", and
	 * 0 and 0 hides the label. If either count is negative no branch matches and the label keeps
	 * its previous text and visibility.
	 */
	void changeStat(){
		if(hasLike == 1){
			ivLike.setImageDrawable(getResources().getDrawable(R.drawable.like_active));
    	}else{
			ivLike.setImageDrawable(getResources().getDrawable(R.drawable.like));
    	} 
		
		if(totalLikes > 0 && totalComments > 0){
			tvTotalLikeComment.setVisibility(View.VISIBLE);
			tvTotalLikeComment.setText(totalLikes +" " + 
										getResources().getString(R.string.like)+". "+
										totalComments+ " " +
										getResources().getString(R.string.comment)
									);
		}else if(totalLikes > 0 && totalComments ==0){
			tvTotalLikeComment.setVisibility(View.VISIBLE);
			tvTotalLikeComment.setText(totalLikes +" " + 
										getResources().getString(R.string.like));
		}else if(totalLikes == 0 && totalComments > 0){
			tvTotalLikeComment.setVisibility(View.VISIBLE);
			tvTotalLikeComment.setText(totalComments+ " " +
					getResources().getString(R.string.comment));
		}else if(totalLikes ==0 && totalComments ==0){
			tvTotalLikeComment.setVisibility(View.GONE);
		}
		
	}
}
