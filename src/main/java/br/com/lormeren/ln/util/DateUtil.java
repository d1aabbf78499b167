/*
 * Formats an epoch-millisecond timestamp as a date-time string in the default time zone.
 */
package br.com.lormeren.ln.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Helper class to use with Dates.
 */
public class DateUtil {
    public static String getFormattedDate(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe; HH
        // gives 24-hour time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(calendar.getTime());
    }
}
