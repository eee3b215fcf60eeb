// Stands in for the iPusnas backend's endpoints for sign-in, sign-up, passwords, Facebook/Twitter sign-in, profile, follows, suggested friends.
package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class Accounts {

	static void routes(StandInServer s) {
		// ---- sign-in, sign-up, verification, passwords
		s.on("users/has-account", r -> s.state.userByLogin(r.get("username")) != null);
		s.on("users/sign-up", r -> {
			String email = r.get("username");
			if (r.get("name").isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new StandInServer.Fail(400, "Nama dan e-mail wajib diisi");
			if (s.state.userByLogin(email) != null) throw new StandInServer.Fail(400, "E-mail " + email + " sudah terdaftar");
			State.TwitterRequest tw = null;
			if (r.p.containsKey("sessiontwmoco")) {
				tw = s.state.twitterRequests.get(r.get("sessiontwmoco"));
				if (tw == null || tw.twitterId == null) throw new StandInServer.Fail(400, "Sesi Twitter tidak berlaku");
			} else if (!r.p.containsKey("facebook_id") && r.get("password").isEmpty()) throw new StandInServer.Fail(400, "Kata sandi wajib diisi");
			int id = s.state.nextId++;
			State.User u = s.state.user(id, email, email, r.get("name"), r.get("password"));
			State.Account a = s.state.account(u);
			if (r.p.containsKey("facebook_id") || tw != null) {
				a.facebookId = r.p.get("facebook_id");
				a.twitterId = tw == null ? null : tw.twitterId;
				return s.state.tokenJson(u, s.state.issueToken(u, r.dls));
			}
			u.verified = false;
			a.verifyToken = UUID.randomUUID().toString();
			return envelope(200, "confirm", "Silakan buka e-mail verifikasi yang kami kirim ke " + email + " untuk mengaktifkan akun Anda.",
					new JSONObject().put("user_id", u.id).put("email", u.email));
		});
		// the link of the verification e-mail
		s.on("users/verify", r -> {
			for (State.User u : s.state.users.values())
				if (r.get("token").equals(s.state.account(u).verifyToken)) {
					u.verified = true;
					s.state.account(u).verifyToken = null;
					return new JSONObject().put("message", "Akun " + u.email + " telah aktif");
				}
			throw new StandInServer.Fail(404, "Tautan verifikasi tidak berlaku");
		});
		s.on("users/resend-verification", r -> {
			State.User u = s.state.userByLogin(r.get("email"));
			if (u == null) throw new StandInServer.Fail(404, "Akun " + r.get("email") + " tidak ditemukan");
			if (u.verified) throw new StandInServer.Fail(400, "Akun " + u.email + " sudah aktif");
			s.state.account(u).verifyToken = UUID.randomUUID().toString();
			return new JSONObject().put("message", "E-mail verifikasi telah dikirim ulang ke " + u.email);
		});
		s.on("users/forgot-password", r -> {
			State.User u = s.state.userByLogin(r.get("username"));
			if (u == null) throw new StandInServer.Fail(404, "Akun " + r.get("username") + " tidak ditemukan");
			s.state.account(u).resetToken = UUID.randomUUID().toString().replace("-", "");
			return envelope(200, "confirm", "Tautan untuk mengganti kata sandi telah dikirim ke " + u.email, new JSONObject().put("email", u.email));
		});
		s.on("users/reset-password", r -> {
			if (r.get("client_id").isEmpty()) throw new StandInServer.Fail(400, "client_id is required");
			State.User u = s.state.userByLogin(r.get("username"));
			if (u == null) throw new StandInServer.Fail(404, "Akun " + r.get("username") + " tidak ditemukan");
			State.Account a = s.state.account(u);
			if (a.resetToken == null || !a.resetToken.equals(r.get("request_reset_token"))) throw new StandInServer.Fail(400, "Token tidak berlaku");
			if (r.get("password").isEmpty() || !r.get("password").equals(r.get("confirm_password"))) throw new StandInServer.Fail(400, "Kata sandi tidak sama");
			u.password = r.get("password");
			a.resetToken = null;
			return new JSONObject().put("message", "Kata sandi telah diganti");
		});
		// ---- Facebook: link the Facebook id to the account of its e-mail, then sign in with it
		s.on("users/synchronize", r -> {
			State.User u = s.state.userByLogin(r.get("username"));
			if (u == null) return envelope(404, "error_message", new JSONArray().put("Akun " + r.get("username") + " tidak ditemukan"), null);
			State.Account a = s.state.account(u);
			if (a.facebookId != null && !a.facebookId.equals(r.get("facebook_id")))
				return envelope(400, "error_message", new JSONArray().put("Akun " + u.email + " terhubung dengan akun Facebook lain"), null);
			a.facebookId = r.get("facebook_id");
			return s.state.tokenJson(u, s.state.issueToken(u, r.dls));
		});
		s.on("users/login-facebook", r -> {
			State.User u = s.state.userByLogin(r.get("username"));
			if (u == null) throw new StandInServer.Fail(404, "Akun " + r.get("username") + " tidak ditemukan");
			if (r.get("facebook_id").isEmpty() || !r.get("facebook_id").equals(s.state.account(u).facebookId))
				throw new StandInServer.Fail(400, "Akun Facebook tidak terhubung");
			if (!u.verified) throw new StandInServer.Fail(2, "Akun belum diverifikasi");
			return s.state.tokenJson(u, s.state.issueToken(u, r.dls));
		});
		// ---- Twitter: a request token, Twitter's authorize page (the browser's part), then connect with the verifier
		s.on("users/twitter/login", r -> {
			State.TwitterRequest t = new State.TwitterRequest();
			t.token = UUID.randomUUID().toString().replace("-", "");
			s.state.twitterRequests.put(t.token, t);
			return envelope(302, "confirm", "redirect",
					new JSONObject().put("twitter_oauth_request_auth_url", r.base + "v2/users/twitter/authorize?oauth_token=" + t.token));
		});
		s.on("users/twitter/authorize", r -> {
			State.TwitterRequest t = s.state.twitterRequests.get(r.get("oauth_token"));
			if (t == null) throw new StandInServer.Fail(404, "Token tidak berlaku");
			if (r.get("twitter_id").isEmpty()) throw new StandInServer.Fail(401, "Masuk ke Twitter dulu");
			t.twitterId = r.get("twitter_id");
			t.verifier = UUID.randomUUID().toString().replace("-", "");
			return new JSONObject().put("redirect", "oauth://moco1?oauth_token=" + t.token + "&oauth_verifier=" + t.verifier);
		});
		s.on("users/twitter/connect", r -> {
			State.TwitterRequest t = s.state.twitterRequests.get(r.get("sessionstwmoco"));
			if (t == null || t.verifier == null || !t.verifier.equals(r.get("code"))) throw new StandInServer.Fail(400, "Sesi Twitter tidak berlaku");
			for (State.User u : s.state.users.values())
				if (t.twitterId.equals(s.state.account(u).twitterId)) return s.state.tokenJson(u, s.state.issueToken(u, r.dls));
			return envelope(302, "confirm", "sign up", new JSONObject().put("twitter_id", t.twitterId));
		});
		// ---- profile, avatar, password
		s.on("users/profile/edit", r -> {
			State.User u = r.user();
			State.Account a = s.state.account(u);
			if (r.p.containsKey("name")) u.name = r.get("name");
			if (r.p.containsKey("address")) a.address = r.get("address");
			if (r.p.containsKey("about")) a.about = r.get("about");
			if (r.p.containsKey("phone")) a.phone = r.get("phone");
			return s.state.profileJson(u, u, r.base);
		});
		s.on("users/avatar/edit", r -> {
			State.User u = r.user();
			String data = r.get("avatar");
			if (!data.startsWith("data:image/png;base64,")) throw new StandInServer.Fail(400, "Gambar tidak dikenali");
			String name = "avatar-" + u.id + "-" + s.state.nextId++ + ".png";
			s.state.images.put("images/" + name, Base64.getMimeDecoder().decode(data.substring(data.indexOf(',') + 1)));
			s.state.account(u).avatar = name;
			return new JSONObject().put("avatar", s.state.avatar(u, r.base));
		});
		s.on("users/password/edit", r -> {
			State.User u = r.user();
			if (!u.password.equals(r.get("old_password"))) throw new StandInServer.Fail(400, "Kata sandi lama salah");
			if (r.get("password").isEmpty() || !r.get("password").equals(r.get("confirm_password"))) throw new StandInServer.Fail(400, "Kata sandi baru tidak sama");
			u.password = r.get("password");
			s.state.sessions.values().removeIf(x -> x.userId == u.id);
			return new JSONObject().put("message", "Kata sandi telah diganti");
		});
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
		s.on("users/profile", r -> Points.balance(s, r, s.state.profileJson(r.user(), r.user(), r.base)));
		s.on("users/suggested", r -> {
			State.User me = r.user();
			JSONArray a = new JSONArray();
			for (State.User u : s.state.users.values())
				if (u.id != me.id && u.verified && !s.state.follows(me.id, "User", u.id)) a.put(s.state.userJson(u, me, r.base));
			return a;
		});
	}

	/** a whole answer, for the meta the app reads besides code (confirm, or error_message as a list) and codes other than 200 */
	static JSONObject envelope(int code, String key, Object value, JSONObject data) throws org.json.JSONException {
		return new JSONObject().put("meta", new JSONObject().put("code", code).put(key, value)).put("data", data == null ? JSONObject.NULL : data);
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
		State.Author a = s.state.authors.get(key.matches("\\d+") ? Integer.parseInt(key) : 0);
		if (a != null) return s.state.authorJson(a, base).put("type", type).put("is_followed", followed);
		return new JSONObject().put("type", type).put("id", key).put("name", key).put("avatar", base + "images/author-" + key + ".png")
				.put("is_followed", followed);
	}
}
