/*
 * Shows one catalogue item (book, audio or video) and lets the user get, read, play, rate, share,
 * wish-list, borrow or queue it. onCreate builds a BookItem from saved state, launch extras or a
 * deep-link URI, then fires Volley requests: detailBook fills the screen, isThisMyBook decides
 * ownership, and getRecommendedBooks fills the horizontal list. The fields bookItem, bookStatus,
 * isEpustakaBook, isMember, isExpired, libraryId and elibrary are shared across these callbacks,
 * and each response reads whatever the others have set so far. Getting an item runs as a chain of
 * requests and dialogs: library choice, membership check, expiry check, then borrow or queue, and
 * after a successful borrow, ownership recheck and a download through DownloadService. Download
 * progress comes back through a broadcast receiver that is registered in onResume and unregistered
 * in onPause, and downloaded mp3 files play in an in-page MediaPlayer driven by a 100 ms Handler
 * loop.
 */
package mam.reader.ipusnas.bookdetail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.BookAdapter;
import mam.reader.ipusnas.adapter.UserAdapter;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.donation.DonationAct;
import mam.reader.ipusnas.download.DownloadService;
import mam.reader.ipusnas.epustaka.SignupMemberDialog;
import mam.reader.ipusnas.fragment.AlertDialogFragment;
import mam.reader.ipusnas.fragment.ConfirmDialogFragment;
import mam.reader.ipusnas.fragment.DiscountPromotionDialog;
import mam.reader.ipusnas.fragment.ProgressFragment;
import mam.reader.ipusnas.fragment.SucceedDialogFragment;
import mam.reader.ipusnas.fragment.WifiDetectDialog;
import mam.reader.ipusnas.library.BookFragment;
import mam.reader.ipusnas.login.LoginActivity;
import mam.reader.ipusnas.misc.TwitterActivity;
import mam.reader.ipusnas.model.author.Author;
import mam.reader.ipusnas.model.book.Book;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.model.book.Item;
import mam.reader.ipusnas.model.book.Publisher;
import mam.reader.ipusnas.model.book.Statistic;
import mam.reader.ipusnas.model.book.Store;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.model.share.ShareItem;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.receiver.WifiBroadcastReceiver;
import mam.reader.ipusnas.report.ReportAct;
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
 * Implements the callback interfaces of the dialogs, fragments and adapters it opens, so each
 * dialog result comes back here as a method call and continues the flow of requests it
 * interrupted.
 */
public class BookDetail extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
		View.OnTouchListener, ReviewFragment.ReviewFragmentListener, AlertDialogFragment.AlertDialogFragmentListener,
		UserActionFragment.UserActionListener, RateDialog.RateDialogListener, BookAdapter.BookAdapterListener,
		UserAdapter.UserAdapterListener, AdapterView.OnItemClickListener, ConfirmBorrow.ConfirmBorrowListener,
		PasswordDialog.PasswordDialogListener, ConfirmDialogFragment.ConfirmDialogFragmentListener,
		QueueOrChooseLibDialog.QueueOrChooseLibDialogListener, WifiBroadcastReceiver.WifiReceiverListener,
		WifiDetectDialog.WifiDetectDialogListener, AksaramayaApp.OnTaskCompletedListener,
		VerificationDialog.VerificationDialogListener

{

	ProgressDialog pDialog;

	/**
	 * These keys are written by onSaveInstanceState and by launchers alike, so initBook can read a
	 * restored bundle, an extras bundle or the synthetic deep-link bundle the same way.
	 */
	public static String BUNDLE_PARAM_IS_EPUSTAKA_BOOK = "isEpustakaBook";
	public static String BUNDLE_PARAM_IS_FROM_CURRENT_TAB = "fromCurrentTab";
	public static String BUNDLE_PARAM_FROM_WHERE = "fromWhere";
	public static String BUNDLE_PARAM_LIBRARY_ID = "libraryId";

	/**
	 * setBookStatus puts these into two groups: library, search, review and notification sources,
	 * and want, history and generic shelf sources. Any other value only raises a toast.
	 * FROM_REVIEW also makes initView open tab index 3 (comments) instead of 0.
	 */
	public static int FROM_SHELF_PAGE_CURRENT_TAB = 1;
	public static int FROM_SEARCH_PAGE = 2;
	public static int FROM_LIBRARY_PAGE = 3;
	public static int FROM_SHELF_PAGE_WANT_TAB = 4;
	public static int FROM_SHELF_PAGE_HISTORY_TAB = 5;
	public static int FROM_NOTIFICATIONS = 6;
	public static int FROM_REVIEW = 7;
	public static int FROM_SHELF_PAGE = 86;

	/**
	 * bookStatus starts at 0, which matches neither value, until setBookStatus or an isThisMyBook
	 * response assigns it. While it is 0, getBook does nothing for a logged-in user, and
	 * finalUpdateLayout uses its not-in-collection branch.
	 */
	static int STATUS_COLLECTION = 1;
	static int STATUS_NOT_COLLECTION = 2;

	/**
	 * ACTION_SIGNUP_MEMBER has the value 1, and several failure dialogs also pass 1 as their
	 * action. Pressing the button of any of those dialogs therefore reaches onAlertDialogAction as
	 * a sign-up request. The same value is the PasswordDialog action that onConfirm routes to
	 * signUpMember.
	 */
	public static int ACTION_SIGNUP_MEMBER = 1;
	static int ACTION_EXTEND_MEMBERSHIP = 13;
	public static int ACTION_QUEUE = 1234;

	/**
	 * Request code for ChooseLibrary; onActivityResult switches into library mode only for this
	 * code with RESULT_OK.
	 */
	static int REQUEST_CHOOSE_LIBRARY = 1;
	static int REQUEST_SIGNUP_EPUSTAKA = 2;

	static int TYPE_WANT_BOOK = 1;
	static int TYPE_HISTORY_BOOK = 2;

	/**
	 * whichWay values for addToCollection, which use them to pick the progress label, extra JSON
	 * fields, the endpoint and the analytics event. Any other value returns after the progress
	 * dialog is shown, without sending a request.
	 */
	public static int ADD_TO_COLLECTION_BORROW = 1;
	public static int ADD_TO_COLLECTION_BUY = 2;
	public static int ADD_TO_COLLECTION_RENT = 3;
	public static int ADD_TO_COLLECTION_DOWNLOAD = 4;

	View vDonate;

	public static int oneTimeOnly = 0;

	LinearLayout layout;

	MocoTextView tvPages, tvSize, tvTitle, tvAuthor, tvISBN, tvESBN, tvPublisher, tvDate, tvAvailableCopy;

	MocoTextView tvSynopsis, tvTotalHasRead, tvTotalWant, tvTotalReading, tvTotalComments, tvGetBook, tvExpired;

	View tabComments, tabIsReading, tabWantThis, tabHasRead;

	/**
	 * Four parallel arrays indexed by tab: 0 want, 1 reading, 2 has read, 3 comments.
	 * app.setActiveTab receives the index together with these arrays, so all four arrays must keep
	 * the same order.
	 */
	int[] activeIndicatorIds = { R.id.book_detail_tab_want_this_active_indicator,
			R.id.book_detail_tab_is_reading_active_indicator, R.id.book_detail_tab_has_read_active_indicator,
			R.id.book_detail_tab_comments_active_indicator

	};

	int[] tabValueIds = { R.id.book_detail_tab_want_this_tvValue,
			R.id.book_detail_tab_is_reading_tvValue, R.id.book_detail_tab_has_read_tvValue,
			R.id.book_detail_tab_comments_tvValue

	};

	int[] tabCaptionIds = { R.id.book_detail_tab_want_this_tvCaption,
			R.id.book_detail_tab_is_reading_tvCaption, R.id.book_detail_tab_has_read_tvCaption,
			R.id.book_detail_tab_comments_tvCaption

	};

	int[] inactiveIndicatorIds = { R.id.book_detail_tab_want_this_inactive_indicator,
			R.id.book_detail_tab_is_reading_inactive_indicator, R.id.book_detail_tab_has_read_inactive_indicator,
			R.id.book_detail_tab_comments_inactive_indicator };

	View btnAddToWishlist, btnAddToHistory, panelButton, panelInfo, panelTabs, panelExpired, panelButton2;

	/**
	 * Filled asynchronously by the one-shot layout listeners in getDimensions; each height stays 0
	 * until its view has been laid out once.
	 */
	int panelButtonHeight, panelInfoHeight, panelButtonHeight2;
	View vGetBook;
	ProgressBar progressBar;
	BookItem bookItem;
	VerticalScrollview scroll;
	View toolbar;
	AksaramayaApp app;
	ImageView ivFree, ivCover;
	RatingBar ratingBar;
	FragmentActivity mContext;
	int bookStatus;
	int fromWhere;
	int bookType;
	int screenHeight, toolbarHeight;
	int mPagerHeight, tabHeight;
	/**
	 * passwordBuy is filled by the password prompt and added to every addToCollection request
	 * while it is non-null; a successful response clears it. pathFIle holds the local path last
	 * reported to onTaskCompleted.
	 */
	String uriPath, passwordBuy, pathFIle;
	/**
	 * isMember and isExpired are set by the membership and expiry checks, by signUpMember and by
	 * extendsMembership; getBook reads them to choose between sign-up, extension and borrowing.
	 */
	boolean isMember, isExpired;
	boolean isEpustakaBook, isOpenFromCurrentTab;
	int libraryId;
	ELibrary elibrary;
	MocoTextView tvTotalReads, tvTotalReviews;
	View btnTotalReads, btnTotalReviews, btnTotalWant;
	MocoTextView tvTtalWant;
	View vPoint, vDonators;

	/**
	 * Playback position and track length in milliseconds. startTime is refreshed every 100 ms by
	 * UpdateSeekBarTime and moved by forward and rewind by the 5000 ms steps below.
	 */
	private double startTime = 0;
	private double finalTime = 0;
	private Handler myHandler = new Handler();
	private int forwardTime = 5000;
	private int backwardTime = 5000;
	MocoTextView tvTotalCopy, tvDonate;

	/**
	 * Once set by onConfirmBorrow, it stays true for the activity's life, so every later borrow
	 * request also carries confirm=1.
	 */
	boolean confirmBorrow;

	int LOGIN_TWITTER = 434;

	MocoTextView tvRecBooks;

	HListView hlvRecommended;
	BookAdapter recBookAdapter;
	/**
	 * Lets onStart skip the first reload, because onCreate has already called detailBook.
	 */
	boolean accessOnStart;

	/**
	 * Rows of the donator area, indexed by the itemposition passed to follow; that index must be
	 * 0, 1 or 2.
	 */
	int[] viewIds = { R.id.book_detail_vDonator1, R.id.book_detail_vDonator2, R.id.book_detail_vDonator3 };
	int[] imageIds = { R.id.book_detail_ivPhoto_donator1, R.id.book_detail_ivPhoto_donator2, R.id.book_detail_ivPhoto_donator3 };
	int[] tvNameIds = { R.id.book_detail_tvName_donator1, R.id.book_detail_tvName_donator2, R.id.book_detail_tvName_donator3 };
	int[] tvDescIds = { R.id.book_detail_tvDesc_donator1, R.id.book_detail_tvDesc_donator2, R.id.book_detail_tvDesc_donator3 };
	int[] ivAddIds = { R.id.book_detail_ivAdd_donator1, R.id.book_detail_ivAdd_donator2, R.id.book_detail_ivAdd_donator3 };
	int[] ivRemoveIds = { R.id.book_detail_ivRemove_donator1, R.id.book_detail_ivRemove_donator2,
			R.id.book_detail_ivRemove_donator3 };

	PopUpSponsorDialog popupSponsor;

	UserAdapterListener listener;

	private SeekBar seekbar;
	ImageButton ibPlay, ibPause, ibFastForward, ibFastRewind;
	MocoTextView tvTimePlay, tvDuration, tvTitleAudio, tvPlayAudio, tvTitleToolbar;

	View vAudio, vBuku, vMediaPlayer;

	int LOGIN_REQUEST_CODE = 123;

	View vToolBar, vFooter;
	View vBlackAudio;

	/**
	 * Created in onCreate so that onPause, onDestroy and the back handlers can call isPlaying or
	 * release before any audio is loaded; playAudio puts a new instance in this field.
	 */
	private MediaPlayer mediaPlayer;

	AlertDialog shareDialog;
	boolean flagShareFacebook;

	/**
	 * Only follow stores its request here; the other methods keep their requests in local
	 * variables.
	 */
	private JsonObjectRequest jsonObjectRequest;

	/**
	 * Counts the user as logged in to Twitter when a non-empty username is stored in shared
	 * preferences.
	 */
	boolean isLoggedInToTwitter(){
		String twitter = app.getSharedPreferences().getString(Constant.TWITTER_USERNAME_KEY, "");
		return twitter.length() > 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AksaramayaApp) getApplication();
		mContext = this;
		setContentView(R.layout.book_detail_new);

		// Created here but only registered in onResume, so broadcasts sent while the activity is
		// paused do not reach it.
		receiver = new UpdateBookStatusReceiver();
		// initBook runs before initView because initView reads fromWhere to pick the starting tab.
		initBook(savedInstanceState);
		initView();
		// For a deep link, bookItem is rebuilt with the id taken from the first path segment made
		// only of digits. For example, segments ["book", "123", "title"] give 123, and no numeric
		// segment leaves 0. This book has no extension, so the audio and book branches below do
		// not run here.
		if (this.getIntent().getAction() != null && this.getIntent().getAction().equals(Intent.ACTION_VIEW)) {

			Uri uri = this.getIntent().getData();
			List<String> params = uri.getPathSegments();
			app.log(this, "host : " + uri.getHost());
			bookItem = new BookItem();
			Book book =  new Book();
			// the first numeric path segment is the book id
			int bookid = 0;
			for (String s : params) {
				if(TextUtils.isDigitsOnly(s)){
					bookid = Integer.parseInt(s);
					break;
				}
			}
			book.setId(bookid);
			bookItem.setBook(book);
		} else if (bookItem.getBook().getExtension().endsWith("mp3")) {
			tvTitleToolbar.setText(getResources().getString(R.string.title_toolbar_audio));
			vBuku.setVisibility(View.VISIBLE);
			vAudio.setVisibility(View.VISIBLE);
			tvTitleAudio.setVisibility(View.VISIBLE);
			vBlackAudio.setVisibility(View.VISIBLE);
		} else {
			tvTitleToolbar.setText(getResources().getString(R.string.title_toolbar_book));
			vAudio.setVisibility(View.GONE);
			vBuku.setVisibility(View.VISIBLE);
		}

		mediaPlayer = new MediaPlayer();
		// setBookStatus may start an ownership request and detailBook starts the detail request.
		// Both are asynchronous and each updates the layout when it answers.
		setBookStatus();

		detailBook();

		hlvRecommended.setFocusable(false);
		getRecommendedBooks();
		scroll.smoothScrollTo(0, 0);

		// Starts CheckAccountValidityService each time the page is created.
		checkAccountValidityService();
	}

	@Override
	public void onTaskCompleted(String pathFIle) {
		app.log(this, "Path : " + pathFIle);
		this.pathFIle = pathFIle;
		if (bookItem.getBook().getExtension().endsWith("mp3")) {
			playAudio(pathFIle);
		}
	}

	@Override
	public void onChooseResend() {
		// Asks the server to resend the verification email for the active user. On either response
		// code this activity closes: RESULT_OK with the confirm text, or RESULT_CANCELED with the
		// error message, both under the "message" extra. A network error shows a retry dialog
		// instead.
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("pass_code", API.VERIFICATION_PASS_CODE);
			jsonParams.put("client_id", API.VERIFICATION_CLIENT_ID);
			jsonParams.put("username", app.getActiveUser().getUsername());
			jsonParams.put("confirm", API.VERIFICATION_CONFIRM);
		} catch (JSONException e) {
		}

		Listener<JSONObject> listener = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONObject meta = response.getJSONObject(API.RESPONSE.META);
					if (meta.getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS) {
						Intent intent = new Intent();
						intent.putExtra("message", meta.getString(API.RESPONSE.CONFIRM));
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Intent intent = new Intent();
						intent.putExtra("message", meta.getString(API.RESPONSE.ERROR_MESSAGE));
						setResult(RESULT_CANCELED, intent);
						finish();
					}
				} catch (JSONException e) {
				}
			}
		};

		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				app.showAlertDialog(mContext, BookDetail.this, 1, "Failed!", app.getVolleyError(error),
						getString(R.string.try_again));
			}
		};

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST,
				app.getBaseUrl() + API.VERIFICATION_EMAIL_POST, jsonParams, listener, errorListener);
		app.log(this, jsonObjectRequest.getUrl());
		app.log(this, jsonParams.toString());
		app.getRequestQueue().add(jsonObjectRequest);
	}

	private void checkAccountValidityService(){
		Intent intent = new Intent(this, CheckAccountValidityService.class);
		startService(intent);
	}

	private UpdateBookStatusReceiver receiver;

	/**
	 * Handles three DownloadService broadcasts. Status and progress updates apply only when the
	 * broadcast's bookId equals the shown book's id. A cannot-start broadcast applies to any book:
	 * it re-enables the get button that downloadBook disabled and shows the service's message.
	 */
	class UpdateBookStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			app.log(this, "GET BROADCAST " + intent.getAction());
			if (intent.getAction().equals(DownloadService.ACTION_UPDATE_BOOK_STATUS)) {
				Bundle data = intent.getExtras();
				long bookId = data.getLong("bookId");

				if (bookItem.getBook().getId() == bookId)
					updateBookAfterDownload();

			} else if (intent.getAction().equals(DownloadService.ACTION_DOWNLOAD_PROGRESS)) {
				Bundle data = intent.getExtras();
				long bookId = data.getLong("bookId");

				if (bookItem.getBook().getId() == bookId) {
					// progress is a fraction; updateBookProgressDownload turns it into a
					// percentage label.
					float progress = data.getFloat("progress");
					updateBookProgressDownload(progress);
				}
			} else if (intent.getAction().equals(DownloadService.ACTION_DOWNLOAD_CANNOT_START)) {
				vGetBook.setEnabled(true);
				vGetBook.setClickable(true);

				Bundle bundle = intent.getExtras();
				String message = bundle.getString("message");
				app.showDialog(mContext, getResources().getString(R.string.error_when_download_book), message);

				vGetBook.setEnabled(true);
				vGetBook.setClickable(true);
			}
		}
	}

	void changeIsEpustakaBook(boolean value) {
		isEpustakaBook = value;
		relayoutView();
	}

	void relayoutView() {
		if (isEpustakaBook) {
			hideGetFromEpustakaButton();
		}
	}

	/**
	 * Decides whether ownership must be asked from the server. From the current shelf tab the book
	 * is known to be owned. Library-like and shelf-like sources call isThisMyBook(false) only when
	 * logged in. The shelf sources first mark the book as not owned, so buttons work before the
	 * answer arrives.
	 */
	void setBookStatus() {
		app.log(this, "From Shelf : " + fromWhere);
		if (isOpenFromCurrentTab) {
			bookStatus = STATUS_COLLECTION;
		} else if (fromWhere == FROM_LIBRARY_PAGE || fromWhere == FROM_SEARCH_PAGE || fromWhere == FROM_REVIEW
				|| fromWhere == FROM_NOTIFICATIONS) {
			if (app.isLoggedIn())
				isThisMyBook(false);
		} else if (fromWhere == FROM_SHELF_PAGE_WANT_TAB || fromWhere == FROM_SHELF_PAGE_HISTORY_TAB
				|| fromWhere == FROM_SHELF_PAGE) {
			bookStatus = STATUS_NOT_COLLECTION;
			if (app.isLoggedIn())
				isThisMyBook(false);
		} else {
			app.shortToast("Unknown from where");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves only the launch flags, library context and the book, store, statistic, publisher
		// and item parts. initBook rebuilds bookItem from these keys, and detailBook in onCreate
		// refetches the full detail.
		outState.putBoolean(BUNDLE_PARAM_IS_EPUSTAKA_BOOK, isEpustakaBook);
		outState.putBoolean(BUNDLE_PARAM_IS_FROM_CURRENT_TAB, isOpenFromCurrentTab);
		outState.putInt(BUNDLE_PARAM_FROM_WHERE, fromWhere);
		outState.putParcelable("elibrary", elibrary);
		outState.putBoolean("isMember", isMember);
		outState.putBoolean("isExpired", isExpired);
		outState.putParcelable(BookItem.BOOK, bookItem.getBook());

		if (bookItem.getStore() != null)
			outState.putParcelable(BookItem.STORE, bookItem.getStore());

		if (bookItem.getStatistic() != null)
			outState.putParcelable(BookItem.STATISTIC, bookItem.getStatistic());

		if (bookItem.getPublisher() != null)
			outState.putParcelable(BookItem.PUBLISHER, bookItem.getPublisher());

		if (bookItem.getItem() != null)
			outState.putParcelable(BookItem.ITEM, bookItem.getItem());

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The same receiver is registered for three actions; the single unregisterReceiver in
		// onPause removes all three.
		IntentFilter updateBookFilter = new IntentFilter(DownloadService.ACTION_UPDATE_BOOK_STATUS);
		IntentFilter progressFilter = new IntentFilter(DownloadService.ACTION_DOWNLOAD_PROGRESS);
		IntentFilter cannotStartFilter = new IntentFilter(DownloadService.ACTION_DOWNLOAD_CANNOT_START);
		registerReceiver(receiver, updateBookFilter);
		registerReceiver(receiver, progressFilter);
		registerReceiver(receiver, cannotStartFilter);

		app.reportScreen("Book.LookInside." + bookItem.getBook().getTitle());

	}

	@Override
	protected void onStart() {
		super.onStart();
		scroll.fullScroll(View.FOCUS_UP);
		// The first onStart after onCreate only sets the flag. Every later onStart, for example
		// after returning from login or a borrow screen, reloads the detail so counts and status
		// are current.
		if (accessOnStart)
			detailBook();
		else
			accessOnStart = true;
	}

	@Override
	protected void onDestroy() {
		// Cancels only requests tagged with this activity, which in this class is detailBook's
		// request; requests tagged with strings keep running.
		app.getRequestQueue().cancelAll(this);
		myHandler.removeCallbacks(UpdateSeekBarTime);
		// The handler loop is removed before the player is released, because UpdateSeekBarTime
		// reads mediaPlayer on every tick.
		mediaPlayer.release();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		unregisterReceiver(receiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null)
			app.log(this, requestCode + " ; " + resultCode + " ; " + data.toString());
		else
			app.log(this, requestCode + " ; " + resultCode + " ; ");

		// After a library is chosen, the page switches to library mode for that library, and
		// isMember(true) continues the chain: membership, then expiry, then borrow or queue.
		if (requestCode == REQUEST_CHOOSE_LIBRARY) {
			if (resultCode == RESULT_OK) {
				isEpustakaBook = true;
				libraryId = data.getExtras().getInt("library_id");
				elibrary = data.getExtras().getParcelable("elibrary");

				isMember(true);

				app.log(this, "Charge " + elibrary.getConfig().getMembershipCharge());
			}
		}

		// Twitter login returns here, and only a successful login goes on to open the share
		// dialog.
		if(requestCode == LOGIN_TWITTER){
			if(resultCode == RESULT_OK)
				shareBookToTwitter();
		}
	}

	/**
	 * Picks the bundle to read: saved state first, then a synthetic bundle for ACTION_VIEW deep
	 * links (treated as coming from the library page, not in library mode), otherwise the launch
	 * extras.
	 */
	void initBook(Bundle savedInstanceState) {
		Bundle bundle;
		if (savedInstanceState != null)
			bundle = savedInstanceState;
		else {
			if(this.getIntent().getAction() != null){
				if(this.getIntent().getAction().equals(Intent.ACTION_VIEW)){
					bundle = new Bundle();
					bundle.putBoolean(BUNDLE_PARAM_IS_EPUSTAKA_BOOK, false);
					bundle.putBoolean(BUNDLE_PARAM_IS_FROM_CURRENT_TAB, false);
					bundle.putInt(BUNDLE_PARAM_FROM_WHERE, FROM_LIBRARY_PAGE);
				}else
					bundle = getIntent().getExtras();
			}else
				bundle = getIntent().getExtras();
		}

		// check is from epustaka
		isEpustakaBook = bundle.getBoolean(BUNDLE_PARAM_IS_EPUSTAKA_BOOK);
		// Library mode requires an "elibrary" parcelable in the bundle, because libraryId is taken
		// from it right away.
		if (isEpustakaBook) {
			elibrary = bundle.getParcelable("elibrary");
			isMember = bundle.getBoolean("isMember");
			isExpired = bundle.getBoolean("isExpired");
			libraryId = elibrary.getLibrary().getId();
		}

		// check is from current tab or other
		if (!(isOpenFromCurrentTab = bundle.getBoolean(BUNDLE_PARAM_IS_FROM_CURRENT_TAB)))
			fromWhere = bundle.getInt(BUNDLE_PARAM_FROM_WHERE);

		// On restore, bookItem is rebuilt only from the parts onSaveInstanceState wrote, each one
		// optional except the book.
		if (savedInstanceState != null){
			bookItem = new BookItem();

			bookItem.setBook((Book) bundle.getParcelable(BookItem.BOOK));

			if (bundle.containsKey(BookItem.STATISTIC))
				bookItem.setStatistic((Statistic) bundle.getParcelable(BookItem.STATISTIC));

			if (bundle.containsKey(BookItem.STORE))
				bookItem.setStore((Store) bundle.getParcelable(BookItem.STORE));

			if (bundle.containsKey(BookItem.PUBLISHER))
				bookItem.setPublisher((Publisher) bundle.getParcelable(BookItem.PUBLISHER));

			if (bundle.containsKey(BookItem.ITEM))
				bookItem.setItem((Item) bundle.getParcelable(BookItem.ITEM));

		} else {
			// For a deep link this parses the last path segment, and a failed parse leaves id 0;
			// onCreate then replaces the result with the first numeric segment.
			if(this.getIntent().getAction() != null){
				if(this.getIntent().getAction().equals(Intent.ACTION_VIEW)){
					Uri data = this.getIntent().getData();
					String bookid = data.getLastPathSegment();
					if (bookid.contains("/")){
						bookid.replace("/","");
					}
					int bookId = 0;
					try{
						bookId = Integer.parseInt(bookid);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					bookItem = new BookItem();
					Book book =  new Book();
					book.setId(bookId);
					bookItem.setBook(book);
				}else {
					// Normal launches pass the id as a long under "bookId" and the file extension,
					// which later decides between audio, video and book behaviour.
					bookItem = new BookItem();
					Book book = new Book();
					book.setId(bundle.getLong("bookId"));
					book.setExtension(bundle.getString("extension"));
					bookItem.setBook(book);
				}
			}else
			{
				bookItem = new BookItem();
				Book book = new Book();
				book.setId(bundle.getLong("bookId"));
				book.setExtension(bundle.getString("extension"));
				bookItem.setBook(book);
			}
		}
	}

	/**
	 * Copies bookItem into the views. Statistic counts are written only when the statistic is
	 * present, so earlier values stay on screen otherwise.
	 */
	void setContent() {
		if (bookItem != null) {
			if(bookItem.getStatistic() != null) {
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
			tvTitleAudio.setText(bookItem.getBook().getTitle());

			if (bookItem.getAuthors() != null && bookItem.getAuthors().size() > 0) {
				String[] authorsArray = new String[bookItem.getAuthors().size()];

				int i = 0;
				for (Author author : bookItem.getAuthors()) {
					authorsArray[i++] = author.getName();
				}

				// Arrays.toString gives "[A, B]" and the substring removes the brackets, leaving
				// "A, B".
				String authors = Arrays.toString(authorsArray);
				tvAuthor.setText(authors.substring(1, authors.length() - 1));
				tvAuthor.setTextColor(getResources().getColor(R.color.blue));
			} else {
				if (bookItem.getBook().getAuthors() != null)
					tvAuthor.setText(bookItem.getBook().getAuthors());
				else
					tvAuthor.setText("-");
			}

			tvSize.setText(bookItem.getBook().getSize());
			tvPages.setText(String.valueOf(bookItem.getBook().getPages()));

			app.log(this, bookItem.getBook().getPublishedDate() + "");
			// Shows the text before the first dash, so "2015-03-01" becomes "2015"; a date without
			// a dash is shown whole.
			if (bookItem.getBook().getPublishedDate() != null && bookItem.getBook().getPublishedDate().indexOf("-") != -1)
				tvDate.setText(bookItem.getBook().getPublishedDate() != null && bookItem.getBook().getPublishedDate().length() != 0 ? bookItem.getBook().getPublishedDate().substring(0,
					bookItem.getBook().getPublishedDate().indexOf("-")) : "-");
			else
				tvDate.setText(bookItem.getBook().getPublishedDate());

			app.log(this, bookItem.getBook().getIsbn());
			tvISBN.setText(bookItem.getBook().getIsbn());
			tvESBN.setText(bookItem.getBook().getEsbn());

			if(bookItem.getPublisher() != null)
				tvPublisher.setText(bookItem.getPublisher().getName());
			else
				tvPublisher.setText(bookItem.getBook().getPublisherName());

			// The expiry panel appears only for an owned item whose elapsed-time text is
			// non-empty.
			if (bookItem.getItem() != null) {
				if (bookItem.getItem().getElapsedTime() != null && bookItem.getItem().getElapsedTime().length() > 0) {
					panelExpired.setVisibility(View.VISIBLE);
					tvExpired.setText(bookItem.getItem().getElapsedTime());
				} else
					panelExpired.setVisibility(View.GONE);
			} else
				panelExpired.setVisibility(View.GONE);

			if (bookItem.getBook().getDescription() != null) {
				tvSynopsis.setText(Html.fromHtml(bookItem.getBook().getDescription()));
			} else {
				tvSynopsis.setText(getResources().getString(R.string.no_description));
			}

			ivFree.setVisibility(View.GONE);

			// getAvailableCopy gives the chosen library's count in library mode, otherwise the
			// book-wide count.
			tvAvailableCopy.setText(getAvailableCopy() + " COPY");

			// Uses the original-size cover when the server sent one, otherwise the default cover
			// URL.
			String coverUrl = null;
			if (bookItem.getBook().getCoverOrigin() != null)
				coverUrl = bookItem.getBook().getCoverOrigin();
			else
				coverUrl = bookItem.getBook().getCover();

			app.log(this, "COVER " + coverUrl);
			app.getUniversalImageLoader().displayImage(coverUrl, ivCover,
					app.getSimpleDisplayOption(AksaramayaApp.BOOK_COVER), app.getFirstAnimationDisplay());


			app.log(this, "Harga : "+bookItem.getBook().getPrice());
			// Donation is disabled and greyed for items whose price is 0.
			if(bookItem.getBook().getPrice() == 0) {
				vDonate.setEnabled(false);
				vDonate.setClickable(false);
				vDonate.setBackgroundResource(R.drawable.grey_button);
			}else{
				vDonate.setEnabled(true);
				vDonate.setClickable(true);
				vDonate.setBackgroundResource(R.drawable.selector_green_roundbutton);
			}
		}

	}

	void initView() {
		toolbar = findViewById(R.id.book_detail_toolbar);
		scroll = (VerticalScrollview) findViewById(R.id.book_detail_scroll);
		layout = (LinearLayout) findViewById(R.id.layout);
		panelInfo = findViewById(R.id.book_detail_panelInfo);
		panelButton = findViewById(R.id.book_detail_panelButton);
		panelButton2 = findViewById(R.id.book_detail_panelButton2);
		panelTabs = findViewById(R.id.library_fragment_tabs);

		ivCover = (ImageView) findViewById(R.id.book_detail_ivCover);
		ivFree = (ImageView) findViewById(R.id.book_detail_ivFreeBookBadge);

		progressBar = (ProgressBar) findViewById(R.id.book_detail_progress_bar);


		ratingBar = (RatingBar) findViewById(R.id.book_detail_rating);
		// Tints the third layer of the rating drawable, which is the filled-star progress layer in
		// the platform's rating bar drawable.
		LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
		stars.getDrawable(2).setColorFilter(Color.parseColor("#ffcd44"), PorterDuff.Mode.SRC_ATOP);

		tvTitle = (MocoTextView) findViewById(R.id.book_detail_tvTitle);
		tvAuthor = (MocoTextView) findViewById(R.id.book_detail_tvAuthor);
		tvSize = (MocoTextView) findViewById(R.id.book_detail_tvSize);
		tvPages = (MocoTextView) findViewById(R.id.book_detail_tvPages);
		tvPublisher = (MocoTextView) findViewById(R.id.book_detail_tvPublisher);
		tvISBN = (MocoTextView) findViewById(R.id.book_detail_tvISBN);
		tvESBN = (MocoTextView) findViewById(R.id.book_detail_tvESBN);
		tvDate = (MocoTextView) findViewById(R.id.book_detail_tvPublicationDate);
		tvSynopsis = (MocoTextView) findViewById(R.id.book_detail_tvSynopsis);

		tabWantThis = findViewById(R.id.book_detail_tab_want_this);
		tabIsReading = findViewById(R.id.book_detail_tab_is_reading);
		tabHasRead = findViewById(R.id.book_detail_tab_has_read);
		tabComments = findViewById(R.id.book_detail_tab_comments);

		tvTotalWant = (MocoTextView) findViewById(R.id.book_detail_tab_want_this_tvValue);
		tvTotalReading = (MocoTextView) findViewById(R.id.book_detail_tab_is_reading_tvValue);
		tvTotalHasRead = (MocoTextView) findViewById(R.id.book_detail_tab_has_read_tvValue);
		tvTotalComments = (MocoTextView) findViewById(R.id.book_detail_tab_comments_tvValue);

		btnTotalWant = findViewById(R.id.book_detail_new_btnTotalWant);
		btnTotalReads = findViewById(R.id.book_detail_new_btnTotalReads);
		btnTotalReviews = findViewById(R.id.book_detail_new_btnTotalReviews);

		tvTtalWant = (MocoTextView) findViewById(R.id.book_detail_new_tvTotalWant);
		tvTotalReads = (MocoTextView) findViewById(R.id.book_detail_new_tvTotalReads);
		tvTotalReviews = (MocoTextView) findViewById(R.id.book_detail_new_tvTotalReviews);

		vGetBook = findViewById(R.id.book_detail_vGetBook);
		tvGetBook = (MocoTextView) findViewById(R.id.book_detail_tvGetBook);

		vDonate = findViewById(R.id.book_detail_vDonate);
		tvDonate = (MocoTextView)findViewById(R.id.book_detail_tvDonate);

		btnAddToWishlist = findViewById(R.id.book_detail_btn_add_to_wishlist);
		btnAddToHistory = findViewById(R.id.book_detail_btn_add_to_history);

		panelExpired = findViewById(R.id.book_detail_panelExpired);
		tvExpired = (MocoTextView) findViewById(R.id.book_detail_tvExpiredIn);

		vPoint = findViewById(R.id.book_detail_vPoint);
		tvAvailableCopy = (MocoTextView) findViewById(R.id.book_detail_tvPoint);

		tvTotalCopy = (MocoTextView) findViewById(R.id.book_detail_tvTotalCopy);
		// numberFormat(1000000) formats as "1.000.000" in the German locale (9 characters) and is
		// shortened to "1.000 k".
		tvTotalCopy.setText(numberFormat(1000000));

		vDonators = findViewById(R.id.book_detail_vDonators);

		// Registers layout listeners now; the measured heights arrive only after the first layout
		// pass.
		getDimensions();
		relayoutView();

		// Touches on the rating bar go to onTouch, which opens the rate dialog or the login
		// screen.
		ratingBar.setOnTouchListener(this);

		tvRecBooks = (MocoTextView) findViewById(R.id.book_detail_new_recBooks);

		btnTotalWant.setOnClickListener(this);
		btnTotalReads.setOnClickListener(this);
		btnTotalReviews.setOnClickListener(this);

		// Review-origin pages open on the comments tab (index 3); all others open on the want tab
		// (index 0).
		if (fromWhere != FROM_REVIEW)
			app.setActiveTab(this, 0, activeIndicatorIds, tabValueIds, tabCaptionIds, inactiveIndicatorIds);
		else
			app.setActiveTab(this, 3, activeIndicatorIds, tabValueIds, tabCaptionIds, inactiveIndicatorIds);

		hlvRecommended = (HListView) findViewById(R.id.book_detail_new_hlistRecommendedBooks);
		hlvRecommended.setFocusable(false);
		// The adapter starts empty; getRecommendedBooks adds items when its response arrives.
		recBookAdapter = new BookAdapter(mContext, R.layout.book_item_xlarge_no_title, BookFragment.RECOMMENDED_BOOKS, 3);
		recBookAdapter.setRescale(false);
		hlvRecommended.setAdapter(recBookAdapter);
		hlvRecommended.setOnItemClickListener(this);

		vAudio = findViewById(R.id.book_detail_vAudio);
		vBuku = findViewById(R.id.book_detail_vBuku);

		seekbar = (SeekBar) findViewById(R.id.book_detail_seekBar);
		vMediaPlayer = findViewById(R.id.book_detail_vMediaPlayer);

		tvPlayAudio = (MocoTextView)findViewById(R.id.book_detail_tvPlayAudio);

		tvTitleAudio = (MocoTextView)findViewById(R.id.book_detail_tvTitleAudio);

		ibPlay = (ImageButton)findViewById(R.id.book_detail_ibPlay);
		ibPause = (ImageButton)findViewById(R.id.book_detail_ibPause);
		ibFastForward = (ImageButton)findViewById(R.id.book_detail_ibFastForward);
		ibFastRewind = (ImageButton)findViewById(R.id.book_detail_ibFastRewind);
		tvTimePlay = (MocoTextView)findViewById(R.id.book_detail_tvTimePlay);
		tvDuration = (MocoTextView)findViewById(R.id.book_detail_tvDuration);

		vToolBar = findViewById(R.id.book_detail_toolbar);
		vFooter = findViewById(R.id.book_detail_footer);
		vBlackAudio = findViewById(R.id.book_detail_vBlackAudio);

		tvTitleToolbar = (MocoTextView)findViewById(R.id.book_detail_tvTitleToolbar);
	}

	@Override
	public void onClick(View v) {
		// The borrowers and queue lists need a logged-in user, while the reviews list opens
		// without login.
		switch (v.getId()) {
			case R.id.book_detail_new_btnTotalReads:
				if (app.isLoggedIn()) {
					Intent i = new Intent(mContext, UserActionActivity.class);
					Bundle b = new Bundle();
					b.putInt(UserActionFragment.BUNDLE_PARAM_LOAD_WHAT, UserActionFragment.LOAD_USER_BORROW_THIS);
					b.putLong("key", bookItem.getBook().getId());
					i.putExtra("data", b);
					startActivity(i);
				} else {
					loginFirst();
				}
				break;
				case R.id.book_detail_new_btnTotalReviews:
					Intent i = new Intent(mContext, ReviewActivity.class);
					Bundle b = new Bundle();
					b.putLong("bookid", bookItem.getBook().getId());
					i.putExtra("data", b);
					startActivity(i);
					break;
				case R.id.book_detail_new_btnTotalWant:
					if (app.isLoggedIn()) {
						i = new Intent(mContext, UserActionActivity.class);
						b = new Bundle();
						b.putInt(UserActionFragment.BUNDLE_PARAM_LOAD_WHAT, UserActionFragment.LOAD_USER_QUEUE_THIS);
						b.putLong("key", bookItem.getBook().getId());
						i.putExtra("data", b);
						startActivity(i);
					} else {
						loginFirst();
					}
					break;
			default:
				break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the highlighted tab in step with the pager position, using the same indexes as the
		// tab arrays.
		app.setActiveTab(this, position, activeIndicatorIds, tabValueIds, tabCaptionIds, inactiveIndicatorIds);
	}

	/**
	 * Stops audio first. A page opened from a deep link goes to the home screen, other launches
	 * just finish. The seek bar reset and callback removal still run, because finish does not
	 * return early from this method.
	 */
	public void back(View v) {
		if(mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}

		if(getIntent().getAction() != null){
			if(getIntent().getAction().equals(Intent.ACTION_VIEW)){
				app.goHome(this);
			}else
				finish();
		}else
			finish();
		seekbar.setProgress(0);
		myHandler.removeCallbacks(UpdateSeekBarTime);
	}

	@Override
	public void onBackPressed() {
		// The update loop is removed before super.onBackPressed closes the activity, so it stops
		// reading the player.
		seekbar.setProgress(0);
		myHandler.removeCallbacks(UpdateSeekBarTime);
		super.onBackPressed();

		if(mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	/**
	 * Records the share event, then hands the profile URL and title to the app's generic share
	 * helper.
	 */
	public void share(View view) {
		app.reportEvent("Book", "Share", bookItem.getBook().getTitle(), 0);
		app.shareLinkOrText(mContext, bookItem.getBook().getUrlProfile(), bookItem.getBook().getTitle());
	}

	public void recommendBook(View view){
		Intent intent = new Intent(mContext, SendThingToFriends.class);
		intent.putExtra(SendThingToFriends.BUNDLE_PARAMS_SEND_WHAT, SendThingToFriends.SEND_BOOK_RECOMMENDATION);
		intent.putExtra(SendThingToFriends.BUNDLE_PARAMS_BOOK_ITEM, bookItem);
		startActivity(intent);
	}

	void shareToGooglePlus(){
	}

	void shareToEmail(){
		app.reportEvent("Book", "Share Via Email", bookItem.getBook().getTitle(), 0);
		// A mailto URI with an empty address makes the chooser open mail apps with only the
		// subject and the profile link filled in.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
		intent.putExtra(Intent.EXTRA_SUBJECT, bookItem.getBook().getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(bookItem.getBook().getUrlProfile()));
		startActivity(Intent.createChooser(intent, "Send email"));
	}

	// share to twitter
	void loginToTwitter(){
		// The result comes back in onActivityResult under LOGIN_TWITTER.
		startActivityForResult(new Intent(mContext, TwitterActivity.class), LOGIN_TWITTER);
	}

	/**
	 * Shows an editable tweet text with the cover. On Share, the upload runs on a new thread
	 * because twitter4j's ImageUpload does network I/O. The image is the cover file from the image
	 * loader's disk cache, keyed by the cover URL, and the share is recorded after the upload
	 * returns.
	 */
	void shareBookToTwitter(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Share to Twitter");
		View v = LayoutInflater.from(mContext).inflate(R.layout.share_to_twitter_dialog, null);
		ImageView ivCover = (ImageView)v.findViewById(R.id.share_to_twitter_cover);
		ImageView ivImage = (ImageView)v.findViewById(R.id.share_to_twitter_image);
		ivImage.setVisibility(View.GONE);
		final MocoEditText tvText = (MocoEditText)v.findViewById(R.id.share_to_twitter_text);
		app.getUniversalImageLoader().displayImage(bookItem.getBook().getCover(), ivCover,
				app.getSimpleDisplayOption(AksaramayaApp.BOOK_COVER), app.getFirstAnimationDisplay());
		tvText.setText(getResources().getString(R.string.get_this_book) + bookItem.getBook().getUrlProfile() + " via @readerapp");
		builder.setPositiveButton(getResources().getString(R.string.share), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				app.reportEvent("Book", "Share Via Twitter", bookItem.getBook().getTitle(), 0);
				new Thread(){
					@Override
					public void run() {
						ImageUpload uploader = app.getImageUploader();
						try {
							uploader.upload(app.getUniversalImageLoader().getDiskCache().get(bookItem.getBook().getCover())
									, tvText.getText().toString());
							app.share("Book", String.valueOf(bookItem.getBook().getId()),
									AksaramayaApp.SHARE_TWITTER, null);
						} catch (TwitterException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
		builder.setView(v);
		builder.create().show();
	}

	// share to facebook
	boolean isLoggedInToFacebook(){
		return false;
	}

	void loginToFacebook(){
	}

	void shareToFacebook(){
	}

	/**
	 * RateDialog calls back into doRate, which forwards the chosen stars to rateBook.
	 */
	public void showRateDialog(View v) {
		RateDialog fragment = new RateDialog();
		fragment.show(getSupportFragmentManager(), "rate");
	}

	/**
	 * Posts the star rating for this book. On success it shows the server's text and calls getRate
	 * to refresh the shown average; a failure code shows an alert only if the activity is not
	 * finishing.
	 */
	public void rateBook(int rate) {
		Response.Listener<JSONObject> listener = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				ResponseParser parser = new ResponseParser(mContext, response);

				try {
					JSONObject meta = parser.getMeta();
					boolean status = meta.getInt("code") == API.RESPONSE.SUCCESS;
					if (status) {
						app.shortToast(parser.getDataString());

						getRate();
					} else {
						if (!isFinishing()) {

							app.showAlertDialog(mContext, BookDetail.this, 3,
									getResources().getString(R.string.failed), parser.getErrorMessageString(), "OK");

						}
					}
				} catch (JSONException e) {
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				app.log(this, error.toString());
				app.longToast("Problem adding rate, " + app.getVolleyError(error));
			}
		};
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("access_token", app.getToken());
			jsonParams.put("type", "Book");
			jsonParams.put("key", bookItem.getBook().getId());
			jsonParams.put("star_rating", rate);
			jsonParams.put("language", getResources().getString(R.string.language_param));
		} catch (JSONException e) {
		}
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, app.getBaseUrl() + API.RATE_ADD_POST,
				jsonParams, listener, errorListener);
		jsonObjectRequest.setTag("rate");
		app.log(this, jsonObjectRequest.getUrl());
		app.log(this, jsonParams.toString());
		app.getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * Reads the average rating as a double from "data". The step size is set to 0.1 so that a
	 * value such as 3.7 is drawn as-is and not snapped to a half star.
	 */
	private void getRate() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONObject meta = response.getJSONObject("meta");
					if (meta.getInt("code") == API.RESPONSE.SUCCESS) {
						double rate = response.getDouble("data");
						ratingBar.setStepSize(0.1f);
						ratingBar.setRating((float) rate);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		};
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(app.getBaseUrl() + API.RATE_GET_GET + "?access_token="
				+ app.getToken() + "&key=" + bookItem.getBook().getId() + "&type=book", null, listener,
				errorListener);
		app.getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * For the rating bar only ACTION_DOWN acts, so one tap opens one dialog. Returning false
	 * leaves the event to the view's own handling. Other views only have their DOWN and UP y
	 * positions recorded.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.book_detail_rating) {
			if (event.getAction() != MotionEvent.ACTION_DOWN)
				return false;
			if (app.isLoggedIn())
				showRateDialog(v);
			else
				loginFirst();
		} else {
			switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
					app.log(this, "CANCEL");
					break;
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
					break;
				default:
					break;
			}
		}

		return false;
	}

	float yStart, yEnd;

	/**
	 * Passes the fields the synopsis screen shows, both the author objects and the plain
	 * author-name string.
	 */
	public void showSynopsis(View v) {
		Intent intent = new Intent(this, SynopsisActivity.class);

		intent.putExtra("bookId", bookItem.getBook().getId());
		intent.putExtra("extension", bookItem.getBook().getExtension());
		intent.putExtra("title", bookItem.getBook().getTitle());
		intent.putExtra("desc", bookItem.getBook().getDescription());
		intent.putExtra("coverUrl", bookItem.getBook().getCover());
		intent.putExtra("authors", bookItem.getAuthors());
		intent.putExtra("authorNames", bookItem.getBook().getAuthors());

		app.reportEvent("Book", "Show Synopsis", bookItem.getBook().getTitle(), 0);
		startActivity(intent);
	}

	/**
	 * Needs login. On success it disables the wishlist button and sets RESULT_OK for the caller. A
	 * timeout calls this method again with a new progress dialog and request, with no limit on
	 * retries.
	 */
	public void addToWishlist(View v) {
		if (app.isLoggedIn()) {
			String temp = getResources().getString(R.string.add_book_in_wishlist);

			final ProgressFragment fragment = ProgressFragment.newInstance(temp);
			fragment.show(getSupportFragmentManager(), "add-wishlist");

			JSONObject jsonParams = new JSONObject();
			try {
				jsonParams.put("access_token", app.getSharedPreferences().getString(Constant.ACCESS_TOKEN, ""));
				jsonParams.put("book_id", bookItem.getBook().getId());
			} catch (JSONException e2) {
			}

			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					fragment.dismiss();

					JSONObject meta;
					try {
						meta = response.getJSONObject("meta");

						if (meta.getInt("code") == API.RESPONSE.SUCCESS) {
							String data = response.getString("data");

							app.shortToast(data);
							app.reportEvent("Book", "Save As Wishlist", bookItem.getBook().getTitle(), 0);

							setResult(RESULT_OK);
							setAddToWantlistActive(false);

						} else
							app.shortToast(meta.getString(API.RESPONSE.ERROR_MESSAGE));

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					fragment.dismiss();
					if (error instanceof TimeoutError) {
						addToWishlist(btnAddToWishlist);

					} else
						app.longToast(getResources().getString(R.string.problem_add_book_in_wishlist)
								+ app.getVolleyError(error));
				}
			};

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST,
					app.getBaseUrl() + API.WISHLIST_ADD_POST, jsonParams, listener, errorListener);
			jsonObjectRequest.setTag("add-wishlist");

			app.getRequestQueue().add(jsonObjectRequest);

		} else {
			loginFirst();
		}
	}

	/**
	 * The same flag drives the icon, the caption colour and clickability, so a disabled button
	 * also looks inactive.
	 */
	void setAddToWantlistActive(boolean value) {
		ImageView ivIcon = (ImageView) findViewById(R.id.book_detail_btn_add_to_wishlist_icon);
		MocoTextView tvCaption = (MocoTextView) findViewById(R.id.book_detail_btn_add_to_wishlist_text);

		if (value) {
			ivIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_to_want_list_active__50));
			tvCaption.setTextColor(getResources().getColor(R.color.black));
		} else {
			ivIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_to_want_list_inactive_52));
			tvCaption.setTextColor(getResources().getColor(R.color.deactive));
		}

		btnAddToWishlist.setClickable(value);
		btnAddToWishlist.setEnabled(value);
	}

	/**
	 * Like addToWishlist but without a login check. A timeout retries by calling the method again.
	 */
	public void addToHistory(View v) {
		final ProgressFragment fragment = ProgressFragment.newInstance("Adding to history");
		fragment.show(getSupportFragmentManager(), "add-history");

		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("access_token", app.getToken());
			jsonParams.put("book_id", bookItem.getBook().getId());
		} catch (JSONException e2) {
		}

		Listener<JSONObject> listener = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				fragment.dismiss();

				JSONObject meta;
				try {
					meta = response.getJSONObject("meta");

					if (meta.getInt("code") == API.RESPONSE.SUCCESS) {
						app.reportEvent("Book", "Save In History", bookItem.getBook().getTitle(), 0);
						app.shortToast(response.getString("data"));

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

		Response.ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				fragment.dismiss();
				if (error instanceof TimeoutError) {
					addToHistory(btnAddToHistory);

				} else
					app.longToast("Problem adding book to history, " + app.getVolleyError(error));
			}
		};

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, API.BOOK_ADD_HISTORY_POST, jsonParams,
				listener, errorListener);
		jsonObjectRequest.setTag("add-history");
		app.getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * Sends one of the four acquisition requests for the shown book. A success shows a
	 * stored-in-library dialog, disables the wishlist button and calls isThisMyBook(true), which
	 * refreshes ownership and then starts the download. Error codes lead into the password,
	 * borrow-confirmation or verification dialogs, which call this method again.
	 */
	public void addToCollection(final int whichWay) {
		String url = "";

		String temp = "";
		// The progress label follows the media type for borrowing: mp4 means video, mp3 means
		// audio, anything else means book.
		if (whichWay == ADD_TO_COLLECTION_BORROW) {
			if (bookItem.getBook().getExtension().endsWith("mp4"))
				temp = getResources().getString(R.string.borrow_video);
			else if (bookItem.getBook().getExtension().endsWith("mp3"))
				temp = getResources().getString(R.string.borrow_audio);
			else
				temp = getResources().getString(R.string.borrow_books);
		} else if (whichWay == ADD_TO_COLLECTION_BUY)
			temp = "Buy book";
		else if (whichWay == ADD_TO_COLLECTION_RENT)
			temp = "Rent book";
		else if (whichWay == ADD_TO_COLLECTION_DOWNLOAD)
			temp = getResources().getString(R.string.download);

		final ProgressFragment progress = ProgressFragment.newInstance(temp);
		progress.show(getSupportFragmentManager(), "add-book");

		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put(Constant.ACCESS_TOKEN, app.getSharedPreferences().getString(Constant.ACCESS_TOKEN, ""));
			jsonParams.put("book_id", bookItem.getBook().getId());

			// Rent adds the pricing id. Borrow adds the chosen library and, after the user
			// confirmed once, confirm=1. Buy and download add nothing extra.
			if (whichWay == ADD_TO_COLLECTION_BUY) {

			} else if (whichWay == ADD_TO_COLLECTION_RENT) {
				jsonParams.put("price_id", bookItem.getPricing().getId());
			} else if (whichWay == ADD_TO_COLLECTION_BORROW) {
				jsonParams.put("library_id", elibrary.getLibrary().getId());

				if (confirmBorrow) {
					jsonParams.put("confirm", 1);
				}

			} else if (whichWay == ADD_TO_COLLECTION_DOWNLOAD) {

			} else
				return;

			// A password entered after a request_password or invalid_password error is sent with
			// the retry.
			if (passwordBuy != null)
				jsonParams.put("password", passwordBuy);

			jsonParams.put("language", getString(R.string.language_param));

		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		Listener<JSONObject> listener = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());
				progress.dismiss();
				JSONObject meta;
				try {
					meta = response.getJSONObject(API.RESPONSE.META);

					// A non-null passwordBuy at this point was accepted, so it is cleared and
					// later purchases will prompt again.
					if (meta.getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS) {
						passwordBuy = null;
						SucceedDialogFragment fragment = new SucceedDialogFragment();
						Bundle b = new Bundle();
						b.putString(SucceedDialogFragment.TITLE, getResources().getString(R.string.succes));
						if (bookItem.getBook().getExtension().endsWith("mp4"))
							b.putString("message",
									getResources().getString(R.string.this_video_will_be_stored));
						else if (bookItem.getBook().getExtension().endsWith("mp3"))
							b.putString("message",
									getResources().getString(R.string.this_audio_will_be_stored));
						else
							b.putString("message",
									getResources().getString(R.string.this_book_will_be_stored));

						fragment.setArguments(b);
						fragment.show(getSupportFragmentManager(), "Berhasil");

						setResult(RESULT_OK);
						setAddToWantlistActive(false);
						setAddToHistoryActive(false);

						if (whichWay == ADD_TO_COLLECTION_BORROW)
							app.reportEvent("Book", "Borrow", bookItem.getBook().getTitle(), 0);
						else if (whichWay == ADD_TO_COLLECTION_BUY)
							app.reportEvent("Book", "Buy", bookItem.getBook().getTitle(), 0);
						else if (whichWay == ADD_TO_COLLECTION_RENT)
							app.reportEvent("Book", "Rent", bookItem.getBook().getTitle(), 0);
						else
							app.reportEvent("Book", "Download Free", bookItem.getBook().getTitle(), 0);

						if (whichWay == ADD_TO_COLLECTION_BUY || whichWay == ADD_TO_COLLECTION_RENT) {
							app.reportScreen("Book.Paid." + bookItem.getBook().getTitle());
						}

						tvGetBook.setText(getResources().getString(R.string.download));
						isThisMyBook(true);
					}

					else if (meta.getInt(API.RESPONSE.CODE) == API.RESPONSE.BAD_REQUEST) {

						app.log(this, response.toString());
						if (whichWay == ADD_TO_COLLECTION_BUY || whichWay == ADD_TO_COLLECTION_RENT) {
							if (meta.has("error_code")) {

								String errorCode = meta.getString("error_code");
								if (errorCode.equalsIgnoreCase("request_password")
										|| errorCode.equalsIgnoreCase("invalid_password")) {
									showInputPassword(whichWay);
								} else
									app.shortToast(meta.getString(API.RESPONSE.ERROR_MESSAGE));
							} else
								app.shortToast(meta.getString(API.RESPONSE.ERROR_MESSAGE));
						} else { // ADD_TO_COLLECTION_BORROW, download

							if (meta.has("error_code")) {
								String errorCode = meta.getString("error_code");
								if (errorCode.equalsIgnoreCase("request_confirm")) {
									new ConfirmBorrow().show(getSupportFragmentManager(), "confirm-borrow");
								} else if (errorCode.equalsIgnoreCase("unverified")){
									verification(meta.getString(API.RESPONSE.ERROR_MESSAGE));
								}
							} else {

								if (meta.optJSONArray(API.RESPONSE.ERROR_MESSAGE) != null) {
									String message = meta.getJSONArray(API.RESPONSE.ERROR_MESSAGE).getString(0);
									app.shortToast(message);
								} else if (meta.getInt("code") == 400) {
									alertDialog(meta.getString(API.RESPONSE.ERROR_MESSAGE));
								}
							}

						}
					} else if (meta.getInt(API.RESPONSE.CODE) == 500
							) {
						app.shortToast(meta.getString("error_message"));
					}else{
						app.shortToast(meta.getJSONArray(API.RESPONSE.ERROR_MESSAGE).getString(0));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		// On a network error it lowers the shown borrow count by one, raises the queue count by
		// one when the statistic reports a queue, and then shows the error.
		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				bookItem.getStatistic().setTotalBorrow(bookItem.getStatistic().getTotalBorrow() - 1);
				tvTotalReads.setText(String.valueOf(bookItem.getStatistic().getTotalBorrow()));

				if (bookItem.getStatistic().isHasQueue()) {
					bookItem.getStatistic().setTotalQueues(bookItem.getStatistic().getTotalQueues() + 1);
					tvTtalWant.setText(String.valueOf(bookItem.getStatistic().getTotalQueues()));
				}

				progress.dismiss();

				error.printStackTrace();

				app.longToast(getResources().getString(R.string.problem_adding_book_to_collection)
						+ app.getVolleyError(error));
			}
		};

		// Only borrowing goes through changeToV3; the other ways use their endpoint paths
		// unchanged.
		if (whichWay == ADD_TO_COLLECTION_BORROW)
			url = app.getBaseUrl()+app.changeToV3(API.BOOK_BORROW_BOOK_POST);
		else if (whichWay == ADD_TO_COLLECTION_BUY)
			url = app.getBaseUrl()+API.BOOK_BUY_POST;
		else if (whichWay == ADD_TO_COLLECTION_RENT)
			url = app.getBaseUrl()+API.BOOK_RENT_POST;
		else if (whichWay == ADD_TO_COLLECTION_DOWNLOAD)
			url = app.getBaseUrl()+API.BOOK_DOWNLOAD_FREE_POST;



		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, jsonParams, listener,
				errorListener);
		jsonObjectRequest.setTag("add-book");
		app.log(this, jsonObjectRequest.getUrl());
		app.getRequestQueue().add(jsonObjectRequest);
	}

	private void alertDialog(String title){
		Bundle bundle = new Bundle();
		bundle.putString("message", title);
		DialogWarning dialogFragment = new DialogWarning();
		dialogFragment.setArguments(bundle);
		dialogFragment.show(getSupportFragmentManager(), "Alert-dialog-warning");
	}

	private void verification(String title){
		Bundle bundle = new Bundle();
		bundle.putString(VerificationDialog.MESSAGE, title);
		VerificationDialog verificationDialog = new VerificationDialog();
		verificationDialog.setArguments(bundle);
		verificationDialog.show(getSupportFragmentManager(), "verification-dialog");
	}

	/**
	 * The typed password is stored in passwordBuy before addToCollection runs again with the same
	 * whichWay, so the retry carries it.
	 */
	private void showInputPassword(final int whichWay) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.simple_input_text, null);
		final EditText etPassword = (EditText) view.findViewById(R.id.simple_input_text_input);

		builder.setTitle(getResources().getString(R.string.input_your_password));
		builder.setView(view);
		builder.setPositiveButton(getResources().getString(R.string.continues), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				passwordBuy = etPassword.getText().toString();
				addToCollection(whichWay);
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), null);
		builder.show();
	}

	/**
	 * Asks the server whether the user owns the book. "has_book" may come as a string or a
	 * boolean, and both reads treat "true" as owned. When owned, it stores an Item with the file
	 * path, pass, security version and optional library id, and sets the collection status. An mp3
	 * file that is already on the device opens at once; other files get a read or download label.
	 * fromDownload chains into downloadBook. A timeout retries with the same flag.
	 */
	public void isThisMyBook(final boolean fromDownload) {
		Listener<JSONObject> listener = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				JSONObject meta;
				try {
					meta = response.getJSONObject(API.RESPONSE.META);
					if (meta.getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS) {
						JSONObject data = response.getJSONObject(API.RESPONSE.DATA);
						boolean hasBook = data.getString("has_book").equalsIgnoreCase("true") || data.getBoolean("has_book");
						if (hasBook) {
							String out = Parse.getString(data, "out");
							String pass = Parse.getString(data, "pass");
							int securityVersion = Parse.getInt(data, "security_version");

							Item item = new Item();
							item.setOut(out);
							item.setPass(pass);
							item.setSecurityVersion(securityVersion);
							if (data.has("library_id")) {
								item.setLibraryId(data.optInt("library_id"));
							}
							bookItem.setItem(item);

							bookStatus = STATUS_COLLECTION;

							app.log(this, item.getOut());
							app.log(this, "Book : " + bookItem.getBook().toString());
							app.log(this, "Extension : " + bookItem.getBook().getExtension());

							if (app.isAlreadyDownloaded(item.getOut())) {

								if (bookItem.getBook().getExtension() != null && bookItem.getBook().getExtension().endsWith("mp3")) {
									vBuku.setVisibility(View.VISIBLE);
									vAudio.setVisibility(View.VISIBLE);
									vMediaPlayer.setVisibility(View.VISIBLE);
									tvPlayAudio.setVisibility(View.GONE);
									vGetBook.setVisibility(View.GONE);
									app.openBook(BookDetail.this, bookItem.getItem().getLibraryId(), app
											.getActiveUser().getId(),
											bookItem.getBook().getId(), bookItem.getBook()
											.getTitle(), bookItem.getItem().getOut(), bookItem.getBook()
											.getCover(), bookItem.getBook().getExtension(), bookItem.getItem()
											.getSecurityVersion(), bookItem.getItem().getPass(), bookItem.getAuthors(),
											bookItem.getBook().getUrlProfile()
									);
								} else {
									vBuku.setVisibility(View.VISIBLE);
									vAudio.setVisibility(View.GONE);
									vMediaPlayer.setVisibility(View.GONE);
									tvPlayAudio.setVisibility(View.GONE);
									tvGetBook.setText(getResources().getString(R.string.read));
								}

								vGetBook.setBackgroundResource(R.drawable.selector_green_button);
							} else {
								if (bookItem.getBook().getExtension() != null && bookItem.getBook().getExtension().endsWith("mp3")) {
									vBuku.setVisibility(View.VISIBLE);
									vAudio.setVisibility(View.VISIBLE);
									vMediaPlayer.setVisibility(View.GONE);
									tvPlayAudio.setVisibility(View.VISIBLE);
								} else {
									vBuku.setVisibility(View.VISIBLE);
									vAudio.setVisibility(View.GONE);
									vMediaPlayer.setVisibility(View.GONE);
									tvPlayAudio.setVisibility(View.GONE);
								}
								tvGetBook.setText(getResources().getString(R.string.download));
							}
						} else{
							bookStatus = STATUS_NOT_COLLECTION;
						}
						if (fromDownload) {
							downloadBook();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error instanceof TimeoutError) {
					isThisMyBook(fromDownload);
				}
			}
		};

		// The language string resource is appended right after the book id, with no separator
		// added here.
		final String url = app.getBaseUrl() + API.BOOKS_HAS_BOOK_GET + "?access_token="
				+ app.getSharedPreferences().getString("access_token", "") + "&book_id=" + bookItem.getBook().getId()
				+ getResources().getString(R.string.language);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, listener, errorListener);
		jsonObjectRequest.setTag("is-this-my-book");

		app.log(this, jsonObjectRequest.getUrl());
		app.getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * Does nothing if the file is already downloaded. For security version 4, the name between the
	 * last "/" and ".mdrm" is turned into a .zip name that is only logged; for example
	 * "x/abc.mdrm" becomes "abc.zip". Other versions must end in .zip, .pdf or .epub. Those
	 * disable the get button until the receiver reports completion or failure; any other path only
	 * shows a toast.
	 */
	private void downloadBook() {
		if (!app.isAlreadyDownloaded(bookItem.getItem().getOut())) {

			if (bookItem.getItem().getSecurityVersion() == 4) {
				String title = bookItem.getItem().getOut();
				int startIndex = title.lastIndexOf("/") + 1;
				int endIndex = title.lastIndexOf(".mdrm") + 5;

				title = title.substring(startIndex, endIndex).replace(".mdrm", ".zip");

				Intent intent = new Intent(mContext, DownloadService.class);

				intent.putExtra("title", bookItem.getBook().getTitle());
				intent.putExtra("out", bookItem.getItem().getOut());
				intent.putExtra("bookId", bookItem.getBook().getId());

				app.log(this, "download " + title);
				startService(intent);
			} else if (bookItem.getItem().getOut().endsWith(".zip") || bookItem.getItem().getOut().endsWith(".pdf")
					|| bookItem.getItem().getOut().endsWith(".epub")) {
				vGetBook.setEnabled(false);
				vGetBook.setClickable(false);
				Intent intent = new Intent(mContext, DownloadService.class);

				intent.putExtra("title", bookItem.getBook().getTitle());
				intent.putExtra("out", bookItem.getItem().getOut());
				intent.putExtra("bookId", bookItem.getBook().getId());
				app.log(this, "download " + bookItem.getItem().getOut());
				startService(intent);
			} else {
				app.shortToast(getResources().getString(R.string.link_is_no_valid));
			}

		}
	}

	/**
	 * Main action of the get button. Without login it opens the login screen. An owned item plays,
	 * opens or downloads depending on type and download state. An unowned item outside library
	 * mode opens the library choice.
	 */
	public void getBook(View v) {
		if (app.isLoggedIn()) {
			if (bookStatus == STATUS_COLLECTION) {
				if (bookItem.getBook().getExtension().endsWith("mp4") || bookItem.getBook().getExtension().endsWith("mp3")) {
					if (app.isAlreadyDownloaded(bookItem.getItem().getOut())) {
						vGetBook.setVisibility(View.GONE);
					} else {
						downloadBook();
					}
				} else {
					if (app.isAlreadyDownloaded(bookItem.getItem().getOut())) {

						if (bookItem.getBook().getExtension().contains("epub"))
							app.openBook(this, bookItem.getItem().getLibraryId(), app.getActiveUser().getId(), bookItem
							.getBook().getId(), bookItem.getBook().getTitle(), bookItem.getItem().getOut(),
							bookItem.getBook().getCover(), bookItem.getBook().getExtension(), bookItem.getItem()
							.getSecurityVersion(), bookItem.getItem().getPass(), bookItem.getAuthors(),
							bookItem.getBook().getUrlProfile()
							);
						else
							app.openBook(this, bookItem.getItem().getLibraryId(), app.getActiveUser().getId(), bookItem
							.getBook().getId(), bookItem.getBook().getTitle(), bookItem.getItem().getOut(),
							bookItem.getBook().getCover(), bookItem.getBook().getExtension(), bookItem.getItem()
							.getSecurityVersion(), bookItem.getItem().getPass(), bookItem.getAuthors(),
							bookItem.getBook().getUrlProfile()
							);
					} else
						downloadBook();
				}
			} else if (bookStatus == STATUS_NOT_COLLECTION) {
				// In library mode it chooses by membership: non-members get the sign-up alert,
				// expired members the extension dialog, and active members the copy-based choice.
				if (isEpustakaBook) {
					if (!isMember) // sign up
					{
						showNotMemberAlert();
					} else if (isMember && isExpired) // extend
					{
						onExtendsMembership();
					} else if (isMember && !isExpired) // borrow
					{
						// Borrows when the chosen library has copies. If only other libraries have
						// copies, the user chooses between queueing and another library; otherwise
						// the book is queued. For example, 0 copies here and 3 book-wide opens the
						// choice dialog.
						if (getAvailableCopy() > 0) {
							addToCollection(ADD_TO_COLLECTION_BORROW);
						} else if (bookItem.getBook().getAvailableCopy() > 0) // queue or other
															// library
						{
							new QueueOrChooseLibDialog().show(getSupportFragmentManager(), "queue-or-choose-lib");
						} else // queue
						{
							queueBook(libraryId, bookItem.getBook().getId());
						}
					}
				} else
					showLibraryChoice(); // choose epustaka
			}

		} else
			startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_REQUEST_CODE);
	}

	/**
	 * The PasswordDialog answer comes back through onConfirm with ACTION_EXTEND_MEMBERSHIP, which
	 * calls extendsMembership.
	 */
	void onExtendsMembership() {
		PasswordDialog dialog = new PasswordDialog();
		dialog.setListener(this);
		Bundle b = new Bundle();
		b.putString(PasswordDialog.TITLE, getResources().getString(R.string.extend_your_membership));
		b.putInt(PasswordDialog.ACTION, ACTION_EXTEND_MEMBERSHIP);
		dialog.setArguments(b);
		dialog.show(getSupportFragmentManager(), "signup");
	}

	/**
	 * Posts the password to extend membership in the chosen library. On success it marks the user
	 * as an active member and makes the same borrow, choose or queue decision as getBook;
	 * otherwise it shows a retry alert. Network errors are only printed.
	 */
	void extendsMembership(String password) {
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("access_token", app.getToken());
			jsonParams.put("password", password);
			jsonParams.put("library_id", elibrary.getLibrary().getId());
			jsonParams.put("language", getString(R.string.language_param));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, app.getBaseUrl()
				+ API.STUDENT_EXTEND_MEMBERSHIP_POST, jsonParams, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());

				ResponseParser parser = new ResponseParser(BookDetail.this, response);

				if (parser.getStatusCode() == API.RESPONSE.SUCCESS) {
					isMember = true;
					isExpired = false;

					if (getAvailableCopy() > 0) {
						addToCollection(ADD_TO_COLLECTION_BORROW);
					} else if (bookItem.getBook().getAvailableCopy() > 0) // queue
																			// or
																			// other
																			// library
					{
						new QueueOrChooseLibDialog().show(getSupportFragmentManager(), "queue-or-choose-lib");
					} else // queue
					{
						queueBook(libraryId, bookItem.getBook().getId());
					}
				} else {
					app.showAlertDialog(BookDetail.this, BookDetail.this, 0, getResources().getString(R.string.failed),
							parser.getErrorMessageString(), getResources().getString(R.string.try_again));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();

			}
		});
		app.getRequestQueue().add(jsonObjectRequest);
		app.log(this, jsonObjectRequest.toString());
	}

	public void getBookFromPustaka(View v) {
		showLibraryChoice();
	}

	/**
	 * The alert's action is ACTION_SIGNUP_MEMBER, so its button leads through onAlertDialogAction
	 * to onSignupRegular and the join password dialog.
	 */
	void showNotMemberAlert() {
		app.reportEvent("Book", "AddToCollection_NonMember", bookItem.getBook().getTitle(), 0);

		app.showAlertDialog(this, this, ACTION_SIGNUP_MEMBER, getResources()
				.getString(R.string.yet_a_member), getResources().getString(R.string.please_input_password), getResources()
				.getString(R.string.register_now));
	}

	/**
	 * BuyConfirmDialog receives the price and the whichWay value to use if the user confirms.
	 */
	void showConfirmation(int price, int whichWay) {
		BuyConfirmDialog dialog = new BuyConfirmDialog();

		Bundle b = new Bundle();
		b.putInt("whichWay", whichWay);
		b.putInt("price", price);
		dialog.setArguments(b);

		dialog.show(getSupportFragmentManager(), "confirm");
	}

	/**
	 * Runs when the download service reports this book. It acts only if the file now exists. Audio
	 * and video open at once through app.openBook, and mp3 also swaps the play hint for the
	 * in-page player. Books get a read label, and the button is re-enabled in every case.
	 */
	public void updateBookAfterDownload() {
		if (app.isAlreadyDownloaded(bookItem.getItem().getOut())) {
			if(popupSponsor != null){
				popupSponsor.afterDowload();
			}

			if (bookItem.getBook().getExtension().endsWith("mp4") || bookItem.getBook().getExtension().endsWith("mp3")) {
				app.openBook(BookDetail.this, bookItem.getItem().getLibraryId(), app.getActiveUser().getId(),
						bookItem.getBook().getId(), bookItem.getBook().getTitle(), bookItem.getItem().getOut(),
						bookItem.getBook().getCover(), bookItem.getBook().getExtension(), bookItem.getItem()
								.getSecurityVersion(), bookItem.getItem().getPass(), bookItem.getAuthors(),
						bookItem.getBook().getUrlProfile()
				);
				if (bookItem.getBook().getExtension().endsWith("mp3")) {
					tvPlayAudio.setVisibility(View.GONE);
					vMediaPlayer.setVisibility(View.VISIBLE);
				}
				vGetBook.setVisibility(View.GONE);
				tvGetBook.setText(getResources().getString(R.string.play));
			} else
				tvGetBook.setText(getResources().getString(R.string.read));

			vGetBook.setBackgroundResource(R.drawable.selector_green_button);
			vGetBook.setClickable(true);
			vGetBook.setEnabled(true);
			vGetBook.invalidate();
		}
	}

	/**
	 * progress is a fraction of 1: 0.427 is rounded to 43 and shown as "43 %". The button stays
	 * disabled while progress is shown.
	 */
	void updateBookProgressDownload(float progress) {

		vGetBook.setEnabled(false);
		vGetBook.setClickable(false);

		tvGetBook.setText(getResources().getString(R.string.wait) + " " + Math.round(progress * 100) + " %");
		vGetBook.invalidate();
	}

	/**
	 * ChooseLibrary receives the libraries offering this book, and its choice comes back in
	 * onActivityResult; with no libraries only a toast appears.
	 */
	void showLibraryChoice() {
		if (bookItem.getLibraries() != null && bookItem.getLibraries().size() > 0) {
			Intent i = new Intent(mContext, ChooseLibrary.class);
			i.putParcelableArrayListExtra("elibraries", bookItem.getLibraries());
			startActivityForResult(i, REQUEST_CHOOSE_LIBRARY);
		} else {
			app.shortToast(getResources().getString(R.string.no_epustaka_providing));
		}
	}

	/**
	 * Loads the full detail through the V3 endpoint with this activity as tag, so onDestroy can
	 * cancel it. The spinner hides after any response and also on error, but only timeouts show a
	 * toast.
	 */
	void detailBook() {
		progressBar.setVisibility(View.VISIBLE);

		Listener<JSONObject> listener = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());

				JSONObject meta;
				try {
					meta = response.getJSONObject(API.RESPONSE.META);

					if (meta.getInt(API.RESPONSE.CODE) == API.RESPONSE.SUCCESS) {
						JSONObject data = response.getJSONObject(API.RESPONSE.DATA);
						// The detail response may not include ownership data, so an Item already
						// set by isThisMyBook is kept when the parsed one is null.
						Item previousItem = bookItem.getItem();
						bookItem = BookItem.parse(data);
						if (bookItem.getItem() == null)
							bookItem.setItem(previousItem);
						// finalUpdateLayout runs before setContent; a JSON or null-pointer failure
						// inside either stops the rest of the update but still hides the spinner.
						finalUpdateLayout();
						try{
							if(bookItem.getDiscountPromotion() != null) {
								// The promotion dialog appears only when the promotion's value
								// text is non-empty.
								if(bookItem.getDiscountPromotion().getValue().length() > 0) {
									DiscountPromotionDialog dialog = new DiscountPromotionDialog();
									Bundle b = new Bundle();
									b.putString("value", bookItem.getDiscountPromotion().getValue());
									b.putString("background", bookItem.getDiscountPromotion().getBackground());
									b.putString("end", bookItem.getDiscountPromotion().getEnd());
									dialog.setArguments(b);
									dialog.show(getSupportFragmentManager(), "promo");
								}
							}
						}
						catch (NumberFormatException e){
							e.printStackTrace();
						}
						setContent();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (NullPointerException e){
					e.printStackTrace();
				}
				progressBar.setVisibility(View.GONE);
			}
		};

		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				progressBar.setVisibility(View.GONE);
				if (error instanceof TimeoutError)
				app.shortToast(getResources().getString(R.string.error_when_load_book_detail) + app.getVolleyError(error));
			}
		};
		app.log("BASE URL",app.getBaseUrl());
		app.log("BASE URL V3",app.changeToV3(app.getBaseUrl()));
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(app.getBaseUrl()+app.changeToV3(API.BOOKS_DETAIL_GET) + "?access_token="
				+ app.getToken() + "&client_id=" + app.getClientId() + "&book_id=" + bookItem.getBook().getId()
				+ getResources().getString(R.string.language), null, listener, errorListener);

		jsonObjectRequest.setTag(this);
		app.log(this, jsonObjectRequest.getUrl());
		app.getRequestQueue().add(jsonObjectRequest);

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onLastItem(int totalItem) {

	}

	@Override
	public void onUserAdapterAdd(int position) {

	}

	@Override
	public void onUserAdapterRemoved(int position) {

	}

	@Override
	public void onNetworkConnectionChanged(boolean isConnected) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onScrollDownReview() {

	}

	@Override
	public void onScrollUpReview() {

	}

	@Override
	public void onRefreshComments(int totalComments) {

	}

	/**
	 * Keeps the comments tab count in step with the review list's latest total.
	 */
	@Override
	public void onRefreshReviews(int totalReviews) {
		tvTotalComments.setText(String.valueOf(totalReviews));
	}

	@Override
	public void onAlertDialogAction(int action) {
		// Any alert whose action equals ACTION_SIGNUP_MEMBER (1) leads to the join dialog,
		// including the retry alerts that pass 1.
		if (action == ACTION_SIGNUP_MEMBER) {
			onSignupRegular();
		}
	}

	// **************************************************************************************************************
	// Sign up complex
	// **************************************************************************************************************

	void isMember(final boolean withAction) {

		Listener<JSONObject> listener = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				isMember = false;
				try {
					JSONObject meta = response.getJSONObject("meta");
					if (meta.getInt("code") == API.RESPONSE.SUCCESS) {
						isMember = response.getBoolean("data");

						if (withAction) {
							if (!isMember) // sign up
							{
								showNotMemberAlert();
							} else {
								isExpired();
							}
						} else {
							if (!isMember) {
								vGetBook.setBackgroundResource(R.color.deactive);
							} else // check expired only
							{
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

		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error instanceof TimeoutError)
					isMember(withAction);
				else
					app.longToast(app.getVolleyError(error));
			}
		};

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(app.getBaseUrl() + API.STUDENT_IS_MEMBER_GET
				+ "?access_token=" + app.getSharedPreferences().getString("access_token", "")
				+ "&library_id=" + libraryId + getResources().getString(R.string.language), null,
				listener, errorListener);

		app.getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * Defaults to not expired before parsing. A valid membership makes the same copy-based borrow,
	 * choose or queue decision as getBook; an expired one opens the extension dialog. Network
	 * errors are ignored.
	 */
	void isExpired() {

		Listener<JSONObject> listener = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				isExpired = false;
				try {
					JSONObject meta = response.getJSONObject("meta");
					if (meta.getInt("code") == API.RESPONSE.SUCCESS) {
						isExpired = response.getBoolean("data");

						if (!isExpired)
						{
							if (getAvailableCopy() > 0) {
								addToCollection(ADD_TO_COLLECTION_BORROW);
							} else if (bookItem.getBook().getAvailableCopy() > 0) // queue or other
																// library
							{
								new QueueOrChooseLibDialog().show(getSupportFragmentManager(), "queue-or-choose-lib");
							} else // queue
							{
								queueBook(libraryId, bookItem.getBook().getId());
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

		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		};

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(app.getBaseUrl() + API.STUDENT_IS_EXPIRED_GET
				+ "?access_token=" + app.getSharedPreferences().getString("access_token", "")
				+ "&library_id=" + libraryId + getResources().getString(R.string.language), null,
				listener, errorListener);

		app.log(this, jsonObjectRequest.getUrl());

		app.getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * Asks whether the chosen library is free to join and passes the answer to SignupMemberDialog
	 * as "isFree".
	 */
	void isFreeEpustaka() {
		final ProgressFragment progress = ProgressFragment.newInstance(getResources().getString(
				R.string.checking_epustaka));
		progress.show(getSupportFragmentManager(), "is-free");

		Listener<JSONObject> listener = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				progress.dismiss();
				JSONObject meta;
				try {
					meta = response.getJSONObject("meta");

					if (meta.getInt("code") == API.RESPONSE.SUCCESS) {
						boolean isFree = response.getBoolean("data");

						SignupMemberDialog dialog = new SignupMemberDialog();

						Bundle b = new Bundle();
						b.putBoolean("isFree", isFree);
						dialog.setArguments(b);

						dialog.show(getSupportFragmentManager(), "sign-up");

					} else {
						app.shortToast(meta.getString("error_message"));
					}
				} catch (JSONException e) {

				}
			}
		};

		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				progress.dismiss();
			}
		};

		final String url = app.getBaseUrl() + API.LIBRARY_IS_FREE_GET + "?client_id="
				+ app.getClientId() + "&library_id=" + elibrary.getLibrary().getId();
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, listener, errorListener);
		app.getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * Joins the library either with a unique code or, when that is null, with a password and
	 * libraryId. Volley's JsonObjectRequest sends a non-null JSON body as POST. On success the
	 * user is marked as an active member and borrowing starts at once; a timeout retries with the
	 * same arguments.
	 */
	void signUpMember(final String uniqueCode, final String password) {

		String temp = getResources().getString(R.string.register_epustaka);
		final ProgressFragment progress = ProgressFragment.newInstance(temp);
		progress.show(getSupportFragmentManager(), "sign-up");

		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("access_token", app.getSharedPreferences().getString("access_token", ""));
			if (uniqueCode != null) {
				jsonParams.put("unique_code", uniqueCode);
			} else {
				jsonParams.put("password", password);
				jsonParams.put("library_id", libraryId);
			}

			jsonParams.put("language", getResources().getString(R.string.language_param));
		} catch (JSONException e) {
			return;
		}

		Listener<JSONObject> listener = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				progress.dismiss();
				JSONObject meta;
				try {
					meta = response.getJSONObject("meta");

					if (meta.getInt("code") == API.RESPONSE.SUCCESS) {
						// The code path reports the library's membership charge as the event
						// value; the password path reports 0.
						if (uniqueCode == null)
							app.reportEvent("Library", "Joined", elibrary.getLibrary().getName(), 0);
						else {
							app.reportEvent("Library", "Joined", elibrary.getLibrary().getName(), elibrary.getConfig()
									.getMembershipCharge());
						}

						isMember = true;
						isExpired = false;

						addToCollection(ADD_TO_COLLECTION_BORROW);

					} else {
						app.showAlertDialog(mContext, BookDetail.this, 1, getResources().getString(R.string.failed),
								meta.getString("error_message"), getResources().getString(R.string.try_again));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				progress.dismiss();
				if (error instanceof TimeoutError)
					signUpMember(uniqueCode, password);
				else
					app.longToast(getResources().getString(R.string.wrong_message) + app.getVolleyError(error));
			}
		};

		final String url =app.getBaseUrl() + API.STUDENT_SIGN_UP_POST;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonParams, listener,
				errorListener);

		app.log(this, jsonObjectRequest.getUrl());
		app.getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * One author opens that author's page directly; several authors open a picker whose index maps
	 * back into the same list.
	 */
	public void showAuthors(View v) {
		if (bookItem.getAuthors() != null && bookItem.getAuthors().size() != 0) {
			if (bookItem.getAuthors().size() == 1) {
				Author author = bookItem.getAuthors().get(0);
				showAuthorPage(author);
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

	void showAuthorPage(Author author) {
		app.openAuthorDetail(mContext, author);
	}

	public void onSignupRegular() {
		PasswordDialog dialog = new PasswordDialog();
		dialog.setListener(this);
		Bundle b = new Bundle();
		b.putString(PasswordDialog.TITLE, getResources().getString(R.string.join_epustaka));
		b.putInt(PasswordDialog.ACTION, ACTION_SIGNUP_MEMBER);
		dialog.setArguments(b);
		dialog.show(getSupportFragmentManager(), "signup");
	}

	/**
	 * Updates the count belonging to the list that finished loading; other user types are ignored.
	 */
	@Override
	public void onDoneLoadingUser(int totalUser, int userType) {
		if (userType == UserActionFragment.LOAD_USER_WANT_THIS)
			tvTotalWant.setText(String.valueOf(totalUser));
		else if (userType == UserActionFragment.LOAD_USER_BORROW_THIS)
			tvTotalReads.setText(String.valueOf(totalUser));
		else if (userType == UserActionFragment.LOAD_USER_HAS_READ_THIS)
			tvTotalHasRead.setText(String.valueOf(totalUser));
	}

	@Override
	public void onOpenUser(User user) {
		Intent intent = new Intent(mContext, UserDetail.class);

		intent.putExtra("loadwhat", UserDetail.LOAD_USER);
		intent.putExtra("user", user);

		startActivity(intent);
	}

	public interface UserAdapterListener {
		void onUserAdapterAdd(int position);

		void onUserAdapterRemoved(int position);

		void onLoadMore();
	}

	/**
	 * Reads the screen height now and each panel's height after its first layout. Each listener
	 * removes itself after one call, using the API 16 name or the older deprecated one, so each
	 * height is read only once.
	 */
	void getDimensions() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenHeight = size.y;

		toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				toolbarHeight = toolbar.getHeight();
				if (Build.VERSION.SDK_INT >= 16)
					toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		panelInfo.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				panelInfoHeight = panelInfo.getHeight();
				if (Build.VERSION.SDK_INT >= 16)
					panelInfo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					panelInfo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		panelButton.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				panelButtonHeight = panelButton.getHeight();
				if (Build.VERSION.SDK_INT >= 16)
					panelButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					panelButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		panelButton2.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				panelButtonHeight2 = panelButton2.getHeight();
				if (Build.VERSION.SDK_INT >= 16)
					panelButton2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					panelButton2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		panelTabs.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				tabHeight = panelTabs.getHeight();
				if (Build.VERSION.SDK_INT >= 16)
					panelTabs.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					panelTabs.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	void setAddToHistoryActive(boolean value) {
	}

	/**
	 * Sets the action button after a detail load: owned items show play, read or download; unowned
	 * ones show borrow when copies are available, otherwise queue. For mp3 the play label is
	 * overwritten by the borrow or queue label set right after it.
	 */
	void finalUpdateLayout() {
		vGetBook.setClickable(true);
		vGetBook.setBackgroundResource(R.drawable.selector_base_button);

		btnAddToWishlist.setClickable(true);

		tvTtalWant.setText(String.valueOf(bookItem.getStatistic().getTotalQueues()));
		tvTotalReads.setText(String.valueOf(bookItem.getStatistic().getTotalBorrow()));
		tvTotalReviews.setText(String.valueOf(bookItem.getStatistic().getTotalReviews()));

		if (bookStatus == STATUS_COLLECTION) {

			// bookItem.getItem() must be non-null here, which holds once isThisMyBook has stored
			// an item or detailBook kept or parsed one.
			if (app.isAlreadyDownloaded(bookItem.getItem().getOut())) {

				if (bookItem.getBook().getExtension().endsWith("mp4") || bookItem.getBook().getExtension().endsWith("mp3"))
					tvGetBook.setText(getResources().getString(R.string.play));
				else
					tvGetBook.setText(getResources().getString(R.string.read));

				vGetBook.setBackgroundResource(R.drawable.selector_green_button);

			} else {
				tvGetBook.setText(getResources().getString(R.string.download));
			}

			setAddToWantlistActive(false);
			setAddToHistoryActive(false);

			hideGetFromEpustakaButton();

		} else {
			if (getAvailableCopy() > 0) {
				if (bookItem.getBook().getExtension().endsWith("mp3")) {
					vBuku.setVisibility(View.VISIBLE);
					vAudio.setVisibility(View.VISIBLE);
					vMediaPlayer.setVisibility(View.GONE);
					tvPlayAudio.setVisibility(View.VISIBLE);
					tvGetBook.setText(getResources().getString(R.string.play));
				} else {
					vBuku.setVisibility(View.VISIBLE);
					vAudio.setVisibility(View.GONE);
					vMediaPlayer.setVisibility(View.GONE);
					tvPlayAudio.setVisibility(View.GONE);
				}
				tvGetBook.setText(getResources().getString(R.string.borrow));
			} else
			{
				if (bookItem.getBook().getExtension().endsWith("mp3")) {
					vBuku.setVisibility(View.VISIBLE);
					vAudio.setVisibility(View.VISIBLE);
					vMediaPlayer.setVisibility(View.GONE);
					tvPlayAudio.setVisibility(View.VISIBLE);
					tvGetBook.setText(getResources().getString(R.string.play));
				} else {
					vBuku.setVisibility(View.VISIBLE);
					vAudio.setVisibility(View.GONE);
					vMediaPlayer.setVisibility(View.GONE);
					tvPlayAudio.setVisibility(View.GONE);
				}
				tvGetBook.setText(getResources().getString(R.string.queue));
			}

			// Pages opened from the want or history shelf disable the wishlist button, because the
			// item is already listed there.
			if (fromWhere == FROM_SHELF_PAGE_WANT_TAB) {
				setAddToWantlistActive(false);
			} else if (fromWhere == FROM_SHELF_PAGE_HISTORY_TAB) {
				setAddToHistoryActive(false);
				setAddToWantlistActive(false);
			}

			if (bookItem.getLibraries() == null || bookItem.getLibraries().size() == 0)
				hideGetFromEpustakaButton();
		}

		// authors
		if (bookItem.getAuthors() != null && bookItem.getAuthors().size() > 0) {
			String[] authorsArray = new String[bookItem.getAuthors().size()];

			int i = 0;
			for (Author author : bookItem.getAuthors()) {
				authorsArray[i++] = author.getName();
			}

			String authors = Arrays.toString(authorsArray);
			tvAuthor.setText(authors.substring(1, authors.length() - 1));
			tvAuthor.setTextColor(getResources().getColor(R.color.blue));
		} else {
			tvAuthor.setTextColor(getResources().getColor(R.color.black));
		}
	}

	void hideGetFromEpustakaButton() {

	}

	@Override
	public void doRate(int rate) {
		rateBook(rate);
	}

	//
	// **************************************************************************************************************
	// Recommended
	// **************************************************************************************************************
	//
	void getRecommendedBooks() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				ResponseParser parser = new ResponseParser(mContext, response);
				JSONObject meta;
				try {
					meta = parser.getMeta();
					if (meta.getInt("code") == API.RESPONSE.SUCCESS) {
						tvRecBooks.setVisibility(View.VISIBLE);
						if (parser.getDataObject().has("Book")) {
							JSONArray array = parser.getDataObject().getJSONArray("Book");
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									BookItem item = new BookItem();
									Book book = Book.parse(array.getJSONObject(i));
									item.setBook(book);
									recBookAdapter.add(item);

								}
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {

			}
		};

		JsonObjectRequest request = new JsonObjectRequest(app.getBaseUrl()+ app.changeToV3(API.BOOKS_RECOMMENDED_SIMILAR) +
				"?access_token=" + app.getToken() + "&client_id="+app.getClientId()+"&per_page=" + app.PER_PAGE + "&book_id=" + bookItem.getBook().getId(),
				null, listener, error);
		app.log(this, request.getUrl());
		app.getRequestQueue().add(request);
	}

	/**
	 * Without login it opens the login screen instead of the donation screen.
	 */
	public void donate(View view) {
		if (app.isLoggedIn()) {
			Intent intent = new Intent(this, DonationAct.class);
			intent.putExtra("bookItem", bookItem);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, LOGIN_REQUEST_CODE);
		}
	}

	/**
	 * The menu resource depends on connectivity. Share needs no login, while recommend and report
	 * do.
	 */
	public void shareOrRecommend(View view) {
		PopupMenu popup = new PopupMenu(mContext, view);
		if(app.isConnReachable())
			popup.getMenuInflater().inflate(R.menu.book_item_menu, popup.getMenu());
		else
			popup.getMenuInflater().inflate(R.menu.book_item_menu_no_conn, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.book_item_menu_share:
						app.reportEvent("Book", "Share", bookItem.getBook().getTitle(), 0);
						app.shareLinkOrText(mContext, bookItem.getBook().getUrlProfile(), bookItem.getBook().getTitle());
						break;
					case R.id.book_item_menu_recommend:
						if (app.isLoggedIn()) {
							Intent intent = new Intent(mContext, SendThingToFriends.class);
							intent.putExtra(SendThingToFriends.BUNDLE_PARAMS_SEND_WHAT,
									SendThingToFriends.SEND_BOOK_RECOMMENDATION);
							intent.putExtra(SendThingToFriends.BUNDLE_PARAMS_BOOK_ITEM, bookItem);
							startActivity(intent);
						} else {
							loginFirst();
						}
						break;
					case R.id.book_item_menu_report:
						if (app.isLoggedIn()) {
							Intent intent = new Intent(BookDetail.this, ReportAct.class);
							intent.putExtra("id", bookItem.getBook().getId());
							intent.putExtra("type", "books");
							startActivity(intent);
						} else {
							loginFirst();
						}
						break;
					default:
						break;
				}
				return true;
			}
		});
		popup.show();
	}

	void loginFirst() {
		startActivityForResult(new Intent(this, LoginActivity.class), AksaramayaApp.LOGIN_REQUEST_CODE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		app.openBookDetail(mContext, recBookAdapter.getItem(position).getBook().getId(), recBookAdapter.getItem(position).getBook().getExtension(), false, FROM_LIBRARY_PAGE);
	}

	@Override
	public void onConfirmBorrow() {
		confirmBorrow = true;
		addToCollection(ADD_TO_COLLECTION_BORROW);
	}

	/**
	 * Handles the password entered for joining the epustaka or extending the membership.
	 */
	@Override
	public void onConfirm(int action, String password) {
		// signUpMember(null, password) uses its password-and-library branch.
		if (action == ACTION_SIGNUP_MEMBER) {
			signUpMember(null, password);
		} else if (action == ACTION_EXTEND_MEMBERSHIP) {
			extendsMembership(password);
		}
	}

	@Override
	public void onConfirmDialogOk(int action, long id, int libraryId) {
		// The id comes from the ConfirmDialogFragment bundle built in queueBook, where it holds
		// the book id.
		if (action == ACTION_QUEUE) {
			goQueue(id);
		}

	}

	/**
	 * Asks for queue confirmation. Only the action and book id go into the dialog's bundle, and
	 * the OK button reaches goQueue through onConfirmDialogOk.
	 */
	public void queueBook(int libId, long bookId) {
		ConfirmDialogFragment fragment = new ConfirmDialogFragment();
		Bundle b = new Bundle();
		b.putInt(ConfirmDialogFragment.ACTION, ACTION_QUEUE);
		b.putString(ConfirmDialogFragment.TITLE, getResources().getString(R.string.out_of_stock));
		b.putString(ConfirmDialogFragment.MESSAGE,
				getResources().getString(R.string.queue_confirmation) );
		b.putString(ConfirmDialogFragment.BTN_TEXT, getResources().getString(R.string.queue));
		b.putLong(ConfirmDialogFragment.ID, bookId);
		fragment.setArguments(b);
		fragment.show(getSupportFragmentManager(), "confirm-queue");
	}

	/**
	 * Raises the shown queue count by one before sending and lowers it again if the server answers
	 * with a non-success code or the request fails; 5 shows 6 and goes back to 5 on failure.
	 * Success shows a confirmation and sets RESULT_OK.
	 */
	public void goQueue(long bookId) {
		JSONObject params = new JSONObject();
		try {
			params.put("book_id", bookId);
			params.put("access_token", app.getToken());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, app.getBaseUrl() + API.QUEUE_ADD, params,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						app.log(this, response.toString());
						try {
							JSONObject meta = response.getJSONObject(API.RESPONSE.META);
							if (meta.getInt(API.RESPONSE.CODE) != API.RESPONSE.SUCCESS) {
								app.shortToast(meta.optString(API.RESPONSE.ERROR_MESSAGE));
								bookItem.getStatistic().setTotalQueues(bookItem.getStatistic().getTotalQueues() - 1);
								tvTtalWant.setText(String.valueOf(bookItem.getStatistic().getTotalQueues()));
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						SucceedDialogFragment fragment = new SucceedDialogFragment();
						Bundle b = new Bundle();
						b.putString(SucceedDialogFragment.TITLE, getResources().getString(R.string.succes));
						b.putString(SucceedDialogFragment.MESSAGE,
								getResources().getString(R.string.this_book_has_been_added_in_queue));
						fragment.setArguments(b);
						fragment.show(getSupportFragmentManager(), "succeed");

						setResult(RESULT_OK);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						app.shortToast(app.getVolleyError(error));
						error.printStackTrace();
						bookItem.getStatistic().setTotalQueues(bookItem.getStatistic().getTotalQueues() - 1);
						tvTtalWant.setText(String.valueOf(bookItem.getStatistic().getTotalQueues()));

					}
				});

		bookItem.getStatistic().setTotalQueues(bookItem.getStatistic().getTotalQueues() + 1);

		tvTtalWant.setText(String.valueOf(bookItem.getStatistic().getTotalQueues()));

		app.log(this, jsonObjectRequest.getUrl());
		app.getRequestQueue().add(jsonObjectRequest);

	}

	@Override
	public void onConfirmDialogCancel() {

	}

	@Override
	public void onChooseCancel() {

	}

	@Override
	public void onChooseQueue() {
		queueBook(libraryId, bookItem.getBook().getId());
	}

	@Override
	public void onChooseAnotherLibrary() {
		showLibraryChoice();
	}

	/**
	 * Follows or unfollows a user depending on the current followed flag. The add and remove icons
	 * of row itemposition are then set from userParam.isFollowed() as read when the answer or
	 * error arrives.
	 */
	public void follow(View view, final User userParam, final int itemposition) {
		String url;
		if (userParam.isFollowed()) {
			url = app.getBaseUrl() + API.USER_FOLLOWING_UNFOLLOW_POST;
		} else {
			url = app.getBaseUrl() + API.USER_FOLLOWING_FOLLOW_POST;
		}

		JSONObject params = new JSONObject();
		try {
			params.put("access_token", app.getSharedPreferences().getString("access_token", ""));
			params.put("recipient_type", "User");
			params.put("recipient_key", userParam.getId());
		} catch (JSONException e3) {
			e3.printStackTrace();
			return;
		}

		final Listener<JSONObject> listenerFollow = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				app.log(this, response.toString());

				ResponseParser parser = new ResponseParser(mContext, response);
				if (!parser.check()) {
					if (userParam.isFollowed()) {
						((ImageView) findViewById(ivAddIds[itemposition])).setVisibility(View.GONE);
						((ImageView) findViewById(ivRemoveIds[itemposition])).setVisibility(View.VISIBLE);
					} else {
						((ImageView) findViewById(ivAddIds[itemposition])).setVisibility(View.VISIBLE);
						((ImageView) findViewById(ivRemoveIds[itemposition])).setVisibility(View.GONE);
					}
				}

			}
		};

		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				app.log(this, error.toString());
				app.longToast(app.getVolleyError(error));
				if (userParam.isFollowed()) {
					((ImageView) findViewById(ivAddIds[itemposition])).setVisibility(View.GONE);
					((ImageView) findViewById(ivRemoveIds[itemposition])).setVisibility(View.VISIBLE);
				} else {
					((ImageView) findViewById(ivAddIds[itemposition])).setVisibility(View.VISIBLE);
					((ImageView) findViewById(ivRemoveIds[itemposition])).setVisibility(View.GONE);
				}
			}
		};

		jsonObjectRequest = new JsonObjectRequest(Method.POST, url, params, listenerFollow, errorListener);
		app.log(this, jsonObjectRequest.getUrl());
		app.log(this, params.toString());
		app.getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * In library mode it returns the available copies of the library whose id equals libraryId;
	 * when no library matches, or outside library mode, it returns the book-wide count.
	 */
	int getAvailableCopy() {
		if (isEpustakaBook) {
			for (ELibrary lib : bookItem.getLibraries()) {
				if (lib.getLibrary().getId() == libraryId)
					return lib.getLibrary().getAvailableCopy();
			}
		}
		return bookItem.getBook().getAvailableCopy();
	}

	/**
	 * German grouping puts dots every three digits, and lengths 9 to 11 cut the last group and add
	 * " k". For example, 1000000 becomes "1.000.000" and then "1.000 k", 12345678 becomes "12.345
	 * k", and 123456789 becomes "123.456 k". Shorter results such as "999.999", and longer ones,
	 * are returned unchanged.
	 */
	String numberFormat(double jumlah) {
		NumberFormat nf = NumberFormat.getInstance(Locale.GERMANY);
		String result = nf.format(jumlah);
		if (result.length() >= 8) {
			if (result.length() == 9) {
				result = result.substring(0, 5) + " k";
			} else if (result.length() == 10) {
				result = result.substring(0, 6) + " k";
			} else if (result.length() == 11) {
				result = result.substring(0, 7) + " k";
			}
		}
		return result;
	}


	@Override
	public void onClose() {
		app.showLandingPage(mContext);
	}

	/**
	 * Looks the file up by name in the app's files directory: it takes the parent of the getDir
	 * folder, appends "/files" and adds the last segment of path, so "/a/b/song.mp3" resolves to
	 * ".../files/song.mp3". The file is made readable by all and prepared synchronously. The
	 * metadata duration is only logged, and completion swaps the pause button back to play.
	 */
	public void playAudio(String path) {

		File parent = this.getDir("", MODE_PRIVATE);
		File file = new File(parent.toString().substring(0, parent.toString().lastIndexOf("/")) + "/files", path.substring(path.lastIndexOf("/")+1));
		file.setReadable(true, false);
		path = file.getPath();
		Uri uri = Uri.fromFile(new File(path));
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(path);
		String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

		app.log(this, "Durasi : " + duration);

		try {
			mediaPlayer = new MediaPlayer();
			seekbar.setClickable(false);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(getApplicationContext(), uri);
			mediaPlayer.prepare();

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					ibPause.setVisibility(View.GONE);
					ibPlay.setVisibility(View.VISIBLE);
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When playing, stop followed by prepare resets the track to the start in a prepared state.
	 * Otherwise it starts playback, reads the length and position and restarts the 100 ms update
	 * loop. The "%d : %d" format has no zero padding, so 125000 ms is shown as "2 : 5".
	 */
	public void play(View v){
		ibPlay.setVisibility(View.GONE);
		ibPause.setVisibility(View.VISIBLE);

		tvDuration.setText(String.format("%d : %d",
				TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
				TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
						TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));

		if (mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.stop();
				mediaPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			mediaPlayer.start();
			finalTime = mediaPlayer.getDuration();
			startTime = mediaPlayer.getCurrentPosition();

			tvDuration.setText(String.format("%d : %d",
					TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
					TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));

			seekbar.setMax((int) finalTime);
			seekbar.setProgress((int) startTime);
			myHandler.removeCallbacks(UpdateSeekBarTime);
			myHandler.postDelayed(UpdateSeekBarTime, 100);
		}

	}

	/**
	 * The update loop keeps running while paused, so the seek bar stays at the paused position.
	 */
	public void pause(View v){
		ibPlay.setVisibility(View.VISIBLE);
		ibPause.setVisibility(View.GONE);
		mediaPlayer.pause();
	}

	/**
	 * Seeks only when at least 5 seconds remain; at 60000 ms of a 62000 ms track, 65000 is past
	 * the end and nothing happens.
	 */
	public void forward(View v){
		app.log(this, "Forward : " + startTime + " - " + forwardTime + " - " + finalTime);
		// check if we can go forward at least 5 seconds
		if (((int) startTime + forwardTime) <= finalTime) {
			startTime = startTime + forwardTime;
			// seek to the exact second of the track
			mediaPlayer.seekTo((int) startTime);
		}
	}

	/**
	 * Needs strictly more than 5 seconds played; at exactly 5000 ms the result would be 0, so
	 * nothing happens.
	 */
	public void rewind(View v){
		// check if we can go back at least 5 seconds
		if (((int) startTime - backwardTime) > 0) {
			startTime = startTime - backwardTime;
			// seek to the exact second of the track
			mediaPlayer.seekTo((int) startTime);
		}
	}

	/**
	 * Copies the player position into startTime, the seek bar and the elapsed-time label every 100
	 * ms, and reschedules itself until removeCallbacks runs in play, back, onBackPressed or
	 * onDestroy. Play and pause buttons swap back only when the position exactly equals the track
	 * length.
	 */
	private Runnable UpdateSeekBarTime = new Runnable() {
		public void run() {
			//get current position
			startTime = mediaPlayer.getCurrentPosition();
			//set seekbar progress
			seekbar.setProgress((int) startTime);
			tvTimePlay.setText(String.format("%d : %d",
					TimeUnit.MILLISECONDS.toMinutes((long) startTime),
					TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));

			if (startTime == finalTime) {
				ibPlay.setVisibility(View.VISIBLE);
				ibPause.setVisibility(View.GONE);
			}

			//repeat yourself that again in 100 miliseconds
			myHandler.postDelayed(this, 100);
		}
	};

	/**
	 * Rows of the share chooser; each row click runs the share action for its position and then
	 * closes shareDialog if it is showing.
	 */
	private class ShareItemAdapter extends ArrayAdapter<ShareItem> {

		public ShareItemAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.share_adapter, null);

			// A new click listener is set on every bind, so a recycled row acts for its current
			// position and not for the one it was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 1 = facebook, 2 = twitter, 3 = email
					if (position == 1) {
						if (isLoggedInToFacebook())
							shareToFacebook();
						else {
							flagShareFacebook = true;
							loginToFacebook();
						}
					} else if (position == 2) {
						if (isLoggedInToTwitter())
							shareBookToTwitter();
						else
							loginToTwitter();
					} else if (position == 3) {
						shareToEmail();
					}

					if (shareDialog != null && shareDialog.isShowing())
						shareDialog.dismiss();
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

}
