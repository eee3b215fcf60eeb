package mam.reader.ipusnas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.staggered.pulltoreffresh.widget.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;

import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.bookdetail.BookDetail;
import mam.reader.ipusnas.bookdetail.SponsorPageAct;
import mam.reader.ipusnas.bookdetail.UserFollowingActivity;
import mam.reader.ipusnas.bookdetail.VideoDetail;
import mam.reader.ipusnas.epustaka.EpustakaActivity;
import mam.reader.ipusnas.epustaka.EpustakaDescriptionActivity;
import mam.reader.ipusnas.epustaka.SearchEpustakaActivity;
import mam.reader.ipusnas.landingpage.LandingPageActivity;
import mam.reader.ipusnas.library.CategoryActivity;
import mam.reader.ipusnas.library.FilteringActivity;
import mam.reader.ipusnas.library.SearchActivity;
import mam.reader.ipusnas.login.LoginActivity;
import mam.reader.ipusnas.model.FilterKey;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.model.book.Category;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.user.UserDetail;
import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class CatalogJobsTest {

	/**
	 * The server's live model. Tests read it for expected titles and counts, and some change it,
	 * as when a book is renamed, to check that the app reloads.
	 */
	State state;

	@Before
	public void fresh() throws Exception {
		// The reset comes before the state is read, so every test starts from the same seed.
		// server() starts the server on its first use in the JVM.
		AppDriver.server().reset();
		state = AppDriver.server().state();
	}

	AksaramayaApp app() {
		return (AksaramayaApp) RuntimeEnvironment.getApplication();
	}

	/**
	 * The server's login issues the token that AppDriver stores as access_token before the splash
	 * starts, so the app opens already signed in as this seeded account.
	 */
	static Activity signedIn() throws Exception {
		return AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
	}

	/** runs the main looper until the condition holds (or 10 s pass) */
	static void until(BooleanSupplier c) throws Exception {
		// Sleeping in the loop's update step lets the app's background threads make progress
		// between looper idles. On the 10 s timeout the loop just ends, so the assertion that
		// follows is what reports the failure.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.getAsBoolean())
				break;
		}
	}

	static StaggeredGridView grid(Activity a, int id) {
		View v = a.findViewById(id);
		// Some grids sit inside a pull-to-refresh wrapper and others are bare. Either way this
		// returns the inner StaggeredGridView that holds the adapter.
		return v instanceof PullToRefreshStaggeredGridView ? ((PullToRefreshStaggeredGridView) v).getRefreshableView() : (StaggeredGridView) v;
	}

	static String title(StaggeredGridView g, int i) {
		// Assumes every adapter item is a BookItem. On a grid of libraries the cast throws.
		return ((BookItem) g.getAdapter().getItem(i)).getBook().getTitle();
	}

	static java.util.Set<String> titles(StaggeredGridView g) {
		// A TreeSet sorts the titles and drops duplicates, so comparing it with catalogue()
		// ignores order. It would also hide a title that is shown twice.
		java.util.Set<String> ret = new java.util.TreeSet<>();
		for (int i = 0; i < g.getAdapter().getCount(); i++) ret.add(title(g, i));
		return ret;
	}

	java.util.Set<String> catalogue() {
		java.util.Set<String> ret = new java.util.TreeSet<>();
		// The first test shows that books(false) is what the landing grid lists in full, so this
		// set is the expected content of a complete catalogue.
		for (State.Book b : state.books(false)) ret.add(b.title);
		return ret;
	}

	/** scrolls to the end: the grid draws its last item */
	static void scrollToEnd(StaggeredGridView g) {
		// Asking the adapter for its last item's view stands in for the grid drawing that item.
		// The tests treat that draw as the point where the next page is requested.
		g.getAdapter().getView(g.getAdapter().getCount() - 1, null, g);
	}

	/** taps the item of the list shown by the latest dialog */
	static void pick(String item) {
		// Rows are matched by String.valueOf, so this relies on the items' toString showing the
		// label. If nothing matches, the AssertionError names the missing item.
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = d.findViewById(R.id.list_dialog_lv);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (item.equals(String.valueOf(lv.getAdapter().getItem(i)))) {
				// No row view exists, so null is passed, with the position also used as the id.
				lv.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError("no " + item);
	}

	/**
	 * Taps the first item the predicate accepts, by position, and fails the test when none does.
	 */
	static void tap(AdapterView<?> list, Predicate<Object> p) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (p.test(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError("no such item");
	}

	/** pulls the grid down past its top */
	static void pull(View v) {
		// Four events share one down time t and are 10 ms apart at x = 10: down at y 0, moves to
		// 200 and then 400, and up at 400. That is a 400-pixel drag downwards, which the
		// pull-to-refresh wrapper reads as a pull.
		long t = SystemClock.uptimeMillis();
		float[] ys = { 0, 200, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 10, ys[i], 0));
	}

	/** hands an activity's result back to the one that started it, as the system does when it finishes */
	static Activity returnTo(Activity caller, Activity finished) {
		// The framework does not do this by itself under Robolectric, so the caller's
		// onActivityResult only runs here. Settling afterwards follows anything the caller starts
		// in response.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		return AppDriver.settle(caller);
	}

	/**
	 * Opens the libraries tab, then clicks every grid item whose library name matches and settles.
	 * The screen returned is where the app ended, normally that library's page.
	 */
	static Activity library(Activity landing, String name) throws Exception {
		landing.findViewById(R.id.landing_page_ibLibraries).performClick();
		AppDriver.settle(landing);
		StaggeredGridView g = grid(landing, R.id.epustaka_fragment_gridEpustaka);
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			if (((ELibrary) g.getAdapter().getItem(i)).getLibrary().getName().equals(name))
				g.performItemClick(null, i, i);
		return AppDriver.settle(landing);
	}

	@Test
	public void theCatalogueLoadsItsPagesReloadsOnAPullAndShowsTheCachedPageFirst() throws Exception {
		Activity landing = signedIn();
		StaggeredGridView g = grid(landing, R.id.books_fragment_gridBooks);
		// The first row is the server's first book, so the grid keeps the server's order.
		assertEquals(state.books(false).get(0).title, title(g, 0));
		// the grid drew its last item: page 2 came too
		assertEquals(state.books(false).size(), g.getAdapter().getCount());
		// The cached first page holds 20 books, as the offline restart below shows, so index 25
		// can only come from a later page.
		assertEquals(state.books(false).get(25).title, title(g, 25));
		// Drawing the end again and settling must not add rows or duplicates. The count stays at
		// the catalogue's size.
		scrollToEnd(g);
		AppDriver.settle(landing);
		assertEquals(state.books(false).size(), grid(landing, R.id.books_fragment_gridBooks).getAdapter().getCount());

		// Renames a book on the server only. The pull that follows must refetch, and the titles
		// then match the changed catalogue.
		state.books.get(6).title = "Si Kabayan Edisi Baru";
		pull(landing.findViewById(R.id.books_fragment_gridBooks));
		AppDriver.settle(landing);
		assertEquals(catalogue(), titles(grid(landing, R.id.books_fragment_gridBooks)));

		// the next start, with the server out of reach: the cached first page
		AppDriver.restart(false);
		// The server is static for the whole JVM. The finally block brings it back, with its state
		// seeded anew, so later tests find it running.
		try {
			// Builds the landing page directly, without the splash, so its grid is filled only
			// from what the app cached while the server was up.
			Activity next = AppDriver.settle(Robolectric.buildActivity(LandingPageActivity.class).setup().get());
			g = grid(next, R.id.books_fragment_gridBooks);
			// Only the first page was cached, so 20 rows. Because it holds the renamed title, the
			// cache was written by the pull's reload, and the refresh button offers another try.
			assertEquals(20, g.getAdapter().getCount());
			assertTrue(titles(g).contains("Si Kabayan Edisi Baru"));
			assertEquals(View.VISIBLE, next.findViewById(R.id.book_fragment_btnRefresh).getVisibility());
		} finally {
			AppDriver.restart(true);
		}
	}

	@Test
	public void theCategoryDialogNarrowsTheCatalogueToOneCategoryAndAllGoesBack() throws Exception {
		Activity landing = signedIn();
		// The first pick opens a second list of subcategories, and a second pick is needed to
		// narrow the grid.
		landing.findViewById(R.id.book_fragment_ibShowWhat).performClick();
		AppDriver.settle(landing);
		pick("Novel");
		AppDriver.settle(landing);
		pick("Novel Remaja");
		AppDriver.settle(landing);
		StaggeredGridView g = grid(landing, R.id.books_fragment_gridBooks);
		// The seed puts 4 books in this subcategory, each titled with the same prefix.
		assertEquals(4, g.getAdapter().getCount());
		for (int i = 0; i < 4; i++)
			assertTrue(title(g, i), title(g, i).startsWith("Sejarah Pelabuhan"));
		assertTrue(AppDriver.texts(landing).contains("Novel Remaja"));

		landing.findViewById(R.id.book_fragment_ibShowWhat).performClick();
		AppDriver.settle(landing);
		// The "all" entry, taken from the app's own string, clears the category and brings back
		// the whole catalogue.
		pick(landing.getString(R.string.all));
		AppDriver.settle(landing);
		assertEquals(catalogue(), titles(grid(landing, R.id.books_fragment_gridBooks)));
	}

	@Test
	public void aBookTappedOnTheGridOpensItsDetailOrVideoPage() throws Exception {
		Activity landing = signedIn();
		StaggeredGridView g = grid(landing, R.id.books_fragment_gridBooks);
		tapBook(g, state.books.get(4).title);
		// peek leaves the intent in place, so the settle below can still consume and follow it.
		// Item 4 is a video, so the intent carries its id 4 and the extension mp4.
		Intent started = shadowOf(landing).peekNextStartedActivity();
		assertEquals(VideoDetail.class.getName(), started.getComponent().getClassName());
		assertEquals(4L, started.getLongExtra("bookId", 0));
		assertEquals("mp4", started.getStringExtra("extension"));
		Activity screen = AppDriver.settle(landing);
		assertTrue(AppDriver.texts(screen).contains(state.books.get(4).title));

		// The landing page is still open under the video page, so its grid can be tapped again.
		// Settling from the landing page then follows the new start to BookDetail.
		tapBook(g, state.books.get(1).title);
		screen = AppDriver.settle(landing);
		assertEquals(BookDetail.class, screen.getClass());
		assertTrue(AppDriver.texts(screen).contains(state.books.get(1).description));
	}

	/**
	 * Taps the first item with this exact title, and fails when the grid has none.
	 */
	static void tapBook(StaggeredGridView g, String title) {
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			if (title(g, i).equals(title)) {
				g.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError("no " + title);
	}

	static Activity search(Activity landing, String q) throws Exception {
		((LandingPageActivity) landing).showSearchPage(null);
		Activity s = AppDriver.settle(landing);
		assertEquals(SearchActivity.class, s.getClass());
		((EditText) s.findViewById(R.id.search_activity_etSearch)).setText(q);
		searched(s);
		return s;
	}

	/** waits for the search that typing starts (2 s after) to fill or empty each tab */
	static void searched(Activity s) throws Exception {
		// Typing starts the search after 2 s, so this waits 2.2 s first. Then it runs the looper
		// until each of the three tabs has rows or shows its empty view; a tab that does neither
		// ends the wait at the 10 s limit.
		Thread.sleep(2200);
		until(() -> {
			for (int i = 0; i < 3; i++)
				if (results(s, i).getCount() == 0 && empty(s, i).getVisibility() != View.VISIBLE)
					return false;
			return true;
		});
	}

	static View empty(Activity s, int tab) {
		// The empty view is looked up from the list's parent, the tab fragment's own layout,
		// because every tab has a view with this id.
		return ((View) results(s, tab).getParent()).findViewById(R.id.search_fragment_vEmpty);
	}

	/** the result list of a search tab (0 books, 1 libraries, 2 people) */
	static ListView results(Activity s, int tab) {
		// Reaches through the ViewPager's adapter to the tab's fragment and its list. That
		// fragment's view must already exist, or getView returns null here.
		return ((androidx.fragment.app.Fragment) ((mam.reader.ipusnas.adapter.MocoPagerAdapter) ((androidx.viewpager.widget.ViewPager) s
				.findViewById(R.id.search_activity_viewPager)).getAdapter()).getItem(tab)).getView().findViewById(R.id.search_fragment_lv);
	}

	@Test
	public void theGlobalSearchFillsItsTabsFromTheServerAndOpensWhatIsTapped() throws Exception {
		Activity landing = signedIn();
		// "bud" matches two book titles, in the order asserted, and one person, but no library, so
		// the libraries tab shows its empty view.
		Activity s = search(landing, "bud");
		ListView books = results(s, 0), libs = results(s, 1), people = results(s, 2);
		assertEquals(2, books.getCount());
		assertEquals("Jejak Candi Borobudur", ((BookItem) books.getAdapter().getItem(0)).getBook().getTitle());
		assertEquals("Seni dan Budaya Sunda", ((BookItem) books.getAdapter().getItem(1)).getBook().getTitle());
		assertEquals(0, libs.getCount());
		assertEquals(View.VISIBLE, empty(s, 1).getVisibility());
		assertEquals(1, people.getCount());
		books.performItemClick(null, 0, 0);
		Activity next = AppDriver.settle(s);
		assertEquals(BookDetail.class, next.getClass());

		people.performItemClick(null, 0, 0);
		next = AppDriver.settle(s);
		assertEquals(UserDetail.class, next.getClass());
		assertEquals("Budi Santoso", ((mam.reader.ipusnas.model.user.User) next.getIntent().getParcelableExtra("user")).getName());

		// This button restricts the search to libraries. The new text is searched by the icon's
		// click rather than by waiting, and the books tab must then be empty.
		s.findViewById(R.id.search_activity_btnEpustaka).performClick();
		((EditText) s.findViewById(R.id.search_activity_etSearch)).setText("universitas");
		s.findViewById(R.id.search_activity_ivSearch).performClick();
		searched(s);
		assertEquals(1, results(s, 1).getCount());
		assertEquals(0, results(s, 0).getCount());
		results(s, 1).performItemClick(null, 0, 0);
		next = AppDriver.settle(s);
		assertEquals(EpustakaActivity.class, next.getClass());
		assertTrue(AppDriver.texts(next), AppDriver.texts(next).contains("Perpustakaan Universitas Contoh"));

		// A second search page is opened from the landing page. A query that matches nothing has
		// to show the empty view on all three tabs.
		Activity none = search(landing, "zzzz");
		for (int i = 0; i < 3; i++)
			assertEquals(View.VISIBLE, empty(none, i).getVisibility());
	}

	@Test
	public void theSearchFilterTakesItsListsFromTheListingServiceAndNarrowsTheResults() throws Exception {
		Activity s = search(signedIn(), "a");
		// The unfiltered count for "a". The filtered list must be smaller yet not empty, so the
		// filter narrows rather than clears.
		int all = results(s, 0).getCount();
		s.findViewById(R.id.search_activity_ivFilter).performClick();
		Activity f = AppDriver.settle(s);
		assertEquals(FilteringActivity.class, f.getClass());
		ListView choice = f.findViewById(R.id.filtering_activity_lvChoice);
		// Checks that the choice list gets some height and starts inside the window, so its rows
		// could be tapped on a screen.
		AppDriver.assertHasRoom(f, R.id.filtering_activity_lvChoice);
		tap(choice, o -> ((FilterKey) o).getDesc().equals("Sains"));
		// The same list is reused: this switches it from categories to publishers, so both choices
		// are made through one ListView.
		f.findViewById(R.id.filtering_activity_vPublisher).performClick();
		AppDriver.settle(f);
		tap(choice, o -> ((FilterKey) o).getDesc().equals("Balai Pustaka Contoh"));
		((FilteringActivity) f).apply(null);
		returnTo(s, f);
		// The search field being enabled again is taken as the sign that the filtered search has
		// finished.
		until(() -> s.findViewById(R.id.search_activity_etSearch).isEnabled());
		ListView books = results(s, 0);
		assertTrue(books.getCount() > 0 && books.getCount() < all);
		for (int i = 0; i < books.getCount(); i++) {
			BookItem b = (BookItem) books.getAdapter().getItem(i);
			assertEquals("Sains", b.getCategory().getName());
			assertEquals("Balai Pustaka Contoh", b.getBook().getPublisherName());
		}
	}

	@Test
	public void theLibrariesTabPagesAndNarrowsToACategory() throws Exception {
		Activity landing = signedIn();
		landing.findViewById(R.id.landing_page_ibLibraries).performClick();
		AppDriver.settle(landing);
		// the grid drew its last item: page 2 came too
		StaggeredGridView g = grid(landing, R.id.epustaka_fragment_gridEpustaka);
		// Every seeded library is listed, which spans more than one page because the grid drew its
		// last item.
		assertEquals(state.libraries.size(), g.getAdapter().getCount());
		assertEquals("Perpustakaan Kota Contoh 22", ((ELibrary) g.getAdapter().getItem(21)).getLibrary().getName());

		landing.findViewById(R.id.epustaka_fragment_ibShowWhat).performClick();
		AppDriver.settle(landing);
		pick("Perpustakaan Perguruan Tinggi");
		AppDriver.settle(landing);
		g = grid(landing, R.id.epustaka_fragment_gridEpustaka);
		// The seed has 8 libraries in this category, and each one shown has to carry that category
		// name.
		assertEquals(8, g.getAdapter().getCount());
		for (int i = 0; i < 8; i++)
			assertEquals("Perpustakaan Perguruan Tinggi", ((ELibrary) g.getAdapter().getItem(i)).getLibrary().getCategoryName());
	}

	@Test
	public void aLibraryShowsItsDetailAboutFollowersSynopsisAndSponsor() throws Exception {
		Activity landing = signedIn();
		EpustakaActivity e = (EpustakaActivity) library(landing, "Perpustakaan Nasional Contoh");
		String texts = AppDriver.texts(e);
		// The header shows the library's name, one follower, the about line formatted with 3 and
		// 7, and membership and following labels for the signed-in user.
		assertTrue(texts, texts.contains("Perpustakaan Nasional Contoh") && texts.contains("1 " + e.getString(R.string.followers))
				&& texts.contains(e.getString(R.string.epustaka_about_config, 3, 7)) && texts.contains(e.getString(R.string.member))
				&& texts.contains(e.getString(R.string.following)));
		assertTrue(app().isLoggedIn());
		AppDriver.assertHasRoom(e, R.id.epustaka_detail_pager);

		e.showSynopsis(null);
		Activity next = AppDriver.settle(e);
		assertEquals(EpustakaDescriptionActivity.class, next.getClass());
		assertTrue(AppDriver.texts(next).contains(state.libraries.get(1).address));
		e.showFollowers(null);
		next = AppDriver.settle(e);
		assertEquals(UserFollowingActivity.class, next.getClass());
		assertTrue(AppDriver.texts(next), AppDriver.texts(next).contains("Rina Ayu"));
		e.showSponsor(null);
		assertEquals(SponsorPageAct.class, AppDriver.settle(e).getClass());
		// Reviews are a page inside this activity, not a new screen, so the pager's current item
		// moves to 2.
		e.showReviews(null);
		assertEquals(2, ((androidx.viewpager.widget.ViewPager) e.findViewById(R.id.epustaka_detail_pager)).getCurrentItem());

		// A view intent for library 2's profile link opens the library page directly. That library
		// shows the not-yet-a-member label.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ipusnas.example/libraries/2/profile"), app(), EpustakaActivity.class);
		Activity linked = AppDriver.settle(Robolectric.buildActivity(EpustakaActivity.class, link).setup().get());
		texts = AppDriver.texts(linked);
		assertTrue(texts, texts.contains("Perpustakaan Universitas Contoh") && texts.contains(e.getString(R.string.yet_a_member)));
	}

	@Test
	public void followingALibraryChangesTheButtonTheCountAndTheServer() throws Exception {
		Activity landing = signedIn();
		Activity e = library(landing, "Perpustakaan Universitas Contoh");
		View follow = e.findViewById(R.id.epustaka_detail_btnFollow);
		assertTrue(AppDriver.texts(e).contains("+ " + e.getString(R.string.follow)));
		follow.performClick();
		AppDriver.settle(e);
		// The server records the follow for the ids in this call. The page updates its count to 1
		// and its button to Following without being reloaded.
		assertTrue(state.follows(1, "Library", 2));
		assertTrue(AppDriver.texts(e), AppDriver.texts(e).contains("1 Followers") && AppDriver.texts(e).contains("Following"));

		// Opening the library again shows Following from the server's data. A second click removes
		// the follow and restores the "+ follow" label.
		Activity again = library(landing, "Perpustakaan Universitas Contoh");
		assertTrue(AppDriver.texts(again).contains(e.getString(R.string.following)));
		again.findViewById(R.id.epustaka_detail_btnFollow).performClick();
		AppDriver.settle(again);
		assertFalse(state.follows(1, "Library", 2));
		assertTrue(AppDriver.texts(again).contains("+ " + e.getString(R.string.follow)));
	}

	@Test
	public void signedOutTheBookAndTheFollowButtonLeadToTheLogin() throws Exception {
		Activity landing = signedIn();
		// Removes the token after the landing page loaded, so the screens are already filled but
		// the app now treats the user as signed out.
		app().getSharedPreferences().edit().remove("access_token").commit();
		tapBook(grid(landing, R.id.books_fragment_gridBooks), state.books.get(1).title);
		assertEquals(LoginActivity.class, AppDriver.settle(landing).getClass());
		Activity e = library(landing, "Perpustakaan Universitas Contoh");
		e.findViewById(R.id.epustaka_detail_btnFollow).performClick();
		assertEquals(LoginActivity.class, AppDriver.settle(e).getClass());
		// The follow click only led to the login, so the server has no follow recorded.
		assertFalse(state.follows(1, "Library", 2));
	}

	@Test
	public void aLibrarysCollectionListsItsBooksItsRecommendedAndACategory() throws Exception {
		EpustakaActivity e = (EpustakaActivity) library(signedIn(), "Perpustakaan Nasional Contoh");
		State.Library lib = state.libraries.get(1);
		e.showCollections(null);
		AppDriver.settle(e);
		StaggeredGridView g = grid(e, R.id.epustaka_collection_grid);
		// The collection grid lists exactly the server's books for that library, in the same
		// order, and the header counts them.
		assertEquals(state.books(lib).size(), g.getAdapter().getCount());
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			assertTrue(state.books(lib).get(i).title.equals(title(g, i)));
		assertTrue(AppDriver.texts(e).contains(state.books(lib).size() + " " + e.getString(R.string.collection)));

		android.widget.Spinner spinner = e.findViewById(R.id.epustaka_collection_spinner);
		// the user's choice in the spinner
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
		AppDriver.settle(e);
		g = grid(e, R.id.epustaka_collection_grid);
		assertEquals(state.books(lib).size(), g.getAdapter().getCount());
		assertEquals(state.books.get(2).title, title(g, 0));

		// The third entry opens the category list. After a category is chosen and the result is
		// handed back, the grid holds only that category's 3 books.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 2, 2);
		Activity c = AppDriver.settle(e);
		assertEquals(CategoryActivity.class, c.getClass());
		tap((ListView) c.findViewById(R.id.category_list), o -> ((Category) o).getName().equals("Sains"));
		returnTo(e, c);
		g = grid(e, R.id.epustaka_collection_grid);
		assertEquals(3, g.getAdapter().getCount());
		for (int i = 0; i < 3; i++)
			assertEquals("Sains", ((BookItem) g.getAdapter().getItem(i)).getCategory().getName());
	}

	@Test
	public void searchingInsideALibraryListsOnlyItsMatchingBooksBothWays() throws Exception {
		EpustakaActivity e = (EpustakaActivity) library(signedIn(), "Perpustakaan Nasional Contoh");
		e.showCollections(null);
		AppDriver.settle(e);
		e.findViewById(R.id.epustaka_collection_toggleSearch).performClick();
		EditText et = e.findViewById(R.id.epustaka_collection_etSearch);
		et.setText("atlas");
		// The search runs on the Enter key, so a key-down event is dispatched rather than any
		// click.
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AppDriver.settle(e);
		StaggeredGridView g = grid(e, R.id.epustaka_collection_grid);
		assertEquals(2, g.getAdapter().getCount());
		for (int i = 0; i < 2; i++)
			assertTrue(title(g, i).startsWith("Atlas Kepulauan"));
		tapBook(g, title(g, 0));
		Activity detail = AppDriver.settle(e);
		assertEquals(BookDetail.class, detail.getClass());
		// the screen turns: the page is built again with the library it was opened from
		AppDriver.settle(AppDriver.controllers.get(detail).recreate().get());

		e.search(null);
		Activity s = AppDriver.settle(e);
		assertEquals(SearchEpustakaActivity.class, s.getClass());
		((EditText) s.findViewById(R.id.search_epustaka_etSearch)).setText("ensiklopedia");
		ListView lv = s.findViewById(R.id.search_epustaka_lv);
		until(() -> lv.getCount() > 0);
		assertEquals(2, lv.getCount());
		for (int i = 0; i < 2; i++)
			assertTrue(((BookItem) lv.getAdapter().getItem(i)).getBook().getTitle().startsWith("Ensiklopedia Flora"));
		lv.performItemClick(null, 0, 0);
		assertEquals(BookDetail.class, AppDriver.settle(s).getClass());
	}
}
