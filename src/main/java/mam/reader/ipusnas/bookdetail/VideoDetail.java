/*
 * Shows the detail page of one video title from the catalogue and plays it once it has been
 * downloaded. onCreate reads the entry context with initBook, binds views with initView, decides
 * ownership with setBookStatus and loads detail and recommendations over Volley. The shared fields
 * bookItem, bookStatus, isEpustakaBook, libraryId, elibrary, isMember and isExpired drive the
 * label of the main button and the borrow, queue and membership chain that getBook starts.
 * Download progress arrives through a broadcast receiver that is registered in onResume and
 * unregistered in onPause. A file path given to onTaskCompleted is loaded into the VideoView, and
 * play() starts a 100 ms loop that updates the seek bar.
 */
package mam.reader.ipusnas.bookdetail;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.BookAdapter;
import mam.reader.ipusnas.adapter.UserAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.donation.DonationAct;
import mam.reader.ipusnas.download.DownloadService;
import mam.reader.ipusnas.fragment.AlertDialogFragment;
import mam.reader.ipusnas.fragment.ConfirmDialogFragment;
import mam.reader.ipusnas.fragment.DiscountPromotionDialog;
import mam.reader.ipusnas.fragment.ProgressFragment;
import mam.reader.ipusnas.fragment.SucceedDialogFragment;
import mam.reader.ipusnas.fragment.WifiDetectDialog;
import mam.reader.ipusnas.library.BookFragment;
import mam.reader.ipusnas.login.LoginActivity;
import mam.reader.ipusnas.model.author.Author;
import mam.reader.ipusnas.model.book.Book;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.model.book.Item;
import mam.reader.ipusnas.model.book.Publisher;
import mam.reader.ipusnas.model.book.Statistic;
import mam.reader.ipusnas.model.book.Store;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.receiver.WifiBroadcastReceiver;
import mam.reader.ipusnas.service.CheckAccountValidityService;
import mam.reader.ipusnas.user.UserDetail;
import mam.reader.ipusnas.util.Constant;
import mam.reader.ipusnas.util.Parse;
import mam.reader.ipusnas.util.ResponseParser;
import mam.reader.ipusnas.view.MocoEditText;
import mam.reader.ipusnas.view.MocoTextView;
import mam.reader.ipusnas.view.VerticalScrollview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterException;
import twitter4j.media.ImageUpload;

/**
 * Implements many listener interfaces so that dialogs, adapters, fragments and the receiver all
 * call back into this one activity. Nearly all state sits in package-private fields that the
 * callbacks read and write directly.
 */
public class VideoDetail extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, View.OnTouchListener, ReviewFragment.ReviewFragmentListener, AlertDialogFragment.AlertDialogFragmentListener,
		UserActionFragment.UserActionListener, RateDialog.RateDialogListener, BookAdapter.BookAdapterListener, UserAdapter.UserAdapterListener, AdapterView.OnItemClickListener, ConfirmBorrow.ConfirmBorrowListener, PasswordDialog.PasswordDialogListener, ConfirmDialogFragment.ConfirmDialogFragmentListener, QueueOrChooseLibDialog.QueueOrChooseLibDialogListener, WifiBroadcastReceiver.WifiReceiverListener, WifiDetectDialog.WifiDetectDialogListener, AksaramayaApp.OnTaskCompletedListener{

	/**
	 * Application object used for logging, the Volley request queue, the login state, tokens,
	 * analytics, image loading and opening downloaded titles.
	 */
	AksaramayaApp app;
	/**
	 * Always this activity. Inner listener classes use it where they need a Context or a
	 * FragmentActivity.
	 */
	FragmentActivity mContext;
	VerticalScrollview scroll;
	LinearLayout layout;
	View toolbar;

	/**
	 * Layout sections whose heights getDimensions records after the first layout pass.
	 */
	View panelInfo, panelButton, panelButton2, panelTabs, panelExpired;
	/**
	 * These heights stay 0 until the global layout listeners in getDimensions have run once.
	 */
	int panelInfoHeight, panelButtonHeight, panelButtonHeight2;
	
	int toolbarHeight, tabHeight;
	int mPagerHeight;
	
	/**
	 * Library used for the membership, expiry, queue and sign-up requests and by getAvailableCopy.
	 * initBook takes it from elibrary, and onActivityResult takes it from the ChooseLibrary
	 * result.
	 */
	int libraryId;
	
	ImageView ivThumbnail;
	VideoView videoView;
	
	ProgressBar progressBar;
	RatingBar ratingBar;

	/**
	 * The four arrays are parallel and indexed by tab position 0..3 (want, reading, has read,
	 * comments). setActiveTab receives all four, so the same index must name the same tab in each
	 * array.
	 */
	int[] activeIndicatorIds = {R.id.video_detail_tab_want_this_active_indicator, R.id.video_detail_tab_is_reading_active_indicator, R.id.video_detail_tab_has_read_active_indicator, R.id.video_detail_tab_comments_active_indicator};
	int[] tabValueIds = {R.id.video_detail_tab_want_this_tvValue, R.id.video_detail_tab_is_reading_tvValue, R.id.video_detail_tab_has_read_tvValue, R.id.video_detail_tab_comments_tvValue};
	int[] tabCaptionIds = {R.id.video_detail_tab_want_this_tvCaption, R.id.video_detail_tab_is_reading_tvCaption, R.id.video_detail_tab_has_read_tvCaption, R.id.video_detail_tab_comments_tvCaption};
	int[] inactiveIndicatorIds = {R.id.video_detail_tab_want_this_inactive_indicator, R.id.video_detail_tab_is_reading_inactive_indicator, R.id.video_detail_tab_has_read_inactive_indicator, R.id.video_detail_tab_comments_inactive_indicator};
	
	//recommended books
	HListView hlvRecommended;
	/**
	 * Filled only by getRecommendedBooks, which appends one BookItem for each book the server
	 * returns.
	 */
	BookAdapter recBookAdapter;
	private JsonObjectRequest jsonObjectRequest;
	
	MocoTextView tvPlay;
	MocoTextView tvTitleVideo;
	MocoTextView tvExpired;
	MocoTextView tvTimeDuration;
	MocoTextView tvTimePlay;
	SeekBar seekBar;
	
	ImageButton ibFastForward ;
	ImageButton ibFastRewind;
	UserAdapterListener listener;
	ImageButton ibFullScreen, ibPause, ibPlay; 
	
	int bookType;
	
	/**
	 * The title on display. detailBook replaces it wholesale with the parsed response but copies
	 * over any Item that was already attached. Most methods assume getBook() is non-null.
	 */
	BookItem bookItem;
	AlertDialog shareDialog;
	/**
	 * BookDetail.FROM_* code for where the page was opened from. initBook does not read it when
	 * the page was opened from the current tab, so it then stays 0. setBookStatus,
	 * finalUpdateLayout and the initial tab choice branch on it.
	 */
	int fromWhere;
	/**
	 * Either BookDetail.STATUS_COLLECTION (owned) or STATUS_NOT_COLLECTION. It is set by
	 * setBookStatus or later by the isThisMyBook response, so it can change after the first
	 * layout.
	 */
	int bookStatus;
	
	MocoTextView tvTitle, tvAuthor, tvGetVideo, tvDonate, tvSize,
			tvPages, tvPublisher, tvISBN, tvDate, tvSynopsis, tvAvailableCopy, tvTotalCopy;
	MocoTextView tvTotalWant, tvTotalReading, tvTotalHasRead, tvTotalComments;
	
	View tabWantThis, tabIsReading, tabHasRead, tabComments;
	View btnAddToWishlist, btnAddToHistory;
	
	View vPoint, vGetVideo, vDonate;
	
	View vToolBar, vFooter;
	
	View vMediaControllerCenter, vMediaControllerBottom, vBlackVideo;

	/**
	 * Told that a download finished in updateBookAfterDownload, but only when non-null.
	 */
	PopUpSponsorDialog popupSponsor;
	
	/**
	 * Stops the first onStart from reloading detail that onCreate has just requested. Every later
	 * onStart, such as a return from another activity, calls detailBook again.
	 */
	boolean accessOnStart;
	/**
	 * Once true, every later borrow request carries confirm=1. It is set after the user accepts
	 * the server's request_confirm prompt or a confirm dialog.
	 */
	boolean confirmBorrow;
	/**
	 * Password attached to the next addToCollection request when non-null. Only a successful
	 * response clears it.
	 */
	String passwordBuy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AksaramayaApp) getApplication();
		
		mContext = this;
		setContentView(R.layout.video_detail);
		// The receiver must exist before onResume registers it.
		receiver = new UpdateBookStatusReceiver();
		// Must run before initView, because initView reads fromWhere and relayoutView reads
		// isEpustakaBook, and both fields are set here.
		initBook(savedInstanceState);
		initView();
		// Ownership is decided before the detail request returns. For the page sources that need
		// the server, bookStatus is filled in later by the isThisMyBook response.
		setBookStatus();
		// Fetches full detail. Its response rebuilds bookItem and redraws the button state and the
		// content.
		detailBook();
		hlvRecommended.setFocusable(false);
		// Uses the book id that initBook set, so it cannot run earlier.
		getRecommendedBooks();
		scroll.smoothScrollTo(0, 0);

		detailBook();
		
		// Starts the account check service each time the activity is created.
		checkAccountValidityService();

	}
	
	/**
	 * startService delivers a new start request even when the service is already running.
	 */
	private void checkAccountValidityService() {
		Intent service = new Intent(this, CheckAccountValidityService.class);
		startService(service);
	}

	/**
	 * Adjusts the layout for the library mode. hideGetFromEpustakaButton currently has an empty
	 * body.
	 */
	void relayoutView(){
		if(isEpustakaBook){
			hideGetFromEpustakaButton();
		} 
	}
	
	
	/**
	 * Binds every view once, wires click and touch listeners, sets the initial tab and attaches
	 * the video touch and completion handlers. It needs fromWhere to be set already.
	 */
	void initView(){
		toolbar = findViewById(R.id.video_detail_toolbar);
		scroll = (VerticalScrollview) findViewById(R.id.video_detail_scroll);
		
		layout = (LinearLayout) findViewById(R.id.video_detail_layout);
		panelInfo = findViewById(R.id.video_detail_panelInfo);
		
		panelButton = findViewById(R.id.video_detail_panelButton);
		panelButton2 = findViewById(R.id.video_detail_panelButton2);
		panelTabs = findViewById(R.id.video_detail_library_fragment_tabs);
		
		progressBar = (ProgressBar) findViewById(R.id.video_detail_progress_bar);
		
		ratingBar = (RatingBar) findViewById(R.id.video_detail_rating);
		// Index 2 is the progress layer of the standard rating bar drawable, so only the filled
		// stars get the fixed tint. SRC_ATOP keeps the star shape and replaces its color.
		LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
		stars.getDrawable(2).setColorFilter(Color.parseColor("#ffcd44"), PorterDuff.Mode.SRC_ATOP);
		
		tvTitle = (MocoTextView) findViewById(R.id.video_detail_tvTitle);
		tvAuthor = (MocoTextView) findViewById(R.id.video_detail_tvAuthor);
		tvSize = (MocoTextView) findViewById(R.id.video_detail_tvSize);
		tvPages = (MocoTextView) findViewById(R.id.video_detail_tvPages);
		tvPublisher = (MocoTextView) findViewById(R.id.video_detail_tvPublisher);
		tvISBN = (MocoTextView) findViewById(R.id.video_detail_tvISBN);
		tvDate = (MocoTextView) findViewById(R.id.video_detail_tvPublicationDate);
		tvSynopsis = (MocoTextView) findViewById(R.id.video_detail_tvSynopsis);
		
		tabWantThis = findViewById(R.id.video_detail_tab_want_this);
		tabIsReading = findViewById(R.id.video_detail_tab_is_reading);
		tabHasRead = findViewById(R.id.video_detail_tab_has_read);
		tabComments = findViewById(R.id.video_detail_tab_comments);
		
		// These counters sit on the tab strip. The tvTtalWant, tvTotalReads and tvTotalReviews
		// views bound below are a second set of counters on the newer buttons, and both sets are
		// written in setContent.
		tvTotalWant = (MocoTextView) findViewById(R.id.video_detail_tab_want_this_tvValue);
		tvTotalReading = (MocoTextView) findViewById(R.id.video_detail_tab_is_reading_tvValue);
		tvTotalHasRead = (MocoTextView) findViewById(R.id.video_detail_tab_has_read_tvValue);
		tvTotalComments = (MocoTextView) findViewById(R.id.video_detail_tab_comments_tvValue);
		
		btnTotalWant = findViewById(R.id.video_detail_new_btnTotalWant);
		btnTotalReads = findViewById(R.id.video_detail_new_btnTotalReads);
		btnTotalReviews = findViewById(R.id.video_detail_new_btnTotalReviews);

		tvTtalWant = (MocoTextView) findViewById(R.id.video_detail_new_tvTotalWant);
		tvTotalReads = (MocoTextView) findViewById(R.id.video_detail_new_tvTotalReads);
		tvTotalReviews = (MocoTextView) findViewById(R.id.video_detail_new_tvTotalReviews);

		vGetVideo = findViewById(R.id.video_detail_vGetVideo);
		tvGetVideo = (MocoTextView) findViewById(R.id.video_detail_tvGetVideo);
		
		vDonate = findViewById(R.id.video_detail_vDonate);
		tvDonate = (MocoTextView) findViewById(R.id.video_detail_tvDonate);
		
		btnAddToWishlist = findViewById(R.id.video_detail_btn_add_to_wishlist);
		btnAddToHistory = findViewById(R.id.video_detail_btn_add_to_history);
		panelExpired = findViewById(R.id.video_detail_panelExpired);
		tvExpired = (MocoTextView) findViewById(R.id.video_detail_tvExpiredIn);
		
		vPoint = findViewById(R.id.video_detail_vPoint);
		tvAvailableCopy = (MocoTextView) findViewById(R.id.video_detail_tvPoint);
		tvTotalCopy = (MocoTextView) findViewById(R.id.video_detail_tvTotalCopy);
		vDonators = findViewById(R.id.video_detail_vDonators);
		
		// Only registers layout listeners, so the stored heights arrive after the first layout
		// pass, not on return from this call.
		getDimensions();
		relayoutView();
		// Touches on the rating bar go to onTouch, which opens the rate dialog on ACTION_DOWN.
		ratingBar.setOnTouchListener(this);
		
		tvRecBooks = (MocoTextView) findViewById(R.id.video_detail_new_recBooks);
		
		btnTotalWant.setOnClickListener(this);
		btnTotalReads.setOnClickListener(this);
		btnTotalReviews.setOnClickListener(this);
		
		// Opening from a review starts on tab index 3 (comments). Every other source starts on
		// index 0.
		if(fromWhere != BookDetail.FROM_REVIEW){
			app.setActiveTab(this, 0, activeIndicatorIds, tabValueIds, tabCaptionIds, inactiveIndicatorIds);
		} else{
			app.setActiveTab(this, 3, activeIndicatorIds, tabValueIds, tabCaptionIds, inactiveIndicatorIds);
		}
		
		hlvRecommended = (HListView) findViewById(R.id.video_detail_new_hlistRecommendedBooks);
		hlvRecommended.setFocusable(false);
		// Starts empty. Rows are appended when the recommendation response arrives.
		recBookAdapter = new BookAdapter(mContext, R.layout.book_item_xlarge_no_title, BookFragment.RECOMMENDED_BOOKS, 3);
		hlvRecommended.setAdapter(recBookAdapter);
		hlvRecommended.setOnItemClickListener(this);
		
		seekBar = (SeekBar) findViewById(R.id.video_detail_seekBar);
		tvPlay = (MocoTextView) findViewById(R.id.video_detail_tvPlay);
		tvTitleVideo = (MocoTextView) findViewById(R.id.video_detail_tvTitleVideo);
		ibPlay = (ImageButton) findViewById(R.id.video_detail_ibPlay);
		ibPause = (ImageButton) findViewById(R.id.video_detail_ibPause);
		ibFastForward = (ImageButton) findViewById(R.id.video_detail_ibFastForward);
		ibFastRewind = (ImageButton) findViewById(R.id.video_detail_ibFastRewind);
		tvTimePlay = (MocoTextView) findViewById(R.id.video_detail_tvTimePlay);
		tvTimeDuration = (MocoTextView) findViewById(R.id.video_detail_tvDuration);
		ivThumbnail = (ImageView) findViewById(R.id.video_detail_ivThumbnail);
		
		vMediaControllerCenter = findViewById(R.id.video_detail_vMediaControllerCenter);
		vMediaControllerBottom = findViewById(R.id.video_detail_vMediaControllerBottom);
		vBlackVideo = findViewById(R.id.video_detail_vBlackVideo);
		
		tvTitleToolbar = (MocoTextView) findViewById(R.id.video_detail_tvTitleToolbar);
		
		vToolBar = findViewById(R.id.video_detail_toolbar);
		vFooter = findViewById(R.id.video_detail_footer);
		
		ibFullScreen = (ImageButton) findViewById(R.id.video_detail_ibFullScreen);
		ibFullScreen.setOnClickListener(this);
		
		videoView = (VideoView) findViewById(R.id.video_detail_videoView);	
		// A tap on the video shows the title and both control bars, then schedules them to hide.
		// Returning true consumes the touch.
		videoView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				app.log(this, "Click Video...");
				tvTitleVideo.setVisibility(View.VISIBLE);
				
				vMediaControllerCenter.setVisibility(View.VISIBLE);
				vMediaControllerBottom.setVisibility(View.VISIBLE);
				
				// hide the controls again after 3 seconds
				Handler handler = new Handler();
				// Each tap posts a new hide runnable and none is cancelled. After several taps the
				// controls hide 3 seconds after the earliest tap.
				Runnable runnable = new Runnable() {
					
					@Override
					public void run() {
						tvTitleVideo.setVisibility(View.GONE);
						vMediaControllerCenter.setVisibility(View.GONE);
						vMediaControllerBottom.setVisibility(View.GONE);
					}
				};
				
				handler.postDelayed(runnable, 3000);
				
				return true;
			}
		}); 
		
		// When playback ends, the play button returns and pause is hidden, so the next press of
		// play starts again.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				ibPlay.setVisibility(View.VISIBLE);
				ibPause.setVisibility(View.GONE);
				
			}
		});
	}
	
	/**
	 * Playback position and length in milliseconds, held as doubles and cast to int or long where
	 * a view or the player needs them. startTime is rewritten every 100 ms by
	 * updateSeekBarTimeVideo.
	 */
	public static int oneTimeOnly = 0;
	private double startTime = 0;
	private double finalTime = 0;
	
	/**
	 * Runs updateSeekBarTimeVideo on the main thread. back and onBackPressed remove the runnable
	 * from it.
	 */
	private Handler durationHandler = new Handler();
	/**
	 * Skip step for forward and rewind, 5000 ms each way.
	 */
	private int forwardTime = 5000;
	private int backwardTime = 5000;
	
	private UpdateBookStatusReceiver receiver;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes the same keys that initBook reads when state is restored. The optional parts are
		// written only when non-null, and initBook checks containsKey before reading them back.
		outState.putBoolean(BookDetail.BUNDLE_PARAM_IS_EPUSTAKA_BOOK, isEpustakaBook);
		outState.putBoolean(BookDetail.BUNDLE_PARAM_IS_FROM_CURRENT_TAB, isOpenFromCurrentTab);
		outState.putInt(BookDetail.BUNDLE_PARAM_FROM_WHERE, fromWhere);
		outState.putParcelable("elibrary", elibrary);
		outState.putBoolean("isMember", isMember);
		outState.putBoolean("isExpired", isExpired);
		// The Book part is always written, so bookItem.getBook() must be non-null whenever the
		// state is saved.
		outState.putParcelable(BookItem.BOOK, bookItem.getBook());

		if (bookItem.getStore() != null) {
			outState.putParcelable(BookItem.STORE, bookItem.getStore());
		}
		if (bookItem.getStatistic() != null) {
			outState.putParcelable(BookItem.STATISTIC,
					bookItem.getStatistic());
		}

		if (bookItem.getPublisher() != null) {
			outState.putParcelable(BookItem.PUBLISHER,
					bookItem.getPublisher());
		}
		if (bookItem.getItem() != null) {
			outState.putParcelable(BookItem.ITEM, bookItem.getItem());
		}
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// All three download actions go to one receiver. Registering here and unregistering in
		// onPause keeps the calls paired, and broadcasts sent while the page is paused are not
		// delivered to it.
		IntentFilter i = new IntentFilter(DownloadService.ACTION_UPDATE_BOOK_STATUS);
		IntentFilter ip = new IntentFilter(DownloadService.ACTION_DOWNLOAD_PROGRESS);
		IntentFilter icf = new IntentFilter(DownloadService.ACTION_DOWNLOAD_CANNOT_START);
		registerReceiver(receiver, i);
		registerReceiver(receiver, ip);
		registerReceiver(receiver, icf);
		// Screen name built from the title. Before detail arrives the title may be whatever
		// initBook set.
		app.reportScreen("Book.LookInside." + bookItem.getBook().getTitle());

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Scrolls back to the top each time the activity becomes visible.
		scroll.fullScroll(View.FOCUS_UP);
		if(accessOnStart){
			detailBook();
		} else {
			accessOnStart = true;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Cancels only requests tagged with this activity. The detail request is tagged that way;
		// the other requests use string tags or none and are not cancelled here.
		app.getRequestQueue().cancelAll(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the three registerReceiver calls in onResume.
		unregisterReceiver(receiver);
	}

	public void back(View view){
		// A page opened from a link has no caller to return to, so the user is sent to the home
		// screen instead.
		if(getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)){
			app.goHome(this);
		} else {
			// Stops the 100 ms seek bar loop and resets the times before finishing, so the
			// runnable stops touching the views.
			durationHandler.removeCallbacks(updateSeekBarTimeVideo);
			startTime = 0;
			finalTime = 0;
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The same cleanup as back(), done after the default back handling.
		durationHandler.removeCallbacks(updateSeekBarTimeVideo);
		startTime = 0;
		finalTime = 0;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if(intent!=null){
			app.log(this, requestCode + " ; " + resultCode + " ; " + intent.toString());
		} else {
			app.log(this, requestCode + " ; " + resultCode + " ; ");
		}
		
		//library chosen
		if(requestCode == BookDetail.REQUEST_CHOOSE_LIBRARY && resultCode == RESULT_OK){
			// The ChooseLibrary result must carry extras with library_id and elibrary. The page
			// switches to library mode and then checks membership with showMembership true, which
			// chains into the expiry check and a borrow or queue.
			isEpustakaBook = true;
			libraryId = intent.getExtras().getInt("library_id");
			elibrary = intent.getExtras().getParcelable("elibrary");
			isMember(true);
			app.log(this, "Charge " + elibrary.getConfig().getMembershipCharge());
		}
		
		//request share to twitter
		if(requestCode == LOGIN_TWITTER && resultCode == RESULT_OK){
			// Twitter login finished, so the share dialog opens.
			shareBookToTwitter();
		}
	}
	
	/**
	 * Picks one bundle to read from: the saved state first, then defaults for a link opened with
	 * ACTION_VIEW, then the intent extras. It then builds bookItem from the same source.
	 */
	void initBook(Bundle savedInstanceState) {
		Bundle savedWhat;
		if (savedInstanceState != null) {
			savedWhat = savedInstanceState;
		} else if (getIntent().getAction() != null
				&& getIntent().getAction().equals(Intent.ACTION_VIEW)) {
			// opened through a link
			savedWhat = new Bundle();
			// A link gives no context, so the page acts as opened from the library page, not in
			// library mode and not from the current tab.
			savedWhat.putBoolean(
					BookDetail.BUNDLE_PARAM_IS_EPUSTAKA_BOOK, false);
			savedWhat.putBoolean(
					BookDetail.BUNDLE_PARAM_IS_FROM_CURRENT_TAB, false);
			savedWhat
					.putInt(BookDetail.BUNDLE_PARAM_FROM_WHERE,
							BookDetail.FROM_LIBRARY_PAGE);
		} else {
			savedWhat = getIntent().getExtras();
		}

		isEpustakaBook = savedWhat.getBoolean(BookDetail.BUNDLE_PARAM_IS_EPUSTAKA_BOOK);
		// In library mode the bundle must hold an elibrary, because libraryId is derived from it
		// on the next lines.
		if(isEpustakaBook){
			elibrary = savedWhat.getParcelable("elibrary");
			isMember = savedWhat.getBoolean("isMember");
			isExpired = savedWhat.getBoolean("isExpired");
			libraryId = elibrary.getLibrary().getId();
		} 
		
		isOpenFromCurrentTab = savedWhat.getBoolean(BookDetail.BUNDLE_PARAM_IS_FROM_CURRENT_TAB);
		// fromWhere is left at 0 when the page opens from the current tab. setBookStatus then
		// marks the title owned without reading fromWhere.
		if(!isOpenFromCurrentTab){
			fromWhere = savedWhat.getInt(BookDetail.BUNDLE_PARAM_FROM_WHERE);
		}
		

		// A restore rebuilds the whole BookItem from the parcelables saved in onSaveInstanceState.
		if (savedInstanceState != null) {
			bookItem = new BookItem();
			bookItem.setBook((Book) savedWhat.getParcelable(BookItem.BOOK));
			if (savedWhat.containsKey(BookItem.STATISTIC)) {
				bookItem.setStatistic((Statistic) savedWhat
						.getParcelable(BookItem.STATISTIC));
			}
			
			if (savedWhat.containsKey(BookItem.STORE)) {
				bookItem.setStore((Store) savedWhat
						.getParcelable(BookItem.STORE));
			}
			if (savedWhat.containsKey(BookItem.PUBLISHER)) {
				bookItem.setPublisher((Publisher) savedWhat
						.getParcelable(BookItem.PUBLISHER));
			}
			if (savedWhat.containsKey(BookItem.ITEM)) {
				bookItem.setItem((Item) savedWhat
						.getParcelable(BookItem.ITEM));
			}

		} else if (getIntent().getAction() != null
				&& getIntent().getAction().equals(Intent.ACTION_VIEW)) {
			// The book id is the last path segment of the link. For example ".../book/123" gives
			// "123", which parses to 123. A non-numeric segment leaves bookId at 0, and the detail
			// request is still sent with that id.
			String idBook = getIntent().getData().getLastPathSegment();
			if (idBook.contains("/")) {
				idBook = idBook.replace("/", "");
			}
			int bookId = 0;
			try {
				bookId = Integer.parseInt(idBook);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			bookItem = new BookItem();
			Book book = new Book();
			book.setId(bookId);
			bookItem.setBook(book);
		} else {
			// Extras carry only the id and the extension. Everything else comes from the detail
			// response.
			bookItem = new BookItem();
			Book book = new Book();
			book.setId(savedWhat.getLong("bookId"));
			book.setExtension(savedWhat.getString("extension"));
			bookItem.setBook(book);
		}
	}
	
	/**
	 * Only ACTION_SIGNUP_MEMBER reacts. showNotMemberAlert passes that action, so its button opens
	 * the password dialog for joining the library.
	 */
	@Override
	public void onAlertDialogAction(int what) {
		if(what == BookDetail.ACTION_SIGNUP_MEMBER){
			onSignupRegular();
		}
	}
	
	/**
	 * The ConfirmBorrow dialog appears after the server answers request_confirm. Accepting it
	 * resends the borrow with the confirm flag set.
	 */
	@Override
	public void onConfirmBorrow() {
		confirmBorrow = true;
		addToCollection(BookDetail.ADD_TO_COLLECTION_BORROW);
	}
	
	/**
	 * The queue confirmation dialog passes ACTION_QUEUE with the book id as the id, and that id is
	 * sent on to goQueue.
	 */
	@Override
	public void onConfirmDialogOk(int action, long id, int position) {
		if(action == BookDetail.ACTION_QUEUE){
			goQueue(id);
		}
		
	}
	
	/**
	 * Opens another detail page for the tapped recommendation, acting as if it came from the
	 * library page.
	 */
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		app.openBookDetail(mContext, recBookAdapter.getItem(position).getBook().getId(), recBookAdapter.getItem(position).getBook().getExtension(), false, BookDetail.FROM_LIBRARY_PAGE);
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	/**
	 * Keeps the tab indicators in step with the selected pager page, using the same four arrays as
	 * initView.
	 */
	@Override
	public void onPageSelected(int value) {
		app.setActiveTab(this, value, activeIndicatorIds, tabValueIds, tabCaptionIds, inactiveIndicatorIds);
	}
	
	
	/**
	 * Stores the path and loads the file into the VideoView. Playback waits for play().
	 */
	@Override
	public void onTaskCompleted(String pathFIle) {
		app.log(this, "Path : " + pathFIle);
		this.pathFIle = pathFIle;
		
		playVideo(pathFIle);
		
	}
	
	/**
	 * Reply from PasswordDialog, with the typed password in extra. Sign-up and extend-membership
	 * return early. Any other action falls through to a confirmed borrow.
	 */
	@Override
	public void onConfirm(int which, String extra) {
		if (which == BookDetail.ACTION_SIGNUP_MEMBER) {
			signUpMember(null, extra);
			return;
		} else if (which == BookDetail.ACTION_EXTEND_MEMBERSHIP) {
			extendsMembership(extra);
			return;
		}
		confirmBorrow = true;
		addToCollection(BookDetail.ADD_TO_COLLECTION_BORROW);
	}
	
	/**
	 * Chosen in QueueOrChooseLibDialog. It opens the queue confirmation for the current library.
	 */
	@Override
	public void onChooseQueue() {
		queueBook(libraryId, bookItem.getBook().getId());
	}
	
	/**
	 * Sends the user to the library picker, whose result arrives in onActivityResult.
	 */
	@Override
	public void onChooseAnotherLibrary() {
		showLibraryChoice();
	}
	
	/**
	 * RateDialog passes back the chosen star count.
	 */
	@Override
	public void doRate(int rating) {
		rateBook(rating);
	}
	
	/**
	 * Review fragments report a new total, which replaces the comments tab counter.
	 */
	@Override
	public void onRefreshReviews(int totalReview) {
		tvTotalComments.setText(String.valueOf(totalReview));
	}
	
	@Override
	public void onRefreshComments(int total) {
	}
	
	/**
	 * Heading above the recommendations. It is shown once the recommendation request succeeds.
	 */
	MocoTextView tvRecBooks; 
	
	@Override
	public void onScrollUpReview() {
	}
	
	@Override
	public void onScrollDownReview() {
	}
	
	/**
	 * Asks for the library password. The reply arrives in onConfirm with ACTION_SIGNUP_MEMBER and
	 * leads to signUpMember.
	 */
	public void onSignupRegular() {
		PasswordDialog dialog = new PasswordDialog();
		dialog.setListener(this);
		Bundle bundle = new Bundle();
		bundle.putString(PasswordDialog.TITLE, getResources().getString(R.string.join_epustaka));
		bundle.putInt(PasswordDialog.ACTION, BookDetail.ACTION_SIGNUP_MEMBER);
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), "signup");
	}
	
	
	/**
	 * Opens the profile of a user picked from a list.
	 */
	@Override
	public void onOpenUser(User user) {
		Intent i = new Intent(mContext, UserDetail.class);
		i.putExtra("loadwhat", UserDetail.LOAD_USER);
		i.putExtra("user", user);
		startActivity(i);
	}

	/**
	 * Donating needs a login. Otherwise the login screen opens.
	 */
	public void donate(View v) {
		if (app.isLoggedIn()) {

			Intent intent = new Intent(this, DonationAct.class);
			intent.putExtra("bookItem", bookItem);
			startActivity(intent);
		} else {
			startActivityForResult(new Intent(this, LoginActivity.class),
					LOGIN_REQUEST_CODE);
		}
	}
	
	/**
	 * Request codes for startActivityForResult. onActivityResult reacts only to LOGIN_TWITTER
	 * among the two.
	 */
	int LOGIN_TWITTER = 434;
	int LOGIN_REQUEST_CODE = 123;
	
	/**
	 * The total from a user list goes to the tab counter that matches the list type. Any other
	 * list type is ignored.
	 */
	@Override
	public void onDoneLoadingUser(int total, int whichLoad) {
		if(whichLoad == UserActionFragment.LOAD_USER_WANT_THIS){
			tvTotalWant.setText(String.valueOf(total));
		} else if(whichLoad == UserActionFragment.LOAD_USER_BORROW_THIS){
			tvTotalReads.setText(String.valueOf(total));
		} else if(whichLoad == UserActionFragment.LOAD_USER_HAS_READ_THIS){
			tvTotalHasRead.setText(String.valueOf(total));
		}
	}

	/**
	 * Dialog close callback, which returns to the landing page.
	 */
	@Override
	public void onClose() {
		app.showLandingPage(mContext);
	}

	/**
	 * Called by the receiver when the download of this id completes. It needs bookItem.getItem()
	 * to be set, and acts only once the output file is present locally.
	 */
	public void updateBookAfterDownload() {
		
		if (app.isAlreadyDownloaded(bookItem.getItem().getOut())) {
				if(popupSponsor!=null){
					popupSponsor.afterDowload();
				}
				app.openBook(this, bookItem.getItem().getLibraryId(), app
						.getActiveUser().getId(), bookItem
						.getBook().getId(), bookItem
						.getBook().getTitle(), bookItem.getItem()
						.getOut(), bookItem.getBook().getCover(),
						bookItem.getBook().getExtension(), bookItem.getItem()
								.getSecurityVersion(), bookItem.getItem().getPass(),
						bookItem.getAuthors(), bookItem.getBook().getUrlProfile());
			
				// The button is hidden but reset to an enabled green play state at the same time,
				// so showing it again later shows it ready.
				vGetVideo.setVisibility(View.GONE);
				tvGetVideo.setText(getResources().getString(R.string.play));
				vGetVideo.setBackgroundResource(R.drawable.selector_green_button);
				vGetVideo.setClickable(true);
				vGetVideo.setEnabled(true);
				vGetVideo.invalidate();
				
				// Playback controls are enabled only after the file is local.
				vMediaControllerCenter.setVisibility(View.VISIBLE);
				vMediaControllerBottom.setVisibility(View.VISIBLE);
				videoView.setEnabled(true);
		}
	}

	/**
	 * progress is a fraction from 0 to 1. For example 0.374 rounds to 37, giving the wait text
	 * followed by "37 %". The button stays disabled until updateBookAfterDownload runs.
	 */
	void updateBookProgressDownload(float progress){
		tvGetVideo.setText(getResources().getString(R.string.wait) + " " +  Math.round(progress * 100) + " %");
		vGetVideo.setEnabled(false);
		vGetVideo.setClickable(false);
		vGetVideo.invalidate();
	}
		
	/**
	 * Counters on the newer want, reads and reviews buttons. They are updated in
	 * finalUpdateLayout, setContent, goQueue and the addToCollection error path.
	 */
	MocoTextView tvTtalWant, tvTotalReads, tvTotalReviews, tvTitleToolbar;
	
	View btnTotalWant, btnTotalReads, btnTotalReviews;
	
	/**
	 * Local path of the last file handed over in onTaskCompleted.
	 */
	String pathFIle;

	/**
	 * Handles the full-screen toggle and the three counter buttons. The counter buttons open user
	 * lists or reviews keyed by the book id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.video_detail_ibFullScreen:
			// The toggle is decided by the current orientation. Portrait switches to a full-screen
			// window in landscape and hides everything except the video. Any other orientation
			// returns to portrait and shows the page again.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				
				vToolBar.setVisibility(View.GONE);
				vFooter.setVisibility(View.GONE);
				scroll.setVisibility(View.GONE);
				
				ibFullScreen.setImageResource(R.drawable.ic_fullscreen_exit);
		          
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				
				vToolBar.setVisibility(View.VISIBLE);
				vFooter.setVisibility(View.VISIBLE);
				scroll.setVisibility(View.VISIBLE);
				
				ibFullScreen.setImageResource(R.drawable.ic_fullscreen);
			}
			
			break;

		// The borrowers list needs a login. It is keyed by book id with LOAD_USER_BORROW_THIS.
		case R.id.video_detail_new_btnTotalReads :
			if(app.isLoggedIn()){
				Intent intent = new Intent(mContext, UserActionActivity.class);
				Bundle b = new Bundle();
				b.putInt(UserActionFragment.BUNDLE_PARAM_LOAD_WHAT, UserActionFragment.LOAD_USER_BORROW_THIS);
				b.putLong("key", bookItem.getBook().getId());
				
				intent.putExtra("data", b);
				startActivity(intent);
			} else {
				loginFirst();
			}
			break;

		// The want button opens the queue list (LOAD_USER_QUEUE_THIS), and needs a login.
		case R.id.video_detail_new_btnTotalWant :
			if(app.isLoggedIn()){
				Intent intent = new Intent(mContext, UserActionActivity.class);
				Bundle b = new Bundle();
				b.putInt(UserActionFragment.BUNDLE_PARAM_LOAD_WHAT, UserActionFragment.LOAD_USER_QUEUE_THIS);
				b.putLong("key", bookItem.getBook().getId());
				
				intent.putExtra("data", b);
				startActivity(intent);
			} else {
				loginFirst();
			}
			
			break;
			
		// Reviews open without a login check.
		case R.id.video_detail_new_btnTotalReviews :
			Intent intent = new Intent(mContext, ReviewActivity.class);
			Bundle b = new Bundle();
			b.putLong("bookid", bookItem.getBook().getId());
			intent.putExtra("data", b);
			startActivity(intent);
			break;

		}
	}
	
	/**
	 * Uses the application-wide login request code.
	 */
	void loginFirst() {
		startActivityForResult(new Intent(this, LoginActivity.class), AksaramayaApp.LOGIN_REQUEST_CODE);
	}
	
	/**
	 * RateDialog reports the chosen value back through doRate.
	 */
	public void showRateDialog(View view){
		RateDialog dialog = new RateDialog();
		dialog.show(getSupportFragmentManager(), "rate");	
	}
	
	int[] viewIds = {R.id.book_detail_vDonator1, R.id.book_detail_vDonator2, R.id.book_detail_vDonator3};
	int[] imageIds = {R.id.book_detail_ivPhoto_donator1, R.id.book_detail_ivPhoto_donator2, R.id.book_detail_ivPhoto_donator3};
	int[] tvNameIds = {R.id.book_detail_tvName_donator1, R.id.book_detail_tvName_donator2, R.id.book_detail_tvName_donator3};
	int[] tvDescIds = {R.id.book_detail_tvDesc_donator1, R.id.book_detail_tvDesc_donator2, R.id.book_detail_tvDesc_donator3};
	int[] ivAddIds = {R.id.book_detail_ivAdd_donator1, R.id.book_detail_ivAdd_donator2, R.id.book_detail_ivAdd_donator3};
	int[] ivRemoveIds = {R.id.book_detail_ivRemove_donator1, R.id.book_detail_ivRemove_donator2, R.id.book_detail_ivRemove_donator3};

	/**
	 * Library chosen or passed in. Borrow, sign-up and extend requests read its library id, so it
	 * must be non-null before them.
	 */
	ELibrary elibrary;
	View vDonators;
	
	/**
	 * Shared touch handler. For the rating bar it acts only on ACTION_DOWN, so one tap opens one
	 * dialog. It always returns false, so the view still runs its own touch handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (v.getId() == R.id.video_detail_rating) {
			if (event.getAction() != MotionEvent.ACTION_DOWN) {
				return false;
			}
			if (app.isLoggedIn()) {
				showRateDialog(v);
			} else {
				loginFirst();
			}
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				app.log(this, "DOWN");
				yStart = event.getY();
				break;

			case MotionEvent.ACTION_UP:
				app.log(this, "UP");
				yEnd = event.getY();
				break;

			case MotionEvent.ACTION_CANCEL:
				app.log(this, "CANCEL");
				break;
			case MotionEvent.ACTION_SCROLL:
				app.log(this, "SCROLL");
				break;
			}
		}

		return false;
	}

	/**
	 * Main button handler. Without a login it opens the login screen. An owned title is downloaded
	 * unless it is already local. An unowned title outside library mode goes to the library
	 * picker. Inside library mode the outcome depends on membership, expiry and copies.
	 */
	public void getBook(View view) {
		if (app.isLoggedIn()) {
			
			// An owned title that is already local only hides the button. Otherwise downloadBook,
			// which needs the Item from isThisMyBook, starts the download.
			if(bookStatus==BookDetail.STATUS_COLLECTION){
				if (app.isAlreadyDownloaded(bookItem.getItem().getOut())) {
					vGetVideo.setVisibility(View.GONE);
				} else {
					downloadBook();
				}
				
			} else if (bookStatus == BookDetail.STATUS_NOT_COLLECTION){
				if(isEpustakaBook){
					if(!isMember){
						showNotMemberAlert();
					} else {
						
						if(isMember && isExpired){
							onExtendsMembership();
						} else if (isMember && !isExpired){
							// Copies in the chosen library come first. For example, with 0 copies
							// there but a book-level count of 2, the user is offered the queue or
							// another library. With both counts at 0 the queue confirmation opens
							// directly.
							if(getAvailableCopy() > 0){
								addToCollection(BookDetail.ADD_TO_COLLECTION_BORROW);
							} else {
								if(bookItem.getBook().getAvailableCopy()>0){
									new QueueOrChooseLibDialog().show(getSupportFragmentManager(), "queue-or-choose-lib");
								} else {
									queueBook(libraryId, bookItem.getBook().getId());
								}
							}
						}
					}
					
				} else {
					showLibraryChoice();
				}
			}

		} else {
			startActivityForResult(new Intent(this, LoginActivity.class),
					LOGIN_REQUEST_CODE);
		}
	}

	/**
	 * Sets bookStatus from where the page was opened. If it cannot tell, it asks the server
	 * through isThisMyBook, and the response fills in the status asynchronously.
	 */
	void setBookStatus(){
		
		app.log(this, "From Shelf : " + fromWhere);

		// Anything opened from the current collection tab counts as owned without a server call.
		if(isOpenFromCurrentTab){
			bookStatus = BookDetail.STATUS_COLLECTION;
		} else if(fromWhere == BookDetail.FROM_LIBRARY_PAGE || 
				fromWhere == BookDetail.FROM_SEARCH_PAGE|| 
				fromWhere == BookDetail.FROM_REVIEW
				|| fromWhere == BookDetail.FROM_NOTIFICATIONS){
			// ownership unknown, ask the server
			if (app.isLoggedIn()) {
				// Not logged in leaves bookStatus as it was, because ownership cannot be asked.
				isThisMyBook(false);
			}
		} else if(fromWhere == BookDetail.FROM_SHELF_PAGE_WANT_TAB
				|| fromWhere == BookDetail.FROM_SHELF_PAGE_HISTORY_TAB 
				|| fromWhere == BookDetail.FROM_SHELF_PAGE 
				){
			// Shelf tabs start as not owned. If an Item is already known and its file is local,
			// the title opens at once. Otherwise the controls are hidden until the server answers.
			bookStatus = BookDetail.STATUS_NOT_COLLECTION;
			if(app.isLoggedIn()){
				if(bookItem.getItem() != null){
					if (app.isAlreadyDownloaded(bookItem.getItem().getOut())) {
						app.openBook(this, bookItem.getItem().getLibraryId(), app.getActiveUser().getId(), bookItem.getBook().getId(), bookItem.getBook().getTitle(), 
								bookItem.getItem().getOut(), bookItem.getBook().getCover(), 
								bookItem.getBook().getExtension(), 
								bookItem.getItem().getSecurityVersion(), bookItem.getItem().getPass(), bookItem.getAuthors(), bookItem.getBook().getUrlProfile());
						vGetVideo.setVisibility(View.GONE);
					} else {
						vMediaControllerCenter.setVisibility(View.GONE);
						vMediaControllerBottom.setVisibility(View.GONE);
						isThisMyBook(false);
					}
				} else {
					vMediaControllerCenter.setVisibility(View.GONE);
					vMediaControllerBottom.setVisibility(View.GONE);
					isThisMyBook(false);
				}
				
			}
		} else {
			app.shortToast("Unknown from where");
		}
	}

	
	/**
	 * Checks whether the active user already owns this book.
	 *
	 * @param actionIsAddThisBook true to start downloading once the check is done
	 */
	public void isThisMyBook(final boolean actionIsAddThisBook) {
		
		// Parses the has-book answer. For an owned title it builds an Item from out, pass,
		// security_version and an optional library_id, then either opens the local file or offers
		// a download.
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				try {
					JSONObject meta = arg0.getJSONObject(API.RESPONSE.META);
					if (meta.getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS) {
						JSONObject data = arg0.getJSONObject(API.RESPONSE.DATA);
						
						// has_book may come as a string or a boolean. getString renders a boolean
						// as "true" or "false", so the first test covers both forms. A missing key
						// throws and is caught below.
						boolean hasBook = (data.getString("has_book").equalsIgnoreCase("true") || data.getBoolean("has_book"));
						if (hasBook) {		
							String out = Parse.getString(data, "out");
							String pass = Parse.getString(data, "pass");
							int secVersion = Parse.getInt(data, "security_version");
							Item item = new Item();
							item.setOut(out);
							item.setPass(pass);
							item.setSecurityVersion(secVersion);
							// Without library_id the Item keeps its default library id.
							if(data.has("library_id")){
								item.setLibraryId(data.optInt("library_id"));
							}
							bookItem.setItem(item);
							bookStatus = BookDetail.STATUS_COLLECTION;
							
							app.log(this, item.getOut());
							
							// The file is already local, so the title opens and the player
							// controls are enabled.
							if (app.isAlreadyDownloaded(item.getOut())) {
								app.openBook(VideoDetail.this, bookItem.getItem().getLibraryId(), app.getActiveUser().getId(), bookItem.getBook().getId(), bookItem.getBook().getTitle(), 
										bookItem.getItem().getOut(), bookItem.getBook().getCover(), 
										bookItem.getBook().getExtension(), 
										bookItem.getItem().getSecurityVersion(), bookItem.getItem().getPass(), bookItem.getAuthors(), bookItem.getBook().getUrlProfile());
								vGetVideo.setVisibility(View.GONE);
								
								vMediaControllerCenter.setVisibility(View.VISIBLE);
								vMediaControllerBottom.setVisibility(View.VISIBLE);
								videoView.setEnabled(true);
								
							} else {
								// Owned but not downloaded, so the button offers Download and the
								// video stays disabled.
								vGetVideo.setVisibility(View.VISIBLE);
								tvGetVideo.setText(getResources().getString(R.string.download));
								
								vMediaControllerCenter.setVisibility(View.GONE);
								vMediaControllerBottom.setVisibility(View.GONE);
								videoView.setEnabled(false);
							}
						} else {
							// Not owned, so playback controls stay hidden and the video is
							// disabled.
							bookStatus = BookDetail.STATUS_NOT_COLLECTION;
							
							vMediaControllerCenter.setVisibility(View.GONE);
							vMediaControllerBottom.setVisibility(View.GONE);
							videoView.setEnabled(false);
						}
						
						// Set after a successful borrow. The download starts whether or not
						// has_book was reported true.
						if (actionIsAddThisBook) {
							downloadBook();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Each timeout sends the same request again with no limit. Other errors are
				// ignored.
				if(arg0 instanceof TimeoutError){
					isThisMyBook(actionIsAddThisBook);
				}
			}
		};
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				app.getBaseUrl() + API.BOOKS_HAS_BOOK_GET
						+ "?access_token="
						+ app.getSharedPreferences().getString("access_token",
								"") + "&book_id="
						+ bookItem.getBook().getId(), null, listener,
				errorListener);
		// A string tag, so the onDestroy cancel by activity tag does not cover it.
		jsonObjectRequest.setTag("is-this-my-book");
		app.getRequestQueue().add(jsonObjectRequest);
	}
	
	/**
	 * Only output paths ending in ".zip" are handed to DownloadService. For example "x/123.zip"
	 * starts the service with the title, out path and book id, while any other suffix shows an
	 * invalid link toast. Progress comes back as broadcasts matched by bookId.
	 */
	private void downloadBook() {
		if (bookItem.getItem().getOut().endsWith(".zip")) {
			Intent i = new Intent(mContext, DownloadService.class);
			i.putExtra("title", bookItem.getBook().getTitle());
			i.putExtra("out", bookItem.getItem().getOut());
			i.putExtra("bookId", bookItem.getBook().getId());

			app.log(this, "download " + bookItem.getItem().getOut());
			startService(i);
		} else {
			app.shortToast(getResources().getString(
					R.string.link_is_no_valid));
		}
	}
	
	@Override
	public void onLastItem(int what) {
	}
	
	@Override
	public void onLoadMore() {
	}
	
	@Override
	public void onUserAdapterAdd(int what) {
	}
	
	@Override
	public void onUserAdapterRemoved(int removed) {
	}
	
	/**
	 * Fetches similar titles for this id. On a success code it shows the heading, even if the list
	 * is empty, and appends each parsed Book to the adapter. Errors are ignored and the request is
	 * untagged.
	 */
	void getRecommendedBooks() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				ResponseParser parser = new ResponseParser(mContext, arg0);
				try {
					// The "Book" array is optional, and an empty array adds nothing.
					if(parser.getMeta().getInt("code")==API.RESPONSE.SUCCESS){
						tvRecBooks.setVisibility(View.VISIBLE);
						if(parser.getDataObject().has("Book")){
							JSONArray arr = parser.getDataObject().getJSONArray("Book");
							if(arr.length()>0){
								for(int i=0; i<arr.length(); i++){
									BookItem bookItem = new BookItem();
									bookItem.setBook(Book.parse(arr.getJSONObject(i)));
									recBookAdapter.add(bookItem);
								}
							}
						} 
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		};
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(app.getBaseUrl()
				+ app.changeToV3(API.BOOKS_RECOMMENDED_SIMILAR) + "?access_token="
				+ app.getToken() + "&client_id=" + app.getClientId()
				+ "&per_page=" + app.PER_PAGE + "&book_id="
				+ bookItem.getBook().getId(), null, listener, errorListener);
		app.getRequestQueue().add(jsonObjectRequest);
	}
	
	/**
	 * Loads full detail. The progress bar is shown here and hidden on every response or error
	 * path, including the caught parse exceptions.
	 */
	void detailBook() {
		progressBar.setVisibility(View.VISIBLE);
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				app.log(this, arg0.toString());
				try {
					JSONObject meta = arg0.getJSONObject(API.RESPONSE.META);
					if (meta.getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS) {
						JSONObject data = arg0.getJSONObject(API.RESPONSE.DATA);
						// Parsing replaces bookItem, so the Item obtained from the has-book call
						// is carried over. Without this step ownership data would be lost after
						// each reload.
						Item ownedItem = bookItem.getItem();
						bookItem = BookItem.parse(data);
						if (ownedItem != null) {
							bookItem.setItem(ownedItem);
						}
						// Button state is drawn before content. It reads bookStatus and Statistic
						// from the freshly parsed item.
						finalUpdateLayout();
						
						// show the discount promotion if the book has one
						try {
							// A promotion dialog appears only when the promotion value is
							// non-empty.
							if (bookItem.getDiscountPromotion() != null
									&& bookItem.getDiscountPromotion().getValue().length() > 0) {
								DiscountPromotionDialog promoDialog = new DiscountPromotionDialog();
								Bundle b = new Bundle();
								b.putString("value", bookItem.getDiscountPromotion().getValue());
								b.putString("background", bookItem.getDiscountPromotion().getBackground());
								b.putString("end", bookItem.getDiscountPromotion().getEnd());
								promoDialog.setArguments(b);
								promoDialog.show(getSupportFragmentManager(), "promo");
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						
						setContent();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				progressBar.setVisibility(View.GONE);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				progressBar.setVisibility(View.GONE);
				// Only timeouts are shown to the user. Other errors just hide the spinner.
				if(arg0 instanceof TimeoutError){
					app.shortToast(getResources().getString(R.string.error_when_load_book_detail)
							+ app.getVolleyError(arg0));
				}
			}
		};
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(app.getBaseUrl()
				+ app.changeToV3(API.BOOKS_DETAIL_GET) + "?access_token="
				+ app.getToken() + "&client_id=" + app.getClientId()
				+ "&book_id=" + bookItem.getBook().getId(), null, listener, errorListener);
		// The only request tagged with the activity, so onDestroy can cancel it.
		jsonObjectRequest.setTag(this);
		app.getRequestQueue().add(jsonObjectRequest);
	}
	
	/**
	 * Sets the main button label and background from bookStatus and copies, fills the button
	 * counters and the author line. It needs Statistic to be non-null, and for owned titles an
	 * Item as well.
	 */
	void finalUpdateLayout() {
		vGetVideo.setClickable(true);
		vGetVideo.setBackgroundResource(R.drawable.selector_base_button);
		btnAddToWishlist.setClickable(true);
		
		tvTtalWant.setText(String.valueOf(bookItem.getStatistic().getTotalQueues()));
		tvTotalReads.setText(String.valueOf(bookItem.getStatistic().getTotalBorrow()));
		tvTotalReviews.setText(String.valueOf(bookItem.getStatistic().getTotalReviews()));
		
		// Owned and local gives Play for mp4 and mp3 and Read for anything else, on a green
		// background. Owned but not local gives Download.
		if (bookStatus == BookDetail.STATUS_COLLECTION) {
			if (app.isAlreadyDownloaded(bookItem.getItem().getOut())) {
				if (bookItem.getBook().getExtension().endsWith("mp4")
						|| bookItem.getBook().getExtension().endsWith("mp3")) {
					tvGetVideo.setText(getResources().getString(R.string.play));
				} else {
					tvGetVideo.setText(getResources().getString(R.string.read));
				}
				vGetVideo.setBackgroundResource(R.drawable.selector_green_button);
			} else {
				tvGetVideo.setText(getResources().getString(R.string.download));
			}
			setAddToWantlistActive(false);
			setAddToHistoryActive(false);
			hideGetFromEpustakaButton();
		} else {
			// Not owned: Borrow when getAvailableCopy is above 0, Queue otherwise. For example, 0
			// copies in the chosen library shows Queue.
			if (getAvailableCopy() > 0) {
				tvGetVideo.setText(getResources().getString(R.string.borrow));
			} else {
				tvGetVideo.setText(getResources().getString(R.string.queue));
			}
			
			// Titles from the want tab cannot be added to the want list again. Titles from the
			// history tab have both add buttons turned off.
			if (fromWhere == BookDetail.FROM_SHELF_PAGE_WANT_TAB) {
				setAddToWantlistActive(false);
			} else if (fromWhere == BookDetail.FROM_SHELF_PAGE_HISTORY_TAB) {
				setAddToHistoryActive(false);
				setAddToWantlistActive(false);
			}
			
			if (bookItem.getLibraries() == null || bookItem.getLibraries().size() == 0) {
				hideGetFromEpustakaButton();
			}
		}
		
		// Arrays.toString gives "[A, B]", and the substring strips the brackets to "A, B". Blue
		// marks the author line as a link for showAuthors.
		if (bookItem.getAuthors() != null && bookItem.getAuthors().size() > 0) {
			String[] names = new String[bookItem.getAuthors().size()];
			int i = 0;
			for (Author author : bookItem.getAuthors()) {
				names[i] = author.getName();
				i++;
			}
			String authors = Arrays.toString(names);
			authors = authors.substring(1, authors.length() - 1);

			tvAuthor.setText(authors);
			tvAuthor.setTextColor(getResources().getColor(R.color.blue));
		} else {
			tvAuthor.setTextColor(getResources().getColor(R.color.black));
		}
	}
	
	float yStart, yEnd;
	
	@Override
	public void onNetworkConnectionChanged(boolean isConnected) {
	}

	/**
	 * Fills the text, counters, cover, expiry panel and donate button from bookItem. Statistic,
	 * publisher and Item are optional and have fallbacks.
	 */
	void setContent() {

		if (bookItem != null) {
			
			if (bookItem.getStatistic() != null) {
				ratingBar.setRating(bookItem.getStatistic().getRating());
				tvTotalWant.setText(String.valueOf(bookItem.getStatistic().getTotalQueues()));
				tvTotalReading.setText(String.valueOf(bookItem.getStatistic().getTotalReading()));
				tvTotalHasRead.setText(String.valueOf(bookItem.getStatistic().getTotalHasRead()));
				tvTotalComments.setText(String.valueOf(bookItem.getStatistic().getTotalReviews()));
				
				tvTtalWant.setText(String.valueOf(bookItem.getStatistic().getTotalQueues()));
				tvTotalReads.setText(String.valueOf(bookItem.getStatistic().getTotalBorrow()));
				tvTotalReviews.setText(String.valueOf(bookItem.getStatistic().getTotalReviews()));
			}
		
			
			tvTitle.setText(bookItem.getBook().getTitle());
			tvTitleVideo.setText(bookItem.getBook().getTitle());
			
			
			// With no Author objects the plain author string from Book is used, or "-" when that
			// is null too.
			if (bookItem.getAuthors() != null && bookItem.getAuthors().size() > 0) {
				String[] names = new String[bookItem.getAuthors().size()];
				int i = 0;
				for (Author author : bookItem.getAuthors()) {
					names[i] = author.getName();
					i++;
				}
				String authors = Arrays.toString(names);
				authors = authors.substring(1, authors.length() - 1);

				tvAuthor.setText(authors);
				tvAuthor.setTextColor(getResources().getColor(R.color.blue));
			} else {
				if (bookItem.getBook().getAuthors() != null) {
					tvAuthor.setText(bookItem.getBook().getAuthors());
				} else {
					tvAuthor.setText("-");
				}
			}
			
			tvSize.setText(bookItem.getBook().getSize());

			tvPages.setText(String.valueOf(bookItem.getBook().getPages()));
			app.log(this, bookItem.getBook().getPublishedDate() + " -> " + String.valueOf(bookItem.getBook().getPublishedDate().indexOf("-")));
			// A date with a dash shows only the part before the first dash. For example
			// "2015-03-01" shows "2015", while a date without a dash is shown whole.
			if (bookItem.getBook().getPublishedDate().indexOf("-") != -1) {
				tvDate.setText(bookItem.getBook().getPublishedDate() != null && bookItem.getBook().getPublishedDate().length() != 0 ? bookItem.getBook().getPublishedDate().substring(0, bookItem.getBook().getPublishedDate().indexOf("-")) : "-");
			} else {
				tvDate.setText(bookItem.getBook().getPublishedDate());
			}
			app.log(this, bookItem.getBook().getIsbn());
			
			tvISBN.setText(bookItem.getBook().getIsbn());
			
			if(bookItem.getPublisher() != null){
				tvPublisher.setText(bookItem.getPublisher().getName());
				
			} else {
				tvPublisher.setText(bookItem.getBook().getPublisherName());
			}
			
			// The expiry panel shows only when an owned Item carries a non-empty elapsed time.
			if(bookItem.getItem() != null){
				if(bookItem.getItem().getElapsedTime() != null && bookItem.getItem().getElapsedTime().length() > 0){
					panelExpired.setVisibility(View.VISIBLE);
					tvExpired.setText(bookItem.getItem().getElapsedTime());
				} else {
					panelExpired.setVisibility(View.GONE);
				}
			} else {
				panelExpired.setVisibility(View.GONE);
			}
			
			
			if(bookItem.getBook().getDescription() != null){
				// The description is HTML and is rendered with Html.fromHtml.
				tvSynopsis.setText(Html.fromHtml(bookItem.getBook().getDescription()));
			} else {
				tvSynopsis.setText(getResources().getString(R.string.no_description));
			}
			
			
			tvAvailableCopy.setText(getAvailableCopy() + " COPY");
			
			String cover = "";
			
			// The original-size cover is preferred, with the regular cover as the fallback.
			if(bookItem.getBook().getCoverOrigin() != null){
				cover = bookItem.getBook().getCoverOrigin();
			} else {
				cover =bookItem.getBook().getCover();
			}
			
			app.log(this, "COVER " + cover);
			
			app.getUniversalImageLoader().displayImage(cover, ivThumbnail,
					app.getSimpleDisplayOption(AksaramayaApp.BOOK_COVER),
					app.getFirstAnimationDisplay());
			
			app.log(this, "Harga : " + bookItem.getBook().getPrice());
			// A price of 0 greys out and disables the donate button.
			if(bookItem.getBook().getPrice() == 0){
				vDonate.setEnabled(false);
				vDonate.setClickable(false);
				vDonate.setBackgroundResource(R.drawable.grey_button);
			} else {
				vDonate.setEnabled(true);
				vDonate.setClickable(true);
				vDonate.setBackgroundResource(R.drawable.selector_green_roundbutton);
			}
			
		}
	}
	
	/**
	 * Screen height in pixels, taken from the default display.
	 */
	int screenHeight;
	/**
	 * View heights are known only after layout, so each view gets a one-shot global layout
	 * listener that stores its height and then removes itself. API 16 and above use
	 * removeOnGlobalLayoutListener, older versions the deprecated removeGlobalOnLayoutListener.
	 */
	void getDimensions(){
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		
		display.getSize(size);
		screenHeight = size.y;
		
		toolbar.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						toolbarHeight = toolbar.getHeight();
						if(Build.VERSION.SDK_INT >= 16){
							toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}

					}
				});
		
		panelInfo.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						panelInfoHeight = panelInfo.getHeight();
						if(Build.VERSION.SDK_INT >= 16){
							panelInfo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							panelInfo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					}
				});
		panelButton.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						panelButtonHeight = panelButton.getHeight();
						if(Build.VERSION.SDK_INT >= 16){
							panelButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							panelButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}

					}
				});
		
		panelButton2.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						panelButtonHeight2 = panelButton2.getHeight();
						if(Build.VERSION.SDK_INT >= 16){
							panelButton2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							panelButton2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					}
				});
		
		panelTabs.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						tabHeight = panelTabs.getHeight();
						if(Build.VERSION.SDK_INT >= 16){
							panelTabs.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							panelTabs.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}

					}
				});
		
	}
	
	
	/* *************************** twitter ************************************** */
	void shareBookToTwitter(){
		
		// Builds a dialog with the cover and editable share text. On confirm, a background thread
		// uploads the cached cover image with that text and then records the share.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Share to Twitter");
		
		View dialogView = LayoutInflater.from(mContext).inflate(R.layout.share_to_twitter_dialog, null);
		final ImageView cover = (ImageView) dialogView.findViewById(R.id.share_to_twitter_cover);
		final ImageView image = (ImageView) dialogView.findViewById(R.id.share_to_twitter_image);
		// The second image slot of the share layout is unused here.
		image.setVisibility(View.GONE);
		final MocoEditText text = (MocoEditText) dialogView.findViewById(R.id.share_to_twitter_text);
		
		app.getUniversalImageLoader().displayImage(bookItem.getBook().getCover(), cover,
				app.getSimpleDisplayOption(AksaramayaApp.BOOK_COVER),
				app.getFirstAnimationDisplay());
		
		text.setText(getResources().getString(R.string.get_this_book) + bookItem.getBook().getUrlProfile() + " via @examplereader");
		
		
		builder.setPositiveButton(getResources().getString(R.string.share), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				app.reportEvent("Book", "Share Via Twitter", bookItem.getBook().getTitle(), 0);
				
				// The upload is network I/O, so it runs off the main thread. A TwitterException is
				// only printed.
				new Thread(){
					@Override
					public void run() {
						ImageUpload uploader = app.getImageUploader();
						try {
							// The cover is read from the image loader's disk cache, keyed by the
							// cover URL.
							uploader.upload(app.getUniversalImageLoader().getDiskCache().get(bookItem.getBook().getCover()), text.getText().toString());
							app.share("Book", String.valueOf(bookItem.getBook().getId()), AksaramayaApp.SHARE_TWITTER, null);
						} catch (TwitterException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
		
		builder.setView(dialogView);
		
		builder.create().show();
		
	}
	
	//is member
	boolean isMember;
	/**
	 * Membership flags for libraryId. They are filled by isMember and isExpired and set directly
	 * after sign-up or extension succeeds.
	 */
	boolean isExpired;
	
	
	/**
	 * Asks whether the user is a member of libraryId, with data carrying a boolean. In both modes
	 * a member goes on to isExpired, which itself starts a borrow or a queue. A non-member gets a
	 * greyed button when showMembership is false and the join alert when it is true.
	 */
	void isMember(final boolean showMembership) {

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				// Reset first, so a failed parse leaves the user treated as a non-member.
				isMember = false;
				
				try {
					JSONObject meta = arg0.getJSONObject("meta");
					if (meta.getInt("code") == API.RESPONSE.SUCCESS) {
						isMember = arg0.getBoolean("data");
						
						if(!showMembership){
							if(!isMember){
								vGetVideo.setBackgroundResource(R.color.deactive);
							} else {
								isExpired();
							}
						} else {
							if(!isMember){
								showNotMemberAlert();
							} else {
								isExpired();
							}	
						}
					} else {
						app.shortToast(meta.getString("error_message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Timeouts retry with the same mode and no limit. Other errors show a long toast.
				if(arg0 instanceof TimeoutError){
					isMember(showMembership);
				} else {
					app.longToast(app.getVolleyError(arg0));
				}
			}
		};
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				app.getBaseUrl() + API.STUDENT_IS_MEMBER_GET
						+ "?access_token="
						+ app.getSharedPreferences().getString("access_token",
								"") + "&library_id="
						+ libraryId, null, listener,
				errorListener);
		
		app.getRequestQueue().add(jsonObjectRequest);
	}
	
	
	/**
	 * Asks whether the membership of libraryId has expired, with data carrying a boolean. If it is
	 * still valid, it borrows when the chosen library has copies, offers the
	 * queue-or-other-library dialog when only other libraries do, and opens the queue confirmation
	 * otherwise. If it has expired, the extend-membership dialog opens. Errors are ignored.
	 */
	void isExpired(){
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				isExpired = false;
				try {
					JSONObject meta = arg0.getJSONObject("meta");
					if (meta.getInt("code") == API.RESPONSE.SUCCESS) {
						isExpired = arg0.getBoolean("data");
						if(!isExpired){
							if(getAvailableCopy()>0){
								addToCollection(BookDetail.ADD_TO_COLLECTION_BORROW);
							} else {
								if(bookItem.getBook().getAvailableCopy()>0){
									new QueueOrChooseLibDialog().show(getSupportFragmentManager(), "queue-or-choose-lib");
								} else {
									queueBook(libraryId, bookItem.getBook().getId());
								}
							}	
						} else {
							onExtendsMembership();
						}
					} else {
						app.shortToast(meta.getString("error_message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		};
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(app.getBaseUrl() + API.STUDENT_IS_EXPIRED_GET
				+ "?access_token="
				+ app.getSharedPreferences().getString("access_token","") + "&library_id="
				+ libraryId, null, listener, errorListener);
		
		app.getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * Sends a borrow, buy, rent or free-download request. It shows a progress dialog labeled for
	 * the media type, builds the JSON body and posts it to the URL for that way. Success reloads
	 * ownership with a download.
	 */
	public void addToCollection(final int whichWay) {
		String adding = "";
		if(whichWay == BookDetail.ADD_TO_COLLECTION_BORROW){
			String book = "";
			// The label depends on the extension: mp4 gives the video text, mp3 the audio text,
			// anything else the book text.
			if(bookItem.getBook().getExtension().endsWith("mp4")){
				book = getResources().getString(R.string.borrow_video);
			} else if(bookItem.getBook().getExtension().endsWith("mp3")){
				book = getResources().getString(R.string.borrow_audio);
			} else {
				book = getResources().getString(R.string.borrow_books);
			}
			
			adding = book;
		} else if(whichWay == BookDetail.ADD_TO_COLLECTION_BUY){
			adding = "Buy book";
		} else if(whichWay == BookDetail.ADD_TO_COLLECTION_RENT){
			adding = "Rent book";
		} else if(whichWay == BookDetail.ADD_TO_COLLECTION_DOWNLOAD){
			adding = getResources().getString(R.string.download);
		}
		
		final ProgressFragment progress = ProgressFragment.newInstance(adding);
		
		progress.show(getSupportFragmentManager(), "add-book");
		JSONObject data = new JSONObject();
		try {
			data.put(Constant.ACCESS_TOKEN,
					app.getSharedPreferences().getString(Constant.ACCESS_TOKEN, ""));
			// An unrecognized way returns before any request is built.
			data.put("book_id", bookItem.getBook().getId());
			if(whichWay == BookDetail.ADD_TO_COLLECTION_BUY){
			} else if(whichWay == BookDetail.ADD_TO_COLLECTION_RENT){
				data.put("price_id", bookItem.getPricing().getId());
			} else if(whichWay == BookDetail.ADD_TO_COLLECTION_BORROW){
				// Borrowing needs elibrary to be set. confirm=1 is added once the user has
				// accepted the confirmation prompt.
				data.put("library_id", elibrary.getLibrary().getId());
				if(confirmBorrow){
					data.put("confirm", 1);
				}
			} else if(whichWay == BookDetail.ADD_TO_COLLECTION_DOWNLOAD){
			} else {
				return;
			}
			
			// The password is sent with any way whenever one has been entered.
			if(passwordBuy != null){
				data.put("password", passwordBuy);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				app.log(this, arg0.toString());
				progress.dismiss();
				
				try {
					JSONObject meta = arg0.getJSONObject(API.RESPONSE.META);
					if (meta.getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS) {
						// On success the password is cleared, a media-specific success dialog is
						// shown and RESULT_OK is set for the caller. Then isThisMyBook(true)
						// fetches the new Item and starts the download.
						passwordBuy = null;
						SucceedDialogFragment succeed = new SucceedDialogFragment();
						Bundle savedI = new Bundle();
						savedI.putString(SucceedDialogFragment.TITLE, getResources().getString(R.string.succes));
						
						if(bookItem.getBook().getExtension().endsWith("mp4")){
							savedI.putString("message", getResources().getString(R.string.this_video_will_be_stored));
						} else if(bookItem.getBook().getExtension().endsWith("mp3")){
							savedI.putString("message", getResources().getString(R.string.this_audio_will_be_stored));
						} else {
							savedI.putString("message", getResources().getString(R.string.this_book_will_be_stored));
						}
						
						succeed.setArguments(savedI);
						succeed.show(getSupportFragmentManager(), "Berhasil");
						
						setResult(RESULT_OK);
						setAddToWantlistActive(false);
						setAddToHistoryActive(false);
						
						
						if(whichWay == BookDetail.ADD_TO_COLLECTION_BORROW){
							app.reportEvent("Book", "Borrow", bookItem.getBook().getTitle(), 0);
						} else if(whichWay == BookDetail.ADD_TO_COLLECTION_BUY){
							app.reportEvent("Book", "Buy", bookItem.getBook().getTitle(), 0);
						} else if(whichWay == BookDetail.ADD_TO_COLLECTION_RENT){
							app.reportEvent("Book", "Rent", bookItem.getBook().getTitle(), 0);
						} else {
							app.reportEvent("Book", "Download Free", bookItem.getBook().getTitle(), 0);
						}
						
						//report screen after payment
						if(whichWay == BookDetail.ADD_TO_COLLECTION_BUY || whichWay == BookDetail.ADD_TO_COLLECTION_RENT){
							app.reportScreen("Book.Paid." + bookItem.getBook().getTitle());
						}
						
						tvGetVideo.setText(getResources().getString(R.string.download));
						isThisMyBook(true);
					} else if (meta.getInt(API.RESPONSE.CODE) == API.RESPONSE.BAD_REQUEST) {
						app.log(this, arg0.toString());
						if(whichWay == BookDetail.ADD_TO_COLLECTION_BUY || whichWay == BookDetail.ADD_TO_COLLECTION_RENT){
							if(meta.has("error_code")){
								String errCode = meta.getString("error_code");
								if(errCode.equalsIgnoreCase("request_password") || errCode.equalsIgnoreCase("invalid_password")){
									showInputPassword(whichWay);
								} else {
									app.shortToast(meta.getString(API.RESPONSE.ERROR_MESSAGE));
								}
							} else {
								app.shortToast(meta.getString(API.RESPONSE.ERROR_MESSAGE));
							}
							
						} else {
							if(meta.has("error_code")){
								String errCode = meta.getString("error_code");
								if(errCode.equalsIgnoreCase("request_confirm")){
									new ConfirmBorrow().show(getSupportFragmentManager(), "confirm-borrow");
								}
							} else if(meta.optJSONArray(API.RESPONSE.ERROR_MESSAGE) != null){
								app.shortToast(meta.getJSONArray(API.RESPONSE.ERROR_MESSAGE).getString(0));
							} else {
								app.showAlertDialog(mContext, VideoDetail.this, 2, getResources().getString(R.string.failed), meta.getString(API.RESPONSE.ERROR_MESSAGE), getResources().getString(R.string.close));
							}
						}
					} else if(meta.getInt(API.RESPONSE.CODE) == 500){
						app.shortToast(meta.getString("error_message"));
					} else {
						app.shortToast(meta.getJSONArray(API.RESPONSE.ERROR_MESSAGE).getString(0));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				
				// On a network error the local borrow counter goes down by one and the queue
				// counter up by one when Statistic reports a queue. The button counters are
				// redrawn with the new values.
				bookItem.getStatistic().setTotalBorrow(bookItem.getStatistic().getTotalBorrow()-1);
				tvTotalReads.setText(String.valueOf(bookItem.getStatistic().getTotalBorrow()));
				
				if(bookItem.getStatistic().isHasQueue()){
					bookItem.getStatistic().setTotalQueues(bookItem.getStatistic().getTotalQueues()+1);
					tvTtalWant.setText(String.valueOf(bookItem.getStatistic().getTotalQueues()));
				}

				progress.dismiss();
				arg0.printStackTrace();
				app.longToast(getResources().getString(R.string.problem_adding_book_to_collection) + app.getVolleyError(arg0));
			}
		};

		// Only the borrow URL goes through changeToV3.
		String url = "";
		if (whichWay == BookDetail.ADD_TO_COLLECTION_BORROW) {
			url = app.getBaseUrl() + app.changeToV3(API.BOOK_BORROW_BOOK_POST);
		} else if (whichWay == BookDetail.ADD_TO_COLLECTION_BUY) {
			url = app.getBaseUrl() + API.BOOK_BUY_POST;
		} else if (whichWay == BookDetail.ADD_TO_COLLECTION_RENT) {
			url = app.getBaseUrl() + API.BOOK_RENT_POST;
		} else if (whichWay == BookDetail.ADD_TO_COLLECTION_DOWNLOAD) {
			url = app.getBaseUrl() + API.BOOK_DOWNLOAD_FREE_POST;
		}
		
		JsonObjectRequest addToCollection = new JsonObjectRequest(Request.Method.POST,
				url, data, listener, errorListener);
		// Tagged "add-book", so the activity-tag cancel in onDestroy does not cover it.
		addToCollection.setTag("add-book");
		app.log(this, addToCollection.getUrl());
		app.getRequestQueue().add(addToCollection);
	}
	
	/**
	 * Stores the typed password and resends the same way, so addToCollection attaches it to the
	 * body. Cancel leaves passwordBuy unchanged.
	 */
	private void showInputPassword(final int buyMode){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.simple_input_text, null);
		
		final EditText etPassword = (EditText) view.findViewById(R.id.simple_input_text_input);
		
		builder.setTitle(getResources().getString(R.string.input_your_password));
		builder.setView(view);
		builder.setPositiveButton(getResources().getString(R.string.continues), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				passwordBuy = etPassword.getText().toString();
				addToCollection(buyMode);
			}
		});
		
		builder.setNegativeButton(getResources().getString(R.string.cancel), null);
		
		builder.show();
	}
	
	/**
	 * Only the book id travels in the arguments, not the libraryId parameter. Accepting leads to
	 * onConfirmDialogOk and then goQueue.
	 */
	public void queueBook(final int libraryId, long bookId) {
		ConfirmDialogFragment dialog = new ConfirmDialogFragment();
		Bundle b = new Bundle();
		b.putInt(ConfirmDialogFragment.ACTION, BookDetail.ACTION_QUEUE);
		b.putString(ConfirmDialogFragment.TITLE, getResources().getString(R.string.out_of_stock));
		b.putString(ConfirmDialogFragment.MESSAGE, getResources().getString(R.string.queue_confirmation));
		b.putString(ConfirmDialogFragment.BTN_TEXT, getResources().getString(R.string.queue));
		b.putLong(ConfirmDialogFragment.ID, bookId);
		dialog.setArguments(b);
		
		dialog.show(getSupportFragmentManager(), "confirm-queue");
	}
	
	/**
	 * The reply arrives in onConfirm with ACTION_EXTEND_MEMBERSHIP and leads to extendsMembership.
	 */
	void onExtendsMembership(){
		PasswordDialog dialog = new PasswordDialog();
		dialog.setListener(this);
		Bundle bundle = new Bundle();
		bundle.putString(PasswordDialog.TITLE, getResources().getString(R.string.extend_your_membership));
		bundle.putInt(PasswordDialog.ACTION, BookDetail.ACTION_EXTEND_MEMBERSHIP);
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), "signup");
	}
	
	/**
	 * Posts the password and library id to extend membership. Success marks the user as a member
	 * that has not expired and runs the same copies-based borrow or queue choice as isExpired.
	 * Failure shows an alert with action 0, which onAlertDialogAction ignores.
	 */
	void extendsMembership(String password){
		JSONObject data = new JSONObject();
		
		try {
			data.put("access_token", app.getToken());
			data.put("password", password);
			data.put("library_id", elibrary.getLibrary().getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				
				app.log(this, arg0.toString());
				ResponseParser parser = new ResponseParser(VideoDetail.this, arg0);
				if(parser.getStatusCode()==API.RESPONSE.SUCCESS){
					isMember = true;
					isExpired = false;
					if(getAvailableCopy()>0){
						addToCollection(BookDetail.ADD_TO_COLLECTION_BORROW);
					} else {
						if(bookItem.getBook().getAvailableCopy()>0){
							new QueueOrChooseLibDialog().show(getSupportFragmentManager(), "queue-or-choose-lib");
						} else {
							queueBook(libraryId, bookItem.getBook().getId());
						}
					}
				} else {
					app.showAlertDialog(VideoDetail.this, VideoDetail.this, 0, getResources().getString(R.string.failed), parser.getErrorMessageString(), getResources().getString(R.string.try_again));
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				arg0.printStackTrace();
			}
		};
		
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
				app.getBaseUrl() + API.STUDENT_EXTEND_MEMBERSHIP_POST, data, listener, errorListener);
		app.getRequestQueue().add(req);
		app.log(this, req.toString());
	}
	
	/**
	 * The alert's action is ACTION_SIGNUP_MEMBER, so its button leads to onSignupRegular.
	 */
	void showNotMemberAlert(){
		app.reportEvent("Book", "AddToCollection_NonMember", bookItem.getBook().getTitle(), 0);
		app.showAlertDialog(VideoDetail.this, VideoDetail.this, BookDetail.ACTION_SIGNUP_MEMBER, 
				getResources().getString(R.string.yet_a_member), 
				getResources().getString(R.string.please_input_password), 
				getResources().getString(R.string.register_now));
	}

	/**
	 * Posts a queue request for bookId. The want counter goes up before sending and each failure
	 * path takes one back. For example, 4 shows 5 at once and returns to 4 on failure.
	 */
	public void goQueue(long bookId) {

		JSONObject data = new JSONObject();
		try {
			data.put("book_id", bookId);
			data.put("access_token", app.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				app.log(this, arg0.toString());
				
				ResponseParser parser = new ResponseParser(VideoDetail.this, arg0);
				if (parser.getStatusCode() == API.RESPONSE.SUCCESS) {
					SucceedDialogFragment success = new SucceedDialogFragment();
					Bundle b = new Bundle();
					b.putString(SucceedDialogFragment.TITLE, getResources().getString(R.string.succes));
					b.putString(SucceedDialogFragment.MESSAGE, getResources().getString(R.string.this_book_has_been_added_in_queue));
					success.setArguments(b);
					success.show(getSupportFragmentManager(), "succeed");
					setResult(RESULT_OK);
				} else {
					app.shortToast(parser.getErrorMessageString());
					bookItem.getStatistic().setTotalQueues(bookItem.getStatistic().getTotalQueues()-1);
					tvTtalWant.setText(String.valueOf(bookItem.getStatistic().getTotalQueues()));
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				app.shortToast(app.getVolleyError(arg0));
				arg0.printStackTrace();
				bookItem.getStatistic().setTotalQueues(bookItem.getStatistic().getTotalQueues()-1);
				tvTtalWant.setText(String.valueOf(bookItem.getStatistic().getTotalQueues()));
			}
		};

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, app.getBaseUrl() + API.QUEUE_ADD, data, listener,
				errorListener);
		
		// count the queue optimistically, reverted on error
		bookItem.getStatistic().setTotalQueues(bookItem.getStatistic().getTotalQueues()+1);
		tvTtalWant.setText(String.valueOf(bookItem.getStatistic().getTotalQueues()));
		
		app.log(this, jsonObjectRequest.getUrl());
		app.getRequestQueue().add(jsonObjectRequest);
	}

	boolean isEpustakaBook;
	boolean isOpenFromCurrentTab;

	/**
	 * The library picker opens only when the title lists libraries. Its result returns through
	 * onActivityResult with REQUEST_CHOOSE_LIBRARY.
	 */
	void showLibraryChoice() {
		if (bookItem.getLibraries() != null
				&& bookItem.getLibraries().size() > 0) {
			Intent i = new Intent(mContext, ChooseLibrary.class);
			i.putParcelableArrayListExtra("elibraries",
					bookItem.getLibraries());
			startActivityForResult(i,
					BookDetail.REQUEST_CHOOSE_LIBRARY);
		} else {
			app.shortToast(getResources().getString(
					R.string.no_epustaka_providing));
		}
	}

	/**
	 * Posts the star rating for this book. On success it shows the server message and refreshes
	 * the average through getRate. On failure it shows an alert only while the activity is not
	 * finishing, since a dialog needs a live activity.
	 */
	public void rateBook(final int rate) {

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {

				app.log(this, arg0.toString());
				ResponseParser parser = new ResponseParser(mContext, arg0);
				try {
					if (parser.getMeta().getInt("code") == API.RESPONSE.SUCCESS) {
						app.shortToast(parser.getDataString());
						getRate();
					} else {
						if(!isFinishing()){
							app.showAlertDialog(mContext, VideoDetail.this, 3, getResources().getString(R.string.failed), parser.getErrorMessageString(), "OK");
						}
					}
				} catch (JSONException exc) {

				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				app.log(this, arg0.toString());
				app.longToast("Problem adding rate, " + app.getVolleyError(arg0));
			}
		};

		JSONObject data = new JSONObject();
		try {
			data.put("access_token", app.getToken());
			data.put("type", "Book");
			data.put("key", bookItem.getBook().getId());
			data.put("star_rating", rate);
			data.put("language", getResources().getString(R.string.language_param));

		} catch (JSONException exc) {
		}
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, app.getBaseUrl() + API.RATE_ADD_POST,
				data, listener, errorListener);

		jsonObjectRequest.setTag("rate");
		app.log(this, jsonObjectRequest.getUrl());
		app.getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * After rate book, get rate
	 */
	private void getRate() {

		// data is the new average rating as a double. A step size of 0.1 lets the bar show values
		// such as 3.7 instead of whole or half stars. Errors are ignored.
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONObject meta = response.getJSONObject("meta");

					int statusCode = meta.getInt("code");
					if (statusCode == API.RESPONSE.SUCCESS) {
						double rate = response.getDouble("data");
						ratingBar.setStepSize((float) 0.1);
						ratingBar.setRating((float) rate);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		};
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(app
				.getBaseUrl()
				+ API.RATE_GET_GET
				+ "?access_token="
				+ app.getToken()
				+ "&key="
				+ bookItem.getBook().getId() + "&type=book", null, listener,
				errorListener);

		app.getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * 
	 * Show buy confirmation dialog
	 * 
	 * @param price
	 *            book price
	 */
	void showConfirmation(int price, int whatBuy) {
		BuyConfirmDialog buyConfirmDialog = new BuyConfirmDialog();
		Bundle b = new Bundle();
		b.putInt("whichWay", whatBuy);
		b.putInt("price", price);
		buyConfirmDialog.setArguments(b);
		buyConfirmDialog.show(getSupportFragmentManager(), "confirm");
	}

	/**
	 * Joins a library either by unique code or by password plus libraryId. Success marks the user
	 * as a member that has not expired and borrows at once. A failure code shows an alert with
	 * action 1, and timeouts retry with the same arguments.
	 */
	void signUpMember(final String uniqueCode, final String password) {

		final ProgressFragment signupProgress = ProgressFragment
				.newInstance(getResources().getString(R.string.register_epustaka));
		signupProgress.show(getSupportFragmentManager(), "sign-up");

		JSONObject data = new JSONObject();
		try {
			data.put("access_token",
					app.getSharedPreferences().getString("access_token", ""));
			if (uniqueCode != null) {
				data.put("unique_code", uniqueCode);
			} else {
				data.put("password", password);
				data.put("library_id", libraryId);
			}

		} catch (JSONException e) {
			return;
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				signupProgress.dismiss();
				try {
					JSONObject meta = arg0.getJSONObject("meta");
					if (meta.getInt("code") == API.RESPONSE.SUCCESS) {
						// Without a unique code the join event is reported with value 0. With one,
						// the library's membership charge is used as the value.
						if (uniqueCode == null) {
							app.reportEvent("Library", "Joined",
									elibrary.getLibrary().getName(), 0);
						} else {
							app.reportEvent("Library", "Joined",
									elibrary.getLibrary().getName(),
									(elibrary.getConfig()
											.getMembershipCharge()));
						}
						isMember = true;
						isExpired = false;
						addToCollection(BookDetail.ADD_TO_COLLECTION_BORROW);
					} else {
						app.showAlertDialog(mContext, VideoDetail.this,
								1,
								getResources().getString(R.string.failed),
								meta.getString("error_message"),
								getResources().getString(R.string.try_again));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				signupProgress.dismiss();
				if(arg0 instanceof TimeoutError){
					signUpMember(uniqueCode, password);
				} else {
					app.longToast(getResources().getString(R.string.wrong_message)
							+ app.getVolleyError(arg0));
				}
				
			}
		};

		String url = app.getBaseUrl() + API.STUDENT_SIGN_UP_POST;
		JsonObjectRequest jObjRequest = new JsonObjectRequest(url, data,
				listener, errorListener);
		app.log(this, jObjRequest.getUrl());
		app.getRequestQueue().add(jObjRequest);
	}
	
	/**
	 * Builds the local file path from only the last segment of path, placed in the app's files
	 * directory. It makes the file readable for the media player, sets it as the VideoView source
	 * and logs the duration. Any exception is logged and ignored.
	 */
	public void playVideo(String path){
		try {
			// downloaded files live in the app's "files" directory
			String root = getDir("",Context.MODE_PRIVATE).toString();
			// getDir("") returns a folder inside the app data directory, so cutting at the last
			// slash and adding "/files" gives the files directory. For example ".../pkg/app_"
			// becomes ".../pkg/files".
			root = root.substring(0, root.lastIndexOf("/")) + "/files";
			
			// Only the file name is kept. For example "a/b/clip.mp4" becomes "<files>/clip.mp4".
			String videoName = path.substring(path.lastIndexOf("/") + 1);
			File fileVideo = new File(root,videoName);
			fileVideo.setReadable(true,false);
			
			String pathVideo = fileVideo.getPath();
			
			Uri uri = Uri.fromFile(new File(pathVideo));
			
			videoView.setVideoURI(uri);
			
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(pathVideo);
			String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			app.log(this, "Durasi : " + time);
			
			seekBar.setClickable(false);
			
		} catch (Exception e) {
			app.log(this, e.getMessage());
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Starts playback from the current position, reads the duration from the view, sizes the seek
	 * bar to it, hides the overlay and schedules the seek bar loop after 100 ms.
	 */
	public void play(View view){
		ibPlay.setVisibility(View.GONE);
		ibPause.setVisibility(View.VISIBLE);
		
		// The text is first written from the previous finalTime, which is 0 on the first call and
		// shows "0 : 0", then written again below once getDuration has been read. For example,
		// 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as "2 : 5" without zero
		// padding.
		tvTimeDuration.setText(String.format("%d : %d", TimeUnit.MILLISECONDS.toMinutes((long) finalTime), 
				TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - 
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));
		
		videoView.requestFocus();
		ivThumbnail.setVisibility(View.GONE);
		videoView.start();
		
		finalTime = videoView.getDuration();
		startTime = videoView.getCurrentPosition();
		
		app.log(this, "Start Timeee : " + startTime);
		
		tvTimeDuration.setText(String.format("%d : %d", TimeUnit.MILLISECONDS.toMinutes((long) finalTime), 
				TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - 
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));
		
		seekBar.setMax((int) finalTime);
		
		tvTitleVideo.setVisibility(View.GONE);
		vMediaControllerCenter.setVisibility(View.GONE);
		vMediaControllerBottom.setVisibility(View.GONE);
		vBlackVideo.setVisibility(View.GONE);
		
		seekBar.setProgress((int) startTime);
		
		// Each call posts the loop again, and the loop reposts itself. Only back and onBackPressed
		// remove it.
		durationHandler.postDelayed(updateSeekBarTimeVideo, 100);
		
	}
	
	/**
	 * Pausing leaves the seek bar loop running, and it keeps reading the paused position.
	 */
	public void pause(View view){
		ibPlay.setVisibility(View.VISIBLE);
		ibPause.setVisibility(View.GONE);
		videoView.pause();
	}
	
	/**
	 * Skips ahead only if the target does not pass the end. For example, at 118000 of 120000 the
	 * target 123000 is refused. Otherwise startTime moves ahead before the next loop reads the
	 * real position.
	 */
	public void forward(View view){
		app.log(this, "Forward : " + startTime + " - " + forwardTime + " - " + finalTime);
		if ( (int) startTime + forwardTime <= finalTime)
		{
			startTime = startTime + forwardTime;
			videoView.seekTo((int) startTime);
		}
	}
	
	/**
	 * Rewinds only when the result stays above 0. For example, from 4000 or exactly 5000 nothing
	 * happens.
	 */
	public void rewind(View view){
		if ((int)startTime - backwardTime > 0)
		{
			startTime = startTime - backwardTime;
			videoView.seekTo((int) startTime);
		}
	}
	
	// updates the seek bar and play time every 100 ms while playing
	private Runnable updateSeekBarTimeVideo = new Runnable() 
	{
		@Override
		public void run() 
		{
			
			startTime = videoView.getCurrentPosition();
			
			seekBar.setProgress((int) startTime);
			tvTimePlay.setText(String.format("%d : %d", TimeUnit.MILLISECONDS.toMinutes((long) startTime), 
					TimeUnit.MILLISECONDS.toSeconds((long) startTime) - 
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime)))
					);
			
			
			if (startTime == finalTime) {
				ibPlay.setVisibility(View.VISIBLE);
				ibPause.setVisibility(View.GONE);
			}
			
			durationHandler.postDelayed(this, 100);
		}
	};
	
	 /**
	  * Makes a small frame image from a local video file and puts it in the thumbnail view.
	  */
	 private void setThumbnail(String url) 
	{
		Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(url,
				MediaStore.Images.Thumbnails.MINI_KIND);

		ivThumbnail.setImageBitmap(thumbnail);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	void hideGetFromEpustakaButton() {
	}

	void setAddToHistoryActive(boolean active) {
	
	}

	/**
	 * Passes the identity, text, cover and both author forms to the synopsis screen and reports
	 * the event.
	 */
	public void showSynopsis(View view) {
		Intent intent = new Intent(this, SynopsisActivity.class);
		intent.putExtra("bookId", bookItem.getBook().getId());
		intent.putExtra("extension", bookItem.getBook().getExtension());
		intent.putExtra("title", bookItem.getBook().getTitle());
		intent.putExtra("desc", bookItem.getBook().getDescription());
		intent.putExtra("coverUrl", bookItem.getBook().getCover());
		intent.putExtra("authors", bookItem.getAuthors());
		intent.putExtra("authorNames", bookItem.getBook().getAuthors());

		app.reportEvent("Book", "Show Synopsis",
				bookItem.getBook().getTitle(), 0);

		startActivity(intent);
	}
	
	/**
	 * Posts the book to the want list. Success disables the button and sets RESULT_OK. A timeout
	 * retries by calling this method again, and other errors show a long toast. Without a login it
	 * opens the login screen.
	 */
	public void addToWishlist(View view) {
		if(app.isLoggedIn()){
			final ProgressFragment addWishlistProg = ProgressFragment
					.newInstance(getResources().getString(
							R.string.add_book_in_wishlist));
			addWishlistProg.show(getSupportFragmentManager(), "add-wishlist");

			JSONObject data = new JSONObject();
			try {
				data.put("access_token", app.getSharedPreferences().getString(
						Constant.ACCESS_TOKEN, ""));
				data.put("book_id", bookItem.getBook().getId());

			} catch (JSONException exc) {
			}

			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject arg0) {
					addWishlistProg.dismiss();
					try {
						JSONObject meta = arg0.getJSONObject("meta");
						if (meta.getInt("code") == API.RESPONSE.SUCCESS) {
							app.shortToast(arg0.getString("data"));
							app.reportEvent("Book", "Save As Wishlist",
									bookItem.getBook().getTitle(), 0);
							setResult(RESULT_OK);
							setAddToWantlistActive(false);
						} else {
							app.shortToast(meta.getString(API.RESPONSE.ERROR_MESSAGE));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					addWishlistProg.dismiss();
					if(arg0 instanceof TimeoutError){
						addToWishlist(btnAddToWishlist);
					} else {
						app.longToast(
								getResources().getString(
										R.string.problem_add_book_in_wishlist)
										+ app.getVolleyError(arg0));
					}
				}
			};
			JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
					app.getBaseUrl() + API.WISHLIST_ADD_POST, data, listener,
					errorListener);
			req.setTag("add-wishlist");
			app.getRequestQueue().add(req);
		} else {
			loginFirst();
		}
	}

	/**
	 * Swaps the icon and text color between active and inactive and sets clickable and enabled to
	 * match, so an inactive button ignores taps.
	 */
	void setAddToWantlistActive(boolean active){
		ImageView ivIcon = (ImageView) findViewById(R.id.video_detail_btn_add_to_wishlist_icon);
		MocoTextView tvText = (MocoTextView) findViewById(R.id.video_detail_btn_add_to_wishlist_text);

		if (active) {
			ivIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_add_to_want_list_active__50));
			tvText.setTextColor(getResources().getColor(R.color.black));
		} else {
			ivIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_add_to_want_list_inactive_52));
			tvText.setTextColor(getResources().getColor(R.color.deactive));
		}
		btnAddToWishlist.setClickable(active);
		btnAddToWishlist.setEnabled(active);
	}
	
	/**
	 * In library mode it returns the copy count of the entry whose id equals libraryId. With no
	 * match, or outside library mode, it falls back to the book-level count. For example,
	 * libraries {7: 0, 9: 3} with libraryId 7 give 0, which is why callers also check the
	 * book-level count. getLibraries() must be non-null in library mode.
	 */
	int getAvailableCopy(){
		if(isEpustakaBook){
			for(ELibrary elibrary : bookItem.getLibraries()){
				if(elibrary.getLibrary().getId() == libraryId){
					return elibrary.getLibrary().getAvailableCopy();
				}
			}
		}
		
		return bookItem.getBook().getAvailableCopy();
	}


	/**
	 * Posts the book to the history list. Success disables the history button and sets RESULT_OK,
	 * and a timeout retries by calling this method again.
	 */
	public void addToHistory(View view) {
		final ProgressFragment addToHis = ProgressFragment
				.newInstance("Adding to history");
		addToHis.show(getSupportFragmentManager(), "add-history");

		JSONObject data = new JSONObject();
		try {
			data.put("access_token", app.getToken());
			data.put("book_id", bookItem.getBook().getId());
		} catch (JSONException exc) {
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				addToHis.dismiss();
				try {
					JSONObject meta = arg0.getJSONObject("meta");
					if (meta.getInt("code") == API.RESPONSE.SUCCESS) {
						app.reportEvent("Book", "Save In History",
								bookItem.getBook().getTitle(), 0);
						app.shortToast(arg0.getString("data"));
						setResult(RESULT_OK);
						setAddToHistoryActive(false);
					} else {
						app.shortToast(meta.getString(API.RESPONSE.ERROR_MESSAGE));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				addToHis.dismiss();
				if(arg0 instanceof TimeoutError){
					addToHistory(btnAddToHistory);
				} else {
					app.longToast("Problem adding book to history, "
							+ app.getVolleyError(arg0));
				}
			}
		};

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
				API.BOOK_ADD_HISTORY_POST, data, listener, errorListener);
		req.setTag("add-history");
		app.getRequestQueue().add(req);
	}

	/**
	 * A single author opens directly. Several authors open a chooser of names, and the tapped
	 * index opens that author.
	 */
	public void showAuthors(View view) {
		if (bookItem.getAuthors() != null
				&& bookItem.getAuthors().size() !=0 ) {
			if (bookItem.getAuthors().size() == 1) {
				Author author = bookItem.getAuthors().get(0);
				app.openAuthorDetail(mContext, author);
			} else if (bookItem.getAuthors().size() > 1) {
				String[] authors = new String[bookItem.getAuthors().size()];
				for (int i = 0; i < bookItem.getAuthors().size(); i++) {
					authors[i] = bookItem.getAuthors().get(i).getName();
					app.log(this, "ADD   " + authors[i]);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("Choose Author");
				builder.setItems(authors, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						app.log(this, bookItem.getAuthors().get(which).getName());
						app.openAuthorDetail(mContext, bookItem.getAuthors().get(which));
					}
				});
				builder.create().show();
			}
		}
	}

	/**
	 * The menu used depends on connectivity. Recommending needs a login and opens
	 * SendThingToFriends with the whole BookItem, while sharing passes the profile link and title
	 * as text.
	 */
	public void shareOrRecommend(View view) {
		PopupMenu popupMenu = new PopupMenu(mContext, view);
		if(app.isConnReachable()){
			popupMenu.getMenuInflater().inflate(R.menu.book_item_menu, popupMenu.getMenu());
		} else {
			popupMenu.getMenuInflater().inflate(R.menu.book_item_menu_no_conn, popupMenu.getMenu());
		}

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int id = item.getItemId();

				if (id == R.id.book_item_menu_recommend) {
					if (app.isLoggedIn()) {
						Intent i = new Intent(mContext, SendThingToFriends.class);
						i.putExtra(SendThingToFriends.BUNDLE_PARAMS_SEND_WHAT, SendThingToFriends.SEND_BOOK_RECOMMENDATION);
						i.putExtra(SendThingToFriends.BUNDLE_PARAMS_BOOK_ITEM, bookItem);
						startActivity(i);
					} else {
						loginFirst();
					}
				} else if (id == R.id.book_item_menu_share) {
					// share as plain text
					app.reportEvent("Book", "Share",
							bookItem.getBook().getTitle(), 0);
					app.shareLinkOrText(mContext, bookItem.getBook()
							.getUrlProfile(), bookItem.getBook().getTitle());
				}
				return true;
			}
		});
		popupMenu.show();
	}

	@Override
	public void onConfirmDialogCancel() {
		
	}

	public interface UserAdapterListener {
		void onLoadMore();

		void onUserAdapterAdd(int what);

		void onUserAdapterRemoved(int removed);
	}

	/**
	 * Follows download broadcasts. Progress and completion are acted on only when the bookId extra
	 * matches this title. The cannot-start message is shown whatever the id.
	 */
	class UpdateBookStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			app.log(this, "GET BROADCAST " + intent.getAction());
			if (intent.getAction().equals(DownloadService.ACTION_UPDATE_BOOK_STATUS)) {
				long bookId = intent.getExtras().getLong("bookId");
				if(bookItem.getBook().getId() == bookId){
					updateBookAfterDownload();
				}
				
			} else if (intent.getAction().equals(DownloadService.ACTION_DOWNLOAD_PROGRESS)) {
				long bookId = intent.getExtras().getLong("bookId");
				if(bookItem.getBook().getId() == bookId){
					float progress = intent.getExtras().getFloat("progress");
					updateBookProgressDownload(progress);
				}

			}  else if (intent.getAction().equals(DownloadService.ACTION_DOWNLOAD_CANNOT_START)) {
				String arg = intent.getExtras().getString("message");
				app.showDialog(mContext, getResources().getString(R.string.error_when_download_book), arg);
			}
		}
	}
}
