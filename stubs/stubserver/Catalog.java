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
			return s.page(r, users, u -> StandInServer.json(() -> user(s.state, u, me, r.base)), false);
		});
		s.on("students/is-member", r -> r.user().libraries.contains(s.state.library(r.get("library_id")).id));
		s.on("students/is-expired", r -> {
			State.User u = r.user();
			return u.libraries.contains(s.state.library(r.get("library_id")).id) && s.state.expired(u, r.num("library_id", 0));
		});
		s.on("search", r -> search(s, r));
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
					hits.add(new JSONObject().put("type", "User").put("data", user(st, u, me, r.base)));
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

	static JSONObject user(State st, State.User u, State.User me, String base) throws JSONException {
		return new JSONObject().put("id", u.id).put("username", u.username).put("name", u.name).put("avatar", base + "images/user-" + u.id + ".png")
				.put("is_followed", me != null && st.follows(me.id, "User", u.id)).put("type", "User");
	}
}
