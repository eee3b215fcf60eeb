/*
 * A payment option with an int code, a name and an active flag. parse sets only code and name, so
 * active stays false until setActive is called. The Parcel round trip carries all three.
 */
package mam.reader.ipusnas.model;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class PaymentMethod implements Parcelable {

	/**
	 * Kept as a string while code is an int; for example Integer.parseInt("03") gives 3.
	 */
	public static String MANUAL_TRANSFER = "03";
	private int code;
	private String name;
	private boolean active;
	public static String CODE = "code";
	public static String NAME = "name";
	
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public void setActive(boolean x){
		active = x;
	}
	public boolean isActive() {
		return active;
	}
	
	public static PaymentMethod parse(JSONObject j) {
		PaymentMethod ret = new PaymentMethod();
		ret.setCode(Parse.getInt(j, CODE));
		ret.setName(Parse.getString(j, NAME));
		return ret;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		ParcelHelper.write(dest, name);
		// The boolean travels as an int, 1 or 0; on reading, only 1 counts as true.
		dest.writeInt(active?1:0);
		
	}
	
	public static Creator<PaymentMethod> CREATOR = new Creator<PaymentMethod>() {
		
		@Override
		public PaymentMethod[] newArray(int size) {
			return new PaymentMethod[size];
		}
		
		@Override
		public PaymentMethod createFromParcel(Parcel source) {
			// Reads code, name, active, in the same order writeToParcel writes them.
			PaymentMethod ret = new PaymentMethod();
			ret.setCode(source.readInt());
			ret.setName(ParcelHelper.read(source));
			ret.setActive(source.readInt()==1?true:false);
			return ret;
		}
	};
}
