/*
 * Robolectric tests for the social parts of the app: the feed tab, likes, follows, comments,
 * reviews and the notification badge, all run against the stub server. Each test resets the server
 * and signs in as Rina, user 1. Most go to the feed tab and then drive rows or the screens those
 * rows open. Rows are found by their action type and object type, not by position, so the tests do
 * not rely on the feed's order. The checks compare the server's State with the adapter items and
 * the texts the adapters draw, and a few tests change the State directly to make server calls
 * fail.
 */
package mam.reader.ipusnas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;
import java.util.Set;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.bookdetail.BookDetail;
import mam.reader.ipusnas.bookdetail.CommentActivity;
import mam.reader.ipusnas.bookdetail.ReviewActivity;
import mam.reader.ipusnas.epustaka.EpustakaActivity;
import mam.reader.ipusnas.user.UserDetail;
import mam.reader.ipusnas.dashboard.UserListActivity;
import mam.reader.ipusnas.login.LoginActivity;
import mam.reader.ipusnas.model.comment.CommentItem;
import mam.reader.ipusnas.model.comment.ReviewItem;

import mam.reader.ipusnas.landingpage.LandingPageActivity;
import mam.reader.ipusnas.model.feed.FeedItem;
import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

	@Before
	public void fresh() throws Exception {
		AppDriver.server().reset();
	}

	State state() throws Exception {
		return AppDriver.server().state();
	}

	/** Rina's saved session, the landing page */
	Activity signedIn() throws Exception {
		return AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
	}

	/** Rina, signed in, on the landing page's feeds tab */
	Activity feeds() throws Exception {
		Activity screen = signedIn();
		assertEquals(LandingPageActivity.class, screen.getClass());
		((ViewPager) screen.findViewById(R.id.landing_page_pager)).setCurrentItem(2);
		return AppDriver.settle(screen);
	}

	ListView feedList(Activity screen) {
		return screen.findViewById(R.id.feeds_fragment_list);
	}

	@Test
	public void readTheFeed() throws Exception {
		// The RELEASE entry is added before the tab opens, so the first load already includes it.
		state().act(2, "RELEASE", 1, "");
		Activity screen = feeds();
		ListView list = feedList(screen);
		// The adapter count includes the list's header and footer views, so these are taken off
		// before comparing with the server feed's length.
		int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		assertEquals(state().feed(state().users.get(1)).size(), rows);
		String texts = rowTexts(list);
		assertTrue(texts, texts.contains("Hari ini membaca Hikayat Negeri Awan di iPusnas."));
		assertTrue(texts, texts.contains("Budi Santoso"));
		assertTrue(texts, texts.contains(screen.getString(R.string.released_new_book)));

		// a followed user borrows while the tab is open: the stream brings it to the top
		synchronized (state()) {
			// Added while the tab is open, so it can only reach the list through the app's live
			// stream. The loop below settles for up to 10 seconds of wall-clock time until the
			// first row after the headers is about object 6.
			state().act(2, "BORROW", 6, "");
		}
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && ((FeedItem) list.getItemAtPosition(list.getHeaderViewsCount())).getFeed().getObjectKey() != 6)
			AppDriver.settle(screen);
		assertEquals(6, ((FeedItem) list.getItemAtPosition(list.getHeaderViewsCount())).getFeed().getObjectKey());

		// pull to refresh reloads from the server
		synchronized (state()) {
			// This REVIEW entry is only expected through the pull to refresh, which has to bring
			// the row count back to the server's and show the quoted text.
			state().act(2, "REVIEW", 5, "Bagus");
		}
		pull(list);
		AppDriver.settle(screen);
		assertEquals(state().feed(state().users.get(1)).size(), list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertTrue(rowTexts(list).contains("\"Bagus\""));
	}

	/** the adapter position (after the list's headers) of the first feed row with this action and object type */
	static int row(ListView list, String action, String objectType) {
		// Starts after the headers; null items are skipped. Throws an AssertionError instead of
		// returning -1, so a test without such a row fails at this point.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			FeedItem f = (FeedItem) list.getItemAtPosition(i);
			if (f != null && f.getFeed().getActionType().equals(action) && f.getFeed().getObjectType().equals(objectType)) return i;
		}
		throw new AssertionError("no " + action + " row");
	}

	static FeedItem item(ListView list, int row) {
		return (FeedItem) list.getItemAtPosition(row);
	}

	/** clicks a view of a feed row as its adapter draws it */
	static void clickInRow(ListView list, int row, int id) {
		// The row view is built fresh from the adapter, so its listeners act on this row's item.
		// performClick is true only when a click listener ran, so the assert catches a view that
		// has no click handling.
		View v = list.getAdapter().getView(row, null, list);
		assertTrue(v.findViewById(id).performClick());
	}

	static Activity tapRow(Activity screen, ListView list, int row) {
		// Passes the same fresh row view, and the row as both position and id, to the list's item
		// click handling; the returned activity is whatever settles after it.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return AppDriver.settle(screen);
	}

	/**
	 * Liking the first plain status row adds user 1's like on the server and updates the item's
	 * hasLike, its total and the "1 Like" text; liking again removes the like. Then a book row's
	 * comment button opens the detail page, whose like also reaches the server. Last, the first
	 * status with no message, a picture, is liked from its image screen. That like joins user 3's
	 * seeded like, which gives "2 Like. 1 Comment".
	 */
	@Test
	public void likeOrUnlikeAFeedItem() throws Exception {
		Activity screen = feeds();
		ListView list = feedList(screen);
		int r = row(list, "STATUS", "Status");
		int id = item(list, r).getFeed().getId();
		clickInRow(list, r, R.id.feeds_adapter_new_btnLike);
		AppDriver.settle(screen);
		assertTrue(state().likes("Feed", id).contains(1));
		assertEquals(1, item(list, r).getStatistic().getHasLike());
		assertEquals(1, item(list, r).getStatistic().getTotalLikes());
		assertTrue(rowTexts(list).contains("1 Like"));
		clickInRow(list, r, R.id.feeds_adapter_new_btnLike);
		AppDriver.settle(screen);
		assertFalse(state().likes("Feed", id).contains(1));
		assertEquals(0, item(list, r).getStatistic().getTotalLikes());

		// the detail page of a book item
		r = row(list, "ADD_COLLECTION", "Book");
		id = item(list, r).getFeed().getId();
		clickInRow(list, r, R.id.feeds_adapter_new_btnComment);
		Activity detail = AppDriver.settle(screen);
		assertEquals(FeedDetailActivityActivity.class, detail.getClass());
		detail.findViewById(R.id.feeds_detail_ivLike).performClick();
		AppDriver.settle(detail);
		assertTrue(state().likes("Feed", id).contains(1));
		assertEquals("1 " + detail.getString(R.string.people_like_this), ((TextView) detail.findViewById(R.id.feeds_detail_tvTotalLike)).getText().toString());

		// the picture of a status
		r = row(list, "STATUS", "Status");
		while (item(list, r).getFeed().getMessage().length() > 0) r++;
		id = item(list, r).getFeed().getId();
		Activity picture = tapRow(screen, list, r);
		assertEquals(FeedImageDetail.class, picture.getClass());
		picture.findViewById(R.id.feed_image_detail_btnLike).performClick();
		AppDriver.settle(picture);
		assertEquals(Set.of(3, 1), state().likes("Feed", id));
		assertEquals("2 Like. 1 Comment", ((TextView) picture.findViewById(R.id.feed_image_detail_tvLikeComment)).getText().toString());
	}

	/**
	 * The follower count is taken before the click, so the check is relative: the follow adds one
	 * follower to user 3 and shows the unfollow text, and the second click brings the count back.
	 */
	@Test
	public void followOrUnfollowFromTheFeed() throws Exception {
		Activity screen = feeds();
		ListView list = feedList(screen);
		int r = row(list, "FOLLOW_USER", "User");
		int followers = state().followers("User", 3).size();
		clickInRow(list, r, R.id.feeds_adapter_ivFollow);
		AppDriver.settle(screen);
		assertTrue(state().follows(1, "User", 3));
		assertEquals(followers + 1, state().followers("User", 3).size());
		assertTrue(rowTexts(list).contains(screen.getString(R.string.unfollow_this_user)));
		clickInRow(list, r, R.id.feeds_adapter_ivFollow);
		AppDriver.settle(screen);
		assertFalse(state().follows(1, "User", 3));
		assertEquals(followers, state().followers("User", 3).size());
	}

	@Test
	public void joinAndFollowRowsOfferNoCommentTheFeedCannotOpen() throws Exception {
		Activity screen = feeds();
		ListView list = feedList(screen);
		// Builds each row fresh and checks that the comment button and the like/comment totals are
		// absent from the layout, not just hidden.
		for (int r : new int[] { row(list, "JOIN", "Library"), row(list, "FOLLOW_USER", "User") }) {
			View v = list.getAdapter().getView(r, null, list);
			assertNull(v.findViewById(R.id.feeds_adapter_new_btnComment));
			assertNull(v.findViewById(R.id.feeds_adapter_tvTotalLikeComments));
		}
	}

	/**
	 * Starts from the first status with an empty message, the picture. Its share button starts a
	 * chooser, and the text inside the wrapped EXTRA_INTENT must end with the picture's path. The
	 * comment button then opens the second image screen, which keeps the like count. Tapping the
	 * book, library and user rows opens BookDetail, EpustakaActivity and UserDetail with the
	 * seeded names.
	 */
	@Test
	public void openAFeedItemAndWhatItLinksTo() throws Exception {
		Activity screen = feeds();
		ListView list = feedList(screen);
		int r = row(list, "STATUS", "Status");
		while (item(list, r).getFeed().getMessage().length() > 0) r++;
		Activity picture = tapRow(screen, list, r);
		assertEquals(FeedImageDetail.class, picture.getClass());
		picture.findViewById(R.id.feed_image_detail_btnShare).performClick();
		Intent share = shadowOf(picture).getNextStartedActivity();
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("images/feed-picture-1.png"));

		// on to the comments page: the like state and counts come along
		picture.findViewById(R.id.feed_image_detail_btnComment).performClick();
		// The like count shows here without any new like, so it came with the data passed along
		// from the picture screen.
		Activity detail = AppDriver.settle(picture);
		assertEquals(FeedImageDetail2.class, detail.getClass());
		assertEquals("1 Orang menyukai ini", ((TextView) detail.findViewById(R.id.feeds_image_detail_2_tvTotalLike)).getText().toString());

		// the book, the library, the user an item is about
		Activity book = tapRow(screen, list, row(list, "ADD_COLLECTION", "Book"));
		assertEquals(BookDetail.class, book.getClass());
		assertTrue(AppDriver.texts(book), AppDriver.texts(book).contains(state().books.get(1).title));
		Activity library = tapRow(screen, list, row(list, "JOIN", "Library"));
		assertEquals(EpustakaActivity.class, library.getClass());
		assertTrue(AppDriver.texts(library), AppDriver.texts(library).contains(state().libraries.get(2).name));
		Activity user = tapRow(screen, list, row(list, "FOLLOW_USER", "User"));
		assertEquals(UserDetail.class, user.getClass());
		assertTrue(AppDriver.texts(user), AppDriver.texts(user).contains("Sari Wulandari"));
	}

	/**
	 * A posted comment is stored on the server, and the list's first item carries the same id with
	 * status 1. After finish, the result intent reports totalcomment 1. Posting the field again
	 * once the post has cleared it stores nothing, leaves one row and shows a dialog. The
	 * picture's second screen shows its seeded comment, and a post there is stored after that one.
	 */
	@Test
	public void commentOnAFeedItem() throws Exception {
		Activity screen = feeds();
		ListView list = feedList(screen);
		int r = row(list, "ADD_COLLECTION", "Book");
		int id = item(list, r).getFeed().getId();
		clickInRow(list, r, R.id.feeds_adapter_new_btnComment);
		Activity detail = AppDriver.settle(screen);
		EditText et = detail.findViewById(R.id.comment_fragment_etComment);
		et.setText("Koleksi baru yang menarik");
		detail.findViewById(R.id.comment_fragment_btnPost).performClick();
		AppDriver.settle(detail);
		List<State.Comment> stored = state().comments("Feed", id);
		assertEquals(1, stored.size());
		assertEquals("Koleksi baru yang menarik", stored.get(0).text);
		ListView comments = detail.findViewById(R.id.comment_fragment_list);
		CommentItem shown = (CommentItem) comments.getItemAtPosition(0);
		assertEquals(stored.get(0).id, shown.getComment().getId());
		assertEquals(1, shown.getComment().getStatus());
		detail.finish();
		shadowOf(detail).getResultIntent();
		assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("totalcomment", 0));

		// an empty comment is not stored: the row goes and the failure shows
		detail.findViewById(R.id.comment_fragment_btnPost).performClick();
		// Either kind of dialog passes, since the check only needs to know that the failure showed
		// up.
		AppDriver.settle(detail);
		assertEquals(1, state().comments("Feed", id).size());
		assertEquals(1, comments.getAdapter().getCount());
		assertTrue(ShadowDialog.getLatestDialog() != null || ShadowAlertDialog.getLatestAlertDialog() != null);

		// the picture's own list
		r = row(list, "STATUS", "Status");
		while (item(list, r).getFeed().getMessage().length() > 0) r++;
		// Index 1 of the picture's server comments is checked, because index 0 is the seeded
		// "Fotonya keren!".
		id = item(list, r).getFeed().getId();
		clickInRow(list, r, R.id.feeds_adapter_new_btnComment);
		Activity picture = AppDriver.settle(screen);
		assertEquals(FeedImageDetail2.class, picture.getClass());
		assertTrue(rowTexts(picture.findViewById(R.id.comment_fragment_list2)).contains("Fotonya keren!"));
		((EditText) picture.findViewById(R.id.comment_fragment_etComment)).setText("Di mana ini?");
		picture.findViewById(R.id.comment_fragment_btnPost).performClick();
		AppDriver.settle(picture);
		assertEquals("Di mana ini?", state().comments("Feed", id).get(1).text);
	}

	/**
	 * Two comments are seeded on the first item of Rina's feed: one by user 3 and one by Rina
	 * herself. The book row's comment button must open that same item, with user 3's comment as
	 * row 0 and Rina's as row 1. Only the own row shows delete. Like, unlike, report and delete
	 * are each checked on the server.
	 */
	@Test
	public void likeReportOrDeleteAComment() throws Exception {
		int feedId;
		State.Comment sari, own;
		synchronized (state()) {
			feedId = state().feed(state().users.get(1)).get(0).id;
			sari = state().comment(3, "Feed", feedId, "Bukunya sudah ada di rak.");
			own = state().comment(1, "Feed", feedId, "Terima kasih.");
		}
		Activity screen = feeds();
		ListView list = feedList(screen);
		clickInRow(list, row(list, "ADD_COLLECTION", "Book"), R.id.feeds_adapter_new_btnComment);
		Activity detail = AppDriver.settle(screen);
		ListView comments = detail.findViewById(R.id.comment_fragment_list);
		assertEquals(View.GONE, comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment_item_ibDelete).getVisibility());
		assertEquals(View.VISIBLE, comments.getAdapter().getView(1, null, comments).findViewById(R.id.comment_item_ibDelete).getVisibility());

		comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment_item_ibLike).performClick();
		AppDriver.settle(detail);
		assertTrue(state().likes("Comment", sari.id).contains(1));
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment_item_ibLike).performClick();
		AppDriver.settle(detail);
		assertFalse(state().likes("Comment", sari.id).contains(1));
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment_item_ibDislike).performClick();
		AppDriver.settle(detail);
		assertTrue(state().reported("Comment", sari.id).contains(1));
		assertEquals(detail.getString(R.string.reported), ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment_item_tvHasReport)).getText().toString());
		comments.getAdapter().getView(1, null, comments).findViewById(R.id.comment_item_ibDelete).performClick();
		AppDriver.settle(detail);
		assertFalse(state().comments.containsKey(own.id));

		// a comment gone from the server: the like rolls back
		synchronized (state()) {
			// With the comment gone from the server the like request fails, and the item's
			// hasLlike must go back to 0 rather than keep the optimistic like.
			state().comments.remove(sari.id);
		}
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment_item_ibLike).performClick();
		AppDriver.settle(detail);
		assertEquals(0, ((CommentItem) comments.getItemAtPosition(0)).getLike().getHasLlike());
	}

	@Test
	public void seeWhoLikedAFeedItem() throws Exception {
		Activity screen = feeds();
		ListView list = feedList(screen);
		// Opens the comments of the first picture status and follows the "Show who like this" text
		// to the list of users, which must include Sari, who liked it in the seed data.
		int r = row(list, "STATUS", "Status");
		while (item(list, r).getFeed().getMessage().length() > 0) r++;
		clickInRow(list, r, R.id.feeds_adapter_new_btnComment);
		Activity picture = AppDriver.settle(screen);
		AppDriver.clickText(picture, "Show who like this");
		Activity users = AppDriver.settle(picture);
		assertEquals(UserListActivity.class, users.getClass());
		assertTrue(rowTexts(users.findViewById(R.id.user_action_of_book_lvUsers)).contains("Sari Wulandari"));
	}

	/**
	 * One notification for user 1 is added before sign-in; the badge reads "2", which counts it
	 * together with any unread notifications already in the seed.
	 */
	@Test
	public void unreadNotificationsBadge() throws Exception {
		synchronized (state()) {
			state().notify(1, 3, "comment", 1, "Sari Wulandari mengomentari");
		}
		Activity screen = signedIn();
		assertEquals("2", ((TextView) screen.findViewById(R.id.landing_page_tvNotificationCount)).getText().toString());
	}

	/** Rina opens book 1's reviews: from the feed's review row to the book, then its review count */
	Activity reviews() throws Exception {
		Activity screen = feeds();
		ListView list = feedList(screen);
		// The first REVIEW row leads to BookDetail; the review total it shows must match the
		// server's count for book 1 before the total button opens ReviewActivity.
		Activity book = tapRow(screen, list, row(list, "REVIEW", "Review"));
		assertEquals(BookDetail.class, book.getClass());
		assertEquals(String.valueOf(state().reviews(1).size()), ((TextView) book.findViewById(R.id.book_detail_new_tvTotalReviews)).getText().toString());
		book.findViewById(R.id.book_detail_new_btnTotalReviews).performClick();
		Activity reviews = AppDriver.settle(book);
		assertEquals(ReviewActivity.class, reviews.getClass());
		return reviews;
	}

	static ExpandableListView reviewList(Activity reviews) {
		return reviews.findViewById(R.id.review_frag_lvReviews);
	}

	/**
	 * Builds the group view fresh, drawn as expanded, so tests can read and click its buttons
	 * without the list being laid out.
	 */
	static View group(Activity reviews, int g) {
		ExpandableListView lv = reviewList(reviews);
		return lv.getExpandableListAdapter().getGroupView(g, true, null, lv);
	}

	static ReviewItem review(Activity reviews, int g) {
		return (ReviewItem) reviewList(reviews).getExpandableListAdapter().getGroup(g);
	}

	/**
	 * Book 1 has exactly one review in the seed. Its group view holds the review text and the
	 * reviewer's name, and its first child view holds the seeded reply.
	 */
	@Test
	public void readABooksReviews() throws Exception {
		Activity reviews = reviews();
		ExpandableListView lv = reviewList(reviews);
		assertEquals(1, lv.getExpandableListAdapter().getGroupCount());
		StringBuilder sb = new StringBuilder();
		AppDriver.collect(group(reviews, 0), sb);
		AppDriver.collect(lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv), sb);
		assertTrue(sb.toString(), sb.toString().contains("Penjelasannya jelas, cocok untuk anak sekolah."));
		assertTrue(sb.toString(), sb.toString().contains("Budi Santoso"));
		assertTrue(sb.toString(), sb.toString().contains("Setuju, gambarnya juga bagus."));
	}

	/**
	 * The new review is stored at index 0 of the server's reviews, and group 0 shows the same id,
	 * so newest comes first. The book's JSON total becomes 2. An empty post only toasts "Empty
	 * field". Once access_token is removed, a post starts LoginActivity and stores nothing.
	 */
	@Test
	public void writeAReview() throws Exception {
		Activity reviews = reviews();
		EditText et = reviews.findViewById(R.id.review_fragment_etReview);
		et.setText("Cocok untuk belajar astronomi.");
		reviews.findViewById(R.id.review_fragment_btnPost).performClick();
		AppDriver.settle(reviews);
		List<State.Review> stored = state().reviews(1);
		assertEquals(2, stored.size());
		assertEquals("Cocok untuk belajar astronomi.", stored.get(0).text);
		assertEquals(stored.get(0).id, review(reviews, 0).getReview().getId());
		synchronized (state()) {
			assertEquals(2, state().bookJson(state().books.get(1), null, "", false).getJSONObject("Statistic").getInt("total_reviews"));
		}

		// an empty review, then signed out
		reviews.findViewById(R.id.review_fragment_btnPost).performClick();
		assertEquals("Empty field", ShadowToast.getTextOfLatestToast());
		((AksaramayaApp) reviews.getApplication()).getSharedPreferences().edit().remove("access_token").commit();
		et.setText("Lagi");
		reviews.findViewById(R.id.review_fragment_btnPost).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(reviews).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, state().reviews(1).size());
	}

	/**
	 * Three comments by user 3 are added to the first review. The full list then has 4 rows, so
	 * one comment was already there. A reply posted from the review's comment button finishes
	 * CommentActivity. onRestart is called by reflection because Robolectric does not restart the
	 * review screen when the activity above it finishes. After that, the first child shows the
	 * reply.
	 */
	@Test
	public void replyToAReview() throws Exception {
		int reviewId = state().reviews(1).get(0).id;
		synchronized (state()) {
			for (int i = 1; i <= 3; i++) state().comment(3, "Review", reviewId, "Komentar " + i);
		}
		Activity reviews = reviews();
		View g = group(reviews, 0);
		assertEquals(View.VISIBLE, g.findViewById(R.id.review_item_btnPreviousComment).getVisibility());
		g.findViewById(R.id.review_item_btnPreviousComment).performClick();
		Activity comments = AppDriver.settle(reviews);
		assertEquals(CommentActivity.class, comments.getClass());
		assertEquals(4, ((ListView) comments.findViewById(R.id.comment_fragment_list)).getAdapter().getCount());
		comments.finish();

		group(reviews, 0).findViewById(R.id.review_item_ibComment).performClick();
		comments = AppDriver.settle(reviews);
		assertEquals(CommentActivity.class, comments.getClass());
		((EditText) comments.findViewById(R.id.comment_fragment_etComment)).setText("Terima kasih ulasannya");
		comments.findViewById(R.id.comment_fragment_btnPost).performClick();
		AppDriver.settle(comments);
		assertTrue(comments.isFinishing());
		List<State.Comment> stored = state().comments("Review", reviewId);
		assertEquals("Terima kasih ulasannya", stored.get(stored.size() - 1).text);
		ReflectionHelpers.callInstanceMethod(reviews, "onRestart");
		AppDriver.settle(reviews);
		ExpandableListView lv = reviewList(reviews);
		StringBuilder sb = new StringBuilder();
		AppDriver.collect(lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv), sb);
		assertTrue(sb.toString(), sb.toString().contains("Terima kasih ulasannya"));
	}

	@Test
	public void likeReportOrDeleteAReview() throws Exception {
		State.Review own;
		synchronized (state()) {
			own = state().review(1, 1, "Ulasan saya sendiri.");
		}
		Activity reviews = reviews();
		int budi = state().reviews(1).get(1).id;
		assertEquals(View.VISIBLE, group(reviews, 0).findViewById(R.id.review_item_ibDelete).getVisibility());
		assertEquals(View.GONE, group(reviews, 1).findViewById(R.id.review_item_ibDelete).getVisibility());

		// The first click leaves no like by user 1 and the second adds one, so the seed already
		// had Rina liking Budi's review and the first click removed that like.
		group(reviews, 1).findViewById(R.id.review_item_ibLike).performClick();
		AppDriver.settle(reviews);
		assertFalse(state().likes("Review", budi).contains(1));
		group(reviews, 1).findViewById(R.id.review_item_ibLike).performClick();
		AppDriver.settle(reviews);
		assertTrue(state().likes("Review", budi).contains(1));
		assertEquals(1, review(reviews, 1).getLike().getTotalLikes());
		group(reviews, 1).findViewById(R.id.review_item_ibDislike).performClick();
		AppDriver.settle(reviews);
		assertTrue(state().reported("Review", budi).contains(1));
		assertEquals(1, review(reviews, 1).getLike().getHasReport());

		// Deleting removes the review from the server; the local item stays, with status 3.
		group(reviews, 0).findViewById(R.id.review_item_ibDelete).performClick();
		AppDriver.settle(reviews);
		assertFalse(state().reviews.containsKey(own.id));
		assertEquals(3, review(reviews, 0).getReview().getStatus());
	}

	/** the texts of a list's rows, as its adapter draws them */
	static String rowTexts(ListView list) {
		// Each row is built fresh and measured with 0, an UNSPECIFIED spec, before its texts are
		// collected; headers and footers are included, because the loop runs over the whole
		// adapter count.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			row.measure(0, 0);
			AppDriver.collect(row, sb);
		}
		return sb.toString();
	}

	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// DOWN at y 10, ten MOVEs at y 20, 120 and so on up to 920, with event times t+y, then UP
		// at y 1000 at t+1100: a long downward drag from the top of the list. No looper idle
		// happens here, so callers settle afterwards.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 20; y <= 1000; y += 100)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
	}
}
