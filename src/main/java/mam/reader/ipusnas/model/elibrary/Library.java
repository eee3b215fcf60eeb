/*
 * Models a library profile: id, name, logo, address, about text, category name, profile URL,
 * available copy count, and whether the user is a member and follows it. parse builds an instance
 * from a JSON object. The Parcelable methods write and read the same fields in one fixed order, so
 * an instance can travel between Android components. Only id and the followed flag can be changed
 * after parsing, through their setters.
 */
package mam.reader.ipusnas.model.elibrary;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class Library implements Parcelable {
	public static String ID = "id";
	public static String NAME = "name";
	public static String LOGO = "logo";
	public static String ADDRESS = "address";
	public static String ABOUT = "about";
	public static String CATEGORY_NAME = "category_name";
	public static String URL_PROFILE = "url_profile";
	public static String AVAILABLE_COPY = "available_copy";
	public static String IS_MEMBER = "is_member";
	public static String IS_FOLLOWED = "is_followed";

	int id;
	String name;
	String logo;
	String address;
	String about;
	String categoryName;
	String urlProfile;
	int availableCopy;
	/**
	 * member and followed come from is_member and is_followed; only followed has a setter, so a
	 * follow toggle can update the local copy.
	 */
	boolean member;
	boolean followed;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getAddress() {
		return address;
	}

	public String getAbout() {
		return about;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getUrlProfile() {
		return urlProfile;
	}

	public int getAvailableCopy() {
		return availableCopy;
	}

	public boolean isMember() {
		return member;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	/**
	 * Each field is read by its own key constant, so a JSON key rename means changing only the
	 * constant above.
	 */
	public static Library parse(JSONObject json) {
		Library library = new Library();
		library.id = Parse.getInt(json, ID);
		library.name = Parse.getString(json, NAME);
		library.logo = Parse.getString(json, LOGO);
		library.address = Parse.getString(json, ADDRESS);
		library.about = Parse.getString(json, ABOUT);
		library.categoryName = Parse.getString(json, CATEGORY_NAME);
		library.urlProfile = Parse.getString(json, URL_PROFILE);
		library.availableCopy = Parse.getInt(json, AVAILABLE_COPY);
		library.member = Parse.getBoolean(json, IS_MEMBER);
		library.followed = Parse.getBoolean(json, IS_FOLLOWED);
		return library;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is id, six strings, copy count, then the two flags; createFromParcel must read
		// in exactly this sequence, or values land in the wrong fields.
		dest.writeInt(id);
		ParcelHelper.write(dest, name);
		ParcelHelper.write(dest, logo);
		ParcelHelper.write(dest, address);
		ParcelHelper.write(dest, about);
		ParcelHelper.write(dest, categoryName);
		ParcelHelper.write(dest, urlProfile);
		dest.writeInt(availableCopy);
		// Booleans are written as ints, 1 for true and 0 for false.
		dest.writeInt(member ? 1 : 0);
		dest.writeInt(followed ? 1 : 0);
	}

	public static Creator<Library> CREATOR = new Creator<Library>() {
		@Override
		public Library createFromParcel(Parcel source) {
			Library library = new Library();
			library.id = source.readInt();
			library.name = ParcelHelper.read(source);
			library.logo = ParcelHelper.read(source);
			library.address = ParcelHelper.read(source);
			library.about = ParcelHelper.read(source);
			library.categoryName = ParcelHelper.read(source);
			library.urlProfile = ParcelHelper.read(source);
			library.availableCopy = source.readInt();
			// Only the value 1 reads back as true; any other int gives false.
			library.member = source.readInt() == 1;
			library.followed = source.readInt() == 1;
			return library;
		}

		@Override
		public Library[] newArray(int size) {
			return new Library[size];
		}
	};
}
