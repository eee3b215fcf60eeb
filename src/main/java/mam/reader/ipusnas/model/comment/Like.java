/*
 * Holds the like and dislike totals plus the like and report markers for one comment or review,
 * all read as ints from a JSON object by parse.
 */
package mam.reader.ipusnas.model.comment;

import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class Like {
	
	public static String TOTAL_LIKES = "total_likes";
	public static String TOTAL_DISLIKES = "total_dislikes";
	public static String HAS_LIKE = "has_like";
	public static String HAS_REPORT = "has_report";
	
	public static int STATUS_NONE = 0;
	public static int STATUS_HAS_LIKE = 1;
	public static int STATUS_HAS_DISLIKE = -1;
	
	int totalLikes;
	int totalDislikes;
	int hasLlike;
	int hasReport;
	
	public int getTotalLikes() {
		return totalLikes;
	}
	
	public void setTotalLikes(int totalLikes) {
		this.totalLikes = totalLikes;
	}
	
	public int getTotalDislikes() {
		return totalDislikes;
	}
	
	public void setTotalDislikes(int totalDislikes) {
		this.totalDislikes = totalDislikes;
	}
	
	public int getHasLlike() {
		return hasLlike;
	}
	
	public void setHasLlike(int hasLlike) {
		this.hasLlike = hasLlike;
	}
	
	public void setHasReport(int report) {
		this.hasReport = report;
	}
	
	public int getHasReport() {
		return this.hasReport;
	}
	
	/**
	 * Every field comes from the Parse helper by key, and the method declares no checked
	 * exception. What a missing key produces depends on that helper.
	 */
	public static Like parse(JSONObject response) {
		Like like = new Like();
		
		like.setTotalLikes(Parse.getInt(response, TOTAL_LIKES));
		like.setTotalDislikes(Parse.getInt(response, TOTAL_DISLIKES));
		like.setHasLlike(Parse.getInt(response, HAS_LIKE));
		like.setHasReport(Parse.getInt(response, HAS_REPORT));
		
		return like;
	}

}
