/*
 * A Note that adds description, chapter and DOM strings. parse fills the inherited Note fields
 * (id, title, user id, created, modified, elapsed time) and these three from one flat JSON object.
 */
package mam.reader.ipusnas.model;

import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class Memo extends Note {
	String description;
	String chapter;
	String dom;
	
	static String DESCRIPTION = "description";	
	static String CHAPTER = "chapter";
	static String DOM = "dom";
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getChapter() {
		return chapter;
	}
	
	public void setChapter(String chapter) {
		this.chapter = chapter;
	}
	
	public String getDom() {
		return dom;
	}
	
	public void setDom(String dom) {
		this.dom = dom;
	}
	
	/**
	 * ID, TITLE, USER_ID, CREATED, MODIFIED and ELAPSED_TIME are key names inherited from Note;
	 * the last three keys are this class's own.
	 */
	public static Memo parse(JSONObject j) {
		Memo ret = new Memo();
		
		ret.setId(Parse.getLong(j, ID));
		ret.setTitle(Parse.getString(j, TITLE));
		ret.setUserId(Parse.getLong(j, USER_ID));
		ret.setCreated(Parse.getString(j, CREATED));
		ret.setModified(Parse.getString(j, MODIFIED));
		ret.setElapsedTime(Parse.getString(j, ELAPSED_TIME));
		ret.setChapter(Parse.getString(j, CHAPTER));
		ret.setDescription(Parse.getString(j, DESCRIPTION));
		ret.setDom(Parse.getString(j, DOM));
		return ret;
	}
	
}
