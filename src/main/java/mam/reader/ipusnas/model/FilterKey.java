/*
 * Models one search-filter option, with an id, a display text and a selected flag. parse builds it
 * from a JSON hit whose "_source" object holds the values under key names that depend on the
 * filter kind: category, publisher or library category.
 */
package mam.reader.ipusnas.model;

import mam.reader.ipusnas.util.Parse;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterKey {
	
	/**
	 * Kind codes passed to parse as c.
	 */
	public static int CATEGORY = 0;
	public static int PUBLISHER = 1;
	public static int LIBRARY_CATEGORY = 4;
	
	int id;
	String desc;
	/**
	 * parse never sets this, so a newly parsed key starts unselected.
	 */
	boolean selected;
	
	static String SOURCE = "_source";
	
	static String CATEGORY_RAW = "book_category_raw";
	static String CATEGORY_ID = "book_categories_id";
	
	static String PUBLISHER_RAW = "publisher_raw";
	static String PUBLISHER_ID = "publishers_id";
	
	static String LIBRARY_CATEGORY_RAW = "libraries_category";
	static String LIBRARY_CATEGORY_ID = "libraries_category_id";
	
	static String TOTAL_BOOK = "total_book";
	static String KEY = "key";
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public static FilterKey parse(JSONObject j, int c) {
		FilterKey ret = new FilterKey();
		
		String id = "", desc = "";
		
		// Any c other than CATEGORY or PUBLISHER, such as 4 or 2, falls through to the
		// library-category keys.
		if(c == CATEGORY){
			id=CATEGORY_ID;
			desc=CATEGORY_RAW;
		}else if(c == PUBLISHER){
			id=PUBLISHER_ID;
			desc=PUBLISHER_RAW;
		}else{
			id=LIBRARY_CATEGORY_ID;
			desc=LIBRARY_CATEGORY_RAW;
		}
		try {
			
			// If "_source" is missing, the exception is printed and the returned key keeps id 0
			// and a null desc.
			JSONObject j_s = j.getJSONObject(SOURCE);
			
			ret.setId(Parse.getInt(j_s, id));
			ret.setDesc(Parse.getString(j_s, desc));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
}
