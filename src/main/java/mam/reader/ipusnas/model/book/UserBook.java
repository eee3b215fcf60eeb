/*
 * Holds one flag read from the JSON key "has_item" and carries it between Android components as a
 * Parcelable. Parse builds it from a server response, and CREATOR rebuilds it from what
 * writeToParcel wrote.
 */
package mam.reader.ipusnas.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBook implements Parcelable{
	
	public static String HAS_ITEM = "has_item";
	
	boolean hasItem;

	public UserBook() {
	}
	
	public UserBook(boolean hasItem) {
		super();
		this.hasItem = hasItem;
	}

	public boolean isHasItem() {
		return hasItem;
	}

	public void setHasItem(boolean hasItem) {
		this.hasItem = hasItem;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flag is written as an int, 1 or 0, and createFromParcel maps only 1 back to true.
		dest.writeInt(hasItem ? 1 : 0);
	}
	
	public static Parcelable.Creator<UserBook> CREATOR = new Parcelable.Creator<UserBook>() {

		@Override
		public UserBook createFromParcel(Parcel source) {
			return new UserBook(source.readInt() == 1 ? true : false);
		}

		@Override
		public UserBook[] newArray(int size) {
			return new UserBook[size];
		}
	};
	
	public static UserBook Parse(JSONObject response) {
		UserBook userBook = new UserBook();
		
		try {
			// If the key is missing or not a boolean, the exception is only printed and the flag
			// keeps its default false.
			userBook.setHasItem(response.getBoolean(HAS_ITEM));
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
		return userBook;
	}
}
