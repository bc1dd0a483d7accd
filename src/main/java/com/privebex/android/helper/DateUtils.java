/*
 * Static time helpers measured against the current clock: dates counted back from now, elapsed
 * time since a date, same-day checks through Calendar fields, and expiry tests for epoch values.
 * The relative-date chain routes days through hours and minutes down to millisecondsAgo, and the
 * week and day checks rest on elapsedTimeInSecondsSince.
 */
package com.privebex.android.helper;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    // Delta Date
    public static Date daysAgo(long days) {
        // Example: 2 days becomes 48 hours, then 2880 minutes, then 172800000 ms before now.
        return hoursAgo(days * 24);
    }

    public static Date hoursAgo(long hours) {
        return minutesAgo(hours * 60);
    }

    public static Date minutesAgo(long minutes) {
        return millisecondsAgo(minutes * 60000);
    }

    public static boolean isWeekAgo(long timeSinceEpochMiliSecond){
        return isWeekAgo(new Date(timeSinceEpochMiliSecond));
    }

    public static boolean isDayAgo(long timeSinceEpochMiliSecond){
        return isDayAgo(new Date(timeSinceEpochMiliSecond));
    }

    public static boolean isWeekAgo( Date date ){
        long delta = elapsedTimeInSecondsSince(date);
        // 604800 seconds in a week; a null date gives an elapsed time of 0 and so false, as does
        // any future date.
        return (delta >= (60 * 60 * 24 * 7));
    }

    public static boolean isDayAgo( Date date ){
        long delta = elapsedTimeInSecondsSince(date);
        // 86400 seconds in a day, compared inclusively.
        return (delta >= (60 * 60 * 24 * 1));
    }

    public static Date millisecondsAgo(long milliseconds) {
        Date now = new Date();
        Date oldDate = new Date();
        oldDate.setTime(now.getTime() - milliseconds);
        return oldDate;
    }

    // From Date
    public static long elapsedTimeInMillisecondsSince(Date date) {
        // Null gives 0, and a date in the future gives a negative value.
        if (null != date) {
            return ((new Date()).getTime() - date.getTime());
        }
        return 0;
    }

    public static long elapsedTimeInSecondsSince(Date date) {
        return TimeUnit.MILLISECONDS.toSeconds(DateUtils.elapsedTimeInMillisecondsSince(date));
    }

    // Compare Date
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            return isSameDay(cal1, cal2);
        } else {
            // Null input returns false here, whereas the Calendar overload throws.
            return false;
        }
    }

    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 != null && cal2 != null) {
            // Fields 0, 1 and 6 are Calendar.ERA, YEAR and DAY_OF_YEAR, so two times match when
            // era, year and day of year all agree.
            return cal1.get(0) == cal2.get(0) && cal1.get(1) == cal2.get(1) && cal1.get(6) == cal2.get(6);
        } else {
            throw new IllegalArgumentException("The dates must not be null");
        }
    }

    public static boolean isToday(Date date) {
        Date dateToCompare = new Date();
        return isSameDay(date, dateToCompare);
    }

    public static boolean isTomorrow(Date date) {
        Calendar dateToCompare = Calendar.getInstance();
        dateToCompare.add(Calendar.DATE, 1);
        return isSameDay(date, dateToCompare.getTime());
    }

    // Basic Date
    public static boolean isExpired(String timeSinceEpoch) {
        if (timeSinceEpoch != null) {
            int timeSinceEpochLength = timeSinceEpoch.length();
            // Text that is not a plain long throws NumberFormatException.
            long epoch = Long.parseLong(timeSinceEpoch);

            // Values of up to 10 digits are taken as seconds
            if (timeSinceEpochLength <= 10) {
                // Example: 1234567890 has 10 digits and becomes 1234567890000 ms, while a 13-digit
                // value is used unchanged.
                epoch = epoch * 1000;
            }

            return isExpired(epoch);
        } else {
            // A null timestamp counts as expired.
            return true;
        }
    }

    public static boolean isExpired(long ms) {
        Date date = new Date(ms);
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date);
        Calendar c2 = Calendar.getInstance();
        // Expired once the current time is at or past the given instant.
        return (c2.equals(c1) || c2.after(c1));
    }
}
