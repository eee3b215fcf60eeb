package mam.reader.ipusnas.kevinsawicki.timeago;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * TimeAgo string translation messages
 */
public class Messages {

	private static final String BUNDLE_NAME = "mam.reader.ijakarta.kevinsawicki.timeago.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Get string for key from bundle
	 *
	 * @param key
	 * @return string
	 */
	public static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key is returned wrapped in exclamation marks, e.g. "!minutes!", instead of
			// throwing.
			return '!' + key + '!';
		}
	}
}
