// Stands in for the iPusnas backend's endpoints for the feed, likes, comments and reviews.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Social {

	static void routes(StandInServer s) {
		// likes of a Feed item, Comment, Review (or any type): failures carry error_message as a list, as the callers read it
		s.on("likes/add", r -> {
			State.User u = r.user();
			String type = r.get("type"), key = r.get("key");
			Integer owner = owner(s.state, type, key);
			if (owner == null) return fail(404, type + " not found");
			if (!s.state.likes(type, key).add(u.id)) return fail(400, "You already like this");
			s.state.reported(type, key).remove(u.id);
			if (owner != 0 && owner != u.id) s.state.notify(owner, u.id, "like", r.num("key", 0), u.name + " likes your " + type.toLowerCase());
			return s.state.likeJson(type, key, u);
		});
		s.on("likes/cancel", r -> {
			State.User u = r.user();
			String type = r.get("type"), key = r.get("key");
			if (owner(s.state, type, key) == null) return fail(404, type + " not found");
			if (!s.state.likes(type, key).remove(u.id)) return fail(400, "You don't like this");
			return s.state.likeJson(type, key, u);
		});
		s.on("likes/report", r -> {
			State.User u = r.user();
			String type = r.get("type"), key = r.get("key");
			if (owner(s.state, type, key) == null) return fail(404, type + " not found");
			if (!s.state.reported(type, key).add(u.id)) return fail(400, "You already reported this");
			s.state.likes(type, key).remove(u.id);
			return s.state.likeJson(type, key, u);
		});
		// who liked something (UserListActivity's LOAD_USER_WHO_LIKE_FEED: type Feed)
		s.on("likes/users", r -> {
			State.User u = r.user();
			String type = r.get("type").isEmpty() ? "Feed" : r.get("type");
			List<State.User> users = new ArrayList<>();
			for (int id : s.state.likes(type, r.get("key"))) users.add(s.state.users.get(id));
			return s.page(r, users, p -> StandInServer.json(() -> s.state.personUserJson(p, u, r.base)), false);
		});
		// comments on a Feed item, Review, Author, Library ...: type and key
		s.on("comments", r -> {
			State.User u = r.userOrNull();
			return s.page(r, s.state.comments(r.get("type"), r.num("key", 0)), c -> StandInServer.json(() -> s.state.commentJson(c, u, r.base)), false);
		});
		s.on("comments/add", r -> {
			State.User u = r.user();
			String type = r.get("type"), text = r.get("comment").trim();
			Integer owner = owner(s.state, type, r.get("key"));
			if (owner == null) throw new StandInServer.Fail(404, type + " not found");
			if (text.isEmpty()) throw new StandInServer.Fail(400, "Empty field");
			State.Comment c = s.state.comment(u.id, type, r.num("key", 0), text);
			if (owner != 0 && owner != u.id) s.state.notify(owner, u.id, "comment", (int) c.key, u.name + " commented: " + text);
			return s.state.commentJson(c, u, r.base).put("comment", s.state.commentBody(c));
		});
		s.on("comments/delete", r -> {
			State.User u = r.user();
			State.Comment c = s.state.comments.get(r.num("comment_id", 0));
			if (c == null) throw new StandInServer.Fail(404, "Comment not found");
			if (c.userId != u.id) throw new StandInServer.Fail(403, "Not your comment");
			s.state.comments.remove(c.id);
			return s.state.commentBody(c);
		});
		// the feed: what followed users and libraries did
		s.on("feeds", r -> {
			State.User u = r.user();
			return s.page(r, s.state.feed(u), a -> StandInServer.json(() -> s.state.feedJson(a, u, r.base)), false);
		});
		s.on("feeds/detail", r -> {
			State.User u = r.user();
			for (State.Activity a : s.state.activities)
				if (a.id == r.num("feed_id", 0) && s.state.feedObject(a) != null) return s.state.feedJson(a, u, r.base);
			throw new StandInServer.Fail(404, "Feed not found");
		});
		s.on("notifications/total-new", r -> {
			State.User u = r.user();
			int n = 0;
			for (State.Notice x : s.state.notices) if (x.userId == u.id && !x.read) n++;
			return n;
		});
		// reviews of a book
		s.on("reviews", r -> {
			State.User u = r.userOrNull();
			return s.page(r, s.state.reviews(r.num("key", 0)), v -> StandInServer.json(() -> s.state.reviewJson(v, u, r.base)), false);
		});
		s.on("reviews/add", r -> {
			State.User u = r.user();
			State.Book b = s.state.books.get(r.num("key", 0));
			String text = r.get("content").trim();
			if (b == null) throw new StandInServer.Fail(404, "Book not found");
			if (text.isEmpty()) throw new StandInServer.Fail(400, "Empty field");
			State.Review v = s.state.review(u.id, b.id, text);
			s.state.act(u.id, "REVIEW", v.id, text);
			return s.state.reviewJson(v, u, r.base);
		});
		s.on("reviews/delete", r -> {
			State.User u = r.user();
			State.Review v = s.state.reviews.get(r.num("review_id", 0));
			if (v == null) throw new StandInServer.Fail(404, "Review not found");
			if (v.userId != u.id) throw new StandInServer.Fail(403, "Not your review");
			s.state.reviews.remove(v.id);
			return s.state.reviewBody(v);
		});
	}

	/** the user id that owns a liked or commented object (0: a library, author, book), null when there is no such object */
	static Integer owner(State st, String type, String key) {
		int k;
		try {
			k = Integer.parseInt(key.trim());
		} catch (NumberFormatException e) {
			return null;
		}
		switch (type) {
		case "Feed":
			for (State.Activity a : st.activities) if (a.id == k) return st.libraryActs.containsKey(a.id) ? 0 : a.userId;
			return null;
		case "Comment":
			State.Comment c = st.comments.get(k);
			return c == null ? null : c.userId;
		case "Review":
			State.Review v = st.reviews.get(k);
			return v == null ? null : v.userId;
		case "User":
			return st.users.containsKey(k) ? k : null;
		case "Library":
			return st.libraries.containsKey(k) ? 0 : null;
		case "Book":
			return st.books.containsKey(k) ? 0 : null;
		default:
			return type.isEmpty() ? null : 0;
		}
	}

	/** a failed like: meta.error_message as a list */
	static JSONObject fail(int code, String message) throws Exception {
		return new JSONObject().put("meta", new JSONObject().put("code", code).put("error_message", new JSONArray().put(message))).put("data", JSONObject.NULL);
	}
}
