/*
 * Models one wishlist entry with six fields. parse fills it from a JSON object, CREATOR fills it
 * from a Parcel, and writeToParcel writes it back out. The parcel has no field tags, so
 * writeToParcel and createFromParcel depend on the same order: created, id, key, modified, type,
 * userId.
 */
package mam.reader.ipusnas.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class Wishlist implements Parcelable {
	
	public static String CREATED = "created";
	public static String ID = "id";
	public static String KEY = "key";
	public static String MODIFIED = "modified";
	public static String TYPE = "type";
	public static String USER_ID = "user_id";
	
	private String created;
	
	private long id;
	
	private String key;
	
	private String modified;
	
	private String type;
	
	private int userId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}
	
	/**
	 * Each field is fetched through the Parse helper by its key constant. Nothing here checks for
	 * absent keys, so that helper decides what a missing key yields.
	 */
	public static Wishlist parse(JSONObject object) {
		Wishlist wishlist = new Wishlist();
		
		wishlist.setCreated(Parse.getString(object, CREATED));
		wishlist.setId(Parse.getLong(object, ID));
		wishlist.setKey(Parse.getString(object, KEY));
		wishlist.setModified(Parse.getString(object, MODIFIED));
		wishlist.setType(Parse.getString(object, TYPE));
		wishlist.setUserId(Parse.getInt(object, USER_ID));
		
		return wishlist;
	}
	
	public static Creator<Wishlist> CREATOR = new Creator<Wishlist>() {
		
		@Override
		public Wishlist[] newArray(int size) {
			return new Wishlist[size];
		}
		
		@Override
		public Wishlist createFromParcel(Parcel source) {
			// Reads must follow writeToParcel's order exactly. Swapping two string reads would
			// silently put, say, the key value into created, and moving a numeric read shifts
			// every later field.
			Wishlist item = new Wishlist();
			item.setCreated(ParcelHelper.read(source));
			item.setId((long)source.readLong());
			item.setKey(ParcelHelper.read(source));
			item.setModified(ParcelHelper.read(source));
			item.setType(ParcelHelper.read(source));
			item.setUserId((int)source.readInt());
			
			return item;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the contract with createFromParcel, so a new field must go at the same
		// position in both.
		ParcelHelper.write(dest, created);
		dest.writeLong(id);
		ParcelHelper.write(dest, key);
		ParcelHelper.write(dest, modified);
		ParcelHelper.write(dest, type);
		dest.writeInt(userId);
	}

}
