/*
 * Collects, as string constants, the server endpoints and JSON keys that the app's requests use. A
 * few URLs here are already absolute, built from the online or offline host. Most entries are
 * relative paths that callers append to a base URL chosen at runtime. The host strings are read
 * from system properties once, when the class is first initialized, so setting those properties
 * after API has been touched has no effect. The nested RESPONSE class names the fields of the JSON
 * envelope and the status codes that callers compare against meta.code.
 */
package mam.reader.ipusnas.API;

/**
 * Hosts come from system properties (defaults on localhost):
 * ipusnas.online (online API, also search), ipusnas.offline (the library's local server, DLS),
 * ipusnas.verification_pass_code (pass code for VERIFICATION_EMAIL_POST, empty by default).
 * Relative paths are joined as getBaseUrl() + path, so hosts end with "/" and paths don't start with one.
 */
public class API {

	public static final String DOMAIN_ONLINE = System.getProperty("ipusnas.online", "http://localhost:8080/");
	public static final String DOMAIN_OFFLINE = System.getProperty("ipusnas.offline", "http://localhost:8081/");

	// absolute urls
	public static final String CEK_DLS = DOMAIN_OFFLINE + "v2/dls/check";
	/**
	 * Already absolute because it is built from DOMAIN_ONLINE when the class loads; callers must
	 * use it as is and must not prefix getBaseUrl() again, unlike the relative paths further down.
	 */
	public static final String CLIENTS_LATEST_VERSION = DOMAIN_ONLINE + "v2/clients/latest-version";
	public static final String BOOK_ADD_HISTORY_POST = DOMAIN_ONLINE + "v2/books/history/add";
	public static final String MEMO_INDEX_GET = DOMAIN_ONLINE + "v2/memos";
	/**
	 * These search URLs already carry a query string, so any further parameter must be joined with
	 * "&" rather than "?"; for example SEARCH_GLOBAL_CONTENT + "&q=x" keeps type=content in place.
	 */
	public static final String SEARCH_GLOBAL_CONTENT = DOMAIN_ONLINE + "v2/search?type=content";
	public static final String SEARCH_GLOBAL_PEOPLE = DOMAIN_ONLINE + "v2/search?type=people";
	public static final String SEARCH_GLOBAL_LIBRARY = DOMAIN_ONLINE + "v2/search?type=library";
	/**
	 * Same three search types, pointed at the offline host, so a caller picks the online set or
	 * the DLS set instead of swapping a base URL.
	 */
	public static final String DLS_SEARCH_GLOBAL_CONTENT = DOMAIN_OFFLINE + "v2/search?type=content";
	public static final String DLS_SEARCH_GLOBAL_PEOPLE = DOMAIN_OFFLINE + "v2/search?type=people";
	public static final String DLS_SEARCH_GLOBAL_LIBRARY = DOMAIN_OFFLINE + "v2/search?type=library";

	// values
	public static final String OBJECT_BOOK = "Book";
	/**
	 * Object type names used as plain values, not endpoint paths; nothing joins them to a host.
	 */
	public static final String OBJECT_REVIEW = "Review";
	public static final String OBJECT_COMMENT = "Comment";
	public static final String VERIFICATION_CLIENT_ID = "android";
	public static final String VERIFICATION_CONFIRM = "1";
	/**
	 * Like the hosts, this is read once when the class initializes, so the property has to be set
	 * before API is first used.
	 */
	public static final String VERIFICATION_PASS_CODE = System.getProperty("ipusnas.verification_pass_code", "");

	// users
	public static final String SPLASHSCREEN = "v2/splashscreen";
	public static final String USER_LOGIN_BY_EMAIL_POST = "v2/users/login";
	public static final String USER_SIGN_UP_POST = "v2/users/sign-up";
	public static final String USER_LOGIN_BY_FACEBOOK = "v2/users/login-facebook";
	public static final String USER_HAS_MOCO_ACCOUNT_GET = "v2/users/has-account";
	public static final String USER_SYNCHRONIZE_ACCOUNT_POST = "v2/users/synchronize";
	public static final String USER_REFRESH_TOKEN_POST = "v2/users/refresh-token";
	public static final String USER_FORGOT_PASSWORD_POST = "v2/users/forgot-password";
	public static final String USER_RESET_PASSWORD_POST = "v2/users/reset-password";
	public static final String USER_RESEND_VERIFICATION = "v2/users/resend-verification";
	public static final String VERIFICATION_EMAIL_POST = "v2/users/verification-email";
	public static final String TWITTER_LOGIN = "v2/users/twitter/login";
	public static final String TWITTER_CONNECT = "v2/users/twitter/connect";
	public static final String LOGIN_SWITCH = "v2/users/login-switch";
	public static final String USER_PROFILE_GET = "v2/users/profile";
	public static final String USER_EDIT_PROFILE_POST = "v2/users/profile/edit";
	public static final String USER_EDIT_PASSWORD_POST = "v2/users/password/edit";
	public static final String USER_EDIT_AVATAR = "v2/users/avatar/edit";
	public static final String USER_DETAIL_GET = "v2/users/detail";
	public static final String USER_BLOCK = "v2/users/block";
	public static final String USER_UNBLOCK = "v2/users/unblock";
	public static final String SUGGESTED_FRIENDS_GET = "v2/users/suggested";
	public static final String REPORT_REASONS_GET = "v2/reports/reasons";
	public static final String REPORT_ADD_POST = "v2/reports/add";
	public static final String USER_FOLLOWERS_GET = "v2/users/followers";
	public static final String SEND_GIFT_POST = "v2/users/send-gift";
	/**
	 * Following endpoints live under v2/following, not v2/users, unlike the followers list just
	 * above, so the two can't be built from one prefix.
	 */
	public static final String USER_FOLLOWING_GET = "v2/following";
	public static final String USER_FOLLOWING_FOLLOW_POST = "v2/following/follow";
	public static final String USER_FOLLOWING_UNFOLLOW_POST = "v2/following/unfollow";
	public static final String USER_FOLLOWING_HAS_FOLLOW_GET = "v2/following/has-follow";
	public static final String AUTHOR_DETAIL_GET = "v2/authors/detail";
	public static final String AUTHOR_BOOKS_GET = "v2/authors/books";

	// books (those wrapped in changeToV3 are served as v3)
	public static final String BOOKS_ALL = "v2/books/all";
	public static final String BOOKS_FITURED_GET = "v2/books/featured";
	public static final String BOOKS_POPULAR_GET = "v2/books/popular";
	public static final String BOOKS_NEWEST_GET = "v2/books/newest";
	public static final String BOOKS_RECOMMENDED = "v2/books/recommended";
	public static final String BOOKS_FREE_GET = "v2/books/free";
	public static final String BOOKS_CATEGORY_GET = "v2/books/category";
	public static final String BOOKS_LIBRARY_GET = "v2/books/library";
	public static final String BOOKS_DETAIL_GET = "v2/books/detail";
	public static final String BOOKS_RECOMMENDED_SIMILAR = "v2/books/similar";
	public static final String BOOKS_USER_WANT_THIS = "v2/books/users-want";
	public static final String BOOKS_USER_READING_THIS = "v2/books/users-reading";
	public static final String BOOKS_USER_HAS_READ_THIS = "v2/books/users-read";
	public static final String BOOKS_USER_HAS_BORROW_THIS = "v2/books/users-borrowed";
	/**
	 * The _GET or _POST ending is part of the constant's name only; the path itself carries no
	 * method, so the caller's request type decides which one is sent.
	 */
	public static final String BOOK_BORROW_BOOK_POST = "v2/books/borrow";
	public static final String BOOK_BUY_POST = "v2/books/buy";
	public static final String BOOK_RENT_POST = "v2/books/rent";
	public static final String BOOK_DOWNLOAD_FREE_POST = "v2/books/download-free";
	public static final String BOOK_RECOMMEND_POST = "v2/books/recommend";
	public static final String BOOK_SEARCH_GET = "v2/books/search";
	public static final String BOOKS_HAS_BOOK_GET = "v2/books/has-book";
	public static final String BOOKS_BORROW_HISTORIES = "v2/books/borrow-histories";
	public static final String CATEGORIES = "v2/categories";
	public static final String COLLECTION_ALL_GET = "v2/collections";
	public static final String WISHLIST_ADD_POST = "v2/wishlists/add";
	public static final String QUEUE_INDEX = "v2/queues";
	public static final String QUEUE_ADD = "v2/queues/add";
	public static final String QUEUE_DELETE = "v2/queues/delete";
	public static final String QUEUE_USER_WANT_THIS = "v2/queues/users";
	public static final String ITEM_DELETE_CURRENT_POST = "v2/items/delete-current";
	public static final String ITEM_DELETE_HISTORY_POST = "v2/items/delete-history";
	public static final String ITEM_UPDATE_READING_PERCENT = "v2/items/reading-percent";
	public static final String ITEM_USER_READS_GET = "v2/items/user-reads";
	public static final String RATE_GET_GET = "v2/rates";
	public static final String RATE_ADD_POST = "v2/rates/add";
	public static final String REVIEWS_INDEX_GET = "v2/reviews";
	public static final String REVIEW_ADD_POST = "v2/reviews/add";
	public static final String REVIEW_DELETE_POST = "v2/reviews/delete";
	public static final String COMMENTS_INDEX_GET = "v2/comments";
	public static final String COMMEND_ADD_POST = "v2/comments/add";
	public static final String COMMENT_DELETE_POST = "v2/comments/delete";
	public static final String LIKE_ADD_POST = "v2/likes/add";
	public static final String LIKE_CANCEL_POST = "v2/likes/cancel";
	public static final String LIKE_REPORT_POST = "v2/likes/report";
	public static final String LIKES_USERS_GET = "v2/likes/users";

	// libraries
	public static final String LIBRARIES_INDEX = "v2/libraries";
	/**
	 * The only relative path in this class that ends with "/", so callers append a segment
	 * straight onto it: LIBRARIES_SORT + x gives "v2/libraries/sort/" + x.
	 */
	public static final String LIBRARIES_SORT = "v2/libraries/sort/";
	public static final String LIBRARIES_DETAIL = "v2/libraries/detail";
	public static final String LIBRARIES_SEARCH = "v2/libraries/search";
	public static final String LIBRARIES_FOLLOWERS = "v2/libraries/followers";
	public static final String LIBRARY_IS_FREE_GET = "v2/libraries/is-free";
	public static final String LIBRARY_RECOMMENDED_BOOKS_GET = "v2/libraries/recommended-books";
	public static final String LIBRARY_BROWSE_COLLECTIONS_GET = "v2/libraries/collections";
	/**
	 * EpustakaAbout calls both student checks with access_token and library_id query parameters,
	 * and asks is-expired only after is-member has returned true.
	 */
	public static final String STUDENT_IS_MEMBER_GET = "v2/students/is-member";
	public static final String STUDENT_IS_EXPIRED_GET = "v2/students/is-expired";
	public static final String STUDENT_SIGN_UP_POST = "v2/students/sign-up";
	public static final String STUDENT_EXTEND_MEMBERSHIP_POST = "v2/students/extend";

	// feeds, notifications, messages, notes, memos
	public static final String FEED_INDEX_GET = "v2/feeds";
	public static final String FEED_DETAIL = "v2/feeds/detail";
	public static final String NOTIFICATION_INDEX_GET = "v2/notifications";
	public static final String NOTIFICATION_TOTAL_NEW_GET = "v2/notifications/total-new";
	public static final String NOTIFICATION_MARK_READ_POST = "v2/notifications/mark-read";
	public static final String MESSAGE_INDEX_GET = "v2/messages";
	public static final String MESSAGE_CONVERSATION_GET = "v2/messages/conversation";
	public static final String MESSAGE_SEND_POST = "v2/messages/send";
	public static final String MESSAGE_MARK_READ_POST = "v2/messages/mark-read";
	public static final String MESSAGE_HAS_BLOCK = "v2/messages/has-block";
	public static final String MESSAGE_HAS_REPORT = "v2/messages/has-report";
	public static final String MESSAGE_BLOCK_POST = "v2/messages/block";
	public static final String MESSAGE_UNBLOCK_USER_POST = "v2/messages/unblock";
	public static final String MESSAGE_REPORT_POST = "v2/messages/report";
	public static final String NOTE_READ_ALL_GET = "v2/notes";
	public static final String NOTE_ADD_POST = "v2/notes/add";
	public static final String NOTE_EDIT_POST = "v2/notes/edit";
	public static final String NOTE_DELETE_POST = "v2/notes/delete";
	public static final String MEMO_ADD_POST = "v2/memos/add";
	public static final String MEMO_DELETE_POST = "v2/memos/delete";

	// points, payments, donations, opac
	public static final String VOUCHER_READ_ALL_GET = "v2/vouchers";
	public static final String VOUCHER_TOP_UP_BY_CODE = "v2/vouchers/top-up";
	public static final String PURCHASE_HISTORIES_GET = "v2/purchases/histories";
	/**
	 * Only the KlikPay request parameters come from this path; the bank's return reaches the app
	 * through KlikpayActivity's ACTION_KLIKPAY intent, not through any constant here.
	 */
	public static final String KLIPAY_REQUEST_PARAMETERS_POST = "v2/payments/klikpay/parameters";
	public static final String MANDIRI_MATM_POST = "v2/payments/mandiri";
	public static final String DONATIONS_BOX_INDEX = "v2/donations/box";
	public static final String DONATIONS_BOX_SAVE = "v2/donations/box/save";
	public static final String DONATIONS_BOX_EDIT = "v2/donations/box/edit";
	public static final String DONATIONS_BOX_DELETE = "v2/donations/box/delete";
	public static final String DONATIONS_SUMMARY = "v2/donations/summary";
	public static final String DONATIONS_SAVE = "v2/donations/save";
	public static final String DONATIONS_CONFIRMATION = "v2/donations/confirmation";
	public static final String DONATIONS_DETAIL = "v2/donations/detail";
	public static final String DONATIONS_BANK_LIST = "v2/donations/banks";
	public static final String DONATIONS_UNVERIFIED_DONATIONS = "v2/donations/unverified";
	public static final String DONATIONS_UPLOAD_CONFIRMATION = "v2/donations/upload-confirmation";
	public static final String DONATIONS_DONATOR_LIST = "v2/donations/donators";
	public static final String DONATIONS_USER_DONATION_LIST = "v2/donations/user-books";
	public static final String PERSONAL_PROFILE_PROVINSI = "v2/opac/provinsi";
	public static final String PERSONAL_PROFILE_KABUPATEN = "v2/opac/kabupaten";

	/**
	 * Keys of the JSON reply envelope. Callers read meta, compare its code with SUCCESS and only
	 * then read data, as EpustakaAbout.getBoolean does.
	 */
	public static class RESPONSE {
		public static final String META = "meta";
		public static final String CODE = "code";
		public static final String DATA = "data";
		public static final String ERROR_MESSAGE = "error_message";
		public static final String CONFIRM = "confirm";
		/**
		 * Paging field names that list replies carry next to data, read with the same string keys.
		 */
		public static final String CURRENT_PAGE = "current_page";
		public static final String CURRENT_PAGE_RESULT = "current_page_result";
		public static final String OFFSET = "offset";
		public static final String LIMIT = "limit";
		public static final String TOTAL_RESULT = "total_result";
		/**
		 * These are compared with the integer at meta.code inside the body, which callers check
		 * even when the HTTP request itself has already succeeded.
		 */
		public static final int SUCCESS = 200;
		public static final int BAD_REQUEST = 400;
		public static final int DATA_NOT_FOUND = 404;
	}
}
