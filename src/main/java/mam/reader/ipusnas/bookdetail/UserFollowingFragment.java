/*
 * Shows one paged list of people, or for the following mode a mix of users, libraries and authors,
 * fetched from the server with Volley. The mode and the id come from the fragment arguments.
 * getUserFollowing builds the URL for the mode, and its response handler turns each JSON entry
 * into an MObject for MObjectAdapter. The host activity gets the total through
 * UserFollowingFragmentListener. currentPage, totalResult and isLoading are shared between the
 * request code, the callbacks and loadMore, so a page is only requested while no other request is
 * pending and fewer items are shown than the server reported.
 */
package mam.reader.ipusnas.bookdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.MObjectAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.dashboard.UserListActivity;
import mam.reader.ipusnas.epustaka.EpustakaActivity;
import mam.reader.ipusnas.model.MObject;
import mam.reader.ipusnas.model.author.Author;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.model.elibrary.Library;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.user.UserDetail;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowingFragment extends Fragment implements AdapterView.OnItemClickListener, MObjectAdapter.MObjectAdapterListener {
	AksaramayaApp app;
	/**
	 * Id of the author, user, library or feed whose list is loaded; it is read with getInt, so it
	 * always fits in an int.
	 */
	long key;
	Activity mContext;
	/**
	 * One of the LOAD_* modes below or UserListActivity.LOAD_USER_WHO_LIKE_FEED; it picks both the
	 * endpoint and how response entries are parsed.
	 */
	int loadWhat;
	
	/**
	 * Values for BUNDLE_PARAM_LOAD_WHAT; any mode getUserFollowing does not recognise makes it
	 * return without a request.
	 */
	public static int LOAD_EPUSTAKA_FOLLOWER = 3;
	public static int LOAD_AUTHOR_FOLLOWER = 4;
	public static int LOAD_USER_FOLLOWER = 5;
	public static int LOAD_USER_FOLLOWING = 6;
	public static String BUNDLE_PARAM_TYPE = "type";
	public static String BUNDLE_PARAM_LOAD_WHAT = "loadWhat";
	public static String BUNDLE_PARAM_KEY = "key";
	
	public class Holder {
		ImageView ivAvatar;
		MocoTextView tvName;
		MocoTextView tvDesc;
	}
	View layout;
	ListView gridUsers;
	/**
	 * Last page requested or confirmed by the server; 0 means nothing is loaded yet, so the next
	 * request asks for page 1.
	 */
	int currentPage;
	/**
	 * Server-reported item count; loadMore compares it with the adapter count to decide whether
	 * another page exists.
	 */
	int totalResult;
	/**
	 * Set before a request and cleared in both callbacks, so loadMore cannot start a second
	 * request for the same page.
	 */
	boolean isLoading;
	MObjectAdapter mAdapter;
	ProgressBar progressBar;
	MocoTextView tvLoadMore;
	UserFollowingFragmentListener listener;
	
    @Override  
    public void onAttach(Activity activity) {  
        super.onAttach(activity);
        app = (AksaramayaApp) activity.getApplication();
        mContext = activity;
        // The host activity must implement UserFollowingFragmentListener; otherwise this cast
        // throws ClassCastException at attach time.
        listener = (UserFollowingFragmentListener) activity;
    }
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        Bundle args = getArguments();
        loadWhat = (int) args.getInt(BUNDLE_PARAM_LOAD_WHAT);
        key = args.getInt(BUNDLE_PARAM_KEY);
    } 
    
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	layout = inflater.inflate(R.layout.user_action_of_book, null);
    	progressBar = (ProgressBar) layout.findViewById(R.id.user_action_of_book_progress);
    	gridUsers = (ListView) layout.findViewById(R.id.user_action_of_book_lvUsers);
    	tvLoadMore = (MocoTextView) layout.findViewById(R.id.user_action_of_book_tvLoadMore);
		mAdapter = new MObjectAdapter(getActivity(), R.layout.mobject_adapter);
		mAdapter.setListener(this);
		gridUsers.setAdapter(mAdapter);
		return layout;
    }
    
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getUserFollowing();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resetting the page and the items means a recreated view starts again from page 1 instead
		// of appending to stale rows.
		clear();
	}
	
    void clear() {
    	mAdapter.clear();
		currentPage = 0; 
		totalResult = 0;
    }
	
    void getUserFollowing() {
    	// The full-screen progress bar is for the first page only; later pages show the smaller
    	// load-more text, and only when rows already exist.
    	isLoading = true;
    	if (currentPage==0)
    		progressBar.setVisibility(View.VISIBLE);
    	if (currentPage>0 && mAdapter.getCount() > 0) {
    		tvLoadMore.setVisibility(View.VISIBLE);
    	}
    	String url = "";
    	
    	// Each branch pre-increments currentPage inside the URL, so the page number moves forward
    	// as soon as the request is built; the error listener undoes it.
    	if (loadWhat == LOAD_AUTHOR_FOLLOWER) {
    		// User List who follow the author
    		url = app.getBaseUrl() + API.USER_FOLLOWERS_GET + 
        		"?client_id=" + app.getClientId() + 
        		"&author_id=" + key + 
        		"&per_page=" + app.PER_PAGE + 
        		"&page=" + (++currentPage) + 
        		"&access_token=" + app.getToken();    		
    	}
    	else if (loadWhat == LOAD_USER_FOLLOWER) {
    		// User List who follow the user
    		url = app.getBaseUrl() + API.USER_FOLLOWERS_GET + 
        		"?client_id=" + app.getClientId() + 
        		"&user_id=" + key + 
        		"&per_page=" + app.PER_PAGE + 
        		"&page=" + (++currentPage) + 
        		"&access_token=" + app.getToken();    		
    	}
    	else if (loadWhat == LOAD_USER_FOLLOWING) {
    		// Users, libraries and authors the user follows
    		url = app.getBaseUrl() + API.USER_FOLLOWING_GET + 
        		"?client_id=" + app.getClientId() + 
        		"&user_id=" + key + 
        		"&per_page=" + app.PER_PAGE + 
        		"&page=" + (++currentPage) + 
        		"&access_token=" + app.getToken();    		
    	}
    	else if (loadWhat == LOAD_EPUSTAKA_FOLLOWER) {
    		// User List who follow the ePustaka
    		url = app.getBaseUrl() + API.LIBRARIES_FOLLOWERS + 
        		"?client_id=" + app.getClientId() + 
        		"&library_id=" + key + 
        		"&per_page=" + app.PER_PAGE + 
        		"&page=" + (++currentPage) + 
        		"&access_token=" + app.getToken();    		
    	}
    	else if (loadWhat == UserListActivity.LOAD_USER_WHO_LIKE_FEED) {
    		// User List who like the feed
    		url = app.getBaseUrl() + API.LIKES_USERS_GET + 
        		"?type=Feed&key=" + key + 
        		"&per_page=" + app.PER_PAGE + 
        		"&page=" + (++currentPage) + 
        		"&access_token=" + app.getToken();    		
    	}
    	else {
    		// An unknown mode sends nothing and leaves currentPage unchanged.
    		return;
    	}
    	

		// This local name shadows the listener field, so the host callback below has to be reached
		// through UserFollowingFragment.this.listener.
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				isLoading = false;
				tvLoadMore.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				ResponseParser parser = new ResponseParser(mContext, response);
				try {
					// Any meta code other than API.RESPONSE.SUCCESS counts as an error; the page
					// is then not added, and the host is told the total is 0.
					boolean hasError = parser.getMeta().getInt("code")==API.RESPONSE.SUCCESS ? false : true;
					if (!hasError) {
						// The server's page number and total replace the local values, so the next
						// loadMore asks for the page after the one actually returned.
						currentPage = parser.getCurrentPage();
						totalResult = parser.getTotalResult();
				    	JSONArray dataArray = parser.getDataDataArray();
				        int len = dataArray.length();
				        
						// Every mode except LOAD_USER_FOLLOWING returns only users, so each entry
						// is parsed as a User and tagged with the type "User".
						if (loadWhat != LOAD_USER_FOLLOWING) {				        
							for (int i=0; i<len; i++) {
								JSONObject jUser = dataArray.getJSONObject(i);
								User user = User.parse(jUser);
								MObject mobj = new MObject();
								mobj.setAdded(user.isFollowed());
								mobj.setName(user.getName());
								mobj.setDescription(user.getBadgeName());
								mobj.setImage(user.getAvatar());
								mobj.setKey(user.getId());
								mobj.setType("User");
								mAdapter.add(mobj);
							}
						}
						else {
							for (int i=0; i<len; i++) {
								MObject mobj = new MObject();
								// Entries in the following list carry their own type; a type other
								// than User, Library or Author is skipped by the continue and
								// never reaches the adapter.
								String type = dataArray.getJSONObject(i).getString("type");
								mobj.setType(type);
								if (type.equals("User")) {
									User user = User.parse(dataArray.getJSONObject(i));
									mobj.setAdded(user.isFollowed());
									mobj.setDescription(user.getBadgeName());
									mobj.setName(user.getName());
									mobj.setImage(user.getAvatar());
									mobj.setKey(user.getId());
								}
								else if (type.equals("Library")) {
									Library lib = Library.parse(dataArray.getJSONObject(i));
									mobj.setAdded(lib.isFollowed());
									mobj.setName(lib.getName());
									mobj.setDescription(lib.getAddress());
									mobj.setImage(lib.getLogo());
									mobj.setKey(lib.getId());
									// Library rows also keep an ELibrary so that a tap can open
									// EpustakaActivity with it.
									mobj.setELibrary(new ELibrary(lib, 0, null));
								}
								else if (type.equals("Author")) {
									Author author = Author.Parse(dataArray.getJSONObject(i));
									mobj.setAdded(author.isFollowed());
									mobj.setName(author.getName());
									mobj.setDescription(author.getAddress());
									mobj.setImage(author.getAvatar());
									mobj.setKey(author.getId());
								}
								else {
									continue;
								}
				
								mAdapter.add(mobj);
							}
						}

						// Called once per successful page with the server's full total, not with
						// the number of rows on this page.
						UserFollowingFragment.this.listener.onDoneLoadingUser(totalResult, loadWhat);								
					}
					else {
						UserFollowingFragment.this.listener.onDoneLoadingUser(0, loadWhat);
					}
					
				} catch (JSONException e) {
					// On a JSON error the page stops parsing, rows added so far remain, and the
					// host listener is not called.
					e.printStackTrace();
				}
			}

		};

        Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				isLoading = false;
				progressBar.setVisibility(View.GONE);
				tvLoadMore.setVisibility(View.GONE);
				// Undoes the pre-increment: with currentPage 2, the request asked for page 3; it
				// drops back to 2, so a retry or a later loadMore asks for page 3 again.
				currentPage--;
				// Only timeouts retry at once and without limit; other errors just stop, and a
				// later loadMore can try the page again.
				if (error instanceof TimeoutError) {
					// retry the same page
					getUserFollowing();
				}
			}

		};
		
		JsonObjectRequest request = new JsonObjectRequest(url, null, listener, errorListener);
		app.log(this, request.getUrl());
        app.getRequestQueue().add(request);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MObjectAdapter mAdapter = (MObjectAdapter) parent.getAdapter();
		MObject mobj = mAdapter.getItem(position);
		Intent intent = null;
		// In the following list the row's type decides the screen to open; in every other mode
		// each row opens UserDetail.
		if (loadWhat == LOAD_USER_FOLLOWING) {
			String type = mobj.getType();
			if (type.equalsIgnoreCase("User")) {
				// user following
				intent = new Intent(mContext, UserDetail.class);
				intent.putExtra("loadwhat", UserDetail.LOAD_USER);
				intent.putExtra("user", mobj.getProfile().getUser());
				if (mobj.getProfile().getBadge() != null)
					intent.putExtra("badge", mobj.getProfile().getBadge());
			}
			else if (type.equalsIgnoreCase("Author")) {
				// author following
				app.openAuthorDetail(mContext, mobj.getAuthorItem().getAuthor());
			}
			else if (type.equalsIgnoreCase("Library")) {
				// library following
				intent = new Intent(mContext, EpustakaActivity.class);
				intent.putExtra("elibrary", new ELibrary(mobj.getELib().getLibrary(), 0, null));
			}
		}
		else {
			intent = new Intent(mContext, UserDetail.class);
			intent.putExtra("loadwhat", UserDetail.LOAD_USER);
			intent.putExtra("user", mobj.getProfile().getUser());
			if (mobj.getProfile().getBadge() != null)
				intent.putExtra("badge", mobj.getProfile().getBadge());
		}
		
		// Author rows open through app.openAuthorDetail and leave intent null, so no activity is
		// started here for them.
		if (intent != null)
			startActivity(intent);
	}
	
	/**
	 * Empties the list and fetches page 1 again.
	 */
	public void reload() {
		clear();
		getUserFollowing();
	}
	
	public void loadMore() {
		// While a request is pending, further scroll callbacks are ignored.
		if (isLoading) return;
		
		// For example, with 20 rows shown and totalResult 45 another page is fetched; once the
		// count reaches 45, no request is sent.
		if (mAdapter.getCount() < totalResult) {
			getUserFollowing();
		}
	}	
	
	public interface UserFollowingFragmentListener {
		void onDoneLoadingUser(int totalResult, int loadWhat);
		void onOpenUser(User user);
	}

	@Override
	public void onLoadMore() {
		loadMore();
	}
}
