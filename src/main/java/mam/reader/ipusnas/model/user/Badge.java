/*
 * Holds a badge (id, code, name, icon) and, optionally, its list of Achievement objects. parse
 * reads only the flat fields, while parseWithAchievement unwraps an object holding a "Badge"
 * object and an "Achievement" array and joins them. The Parcelable code writes the strings and the
 * id, then a count followed by each achievement, and the creator reads them back in the same
 * sequence.
 */
package mam.reader.ipusnas.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import mam.reader.ipusnas.util.ParcelHelper;
import mam.reader.ipusnas.util.Parse;

import org.json.JSONException;
import org.json.JSONObject;

public class Badge implements Parcelable {
	int id;
	String code;
	String name;
	String icon;
	ArrayList<Achievement> achievements;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public ArrayList<Achievement> getAchievements() {
		return achievements;
	}

	public void setAchievements(ArrayList<Achievement> achievements) {
		this.achievements = achievements;
	}

	public static String ID = "id";
	public static String CODE = "code";
	public static String NAME = "name";
	public static String ICON = "icon";

	/**
	 * If "Badge" is missing, the method returns null. If only "Achievement" is missing, the badge
	 * is already built and comes back with achievements left null.
	 */
	public static Badge parseWithAchievement(JSONObject jsonObject) {
		Badge badge = null;
		try {
			badge = Badge.parse(jsonObject.getJSONObject("Badge"));
			badge.setAchievements(Achievement.parse(jsonObject.getJSONArray("Achievement")));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return badge;
	}

	public static Badge parse(JSONObject jsonObject) {
		Badge badge = new Badge();
		badge.setId(Parse.getInt(jsonObject, ID));
		badge.setCode(Parse.getString(jsonObject, CODE));
		badge.setName(Parse.getString(jsonObject, NAME));
		badge.setIcon(Parse.getString(jsonObject, ICON));
		return badge;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelHelper.write(dest, code);
		ParcelHelper.write(dest, icon);
		dest.writeInt(id);
		ParcelHelper.write(dest, name);
		// The count acts as a marker: -1 for a null list, otherwise the size. For example, a list
		// of three is written as 3 followed by three nested Achievement parcels.
		if (this.achievements != null) {
			dest.writeInt(this.achievements.size());
			for(int i = 0; i < this.achievements.size(); i++)
				dest.writeParcelable(this.achievements.get(i), 1);
		} else {
			dest.writeInt(-1);
		}
	}

	public static Parcelable.Creator<Badge> CREATOR = new Parcelable.Creator<Badge>() {

		@Override
		public Badge[] newArray(int size) {
			return new Badge[size];
		}

		@Override
		public Badge createFromParcel(Parcel source) {
			Badge b = new Badge();
			b.setCode(ParcelHelper.read(source));
			b.setIcon(ParcelHelper.read(source));
			b.setId(source.readInt());
			b.setName(ParcelHelper.read(source));
			int count = source.readInt();
			// Any count of 0 or less leaves achievements null, so an empty list that was written
			// out comes back as null, the same as a missing one.
			if(count > 0) {
				ArrayList<Achievement> achievements = new ArrayList<Achievement>();
				for (int i = 0; i < count; i++)
					achievements.add(source.<Achievement> readParcelable(Achievement.class.getClassLoader()));
				b.setAchievements(achievements);
			}
			return b;
		}
	};
}
