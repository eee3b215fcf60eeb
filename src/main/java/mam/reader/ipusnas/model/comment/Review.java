/*
 * Models a review read from a JSON object. parse fills the id, content, creation time, elapsed
 * time and status from their keys. Type, key and user id are never parsed and can be filled only
 * through their setters. Getters expose the parsed fields, and setters let a caller change id,
 * content, elapsed time and status afterwards.
 */
package mam.reader.ipusnas.model.comment;

import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class Review {
	public static String ID = "id";
	public static String CONTENT = "content";
	public static String CREATED = "created";
	public static String ELAPSED_TIME = "elapsed_time";
	public static String STATUS = "status";

	long id;
	String content;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated() {
		return created;
	}

	public String getElapsedTime() {
		return elapsedTime;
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
	 * Unlike Comment.parse, this also reads elapsed_time from the JSON, so setElapsedTime is only
	 * needed to override it; both time values stay raw strings.
	 */
	public static Review parse(JSONObject json) {
		Review review = new Review();
		review.id = Parse.getLong(json, ID);
		review.content = Parse.getString(json, CONTENT);
		review.created = Parse.getString(json, CREATED);
		review.elapsedTime = Parse.getString(json, ELAPSED_TIME);
		review.status = Parse.getInt(json, STATUS);
		return review;
	}
}
