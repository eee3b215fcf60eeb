/*
 * Holds one order line read from JSON: type, purchase type, a day count and a price. parse fills
 * all four, and there are no setters.
 */
package mam.reader.ipusnas.model.order;

import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class OrderDetail {
	public static String TYPE = "type";
	public static String PURCHASE_TYPE = "purchase_type";
	public static String QTY_DAYS = "qty_days";
	public static String PRICE = "price";

	String type;
	String purchaseType;
	int qtyDays;
	int price;

	public String getType() {
		return type;
	}

	public String getPurchaseType() {
		return purchaseType;
	}

	/**
	 * Returns the qty_days value read by parse.
	 */
	public int getQtdDays() {
		return qtyDays;
	}

	public int getPrice() {
		return price;
	}

	public static OrderDetail parse(JSONObject json) {
		OrderDetail detail = new OrderDetail();
		detail.type = Parse.getString(json, TYPE);
		detail.purchaseType = Parse.getString(json, PURCHASE_TYPE);
		detail.qtyDays = Parse.getInt(json, QTY_DAYS);
		detail.price = Parse.getInt(json, PRICE);
		return detail;
	}
}
