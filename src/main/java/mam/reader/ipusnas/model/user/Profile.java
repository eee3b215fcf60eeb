/*
 * Collects the optional sections of a profile response into one object: user, customer, students,
 * a single badge, a list of badges with achievements, statistics, following data and two blocking
 * flags. parse checks each key with has() before delegating to that type's own parse, so absent
 * sections stay null or false. All lookups share one try block, so a JSONException stops the
 * remaining steps and the partly filled profile is still returned.
 */
package mam.reader.ipusnas.model.user;

import java.util.ArrayList;

import mam.reader.ipusnas.model.book.Statistic;
import mam.reader.ipusnas.model.userfollowing.UserFollowing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile {
	private User user;
	private Customer customer;
	private ArrayList<Student> students;
	private Badge badge;
	private ArrayList<Badge> badges;
	private Statistic statistic;
	private UserFollowing userFollowing;

	/**
	 * block and hasBlock are filled from the "block" and "has_block" keys and stay false when
	 * those keys are absent.
	 */
	private boolean block;
	private boolean hasBlock;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public ArrayList<Student> getStudent() {
		return students;
	}

	public void setStudent(ArrayList<Student> students) {
		this.students = students;
	}

	public Badge getBadge() {
		return badge;
	}

	public void setBadge(Badge badge) {
		this.badge = badge;
	}

	public void setStatistic(Statistic statistic) {
		this.statistic = statistic;
	}

	public Statistic getStatistic() {
		return statistic;
	}

	public void setUserFollowing(UserFollowing userFollowing) {
		this.userFollowing = userFollowing;
	}

	public UserFollowing getUserFollowing() {
		return userFollowing;
	}

	public ArrayList<Badge> getBadges() {
		return badges;
	}

	public void setBadges(ArrayList<Badge> badges) {
		this.badges = badges;
	}

	public void setBlocked(boolean block) {
		this.block = block;
	}

	public boolean isBlocked() {
		return block;
	}

	public void setHasBlocked(boolean hasBlock) {
		this.hasBlock = hasBlock;
	}

	public boolean hasBlocked() {
		return hasBlock;
	}

	public static String USER = "User";
	public static String CUSTOMER = "Customer";
	public static String STUDENT = "Student";
	public static String BADGE = "Badge";
	public static String STATISTIC = "Statistic";
	public static String USER_FOLLOWING = "UserFollowing";
	public static String BADGES = "Badges";

	public static String BLOCKED = "block";
	public static String HAS_BLOCKED = "has_block";
	public static Profile parse(JSONObject jsonObject) {
		Profile profile = new Profile();
		try {
			if(jsonObject.has(USER)) profile.setUser(User.parse(jsonObject.getJSONObject(USER)));
			if(jsonObject.has(CUSTOMER)) profile.setCustomer(Customer.parse(jsonObject.getJSONObject(CUSTOMER)));
			// The student list is only set when the array has at least one element, so an empty
			// array leaves getStudent returning null rather than an empty list.
			if(jsonObject.has(STUDENT)) {
				JSONArray studentArray = jsonObject.getJSONArray(STUDENT);
				if( studentArray.length() > 0) {
					ArrayList<Student> students = new ArrayList<Student>();
					for (int i = 0; i < studentArray.length(); i++)
						students.add(Student.parse(jsonObject.getJSONArray(STUDENT).getJSONObject(i)));
					profile.setStudent(students);
				}
			}
			if(jsonObject.has(BADGE)) profile.setBadge(Badge.parse(jsonObject.getJSONObject(BADGE)));
			if(jsonObject.has(STATISTIC)) profile.setStatistic(Statistic.parse(jsonObject.getJSONObject(STATISTIC)));
			if(jsonObject.has(USER_FOLLOWING)) profile.setUserFollowing(UserFollowing.parse(jsonObject.getJSONObject(USER_FOLLOWING)));
			// Unlike students, badges gets a list even when the array is empty. Each entry comes
			// from Badge.parseWithAchievement, which adds a null element when an entry lacks its
			// "Badge" object.
			if(jsonObject.has(BADGES)) {
				JSONArray badgeArray = jsonObject.getJSONArray(BADGES);
				ArrayList<Badge> badges = new ArrayList<Badge>();
				for (int i = 0; i < badgeArray.length(); i++)
					badges.add(Badge.parseWithAchievement(badgeArray.getJSONObject(i)));
				profile.setBadges(badges);
			}
			// A value that is not a boolean throws into the shared catch, leaving that flag false.
			if(jsonObject.has(BLOCKED)) profile.setBlocked(jsonObject.getBoolean(BLOCKED));
			if(jsonObject.has(HAS_BLOCKED)) profile.setHasBlocked(jsonObject.getBoolean(HAS_BLOCKED));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return profile;
	}
}
