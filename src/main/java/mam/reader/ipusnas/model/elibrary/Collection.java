/*
 * Represents a collection as an empty marker object: Parse ignores its JSON argument, and the
 * parcel form carries no data.
 */
package mam.reader.ipusnas.model.elibrary;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

// ELibrary only carries the "Collection" object; no caller reads its fields
public class Collection implements Parcelable {

	public static Collection Parse(JSONObject json) {
		return new Collection();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes nothing; this matches createFromParcel, which reads nothing, so any field added later
	 * must be written here and read there in the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static Creator<Collection> CREATOR = new Creator<Collection>() {
		@Override
		public Collection createFromParcel(Parcel source) {
			return new Collection();
		}

		@Override
		public Collection[] newArray(int size) {
			return new Collection[size];
		}
	};
}
