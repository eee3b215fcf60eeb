/*
 * Carries a sponsor's banner string between Android components as a Parcelable; within this class,
 * banner is assigned only when createFromParcel rebuilds an instance.
 */
package mam.reader.ipusnas.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;

public class Sponsor implements Parcelable {
	String banner;

	public String getBanner() {
		return banner;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelHelper.write(dest, banner);
	}

	public static Creator<Sponsor> CREATOR = new Creator<Sponsor>() {
		@Override
		public Sponsor createFromParcel(Parcel source) {
			Sponsor sponsor = new Sponsor();
			// Reads back the one string that writeToParcel wrote, so the two must change together.
			sponsor.banner = ParcelHelper.read(source);
			return sponsor;
		}

		@Override
		public Sponsor[] newArray(int size) {
			return new Sponsor[size];
		}
	};
}
