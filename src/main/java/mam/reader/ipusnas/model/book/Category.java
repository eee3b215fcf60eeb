/*
 * A node in a category tree. parse builds it from JSON, recursing into the "children" array, and
 * the Parcelable code writes and rebuilds the tree recursively. The active flag is not in the
 * JSON; it is set only through setActive, and it survives a parcel round trip.
 */
package mam.reader.ipusnas.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Parcelable {
	public static String ID = "id";
	public static String NAME = "name";
	public static String CHILDREN = "children";

	int id;
	String name;
	/**
	 * Not read from JSON; false after parse until setActive is called.
	 */
	boolean active;
	/**
	 * Null when the JSON had no children array. An empty list means the array was present but
	 * empty.
	 */
	ArrayList<Category> childs;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList<Category> getChilds() {
		return childs;
	}

	public static Category parse(JSONObject json) {
		Category category = new Category();
		category.id = Parse.getInt(json, ID);
		category.name = Parse.getString(json, NAME);
		// optJSONArray returns null when the key is missing or is not an array, and the node is
		// then left without a child list.
		JSONArray children = json.optJSONArray(CHILDREN);
		if (children != null) {
			category.childs = new ArrayList<Category>();
			try {
				for (int i = 0; i < children.length(); i++)
					category.childs.add(parse(children.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return category;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		ParcelHelper.write(dest, name);
		dest.writeInt(active ? 1 : 0);
		// writeTypedList writes each child through its own writeToParcel, recursively. A null list
		// is written as a -1 count.
		dest.writeTypedList(childs);
	}

	public static Creator<Category> CREATOR = new Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel source) {
			Category category = new Category();
			category.id = source.readInt();
			category.name = ParcelHelper.read(source);
			category.active = source.readInt() == 1;
			// The -1 count comes back as null, so a leaf without a child list stays null after the
			// round trip. Passing CREATOR rebuilds every child by the same recursive path.
			category.childs = source.createTypedArrayList(CREATOR);
			return category;
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
}
