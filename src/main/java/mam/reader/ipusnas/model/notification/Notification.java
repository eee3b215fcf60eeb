/*
 * Holds one notification record parsed from a flat JSON object: who sent it, who receives it, the
 * action and the object it concerns, plus timestamps, read state and an optional feed id. The
 * string constants are the JSON keys that parse reads. The TYPE_ values are action types matched
 * against actionType elsewhere, for instance by NotificationItem.parse. The messageContent field
 * is not filled by parse; a caller sets it afterwards from the related message, review or comment.
 */
package mam.reader.ipusnas.model.notification;

import mam.reader.ipusnas.util.Parse;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification {

	public static String ID = "id";
	public static String SENDER_TYPE = "sender_type";
	public static String SENDER_KEY = "sender_key";
	public static String RECIPIENT_KEY = "recipient_key";
	public static String RECIPIENT_TYPE = "recipient_type";
	public static String ACTION_TYPE = "action_type";
	public static String OBJECT_TYPE = "object_type";
	public static String OBJECT_KEY = "object_key";
	public static String MESSAGE = "message";
	public static String CREATED = "created";
	public static String MODIFIED = "modified";
	public static String ELAPSED_TIME = "elapsed_time";
	public static String IS_READ = "is_read";
	public static String FEED_ID = "feed_id";
	
	/**
	 * Action type values compared with the parsed action_type; NotificationItem compares RECOMMEND
	 * case-sensitively and COMMENT_REVIEW ignoring case.
	 */
	public static String TYPE_NEW_FOLLOWER = "NEW_FOLLOWER";
	public static String TYPE_LIKE_COMMENT = "LIKE_COMMENT";
	public static String TYPE_RECOMMEND = "RECOMMEND";
	public static String TYPE_DM = "DM";
	public static String TYPE_LIKE_REVIEW = "LIKE_REVIEW";
	public static String TYPE_ADD_COLLECTION = "ADD_COLLECTION";
	public static String TYPE_REVIEW_BOOK = "REVIEW";
	public static String TYPE_COMMENT_REVIEW = "COMMENT_REVIEW";
	public static String TYPE_UPDATE_BOOK = "UPDATE_BOOK";
	
	
	/**
	 * The id is read as a long, while feedId below is an int.
	 */
	long id;
	String senderType;
	String senderKey;
	String recipientKey;
	String recipientType;
	String actionType;
	String objectType;
	String objectKey;
	String message;
    int feedId;
	boolean isRead;
	String created;
	String modified;
	String elapsedTime;
	/**
	 * Text shown with the notification, filled from the related object by NotificationItem.parse
	 * rather than from this record's own JSON.
	 */
	String messageContent;
	
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	public String getMessageContent() {
		return messageContent;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getActionType() {
		return actionType;
	}
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	public String getSenderType() {
		return senderType;
	}
	public void setSenderType(String senderType) {
		this.senderType = senderType;
	}
	public String getSenderKey() {
		return senderKey;
	}
	public void setSenderKey(String senderKey) {
		this.senderKey = senderKey;
	}
	public String getRecipientKey() {
		return recipientKey;
	}
	public void setRecipientKey(String recipientKey) {
		this.recipientKey = recipientKey;
	}
	public String getRecipientType() {
		return recipientType;
	}
	public void setRecipientType(String recipientType) {
		this.recipientType = recipientType;
	}
	public String getObjectType() {
		return objectType;
	}
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	public String getObjectKey() {
		return objectKey;
	}
	public void setObjectKey(String objectKey) {
		this.objectKey = objectKey;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getModified() {
		return modified;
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
	public int getFeedId() {
		return feedId;
	}
	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}

	/**
	 * Builds the record field by field through the Parse helpers, one key per setter, so each
	 * field here depends only on its own key.
	 */
	public static Notification parse(JSONObject json){
		Notification item = new Notification();
		
		item.setActionType(Parse.getString(json, ACTION_TYPE));
		item.setCreated(Parse.getString(json, CREATED));
		item.setElapsedTime(Parse.getString(json, ELAPSED_TIME));
		item.setId(Parse.getLong(json, ID));
		item.setMessage(Parse.getString(json, MESSAGE));
		item.setModified(Parse.getString(json, MODIFIED));
		item.setObjectKey(Parse.getString(json, OBJECT_KEY));
		item.setObjectType(Parse.getString(json, OBJECT_TYPE));
		item.setRead(Parse.getBoolean(json, IS_READ));
		item.setRecipientKey(Parse.getString(json, RECIPIENT_KEY));
		item.setRecipientType(Parse.getString(json, RECIPIENT_TYPE));
		item.setSenderKey(Parse.getString(json, SENDER_KEY));
		item.setSenderType(Parse.getString(json, SENDER_TYPE));

        // feed_id is read only when present, and with getInt directly. If it is present but cannot
        // be read as an int, the JSONException is printed and feedId keeps its default of 0.
        if(json.has(FEED_ID)){
            try {
                item.setFeedId(json.getInt(FEED_ID));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		
		return item;
	}
	
	
}
