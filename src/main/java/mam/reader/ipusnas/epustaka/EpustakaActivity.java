/*
 * Shows one library's detail screen: a header with logo, name and follower count, and a three-page
 * pager holding the collection, about and comments fragments. The library arrives either as a
 * parcelable extra or, when started by an ACTION_VIEW link, as a bare id taken from the link path.
 * In both cases detailEpustaka fetches the full record, and setContent fills the header from it.
 * Page changes go through setActiveTab, which recolours the tab strip and runs each page's first
 * load once. hasFollow reads the follow state and follow toggles it before the server answers,
 * reverting on failure.
 */
package mam.reader.ipusnas.epustaka;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.BookAdapter;
import mam.reader.ipusnas.adapter.MocoPagerAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.bookdetail.BookDetail;
import mam.reader.ipusnas.bookdetail.CommentFragment;
import mam.reader.ipusnas.bookdetail.SponsorPageAct;
import mam.reader.ipusnas.bookdetail.UserFollowingActivity;
import mam.reader.ipusnas.bookdetail.UserFollowingFragment;
import mam.reader.ipusnas.bookdetail.VideoDetail;
import mam.reader.ipusnas.fragment.AlertDialogFragment;
import mam.reader.ipusnas.fragment.WifiDetectDialog;
import mam.reader.ipusnas.landingpage.LandingPageActivity;
import mam.reader.ipusnas.library.BookFragment;
import mam.reader.ipusnas.login.LoginActivity;
import mam.reader.ipusnas.misc.TwitterActivity;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.model.elibrary.Library;
import mam.reader.ipusnas.model.share.ShareItem;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.receiver.WifiBroadcastReceiver;
import mam.reader.ipusnas.service.CheckAccountValidityService;
import mam.reader.ipusnas.util.Constant;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoEditText;
import mam.reader.ipusnas.view.MocoTextView;
import mam.reader.ipusnas.view.SoftKeyboardHandledLinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterException;
import twitter4j.media.ImageUpload;

/**
 * Listens to its child fragments, the pager, dialogs, the network receiver and the keyboard-aware
 * container. Most callbacks either open another screen or show or hide the info panel.
 */
public class EpustakaActivity extends FragmentActivity implements BookAdapter.BookAdapterListener, ViewPager.OnPageChangeListener, UserFollowingFragment.UserFollowingFragmentListener, 
CommentFragment.CommentFragmentListener, EpustakaCollection.EpustakaCollectionListener, AlertDialogFragment.AlertDialogFragmentListener, View.OnTouchListener, EpustakaAbout.EpustakaAboutListener, 
SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener, WifiDetectDialog.WifiDetectDialogListener, WifiBroadcastReceiver.WifiReceiverListener {
	
	ViewPager mPager;	
	MocoButton btnFollow;
	MocoButton tvTotalFollowers;
	
	/**
	 * Client-side follow state. follow flips it before the server confirms and flips it back if
	 * the request fails.
	 */
	boolean hasFollow;
	
	private EpustakaCollection collections;
	private CommentFragment commentFragment;
	private EpustakaAbout aboutFragment;
	
	ELibrary eLibrary;
	ImageButton btnMenuShare;
	ImageView ivCover;
	MocoTextView tvTitle;
	
	/**
	 * Indexed by pager position: 0 collection, 1 about, 2 comments. This matches the order in
	 * which initView adds the fragments.
	 */
	int[] activeIndicatorIds = new int[] {
			R.id.epustaka_detail_tab_collection_active_indicator,
			R.id.epustaka_detail_tab_about_active_indicator,
			R.id.epustaka_detail_tab_review_active_indicator
	};
	
	int[] tabCaptionIds = new int[] {
			R.id.epustaka_detail_tab_collection_tvCaption,
			R.id.epustaka_detail_tab_about_tvCaption,
			R.id.epustaka_detail_tab_review_tvCaption
	};
	
	/**
	 * Marks which tabs have already run their first-time action in setActiveTab, so each tab's
	 * initial load happens only once.
	 */
	boolean[] activated = new boolean[] {
			false, false, false
	};
	
	AksaramayaApp app;
	Activity mContext;
	
	View vInfo;
	View toolbar;
	View panelTabs;
	
	/**
	 * Set by getDimensions. screenHeight is set at once; the others are set by one-shot layout
	 * listeners after measuring and read 0 until then.
	 */
	int screenHeight, toolbarHeight, panelInfoHeight, tabHeight, mPagerHeight;
	int panelButtonHeight;
	
	/**
	 * Y positions at ACTION_DOWN and ACTION_UP, which onTouch compares to detect an upward swipe.
	 */
	float yStart, yEnd;
	
	public static int REQUEST_CHOOSE_TYPE = 1;
	public static int REQUEST_CHOOSE_CATEGORY = 2;
	
	/**
	 * Set through the setIsMember and setIsExpired callbacks, then passed on to the book detail
	 * and search screens.
	 */
	boolean isMember;
	boolean isExpired;
	
	SoftKeyboardHandledLinearLayout container;
	
	/**
	 * Closing goes to the landing page through the app object instead of finishing this activity.
	 */
	@Override
	public void onClose() {
		app.showLandingPage(mContext);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epustaka_detail);
		
		container = (SoftKeyboardHandledLinearLayout)findViewById(R.id.epustaka_detail_container);
		// The container reports soft keyboard visibility back through onSoftKeyboardShow and
		// onSoftKeyboardHide.
		container.setOnSoftKeyboardVisibilityChangeListener(this);
		
		app = (AksaramayaApp) getApplication();
		mContext = this;
		// Started from a link, only an id is known. A bare Library takes the first all-digit path
		// segment as its id, or 0 if no segment is all digits, and detailEpustaka fills in the
		// rest. For example, a path of /library/123/about gives id 123.
		if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
			eLibrary = new ELibrary();
			Library lib = new Library();
			int libraryId = 0;
			for (String segment : getIntent().getData().getPathSegments()) {
				if (TextUtils.isDigitsOnly(segment)) {
					libraryId = Integer.parseInt(segment);
					break;
				}
			}
			lib.setId(libraryId);
			eLibrary.setLibrary(lib);
			detailEpustaka();
		}
		else {
			// Otherwise the caller passed a full ELibrary. It is shown at once and then refreshed
			// from the server by detailEpustaka.
			eLibrary = getIntent().getExtras().getParcelable("elibrary");
			detailEpustaka();
		}
		
		// In the link case no views are built here, because the header needs the fetched data.
		// setContent builds them once the detail response arrives.
		if (getIntent().getAction() == null || !getIntent().getAction().equals(Intent.ACTION_VIEW)) {
			initView();
			setContent();
			setActiveTab(1);
			
			if (app.isLoggedIn()) hasFollow();
		}
		
		// Starts CheckAccountValidityService each time this screen is created.
		checkAccountValidityService();
	}
	
	private void checkAccountValidityService() {
		Intent intent = new Intent(this, CheckAccountValidityService.class);
		startService(intent);
	}
	
	/**
	 * Records heights used by the touch-driven pager resize. View heights are 0 before layout, so
	 * each one is read in a global layout listener that removes itself after its first call.
	 * Versions before Jelly Bean use the older removeGlobalOnLayoutListener name.
	 */
	void getDimensions() {
		Display display = getWindowManager().getDefaultDisplay();
		final Point size = new Point();
		display.getSize(size);
		screenHeight = size.y;
		
		toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				toolbarHeight = toolbar.getHeight();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
		panelTabs.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				tabHeight = panelTabs.getHeight();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) panelTabs.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else panelTabs.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
		mPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				mPagerHeight = mPager.getHeight();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) mPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else mPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}
	
	/**
	 * Binds the views, starts measuring and builds the three pager fragments. It must run before
	 * setContent and setActiveTab, which use the fields set here.
	 */
	void initView() {
		toolbar = findViewById(R.id.epustaka_detail_toolbar);
		vInfo = findViewById(R.id.epustaka_detail_vInfo);
		ivCover = (ImageView) findViewById(R.id.epustaka_detail_ivCover);
		tvTitle = (MocoTextView) findViewById(R.id.epustaka_detail_tvTitle);
		btnMenuShare = (ImageButton) findViewById(R.id.epustaka_detail_btnMenuShare);
		tvTotalFollowers = (MocoButton) findViewById(R.id.epustaka_detail_tab_followers_tvValue);
		btnFollow = (MocoButton) findViewById(R.id.epustaka_detail_btnFollow);
		mPager = (ViewPager) findViewById(R.id.epustaka_detail_pager);
		panelTabs = findViewById(R.id.epustaka_detail_tabs);
		
		getDimensions();
		
		// The order in which fragments are added sets their pager positions and must match
		// activeIndicatorIds and tabCaptionIds.
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		collections = new EpustakaCollection();
		Bundle collectionbundle = new Bundle();
		collectionbundle.putParcelable("elibrary", eLibrary);
		collections.setArguments(collectionbundle);
		fragments.add(collections);
		
		app.log(this, "Sent About");
		aboutFragment = new EpustakaAbout();
		Bundle bundle = new Bundle();
		bundle.putParcelable("elibrary", eLibrary);
		aboutFragment.setArguments(bundle);
		fragments.add(aboutFragment);
		
		commentFragment = new CommentFragment();
		Bundle cBundle = new Bundle();
		cBundle.putString("type", "Library");
		cBundle.putLong("key", eLibrary.getLibrary().getId());
		// With autoLoad false, comments are fetched only when the comments tab is first activated
		// in setActiveTab.
		cBundle.putBoolean("autoLoad", false);
		commentFragment.setArguments(cBundle);
		fragments.add(commentFragment);
		
		String[] titles = new String[] {
				"Collections",
				"About",
				"Comments"
		};
		MocoPagerAdapter mPagerAdapter = 
				new MocoPagerAdapter(getSupportFragmentManager(), fragments, titles);
		mPager.setAdapter(mPagerAdapter);
		mPager.addOnPageChangeListener(this);
		// A limit of 2 keeps both neighbours of any page alive, so all three fragments stay in
		// memory across tab switches.
		mPager.setOffscreenPageLimit(2);
		
		// The share button appears only if the app reports a reachable connection when the views
		// are built; it is not updated afterwards here.
		if (app.isConnReachable())
			btnMenuShare.setVisibility(View.VISIBLE);
		else
			btnMenuShare.setVisibility(View.GONE);
	}
	
	/**
	 * Fills the header from eLibrary. onCreate calls it with the passed-in object, and the detail
	 * response calls it again with fresh data.
	 */
	void setContent() {
		// A null tvTitle means initView never ran, which only happens on the link path. The views,
		// the active tab and the follow check are set up here instead.
		if (tvTitle == null && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
			initView();
			setActiveTab(1);
			
			if (app.isLoggedIn()) hasFollow();
		}
		// load logo if any
		if (eLibrary.getLibrary().getLogo() != null && eLibrary.getLibrary().getLogo().length() > 0) {
			if(eLibrary.getLibrary().getCategoryName() != null) {
				// "Tokoh" libraries get a circular logo
				if(eLibrary.getLibrary().getCategoryName().equalsIgnoreCase("Tokoh")) {
					app.log(this, "Categori Name : " + eLibrary.getLibrary().getCategoryName());
					app.log(this, "Categori Name : " + eLibrary.getLibrary().getName());
					ivCover.setBackgroundResource(0);
					app.getUniversalImageLoader().displayImage(eLibrary.getLibrary().getLogo(), ivCover,
					  app.getCircleDisplayOption(AksaramayaApp.EPUSTAKA_LOGO), 
					  app.getFirstAnimationDisplay());
					app.log(this, "Circle...");
				} else {
					app.getUniversalImageLoader().displayImage(eLibrary.getLibrary().getLogo(), ivCover,
							app.getSimpleDisplayOption(AksaramayaApp.EPUSTAKA_LOGO), 
							app.getFirstAnimationDisplay());
					app.log(this, "Simple...");
				}
			} else {
				app.getUniversalImageLoader().displayImage(eLibrary.getLibrary().getLogo(), ivCover,
						  app.getSimpleDisplayOption(AksaramayaApp.EPUSTAKA_LOGO), 
						  app.getFirstAnimationDisplay());
			}
		}
		
		tvTitle.setText(eLibrary.getLibrary().getName());
		
		// Statistic and config can be absent. When they are, the follower text and the about
		// fragment's config keep their previous values.
		if (eLibrary.getStatistic() != null) {
			tvTotalFollowers.setText(String.valueOf(eLibrary.getStatistic().getTotalFollowers()) + " " + getResources().getString(R.string.followers));
		}
		
		if (eLibrary.getConfig() != null) {
			aboutFragment.setConfig(eLibrary.getConfig());
		}
	}
	
	/**
	 * Highlights one tab and runs that tab's first-time action. All indicators and captions are
	 * first reset to the deactive colour, then the chosen one gets base_color. For example,
	 * active=2 on a first visit calls commentFragment.getComments(); later visits only recolour,
	 * because activated[2] is already true.
	 */
	void setActiveTab(int active) {
		for (int i = 0; i < activeIndicatorIds.length; i++) {
			findViewById(activeIndicatorIds[i]).setBackgroundColor(getResources().getColor(R.color.deactive));
		}
		
		for (int i = 0; i < tabCaptionIds.length; i++) {
			((MocoTextView)findViewById(tabCaptionIds[i])).setTextColor(getResources().getColor(R.color.deactive));
		}
		
		findViewById(activeIndicatorIds[active]).setBackgroundColor(getResources().getColor(R.color.base_color));
		((MocoTextView)findViewById(tabCaptionIds[active])).setTextColor(getResources().getColor(R.color.base_color));
		
		switch (active) {
		case 0:
			if (!activated[active]) {
				collections.loadBooks();
			}
			break;
		case 1:
			if (!activated[active]) {
				// Moving the pager to page 1 can fire onPageSelected, which calls this method
				// again before activated[1] has been set.
				mPager.setCurrentItem(1);
			}
			break;
		case 2:
			if (!activated[active]) {
				commentFragment.getComments();
			}
			break;
		default:
			break;
		}
		
		// Set after the switch, so the one-time action above runs only on the first activation.
		activated[active] = true;
	}
	
	/**
	 * Fetches the full library record by id and replaces eLibrary with the parsed result, then
	 * redraws through setContent. It sends a GET with the access token, client id and library id
	 * as query parameters, followed by the language string resource.
	 */
	void detailEpustaka() {
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject res) {
				app.log(this, res.toString());
				try {
					// Only a meta.code equal to API.RESPONSE.SUCCESS is parsed as data. Any other
					// code shows the server's error message as a long toast.
					if (res.getJSONObject("meta").getInt("code") == API.RESPONSE.SUCCESS) {
						JSONObject result = res.getJSONObject("data");
						eLibrary = ELibrary.Parse(result);
						app.log(this, "ELIBRARY " + eLibrary.getLibrary().getName());
						setContent();
					} else {
						app.longToast(res.getJSONObject("meta").getString(API.RESPONSE.ERROR_MESSAGE));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A timeout sends the same request again by calling detailEpustaka; any other
				// error shows a toast.
				if (volleyError instanceof TimeoutError)
					detailEpustaka();
				else
					app.longToast(app.getVolleyError(volleyError));
			}
			
		};
		JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl() + API.LIBRARIES_DETAIL 
				+ "?access_token=" + app.getSharedPreferences().getString("access_token", "") 
				+ "&client_id=" + app.getClientId()
				+ "&library_id=" + eLibrary.getLibrary().getId() 
				+ getResources().getString(R.string.language), 
				null, responseListener, errorListener);
		app.log(this, request.getUrl());
		app.getRequestQueue().add(request);
	}
	
	/**
	 * When opened from a link, back goes home through app.goHome; otherwise the activity simply
	 * finishes.
	 */
	public void back(View view) {
		/* If via app links */
		if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
			app.goHome(this);
		}
		else
			finish();
	}
	
	/**
	 * The collection list has reached its last item, so it is asked to load the next page.
	 */
	@Override
	public void onLastItem(int totalItem) {
		collections.loadMore();
	}

	public void showSponsor(View view) {
		Intent homeIntent = new Intent(this, SponsorPageAct.class);
		startActivity(homeIntent);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	public void showCollections(View view) {
		mPager.setCurrentItem(0);
	}
	
	public void showAbout(View view) {
		mPager.setCurrentItem(1);
	}
	
	/**
	 * The follower list needs a login. Guests are sent to LoginActivity, whose result comes back
	 * under LOGIN_REQUEST_CODE.
	 */
	public void showFollowers(View view) {
		if (app.isLoggedIn()) {
			Intent intent = new Intent(this, UserFollowingActivity.class);
			intent.putExtra(UserFollowingFragment.BUNDLE_PARAM_LOAD_WHAT, UserFollowingFragment.LOAD_EPUSTAKA_FOLLOWER);
			intent.putExtra(UserFollowingFragment.BUNDLE_PARAM_KEY, eLibrary.getLibrary().getId());
			startActivity(intent);
		}
		else
			loginFirst();
	}
	
	/**
	 * Tapping the comments tab needs a login; guests are sent to LoginActivity instead.
	 */
	public void showReviews(View view) {
		if (app.isLoggedIn())
			mPager.setCurrentItem(2);
		else
			loginFirst();
	}
	
	/**
	 * Flips hasFollow and updates both labels. While following, the count shows the loaded total
	 * plus one, because the statistic was read before this follow. For example, a total of 41
	 * shows 42 Followers, and unfollowing shows 41 again.
	 */
	void changeFollowingStatus() {
		hasFollow = !hasFollow;
		if (hasFollow) {
			tvTotalFollowers.setText(eLibrary.getStatistic().getTotalFollowers() + 1 + " Followers");
			btnFollow.setText("Following");
		}
		else {
			tvTotalFollowers.setText(eLibrary.getStatistic().getTotalFollowers() + " " + getResources().getString(R.string.followers));
			btnFollow.setText("+ " + getResources().getString(R.string.follow));
		}
	}
	
	void loginFirst() {
		startActivityForResult(new Intent(this, LoginActivity.class), 
				AksaramayaApp.LOGIN_REQUEST_CODE);
	}
	
	/**
	 * Sends a follow or unfollow for this library. The UI is toggled before the request is sent. A
	 * response that fails ResponseParser.check, or a network error, toggles it back, so the button
	 * changes at once and reverts on failure. Guests are sent to login instead.
	 */
	public void follow(View view) {
		if (app.isLoggedIn()) {
			// The endpoint is chosen from the state before the toggle: if already following, the
			// request is an unfollow.
			String action = (hasFollow)? API.USER_FOLLOWING_UNFOLLOW_POST : API.USER_FOLLOWING_FOLLOW_POST;
			String url = app.getBaseUrl() + action;
			changeFollowingStatus();
			JSONObject params = new JSONObject();
			try {
				params.put("access_token", 
						app.getSharedPreferences().getString("access_token", ""));
				params.put("recipient_type", "Library");
				params.put("recipient_key", eLibrary.getLibrary().getId());
				params.put("language", getString(R.string.language_param));
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			
			Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject res) {
					ResponseParser parser = new ResponseParser(mContext, res);
					if (!parser.check()) {
						changeFollowingStatus();
					}
				}
			};
			
			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					changeFollowingStatus();
					app.longToast(app.getVolleyError(volleyError));
				}
			};
			
			JsonObjectRequest request = new JsonObjectRequest(url, params, responseListener, errorListener);
			app.getRequestQueue().add(request);
			app.log(this, request.getUrl());
			app.log(this, params.toString());
		}
		else
			startActivityForResult(new Intent(this, LoginActivity.class), 
					AksaramayaApp.LOGIN_REQUEST_CODE);
	}
	
	/**
	 * Asks the server whether the logged-in user follows this library. It sets hasFollow and the
	 * button text from the boolean data field. A timeout repeats the request by calling this
	 * method again; other errors show a toast.
	 */
	void hasFollow() {
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject res) {
				ResponseParser parser = new ResponseParser(mContext, res);
				if (parser.check()) {
					try {
						hasFollow = res.getBoolean("data");
						if (hasFollow)
							btnFollow.setText(getResources().getString(R.string.following));
						else
							btnFollow.setText("+ " + getResources().getString(R.string.follow));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (volleyError instanceof TimeoutError)
					hasFollow();
				else
					app.longToast(app.getVolleyError(volleyError));
			}
		};
		
		JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl() + API.USER_FOLLOWING_HAS_FOLLOW_GET 
				+ "?access_token=" + app.getSharedPreferences().getString("access_token", "")
				+ "&recipient_key=" + eLibrary.getLibrary().getId()
				+ "&recipient_type=Library"
				+ getString(R.string.language), null, responseListener, errorListener);
		app.log(this, request.getUrl());
		app.getRequestQueue().add(request);
	}
	
	/**
	 * Both swipes and tab taps, which go through setCurrentItem, arrive here.
	 */
	@Override
	public void onPageSelected(int pageIndex) {
		setActiveTab(pageIndex);
	}
	
	/**
	 * Adapter for the share dialog list. The row position picks the target: 0 Facebook, 1 Twitter,
	 * 2 email.
	 */
	private class ShareItemAdapter extends ArrayAdapter<ShareItem> {

		public ShareItemAdapter(Context context, int resource) {
			super(context, resource);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows can be reused, so the click listener is set on every call to match the
				// current position.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.share_adapter, null);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (position) {
					case 0:
						// flagShareFacebook records that a share is waiting for the Facebook login
						// to finish.
						if (!isLoggedInToFacebook()) {
							flagShareFacebook = true;
							loginToFacebook();
						}
						else 
							shareToFacebook();
						break;
					case 1:
						if (isLoggedInToTwitter()) {
							shareElibraryToTwitter();
						}
						else {
							loginToTwitter();
						}
						break;
					case 2:
						shareToEmail();
						break;
					}
					// Whatever was chosen, the share dialog is closed if it is showing.
					if (shareDialog != null && shareDialog.isShowing()) {
						shareDialog.dismiss();
					}
				}
			});
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.share_adapter_ivIcon);
			MocoTextView tvText = (MocoTextView) convertView.findViewById(R.id.share_adapter_tvText);
			ShareItem item = getItem(position);
			ivIcon.setImageDrawable(getResources().getDrawable(item.getIcon()));
			tvText.setText(item.getName());
			return convertView;
		}
		
	}
	
	AlertDialog shareDialog;
	boolean flagShareFacebook;
	
	public void join(View view) {
		
	}
	
	/**
	 * Shows the loaded follower total as a bare number, replacing the labelled text that
	 * setContent set.
	 */
	@Override
	public void onDoneLoadingUser(int total, int page) {
		tvTotalFollowers.setText(String.valueOf(total));		
	}

	@Override
	public void onAlertDialogAction(int action) {
		
	}
	
	/**
	 * Handles two results. A category pick reloads the collection filtered by that id, using 0 if
	 * the extra is missing. A book-detail result is passed on to this activity's caller through
	 * setResult, and on RESULT_OK the about fragment checks membership again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BookFragment.REQUEST_CHOOSE_CATEGORY) {
			if (resultCode == Activity.RESULT_OK) {
				int categoryID = data.getIntExtra("category_id", 0);
				data.getStringExtra("category_name");
				collections.loadBooksByCategory(categoryID);
			}
		}
		if (requestCode == LandingPageActivity.REQUEST_OPEN_BOOK) {
			setResult(resultCode);
			if (resultCode == Activity.RESULT_OK) {
				aboutFragment.isMember();
			}
		}
	}

	public static int LOGIN_REQUEST_CODE = 888;

	@Override
	public void onNetworkConnectionChanged(boolean isConnected) {
		
	}
	
	/**
	 * Opens the video screen for items whose extension ends in mp4 and the book screen for
	 * everything else. It passes the library and the membership flags gathered through setIsMember
	 * and setIsExpired, and the result returns under REQUEST_OPEN_BOOK. Guests go to login first.
	 */
	void openBookDetail(BookItem bookItem, boolean isCurrentTab, int fromWhere) {
		if (app.isLoggedIn()) {
			Intent openIntent = null;
			
			if(bookItem.getBook().getExtension().endsWith("mp4")) {
				openIntent = new Intent(mContext, VideoDetail.class);
			} else {
				openIntent = new Intent(mContext, BookDetail.class);
			}
			
			openIntent.putExtra(BookDetail.BUNDLE_PARAM_IS_FROM_CURRENT_TAB, isCurrentTab);
			openIntent.putExtra(BookDetail.BUNDLE_PARAM_IS_EPUSTAKA_BOOK, true);
			openIntent.putExtra(BookDetail.BUNDLE_PARAM_FROM_WHERE, fromWhere);
			
			openIntent.putExtra("bookId", bookItem.getBook().getId());
			openIntent.putExtra("extension", bookItem.getBook().getExtension());
			openIntent.putExtra("elibrary", eLibrary);
			openIntent.putExtra("library_id", eLibrary.getLibrary().getId());
			openIntent.putExtra("isMember", isMember);
			app.log(this, "EXPIRED " + isExpired);
			openIntent.putExtra("isExpired", isExpired);
			
			startActivityForResult(openIntent, LandingPageActivity.REQUEST_OPEN_BOOK);
		}
		else {
			startActivityForResult(new Intent(mContext, LoginActivity.class), LOGIN_REQUEST_CODE);
		}
	}

	@Override
	public void onOpenEpustakaCollection(BookItem bookItem) {
		openBookDetail(bookItem, false, BookDetail.FROM_LIBRARY_PAGE);
	}

	@Override
	public void onOpenUser(User user) {
		
	}
	
	boolean isLoggedInToFacebook() {
		return false;
	}
	
	void loginToFacebook() {
		
	}
	
	void shareToFacebook() {
		
	}
	
	/**
	 * Counts as logged in to Twitter when a non-empty username is stored under
	 * Constant.TWITTER_USERNAME_KEY.
	 */
	boolean isLoggedInToTwitter() {
		return app.getSharedPreferences().getString(Constant.TWITTER_USERNAME_KEY, "").length() > 0;
	}
	
	int LOGIN_TWITTER = 434;
	
	/**
	 * Shows a dialog with the logo and an editable text prefilled with the library name and
	 * profile URL. Tapping share records the share through app.share, then uploads the logo file
	 * from the image loader's disk cache together with the edited text.
	 */
	void shareElibraryToTwitter() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getResources().getString(R.string.share_to_twitter));
		View view = LayoutInflater.from(mContext).inflate(R.layout.share_to_twitter_dialog, null);
		ImageView ivCover = (ImageView) view.findViewById(R.id.share_to_twitter_cover);
		ivCover.setVisibility(View.GONE);
		final ImageView ivImage = (ImageView) view.findViewById(R.id.share_to_twitter_image);
		final MocoEditText shareText = (MocoEditText) view.findViewById(R.id.share_to_twitter_text);
		
		builder.setView(view);
		app.getUniversalImageLoader().displayImage(eLibrary.getLibrary().getLogo(), ivImage, app.getSimpleDisplayOption(AksaramayaApp.EPUSTAKA_LOGO), app.getFirstAnimationDisplay());
		shareText.setText(eLibrary.getLibrary().getName() + " on app " + eLibrary.getLibrary().getUrlProfile() + " via @examplereader");
		
		builder.setPositiveButton(getResources().getString(R.string.share), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Recording and uploading run on a new thread, because both do network I/O, which
				// Android does not allow on the main thread.
				Thread upload = new Thread() {
					@Override
					public void run() {
						ImageUpload imageUploader = app.getImageUploader();
						app.share("Library", String.valueOf(eLibrary.getLibrary().getId()), AksaramayaApp.SHARE_TWITTER, null);
						try {
							imageUploader.upload(app.getUniversalImageLoader().getDiskCache().get(eLibrary.getLibrary().getLogo()), shareText.getText().toString());
						} catch (TwitterException e) {
							e.printStackTrace();
						}
					}
				};
				upload.start();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	void loginToTwitter() {
		startActivityForResult(new Intent(mContext, TwitterActivity.class), LOGIN_TWITTER);
	}

	/**
	 * Reports this screen's name for analytics each time it returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		app.reportScreen("Library.AboutMe");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Detects an upward swipe longer than 80 pixels and makes the pager fill the height left below
	 * the toolbar, button panel and tabs. For example, a screenHeight of 1920 with toolbar 150,
	 * button panel 100 and tabs 120 gives 1550. It returns false so the touched view still handles
	 * the event.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_SCROLL:
			app.log(this, "SCROLL");
			break;
			
		case MotionEvent.ACTION_DOWN:
			app.log(this, "DOWN");
			yStart = event.getY();
			break;
		
		case MotionEvent.ACTION_UP:
			app.log(this, "UP");
			yEnd = event.getY();
			if (yEnd < yStart) { // finger moved up: enlarge the pager
				if (yStart - yEnd > 80) {
					LinearLayout.LayoutParams pagerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
							screenHeight - toolbarHeight - panelButtonHeight - tabHeight);
					mPager.setLayoutParams(pagerLayoutParams);
				}
			}
			break;
			
		case MotionEvent.ACTION_CANCEL:
			app.log(this, "CANCEL");
			break;
		}
		
		return false;
	}

	public void showSynopsis(View view) {
		Intent intent = new Intent(this, EpustakaDescriptionActivity.class);
		intent.putExtra("library", eLibrary.getLibrary());
		startActivity(intent);
	}

	@Override
	public void setIsMember(boolean isMember) {
		this.isMember = isMember;
	}

	@Override
	public void setIsExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}

	/**
	 * In each child fragment, scrolling down shows the info panel and scrolling up hides it,
	 * giving the list more room.
	 */
	@Override
	public void onScrollDownComment() {
		vInfo.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollUpComment() {
		vInfo.setVisibility(View.GONE);
	}

	@Override
	public void onScrollDownEpustaka() {
		vInfo.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollUpEpustaka() {
		vInfo.setVisibility(View.GONE);
	}
	
	@Override
	public void onScrollDownAbout() {
		vInfo.setVisibility(View.VISIBLE);
		app.log(this, "scroll down");
	}

	@Override
	public void onScrollUpAbout() {
		app.log(this, "scroll up");
		vInfo.setVisibility(View.GONE);
	}
	
	/**
	 * Shows a short toast when the keyboard availability reported in the new configuration
	 * changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
			app.shortToast("keyboard no");
		}
		else if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
			app.shortToast("keyboard yes");
		}
	}

	/**
	 * The info panel is hidden while the soft keyboard is up. onSoftKeyboardHide does not restore
	 * it; a later scroll-down callback does.
	 */
	@Override
	public void onSoftKeyboardShow() {
		vInfo.setVisibility(View.GONE);
	}

	@Override
	public void onSoftKeyboardHide() {
		
	}
	
	/**
	 * Passes the same library and membership flags that openBookDetail sends, so results found by
	 * search carry the same access state.
	 */
	public void search(View view) {
		Intent searchIntent = new Intent(this, SearchEpustakaActivity.class);
		searchIntent.putExtra("library_id", eLibrary.getLibrary().getId());
		searchIntent.putExtra("eLibrary", eLibrary);
		searchIntent.putExtra("isMember", isMember);
		searchIntent.putExtra("isExpired", isExpired);
		startActivity(searchIntent);
	}

	/**
	 * Logs an analytics event, then opens a chooser for mail apps with a mailto URI that has no
	 * address. The library name is the subject and its profile URL, parsed as HTML, is the body.
	 */
	void shareToEmail() {
		app.reportEvent("Epustaka", "Share Via Email", eLibrary.getLibrary().getName(), 0L);
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				                "mailto","", null));
		intent.putExtra(Intent.EXTRA_SUBJECT, eLibrary.getLibrary().getName());
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(eLibrary.getLibrary().getUrlProfile()));
		startActivity(Intent.createChooser(intent, "Send email"));
	}

	@Override
	public void onDoneLoadingComments(int page) {
		
	}

	@Override
	public void onDoneLoadingEpustaka(int page) {
		
	}
}
