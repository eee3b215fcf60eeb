// Stands in for the iPusnas backend (online API), the library's local DLS server, and the event streams (feed, messages) and filter listing service.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process, two ports: the online API on port(), the DLS on dlsPort() (port + 1, or a free port when started on 0).
 * API paths are served under v2/ and v3/. Also on both: events (?events=feed-<user> on /, subscribe?events=<from>-<to>),
 * listing?field=..., files/<loan key>/<name> and images/<name>.png.
 * Errors are HTTP 200 with meta.code set (the app reads meta.code), unknown paths HTTP 404.
 */
public class StandInServer {

	public interface Route {
		Object answer(Req r) throws Exception;
	}

	/** a failed call: answered with meta.code = code */
	public static class Fail extends Exception {
		final int code;

		public Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public class Req {
		public final boolean dls;
		public final String base, path;
		public final Map<String, String> p;
		String query;

		Req(boolean dls, String base, String path, Map<String, String> p) {
			this.dls = dls;
			this.base = base;
			this.path = path;
			this.p = p;
		}

		public String get(String key) {
			String v = p.get(key);
			return v == null ? "" : v;
		}

		public int num(String key, int def) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** every value of a key the query string repeats (k=1&k=2) */
		public List<String> all(String key) {
			List<String> ret = new ArrayList<>();
			if (query != null) for (String kv : query.split("&")) if (kv.startsWith(key + "=")) ret.add(URLDecoder.decode(kv.substring(key.length() + 1), StandardCharsets.UTF_8));
			return ret;
		}

		/** the signed-in user, or null */
		public State.User userOrNull() {
			return state.userOf(p.get("access_token"), dls);
		}

		public State.User user() throws Fail {
			State.User u = userOrNull();
			if (u == null) throw new Fail(401, "Invalid access token");
			return u;
		}
	}

	State state = new State();
	final Map<String, Route> routes = new HashMap<>();
	final Map<String, List<BlockingQueue<String>>> streams = new HashMap<>();
	final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stand-in server");
		t.setDaemon(true);
		return t;
	});
	HttpServer online, dls;
	int onlinePort;
	volatile boolean stopped;

	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in server: online http://localhost:" + s.port() + "/ , DLS http://localhost:" + s.dlsPort() + "/");
	}

	/** port 0: free ports for both */
	public static StandInServer start(int port) throws IOException {
		StandInServer s = new StandInServer();
		s.state.server = s;
		s.routes();
		s.online = s.listen(port, false);
		s.dls = s.listen(port == 0 ? 0 : port + 1, true);
		return s;
	}

	HttpServer listen(int port, boolean dls) throws IOException {
		HttpServer h = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		h.createContext("/", x -> handle(x, dls));
		h.setExecutor(pool);
		h.start();
		return h;
	}

	public int port() {
		return online.getAddress().getPort();
	}

	public int dlsPort() {
		return dls.getAddress().getPort();
	}

	public State state() {
		return state;
	}

	/** seeds the state anew */
	public void reset() {
		synchronized (state) {
			state = new State();
			state.server = this;
		}
	}

	/** points the app at this server: ipusnas.online, .offline, .feed, .push, .listing (before API is loaded) */
	public void setSystemProperties() {
		String base = "http://localhost:" + port() + "/";
		System.setProperty("ipusnas.online", base);
		System.setProperty("ipusnas.offline", "http://localhost:" + dlsPort() + "/");
		System.setProperty("ipusnas.feed", base);
		System.setProperty("ipusnas.push", base);
		System.setProperty("ipusnas.listing", base);
	}

	/** signs in on the online server as the login call does: the access token, or null */
	public String login(String email, String password) {
		synchronized (state) {
			State.User u = state.userByLogin(email);
			return u != null && u.verified && u.password.equals(password) ? state.issueToken(u, false) : null;
		}
	}

	/** stops the online side alone (the internet is gone, the library's DLS is still there), or starts it again on its port */
	public void online(boolean up) throws IOException {
		if (up) online = listen(onlinePort, false);
		else {
			onlinePort = port();
			online.stop(0);
		}
	}

	public void stop() {
		stopped = true;
		synchronized (streams) {
			for (List<BlockingQueue<String>> l : streams.values()) for (BlockingQueue<String> q : l) q.offer("");
		}
		online.stop(0);
		dls.stop(0);
		pool.shutdownNow();
	}

	/** sends a server-sent event to the subscribers of a channel ("feed-<user id>", "<sender id>-<recipient id>") */
	public void publish(String channel, String data) {
		synchronized (streams) {
			List<BlockingQueue<String>> l = streams.get(channel);
			if (l != null) for (BlockingQueue<String> q : l) q.offer(data);
		}
	}

	// ---- endpoints: on(path without the version segment, route)

	void on(String path, Route r) {
		routes.put(path, r);
	}

	void routes() {
		on("clients/latest-version", r -> state.latestVersion);
		on("splashscreen", r -> {
			long now = System.currentTimeMillis();
			boolean en = r.get("language").startsWith("en");
			return new JSONObject().put("image", r.base + "images/splash.png").put("download", r.base + "v2/clients/latest-version")
					.put("description", (en ? "Welcome to " : "Selamat datang di ") + (r.dls ? state.libraries(true).get(0).name : "iPusnas"))
					.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(now))).put("time", new SimpleDateFormat("HH:mm").format(new Date(now)));
		});
		on("dls/check", r -> {
			if (!r.dls) throw new Fail(404, "No DLS here");
			State.Library l = state.libraries(true).get(0);
			return new JSONObject().put("id", l.id).put("name", l.name).put("sn", l.sn).put("link", r.base).put("base_url", r.base)
					.put("static_url", r.base + "images/").put("faq", r.base + "pages/faq").put("howto", r.base + "pages/howto")
					.put("client_id", new JSONObject().put("android", "dls-" + l.id + "-android"))
					.put("client_secret", new JSONObject().put("android", Integer.toHexString((l.sn + l.id).hashCode())));
		});
		on("users/login", r -> {
			State.User u = state.userByLogin(r.get("username"));
			if (u == null) throw new Fail(404, "Akun " + r.get("username") + " tidak ditemukan");
			if (!u.password.equals(r.get("password"))) throw new Fail(400, "Email atau kata sandi salah");
			if (!u.verified) throw new Fail(2, "Akun belum diverifikasi");
			return state.tokenJson(u, state.issueToken(u, r.dls));
		});
		on("users/refresh-token", r -> {
			State.User u = r.user();
			state.sessions.remove(r.get("access_token"));
			return state.tokenJson(u, state.issueToken(u, r.dls));
		});
		on("books/all", r -> {
			State.User u = r.userOrNull();
			return page(r, state.books(r.dls), b -> json(() -> state.bookJson(b, u, r.base, r.dls)), true);
		});
		on("categories", r -> {
			JSONArray a = new JSONArray();
			int type = r.num("type_id", 1);
			for (State.Category c : state.categories.values()) if (c.type == type && c.parent == 0) a.put(state.categoryJson(c));
			return r.p.containsKey("type_id") ? new JSONObject().put("Category", a) : a;
		});
		on("libraries", r -> {
			State.User u = r.userOrNull();
			return page(r, state.libraries(r.dls), l -> json(() -> state.libraryJson(l, u, r.base)), false);
		});
		Accounts.routes(this);

		Catalog.routes(this);

		Loans.routes(this);

		Reading.routes(this);

		Social.routes(this);

		People.routes(this);

		Donations.routes(this);

		Points.routes(this);

		Dls.routes(this);
	}

	interface JsonMaker {
		JSONObject make() throws JSONException;
	}

	static JSONObject json(JsonMaker m) {
		try {
			return m.make();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** a paged list: data.data as an array, or (indexed) as an object keyed by running index from offset */
	<T> JSONObject page(Req r, List<T> all, Function<T, JSONObject> f, boolean indexed) throws Exception {
		int limit = Math.max(1, r.num("per_page", 20)), page = Math.max(1, r.num("page", 1)), offset = (page - 1) * limit;
		if (offset >= all.size()) throw new Fail(404, "Data not found");
		List<T> items = all.subList(offset, Math.min(all.size(), offset + limit));
		JSONArray a = new JSONArray();
		JSONObject o = new JSONObject();
		for (int i = 0; i < items.size(); i++) {
			if (indexed) o.put(String.valueOf(offset + i), f.apply(items.get(i)));
			else a.put(f.apply(items.get(i)));
		}
		return new JSONObject().put("current_page", page).put("current_page_result", items.size()).put("offset", offset)
				.put("limit", limit).put("total_result", all.size()).put("data", indexed ? o : a);
	}

	// ---- HTTP

	void handle(HttpExchange x, boolean dls) throws IOException {
		try {
			String path = x.getRequestURI().getPath().replaceFirst("^/+", "");
			Map<String, String> p = new HashMap<>();
			form(x.getRequestURI().getRawQuery(), p);
			String cookie = x.getRequestHeaders().getFirst("Cookie");
			if (cookie != null) form(cookie.replace("; ", "&"), p);
			byte[] body = x.getRequestBody().readAllBytes();
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if (text.startsWith("{")) {
				JSONObject o = new JSONObject(text);
				for (Iterator<String> it = o.keys(); it.hasNext();) {
					String k = it.next();
					p.put(k, o.isNull(k) ? "" : String.valueOf(o.get(k)));
				}
			} else {
				form(text, p);
			}
			String host = x.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "localhost:" + x.getLocalAddress().getPort()) + "/";
			if (p.containsKey("events") && (path.isEmpty() || path.equals("subscribe"))) {
				stream(x, p.get("events"));
			} else if (path.startsWith("files/")) {
				file(x, path.split("/"));
			} else if (path.startsWith("images/") && path.endsWith(".png")) {
				byte[] uploaded;
				synchronized (state) {
					uploaded = state.images.get(path);
				}
				send(x, 200, "image/png", uploaded != null ? uploaded : Media.png(path));
			} else if (path.startsWith("pages/")) {
				send(x, 200, "text/html; charset=utf-8", ("<html><body><h1>" + path.substring(6).toUpperCase() + "</h1><p>"
						+ state.libraries(dls).get(0).name + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("klikpay/")) {
				synchronized (state) {
					send(x, 200, "text/html; charset=utf-8", Points.klikpay(this, path, p, base));
				}
			} else if (path.equals("ionpay/pay")) {
				synchronized (state) {
					send(x, 200, "text/html; charset=utf-8", Donations.ionPayPage(this, p, base).getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.equals("listing")) {
				synchronized (state) {
					send(x, 200, "application/json", listing(p.get("field")).toString().getBytes(StandardCharsets.UTF_8));
				}
			} else {
				Req r = new Req(dls, base, path, p);
				r.query = x.getRequestURI().getRawQuery();
				api(x, r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	void api(HttpExchange x, Req r) throws IOException, JSONException {
		Route route = routes.get(r.path.replaceFirst("^v[23]/", ""));
		JSONObject meta = new JSONObject(), out = new JSONObject();
		int status = 200;
		Object data = null;
		if (route == null) {
			status = 404;
			meta.put("code", 404).put("error_message", "Unknown path " + r.path);
		} else {
			try {
				synchronized (state) {
					data = route.answer(r);
				}
				meta.put("code", 200).put("confirm", "success");
			} catch (Fail f) {
				meta.put("code", f.code).put("error_message", f.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				status = 500;
				meta.put("code", 500).put("error_message", String.valueOf(e));
			}
		}
		if (data instanceof JSONObject && ((JSONObject) data).has("meta")) out = (JSONObject) data;
		else out.put("meta", meta).put("data", data == null ? JSONObject.NULL : data);
		send(x, status, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** the filter listing service: {data: [{_source: {...}}]} for category, publisher or libraries_category */
	JSONObject listing(String field) throws JSONException {
		JSONArray a = new JSONArray();
		if ("category".equals(field) || "publisher".equals(field)) {
			Map<Integer, Integer> counts = new HashMap<>();
			for (State.Book b : state.books.values()) counts.merge("category".equals(field) ? b.categoryId : b.publisherId, 1, Integer::sum);
			for (Map.Entry<Integer, Integer> e : counts.entrySet())
				a.put(new JSONObject().put("key", e.getKey()).put("total_book", e.getValue()).put("_source", "category".equals(field)
						? new JSONObject().put("book_categories_id", e.getKey()).put("book_category_raw", state.categories.get(e.getKey()).name)
						: new JSONObject().put("publishers_id", e.getKey()).put("publisher_raw", state.publishers.get(e.getKey()))));
		} else if ("libraries_category".equals(field)) {
			for (State.Category c : state.categories.values())
				if (c.type == 2)
					a.put(new JSONObject().put("key", c.id)
							.put("_source", new JSONObject().put("libraries_category_id", c.id).put("libraries_category", c.name)));
		}
		return new JSONObject().put("data", a);
	}

	/** files/<loan key>/<book id>.<ext, zip for audio and video>: the book of an active loan */
	void file(HttpExchange x, String[] parts) throws IOException {
		byte[] bytes = null;
		synchronized (state) {
			for (State.Loan l : state.loans) {
				State.Book b = state.books.get(l.bookId);
				if (parts.length == 3 && l.key.equals(parts[1]) && l.active() && parts[2].equals(state.fileName(b))) bytes = state.file(b);
			}
		}
		if (bytes == null) send(x, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
		else send(x, 200, Media.contentType(parts[2]), bytes);
	}

	/** a server-sent event stream that stays open and sends what publish() gets for the channel */
	void stream(HttpExchange x, String channel) throws IOException {
		BlockingQueue<String> q = new LinkedBlockingQueue<>();
		synchronized (streams) {
			streams.computeIfAbsent(channel, k -> new CopyOnWriteArrayList<>()).add(q);
		}
		x.getResponseHeaders().set("Content-Type", "text/event-stream");
		x.getResponseHeaders().set("Cache-Control", "no-cache");
		x.sendResponseHeaders(200, 0);
		OutputStream out = x.getResponseBody();
		try {
			out.write((": " + channel + "\n\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			while (!stopped) {
				String data = q.poll(15, TimeUnit.SECONDS);
				if (stopped) break;
				out.write((data == null ? ": ping\n\n" : "data: " + data.replace("\n", "\ndata: ") + "\n\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (IOException | InterruptedException e) {
			// the client went away
		} finally {
			synchronized (streams) {
				streams.get(channel).remove(q);
			}
			x.close();
		}
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length);
		x.getResponseBody().write(body);
		x.close();
	}
}
