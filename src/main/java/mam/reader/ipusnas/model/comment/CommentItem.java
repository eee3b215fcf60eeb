/*
 * Builds a tree of comments from a server response. Parse fills the customer, user, comment and
 * like parts when their keys are present, and it recurses into the children so each reply becomes
 * a nested CommentItem. Any part whose key is absent stays null.
 */
package mam.reader.ipusnas.model.comment;

import java.util.ArrayList;

import mam.reader.ipusnas.model.user.Customer;
import mam.reader.ipusnas.model.user.User;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentItem {
	
	public static String CUSTOMER = "Customer";	
	public static String CHILDREN = "children";
	public static String COMMENT = "Comment";
	public static String USER = "User";
	public static String LIKE = "Like";
	
	private Customer customer;
	private Comment comment;
	private ArrayList<CommentItem> children;
	private User user;
	private Like like;

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	public ArrayList<CommentItem> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<CommentItem> children) {
		this.children = children;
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
	
	/**
	 * All sections share one try block, so a JSONException stops parsing where it occurs. For
	 * example, a malformed children entry leaves user, comment and like unset but keeps the
	 * customer, and the partly filled item is still returned.
	 */
	public static CommentItem Parse(JSONObject response) {
		CommentItem content = new CommentItem();
		try {
			if(response.has(CUSTOMER) && !response.isNull(CUSTOMER)) {
				content.setCustomer(Customer.parse(response.getJSONObject(CUSTOMER)));
			}
			
			if(response.has(CHILDREN) && !response.isNull(CHILDREN)) {
				ArrayList<CommentItem> items = new ArrayList<CommentItem>();
				// children arrive as an object keyed "0", "1", ...
				JSONObject itemObject = response.getJSONObject(CHILDREN);
				// The loop stops at the first missing index. Keys "0", "1", "3" yield two
				// children, and an empty object yields an empty list rather than null.
				for (int i = 0; itemObject.has(String.valueOf(i)); i++) {
					items.add(Parse(itemObject.getJSONObject(String.valueOf(i))));
				}
				content.setChildren(items);
			}
			
			if(response.has(USER) && !response.isNull(USER)) {
				content.setUser(User.parse(response.getJSONObject(USER)));
			}
			
			if(response.has(COMMENT)) {
				content.setComment(Comment.parse(response.getJSONObject(COMMENT)));
			}
			
			if(response.has(LIKE)) {
				content.setLike(Like.parse(response.getJSONObject(LIKE)));
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
		return content;
	}

}
