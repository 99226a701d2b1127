package com.melrenia.wearhealth.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers. Dates are "yyyy-MM-dd", months "yyyy-MM", times of day "HH:mm" and
 * durations whole minutes.
 */
public class MyTime {
    private static final long HOUR_MS = 60 * 60 * 1000L;
    private static final long DAY_MS = 24 * HOUR_MS;
    // Weather is pushed to the watch at most once an hour (connecting resets the time to 0).
    private static final long WEATHER_INTERVAL_MS = HOUR_MS;
    // A declined update prompt comes back after a day.
    private static final long UPDATE_INTERVAL_MS = DAY_MS;

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static Date parse(String pattern, String text) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.US).parse(text);
    }

    /** Today plus the given number of days, as "yyyy-MM-dd". */
    private static String dayFromToday(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return format("yyyy-MM-dd", c.getTime());
    }

    /** Minutes since midnight of an "HH:mm" text. */
    private static int minutesOfDay(String hhmm) {
        String[] parts = hhmm.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** Today, "yyyy-MM-dd". */
    public static String getTime() {
        return format("yyyy-MM-dd", new Date());
    }

    /** Now, "yyyy-MM-dd HH:mm:ss" (the date form of measurements sent to the server). */
    public static String geTime() {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    /** Now, "yyyy-MM-dd HH:mm:ss" (the date form of device and GPS sport records). */
    public static String getAllTime() {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    /** Now, "yyyy-MM-dd HH:mm". */
    public static String getMeasureTime() {
        return format("yyyy-MM-dd HH:mm", new Date());
    }

    public static String getTestDate() {
        return format("yyyyMMdd", new Date());
    }

    public static String getTestTime() {
        return format("HHmm", new Date());
    }

    public static String getTestSec() {
        return format("ss", new Date());
    }

    public static long getMyLongTime() {
        return System.currentTimeMillis();
    }

    /** True when the weather was last sent long enough ago. */
    public static boolean checkLongTime(long lastTime) {
        return getMyLongTime() - lastTime >= WEATHER_INTERVAL_MS;
    }

    /** True when the update prompt was last declined long enough ago. */
    public static boolean checkUploadAppLongTime(long lastTime) {
        return getMyLongTime() - lastTime >= UPDATE_INTERVAL_MS;
    }

    /** True when the date (a "yyyy-MM-dd..." text) is today. */
    public static boolean checkToDay(String date) {
        return date != null && date.startsWith(getTime());
    }

    /** The day offset days from today (offset <= 0 for past days). */
    public static String getBeforeDay(int offset) {
        return dayFromToday(offset);
    }

    /** The day after the given "yyyy-MM-dd" date; the date itself if it cannot be read. */
    public static String getBeforeDay(String date) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(parse("yyyy-MM-dd", date));
            c.add(Calendar.DAY_OF_MONTH, 1);
            return format("yyyy-MM-dd", c.getTime());
        } catch (ParseException e) {
            return date;
        }
    }

    /** Days from the first date to the second, both "yyyy-MM-dd" (negative for an earlier second). */
    public static long getDaysBetween(String from, String to) {
        try {
            long ms = parse("yyyy-MM-dd", to).getTime() - parse("yyyy-MM-dd", from).getTime();
            return Math.round((double) ms / DAY_MS);
        } catch (ParseException e) {
            return 0;
        }
    }

    /** True when the birthday ("yyyy-M-d") lies before today. */
    public static boolean getIsOldTime(String birthday) {
        try {
            return parse("yyyy-MM-dd", birthday).before(parse("yyyy-MM-dd", getTime()));
        } catch (ParseException e) {
            return false;
        }
    }

    /** True when the second date is not earlier than the first ("yyyy-MM-dd"). */
    public static boolean compare_date(String first, String second) {
        try {
            return !parse("yyyy-MM-dd", second).before(parse("yyyy-MM-dd", first));
        } catch (ParseException e) {
            return false;
        }
    }

    /** Day of the week of a "yyyy-MM-dd" date: Monday = 1 ... Sunday = 7. */
    public static int dayForWeek(String date) throws ParseException {
        Calendar c = Calendar.getInstance();
        c.setTime(parse("yyyy-MM-dd", date));
        int day = c.get(Calendar.DAY_OF_WEEK) - 1;
        return day == 0 ? 7 : day;
    }

    /** The day offset days before today, "yyyy-MM-dd"; callers pass the Sunday ending a past week. */
    public static String getBeforeWeekCompare(int offset) {
        return dayFromToday(-offset);
    }

    /** Same day as getBeforeWeekCompare: the last day of the week asked from the server. */
    public static String getBeforeWeekTwo(int offset) {
        return dayFromToday(-offset);
    }

    /** Label of the week ending offset days before today: "MM/dd-MM/dd", Monday to Sunday. */
    public static String getBeforeWeek(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -offset);
        String end = format("MM/dd", c.getTime());
        c.add(Calendar.DAY_OF_MONTH, -6);
        return format("MM/dd", c.getTime()) + "-" + end;
    }

    /** This month, "yyyy-MM". */
    public static String getMonth() {
        return format("yyyy-MM", new Date());
    }

    /** The month offset months from this one (offset <= 0), "yyyy-MM". */
    public static String getLastMonth(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, offset);
        return format("yyyy-MM", c.getTime());
    }

    /** Number of days of a "yyyy-MM" month. */
    public static int getDaysOfMonth(String month) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(parse("yyyy-MM", month));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Minutes from start to end ("HH:mm"), running past midnight when end is earlier. */
    public static int getMyTotalTime(String start, String end) {
        int minutes = minutesOfDay(end) - minutesOfDay(start);
        return minutes < 0 ? minutes + 24 * 60 : minutes;
    }

    /** getMyTotalTime as text. */
    public static String TotalTime2(String start, String end) {
        return String.valueOf(getMyTotalTime(start, end));
    }

    /**
     * Minute of a night's time line for an "HH:mm" time: times before noon count as the next
     * day, so a night from the evening into the morning keeps rising.
     */
    public static int getMin2(String hhmm) {
        int minutes = minutesOfDay(hhmm);
        return minutes < 12 * 60 ? minutes + 24 * 60 : minutes;
    }

    /** The "HH:mm" part of a "yyyy-MM-dd HH:mm:ss" date; the text itself if it cannot be read. */
    public static String getMyData(String date) {
        try {
            return format("HH:mm", parse("yyyy-MM-dd HH:mm:ss", date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** A GPS record date ("yyyy-MM-dd HH:mm", seconds after it are ignored) shown as "MM-dd HH:mm". */
    public static String getMyDataGpsDate(String date) {
        try {
            return format("MM-dd HH:mm", parse("yyyy-MM-dd HH:mm", date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** A device record date ("yyyy-MM-dd HH:mm:ss") shown as "MM-dd HH:mm". */
    public static String getMyDataDeviceDate(String date) {
        try {
            return format("MM-dd HH:mm", parse("yyyy-MM-dd HH:mm:ss", date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** Whole hours of a number of minutes. */
    public static String getHours(String minutes) {
        return getMyHour((int) Float.parseFloat(minutes));
    }

    /** Minutes part (0-59) of a number of hours with a decimal fraction, e.g. "7.5" gives "30". */
    public static String getMin(String hours) {
        float h = Float.parseFloat(hours);
        return String.valueOf(Math.round((h - (int) h) * 60) % 60);
    }

    /** Whole hours of a number of minutes. */
    public static String getTotalMinOfHour(String minutes) {
        return getHours(minutes);
    }

    /** Minutes left over after the whole hours of a number of minutes. */
    public static String getTotalMinOfMin(String minutes) {
        return getMyMin((int) Float.parseFloat(minutes));
    }

    public static String getMyHour(int minutes) {
        return String.valueOf(minutes / 60);
    }

    public static String getMyMin(int minutes) {
        return String.valueOf(minutes % 60);
    }
}
