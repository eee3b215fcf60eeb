/*
 * Represents a donation payment method with an int id and a name. It is built from JSON by Parse
 * and can be passed between Android components as a Parcelable. The parcel holds id and then name.
 */
package mam.reader.ipusnas.model.donation;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class DonationPaymentMethod implements Parcelable {
	public static String ID = "id";
	public static String NAME = "name";

	int id;
	String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public static DonationPaymentMethod Parse(JSONObject json) {
		DonationPaymentMethod method = new DonationPaymentMethod();
		method.id = Parse.getInt(json, ID);
		method.name = Parse.getString(json, NAME);
		return method;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes id and then name; createFromParcel reads them in that same order, so a new field
		// must go at the same position in both methods.
		dest.writeInt(id);
		ParcelHelper.write(dest, name);
	}

	public static Creator<DonationPaymentMethod> CREATOR = new Creator<DonationPaymentMethod>() {
		@Override
		public DonationPaymentMethod createFromParcel(Parcel source) {
			DonationPaymentMethod method = new DonationPaymentMethod();
			method.id = source.readInt();
			method.name = ParcelHelper.read(source);
			return method;
		}

		@Override
		public DonationPaymentMethod[] newArray(int size) {
			return new DonationPaymentMethod[size];
		}
	};
}
