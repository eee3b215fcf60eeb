// Stands in for the iPusnas backend's endpoints for user and author pages, blocks, messages and notifications.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class People {

	static void routes(StandInServer s) {
		s.on("users/detail", r -> {
			State.User me = r.user(), u = s.state.users.get(r.num("user_id", 0));
			if (u == null) throw new StandInServer.Fail(404, "User not found");
			return s.state.profileJson(u, me, r.base).put("block", s.state.blocked(me.id, u.id, "User")).put("has_block", s.state.blocked(u.id, me.id, "User"));
		});
		s.on("users/block", r -> block(s, r.user(), r.num("user_id", 0), "User", true));
		s.on("users/unblock", r -> block(s, r.user(), r.num("user_id", 0), "User", false));
		s.on("authors/detail", r -> {
			State.Author a = s.state.authors.get(r.num("author_id", 0));
			if (a == null) throw new StandInServer.Fail(404, "Author not found");
			int books = 0;
			for (State.Book b : s.state.books.values()) if (s.state.authorsOf(b).contains(a)) books++;
			return new JSONObject().put("Author", s.state.authorJson(a, r.base))
					.put("UserFollowing", new JSONObject().put("total_followers", s.state.followers("Author", a.id).size()).put("total_followings", 0))
					.put("Statistic", new JSONObject().put("total_books", books).put("total_followers", s.state.followers("Author", a.id).size()));
		});
		s.on("authors/books", r -> {
			State.Author a = s.state.authors.get(r.num("author_id", 0));
			if (a == null) throw new StandInServer.Fail(404, "Author not found");
			State.User u = r.userOrNull();
			List<State.Book> books = new ArrayList<>();
			for (State.Book b : s.state.books(r.dls)) if (s.state.authorsOf(b).contains(a)) books.add(b);
			return s.page(r, books, b -> StandInServer.json(() -> s.state.bookJson(b, u, r.base, r.dls)), false);
		});

		// messages: the inbox holds a conversation a row, its last message
		s.on("messages", r -> {
			State.User u = r.user();
			Map<Integer, State.Message> last = new LinkedHashMap<>();
			for (int i = s.state.messages.size() - 1; i >= 0; i--) {
				State.Message m = s.state.messages.get(i);
				if (m.senderId == u.id || m.recipientId == u.id) last.putIfAbsent(m.senderId == u.id ? m.recipientId : m.senderId, m);
			}
			return s.page(r, new ArrayList<>(last.values()), m -> StandInServer.json(() -> {
				JSONObject o = s.state.messageJson(m, r.base);
				if (m.senderId == u.id) o.getJSONObject("Message").put("is_read", true);
				return o;
			}), false);
		});
		s.on("messages/conversation", r -> {
			State.User u = r.user();
			int other = r.num("sender_id", 0);
			List<State.Message> all = new ArrayList<>();
			for (int i = s.state.messages.size() - 1; i >= 0; i--) {
				State.Message m = s.state.messages.get(i);
				if (m.senderId == u.id && m.recipientId == other || m.senderId == other && m.recipientId == u.id) all.add(m);
			}
			if (all.isEmpty()) return "Belum ada pesan";
			// newest page first, each page oldest first
			JSONObject page = s.page(r, all, m -> StandInServer.json(() -> s.state.messageJson(m, r.base)), false);
			JSONArray a = page.getJSONArray("data"), reversed = new JSONArray();
			for (int i = a.length() - 1; i >= 0; i--) reversed.put(a.get(i));
			return page.put("data", reversed);
		});
		s.on("messages/send", r -> {
			State.User u = r.user(), to = s.state.users.get(r.num("recipient_id", 0));
			if (to == null) throw new StandInServer.Fail(404, "User not found");
			if (r.get("message").trim().isEmpty()) throw new StandInServer.Fail(400, "Pesan kosong");
			if (s.state.blocked(to.id, u.id, "Message") || s.state.blocked(to.id, u.id, "User"))
				throw new StandInServer.Fail(403, to.name + " tidak menerima pesan dari Anda");
			State.Message m = s.state.message(u.id, to.id, r.get("message"));
			s.state.notify(to.id, u.id, "DM", m.id, "mengirim pesan kepada Anda");
			s.publish(u.id + "-" + to.id, new JSONObject().put("default", m.text).toString());
			return s.state.messageJson(m, r.base);
		});
		s.on("messages/mark-read", r -> {
			State.User u = r.user();
			int n = 0;
			for (long id : ids(r.get("message_ids")))
				for (State.Message m : s.state.messages)
					if (m.id == id && m.recipientId == u.id)
						for (State.Message e : s.state.messages)
							if (e.senderId == m.senderId && e.recipientId == u.id && e.time <= m.time && !e.read) {
								e.read = true;
								n++;
							}
			return n;
		});
		s.on("messages/has-block", r -> s.state.blocked(r.user().id, r.num("recipient_key", 0), "Message"));
		s.on("messages/has-report", r -> s.state.messageReports.contains(r.user().id + ":" + r.num("recipient_key", 0) + ":Message"));
		s.on("messages/block", r -> block(s, r.user(), r.num("recipient_key", 0), "Message", true));
		s.on("messages/unblock", r -> block(s, r.user(), r.num("recipient_key", 0), "Message", false));
		s.on("messages/report", r -> {
			State.User u = r.user(), other = s.state.users.get(r.num("recipient_key", 0));
			if (other == null) throw new StandInServer.Fail(404, "User not found");
			return s.state.messageReports.add(u.id + ":" + other.id + ":Message");
		});

		// notifications: what the server recorded with State.notify, newest first
		s.on("notifications", r -> {
			State.User u = r.user();
			List<State.Notice> all = new ArrayList<>();
			for (int i = s.state.notices.size() - 1; i >= 0; i--) if (s.state.notices.get(i).userId == u.id) all.add(s.state.notices.get(i));
			return s.page(r, all, n -> StandInServer.json(() -> notificationJson(s.state, n, r.base)), false);
		});
		s.on("notifications/mark-read", r -> {
			State.User u = r.user();
			int n = 0;
			for (long id : ids(r.get("notification_ids")))
				for (State.Notice x : s.state.notices)
					if (x.id == id && x.userId == u.id && !x.read) {
						x.read = true;
						n++;
					}
			return n;
		});
	}

	static boolean block(StandInServer s, State.User u, int other, String type, boolean on) throws StandInServer.Fail {
		if (!s.state.users.containsKey(other) || other == u.id) throw new StandInServer.Fail(404, "User not found");
		String key = u.id + ":" + other + ":" + type;
		if (on ? !s.state.blocks.add(key) : !s.state.blocks.remove(key))
			throw new StandInServer.Fail(400, on ? "Pengguna sudah diblokir" : "Pengguna tidak diblokir");
		return true;
	}

	/** "[1, 2]" (Arrays.toString) or "1,2" */
	static List<Long> ids(String s) {
		List<Long> ret = new ArrayList<>();
		for (String x : s.replaceAll("[\\[\\]\\s]", "").split(","))
			if (x.matches("\\d+")) ret.add(Long.parseLong(x));
		return ret;
	}

	/**
	 * A notice as the app reads it. Notice types (any case): follow / NEW_FOLLOWER (object: the follower), DM / message (the message id),
	 * RECOMMEND / recommendation (a book id), like / comment of a feed item (the activity id; also any type holding FEED) or of a review
	 * (the review id), one holding LIBRARY (a library id), any other (a book id: borrow, queue events). A BORROW / QUEUE / RETURN / LIBRARY
	 * notice whose sender id is a library comes from that library.
	 */
	static JSONObject notificationJson(State st, State.Notice n, String base) throws JSONException {
		String t = n.type.toUpperCase();
		String action = t.contains("FOLLOW") ? "NEW_FOLLOWER" : t.startsWith("RECOMMEND") ? "RECOMMEND" : t.equals("DM") || t.contains("MESSAGE") ? "DM" : t;
		boolean feed = t.contains("FEED");
		if (!feed && (t.contains("LIKE") || t.contains("COMMENT"))) for (State.Activity a : st.activities) feed |= a.id == n.objectId;
		boolean fromLibrary = (t.contains("BORROW") || t.contains("QUEUE") || t.contains("RETURN") || t.contains("LIBRARY"))
				&& st.libraries.containsKey(n.fromId);
		State.User viewer = st.users.get(n.userId), sender = st.users.containsKey(n.fromId) ? st.users.get(n.fromId) : viewer;
		State.Message m = null;
		for (State.Message x : st.messages) if (x.id == n.objectId) m = x;
		State.Review review = st.reviews.get(n.objectId);
		int bookId = review != null ? review.bookId : n.objectId;
		String objectType;
		Object object;
		if (feed) {
			objectType = "Feed";
			object = new JSONObject();
		} else if (action.equals("NEW_FOLLOWER") && st.users.containsKey(n.objectId)) {
			objectType = "User";
			object = new JSONObject().put("User", st.userJson(st.users.get(n.objectId), viewer, base));
		} else if (action.equals("DM") && m != null) {
			objectType = "Message";
			object = st.messageJson(m, base);
		} else if (t.contains("LIBRARY") && st.libraries.containsKey(n.objectId)) {
			objectType = "Library";
			object = st.libraryJson(st.libraries.get(n.objectId), viewer, base);
		} else if (st.books.containsKey(bookId)) {
			objectType = "Book";
			object = st.bookJson(st.books.get(bookId), viewer, base, false);
		} else {
			objectType = "User";
			object = new JSONObject().put("User", st.userJson(sender, viewer, base));
		}
		JSONObject o = new JSONObject().put("id", n.id).put("sender_type", fromLibrary ? "Library" : "User")
				.put("sender_key", String.valueOf(fromLibrary ? n.fromId : sender.id)).put("recipient_type", "User")
				.put("recipient_key", String.valueOf(n.userId)).put("action_type", action).put("object_type", objectType)
				.put("object_key", String.valueOf(n.objectId)).put("message", n.message).put("created", State.date(n.time))
				.put("modified", State.date(n.time)).put("is_read", n.read);
		if (feed) o.put("feed_id", n.objectId);
		JSONArray others = new JSONArray();
		if (action.equals("RECOMMEND"))
			for (State.Notice x : st.notices)
				if (x != n && x.type.equals(n.type) && x.fromId == n.fromId && x.objectId == n.objectId)
					others.put(new JSONObject().put("User", st.userJson(st.users.get(x.userId), viewer, base)));
		return new JSONObject().put("Notification", o)
				.put("Sender", fromLibrary ? st.libraryJson(st.libraries.get(n.fromId), viewer, base) : st.profileJson(sender, viewer, base))
				.put("Object", object).put("OtherRecipients", others);
	}
}
