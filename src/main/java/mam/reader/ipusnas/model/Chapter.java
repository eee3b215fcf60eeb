/*
 * A chapter's index and title, carried through a Parcel by writeToParcel and CREATOR.
 */
package mam.reader.ipusnas.model;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;

public class Chapter implements Parcelable {
	int index;
	String title;

	public Chapter(int index, String title) {
		this.index = index;
		this.title = title;
	}

	public int getIndex() {
		return index;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The index and then the title are written; createFromParcel reads them in that same
		// order.
		dest.writeInt(index);
		ParcelHelper.write(dest, title);
	}

	public static Creator<Chapter> CREATOR = new Creator<Chapter>() {
		@Override
		public Chapter createFromParcel(Parcel source) {
			// Constructor arguments are evaluated left to right, so readInt runs before the title
			// is read, matching the write order.
			return new Chapter(source.readInt(), ParcelHelper.read(source));
		}

		@Override
		public Chapter[] newArray(int size) {
			return new Chapter[size];
		}
	};
}
