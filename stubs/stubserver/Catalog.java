// Stands in for the iPusnas backend's endpoints for the catalogue, categories, search and libraries.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Catalog {

	static void routes(StandInServer s) {
		s.on("libraries/detail", r -> s.state.libraryJson(s.state.library(r.get("library_id")), r.userOrNull(), r.base));
		s.on("libraries/followers", r -> {
			State.User me = r.userOrNull();
			List<State.User> users = new ArrayList<>();
			for (int id : s.state.followers("Library", s.state.library(r.get("library_id")).id)) users.add(s.state.users.get(id));
			return s.page(r, users, u -> StandInServer.json(() -> s.state.userBrief(u, me, r.base)), false);
		});
		s.on("students/is-member", r -> r.user().libraries.contains(s.state.library(r.get("library_id")).id));
		s.on("students/is-expired", r -> {
			State.User u = r.user();
			return u.libraries.contains(s.state.library(r.get("library_id")).id) && s.state.expired(u, r.num("library_id", 0));
		});
		s.on("search", r -> search(s, r));
		s.on("books/category", r -> {
			State.User u = r.userOrNull();
			List<State.Book> books = new ArrayList<>();
			for (State.Book b : s.state.books(r.dls)) if (s.state.inCategory(b, r.num("category_id", 0))) books.add(b);
			return s.page(r, books, b -> StandInServer.json(() -> s.state.bookJson(b, u, r.base, r.dls)), true);
		});
		s.on("libraries/sort/category", r -> {
			State.User u = r.userOrNull();
			List<State.Library> libs = new ArrayList<>();
			for (State.Library l : s.state.libraries(r.dls)) if (l.categoryId == r.num("category_id", 0)) libs.add(l);
			return s.page(r, libs, l -> StandInServer.json(() -> s.state.libraryJson(l, u, r.base)), false);
		});
		s.on("books/library", r -> {
			State.User u = r.userOrNull();
			return s.page(r, s.state.books(s.state.library(r.get("library_id"))), b -> StandInServer.json(() -> s.state.bookJson(b, u, r.base, false)), true);
		});
		s.on("libraries/recommended-books", r -> {
			State.User u = r.user();
			List<State.Book> books = new ArrayList<>();
			for (String id : ids(r.get("library_ids"))) books.addAll(s.state.books(s.state.library(id)));
			books.sort((a, b) -> borrows(s.state, b) - borrows(s.state, a));
			return s.page(r, books, b -> StandInServer.json(() -> s.state.bookJson(b, u, r.base, false)), true);
		});
		s.on("libraries/collections", r -> {
			State.User u = r.user();
			List<State.Book> books = new ArrayList<>();
			for (String id : ids(r.get("library_ids")))
				for (State.Book b : s.state.books(s.state.library(id)))
					for (String c : ids(r.get("category_ids"))) if (s.state.inCategory(b, Integer.parseInt(c)) && !books.contains(b)) books.add(b);
			return s.page(r, books, b -> StandInServer.json(() -> s.state.bookJson(b, u, r.base, false)), true);
		});
		s.on("books/search", r -> {
			State.User u = r.userOrNull();
			String q = r.get("q").trim().toLowerCase();
			JSONArray a = new JSONArray();
			for (State.Book b : r.p.containsKey("library_id") ? s.state.books(s.state.library(r.get("library_id"))) : s.state.books(r.dls))
				if (b.title.toLowerCase().contains(q) || b.author.toLowerCase().contains(q)) a.put(s.state.bookJson(b, u, r.base, r.dls));
			return new JSONObject().put("meta", new JSONObject().put("code", 200).put("page", 1).put("result", a.length())).put("data", a);
		});
		s.on("libraries/search", r -> {
			r.user();
			String q = r.get("keywords").trim().toLowerCase();
			List<State.Book> books = new ArrayList<>();
			for (State.Book b : s.state.books(s.state.library(r.get("library_id"))))
				if (b.title.toLowerCase().contains(q) || b.author.toLowerCase().contains(q)) books.add(b);
			JSONObject page = s.page(r, books, b -> StandInServer.json(() -> s.state.bookJson(b, null, r.base, false).getJSONObject("Book")), false);
			return page.put("book", page.remove("data"));
		});
	}

	/** the global search: {meta: {code, page, result}, data: [...]}: books as the catalogue lists them, people and libraries as {type, data};
	 * the filter's category_id (book or library categories), publisher_id, date_from, date_to */
	static JSONObject search(StandInServer s, StandInServer.Req r) throws Exception {
		State st = s.state;
		State.User me = r.userOrNull();
		String q = r.get("q").trim().toLowerCase(), type = r.get("type");
		List<String> bookCats = new ArrayList<>(), libCats = new ArrayList<>();
		for (String id : r.all("category_id")) {
			State.Category c = st.categories.get(Integer.parseInt(id.trim()));
			if (c != null) (c.type == 2 ? libCats : bookCats).add(id.trim());
		}
		int from = r.num("date_from", 0), to = r.num("date_to", 9999);
		List<JSONObject> hits = new ArrayList<>();
		if (type.equals("people")) {
			for (State.User u : st.users.values())
				if (u.verified && (u.name.toLowerCase().contains(q) || u.username.toLowerCase().contains(q)))
					hits.add(new JSONObject().put("type", "User").put("data", st.userBrief(u, me, r.base)));
		} else if (type.equals("library")) {
			for (State.Library l : st.libraries(r.dls))
				if (l.name.toLowerCase().contains(q) && in(libCats, l.categoryId))
					hits.add(new JSONObject().put("type", "Library").put("data", st.libraryJson(l, me, r.base).getJSONObject("Library")));
		} else {
			for (State.Book b : st.books(r.dls)) {
				int year = Integer.parseInt(b.published.substring(0, 4));
				boolean inLib = libCats.isEmpty();
				for (int id : b.copies.keySet()) inLib |= in(libCats, st.libraries.get(id).categoryId);
				if ((b.title.toLowerCase().contains(q) || b.author.toLowerCase().contains(q)) && inLib && year >= from && year <= to
						&& (in(bookCats, b.categoryId) || in(bookCats, st.categories.get(b.categoryId).parent)) && in(r.all("publisher_id"), b.publisherId))
					hits.add(st.bookJson(b, me, r.base, r.dls));
			}
		}
		int limit = Math.max(1, r.num("per_pages", 20)), page = Math.max(1, r.num("page", 1));
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * limit; i < Math.min(hits.size(), page * limit); i++) a.put(hits.get(i));
		return new JSONObject().put("meta", new JSONObject().put("code", 200).put("page", page).put("result", hits.size())).put("data", a);
	}

	/** a filter: no ids matches all */
	static boolean in(List<String> ids, int id) {
		return ids.isEmpty() || ids.contains(String.valueOf(id));
	}

	/** "[1,2]" or "1,2": the ids */
	static List<String> ids(String list) {
		List<String> ret = new ArrayList<>();
		for (String id : list.replaceAll("[\\[\\]\\s]", "").split(",")) if (!id.isEmpty()) ret.add(id);
		return ret;
	}

	static int borrows(State st, State.Book b) {
		int n = 0;
		for (State.Loan l : st.loans) if (l.bookId == b.id) n++;
		return n;
	}
}
