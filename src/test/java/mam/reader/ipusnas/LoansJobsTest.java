/*
 * Drives the book detail, borrowing, queueing, rating, sharing and shelf screens through
 * Robolectric against the test server, and checks both what the screens show and what the server's
 * State holds afterwards. Each test starts from a reset server in fresh, then edits State fields
 * to set up its case, sometimes in the middle of a flow. The tap helpers end by calling
 * AppDriver.settle, and the activity that call returns is treated as the screen now showing.
 * Several helpers are static so PeopleJobsTest can reuse them to open books, reach the shelf and
 * seed downloaded files.
 */
package mam.reader.ipusnas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mam.reader.ipusnas.bookdetail.BookDetail;
import mam.reader.ipusnas.bookdetail.ChooseLibrary;
import mam.reader.ipusnas.bookdetail.VideoDetail;
import mam.reader.ipusnas.model.book.BookItem;
import stubserver.State;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import it.sephiroth.android.library.widget.HListView;
import android.staggered.pulltoreffresh.widget.StaggeredGridView;

@RunWith(RobolectricTestRunner.class)
public class LoansJobsTest {

	/**
	 * The server's State for the current test. Tests change its fields directly to arrange cases,
	 * and read them back to check what the app sent.
	 */
	State state;

	@Before
	public void fresh() throws Exception {
		// Reset comes first, so the State fetched on the next line is the one for this test and no
		// earlier test's changes carry over.
		AppDriver.server().reset();
		state = AppDriver.server().state();
		// Reports external storage as mounted, so app code that checks the storage state before
		// writing or reading book files goes ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** taps the book with this title in any book grid the screen holds, and follows what it starts */
	static Activity openBook(Activity screen, String title) {
		// Searches the whole window, depth first, for the first grid whose adapter lists the
		// title. The assertion message dumps the screen's texts so a miss shows what was on screen
		// instead.
		StaggeredGridView grid = find(screen.getWindow().getDecorView(), StaggeredGridView.class, title);
		assertNotNull("no grid shows " + title + " in\n" + AppDriver.texts(screen), grid);
		ListAdapter a = grid.getAdapter();
		// Every position whose title matches is clicked, not just the first, and the position
		// doubles as the item id. Duplicate titles therefore cause several clicks before the
		// single settle below.
		for (int i = 0; i < a.getCount(); i++)
			if (((BookItem) a.getItem(i)).getBook().getTitle().equals(title))
				grid.performItemClick(null, i, i);
		return AppDriver.settle(screen);
	}

	/**
	 * Precondition: cls must be StaggeredGridView or HListView, because any other matching class
	 * is cast to HListView and throws. Adapter items must be BookItem. With a null title, any view
	 * of cls whose adapter has at least one item matches, and an empty adapter does not.
	 */
	static <T extends View> T find(View v, Class<T> cls, String title) {
		if (cls.isInstance(v)) {
			ListAdapter a = v instanceof StaggeredGridView ? ((StaggeredGridView) v).getAdapter() : ((HListView) v).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++)
				if (title == null || ((BookItem) a.getItem(i)).getBook().getTitle().equals(title))
					return cls.cast(v);
		}
		// Pre-order recursion: a matching view is returned before its children are looked at, and
		// the first match among the children wins.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls, title);
				if (t != null)
					return t;
			}
		// Null when no view in this subtree matched, which lets the caller keep scanning siblings.
		// Tests also use it to assert that a title is absent.
		return null;
	}


	/**
	 * The id must exist on the current screen, otherwise findViewById returns null and the click
	 * throws.
	 */
	static Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		return AppDriver.settle(a);
	}

	/**
	 * Settles first so a dialog shown by a posted task has been added before the lookup. The
	 * activity must be a FragmentActivity, and the tag must be the one the app used when showing
	 * the dialog.
	 */
	static DialogFragment dialog(Activity a, String tag) {
		AppDriver.settle(a);
		DialogFragment d = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull("no dialog " + tag, d);
		return d;
	}

	/** clicks a view of a dialog the activity shows, and settles */
	static Activity inDialog(Activity a, String tag, int id) {
		// Clicks inside the fragment's Dialog window, not the activity's view tree, because dialog
		// views are not under the activity's decor view.
		dialog(a, tag).getDialog().findViewById(id).performClick();
		return AppDriver.settle(a);
	}

	static String dialogText(Activity a, String tag) {
		StringBuilder sb = new StringBuilder();
		// Collects every text in the dialog's window. Callers check for substrings in the result,
		// not for equality.
		AppDriver.collect(dialog(a, tag).getDialog().getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/** on ChooseLibrary, picks the library by name; its result goes back to the detail page */
	static Activity chooseLibrary(Activity chooser, Activity detail, String name) {
		// Row views are built fresh from the adapter, unattached to the list, so a click reaches
		// only listeners the adapter set on the row. Any row whose text contains the name is
		// clicked, so a name that is a substring of another library's name also clicks that
		// library.
		assertEquals(ChooseLibrary.class, chooser.getClass());
		ListView lv = chooser.findViewById(R.id.choose_library_lvLibraries);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			StringBuilder sb = new StringBuilder();
			AppDriver.collect(row, sb);
			if (sb.toString().contains(name))
				row.performClick();
		}
		AppDriver.settle(chooser);
		// The chooser must finish itself after a pick. Otherwise there is no result to pass back.
		assertTrue(chooser.isFinishing());
		// Robolectric does not pass results between activities by itself, so the chooser's result
		// code and intent are handed to the detail page, matched by the chooser's own starting
		// intent.
		shadowOf(detail).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		return AppDriver.settle(detail);
	}

	/**
	 * Fills the password field of the dialog tagged signup, then confirms it. The join and
	 * extend-membership flows both go through this dialog.
	 */
	static void typePassword(Activity a, String password) {
		((TextView) dialog(a, "signup").getDialog().findViewById(R.id.password_confirmation_etPassword)).setText(password);
		inDialog(a, "signup", R.id.password_confirmation_btnConfirm);
	}

	/** picks an item of the popup menu the view opened */
	static Activity menu(Activity a, View anchor, int item) {
		// The popup is never really shown. The latest one is fetched from the shadow and its
		// listener is called with the item directly. The activity is returned without settling, so
		// callers settle when the item starts something.
		anchor.performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		return a;
	}

	/**
	 * Same result hand-off as in chooseLibrary, for any activity that was started for a result.
	 */
	static Activity result(Activity called, Activity caller) {
		shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
		return AppDriver.settle(caller);
	}

	/**
	 * Matches clickable or focusable TextViews, buttons included, by exact text and returns the
	 * first. Throws an AssertionError rather than returning null.
	 */
	static View button(Activity a, String text) {
		for (View v : a.getWindow().getDecorView().getTouchables())
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
				return v;
		throw new AssertionError("no button " + text);
	}

	static StaggeredGridView shelfGrid(Activity landing) {
		// The id names the pull-to-refresh wrapper. The grid that holds the adapter is its
		// refreshable view.
		return ((com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView) landing.findViewById(R.id.shelf_book_fragment_grid)).getRefreshableView();
	}

	static Activity shelf(Activity landing) {
		return click(landing, R.id.landing_page_ibShelf);
	}

	/** the titles the shelf grid lists */
	static java.util.List<String> shelfTitles(Activity landing) {
		java.util.List<String> titles = new java.util.ArrayList<>();
		ListAdapter a = shelfGrid(landing).getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			titles.add(((BookItem) a.getItem(i)).getBook().getTitle());
		return titles;
	}

	/**
	 * Opens the show-what chooser and picks a position in it. In
	 * theShelfListsTheLoansTheQueueAndTheHistory, position 1 sets the label to books_queue and
	 * position 2 lists the history.
	 */
	static void showOnShelf(Activity landing, int position) {
		landing.findViewById(R.id.shelf_book_fragment_ibShowWhat).performClick();
		AppDriver.settle(landing);
		// Throws NoSuchElementException if the landing page holds no ShelfBookFragment, so the
		// shelf tab must already be open.
		androidx.fragment.app.Fragment shelf = ((FragmentActivity) landing).getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof mam.reader.ipusnas.shelf.ShelfBookFragment).findFirst().get();
		// The chooser dialog belongs to the shelf fragment's child manager, so looking it up in
		// the activity's manager would not find it.
		DialogFragment d = (DialogFragment) shelf.getChildFragmentManager().findFragmentByTag("shelf");
		((ListView) d.getDialog().findViewById(R.id.list_dialog_lv)).performItemClick(null, position, position);
		AppDriver.settle(landing);
	}

	/** a view of the shelf's row of this title */
	static View shelfRow(Activity landing, String title, int id) {
		StaggeredGridView grid = shelfGrid(landing);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((BookItem) grid.getAdapter().getItem(i)).getBook().getTitle().equals(title))
				return grid.getAdapter().getView(i, null, grid).findViewById(id);
		throw new AssertionError(title + " is not on the shelf");
	}

	/**
	 * Unlike openBook, a missing title is not asserted. The shelf just settles and its own screen
	 * comes back, which tests use to check that a tap opened nothing.
	 */
	static Activity tapOnShelf(Activity landing, String title) {
		StaggeredGridView grid = shelfGrid(landing);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((BookItem) grid.getAdapter().getItem(i)).getBook().getTitle().equals(title))
				grid.performItemClick(null, i, i);
		return AppDriver.settle(landing);
	}

	/** the file of a loan in the app's book directory, as a download leaves it */
	static java.io.File bookFile(State.Loan l) throws Exception {
		mam.reader.ipusnas.app.AksaramayaApp app = (mam.reader.ipusnas.app.AksaramayaApp) org.robolectric.RuntimeEnvironment.getApplication();
		// Looks the book up by list index using bookId, which assumes book ids equal their
		// positions in books.
		State.Book b = AppDriver.server().state().books.get(l.bookId);
		return new java.io.File(app.getBookDirectory(), "." + app.getSharedPreferences().getString("email", "") + "_" + b.id + "." + b.ext);
	}

	/** the loan's file as an earlier download left it */
	static java.io.File downloaded(State.Loan l) throws Exception {
		// Creates the book directory first in case no download has run yet, then writes the
		// server's file bytes for the loan's book.
		java.io.File f = bookFile(l);
		f.getParentFile().mkdirs();
		java.nio.file.Files.write(f.toPath(), AppDriver.server().state().file(AppDriver.server().state().books.get(l.bookId)));
		return f;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Book 5's page shows its title, authors, publisher, description, one copy and the download
	 * label. Tapping the first similar book opens a page with that book's title. Book 4 opens
	 * VideoDetail instead, with zero copies.
	 */
	@Test
	public void aBooksDetailShowsTheServersBookAndItsSimilarBooks() throws Exception {
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		State.Book book = state.books.get(5);
		Activity screen = openBook(landing, book.title);
		assertEquals(BookDetail.class, screen.getClass());
		String texts = AppDriver.texts(screen);
		assertTrue(texts, texts.contains(book.title) && texts.contains("Ujang Suryana, Nenden Rahayu") && texts.contains("Balai Pustaka Contoh")
				&& texts.contains(book.description) && texts.contains("1 COPY") && texts.contains(screen.getString(R.string.download)));

		HListView similar = (HListView) screen.findViewById(R.id.book_detail_new_hlistRecommendedBooks);
		BookItem first = (BookItem) similar.getAdapter().getItem(0);
		similar.performItemClick(null, 0, 0);
		Activity next = AppDriver.settle(screen);
		assertTrue(AppDriver.texts(next), AppDriver.texts(next).contains(first.getBook().getTitle()));

		State.Book video = state.books.get(4);
		screen = openBook(landing, video.title);
		assertEquals(VideoDetail.class, screen.getClass());
		texts = AppDriver.texts(screen);
		assertTrue(texts, texts.contains(video.title) && texts.contains(video.author) && texts.contains("0 COPY"));
	}

	/**
	 * The user is put in the queue for book 6 before signing in, so borrowing must also remove
	 * that queue entry. Afterwards the test checks one copy borrowed at library 3, a borrow
	 * activity, the read label, and the success toast with the title stripped.
	 */
	@Test
	public void borrowingConfirmsLeavingTheQueueTakesACopyAndDownloadsTheBook() throws Exception {
		State.Book book = state.books.get(6);
		State.User rina = state.users.get(1);
		State.Queue q = new State.Queue();
		q.id = 77;
		q.userId = rina.id;
		q.bookId = book.id;
		state.queues.add(q);
		Activity landing = AppDriver.startSignedIn(rina.email, "rahasia123");
		Activity detail = openBook(landing, book.title);
		Activity chooser = click(detail, R.id.book_detail_vGetBook);
		chooseLibrary(chooser, detail, state.libraries.get(3).name);

		// Confirming is what creates the loan, so the State checks below must come after this tap.
		inDialog(detail, "confirm-borrow", R.id.confirm_borrow_btnYes);
		assertNotNull(state.activeLoan(rina, book));
		assertEquals(1, state.borrowed(book, 3));
		assertNull(state.queueOf(rina, book));
		assertEquals("borrow", state.activities.get(state.activities.size() - 1).type);
		assertEquals(detail.getString(R.string.read), text(detail, R.id.book_detail_tvGetBook));
		assertEquals(detail.getString(R.string.successfully_download), ShadowToast.getTextOfLatestToast().replace(book.title + " ", ""));
	}

	/**
	 * Library 1 has no copy, so the queue-or-choose dialog offers another library. Library 2 then
	 * needs membership: the first password is refused and leaves membership unchanged, and the
	 * second joins the user and borrows from library 2.
	 */
	@Test
	public void aNonMemberChoosesAnotherLibraryAndJoinsItToBorrow() throws Exception {
		State.Book book = state.books.get(2);
		State.User rina = state.users.get(1);
		Activity detail = openBook(AppDriver.startSignedIn(rina.email, "rahasia123"), book.title);
		chooseLibrary(click(detail, R.id.book_detail_vGetBook), detail, state.libraries.get(1).name);
		// The button in the queue-or-choose dialog starts a second chooser, whose result goes back
		// to the same detail page.
		chooseLibrary(inDialog(detail, "queue-or-choose-lib", R.id.queue_or_chooseLib_btnEpustaka), detail, state.libraries.get(2).name);
		assertTrue(dialogText(detail, "alert").contains(detail.getString(R.string.yet_a_member)));
		inDialog(detail, "alert", R.id.alert_dialog_btnAction);
		assertTrue(dialogText(detail, "signup").contains(detail.getString(R.string.join_epustaka)));
		typePassword(detail, "salah");
		assertTrue(dialogText(detail, "alert").contains("salah"));
		assertFalse(rina.libraries.contains(2));
		inDialog(detail, "alert", R.id.alert_dialog_btnAction);
		typePassword(detail, "gabung2");
		assertTrue(rina.libraries.contains(2));
		assertEquals(2, state.activeLoan(rina, book).libraryId);
	}

	/**
	 * User 2's membership at library 2 has expired. A refused password keeps it expired, and after
	 * tapping get again the accepted one extends it and borrows. The MediaInfo gives every media
	 * source a 12000 ms duration with no preparation delay, so the media player for the audio book
	 * can prepare.
	 */
	@Test
	public void anExpiredMemberExtendsTheMembershipToBorrow() throws Exception {
		State.User budi = state.users.get(2);
		State.Book book = state.books.get(3);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
		Activity detail = openBook(AppDriver.startSignedIn(budi.email, "budi12345"), book.title);
		chooseLibrary(click(detail, R.id.book_detail_vGetBook), detail, state.libraries.get(2).name);
		assertTrue(dialogText(detail, "signup").contains(detail.getString(R.string.extend_your_membership)));
		typePassword(detail, "gabung1");
		assertTrue(state.expired(budi, 2));
		assertTrue(dialogText(detail, "alert").contains("salah"));
		inDialog(detail, "alert", R.id.alert_dialog_btnAction);
		// click returns the detail page, and tapping get again reopens the signup dialog that
		// typePassword fills.
		typePassword(click(detail, R.id.book_detail_vGetBook), "gabung2");
		assertFalse(state.expired(budi, 2));
		assertEquals(2, state.activeLoan(budi, book).libraryId);
		assertEquals(book.title + " " + detail.getString(R.string.successfully_download), ShadowToast.getTextOfLatestToast());
		// The audio book is saved in the app's files directory under its title plus ".mp3", not in
		// the book directory that bookFile uses.
		assertTrue(new java.io.File(detail.getFilesDir(), book.title + ".mp3").exists());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.book_detail_vMediaPlayer).getVisibility());
	}

	/**
	 * Signs in by writing an access token straight into preferences and granting the required
	 * permissions, then starts from the splash screen, skipping the login screen. Resending
	 * verification closes the page with a message result, records one mail for this user, and
	 * leaves no loan.
	 */
	@Test
	public void anUnverifiedAccountIsAskedToVerifyAndTheMailIsSent() throws Exception {
		State.User sari = state.users.get(3);
		mam.reader.ipusnas.app.AksaramayaApp app = (mam.reader.ipusnas.app.AksaramayaApp) org.robolectric.RuntimeEnvironment.getApplication();
		app.getSharedPreferences().edit().putString("access_token", state.issueToken(sari, false)).commit();
		shadowOf(app).grantPermissions(app.getRequiredPermissions());
		Activity detail = openBook(AppDriver.start(SplashActivity.class), state.books.get(1).title);
		chooseLibrary(click(detail, R.id.book_detail_vGetBook), detail, state.libraries.get(1).name);
		assertTrue(dialogText(detail, "verification-dialog").contains("belum diverifikasi"));
		inDialog(detail, "verification-dialog", R.id.verification_dialog_btnResend);
		assertTrue(detail.isFinishing());
		assertEquals("Email verifikasi telah dikirim ke " + sari.email, shadowOf(detail).getResultIntent().getStringExtra("message"));
		assertEquals(java.util.Arrays.asList(sari.id), state.verificationMails);
		assertNull(state.activeLoan(sari, state.books.get(1)));
	}

	/**
	 * With no copy at library 1, the book page goes through queue-or-choose to the queue
	 * confirmation, while the video page goes straight to the confirmation. The want counts read 1
	 * and 2, and the total of 3 queues includes one that was already in State.
	 */
	@Test
	public void withNoCopyLeftTheReaderQueuesFromTheBookAndTheVideoPage() throws Exception {
		State.User rina = state.users.get(1);
		Activity landing = AppDriver.startSignedIn(rina.email, "rahasia123");
		Activity detail = openBook(landing, state.books.get(2).title);
		chooseLibrary(click(detail, R.id.book_detail_vGetBook), detail, state.libraries.get(1).name);
		inDialog(detail, "queue-or-choose-lib", R.id.queue_or_chooseLib_btnQueue);
		inDialog(detail, "confirm-queue", R.id.confirm_dialog_btnOk);
		assertNotNull(state.queueOf(rina, state.books.get(2)));
		assertEquals("1", text(detail, R.id.book_detail_new_tvTotalWant));
		assertNotNull(dialog(detail, "succeed"));

		Activity video = openBook(landing, state.books.get(4).title);
		chooseLibrary(click(video, R.id.video_detail_vGetVideo), video, state.libraries.get(1).name);
		inDialog(video, "confirm-queue", R.id.confirm_dialog_btnOk);
		assertNotNull(state.queueOf(rina, state.books.get(4)));
		assertEquals("2", text(video, R.id.video_detail_new_tvTotalWant));
		assertEquals(3, state.queues.size());
	}

	@Test
	public void ratingABookShowsTheServersAverage() throws Exception {
		// The rate entries asserted here use the key "user:book": user 2 rated book 5 at 2 before
		// the page opened. After user 1 submits 4, the page shows the average (2 + 4) / 2 = 3.
		state.rates.put("2:5", 2);
		Activity detail = openBook(AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123"), state.books.get(5).title);
		RatingBar bar = detail.findViewById(R.id.book_detail_rating);
		assertEquals(2f, bar.getRating(), 0.01);
		// A down event inside the bar opens the rate dialog, which the test then looks up by its
		// tag.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		RatingBar stars = dialog(detail, "rate").getDialog().findViewById(R.id.rate_ratingBar);
		stars.setRating(1);
		stars.setRating(0);
		// Only the last value set before OK counts. The 1 and 0 before it must not be stored.
		stars.setRating(4);
		inDialog(detail, "rate", R.id.rate_btnOk);
		assertEquals(Integer.valueOf(4), state.rates.get("1:5"));
		assertEquals(3f, bar.getRating(), 0.01);
	}

	/**
	 * Adding to the wish list stores the book for user 1, shows a toast and disables the button. A
	 * second add to the history produces a different toast from the first.
	 */
	@Test
	public void aBookGoesOnTheWishListAndTheReadingHistoryOnce() throws Exception {
		State.Book book = state.books.get(5);
		Activity detail = openBook(AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123"), book.title);
		click(detail, R.id.book_detail_btn_add_to_wishlist);
		assertTrue(state.wishlists.get(1).contains(book.id));
		assertEquals(book.title + " ditambahkan ke daftar keinginan", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.findViewById(R.id.book_detail_btn_add_to_wishlist).isEnabled());
		click(detail, R.id.book_detail_btn_add_to_history);
		assertTrue(state.readHistory.get(1).contains(book.id));
		assertEquals(book.title + " ditambahkan ke riwayat baca", ShadowToast.getTextOfLatestToast());
		click(detail, R.id.book_detail_btn_add_to_history);
		assertEquals(book.title + " sudah ada di riwayat baca", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Share starts a chooser whose wrapped intent carries text ending in the book id. Recommend
	 * needs at least one receiver, then a message screen whose result goes back to the send screen
	 * and creates a recommendation notice for user 2. Reporting with reason position 1 stores
	 * reason id 2, keyed by the book id.
	 */
	@Test
	public void aBookIsSharedRecommendedToAFollowingAndReported() throws Exception {
		State.Book book = state.books.get(5);
		Activity detail = openBook(AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123"), book.title);
		View more = button(detail, "Share or recommend");
		menu(detail, more, R.id.book_item_menu_share);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(AppDriver.server().state().books.get(5).id + "", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).replaceAll(".*/", ""));

		Activity send = AppDriver.settle(menu(detail, more, R.id.book_item_menu_recommend));
		assertTrue(AppDriver.texts(send), AppDriver.texts(send).contains("Budi Santoso"));
		send = click(send, R.id.send_thing_to_friends_btnSend);
		assertEquals(send.getString(R.string.select_one_receiver), ShadowToast.getTextOfLatestToast());
		ListView people = send.findViewById(R.id.send_thing_to_friends_lvPeople);
		people.getAdapter().getView(0, null, people).findViewById(R.id.user_adapter_ivAdd).performClick();
		Activity message = click(send, R.id.send_thing_to_friends_btnSend);
		((TextView) message.findViewById(R.id.add_recommendation_message_etMsg)).setText("Bagus sekali");
		button(message, "Send").performClick();
		result(message, send);
		State.Notice n = state.notices.get(state.notices.size() - 1);
		assertEquals(2, n.userId);
		assertEquals("recommendation", n.type);
		assertTrue(n.message.endsWith("Bagus sekali"));

		Activity report = AppDriver.settle(menu(detail, more, R.id.book_item_menu_report));
		ListView reasons = report.findViewById(R.id.report_act_lvReasons);
		reasons.performItemClick(null, 1, 1);
		click(report, R.id.report_act_btnSend);
		assertEquals(1, state.reports.size());
		assertEquals(String.valueOf(book.id), state.reports.get(0).key);
		assertEquals(2, state.reports.get(0).reasonId);
		assertEquals(report.getString(R.string.reported), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Book 5 has more than one author, so "Show authors" opens a chooser, and item 1 opens the
	 * second author's page. Book 1 goes straight to its author's page without a dialog.
	 */
	@Test
	public void theSynopsisAndTheAuthorsOpen() throws Exception {
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		State.Book book = state.books.get(5);
		Activity detail = openBook(landing, book.title);
		button(detail, "Show synopsis").performClick();
		Activity synopsis = AppDriver.settle(detail);
		assertTrue(AppDriver.texts(synopsis).contains(book.description));
		button(detail, "Show authors").performClick();
		android.app.AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(1);
		Activity author = AppDriver.settle(detail);
		assertEquals(mam.reader.ipusnas.user.UserDetail.class, author.getClass());
		assertEquals("Nenden Rahayu", ((mam.reader.ipusnas.model.author.Author) author.getIntent().getParcelableExtra("author")).getName());

		detail = openBook(landing, state.books.get(1).title);
		button(detail, "Show authors").performClick();
		author = AppDriver.settle(detail);
		assertEquals(state.authorId("Dewi Lestari Contoh"), ((mam.reader.ipusnas.model.author.Author) author.getIntent().getParcelableExtra("author")).getId());
	}

	/**
	 * The readers list of book 2 excludes the signed-in user. The video's want list holds only the
	 * user queued for it.
	 */
	@Test
	public void whoBorrowedAndWhoQueuedAreListed() throws Exception {
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		Activity detail = openBook(landing, state.books.get(2).title);
		Activity readers = click(detail, R.id.book_detail_new_btnTotalReads);
		String texts = AppDriver.texts(readers);
		assertTrue(texts, texts.contains("Budi Santoso") && texts.contains("Sari Wulandari") && !texts.contains("Rina Ayu"));

		detail = openBook(landing, state.books.get(4).title);
		texts = AppDriver.texts(click(detail, R.id.video_detail_new_btnTotalWant));
		assertTrue(texts, texts.contains("Sari Wulandari") && !texts.contains("Budi Santoso"));
	}

	/**
	 * The default shelf view lists the loans in order with a count of 2. Position 1 shows the
	 * queue and position 2 the history, with the count dropping to 1.
	 */
	@Test
	public void theShelfListsTheLoansTheQueueAndTheHistory() throws Exception {
		// Moves the first queue entry to user 1, so the shelf's queue view has something to list.
		state.queues.get(0).userId = 1;
		Activity landing = shelf(AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123"));
		assertEquals(java.util.Arrays.asList(state.books.get(5).title, state.books.get(1).title), shelfTitles(landing));
		assertEquals("2 " + landing.getString(R.string.books), text(landing, R.id.shelf_book_fragment_tvBooks));
		showOnShelf(landing, 1);
		assertEquals(landing.getString(R.string.books_queue), text(landing, R.id.shelf_book_fragment_tvShowWhat));
		assertEquals(java.util.Arrays.asList(state.books.get(4).title), shelfTitles(landing));
		showOnShelf(landing, 2);
		assertEquals(java.util.Arrays.asList(state.books.get(6).title), shelfTitles(landing));
		assertEquals("1 " + landing.getString(R.string.books), text(landing, R.id.shelf_book_fragment_tvBooks));
	}

	/**
	 * Returning the loan of book 5 deletes its downloaded file and frees a copy. Leaving the queue
	 * empties the queue view. The two history entries are deleted through the menu and the delete
	 * view, and the second one records the loan id in historyDeleted.
	 */
	@Test
	public void aLoanIsReturnedAQueueLeftAndAHistoryEntryDeleted() throws Exception {
		state.queues.get(0).userId = 1;
		State.Loan loan = state.loans.get(1);
		Activity landing = shelf(AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123"));
		java.io.File file = downloaded(loan);
		menu(landing, shelfRow(landing, state.books.get(5).title, R.id.book_item_btnMore), R.id.book_item_menu_delete);
		inDialog(landing, "confirm", R.id.confirm_dialog_btnOk);
		assertTrue(loan.returned);
		// Holds only when copies minus still-borrowed copies at library 3 is 2 after the return.
		assertEquals(3, state.books.get(5).copies.get(3) - state.borrowed(state.books.get(5), 3) + 1);
		assertFalse(file.exists());
		assertEquals(java.util.Arrays.asList(state.books.get(1).title), shelfTitles(landing));

		showOnShelf(landing, 1);
		shelfRow(landing, state.books.get(4).title, R.id.book_item_vDelete).performClick();
		inDialog(landing, "confirm", R.id.confirm_dialog_btnOk);
		assertTrue(state.queues.isEmpty());
		assertTrue(shelfTitles(landing).isEmpty());

		showOnShelf(landing, 2);
		assertEquals(java.util.Arrays.asList(state.books.get(6).title, state.books.get(5).title), shelfTitles(landing));
		menu(landing, shelfRow(landing, state.books.get(6).title, R.id.book_item_btnMore), R.id.book_item_menu_delete);
		inDialog(landing, "confirm", R.id.confirm_dialog_btnOk);
		assertEquals(java.util.Arrays.asList(state.books.get(5).title), shelfTitles(landing));
		shelfRow(landing, state.books.get(5).title, R.id.book_item_vDelete).performClick();
		inDialog(landing, "confirm", R.id.confirm_dialog_btnOk);
		assertTrue(state.historyDeleted.contains(loan.id));
	}

	/**
	 * Loan 1 has no file yet, so tapping get downloads it and the label turns to read. Loan 0's
	 * end is moved into the past after its page has loaded, so the download is refused with
	 * file_not_found and no file is written.
	 */
	@Test
	public void aBorrowedBookIsDownloadedAndAnExpiredLoansFileIsRefused() throws Exception {
		State.User rina = state.users.get(1);
		Activity landing = AppDriver.startSignedIn(rina.email, "rahasia123");
		Activity detail = openBook(landing, state.books.get(5).title);
		assertEquals(detail.getString(R.string.download), text(detail, R.id.book_detail_tvGetBook));
		click(detail, R.id.book_detail_vGetBook);
		assertTrue(bookFile(state.loans.get(1)).exists());
		assertEquals(detail.getString(R.string.read), text(detail, R.id.book_detail_tvGetBook));
		assertEquals(state.books.get(5).title + " " + detail.getString(R.string.successfully_download), ShadowToast.getTextOfLatestToast());

		detail = openBook(landing, state.books.get(1).title);
		state.loans.get(0).end = System.currentTimeMillis() - 1000;
		click(detail, R.id.book_detail_vGetBook);
		assertFalse(bookFile(state.loans.get(0)).exists());
		assertEquals(detail.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A downloaded book without donators opens PDFReaderAct with its id. A book with donators
	 * first shows the thanks dialog on the shelf. A missing file falls back to the detail page. An
	 * expired loan, once the shelf reloads, shows the expiry toast and its file is removed.
	 */
	@Test
	public void aBookOnTheShelfOpensInItsReaderAfterTheDonatorsOrNotAtAllOnceExpired() throws Exception {
		Activity landing = shelf(AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123"));
		downloaded(state.loans.get(0));
		downloaded(state.loans.get(1));
		Activity reader = tapOnShelf(landing, state.books.get(5).title);
		assertEquals(mam.reader.ipusnas.pdfreader.PDFReaderAct.class, reader.getClass());
		assertEquals(5L, reader.getIntent().getLongExtra("bookId", 0));

		assertEquals(landing, tapOnShelf(landing, state.books.get(1).title));
		assertTrue(dialogText(landing, "thanks-donator").contains("Budi Santoso"));
		reader = inDialog(landing, "thanks-donator", R.id.thanks_donators_btnRead);
		assertEquals(1L, reader.getIntent().getLongExtra("bookId", 0));

		bookFile(state.loans.get(1)).delete();
		Activity detail = tapOnShelf(landing, state.books.get(5).title);
		assertEquals(BookDetail.class, detail.getClass());
		assertEquals(detail.getString(R.string.download), text(detail, R.id.book_detail_tvGetBook));

		state.loans.get(0).end = System.currentTimeMillis() - 1000;
		mam.reader.ipusnas.shelf.ShelfBookFragment shelf = (mam.reader.ipusnas.shelf.ShelfBookFragment) ((FragmentActivity) landing)
				.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof mam.reader.ipusnas.shelf.ShelfBookFragment).findFirst().get();
		// The shelf only sees the new end date after it reloads, and the null argument is what
		// this call accepts here.
		shelf.onRefresh(null);
		AppDriver.settle(landing);
		assertEquals(landing, tapOnShelf(landing, state.books.get(1).title));
		assertEquals(landing.getString(R.string.book_lending_period_has_expired), ShadowToast.getTextOfLatestToast());
		assertFalse(bookFile(state.loans.get(0)).exists());
	}

	/**
	 * A borrowing limit of 1 at library 3 gives a warning dialog and no loan. A book with no
	 * copies anywhere gets a toast without the library chooser. Removing the access token sends
	 * the next book tap to LoginActivity.
	 */
	@Test
	public void borrowingErrorsTakeTheCodesPaths() throws Exception {
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		state.libraries.get(3).maxItems = 1;
		Activity detail = openBook(landing, state.books.get(6).title);
		chooseLibrary(click(detail, R.id.book_detail_vGetBook), detail, state.libraries.get(3).name);
		assertTrue(dialogText(detail, "Alert-dialog-warning").contains("Anda sudah meminjam 1 buku"));
		assertNull(state.activeLoan(state.users.get(1), state.books.get(6)));

		state.books.get(2).copies.clear();
		detail = openBook(landing, state.books.get(2).title);
		click(detail, R.id.book_detail_vGetBook);
		assertEquals(detail.getString(R.string.no_epustaka_providing), ShadowToast.getTextOfLatestToast());

		((mam.reader.ipusnas.app.AksaramayaApp) detail.getApplication()).getSharedPreferences().edit().remove("access_token").commit();
		assertEquals(mam.reader.ipusnas.login.LoginActivity.class, openBook(landing, state.books.get(5).title).getClass());
	}
}
