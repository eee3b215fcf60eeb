/*
 * Drives the app under Robolectric through offline (DLS) mode against the local server that
 * AppDriver runs, checking both the app's own state (isOffline, token, offline user id) and what
 * the server's State records. Each test resets the server in fresh(), signs in through AppDriver,
 * and reaches DLS mode either by switchMode, which goes landing page → mode settings → switch, or
 * by a connectivity broadcast while the server's online flag is off. The helpers scan and
 * tapOnShelf build on that flow to feed a decoded QR code to the scanner and to tap a shelf loan
 * by title, and LoansJobsTest supplies the click, book-opening and library-choosing steps. Tests
 * that turn the server offline turn it back on in a finally block, so the next test starts online.
 */
package mam.reader.ipusnas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import mam.reader.ipusnas.API.API;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.landingpage.LandingPageActivity;
import mam.reader.ipusnas.landingpage.LegalHelpActivity;
import mam.reader.ipusnas.landingpage.ScanQRActivity;
import mam.reader.ipusnas.bookdetail.BookDetail;
import mam.reader.ipusnas.reader.EpubReaderActivity;
import mam.reader.ipusnas.model.book.BookItem;
import stubserver.State;

import android.staggered.pulltoreffresh.widget.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;

/** Offline ("luring") mode on the library's own server, the DLS: the stand-in server's second port. */
@RunWith(RobolectricTestRunner.class)
public class DlsJobsTest {

	/**
	 * The Robolectric application, cast to the app's own class so tests can read its mode, token,
	 * DLS address and offline user id.
	 */
	AksaramayaApp app() {
		return (AksaramayaApp) RuntimeEnvironment.getApplication();
	}

	/**
	 * Fetched from the server on each call, so assertions read the state as it stands after this
	 * test's reset and actions.
	 */
	State state() throws Exception {
		return AppDriver.server().state();
	}

	@Before
	public void fresh() throws Exception {
		// Resetting before every test keeps users, loans, sessions and blocks that one test
		// changed out of the next.
		AppDriver.server().reset();
		// Mounted external storage lets the app use its book directory; the shelf test writes a
		// downloaded book file there.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	/** landing page → mode status → PengaturanMode → switch: the DLS signs the user in, and back online */
	Activity switchMode(Activity landing) throws Exception {
		landing.findViewById(R.id.landing_page_vModeStatus).performClick();
		// The click starts PengaturanMode, and settle hands back that activity so its class can be
		// checked before pressing the switch.
		Activity mode = AppDriver.settle(landing);
		assertEquals(PengaturanMode.class, mode.getClass());
		mode.findViewById(R.id.pengaturan_mode_btnMode).performClick();
		// returnResult passes the mode screen's result back to the landing page; callers keep
		// working with the activity it returns rather than the one they passed in.
		return AppDriver.returnResult(landing, mode);
	}

	@Test
	public void switchingModeSignsInOnTheDlsAndShowsItsBooksThenBackOnline() throws Exception {
		// Signed in online, the app already holds a DLS address (getDLS) but is not in offline
		// mode yet.
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		assertNotNull(app().getDLS());
		assertFalse(app().isOffline());

		landing = switchMode(landing);
		assertEquals(LandingPageActivity.class, landing.getClass());
		assertTrue(app().isOffline());
		// userOf with true looks the token up among DLS sessions; id 1 shows the DLS signed in the
		// same user that was online.
		assertEquals(1, state().userOf(app().getToken(), true).id);
		assertEquals(1, app().getOfflineUserId());
		String texts = AppDriver.texts(landing);
		// Book 5 is a DLS book and book 1 an online one, so the offline landing page must show the
		// luring label and book 5 but not book 1.
		assertTrue(texts, texts.contains(landing.getString(R.string.mode_luring)) && texts.contains(state().books.get(5).title));
		assertFalse(texts, texts.contains(state().books.get(1).title));

		// Going back online is not immediate: the switch shows a confirmation dialog tagged
		// mode-offline, and only its continue button completes the change.
		landing = switchMode(landing);
		DialogFragment confirm = (DialogFragment) ((FragmentActivity) landing).getSupportFragmentManager().findFragmentByTag("mode-offline");
		confirm.getDialog().findViewById(R.id.change_offlin_mode_daring_dialog_btnLanjutkan).performClick();
		landing = AppDriver.settle(landing);
		assertFalse(app().isOffline());
		// The token now resolves among online sessions (false), still for user 1, and the online
		// catalogue with book 1 is back.
		assertEquals(1, state().userOf(app().getToken(), false).id);
		assertTrue(AppDriver.texts(landing).contains(state().books.get(1).title));
	}

	@Test
	public void afterConnectionChangesTheModeButtonSwitchesToTheDlsAndEachCheckIsHeardOnce() throws Exception {
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		// Two broadcasts are sent so that a receiver heard more than once per change would leave
		// mismatched lines in the status text.
		for (int i = 0; i < 2; i++) {
			landing.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			landing = AppDriver.settle(landing);
		}
		String status = ((android.widget.TextView) landing.findViewById(R.id.landing_page_tvConnStatus)).getText().toString();
		// split with limit -1 keeps trailing empty pieces, so each piece count is the number of
		// occurrences plus one; two checks and two found lines give 3 and 3, while a check
		// repeated without its result gives unequal counts and fails.
		assertEquals(status, status.split("Checking connections", -1).length, status.split("DLS server found", -1).length);

		// After the checks the landing page's own mode button is visible, and it switches straight
		// to the DLS without opening PengaturanMode.
		View mode = landing.findViewById(R.id.landing_page_btnMode);
		assertTrue(mode.isShown());
		mode.performClick();
		landing = AppDriver.settle(landing);
		assertTrue(app().isOffline());
		assertEquals(1, state().userOf(app().getToken(), true).id);
		assertTrue(AppDriver.texts(landing).contains(state().books.get(5).title));
	}

	@Test
	public void aDlsAccountWithItsOwnPasswordAsksForItAndAnUnknownSessionIsSignedOut() throws Exception {
		// User 2 has a separate DLS password, so the plain switch is refused and the app stays
		// online.
		Activity landing = AppDriver.startSignedIn("budi@ipusnas.example", "budi12345");
		landing = switchMode(landing);
		assertFalse("a refused switch reverts the base URL", app().isOffline());
		// The refusal leaves a password dialog tagged input-password-dls; entering the DLS
		// password there and confirming completes the switch.
		DialogFragment password = (DialogFragment) ((FragmentActivity) landing).getSupportFragmentManager().findFragmentByTag("input-password-dls");
		assertNotNull(password);
		((android.widget.EditText) password.getDialog().findViewById(R.id.password_confirmation_etPassword)).setText("budi-dls");
		password.getDialog().findViewById(R.id.password_confirmation_btnConfirm).performClick();
		landing = AppDriver.settle(landing);
		assertTrue(app().isOffline());
		// The DLS session now belongs to user 2.
		assertEquals(2, state().userOf(app().getToken(), true).id);

		// Clearing every server session makes the app's token unknown, so the confirmed switch
		// back online ends with the user signed out.
		state().sessions.clear();
		landing = switchMode(landing);
		DialogFragment confirm = (DialogFragment) ((FragmentActivity) landing).getSupportFragmentManager().findFragmentByTag("mode-offline");
		confirm.getDialog().findViewById(R.id.change_offlin_mode_daring_dialog_btnLanjutkan).performClick();
		AppDriver.settle(landing);
		assertFalse(app().isLoggedIn());
	}

	@Test
	public void withTheInternetGoneTheAppMovesToTheDlsAndOffersToGoBackWhenTheWifiGoes() throws Exception {
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		// The server's online flag is turned off so the connectivity check finds no internet while
		// the DLS still answers; the finally block turns it back on.
		AppDriver.server().online(false);
		try {
			landing.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			landing = AppDriver.settle(landing);
			assertTrue(app().isOffline());
			assertEquals(1, state().userOf(app().getToken(), true).id);

			// Clearing the active network stands for the wifi going; the next broadcast must leave
			// a dialog tagged mode-online offering the way back.
			shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			landing.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			landing = AppDriver.settle(landing);
			assertNotNull(((FragmentActivity) landing).getSupportFragmentManager().findFragmentByTag("mode-online"));
		} finally {
			AppDriver.server().online(true);
		}
	}

	@Test
	public void withNoInternetButADlsTheStartLandsInOfflineMode() throws Exception {
		// A DLS token for user 1 is issued on the server and saved as the app's access_token with
		// last_login_offline set, so the start behaves as if the last sign-in was on the DLS.
		String dlsToken = state().issueToken(state().users.get(1), true);
		app().getSharedPreferences().edit().putString("access_token", dlsToken).putBoolean("last_login_offline", true).commit();
		// Granting the app's required permissions up front keeps the splash screen from stopping
		// at a permission request.
		shadowOf(app()).grantPermissions(app().getRequiredPermissions());
		AppDriver.server().online(false);
		try {
			// With the internet off, SplashActivity must lead to the landing page already in
			// offline mode, showing DLS book 5.
			Activity screen = AppDriver.start(SplashActivity.class);
			assertEquals(LandingPageActivity.class, screen.getClass());
			assertTrue(app().isOffline());
			assertEquals(1, state().userOf(app().getToken(), true).id);
			assertTrue(AppDriver.texts(screen).contains(state().books.get(5).title));
		} finally {
			AppDriver.server().online(true);
		}
	}

	@Test
	public void offlineTheHelpPagesAreTheDlsOwn() throws Exception {
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		landing = switchMode(landing);
		// The sliding menu's legal/help entry opens LegalHelpActivity, whose FAQ link is checked
		// below.
		landing.findViewById(R.id.sliding_menu_vLegalHelp).performClick();
		Activity help = AppDriver.settle(landing);
		assertEquals(LegalHelpActivity.class, help.getClass());
		AppDriver.clickText(help, "Show f a q");
		// The FAQ opens as an outside intent, so its data URL is read from the next started
		// activity and must be on the DLS domain, API.DOMAIN_OFFLINE.
		Intent faq = shadowOf(app()).getNextStartedActivity();
		assertEquals(API.DOMAIN_OFFLINE + "pages/faq", faq.getDataString());
	}

	/** what ScanQRActivity returns for a decoded code (the camera is a device) */
	Activity scan(Activity landing, String qr) throws Exception {
		landing.findViewById(R.id.landing_page_ibScanQR).performClick();
		Activity scanner = AppDriver.settle(landing);
		assertEquals(ScanQRActivity.class, scanner.getClass());
		// onScanned is not public, so reflection calls it with the code text, as the camera's
		// decoder would.
		java.lang.reflect.Method scanned = ScanQRActivity.class.getDeclaredMethod("onScanned", String.class);
		scanned.setAccessible(true);
		scanned.invoke(scanner, qr);
		// Returns whatever the landing page opens from the scanner's result, or the landing page
		// itself when nothing opens.
		return AppDriver.returnResult(landing, scanner);
	}

	@Test
	public void offlineAScannedBookCodeOpensTheDlsBook() throws Exception {
		Activity landing = switchMode(AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123"));
		// The scan button is visible in DLS mode.
		assertEquals(View.VISIBLE, landing.findViewById(R.id.landing_page_ibScanQR).getVisibility());
		// With the camera denied, tapping scan must request the CAMERA permission instead of
		// opening the scanner.
		shadowOf(app()).denyPermissions("android.permission.CAMERA");
		landing.findViewById(R.id.landing_page_ibScanQR).performClick();
		assertTrue(java.util.Arrays.asList(shadowOf(landing).getLastRequestedPermission().requestedPermissions).contains("android.permission.CAMERA"));
		shadowOf(app()).grantPermissions("android.permission.CAMERA");
		// Replaying the permission result as granted (request code 1, result 0) makes the landing
		// page show the scanqr-intro dialog in the platform fragment manager;
		// executePendingTransactions makes it findable by tag.
		landing.onRequestPermissionsResult(1, new String[] {"android.permission.CAMERA"}, new int[] {0});
		landing.getFragmentManager().executePendingTransactions();
		android.app.DialogFragment intro = (android.app.DialogFragment) landing.getFragmentManager().findFragmentByTag("scanqr-intro");
		// The intro's OK button opens ScanQRActivity; it is finished at once, since only the
		// permission path is checked here.
		intro.getDialog().findViewById(R.id.scanqr_intro_btnOk).performClick();
		Activity scanner = AppDriver.settle(landing);
		assertEquals(ScanQRActivity.class, scanner.getClass());
		scanner.finish();

		// A book code for DLS book 6 opens BookDetail showing its title.
		Activity book = scan(landing, "app=ipusnas#type=book#id=6");
		assertEquals(BookDetail.class, book.getClass());
		assertTrue(AppDriver.texts(book).contains(state().books.get(6).title));
		// an online-only book is unknown to the DLS: no book page opens
		assertEquals(landing, scan(landing, "app=ipusnas#type=book#id=1"));

		// A code for another app gives a toast naming that app; a library code gives the
		// feature-not-available toast.
		scan(landing, "app=moco#type=book#id=6");
		assertEquals("Bukan aplikasi yang cocok, silakan scan kembali dengan aplikasi moco", ShadowToast.getTextOfLatestToast());
		scan(landing, "app=ipusnas#type=library#id=3");
		assertEquals("Fitur belum tersedia", ShadowToast.getTextOfLatestToast());
		// a code that is not the app's, and a cancelled permission request
		assertEquals(landing, scan(landing, "https://apple.example/id"));
		// The toast for a non-app code names this app through R.string.app_name.
		assertEquals("Bukan aplikasi yang cocok, silakan scan kembali dengan aplikasi " + landing.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
		landing.onRequestPermissionsResult(1, new String[0], new int[0]);
	}

	/** the titles the search's book list holds */
	static String found(Activity search) {
		// Joins every item's title with no separator, so one match equals that title exactly and
		// no match gives the empty string.
		android.widget.ListAdapter a = ((android.widget.ListView) search.findViewById(R.id.search_fragment_lv)).getAdapter();
		String titles = "";
		for (int i = 0; i < a.getCount(); i++)
			titles += ((mam.reader.ipusnas.model.book.BookItem) a.getItem(i)).getBook().getTitle();
		return titles;
	}

	@Test
	public void offlineTheCatalogueSearchAndBorrowingAreTheDlsOwn() throws Exception {
		State.Book book = state().books.get(6);
		Activity landing = switchMode(AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123"));
		// The libraries tab offline lists only DLS libraries: library 3 appears and library 1 does
		// not.
		String texts = AppDriver.texts(LoansJobsTest.click(landing, R.id.landing_page_ibLibraries));
		assertTrue(texts, texts.contains(state().libraries.get(3).name) && !texts.contains(state().libraries.get(1).name));

		AppDriver.clickText(landing, "Show search page");
		Activity search = AppDriver.settle(landing);
		((android.widget.EditText) search.findViewById(R.id.search_activity_etSearch)).setText("Sunda");
		search = LoansJobsTest.click(search, R.id.search_activity_ivSearch);
		assertEquals(state().books.get(5).title, found(search));
		((android.widget.EditText) search.findViewById(R.id.search_activity_etSearch)).setText("Tata Surya");
		search = LoansJobsTest.click(search, R.id.search_activity_ivSearch);
		assertEquals("an online book is not on the DLS", "", found(search));
		search.finish();

		Activity detail = LoansJobsTest.openBook(landing, book.title);
		// Borrowing book 6 offline from library 3 makes a loan the server marks dls, and the
		// detail's button turns to read.
		LoansJobsTest.chooseLibrary(LoansJobsTest.click(detail, R.id.book_detail_vGetBook), detail, state().libraries.get(3).name);
		State.Loan loan = state().activeLoan(state().users.get(1), book);
		assertTrue(loan.dls);
		assertEquals(detail.getString(R.string.read), LoansJobsTest.text(detail, R.id.book_detail_tvGetBook));
		// The borrowed book counts as downloaded under its DLS URL, built as DOMAIN_OFFLINE +
		// files/<loan key>/<book id>.<ext>.
		assertTrue(app().isAlreadyDownloaded(API.DOMAIN_OFFLINE + "files/" + loan.key + "/" + book.id + "." + book.ext));
		detail.finish();

		landing = LoansJobsTest.click(landing, R.id.landing_page_ibShelf);
		texts = AppDriver.texts(landing);
		assertTrue(texts, texts.contains(book.title));
		assertFalse("the online loans are not on the DLS's shelf", texts.contains(state().books.get(1).title));
		// On the shelf the DLS loan is flagged as a DLS book, and tapping it opens
		// EpubReaderActivity.
		assertEquals(EpubReaderActivity.class, tapOnShelf(landing, book.title, true).getClass());
	}

	/** taps the loan with this title on the shelf tab; the shelf flags it as a DLS book or not */
	static Activity tapOnShelf(Activity landing, String title, boolean dls) {
		landing = LoansJobsTest.click(landing, R.id.landing_page_ibShelf);
		// The shelf grid's adapter holds BookItems; the loop takes the first whose title matches,
		// checks its DLS flag, clicks that position and returns what opens.
		StaggeredGridView grid = ((PullToRefreshStaggeredGridView) landing.findViewById(R.id.shelf_book_fragment_grid)).getRefreshableView();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			BookItem item = (BookItem) grid.getAdapter().getItem(i);
			if (item.getBook().getTitle().equals(title)) {
				assertEquals(title, dls, item.isDLSBook());
				grid.performItemClick(null, i, i);
				return AppDriver.settle(landing);
			}
		}
		// Reached only when no shelf item has the title.
		throw new AssertionError(title + " is not on the shelf");
	}

	@Test
	public void theShelfKeepsOnlineAndDlsLoansApartAndRefusesExpiredOnes() throws Exception {
		State.User rina = state().users.get(1);
		State.Book dlsBook = state().books.get(6), onlineBook = state().books.get(1), expiredBook = state().books.get(2);
		// Loans are seeded before sign-in: a DLS loan of book 6 and a DLS loan of book 2 whose end
		// lies one day in the past.
		state().loan(rina.id, dlsBook.id, 3, 5).dls = true;
		State.Loan expired = state().loan(rina.id, expiredBook.id, 3, 5);
		expired.dls = true;
		expired.end = System.currentTimeMillis() - State.DAY;
		Activity landing = AppDriver.startSignedIn(rina.email, "rahasia123");
		landing = LoansJobsTest.click(landing, R.id.landing_page_ibShelf);

		landing = switchMode(landing);
		// In DLS mode an online loan is still listed but refused with the
		// not-downloaded-in-online-mode toast, while the DLS loan opens its BookDetail.
		tapOnShelf(landing, onlineBook.title, false);
		assertEquals(landing.getString(R.string.not_yet_donloaded_in_online_mode), ShadowToast.getTextOfLatestToast());
		assertEquals(BookDetail.class, tapOnShelf(landing, dlsBook.title, true).getClass());

		// The download check for the expired loan uses its DLS URL; the one-byte file is written
		// under the name .<email>_<book id>.epub in the book directory so that check passes.
		String out = API.DOMAIN_OFFLINE + "files/" + expired.key + "/" + expiredBook.id + "." + expiredBook.ext;
		java.io.File file = new java.io.File(app().getBookDirectory(), "." + app().getSharedPreferences().getString("email", "") + "_" + expiredBook.id + ".epub");
		org.apache.commons.io.FileUtils.writeByteArrayToFile(file, new byte[] {1});
		assertTrue(app().isAlreadyDownloaded(out));
		tapOnShelf(landing, expiredBook.title, true);
		// Tapping the expired loan shows the lending-period-expired toast and deletes the
		// downloaded file.
		assertEquals(landing.getString(R.string.book_lending_period_has_expired), ShadowToast.getTextOfLatestToast());
		assertFalse(file.exists());

		landing = switchMode(landing);
		DialogFragment confirm = (DialogFragment) ((FragmentActivity) landing).getSupportFragmentManager().findFragmentByTag("mode-offline");
		confirm.getDialog().findViewById(R.id.change_offlin_mode_daring_dialog_btnLanjutkan).performClick();
		landing = AppDriver.settle(landing);
		assertFalse(app().isOffline());
		// Back online the DLS loan is still on the shelf and still flagged as DLS, but tapping it
		// gives the not-downloaded-in-offline-mode toast.
		tapOnShelf(landing, dlsBook.title, true);
		assertEquals(landing.getString(R.string.not_yet_donloaded_in_offline_mode), ShadowToast.getTextOfLatestToast());
	}
}
