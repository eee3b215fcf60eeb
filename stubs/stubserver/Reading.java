// Stands in for the iPusnas backend's endpoints for reading progress and memos.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class Reading {

	static void routes(StandInServer s) {
		// ITEM_UPDATE_READING_PERCENT: the reading progress of the user's loan of a book
		s.on("items/reading-percent", r -> {
			State.User u = r.user();
			State.Book b = s.state.books.get(r.num("key", 0));
			State.Loan l = b == null ? null : s.state.activeLoan(u, b);
			if (l == null) throw new StandInServer.Fail(404, "Item not found");
			int percent = Math.max(0, Math.min(100, r.num("read_percentage", 0)));
			s.state.readPercentages.put(l.id, percent);
			return new JSONObject().put("item_id", l.id).put("read_percentage", percent);
		});
		// MEMO_ADD_POST
		s.on("memos/add", r -> {
			State.User u = r.user();
			State.Book b = s.state.books.get(r.num("book_id", 0));
			if (b == null) throw new StandInServer.Fail(404, "Book not found");
			State.Memo m = s.state.memo(u.id, b.id, r.get("title"), r.get("description"), r.get("chapter"), r.get("dom"));
			return new JSONObject().put("Memo", s.state.memoJson(m));
		});
		// MEMO_INDEX_GET: the user's memos on a book, newest first
		s.on("memos", r -> {
			State.User u = r.user();
			int bookId = r.num("book_id", 0);
			List<State.Memo> list = new ArrayList<>();
			for (State.Memo m : s.state.memos) if (m.userId == u.id && m.bookId == bookId) list.add(0, m);
			return s.page(r, list, m -> StandInServer.json(() -> new JSONObject().put("Memo", s.state.memoJson(m))), false);
		});
		// MEMO_DELETE_POST
		s.on("memos/delete", r -> {
			State.User u = r.user();
			State.Memo m = s.state.memoOf(u, r.num("memo_id", 0));
			if (m == null) throw new StandInServer.Fail(404, "Memo not found");
			s.state.memos.remove(m);
			return "Memo deleted";
		});
	}
}
