/*
 * Describes an entry with a type, an int key, a name, a logo and a URL path, built from JSON by
 * parse and passed between Android components as a Parcelable. compareTo sorts entries by name.
 * writeToParcel and CREATOR handle the five fields in the same order.
 */
package mam.reader.ipusnas.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class Store implements Comparable<Store>, Parcelable {
	/**
	 * LIBRARY and STORE are type values rather than JSON keys, and parse does not read them.
	 */
	public static String LIBRARY = "Library";	
	public static String STORE = "Store";	
	public static String TYPE = "type";
	public static String KEY = "key";
	public static String NAME = "name";
	public static String LOGO = "logo";
	public static String URL_PATH = "url_path";
	
	private String type;
	private int key;
	private String name;
	private String logo;
	private String urlPath;
	
	public Store() {
		
	}
	public Store(String name) {
		setName(name);
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getKey() {
		return key;
	}
	public void setKey(int key) {
		this.key = key;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getUrlPath() {
		return urlPath;
	}
	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}
	
	@Override
	public int compareTo(Store another) {
		return getName().compareTo(another.getName());
	}
	
	public static Store parse(JSONObject o){
		Store response = new Store();
		
		response.setType(Parse.getString(o,TYPE));
		response.setKey(Parse.getInt(o,KEY));
		response.setName(Parse.getString(o,NAME));
		response.setLogo(Parse.getString(o,LOGO));
		response.setUrlPath(Parse.getString(o,URL_PATH));
		
		return response;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		ParcelHelper.write(out, type);
		out.writeInt(key);
		ParcelHelper.write(out, name);
		ParcelHelper.write(out, logo);
		ParcelHelper.write(out, urlPath);
	}
	
	public static Parcelable.Creator<Store> CREATOR = new Parcelable.Creator<Store>() {
		@Override
		public Store[] newArray(int size) {
			return new Store[size];
		}

		@Override
		public Store createFromParcel(Parcel in) {
			Store store = new Store();
			store.setType(in.readString());
			store.setKey(in.readInt());
			store.setName(ParcelHelper.read(in));
			store.setLogo(ParcelHelper.read(in));
			store.setUrlPath(ParcelHelper.read(in));
			return store;
		}
	};
}
