// Stands in for the iPusnas backend's endpoints for a book's detail, memberships, borrowing, queues, ratings, wish list, reports, the shelf and loan files.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

class Loans {

	static void routes(StandInServer s) {
		s.on("books/detail", r -> {
			State.Book b = book(s, r.num("book_id", 0));
			// the DLS answers from its own catalogue: another book is as unknown to it as an unknown id online
			if (r.dls && !s.state.books(true).contains(b)) throw new StandInServer.Fail(404, "Buku tidak ditemukan");
			return Points.printed(s, s.state.bookJson(b, r.userOrNull(), r.base, r.dls));
		});
		s.on("books/similar", r -> {
			State.Book b = book(s, r.num("book_id", 0));
			List<State.Book> similar = new ArrayList<>(), others = new ArrayList<>();
			for (State.Book o : s.state.books(r.dls))
				if (o.id != b.id) (o.categoryId == b.categoryId || s.state.categories.get(o.categoryId).parent == s.state.categories.get(b.categoryId).parent ? similar : others).add(o);
			similar.addAll(others);
			JSONArray a = new JSONArray();
			for (State.Book o : similar.subList(0, Math.min(similar.size(), r.num("per_page", 10))))
				a.put(s.state.bookJson(o, null, r.base, r.dls).getJSONObject("Book"));
			return new JSONObject().put("Book", a);
		});
		s.on("books/has-book", r -> {
			State.Loan l = s.state.activeLoan(r.user(), book(s, r.num("book_id", 0)));
			if (l == null) return new JSONObject().put("has_book", false);
			return s.state.itemJson(l, r.base).put("has_book", true).put("pass", "").put("security_version", 0);
		});
		s.on("libraries/is-free", r -> !s.state.joinPasswords.containsKey(library(s, r.num("library_id", 0)).id));
		s.on("students/sign-up", r -> {
			State.User u = r.user();
			State.Library l = library(s, r.num("library_id", 0));
			password(s, l, r.get("password"));
			if (u.libraries.contains(l.id)) throw new StandInServer.Fail(400, "Anda sudah menjadi anggota " + l.name);
			u.libraries.add(l.id);
			s.state.memberUntil.put(u.id + ":" + l.id, System.currentTimeMillis() + 365 * State.DAY);
			s.state.purchase(u.id, "Library", l.id, 0, 0, "join", true);
			return "Anda telah menjadi anggota " + l.name;
		});
		s.on("students/extend", r -> {
			State.User u = r.user();
			State.Library l = library(s, r.num("library_id", 0));
			if (!u.libraries.contains(l.id)) throw new StandInServer.Fail(400, "Anda belum menjadi anggota " + l.name);
			password(s, l, r.get("password"));
			s.state.memberUntil.put(u.id + ":" + l.id, System.currentTimeMillis() + 365 * State.DAY);
			s.state.purchase(u.id, "Library", l.id, 0, 0, "extend", true);
			return "Keanggotaan " + l.name + " diperpanjang";
		});
		s.on("books/borrow", r -> {
			State.User u = r.user();
			if (r.num("library_id", 0) == State.PRINTED_LIBRARY) return Points.order(s, r, u);
			State.Book b = book(s, r.num("book_id", 0));
			State.Library l = library(s, r.num("library_id", 0));
			if (!u.verified) return refuse("unverified", "Email Anda belum diverifikasi. Kirim ulang email verifikasi?");
			if (!b.copies.containsKey(l.id)) throw new StandInServer.Fail(400, l.name + " tidak menyediakan buku ini");
			if (!u.libraries.contains(l.id)) throw new StandInServer.Fail(400, "Anda belum menjadi anggota " + l.name);
			if (s.state.expired(u, l.id)) throw new StandInServer.Fail(400, "Keanggotaan Anda di " + l.name + " telah berakhir");
			if (s.state.activeLoan(u, b) != null) throw new StandInServer.Fail(400, "Buku ini sudah ada di rak Anda");
			if (b.copies.get(l.id) - s.state.borrowed(b, l.id) <= 0) throw new StandInServer.Fail(400, "Salinan buku ini di " + l.name + " sedang habis");
			int held = 0;
			for (State.Loan o : s.state.loans) if (o.userId == u.id && o.libraryId == l.id && o.active()) held++;
			if (held >= l.maxItems) throw new StandInServer.Fail(400, "Anda sudah meminjam " + held + " buku dari " + l.name);
			State.Queue q = s.state.queueOf(u, b);
			if (q != null && r.num("confirm", 0) != 1)
				return refuse("request_confirm", "Anda ada di antrean buku ini. Pinjam sekarang dan keluar dari antrean?");
			s.state.queues.remove(q);
			State.Loan loan = s.state.loan(u.id, b.id, l.id, l.maxDays);
			loan.dls = r.dls;
			s.state.act(u.id, "borrow", b.id, u.name + " meminjam " + b.title);
			return new JSONObject().put("message", "Buku " + b.title + " berhasil dipinjam selama " + l.maxDays + " hari").put("Item", s.state.itemJson(loan, r.base));
		});
		s.on("users/verification-email", r -> {
			if (!r.get("pass_code").equals(System.getProperty("ipusnas.verification_pass_code", "")))
				throw new StandInServer.Fail(400, "Kode akses salah");
			State.User u = s.state.userByLogin(r.get("username"));
			if (u == null) throw new StandInServer.Fail(404, "Akun " + r.get("username") + " tidak ditemukan");
			if (u.verified) throw new StandInServer.Fail(400, "Akun sudah diverifikasi");
			s.state.verificationMails.add(u.id);
			return new JSONObject().put("meta", new JSONObject().put("code", 200).put("confirm", "Email verifikasi telah dikirim ke " + u.email))
					.put("data", JSONObject.NULL);
		});
		s.on("queues/add", r -> {
			State.User u = r.user();
			State.Book b = book(s, r.num("book_id", 0));
			if (s.state.queueOf(u, b) != null) throw new StandInServer.Fail(400, "Anda sudah ada di antrean buku ini");
			if (s.state.activeLoan(u, b) != null) throw new StandInServer.Fail(400, "Buku ini sudah ada di rak Anda");
			State.Queue q = new State.Queue();
			q.id = s.state.nextId++;
			q.userId = u.id;
			q.bookId = b.id;
			q.time = System.currentTimeMillis();
			s.state.queues.add(q);
			return "Anda ada di antrean ke-" + s.state.queues(b).size() + " untuk " + b.title;
		});
		s.on("queues", r -> {
			State.User viewer = r.userOrNull(), u = r.p.containsKey("user_id") ? s.state.users.get(r.num("user_id", 0)) : r.user();
			if (u == null) throw new StandInServer.Fail(404, "Pengguna tidak ditemukan");
			List<State.Queue> mine = new ArrayList<>();
			for (State.Queue q : s.state.queues) if (q.userId == u.id) mine.add(0, q);
			return s.page(r, mine, q -> StandInServer.json(() -> s.state.bookJson(s.state.books.get(q.bookId), viewer, r.base, r.dls)
					.put("Queue", new JSONObject().put("id", q.id))), true);
		});
		s.on("queues/delete", r -> {
			State.User u = r.user();
			for (State.Queue q : s.state.queues)
				if (q.id == r.num("queue_id", 0) && q.userId == u.id) {
					s.state.queues.remove(q);
					return "Buku dikeluarkan dari antrean";
				}
			throw new StandInServer.Fail(404, "Antrean tidak ditemukan");
		});
		s.on("queues/users", r -> {
			State.User viewer = r.user();
			State.Book b = book(s, r.num("key", 0));
			return s.page(r, s.state.queues(b), q -> StandInServer.json(() -> new JSONObject()
					.put("User", s.state.userBrief(s.state.users.get(q.userId), viewer, r.base)).put("Queue", new JSONObject().put("id", q.id))), true);
		});
		s.on("books/users-borrowed", r -> {
			State.User viewer = r.user();
			State.Book b = book(s, r.num("book_id", 0));
			List<State.User> readers = new ArrayList<>();
			for (State.Loan l : s.state.loans) if (l.bookId == b.id && !readers.contains(s.state.users.get(l.userId))) readers.add(s.state.users.get(l.userId));
			return s.page(r, readers, x -> StandInServer.json(() -> s.state.userBrief(x, viewer, r.base)), true);
		});
		s.on("rates/add", r -> {
			State.User u = r.user();
			State.Book b = book(s, r.num("key", 0));
			int stars = r.num("star_rating", 0);
			if (stars < 1 || stars > 5) throw new StandInServer.Fail(400, "Pilih 1 sampai 5 bintang");
			s.state.rates.put(u.id + ":" + b.id, stars);
			return "Terima kasih, Anda memberi " + b.title + " " + stars + " bintang";
		});
		s.on("rates", r -> {
			r.user();
			return s.state.bookJson(book(s, r.num("key", 0)), null, r.base, r.dls).getJSONObject("Statistic").getDouble("rating");
		});
		s.on("wishlists/add", r -> {
			State.User u = r.user();
			State.Book b = book(s, r.num("book_id", 0));
			if (!s.state.wishlists.computeIfAbsent(u.id, k -> new TreeSet<>()).add(b.id)) throw new StandInServer.Fail(400, b.title + " sudah ada di daftar keinginan");
			return b.title + " ditambahkan ke daftar keinginan";
		});
		s.on("books/history/add", r -> {
			State.User u = r.user();
			State.Book b = book(s, r.num("book_id", 0));
			if (!s.state.readHistory.computeIfAbsent(u.id, k -> new TreeSet<>()).add(b.id)) throw new StandInServer.Fail(400, b.title + " sudah ada di riwayat baca");
			return b.title + " ditambahkan ke riwayat baca";
		});
		s.on("books/recommend", r -> {
			State.User u = r.user();
			State.Book b = book(s, r.num("object_key", 0));
			List<Integer> to = new ArrayList<>();
			for (String id : r.get("recipient_ids").replaceAll("[\\[\\]\\s]", "").split(","))
				if (!id.isEmpty() && s.state.users.containsKey(Integer.parseInt(id))) to.add(Integer.parseInt(id));
			if (to.isEmpty()) throw new StandInServer.Fail(400, "Pilih paling sedikit satu penerima");
			for (int id : to) s.state.notify(id, u.id, "recommendation", b.id, u.name + " merekomendasikan " + b.title + ": " + r.get("message"));
			return "Rekomendasi terkirim ke " + to.size() + " orang";
		});
		s.on("reports/reasons", r -> {
			JSONArray a = new JSONArray();
			for (int i = 0; i < State.REPORT_REASONS.length; i++) a.put(new JSONObject().put("id", i + 1).put("reason", State.REPORT_REASONS[i]));
			return a;
		});
		s.on("reports/add", r -> {
			State.User u = r.user();
			String type = r.get("type");
			int key = r.num("key", 0), reason = r.num("reason_id", 0);
			if (reason < 1 || reason > State.REPORT_REASONS.length) throw new StandInServer.Fail(400, "Pilih alasan laporan");
			if (type.equals("books") && !s.state.books.containsKey(key) || type.equals("users") && !s.state.users.containsKey(key))
				throw new StandInServer.Fail(404, "Data tidak ditemukan");
			State.Report p = new State.Report();
			p.id = s.state.nextId++;
			p.userId = u.id;
			p.type = type;
			p.key = r.get("key");
			p.reasonId = reason;
			p.message = r.get("message");
			s.state.reports.add(p);
			return "Laporan Anda sudah kami terima";
		});
		s.on("collections", r -> {
			State.User u = r.user();
			List<State.Loan> mine = new ArrayList<>();
			for (State.Loan l : s.state.loans) if (l.userId == u.id && !l.returned && l.dls == r.dls) mine.add(0, l);
			return s.page(r, mine, l -> StandInServer.json(() -> s.state.loanJson(l, u, r.base)), true);
		});
		s.on("books/borrow-histories", r -> {
			State.User viewer = r.user(), u = r.p.containsKey("user_id") ? s.state.users.get(r.num("user_id", 0)) : viewer;
			if (u == null) throw new StandInServer.Fail(404, "Pengguna tidak ditemukan");
			List<State.Loan> ended = new ArrayList<>();
			for (State.Loan l : s.state.loans) if (l.userId == u.id && !l.active() && !s.state.historyDeleted.contains(l.id)) ended.add(0, l);
			return s.page(r, ended, l -> StandInServer.json(() -> s.state.loanJson(l, viewer, r.base)), true);
		});
		s.on("items/delete-current", r -> {
			State.User u = r.user();
			for (State.Loan l : s.state.loans)
				if (l.id == r.num("item_id", 0) && l.userId == u.id && !l.returned) {
					l.returned = true;
					return "Buku " + s.state.books.get(l.bookId).title + " dikembalikan";
				}
			throw new StandInServer.Fail(400, "Pinjaman tidak ditemukan");
		});
		s.on("items/delete-history", r -> {
			State.User u = r.user();
			int id = r.num("item_history_id", 0), n = 0;
			for (State.Loan l : s.state.loans)
				if (l.userId == u.id && !l.active() && l.id == id && s.state.historyDeleted.add(l.id)) n++;
			if (n == 0) throw new StandInServer.Fail(404, "Riwayat tidak ditemukan");
			return "Riwayat dihapus";
		});
		s.on("donations/donators", r -> {
			State.User viewer = r.userOrNull();
			State.Book b = book(s, r.num("book_id", 0));
			Map<Integer, Integer> given = s.state.donators.getOrDefault(b.id, new LinkedHashMap<>());
			JSONArray a = new JSONArray();
			for (Map.Entry<Integer, Integer> e : given.entrySet()) a.put(s.state.userBrief(s.state.users.get(e.getKey()), viewer, r.base).put("total_copy", e.getValue()));
			return new JSONObject().put("current_page", 1).put("current_page_result", a.length()).put("offset", 0).put("limit", Math.max(1, a.length()))
					.put("total_result", a.length()).put("Donator", a);
		});
	}

	static State.Book book(StandInServer s, int id) throws StandInServer.Fail {
		State.Book b = s.state.books.get(id);
		if (b == null) throw new StandInServer.Fail(404, "Buku tidak ditemukan");
		return b;
	}

	static State.Library library(StandInServer s, int id) throws StandInServer.Fail {
		State.Library l = s.state.libraries.get(id);
		if (l == null) throw new StandInServer.Fail(404, "ePustaka tidak ditemukan");
		return l;
	}

	static void password(StandInServer s, State.Library l, String password) throws StandInServer.Fail {
		String p = s.state.joinPasswords.get(l.id);
		if (p != null && !p.equals(password)) throw new StandInServer.Fail(400, "Kata sandi " + l.name + " salah");
	}

	/** a 400 answer with the error_code the app branches on */
	static JSONObject refuse(String code, String message) {
		return StandInServer.json(() -> new JSONObject().put("meta", new JSONObject().put("code", 400).put("error_code", code).put("error_message", message))
				.put("data", JSONObject.NULL));
	}
}
