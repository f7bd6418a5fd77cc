package com.melrazo.pulse.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date and time helpers shared by the screens. Every value is epoch milliseconds read in the
 * device's default time zone, the same zone the date and time pickers use, so a day picked,
 * stored and shown again stays the same day. A "time stamp" of a time of day is milliseconds after
 * midnight, the unit TimePickerFragment takes.
 */
public class DateTimeUtils {

    private static final long ONE_MINUTE = 60 * 1000L;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;

    /**
     * Formats with a new formatter on each call, since formatters are not thread safe and the
     * sales screens call these from background tasks.
     */
    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * Sets the calendar to the start of its day and returns it.
     */
    private static Calendar toMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Returns the start (midnight) of the day that holds the given instant, for example any time
     * on 5 Jan gives 5 Jan 00:00.
     */
    public static long getDateMillisFromMillisTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return toMidnight(calendar).getTimeInMillis();
    }

    /**
     * Returns midnight of the given day. month is 0-based, as DatePickerDialog delivers it, so
     * (2019, 0, 5) is 5 Jan 2019.
     */
    public static long componentTimeToTimestamp(int year, int month, int day) {
        Calendar calendar = toMidnight(Calendar.getInstance());
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns the milliseconds after midnight of a time of day: (9, 30, 0) gives 34200000. Adding
     * it to a day from componentTimeToTimestamp gives the instant.
     */
    public static long timeToTimestamp(int hours, int minutes, int seconds) {
        return hours * ONE_HOUR + minutes * ONE_MINUTE + seconds * 1000L;
    }

    /**
     * Shows milliseconds after midnight as 12-hour text, the same form the screens show for a
     * picked time: 75900000 gives "9:05 PM", 0 gives "12:00 AM".
     */
    public static String getTimeStringFromTimeStamp(long timeStamp) {
        int hours = (int) ((timeStamp / ONE_HOUR) % 24);
        int minutes = (int) ((timeStamp % ONE_HOUR) / ONE_MINUTE);
        String amPm = hours >= 12 ? "PM" : "AM";
        int shownHours = hours % 12 == 0 ? 12 : hours % 12;
        return shownHours + ":" + (minutes >= 10 ? "" + minutes : "0" + minutes) + " " + amPm;
    }

    /**
     * Date only, for example "05 Jan 2019".
     */
    public static String getDateFromLongTime(long millis) {
        return format("dd MMM yyyy", millis);
    }

    /**
     * Weekday and date, for example "Sat, 05 Jan 2019".
     */
    public static String getDayDateFromLongTime(long millis) {
        return format("EEE, dd MMM yyyy", millis);
    }

    /**
     * Weekday and date of a picked or stored day, for example "Sat, 05 Jan 2019".
     */
    public static String getDayDateFormat(long millis) {
        return format("EEE, dd MMM yyyy", millis);
    }

    /**
     * Time of day of an instant, for example "06:30 PM".
     */
    public static String getTimeOnlyFormat(long millis) {
        return format("hh:mm a", millis);
    }

    /**
     * Hours, minutes and AM/PM of an instant, for example "06:30 PM".
     */
    public static String getTimeHrsMMAFromLongTime(long millis) {
        return format("hh:mm a", millis);
    }

    /**
     * Day and month, for example "05 Jan".
     */
    public static String getDayMonthFromLongTime(long millis) {
        return format("dd MMM", millis);
    }

    /**
     * Date and time of an occurrence, for example "05 Jan 2019, 06:30 PM".
     */
    public static String getDateTimeFromLongTime(long millis) {
        return format("dd MMM yyyy, hh:mm a", millis);
    }

    /**
     * Date and time of a booking or an allotted slot, for example "05 Jan 2019, 06:30 PM".
     */
    public static String getDateFromTime(long millis) {
        return format("dd MMM yyyy, hh:mm a", millis);
    }

    /**
     * How long ago a review or reply was written: "Just now", "5 mins ago", "1 hour ago",
     * "3 days ago", and the date once it is a week old or more.
     */
    public static String getReviewTimeString(long createdAt) {
        long diff = System.currentTimeMillis() - createdAt;
        if (diff < ONE_MINUTE) {
            return "Just now";
        } else if (diff < ONE_HOUR) {
            long minutes = diff / ONE_MINUTE;
            return minutes + (minutes == 1 ? " min ago" : " mins ago");
        } else if (diff < ONE_DAY) {
            long hours = diff / ONE_HOUR;
            return hours + (hours == 1 ? " hour ago" : " hours ago");
        } else if (diff < 7 * ONE_DAY) {
            long days = diff / ONE_DAY;
            return days + (days == 1 ? " day ago" : " days ago");
        }
        return getDateFromLongTime(createdAt);
    }

    /**
     * Reads a date string sent by the server: epoch milliseconds as digits, or a UTC date as
     * "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" (anything after the seconds,
     * such as a fraction, is ignored). Returns 0 when the text is none of these.
     */
    public static long getMillisFromDateString(String date) {
        if (date == null) {
            return 0;
        }
        String text = date.trim();
        if (text.matches("\\d+")) {
            return Long.parseLong(text);
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            SimpleDateFormat parser = new SimpleDateFormat(pattern);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            parser.setLenient(false);
            Date parsed = parser.parse(text, new ParsePosition(0));
            if (parsed != null) {
                return parsed.getTime();
            }
        }
        return 0;
    }

    /**
     * Returns midnight of the first day of the current week (the locale's first weekday).
     */
    public static long getFirstDayOfWeek() {
        Calendar calendar = toMidnight(Calendar.getInstance());
        int daysIntoWeek = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -daysIntoWeek);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns midnight of the first day of last week, the start of the "Last Week" filter.
     */
    public static long getWeekStartDateInMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getFirstDayOfWeek());
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns midnight of the first day of the current month.
     */
    public static long getCurrentMonthFirstTimeInMillis() {
        Calendar calendar = toMidnight(Calendar.getInstance());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns {start, end} of last month: midnight of its first day and the last millisecond of
     * its last day.
     */
    public static long[] getLastMonthDateInMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getCurrentMonthFirstTimeInMillis());
        long end = calendar.getTimeInMillis() - 1;
        calendar.add(Calendar.MONTH, -1);
        return new long[]{calendar.getTimeInMillis(), end};
    }
}
