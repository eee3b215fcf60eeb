// Stands in for the iPusnas backend's database: libraries (one of them a DLS), books, categories, users, sessions, members and loans.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class State {
	public static final long DAY = 24L * 3600 * 1000;

	public static class User {
		public int id;
		public String email, username, name, password;
		public boolean verified = true;
		/** the password of the user's account on the DLS, where it has one of its own */
		public String dlsPassword;
		public final Set<Integer> libraries = new TreeSet<>();
	}

	public static class Library {
		public int id, categoryId, maxDays = 7, maxItems = 3;
		public String name, address, about, sn;
		public boolean dls;
	}

	public static class Category {
		public int id, type, parent;
		public String name;
	}

	public static class Book {
		public int id, categoryId, publisherId;
		public String title, author, ext, description, isbn, published;
		/** library id: copies it owns */
		public final Map<Integer, Integer> copies = new LinkedHashMap<>();
	}

	public static class Loan {
		public int id, userId, bookId, libraryId;
		public String key;
		public long start, end;
		public boolean returned;
		/** borrowed on the DLS: it shows on the DLS's shelf, not online */
		public boolean dls;

		public boolean active() {
			return !returned && end > System.currentTimeMillis();
		}
	}

	/** a notification for a user: a like, comment, follow, message, recommendation, gift, borrow or queue event */
	public static class Notice {
		public int id, userId, fromId, objectId;
		public String type, message;
		public long time;
		public boolean read;
	}

	/** something a user did (borrowed, reviewed, followed, posted): what the feed is made of */
	public static class Activity {
		public int id, userId, objectId;
		public String type, text;
		public long time;
	}

	public static class Session {
		public String token;
		public int userId;
		public boolean dls;
	}

	public int latestVersion = 744;
	public final Map<Integer, User> users = new LinkedHashMap<>();
	public final Map<Integer, Library> libraries = new LinkedHashMap<>();
	public final Map<Integer, Category> categories = new LinkedHashMap<>();
	public final Map<Integer, String> publishers = new LinkedHashMap<>();
	public final Map<Integer, Book> books = new LinkedHashMap<>();
	public final List<Loan> loans = new ArrayList<>();
	public final Map<String, Session> sessions = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	int nextId = 1000;
	/** follower's user id: what it follows, as "<recipient_type>:<recipient_key>" (User, Library, Author) */
	public final Map<Integer, Set<String>> follows = new HashMap<>();
	public final List<Notice> notices = new ArrayList<>();
	public final List<Activity> activities = new ArrayList<>();
	StandInServer server;

	// ---- accounts

	/** what an account holds besides the sign-in: profile, badge, linked Facebook / Twitter, a password reset token */
	public static class Account {
		public String avatar, address = "", about = "", phone = "", facebookId, twitterId, resetToken, verifyToken;
		public int badgeId = 1;
	}

	public static class Badge {
		public int id;
		public String code, name;
		/** achievements: reached */
		public final Map<String, Boolean> achievements = new LinkedHashMap<>();
	}

	/** a Twitter sign-in under way: its request token, then the Twitter account that authorized it and the verifier */
	public static class TwitterRequest {
		public String token, twitterId, verifier;
	}

	public final Map<Integer, Account> accounts = new HashMap<>();
	public final Map<String, TwitterRequest> twitterRequests = new HashMap<>();
	public final Map<Integer, Badge> badges = new LinkedHashMap<>();
	/** images uploaded by users ("images/avatar-<id>-<n>.png"): bytes */
	public final Map<String, byte[]> images = new HashMap<>();

	public Account account(User u) {
		return accounts.computeIfAbsent(u.id, k -> new Account());
	}

	Badge badge(int id, String code, String name, String... achievements) {
		Badge b = new Badge();
		b.id = id;
		b.code = code;
		b.name = name;
		for (int i = 0; i < achievements.length; i++) b.achievements.put(achievements[i], i == 0);
		badges.put(id, b);
		return b;
	}

	public String avatar(User u, String base) {
		String a = account(u).avatar;
		return base + "images/" + (a != null ? a : "avatar-" + u.id + ".png");
	}

	public JSONObject badgeJson(Badge b, String base) throws JSONException {
		return new JSONObject().put("id", b.id).put("code", b.code).put("name", b.name).put("icon", base + "images/badge-" + b.id + ".png");
	}

	/** a user as the User model reads it (also as an item of a following list: type User); is_followed by the viewer */
	public JSONObject userJson(User u, User viewer, String base) throws JSONException {
		Account a = account(u);
		Badge b = badges.get(a.badgeId);
		return new JSONObject().put("type", "User").put("id", u.id).put("username", u.email).put("name", u.name)
				.put("avatar", avatar(u, base)).put("address", a.address).put("about", a.about).put("phone", a.phone)
				.put("badge_name", b.name).put("badges_name", b.name).put("badges_icon", base + "images/badge-" + b.id + ".png")
				.put("is_followed", viewer != null && follows(viewer.id, "User", u.id));
	}

	/** a profile as Profile.parse reads it: User, Customer, Badge, Badges (with achievements), Statistic, UserFollowing */
	public JSONObject profileJson(User u, User viewer, String base) throws JSONException {
		Badge b = badges.get(account(u).badgeId);
		JSONArray all = new JSONArray();
		for (Badge k : badges.values()) {
			JSONArray ach = new JSONArray();
			int i = 0;
			for (Map.Entry<String, Boolean> e : k.achievements.entrySet())
				ach.put(new JSONObject().put("id", k.id * 10 + i).put("badge_id", k.id).put("code", k.code + "-" + i++).put("name", e.getKey())
						.put("has_reached", k.id < b.id || k.id == b.id && e.getValue()));
			all.put(new JSONObject().put("Badge", badgeJson(k, base)).put("Achievement", ach));
		}
		int followers = followers("User", u.id).size(), followings = follows.getOrDefault(u.id, Set.of()).size();
		JSONObject counts = new JSONObject().put("total_followers", followers).put("total_followings", followings);
		return new JSONObject().put("User", userJson(u, viewer, base).put("email", u.email)).put("Customer", new JSONObject())
				.put("Badge", badgeJson(b, base)).put("Badges", all).put("Statistic", counts).put("UserFollowing", new JSONObject(counts.toString()));
	}


	// ---- catalogue
	/** "<user id>:<library id>": when a membership ends (absent: it doesn't) */
	public final Map<String, Long> memberUntil = new HashMap<>();

	public boolean expired(User u, int libraryId) {
		Long end = memberUntil.get(u.id + ":" + libraryId);
		return end != null && end < System.currentTimeMillis();
	}

	/** a book is in a category when its category or one above it is that one (0: all) */
	public boolean inCategory(Book b, int categoryId) {
		for (Category c = categories.get(b.categoryId); c != null; c = categories.get(c.parent)) if (c.id == categoryId) return true;
		return categoryId == 0;
	}

	/** a library's books, newest first */
	public List<Book> books(Library l) {
		List<Book> ret = new ArrayList<>();
		for (Book b : books(false)) if (b.copies.containsKey(l.id)) ret.add(b);
		return ret;
	}

	public Library library(String id) throws StandInServer.Fail {
		Library l = null;
		try {
			l = libraries.get(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
		}
		if (l == null) throw new StandInServer.Fail(404, "Library not found");
		return l;
	}

	// ---- loans
	public static class Queue {
		public int id, userId, bookId;
		public long time;
	}

	public static class Report {
		public int id, userId, reasonId;
		public String type, key, message;
	}

	public final List<Queue> queues = new ArrayList<>();
	/** "<user id>:<book id>": stars given */
	public final Map<String, Integer> rates = new LinkedHashMap<>();
	/** user id: the books on its wish list, and those it added to its reading history */
	public final Map<Integer, Set<Integer>> wishlists = new HashMap<>(), readHistory = new HashMap<>();
	public final List<Report> reports = new ArrayList<>();
	/** library id: the password that joins it or extends a membership */
	public final Map<Integer, String> joinPasswords = new HashMap<>();
	/** book id: donator's user id and the copies given */
	public final Map<Integer, Map<Integer, Integer>> donators = new HashMap<>();
	/** loans taken off their user's borrow history */
	public final Set<Integer> historyDeleted = new TreeSet<>();
	/** user ids a verification e-mail went to */
	public final List<Integer> verificationMails = new ArrayList<>();
	public static final String[] REPORT_REASONS = { "Konten tidak pantas", "Melanggar hak cipta", "Spam atau penipuan", "Lainnya" };

	public List<Queue> queues(Book b) {
		List<Queue> ret = new ArrayList<>();
		for (Queue q : queues) if (q.bookId == b.id) ret.add(q);
		return ret;
	}

	public Queue queueOf(User u, Book b) {
		if (u != null) for (Queue q : queues) if (q.userId == u.id && q.bookId == b.id) return q;
		return null;
	}

	/** authors are numbered by their first appearance in the catalogue */
	public int authorId(String name) {
		List<String> names = new ArrayList<>();
		for (Book b : books.values())
			for (String a : b.author.split(", ")) if (!names.contains(a)) names.add(a);
		return names.indexOf(name) + 1;
	}

	public JSONObject userBrief(User x, User viewer, String base) throws JSONException {
		return new JSONObject().put("id", x.id).put("username", x.username).put("name", x.name)
				.put("avatar", base + "images/user-" + x.id + ".png").put("is_followed", viewer != null && follows(viewer.id, "User", x.id));
	}

	public JSONObject itemJson(Loan l, String base) throws JSONException {
		Book b = books.get(l.bookId);
		return new JSONObject().put("id", l.id).put("user_id", l.userId).put("library_id", l.libraryId).put("type", b.ext)
				.put("key", l.key).put("out", base + "files/" + l.key + "/" + fileName(b)).put("created", date(l.start))
				.put("end", date(l.end)).put("remaining_days", String.valueOf(Math.max(0, (l.end - System.currentTimeMillis() + DAY - 1) / DAY)));
	}

	/** a loan as the shelf lists it: the book, the loan's item and the library it came from */
	public JSONObject loanJson(Loan l, User u, String base) throws JSONException {
		Library lib = libraries.get(l.libraryId);
		return bookJson(books.get(l.bookId), u, base, false).put("Item", itemJson(l, base))
				.put("Store", new JSONObject().put("type", "Library").put("key", lib.id).put("name", lib.name).put("logo", base + "images/library-" + lib.id + ".png"));
	}

	/** the detail keys of a book: authors, queue and rating counts, donators, and the user's wish list, queue and library */
	JSONObject loanKeys(JSONObject o, Book b, User u, String base) throws JSONException {
		JSONArray authors = new JSONArray(), donors = new JSONArray();
		for (String a : b.author.split(", ")) authors.put(new JSONObject().put("id", authorId(a)).put("name", a));
		int stars = 0, ratings = 0;
		for (Map.Entry<String, Integer> e : rates.entrySet())
			if (e.getKey().endsWith(":" + b.id)) {
				stars += e.getValue();
				ratings++;
			}
		Map<Integer, Integer> given = donators.getOrDefault(b.id, new HashMap<>());
		for (Map.Entry<Integer, Integer> e : given.entrySet()) donors.put(userBrief(users.get(e.getKey()), u, base).put("total_copy", e.getValue()));
		o.put("Authors", authors).put("Donators", donors);
		o.getJSONObject("Book").put("has_donators", !given.isEmpty());
		o.getJSONObject("Statistic").put("total_queues", queues(b).size()).put("has_queue", queues(b).isEmpty() ? 0 : 1)
				.put("rating", ratings == 0 ? 0 : (double) stars / ratings).put("total_ratings", ratings);
		if (u != null && wishlists.getOrDefault(u.id, new TreeSet<>()).contains(b.id))
			o.put("Wishlist", new JSONObject().put("id", b.id).put("user_id", u.id).put("type", "Book").put("key", String.valueOf(b.id)));
		Queue q = queueOf(u, b);
		if (q != null) o.put("Queue", new JSONObject().put("id", q.id));
		if (o.has("Item")) {
			Library lib = libraries.get(o.getJSONObject("Item").getInt("library_id"));
			o.put("Store", new JSONObject().put("type", "Library").put("key", lib.id).put("name", lib.name));
		}
		return o;
	}


	// ---- reading

	/** a user's memo (annotation) on a book */
	public static class Memo {
		public int id, userId, bookId;
		public String title, description, chapter, dom;
		public long time;
	}

	public final List<Memo> memos = new ArrayList<>();
	/** loan id: how far the book is read, in percent */
	public final Map<Integer, Integer> readPercentages = new HashMap<>();

	public Memo memo(int userId, int bookId, String title, String description, String chapter, String dom) {
		Memo m = new Memo();
		m.id = nextId++;
		m.userId = userId;
		m.bookId = bookId;
		m.title = title;
		m.description = description;
		m.chapter = chapter;
		m.dom = dom;
		m.time = System.currentTimeMillis();
		memos.add(m);
		return m;
	}

	public Memo memoOf(User u, int id) {
		for (Memo m : memos) if (m.id == id && m.userId == u.id) return m;
		return null;
	}

	public JSONObject memoJson(Memo m) throws JSONException {
		long minutes = (System.currentTimeMillis() - m.time) / 60000;
		return new JSONObject().put("id", m.id).put("user_id", m.userId).put("book_id", m.bookId).put("title", m.title)
				.put("description", m.description).put("chapter", m.chapter).put("dom", m.dom).put("created", date(m.time))
				.put("modified", date(m.time)).put("elapsed_time", minutes < 1 ? "baru saja" : minutes < 60 ? minutes + " menit yang lalu"
						: minutes < 1440 ? minutes / 60 + " jam yang lalu" : minutes / 1440 + " hari yang lalu");
	}

	// ---- social

	/** a comment on a Feed item, a Review, an Author, a Library (type) with its key */
	public static class Comment {
		public int id, userId;
		public long key;
		public String type, text;
		public long time;
	}

	public static class Review {
		public int id, userId, bookId;
		public String text;
		public long time;
	}

	/** a status a user posted, with a picture or not */
	public static class Post {
		public int id, userId;
		public String text, picture;
	}

	public final Map<Integer, Comment> comments = new LinkedHashMap<>();
	public final Map<Integer, Review> reviews = new LinkedHashMap<>();
	public final Map<Integer, Post> posts = new LinkedHashMap<>();
	/** "<type>:<key>": the user ids that like it, that reported it */
	public final Map<String, Set<Integer>> likes = new HashMap<>(), likeReports = new HashMap<>();
	/** activity id: the library that did it (activities of libraries, not users) */
	public final Map<Integer, Integer> libraryActs = new HashMap<>();

	public Set<Integer> likes(String type, Object key) {
		return likes.computeIfAbsent(type + ":" + key, k -> new LinkedHashSet<>());
	}

	public Set<Integer> reported(String type, Object key) {
		return likeReports.computeIfAbsent(type + ":" + key, k -> new LinkedHashSet<>());
	}

	public Comment comment(int userId, String type, long key, String text) {
		Comment c = new Comment();
		c.id = nextId++;
		c.userId = userId;
		c.type = type;
		c.key = key;
		c.text = text;
		c.time = System.currentTimeMillis();
		comments.put(c.id, c);
		return c;
	}

	/** the comments on an object, oldest first */
	public List<Comment> comments(String type, long key) {
		List<Comment> ret = new ArrayList<>();
		for (Comment c : comments.values()) if (c.type.equalsIgnoreCase(type) && c.key == key) ret.add(c);
		return ret;
	}

	public Review review(int userId, int bookId, String text) {
		Review r = new Review();
		r.id = nextId++;
		r.userId = userId;
		r.bookId = bookId;
		r.text = text;
		r.time = System.currentTimeMillis();
		reviews.put(r.id, r);
		return r;
	}

	/** the reviews of a book, newest first */
	public List<Review> reviews(int bookId) {
		List<Review> ret = new ArrayList<>();
		for (Review r : reviews.values()) if (r.bookId == bookId) ret.add(0, r);
		return ret;
	}

	/** a user posts a status (and a picture): the feed gets it */
	public Post post(int userId, String text, String picture) {
		Post p = new Post();
		p.id = nextId++;
		p.userId = userId;
		p.text = text;
		p.picture = picture;
		posts.put(p.id, p);
		act(userId, "STATUS", p.id, text);
		return p;
	}

	/** what a library did (JOIN, ADD_COLLECTION, RECOMMEND a book), for the feed of its followers */
	public Activity libraryAct(int libraryId, String type, int objectId, String text) {
		Activity a = new Activity();
		a.id = nextId++;
		a.userId = 0;
		a.type = type;
		a.objectId = objectId;
		a.text = text;
		a.time = System.currentTimeMillis();
		libraryActs.put(a.id, libraryId);
		activities.add(a);
		publishFeed(a);
		return a;
	}

	/**
	 * The feed action of an activity, or null for one the feed doesn't draw: BORROW (object: a book or loan id) is ADD,
	 * REVIEW (a review id), FOLLOW_USER / FOLLOW_LIBRARY / FOLLOW_AUTHOR (the followed key; a plain FOLLOW has the recipient type as its text),
	 * STATUS or POST (a post id), JOIN, ADD_COLLECTION, RECOMMEND, RELEASE (a book; JOIN a library).
	 */
	static String feedAction(Activity a) {
		String t = a.type == null ? "" : a.type.toUpperCase();
		if (t.equals("FOLLOW") && a.text != null) t += "_" + a.text.toUpperCase();
		if (t.startsWith("BORROW") || t.equals("LOAN") || t.equals("ADD")) return "ADD";
		if (t.startsWith("FOLLOW")) return t.contains("LIBRARY") ? "FOLLOW_LIBRARY" : t.contains("AUTHOR") ? "FOLLOW_AUTHOR" : "FOLLOW_USER";
		if (t.equals("POST") || t.equals("PICTURE")) return "STATUS";
		for (String x : new String[] { "REVIEW", "STATUS", "JOIN", "ADD_COLLECTION", "RECOMMEND", "RELEASE" }) if (t.equals(x)) return x;
		return null;
	}

	/** sender "User:<id>" or "Library:<id>" of an activity */
	public String sender(Activity a) {
		Integer l = libraryActs.get(a.id);
		return l != null ? "Library:" + l : "User:" + a.userId;
	}

	/** a user's feed: what the users and libraries it follows did, newest first */
	public List<Activity> feed(User u) {
		List<Activity> ret = new ArrayList<>();
		for (Activity a : activities) {
			String[] s = sender(a).split(":");
			if (follows(u.id, s[0], s[1]) && feedAction(a) != null && feedObject(a) != null) ret.add(0, a);
		}
		return ret;
	}

	Book bookOf(int id) {
		Book b = books.get(id);
		if (b == null) for (Loan l : loans) if (l.id == id) b = books.get(l.bookId);
		return b;
	}

	/** the object an activity is about: "<type>:<key>", or null when it is gone */
	String feedObject(Activity a) {
		String action = feedAction(a);
		if (action == null) return null;
		switch (action) {
		case "REVIEW":
			Review r = reviews.get(a.objectId);
			return r != null ? "Review:" + r.id : bookOf(a.objectId) != null ? "Book:" + bookOf(a.objectId).id : null;
		case "FOLLOW_USER":
			return users.containsKey(a.objectId) ? "User:" + a.objectId : null;
		case "FOLLOW_LIBRARY":
		case "JOIN":
			return libraries.containsKey(a.objectId) ? "Library:" + a.objectId : null;
		case "FOLLOW_AUTHOR":
			return null;
		case "STATUS":
			return posts.containsKey(a.objectId) ? "Status:" + a.objectId : null;
		default:
			return bookOf(a.objectId) != null ? "Book:" + bookOf(a.objectId).id : null;
		}
	}

	String base() {
		return server == null ? "http://localhost/" : "http://localhost:" + server.port() + "/";
	}

	/** a user as Profile reads it (User, Badge), is_followed by the viewer */
	public JSONObject personJson(User p, User viewer, String base) throws JSONException {
		return new JSONObject().put("User", personUserJson(p, viewer, base)).put("Badge", new JSONObject().put("id", 1).put("name", "Pembaca"));
	}

	public JSONObject personUserJson(User p, User viewer, String base) throws JSONException {
		return new JSONObject().put("id", p.id).put("username", p.username).put("name", p.name).put("avatar", base + "images/user-" + p.id + ".png")
				.put("badge_name", "Pembaca").put("is_followed", viewer != null && follows(viewer.id, "User", p.id));
	}

	/** like counts and the viewer's like and report, as Like reads them */
	public JSONObject likeJson(String type, Object key, User viewer) throws JSONException {
		Set<Integer> l = likes(type, key), r = reported(type, key);
		return new JSONObject().put("total_likes", l.size()).put("total_dislikes", 0).put("total_reports", r.size())
				.put("has_like", viewer != null && l.contains(viewer.id) ? 1 : 0).put("has_report", viewer != null && r.contains(viewer.id) ? 1 : 0);
	}

	/** a comment as CommentItem reads it */
	public JSONObject commentJson(Comment c, User viewer, String base) throws JSONException {
		return new JSONObject().put("Comment", commentBody(c)).put("User", personUserJson(users.get(c.userId), viewer, base))
				.put("Like", likeJson("Comment", c.id, viewer));
	}

	public JSONObject commentBody(Comment c) throws JSONException {
		return new JSONObject().put("id", c.id).put("comment", c.text).put("type", c.type).put("key", c.key).put("user_id", c.userId)
				.put("created", date(c.time)).put("status", 1);
	}

	/** a review as ReviewItem reads it, with its comments newest first (ReviewFragment shows the first three, and a button for the rest) */
	public JSONObject reviewJson(Review r, User viewer, String base) throws JSONException {
		JSONArray a = new JSONArray();
		List<Comment> cs = comments("Review", r.id);
		for (int i = cs.size() - 1; i >= 0; i--) a.put(commentJson(cs.get(i), viewer, base));
		return new JSONObject().put("Review", reviewBody(r)).put("Comments", a).put("User", personUserJson(users.get(r.userId), viewer, base))
				.put("Like", likeJson("Review", r.id, viewer).put("total_comments", cs.size()));
	}

	public JSONObject reviewBody(Review r) throws JSONException {
		return new JSONObject().put("id", r.id).put("content", r.text).put("book_id", r.bookId).put("user_id", r.userId)
				.put("created", date(r.time)).put("status", 1);
	}

	/** a feed item as FeedItem reads it (Feed, Sender, Object, Statistics), seen by the viewer */
	public JSONObject feedJson(Activity a, User viewer, String base) throws JSONException {
		String action = feedAction(a), sender = sender(a), object = feedObject(a);
		String[] s = sender.split(":"), o = object.split(":");
		int key = Integer.parseInt(o[1]);
		Integer libraryId = libraryActs.get(a.id);
		JSONObject from = libraryId != null ? libraryJson(libraries.get(libraryId), viewer, base) : personJson(users.get(a.userId), viewer, base), what;
		switch (o[0]) {
		case "User":
			what = personJson(users.get(key), viewer, base);
			break;
		case "Library":
			what = libraryJson(libraries.get(key), viewer, base);
			what.getJSONObject("Library").put("is_followed", viewer != null && follows(viewer.id, "Library", key));
			break;
		case "Review":
			Review r = reviews.get(key);
			what = bookJson(books.get(r.bookId), viewer, base, false).put("Review", reviewBody(r));
			break;
		case "Status":
			Post p = posts.get(key);
			JSONArray media = new JSONArray();
			if (p.picture != null) media.put(new JSONObject().put("Picture", new JSONObject().put("media", base + "images/" + p.picture)));
			what = new JSONObject().put("Media", media);
			if (p.text != null) what.put("Status", new JSONObject().put("id", p.id).put("text", p.text).put("created", date(a.time)));
			break;
		default:
			what = bookJson(books.get(key), viewer, base, false);
		}
		JSONObject stats = likeJson("Feed", a.id, viewer);
		stats.put("total_comments", comments("Feed", a.id).size());
		return new JSONObject()
				.put("Feed", new JSONObject().put("id", a.id).put("action_type", action).put("sender_type", s[0]).put("sender_key", Integer.parseInt(s[1]))
						.put("object_type", o[0]).put("object_key", key).put("message", a.text == null || action.startsWith("FOLLOW") ? "" : a.text).put("created", date(a.time))
						.put("modified", date(a.time)))
				.put("Sender", from).put("Object", what).put("Statistics", stats);
	}

	/** sends a new activity to the feed streams of the sender's followers */
	void publishFeed(Activity a) {
		if (server == null || feedAction(a) == null || feedObject(a) == null) return;
		String[] s = sender(a).split(":");
		for (int f : followers(s[0], s[1]))
			try {
				server.publish("feed-" + f, new JSONObject().put("default", feedJson(a, users.get(f), base()).toString()).toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
	}


	// ---- people

	/** an author: the key of its page, follows (recipient_type Author) and comments is its id, the id in a book's "Authors" (authorId) */
	public static class Author {
		public int id;
		public String name, about;
	}

	public static class Message {
		public int id, senderId, recipientId;
		public String text;
		public long time;
		public boolean read;
	}

	public final Map<Integer, Author> authors = new LinkedHashMap<>();
	public final List<Message> messages = new ArrayList<>();
	/** "<blocker id>:<blocked id>:<block type>" (User: the user's page, Message: messages); "<reporter id>:<reported id>:<report type>" */
	public final Set<String> blocks = new HashSet<>(), messageReports = new HashSet<>();

	Author author(int id, String name, String about) {
		Author a = new Author();
		a.id = id;
		a.name = name;
		a.about = about;
		authors.put(id, a);
		return a;
	}

	/** the authors of a book: those whose name its author line holds */
	public List<Author> authorsOf(Book b) {
		List<Author> ret = new ArrayList<>();
		for (String name : b.author.split(", ")) if (authors.containsKey(authorId(name))) ret.add(authors.get(authorId(name)));
		return ret;
	}

	public Message message(int senderId, int recipientId, String text) {
		Message m = new Message();
		m.id = nextId++;
		m.senderId = senderId;
		m.recipientId = recipientId;
		m.text = text;
		m.time = System.currentTimeMillis();
		messages.add(m);
		return m;
	}

	public boolean blocked(int blocker, int blocked, String type) {
		return blocks.contains(blocker + ":" + blocked + ":" + type);
	}

	public JSONObject authorJson(Author a, String base) throws JSONException {
		return new JSONObject().put("id", a.id).put("name", a.name).put("avatar", base + "images/author-" + a.id + ".png").put("about", a.about);
	}

	public JSONObject messageJson(Message m, String base) throws JSONException {
		return new JSONObject()
				.put("Message", new JSONObject().put("id", m.id).put("message", m.text).put("sender_id", m.senderId).put("recipient_id", m.recipientId)
						.put("created", m.time).put("is_read", m.read))
				.put("Sender", userJson(users.get(m.senderId), null, base)).put("Recipient", userJson(users.get(m.recipientId), null, base));
	}


	// ---- donations
	/** a user's personal note */
	public static class Note {
		public int id, userId;
		public String title, text;
		public long created, modified;
	}

	public final List<Note> notes = new ArrayList<>();

	public Note note(int userId, String title, String text) {
		Note n = new Note();
		n.id = nextId++;
		n.userId = userId;
		n.title = title;
		n.text = text;
		n.created = n.modified = System.currentTimeMillis();
		notes.add(n);
		return n;
	}

	/** copies of a book a user gives a library: an item of the donation box until ordered, then of the order */
	public static class Gift {
		public int id, userId, bookId, libraryId, qty, price;
	}

	public static class PaymentMethod {
		public int id;
		public String code, name;
	}

	public static class BankAccount {
		public int id;
		public String bank, branch, number;
	}

	/** a donation order: a draft from the summary until saved; unpaid until the gateway's payment notice */
	public static class Order {
		public int id, userId, methodId, reward;
		public String orderId, tXid, vacctNo, bank;
		public long created, expires;
		public boolean saved, paid;
		public final List<Gift> gifts = new ArrayList<>();

		public int cost() {
			int n = 0;
			for (Gift g : gifts) n += g.qty * g.price;
			return n;
		}
	}

	/** book id: price of a copy to donate (books without one can't be donated) */
	public final Map<Integer, Integer> prices = new HashMap<>();
	public final List<Gift> box = new ArrayList<>();
	public final Map<Integer, PaymentMethod> paymentMethods = new LinkedHashMap<>();
	public final List<BankAccount> bankAccounts = new ArrayList<>();
	public final List<Order> orders = new ArrayList<>();

	PaymentMethod paymentMethod(int id, String code, String name) {
		PaymentMethod m = new PaymentMethod();
		m.id = id;
		m.code = code;
		m.name = name;
		paymentMethods.put(id, m);
		return m;
	}

	BankAccount bankAccount(String bank, String branch, String number) {
		BankAccount a = new BankAccount();
		a.id = bankAccounts.size() + 1;
		a.bank = bank;
		a.branch = branch;
		a.number = number;
		bankAccounts.add(a);
		return a;
	}

	/** the payment of an order has arrived: the donated copies go to their libraries */
	public void paid(Order o) {
		o.paid = true;
		for (Gift g : o.gifts) {
			Book b = books.get(g.bookId);
			b.copies.merge(g.libraryId, g.qty, Integer::sum);
			donators.computeIfAbsent(b.id, k -> new LinkedHashMap<>()).merge(o.userId, g.qty, Integer::sum);
			act(o.userId, "donation", b.id, "Mendonasikan " + g.qty + " salinan " + b.title + " ke " + libraries.get(g.libraryId).name);
		}
		notify(o.userId, 0, "donation", o.id, "Pembayaran donasi " + o.orderId + " telah diterima");
	}


	// ---- points

	/** a point voucher for sale: value in balance units (1000 a point), price in Rupiah */
	public static class Voucher {
		public int id, price, value;
		public long created;
	}

	/** a change of a user's points (type Voucher: a top-up, Gift: sent or received), a join or extension (type Library, of no points), or a payment waiting at a gateway (not paid) */
	public static class Purchase {
		public int id, userId, value, price, objectId;
		public String type, method, transactionNo, phone;
		public long time;
		public boolean paid;
	}

	/** a printed copy of an opac entry, on a shelf of the printed library */
	public static class PrintedCopy {
		public int id, bookId, number;
		public String location;
	}

	/** an order of the printed library: a loan of a copy, or printed copies (order_type copy) of pages */
	public static class PrintedOrder {
		public int id, userId, bookId, copyId, totalPages, totalPrice;
		public String type, requestDate, takenDate, pages;
		public long time;
	}

	public static final int PRINTED_LIBRARY = 122;
	/** user id: balance, in balance units */
	public final Map<Integer, Integer> balances = new HashMap<>();
	public final Map<Integer, Voucher> vouchers = new LinkedHashMap<>();
	/** voucher codes and their values; a used code is removed and kept in usedCodes */
	public final Map<String, Integer> voucherCodes = new HashMap<>();
	public final Set<String> usedCodes = new LinkedHashSet<>();
	public final List<Purchase> purchases = new ArrayList<>();
	public final List<PrintedCopy> printedCopies = new ArrayList<>();
	public final List<PrintedOrder> printedOrders = new ArrayList<>();

	public int balance(User u) {
		return balances.getOrDefault(u.id, 0);
	}

	/** records a purchase; a paid one changes the user's balance by value */
	public Purchase purchase(int userId, String type, int objectId, int value, int price, String method, boolean paid) {
		Purchase p = new Purchase();
		p.id = nextId++;
		p.userId = userId;
		p.type = type;
		p.objectId = objectId;
		p.value = value;
		p.price = price;
		p.method = method;
		p.transactionNo = "TRX" + p.id;
		p.time = System.currentTimeMillis();
		p.paid = paid;
		if (paid) balances.merge(userId, value, Integer::sum);
		purchases.add(p);
		return p;
	}

	PrintedCopy printedCopy(int bookId, int number, String location) {
		PrintedCopy c = new PrintedCopy();
		c.id = 50000 + bookId * 100 + number;
		c.bookId = bookId;
		c.number = number;
		c.location = location;
		printedCopies.add(c);
		return c;
	}

	/** the active loan order of a printed copy, or null */
	public PrintedOrder lent(PrintedCopy c) {
		for (PrintedOrder o : printedOrders) if (o.copyId == c.id && o.type.equals("loan")) return o;
		return null;
	}


	// ---- DLS


	public State() {
		category(1, 1, 0, "Fiksi");
		category(11, 1, 1, "Novel");
		category(12, 1, 1, "Cerita Rakyat");
		category(2, 1, 0, "Sains");
		category(3, 1, 0, "Sejarah");
		category(21, 2, 0, "Perpustakaan Umum");
		category(22, 2, 0, "Perpustakaan Perguruan Tinggi");
		category(23, 2, 0, "Perpustakaan Daerah");
		publishers.put(1, "Balai Pustaka Contoh");
		publishers.put(2, "Penerbit Nusa");
		library(1, 21, "Perpustakaan Nasional Contoh", "Jl. Medan Merdeka Selatan 11, Jakarta", false);
		library(2, 22, "Perpustakaan Universitas Contoh", "Kampus Depok, Jawa Barat", false);
		library(3, 23, "Perpustakaan Daerah Jawa Barat (DLS)", "Jl. Kawaluyaan 4, Bandung", true).sn = "DLS-JABAR-01";
		book(1, "Mengenal Tata Surya", "Dewi Lestari Contoh", "pdf", 2, 1, "2015-03-10", 1, 3);
		book(2, "Hikayat Negeri Awan", "Andi Pratama", "epub", 11, 2, "2017-08-21", 1, 2, 2, 1);
		book(3, "Dongeng Kancil Bersuara", "Sri Wahyuni", "mp3", 12, 2, "2018-01-05", 2, 2);
		book(4, "Jejak Candi Borobudur", "Bambang Hartono", "mp4", 3, 1, "2016-11-30", 1, 1);
		book(5, "Seni dan Budaya Sunda", "Ujang Suryana", "pdf", 3, 1, "2014-06-12", 3, 2);
		book(6, "Si Kabayan Pergi ke Kota", "Nenden Rahayu", "epub", 12, 2, "2019-02-14", 3, 1);
		user(1, "rina@ipusnas.example", "rina", "Rina Ayu", "rahasia123", 1, 3);
		user(2, "budi@ipusnas.example", "budi", "Budi Santoso", "budi12345", 2);
		user(3, "sari@ipusnas.example", "sari", "Sari Wulandari", "sari12345").verified = false;
		loan(1, 1, 1, 5);
		loan(1, 5, 3, 3);
		follow(1, "User", "2", true);
		follow(2, "User", "1", true);
		follow(1, "Library", "1", true);
		// seeds: accounts
		badge(1, "reader", "Pembaca Pemula", "Meminjam buku pertama", "Membaca 5 buku");
		badge(2, "bookworm", "Kutu Buku", "Membaca 20 buku", "Menulis 5 ulasan");
		account(users.get(3)).verifyToken = UUID.randomUUID().toString();
		account(users.get(1)).about = "Suka membaca novel dan sejarah.";
		account(users.get(1)).address = "Jakarta";
		account(users.get(1)).badgeId = 2;
		account(user(4, "fajar@ipusnas.example", "fajar", "Fajar Nugroho", "fajar12345")).facebookId = "100200300";
		account(user(5, "tia@ipusnas.example", "tia", "Tia Maharani", "tia12345")).twitterId = "5550001";
		user(6, "dewi@ipusnas.example", "dewi", "Dewi Kartika", "dewi12345");
		follow(4, "User", "1", true);
		follow(2, "User", "6", true);

		// seeds: catalogue
		category(111, 1, 11, "Novel Sejarah");
		category(112, 1, 11, "Novel Remaja");
		String[] stems = { "Ensiklopedia Flora", "Atlas Kepulauan", "Kisah Pelaut", "Sejarah Pelabuhan", "Teka-teki Matematika" };
		int[] cats = { 2, 3, 111, 112, 12 };
		for (int i = 0; i < 20; i++)
			book(101 + i, stems[i % 5] + " Jilid " + (i / 5 + 1), "Penulis Contoh " + (i + 1), i % 2 == 0 ? "pdf" : "epub", cats[i % 5], 1 + i % 2,
					String.format("%d-01-15", 2000 + i % 14), 1 + i % 2, 2);
		for (int i = 4; i <= 22; i++) library(i, 21 + i % 3, "Perpustakaan Kota Contoh " + i, "Jl. Contoh " + i, false);

		// seeds: loans
		joinPasswords.put(1, "gabung1");
		joinPasswords.put(2, "gabung2");
		memberUntil.put("2:2", System.currentTimeMillis() - DAY);
		loan(2, 2, 1, 7);
		loan(3, 2, 1, 7);
		loan(2, 4, 1, 7);
		loan(1, 6, 3, 7).returned = true;
		loan(2, 3, 2, -2);
		books.get(5).author = "Ujang Suryana, Nenden Rahayu";
		donators.put(1, new LinkedHashMap<>(Map.of(2, 2)));
		users.get(3).libraries.add(1);
		Queue q = new Queue();
		q.id = nextId++;
		q.userId = 3;
		q.bookId = 4;
		queues.add(q);

		// seeds: reading

		// seeds: social
		act(2, "BORROW", 2, "");
		Review seedReview = review(2, 1, "Penjelasannya jelas, cocok untuk anak sekolah.");
		act(2, "REVIEW", seedReview.id, seedReview.text);
		comment(1, "Review", seedReview.id, "Setuju, gambarnya juga bagus.");
		likes("Review", seedReview.id).add(1);
		follow(2, "User", "3", true);
		act(2, "FOLLOW_USER", 3, "");
		act(2, "JOIN", 2, "");
		post(2, null, "feed-picture-1.png");
		Activity seedStatus = activities.get(activities.size() - 1);
		comment(3, "Feed", seedStatus.id, "Fotonya keren!");
		likes("Feed", seedStatus.id).add(3);
		post(2, "Hari ini membaca Hikayat Negeri Awan di iPusnas.", null);
		libraryAct(1, "ADD_COLLECTION", 1, "");
		notify(1, 2, "follow", 2, "Budi Santoso mengikuti Anda");

		// seeds: people
		for (Book b : books.values())
			for (String name : b.author.split(", ")) if (!authors.containsKey(authorId(name))) author(authorId(name), name, name + " menulis " + b.title + ".");
		message(2, 1, "Halo Rina, sudah baca Hikayat Negeri Awan?");
		Message dm = message(1, 2, "Belum, Budi. Bagus?");
		message(2, 1, "Bagus sekali, coba pinjam.");
		// Budi's notifications (Rina's unread ones stay those of the other areas)
		notify(2, 1, "NEW_FOLLOWER", 1, "mulai mengikuti Anda");
		notify(2, 1, "DM", dm.id, "mengirim pesan kepada Anda");
		notify(2, 1, "RECOMMEND", 2, "merekomendasikan buku ini untuk Anda");
		notify(2, 2, "BORROW", 3, "Anda meminjam Dongeng Kancil Bersuara");
		for (Activity a : activities) if (a.userId == 2 && a.type.equals("BORROW")) notify(2, 1, "LIKE_FEED", a.id, "menyukai aktivitas Anda");
		notify(2, 3, "QUEUE", 5, "Giliran Anda meminjam Seni dan Budaya Sunda");

		// seeds: donations
		Note firstNote = note(1, "Buku untuk dibaca", "Hikayat Negeri Awan, lalu Si Kabayan Pergi ke Kota.");
		firstNote.created = firstNote.modified = firstNote.created - 3 * DAY;
		prices.put(1, 45000);
		prices.put(2, 60000);
		prices.put(5, 35000);
		paymentMethod(1, "03", "Transfer Manual");
		paymentMethod(2, "04", "Virtual Account");
		bankAccount("Bank Mandiri", "KCP Jakarta Medan Merdeka", "123-00-0987654-3");
		bankAccount("Bank BNI", "KC Jakarta Pusat", "0246813579");

		// seeds: points
		balances.put(1, 75000);
		balances.put(2, 12000);
		int[][] forSale = {{1, 10000, 10000}, {2, 25000, 25000}, {3, 50000, 50000}};
		for (int[] v : forSale) {
			Voucher voucher = new Voucher();
			voucher.id = v[0];
			voucher.price = v[1];
			voucher.value = v[2];
			voucher.created = System.currentTimeMillis() - 30 * DAY;
			vouchers.put(voucher.id, voucher);
		}
		voucherCodes.put("IPUSNAS-20", 20000);
		voucherCodes.put("IPUSNAS-50", 50000);
		library(PRINTED_LIBRARY, 21, "Perpustakaan Nasional Contoh (Koleksi Cetak)", "Jl. Salemba Raya 28A, Jakarta", false);
		book(7, "Sejarah Pers Indonesia", "Soebagijo Contoh", "opac", 3, 1, "1977-05-02", PRINTED_LIBRARY, 2);
		printedCopy(7, 1, "Lantai 2, Rak 079.598");
		printedCopy(7, 2, "Lantai 2, Rak 079.598");

		// seeds: DLS
		users.get(2).dlsPassword = "budi-dls";

	}

	Category category(int id, int type, int parent, String name) {
		Category c = new Category();
		c.id = id;
		c.type = type;
		c.parent = parent;
		c.name = name;
		categories.put(id, c);
		return c;
	}

	Library library(int id, int categoryId, String name, String address, boolean dls) {
		Library l = new Library();
		l.id = id;
		l.categoryId = categoryId;
		l.name = name;
		l.address = address;
		l.about = name + " melayani peminjaman buku digital.";
		l.dls = dls;
		libraries.put(id, l);
		return l;
	}

	/** copies: pairs of library id and number of copies */
	Book book(int id, String title, String author, String ext, int categoryId, int publisherId, String published, int... copies) {
		Book b = new Book();
		b.id = id;
		b.title = title;
		b.author = author;
		b.ext = ext;
		b.categoryId = categoryId;
		b.publisherId = publisherId;
		b.published = published;
		b.isbn = "978-602-0000-" + id;
		b.description = title + " oleh " + author + ".";
		for (int i = 0; i + 1 < copies.length; i += 2) b.copies.put(copies[i], copies[i + 1]);
		books.put(id, b);
		return b;
	}

	User user(int id, String email, String username, String name, String password, int... libraryIds) {
		User u = new User();
		u.id = id;
		u.email = email;
		u.username = username;
		u.name = name;
		u.password = password;
		for (int l : libraryIds) u.libraries.add(l);
		users.put(id, u);
		return u;
	}

	public Loan loan(int userId, int bookId, int libraryId, int days) {
		Loan l = new Loan();
		l.id = nextId++;
		l.userId = userId;
		l.bookId = bookId;
		l.libraryId = libraryId;
		l.key = UUID.randomUUID().toString().replace("-", "");
		l.start = System.currentTimeMillis();
		l.end = l.start + days * DAY;
		loans.add(l);
		return l;
	}

	// ---- follows, notifications, activities

	/** follows (on) or unfollows: whether anything changed */
	public boolean follow(int userId, String type, String key, boolean on) {
		Set<String> s = follows.computeIfAbsent(userId, k -> new LinkedHashSet<>());
		return on ? s.add(type + ":" + key) : s.remove(type + ":" + key);
	}

	public boolean follows(int userId, String type, Object key) {
		Set<String> s = follows.get(userId);
		return s != null && s.contains(type + ":" + key);
	}

	/** the user ids that follow a recipient */
	public List<Integer> followers(String type, Object key) {
		List<Integer> ret = new ArrayList<>();
		for (Map.Entry<Integer, Set<String>> e : follows.entrySet()) if (e.getValue().contains(type + ":" + key)) ret.add(e.getKey());
		return ret;
	}

	/** the keys of the recipients of a type that a user follows */
	public List<String> following(int userId, String type) {
		List<String> ret = new ArrayList<>();
		Set<String> s = follows.get(userId);
		if (s != null) for (String f : s) if (f.startsWith(type + ":")) ret.add(f.substring(type.length() + 1));
		return ret;
	}

	public Notice notify(int userId, int fromId, String type, int objectId, String message) {
		Notice n = new Notice();
		n.id = nextId++;
		n.userId = userId;
		n.fromId = fromId;
		n.type = type;
		n.objectId = objectId;
		n.message = message;
		n.time = System.currentTimeMillis();
		notices.add(n);
		return n;
	}

	/** records what a user did, for the feed of its followers */
	public Activity act(int userId, String type, int objectId, String text) {
		Activity a = new Activity();
		a.id = nextId++;
		a.userId = userId;
		a.type = type;
		a.objectId = objectId;
		a.text = text;
		a.time = System.currentTimeMillis();
		activities.add(a);
		publishFeed(a);
		return a;
	}

	// ---- queries

	public User userByLogin(String login) {
		for (User u : users.values())
			if (u.email.equalsIgnoreCase(login) || u.username.equalsIgnoreCase(login)) return u;
		return null;
	}

	/** the user of a token issued by the same server (online or DLS), or null */
	public User userOf(String token, boolean dls) {
		Session s = token == null ? null : sessions.get(token);
		return s == null || s.dls != dls ? null : users.get(s.userId);
	}

	public String issueToken(User u, boolean dls) {
		Session s = new Session();
		s.token = UUID.randomUUID().toString().replace("-", "");
		s.userId = u.id;
		s.dls = dls;
		sessions.put(s.token, s);
		return s.token;
	}

	/** the libraries a server shows: all of them online, its own library on a DLS */
	public List<Library> libraries(boolean dls) {
		List<Library> ret = new ArrayList<>();
		for (Library l : libraries.values()) if (!dls || l.dls) ret.add(l);
		return ret;
	}

	/** the catalogue of a server, newest first */
	public List<Book> books(boolean dls) {
		List<Book> ret = new ArrayList<>();
		for (Book b : books.values())
			for (Library l : libraries(dls))
				if (b.copies.containsKey(l.id)) {
					ret.add(b);
					break;
				}
		ret.sort((a, b) -> b.published.compareTo(a.published));
		return ret;
	}

	public int borrowed(Book b, int libraryId) {
		int n = 0;
		for (Loan l : loans) if (l.bookId == b.id && l.libraryId == libraryId && l.active()) n++;
		return n;
	}

	public Loan activeLoan(User u, Book b) {
		if (u != null) for (Loan l : loans) if (l.userId == u.id && l.bookId == b.id && l.active()) return l;
		return null;
	}

	public int members(Library l) {
		int n = 0;
		for (User u : users.values()) if (u.libraries.contains(l.id)) n++;
		return n;
	}

	public byte[] file(Book b) {
		return files.computeIfAbsent(b.id + "." + b.ext, k -> Media.book(b.ext, b.title));
	}

	/** the name a loan's file goes by: audio and video come in a .zip, as the app downloads them */
	public String fileName(Book b) {
		return b.id + (b.ext.startsWith("mp") ? ".zip" : "." + b.ext);
	}

	// ---- JSON, with the keys the app's models read

	static String date(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	public JSONObject tokenJson(User u, String token) throws JSONException {
		return new JSONObject().put("access_token", token).put("token_type", "bearer").put("user_id", u.id)
				.put("email", u.email).put("username", u.username).put("name", u.name);
	}

	public JSONObject categoryJson(Category c) throws JSONException {
		JSONArray children = new JSONArray();
		for (Category k : categories.values()) if (k.parent == c.id) children.put(categoryJson(k));
		JSONObject o = new JSONObject().put("id", c.id).put("name", c.name);
		return children.length() > 0 ? o.put("children", children) : o;
	}

	public JSONObject libraryJson(Library l, User u, String base) throws JSONException {
		int books = 0, copies = 0;
		for (Book b : this.books.values()) {
			Integer n = b.copies.get(l.id);
			if (n != null) {
				books++;
				copies += n;
			}
		}
		return new JSONObject()
				.put("Library", new JSONObject().put("id", l.id).put("name", l.name).put("logo", base + "images/library-" + l.id + ".png")
						.put("address", l.address).put("about", l.about).put("category_name", categories.get(l.categoryId).name)
						.put("url_profile", base + "libraries/" + l.id).put("is_member", u != null && u.libraries.contains(l.id))
						.put("is_followed", u != null && follows(u.id, "Library", l.id)))
				.put("Config", new JSONObject().put("Library.MaxDaysBorrow", l.maxDays).put("Library.MaxItemsBorrow", l.maxItems)
						.put("Library.isFree", 1))
				.put("Book", new JSONObject().put("total_books", books))
				.put("Statistic", new JSONObject().put("total_books", books).put("total_copies", copies).put("total_members", members(l))
						.put("total_followers", followers("Library", l.id).size()));
	}

	public JSONObject bookJson(Book b, User u, String base, boolean dls) throws JSONException {
		int copies = 0, borrowed = 0, borrows = 0;
		JSONArray libs = new JSONArray();
		for (Library l : libraries(dls)) {
			Integer n = b.copies.get(l.id);
			if (n == null) continue;
			copies += n;
			borrowed += borrowed(b, l.id);
			libs.put(new JSONObject().put("Library", new JSONObject().put("id", l.id).put("name", l.name)
					.put("logo", base + "images/library-" + l.id + ".png").put("available_copy", n - borrowed(b, l.id))));
		}
		for (Loan l : loans) if (l.bookId == b.id) borrows++;
		JSONObject o = new JSONObject()
				.put("Book", new JSONObject().put("id", b.id).put("title", b.title).put("authors", b.author)
						.put("cover", base + "images/book-" + b.id + ".png").put("cover_origin", base + "images/book-" + b.id + ".png")
						.put("description", b.description).put("isbn", b.isbn).put("extension", b.ext)
						.put("pages", b.ext.equals("pdf") || b.ext.equals("epub") ? 2 : 0).put("price", prices.getOrDefault(b.id, 0))
						.put("published_date", b.published).put("publisher_name", publishers.get(b.publisherId))
						.put("size", String.valueOf(file(b).length)).put("url_profile", base + "books/" + b.id)
						.put("available_copy", copies - borrowed))
				.put("Publisher", new JSONObject().put("name", publishers.get(b.publisherId)))
				.put("Category", categoryJson(categories.get(b.categoryId)))
				.put("Statistic", new JSONObject().put("total_copies", copies).put("borrowed", borrowed).put("total_has_borrow", borrows))
				.put("Library", libs);
		o.getJSONObject("Statistic").put("total_reviews", reviews(b.id).size());
		Loan l = activeLoan(u, b);
		if (l != null)
			o.put("Item", new JSONObject().put("id", l.id).put("user_id", l.userId).put("library_id", l.libraryId).put("type", b.ext)
					.put("key", l.key).put("out", base + "files/" + l.key + "/" + fileName(b)).put("created", date(l.start))
					.put("end", date(l.end)).put("remaining_days", String.valueOf((l.end - System.currentTimeMillis() + DAY - 1) / DAY)));
		return loanKeys(o, b, u, base);
	}
}
