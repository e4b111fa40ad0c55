/*
 * Formats and parses with two shared patterns in the China locale. formatTime shows a time of day
 * or a date, depending on whether the moment falls on today's calendar day.
 */
package com.quatenor.app.common.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The date form the backend uses (yyyy-MM-dd), and the date and time shown with news.
 */
public class DateFormats {

    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    public static final DateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    /** @return the day's time in milliseconds, or 0 for text that is no date */
    public static long parseDate(String text) {
        try {
            // Gives the start of that day in the default time zone; text that can't be read as a
            // date gives 0, not an exception.
            return dateFormat.parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** @param month zero-based, as Calendar and DatePicker have it */
    public static String formatDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // clear() zeroes the time fields so that only the given day is set; month 0 is January, so
        // (y, 0, 5) formats as y-01-05.
        calendar.clear();
        calendar.set(year, month, day);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * @param style a DateFormat style, such as DateFormat.SHORT
     * @return the time of day for a time of today, else the date
     */
    public static String formatTime(long time, int style) {
        Calendar day = Calendar.getInstance(Locale.CHINA);
        day.setTimeInMillis(time);
        Calendar today = Calendar.getInstance(Locale.CHINA);
        // Needs the same year and the same day of year, so a moment late yesterday shows its date,
        // not its time.
        boolean sameDay = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
        return (sameDay ? DateFormat.getTimeInstance(style, Locale.CHINA) : DateFormat.getDateInstance(style, Locale.CHINA))
                .format(day.getTime());
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
