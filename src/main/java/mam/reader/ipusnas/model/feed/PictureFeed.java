/*
 * Describes one picture in a feed: a media string plus an optional link with its own type and URL.
 * Parse combines the picture object and the link object. The Parcelable methods write and read the
 * three strings in a fixed order.
 */
package mam.reader.ipusnas.model.feed;

import android.os.Parcel;
import android.os.Parcelable;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class PictureFeed implements Parcelable {
	public static String MEDIA = "media";
	public static String TYPE = "type";
	public static String URL = "url";
	public static String TYPE_LINK = "link";

	String media;
	String type;
	String url;

	public String getMedia() {
		return media;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	// picture = Media[i].Picture; link = Media[i].Link, null for a plain picture
	public static PictureFeed Parse(JSONObject picture, JSONObject link) {
		PictureFeed feed = new PictureFeed();
		feed.media = Parse.getString(picture, MEDIA);
		// Type starts as "link" and is replaced only when a link object is given. For example,
		// with link null the result is type "link" and url null. With a link of type "book", both
		// type and url come from that link object.
		feed.type = TYPE_LINK;
		if (link != null) {
			feed.type = Parse.getString(link, TYPE);
			feed.url = Parse.getString(link, URL);
		}
		return feed;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is media, type, url; createFromParcel reads in the same order.
		ParcelHelper.write(dest, media);
		ParcelHelper.write(dest, type);
		ParcelHelper.write(dest, url);
	}

	public static Creator<PictureFeed> CREATOR = new Creator<PictureFeed>() {
		@Override
		public PictureFeed createFromParcel(Parcel source) {
			PictureFeed feed = new PictureFeed();
			feed.media = ParcelHelper.read(source);
			feed.type = ParcelHelper.read(source);
			feed.url = ParcelHelper.read(source);
			return feed;
		}

		@Override
		public PictureFeed[] newArray(int size) {
			return new PictureFeed[size];
		}
	};
}
