/*
 * Author profile data read from JSON by Parse and carried between components as a Parcelable. Id,
 * name, avatar and the followed flag also have setters, so a parsed author can be updated in
 * place, for example after a follow action. The parcel holds the six fields in a fixed order that
 * CREATOR reads back.
 */
package mam.reader.ipusnas.model.author;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class Author implements Parcelable {
	public static String ID = "id";
	public static String NAME = "name";
	public static String AVATAR = "avatar";
	public static String ADDRESS = "address";
	public static String ABOUT = "about";
	/**
	 * This key holds whether the current user follows this author. It is read as a boolean.
	 */
	public static String IS_FOLLOWED = "is_followed";

	long id;
	String name;
	String avatar;
	String address;
	String about;
	boolean followed;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public static Author Parse(JSONObject json) {
		Author author = new Author();
		author.id = Parse.getLong(json, ID);
		author.name = Parse.getString(json, NAME);
		author.avatar = Parse.getString(json, AVATAR);
		author.address = Parse.getString(json, ADDRESS);
		author.about = Parse.getString(json, ABOUT);
		// Followed comes from the server reply. Later changes go through setFollowed.
		author.followed = Parse.getBoolean(json, IS_FOLLOWED);
		return author;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is id, name, avatar, address, about, followed. CREATOR reads in the same
		// order.
		dest.writeLong(id);
		ParcelHelper.write(dest, name);
		ParcelHelper.write(dest, avatar);
		ParcelHelper.write(dest, address);
		ParcelHelper.write(dest, about);
		// The boolean is stored as an int, 1 for true and 0 for false.
		dest.writeInt(followed ? 1 : 0);
	}

	public static Creator<Author> CREATOR = new Creator<Author>() {
		@Override
		public Author createFromParcel(Parcel source) {
			Author author = new Author();
			author.id = source.readLong();
			author.name = ParcelHelper.read(source);
			author.avatar = ParcelHelper.read(source);
			author.address = ParcelHelper.read(source);
			author.about = ParcelHelper.read(source);
			// Only 1 maps back to true, matching how writeToParcel encodes the flag.
			author.followed = source.readInt() == 1;
			return author;
		}

		@Override
		public Author[] newArray(int size) {
			return new Author[size];
		}
	};
}
