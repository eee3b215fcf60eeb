// Stands in for the iPusnas backend's endpoints for notes, the donation box, donation orders and the IonPay payment page (billing: answers unpaid).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Donations {

	static void routes(StandInServer s) {
		s.on("notes", r -> {
			State.User u = r.user();
			List<State.Note> mine = new ArrayList<>();
			for (State.Note n : s.state.notes) if (n.userId == u.id) mine.add(n);
			mine.sort((a, b) -> Long.compare(b.modified, a.modified));
			return s.page(r, mine, n -> StandInServer.json(() -> new JSONObject().put("Note", noteJson(n))), false);
		});
		s.on("notes/add", r -> {
			State.User u = r.user();
			if (r.get("title").trim().isEmpty() || r.get("note").trim().isEmpty()) throw new StandInServer.Fail(400, "Judul dan isi catatan harus diisi");
			return new JSONObject().put("Note", noteJson(s.state.note(u.id, r.get("title"), r.get("note"))));
		});
		s.on("notes/edit", r -> {
			State.Note n = note(s, r);
			if (r.get("title").trim().isEmpty() || r.get("note").trim().isEmpty()) throw new StandInServer.Fail(400, "Judul dan isi catatan harus diisi");
			n.title = r.get("title");
			n.text = r.get("note");
			n.modified = System.currentTimeMillis();
			return new JSONObject().put("Note", noteJson(n));
		});
		s.on("notes/delete", r -> {
			State.Note n = note(s, r);
			s.state.notes.remove(n);
			return new JSONObject().put("Note", noteJson(n));
		});
		s.on("donations/box", r -> {
			List<State.Gift> box = box(s, r.user());
			if (box.isEmpty()) throw new StandInServer.Fail(404, "Kotak donasi masih kosong");
			int limit = Math.max(1, r.num("per_page", 20)), offset = (Math.max(1, r.num("page", 1)) - 1) * limit, cost = 0;
			JSONArray books = new JSONArray(), methods = new JSONArray();
			for (int i = 0; i < box.size(); i++) {
				cost += box.get(i).qty * box.get(i).price;
				if (i >= offset && i < offset + limit) books.put(giftJson(s.state, box.get(i), r.base));
			}
			for (State.PaymentMethod m : s.state.paymentMethods.values()) methods.put(new JSONObject().put("id", m.id).put("name", m.name));
			return new JSONObject().put("total_donation_cost", cost).put("Books", books).put("payment_methods", methods);
		});
		s.on("donations/box/save", r -> {
			State.User u = r.user();
			State.Gift g = new State.Gift();
			g.id = s.state.nextId++;
			g.userId = u.id;
			gift(s, r, g);
			for (State.Gift o : box(s, u))
				if (o.bookId == g.bookId && o.libraryId == g.libraryId) {
					o.qty += g.qty;
					return giftJson(s.state, o, r.base);
				}
			s.state.box.add(g);
			return giftJson(s.state, g, r.base);
		});
		s.on("donations/box/edit", r -> giftJson(s.state, gift(s, r, boxItem(s, r)), r.base));
		s.on("donations/box/delete", r -> {
			State.Gift g = boxItem(s, r);
			s.state.box.remove(g);
			return giftJson(s.state, g, r.base);
		});
		s.on("donations/summary", r -> {
			State.User u = r.user();
			State.PaymentMethod m = s.state.paymentMethods.get(r.num("payment_method_id", 0));
			if (m == null) throw new StandInServer.Fail(400, "Metode pembayaran tidak dikenal");
			if (box(s, u).isEmpty()) throw new StandInServer.Fail(404, "Kotak donasi masih kosong");
			s.state.orders.removeIf(o -> o.userId == u.id && !o.saved);
			State.Order o = new State.Order();
			o.id = s.state.nextId++;
			o.userId = u.id;
			o.methodId = m.id;
			o.orderId = "DN" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + o.id;
			o.gifts.addAll(box(s, u));
			s.state.orders.add(o);
			return new JSONObject().put("Donations", orderJson(s.state, o));
		});
		s.on("donations/save", r -> {
			State.User u = r.user();
			State.Order o = order(s, r, u);
			if (o.saved) throw new StandInServer.Fail(400, "Pesanan " + o.orderId + " sudah dibuat");
			State.PaymentMethod m = s.state.paymentMethods.get(r.num("payment_method_id", 0));
			if (m == null) throw new StandInServer.Fail(400, "Metode pembayaran tidak dikenal");
			List<State.Gift> box = box(s, u);
			if (box.isEmpty()) throw new StandInServer.Fail(404, "Kotak donasi masih kosong");
			o.methodId = m.id;
			o.gifts.clear();
			o.gifts.addAll(box);
			s.state.box.removeAll(box);
			o.saved = true;
			o.created = System.currentTimeMillis();
			o.expires = o.created + 2 * State.DAY;
			JSONArray books = new JSONArray();
			for (State.Gift g : o.gifts) books.put(giftJson(s.state, g, r.base));
			return new JSONObject().put("Donations", orderJson(s.state, o)).put("total_donation_cost", o.cost()).put("Books", books)
					.put("Payment_url", r.base + "ionpay/pay?order_id=" + o.orderId);
		});
		s.on("donations/banks", r -> {
			r.user();
			JSONArray a = new JSONArray();
			for (State.BankAccount b : s.state.bankAccounts) a.put(bankJson(b));
			return new JSONObject().put("Accounts", a);
		});
		s.on("donations/detail", r -> {
			State.Order o = order(s, r, r.user());
			if (!o.saved) throw new StandInServer.Fail(404, "Pesanan " + o.orderId + " belum dibuat");
			State.PaymentMethod m = s.state.paymentMethods.get(o.methodId);
			JSONArray accounts = new JSONArray(), books = new JSONArray();
			if (m.code.equals("03")) for (State.BankAccount b : s.state.bankAccounts) accounts.put(bankJson(b));
			for (State.Gift g : o.gifts) books.put(giftJson(s.state, g, r.base));
			JSONObject d = new JSONObject().put("Account_destination", accounts).put("Donations_list", books)
					.put("Payment", new JSONObject().put("transaction_date", State.date(o.created)).put("expired_date", State.date(o.expires))
							.put("total", o.cost() - o.reward).put("payment_method", m.name).put("is_paid", o.paid)
							.put("status", o.paid ? "Lunas" : "Belum dibayar"));
			if (o.vacctNo != null)
				d.put("data_callback", new JSONObject().put("transaction_id", o.tXid).put("reference_no", o.orderId).put("vacc_no", o.vacctNo)
						.put("bank_name", o.bank).put("bank_tutorial", tutorial(o)));
			return d;
		});
		s.on("donations/ionpay/callback", r -> {
			State.Order o = ionPayOrder(s, r);
			if (!o.vacctNo.equals(r.get("bankVacctNo"))) throw new StandInServer.Fail(400, "Nomor virtual account tidak cocok");
			return new JSONObject().put("Donations", orderJson(s.state, o)).put("status", o.paid ? "paid" : "unpaid");
		});
		// IonPay's payment notice for a virtual account: only a test sends it
		s.on("donations/ionpay/notify", r -> {
			State.Order o = ionPayOrder(s, r);
			if (r.num("amount", -1) != o.cost() - o.reward) throw new StandInServer.Fail(400, "Jumlah pembayaran tidak sesuai");
			if (!o.paid) s.state.paid(o);
			return new JSONObject().put("Donations", orderJson(s.state, o)).put("status", "paid");
		});
	}

	/** the IonPay stand-in's page for an order (ionpay/pay?order_id=): issues a virtual account and links the merchant's callback */
	static String ionPayPage(StandInServer s, Map<String, String> p, String base) {
		State.Order o = null;
		for (State.Order k : s.state.orders) if (k.saved && k.orderId.equals(p.get("order_id"))) o = k;
		if (o == null) return "<html><body><h1>IonPay</h1><p>Transaksi tidak ditemukan</p></body></html>";
		if (o.vacctNo == null) {
			o.bank = "BNI";
			o.vacctNo = String.format("8808%012d", o.id);
			o.tXid = "IONPAYTEST" + String.format("%010d", o.id);
		}
		long now = System.currentTimeMillis();
		String callback = base + "v3/donations/ionpay/callback?resultCd=0000&resultMsg=SUCCESS&tXid=" + o.tXid + "&bankVacctNo=" + o.vacctNo
				+ "&referenceNo=" + o.orderId + "&transDt=" + new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + "&transTm="
				+ new SimpleDateFormat("HHmmss").format(new Date(now)) + "&amount=" + (o.cost() - o.reward) + "&description=Donasi+buku+iPusnas";
		return "<html><body><h1>IonPay</h1><p>Order " + o.orderId + "</p><p>Bank " + o.bank + " Virtual Account " + o.vacctNo + "</p><p>Total Rp "
				+ (o.cost() - o.reward) + "</p><p>" + (o.paid ? "Lunas" : "Menunggu pembayaran") + "</p><a id=\"callback\" href=\"" + callback
				+ "\">Kembali ke iPusnas</a></body></html>";
	}

	static List<State.Gift> box(StandInServer s, State.User u) {
		List<State.Gift> ret = new ArrayList<>();
		for (State.Gift g : s.state.box) if (g.userId == u.id) ret.add(g);
		return ret;
	}

	/** the signed-in user's box item of donation_box_id */
	static State.Gift boxItem(StandInServer s, StandInServer.Req r) throws StandInServer.Fail {
		for (State.Gift g : box(s, r.user())) if (String.valueOf(g.id).equals(r.get("donation_box_id").trim())) return g;
		throw new StandInServer.Fail(404, "Donasi tidak ditemukan di kotak donasi");
	}

	/** sets book, library and copies of a box item from the request */
	static State.Gift gift(StandInServer s, StandInServer.Req r, State.Gift g) throws StandInServer.Fail {
		State.Book b = s.state.books.get(r.num("book_id", 0));
		if (b == null) throw new StandInServer.Fail(404, "Buku tidak ditemukan");
		Integer price = s.state.prices.get(b.id);
		if (price == null || price == 0) throw new StandInServer.Fail(400, "Buku ini tidak dapat didonasikan");
		if (!s.state.libraries.containsKey(r.num("library_id", 0))) throw new StandInServer.Fail(404, "ePustaka tidak ditemukan");
		int qty = r.num("qty", 0);
		if (qty < 1 || qty > 10) throw new StandInServer.Fail(400, "Jumlah salinan 1 sampai 10");
		g.bookId = b.id;
		g.libraryId = r.num("library_id", 0);
		g.qty = qty;
		g.price = price;
		return g;
	}

	static State.Order order(StandInServer s, StandInServer.Req r, State.User u) throws StandInServer.Fail {
		for (State.Order o : s.state.orders) if (o.userId == u.id && o.orderId.equals(r.get("order_id").trim())) return o;
		throw new StandInServer.Fail(404, "Pesanan tidak ditemukan");
	}

	/** the order of an IonPay call: referenceNo and tXid of a virtual account the page issued */
	static State.Order ionPayOrder(StandInServer s, StandInServer.Req r) throws StandInServer.Fail {
		for (State.Order o : s.state.orders)
			if (o.saved && o.orderId.equals(r.get("referenceNo")) && o.tXid != null && o.tXid.equals(r.get("tXid"))) return o;
		throw new StandInServer.Fail(404, "Transaksi tidak ditemukan");
	}

	static JSONObject giftJson(State state, State.Gift g, String base) throws JSONException {
		State.Book b = state.books.get(g.bookId);
		return new JSONObject().put("donation_box_id", g.id).put("book_id", b.id).put("title", b.title).put("authors", b.author)
				.put("cover", base + "images/book-" + b.id + ".png").put("price", g.price).put("qty", g.qty)
				.put("to_epustaka", state.libraries.get(g.libraryId).name).put("epustaka_id", g.libraryId);
	}

	static JSONObject orderJson(State state, State.Order o) throws JSONException {
		State.PaymentMethod m = state.paymentMethods.get(o.methodId);
		return new JSONObject().put("order_id", o.orderId).put("payment_method", m.name).put("payment_method_id", m.id)
				.put("payment_method_code", m.code).put("total_donation_cost", o.cost()).put("reward", o.reward)
				.put("total_payment", o.cost() - o.reward);
	}

	static JSONObject bankJson(State.BankAccount b) throws JSONException {
		return new JSONObject().put("id", b.id).put("bank_name", b.bank).put("bank_branch", b.branch).put("account_number", b.number);
	}

	static String tutorial(State.Order o) {
		return "1. Pilih menu Transfer di ATM atau mobile banking " + o.bank + ".\n2. Masukkan nomor virtual account " + o.vacctNo
				+ ".\n3. Bayar Rp " + (o.cost() - o.reward) + " sebelum " + State.date(o.expires) + ".";
	}

	/** the signed-in user's note of note_id */
	static State.Note note(StandInServer s, StandInServer.Req r) throws StandInServer.Fail {
		State.User u = r.user();
		for (State.Note n : s.state.notes) if (n.userId == u.id && String.valueOf(n.id).equals(r.get("note_id").trim())) return n;
		throw new StandInServer.Fail(404, "Catatan tidak ditemukan");
	}

	static JSONObject noteJson(State.Note n) throws JSONException {
		return new JSONObject().put("id", n.id).put("user_id", n.userId).put("title", n.title).put("note", n.text)
				.put("created", State.date(n.created)).put("modified", State.date(n.modified)).put("elapsed_time", ago(n.modified));
	}

	/** how long ago, as the app shows it */
	static String ago(long t) {
		long m = Math.max(0, System.currentTimeMillis() - t) / 60000;
		if (m < 1) return "Baru saja";
		if (m < 60) return m + " menit yang lalu";
		if (m < 24 * 60) return m / 60 + " jam yang lalu";
		return m / (24 * 60) + " hari yang lalu";
	}
}
