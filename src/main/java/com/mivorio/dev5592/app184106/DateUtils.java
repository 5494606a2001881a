package com.mivorio.dev5592.app184106;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    /**
     * The stored timestamp format first (it sorts as text), then RFC 822 and ISO 8601 feed dates.
     */
    private static final String[] FORMATS = {
            "yyyy-MM-dd HH:mm:ss",
            "EEE, dd MMM yyyy HH:mm:ss Z",
            "dd MMM yyyy HH:mm:ss Z",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
    };

    private DateUtils() {
    }

    public static String getCurrentTimestamp() {
        return new SimpleDateFormat(FORMATS[0], Locale.US).format(new Date());
    }

    /**
     * Parse a stored timestamp or a feed date
     *
     * @return The date, or null when no format parses the text
     */
    public static Date parseDate(String text) {
        for (String format : FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(text.trim());
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    /**
     * The time from date to now in words, e.g. "5 minutes ago"
     */
    public static String getRelativeTime(Date date, Date now) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
