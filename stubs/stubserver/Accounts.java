// Stands in for the iPusnas backend's endpoints for sign-in, sign-up, passwords, Facebook/Twitter sign-in, profile, follows, suggested friends.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Accounts {

	static void routes(StandInServer s) {
		// ---- follows: recipient_type User, Library or Author, recipient_key its id
		s.on("following/follow", r -> follow(s, r, true));
		s.on("following/unfollow", r -> follow(s, r, false));
		s.on("following/has-follow", r -> s.state.follows(r.user().id, recipient(s, r), r.get("recipient_key")));
		s.on("users/followers", r -> {
			State.User viewer = r.userOrNull();
			List<State.User> users = new ArrayList<>();
			String type = r.p.containsKey("author_id") ? "Author" : "User", key = r.get(type.equals("Author") ? "author_id" : "user_id");
			if (type.equals("User") && s.state.users.get(r.num("user_id", -1)) == null) throw new StandInServer.Fail(404, "User not found");
			for (int id : s.state.followers(type, key)) users.add(s.state.users.get(id));
			return s.page(r, users, u -> StandInServer.json(() -> s.state.userJson(u, viewer, r.base)), true);
		});
		s.on("following", r -> {
			State.User viewer = r.userOrNull(), u = s.state.users.get(r.num("user_id", viewer == null ? -1 : viewer.id));
			if (u == null) throw new StandInServer.Fail(404, "User not found");
			List<String> items = new ArrayList<>(s.state.follows.getOrDefault(u.id, java.util.Set.of()));
			return s.page(r, items, f -> StandInServer.json(() -> followed(s, f, viewer, r.base)), true);
		});
		s.on("users/profile", r -> s.state.profileJson(r.user(), r.user(), r.base));
		s.on("users/suggested", r -> {
			State.User me = r.user();
			JSONArray a = new JSONArray();
			for (State.User u : s.state.users.values())
				if (u.id != me.id && u.verified && !s.state.follows(me.id, "User", u.id)) a.put(s.state.userJson(u, me, r.base));
			return a;
		});
	}

	static String recipient(StandInServer s, StandInServer.Req r) throws StandInServer.Fail {
		String type = r.get("recipient_type"), key = r.get("recipient_key");
		if (type.equals("User") && s.state.users.containsKey(r.num("recipient_key", -1))
				|| type.equals("Library") && s.state.libraries.containsKey(r.num("recipient_key", -1))
				|| type.equals("Author") && !key.isEmpty())
			return type;
		throw new StandInServer.Fail(404, type + " " + key + " not found");
	}

	static JSONObject follow(StandInServer s, StandInServer.Req r, boolean on) throws Exception {
		State.User me = r.user();
		String type = recipient(s, r), key = r.get("recipient_key");
		if (type.equals("User") && key.equals(String.valueOf(me.id))) throw new StandInServer.Fail(400, "You can not follow yourself");
		if (s.state.follow(me.id, type, key, on) && on) {
			if (type.equals("User")) s.state.notify(Integer.parseInt(key), me.id, "follow", me.id, me.name + " mengikuti Anda");
			s.state.act(me.id, "follow", r.num("recipient_key", 0), type);
		}
		return new JSONObject().put("recipient_type", type).put("recipient_key", key).put("is_followed", on)
				.put("total_followers", s.state.followers(type, key).size());
	}

	/** an item of a following list: the followed user, library or author with its type */
	static JSONObject followed(StandInServer s, String f, State.User viewer, String base) throws org.json.JSONException {
		String type = f.substring(0, f.indexOf(':')), key = f.substring(f.indexOf(':') + 1);
		boolean followed = viewer != null && s.state.follows(viewer.id, type, key);
		if (type.equals("User")) return s.state.userJson(s.state.users.get(Integer.parseInt(key)), viewer, base);
		if (type.equals("Library")) {
			State.Library l = s.state.libraries.get(Integer.parseInt(key));
			return new JSONObject().put("type", type).put("id", l.id).put("name", l.name).put("logo", base + "images/library-" + l.id + ".png")
					.put("address", l.address).put("about", l.about).put("is_followed", followed);
		}
		return new JSONObject().put("type", type).put("id", key).put("name", key).put("avatar", base + "images/author-" + key + ".png")
				.put("is_followed", followed);
	}
}
