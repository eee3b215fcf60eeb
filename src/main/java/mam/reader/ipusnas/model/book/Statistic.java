/*
 * Holds a set of counters and dates identified by an id, type and key, filled from a JSON object
 * and passed between Android components as a Parcelable. parse copies each field from the JSON key
 * named by its constant, using Parse helpers for the ints, the strings and the float rating.
 * has_queue is the one field whose type changes on the way in: a JSON int becomes a boolean, and
 * the parcel code turns it back into 1 or 0. writeToParcel and CREATOR.createFromParcel share a
 * single field order that must stay identical in both.
 */
package mam.reader.ipusnas.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

/**
 * Plain mutable holder. Its fields keep Java defaults (0, 0f, false or null) until parse, the
 * CREATOR or a setter assigns them.
 */
public class Statistic implements Parcelable {
	/**
	 * JSON key names used by parse. A constant's name does not always match its key text:
	 * TOTAL_BORROW maps to total_has_borrow and TOTAL_WISHLIST maps to total_wishlists.
	 */
	public static String ID = "id";
	public static String TYPE = "type";
	public static String KEY = "key";
	public static String HITS = "hits";
	public static String SOLD_ITEMS = "sold_items";
	public static String BORROWED = "borrowed";
	public static String RENT = "rent";
	public static String TOTAL_READS = "total_reads";
	public static String LOGGED_IN = "logged_in";
	public static String STORE_TYPE = "store_type";
	public static String STORE_KEY = "store_key";
	public static String DATE = "date";
	public static String MONTH = "month";
	public static String YEAR = "year";
	public static String STATS_DATE = "stats_date";
	public static String CREATED = "created";
	public static String TOTAL_COMMENTS = "total_comments";
	public static String TOTAL_REVIEWS = "total_reviews";
	/**
	 * The key is plural (total_ratings), but parse stores it in totalRating. It is a count,
	 * separate from the float rating field.
	 */
	public static String TOTAL_RATINGS = "total_ratings";
	public static String RATING = "rating";
	public static String TOTAL_READING = "total_reading";
	public static String TOTAL_HAS_READ = "total_has_read";
	public static String TOTAL_WISHLIST = "total_wishlists";
	public static String TOTAL_BOOKS = "total_books";
	public static String TOTAL_COPIES = "total_copies";
	public static String TOTAL_FOLLOWERS = "total_followers";
	public static String TOTAL_FOLLOWINGS = "total_followings";
	public static String TOTAL_MEMBERS = "total_members";
	public static String TOTAL_WANTS = "total_wants";
	public static String TOTAL_BORROW = "total_has_borrow";
	public static String HAS_QUEUE = "has_queue";
	public static String TOTAL_QUEUES = "total_queues";
	
	private int id;
	private String type;
	private String key;
	private int hits;
	private int soldItems;
	private int borrowed;
	private int rent;
	private int totalReads;
	private int loggedIn;
	private String storeType;
	/**
	 * storeKey is held as a String. parse reads it with Parse.getString, and the parcel code
	 * passes it through ParcelHelper like the other strings.
	 */
	private String storeKey;
	/**
	 * date, month and year are separate ints, each read from its own key. Nothing in this class
	 * checks them against statsDate or against calendar ranges.
	 */
	private int date;
	private int month;
	private int year;
	private String statsDate;
	private String created;
	private int totalComments;
	private int totalReviews;
	private int totalRating;
	/**
	 * rating is the only float field. It travels through writeFloat and readFloat, while every
	 * counter around it uses writeInt and readInt.
	 */
	private float rating;
	private int totalReading;
	private int totalHasRead;
	private int totalWishlist;
	private int totalBooks;
	private int totalCopies;
	private int totalFollowers;
	private int totalFollowings;
	private int totalMembers;
	private int totalWants;
	private int totalBorrow;
	/**
	 * hasQueue is a boolean in memory but an int in both JSON and the parcel, so each boundary
	 * converts it.
	 */
	private boolean hasQueue;
	private int totalQueues;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public int getHits() {
		return hits;
	}
	public void setHits(int hits) {
		this.hits = hits;
	}
	public int getSoldItems() {
		return soldItems;
	}
	public void setSoldItems(int soldItems) {
		this.soldItems = soldItems;
	}
	public int getBorrowed() {
		return borrowed;
	}
	public void setBorrowed(int borrowed) {
		this.borrowed = borrowed;
	}
	public int getRent() {
		return rent;
	}
	public void setRent(int rent) {
		this.rent = rent;
	}
	public int getTotalReads() {
		return totalReads;
	}
	public void setTotalReads(int totalReads) {
		this.totalReads = totalReads;
	}
	public void setTotalRating(int totalRating) {
		this.totalRating = totalRating;
	}
	public int getTotalRating() {
		return totalRating;
	}
	public int getLoggedIn() {
		return loggedIn;
	}
	public void setLoggedIn(int loggedIn) {
		this.loggedIn = loggedIn;
	}
	public String getStoreType() {
		return storeType;
	}
	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}
	public String getStoreKey() {
		return storeKey;
	}
	public void setStoreKey(String storeKey) {
		this.storeKey = storeKey;
	}
	public int getDate() {
		return date;
	}
	public void setDate(int date) {
		this.date = date;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public String getStatsDate() {
		return statsDate;
	}
	public void setStatsDate(String statsDate) {
		this.statsDate = statsDate;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public int getTotalComments() {
		return totalComments;
	}
	public void setTotalComments(int totalComments) {
		this.totalComments = totalComments;
	}
	public int getTotalReviews() {
		return totalReviews;
	}
	public void setTotalReviews(int totalReviews) {
		this.totalReviews = totalReviews;
	}
	public float getRating() {
		return rating;
	}
	public void setRating(float rating) {
		this.rating = rating;
	}
	public int getTotalReading() {
		return totalReading;
	}
	public void setTotalReading(int totalReading) {
		this.totalReading = totalReading;
	}
	public int getTotalHasRead() {
		return totalHasRead;
	}
	public void setTotalHasRead(int totalHasRead) {
		this.totalHasRead = totalHasRead;
	}
	public int getTotalWishlist() {
		return totalWishlist;
	}
	public void setTotalWishlist(int totalWishlist) {
		this.totalWishlist = totalWishlist;
	}
	public int getTotalBooks() {
		return totalBooks;
	}
	public void setTotalBooks(int totalBooks) {
		this.totalBooks = totalBooks;
	}
	public int getTotalCopies() {
		return totalCopies;
	}
	public void setTotalCopies(int totalCopies) {
		this.totalCopies = totalCopies;
	}
	public int getTotalFollowers() {
		return totalFollowers;
	}
	public void setTotalFollowers(int totalFollowers) {
		this.totalFollowers = totalFollowers;
	}
	public int getTotalMembers() {
		return totalMembers;
	}
	public void setTotalMembers(int totalMembers) {
		this.totalMembers = totalMembers;
	}
	public int getTotalWants() {
		return totalWants;
	}
	public void setTotalWants(int totalWants) {
		this.totalWants = totalWants;
	}
	public void setTotalFollowings(int totalFollowings) {
		this.totalFollowings = totalFollowings;
	}
	public int getTotalFollowings() {
		return totalFollowings;
	}
	public int getTotalBorrow() {
		return totalBorrow;
	}
	public void setTotalBorrow(int totalBorrow) {
		this.totalBorrow = totalBorrow;
	}
	public int getTotalQueues() {
		return totalQueues;
	}
	public void setTotalQueues(int totalQueues) {
		this.totalQueues = totalQueues;
	}
	public boolean isHasQueue() {
		return hasQueue;
	}
	public void setHasQueue(boolean hasQueue) {
		this.hasQueue = hasQueue;
	}
	/**
	 * Creates a new Statistic on each call and fills it from o. Each setter reads its own key, so
	 * reordering these calls does not change the result.
	 */
	public static Statistic parse(JSONObject o) {
		Statistic statistic = new Statistic(); 
		
		statistic.setId(Parse.getInt(o, ID));
		statistic.setType(Parse.getString(o, TYPE));
		statistic.setKey(Parse.getString(o, KEY));
		statistic.setHits(Parse.getInt(o, HITS));
		statistic.setSoldItems(Parse.getInt(o, SOLD_ITEMS));
		statistic.setBorrowed(Parse.getInt(o, BORROWED));
		statistic.setRent(Parse.getInt(o, RENT));
		statistic.setTotalReads(Parse.getInt(o, TOTAL_READS));
		statistic.setLoggedIn(Parse.getInt(o, LOGGED_IN));
		statistic.setStoreKey(Parse.getString(o, STORE_KEY));
		statistic.setStoreType(Parse.getString(o, STORE_TYPE));
		statistic.setDate(Parse.getInt(o, DATE));
		statistic.setMonth(Parse.getInt(o, MONTH));
		statistic.setYear(Parse.getInt(o, YEAR));
		statistic.setStatsDate(Parse.getString(o, STATS_DATE));
		statistic.setCreated(Parse.getString(o, CREATED));
		statistic.setTotalComments(Parse.getInt(o, TOTAL_COMMENTS));
		statistic.setTotalReviews(Parse.getInt(o, TOTAL_REVIEWS));
		statistic.setTotalRating(Parse.getInt(o, TOTAL_RATINGS));
		// This is the one value read as a float, so a rating such as 4.5 keeps its fraction. The
		// totals around it are read as ints.
		statistic.setRating(Parse.getFloat(o, RATING));
		statistic.setTotalReading(Parse.getInt(o, TOTAL_READING));
		statistic.setTotalHasRead(Parse.getInt(o, TOTAL_HAS_READ));
		statistic.setTotalWishlist(Parse.getInt(o, TOTAL_WISHLIST));
		statistic.setTotalBooks(Parse.getInt(o, TOTAL_BOOKS));
		statistic.setTotalCopies(Parse.getInt(o, TOTAL_COPIES));
		statistic.setTotalFollowers(Parse.getInt(o, TOTAL_FOLLOWERS));
		statistic.setTotalFollowings(Parse.getInt(o, TOTAL_FOLLOWINGS));
		statistic.setTotalMembers(Parse.getInt(o, TOTAL_MEMBERS));
		statistic.setTotalWants(Parse.getInt(o, TOTAL_WANTS));
		statistic.setTotalBorrow(Parse.getInt(o, TOTAL_BORROW));
		// Only an int of exactly 1 counts as true. For example, has_queue 1 gives true, while 0, 2
		// or -1 all give false.
		statistic.setHasQueue(Parse.getInt(o, HAS_QUEUE) == 1);
		statistic.setTotalQueues(Parse.getInt(o, TOTAL_QUEUES));
		
		return statistic;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		ParcelHelper.write(dest, type);
		ParcelHelper.write(dest, key);
		dest.writeInt(hits);
		dest.writeInt(soldItems);
		dest.writeInt(borrowed);
		dest.writeInt(rent);
		dest.writeInt(totalReads);
		dest.writeInt(loggedIn);
		// storeType is written before storeKey, the reverse of the order parse uses. Only the
		// parcel order has to match the reader.
		ParcelHelper.write(dest, storeType);
		ParcelHelper.write(dest, storeKey);
		dest.writeInt(date);
		dest.writeInt(month);
		dest.writeInt(year);
		ParcelHelper.write(dest, statsDate);
		ParcelHelper.write(dest, created);
		dest.writeInt(totalComments);
		dest.writeInt(totalReviews);
		dest.writeInt(totalRating);
		dest.writeFloat(rating);
		dest.writeInt(totalReading);
		dest.writeInt(totalHasRead);
		dest.writeInt(totalWishlist);
		dest.writeInt(totalBooks);
		dest.writeInt(totalCopies);
		dest.writeInt(totalFollowers);
		dest.writeInt(totalFollowings);
		dest.writeInt(totalMembers);
		dest.writeInt(totalWants);
		dest.writeInt(totalBorrow);
		// The flag is stored as an int, 1 for true and 0 for false, matching the readInt() == 1
		// test in createFromParcel.
		dest.writeInt(hasQueue ? 1 : 0);
		dest.writeInt(totalQueues);
	}
	
	/**
	 * Android finds this static field by name when it rebuilds Statistic objects from a Parcel.
	 * newArray only allocates the array and leaves its entries null.
	 */
	public static Parcelable.Creator<Statistic> CREATOR = new Parcelable.Creator<Statistic>() {
		@Override
		public Statistic[] newArray(int size) {
			return new Statistic[size];
		}

		@Override
		public Statistic createFromParcel(Parcel in) {
			// Each read takes the next value in the stream, so this list must follow writeToParcel
			// exactly, both in order and in type.
			Statistic result = new Statistic();
			result.setId(in.readInt());
			result.setType(ParcelHelper.read(in));
			result.setKey(ParcelHelper.read(in));
			result.setHits(in.readInt());
			result.setSoldItems(in.readInt());
			result.setBorrowed(in.readInt());
			result.setRent(in.readInt());
			result.setTotalReads(in.readInt());
			result.setLoggedIn(in.readInt());
			result.setStoreType(ParcelHelper.read(in));
			result.setStoreKey(ParcelHelper.read(in));
			result.setDate(in.readInt());
			result.setMonth(in.readInt());
			result.setYear(in.readInt());
			result.setStatsDate(ParcelHelper.read(in));
			result.setCreated(ParcelHelper.read(in));
			result.setTotalComments(in.readInt());
			result.setTotalReviews(in.readInt());
			result.setTotalRating(in.readInt());
			result.setRating(in.readFloat());
			result.setTotalReading(in.readInt());
			result.setTotalHasRead(in.readInt());
			result.setTotalWishlist(in.readInt());
			result.setTotalBooks(in.readInt());
			result.setTotalCopies(in.readInt());
			result.setTotalFollowers(in.readInt());
			result.setTotalFollowings(in.readInt());
			result.setTotalMembers(in.readInt());
			result.setTotalWants(in.readInt());
			result.setTotalBorrow(in.readInt());
			// Reverses the 1/0 encoding from writeToParcel. Any other int would read as false.
			result.setHasQueue(in.readInt() == 1);
			result.setTotalQueues(in.readInt());
			return result;
		}
	};

}
