/*
 * Saves a Preference's instance state plus one int, value, by chaining to BaseSavedState. The
 * parent state is written or read first and value after it, and the Parcel constructor must keep
 * that order. When built from a superState, value starts at 0.
 */
package mam.reader.ipusnas.model.preference;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public class FontPreference extends Preference.BaseSavedState {
	int value;

	public FontPreference(Parcelable superState){
		super(superState);
	}

	public FontPreference(Parcel source) {
		super(source);
		value = source.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags){
		super.writeToParcel(dest, flags);
		dest.writeInt(value);
	}

	public static Parcelable.Creator<FontPreference> CREATOR = new Parcelable.Creator<FontPreference>() {

		@Override
		public FontPreference createFromParcel(Parcel source) {
			return new FontPreference(source);
		}

		@Override
		public FontPreference[] newArray(int size) {
			return new FontPreference[size];
		}
	};
}
