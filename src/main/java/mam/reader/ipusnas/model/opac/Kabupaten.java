/*
 * Holds one record with a numeric id and a name string (kab). The record is built from a JSON
 * object by parse, and is passed between Android components as a Parcelable whose read order
 * mirrors its write order.
 */
package mam.reader.ipusnas.model.opac;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class Kabupaten implements Parcelable {
	int id;
	String kab;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKab() {
		return kab;
	}

	public void setKab(String kab) {
		this.kab = kab;
	}

	private static String ID_KAB = "id";
	private static String KAB = "kabupaten";

	/**
	 * Reads the "id" and "kabupaten" keys through the Parse helpers and returns a new object
	 * without checking whether either key was present.
	 */
	public static Kabupaten parse(JSONObject jsonObject) {
		Kabupaten kabupaten = new Kabupaten();
		kabupaten.setId(Parse.getInt(jsonObject, ID_KAB));
		kabupaten.setKab(Parse.getString(jsonObject, KAB));

		return kabupaten;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(kab);
	}

	public static Parcelable.Creator<Kabupaten> CREATOR = new Parcelable.Creator<Kabupaten>() {

		@Override
		public Kabupaten createFromParcel(Parcel source) {
			// Reads the int before the name, matching the order writeToParcel writes them;
			// swapping either side would put data in the wrong field.
			Kabupaten k = new Kabupaten();
			k.setId(source.readInt());
			k.setKab(ParcelHelper.read(source));
			return k;
		}

		@Override
		public Kabupaten[] newArray(int size) {
			return new Kabupaten[size];
		}
	};
}
