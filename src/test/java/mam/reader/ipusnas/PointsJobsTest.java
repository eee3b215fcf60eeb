/*
 * Robolectric tests that drive the app's points screens (balance, voucher top-up, KlikPay and
 * Mandiri purchases, gifts and the monthly purchase history) and its printed catalogue entries
 * (loan orders and page copies) against a stub server. Each test starts from a reset server, signs
 * in through AppDriver, clicks views, and then takes the next screen from AppDriver.settle. It
 * asserts both what the screens show and what the server's State recorded. The helpers open the
 * balance screen, pass activity results back as the system would, gather the texts of rows and
 * dialogs, and click a view by its label.
 */
package mam.reader.ipusnas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;

import mam.reader.ipusnas.balance.BalanceActivity;
import mam.reader.ipusnas.balance.ChoosePointActivity;
import mam.reader.ipusnas.balance.KlikpayActivity;
import mam.reader.ipusnas.balance.MandiriPaymentActivity;
import mam.reader.ipusnas.balance.PaymentMethodActivity;
import mam.reader.ipusnas.bookdetail.CatalogDetail;
import mam.reader.ipusnas.bookdetail.SendThingToFriends;
import mam.reader.ipusnas.landingpage.LandingPageActivity;
import mam.reader.ipusnas.model.user.Profile;
import mam.reader.ipusnas.opac.CetakCopyActivity;
import mam.reader.ipusnas.opac.PesanPinjamActivity;
import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {

	/**
	 * The stub server's data, fetched after each reset. Tests seed it (balances, purchases) and
	 * read it to check what the app sent. Balances are stored as shown points times 1000, so 75 on
	 * screen is 75000 here.
	 */
	State state;

	@Before
	public void fresh() throws Exception {
		// Resetting first gives every test the same starting balances, purchases, loans and
		// orders, whatever an earlier test changed.
		AppDriver.server().reset();
		state = AppDriver.server().state();
	}

	/**
	 * Signs in, requires the landing page (a failure message lists the page's texts), then opens
	 * the balance screen through the side menu's "your activity" entry.
	 */
	Activity balance(String email, String password) throws Exception {
		Activity landing = AppDriver.startSignedIn(email, password);
		assertEquals(AppDriver.texts(landing), LandingPageActivity.class, landing.getClass());
		landing.findViewById(R.id.sliding_menu_vYourActivity).performClick();
		return AppDriver.settle(landing);
	}

	static String text(Activity a, int id) {
		// The cast fails if the id is not a TextView, so callers pass only text views.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String dialogTexts() {
		StringBuilder sb = new StringBuilder();
		// Walks the whole window of the most recent dialog, so the result can be used both for
		// contains checks and as a readable failure message.
		AppDriver.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/** the result a finished activity set, delivered to the one that started it, as the system does */
	static Activity deliver(Activity from, Activity to) {
		// The request intent is taken from the activity that started `from`, and receiveResult
		// matches it. `to` must therefore have started an activity for result that has not yet
		// been consumed.
		Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		return AppDriver.settle(to);
	}

	@Test
	public void myBalanceShowsThePointsAndTheHistoryTabAndBackReloadsTheProfile() throws Exception {
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		landing.findViewById(R.id.sliding_menu_vYourActivity).performClick();
		Activity balance = AppDriver.settle(landing);

		assertEquals(BalanceActivity.class, balance.getClass());
		// User 1 starts with 75 points and the grid offers three point packages.
		assertEquals("75", text(balance, R.id.topup_tvCurrentBalance));
		assertEquals(3, ((GridView) balance.findViewById(R.id.topup_gridPoints)).getAdapter().getCount());
		balance.findViewById(R.id.balance_ivPurchaseHistory).performClick();
		// The history icon switches the pager to its second page, index 1.
		assertEquals(1, ((androidx.viewpager.widget.ViewPager) balance.findViewById(R.id.balance_pager)).getCurrentItem());
		assertEquals("This Month", text(balance, R.id.purchase_history_tvTitle));

		// The server balance is changed before Back, so the landing page can show 80000 only if it
		// reloads the profile on receiving the balance screen's result.
		state.balances.put(1, 80000);
		balance.onBackPressed();
		assertTrue(balance.isFinishing());
		deliver(balance, landing);
		// profile is a private field, so it is read by reflection.
		java.lang.reflect.Field f = LandingPageActivity.class.getDeclaredField("profile");
		f.setAccessible(true);
		assertEquals(80000, ((Profile) f.get(landing)).getUser().getBalance());
	}

	@Test
	public void topUpWithAVoucherCodeAddsItsPointsOnce() throws Exception {
		Activity balance = balance("rina@ipusnas.example", "rahasia123");
		balance.findViewById(R.id.topup_btnAddVoucher).performClick();
		AppDriver.settle(balance);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.add_voucher_btnConfirm).performClick();
		// Confirming with no code leaves the dialog open.
		assertTrue("an empty code is refused", dialog.isShowing());

		((EditText) dialog.findViewById(R.id.add_voucher_etNumber)).setText("IPUSNAS-20");
		dialog.findViewById(R.id.add_voucher_btnConfirm).performClick();
		AppDriver.settle(balance);
		// The code adds 20 points: 75 becomes 95 on screen and 95000 on the server.
		assertTrue(dialogTexts(), dialogTexts().contains("20 poin ditambahkan"));
		assertEquals("95", text(balance, R.id.topup_tvCurrentBalance));
		assertEquals(95000, (int) state.balances.get(1));

		// The codes and errors pair by index: reusing the code gives "sudah digunakan", and an
		// unknown code gives "tidak dikenal". Both must leave the balance at 95000.
		String[] codes = {"IPUSNAS-20", "KODE-SALAH"};
		String[] errors = {"sudah digunakan", "tidak dikenal"};
		for (int i = 0; i < codes.length; i++) {
			balance.findViewById(R.id.topup_btnAddVoucher).performClick();
			AppDriver.settle(balance);
			dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.add_voucher_etNumber)).setText(codes[i]);
			dialog.findViewById(R.id.add_voucher_btnConfirm).performClick();
			AppDriver.settle(balance);
			assertTrue(dialogTexts(), dialogTexts().contains("Failed!") && dialogTexts().contains(errors[i]));
		}
		assertEquals(95000, (int) state.balances.get(1));
	}

	@Test
	public void buyPointsByKlikPayOrMandiriStaysUnpaid() throws Exception {
		Activity balance = balance("rina@ipusnas.example", "rahasia123");
		GridView grid = balance.findViewById(R.id.topup_gridPoints);
		// Position 1 is the second package, which the KlikPay page later shows as Rp 25000.
		grid.performItemClick(null, 1, 1);
		Activity method = AppDriver.settle(balance);
		assertEquals(PaymentMethodActivity.class, method.getClass());
		((PaymentMethodActivity) method).bca(null);
		// The payment method's result reaches the balance screen, and that screen then opens
		// KlikpayActivity.
		Activity klikpay = deliver(method, balance);
		assertEquals(KlikpayActivity.class, klikpay.getClass());

		// the form asset is filled by the fragment's own handler; posting it is the browser's part
		WebView web = klikpay.findViewById(R.id.klikpay_frag_webview);
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, "file:///android_asset/form_klik_pay.html");
		List<String> v = new ArrayList<>();
		// Each single-quoted literal in the URL the handler loaded is collected in order. The
		// first eight are the form fields, matched by index to names, and the ninth, v.get(8), is
		// the address the form posts to.
		Matcher m = Pattern.compile("'([^']*)'").matcher(shadowOf(web).getLastLoadedUrl());
		while (m.find()) v.add(m.group(1));
		String[] names = {"klikPayCode", "transactionNo", "totalAmount", "currency", "payType", "callback", "transactionDate", "signature"};
		StringBuilder form = new StringBuilder();
		// Builds an application/x-www-form-urlencoded body such as klikPayCode=…&transactionNo=…,
		// encoding each value as UTF-8.
		for (int i = 0; i < names.length; i++) form.append(i == 0 ? "" : "&").append(names[i]).append('=').append(URLEncoder.encode(v.get(i), "UTF-8"));
		// The test posts the form itself, as the browser would, straight to the stub server.
		HttpURLConnection c = (HttpURLConnection) new URL(v.get(8)).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// readAllBytes needs Java 9 or later.
		String page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("Rp 25000") && page.contains("belum dibayar"));
		// The first href on the returned page is the link back into the app.
		Matcher back = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
		assertTrue(back.find());
		// A true result means the client handled the link itself, which here starts an activity
		// instead of loading the page.
		assertTrue(client.shouldOverrideUrlLoading(web, back.group(1)));
		Intent callback = shadowOf(klikpay.getApplication()).getNextStartedActivity();
		assertEquals(KlikpayActivity.ACTION_KLIKPAY, callback.getAction());
		// Resolving through the package manager checks that the manifest routes this action to
		// KlikpayActivity.
		assertEquals(KlikpayActivity.class.getName(), klikpay.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
		// A fresh KlikpayActivity built from the callback intent returns the user to the balance
		// screen with a toast.
		Activity after = AppDriver.settle(Robolectric.buildActivity(KlikpayActivity.class, callback).setup().get());
		assertEquals(BalanceActivity.class, after.getClass());
		assertEquals(after.getString(R.string.klikpay_done), ShadowToast.getTextOfLatestToast());
		// The purchase is unpaid, so the points stay at 75.
		assertEquals("75", text(after, R.id.topup_tvCurrentBalance));
		assertEquals(75000, (int) state.balances.get(1));

		grid = after.findViewById(R.id.topup_gridPoints);
		// Position 0 is the first package.
		grid.performItemClick(null, 0, 0);
		method = AppDriver.settle(after);
		((PaymentMethodActivity) method).mandiri(null);
		Activity mandiri = deliver(method, after);
		assertEquals(MandiriPaymentActivity.class, mandiri.getClass());
		// The count taken before sending shows whether the empty phone number produced a purchase.
		int purchases = state.purchases.size();
		((MandiriPaymentActivity) mandiri).send(null);
		AppDriver.settle(mandiri);
		assertEquals("an empty phone number is not sent", purchases, state.purchases.size());
		((EditText) mandiri.findViewById(R.id.mandiri_payment_etPhoneNumber)).setText("081234567890");
		((MandiriPaymentActivity) mandiri).send(null);
		AppDriver.settle(mandiri);
		assertTrue(dialogTexts(), dialogTexts().contains("Menunggu pembayaran"));
		// The newest purchase is recorded as unpaid, and the balance is untouched.
		assertFalse(state.purchases.get(state.purchases.size() - 1).paid);
		assertEquals(75000, (int) state.balances.get(1));
	}

	@Test
	public void aGiftNeedsMoreThanFifteenPoints() throws Exception {
		// User 2 has only 12 points, so the gift button refuses with a dialog and the server
		// balance stays at 12000.
		Activity poor = balance("budi@ipusnas.example", "budi12345");
		assertEquals("12", text(poor, R.id.topup_tvCurrentBalance));
		poor.findViewById(R.id.topup_btnSendGift).performClick();
		AppDriver.settle(poor);
		assertTrue(dialogTexts(), dialogTexts().contains("You do not have enough point"));
		assertEquals(12000, (int) state.balances.get(2));
	}

	@Test
	public void sendPointsAsAGiftToAFollowing() throws Exception {
		Activity balance = balance("rina@ipusnas.example", "rahasia123");
		balance.findViewById(R.id.topup_btnSendGift).performClick();
		Activity send = AppDriver.settle(balance);
		assertEquals(SendThingToFriends.class, send.getClass());
		ListView people = send.findViewById(R.id.send_thing_to_friends_lvPeople);
		assertTrue(rowTexts(people), rowTexts(people).contains("Budi Santoso"));
		// The first row is built fresh and its add icon is clicked, which selects that person as
		// the gift's recipient.
		people.getAdapter().getView(0, null, people).findViewById(R.id.user_adapter_ivAdd).performClick();
		send.findViewById(R.id.send_thing_to_friends_btnSend).performClick();
		Activity choose = AppDriver.settle(send);
		assertEquals(ChoosePointActivity.class, choose.getClass());
		GridView points = choose.findViewById(R.id.choose_points_gridPoints);
		assertEquals(3, points.getAdapter().getCount());
		// Position 1 of the three gift amounts is 20 points, as the balances below show.
		points.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_send_gift_btnConfirm).performClick();
		// The results are passed back in order: the chooser's to the send screen, which then
		// finishes, and the send screen's to the balance screen, which refreshes.
		deliver(choose, send);
		assertTrue(send.isFinishing());
		deliver(send, balance);

		// 20 points move: user 1 goes from 75 to 55, and user 2 goes from 12000 to 32000.
		assertEquals("55", text(balance, R.id.topup_tvCurrentBalance));
		assertEquals(55000, (int) state.balances.get(1));
		assertEquals(32000, (int) state.balances.get(2));
		// The gift leaves a notice for the receiver, user 2, with type "Gift".
		State.Notice n = state.notices.get(state.notices.size() - 1);
		assertEquals(2, n.userId);
		assertEquals("Gift", n.type);
	}

	@Test
	public void purchaseHistoryByMonth() throws Exception {
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		// Seeds a paid voucher purchase for user 1, dated one month back, which appears as 20
		// points of top-up in the previous month.
		state.purchase(1, "Voucher", 0, 20000, 0, "code", true).time = last.getTimeInMillis();
		// Borrowing a book from library 2 first requires joining it with its password, and that
		// join is recorded as a "Join ePustaka" entry this month.
		Activity detail = LoansJobsTest.openBook(AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123"), state.books.get(2).title);
		LoansJobsTest.chooseLibrary(LoansJobsTest.click(detail, R.id.book_detail_vGetBook), detail, state.libraries.get(2).name);
		LoansJobsTest.inDialog(detail, "alert", R.id.alert_dialog_btnAction);
		LoansJobsTest.typePassword(detail, "gabung2");
		Activity balance = balance("rina@ipusnas.example", "rahasia123");
		balance.findViewById(R.id.balance_ivPurchaseHistory).performClick();
		ListView rows = balance.findViewById(R.id.purchase_history_lvHistory);

		assertEquals("This Month", text(balance, R.id.purchase_history_tvTitle));
		// Every loan of user 1 must appear by title. The row count is these loans plus the one
		// join row.
		int loans = 0;
		for (State.Loan l : state.loans)
			if (l.userId == 1) {
				loans++;
				assertTrue(rowTexts(rows), rowTexts(rows).contains(state.books.get(l.bookId).title));
			}
		assertTrue(rowTexts(rows), rowTexts(rows).contains("Join ePustaka") && rowTexts(rows).contains(state.libraries.get(2).name)
				&& rowTexts(rows).contains(state.libraries.get(2).address));
		assertEquals(loans + 1, rows.getAdapter().getCount());
		// This month has no top-up, because the voucher is dated last month.
		assertEquals("0", text(balance, R.id.topup_usage_tvTopup));

		// Last month holds only the voucher row: 20 points of top-up and nothing used.
		click(balance, "Prev month");
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("20", text(balance, R.id.topup_usage_tvTopup));
		assertEquals("0", text(balance, R.id.topup_usage_tvUsage));

		// The first click returns to this month; the second shows the "Total" view with every row:
		// the loans, the join and the voucher, so loans + 2.
		click(balance, "Next month");
		click(balance, "Next month");
		assertEquals("Total", text(balance, R.id.purchase_history_tvTitle));
		assertEquals(loans + 2, rows.getAdapter().getCount());
		assertEquals("20", text(balance, R.id.topup_usage_tvTopup));
	}

	static String rowTexts(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Each row is built with getView(i, null, list), so rows that are not laid out on screen
		// are included too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) AppDriver.collect(list.getAdapter().getView(i, null, list), sb);
		return sb.toString();
	}

	static void click(Activity a, String label) {
		// Only touchable views are searched, and the first TextView whose text equals the label
		// exactly is clicked. If none matches, an AssertionError names the label.
		for (View v : a.getWindow().getDecorView().getTouchables())
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) {
				v.performClick();
				AppDriver.settle(a);
				return;
			}
		throw new AssertionError("no " + label);
	}

	Activity catalogEntry() throws Exception {
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		PullToRefreshStaggeredGridView grid = landing.findViewById(R.id.books_fragment_gridBooks);
		android.widget.ListAdapter books = grid.getRefreshableView().getAdapter();
		// Scans the landing grid's adapter and clicks each book whose extension is "opac", which
		// opens its catalogue entry.
		for (int i = 0; i < books.getCount(); i++)
			if (((mam.reader.ipusnas.model.book.BookItem) books.getItem(i)).getBook().getExtension().equals("opac"))
				grid.getRefreshableView().performItemClick(null, i, i);
		return AppDriver.settle(landing);
	}

	@Test
	public void viewAPrintedCatalogueEntryWithItsCopies() throws Exception {
		Activity entry = catalogEntry();
		assertEquals(CatalogDetail.class, entry.getClass());
		assertEquals("Sejarah Pers Indonesia", text(entry, R.id.catalog_detail_tvTitle));
		// The entry has two copies. Row 1 is the second copy, whose item id must match
		// printedCopies.get(1).
		assertEquals("2", text(entry, R.id.catalog_detail_tvTotalExemplar));
		ListView copies = entry.findViewById(R.id.catalog_detail_lvCollection);
		View row = copies.getAdapter().getView(1, null, copies);
		assertEquals("2", ((TextView) row.findViewById(R.id.item_collection_opac_tvEks)).getText().toString());
		assertEquals("Tersedia", ((TextView) row.findViewById(R.id.item_collection_opac_tvBookStatus)).getText().toString());
		assertEquals(String.valueOf(state.printedCopies.get(1).id), ((TextView) row.findViewById(R.id.item_collection_opac_tvItemID)).getText().toString());
		assertEquals("Lantai 2, Rak 079.598", ((TextView) row.findViewById(R.id.item_collection_opac_tvLocation)).getText().toString());
		// the screen turns: the entry is built again from its intent
		entry = AppDriver.settle(AppDriver.controllers.get(entry).recreate().get());
		assertEquals("Sejarah Pers Indonesia", text(entry, R.id.catalog_detail_tvTitle));
	}

	Activity orderLoan(Activity entry) {
		// Opens the loan order screen and picks the second date in the list. It then moves to the
		// next step and accepts the service rules, leaving the confirmation on screen.
		entry.findViewById(R.id.catalog_detail_vBorrowOrder).performClick();
		Activity order = AppDriver.settle(entry);
		assertEquals(PesanPinjamActivity.class, order.getClass());
		order.findViewById(R.id.waktu_pemesanan_ibTglPermohonan).performClick();
		AppDriver.settle(order);
		ListView dates = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_lv);
		// Position 1 in the date list is what gives a request date of tomorrow.
		dates.performItemClick(dates.getAdapter().getView(1, null, dates), 1, 1);
		AppDriver.settle(order);
		order.findViewById(R.id.waktu_pemesanan_btnSelanjutnya).performClick();
		AppDriver.settle(order);
		order.findViewById(R.id.aturan_layanan_btnMenyetujui).performClick();
		return AppDriver.settle(order);
	}

	static String ymd(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		// Calendar months count from 0, hence the + 1. Nothing is zero-padded, so month 3, day 5
		// gives year-3-5.
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	@Test
	public void orderALoanOfAPrintedBook() throws Exception {
		Activity entry = catalogEntry();
		orderLoan(entry);
		// The first order takes copy 1, which is printedCopies.get(0).
		assertTrue(dialogTexts(), dialogTexts().contains("Pesanan pinjam Sejarah Pers Indonesia (eks. 1, Lantai 2, Rak 079.598)"));
		State.PrintedOrder o = state.printedOrders.get(0);
		assertEquals("loan", o.type);
		// The request date is tomorrow and the pick-up date is the day after.
		assertEquals(ymd(1), o.requestDate);
		assertEquals(ymd(2), o.takenDate);
		assertEquals(state.printedCopies.get(0).id, o.copyId);

		// The second order takes the other copy, so both copies are now lent.
		orderLoan(entry);
		int dialogs = ShadowDialog.getShownDialogs().size();
		orderLoan(entry);
		// The third order still opens the date list dialog, which is the one extra dialog. No
		// confirmation dialog appears, only a toast, and no order is stored.
		assertEquals("all copies lent: no new dialog", dialogs + 1, ShadowDialog.getShownDialogs().size());
		assertEquals("Semua eksemplar Sejarah Pers Indonesia sedang dipinjam", ShadowToast.getTextOfLatestToast());
		assertEquals(2, state.printedOrders.size());
	}

	@Test
	public void orderPrintedCopiesOfPages() throws Exception {
		Activity entry = catalogEntry();
		entry.findViewById(R.id.catalog_detail_vPrintCopy).performClick();
		Activity copy = AppDriver.settle(entry);
		assertEquals(CetakCopyActivity.class, copy.getClass());
		((EditText) copy.findViewById(R.id.pilih_halaman_etHal1)).setText("5");
		((EditText) copy.findViewById(R.id.pilih_halaman_etHal2)).setText("12");
		// Pages 5 and 12 count as two separate pages, and their total cost is 1000 Rupiah.
		assertEquals("1000 Rupiah", text(copy, R.id.pilih_halaman_tvTotalBiaya));
		copy.findViewById(R.id.pilih_halaman_btnSelanjutnya).performClick();
		AppDriver.settle(copy);
		copy.findViewById(R.id.waktu_pemesanan2_btnSelanjutnya).performClick();
		AppDriver.settle(copy);

		// The confirmation repeats the page count, the page numbers, the title and the price.
		assertTrue(dialogTexts(), dialogTexts().contains("Pesanan cetak 2 halaman (hal. 5, 12) dari Sejarah Pers Indonesia, Rp 1000"));
		State.PrintedOrder o = state.printedOrders.get(0);
		assertEquals("copy", o.type);
		assertEquals("5,12", o.pages);
		assertEquals(1000, o.totalPrice);
		// A copy order is requested for today, unlike a loan order, which is requested for
		// tomorrow.
		assertEquals(ymd(0), o.requestDate);
	}
}
