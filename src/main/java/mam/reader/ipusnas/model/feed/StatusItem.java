/*
 * Combines a status post with its attached pictures. Parse reads the optional Status object into a
 * StatusFeed and each Media entry into a PictureFeed, pairing the entry's Picture with its Link
 * when one exists. writeToParcel and CREATOR store the StatusFeed, then a picture count, then the
 * pictures.
 */
package mam.reader.ipusnas.model.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusItem implements Parcelable {
    public static String STATUS = "Status";
    public static String MEDIA = "Media";

    StatusFeed statusFeed;
    LinkFeed link;
    /**
     * Parse always sets this to a list, which is empty when Media is absent or has no entries.
     */
    ArrayList<PictureFeed> pics;

    public StatusFeed getStatusFeed() {
        return statusFeed;
    }

    public void setStatusFeed(StatusFeed statusFeed) {
        this.statusFeed = statusFeed;
    }

    public ArrayList<PictureFeed> getPics() {
        return pics;
    }

    public void setPics(ArrayList<PictureFeed> pics) {
        this.pics = pics;
    }

    public static StatusItem Parse(JSONObject json) {
        StatusItem statusItem = new StatusItem();

        // Status is optional; without it, statusFeed stays null while pictures are still read.
        if (json.has(STATUS)) {
            try {
                JSONObject statusJson = json.getJSONObject(STATUS);
                statusItem.setStatusFeed(StatusFeed.Parse(statusJson));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ArrayList<PictureFeed> pics = new ArrayList<>();
        if (json.has(MEDIA)) {
            try {
                JSONArray jArrMedia = json.getJSONArray(MEDIA);
                if (jArrMedia.length() > 0) {
                    for (int i = 0; i < jArrMedia.length(); i++) {
                        // Link is optional per entry, and PictureFeed receives null when it is
                        // missing; Picture is required, and a missing Picture throws
                        // JSONException.
                        if (jArrMedia.getJSONObject(i).has("Link")) {
                            pics.add(PictureFeed.Parse(jArrMedia.getJSONObject(i)
                                            .getJSONObject("Picture"),
                                    jArrMedia.getJSONObject(i).getJSONObject("Link")));
                        } else {
                            pics.add(PictureFeed.Parse(jArrMedia.getJSONObject(i)
                                            .getJSONObject("Picture"),
                                    null));

                        }
                    }
                }
            } catch (JSONException e) {
                // A failure on one entry ends the loop, but pictures added before it are kept; a
                // failure at index 2 leaves entries 0 and 1 in the list.
                e.printStackTrace();
            }
        }
        statusItem.setPics(pics);
        return statusItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(statusFeed, 1);
        // createFromParcel uses this count to know how many PictureFeed Parcelables to read back.
        dest.writeInt(pics.size());
        if (pics.size() > 0) {
            for (int i = 0; i < pics.size(); i++) {
                dest.writeParcelable(pics.get(i), 1);
            }
        }
    }

    public static Creator<StatusItem> CREATOR = new Creator<StatusItem>() {
        @Override
        public StatusItem createFromParcel(Parcel source) {
            StatusItem statusItem = new StatusItem();
            // Reads in the same sequence writeToParcel wrote: the StatusFeed, the count, then that
            // many PictureFeed objects.
            statusItem.setStatusFeed((StatusFeed) source.readParcelable(StatusFeed.class.getClassLoader()));
            int length = source.readInt();
            ArrayList<PictureFeed> pics = new ArrayList<>();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    pics.add((PictureFeed) source.readParcelable(PictureFeed.class.getClassLoader()));
                }
            }
            statusItem.setPics(pics);
            return statusItem;
        }

        @Override
        public StatusItem[] newArray(int size) {
            return new StatusItem[size];
        }
    };
}
