/*
 * Divides the elapsed milliseconds into seconds, minutes, hours, days and years, then picks the
 * first unit whose threshold the value falls under. That value is rounded into the bundle text for
 * the chosen unit, and the bundle's optional prefix and suffix are added around it.
 */
package mam.reader.ipusnas.kevinsawicki.timeago;

import java.text.MessageFormat;

/** Describes a past moment in words ("5 minutes ago"), with the texts of the Messages bundle. */
public class TimeAgo {

	public String timeAgo(final long millis) {
		final long distance = System.currentTimeMillis() - millis;
		// The long division runs before widening to double, so seconds are whole: 1999 ms gives
		// 1.0. A future time gives a negative distance, which lands in the seconds branch.
		final double seconds = distance / 1000;
		final double minutes = seconds / 60;
		final double hours = minutes / 60;
		final double days = hours / 24;
		final double years = days / 365;

		final String time;
		// Each threshold rounds up to the next unit. For example, 6000 s is 100 minutes, which is
		// not under 90, and 1.67 hours is under 24, so HOURS is chosen with round(1.67) = 2. For
		// 200 days, MONTHS is chosen with round(200 / 30) = 7.
		if (seconds < 45)
			time = message("TimeAgo.SECONDS", seconds);
		else if (seconds < 90)
			time = message("TimeAgo.MINUTE", 1);
		else if (minutes < 45)
			time = message("TimeAgo.MINUTES", minutes);
		else if (minutes < 90)
			time = message("TimeAgo.HOUR", 1);
		else if (hours < 24)
			time = message("TimeAgo.HOURS", hours);
		else if (hours < 48)
			time = message("TimeAgo.DAY", 1);
		else if (days < 30)
			time = message("TimeAgo.DAYS", days);
		else if (days < 60)
			time = message("TimeAgo.MONTH", 1);
		else if (days < 365)
			time = message("TimeAgo.MONTHS", days / 30);
		else if (years < 2)
			time = message("TimeAgo.YEAR", 1);
		else
			time = message("TimeAgo.YEARS", years);

		StringBuilder sb = new StringBuilder();
		String prefix = Messages.getString("TimeAgo.PREFIX_AGO").trim(), suffix = Messages.getString("TimeAgo.SUFFIX_AGO").trim();
		// A prefix or suffix that is empty after trimming is skipped, so no stray space is added.
		if (prefix.length() > 0) sb.append(prefix).append(' ');
		sb.append(time);
		if (suffix.length() > 0) sb.append(' ').append(suffix);
		return sb.toString();
	}

	String message(String key, double value) {
		// The value is rounded to a long before formatting, so the {0} placeholder gets a whole
		// number.
		return MessageFormat.format(Messages.getString(key), Math.round(value));
	}
}
