package mam.reader.ipusnas.model.user;

import org.json.JSONObject;

// Profile and CommentItem only carry the "Customer" object; no caller reads its fields
public class Customer {

	public static Customer parse(JSONObject json) {
		return new Customer();
	}
}
