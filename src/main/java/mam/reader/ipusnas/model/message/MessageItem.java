/*
 * Builds a message entry from JSON by handing up to three nested objects, the message, its sender
 * and its recipient, to their own types' parse methods.
 */
package mam.reader.ipusnas.model.message;

import mam.reader.ipusnas.model.user.User;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageItem {

	public static String MESSAGE = "Message";
	public static String SENDER = "Sender";
	public static String RECIPIENT = "Recipient";
	
	Message message;
	User sender;
	User recipient;
	
	public Message getMessage() {
		return message;
	}
	public void setMessage(Message message) {
		this.message = message;
	}
	public User getSender() {
		return sender;
	}
	public void setSender(User sender) {
		this.sender = sender;
	}
	public User getRecipient() {
		return recipient;
	}
	public void setRecipient(User recipient) {
		this.recipient = recipient;
	}

	
	/**
	 * Keys are read in the order Message, Sender, Recipient, and an absent key leaves its field
	 * null. A JSONException is printed and ends parsing, so keys after the failing one stay unset,
	 * and the partial item is still returned.
	 */
	public static MessageItem parse(JSONObject json){
		MessageItem item = new MessageItem();
		try {
			if (json.has(MESSAGE)) item.setMessage(Message.parse(json.getJSONObject(MESSAGE)));
			if (json.has(SENDER)) item.setSender(User.parse(json.getJSONObject(SENDER)));
			if (json.has(RECIPIENT)) item.setRecipient(User.parse(json.getJSONObject(RECIPIENT)));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return item;
	}
	

}
