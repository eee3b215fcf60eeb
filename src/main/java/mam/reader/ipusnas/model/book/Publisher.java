/*
 * A publisher's name, read from a JSON object and carried through a Parcel.
 */
package mam.reader.ipusnas.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class Publisher implements Parcelable {
	public static String NAME = "name";

	String name;

	public String getName() {
		return name;
	}

	/**
	 * Only the "name" key is read.
	 */
	public static Publisher parse(JSONObject json) {
		Publisher publisher = new Publisher();
		publisher.name = Parse.getString(json, NAME);
		return publisher;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Name is the only field, so createFromParcel reads back exactly this one value.
		ParcelHelper.write(dest, name);
	}

	public static Creator<Publisher> CREATOR = new Creator<Publisher>() {
		@Override
		public Publisher createFromParcel(Parcel source) {
			Publisher publisher = new Publisher();
			publisher.name = ParcelHelper.read(source);
			return publisher;
		}

		@Override
		public Publisher[] newArray(int size) {
			return new Publisher[size];
		}
	};
}
