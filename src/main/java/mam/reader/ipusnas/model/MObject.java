/*
 * A general list entry of kind TYPE_AUTHOR, TYPE_LIBRARY or TYPE_USER. It holds a key, image,
 * name, description and an added flag, and may also hold a backing ELibrary, Profile or
 * AuthorItem. Only type, key, image, name and description go into a Parcel. A copy rebuilt from a
 * Parcel therefore has added false and no backing objects.
 */
package mam.reader.ipusnas.model;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.model.author.AuthorItem;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.model.user.Profile;
import mam.reader.ipusnas.util.ParcelHelper;

public class MObject implements Parcelable{

	
	public static Creator<MObject> CREATOR = new Creator<MObject>() {
		
		@Override
		public MObject[] newArray(int size) {
			return new MObject[size];
		}
		
		@Override
		public MObject createFromParcel(Parcel source) {
			MObject ret = new MObject();
			ret.setType(ParcelHelper.read(source));
			ret.setKey(source.readLong());
			ret.setImage(ParcelHelper.read(source));
			ret.setName(ParcelHelper.read(source));
			ret.setDescription(ParcelHelper.read(source));
			return ret;
		}
	};
	
	public static String TYPE_AUTHOR = "Author";
	public static String TYPE_LIBRARY = "Library";
	public static String TYPE_USER = "User";
	String type;
	long key;
	String image;
	String name;
	String description;
	boolean added;
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public long getKey() {
		return key;
	}
	public void setKey(long key) {
		this.key = key;
	}
	
	public String getImage() {
		return image;
	}
	
	public void setImage(String image) {
		this.image = image;
	}
	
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
	
	/**
	 * Each backing model is set on its own and nothing links it to type, so callers must pick the
	 * getter that matches type.
	 */
	ELibrary elib;
	Profile prof;
	AuthorItem aut;
	public boolean isAdded() {
		return added;
	}
	public void setAdded(boolean added) {
		this.added = added;
	}
	
	public void setELibrary(ELibrary elibrary){
		elib = elibrary;
	}
	
	public void setProfile(Profile profile){
		prof = profile;
	}
	
	public void setAuthorItem(AuthorItem item){
		aut = item;
	}
	
	public ELibrary getELib(){
		return elib;
	}
	
	public Profile getProfile(){
		return prof;
	}
	
	public AuthorItem getAuthorItem(){
		return aut;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay in the same order as CREATOR's reads. The added flag and backing objects are
		// left out.
		ParcelHelper.write(dest, type);
		dest.writeLong(key);
		ParcelHelper.write(dest, image);
		ParcelHelper.write(dest, name);
		ParcelHelper.write(dest, description);
		
	}
	
}
