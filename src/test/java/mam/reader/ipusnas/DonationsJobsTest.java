/*
 * Robolectric tests drive the signed-in app through its notes and book-donation screens and check
 * both the views and the stub server's state after each step. Each test starts from a reset
 * server, seeds data straight into State where it needs to, and then clicks, types or picks
 * spinner entries. After every action it hands control to AppDriver.settle, which returns the
 * activity the test should keep using. The static helpers find buttons, list rows, spinners and
 * tagged dialogs, and pass finished activities' results back to their parents, so the tests read
 * as user journeys.
 */
package mam.reader.ipusnas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;
import android.staggered.pulltoreffresh.widget.StaggeredGridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import mam.reader.ipusnas.donation.DonationAct;
import mam.reader.ipusnas.donation.DonationBoxAct;
import mam.reader.ipusnas.donation.DonationDetailAct;
import mam.reader.ipusnas.donation.DonationDetailActVirtual;
import mam.reader.ipusnas.donation.Donation_pay_webview;
import mam.reader.ipusnas.landingpage.LandingPageActivity;
import mam.reader.ipusnas.bookdetail.BookDetail;
import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.shelf.ShelfBookFragment;
import mam.reader.ipusnas.note.NewNoteActivity;
import mam.reader.ipusnas.note.NoteActivity;
import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class DonationsJobsTest {

	/**
	 * Resetting before every test gives each one the same seeded notes, books, libraries, prices
	 * and payment methods, so indices and totals such as Rp 90.000 hold in any run order.
	 */
	@Before
	public void fresh() throws Exception {
		AppDriver.server().reset();
	}

	State state() throws Exception {
		// Returns the live server state rather than a snapshot, so changes the tests make to it,
		// such as adding gifts or removing libraries, are seen by the app's next request.
		return AppDriver.server().state();
	}

	/** the notes of the side menu, from the start */
	Activity notes() throws Exception {
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		assertEquals(LandingPageActivity.class, landing.getClass());
		landing.findViewById(R.id.sliding_menu_vNotes).performClick();
		Activity notes = AppDriver.settle(landing);
		assertEquals(NoteActivity.class, notes.getClass());
		return notes;
	}

	/** delivers the result of a finished activity to the one that started it for a result */
	static Activity back(Activity parent, Activity child) {
		// Robolectric does not deliver activity results by itself, so the child's own intent,
		// result code and result data are passed to the parent's onActivityResult here; the child
		// must already be finishing.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		return AppDriver.settle(parent);
	}

	/**
	 * Searches the view tree depth first and returns the first Button whose text equals the given
	 * string, or null when none does; contentEquals also matches styled CharSequence text, and
	 * callers click the result without a null check.
	 */
	static View button(View v, String text) {
		if (v instanceof Button && text.contentEquals(((Button) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null)
					return b;
			}
		return null;
	}

	/**
	 * Fills in title and content and taps Done, returning the settled activity; when the input is
	 * rejected, the same note activity stays open.
	 */
	static Activity writeNote(Activity note, String title, String content) {
		((EditText) note.findViewById(R.id.new_note_etTitle)).setText(title);
		((EditText) note.findViewById(R.id.new_note_etContent)).setText(content);
		note.findViewById(R.id.new_note_btnDone).performClick();
		return AppDriver.settle(note);
	}

	/**
	 * A note seeded for user 2 must not show in Rina's list, and listed titles appear in upper
	 * case, followed by the relative date and the content.
	 */
	@Test
	public void listMyNotes() throws Exception {
		state().note(2, "Catatan Budi", "bukan milik Rina");
		String texts = AppDriver.texts(notes());
		assertTrue(texts, texts.contains("BUKU UNTUK DIBACA\n3 hari yang lalu\nHikayat Negeri Awan, lalu Si Kabayan Pergi ke Kota."));
		assertFalse(texts, texts.contains("CATATAN BUDI"));
	}

	@Test
	public void addANote() throws Exception {
		Activity notes = notes();
		button(notes.getWindow().getDecorView(), "Add note").performClick();
		Activity note = AppDriver.settle(notes);
		assertEquals(NewNoteActivity.class, note.getClass());

		// Empty title, empty content and a blank title each leave the editor open, and the server
		// still holds only its one seeded note.
		writeNote(note, "", "tanpa judul");
		writeNote(note, "Tanpa isi", "");
		writeNote(note, "   ", "judul kosong");
		assertFalse(note.isFinishing());
		assertEquals(1, state().notes.size());

		writeNote(note, "Daftar belanja buku", "Tiga novel dan satu atlas.");
		// The new note is appended after the seeded one, hence index 1.
		assertEquals("Tiga novel dan satu atlas.", state().notes.get(1).text);
		notes = back(notes, note);
		assertTrue(AppDriver.texts(notes), AppDriver.texts(notes).contains("DAFTAR BELANJA BUKU\nBaru saja\nTiga novel dan satu atlas."));
	}

	@Test
	public void editANote() throws Exception {
		Activity notes = notes();
		ListView list = notes.findViewById(R.id.note_frag_lvNotes);
		// Clicking row 0 opens the editor prefilled with the seeded note, and saving changes that
		// same note (index 0) instead of adding one.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity note = AppDriver.settle(notes);
		assertEquals(NewNoteActivity.class, note.getClass());
		assertEquals("Buku untuk dibaca", ((EditText) note.findViewById(R.id.new_note_etTitle)).getText().toString());

		writeNote(note, "Buku yang sudah dibaca", "Hikayat Negeri Awan.");
		assertEquals("success", ShadowToast.getTextOfLatestToast());
		assertEquals("Buku yang sudah dibaca", state().notes.get(0).title);
		notes = back(notes, note);
		assertTrue(AppDriver.texts(notes), AppDriver.texts(notes).contains("BUKU YANG SUDAH DIBACA\nBaru saja\nHikayat Negeri Awan."));
	}

	@Test
	public void deleteOrShareANote() throws Exception {
		Activity notes = notes();
		ListView list = notes.findViewById(R.id.note_frag_lvNotes);
		ImageButton more = list.getChildAt(0).findViewById(R.id.note_adapter_ibMore);

		more.performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem share = menu.getMenu().findItem(R.id.note_menu_share);
		// The popup's listener is called directly with the share item; sharing starts a chooser
		// whose wrapped intent carries the note's content as EXTRA_TEXT.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(share);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Hikayat Negeri Awan, lalu Si Kabayan Pergi ke Kota.", sent.getStringExtra(Intent.EXTRA_TEXT));

		more.performClick();
		menu = ShadowPopupMenu.getLatestPopupMenu();
		// Deleting the only note empties the server list and the adapter and shows the empty-state
		// view; the list fetched earlier is reused, so its adapter must update in place.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.note_menu_delete));
		AppDriver.settle(notes);
		assertTrue(state().notes.isEmpty());
		assertNotNull(notes.findViewById(R.id.note_frag_tvEmptyNote));
		assertEquals(View.VISIBLE, notes.findViewById(R.id.note_frag_tvEmptyNote).getVisibility());
		assertEquals(0, list.getAdapter().getCount());
	}

	// ---- donations

	/** the book's detail page, then its donate button: the donation screen */
	Activity donate(Activity landing, int bookId) throws Exception {
		Activity detail = LoansJobsTest.openBook(landing, state().books.get(bookId).title);
		assertEquals(BookDetail.class, detail.getClass());
		assertTrue(detail.findViewById(R.id.book_detail_vDonate).isEnabled());
		detail.findViewById(R.id.book_detail_vDonate).performClick();
		Activity donation = AppDriver.settle(detail);
		assertEquals(DonationAct.class, donation.getClass());
		return donation;
	}

	/** puts copies of a book for a library in rina's donation box on the server */
	State.Gift inBox(int bookId, int libraryId, int qty) throws Exception {
		// The gift is written straight into the server's box, skipping the donation screen; ids
		// start at 900 and grow with the box size, so they stay distinct while gifts are only
		// added.
		State.Gift g = new State.Gift();
		g.id = 900 + state().box.size();
		g.userId = 1;
		g.bookId = bookId;
		g.libraryId = libraryId;
		g.qty = qty;
		// The gift's price is copied from the book's server price, and the box totals are worked
		// out from it: book 1 costs 45.000 and book 2 costs 60.000.
		g.price = state().prices.get(bookId);
		state().box.add(g);
		return g;
	}

	/** the landing page's donation cart */
	Activity box() throws Exception {
		// Opens the cart from the landing page by its button text.
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		button(landing.getWindow().getDecorView(), "Show cart donation").performClick();
		Activity box = AppDriver.settle(landing);
		assertEquals(DonationBoxAct.class, box.getClass());
		return box;
	}

	static View row(Activity a, int listId, int position) {
		ListView list = a.findViewById(listId);
		// Builds the row through the adapter's getView, shifted past any header views, so binding
		// side effects also run; asking for row 19, the last of a first page of 20, makes the
		// screen fetch the next page of libraries.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	static String rowText(Activity a, int listId, int position, int textId) {
		return ((TextView) row(a, listId, position).findViewById(textId)).getText().toString();
	}

	/**
	 * A Spinner sends its selection callback through the main looper, so the looper is idled here
	 * to make the screen react before the next step.
	 */
	static void choose(Activity a, int spinnerId, int position) {
		((Spinner) a.findViewById(spinnerId)).setSelection(position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Looks the fragment up by tag in the support fragment manager; the activity must be a
	 * FragmentActivity, and the result is null when no fragment has that tag.
	 */
	static Object dialog(Activity a, String tag) {
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
	}

	static String dialogTexts(Activity a, String tag) {
		StringBuilder sb = new StringBuilder();
		// Gathers every text shown in the dialog's window, so one contains check can cover the
		// whole dialog.
		AppDriver.collect(((DialogFragment) dialog(a, tag)).getDialog().getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/** from the cart: a payment method, the summary, the order: the screen the app goes to next */
	Activity order(Activity box, int method) throws Exception {
		// Picking a payment method comes before Order, because without one the cart refuses with a
		// toast; Order shows the summary in the same activity, and Order Now then leads to the
		// screen returned.
		choose(box, R.id.donation_box_fragment_spinPayment, method);
		box.findViewById(R.id.donation_box_fragment_btnOrder).performClick();
		AppDriver.settle(box);
		box.findViewById(R.id.donation_summary_btnOrderNow).performClick();
		return AppDriver.settle(box);
	}

	static String date(long t) {
		// Formats with the default time zone and locale, so the expected strings are built the way
		// the detail screen shows order times.
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(t));
	}

	State.Order theOrder() throws Exception {
		// Fails unless the checkout made exactly one order.
		assertEquals(1, state().orders.size());
		return state().orders.get(0);
	}

	@Test
	public void putABookInTheDonationBox() throws Exception {
		int all = state().libraries.size();
		// With between 21 and 40 libraries, the first page shows 20 and the next page brings all
		// the rest; the adapter counts one entry more than there are libraries, hence the minus
		// one in each check.
		assertTrue(all > 20 && all <= 40);
		DonationAct donation = (DonationAct) donate(AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123"), 1);
		assertNotNull(dialog(donation, "donation-intro"));
		ListView list = donation.findViewById(R.id.donation_lvEpustaka);
		assertEquals(20, list.getAdapter().getCount() - 1);
		row(donation, R.id.donation_lvEpustaka, 19);
		AppDriver.settle(donation);
		assertEquals(all, list.getAdapter().getCount() - 1);

		((TextView) donation.findViewById(R.id.donation_etEpustaka)).setText("Perpustakaan");
		donation.findViewById(R.id.donation_btnSearch).performClick();
		AppDriver.settle(donation);
		// A new search restarts paging at 20 rows, and "Perpustakaan" matches every library, so
		// the second page again brings the list to the full count.
		assertEquals(20, list.getAdapter().getCount() - 1);
		row(donation, R.id.donation_lvEpustaka, 19);
		AppDriver.settle(donation);
		assertEquals(all, list.getAdapter().getCount() - 1);
		((TextView) donation.findViewById(R.id.donation_etEpustaka)).setText("Universitas");
		donation.findViewById(R.id.donation_btnSearch).performClick();
		AppDriver.settle(donation);
		assertEquals(1, list.getAdapter().getCount() - 1);
		assertEquals("Perpustakaan Universitas Contoh", rowText(donation, R.id.donation_lvEpustaka, 0, R.id.epustaka_adapter_tvName));

		// Donating before a library is picked only shows a toast and leaves the box empty.
		donation.findViewById(R.id.donation_btnDonate).performClick();
		assertNotNull(ShadowToast.getLatestToast());
		assertTrue(state().box.isEmpty());

		// The click position runs one ahead of the row index; picking the row copies the library's
		// name into the search field.
		list.performItemClick(row(donation, R.id.donation_lvEpustaka, 0), 1, 1);
		assertEquals("Perpustakaan Universitas Contoh", ((TextView) donation.findViewById(R.id.donation_etEpustaka)).getText().toString());
		choose(donation, R.id.donation_spinner_copy, 2);
		// Spinner position 2 means 3 copies, and at 45.000 each the total shows Rp 135.000.
		assertEquals("Rp 135.000", ((TextView) donation.findViewById(R.id.donation_tvTotalDonation)).getText().toString());
		donation.findViewById(R.id.donation_btnDonate).performClick();
		AppDriver.settle(donation);
		State.Gift g = state().box.get(0);
		assertEquals(1, g.bookId);
		assertEquals(2, g.libraryId);
		assertEquals(3, g.qty);

		((DialogFragment) dialog(donation, "succeed-donate")).getDialog().findViewById(R.id.donation_succeed_dialog_btnNext).performClick();
		Activity box = AppDriver.settle(donation);
		assertEquals(DonationBoxAct.class, box.getClass());
		assertEquals("Mengenal Tata Surya", rowText(box, R.id.donation_box_fragment_lvBooks, 0, R.id.donation_book_adapter_tvBookTitle));
		assertEquals("To Perpustakaan Universitas Contoh", rowText(box, R.id.donation_box_fragment_lvBooks, 0, R.id.donation_book_adapter_tvToEpustaka));
	}

	@Test
	public void donationBoxOtherPaths() throws Exception {
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		Activity unpriced = LoansJobsTest.openBook(landing, state().books.get(6).title);
		// The detail page turns off the donate button for book 6.
		assertFalse(unpriced.findViewById(R.id.book_detail_vDonate).isEnabled());
		unpriced.finish();
		Activity donation = donate(landing, 5);
		ListView list = donation.findViewById(R.id.donation_lvEpustaka);
		list.performItemClick(row(donation, R.id.donation_lvEpustaka, 2), 3, 3);
		// The chosen library is removed from the server after it was picked, so the donation fails
		// with the server's not-found toast and nothing reaches the box.
		state().libraries.remove(3);
		donation.findViewById(R.id.donation_btnDonate).performClick();
		AppDriver.settle(donation);
		assertEquals("ePustaka tidak ditemukan", ShadowToast.getTextOfLatestToast());
		assertTrue(state().box.isEmpty());

		list.performItemClick(row(donation, R.id.donation_lvEpustaka, 0), 1, 1);
		donation.findViewById(R.id.donation_btnDonate).performClick();
		AppDriver.settle(donation);
		assertEquals(1, state().box.size());
		((DialogFragment) dialog(donation, "succeed-donate")).getDialog().findViewById(R.id.donation_succeed_dialog_btnAddMore).performClick();
		assertEquals(LandingPageActivity.class, AppDriver.settle(donation).getClass());
	}

	@Test
	public void editOrRemoveABoxItem() throws Exception {
		inBox(1, 1, 1);
		inBox(2, 2, 2);
		Activity box = box();
		// Seeded gifts of 1 × 45.000 and 2 × 60.000 give a cart total of Rp 165.000.
		assertTrue(AppDriver.texts(box), AppDriver.texts(box).contains("Rp 165.000"));

		row(box, R.id.donation_box_fragment_lvBooks, 0).findViewById(R.id.donation_book_adapter_btnEdit).performClick();
		Activity edit = AppDriver.settle(box);
		assertEquals(DonationAct.class, edit.getClass());
		// Editing reopens the donation screen with the gift's library already filled in.
		assertEquals("Perpustakaan Nasional Contoh", ((TextView) edit.findViewById(R.id.donation_etEpustaka)).getText().toString());
		// the next page of libraries comes in: the item's library stays chosen
		row(edit, R.id.donation_lvEpustaka, 19);
		AppDriver.settle(edit);
		// Position 4 means 5 copies; saving updates the existing gift instead of adding one, and
		// after the result comes back the total is 5 × 45.000 + 120.000 = Rp 345.000.
		choose(edit, R.id.donation_spinner_copy, 4);
		edit.findViewById(R.id.donation_btnDonate).performClick();
		AppDriver.settle(edit);
		assertEquals(5, state().box.get(0).qty);
		box = back(box, edit);
		assertTrue(AppDriver.texts(box), AppDriver.texts(box).contains("Rp 345.000"));

		// Each delete removes the first row; once both are gone, the empty view replaces the cart
		// content.
		row(box, R.id.donation_box_fragment_lvBooks, 0).findViewById(R.id.donation_book_adapter_btnDelete).performClick();
		AppDriver.settle(box);
		assertEquals(1, state().box.size());
		assertEquals("Hikayat Negeri Awan", rowText(box, R.id.donation_box_fragment_lvBooks, 0, R.id.donation_book_adapter_tvBookTitle));
		row(box, R.id.donation_box_fragment_lvBooks, 0).findViewById(R.id.donation_book_adapter_btnDelete).performClick();
		AppDriver.settle(box);
		assertTrue(state().box.isEmpty());
		assertEquals(View.VISIBLE, box.findViewById(R.id.donation_box_vEmpty).getVisibility());
		assertEquals(View.GONE, box.findViewById(R.id.donation_box_vContent).getVisibility());
	}

	@Test
	public void aBoxWithNoPaymentMethodAsksForOne() throws Exception {
		inBox(1, 2, 2);
		// With no payment methods on the server there is nothing to select, so Order keeps showing
		// the toast and creates no order.
		state().paymentMethods.clear();
		Activity box = box();
		box.findViewById(R.id.donation_box_fragment_btnOrder).performClick();
		assertEquals("Anda belum memilih metode transaksi", ShadowToast.getTextOfLatestToast());
		assertTrue(state().orders.isEmpty());
	}

	@Test
	public void checkOutTheBox() throws Exception {
		inBox(1, 2, 2);
		Activity box = box();
		box.findViewById(R.id.donation_box_fragment_btnOrder).performClick();
		assertEquals("Anda belum memilih metode transaksi", ShadowToast.getTextOfLatestToast());
		assertTrue(state().orders.isEmpty());

		choose(box, R.id.donation_box_fragment_spinPayment, 1);
		box.findViewById(R.id.donation_box_fragment_btnOrder).performClick();
		AppDriver.settle(box);
		// Order creates the order on the server at once, but it stays unsaved until Order Now; the
		// summary shows the id, the method, the subtotal, Rp 0 and the total for 2 × 45.000.
		State.Order o = theOrder();
		assertTrue(AppDriver.texts(box), AppDriver.texts(box).contains("Order Id : " + o.orderId + "\nTransfer Manual\nRp 90.000\nRp 0\nRp 90.000"));
		assertFalse(o.saved);

		box.findViewById(R.id.donation_summary_btnOrderNow).performClick();
		AppDriver.settle(box);
		assertTrue(o.saved);
		assertFalse(o.paid);
		// Order Now saves the order unpaid, moves the box's single gift into it and empties the
		// box; the confirmation page then lists bank accounts, with the number checked in row 1.
		assertTrue(state().box.isEmpty());
		assertEquals(1, o.gifts.size());
		assertTrue(AppDriver.texts(box), AppDriver.texts(box).contains("Rp 90.000"));
		assertEquals("0246813579", rowText(box, R.id.donation_confirmation_lvBankAccounts, 1, R.id.account_destination_adapter_tvNumber));

		box.findViewById(R.id.donation_confirmation_btnConfirm).performClick();
		assertEquals(DonationDetailAct.class, AppDriver.settle(box).getClass());
	}

	@Test
	public void thePaymentPage() throws Exception {
		inBox(2, 1, 1);
		// Payment method 2 sends checkout to a web view, and the page it loads is fetched from the
		// stub server here to read the virtual account number and its first link.
		Activity web = order(box(), 2);
		assertEquals(Donation_pay_webview.class, web.getClass());
		State.Order o = theOrder();
		assertTrue(o.saved);
		WebView view = web.findViewById(R.id.donation_webview);
		String url = shadowOf(view).getLastLoadedUrl();
		assertTrue(url, url.contains("ionpay/pay?order_id=" + o.orderId));

		String page;
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page, page.contains(o.vacctNo));
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		assertTrue(page, m.find());
		// The link is given to the web view client's onLoadResource, as a loading page would do;
		// this opens the virtual account confirmation and stores a transaction note beside the
		// seeded note.
		shadowOf(view).getWebViewClient().onLoadResource(view, m.group(1));
		Activity confirm = AppDriver.settle(web);
		assertEquals(DonationBoxAct.class, confirm.getClass());
		String texts = AppDriver.texts(confirm);
		assertTrue(texts, texts.contains("Nomor VA " + o.vacctNo + "\n" + date(o.created).substring(0, 10)));
		assertTrue(texts, texts.contains(o.orderId + "\n" + o.tXid));
		assertTrue(texts, texts.contains("Rp 60.000"));
		assertEquals(2, state().notes.size());
		assertTrue(state().notes.get(1).title.startsWith("Transaksi Donasi "));
		assertTrue(state().notes.get(1).text.contains("Bank Virtual Account No. : " + o.vacctNo));
		assertFalse(o.paid);
		// The copy count for book 2 under library 1 stays at 2 while the order is unpaid.
		assertEquals(Integer.valueOf(2), state().books.get(2).copies.get(1));

		// Calling the server's notify endpoint with the order's tXid, reference and amount marks
		// the order paid and raises that count to 3.
		try (InputStream in = new URL(url.replaceFirst("ionpay/pay.*", "v3/donations/ionpay/notify?tXid=" + o.tXid + "&referenceNo=" + o.orderId + "&amount=60000")).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":200"));
		}
		assertTrue(o.paid);
		assertEquals(Integer.valueOf(3), state().books.get(2).copies.get(1));

		confirm.findViewById(R.id.donation_confirmation_virtual_btnConfirm).performClick();
		Activity detail = AppDriver.settle(confirm);
		assertEquals(DonationDetailActVirtual.class, detail.getClass());
		texts = AppDriver.texts(detail);
		assertTrue(texts, texts.contains("Nomor VA " + o.vacctNo) && texts.contains(o.tXid));
		assertEquals("Hikayat Negeri Awan", rowText(detail, R.id.donation_detail_virtual_lvBooks, 0, R.id.donation_book_adapter_tvBookTitle));
	}

	@Test
	public void theIonPayCallbackAsADeepLinkShowsTheVirtualAccount() throws Exception {
		AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		// The package manager must route this callback URL to the landing page; Robolectric does
		// not start the activity, so it is built with the same intent.
		Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://localhost:" + AppDriver.server().port()
				+ "/v3/donations/ionpay/callback?resultCd=0000&resultMsg=SUCCESS&tXid=IONPAYTEST1&bankVacctNo=880800001234&referenceNo=DN1"
				+ "&transDt=20261211&transTm=101500&amount=45000&description=Donasi"));
		assertEquals(LandingPageActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		link.setClass(RuntimeEnvironment.getApplication(), LandingPageActivity.class);
		Activity landing = AppDriver.settle(Robolectric.buildActivity(LandingPageActivity.class, link).setup().get());
		String texts = dialogTexts(landing, "ion-pay-data");
		// The dialog tagged ion-pay-data shows the virtual account number, the date and time
		// joined by " / ", and the amount formatted as Rp 45.000.
		assertTrue(texts, texts.contains("880800001234") && texts.contains("20261211 / 101500") && texts.contains("Rp 45.000"));
	}

	@Test
	public void anOrdersDetail() throws Exception {
		inBox(1, 2, 2);
		Activity detail = order(box(), 1);
		detail.findViewById(R.id.donation_confirmation_btnConfirm).performClick();
		detail = AppDriver.settle(detail);
		assertEquals(DonationDetailAct.class, detail.getClass());
		State.Order o = theOrder();
		String texts = AppDriver.texts(detail);
		// The detail page shows the expiry time before the creation time, both formatted by date,
		// and tapping Payments opens the bank-accounts dialog.
		assertTrue(texts, texts.contains("Order Id : " + o.orderId + "\n" + date(o.expires) + "\n" + date(o.created) + "\nTransfer Manual\nRp 90.000"));
		assertEquals("Mengenal Tata Surya", rowText(detail, R.id.donation_detail_lvBooks, 0, R.id.donation_book_adapter_tvBookTitle));
		detail.findViewById(R.id.donation_detail_vPayments).performClick();
		AppDriver.settle(detail);
		String banks = dialogTexts(detail, "bank-accounts");
		assertTrue(banks, banks.contains("Bank BNI") && banks.contains("0246813579"));
	}

	static ShelfBookFragment currentBooks(androidx.fragment.app.FragmentManager fm) {
		for (androidx.fragment.app.Fragment f : fm.getFragments()) {
			// Walks every fragment manager depth first and returns the first shelf fragment that
			// has a view and loads current books, or null when there is none.
			if (f instanceof ShelfBookFragment && f.getView() != null && f.getArguments().getInt("loadWhat") == ShelfBookFragment.LOAD_CURRENT_BOOK)
				return (ShelfBookFragment) f;
			ShelfBookFragment in = currentBooks(f.getChildFragmentManager());
			if (in != null)
				return in;
		}
		return null;
	}

	@Test
	public void thankABooksDonators() throws Exception {
		String title = state().books.get(1).title;
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		// External storage is reported as mounted before the book is taken from its detail page.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Activity detail = LoansJobsTest.openBook(landing, title);
		detail.findViewById(R.id.book_detail_vGetBook).performClick();
		AppDriver.settle(detail);
		detail.finish();
		landing.findViewById(R.id.landing_page_ibShelf).performClick();
		AppDriver.settle(landing);
		StaggeredGridView grid = LoansJobsTest.find(currentBooks(((FragmentActivity) landing).getSupportFragmentManager()).getView(), StaggeredGridView.class, title);
		// Every grid item whose book title matches is clicked, and the landing page stays in
		// front, showing the thanks-donator dialog.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((BookItem) grid.getAdapter().getItem(i)).getBook().getTitle().equals(title))
				grid.performItemClick(null, i, i);
		assertEquals(landing, AppDriver.settle(landing));

		android.app.Dialog thanks = ((DialogFragment) dialog(landing, "thanks-donator")).getDialog();
		ListView list = thanks.findViewById(R.id.thanks_donators_lv);
		View budi = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertTrue(dialogTexts(landing, "thanks-donator") + budi, ((TextView) budi.findViewById(R.id.user_adapter_tvName)).getText().toString().contains("Budi Santoso"));
		assertEquals(View.VISIBLE, budi.findViewById(R.id.user_adapter_ivRemove).getVisibility());
		budi.findViewById(R.id.user_adapter_ivRemove).performClick();
		AppDriver.settle(landing);
		// The remove icon on the donor's row ends user 1 following user 2 on the server.
		assertFalse(state().follows(1, "User", 2));

		// The dialog's Read button opens the reader activity, which is checked by simple class
		// name.
		thanks.findViewById(R.id.thanks_donators_btnRead).performClick();
		Activity reader = AppDriver.settle(landing);
		assertEquals("PDFReaderAct", reader.getClass().getSimpleName());
	}
}
