/*
 * Holds the settings for one remote service entry: its name, link, sn, base and static URLs,
 * client id and secret, and faq and howto texts. An entry is filled either through the full
 * constructor or by Parse from JSON. The static key strings are shared by every instance, and the
 * static setID replaces the key Parse uses for the id, so it affects all later Parse calls.
 */
package mam.reader.ipusnas.model.olcm;

import mam.reader.ipusnas.util.Parse;

import org.json.JSONException;
import org.json.JSONObject;

public class DLS {

	static String NAME = "name";
	static String SN = "sn";
	static String LINK = "link";
	static String ID = "id";
	static String CLIENT_ID = "client_id";
	static String CLIENT_SECRET = "client_secret";
	static String BASE_URL = "base_url";
	static String STATIC_URL = "static_url";
	static String FAQ = "faq";
	static String HOWTO = "howto";
	
	int id;
	String name;
	String link;
	String sn;
	String baseUrl;
	String staticUrl;
	
	String clientId;
	String clientSecret;
	
	String faq;
	String howto;
	
	public DLS(){}
	
	/**
	 * The baseUlr argument is stored as baseUrl; client_id and client_secret become clientId and
	 * clientSecret.
	 */
	public DLS(int id, String name,String link, String sn, String baseUlr, String staticUrl, String client_id, String client_secret, String faq, String howto){
		this.id = id;
		this.name = name;
		this.link = link;
		this.sn = sn;
		this.baseUrl = baseUlr;
		this.staticUrl = staticUrl;
		this.clientId = client_id;
		this.clientSecret = client_secret;
		this.faq = faq;
		this.howto = howto;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getStaticUrl() {
		return staticUrl;
	}

	public void setStaticUrl(String staticUrl) {
		this.staticUrl = staticUrl;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	/**
	 * Returns the shared id key, not any instance's id value.
	 */
	public static String getID() {
		return ID;
	}

	/**
	 * Replaces the JSON key that every later Parse call reads the id from.
	 */
	public static void setID(String iD) {
		ID = iD;
	}

	public String getFaq() {
		return faq;
	}

	public void setFaq(String faq) {
		this.faq = faq;
	}

	public String getHowto() {
		return howto;
	}

	public void setHowto(String howto) {
		this.howto = howto;
	}

	/**
	 * Flat fields are read first. client_id and client_secret follow; they are nested objects
	 * keyed by platform, and only their android entry is taken.
	 */
	public static DLS Parse(JSONObject json){
		DLS item = new DLS();
		
		item.setId(Parse.getInt(json, ID));
		item.setName(Parse.getString(json, NAME));
		item.setLink(Parse.getString(json, LINK));
		item.setSn(Parse.getString(json, SN));
		
		item.setBaseUrl(Parse.getString(json, BASE_URL));
		item.setStaticUrl(Parse.getString(json, STATIC_URL));
		
		// If client_id is missing or not an object, the printed exception skips both values. If
		// only client_secret fails, clientId is kept. faq and howto lie outside the try, so they
		// are read either way.
		try {
			item.setClientId(Parse.getString(json.getJSONObject(CLIENT_ID), "android"));
			item.setClientSecret(Parse.getString(json.getJSONObject(CLIENT_SECRET), "android"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		item.setFaq(Parse.getString(json, FAQ));
		item.setHowto(Parse.getString(json, HOWTO));
		
		return item;
	}
	
	
	
}
