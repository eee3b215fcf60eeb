/*
 * Wraps a notification with the sender and the object it refers to, choosing how to parse each
 * from the notification's sender_type and object_type. Sender and object are held as plain Object,
 * so callers must check their runtime type, which may be Profile, ELibrary, Store, BookItem or
 * MessageItem. For message, review and comment objects the parse also copies their text into the
 * notification's messageContent. Recommendation notifications also carry a list of the other users
 * who received them.
 */
package mam.reader.ipusnas.model.notification;

import java.util.ArrayList;

import mam.reader.ipusnas.model.book.BookItem;
import mam.reader.ipusnas.model.book.Store;
import mam.reader.ipusnas.model.comment.Comment;
import mam.reader.ipusnas.model.comment.Review;
import mam.reader.ipusnas.model.elibrary.ELibrary;
import mam.reader.ipusnas.model.message.MessageItem;
import mam.reader.ipusnas.model.user.Profile;
import mam.reader.ipusnas.model.user.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationItem {

	public static String NOTIFICATION = "Notification";
	public static String SENDER = "Sender";
	public static String OBJECT = "Object";
	public static String OTHER_RECIPIENTS = "OtherRecipients";
	
	Notification notification;
	/**
	 * Left null when sender_type or object_type matches none of the handled names.
	 */
	Object sender;
	Object object;
	
	ArrayList<User> otherRecipients;
	
	public Notification getNotification() {
		return notification;
	}
	public void setNotification(Notification notification) {
		this.notification = notification;
	}
	public Object getSender() {
		return sender;
	}
	public void setSender(Object sender) {
		this.sender = sender;
	}
	public Object getObject() {
		return object;
	}
	public void setObject(Object object) {
		this.object = object;
	}
	
	public static NotificationItem parse(JSONObject json){
		NotificationItem item = new NotificationItem();
		
		// Notification, Sender and Object must all be present as JSON objects. A missing one
		// throws, the exception is printed, and the item is returned with only the fields set so
		// far.
		try {
			Notification notification = Notification.parse(json.getJSONObject(NOTIFICATION));
			// Attached before the rest is parsed so it survives a later failure; setMessageContent
			// below changes this same instance.
			item.setNotification(notification);
			
			String action = notification.getActionType();
			String senderType = notification.getSenderType();
			String objectType = notification.getObjectType();
			
			JSONObject jsonSender = json.getJSONObject(SENDER);
			JSONObject jsonObject = json.getJSONObject(OBJECT);
			
			// Type names compare ignoring case, so "user" and "USER" both select Profile.
			if (senderType.equalsIgnoreCase("User")){
				item.setSender(Profile.parse(jsonSender));
			} else if (senderType.equalsIgnoreCase("Library")){
				item.setSender(ELibrary.Parse(jsonSender));
			} else if (senderType.equalsIgnoreCase("Store")){
				item.setSender(Store.parse(jsonSender.getJSONObject("Store")));
			}
			
			if (objectType.equalsIgnoreCase("User")){
				item.setObject(Profile.parse(jsonObject));
			} else if (objectType.equalsIgnoreCase("Book")){
				item.setObject(BookItem.parse(jsonObject));
			} else if (objectType.equalsIgnoreCase("Message")){
				MessageItem messageItem = MessageItem.parse(jsonObject);
				if (messageItem.getMessage() != null){
					notification.setMessageContent(messageItem.getMessage().getMessage());
				}
				item.setObject(messageItem);
			} else if (objectType.equalsIgnoreCase("Review")){
				// For a review the text comes from the nested Review object, while the stored
				// object is a BookItem parsed from the whole Object JSON.
				Review review = Review.parse(jsonObject.getJSONObject("Review"));
				notification.setMessageContent(review.getContent());
				item.setObject(BookItem.parse(jsonObject));
			} else if (objectType.equalsIgnoreCase("Comment")){
				Comment comment = Comment.parse(jsonObject.getJSONObject("Comment"));
				notification.setMessageContent(comment.getComment());
				// A comment always sets messageContent but sets the object only for COMMENT_REVIEW
				// actions; otherwise the object stays null.
				if (notification.getActionType().equalsIgnoreCase(Notification.TYPE_COMMENT_REVIEW)){
					item.setObject(BookItem.parse(jsonObject));
				}
			} else if (objectType.equalsIgnoreCase("Library")){
				item.setObject(ELibrary.Parse(jsonObject));
			}

            // Recipients are read only for RECOMMEND, matched case-sensitively. Each array element
            // must wrap its user in a User object, and an empty array leaves otherRecipients null.
            if (action.equals((Notification.TYPE_RECOMMEND))){
                JSONArray jOtherRecipients = json.getJSONArray(OTHER_RECIPIENTS);
                if (jOtherRecipients != null && jOtherRecipients.length() > 0){
                    ArrayList<User> listOtherRecipient = new ArrayList<User>();
                    for (int i = 0; i < jOtherRecipients.length(); i++){
                        JSONObject jUser = jOtherRecipients.getJSONObject(i).getJSONObject("User");
                        User otherRecipient = User.parse(jUser);
                        listOtherRecipient.add(otherRecipient);
                    }
                    item.setOtherRecipients(listOtherRecipient);
                }
            }
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return item;
	}

	public ArrayList<User> getOtherRecipients() {
		return otherRecipients;
	}

	public void setOtherRecipients(ArrayList<User> otherRecipients) {
		this.otherRecipients = otherRecipients;
	}
}
