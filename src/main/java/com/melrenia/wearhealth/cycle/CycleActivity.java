/*
 * Shows a month calendar whose days are coloured by cycle phase. onCreate registers the screen
 * with MyActivityManager, and initView wires the buttons and the calendar and takes the calendar's
 * current year and month as the shown month. updateCalendar rebuilds the marks of the shown month
 * from the values in UserSetTools. It runs in onResume and whenever the calendar reports a month
 * change, while the arrow buttons only scroll the calendar. The settings button opens
 * CycleInitActivity with tag B.
 */
package com.melrenia.wearhealth.cycle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.cycle.calendarview.SimpleMonthView;
import com.melrenia.wearhealth.cycle.calendarview.SimpleWeekView;
import com.melrenia.wearhealth.cycle.utils.MyCalendarUtils;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.MyTime;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 生理周期日历: a month calendar marking period, predicted period, fertile and ovulation days
 * worked out from the stored cycle values, with month navigation and a way to change the values.
 */
public class CycleActivity extends Activity implements View.OnClickListener, CalendarView.OnMonthChangeListener {
    /** Colour of today's day number, used by SimpleMonthView and SimpleWeekView. */
    public static int TODAY_COLOCR = 0xFF1E88E5;
    /**
     * Milliseconds in a day; turns MyCalendarUtils day numbers back into times for the UTC
     * calendar in updateCalendar.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private Context mContext;
    private MyActivityManager manager;
    private UserSetTools mUserSetTools;
    private TextView public_head_title;
    private TextView tv_cycle_month_title;
    private TextView tv_cycle_not_set;
    private CalendarView cycle_calendar_view;
    /**
     * Year and month now on screen; updateCalendar formats them into the title and into the date
     * of the month's 1st.
     */
    private int mShowYear;
    private int mShowMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycle);
        mContext = this;
        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(this);
        mUserSetTools = new UserSetTools(mContext);
        initView();
    }

    private void initView() {
        findViewById(R.id.public_head_back).setOnClickListener(this);
        public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.lbl_cycle));
        findViewById(R.id.iv_cycle_last_month).setOnClickListener(this);
        findViewById(R.id.iv_cycle_next_month).setOnClickListener(this);
        findViewById(R.id.btn_cycle_setting).setOnClickListener(this);
        tv_cycle_month_title = (TextView) findViewById(R.id.tv_cycle_month_title);
        tv_cycle_not_set = (TextView) findViewById(R.id.tv_cycle_not_set);
        cycle_calendar_view = (CalendarView) findViewById(R.id.cycle_calendar_view);
        cycle_calendar_view.setMonthView(SimpleMonthView.class);
        cycle_calendar_view.setWeekView(SimpleWeekView.class);
        cycle_calendar_view.setOnMonthChangeListener(this);
        // Starts on the calendar's current month so the first updateCalendar marks the month that
        // is on screen.
        mShowYear = cycle_calendar_view.getCurYear();
        mShowMonth = cycle_calendar_view.getCurMonth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The values may have been changed on the set-up screen in between.
        updateCalendar();
    }

    /**
     * Registered in initView; keeps mShowYear and mShowMonth in step with the calendar before the
     * marks are redrawn.
     */
    @Override
    public void onMonthChange(int year, int month) {
        mShowYear = year;
        mShowMonth = month;
        updateCalendar();
    }

    /**
     * Shows the month's title and marks every day the month grid can show (the days of the
     * weeks around it included) from the stored start date, cycle and period length.
     */
    private void updateCalendar() {
        int year = mShowYear;
        int month = mShowMonth;
        tv_cycle_month_title.setText(getString(R.string.cycle_month_title, year, month));

        long start = MyCalendarUtils.toDayNumber(mUserSetTools.get_nv_start_date());
        // toDayNumber gives -1 for an empty or unparsable stored date, so the not-set note shows
        // and getCycleScheme marks no day.
        tv_cycle_not_set.setVisibility(start < 0 ? View.VISIBLE : View.GONE);
        long today = MyCalendarUtils.toDayNumber(MyTime.getTime());
        long first = MyCalendarUtils.toDayNumber(String.format(Locale.US, "%04d-%02d-01", year, month));
        int cycle = mUserSetTools.get_nv_cycle();
        int length = mUserSetTools.get_nv_lenght();

        Map<String, Calendar> schemes = new HashMap<String, Calendar>();
        // UTC to match toDayNumber, which parses in UTC; in a zone west of UTC, day × DAY_MS would
        // fall on the evening before and mark the previous date.
        java.util.Calendar utc = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The grid starts at most 6 days before the 1st and holds 42 days.
        for (long day = first - 6; day <= first + 41; day++) {
            // The loop covers first - 6 to first + 41, 48 days, so every 42-day grid starting 0 to
            // 6 days before the 1st lies inside it: one starting 3 days before spans first - 3 to
            // first + 38.
            String scheme = MyCalendarUtils.getCycleScheme(start, cycle, length, day, today);
            // Unmarked days get no entry in the map, and neither does any day while the values are
            // unset.
            if (scheme == null) {
                continue;
            }
            utc.setTimeInMillis(day * DAY_MS);
            Calendar calendar = new Calendar();
            calendar.setYear(utc.get(java.util.Calendar.YEAR));
            // java.util.Calendar counts months from 0, the calendar view's Calendar from 1.
            calendar.setMonth(utc.get(java.util.Calendar.MONTH) + 1);
            calendar.setDay(utc.get(java.util.Calendar.DAY_OF_MONTH));
            calendar.setScheme(scheme);
            calendar.setSchemeColor(MyCalendarUtils.getBgColor(mContext, scheme));
            schemes.put(calendar.toString(), calendar);
        }
        cycle_calendar_view.setSchemeDate(schemes);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                // Closes through MyActivityManager, which recorded the screen in onCreate.
                manager.popOneActivity(this);
                break;
            case R.id.iv_cycle_last_month:
                // Only moves the calendar; mShowYear and mShowMonth change in onMonthChange.
                cycle_calendar_view.scrollToPre();
                break;
            case R.id.iv_cycle_next_month:
                cycle_calendar_view.scrollToNext();
                break;
            case R.id.btn_cycle_setting:
                Intent intent = new Intent(mContext, CycleInitActivity.class);
                // Tag B makes CycleInitActivity just close after saving, so this screen comes back
                // and redraws in onResume instead of a second copy opening.
                intent.putExtra("CYCLE_INIT_TAG_TYPE", "CYCLE_INIT_TAG_B");
                startActivity(intent);
                break;
        }
    }
}
