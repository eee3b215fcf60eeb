/*
 * Prints a relative-time string for one fixed timestamp: main passes the text to getTimeAgo, which
 * parses it, moves the instant back one hour and formats it with the shared TimeAgo instance.
 */
package mam.reader.ipusnas.kevinsawicki.timeago;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Test {
    static TimeAgo timeAgo = new TimeAgo();

    public static void main(String[] args) {
        String stime = getTimeAgo("2014-01-04 00:12:25");
        System.out.println(stime);
    }

    static String getTimeAgo(String stime) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-DD hh:mm:ss");
        Date d = null;
        try {
            d = df.parse(stime);
        } catch (ParseException e) {
            e.printStackTrace();
            // If parsing fails, the result is null, and main then prints "null".
            return null;
        }
        // 3600 * 1000 is 3,600,000 milliseconds, so the parsed instant is shifted one hour earlier
        // before it is formatted.
        long diff = d.getTime() - 3600 * 1000;
        return timeAgo.timeAgo(diff);
    }
}
