/*
 * Holds the text and timestamps of a status post, read from JSON by Parse and carried between
 * components as a Parcelable. StatusItem.Parse creates it from the Status object, and StatusItem's
 * parcel code writes and reads it as a nested Parcelable. The field sequence used here must
 * therefore stay the same in writeToParcel and CREATOR.
 */
package mam.reader.ipusnas.model.feed;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class StatusFeed implements Parcelable{
    public static String ID = "id";
    public static String TEXT = "text";
    public static String CREATED = "created";
    public static String MODIFIED = "modified";
    public static String ELAPSED_TIME = "elapsed_time";

    /**
     * created, modified and elapsedTime are the raw strings from the JSON; no date handling
     * happens in this class.
     */
    int id;
    String text;
    String created;
    String modified;
    String elapsedTime;

    public String getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(String elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * Each field is looked up by key, so the call order does not matter; the value for a missing
     * key is whatever the Parse helpers return.
     */
    public static StatusFeed Parse(JSONObject json) {
        StatusFeed statusFeed = new StatusFeed();
        statusFeed.setCreated(Parse.getString(json, CREATED));
        statusFeed.setElapsedTime(Parse.getString(json, ELAPSED_TIME));
        statusFeed.setId(Parse.getInt(json, ID));
        statusFeed.setModified(Parse.getString(json, MODIFIED));
        statusFeed.setText(Parse.getString(json, TEXT));
        return statusFeed;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order here is text, id, modified, elapsedTime, created, which differs from the
        // declaration order; createFromParcel depends on exactly this sequence.
        ParcelHelper.write(dest, text);
        dest.writeInt(id);
        ParcelHelper.write(dest, modified);
        ParcelHelper.write(dest, elapsedTime);
        ParcelHelper.write(dest, created);
    }

    public static Creator<StatusFeed> CREATOR = new Creator<StatusFeed>() {
        @Override
        public StatusFeed createFromParcel(Parcel source) {
            // Mirrors the order in writeToParcel; reordering either side alone would, for example,
            // put the modified string into text.
            StatusFeed statusFeed = new StatusFeed();
            statusFeed.setText(ParcelHelper.read(source));
            statusFeed.setId(source.readInt());
            statusFeed.setModified(ParcelHelper.read(source));
            statusFeed.setElapsedTime(ParcelHelper.read(source));
            statusFeed.setCreated(ParcelHelper.read(source));
            return statusFeed;
        }

        @Override
        public StatusFeed[] newArray(int size) {
            return new StatusFeed[size];
        }
    };
}
