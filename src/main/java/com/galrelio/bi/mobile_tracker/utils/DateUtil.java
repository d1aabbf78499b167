/*
 * Formats the current date and time in a given time zone as zero-padded text, reports the device's
 * zone and hour offset, and converts GMT millisecond timestamps to a fixed GMT-03:00 zone. All
 * methods are static and build a fresh Calendar or formatter on each call.
 */
package com.galrelio.bi.mobile_tracker.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtil {
    /**
     * Joins the date and time with a space, giving "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentDateAndTime(TimeZone timeZone) {
        String row = "";
        row += getCurrentDate(timeZone) + " ";
        row += getCurrentTime(timeZone);

        return row;
    }

    public static String getCurrentDate(TimeZone timeZone) {
        Calendar c = Calendar.getInstance(timeZone);

        String row = "";
        row += getStandardValue(c.get(Calendar.YEAR)) + "-";
        // Calendar months start at 0, so January prints as "01".
        row += getStandardValue(c.get(Calendar.MONTH) + 1) + "-";
        row += getStandardValue(c.get(Calendar.DAY_OF_MONTH));

        return row;
    }

    public static int getCurrentDay(TimeZone timeZone) {
        Calendar c = Calendar.getInstance(timeZone);

        return c.get(Calendar.DAY_OF_MONTH);
    }

    public static String getCurrentTime(TimeZone timeZone) {
        Calendar c = Calendar.getInstance(timeZone);

        String row = "";
        row += getStandardValue(c.get(Calendar.HOUR_OF_DAY)) + ":";
        row += getStandardValue(c.get(Calendar.MINUTE)) + ":";
        row += getStandardValue(c.get(Calendar.SECOND));

        return row;
    }

    public static String getTimezone() {
        Calendar c = Calendar.getInstance();
        TimeZone tz = c.getTimeZone();

        // The raw offset leaves out daylight saving, and the hour conversion truncates toward
        // zero. For example, -10800000 ms gives "-3", and a +5:30 zone gives "5".
        return "" + TimeUnit.HOURS.convert(tz.getRawOffset(), TimeUnit.MILLISECONDS);
    }

    public static TimeZone getDeviceTimezone() {
        Calendar c = Calendar.getInstance();

        return c.getTimeZone();
    }

    public static TimeZone getGalrelioTimezone() {
        // A fixed offset with no daylight saving rules.
        return TimeZone.getTimeZone("GMT-03:00");
    }

    /**
     * Pads values below 10 with one zero: 7 gives "07", while 12 stays "12".
     */
    private static String getStandardValue(int value) {
        String result = "";
        if (value < 10) {
            result = "0";
        }
        result += value;

        return result;
    }

    /**
     * Input must match "yyyy-MM-dd HH:mm:ss.SSS" read as GMT. The result drops the milliseconds
     * and moves three hours back, so 02:00:00.500 becomes 23:00:00 of the previous day.
     */
    public static String convertDateTimezone(String date) {
        SimpleDateFormat formatterBrazil = null;
        Date d = null;

        try {
            SimpleDateFormat formatterUTC = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSS");
            formatterUTC.setTimeZone(TimeZone.getTimeZone("GMT"));

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(DateUtil.getGalrelioTimezone());

            d = formatterUTC.parse(date);
            // only set once parsing succeeded, so a failed parse yields ""
            formatterBrazil = formatter;
        }
        catch (Exception e) {
            TrackerLogs.logMessage(TrackerLogs.ActionTag.ERROR_TAG, "convertDateTimezone: " + e);
        }

        if (formatterBrazil == null) {
            return "";
        }

        return formatterBrazil.format(d);
    }
}
