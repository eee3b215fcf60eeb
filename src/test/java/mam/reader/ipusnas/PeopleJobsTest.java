/*
 * Drives the social screens under Robolectric (user and author pages, follows, blocks, reports,
 * chat, inbox and notifications) against the local server AppDriver runs, checking both what the
 * screens show and what the server's State records. fresh() resets the server and keeps its State
 * in a field, which tests seed before starting the app and inspect after each action. Many tests
 * reach user 2's page through budisPage, which goes notifications tab → inbox → avatar of the
 * first conversation. The list helpers add the header count, so indices count data rows only, and
 * call posts straight to the server's v2 API to act as another user's app, which the live chat
 * test relies on.
 */
package mam.reader.ipusnas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import android.staggered.pulltoreffresh.widget.StaggeredGridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import mam.reader.ipusnas.bookdetail.UserFollowingActivity;
import mam.reader.ipusnas.model.MObject;
import mam.reader.ipusnas.model.message.MessageItem;
import mam.reader.ipusnas.model.notification.NotificationItem;
import mam.reader.ipusnas.notification.MessagingActivity;
import mam.reader.ipusnas.notification.NotificationActivity;
import mam.reader.ipusnas.user.UserDetail;
import mam.reader.ipusnas.user.UserFriendAct;
import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

	/**
	 * The server state of the current test; seeding through it before startSignedIn shapes what
	 * the app later loads.
	 */
	State state;

	@Before
	public void fresh() throws Exception {
		AppDriver.server().reset();
		// Read after the reset, so seeding and checks work on the state the reset left.
		state = AppDriver.server().state();
	}

	Activity landing() throws Exception {
		return AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
	}

	/** the landing page's notifications tab: its notifications list */
	ListView notifications(Activity landing) {
		// Opening the notifications tab loads its list; the list view is then looked up on the
		// landing activity itself.
		landing.findViewById(R.id.landing_page_ibNotes).performClick();
		AppDriver.settle(landing);
		return landing.findViewById(R.id.notification_fragment_list);
	}

	static Object item(ListView lv, int i) {
		// Adds the header count so i = 0 is the first data row, not a header view.
		return lv.getAdapter().getItem(i + lv.getHeaderViewsCount());
	}

	/** the position of the first notification of an action type */
	static int notice(ListView lv, String action) {
		// Scans data rows in order and returns the first whose action type matches; the bound
		// keeps i plus the headers inside the adapter, and no match fails the test.
		for (int i = 0; i + lv.getHeaderViewsCount() < lv.getAdapter().getCount(); i++)
			if (((NotificationItem) item(lv, i)).getNotification().getActionType().equals(action))
				return i;
		throw new AssertionError("no " + action);
	}

	/** taps a row as the user does, then follows what it starts */
	static Activity tap(Activity a, ListView lv, int i) {
		// performItemClick takes the adapter position, so headers are added; the row view passed
		// along is built from the adapter.
		lv.performItemClick(row(lv, i), i + lv.getHeaderViewsCount(), 0);
		return AppDriver.settle(a);
	}

	static View row(ListView lv, int i) {
		ListAdapter ad = lv.getAdapter();
		// Builds a row view from the adapter with no recycled view; tests click its child views to
		// reach a row's own buttons.
		return ad.getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** a call another user's app makes */
	static JSONObject call(String path, JSONObject body) throws Exception {
		// Posts JSON to the same server's /v2/ API on localhost, outside the app, as another
		// device would.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + AppDriver.server().port() + "/v2/" + path).openConnection();
		// setDoOutput with the body written below makes the request a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Reads the whole response as UTF-8 and parses it as JSON; an error status makes
		// getInputStream throw, failing the test.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** clicks the button with this text, then follows what it starts */
	static Activity press(Activity a, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		// Collects views whose text contains the string, ignoring case; the first match is
		// clicked, and no match throws.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		return AppDriver.settle(a);
	}

	static Activity menu(Activity a, int item) {
		a.findViewById(R.id.user_detail_new_menu).performClick();
		// The menu button shows a PopupMenu; its click listener is called through the shadow with
		// the chosen item, as a tap on that item would.
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(item));
		return AppDriver.settle(a);
	}

	static void confirm(Activity a, String tag, int button) {
		// Finds the support dialog fragment by tag and clicks one of its buttons by id.
		DialogFragment d = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
		d.getDialog().findViewById(button).performClick();
		AppDriver.settle(a);
	}

	/** budi's page, from the avatar of his row in the inbox */
	Activity budisPage(Activity landing) {
		ListView inbox = inbox(landing);
		// Row 0 is the first conversation, whose avatar opens the other user's page.
		row(inbox, 0).findViewById(R.id.inbox_adapter_ivAvatar).performClick();
		return AppDriver.settle(landing);
	}

	int notices(int user) {
		int n = 0;
		// Counts notices addressed to the user, to compare with the rows a notifications list
		// shows.
		for (State.Notice x : state.notices)
			n += x.userId == user ? 1 : 0;
		return n;
	}

	ListView inbox(Activity landing) {
		// The inbox is reached from the notifications tab, so that tab is opened first.
		notifications(landing);
		landing.findViewById(R.id.main_notification_fragment_showInbox).performClick();
		AppDriver.settle(landing);
		return landing.findViewById(R.id.inbox_fragment_list);
	}

	@Test
	public void job1_aUsersPageShowsNameBadgeAndFollowers() throws Exception {
		Activity landing = landing();
		// The sliding menu's avatar opens the signed-in user's own UserDetail page.
		landing.findViewById(R.id.sliding_menu_ivAvatar).performClick();
		Activity own = AppDriver.settle(landing);
		assertEquals(UserDetail.class, own.getClass());
		String texts = AppDriver.texts(own);
		// The expected follower count is taken from the server's follower list for user 1.
		assertTrue(texts, texts.contains("Rina Ayu") && texts.contains(state.followers("User", 1).size() + " Follower"));
		texts = AppDriver.texts(press(own, "Show bio"));
		assertTrue(texts, texts.contains("Kutu Buku") && texts.contains("Suka membaca novel dan sejarah."));
		// On one's own page the follow button is hidden.
		assertEquals(View.GONE, own.findViewById(R.id.user_detail_new_btnFollow).getVisibility());

		// A returned loan of book 3 and a queue entry for book 6, both for user 2, give his
		// collections and want list their content.
		state.loan(2, 3, 2, 5).returned = true;
		State.Queue q = new State.Queue();
		q.userId = 2;
		q.bookId = 6;
		state.queues.add(q);
		Activity budi = budisPage(landing);
		assertEquals(UserDetail.class, budi.getClass());
		texts = AppDriver.texts(budi);
		assertTrue(texts, texts.contains("Budi Santoso") && texts.contains(state.followers("User", 2).size() + " Follower"));
		// The seeded state already has user 1 following user 2, so his page starts with Following.
		assertEquals("Following", ((TextView) budi.findViewById(R.id.user_detail_new_btnFollow)).getText().toString());
		AppDriver.assertHasRoom(budi, R.id.user_detail_new_pager);
		press(budi, "Show collections");
		// Collections must show returned book 3; the want list shows queued book 6 and not book 1.
		assertNotNull(LoansJobsTest.find(budi.getWindow().getDecorView(), StaggeredGridView.class, state.books.get(3).title));
		press(budi, "Show want list");
		assertNotNull(LoansJobsTest.find(budi.getWindow().getDecorView(), StaggeredGridView.class, state.books.get(6).title));
		assertNull(LoansJobsTest.find(budi.getWindow().getDecorView(), StaggeredGridView.class, state.books.get(1).title));
	}

	/** an author's page from a book's detail: its books, about, and comments */
	Activity authorsPage(Activity landing) throws Exception {
		// Book 1's detail page links to its author's page.
		Activity book = LoansJobsTest.openBook(landing, state.books.get(1).title);
		return press(book, "Show authors");
	}

	@Test
	public void job2_anAuthorsPageListsItsBooksAndTakesComments() throws Exception {
		Activity author = authorsPage(landing());
		assertEquals(UserDetail.class, author.getClass());
		String texts = AppDriver.texts(author);
		assertTrue(texts, texts.contains("Author profile") && texts.contains("Dewi Lestari Contoh") && texts.contains("menulis Mengenal Tata Surya"));
		press(author, "Show collections");
		assertNotNull(LoansJobsTest.find(author.getWindow().getDecorView(), StaggeredGridView.class, state.books.get(1).title));
		press(author, "Show want list");
		((EditText) author.findViewById(R.id.comment_fragment_etComment)).setText("Penjelasannya mudah dipahami");
		author.findViewById(R.id.comment_fragment_btnPost).performClick();
		AppDriver.settle(author);
		// The comment is stored for Author 1 with user id 1, and the comment list then holds it as
		// its only row.
		State.Comment c = state.comments("Author", 1).get(0);
		assertEquals("Penjelasannya mudah dipahami", c.text);
		assertEquals(1, c.userId);
		assertEquals(1, ((ListView) author.findViewById(R.id.comment_fragment_list)).getAdapter().getCount());
	}

	@Test
	public void job3_followAndUnfollowAUserAndAnAuthor() throws Exception {
		Activity landing = landing(), budi = budisPage(landing);
		TextView follow = budi.findViewById(R.id.user_detail_new_btnFollow), followers = budi.findViewById(R.id.user_detail_new_tab_followers_tvValue);
		// Since user 1 already follows user 2, the first click unfollows: the server drops the
		// follow and the button and follower count update to match.
		follow.performClick();
		AppDriver.settle(budi);
		assertFalse(state.follows(1, "User", 2));
		assertEquals(0, state.followers("User", 2).size());
		assertEquals("+ Follow", follow.getText().toString());
		assertEquals("0 Followers", followers.getText().toString());
		// Following again restores the follow, and the server's newest notice is of type follow.
		follow.performClick();
		AppDriver.settle(budi);
		assertTrue(state.follows(1, "User", 2));
		assertEquals("1 Followers", followers.getText().toString());
		assertEquals("follow", state.notices.get(state.notices.size() - 1).type);

		// The author starts unfollowed, so one click makes user 1 follow Author 1 and the count
		// becomes 1.
		Activity author = authorsPage(landing);
		follow = author.findViewById(R.id.user_detail_new_btnFollow);
		assertEquals("+ Follow", follow.getText().toString());
		follow.performClick();
		AppDriver.settle(author);
		assertTrue(state.follows(1, "Author", 1));
		assertEquals("1 Followers", ((TextView) author.findViewById(R.id.user_detail_new_tab_followers_tvValue)).getText().toString());

		// the donators of a book on the shelf: what the shelf shows for a downloaded book that has donators
		LoansJobsTest.downloaded(state.loans.get(0));
		// Tapping book 1 on the shelf leaves the thanks-donator dialog, whose list holds the
		// donators.
		LoansJobsTest.tapOnShelf(LoansJobsTest.shelf(landing), state.books.get(1).title);
		DialogFragment d = (DialogFragment) ((FragmentActivity) landing).getSupportFragmentManager().findFragmentByTag("thanks-donator");
		ListView donators = d.getDialog().findViewById(R.id.thanks_donators_lv);
		// Row 0's remove icon unfollows user 2 and its add icon follows him again, each checked on
		// the server.
		row(donators, 0).findViewById(R.id.user_adapter_ivRemove).performClick();
		AppDriver.settle(landing);
		assertFalse(state.follows(1, "User", 2));
		row(donators, 0).findViewById(R.id.user_adapter_ivAdd).performClick();
		AppDriver.settle(landing);
		assertTrue(state.follows(1, "User", 2));
	}

	/** the list of a UserFollowingFragment of the screen: 0 followers, 1 followings */
	static ListView people(Activity a, int i) {
		// Takes the i-th fragment of the support fragment manager, so the followers fragment must
		// be first and the followings second.
		return ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(i).getView().findViewById(R.id.user_action_of_book_lvUsers);
	}

	static String names(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(((MObject) lv.getAdapter().getItem(i)).getName()).append('\n');
		return sb.toString();
	}

	@Test
	public void job4_followersAndFollowingsListThePeopleLibrariesAndAuthors() throws Exception {
		// User 2 is made to follow library 1 and author 1 before sign-in; these follows end his
		// followings list.
		state.follow(2, "Library", "1", true);
		state.follow(2, "Author", "1", true);
		Activity landing = landing(), friends = press(budisPage(landing), "Show friends");
		assertEquals(UserFriendAct.class, friends.getClass());
		// The followers tab lists user 1 as user 2's only follower.
		assertEquals("Rina Ayu\n", names(people(friends, 0)));
		press(friends, "Show following");
		ListView following = people(friends, 1);
		String names = names(following);
		// The followings list has one row per follow the server keeps for user 2.
		assertEquals(state.follows.get(2).size(), following.getAdapter().getCount());
		assertTrue(names, names.startsWith("Rina Ayu\nDewi Kartika\n") && names.endsWith("Perpustakaan Nasional Contoh\nDewi Lestari Contoh\n"));
		// Row 1's add icon makes user 1 follow user 6, after which that row shows its remove icon.
		row(following, 1).findViewById(R.id.mobject_adapter_ivAdd).performClick();
		AppDriver.settle(friends);
		assertTrue(state.follows(1, "User", 6));
		assertEquals(View.VISIBLE, row(following, 1).findViewById(R.id.mobject_adapter_ivRemove).getVisibility());

		// An author's friends screen is UserFollowingActivity rather than UserFriendAct, and after
		// the seeding above it lists user 2 as author 1's only follower.
		Activity authorsFollowers = press(authorsPage(landing), "Show friends");
		assertEquals(UserFollowingActivity.class, authorsFollowers.getClass());
		assertEquals("Budi Santoso\n", names(people(authorsFollowers, 0)));
	}

	@Test
	public void job5_blockAndUnblockAUserFromHisPage() throws Exception {
		Activity budi = budisPage(landing());
		// Blocking takes the menu item and then the confirm-block dialog; the server then records
		// user 1 blocking user 2 in the User scope.
		menu(budi, R.id.user_detail_block);
		confirm(budi, "confirm-block", R.id.confirm_block_btnYes);
		assertTrue(state.blocked(1, 2, "User"));
		assertEquals("Success", ShadowToast.getTextOfLatestToast());

		menu(budi, R.id.user_detail_unblock);
		confirm(budi, "confirm-unblock", R.id.confirm_unblock_btnYes);
		assertFalse(state.blocked(1, 2, "User"));

		// The report screen comes from the same menu; choosing the first reason and sending files
		// a report of type users with key 2.
		Activity report = menu(budi, R.id.user_detail_report);
		ListView reasons = report.findViewById(R.id.report_act_lvReasons);
		reasons.performItemClick(null, 0, 0);
		press(report, "Send");
		State.Report r = state.reports.get(state.reports.size() - 1);
		assertEquals("users", r.type);
		assertEquals("2", r.key);
		assertEquals("Reported", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void errors_aUserWhoBlockedMeCannotBeViewedNorMessaged() throws Exception {
		// Blocks are kept as blocker:blocked:scope strings; here user 2 has blocked user 1, so
		// opening his page finishes at once with a toast.
		state.blocks.add("2:1:User");
		Activity landing = landing();
		Activity budi = budisPage(landing);
		assertTrue(budi.isFinishing());
		assertEquals("You have blocked this user", ShadowToast.getTextOfLatestToast());

		state.blocks.clear();
		// Now only messaging is blocked by user 2: the page and chat open, but the sent text stays
		// in the box and the server stores no new message.
		state.blocks.add("2:1:Message");
		int messages = state.messages.size();
		Activity chat = menu(budisPage(landing), R.id.user_detail_send_message);
		EditText text = chat.findViewById(R.id.messaging_etMessage);
		text.setText("Halo lagi");
		chat.findViewById(R.id.messaging_btnSend).performClick();
		// no more frames: Robolectric runs them back to back, and the list's smooth scroll to the refused row would wait for it forever
		ShadowChoreographer.setPaused(true);
		AppDriver.settle(chat);
		assertEquals("Halo lagi", text.getText().toString());
		assertEquals(3, ((ListView) chat.findViewById(R.id.message_list)).getAdapter().getCount());
		assertEquals(messages, state.messages.size());
	}

	@Test
	public void job6_chatShowsTheConversationSendsAndReceivesLive() throws Exception {
		// Twenty extra messages alternate between users 1 and 2, each moved back 30 − i minutes,
		// so i = 0 is 30 minutes older and i = 19 is 11 minutes older.
		for (int i = 0; i < 20; i++)
			state.message(i % 2 == 0 ? 2 : 1, i % 2 == 0 ? 1 : 2, "pesan lama " + i).time -= 60000 * (30 - i);
		// Sorting by time keeps the server's message list in time order after the backdating.
		state.messages.sort((x, y) -> Long.compare(x.time, y.time));
		Activity budi = budisPage(landing());
		Activity chat = menu(budi, R.id.user_detail_send_message);
		assertEquals(MessagingActivity.class, chat.getClass());
		ListView lv = chat.findViewById(R.id.message_list);
		// The chat first loads 20 rows; the last, at index 19, is the newest seeded message.
		assertEquals(20, lv.getAdapter().getCount());
		assertEquals("Bagus sekali, coba pinjam.", ((MessageItem) lv.getAdapter().getItem(19)).getMessage().getMessage());
		// Load more prepends older messages: 20 rows become 23 and the oldest backdated one comes
		// first.
		chat.findViewById(R.id.messaging_tvLoadMore).performClick();
		AppDriver.settle(chat);
		assertEquals(23, lv.getAdapter().getCount());
		assertEquals("pesan lama 0", ((MessageItem) lv.getAdapter().getItem(0)).getMessage().getMessage());

		((EditText) chat.findViewById(R.id.messaging_etMessage)).setText("Nanti saya pinjam");
		chat.findViewById(R.id.messaging_btnSend).performClick();
		AppDriver.settle(chat);
		State.Message sent = state.messages.get(state.messages.size() - 1);
		assertEquals("Nanti saya pinjam", sent.text);
		assertEquals(2, sent.recipientId);
		assertEquals(sent.id, ((MessageItem) lv.getAdapter().getItem(23)).getMessage().getId());

		// A second press right after sending adds nothing: the list stays at 24 and the server's
		// last message is still the one sent.
		chat.findViewById(R.id.messaging_btnSend).performClick();
		AppDriver.settle(chat);
		assertEquals(24, lv.getAdapter().getCount());
		assertEquals(sent, state.messages.get(state.messages.size() - 1));

		// A second session for user 2 posts a message to user 1 straight to the server; settling
		// lets the open chat pick it up as row 25 without any tap.
		String budisToken = AppDriver.server().login("budi@ipusnas.example", "budi12345");
		call("messages/send", new JSONObject().put("access_token", budisToken).put("recipient_id", 1).put("message", "Oke, ditunggu"));
		AppDriver.settle(chat);
		assertEquals(25, lv.getAdapter().getCount());
		assertEquals("Oke, ditunggu", ((MessageItem) lv.getAdapter().getItem(24)).getMessage().getMessage());
	}

	@Test
	public void job7_blockUnblockAndReportInTheChat() throws Exception {
		// A report by user 1 against user 2's messages exists before the chat opens, so it starts
		// showing Reported.
		state.messageReports.add("1:2:Message");
		Activity budi = budisPage(landing());
		Activity chat = menu(budi, R.id.user_detail_send_message);
		assertTrue(AppDriver.texts(chat).contains("Reported"));
		assertTrue(AppDriver.texts(chat).contains("Block\n"));

		// The block button toggles: the first press blocks messaging on the server and shows
		// Blocked, the second unblocks and shows Block again.
		chat.findViewById(R.id.messaging_block).performClick();
		AppDriver.settle(chat);
		assertTrue(state.blocked(1, 2, "Message"));
		assertTrue(AppDriver.texts(chat).contains("Blocked"));
		chat.findViewById(R.id.messaging_block).performClick();
		AppDriver.settle(chat);
		assertFalse(state.blocked(1, 2, "Message"));
		assertTrue(AppDriver.texts(chat).contains("Block\n"));

		state.messageReports.clear();
		// With the report cleared, Block or report files a new one and the chat shows Reported
		// again.
		press(chat, "Block or report");
		assertTrue(state.messageReports.contains("1:2:Message"));
		assertTrue(AppDriver.texts(chat).contains("Reported"));
	}

	@Test
	public void job8_theInboxListsConversationsAndOpensOne() throws Exception {
		Activity landing = landing();
		ListView inbox = inbox(landing);
		// One conversation row after the headers, unread at first.
		assertEquals(1, inbox.getAdapter().getCount() - inbox.getHeaderViewsCount());
		MessageItem m = (MessageItem) item(inbox, 0);
		assertEquals("Bagus sekali, coba pinjam.", m.getMessage().getMessage());
		assertFalse(m.getMessage().isRead());
		// Opening the conversation marks every message to user 1 read on the server.
		Activity chat = tap(landing, inbox, 0);
		assertEquals(MessagingActivity.class, chat.getClass());
		assertTrue(AppDriver.texts(chat).contains("Budi Santoso"));
		for (State.Message x : state.messages)
			if (x.recipientId == 1)
				assertTrue(x.read);
	}

	@Test
	public void job9_notificationsListWhatHappenedAndOpenIt() throws Exception {
		Activity landing = AppDriver.startSignedIn("budi@ipusnas.example", "budi12345");
		ListView lv = notifications(landing);
		// The list shows one data row per notice addressed to user 2.
		assertEquals(notices(2), lv.getAdapter().getCount() - lv.getHeaderViewsCount());
		int dm = notice(lv, "DM");
		Activity chat = tap(landing, lv, dm);
		assertEquals(MessagingActivity.class, chat.getClass());
		assertTrue(AppDriver.texts(chat).contains("Rina Ayu"));
		long id = ((NotificationItem) item(lv, dm)).getNotification().getId();
		// Opening the DM notice marks that notice read and leaves every other one unread.
		for (State.Notice n : state.notices)
			assertEquals(n.id == id, n.read);

		// Each action type opens its own screen: RECOMMEND a synopsis, BORROW a book detail,
		// NEW_FOLLOWER a user page, LIKE_FEED a feed detail.
		assertEquals(mam.reader.ipusnas.bookdetail.SynopsisActivity.class, tap(landing, lv, notice(lv, "RECOMMEND")).getClass());
		assertEquals(mam.reader.ipusnas.bookdetail.BookDetail.class, tap(landing, lv, notice(lv, "BORROW")).getClass());
		assertEquals(UserDetail.class, tap(landing, lv, notice(lv, "NEW_FOLLOWER")).getClass());
		assertEquals(mam.reader.ipusnas.FeedDetailActivityActivity.class, tap(landing, lv, notice(lv, "LIKE_FEED")).getClass());
		// A row's sender photo opens the sender's page, and a QUEUE row's sender name opens
		// EpustakaActivity.
		row(lv, notice(lv, "NEW_FOLLOWER")).findViewById(R.id.notif_adapter_ivSenderPhoto).performClick();
		assertTrue(AppDriver.texts(AppDriver.settle(landing)).contains("Rina Ayu"));
		row(lv, notice(lv, "QUEUE")).findViewById(R.id.notif_adapter_tvSenderName).performClick();
		assertEquals(mam.reader.ipusnas.epustaka.EpustakaActivity.class, AppDriver.settle(landing).getClass());
		// the landing page closed before the feed came: nothing opens
		lv.performItemClick(row(lv, notice(lv, "LIKE_FEED")), notice(lv, "LIKE_FEED") + lv.getHeaderViewsCount(), 0);
		// The landing controller is removed from AppDriver and taken through pause, stop and
		// destroy before the feed arrives; settle then returns the landing activity itself.
		AppDriver.controllers.remove(landing).pause().stop().destroy();
		assertEquals(landing, AppDriver.settle(landing));
	}

	@Test
	public void job10_theNotificationsScreenListsAndOpensTheSameItems() throws Exception {
		Activity landing = AppDriver.startSignedIn("budi@ipusnas.example", "budi12345");
		// The notification screen holds both the notifications and the inbox lists in one
		// activity, and their rows open the same screens as on the landing page.
		Activity screen = press(landing, "Show notification");
		assertEquals(NotificationActivity.class, screen.getClass());
		ListView lv = screen.findViewById(R.id.notification_fragment_list);
		assertEquals(notices(2), lv.getAdapter().getCount() - lv.getHeaderViewsCount());
		ListView inbox = screen.findViewById(R.id.inbox_fragment_list);
		assertEquals(1, inbox.getAdapter().getCount() - inbox.getHeaderViewsCount());
		Activity chat = tap(screen, lv, notice(lv, "DM"));
		assertEquals(MessagingActivity.class, chat.getClass());
		assertEquals(MessagingActivity.class, tap(screen, inbox, 0).getClass());
	}
}
