/*
 * Holds one record with a numeric id and a name string (prov). The record is built from a JSON
 * object by parse, and is passed between Android components as a Parcelable whose read order
 * mirrors its write order.
 */
package mam.reader.ipusnas.model.opac;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class Provinsi implements Parcelable {
	int id;
	String prov;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProv() {
		return prov;
	}

	public void setProv(String prov) {
		this.prov = prov;
	}

	private static String ID_PROV = "id";
	private static String PROV = "provinsi";

	/**
	 * Reads the "id" and "provinsi" keys through the Parse helpers and returns a new object
	 * without checking whether either key was present.
	 */
	public static Provinsi parse(JSONObject jsonObject) {
		Provinsi provinsi = new Provinsi();
		provinsi.setId(Parse.getInt(jsonObject, ID_PROV));
		provinsi.setProv(Parse.getString(jsonObject, PROV));

		return provinsi;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(prov);
	}

	public static Parcelable.Creator<Provinsi> CREATOR = new Parcelable.Creator<Provinsi>() {

		@Override
		public Provinsi createFromParcel(Parcel source) {
			// Reads the int before the name, matching the order writeToParcel writes them;
			// swapping either side would put data in the wrong field.
			Provinsi p = new Provinsi();
			p.setId(source.readInt());
			p.setProv(ParcelHelper.read(source));
			return p;
		}

		@Override
		public Provinsi[] newArray(int size) {
			return new Provinsi[size];
		}
	};
}
