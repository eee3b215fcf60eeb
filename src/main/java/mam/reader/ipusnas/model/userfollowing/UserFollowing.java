/*
 * Reads a user's follower and following counts out of a JSON object: parse builds a new holder,
 * fills both ints through Parse.getInt under the total_followers and total_followings keys, and
 * the getters hand them back unchanged.
 */
package mam.reader.ipusnas.model.userfollowing;

import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class UserFollowing {
	public static String TOTAL_FOLLOWERS = "total_followers";
	public static String TOTAL_FOLLOWINGS = "total_followings";

	int totalFollowers;
	int totalFollowings;

	public int getTotalFollowers() {
		return totalFollowers;
	}

	public int getTotalFollowings() {
		return totalFollowings;
	}

	public static UserFollowing parse(JSONObject json) {
		UserFollowing following = new UserFollowing();
		following.totalFollowers = Parse.getInt(json, TOTAL_FOLLOWERS);
		following.totalFollowings = Parse.getInt(json, TOTAL_FOLLOWINGS);
		return following;
	}
}
