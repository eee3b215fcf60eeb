/*
 * A Parcelable with no fields. parse ignores its JSON, and the parcel writes and reads nothing, so
 * an instance only marks that a catalog was present.
 */
package mam.reader.ipusnas.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

// BookItem only carries the "Catalog" object; no caller reads its fields
public class Catalog implements Parcelable {

	public static Catalog parse(JSONObject json) {
		return new Catalog();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Nothing is written, and createFromParcel reads nothing. The positions of an enclosing
	 * parcel's later fields stay aligned.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static Creator<Catalog> CREATOR = new Creator<Catalog>() {
		@Override
		public Catalog createFromParcel(Parcel source) {
			return new Catalog();
		}

		@Override
		public Catalog[] newArray(int size) {
			return new Catalog[size];
		}
	};
}
