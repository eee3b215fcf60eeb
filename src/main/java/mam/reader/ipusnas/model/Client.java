/*
 * Describes a client entry with name, description, type, integer key, main URI and logo. It is
 * built from JSON by parseClient and moved between components as a Parcelable. The string fields
 * go through ParcelHelper, and the int key is written directly, in one fixed order that reading
 * must follow.
 */
package mam.reader.ipusnas.model;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Client implements Parcelable {

	private String name;
	private String description;
	private String type;
	private int key;
	private String mainUri;
	private String logo;
	
	public static String NAME = "name";
	public static String DESCRIPTION = "description";
	public static String TYPE = "type";
	public static String KEY = "key";
	public static String MAIN_URI = "main_uri";
	public static String LOGO = "logo";
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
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
	public String getMainUri() {
		return mainUri;
	}
	public void setMainUri(String mainUri) {
		this.mainUri = mainUri;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	
	/**
	 * Only keys present in the JSON are copied, so absent ones leave the defaults: null strings
	 * and key 0. KEY is read with optInt, which gives 0 instead of throwing when the value is not
	 * a number. If a getString throws, the catch returns the Client with just the fields set
	 * before it.
	 */
	public static Client parseClient(JSONObject j) {
		Client ret = new Client();
		try{
			if(j.has(NAME))
				ret.setName(j.getString(NAME));
			if(j.has(DESCRIPTION))
				ret.setDescription(j.getString(DESCRIPTION));
			if(j.has(TYPE))
				ret.setType(j.getString(TYPE));
			if(j.has(KEY))
				ret.setKey(j.optInt(KEY));
			if(j.has(MAIN_URI))
				ret.setMainUri(j.getString(MAIN_URI));
			if(j.has(LOGO))
				ret.setLogo(j.getString(LOGO));
		}catch (JSONException e) {
			
		}
		return ret;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order is name, description, type, key, mainUri, logo; createFromParcel reads in exactly
		// this sequence.
		ParcelHelper.write(dest, name);
		ParcelHelper.write(dest, description);
		ParcelHelper.write(dest, type);
		dest.writeInt(key);
		ParcelHelper.write(dest, mainUri);
		ParcelHelper.write(dest, logo);
		
	}
	
	public static Creator<Client> CREATOR = new Creator<Client>() {
		
		@Override
		public Client[] newArray(int size) {
			return new Client[size];
		}
		
		@Override
		public Client createFromParcel(Parcel source) {
			// Reads must follow writeToParcel's order, or values land in the wrong fields.
			Client ret = new Client();
			ret.setName(ParcelHelper.read(source));
			ret.setDescription(ParcelHelper.read(source));
			ret.setType(ParcelHelper.read(source));
			ret.setKey(source.readInt());
			ret.setMainUri(ParcelHelper.read(source));
			ret.setLogo(ParcelHelper.read(source));
			return ret;
		}
	};
	
}
