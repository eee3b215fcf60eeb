// Stands in for the iPusnas backend's endpoints for points, vouchers, gifts, purchase history, the KlikPay and Mandiri payment pages (billing: answer unpaid) and printed-book (OPAC) orders.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Points {

	static void routes(StandInServer s) {
		s.on("vouchers", r -> {
			JSONArray a = new JSONArray();
			for (State.Voucher v : s.state.vouchers.values())
				a.put(new JSONObject().put("Voucher", new JSONObject().put("id", v.id).put("price", v.price).put("value", v.value)
						.put("status", 1).put("created", State.date(v.created))));
			return a;
		});
		s.on("vouchers/top-up", r -> {
			State.User u = r.user();
			String code = r.get("code").trim();
			if (s.state.usedCodes.contains(code)) throw new StandInServer.Fail(400, "Kode voucher " + code + " sudah digunakan");
			Integer value = s.state.voucherCodes.remove(code);
			if (value == null) throw new StandInServer.Fail(400, "Kode voucher " + code + " tidak dikenal");
			s.state.usedCodes.add(code);
			s.state.purchase(u.id, "Voucher", 0, value, 0, "code", true);
			return (value / 1000) + " poin ditambahkan. Poin Anda sekarang " + s.state.balance(u) / 1000 + ".";
		});
		s.on("payments/klikpay/parameters", r -> {
			State.User u = r.user();
			State.Voucher v = voucher(s, r);
			State.Purchase p = s.state.purchase(u.id, "Voucher", v.id, v.value, v.price, "klikpay", false);
			return new JSONObject().put("klikPayCode", "03IPUSNAS").put("transactionNo", p.transactionNo)
					.put("totalAmount", v.price + ".00").put("currency", "IDR").put("payType", "01")
					.put("transactionDate", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(p.time)))
					.put("callback", r.base + "klikpay/callback/" + p.transactionNo).put("descp", v.value / 1000 + " poin iPusnas")
					.put("signature", Integer.toHexString((p.transactionNo + v.price).hashCode())).put("klikPayUrl", r.base + "klikpay/pay");
		});
		s.on("payments/mandiri", r -> {
			State.User u = r.user();
			State.Voucher v = voucher(s, r);
			if (r.get("phone").trim().isEmpty()) throw new StandInServer.Fail(400, "Nomor ponsel harus diisi");
			State.Purchase p = s.state.purchase(u.id, "Voucher", v.id, v.value, v.price, "mandiri", false);
			p.phone = r.get("phone").trim();
			return new JSONObject()
					.put("meta", new JSONObject().put("code", 200).put("confirm", "Tagihan " + p.transactionNo + " sebesar Rp " + v.price
							+ " dikirim ke " + p.phone + ". Menunggu pembayaran dari ponsel Anda."))
					.put("data", new JSONObject().put("Order", order(p).put("status", "pending").put("mandiri_phone", p.phone)));
		});
		s.on("users/send-gift", r -> {
			State.User u = r.user();
			State.User to = s.state.users.get(r.num("user_id", 0));
			if (to == null || to.id == u.id) throw new StandInServer.Fail(404, "Penerima tidak ditemukan");
			int value = r.num("balance", 0);
			if (value <= 0 || value > s.state.balance(u)) throw new StandInServer.Fail(400, "Poin Anda tidak cukup");
			s.state.purchase(u.id, "Gift", to.id, -value, 0, "gift", true);
			State.Purchase p = s.state.purchase(to.id, "Gift", u.id, value, 0, "gift", true);
			s.state.notify(to.id, u.id, "Gift", p.id, u.name + " mengirim " + value / 1000 + " poin untuk Anda");
			return new JSONObject().put("balance", s.state.balance(u));
		});
		s.on("purchases/histories", r -> {
			State.User u = r.user();
			boolean byMonth = r.get("group_by").equals("month");
			int month = r.num("month", 0);
			List<JSONObject> rows = new ArrayList<>();
			List<Long> times = new ArrayList<>();
			int topup = 0, usage = 0;
			for (State.Purchase p : s.state.purchases)
				if (p.userId == u.id && p.paid && (!byMonth || inMonth(p.time, month))) {
					times.add(p.time);
					rows.add(new JSONObject().put("Order", order(p))
							.put("OrderDetail", new JSONObject().put("type", p.type).put("purchase_type", p.value < 0 ? "send" : "topup")
									.put("qty_days", 0).put("price", Math.abs(p.value)))
							.putOpt("Library", p.type.equals("Library") ? s.state.libraryJson(s.state.libraries.get(p.objectId), u, r.base).getJSONObject("Library") : null));
					if (p.value > 0) topup += p.value;
					else usage -= p.value;
				}
			for (State.Loan l : s.state.loans)
				if (l.userId == u.id && (!byMonth || inMonth(l.start, month))) {
					State.Book b = s.state.books.get(l.bookId);
					times.add(l.start);
					rows.add(new JSONObject().put("Order", new JSONObject().put("id", l.id).put("order_date", State.date(l.start))
							.put("status", "paid").put("total", 0).put("user_id", u.id))
							.put("OrderDetail", new JSONObject().put("type", "Book").put("purchase_type", "rent")
									.put("qty_days", (int) ((l.end - l.start) / State.DAY)).put("price", 0))
							.put("Book", s.state.bookJson(b, u, r.base, false).getJSONObject("Book")));
				}
			List<Integer> order = new ArrayList<>();
			for (int i = 0; i < rows.size(); i++) order.add(i);
			order.sort((a, b) -> Long.compare(times.get(b), times.get(a)));
			List<JSONObject> sorted = new ArrayList<>();
			for (int i : order) sorted.add(rows.get(i));
			JSONObject data = sorted.isEmpty()
					? new JSONObject().put("current_page", 1).put("current_page_result", 0).put("offset", 0).put("limit", 20)
							.put("total_result", 0).put("data", new JSONObject())
					: s.page(r, sorted, o -> o, true);
			return data.put("total_topup", topup).put("total_purchase", usage).put("group_by", byMonth ? "month" : "all");
		});
	}

	/** users/profile (the accounts route calls it): the user's own balance */
	static JSONObject balance(StandInServer s, StandInServer.Req r, JSONObject profile) throws Exception {
		profile.getJSONObject("User").put("balance", s.state.balance(r.user()));
		return profile;
	}

	static State.Voucher voucher(StandInServer s, StandInServer.Req r) throws StandInServer.Fail {
		State.Voucher v = "Voucher".equals(r.get("product_type")) ? s.state.vouchers.get(r.num("product_key", 0)) : null;
		if (v == null) throw new StandInServer.Fail(404, "Voucher tidak ditemukan");
		return v;
	}

	static JSONObject order(State.Purchase p) throws JSONException {
		return new JSONObject().put("id", p.id).put("code", p.transactionNo).put("order_date", State.date(p.time))
				.put("payment_method", p.method).put("status", p.paid ? "paid" : "unpaid").put("total", p.price).put("user_id", p.userId);
	}

	static boolean inMonth(long time, int month) {
		Calendar c = Calendar.getInstance(), now = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(Calendar.MONTH) + 1 == month && c.get(Calendar.YEAR) == now.get(Calendar.YEAR);
	}

	/** books/detail of an opac entry (the loans route calls it): the printed copies under Collection, each with its number, status, item id and location */
	static JSONObject printed(StandInServer s, JSONObject detail) throws JSONException {
		State.Book b = s.state.books.get(detail.getJSONObject("Book").getInt("id"));
		if (!b.ext.equals("opac")) return detail;
		JSONArray copies = new JSONArray();
		int available = 0;
		for (State.PrintedCopy c : s.state.printedCopies)
			if (c.bookId == b.id) {
				boolean lent = s.state.lent(c) != null;
				if (!lent) available++;
				copies.put(new JSONObject().put("id", c.id).put("title", b.title + " (eks. " + c.number + ")").put("extension", b.ext)
						.put("status", lent ? "Dipinjam" : "Tersedia").put("location", c.location).put("available_copy", lent ? 0 : 1));
			}
		detail.getJSONObject("Book").put("available_copy", available);
		return detail.put("Collection", copies);
	}

	/** books/borrow for the printed library (the loans route calls it): a loan of a free copy, or printed copies (order_type copy) of pages */
	static JSONObject order(StandInServer s, StandInServer.Req r, State.User u) throws Exception {
		State.Book b = s.state.books.get(r.num("book_id", 0));
		if (b == null || !b.ext.equals("opac")) throw new StandInServer.Fail(404, "Katalog tidak ditemukan");
		if (r.get("request_date").isEmpty() || r.get("taken_date").isEmpty()) throw new StandInServer.Fail(400, "Tanggal pemesanan harus diisi");
		boolean copy = r.get("order_type").equals("copy");
		State.PrintedCopy free = null;
		for (State.PrintedCopy c : s.state.printedCopies) if (free == null && c.bookId == b.id && s.state.lent(c) == null) free = c;
		if (free == null && !copy) throw new StandInServer.Fail(400, "Semua eksemplar " + b.title + " sedang dipinjam");
		State.PrintedOrder o = new State.PrintedOrder();
		o.id = s.state.nextId++;
		o.userId = u.id;
		o.bookId = b.id;
		o.type = copy ? "copy" : "loan";
		o.requestDate = r.get("request_date");
		o.takenDate = r.get("taken_date");
		o.time = System.currentTimeMillis();
		if (copy) {
			o.pages = r.get("pages").replaceAll("[\\[\\] ]", "");
			o.totalPages = o.pages.isEmpty() ? 0 : o.pages.split(",").length;
			if (o.totalPages == 0) throw new StandInServer.Fail(400, "Pilih halaman yang akan dicetak");
			o.totalPrice = o.totalPages * 500;
		}
		if (free != null) o.copyId = free.id;
		s.state.printedOrders.add(o);
		String message = copy
				? "Pesanan cetak " + o.totalPages + " halaman (hal. " + o.pages.replace(",", ", ") + ") dari " + b.title + ", Rp " + o.totalPrice
						+ ", diterima. Ambil di perpustakaan pada " + o.takenDate + "."
				: "Pesanan pinjam " + b.title + " (eks. " + free.number + ", " + free.location + ") diterima. Ambil di perpustakaan pada "
						+ o.takenDate + ".";
		return new JSONObject().put("id", o.id).put("message", message);
	}

	/** the KlikPay stand-in's pages (klikpay/pay, where the app's form posts; klikpay/callback/<transaction>): billing, so a payment stays unpaid */
	static byte[] klikpay(StandInServer s, String path, Map<String, String> p, String base) {
		String no = path.startsWith("klikpay/callback/") ? path.substring(17) : p.getOrDefault("transactionNo", "");
		State.Purchase found = null;
		for (State.Purchase q : s.state.purchases) if (q.transactionNo.equals(no) && "klikpay".equals(q.method)) found = q;
		String html = found == null ? "<p>Transaksi " + no + " tidak dikenal.</p>"
				: "<p>BCA KlikPay: transaksi " + no + ", Rp " + found.price + "</p><p>Status: " + (found.paid ? "dibayar" : "belum dibayar")
						+ "</p><p><a id=\"back\" href=\"" + base + "klikpay/callback/" + no + "\">Kembali ke iPusnas</a></p>";
		return ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}
}
