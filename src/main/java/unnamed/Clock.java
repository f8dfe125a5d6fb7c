package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers for the push messages, whose times the push server sends as UTC
 * "yyyy-MM-dd HH:mm:ss".
 */
public class Clock {

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Converts a UTC "yyyy-MM-dd HH:mm:ss" time to the same text in the local time zone. Text that
     * does not parse is returned unchanged.
     */
    public static String toLocalTime(String utcTime) {
        if (utcTime == null) {
            return "";
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = utc.parse(utcTime);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            return utcTime;
        }
    }

    /** The current time in the given format. */
    public static String currentTime(SimpleDateFormat format) {
        return format.format(new Date());
    }

    /** The date of a time in seconds since 1970. */
    public static Date toDate(long seconds) {
        return new Date(seconds * 1000L);
    }

    /** A date as local "yyyy-MM-dd HH:mm:ss". */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
    }
}
