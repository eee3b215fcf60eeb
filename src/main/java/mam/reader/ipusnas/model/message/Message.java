/*
 * Models a chat message. parse reads id, text, sender id, creation time and read flag from a JSON
 * object. Recipient id and elapsed time are never parsed; they can be filled only through
 * setRecipiendId and setElapsedTime, and no getter returns either. Setters let a caller change id,
 * text, sender and read state after parsing.
 */
package mam.reader.ipusnas.model.message;

import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class Message {
	public static String ID = "id";
	public static String MESSAGE = "message";
	public static String SENDER_ID = "sender_id";
	public static String CREATED = "created";
	public static String IS_READ = "is_read";

	long id;
	String message;
	long senderId;
	long recipientId;
	/**
	 * Unlike the string creation times in Comment and Review, created is a long here; nothing in
	 * this class converts it to a date.
	 */
	long created;
	String elapsedTime;
	boolean read;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getSenderId() {
		return senderId;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public void setRecipiendId(long recipientId) {
		this.recipientId = recipientId;
	}

	public long getCreated() {
		return created;
	}

	public void setElapsedTime(String elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public static Message parse(JSONObject json) {
		Message message = new Message();
		message.id = Parse.getLong(json, ID);
		message.message = Parse.getString(json, MESSAGE);
		message.senderId = Parse.getLong(json, SENDER_ID);
		message.created = Parse.getLong(json, CREATED);
		// The read flag comes from is_read, and setRead can change it locally later.
		message.read = Parse.getBoolean(json, IS_READ);
		return message;
	}
}
