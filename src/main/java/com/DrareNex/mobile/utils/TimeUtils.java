/*
 * Builds the date formats used to parse server timestamps, turns strings into Calendars, and
 * computes differences and same-day checks between Calendars. Each format getter creates a new
 * SimpleDateFormat on every call, so no two callers receive the same instance.
 */
package com.DrareNex.mobile.utils;

import android.annotation.SuppressLint;

import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat getSMSTimeFormatIn() {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormatIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        dateFormatIn.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormatIn;
    }

    /**
     * Same pattern as getSMSTimeFormatIn, but with a fixed US locale and the Etc/UTC zone.
     */
    public static SimpleDateFormat getCallHistoryFormat() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        return dateFormat;
    }

    @SuppressLint("SimpleDateFormat")
    public static Calendar getCalendarDate(String date, SimpleDateFormat simpleDateFormat) {
        // If parsing returns null or throws, the calendar keeps the current time, so callers get
        // now instead of an error.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        try {
            Date parsedDate = simpleDateFormat.parse(date);

            if (parsedDate != null) {
                calendar.setTime(parsedDate);
            }

        } catch (Exception e) {
            Logger.e(e, SMSUtils.TAG);
        }

        return calendar;
    }

    /**
     * Whole minutes from c1 to c2, truncated toward zero; the result is negative when c2 is
     * earlier.
     */
    public static long minutesBetween(Calendar c1, Calendar c2) {
        long diff = c2.getTimeInMillis() - c1.getTimeInMillis();
        return TimeUnit.MILLISECONDS.toMinutes(diff);
    }

    /**
     * Only the seconds left over after whole minutes. Example: a difference of 125,500 ms gives
     * 125 seconds minus 120, so 5.
     */
    public static long secondsBetween(Calendar c1, Calendar c2) {
        long diff = c2.getTimeInMillis() - c1.getTimeInMillis();
        return TimeUnit.MILLISECONDS.toSeconds(diff)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff));
    }

    /**
     * Only the milliseconds left over after whole seconds; 125,500 ms gives 500.
     */
    public static long millisecondsBetween(Calendar c1, Calendar c2) {
        long diff = c2.getTimeInMillis() - c1.getTimeInMillis();
        return TimeUnit.MILLISECONDS.toMillis(diff)
                - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(diff));
    }

    /**
     * @param calendar source calendar
     * @return True if given calendar date is today, false otherwise
     */
    public static boolean isToday(Calendar calendar) {
        Calendar now = Calendar.getInstance(Locale.getDefault());
        return isSameDay(calendar, now);
    }

    /**
     * @param calendar Source calendar
     * @return True if given calendar date is yesterday, false otherwise
     */
    public static boolean isYesterday(Calendar calendar) {
        Calendar now = Calendar.getInstance(Locale.getDefault());
        // Yesterday is taken as exactly 24 hours before now, then compared by calendar day.
        long yesterdayTime = now.getTimeInMillis() - TimeUnit.DAYS.toMillis(1);
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(yesterdayTime);
        return isSameDay(calendar, yesterday);
    }

    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        // Compares the year, month and day-of-month fields, each read in its own calendar's time
        // zone.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE);
    }

}
