/*
 * Holds the splash-screen content: date, download, image, description and time, all kept as
 * strings. parse reads the five keys by name, and writeToParcel and CREATOR move the same five
 * strings through ParcelHelper in the same order.
 */
package mam.reader.ipusnas.model;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class Splash implements Parcelable {

	/**
	 * Date and time stay as raw strings; nothing here parses or checks them.
	 */
	private String date;	 	
	private String download;
	private String image;
	private String description;
	private String time;
	public static String DATE = "date";
	public static String DOWNLOAD = "download";
	public static String IMAGE = "image";
	public static String DESCRIPTION = "description";
	public static String TIME = "time";

		
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getDownload() {
		return download;
	}
	public void setDownload(String download) {
		this.download = download;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}

	public static Splash parse(JSONObject o){
		Splash ret = new Splash();
		ret.setDate(Parse.getString(o, DATE));
		ret.setDownload(Parse.getString(o, DOWNLOAD));
		ret.setImage(Parse.getString(o, IMAGE));
		ret.setDescription(Parse.getString(o, DESCRIPTION));
		ret.setTime(Parse.getString(o, TIME));
		return ret;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order is date, download, image, description, time. A new field must go in at the same
		// place here and in createFromParcel.
		ParcelHelper.write(dest, date);
		ParcelHelper.write(dest, download);
		ParcelHelper.write(dest, image);
		ParcelHelper.write(dest, description);
		ParcelHelper.write(dest, time);
	}
	
	public static Creator<Splash> CREATOR = new Creator<Splash>() {
		
		@Override
		public Splash[] newArray(int size) {
			return new Splash[size];
		}
		
		@Override
		public Splash createFromParcel(Parcel source) {
			// Each setter consumes the next string, matching the write order above.
			Splash ret = new Splash();
			ret.setDate(ParcelHelper.read(source));
			ret.setDownload(ParcelHelper.read(source));
			ret.setImage(ParcelHelper.read(source));
			ret.setDescription(ParcelHelper.read(source));
			ret.setTime(ParcelHelper.read(source));
			return ret;
		}
	};
	
}
