package com.melrenia.wearhealth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melrenia.wearhealth.cycle.CycleActivity;
import com.melrenia.wearhealth.cycle.CycleInitActivity;
import com.melrenia.wearhealth.cycle.utils.MyCalendarUtils;
import com.melrenia.wearhealth.mine.BraceletManagersActivity;
import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.service.BtSerializeation;
import com.melrenia.wearhealth.setting.ProfileActivity;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.stub.bracelet.Bracelet;
import com.melrenia.wearhealth.stub.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

/** The menstrual cycle: set-up, calendar and reset, for a woman with a cycle bracelet. */
@RunWith(RobolectricTestRunner.class)
public class CycleTest {
    private static final String MAIL = "eve@example.com";
    private static final String PASSWORD = "secret12";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fixed once per test, so expectedColour and assertMonth judge past and future against the
     * same day.
     */
    private final LocalDate today = LocalDate.now();

    /**
     * Signs in as a woman with the stand-in bracelet bound, lets it connect and opens the bracelet
     * settings once (they read the bracelet's capabilities, cycle included), then the Mine tab.
     */
    @Before
    public void setUp() {
        AppRun.start();
        String uid = AppRun.account(MAIL, PASSWORD);
        // Sets the profile field c_sex to "1" on the server before sign-in; the male-change test
        // later expects "0" there.
        AppServer.request("{c:\"ctl000001\",m:\"uU\",data:{c_uid:\"" + uid + "\",c_sex:\"1\"}}");
        new BleDeviceTools(app).set_ble_mac(Bracelet.MAC);
        new BleDeviceTools(app).set_ble_name(Bracelet.NAME);
        AppRun.signIn(MAIL, PASSWORD);
        // The connection must come within 5 s; the fixed 3.5 s run afterwards gives the connected
        // service time before the settings screen opens.
        assertTrue(AppRun.until(() -> BleService.getBlueToothStatus() == 2, 5000));
        AppRun.run(3500);
        AppRun.tap(R.id.mine);
        AppRun.tap(R.id.rl_mines_bracelet_manage);
        AppRun.waitFor(BraceletManagersActivity.class, 2000);
        // The capability flag is polled for up to 3 s because it is only known after the settings
        // screen has read it from the bracelet.
        assertTrue(AppRun.until(() -> new BleDeviceTools(app).get_device_is_cycle(), 3000));
        AppRun.back();
        AppRun.run(500);
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    /** From the Mine tab's cycle row: the set-up screen, a start date, the lengths, save. */
    private void setUpCycle(LocalDate start, int cycle, int length) {
        assertTrue(AppRun.find(R.id.rl_mines_editor_cycle).isShown());
        AppRun.tap(R.id.rl_mines_editor_cycle);
        AppRun.waitFor(CycleInitActivity.class, 1000);
        AppRun.tap(R.id.lin_cycle_init_start_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0: a start of 2024-03-05 becomes updateDate(2024, 2, 5).
        date.updateDate(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.run(100);
        ((NumberPicker) AppRun.find(R.id.np_cycle_init_cycle)).setValue(cycle);
        ((NumberPicker) AppRun.find(R.id.np_cycle_init_length)).setValue(length);
        AppRun.tap(R.id.btn_cycle_init_save);
        AppRun.waitFor(CycleActivity.class, 1000);
        AppRun.run(300);
    }

    @Test
    public void cycleIsSetUpAndSentToTheBracelet() {
        LocalDate start = today.minusDays(10);
        setUpCycle(start, 30, 6);
        // The last cycle command holds a leading 1, the two-digit year, month, day, cycle and
        // length: a start of 2024-03-05 gives {1, 24, 3, 5, 30, 6}.
        assertArrayEquals(new int[]{1, start.getYear() % 100, start.getMonthValue(), start.getDayOfMonth(), 30, 6},
                AppRun.bracelet.last(BtSerializeation.CMD_CYCLE));
        UserSetTools user = new UserSetTools(app);
        assertEquals(start.toString(), user.get_nv_start_date());
        assertEquals(30, user.get_nv_cycle());
        assertEquals(6, user.get_nv_lenght());
        assertFalse(user.get_device_is_one_cycle());
        // From now on the Mine tab's row opens the calendar itself.
        AppRun.back();
        AppRun.tap(R.id.rl_mines_editor_cycle);
        // Once set up, the row opens CycleActivity directly with tag B rather than the set-up
        // screen.
        assertEquals("CYCLE_INIT_TAG_B", AppRun.waitFor(CycleActivity.class, 1000).getIntent()
                .getStringExtra("CYCLE_INIT_TAG_TYPE"));
    }

    /** A day's mark by the cycle rules: period, predicted period, ovulation, fertile, or none. */
    private int expectedColour(LocalDate start, int cycle, int length, LocalDate day) {
        // Days since the start folded into one cycle: with start 3 March and cycle 28, 2 April is
        // 30 days on, offset 2. Before the start the remainder is negative and would pass offset <
        // length, so the before-start branch is tested first.
        long offset = ChronoUnit.DAYS.between(start, day) % cycle;
        int res = R.color.cycle_day_bg;
        if (day.isBefore(start)) {
            res = R.color.cycle_day_bg;
        } else if (offset < length) {
            // Period days up to today are actual; later ones are only predicted.
            res = day.isAfter(today) ? R.color.cycle_predicted_bg : R.color.cycle_period_bg;
        } else if (offset == cycle - 14) {
            res = R.color.cycle_ovulation_bg;
        } else if (offset >= cycle - 19 && offset <= cycle - 10) {
            res = R.color.cycle_fertile_bg;
        }
        return ContextCompat.getColor(app, res);
    }

    /** What the month grid draws: the fill colour of each cell (white if none) and today's number colour. */
    private static final class Drawn extends Canvas {
        /**
         * Each rectangle is kept as left, top, right, bottom and its paint colour as a fifth
         * value.
         */
        final List<float[]> rects = new ArrayList<>();
        final List<Object[]> texts = new ArrayList<>();

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            rects.add(new float[]{left, top, right, bottom, paint.getColor()});
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(new Object[]{text, x, y, paint.getColor()});
        }

        /**
         * Returns the colour of the first recorded rectangle strictly containing the point, so a
         * point on an edge is outside; with none, opaque white.
         */
        int fill(float x, float y) {
            for (float[] r : rects) {
                if (x > r[0] && x < r[2] && y > r[1] && y < r[3]) {
                    return (int) r[4];
                }
            }
            return 0xFFFFFFFF;
        }
    }

    /** Checks every cell of the month grid shown against the rules; the month starts on first. */
    private void assertMonth(LocalDate first, LocalDate start, int cycle, int length) {
        assertEquals(String.format("%d-%02d", first.getYear(), first.getMonthValue()),
                ((TextView) AppRun.find(R.id.tv_cycle_month_title)).getText().toString());
        // The grid is the calendar view's second child; drawing it onto Drawn records its calls
        // without a bitmap.
        View grid = ((ViewGroup) AppRun.find(R.id.cycle_calendar_view)).getChildAt(1);
        Drawn canvas = new Drawn();
        grid.draw(canvas);
        float w = grid.getWidth() / 7f;
        float h = grid.getHeight() / 6f;
        // The grid starts on the Sunday on or before the first: for a month beginning on a
        // Wednesday, cell0 is three days earlier.
        LocalDate cell0 = first.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        int checked = 0;
        for (Object[] t : canvas.texts) {
            float x = (Float) t[1];
            float y = (Float) t[2];
            // A number drawn at x = 2.5w, y = 1.5h lies in row 1, column 2, cell 9, so its day is
            // cell0 plus 9 days.
            LocalDate day = cell0.plusDays((int) (y / h) * 7 + (int) (x / w));
            assertEquals(String.valueOf(day.getDayOfMonth()), t[0]);
            assertEquals(day.toString(), expectedColour(start, cycle, length, day), canvas.fill(x, y));
            if (day.equals(today)) {
                assertEquals(CycleActivity.TODAY_COLOCR, (int) (Integer) t[3]);
            }
            checked++;
        }
        // Exactly 42 numbers must be drawn, one per cell of 6 rows by 7 columns, neighbouring
        // months' days included.
        assertEquals(42, checked);
    }

    @Test
    public void calendarMarksThisAndTheNextMonth() {
        LocalDate start = today.minusDays(3);
        setUpCycle(start, 28, 5);
        LocalDate first = today.withDayOfMonth(1);
        assertMonth(first, start, 28, 5);
        // With the start three days back, the next month shows only predicted periods; going back
        // must redraw this month unchanged.
        AppRun.tap(R.id.iv_cycle_next_month);
        assertMonth(first.plusMonths(1), start, 28, 5);
        AppRun.tap(R.id.iv_cycle_last_month);
        assertMonth(first, start, 28, 5);
    }

    @Test
    public void periodDaysRunOnOverAMonthEnd() {
        // 2024: a period from 27 February runs over the leap day into March.
        long start = MyCalendarUtils.toDayNumber("2024-02-27");
        // This local day shadows the today field, so the check does not depend on the real date.
        long today = MyCalendarUtils.toDayNumber("2024-02-28");
        String[] days = {"2024-02-26", "2024-02-27", "2024-02-28", "2024-02-29", "2024-03-01", "2024-03-02",
                "2024-03-03", "2024-03-12", "2024-03-26"};
        // Traced with cycle 28, length 5: 26 February precedes the start; offsets 0 and 1 are
        // today or earlier, period; 29 February to 2 March are offsets 2 to 4 after today,
        // predicted; 3 March is offset 5, unmarked; 12 March is offset 14, ovulation; 26 March is
        // offset 28, folding to 0, the next predicted period.
        String[] marks = {null, MyCalendarUtils.SCHEME_PERIOD, MyCalendarUtils.SCHEME_PERIOD,
                MyCalendarUtils.SCHEME_PREDICTED_PERIOD, MyCalendarUtils.SCHEME_PREDICTED_PERIOD,
                MyCalendarUtils.SCHEME_PREDICTED_PERIOD, null, MyCalendarUtils.SCHEME_OVULATION,
                MyCalendarUtils.SCHEME_PREDICTED_PERIOD};
        for (int i = 0; i < days.length; i++) {
            assertEquals(days[i], marks[i],
                    MyCalendarUtils.getCycleScheme(start, 28, 5, MyCalendarUtils.toDayNumber(days[i]), today));
        }
    }

    @Test
    public void changeToMaleResetsTheCycleAndHidesTheRow() {
        setUpCycle(today.minusDays(5), 28, 5);
        AppRun.back();
        AppRun.tap(R.id.rl_mines_editor_profile);
        AppRun.waitFor(ProfileActivity.class, 1000);
        AppRun.tap(R.id.rl_profile_sex);
        AppRun.tap(R.id.iv_boy_dialog);
        AppRun.tap(R.id.tv_sex_ok);
        // The sex change must first show the cycle_init_tip3 confirmation; the reset follows only
        // on yes.
        assertTrue(AppRun.texts().contains(app.getString(R.string.cycle_init_tip3)));
        AppRun.tap(app.getString(R.string.dialog_yes));
        UserSetTools user = new UserSetTools(app);
        // The reset clears the start date but keeps cycle and length, sets the one-cycle flag and
        // sends six zeros to the bracelet.
        assertEquals("", user.get_nv_start_date());
        assertEquals(28, user.get_nv_cycle());
        assertEquals(5, user.get_nv_lenght());
        assertTrue(user.get_device_is_one_cycle());
        assertArrayEquals(new int[6], AppRun.bracelet.last(BtSerializeation.CMD_CYCLE));
        // Polls the server's sign-in answer until the profile's c_sex has gone from the "1" set in
        // setUp to "0".
        assertTrue(AppRun.until(() -> AppServer.request("{c:\"ctl000001\",m:\"gL\",data:{c_mail:\"" + MAIL
                + "\",c_password:\"" + PASSWORD + "\"}}").contains("\"c_sex\":\"0\""), 3000));
        AppRun.back();
        AppRun.waitFor(HomeActivity.class, 1000);
        // Back on Home, the cycle row must no longer be shown.
        assertFalse(AppRun.find(R.id.rl_mines_editor_cycle).isShown());
    }
}
