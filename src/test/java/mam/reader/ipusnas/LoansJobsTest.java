package mam.reader.ipusnas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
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

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import it.sephiroth.android.library.widget.HListView;
import android.staggered.pulltoreffresh.widget.StaggeredGridView;

@RunWith(RobolectricTestRunner.class)
public class LoansJobsTest {

	State state;

	@Before
	public void fresh() throws Exception {
		AppDriver.server().reset();
		state = AppDriver.server().state();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** taps the book with this title in any book grid the screen holds, and follows what it starts */
	static Activity openBook(Activity screen, String title) {
		StaggeredGridView grid = find(screen.getWindow().getDecorView(), StaggeredGridView.class, title);
		assertNotNull("no grid shows " + title + " in\n" + AppDriver.texts(screen), grid);
		ListAdapter a = grid.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (((BookItem) a.getItem(i)).getBook().getTitle().equals(title))
				grid.performItemClick(null, i, i);
		return AppDriver.settle(screen);
	}

	static <T extends View> T find(View v, Class<T> cls, String title) {
		if (cls.isInstance(v)) {
			ListAdapter a = v instanceof StaggeredGridView ? ((StaggeredGridView) v).getAdapter() : ((HListView) v).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++)
				if (title == null || ((BookItem) a.getItem(i)).getBook().getTitle().equals(title))
					return cls.cast(v);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls, title);
				if (t != null)
					return t;
			}
		return null;
	}


	static Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		return AppDriver.settle(a);
	}

	static DialogFragment dialog(Activity a, String tag) {
		AppDriver.settle(a);
		DialogFragment d = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull("no dialog " + tag, d);
		return d;
	}

	/** clicks a view of a dialog the activity shows, and settles */
	static Activity inDialog(Activity a, String tag, int id) {
		dialog(a, tag).getDialog().findViewById(id).performClick();
		return AppDriver.settle(a);
	}

	static String dialogText(Activity a, String tag) {
		StringBuilder sb = new StringBuilder();
		AppDriver.collect(dialog(a, tag).getDialog().getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/** on ChooseLibrary, picks the library by name; its result goes back to the detail page */
	static Activity chooseLibrary(Activity chooser, Activity detail, String name) {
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
		assertTrue(chooser.isFinishing());
		shadowOf(detail).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		return AppDriver.settle(detail);
	}

	static void typePassword(Activity a, String password) {
		((TextView) dialog(a, "signup").getDialog().findViewById(R.id.password_confirmation_etPassword)).setText(password);
		inDialog(a, "signup", R.id.password_confirmation_btnConfirm);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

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

		inDialog(detail, "confirm-borrow", R.id.confirm_borrow_btnYes);
		assertNotNull(state.activeLoan(rina, book));
		assertEquals(1, state.borrowed(book, 3));
		assertTrue(state.queues.isEmpty());
		assertEquals("borrow", state.activities.get(state.activities.size() - 1).type);
		assertEquals(detail.getString(R.string.read), text(detail, R.id.book_detail_tvGetBook));
		assertEquals(detail.getString(R.string.successfully_download), ShadowToast.getTextOfLatestToast().replace(book.title + " ", ""));
	}

	@Test
	public void aNonMemberJoinsTheOtherLibraryAndAnExpiredMemberExtendsToBorrow() throws Exception {
		State.Book book = state.books.get(2);
		State.User rina = state.users.get(1);
		Activity detail = openBook(AppDriver.startSignedIn(rina.email, "rahasia123"), book.title);
		chooseLibrary(click(detail, R.id.book_detail_vGetBook), detail, state.libraries.get(1).name);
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

		State.User budi = state.users.get(2);
		book = state.books.get(3);
		detail = openBook(AppDriver.startSignedIn(budi.email, "budi12345"), book.title);
		chooseLibrary(click(detail, R.id.book_detail_vGetBook), detail, state.libraries.get(2).name);
		assertTrue(dialogText(detail, "signup").contains(detail.getString(R.string.extend_your_membership)));
		typePassword(detail, "gabung1");
		assertTrue(state.expired(budi, 2));
		assertTrue(dialogText(detail, "alert").contains("salah"));
		typePassword(detail, "gabung2");
		assertFalse(state.expired(budi, 2));
		assertEquals(2, state.activeLoan(budi, book).libraryId);
	}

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
		assertTrue(state.loans.stream().noneMatch(l -> l.userId == sari.id));
	}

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
		assertEquals("1", text(video, R.id.video_detail_new_tvTotalWant));
		assertEquals(2, state.queues.size());
	}
}
