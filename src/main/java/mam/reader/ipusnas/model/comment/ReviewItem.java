/*
 * Wraps a review together with its author, like counts and the comment threads under it, all
 * parsed from one JSON object. Each comment is handed to CommentItem.Parse, so nested replies come
 * along. The expand flag is not read from JSON; it is set to true once parsing succeeds.
 */
package mam.reader.ipusnas.model.comment;

import java.util.ArrayList;

import mam.reader.ipusnas.model.user.User;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewItem {
	
	public static String REVIEW = "Review";	
	public static String COMMENTS = "Comments";
	public static String USER = "User";
	public static String LIKE = "Like";
	
	Review review;
	ArrayList<CommentItem> comments;
	User user;
	Like like;
	
	boolean expand;
	
	public Review getReview() {
		return review;
	}
	
	public void setReview(Review review) {
		this.review = review;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Like getLike() {
		return like;
	}

	public void setLike(Like like) {
		this.like = like;
	}

	public ArrayList<CommentItem> getComments() {
		return comments;
	}

	public void setComments(ArrayList<CommentItem> comments) {
		this.comments = comments;
	}
	
	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public static ReviewItem parse(JSONObject response) {
		ReviewItem content = new ReviewItem();
		// One try block covers every section. An error, such as "Comments" not being an array,
		// skips the user and like sections and the setExpand(true) call, which leaves expand
		// false.
		try {
			if(response.has(REVIEW) && !response.isNull(REVIEW)) {
				content.setReview(Review.parse(response.getJSONObject(REVIEW)));
			}
			
			if(response.has(COMMENTS)) {
				// A present but empty array gives an empty list; only an absent key leaves
				// comments null.
				ArrayList<CommentItem> items = new ArrayList<CommentItem>();
				if(response.getJSONArray(COMMENTS).length() > 0) {
					for (int i = 0; i < response.getJSONArray(COMMENTS).length(); i++) {
						items.add(CommentItem.Parse(response.getJSONArray(COMMENTS).getJSONObject(i)));
					}
				}
				content.setComments(items);
			}
			
			// This uses CommentItem.USER, which holds the same "User" key as this class's USER.
			if(response.has(CommentItem.USER) && !response.isNull(CommentItem.USER)) {
				content.setUser(User.parse(response.getJSONObject(CommentItem.USER)));
			}
			
			if(response.has(LIKE) && !response.isNull(LIKE)) {
				content.setLike(Like.parse(response.getJSONObject(LIKE)));
			}
			
			content.setExpand(true);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
		return content;
	}

}
