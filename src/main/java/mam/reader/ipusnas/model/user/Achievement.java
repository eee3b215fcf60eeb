/*
 * Holds one achievement record: id, badge id, code, name and a reached flag. It can be built from
 * a single JSON object or from a whole array, and is passed between components as a Parcelable.
 * Badge.parseWithAchievement uses the array form to fill a badge's list, and Badge's parcel code
 * nests these objects with writeParcelable.
 */
package mam.reader.ipusnas.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Achievement implements Parcelable {
	int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	int badgeId;

	public int getBadgeId() {
		return badgeId;
	}

	public void setBadgeId(int badgeId) {
		this.badgeId = badgeId;
	}

	boolean hasReached;

	public boolean isHasReached() {
		return hasReached;
	}

	public void setHasReached(boolean hasReached) {
		this.hasReached = hasReached;
	}

	public static String ID = "id";
	public static String BADGE_ID = "badge_id";
	public static String CODE = "code";
	public static String NAME = "name";
	public static String HAS_REACHED = "has_reached";

	public static Achievement parse(JSONObject jsonObject) {
		Achievement a = new Achievement();
		a.setId(Parse.getInt(jsonObject, ID));
		a.setBadgeId(Parse.getInt(jsonObject, BADGE_ID));
		a.setCode(Parse.getString(jsonObject, CODE));
		a.setName(Parse.getString(jsonObject, NAME));

		// has_reached is read with getBoolean directly. If the key is missing or its value is not
		// a boolean, the exception is swallowed and hasReached keeps its default of false.
		try {
			a.setHasReached(jsonObject.getBoolean(HAS_REACHED));
		} catch (JSONException e) {

		}

		return a;
	}

	/**
	 * Returns a new list, never null and empty for an empty array. An element that is not a JSON
	 * object is skipped rather than failing the whole list, so positions in the result can differ
	 * from the array's indexes.
	 */
	public static ArrayList<Achievement> parse(JSONArray jsonArray) {
		ArrayList<Achievement> achievements = new ArrayList<Achievement>();

		for(int i = 0; i < jsonArray.length(); i++)
			try {
				achievements.add(Achievement.parse(jsonArray.getJSONObject(i)));
			} catch (JSONException e) {

			}

		return achievements;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(badgeId);
		ParcelHelper.write(dest, code);
		ParcelHelper.write(dest, name);
		// The boolean is stored as 1 or 0. createFromParcel reads the fields back in this exact
		// order and treats any int other than 1 as false.
		dest.writeInt(hasReached ? 1 : 0);
	}

	public static Parcelable.Creator<Achievement> CREATOR = new Parcelable.Creator<Achievement>() {

		@Override
		public Achievement createFromParcel(Parcel source) {
			Achievement a = new Achievement();
			a.setId(source.readInt());
			a.setBadgeId(source.readInt());
			a.setCode(ParcelHelper.read(source));
			a.setName(ParcelHelper.read(source));
			a.setHasReached(source.readInt() == 1 ? true : false);
			return a;
		}

		@Override
		public Achievement[] newArray(int size) {
			return new Achievement[size];
		}
	};
}
