/*
 * Holds one book item record that is built from a JSON object and passed between Android
 * components as a Parcelable. parse reads each field through the Parse helper, using the key
 * constants declared at the top of the class, except library_id, which goes through
 * JSONObject.optInt. writeToParcel and CREATOR.createFromParcel are a pair that must stay in step.
 * Fields are written and read back as a flat sequence with no names, so both lists have to follow
 * one order. String fields are written through ParcelHelper.
 */
package mam.reader.ipusnas.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

/**
 * Mutable bean with only the implicit no-argument constructor. Every field holds Java's default
 * (0, 0f or null) until parse, the CREATOR or a setter fills it.
 */
public class Item implements Parcelable {
	/**
	 * JSON key names read by parse, one constant for each field below. These statics are not
	 * final, so reassigning one changes the key that every later parse call looks up.
	 */
	public static String READ_PERCENTAGE = "read_percentage";
	public static String TYPE = "type";
	public static String KEY = "key";
	public static String ID = "id";
	public static String CREATED = "created";
	public static String MODIFIED = "modified";
	public static String USER_ID = "user_id";
	public static String IS_DOWNLOADED = "is_downloaded";
	public static String HAS_CORPORATE = "has_corporate";
	public static String HAS_LIBRARY = "has_library";

	public static String END = "end";
	public static String OUT = "out";
	public static String PASS = "pass";
	public static String STORE_KEY = "store_key";
	public static String STORE_TYPE = "store_type";
	public static String DOWNLOAD_ID = "download_id";
	public static String ORDER_DETAIL_ID = "order_detail_id";
	public static String ELAPSED_TIME = "elapsed_time";
	public static String SECURITY_VERSION = "security_version";
	public static String REMAINING_DAYS = "remaining_days";
	public static String LIBRARY_ID = "library_id";
	
	
	private int id;
	private float readPercentage;
	private String type;
	private String key;
	private long downloadId;
	private long orderDetailId;
	/**
	 * isDownloaded, hasLibrary and hasCorporate are stored as int, not boolean, and are carried as
	 * int in both JSON and the parcel.
	 */
	private int isDownloaded;
	private int hasLibrary;
	private int hasCorporate;
	private String end;
	private String out;
	private String pass;
	private int storeKey;
	private String storeType;
	private int userId;
	private String created;
	private String modified;
	private String elapsedTime;
	private int securityVersion;
	private String remainingDays;
	private int libraryId;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public float getReadPrecentage() {
		return readPercentage;
	}
	public void setReadPercentage(float readPercentage) {
		this.readPercentage = readPercentage;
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
	public long getDownloadId() {
		return downloadId;
	}
	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}
	public long getOrderDetailId() {
		return orderDetailId;
	}
	public void setOrderDetailId(long orderDetailId) {
		this.orderDetailId = orderDetailId;
	}
	/**
	 * Returns the raw int flag, not a boolean, so callers have to compare it with a number
	 * themselves.
	 */
	public int isDownloaded() {
		return isDownloaded;
	}
	public void setDownloaded(int isDownloaded) {
		this.isDownloaded = isDownloaded;
	}
	public int isHasLibrary() {
		return hasLibrary;
	}
	public void setHasLibrary(int hasLibrary) {
		this.hasLibrary = hasLibrary;
	}
	public int isHasCorporate() {
		return hasCorporate;
	}
	public void setHasCorporate(int hasCorporate) {
		this.hasCorporate = hasCorporate;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public String getOut() {
		return out;
	}
	public void setOut(String out) {
		this.out = out;
	}
	public String getPass() {
		return pass;
	}
	public void setPass(String pass) {
		this.pass = pass;
	}
	public int getStoreKey() {
		return storeKey;
	}
	public void setStoreKey(int storeKey) {
		this.storeKey = storeKey;
	}
	public String getStoreType() {
		return storeType;
	}
	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getModified() {
		return modified;
	}
	public void setModified(String modified) {
		this.modified = modified;
	}

	public String getElapsedTime() {
		return elapsedTime;
	}
	public void setElapsedTime(String elapsedTime) {
		this.elapsedTime = elapsedTime;
	}
	public void setSecurityVersion(int securityVersion) {
		this.securityVersion = securityVersion;
	}
	public int getSecurityVersion() {
		return securityVersion;
	}
	public String getRemainingDays() {
		return remainingDays;
	}
	public void setRemainingDays(String remainingDays) {
		this.remainingDays = remainingDays;
	}
	public int getLibraryId() {
		return libraryId;
	}
	public void setLibraryId(int libraryId) {
		this.libraryId = libraryId;
	}
	
	/**
	 * Builds a fresh Item from one JSON record. Each setter reads its own key, so the order of
	 * these calls has no effect on the result.
	 */
	public static Item parse(JSONObject o) {
		Item item = new Item();

		item.setReadPercentage(Parse.getFloat(o, READ_PERCENTAGE));
		item.setCreated(Parse.getString(o, CREATED));
		item.setDownloaded(Parse.getInt(o, IS_DOWNLOADED));
		item.setDownloadId(Parse.getLong(o, DOWNLOAD_ID));
		item.setEnd(Parse.getString(o, END));
		item.setHasCorporate(Parse.getInt(o, HAS_CORPORATE));
		item.setHasLibrary(Parse.getInt(o, HAS_LIBRARY));
		item.setId(Parse.getInt(o, ID));
		item.setKey(Parse.getString(o, KEY));
		item.setModified(Parse.getString(o, MODIFIED));
		item.setOrderDetailId(Parse.getLong(o, ORDER_DETAIL_ID));
		item.setOut(Parse.getString(o, OUT));
		item.setPass(Parse.getString(o, PASS));
		item.setStoreKey(Parse.getInt(o, STORE_KEY));
		item.setStoreType(Parse.getString(o, STORE_TYPE));
		item.setType(Parse.getString(o, TYPE));
		item.setUserId(Parse.getInt(o, USER_ID));
		item.setElapsedTime(Parse.getString(o, ELAPSED_TIME));
		item.setSecurityVersion(Parse.getInt(o, SECURITY_VERSION));
		item.setRemainingDays(Parse.getString(o, REMAINING_DAYS));
		// optInt yields 0 when library_id is absent or cannot be read as a number, so a record
		// without it ends up with libraryId 0 and does not raise an error.
		item.setLibraryId(o.optInt(LIBRARY_ID));

		return item;
	}

	/**
	 * Returns 0 because the parcel holds only primitives and strings, with no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		ParcelHelper.write(out, type);
		ParcelHelper.write(out, key);
		out.writeFloat(readPercentage);
		out.writeLong(downloadId);
		out.writeLong(orderDetailId);
		out.writeInt(isDownloaded);
		out.writeInt(hasLibrary);
		out.writeInt(hasCorporate);
		ParcelHelper.write(out, end);
		// The field needs this.out because the Parcel parameter is also named out and shadows it.
		// A plain out here would refer to the Parcel.
		ParcelHelper.write(out, this.out);
		ParcelHelper.write(out, pass);
		out.writeInt(storeKey);
		ParcelHelper.write(out, storeType);
		out.writeInt(userId);
		ParcelHelper.write(out, created);
		ParcelHelper.write(out, modified);
		ParcelHelper.write(out, elapsedTime);
		out.writeInt(securityVersion);
		ParcelHelper.write(out, remainingDays);
		out.writeInt(libraryId);
	}
	
	/**
	 * Android looks up this static field by name to rebuild Items from a Parcel, for example when
	 * an Item travels inside an Intent or Bundle.
	 */
	public static Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}

		@Override
		public Item createFromParcel(Parcel in) {
			// Reads in the same sequence that writeToParcel wrote. Each read consumes the next
			// value, so reading a long where an int was written would misalign every field after
			// it.
			Item item = new Item();
			item.setId(in.readInt());
			item.setType(ParcelHelper.read(in));
			item.setKey(ParcelHelper.read(in));
			item.setReadPercentage(in.readFloat());
			item.setDownloadId(in.readLong());
			item.setOrderDetailId(in.readLong());
			item.setDownloaded(in.readInt());
			item.setHasLibrary(in.readInt());
			item.setHasCorporate(in.readInt());
			item.setEnd(ParcelHelper.read(in));
			item.setOut(ParcelHelper.read(in));
			item.setPass(ParcelHelper.read(in));
			item.setStoreKey(in.readInt());
			item.setStoreType(ParcelHelper.read(in));
			item.setUserId(in.readInt());
			item.setCreated(ParcelHelper.read(in));
			item.setModified(ParcelHelper.read(in));
			item.setElapsedTime(ParcelHelper.read(in));
			item.setSecurityVersion(in.readInt());
			item.setRemainingDays(in.readString());
			item.setLibraryId(in.readInt());
			return item;
		}
	};

}
