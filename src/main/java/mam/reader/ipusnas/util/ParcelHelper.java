package mam.reader.ipusnas.util;

import android.os.Parcel;

/** Writes and reads a String, null included; each write pairs with one read in the same order. */
public class ParcelHelper {

	public static void write(Parcel dest, String value) {
		dest.writeString(value);
	}

	public static String read(Parcel in) {
		return in.readString();
	}
}
