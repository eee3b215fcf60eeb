/*
 * A note built from a JSON object by Parse and passed between components as a Parcelable. Parse
 * fills every field except date, which has no JSON key and is set only through setDate. The parcel
 * carries all eight fields, date included, in a fixed order that CREATOR reads back.
 */
package mam.reader.ipusnas.model;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class Note implements Parcelable {
	public static String ID = "id";
	public static String TITLE = "title";
	/**
	 * The note's body text comes from the "note" key, not "content".
	 */
	public static String CONTENT = "note";
	public static String USER_ID = "user_id";
	public static String CREATED = "created";
	public static String MODIFIED = "modified";
	public static String ELAPSED_TIME = "elapsed_time";

	long id;
	String title;
	String content;
	long userId;
	String created;
	String modified;
	String elapsedTime;
	/**
	 * Not read from JSON; it stays 0 after Parse until setDate is called.
	 */
	long date;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public String getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(String elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * The capitalised name clashes with the Parse utility class. Inside this body, Parse still
	 * refers to that class through the static calls.
	 */
	public static Note Parse(JSONObject json) {
		Note note = new Note();
		note.id = Parse.getLong(json, ID);
		note.title = Parse.getString(json, TITLE);
		note.content = Parse.getString(json, CONTENT);
		note.userId = Parse.getLong(json, USER_ID);
		note.created = Parse.getString(json, CREATED);
		note.modified = Parse.getString(json, MODIFIED);
		note.elapsedTime = Parse.getString(json, ELAPSED_TIME);
		return note;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is id, title, content, userId, created, modified, elapsedTime, date.
		// createFromParcel must read in exactly this order, since a Parcel has no field names.
		dest.writeLong(id);
		ParcelHelper.write(dest, title);
		ParcelHelper.write(dest, content);
		dest.writeLong(userId);
		ParcelHelper.write(dest, created);
		ParcelHelper.write(dest, modified);
		ParcelHelper.write(dest, elapsedTime);
		dest.writeLong(date);
	}

	public static Creator<Note> CREATOR = new Creator<Note>() {
		@Override
		public Note createFromParcel(Parcel source) {
			Note note = new Note();
			note.id = source.readLong();
			note.title = ParcelHelper.read(source);
			note.content = ParcelHelper.read(source);
			note.userId = source.readLong();
			note.created = ParcelHelper.read(source);
			note.modified = ParcelHelper.read(source);
			note.elapsedTime = ParcelHelper.read(source);
			// Date is read last, matching its place at the end of writeToParcel.
			note.date = source.readLong();
			return note;
		}

		@Override
		public Note[] newArray(int size) {
			return new Note[size];
		}
	};
}
