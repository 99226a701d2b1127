package com.melrenia.wearhealth.cycle.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.melrenia.wearhealth.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The cycle calendar's day marks: which phase a day is in, worked out from the last period's
 * start date, the cycle length and the period length, and the colours each mark is drawn in.
 */
public class MyCalendarUtils {
    /** Scheme strings of the marked days. */
    public static final String SCHEME_PERIOD = "1";
    public static final String SCHEME_PREDICTED_PERIOD = "2";
    public static final String SCHEME_FERTILE = "3";
    public static final String SCHEME_OVULATION = "4";

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Whole days from 1970-01-01 of a "yyyy-MM-dd" date, or -1 if it does not parse.
     */
    public static long toDayNumber(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime() / DAY_MS;
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * The mark of a day (day numbers as toDayNumber gives them), or null for an unmarked day.
     * Periods start at start + k·cycle (k = 0, 1, ...) and last length days; those after today are
     * predicted. The ovulation day is 14 days before the next period's start, and the fertile
     * window runs from 5 days before it to 4 days after it. Days before start are not marked.
     */
    public static String getCycleScheme(long start, int cycle, int length, long day, long today) {
        if (start < 0 || day < start || cycle <= 0) {
            return null;
        }
        long offset = (day - start) % cycle;
        long ovulation = cycle - 14;
        if (offset < length) {
            return day > today ? SCHEME_PREDICTED_PERIOD : SCHEME_PERIOD;
        } else if (offset == ovulation) {
            return SCHEME_OVULATION;
        } else if (offset >= ovulation - 5 && offset <= ovulation + 4) {
            return SCHEME_FERTILE;
        }
        return null;
    }

    /** Cell colour of a day with this scheme (white for an unmarked one). */
    public static int getBgColor(Context context, String scheme) {
        int res = R.color.cycle_day_bg;
        if (SCHEME_PERIOD.equals(scheme)) {
            res = R.color.cycle_period_bg;
        } else if (SCHEME_PREDICTED_PERIOD.equals(scheme)) {
            res = R.color.cycle_predicted_bg;
        } else if (SCHEME_FERTILE.equals(scheme)) {
            res = R.color.cycle_fertile_bg;
        } else if (SCHEME_OVULATION.equals(scheme)) {
            res = R.color.cycle_ovulation_bg;
        }
        return ContextCompat.getColor(context, res);
    }

    /** Day number colour on a cell with this scheme. */
    public static int getTextColor(Context context, String scheme) {
        int res = R.color.cycle_day_text;
        if (SCHEME_PERIOD.equals(scheme)) {
            res = R.color.cycle_period_text;
        } else if (SCHEME_PREDICTED_PERIOD.equals(scheme)) {
            res = R.color.cycle_predicted_text;
        } else if (SCHEME_FERTILE.equals(scheme)) {
            res = R.color.cycle_fertile_text;
        } else if (SCHEME_OVULATION.equals(scheme)) {
            res = R.color.cycle_ovulation_text;
        }
        return ContextCompat.getColor(context, res);
    }
}
