/*
 * Holds a voucher's id, price, value, status, creation text and an active flag, filled either from
 * a JSON object or from a Parcel. parse reads the first five through the Parse helper using the
 * key constants, while the Parcel path also carries the active flag. The Parcel constructor and
 * writeToParcel must keep the same field order, or values land in the wrong fields.
 */
package mam.reader.ipusnas.model;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class Voucher implements Parcelable {
	/**
	 * JSON keys read by parse; they are public static and not final, so any code can reassign them
	 * and change what parse looks up.
	 */
	public static String ID = "id";
	public static String PRICE = "price";
	public static String VALUE = "value";
	public static String STATUS = "status";
	public static String CREATED = "created";
    public static Creator<Voucher> CREATOR = new Creator<Voucher>() {
		@Override
		public Voucher[] newArray(int size) {
			return new Voucher[size];
		}
		@Override
		public Voucher createFromParcel(Parcel source) {
			return new Voucher(source);
		}
	};

	private int id;
	private int price;
	private int value;
	private int status;
	
	private String created;
	
	private boolean active;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public boolean isActive() {
		return active;
	}
	
	/**
	 * Must read in exactly the order writeToParcel writes: four ints, the created string through
	 * ParcelHelper, then the active flag.
	 */
	public Voucher(Parcel in) {
		setId(in.readInt());
		setPrice(in.readInt());
		setValue(in.readInt());
		setStatus(in.readInt());
		setCreated(ParcelHelper.read(in));
		// The flag travels as an int: 1 means true, and any other value, such as 0, means false.
		setActive((in.readInt() == 1));
	}
	
	public Voucher() {	}
	
	/**
	 * Sets both price and value to the same amount, so new Voucher(50000) has price 50000 and
	 * value 50000, with id 0 and active false.
	 */
	public Voucher(int amount) {
		setValue(amount);
		setPrice(amount);
	}
	
	/**
	 * Never sets active, so a parsed voucher stays inactive until setActive is called.
	 */
	public static Voucher parse(JSONObject json) {
		Voucher dobj = new Voucher();
		dobj.setId(Parse.getInt(json, ID));
		dobj.setPrice(Parse.getInt(json, PRICE));
		dobj.setValue(Parse.getInt(json, VALUE));
		dobj.setStatus(Parse.getInt(json, STATUS));
		dobj.setCreated(Parse.getString(json, CREATED));
		return dobj;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getId());
		dest.writeInt(getPrice());
		dest.writeInt(getValue());
		dest.writeInt(getStatus());
		// The created string is written through ParcelHelper and read back with ParcelHelper.read,
		// so that pair must stay matched.
		ParcelHelper.write(dest, getCreated());
		dest.writeInt(isActive() ? 1 : 0);
	}
}
