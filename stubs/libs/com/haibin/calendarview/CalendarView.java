// Stand-in for CalendarView by haibin (com.haibin.calendarview), not served here: a plain month/week calendar.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A row of weekday names (Sunday first) above the grid of a MonthView subclass, or in week mode
 * the row of a WeekView subclass. Days marked with setSchemeDate/addSchemeDate carry their scheme
 * and scheme colour. Today starts selected; a tap selects a day (and in month mode shows its
 * month if it lies outside the one shown). Months are 1..12.
 */
public class CalendarView extends LinearLayout {

    /** Told when the month shown changes. */
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    /** Told when a day gets selected, by a tap (isClick true) or by scrollToCurrent. */
    public interface OnCalendarSelectListener {
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private Class<? extends MonthView> mMonthViewClass;
    private Class<? extends WeekView> mWeekViewClass;
    private BaseView mGrid;
    private boolean mWeekMode;
    /** A day in the month (or week) shown. */
    private final java.util.Calendar mShown = java.util.Calendar.getInstance();
    private Calendar mSelected;
    private Map<String, Calendar> mSchemes = new HashMap<String, Calendar>();
    private OnMonthChangeListener mMonthChangeListener;
    private OnCalendarSelectListener mSelectListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout weekBar = new LinearLayout(context);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int d = java.util.Calendar.SUNDAY; d <= java.util.Calendar.SATURDAY; d++) {
            TextView name = new TextView(context);
            name.setText(names[d]);
            name.setGravity(Gravity.CENTER);
            name.setTextColor(Color.GRAY);
            weekBar.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mSelected = day(java.util.Calendar.getInstance());
    }

    /** The class that draws the month grid; it needs a (Context) constructor. */
    public void setMonthView(Class<? extends MonthView> cls) {
        mMonthViewClass = cls;
        showGrid();
    }

    /** The class that draws the week row; it needs a (Context) constructor. */
    public void setWeekView(Class<? extends WeekView> cls) {
        mWeekViewClass = cls;
        showGrid();
    }

    /** Shows one week (of the selected day) instead of the month, or the month again. */
    public void setWeekMode(boolean weekMode) {
        int year = getCurYear();
        int month = getCurMonth();
        mWeekMode = weekMode;
        if (weekMode) {
            setShown(mSelected);
        }
        showGrid();
        notifyMonth(year, month);
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    /** Marks days, replacing the earlier marks; keys are Calendar.toString() ("yyyyMMdd"). */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes = new HashMap<String, Calendar>(schemes);
        refresh();
    }

    /** Marks one more day. */
    public void addSchemeDate(Calendar calendar) {
        mSchemes.put(calendar.toString(), calendar);
        refresh();
    }

    /** Shows the next month (the next week in week mode). */
    public void scrollToNext() {
        move(1);
    }

    /** Shows the previous month (the previous week in week mode). */
    public void scrollToPre() {
        move(-1);
    }

    /** Shows and selects today. */
    public void scrollToCurrent() {
        int year = getCurYear();
        int month = getCurMonth();
        mShown.setTimeInMillis(System.currentTimeMillis());
        mSelected = day(mShown);
        refresh();
        notifyMonth(year, month);
        if (mSelectListener != null) {
            mSelectListener.onCalendarSelect(mSelected, false);
        }
    }

    /** Year of the month shown. */
    public int getCurYear() {
        return mShown.get(java.util.Calendar.YEAR);
    }

    /** Month (1..12) shown. */
    public int getCurMonth() {
        return mShown.get(java.util.Calendar.MONTH) + 1;
    }

    public Calendar getSelectedCalendar() {
        return mSelected;
    }

    void onDayClicked(Calendar calendar) {
        mSelected = calendar;
        if (!mWeekMode && !calendar.isCurrentMonth()) {
            int year = getCurYear();
            int month = getCurMonth();
            setShown(calendar);
            refresh();
            notifyMonth(year, month);
        } else {
            refresh();
        }
        if (mSelectListener != null) {
            mSelectListener.onCalendarSelect(calendar, true);
        }
    }

    private void move(int step) {
        int year = getCurYear();
        int month = getCurMonth();
        if (mWeekMode) {
            mShown.add(java.util.Calendar.DAY_OF_MONTH, 7 * step);
        } else {
            mShown.set(java.util.Calendar.DAY_OF_MONTH, 1);
            mShown.add(java.util.Calendar.MONTH, step);
        }
        refresh();
        notifyMonth(year, month);
    }

    private void notifyMonth(int oldYear, int oldMonth) {
        if (mMonthChangeListener != null && (oldYear != getCurYear() || oldMonth != getCurMonth())) {
            mMonthChangeListener.onMonthChange(getCurYear(), getCurMonth());
        }
    }

    private void setShown(Calendar calendar) {
        mShown.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
    }

    /** Puts a new grid of the class for the current mode in place. */
    private void showGrid() {
        Class<? extends BaseView> cls = mWeekMode ? mWeekViewClass : mMonthViewClass;
        if (mGrid != null) {
            removeView(mGrid);
            mGrid = null;
        }
        if (cls == null) {
            return;
        }
        try {
            mGrid = cls.getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(cls + " needs a public (Context) constructor", e);
        }
        mGrid.mParent = this;
        addView(mGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refresh();
    }

    /** Gives the grid the days shown, with today, shown month and scheme filled in. */
    private void refresh() {
        if (mGrid == null) {
            return;
        }
        java.util.Calendar first = (java.util.Calendar) mShown.clone();
        if (!mWeekMode) {
            first.set(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        first.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - first.get(java.util.Calendar.DAY_OF_WEEK));
        Calendar today = day(java.util.Calendar.getInstance());
        List<Calendar> days = new ArrayList<Calendar>();
        for (int i = 0; i < (mWeekMode ? 7 : 42); i++) {
            Calendar d = day(first);
            d.setCurrentDay(d.equals(today));
            d.setCurrentMonth(d.getYear() == getCurYear() && d.getMonth() == getCurMonth());
            Calendar scheme = mSchemes.get(d.toString());
            if (scheme != null) {
                d.setScheme(scheme.getScheme());
                d.setSchemeColor(scheme.getSchemeColor());
            }
            days.add(d);
            first.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        mGrid.setup(days, mSelected);
    }

    private static Calendar day(java.util.Calendar c) {
        Calendar d = new Calendar();
        d.setYear(c.get(java.util.Calendar.YEAR));
        d.setMonth(c.get(java.util.Calendar.MONTH) + 1);
        d.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));
        return d;
    }
}
