/*
 * Application object that activities reach through getApplication() and use as a shared service
 * hub. It builds the single Volley queue and image loader, keeps the session, base URL, DLS
 * offline state and small flags in the "ipusnas" SharedPreferences, and shows dialogs and toasts.
 * The stored base URL decides the mode: when it equals API.DOMAIN_OFFLINE, isOffline() is true and
 * the client credentials come from the DLS given to setDLS. getBookFile names downloaded books per
 * stored e-mail; openBook unpacks or copies one on a background thread, then on the UI thread
 * reports the path and starts the matching reader or detail screen. Server dates are parsed in one
 * format and turned into relative or local display text.
 */
package mam.reader.ipusnas.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkError;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalvivio.core.app.MocoApp;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.BuildConfig;
import mam.reader.ipusnas.R;
import mam.reader.ipusnas.bookdetail.AudioDetail;
import mam.reader.ipusnas.bookdetail.BookDetail;
import mam.reader.ipusnas.bookdetail.VideoDetail;
import mam.reader.ipusnas.epustaka.EpustakaActivity;
import mam.reader.ipusnas.fragment.AlertDialogFragment;
import mam.reader.ipusnas.fragment.OptionDialogFragment;
import mam.reader.ipusnas.fragment.SucceedDialogFragment;
import mam.reader.ipusnas.fragment.SucceedDialogFragment2;
import mam.reader.ipusnas.kevinsawicki.timeago.TimeAgo;
import mam.reader.ipusnas.landingpage.LandingPageActivity;
import mam.reader.ipusnas.login.LoginActivity;
import mam.reader.ipusnas.model.author.Author;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.model.olcm.DLS;
import mam.reader.ipusnas.model.user.Profile;
import mam.reader.ipusnas.model.user.User;
import mam.reader.ipusnas.pdfreader.PDFReaderAct;
import mam.reader.ipusnas.reader.EpubReaderActivity;
import mam.reader.ipusnas.receiver.WifiBroadcastReceiver;
import mam.reader.ipusnas.user.UserDetail;
import mam.reader.ipusnas.util.Constant;
import mam.reader.ipusnas.util.Parse;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;

public class AksaramayaApp extends MocoApp {

	/**
	 * openBook uses this callback, when the activity implements it, to hand over the path of the
	 * readable file before any screen is started.
	 */
	public interface OnTaskCompletedListener {
		void onTaskCompleted(String result);
	}

	/**
	 * Image kinds for displayOption: USER_AVATAR gets the avatar drawable as placeholder, any
	 * other non-zero kind a light grey one, and kind 0 gets no placeholder.
	 */
	public static int BOOK_COVER = 1;
	public static int EPUSTAKA_LOGO = 2;
	public static int USER_AVATAR = 3;
	public static int USER_BADGE = 4;
	/**
	 * Bit positions in the "coach_marks_done" preference: 1 << 1, 1 << 2 and 1 << 3, i.e. the bits
	 * 2, 4 and 8.
	 */
	public static int COACH_MARK_BALANCE_TOPUP = 1;
	public static int COACH_MARK_EDIT_AVATAR = 2;
	public static int COACH_MARK_EDIT_PROFILE = 3;
	/**
	 * Request code of the LoginActivity that openBookDetail starts when nobody is signed in.
	 */
	public static int LOGIN_REQUEST_CODE = 888;
	public static int SHARE_TWITTER = 1;
	public static String MANUAL_TRANSFER = "03";
	public static String VIRTUAL_ACCOUNT = "04";
	// the app's own identity towards the API (a DLS server gives its own, see getClientId)
	static String CLIENT_ID = "ipusnas-android";
	static String CLIENT_SECRET = "ipusnas-android-secret";

	public final int APP_VERSION = BuildConfig.VERSION_CODE;
	public final int PER_PAGE = 20;
	public final int showHideToolbarInterval = 30;
	public final boolean showDLS = true;
	public boolean hasShownQRIntro, hasShownWifiDialog;

	/**
	 * getRequestQueue creates this lazily and reuses it for every later request.
	 */
	RequestQueue requestQueue;
	/**
	 * Set through setDLS; getClientId and getClientSecret read it only while isOffline() holds.
	 */
	DLS dls;
	boolean connReachable, closeDialog, closeTopBar;
	/**
	 * Image URIs that have already faded in once. HashSet.add returns false for a repeat, so each
	 * URI animates only on its first completed load while this object lives.
	 */
	Set<String> displayedImages = new HashSet<String>();

	/**
	 * Sets up the shared ImageLoader singleton. The default options are those of kind 0 (no
	 * placeholders), and the disk cache holds 50 * 1024 * 1024 = 52,428,800 bytes. This must run
	 * before getUniversalImageLoader() displays anything.
	 */
	@Override
	public void initiate(Context context) {
		super.initiate(context);
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(getSimpleDisplayOption(0)).diskCacheSize(50 * 1024 * 1024).build());
	}

	/**
	 * The tag is the text after the last dot, so a caller of class
	 * mam.reader.ipusnas.app.AksaramayaApp logs as "AksaramayaApp" and the string "Analytics"
	 * stays as it is; a null message prints as "null".
	 */
	public void log(Object caller, String message) {
		String tag = caller instanceof String ? (String) caller : caller.getClass().getName();
		Log.d(tag.substring(tag.lastIndexOf('.') + 1), String.valueOf(message));
	}

	// ---- network

	public RequestQueue getRequestQueue() {
		// Volley.newRequestQueue links the Apache HttpClient stack, which the platform no longer ships
		if (requestQueue == null) (requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()))).start();
		return requestQueue;
	}

	/**
	 * Prefers the server's own text: a response body parsed as JSON whose "meta" object has a
	 * non-empty "error_message". A body that is not JSON, or that lacks "meta", leaves the empty
	 * object, so the code falls back to a generic string: no_connection for a NetworkError or
	 * TimeoutError, error_occured for anything else.
	 */
	public String getVolleyError(VolleyError error) {
		if (error.networkResponse != null && error.networkResponse.data != null) {
			JSONObject meta = new JSONObject();
			try {
				meta = new JSONObject(new String(error.networkResponse.data)).getJSONObject("meta");
			} catch (JSONException e) {
				// not an API answer
			}
			if (meta.optString("error_message").length() > 0) return meta.optString("error_message");
		}
		return getString(error instanceof NetworkError || error instanceof TimeoutError ? R.string.no_connection : R.string.error_occured);
	}

	public String getBaseUrl() {
		// Null until setBaseUrl has run; signOut restores it after wiping the preferences.
		return getSharedPreferences().getString("base_url", null);
	}

	public void setBaseUrl(String baseUrl) {
		getSharedPreferences().edit().putString("base_url", baseUrl).apply();
	}

	public String changeToV3(String url) {
		// Replaces only the first occurrence of "v2" anywhere in the string; for example
		// ".../api/v2/books" becomes ".../api/v3/books".
		return url.replaceFirst("v2", "v3");
	}

	public boolean isConnReachable() {
		// Returns whatever setIsConnReachable last stored; nothing here probes the network itself.
		return connReachable;
	}

	public void setIsConnReachable(boolean reachable) {
		connReachable = reachable;
	}

	public void setConnectivityListener(WifiBroadcastReceiver.WifiReceiverListener listener) {
		// The listener goes into a static field of WifiBroadcastReceiver, so the whole process has
		// one listener and each call replaces the previous one.
		WifiBroadcastReceiver.wifiReceiverListener = listener;
	}

	// ---- session

	public SharedPreferences getSharedPreferences() {
		// Every setting this class stores (token, user, base URL, DLS texts, coach marks, Twitter
		// token) lives in this one file, so the clear() in signOut removes all of them.
		return getSharedPreferences("ipusnas", MODE_PRIVATE);
	}

	public String getClientId() {
		// An offline session that has no DLS set still sends the app's own credentials.
		return isOffline() && dls != null ? dls.getClientId() : CLIENT_ID;
	}

	public String getClientSecret() {
		return isOffline() && dls != null ? dls.getClientSecret() : CLIENT_SECRET;
	}

	/** Keeps the token of a sign-in answer; when the answer carries the "User" too, the user as well. */
	public void saveAccessToken(JSONObject data) {
		// Stored with apply(), so getToken sees the token at once while the disk write happens in
		// the background.
		getSharedPreferences().edit().putString(Constant.ACCESS_TOKEN, Parse.getString(data, Constant.ACCESS_TOKEN)).apply();
		// The stored user is updated only when the answer carries the user key; otherwise the
		// previous id, e-mail and name stay.
		if (data.has(Profile.USER)) saveUserData(Profile.parse(data));
	}

	public void saveUserData(Profile profile) {
		User user = profile.getUser();
		// A profile without a user leaves every stored user field untouched.
		if (user == null) return;
		SharedPreferences.Editor editor = getSharedPreferences().edit().putInt("user_id", user.getId())
				.putString(Constant.EMAIL, user.getUsername()).putString("name", user.getName());
		// This is written only in offline mode, so a later online sign-in, which rewrites user_id,
		// leaves the offline id as it was.
		if (isOffline()) editor.putInt("offline_user_id", user.getId());
		editor.apply();
	}

	public String getToken() {
		return getSharedPreferences().getString(Constant.ACCESS_TOKEN, "");
	}

	public boolean isLoggedIn() {
		// Being signed in means only that a non-empty token is stored; the server does not check
		// the token here.
		return getToken().length() > 0;
	}

	/** The signed-in user; signed out (the landing page's feed asks too), a user with id 0. */
	public User getActiveUser() {
		// Each call builds a new User from the preferences, so changes to the returned object are
		// not saved.
		User user = new User();
		user.setId(getSharedPreferences().getInt("user_id", 0));
		user.setUsername(getSharedPreferences().getString(Constant.EMAIL, ""));
		user.setName(getSharedPreferences().getString("name", ""));
		return user;
	}

	public int getOfflineUserId() {
		return getSharedPreferences().getInt("offline_user_id", 0);
	}

	public void signOut() {
		// The base URL is read before clear() and written back after it, so the chosen server, and
		// with it the offline mode, survives sign-out. commit() finishes the clear synchronously
		// before the URL is written again. The task flags drop every open screen, so Back cannot
		// return to a signed-in screen.
		String baseUrl = getBaseUrl();
		getSharedPreferences().edit().clear().commit();
		setBaseUrl(baseUrl);
		startActivity(new Intent(this, LandingPageActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static boolean isValidEmail(String email) {
		// Null is rejected before the pattern runs, because Pattern.matcher throws on null input.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	// ---- DLS (offline "luring" mode on a library's local server)

	public DLS getDLS() {
		return dls;
	}

	public void setDLS(DLS dls) {
		this.dls = dls;
		// Passing null clears the DLS in memory but leaves the stored FAQ and how-to texts as they
		// were.
		if (dls != null) getSharedPreferences().edit().putString("faq_dls", dls.getFaq()).putString("howto_dls", dls.getHowto()).apply();
	}

	public void saveLastDLSStatus() {
		getSharedPreferences().edit().putBoolean("last_login_offline", isOffline()).apply();
	}

	public boolean isOffline() {
		// Offline mode depends only on the stored base URL being exactly API.DOMAIN_OFFLINE, so
		// changing the base URL switches the mode and the credentials with it.
		return API.DOMAIN_OFFLINE.equals(getBaseUrl());
	}

	// ---- images

	public ImageLoader getUniversalImageLoader() {
		return ImageLoader.getInstance();
	}

	public DisplayImageOptions getSimpleDisplayOption(int type) {
		return displayOption(type, new SimpleBitmapDisplayer());
	}

	public DisplayImageOptions getCircleDisplayOption(int type) {
		return displayOption(type, new CircleBitmapDisplayer());
	}

	public DisplayImageOptions getRoundDisplayOption(int type) {
		return displayOption(type, new RoundedBitmapDisplayer(12));
	}

	/**
	 * Every kind caches in memory and on disk. USER_AVATAR shows the avatar while loading, for an
	 * empty URI and on failure. Other non-zero kinds show light grey while loading and for an
	 * empty URI, with no failure image. Kind 0 sets no placeholder at all.
	 */
	DisplayImageOptions displayOption(int type, BitmapDisplayer displayer) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.displayer(displayer);
		if (type == USER_AVATAR)
			builder.showImageOnLoading(R.drawable.avatar).showImageForEmptyUri(R.drawable.avatar).showImageOnFail(R.drawable.avatar);
		else if (type != 0)
			builder.showImageOnLoading(new ColorDrawable(Color.LTGRAY)).showImageForEmptyUri(new ColorDrawable(Color.LTGRAY));
		return builder.build();
	}

	/** Fades an image in the first time it is shown. */
	public ImageLoadingListener getFirstAnimationDisplay() {
		return new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A load that ends without a bitmap does not mark the URI, so a later successful
				// load of it still fades in once.
				if (loadedImage != null && displayedImages.add(imageUri)) FadeInBitmapDisplayer.animate(view, 500);
			}
		};
	}

	// ---- dialogs and toasts

	public void shortToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void longToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	public void showDialog(Activity activity, String title, String message) {
		// A plain dialog whose OK button only dismisses it.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	public void showAlertDialog(FragmentActivity activity, AlertDialogFragment.AlertDialogFragmentListener listener, int action,
			String title, String message, String buttonText) {
		// The texts and action go into the fragment's arguments Bundle, which the FragmentManager
		// keeps when the fragment is recreated. The listener is handed over through setListener,
		// outside the Bundle.
		AlertDialogFragment dialog = new AlertDialogFragment();
		Bundle b = new Bundle();
		b.putInt(AlertDialogFragment.ACTION, action);
		b.putString(AlertDialogFragment.TITLE, title);
		b.putString(AlertDialogFragment.MESSAGE, message);
		b.putString(AlertDialogFragment.BTN_TEXT, buttonText);
		dialog.setListener(listener);
		show(activity, dialog, b, "alert");
	}

	public void showOptionDialog(FragmentActivity activity, OptionDialogFragment.OptionDialogFragmentListener listener, int action,
			String title, String message, String buttonText1, String buttonText2) {
		OptionDialogFragment dialog = new OptionDialogFragment();
		Bundle b = new Bundle();
		b.putInt(OptionDialogFragment.ACTION, action);
		b.putString(OptionDialogFragment.TITLE, title);
		b.putString(OptionDialogFragment.MESSAGE, message);
		b.putString(OptionDialogFragment.BTN_TEXT1, buttonText1);
		b.putString(OptionDialogFragment.BTN_TEXT2, buttonText2);
		dialog.setListener(listener);
		show(activity, dialog, b, "option");
	}

	public void showSucceedDialog(FragmentActivity activity, String title, String message) {
		// Both succeed dialogs fill their arguments with the TITLE and MESSAGE keys of
		// SucceedDialogFragment, including for SucceedDialogFragment2, and both use the tag
		// "succeed".
		show(activity, new SucceedDialogFragment(), titled(title, message), "succeed");
	}

	public void showSucceedDialog2(FragmentActivity activity, String title, String message) {
		show(activity, new SucceedDialogFragment2(), titled(title, message), "succeed");
	}

	Bundle titled(String title, String message) {
		Bundle b = new Bundle();
		b.putString(SucceedDialogFragment.TITLE, title);
		b.putString(SucceedDialogFragment.MESSAGE, message);
		return b;
	}

	void show(FragmentActivity activity, DialogFragment dialog, Bundle arguments, String tag) {
		// Arguments are attached before show(), so the fragment has them when it is created.
		dialog.setArguments(arguments);
		dialog.show(activity.getSupportFragmentManager(), tag);
	}

	public void setCloseDialog(boolean close) {
		closeDialog = close;
	}

	public void setCloseTopBar(boolean close) {
		closeTopBar = close;
	}

	// ---- files and books

	public void copyToFilesDir(String fileName, String content) {
		try {
			// A write failure is only logged; the caller gets no signal that the file is missing
			// or stale.
			FileUtils.writeStringToFile(new File(getFilesDir(), fileName), content, "UTF-8");
		} catch (IOException e) {
			log(this, "copyToFilesDir " + fileName + " : " + e);
		}
	}

	/** The text of a file in getFilesDir(), or null when there is none. */
	public String readText(String fileName) {
		try {
			// Any IOException, including a file that does not exist, gives null.
			return FileUtils.readFileToString(new File(getFilesDir(), fileName), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public void deleteFileOrDirectory(File file) {
		// deleteQuietly removes a directory together with its content and ignores failures.
		if (file != null && file.exists()) FileUtils.deleteQuietly(file);
	}

	File externalDir(String type) {
		// getExternalFilesDir returns null when shared storage is unavailable. The fallback then
		// places a folder of the same name, for example "books", under getFilesDir(). mkdirs runs
		// on every call, so the directory exists when it is returned.
		File dir = getExternalFilesDir(type);
		if (dir == null) dir = new File(getFilesDir(), type);
		dir.mkdirs();
		return dir;
	}

	public File getBookDirectory() {
		return externalDir("books");
	}

	public File getImageDirectory() {
		return externalDir(Environment.DIRECTORY_PICTURES);
	}

	public long getInternalStorageFreeSpace() {
		return getFilesDir().getUsableSpace();
	}

	/** -1 when no external storage is mounted. */
	public long getExternalStorageFreeSpace() {
		File dir = getExternalFilesDir(null);
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && dir != null ? dir.getUsableSpace() : -1;
	}

	public boolean isMdrmBook(String out) {
		// Any occurrence of ".mdrm" in the url counts, not only a file extension.
		return out.contains(".mdrm");
	}

	/** Where DownloadService keeps the book downloaded from out: "." + email + "_" + file name, .mdrm saved as .zip. */
	File getBookFile(String out) {
		// For an out ending in "/b7.mdrm?t=9", name starts as "b7.mdrm?t=9", is cut after ".mdrm"
		// to "b7.mdrm", and becomes "b7.zip". With stored e-mail E, the file is "." + E +
		// "_b7.zip" in the book directory.
		String name = out.substring(out.lastIndexOf("/") + 1);
		if (isMdrmBook(out)) name = name.substring(0, name.lastIndexOf(".mdrm") + 5).replace(".mdrm", ".zip");
		// Because the name carries the stored e-mail, another signed-in user does not see these
		// downloads as downloaded; with no e-mail stored, the prefix is just "._".
		return new File(getBookDirectory(), "." + getSharedPreferences().getString(Constant.EMAIL, "") + "_" + name);
	}

	public boolean isAlreadyDownloaded(String out) {
		// A null or empty out counts as not downloaded.
		return out != null && out.length() > 0 && getBookFile(out).exists();
	}

	public void clearEpubFiles() {
		deleteFileOrDirectory(new File(getCacheDir(), "epub"));
	}

	public void clearDirectoriesExceptExternal() {
		// Removes the two unpack folders under the cache dir. The media copies in getFilesDir()
		// and the downloaded books in the book directory stay.
		clearEpubFiles();
		deleteFileOrDirectory(new File(getCacheDir(), "book"));
	}

	/**
	 * Opens a downloaded book: the content of an .mdrm (.zip) book is unpacked first, audio and video are put in
	 * getFilesDir() where the players read them. The activity hears the readable file's path through
	 * OnTaskCompletedListener; a PDF or an EPUB then opens in its reader, audio or video in its detail screen
	 * unless the caller is that screen.
	 */
	public void openBook(final Activity activity, int libraryId, int userId, final long bookId, final String title,
			String out, final String cover, final String extension, int securityVersion, final String pass,
			final ArrayList<Author> authors, String urlProfile) {
		final File book = getBookFile(out);
		// Only an extension ending in "mp3" or "mp4" counts as media. Media files are copied into
		// getFilesDir(); anything else is unpacked under cacheDir/book.
		final boolean media = extension.endsWith("mp3") || extension.endsWith("mp4");
		log(this, "openBook " + book + " security " + securityVersion);
		// Unzipping and copying can take long, so they run off the UI thread. The result is posted
		// back with runOnUiThread, where the toast and startActivity calls are made.
		new Thread() {
			@Override
			public void run() {
				final String path = unpack(book, extension, media ? getFilesDir() : new File(getCacheDir(), "book"), media);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null path covers a missing book file, a zip without any file entry, or
						// an IOException inside unpack.
						if (path == null) {
							shortToast(getString(R.string.failed));
							return;
						}
						// The listener hears the path before any screen starts, and also in the
						// cases where no screen starts.
						if (activity instanceof OnTaskCompletedListener) ((OnTaskCompletedListener) activity).onTaskCompleted(path);
						if (extension.endsWith("mp3")) {
							// From a BookDetail caller no AudioDetail is started; the path reaches
							// that screen only through the listener above, if it implements it.
							if (activity instanceof BookDetail) return;
							StringBuilder names = new StringBuilder();
							// Author names are joined with ", ", so authors A and B give "A, B",
							// and a null list gives "".
							for (int i = 0; authors != null && i < authors.size(); i++)
								names.append(i > 0 ? ", " : "").append(authors.get(i).getName());
							activity.startActivity(new Intent(activity, AudioDetail.class).putExtra("video_path", path)
									.putExtra("extension", extension).putExtra("book_id", bookId).putExtra("book_title", title)
									.putExtra("book_cover", cover).putExtra("book_authors", names.toString()));
						} else if (extension.endsWith("mp4")) {
							// A VideoDetail caller stays where it is. Any other caller opens the
							// video's detail screen through openBookDetail, which asks for a login
							// first when nobody is signed in.
							if (!(activity instanceof VideoDetail))
								openBookDetail(activity, bookId, extension, false, BookDetail.FROM_SHELF_PAGE);
						} else if (extension.contains("epub")) {
							activity.startActivity(new Intent(activity, EpubReaderActivity.class).putExtra("bookId", bookId)
									.putExtra("path", path).putExtra("title", title));
						} else {
							// the book's password goes to the reader as is: a PDF that does not open with it stays closed
							activity.startActivity(new Intent(activity, PDFReaderAct.class).putExtra("bookId", bookId)
									.putExtra("PDFPath", path).putExtra("PDFPswd", pass));
						}
					}
				});
			}
		}.start();
	}

	/** The readable file of a book: the entry of a .zip that has the extension (else its first file), or a copy into dir. */
	String unpack(File book, String extension, File dir, boolean copy) {
		try {
			// A book file that is not on disk gives null without creating the target directory.
			if (!book.exists()) return null;
			dir.mkdirs();
			if (book.getName().endsWith(".zip")) {
				ZipFile zip = new ZipFile(book);
				try {
					ZipEntry pick = null;
					for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
						ZipEntry entry = en.nextElement();
						// Trace with entries "cover.jpg", "book.pdf" and "x.pdf" and extension
						// "pdf": cover.jpg is picked first; book.pdf replaces it because it
						// matches and the pick does not; x.pdf cannot replace a matching pick. The
						// result is book.pdf. A zip with no match yields its first file.
						if (!entry.isDirectory() && (pick == null || !pick.getName().endsWith(extension) && entry.getName().endsWith(extension)))
							pick = entry;
					}
					if (pick == null) return null;
					// Only the last name part of the entry is kept, so "OEBPS/a/book.pdf" is
					// written as dir/book.pdf.
					File target = new File(dir, new File(pick.getName()).getName());
					// An earlier copy of the same length is reused instead of unpacked again.
					// ZipEntry.getSize returns -1 when the size is unrecorded, which never equals
					// a file length, so such an entry is always extracted.
					if (target.length() != pick.getSize()) FileUtils.copyInputStreamToFile(zip.getInputStream(pick), target);
					return target.getPath();
				} finally {
					// Runs in finally, so the zip is closed on the early null return as well.
					zip.close();
				}
			}
			// A book that is neither a zip nor media is read in place from the book directory.
			if (!copy) return book.getPath();
			File target = new File(dir, book.getName());
			// Same reuse rule as for zip entries: a target whose length equals the book's is not
			// copied again.
			if (target.length() != book.length()) FileUtils.copyInputStreamToFile(new FileInputStream(book), target);
			return target.getPath();
		} catch (IOException e) {
			log(this, "unpack " + book + " : " + e);
			return null;
		}
	}

	// ---- permissions

	public String[] getRequiredPermissions() {
		return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	}

	public boolean isPermissionGranted(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean checkPermissions() {
		// Returns true only when every permission from getRequiredPermissions is granted; the
		// first missing one ends the loop with false.
		for (String permission : getRequiredPermissions())
			if (!isPermissionGranted(permission)) return false;
		return true;
	}

	// ---- sharing

	public void shareLinkOrText(Activity activity, String text, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, title));
	}

	public void shareImage(Activity activity, String imageUrl, String title) {
		// Only the URL is shared, as plain text; no image data is sent.
		shareLinkOrText(activity, imageUrl, title);
	}

	/** Records a share made on a social channel (SHARE_TWITTER). */
	public void share(String objectType, String key, int channel, Object extra) {
		// The channel number becomes part of the action text, so SHARE_TWITTER gives "Share 1",
		// always with the value 0.
		reportEvent(objectType, "Share " + channel, key, 0);
	}

	/** Twitter with the app's consumer credentials and the signed-in account's token, when there is one. */
	ConfigurationBuilder twitterConfiguration() {
		// The consumer credentials are always set. The access token and its secret are added only
		// when a non-empty token is stored; otherwise the configuration carries the consumer pair
		// alone.
		ConfigurationBuilder cb = new ConfigurationBuilder().setOAuthConsumerKey(Constant.TWITTER_CONSUMER_KEY)
				.setOAuthConsumerSecret(Constant.TWITTER_CONSUMER_SECRET);
		String token = getSharedPreferences().getString(Constant.TWITTER_ACCESS_TOKEN_KEY, "");
		if (token.length() > 0)
			cb.setOAuthAccessToken(token).setOAuthAccessTokenSecret(getSharedPreferences().getString(Constant.TWITTER_ACCESS_TOKEN_SECRET_KEY, ""));
		return cb;
	}

	public Twitter getTwitter() {
		// Each call builds a new configuration and instance, so a token saved in between is picked
		// up.
		return new TwitterFactory(twitterConfiguration().build()).getInstance();
	}

	public ImageUpload getImageUploader() {
		return new ImageUploadFactory(twitterConfiguration().build()).getInstance();
	}

	// ---- navigation

	public void openBookDetail(Activity activity, long bookId, String extension, boolean isFromCurrentTab, int fromWhere) {
		// When nobody is signed in, the login screen starts under LOGIN_REQUEST_CODE and the
		// detail screen is not opened; nothing here reopens it after the login.
		if (!isLoggedIn()) {
			activity.startActivityForResult(new Intent(activity, LoginActivity.class), LOGIN_REQUEST_CODE);
			return;
		}
		// A null extension, or any extension not ending in "mp4", opens BookDetail.
		Intent intent = new Intent(activity, extension != null && extension.endsWith("mp4") ? VideoDetail.class : BookDetail.class);
		intent.putExtra(BookDetail.BUNDLE_PARAM_IS_FROM_CURRENT_TAB, isFromCurrentTab);
		intent.putExtra(BookDetail.BUNDLE_PARAM_FROM_WHERE, fromWhere);
		intent.putExtra("bookId", bookId);
		intent.putExtra("extension", extension);
		// The caller gets the result in onActivityResult under
		// LandingPageActivity.REQUEST_OPEN_BOOK.
		activity.startActivityForResult(intent, LandingPageActivity.REQUEST_OPEN_BOOK);
	}

	public void openUserDetail(Activity activity, User user) {
		activity.startActivity(new Intent(activity, UserDetail.class).putExtra("loadwhat", UserDetail.LOAD_USER).putExtra("user", user));
	}

	public void openAuthorDetail(Activity activity, Author author) {
		activity.startActivity(new Intent(activity, UserDetail.class).putExtra("loadwhat", UserDetail.LOAD_AUTHOR).putExtra("author", author));
	}

	public void openEpustakaDetail(Activity activity, ELibrary eLibrary) {
		activity.startActivity(new Intent(activity, EpustakaActivity.class).putExtra("elibrary", eLibrary));
	}

	public void showLandingPage(Activity activity) {
		activity.startActivity(new Intent(activity, LandingPageActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Back from a screen that was opened from outside (a link): to the landing page. */
	public void goHome(Activity activity) {
		// If a landing page is already in the task, CLEAR_TOP brings it forward and closes the
		// screens above it; finish() also closes this screen when it was started elsewhere.
		activity.startActivity(new Intent(activity, LandingPageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		activity.finish();
	}

	/** Tab bar of the book and video details: the active tab shows its indicator and coloured texts. */
	public void setActiveTab(Activity activity, int pos, int[] activeIndicatorIds, int[] tabValueIds, int[] tabCaptionIds,
			int[] inactiveIndicatorIds) {
		// The arrays are parallel, so index i in each belongs to tab i, and the other three must
		// be at least as long as activeIndicatorIds. A pos outside the range leaves every tab
		// inactive.
		for (int i = 0; i < activeIndicatorIds.length; i++) {
			activity.findViewById(activeIndicatorIds[i]).setVisibility(i == pos ? View.VISIBLE : View.INVISIBLE);
			activity.findViewById(inactiveIndicatorIds[i]).setVisibility(i == pos ? View.INVISIBLE : View.VISIBLE);
			colorTab(activity, tabValueIds[i], i == pos);
			colorTab(activity, tabCaptionIds[i], i == pos);
		}
	}

	public void setActiveTab(Activity activity, int pos, int[] activeIndicatorIds, int[] tabCaptionIds, ViewPager pager) {
		// This variant marks the active tab by indicator colour instead of visibility, and it also
		// moves the pager to pos.
		for (int i = 0; i < activeIndicatorIds.length; i++) {
			activity.findViewById(activeIndicatorIds[i]).setBackgroundColor(getResources().getColor(i == pos ? R.color.base_color : R.color.deactive));
			colorTab(activity, tabCaptionIds[i], i == pos);
		}
		pager.setCurrentItem(pos);
	}

	void colorTab(Activity activity, int textViewId, boolean active) {
		((TextView) activity.findViewById(textViewId)).setTextColor(getResources().getColor(active ? R.color.base_color : R.color.deactive));
	}

	// ---- analytics (no analytics service here: logged)

	public void reportEvent(String category, String action, String label, long value) {
		// For example, reportEvent("book", "Share 1", "12", 0) logs "book / Share 1 / 12 / 0"
		// under the tag "Analytics".
		log("Analytics", category + " / " + action + " / " + label + " / " + value);
	}

	public void reportScreen(String screenName) {
		log("Analytics", "screen " + screenName);
	}

	// ---- coach marks and intros

	/** Whether some coach mark is still to be shown (each one is marked done by doneCoachMark). */
	public boolean showCoachMark() {
		// all = 2 | 4 | 8 = 14. With marks 1 and 2 done, the stored value is 6, and 6 & 14 = 6 ≠
		// 14, so the method returns true; once mark 3 is also done, 14 & 14 = 14 and it returns
		// false.
		int all = 1 << COACH_MARK_BALANCE_TOPUP | 1 << COACH_MARK_EDIT_AVATAR | 1 << COACH_MARK_EDIT_PROFILE;
		return (getSharedPreferences().getInt("coach_marks_done", 0) & all) != all;
	}

	public void doneCoachMark(int which) {
		SharedPreferences prefs = getSharedPreferences();
		// OR-ing keeps the earlier marks, so marking the same one twice changes nothing.
		prefs.edit().putInt("coach_marks_done", prefs.getInt("coach_marks_done", 0) | 1 << which).apply();
	}

	public boolean isShowDonationIntro() {
		// Returns true until setShowDonationIntro(false) has been called.
		return getSharedPreferences().getBoolean("show_donation_intro", true);
	}

	public void setShowDonationIntro(boolean show) {
		getSharedPreferences().edit().putBoolean("show_donation_intro", show).apply();
	}

	// ---- time ("yyyy-MM-dd HH:mm:ss" from the server, milliseconds otherwise)

	Date parseDate(String date) {
		try {
			// A new formatter is made on each call and reads the time in the device's time zone. A
			// null string throws NullPointerException, which is caught along with ParseException,
			// so either case gives null.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}

	public String getTimeAgo(long millis) {
		return new TimeAgo().timeAgo(millis);
	}

	public String getInterval(long millis) {
		return getTimeAgo(millis);
	}

	public String getInterval(String created) {
		Date date = parseDate(created);
		// Input that is null or cannot be parsed is returned unchanged instead of as a relative
		// time.
		return date == null ? created : getTimeAgo(date.getTime());
	}

	public String getDateTime(String date) {
		Date d = parseDate(date);
		// Reformats the date as day, short month name, year and 24-hour time in the device's
		// language; unparseable input is returned unchanged.
		return d == null ? date : new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(d);
	}

	/** Whether an end date (a lending period) has passed. */
	public boolean past(String endDate) {
		Date date = parseDate(endDate);
		// An end date that is null or cannot be parsed counts as not passed.
		return date != null && date.before(new Date());
	}
}
