/*
 * A rental price option: id, type, key, number of days and a float price. ParseRentPricings walks
 * the "RentPricing" array and hands each element's nested "Price" object to ParseRentPricing.
 */
package mam.reader.ipusnas.model;

import java.util.ArrayList;

import mam.reader.ipusnas.util.Parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentPricing {
	
	int id;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	String type;
	int key;
	int qtyDays;
	float price;
	public static String ID = "id";
	public static String TYPE = "type";
	public static String KEY = "key";
	public static String QTY_DAYS = "qty_days";
	public static String PRICE = "price";
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getKey() {
		return key;
	}
	public void setKey(int key) {
		this.key = key;
	}
	public int getQtyDays() {
		return qtyDays;
	}
	public void setQtyDays(int qtyDays) {
		this.qtyDays = qtyDays;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	
	public static RentPricing ParseRentPricing(JSONObject j) {
		RentPricing ret = new RentPricing();
		ret.setId(Parse.getInt(j, ID));
		ret.setType(Parse.getString(j, TYPE));
		ret.setKey(Parse.getInt(j, KEY));
		ret.setQtyDays(Parse.getInt(j, QTY_DAYS));
		ret.setPrice(Parse.getFloat(j, PRICE));
		
		return ret;
	}
	
	/**
	 * Expects {"RentPricing":[{"Price":{...}}, ...]}. If the array is missing, the result is an
	 * empty list. If an element lacks "Price", the loop stops and the entries parsed so far are
	 * returned; for example, a failure at the third element leaves two. The result is never null.
	 */
	public static ArrayList<RentPricing> ParseRentPricings(JSONObject j) {
		ArrayList<RentPricing> ret = new ArrayList<RentPricing>();
		try {
			JSONArray a = j.getJSONArray("RentPricing");
			for(int x=0;x<a.length();x++) {
				JSONObject o = a.getJSONObject(x).getJSONObject("Price");
				ret.add(ParseRentPricing(o));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
}
