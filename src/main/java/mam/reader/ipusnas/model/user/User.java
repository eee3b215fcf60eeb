/*
 * Models a user profile: identity, contact and badge strings, copy count, balance, and follow
 * state. parse builds it from a JSON object. The Parcelable methods carry every field, including
 * the local added flag, between Android components in one fixed order. Setters let a caller change
 * the id, username, name, avatar, followed and added values after parsing. The address, about,
 * phone, badge, copy count and balance fields have no setters, so they stay as parsed or as
 * unparcelled.
 */
package mam.reader.ipusnas.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class User implements Parcelable {
	public static String ID = "id";
	public static String USERNAME = "username";
	public static String NAME = "name";
	public static String AVATAR = "avatar";
	public static String ADDRESS = "address";
	public static String ABOUT = "about";
	public static String PHONE = "phone";
	public static String BADGE_NAME = "badge_name";
	public static String BADGES_NAME = "badges_name";
	public static String BADGES_ICON = "badges_icon";
	public static String TOTAL_COPY = "total_copy";
	public static String BALANCE = "balance";
	public static String IS_FOLLOWED = "is_followed";

	int id;
	String username;
	String name;
	String avatar;
	String address;
	String about;
	String phone;
	String badgeName;
	/**
	 * badgesName and badgesIcon come from separate keys from badgeName ("badges_name" and
	 * "badges_icon" versus "badge_name").
	 */
	String badgesName;
	String badgesIcon;
	int totalCopy;
	int balance;
	boolean followed;
	/**
	 * added has no JSON key; it starts false after parse and changes only through setAdded or a
	 * parcel.
	 */
	boolean added;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAddress() {
		return address;
	}

	public String getAbout() {
		return about;
	}

	public String getPhone() {
		return phone;
	}

	public String getBadgeName() {
		return badgeName;
	}

	public String getBadgesName() {
		return badgesName;
	}

	public String getBadgesIcon() {
		return badgesIcon;
	}

	public int getTotalCopy() {
		return totalCopy;
	}

	public int getBalance() {
		return balance;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	/**
	 * Every field except added is read from its matching key constant.
	 */
	public static User parse(JSONObject json) {
		User user = new User();
		user.id = Parse.getInt(json, ID);
		user.username = Parse.getString(json, USERNAME);
		user.name = Parse.getString(json, NAME);
		user.avatar = Parse.getString(json, AVATAR);
		user.address = Parse.getString(json, ADDRESS);
		user.about = Parse.getString(json, ABOUT);
		user.phone = Parse.getString(json, PHONE);
		user.badgeName = Parse.getString(json, BADGE_NAME);
		user.badgesName = Parse.getString(json, BADGES_NAME);
		user.badgesIcon = Parse.getString(json, BADGES_ICON);
		user.totalCopy = Parse.getInt(json, TOTAL_COPY);
		user.balance = Parse.getInt(json, BALANCE);
		user.followed = Parse.getBoolean(json, IS_FOLLOWED);
		return user;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel order: id, nine strings from username to badgesIcon, totalCopy, balance, then the
		// two flags. createFromParcel reads in the same sequence, so a new field must be added at
		// the same point in both methods.
		dest.writeInt(id);
		ParcelHelper.write(dest, username);
		ParcelHelper.write(dest, name);
		ParcelHelper.write(dest, avatar);
		ParcelHelper.write(dest, address);
		ParcelHelper.write(dest, about);
		ParcelHelper.write(dest, phone);
		ParcelHelper.write(dest, badgeName);
		ParcelHelper.write(dest, badgesName);
		ParcelHelper.write(dest, badgesIcon);
		dest.writeInt(totalCopy);
		dest.writeInt(balance);
		// The flags go out as ints: 1 for true, 0 for false.
		dest.writeInt(followed ? 1 : 0);
		dest.writeInt(added ? 1 : 0);
	}

	public static Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			User user = new User();
			user.id = source.readInt();
			user.username = ParcelHelper.read(source);
			user.name = ParcelHelper.read(source);
			user.avatar = ParcelHelper.read(source);
			user.address = ParcelHelper.read(source);
			user.about = ParcelHelper.read(source);
			user.phone = ParcelHelper.read(source);
			user.badgeName = ParcelHelper.read(source);
			user.badgesName = ParcelHelper.read(source);
			user.badgesIcon = ParcelHelper.read(source);
			user.totalCopy = source.readInt();
			user.balance = source.readInt();
			// Only 1 reads back as true.
			user.followed = source.readInt() == 1;
			user.added = source.readInt() == 1;
			return user;
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
