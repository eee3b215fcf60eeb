/*
 * Robolectric tests that sign in as a seeded user and drive the reading screens for PDF, EPUB,
 * audio and video loans against the stub server. Each test resets the server, then calls start,
 * which sets the user, before any helper that looks up loans. It then calls open to get a book
 * file in place and tap it on the shelf, and makes its checks against three things: the views,
 * toasts and WebView shadows, the server's State and the stored preferences. The helpers below the
 * tests fake touches, walk view trees by text and deliver the activity lifecycle steps and results
 * that Robolectric does not perform on its own.
 */
package mam.reader.ipusnas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.bookdetail.AudioDetail;
import mam.reader.ipusnas.bookdetail.VideoDetail;
import mam.reader.ipusnas.pdfreader.PDFReaderAct;
import mam.reader.ipusnas.pdfreader.PDFTocBmActivity;
import mam.reader.ipusnas.reader.EpubReaderActivity;
import mam.reader.ipusnas.reader.MemoAct;
import mam.reader.ipusnas.reader.TOCActivity;
import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest {
	/**
	 * Id of the signed-in user, set by start and read by loan and borrow to pick that user's
	 * loans; 0 until start runs.
	 */
	int user;

	AksaramayaApp app() {
		return (AksaramayaApp) RuntimeEnvironment.getApplication();
	}

	/** the e-mail the download names the file after */
	String email() {
		// Read through the app's own preferences, so it only gives a real address after start has
		// signed in; before that it returns the empty default.
		return app().getSharedPreferences().getString("email", "");
	}

	State state() throws Exception {
		return AppDriver.server().state();
	}

	/**
	 * Each test starts from the server's seed data; the external storage state is set to mounted
	 * so that code checking it sees storage as usable.
	 */
	@Before
	public void fresh() throws Exception {
		AppDriver.server().reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The first toast is the page indicator ("1 of 2") and the server holds 0 percent; one upward
	 * swipe turns to page 2 of 2, which posts 50 percent. Each tap on the page toggles both bars.
	 * After Back finishes the reader, reopening shows "2 of 2", so the last page was kept.
	 */
	@Test
	public void readAPdfTurnsPagesPostsProgressAndReopensOnTheLastPage() throws Exception {
		Activity landing = start(1);
		PDFReaderAct reader = (PDFReaderAct) open(landing, 1);
		assertEquals("1 of 2", ShadowToast.getTextOfLatestToast());
		State.Loan loan = loan(1);
		assertEquals(Integer.valueOf(0), state().readPercentages.get(loan.id));

		swipe(reader.findViewById(R.id.rpdf_reader_pdfreader), 0, -300);
		AppDriver.settle(reader);
		assertEquals("2 of 2", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(50), state().readPercentages.get(loan.id));

		tap(reader.findViewById(R.id.rpdf_reader_pdfreader));
		assertEquals(View.INVISIBLE, reader.findViewById(R.id.rpdf_reader_bar_bottom).getVisibility());
		assertEquals(View.INVISIBLE, reader.findViewById(R.id.rpdf_reader_bar_top).getVisibility());
		tap(reader.findViewById(R.id.rpdf_reader_pdfreader));
		assertEquals(View.VISIBLE, reader.findViewById(R.id.rpdf_reader_bar_bottom).getVisibility());

		reader.findViewById(R.id.rpdf_reader_btnBack).performClick();
		assertTrue(reader.isFinishing());
		open(landing, 1);
		assertEquals("2 of 2", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A bookmark is set on page 1 before the contents screen opens. In the contents screen,
	 * lists[0] is the chapter list and lists[1] is the bookmark list, in the fragment manager's
	 * order. Picking chapter 2 and handing back the result moves the reader to page 2. Bookmarking
	 * there makes the list read "Page 1|Page 2".
	 */
	@Test
	public void pdfContentsGoToAChapterAndBookmarksAreListed() throws Exception {
		Activity landing = start(1);
		PDFReaderAct reader = (PDFReaderAct) open(landing, 1);
		reader.findViewById(R.id.rpdf_reader_ivBookmark).performClick();

		reader.findViewById(R.id.rpdf_reader_ivToc).performClick();
		PDFTocBmActivity toc = (PDFTocBmActivity) AppDriver.settle(reader);
		ListView[] lists = lists(toc, R.id.pdf_toc_bm_fragment_lv);
		assertEquals("Bab 1|Bab 2", items(lists[0], R.id.pdf_toc_bm_adapter_tvTitle));
		toc.findViewById(R.id.pdf_toc_bm_activity_tvBookmark).performClick();
		assertEquals(1, ((androidx.viewpager.widget.ViewPager) toc.findViewById(R.id.pdf_toc_bm_activity_pager)).getCurrentItem());
		assertEquals("Page 1", items(lists[1], R.id.pdf_toc_bm_adapter_tvTitle));

		lists[0].performItemClick(lists[0].getChildAt(1), 1, 1);
		giveResult(reader, toc);
		assertEquals("2 of 2", ShadowToast.getTextOfLatestToast());
		reader.findViewById(R.id.rpdf_reader_ivBookmark).performClick();
		reader.findViewById(R.id.rpdf_reader_ivToc).performClick();
		toc = (PDFTocBmActivity) AppDriver.settle(reader);
		assertEquals("Page 1|Page 2", items(lists(toc, R.id.pdf_toc_bm_fragment_lv)[1], R.id.pdf_toc_bm_adapter_tvTitle));
	}

	/**
	 * The dark switch paints the container black at once. Row 1 of the view-mode list is stored as
	 * pdf_view_type 1. After reopening, an upward swipe leaves the page at "1 of 2" and a leftward
	 * swipe turns it, so the stored mode changed the swipe direction.
	 */
	@Test
	public void pdfDisplayModeIsStoredAndAppliedOnTheNextOpen() throws Exception {
		Activity landing = start(1);
		PDFReaderAct reader = (PDFReaderAct) open(landing, 1);
		reader.findViewById(R.id.rpdf_reader_ivView).performClick();
		// The option dialog is a DialogFragment, which the fragment manager adds only after the
		// main looper runs, so the looper is idled before the fragment is looked up by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment option = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("option");
		android.widget.Switch dark = option.getDialog().findViewById(R.id.pdf_option_switch);
		dark.performClick();
		assertEquals(reader.getResources().getColor(R.color.black), ((android.graphics.drawable.ColorDrawable) reader.findViewById(R.id.container).getBackground()).getColor());
		ListView modes = option.getDialog().findViewById(R.id.pdf_option_lvView);
		modes.performItemClick(modes.getChildAt(1), 1, 1);
		assertEquals(1, app().getSharedPreferences().getInt("pdf_view_type", 0));

		reader.findViewById(R.id.rpdf_reader_btnBack).performClick();
		reader = (PDFReaderAct) open(landing, 1);
		swipe(reader.findViewById(R.id.rpdf_reader_pdfreader), 0, -300);
		assertEquals("1 of 2", ShadowToast.getTextOfLatestToast());
		swipe(reader.findViewById(R.id.rpdf_reader_pdfreader), -300, 0);
		assertEquals("2 of 2", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The URL the reader loaded is a local file, and that file is read back to check the chapter
	 * markup. The font and theme dialogs are checked through the last JavaScript the WebView
	 * evaluated. Reopening after finished must land on chapter 2 and re-apply the font and night
	 * theme once the page-load callbacks fire.
	 */
	@Test
	public void readAnEpubWithFontThemeContentsBookmarksAndLastPosition() throws Exception {
		Activity landing = start(2);
		EpubReaderActivity reader = (EpubReaderActivity) open(landing, 2);
		WebView web = reader.findViewById(R.id.epub_reader_webView);
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/epub/2/OEBPS/chapter1.xhtml"));
		assertTrue(new String(Files.readAllBytes(new File(Uri.parse(shadowOf(web).getLastLoadedUrl()).getPath()).toPath())).contains("<h1>Bab 1</h1>"));
		assertTrue(AppDriver.texts(reader).contains(state().books.get(2).title));

		reader.findViewById(R.id.toolbar_ibFormatPage).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment font = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("font-setting");
		((SeekBar) font.getDialog().findViewById(R.id.font_setting_seek_fontsize)).setProgress(3);
		font.getDialog().findViewById(R.id.font_setting_tvGeorgia).performClick();
		font.getDialog().findViewById(R.id.font_setting_ibSpacing2).performClick();
		String css = shadowOf(web).getLastEvaluatedJavascript();
		// Seek position 3, the Georgia face and the second spacing button must all appear together
		// in the one CSS string, so the last evaluation carries the whole style and not only the
		// latest change.
		assertTrue(css, css.contains("font-size:18px") && css.contains("font-family:georgia") && css.contains("line-height:1.7"));

		reader.findViewById(R.id.toolbar_ibMoreOption).performClick();
		android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's listener is called directly with the menu item whose id is 2, which opens
		// the theme dialog; Robolectric does not click items of a PopupMenu.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(2));
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment theme = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("theme-setting");
		theme.getDialog().findViewById(R.id.theme_setting_ivNight).performClick();
		assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("background:#000000"));
		SeekBar brightness = theme.getDialog().findViewById(R.id.theme_setting_seek_brightness);
		// Drags from the bar's centre by half its width, to its right edge. The window brightness
		// must equal progress/255 with a floor of 1: progress 255 gives 1.0, and progress 0 gives
		// 1/255, never 0.
		swipe(brightness, brightness.getWidth() / 2, 0);
		assertEquals(Math.max(brightness.getProgress(), 1) / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001);

		reader.findViewById(R.id.toolbar_ibBookMark).performClick();
		reader.findViewById(R.id.toolbar_ibListTOC).performClick();
		TOCActivity toc = (TOCActivity) AppDriver.settle(reader);
		ListView chapters = toc.findViewById(R.id.toc_fragment_lv);
		assertEquals("Bab 1|Bab 2", items(chapters, R.id.toc_fragment_item_tvTitle));
		toc.findViewById(R.id.toc_activity_btnBookmark).performClick();
		assertEquals(1, ((androidx.viewpager.widget.ViewPager) toc.findViewById(R.id.toc_activity_pager)).getCurrentItem());
		assertEquals("Bab 1", items(toc.findViewById(R.id.bookmark_fragment_lv), R.id.bookmark_adapter_title));
		chapters.performItemClick(chapters.getChildAt(1), 1, 1);
		giveResult(reader, toc);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/OEBPS/chapter2.xhtml"));

		reader.findViewById(R.id.toolbar_ibBack).performClick();
		finished(reader);
		reader = (EpubReaderActivity) open(landing, 2);
		web = reader.findViewById(R.id.epub_reader_webView);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/OEBPS/chapter2.xhtml"));
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		css = shadowOf(web).getLastEvaluatedJavascript();
		assertTrue(css, css.contains("font-size:18px") && css.contains("font-family:georgia") && css.contains("background:#000000"));
	}

	/**
	 * The new memo's title is pre-filled with the current chapter's title. Saving it stores one
	 * server memo that joins title, text, chapter path and book id 2. Deleting its row on the
	 * contents screen's notes tab empties both the adapter and the server.
	 */
	@Test
	public void memosOnAnEpubAreAddedListedAndDeletedOnTheServer() throws Exception {
		Activity landing = start(2);
		EpubReaderActivity reader = (EpubReaderActivity) open(landing, 2);
		MemoAct memo = addMemo(reader);
		assertEquals("Bab 1", ((TextView) memo.findViewById(R.id.memo_etTitle)).getText().toString());
		((EditText) memo.findViewById(R.id.memo_etDescription)).setText("Awan di negeri ini berwarna jingga");
		click(memo, "Done");
		assertTrue(memo.isFinishing());
		assertEquals(1, state().memos.size());
		State.Memo stored = state().memos.get(0);
		assertEquals("Bab 1|Awan di negeri ini berwarna jingga|OEBPS/chapter1.xhtml|2", stored.title + "|" + stored.description + "|" + stored.chapter + "|" + stored.bookId);

		reader.findViewById(R.id.toolbar_ibListTOC).performClick();
		TOCActivity toc = (TOCActivity) AppDriver.settle(reader);
		toc.findViewById(R.id.toc_activity_btnNote).performClick();
		AppDriver.settle(toc);
		ListView memos = toc.findViewById(R.id.memo_fragment_list);
		assertEquals("Awan di negeri ini berwarna jingga", items(memos, R.id.memo_tvDescription));
		row(memos, 0).findViewById(R.id.memo_tvDelete).performClick();
		AppDriver.settle(toc);
		assertEquals(0, memos.getAdapter().getCount());
		assertEquals(0, state().memos.size());
	}

	/**
	 * The memo is planted straight in the server state, with an empty description, and the list
	 * shows the no_description string for it. Clearing the server's memos makes the delete fail,
	 * and the row stays. Clearing sessions makes saving a new memo fail: the memo screen does not
	 * finish and nothing is stored.
	 */
	@Test
	public void memoErrorsKeepTheScreenAndTheList() throws Exception {
		Activity landing = start(2);
		EpubReaderActivity reader = (EpubReaderActivity) open(landing, 2);
		// The shared server State is changed under its own monitor, so the change is not
		// interleaved with other code that synchronizes on the same object.
		synchronized (state()) {
			state().memo(2, 2, "Bab 2", "", "OEBPS/chapter2.xhtml", null);
		}
		reader.findViewById(R.id.toolbar_ibListTOC).performClick();
		TOCActivity toc = (TOCActivity) AppDriver.settle(reader);
		ListView memos = toc.findViewById(R.id.memo_fragment_list);
		assertEquals(app().getString(R.string.no_description), items(memos, R.id.memo_tvDescription));
		synchronized (state()) {
			state().memos.clear();
		}
		row(memos, 0).findViewById(R.id.memo_tvDelete).performClick();
		AppDriver.settle(toc);
		assertEquals(1, memos.getAdapter().getCount());

		MemoAct memo = addMemo(reader);
		synchronized (state()) {
			state().sessions.clear();
		}
		click(memo, "Done");
		assertFalse(memo.isFinishing());
		assertEquals(0, state().memos.size());
	}

	/**
	 * Book 3 is borrowed from library 2, and a donators entry is keyed by that same library 2. The
	 * download goes through the detail page's own button. Played positions follow the looper
	 * clock: 2000 ms of playing gives progress 2000, a paused second leaves it there, Forward adds
	 * 5000 and Rewind takes 5000 back.
	 */
	@Test
	public void listenToAnAudioBook() throws Exception {
		Activity landing = start(1);
		borrow(3, 2);
		synchronized (state()) {
			state().donators.put(3, new java.util.HashMap<Integer, Integer>(java.util.Map.of(2, 1)));
		}
		File played = new File(app().getFilesDir(), state().books.get(3).title + ".mp3");
		// Robolectric's MediaPlayer has no decoder, so the duration is derived from the file size
		// with integer steps in this order: a 41700-byte file gives 41700/417=100, then
		// ×1152=115200, then ×1000=115200000, then /44100=2612 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo((int) (played.length() / 417 * 1152 * 1000 / 44100), 0));
		download(landing, 3);
		assertTrue(played.exists());
		AudioDetail audio = (AudioDetail) open(landing, 3);
		assertTrue(AppDriver.texts(audio).contains(state().books.get(3).title));
		SeekBar seek = audio.findViewById(R.id.audio_detail_seekBar);

		click(audio, "Play");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(2000, seek.getProgress());
		assertTrue(AppDriver.texts(audio).contains("0 min, 2 sec"));
		click(audio, "Pause");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(2000, seek.getProgress());
		click(audio, "Forward");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(7000, seek.getProgress());
		click(audio, "Rewind");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(2000, seek.getProgress());
	}

	/**
	 * The video is downloaded through its detail page's button, and the VideoView must point at
	 * the file in the app's files dir. Two Forward clicks from 0 reach 10000 and one Rewind drops
	 * to 5000. Pause shows the play button. Full screen asks for landscape and hides the toolbar.
	 */
	@Test
	public void watchAVideo() throws Exception {
		Activity landing = start(2);
		VideoDetail video = (VideoDetail) download(landing, 4);
		VideoView view = video.findViewById(R.id.video_detail_videoView);
		AppDriver.assertHasRoom(video, R.id.video_detail_videoView);
		File played = new File(app().getFilesDir(), state().books.get(4).title + ".mp4");
		assertEquals(Uri.fromFile(played).toString(), shadowOf(view).getVideoURIString());
		assertTrue(played.exists());
		byte[] mp4 = Files.readAllBytes(played.toPath());
		// ISO-8859-1 maps each byte to one char, so the string index of "mvhd" is also its byte
		// offset in the file.
		int mvhd = new String(mp4, "ISO-8859-1").indexOf("mvhd");
		// Reads two big-endian ints that follow the MP4 movie header marker, the timescale 16
		// bytes after it and the duration 20 bytes after it, and sets the shadow's duration to
		// 1000×duration/timescale ms. A timescale of 1000 with a duration of 12000 gives 12000 ms,
		// which is shown as "0 : 12".
		shadowOf(view).setDuration((int) (1000L * java.nio.ByteBuffer.wrap(mp4, mvhd + 20, 4).getInt() / java.nio.ByteBuffer.wrap(mp4, mvhd + 16, 4).getInt()));
		SeekBar seek = video.findViewById(R.id.video_detail_seekBar);

		video.findViewById(R.id.video_detail_tvPlay).performClick();
		assertTrue(view.isPlaying());
		assertEquals("0 : 12", ((TextView) video.findViewById(R.id.video_detail_tvDuration)).getText().toString());
		click(video, "Forward");
		click(video, "Forward");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(10000, seek.getProgress());
		click(video, "Rewind");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(5000, seek.getProgress());
		video.findViewById(R.id.video_detail_ibPause).performClick();
		assertFalse(view.isPlaying());
		assertEquals(View.VISIBLE, video.findViewById(R.id.video_detail_ibPlay).getVisibility());
		video.findViewById(R.id.video_detail_ibPlay).performClick();
		assertTrue(view.isPlaying());

		video.findViewById(R.id.video_detail_ibFullScreen).performClick();
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
		assertEquals(View.GONE, video.findViewById(R.id.video_detail_toolbar).getVisibility());
	}

	// ---- helpers

	State.Loan loan(int bookId) throws Exception {
		// Returns the first active loan of the current user for the book, or null; open
		// dereferences the result, so the user must hold such a loan.
		for (State.Loan l : state().loans)
			if (l.userId == user && l.bookId == bookId && l.active())
				return l;
		return null;
	}

	void borrow(int bookId, int libraryId) throws Exception {
		synchronized (state()) {
			state().loan(user, bookId, libraryId, 5);
		}
	}

	/** Signs in: rina (1) has PDF loans, budi (2) an EPUB and a video loan. */
	Activity start(int user) throws Exception {
		// Only user 1 gets Rina's login; any other id gets Budi's.
		this.user = user;
		return user == 1 ? AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123") : AppDriver.startSignedIn("budi@ipusnas.example", "budi12345");
	}

	/** The loan downloaded (unless the app's own download did it, its file fetched where DownloadService keeps it), then tapped on the shelf: the screen the app opens. */
	Activity open(Activity landing, int bookId) throws Exception {
		// The URL is built from the stub server's port, the loan key and the file name, and
		// isAlreadyDownloaded is asked about that same URL. When the book is missing, the file is
		// fetched over HTTP and written under a dot-prefixed name of the e-mail and the file name.
		// The assert after it checks that the app then counts the book as downloaded.
		State.Loan l = loan(bookId);
		State.Book b = state().books.get(bookId);
		String out = "http://localhost:" + AppDriver.server().port() + "/files/" + l.key + "/" + state().fileName(b);
		if (!app().isAlreadyDownloaded(out))
			try (InputStream in = new URL(out).openStream()) {
				Files.copy(in, new File(app().getBookDirectory(), "." + email() + "_" + state().fileName(b)).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		assertTrue(app().isAlreadyDownloaded(out));
		Activity reader = tapOnShelf(landing, b.title);
		DialogFragment thanks = (DialogFragment) ((FragmentActivity) landing).getSupportFragmentManager().findFragmentByTag("thanks-donator");
		// When the thanks-donator dialog is up, the shelf tap has not opened the reader yet; its
		// Read button does that, and the screen settle returns replaces the one from the shelf
		// tap.
		if (thanks != null) {
			thanks.getDialog().findViewById(R.id.thanks_donators_btnRead).performClick();
			reader = AppDriver.settle(landing);
		}
		// The shadow WebView never finishes a load by itself, so the page-load callbacks are fired
		// for EPUBs; the font and theme checks rely on what the reader evaluates after them.
		if (reader instanceof EpubReaderActivity)
			shadowOf((WebView) reader.findViewById(R.id.epub_reader_webView)).performSuccessfulPageLoadClientCallbacks();
		return reader;
	}

	/** The loan tapped on the shelf before it is downloaded, and downloaded with its detail page's own button: that page. */
	Activity download(Activity landing, int bookId) throws Exception {
		// Returns what settles after the get button is clicked, which is the detail page here
		// because the download keeps the user on it. VideoDetail has its own button id; every
		// other detail page uses the book one.
		Activity detail = tapOnShelf(landing, state().books.get(bookId).title);
		detail.findViewById(detail instanceof VideoDetail ? R.id.video_detail_vGetVideo : R.id.book_detail_vGetBook).performClick();
		return AppDriver.settle(detail);
	}

	/**
	 * find matches the title's TextView, which may not be the clickable part of the grid cell, so
	 * the search walks up through the parents to the first view that has a click listener and
	 * clicks that.
	 */
	Activity tapOnShelf(Activity landing, String title) {
		landing.findViewById(R.id.landing_page_ibShelf).performClick();
		AppDriver.settle(landing);
		View item = find(landing.findViewById(R.id.shelf_book_fragment_grid), title);
		while (!item.hasOnClickListeners())
			item = (View) item.getParent();
		item.performClick();
		return AppDriver.settle(landing);
	}

	/** The EPUB reader's "memo" menu item, with nothing selected in the page. */
	MemoAct addMemo(EpubReaderActivity reader) {
		// Item 1 of the popup starts the memo; the reader first asks the WebView for the selection
		// through evaluateJavascript. Robolectric never answers that callback, so it is answered
		// here with a JSON string literal holding no characters. Only after that does settle
		// return the MemoAct.
		reader.findViewById(R.id.toolbar_ibMoreOption).performClick();
		android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(1));
		WebView web = reader.findViewById(R.id.epub_reader_webView);
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"\"");
		return (MemoAct) AppDriver.settle(reader);
	}

	/** Does the system's part when an activity finishes: pauses, stops and destroys it. */
	static void finished(Activity a) {
		// Robolectric only flags an activity as finishing and does not run its lifecycle, so
		// pause, stop and destroy are called in that order through Instrumentation. This way any
		// state the activity saves in them exists before the next open.
		assertTrue(a.isFinishing());
		android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		host.callActivityOnPause(a);
		host.callActivityOnStop(a);
		host.callActivityOnDestroy(a);
		AppDriver.settle(a);
	}

	/**
	 * Delivers the finished activity's result code and data to the caller as if it came back from
	 * startActivityForResult; the called activity's own intent is the one matched against the
	 * request.
	 */
	static void giveResult(Activity caller, Activity called) {
		assertTrue(called.isFinishing());
		shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
		AppDriver.settle(caller);
	}

	/**
	 * Searches the whole window by exact text, fails with the text as its message when nothing
	 * matches, and settles after the click so that screens it opens can be returned by the next
	 * settle.
	 */
	static void click(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
		AppDriver.settle(a);
	}

	/**
	 * Depth-first in child order, returning the first TextView whose text equals the string
	 * exactly, Buttons included since they are TextViews; null when none matches.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/**
	 * One entry for each attached fragment whose view holds a view with the id, in the fragment
	 * manager's order; fragments without a view are skipped, and the array is empty when none
	 * match.
	 */
	static ListView[] lists(FragmentActivity a, int id) {
		java.util.List<ListView> ret = new java.util.ArrayList<ListView>();
		for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments())
			if (f.getView() != null && f.getView().findViewById(id) != null)
				ret.add((ListView) f.getView().findViewById(id));
		return ret.toArray(new ListView[0]);
	}

	/**
	 * Asks the adapter for a fresh view with no view to recycle, so the row's content is there
	 * even when the ListView has laid out no children.
	 */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** The texts of a list's rows (the views its adapter makes), joined with "|". */
	static String items(ListView list, int id) {
		// Empty string for an empty adapter; each row must hold a TextView with the id.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(i > 0 ? "|" : "").append(((TextView) row(list, i).findViewById(id)).getText());
		return sb.toString();
	}

	/**
	 * DOWN at the view's centre, MOVE halfway, UP at the full offset, 10 ms apart. For a height of
	 * 1000 and dy -300, that is y 500, 350 and 200, an upward drag. The main looper is then idled
	 * to run any posted page change.
	 */
	static void swipe(View v, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Touches near the top-left corner and then idles 400 ms, longer than the platform's
	 * double-tap timeout, so a view that waits for that timeout before taking a single tap has
	 * acted on it when tap returns.
	 */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}
}
