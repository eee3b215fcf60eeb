package mam.reader.ipusnas.util;

public class Constant {
	public static final String ACCESS_TOKEN = "access_token";
	public static final String EMAIL = "email";
	public static final String TWITTER_ACCESS_TOKEN_KEY = "twitter_access_token";
	public static final String TWITTER_ACCESS_TOKEN_SECRET_KEY = "twitter_access_token_secret";
	public static final String TWITTER_USERNAME_KEY = "twitter_username";
	public static final String FACEBOOK_USERNAME_KEY = "facebook_username";
	// the app's Twitter credentials are the developer's to supply (system properties), none is built in
	public static final String TWITTER_CONSUMER_KEY = System.getProperty("ipusnas.twitter_consumer_key", "");
	public static final String TWITTER_CONSUMER_SECRET = System.getProperty("ipusnas.twitter_consumer_secret", "");
}
