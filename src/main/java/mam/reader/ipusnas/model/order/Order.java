/*
 * Models an order received as JSON. Order.parse creates an empty instance and fills each field
 * from one JSON key through the Parse helpers, using getLong for ids, getInt for counts and
 * totals, and getString for everything else. The class holds plain mutable state with no
 * validation or cross-field rules. Dates, deadlines and the created and modified stamps stay as
 * the raw strings from the JSON and are never turned into date types here.
 */
package mam.reader.ipusnas.model.order;

import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class Order {
	/**
	 * A long, read with Parse.getLong like user_id, so ids beyond the int range are kept intact.
	 */
	long id;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}

	String code;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}

	String userKey;
	public String getUserKey() {
		return userKey;
	}
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	/**
	 * An int filled by Parse.getInt, unlike the long ids, so whatever the helper yields for this
	 * key is narrowed to int.
	 */
	int total;
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Kept as the raw JSON string, as are payment_deadline, created and modified, so any
	 * comparison or formatting of these values happens outside this class.
	 */
	String order_date;
	public String getOrder_date() {
		return order_date;
	}
	public void setOrder_date(String order_date) {
		this.order_date = order_date;
	}

	String payment_deadline;
	public String getPayment_deadline() {
		return payment_deadline;
	}
	public void setPayment_deadline(String payment_deadline) {
		this.payment_deadline = payment_deadline;
	}

	String payment_method;
	public String getPayment_method() {
		return payment_method;
	}
	public void setPayment_method(String payment_method) {
		this.payment_method = payment_method;
	}

	long user_id;
	public long getUser_id() {
		return user_id;
	}
	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	String status;
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	String store_key;
	public String getStore_key() {
		return store_key;
	}
	public void setStore_key(String store_key) {
		this.store_key = store_key;
	}

	String store_type;
	public String getStore_type() {
		return store_type;
	}
	public void setStore_type(String store_type) {
		this.store_type = store_type;
	}

	int klikpay_hits;
	public int getKlikpay_hits() {
		return klikpay_hits;
	}
	public void setKlikpay_hits(int klikpay_hits) {
		this.klikpay_hits = klikpay_hits;
	}

	String approval_code_klikpay_full;
	public String getApproval_code_klikpay_full() {
		return approval_code_klikpay_full;
	}
	public void setApproval_code_klikpay_full(String approval_code_klikpay_full) {
		this.approval_code_klikpay_full = approval_code_klikpay_full;
	}

	String apple_purchase_code;
	public String getApple_purchase_code() {
		return apple_purchase_code;
	}
	public void setApple_purchase_code(String apple_purchase_code) {
		this.apple_purchase_code = apple_purchase_code;
	}

	String created;
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}

	String modified;
	public String getModified() {
		return modified;
	}
	public void setModified(String modified) {
		this.modified = modified;
	}

	/**
	 * The six mandiri fields are filled from snake_case keys such as "mandiri_phone", while their
	 * accessors use camelCase names.
	 */
	String mandiriPhone;
	public String getMandiriPhone() {
		return mandiriPhone;
	}

	public void setMandiriPhone(String mandiriPhone) {
		this.mandiriPhone = mandiriPhone;
	}

	String mandiriTraxId;
	public String getMandiriTraxId() {
		return mandiriTraxId;
	}

	public void setMandiriTraxId(String mandiriTraxId) {
		this.mandiriTraxId = mandiriTraxId;
	}

	String mandiriInvoice;
	public String getMandiriInvoice() {
		return mandiriInvoice;
	}

	public void setMandiriInvoice(String mandiriInvoice) {
		this.mandiriInvoice = mandiriInvoice;
	}

	/**
	 * Filled from the "mandiri_statuscd" key, so a search for this field's name will not find its
	 * JSON source.
	 */
	String mandiriStatusSC;
	public String getMandiriStatusSC() {
		return mandiriStatusSC;
	}

	public void setMandiriStatusSC(String mandiriStatusSC) {
		this.mandiriStatusSC = mandiriStatusSC;
	}

	String mandiriRefId;
	public String getMandiriRefId() {
		return mandiriRefId;
	}

	public void setMandiriRefId(String mandiriRefId) {
		this.mandiriRefId = mandiriRefId;
	}

	String mandiriTimeStamp;
	public String getMandiriTimeStamp() {
		return mandiriTimeStamp;
	}

	public void setMandiriTimeStamp(String mandiriTimeStamp) {
		this.mandiriTimeStamp = mandiriTimeStamp;
	}


	/**
	 * These are the JSON key names used only by parse. USER_KEY is the one camelCase key
	 * ("userKey"), so changing a constant's value changes which JSON field fills the matching
	 * property.
	 */
	static String APPLE_PURCHASE_CODE = "apple_purchase_code";
	static String APPROVAL_CODE_KLIKPAY_FULL = "approval_code_klikpay_full";
	static String CODE = "code";
	static String CREATED = "created";
	static String ID = "id";
	static String KLIKPAY_HITS = "klikpay_hits";
	static String MODIFIED = "modified";
	static String ORDER_DATE = "order_date";
	static String PAYMENT_DEADLINE = "payment_deadline";
	static String PAYMENT_METHOD = "payment_method";
	static String USER_ID = "user_id";
	static String USER_KEY = "userKey";
	static String STATUS = "status";
	static String STORE_KEY = "store_key";
	static String STORE_TYPE = "store_type";
	static String TOTAL = "total";

	static String MANDIRI_PHONE = "mandiri_phone";
	static String MANDIRI_TRAXID = "mandiri_traxid";
	static String MANDIRI_INVOICE = "mandiri_invoice";
	static String MANDIRI_STATUSCD = "mandiri_statuscd";
	static String MANDIRI_REFID = "mandiri_refid";
	static String MANDIRI_TIMESTAMP = "mandiri_timestamp";

	/**
	 * Each setter call reads its own key and none depends on another, so the order of these calls
	 * carries no meaning. A key that is absent affects only its own field, which gets whatever the
	 * Parse helper returns for it.
	 */
	public static Order parse(JSONObject jsonObject) {
		Order data = new Order();
		data.setApple_purchase_code(Parse.getString(jsonObject, APPLE_PURCHASE_CODE));
		data.setApproval_code_klikpay_full(Parse.getString(jsonObject, APPROVAL_CODE_KLIKPAY_FULL));
		data.setCode(Parse.getString(jsonObject, CODE));
		data.setCreated(Parse.getString(jsonObject, CREATED));
		data.setId(Parse.getLong(jsonObject, ID));
		data.setKlikpay_hits(Parse.getInt(jsonObject, KLIKPAY_HITS));
		data.setModified(Parse.getString(jsonObject, MODIFIED));
		data.setOrder_date(Parse.getString(jsonObject, ORDER_DATE));
		data.setPayment_deadline(Parse.getString(jsonObject, PAYMENT_DEADLINE));
		data.setPayment_method(Parse.getString(jsonObject, PAYMENT_METHOD));
		data.setStatus(Parse.getString(jsonObject, STATUS));
		data.setStore_key(Parse.getString(jsonObject, STORE_KEY));
		data.setStore_type(Parse.getString(jsonObject, STORE_TYPE));
		data.setTotal(Parse.getInt(jsonObject, TOTAL));
		data.setUser_id(Parse.getLong(jsonObject, USER_ID));
		data.setUserKey(Parse.getString(jsonObject, USER_KEY));

		// The mandiri block is read after the common fields in the same way, one independent
		// lookup per key.
		data.setMandiriPhone(Parse.getString(jsonObject, MANDIRI_PHONE));
		data.setMandiriTraxId(Parse.getString(jsonObject, MANDIRI_TRAXID));
		data.setMandiriInvoice(Parse.getString(jsonObject, MANDIRI_INVOICE));
		data.setMandiriStatusSC(Parse.getString(jsonObject, MANDIRI_STATUSCD));
		data.setMandiriRefId(Parse.getString(jsonObject, MANDIRI_REFID));
		data.setMandiriTimeStamp(Parse.getString(jsonObject, MANDIRI_TIMESTAMP));
		return data;
	}
}
