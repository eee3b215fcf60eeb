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

	// ---- accounts (issue 8)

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


	// ---- catalogue (issue 9)
	/** "<user id>:<library id>": when a membership ends (absent: it doesn't) */
	public final Map<String, Long> memberUntil = new HashMap<>();

	public boolean expired(User u, int libraryId) {
		Long end = memberUntil.get(u.id + ":" + libraryId);
		return end != null && end < System.currentTimeMillis();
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

	// ---- loans (issue 10)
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
	/** "<user id>:<library id>": when the membership ends (no entry: it does not end) */
	public final Map<String, Long> memberUntil = new HashMap<>();
	/** library id: the password that joins it or extends a membership */
	public final Map<Integer, String> joinPasswords = new HashMap<>();
	/** book id: donator's user id and the copies given */
	public final Map<Integer, Map<Integer, Integer>> donators = new HashMap<>();
	/** loans taken off their user's borrow history */
	public final Set<Integer> historyDeleted = new TreeSet<>();
	/** user ids a verification e-mail went to */
	public final List<Integer> verificationMails = new ArrayList<>();
	public static final String[] REPORT_REASONS = { "Konten tidak pantas", "Melanggar hak cipta", "Spam atau penipuan", "Lainnya" };

	public boolean memberExpired(User u, int libraryId) {
		Long end = memberUntil.get(u.id + ":" + libraryId);
		return end != null && end < System.currentTimeMillis();
	}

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
				.put("key", l.key).put("out", base + "files/" + l.key + "/" + b.id + "." + b.ext).put("created", date(l.start))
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


	// ---- reading (issue 11)


	// ---- social (issue 12)


	// ---- people (issue 13)

	/** an author: the key of its page, follows (recipient_type Author) and comments is its id, the id in a book's "Authors" */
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
	public final Set<String> blocks = new HashSet<>(), reports = new HashSet<>();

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
		for (Author a : authors.values()) if (b.author != null && b.author.contains(a.name)) ret.add(a);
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

	public JSONObject personJson(User u, String base) throws JSONException {
		return new JSONObject().put("id", u.id).put("username", u.username).put("name", u.name).put("avatar", base + "images/user-" + u.id + ".png")
				.put("about", u.name + " membaca di iPusnas.").put("badge_name", badgeOf(u));
	}

	/** a badge by the number of loans */
	public String badgeOf(User u) {
		int n = 0;
		for (Loan l : loans) if (l.userId == u.id) n++;
		return n >= 5 ? "Kutu Buku" : n > 0 ? "Pembaca" : "Pendatang";
	}

	public JSONObject authorJson(Author a, String base) throws JSONException {
		return new JSONObject().put("id", a.id).put("name", a.name).put("avatar", base + "images/author-" + a.id + ".png").put("about", a.about);
	}

	public JSONArray authorsJson(Book b, String base) throws JSONException {
		JSONArray a = new JSONArray();
		for (Author x : authorsOf(b)) a.put(authorJson(x, base));
		return a;
	}

	public JSONObject messageJson(Message m, String base) throws JSONException {
		return new JSONObject()
				.put("Message", new JSONObject().put("id", m.id).put("message", m.text).put("sender_id", m.senderId).put("recipient_id", m.recipientId)
						.put("created", m.time).put("is_read", m.read))
				.put("Sender", personJson(users.get(m.senderId), base)).put("Recipient", personJson(users.get(m.recipientId), base));
	}


	// ---- donations (issue 14)


	// ---- points (issue 15)


	// ---- DLS (issue 16)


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
		// seeds: accounts (issue 8)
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

		// seeds: catalogue (issue 9)

		// seeds: loans (issue 10)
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

		// seeds: reading (issue 11)

		// seeds: social (issue 12)

		// seeds: people (issue 13)
		for (Book b : books.values()) author(b.id, b.author, b.author + " menulis " + b.title + ".");
		message(2, 1, "Halo Rina, sudah baca Hikayat Negeri Awan?");
		message(1, 2, "Belum, Budi. Bagus?");
		Message dm = message(2, 1, "Bagus sekali, coba pinjam.");
		notify(1, 2, "NEW_FOLLOWER", 2, "mulai mengikuti Anda");
		notify(1, 2, "DM", dm.id, "mengirim pesan kepada Anda");
		notify(1, 2, "RECOMMEND", 2, "merekomendasikan buku ini untuk Anda");
		notify(1, 1, "BORROW", 1, "Anda meminjam Mengenal Tata Surya");
		notify(1, 2, "LIKE_FEED", act(1, "BORROW", 1, "meminjam Mengenal Tata Surya").id, "menyukai aktivitas Anda");
		notify(1, 3, "QUEUE", 5, "Giliran Anda meminjam Seni dan Budaya Sunda");

		// seeds: donations (issue 14)

		// seeds: points (issue 15)

		// seeds: DLS (issue 16)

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
						.put("pages", b.ext.equals("pdf") || b.ext.equals("epub") ? 2 : 0).put("price", 0)
						.put("published_date", b.published).put("publisher_name", publishers.get(b.publisherId))
						.put("size", String.valueOf(file(b).length)).put("url_profile", base + "books/" + b.id)
						.put("available_copy", copies - borrowed))
				.put("Publisher", new JSONObject().put("name", publishers.get(b.publisherId)))
				.put("Category", categoryJson(categories.get(b.categoryId)))
				.put("Statistic", new JSONObject().put("total_copies", copies).put("borrowed", borrowed).put("total_has_borrow", borrows))
				.put("Library", libs).put("Authors", authorsJson(b, base));
		Loan l = activeLoan(u, b);
		if (l != null)
			o.put("Item", new JSONObject().put("id", l.id).put("user_id", l.userId).put("library_id", l.libraryId).put("type", b.ext)
					.put("key", l.key).put("out", base + "files/" + l.key + "/" + b.id + "." + b.ext).put("created", date(l.start))
					.put("end", date(l.end)).put("remaining_days", String.valueOf((l.end - System.currentTimeMillis() + DAY - 1) / DAY)));
		return loanKeys(o, b, u, base);
	}
}
