/*
 * Holds one activity-feed entry read from a JSON object and lets it move between Android
 * components as a Parcelable. parse copies each keyed value through the Parse helpers into a new
 * instance. writeToParcel and CREATOR.createFromParcel must handle the same eleven fields in the
 * same sequence, because a Parcel is read back by position. The string tables name the JSON keys
 * and the values that sender_type and object_type take, and FeedItem compares against those values
 * to choose how to parse the sender and object payloads.
 */
package mam.reader.ipusnas.model.feed;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class Feed implements Parcelable {
    /**
     * JSON key names read by parse, each mapping to the field of the same meaning below.
     */
    public static String ID = "id";
    public static String ACTION_TYPE = "action_type";
    public static String SENDER_TYPE = "sender_type";
    public static String SENDER_KEY = "sender_key";
    public static String OBJECT_TYPE = "object_type";
    public static String OBJECT_KEY = "object_key";
    public static String MESSAGE = "message";
    public static String CREATOR_CODE = "creator_code";
    public static String CREATED = "created";
    public static String MODIFIED = "modified";
    public static String ELAPSED_TIME = "elapsed_time";

    /**
     * Values that may appear in action_type; parse stores the string as received, and nothing in
     * this class checks it against these.
     */
    public static String ACTION_ADD = "ADD";
    public static String ACTION_ADD_COLLECTION = "ADD_COLLECTION";
    public static String ACTION_ADD_DONATIONS = "ADD_DONATIONS";
    public static String ACTION_BROADCAST = "BROADCAST";
    public static String ACTION_FOLLOW_AUTHOR = "FOLLOW_AUTHOR";
    public static String ACTION_FOLLOW_EPUSTAKA = "FOLLOW_LIBRARY";
    public static String ACTION_FOLLOW_USER = "FOLLOW_USER";
    public static String ACTION_JOIN = "JOIN";
    public static String ACTION_NEW_BADGE = "NEW_BADGE";
    public static String ACTION_RECOMMEND = "RECOMMEND";
    public static String ACTION_RELEASE = "RELEASE";
    public static String ACTION_REVIEW = "REVIEW";
    public static String ACTION_STATUS = "STATUS";

    /**
     * Values of sender_type; FeedItem.parse compares them ignoring case to pick the parser for the
     * Sender payload.
     */
    public static String SENDER_USER = "User";
    public static String SENDER_AUTHOR = "Author";
    public static String SENDER_LIBRARY = "Library";
    public static String SENDER_STORE = "Store";

    /**
     * Values of object_type; OBJECT_LIBRARY and SENDER_LIBRARY hold the same text, so they are
     * told apart only by which field is being compared.
     */
    public static String OBJECT_LIBRARY = "Library";
    public static String OBJECT_BADGE = "Badge";
    public static String OBJECT_BOOK = "Book";
    public static String OBJECT_USER = "User";
    public static String OBJECT_REVIEW = "Review";
    public static String OBJECT_AUTHOR = "Author";
    public static String OBJECT_AUTHORS = "Authors";
    public static String OBJECT_STATUS = "Status";
    public static String OBJECT_DONATION = "Donation";

    /**
     * Sender and object keys are longs while id is an int; created, modified and elapsedTime stay
     * as the raw strings from the JSON, with no date parsing here.
     */
    int id;
    String actionType;
    String senderType;
    long senderKey;
    String objectType;
    long objectKey;
    String message;
    String creatorCode;
    String created;
    String modified;
    String elapsedTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public long getSenderKey() {
        return senderKey;
    }

    public void setSenderKey(long senderKey) {
        this.senderKey = senderKey;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public long getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(long objectKey) {
        this.objectKey = objectKey;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatorCode() {
        return creatorCode;
    }

    public void setCreatorCode(String creatorCode) {
        this.creatorCode = creatorCode;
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


    /**
     * Builds a Feed by looking up each key on the given object; what a missing or mistyped key
     * yields is decided by the Parse helpers, not here. The order of the setter calls does not
     * matter because each value is fetched by name.
     */
    public static Feed parse(JSONObject json){
        Feed feed = new Feed();

        feed.setId(Parse.getInt(json, ID));
        feed.setActionType(Parse.getString(json, ACTION_TYPE));
        feed.setCreated(Parse.getString(json, CREATED));
        feed.setCreatorCode(Parse.getString(json, CREATOR_CODE));
        feed.setElapsedTime(Parse.getString(json, ELAPSED_TIME));
        feed.setMessage(Parse.getString(json, MESSAGE));
        feed.setModified(Parse.getString(json, MODIFIED));
        feed.setObjectKey(Parse.getLong(json, OBJECT_KEY));
        feed.setObjectType(Parse.getString(json, OBJECT_TYPE));
        feed.setSenderKey(Parse.getLong(json, SENDER_KEY));
        feed.setSenderType(Parse.getString(json, SENDER_TYPE));

        return feed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, actionType, senderType, senderKey, objectType, objectKey, message,
        // creatorCode, created, modified, elapsedTime. Adding or moving a field here needs the
        // same change in createFromParcel, or every later value is read from the wrong position.
        dest.writeInt(id);
        ParcelHelper.write(dest, actionType);
        ParcelHelper.write(dest, senderType);
        dest.writeLong(senderKey);
        ParcelHelper.write(dest, objectType);
        dest.writeLong(objectKey);
        ParcelHelper.write(dest, message);
        ParcelHelper.write(dest, creatorCode);
        ParcelHelper.write(dest, created);
        ParcelHelper.write(dest, modified);
        ParcelHelper.write(dest, elapsedTime);
    }

    public static Creator<Feed> CREATOR = new Creator<Feed>() {
        @Override
        public Feed createFromParcel(Parcel source) {
            // Reads the fields back in exactly the sequence writeToParcel wrote them, alternating
            // ParcelHelper strings with raw int and long reads.
            Feed feed = new Feed();
            feed.setId(source.readInt());
            feed.setActionType(ParcelHelper.read(source));
            feed.setSenderType(ParcelHelper.read(source));
            feed.setSenderKey(source.readLong());
            feed.setObjectType(ParcelHelper.read(source));
            feed.setObjectKey(source.readLong());
            feed.setMessage(ParcelHelper.read(source));
            feed.setCreatorCode(ParcelHelper.read(source));
            feed.setCreated(ParcelHelper.read(source));
            feed.setModified(ParcelHelper.read(source));
            feed.setElapsedTime(ParcelHelper.read(source));
            return feed;
        }

        @Override
        public Feed[] newArray(int size) {
            return new Feed[size];
        }
    };
}
