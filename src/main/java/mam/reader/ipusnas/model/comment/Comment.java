/*
 * Models a comment read from a JSON object. parse fills the id, text, creation time and status
 * from their keys. Elapsed time, type, key and user id are not parsed; they keep their defaults
 * until their setters are called. Getters expose only id, text, creation time and status.
 */
package mam.reader.ipusnas.model.comment;

import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class Comment {
	public static String ID = "id";
	public static String COMMENT = "comment";
	public static String CREATED = "created";
	public static String STATUS = "status";

	long id;
	String comment;
	String created;
	String elapsedTime;
	int status;
	String type;
	long key;
	long userId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCreated() {
		return created;
	}

	public void setElapsedTime(String elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setKey(long key) {
		this.key = key;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * The creation time is kept as the raw JSON string; nothing here converts or formats it, and
	 * the elapsed time is left for a caller to set.
	 */
	public static Comment parse(JSONObject json) {
		Comment comment = new Comment();
		comment.id = Parse.getLong(json, ID);
		comment.comment = Parse.getString(json, COMMENT);
		comment.created = Parse.getString(json, CREATED);
		comment.status = Parse.getInt(json, STATUS);
		return comment;
	}
}
