/*
 * Builds one container from a JSON object that holds up to five optional nested objects: a
 * following record, a user, a badge, an author and a library. Each nested object is handed to its
 * own model's parser. Parse fills only the keys that are present, so any absent key leaves its
 * field null and every getter can return null.
 */
package mam.reader.ipusnas.model.userfollowing;

import mam.reader.ipusnas.model.author.Author;
import mam.reader.ipusnas.model.elibrary.Library;
import mam.reader.ipusnas.model.user.Badge;
import mam.reader.ipusnas.model.user.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowingItem {
	User mUser;
	Library mLibrary;
	Author mAuthor;
	Badge mBadge;
	
	/**
	 * Key names that Parse looks up, matched case-sensitively against the keys of the incoming
	 * JSON object.
	 */
	static String USER_FOLLOWING = "UserFollowing";
	static String USER = "User";
	static String LIBRARY = "Library";
	static String AUTHOR = "Author";
	static String BADGE = "Badge";
	
	UserFollowing userFollowing;
	
	public UserFollowing getUserFollowing() {
		return userFollowing;
	}

	public void setUserFollowing(UserFollowing userFollowing) {
		this.userFollowing = userFollowing;
	}

	public User getUser() {
		return mUser;
	}

	public void setUser(User user) {
		this.mUser = user;
	}

	public Library getLibrary() {
		return mLibrary;
	}

	public void setLibrary(Library library) {
		this.mLibrary = library;
	}

	public Author getAuthor() {
		return mAuthor;
	}

	public void setAuthor(Author author) {
		this.mAuthor = author;
	}

	public Badge getBadge() {
		return mBadge;
	}

	public void setBadge(Badge badge) {
		this.mBadge = badge;
	}

	/**
	 * Always returns a new item, even on error. A JSONException, such as a present key holding a
	 * string instead of an object, is printed and parsing stops, but the fields set before it are
	 * kept. Keys are read in the order following, user, badge, author, library, so a failure at
	 * the badge key leaves the author and library null.
	 */
	public static UserFollowingItem Parse(JSONObject jsonobj){
		UserFollowingItem userFollowingItem = new UserFollowingItem();
		try {
		
			if(jsonobj.has(USER_FOLLOWING))
				userFollowingItem.setUserFollowing(UserFollowing.parse(jsonobj.getJSONObject(USER_FOLLOWING)));
			if(jsonobj.has(USER))
				userFollowingItem.setUser(User.parse(jsonobj.getJSONObject(USER)));
			if(jsonobj.has(BADGE))
				userFollowingItem.setBadge(Badge.parse(jsonobj.getJSONObject(BADGE)));
			if(jsonobj.has(AUTHOR))
				userFollowingItem.setAuthor(Author.Parse(jsonobj.getJSONObject(AUTHOR)));
			if(jsonobj.has(LIBRARY))
				userFollowingItem.setLibrary(Library.parse(jsonobj.getJSONObject(LIBRARY)));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return userFollowingItem;
		
		
	}
	
	
	
}
