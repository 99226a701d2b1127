/*
 * Robolectric tests that build synthetic bracelet frames for a handful of days, run them through
 * the app's own parsers, and upload the result through the server stub's hpin7 request. They then
 * open the step, sleep and heart record screens from the home cards and compare each shown figure
 * with the MovementData kept in the days map. setUp creates the account, moves its creation time
 * back to REGISTERED, uploads, and only then signs in, so every screen loads data that is already
 * on the server. The helpers tap views and then settle, waiting for loading dialogs to close, so
 * each assertion reads a finished page.
 */
package com.melrenia.wearhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.melrenia.wearhealth.bean.entity.MovementData;
import com.melrenia.wearhealth.home.exercise.ExerciseRecordActivity;
import com.melrenia.wearhealth.home.heart.NewHeartRecoedActivity;
import com.melrenia.wearhealth.home.heart.PoHeartRecoedActivity;
import com.melrenia.wearhealth.home.sleep.SleepRecordActivity;
import com.melrenia.wearhealth.modle.BleHeartModle;
import com.melrenia.wearhealth.modle.BleMotionModle;
import com.melrenia.wearhealth.modle.BleNewHeartModle;
import com.melrenia.wearhealth.modle.BleSleepModle;
import com.melrenia.wearhealth.service.BtSerializeation;
import com.melrenia.wearhealth.setting.TargetStepActivity;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.stub.server.AppServer;
import com.melrenia.wearhealth.view.SleepChartView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * The step, sleep and heart records opened from the home cards, on days the bracelet sync uploaded
 * (hpin7) to the server stand-in: day, week and month pages, their arrows and calendar, and the
 * two heart screens.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /**
     * Credentials of the account created in setUp and signed in with at its end.
     */
    private static final String MAIL = "rita@example.com", PWD = "secret12";
    /**
     * Read once when the class loads; every uploaded day, expected label and calendar bound is
     * counted from it.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /** Registration day: the first of last month. */
    private static final LocalDate REGISTERED = TODAY.minusMonths(1).withDayOfMonth(1);
    /**
     * Used for resource strings, display metrics and BleDeviceTools settings, so expected texts
     * follow the build's current locale.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /** What was uploaded, by day. */
    private final Map<LocalDate, MovementData> days = new TreeMap<>();
    /**
     * Set by AppRun.account in setUp; it goes into the uU request and into every frame parse in
     * upload, tying the records to this account.
     */
    private String uid;

    /**
     * The order matters: the account must exist before its creation time can be changed, and the
     * data must be on the server before sign-in opens the home cards.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.start();
        uid = AppRun.account(MAIL, PWD);
        // Sets the account's c_crt_tm to REGISTERED at 08:00, which
        // arrowsStopAtTheRegistrationDayAndToday treats as the earliest reachable day.
        AppServer.request("{c:\"ctl000001\",m:\"uU\",data:{c_uid:\"" + uid + "\",c_crt_tm:\"" + REGISTERED + " 08:00:00\"}}");
        // Today and four earlier days (none yesterday), and one day in the middle of last month.
        for (int n : new int[]{0, 2, 3, 4, 5}) {
            // For n = 0 the night ends at 400 minutes (06:40), and steps are 200 + 20h + 80n per
            // hour for hours 8 to 20: 13 * 200 + 20 * 182 = 6240 today, plus 80 * 13 * n on older
            // days, so two days ago has 8320.
            upload(TODAY.minusDays(n), n, 400 + 20 * n);
        }
        // With n = 6 this day has 6240 + 6240 = 12480 steps and a night ending at 520 minutes
        // (08:40); it is the only upload in last month.
        upload(REGISTERED.plusDays(14), 6, 520);
        // The card taps in every test start from the home screen, so sign-in must land there.
        assertTrue(AppRun.signIn(MAIL, PWD) instanceof HomeActivity);
    }

    @After
    public void tearDown() {
        // Stops what AppRun.start set up, so each test begins from a new app and server state.
        AppRun.stop();
    }

    @Test
    public void stepsForADay() {
        // The day page opens on today.
        open(R.id.exercise_module_layout, ExerciseRecordActivity.class);
        View day = page("recordDayFragment");
        assertEquals(TODAY.toString(), text(day, R.id.tv_exercise_day_date));
        // 6240 steps against the 8000 default goal gives 78%.
        assertDaySteps(day, TODAY, "6240", "78%");
        List<Entry> bars = bars(day, R.id.exercise_record_barchart);
        // One bar per hour of the day.
        assertEquals(24, bars.size());
        // Hour 7 is zero because upload writes only hours 8 to 20.
        assertEquals(0, bars.get(7).getVal(), 0);
        // Hour 8 of today: 200 + 20 * 8 = 360.
        assertEquals(200 + 20 * 8, bars.get(8).getVal(), 0);
        assertEquals(200 + 20 * 20, bars.get(20).getVal(), 0);

        // The first press moves to yesterday, which has no upload; the second reaches two days
        // ago.
        press(day, R.id.btn_exercise_day_left);
        press(day, R.id.btn_exercise_day_left);
        // 8320 / 8000 = 104%.
        assertDaySteps(day, TODAY.minusDays(2), "8320", "104%");
        calendar(day, R.id.btn_exercise_day_calender);
        // pickDate returns true because the day lies between REGISTERED and TODAY.
        assertTrue(AppRun.pickDate(REGISTERED.plusDays(14)));
        // The calendar pick loads with no wait box for settle to watch, so this polls until the
        // previous day's figure goes away.
        AppRun.until(() -> !text(day, R.id.tv_exercise_record_steps).equals("8320"), 3000);
        // 12480 / 8000 = 156%.
        assertDaySteps(day, REGISTERED.plusDays(14), "12480", "156%");

        // The header's goal button opens the step goal; the page follows the goal picked there.
        AppRun.tap(R.id.public_regiht);
        // The goal screen opens on the current 8000 goal.
        AppRun.waitFor(TargetStepActivity.class, 1000);
        // Drags upward by four rows of 22 scaled pixels times 1.8, which the assertions below read
        // as a goal of 12000.
        AppRun.drag(R.id.pv_target_steps, -4 * 22 * app.getResources().getDisplayMetrics().scaledDensity * 1.8f);
        AppRun.tap(R.id.bton_target_step_ok);
        AppRun.waitFor(ExerciseRecordActivity.class, 3000);
        // The page stays on the picked day: 12480 / 12000 = 104%.
        assertEquals("104%", text(day, R.id.tv_exercise_record_percent));
        assertEquals(app.getString(R.string.target_steps) + "12000" + app.getString(R.string.steps),
                text(day, R.id.tv_exercise_record_steps_target));
    }

    @Test
    public void distanceInMilesWhenTheUnitIsImperial() {
        // Unit 0 is the setting under which the distance below is shown in miles.
        new BleDeviceTools(app).set_device_unit(0);
        open(R.id.exercise_module_layout, ExerciseRecordActivity.class);
        // The uploaded record holds the distance the app computed from today's steps in
        // kilometres; the page converts that value.
        assertEquals("4.397", days.get(TODAY).c_distance);
        // 4.397 km / 1.61 = 2.731 miles.
        assertEquals("2.73", text(page("recordDayFragment"), R.id.tv_exercise_record_distance));
    }

    @Test
    public void stepsForAWeekAndAMonth() {
        open(R.id.exercise_module_layout, ExerciseRecordActivity.class);
        tab(app.getString(R.string.week));
        View week = page("recordWeekFragment");
        // Monday of the current week; the week page's first bar is that day.
        LocalDate monday = TODAY.with(DayOfWeek.MONDAY);
        assertEquals(app.getString(R.string.this_week), text(week, R.id.tv_exercise_day_date));
        // This week's range runs from Monday to today, since nothing is uploaded after today.
        assertTotals(week, d -> !d.isBefore(monday));
        List<Entry> bars = bars(week, R.id.exercise_record_barchart);
        assertEquals(7, bars.size());
        // Monday is value 1, so today's bar index is its day-of-week value minus one.
        assertEquals(steps(TODAY), bars.get(TODAY.getDayOfWeek().getValue() - 1).getVal(), 0);
        press(week, R.id.btn_exercise_day_left);
        assertEquals(app.getString(R.string.last_week), text(week, R.id.tv_exercise_day_date));
        // Last week covers seven days: from Monday minus 7, inclusive, up to this Monday,
        // exclusive.
        assertTotals(week, d -> d.isBefore(monday) && !d.isBefore(monday.minusDays(7)));

        tab(app.getString(R.string.month));
        View month = page("recordMonthFragment");
        assertTotals(month, d -> YearMonth.from(d).equals(YearMonth.from(TODAY)));
        bars = bars(month, R.id.exercise_record_barchart);
        assertEquals(TODAY.lengthOfMonth(), bars.size());
        // Bars are indexed from the first of the month, so today is at day-of-month minus one.
        assertEquals(steps(TODAY), bars.get(TODAY.getDayOfMonth() - 1).getVal(), 0);
        press(month, R.id.btn_exercise_day_left);
        // One press back reaches last month, REGISTERED's month, whose only upload is the
        // 12480-step day.
        assertTotals(month, d -> YearMonth.from(d).equals(YearMonth.from(REGISTERED)));
        assertEquals(REGISTERED.lengthOfMonth(), bars(month, R.id.exercise_record_barchart).size());
    }

    @Test
    public void sleepForADay() {
        // Shows the night uploaded with today, which ends at 06:40.
        open(R.id.sleep_module_layout, SleepRecordActivity.class);
        View day = page("sleepDayRecordFragment");
        // Fell asleep 23:10, awake 23:00-23:10, light 210 and deep 210 minutes, woken once, up 06:40.
        assertEquals("7 0", text(day, R.id.tv_day_sleep_time_hour) + " " + text(day, R.id.tv_day_sleep_time_min));
        // Deep segments are 01:00-03:00 and 04:00-05:30: 120 + 90 = 210 minutes.
        assertEquals("3 30", text(day, R.id.tv_day_sleep_deep_hour) + " " + text(day, R.id.tv_day_sleep_deep_min));
        // Light segments are 23:30-01:00, 03:10-04:00 and 05:30-06:40: 90 + 50 + 70 = 210 minutes.
        assertEquals("3 30", text(day, R.id.tv_day_sleep_light_hour) + " " + text(day, R.id.tv_day_sleep_light_min));
        assertEquals("0 10", text(day, R.id.tv_day_sleep_stayup_hour) + " " + text(day, R.id.tv_day_sleep_stayup_min));
        // 420 of the account's 480 minutes.
        assertEquals("87%", text(day, R.id.tv_days_sleep_target_time_percent));
        assertEquals(app.getString(R.string.sleep_target) + " 8 " + app.getString(R.string.hour),
                text(day, R.id.tv_days_sleep_target_time));
        assertEquals("1", text(day, R.id.tv_day_sleep_woke_count));
        assertEquals("60", text(day, R.id.tv_day_sleep_top_heart));
        ViewGroup chart = day.findViewById(R.id.rl_sleep_chart_view);
        // The chart is drawn by a SleepChartView added as the container's first child.
        assertTrue(chart.isShown() && chart.getChildAt(0) instanceof SleepChartView);

        // Dragging the thumb 100 minutes in shows the segment under it.
        SeekBar bar = day.findViewById(R.id.sleep_seek_bar);
        // The bar spans 23:10 to 06:40, which is 450 minutes.
        assertEquals(450, bar.getMax());
        // Progress 100 is 00:50, inside the light segment from 23:30 to 01:00.
        drag(bar, 100);
        assertTrue(day.findViewById(R.id.sleep_state_view).isShown());
        assertEquals("23:30 01:00 " + app.getString(R.string.light_sleep), text(day, R.id.tv_sleep_state_start_time)
                + " " + text(day, R.id.tv_sleep_state_end_time) + " " + text(day, R.id.tv_sleep_state));
        // Ending the touch hides the overlay that the drag showed.
        org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertFalse(day.findViewById(R.id.sleep_state_view).isShown());
    }

    @Test
    public void theSleepOverlayOfANightEndingAfterNoon() throws Exception {
        // Uploads today again with a wake time of 740 minutes (12:20); days.put in upload replaces
        // today's entry.
        upload(TODAY, 0, 12 * 60 + 20);
        open(R.id.sleep_module_layout, SleepRecordActivity.class);
        View day = page("sleepDayRecordFragment");
        SeekBar bar = day.findViewById(R.id.sleep_seek_bar);
        // 23:10 to 12:20 is 13 hours 10 minutes, 790 minutes.
        assertEquals(13 * 60 + 10, bar.getMax());
        // Twenty minutes in, the overlay shows the segment that starts at 23:10.
        drag(bar, 20);
        assertEquals("23:10", text(day, R.id.tv_sleep_state_start_time));
        // The thumb in the last segment, past noon, leaves the overlay as it was.
        drag(bar, bar.getMax());
        assertEquals("23:10", text(day, R.id.tv_sleep_state_start_time));
        // The record screen is still the top activity after that drag.
        assertTrue(AppRun.top() instanceof SleepRecordActivity);
    }

    @Test
    public void sleepForAWeekAndAMonth() {
        open(R.id.sleep_module_layout, SleepRecordActivity.class);
        tab(app.getString(R.string.week));
        LocalDate monday = TODAY.with(DayOfWeek.MONDAY);
        View week = page("sleepWeekRecordFragment");
        // The week range includes today, so assertSleepTotals always has at least one night to
        // divide by.
        assertSleepTotals(week, d -> !d.isBefore(monday));
        List<Entry> bars = bars(week, R.id.week_sleep_chart);
        // One bar per day of the week.
        assertEquals(7, bars.size());
        // Bars are whole hours: 420 minutes asleep today is 7.
        assertEquals(7, bars.get(TODAY.getDayOfWeek().getValue() - 1).getVal(), 0);

        tab(app.getString(R.string.month));
        View month = page("sleepMonthRecordFragment");
        assertSleepTotals(month, d -> YearMonth.from(d).equals(YearMonth.from(TODAY)));
        // One bar per day of the current month.
        assertEquals(TODAY.lengthOfMonth(), bars(month, R.id.week_sleep_chart).size());
    }

    @Test
    public void continuousHeartForADay() {
        // Flag 1 marks the device as having continuous heart, so the heart card opens
        // NewHeartRecoedActivity.
        new BleDeviceTools(app).set_is_support_persist_heart(1);
        open(R.id.heart_module_layout, NewHeartRecoedActivity.class);
        MovementData today = days.get(TODAY);
        // The highest value is 70 + 99, at slot 199; the lowest is 55, at slot 0.
        assertEquals("169", text(R.id.new_day_max_heart));
        assertEquals("55", text(R.id.new_day_min_heart));
        // The two averages come from the app's parse of the frame, so they are read from the
        // uploaded record.
        assertEquals(today.c_continuity_allday_average_heart, text(R.id.new_day_avg_heart));
        assertEquals(today.c_continuity_sleep_average_heart, text(R.id.new_sleep_avg_heart));
        DataSet<?> line = dataSet(AppRun.top().getWindow().getDecorView(), R.id.heart_record_barchart);
        // A day in five-minute slots: 24 * 12 = 288 entries.
        assertEquals(288, line.getEntryCount());
        // Coloured by value: 55, 100, 110, 130, 150, 169; the point before a gap (0) is not drawn.
        int[] at = {0, 130, 140, 160, 180, 199, 286, 287};
        int[] colors = {NewHeartRecoedActivity.Color1, NewHeartRecoedActivity.Color1, NewHeartRecoedActivity.Color2,
                NewHeartRecoedActivity.Color3, NewHeartRecoedActivity.Color4, NewHeartRecoedActivity.Color5,
                NewHeartRecoedActivity.Color0, NewHeartRecoedActivity.Color0};
        for (int i = 0; i < at.length; i++) {
            assertEquals("point " + at[i], colors[i], line.getColor(at[i]));
        }
    }

    @Test
    public void spotHeartForADay() {
        // With no continuous-heart flag set, the heart card opens the spot heart screen.
        open(R.id.heart_module_layout, PoHeartRecoedActivity.class);
        // Half-hourly readings 60, 62 ... 98 from midnight, none after 20:00.
        assertEquals("98", text(R.id.tv_heart_record_day_recent_heart));
        // 98, the latest reading, is shown with the slightly-high state string.
        assertEquals(app.getString(R.string.heart_state_slightly_high), text(R.id.tv_heart_record_day_recent_heart_info));
        assertEquals("98", text(R.id.tv_day_heart_record_top_heart));
        assertEquals("60", text(R.id.tv_day_heart_record_low_heart));
        assertEquals("79", text(R.id.tv_day_heart_record_stayup_ave_heart));
        assertEquals("67", text(R.id.tv_day_heart_record_ave_heart));
        // One chart entry per hour.
        assertEquals(24, dataSet(AppRun.top().getWindow().getDecorView(), R.id.heart_record_barchart).getEntryCount());

        // A past day shows its figures in the past-day rows; back on today the latest reading returns.
        press(R.id.btn_heart_day_left);
        press(R.id.btn_heart_day_left);
        assertFalse(AppRun.find(R.id.tv_heart_record_day_recent_heart).isShown());
        assertEquals("102", text(R.id.tv_day_heart_record_top_heart_last));
        // Two presses forward return to today, where the latest-reading row shows again.
        press(R.id.btn_heart_day_right);
        press(R.id.btn_heart_day_right);
        assertTrue(AppRun.find(R.id.tv_heart_record_day_recent_heart).isShown());
        assertEquals("98", text(R.id.tv_heart_record_day_recent_heart));
    }

    @Test
    public void aDayWithoutDataShowsNoDataNotThePreviousDay() {
        open(R.id.exercise_module_layout, ExerciseRecordActivity.class);
        View day = page("recordDayFragment");
        press(day, R.id.btn_exercise_day_left);
        assertEquals(TODAY.minusDays(1).toString(), text(day, R.id.tv_exercise_day_date));
        // Each figure falls back to "--" instead of keeping the figure of the day shown before.
        assertEquals("-- -- -- --", text(day, R.id.tv_exercise_record_steps) + " " + text(day, R.id.tv_exercise_record_percent)
                + " " + text(day, R.id.tv_exercise_record_calory) + " " + text(day, R.id.tv_exercise_record_distance));
        assertTrue(day.findViewById(R.id.lin_exercise_record_nodata).isShown());
        assertFalse(day.findViewById(R.id.exercise_record_barchart).isShown());
        // Returns to the home screen so the next card can be tapped.
        AppRun.back();

        open(R.id.sleep_module_layout, SleepRecordActivity.class);
        day = page("sleepDayRecordFragment");
        // One press back from today reaches the empty yesterday.
        press(day, R.id.btn_sleep_day_left);
        assertEquals("-- -- --", text(day, R.id.tv_day_sleep_time_hour) + " " + text(day, R.id.tv_day_sleep_deep_hour)
                + " " + text(day, R.id.tv_day_sleep_woke_count));
        assertTrue(day.findViewById(R.id.lin_day_sleep_nodata).isShown());
        assertFalse(day.findViewById(R.id.sleep_seek_bar).isShown());
        AppRun.back();

        open(R.id.heart_module_layout, PoHeartRecoedActivity.class);
        // One press back from today reaches the empty yesterday.
        press(R.id.btn_heart_day_left);
        assertEquals("-- --", text(R.id.tv_day_heart_record_top_heart_last) + " " + text(R.id.tv_day_heart_record_low_heart_last));
        assertTrue(AppRun.find(R.id.lin_heart_record_nodata).isShown());
    }

    @Test
    public void arrowsStopAtTheRegistrationDayAndToday() {
        open(R.id.exercise_module_layout, ExerciseRecordActivity.class);
        View day = page("recordDayFragment");
        // The day page opens on today, so moving forward is refused with the next-day toast.
        refused(day, R.id.btn_exercise_day_right, R.id.tv_exercise_day_date, R.string.next_day_is_coming);
        calendar(day, R.id.btn_exercise_day_calender);
        // Days after today and before REGISTERED cannot be picked.
        assertFalse(AppRun.pickDate(TODAY.plusDays(1)));
        assertFalse(AppRun.pickDate(REGISTERED.minusDays(1)));
        assertTrue(AppRun.pickDate(REGISTERED));
        // On REGISTERED itself, moving back is refused.
        refused(day, R.id.btn_exercise_day_left, R.id.tv_exercise_day_date, R.string.no_data_in_front);
        assertEquals(REGISTERED.toString(), text(day, R.id.tv_exercise_day_date));
        // Moving forward from the first day still works.
        press(day, R.id.btn_exercise_day_right);
        assertEquals(REGISTERED.plusDays(1).toString(), text(day, R.id.tv_exercise_day_date));

        tab(app.getString(R.string.week));
        View week = page("recordWeekFragment");
        // The week page opens on this week, so moving forward is refused.
        refused(week, R.id.btn_exercise_day_right, R.id.tv_exercise_day_date, R.string.next_week_is_coming);
        // Back as long as the week ends on or after the registration day.
        for (LocalDate sunday = TODAY.with(DayOfWeek.MONDAY).minusDays(1); !sunday.isBefore(REGISTERED); sunday = sunday.minusDays(7)) {
            String shown = text(week, R.id.tv_exercise_day_date);
            press(week, R.id.btn_exercise_day_left);
            assertFalse(shown.equals(text(week, R.id.tv_exercise_day_date)));
        }
        // The week page now shows the week containing REGISTERED, so moving back is refused.
        refused(week, R.id.btn_exercise_day_left, R.id.tv_exercise_day_date, R.string.no_data_in_front);

        tab(app.getString(R.string.month));
        View month = page("recordMonthFragment");
        refused(month, R.id.btn_exercise_day_right, R.id.tv_exercise_day_date, R.string.next_month_is_coming);
        // REGISTERED is the first of last month, so one press back is the earliest month.
        press(month, R.id.btn_exercise_day_left);
        // The month label begins with the year-month text of REGISTERED.
        assertTrue(text(month, R.id.tv_exercise_day_date).startsWith(YearMonth.from(REGISTERED).toString()));
        refused(month, R.id.btn_exercise_day_left, R.id.tv_exercise_day_date, R.string.no_data_in_front);
    }

    /** The segment tabs of the step records show one page at a time, each kept as it was. */
    @Test
    public void recordTabsShowOnePageAtATime() {
        open(R.id.exercise_module_layout, ExerciseRecordActivity.class);
        // Moves the day page off today, so the last assertion can show the page kept its state
        // while hidden.
        press(page("recordDayFragment"), R.id.btn_exercise_day_left);
        String[] tabs = {app.getString(R.string.week), app.getString(R.string.month), app.getString(R.string.day)};
        String[] tags = {"recordWeekFragment", "recordMonthFragment", "recordDayFragment"};
        for (int i = 0; i < tabs.length; i++) {
            tab(tabs[i]);
            for (int j = 0; j < tags.length; j++) {
                androidx.fragment.app.Fragment f = ((FragmentActivity) AppRun.top()).getSupportFragmentManager()
                        .findFragmentByTag(tags[j]);
                // The tabs and tags arrays are in the same order, so only the page for the tab
                // just pressed, where i equals j, may be shown.
                assertEquals(tags[j], i == j, f != null && f.getView().isShown());
            }
        }
        // The day page still shows yesterday after the other tabs were visited.
        assertEquals(TODAY.minusDays(1).toString(), text(page("recordDayFragment"), R.id.tv_exercise_day_date));
    }

    // ---- driving the screens ----

    private static <T extends Activity> void open(int card, Class<T> screen) {
        // Taps the card on the home screen, waits up to three seconds for the record screen, then
        // lets its first load finish.
        AppRun.tap(card);
        AppRun.waitFor(screen, 3000);
        settle();
    }

    private static void tab(String title) {
        // Taps the view with this title, then waits for the page it shows to load.
        AppRun.tap(title);
        settle();
    }

    private static View page(String tag) {
        // Looks up a fragment of the top activity by its tag and returns its root view.
        return ((FragmentActivity) AppRun.top()).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Presses a button, then waits for the reply of the request it makes (its wait box closes). */
    private static void press(View root, int id) {
        // performClick runs the click listener directly, with no touch event.
        root.findViewById(id).performClick();
        settle();
    }

    /** Opens the date picker of a page. */
    private static void calendar(View root, int id) {
        root.findViewById(id).performClick();
        // The picker opens with no wait box, so this runs the looper for a fixed 200 ms and does
        // not settle.
        AppRun.run(200);
    }

    private static void press(int id) {
        // Presses a button on the top activity's whole window, for screens without a page
        // fragment.
        press(AppRun.top().getWindow().getDecorView(), id);
    }

    private static void settle() {
        // First lets a posted request start, so its wait box is already showing when the check
        // below runs.
        AppRun.run(100);
        // Waits up to five seconds until no dialog Robolectric has recorded is still showing.
        AppRun.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), 5000);
    }

    private static void drag(SeekBar bar, int progress) {
        // Calls the start-tracking callback before setting progress, as a touch would, so the
        // listener handles the change as a drag.
        org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(progress);
    }

    /** Presses an arrow that must not move: the toast says why and the shown period stays. */
    private static void refused(View root, int arrow, int label, int why) {
        String shown = text(root, label);
        // Clears earlier toasts, so AppRun.toast returns the one from this press.
        ShadowToast.reset();
        press(root, arrow);
        assertEquals(RuntimeEnvironment.getApplication().getString(why), AppRun.toast());
        // The period label is unchanged after the refused press.
        assertEquals(shown, text(root, label));
    }

    private static String text(View root, int id) {
        // The view under id must be a TextView, or the cast fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(int id) {
        return text(AppRun.top().getWindow().getDecorView(), id);
    }

    private static DataSet<?> dataSet(View root, int chart) {
        // The screens under test put their values in the chart's first data set.
        return ((BarLineChartBase<?>) root.findViewById(chart)).getData().getDataSetByIndex(0);
    }

    @SuppressWarnings("unchecked")
    private static List<Entry> bars(View root, int chart) {
        // A hidden chart fails here, before its values are read.
        assertTrue(root.findViewById(chart).isShown());
        // The cast is unchecked; the list holds the chart's y entries in x order.
        return (List<Entry>) dataSet(root, chart).getYVals();
    }

    // ---- what the screens must show, from what was uploaded ----

    private void assertDaySteps(View day, LocalDate date, String steps, String percent) {
        // Looks up the uploaded record for the date, so calorie and distance are checked against
        // what the app parsed.
        MovementData m = days.get(date);
        assertEquals(date.toString(), text(day, R.id.tv_exercise_day_date));
        // Checks the uploaded record as well as the screen, so a wrong expected step count fails
        // here.
        assertEquals(steps, m.c_step);
        assertEquals(steps, text(day, R.id.tv_exercise_record_steps));
        assertEquals(percent, text(day, R.id.tv_exercise_record_percent));
        assertEquals(m.c_calorie, text(day, R.id.tv_exercise_record_calory));
        assertEquals(m.c_distance, text(day, R.id.tv_exercise_record_distance));
        // The day page shows the 8000 default goal until stepsForADay changes it.
        assertEquals(app.getString(R.string.target_steps) + "8000" + app.getString(R.string.steps),
                text(day, R.id.tv_exercise_record_steps_target));
    }

    /** Total steps and kcal, and days at or over the 8000 step target, of the uploaded days in. */
    private void assertTotals(View page, Predicate<LocalDate> in) {
        // Sums only days that were uploaded; days without data add nothing.
        int steps = 0, kcal = 0, onTarget = 0;
        for (Map.Entry<LocalDate, MovementData> e : days.entrySet()) {
            if (in.test(e.getKey())) {
                steps += steps(e.getKey());
                kcal += Integer.parseInt(e.getValue().c_calorie);
                // On week and month pages the percent field holds this count of days on target:
                // last month's single 12480-step day gives 1.
                onTarget += steps(e.getKey()) >= 8000 ? 1 : 0;
            }
        }
        // A range with no uploaded days must show "--" in all three fields.
        String expected = steps == 0 ? "-- -- --" : steps + " " + onTarget + " " + kcal;
        assertEquals(expected, text(page, R.id.tv_exercise_record_steps) + " "
                + text(page, R.id.tv_exercise_record_percent) + " " + text(page, R.id.tv_exercise_record_calory));
    }

    /** Average sleep over the nights in, summed awake time, average sleep heart, nights of 480 minutes or more. */
    private void assertSleepTotals(View page, Predicate<LocalDate> in) {
        // Nights are counted per uploaded day that matches, as each upload carries the night
        // before it.
        int nights = 0, asleep = 0, awake = 0, heart = 0, onTarget = 0;
        for (Map.Entry<LocalDate, MovementData> e : days.entrySet()) {
            if (in.test(e.getKey())) {
                int minutes = Integer.parseInt(e.getValue().c_sleep_total_time);
                nights++;
                asleep += minutes;
                awake += Integer.parseInt(e.getValue().c_stay_up_time);
                heart += Integer.parseInt(e.getValue().c_continuity_sleep_average_heart);
                onTarget += minutes >= 480 ? 1 : 0;
            }
        }
        // Integer division truncates: the average is split into whole hours and leftover minutes;
        // awake time is summed, not averaged.
        String expected = asleep / nights / 60 + ":" + asleep / nights % 60 + " " + awake / 60 + ":" + awake % 60
                + " " + heart / nights + " " + onTarget;
        assertEquals(expected, text(page, R.id.tv_week_sleep_time_hour) + ":" + text(page, R.id.tv_week_sleep_time_min) + " "
                + text(page, R.id.tv_week_sleep_stayup_hour) + ":" + text(page, R.id.tv_week_sleep_stayup_min) + " "
                + text(page, R.id.tv_week_sleep_average_heart) + " " + text(page, R.id.tv_week_sleep_target_count));
    }

    private int steps(LocalDate day) {
        // Steps are stored as text in the uploaded record.
        return Integer.parseInt(days.get(day).c_step);
    }

    // ---- the bracelet's upload ----

    /**
     * Uploads one day as the bracelet sync does: the day's frames (steps per hour, the night before
     * it, spot and continuous heart) parsed by the app into MovementData and sent as hpin7. The
     * numbers grow with n; the night ends wakeUp minutes after midnight.
     */
    private void upload(LocalDate day, int n, int wakeUp) throws Exception {
        // Each parsed frame is added to this list, which is sent as the body of one hpin7 request.
        ArrayList<MovementData> list = new ArrayList<>();
        byte[] motion = frame(day, 17 + 48);
        // Byte 16 is set to 24, the number of hourly slots that follow.
        motion[16] = 24;
        for (int h = 8; h <= 20; h++) {
            int steps = 200 + 20 * h + 80 * n;
            // Each hour takes two bytes from offset 17 + 2h, high byte first: hour 8 with n = 0 is
            // 360, written as 1 and 104.
            motion[17 + 2 * h] = (byte) (steps >> 8);
            motion[18 + 2 * h] = (byte) steps;
        }
        BtSerializeation.setMovementDataList(list, BleMotionModle.getMontionModle(motion, uid, app));
        // Asleep 23:10, light, deep, woken 03:00, light, deep, light, up at wakeUp.
        int[][] night = {{23, 10, 1}, {23, 30, 2}, {1, 0, 3}, {3, 0, 4}, {3, 10, 2}, {4, 0, 3}, {5, 30, 2},
                {wakeUp / 60, wakeUp % 60, 5}};
        // The night begins on the evening before day, so its frame carries the previous date.
        byte[] sleep = frame(day.minusDays(1), 16 + 2 * night.length);
        // Byte 15 holds the number of two-byte sleep records that follow.
        sleep[15] = (byte) night.length;
        for (int i = 0; i < night.length; i++) {
            // Packs hour << 11 | minute << 5 | state over two bytes: {23, 10, 1} gives 23 << 3 | 1
            // = 185, then 2 << 5 | 1 = 65.
            sleep[16 + 2 * i] = (byte) (night[i][0] << 3 | night[i][1] >> 3);
            sleep[17 + 2 * i] = (byte) ((night[i][1] & 7) << 5 | night[i][2]);
        }
        BtSerializeation.setMovementDataList(list, BleSleepModle.getBleSleepModle(sleep, uid));
        // Spot readings every quarter hour (the app keeps every second one) until 20:00.
        byte[] spot = frame(day, 17 + 48);
        // Byte 16 is set to 48, the number of slots that follow.
        spot[16] = 48;
        for (int i = 0; i < 40; i += 2) {
            // Only even slots up to 38 are filled, with 60 + i + 2n: 60 to 98 when n = 0 and 64 to
            // 102 when n = 2; odd slots stay zero.
            spot[17 + i] = (byte) (60 + i + 2 * n);
        }
        BtSerializeation.setMovementDataList(list, BleHeartModle.getBleHeartModle(spot, uid));
        // Every five minutes: 55-64 in the night, then 70-169, nothing in the last slot.
        byte[] cont = frame(day, 17 + 288);
        // Slots 0 to 95 get 55 to 64, repeating; later slots get 70 to 169, which is 70 + i % 100;
        // slot 287 stays 0.
        for (int i = 0; i < 287; i++) {
            cont[17 + i] = (byte) (i < 96 ? 55 + i % 10 : 70 + i % 100);
        }
        BtSerializeation.setMovementDataList(list, BleNewHeartModle.getBleHeartModle(cont, uid));
        JSONObject body = new JSONObject().put("c", "ctl000016").put("m", "hpin7")
                .put("data", MovementData.getMovementListData(list));
        // The stub must answer result "1", or the upload fails the test in setUp.
        assertEquals("1", new JSONObject(AppServer.request(body.toString())).getString("result"));
        // The first element of list is kept as the day's record, and every expected value in the
        // tests is read from it.
        days.put(day, list.get(0));
    }

    /** A bracelet record frame dated day (bytes 13-14: years since 2000, month, day). */
    private static byte[] frame(LocalDate day, int size) {
        byte[] f = new byte[size];
        // Packs the date into 16 bits: year minus 2000 from bit 9 up, month in bits 5 to 8, day of
        // month in bits 0 to 4.
        int v = (day.getYear() - 2000) << 9 | day.getMonthValue() << 5 | day.getDayOfMonth();
        // Bytes 13 and 14 hold the packed date, high byte first; every other byte of the frame
        // starts at zero.
        f[13] = (byte) (v >> 8);
        f[14] = (byte) v;
        return f;
    }
}
