/*
 * Drives the app under Robolectric through its health flows against a simulated bracelet and an
 * in-process AppServer: calibration, measuring, the overview, paged histories, deleting, a
 * friend's read-only list and the empty-day view. Each test starts from a fresh harness and a new
 * account. It seeds records straight into the server, signs in, navigates with the AppRun tap and
 * wait helpers, and advances simulated time with AppRun.run. It then checks widget text, stored
 * preferences, the last command the bracelet received and the server's reply text.
 */
package com.melrenia.wearhealth;

import static com.melrenia.wearhealth.service.BtSerializeation.CMD_MEASURE_RESULT;
import static com.melrenia.wearhealth.service.BtSerializeation.CMD_SLEEP_TIME;
import static com.melrenia.wearhealth.service.BtSerializeation.CMD_USER_PAR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.melrenia.wearhealth.cache.HealthyCache;
import com.melrenia.wearhealth.friend.FriendRankInfoActivity;
import com.melrenia.wearhealth.healthy.EcgJiaozhun;
import com.melrenia.wearhealth.healthy.EcgMeasure;
import com.melrenia.wearhealth.healthy.HealthyActivity;
import com.melrenia.wearhealth.healthy.blood.BloodDetailsActivity;
import com.melrenia.wearhealth.healthy.blood.BloodHistoryActivity;
import com.melrenia.wearhealth.healthy.heart.HeartDetailsActivity;
import com.melrenia.wearhealth.healthy.heart.HeartHistoryActivity;
import com.melrenia.wearhealth.healthy.mesure.MesureHistoryActivity;
import com.melrenia.wearhealth.mine.BraceletManagersActivity;
import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.stub.bracelet.Bracelet;
import com.melrenia.wearhealth.stub.server.AppServer;
import com.melrenia.wearhealth.utils.MyTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

/**
 * Health: ECG calibration and measuring through the bracelet, the health overview, and the paged
 * blood-pressure / heart / measurement histories with details, delete and the no-data view.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {

    private static final String MAIL = "ann@example.com";
    private static final String PWD = "secret12";
    /**
     * LocalDate.toString gives yyyy-MM-dd. This is fixed once when the class loads, so seeded
     * records, queries and expected dates in every test share one day.
     */
    private static final String TODAY = LocalDate.now().toString();
    /**
     * Id of the account created in setUp, used to seed and query that user's health records.
     */
    private String uid;

    @Before
    public void setUp() {
        AppRun.start();
        // Resets the static health cache so a value set by an earlier test, such as
        // HealthyCacheHeart in the measurement test, cannot carry into this one.
        HealthyCache.initHealthy(0, 0, 0, 0);
        uid = AppRun.account(MAIL, PWD);
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void calibrationFromMeasureCardSavesHeartAndAllowsMeasuring() {
        signInConnected();
        openMeasureCard();
        AppRun.tap(R.id.img_mesure);
        AppRun.waitFor(EcgJiaozhun.class, 1000);
        AppRun.tap(R.id.btn_jiaozhun_start);
        AppRun.waitFor(EcgMeasure.class, 1000);
        // Set before start so the simulated bracelet reports this heart rate once the ECG stream
        // opens.
        AppRun.bracelet.heartNow = 66;
        AppRun.tap(R.id.start_ecg);
        AppRun.run(5000);
        assertTrue(AppRun.bracelet.ecgOpen);
        assertEquals("66", text(R.id.heart_test));
        // Runs past the countdown; the app then leaves the measure screen for Home with the
        // calibration toast.
        AppRun.run(31000);
        AppRun.waitFor(HomeActivity.class, 3000);
        assertEquals(string(R.string.jiaozhun_toast), AppRun.toast());
        assertFalse(AppRun.bracelet.ecgOpen);
        assertEquals(66, tools().get_calibration_heart());
        assertEquals(1, tools().get_is_par());
        // CMD_USER_PAR carries 120 followed by the calibrated heart rate.
        assertArrayEquals(new int[]{120, 66}, AppRun.bracelet.last(CMD_USER_PAR));
        // The gL request with mail and password returns the stored user, which shows that the
        // calibration was uploaded.
        assertTrue(server("ctl000001", "gL", "c_mail:\"" + MAIL + "\",c_password:\"" + PWD + "\"")
                .contains("\"c_calibration_heart\":\"66\""));
        AppRun.tap(R.id.img_mesure);
        AppRun.waitFor(EcgMeasure.class, 1000);
        assertEquals(string(R.string.measure_title), text(R.id.public_head_title));
    }

    @Test
    public void calibrationHeartIsClampedTo50To110() {
        signInConnected();
        openOverview();
        // With no calibration stored yet, the overview's measure button stays disabled.
        assertFalse(AppRun.find(R.id.btn_healthy_measure).isEnabled());
        // A reading of 130 is stored and sent as 110; the later 45 becomes 50.
        calibrateFromOverview(130);
        assertEquals(110, tools().get_calibration_heart());
        assertArrayEquals(new int[]{120, 110}, AppRun.bracelet.last(CMD_USER_PAR));
        assertTrue(AppRun.find(R.id.btn_healthy_measure).isEnabled());
        calibrateFromOverview(45);
        assertEquals(50, tools().get_calibration_heart());
    }

    @Test
    public void measurementShowsLiveBloodPressureAndUploadsResult() {
        // Presetting a finished calibration at 60 bpm lets the card go straight to measuring and
        // fixes the base for the expected pressure.
        tools().set_is_par(1);
        tools().set_calibration_heart(60);
        signInConnected();
        openMeasureCard();
        AppRun.tap(R.id.img_mesure);
        AppRun.waitFor(EcgMeasure.class, 1000);
        AppRun.bracelet.heartNow = 80;
        AppRun.tap(R.id.start_ecg);
        AppRun.run(5000);
        // 120 mmHg at 60 bpm, 0.5 mmHg a beat more: 130; diastolic 130 / 2 + 12.
        assertEquals("80 130 77", text(R.id.heart_test) + " " + text(R.id.heart_par1) + " " + text(R.id.heart_par2));
        AppRun.run(31000);
        // After the countdown a result dialog lists heart and pressure as "heart : 80" and "blood
        // pressure : 130/77".
        assertTrue(AppRun.texts(), AppRun.texts().contains(string(R.string.heart) + " : 80\n"
                + string(R.string.blood_pressure) + " : 130/77"));
        // One more second lets the app close the ECG stream and send the result.
        AppRun.run(1000);
        assertFalse(AppRun.bracelet.ecgOpen);
        // CMD_MEASURE_RESULT carries heart, systolic and diastolic in that order.
        assertArrayEquals(new int[]{80, 130, 77}, AppRun.bracelet.last(CMD_MEASURE_RESULT));
        assertEquals("80", HealthyCache.HealthyCacheHeart);
        assertEquals(80, tools().get_health_index());
        // Filtering today's page by c_heart "1" shows the upload used the same values as the
        // screen.
        String page = server("ctl000016", "getHealthDataByPage", "c_uid:\"" + uid + "\",c_heart:\"1\",c_date:\""
                + TODAY + "\",page:1,pagesize:10");
        assertTrue(page, page.contains("\"c_heart\":\"80\",\"c_systolic\":\"130\",\"c_diastolic\":\"77\""));
    }

    @Test
    public void measurementOutOfRangeFailsAndStopEndsTheRun() {
        tools().set_is_par(1);
        signInConnected();
        openOverview();
        AppRun.tap(R.id.btn_healthy_measure);
        AppRun.waitFor(EcgMeasure.class, 1000);
        // A reading of 30 bpm makes the run end with measure_error, and no result goes to the
        // bracelet.
        AppRun.bracelet.heartNow = 30;
        AppRun.tap(R.id.start_ecg);
        AppRun.run(31000);
        assertTrue(AppRun.texts(), AppRun.texts().contains(string(R.string.measure_error)));
        assertNull(AppRun.bracelet.last(CMD_MEASURE_RESULT));

        AppRun.bracelet.heartNow = 75;
        AppRun.tap(R.id.start_ecg);
        AppRun.run(3000);
        assertTrue(AppRun.bracelet.ecgOpen);
        // A second tap on start_ecg while a run is active stops it. The stream closes, the button
        // reverts to measure_start and the countdown shows 30 again.
        AppRun.tap(R.id.start_ecg);
        AppRun.run(1000);
        assertFalse(AppRun.bracelet.ecgOpen);
        assertEquals(string(R.string.measure_start) + " 30", text(R.id.start_ecg) + " " + text(R.id.measure_count_down_number));
        // Waiting past a full countdown after the stop still yields no result, so stopping cancels
        // the run rather than pausing it.
        AppRun.run(31000);
        assertNull(AppRun.bracelet.last(CMD_MEASURE_RESULT));
        // Neither the failed run nor the stopped one uploaded a record.
        assertFalse(server("ctl000016", "getHealthData", "c_uid:\"" + uid + "\"").contains("c_heart"));
    }

    @Test
    public void overviewShowsLatestResultFromServer() {
        // Two records on the same day; the overview must show the later 09:30 one. Its report
        // value "2" is expected as the ecg_report_fast text.
        record(uid, TODAY + " 07:00:00", 70, 118, 76, "0");
        record(uid, TODAY + " 09:30:00", 104, 135, 88, "2");
        // The health index comes from local preferences, not from the server record.
        tools().set_health_index(85);
        AppRun.signIn(MAIL, PWD);
        openOverview();
        assertEquals("104 135 88 85", text(R.id.tv_healthy_heart) + " " + text(R.id.tv_healthy_systolic) + " "
                + text(R.id.tv_healthy_diastole) + " " + text(R.id.hrv_health_value));
        assertEquals(string(R.string.ecg_report_fast), text(R.id.tv_healthy_presentation));
    }

    @Test
    public void historiesPageLoadMoreAndShowDetails() {
        // The inclusive bound gives 11 records, at 08:00 to 08:10 with heart 60 to 70, systolic
        // 110 to 120 and diastolic 70 to 80. That is one more than a page of 10.
        for (int i = 0; i <= 10; i++) {
            record(uid, TODAY + String.format(" 08:%02d:00", i), 60 + i, 110 + i, 70 + i, "0");
        }
        AppRun.signIn(MAIL, PWD);
        openOverview();
        AppRun.tap(R.id.healthy_blood_intent);
        show(BloodHistoryActivity.class);
        // The header shows 120/80 from the 08:10 record, so the newest comes first. Only 10 rows
        // load initially.
        assertEquals("120 80 10", text(R.id.blood_history_last1) + " " + text(R.id.blood_history_last2) + " " + rows(R.id.blood_history_list));
        // Dragging up past the end triggers load-more, which adds the 11th row.
        AppRun.drag(R.id.blood_history_list, -3000);
        assertTrue(AppRun.until(() -> rows(R.id.blood_history_list) == 11, 3000));
        AppRun.drag(R.id.blood_history_list, -3000);
        // 08:00 is the oldest record and sits on the second page, so this checks that loaded rows
        // open details.
        AppRun.tap("08:00");
        AppRun.waitFor(BloodDetailsActivity.class, 1000);
        assertEquals("110 70", text(R.id.blood_details_systolic) + " " + text(R.id.blood_details_diastolic));
        AppRun.back();
        AppRun.back();
        AppRun.tap(R.id.healthy_heart_intent);
        show(HeartHistoryActivity.class);
        // The heart history uses the same paging: its header shows 70 from 08:10. Tapping 08:07
        // opens heart 67.
        assertEquals("70 10", text(R.id.heart_history_last) + " " + rows(R.id.heart_history_list));
        AppRun.tap("08:07");
        AppRun.waitFor(HeartDetailsActivity.class, 1000);
        assertEquals("67", text(R.id.heart_details_heart));
    }

    @Test
    public void longPressDeletesOwnRecord() {
        record(uid, TODAY + " 08:00:00", 61, 111, 71, "0");
        record(uid, TODAY + " 08:01:00", 62, 112, 72, "0");
        AppRun.signIn(MAIL, PWD);
        openOverview();
        AppRun.tap(R.id.healthy_blood_intent);
        show(BloodHistoryActivity.class);
        // Long-pressing the 08:01 row and confirming removes it both from the list and, by the
        // later query, from the server. The header then falls back to 111 from the 08:00 record.
        AppRun.longTap("08:01");
        AppRun.tap(string(R.string.dialog_yes));
        assertTrue(AppRun.until(() -> rows(R.id.blood_history_list) == 1, 3000));
        assertEquals("111", text(R.id.blood_history_last1));
        String page = server("ctl000016", "getHealthDataByPage", "c_uid:\"" + uid + "\",c_systolic:\"1\",c_date:\""
                + TODAY + "\",page:1,pagesize:10");
        assertFalse(page, page.contains("08:01:00"));
    }

    @Test
    public void friendsMeasurementsAreShownReadOnly() {
        String bob = AppRun.account("bob@example.com", PWD);
        // The aFN request links the signed-in user to bob so bob appears under friends.
        server("ctl000003", "aFN", "c_src_uid:\"" + uid + "\",c_des_uid:\"" + bob + "\"");
        record(bob, TODAY + " 10:15:00", 77, 125, 82, "0");
        AppRun.signIn(MAIL, PWD);
        AppRun.tap(R.id.friends);
        AppRun.until(() -> AppRun.texts().contains("bob"), 3000);
        AppRun.tap("bob");
        AppRun.waitFor(FriendRankInfoActivity.class, 1000);
        AppRun.tap(R.id.lin_friend_info_meause);
        // Bob's measurements opened from the friend screen list his single record.
        show(MesureHistoryActivity.class);
        assertEquals(1, rows(R.id.blood_history_list));
        // A long press here shows no dialog_yes button, and bob's record stays on the server.
        AppRun.longTap("10:15");
        assertFalse(AppRun.texts().contains(string(R.string.dialog_yes)));
        assertTrue(server("ctl000016", "getHealthData", "c_uid:\"" + bob + "\"").contains("\"c_heart\":\"77\""));
    }

    @Test
    public void dayWithoutRecordsShowsNoDataAndArrowStopsAtRegistration() {
        // The date label is later compared with this value, so its format must match the label's.
        String yesterday = MyTime.getBeforeDay(-1);
        // The uU request moves the account's c_crt_tm to yesterday, making yesterday the earliest
        // day the history may show.
        server("ctl000001", "uU", "c_uid:\"" + uid + "\",c_crt_tm:\"" + yesterday + " 09:00:00\"");
        record(uid, TODAY + " 08:00:00", 61, 111, 71, "0");
        AppRun.signIn(MAIL, PWD);
        openOverview();
        AppRun.tap(R.id.healthy_blood_intent);
        show(BloodHistoryActivity.class);
        assertEquals("111", text(R.id.blood_history_last1));
        // One step back reaches yesterday, which has no records. The no-data view appears and the
        // header reads 0.
        AppRun.tap(R.id.public_rili_zuo);
        AppRun.run(500);
        assertEquals(yesterday, text(R.id.public_rili_data));
        assertTrue(AppRun.find(R.id.blood_no_data).isShown());
        assertEquals("0", text(R.id.blood_history_last1));
        // A second step would go before registration, so a toast appears and the date stays on
        // yesterday.
        AppRun.tap(R.id.public_rili_zuo);
        assertEquals(string(R.string.no_data_in_front), AppRun.toast());
        assertEquals(yesterday, text(R.id.public_rili_data));
    }

    /** Signs in with the bracelet bound (stored as scan-and-bind stores it); Home connects it. */
    private static void signInConnected() {
        // Writing the bracelet's MAC and name where the scan-and-bind step keeps them makes Home
        // treat it as already bound.
        BleDeviceTools t = new BleDeviceTools(RuntimeEnvironment.getApplication());
        t.set_ble_mac(Bracelet.MAC);
        t.set_ble_name(Bracelet.NAME);
        AppRun.signIn(MAIL, PWD);
        AppRun.waitFor(HomeActivity.class, 5000);
        // Waits until BleService reports status 2 and the bracelet has received CMD_SLEEP_TIME;
        // the tests take this as connection setup being complete.
        assertTrue(AppRun.until(() -> BleService.getBlueToothStatus() == 2
                && AppRun.bracelet.last(CMD_SLEEP_TIME) != null, 10000));
    }

    /** Me → bracelet management (which reads the bracelet's capabilities: blood pressure) → Today. */
    private static void openMeasureCard() {
        AppRun.tap(R.id.mine);
        AppRun.tap(R.id.rl_mines_bracelet_manage);
        AppRun.waitFor(BraceletManagersActivity.class, 1000);
        // Polls rather than reading once because the support flag is filled in after the bracelet
        // answers.
        assertTrue(AppRun.until(() -> new BleDeviceTools(RuntimeEnvironment.getApplication())
                .get_is_support_blood() == 0, 3000));
        // Dismisses the dialog the management screen shows with its dialog_no button before
        // returning.
        AppRun.tap(string(R.string.dialog_no));
        AppRun.back();
        AppRun.tap(R.id.report_form);
    }

    /** Home's "more" popup → health overview. */
    private static void openOverview() {
        AppRun.waitFor(HomeActivity.class, 5000);
        AppRun.tap(R.id.more);
        AppRun.tap(R.id.more_window_health);
        AppRun.waitFor(HealthyActivity.class, 1000);
        // The extra half second lets the overview finish its server load before tests read its
        // fields.
        AppRun.run(500);
    }

    /** Waits for a history screen and its first page. */
    private static void show(Class<? extends android.app.Activity> cls) {
        AppRun.waitFor(cls, 1000);
        AppRun.run(500);
    }

    /**
     * Needs the overview open and ends back on it, which is why the clamp test can call it twice
     * in a row.
     */
    private static void calibrateFromOverview(int heart) {
        AppRun.tap(R.id.btn_healthy_jiaozhun);
        AppRun.waitFor(EcgJiaozhun.class, 1000);
        AppRun.tap(R.id.btn_jiaozhun_start);
        AppRun.waitFor(EcgMeasure.class, 1000);
        AppRun.bracelet.heartNow = heart;
        AppRun.tap(R.id.start_ecg);
        AppRun.run(31000);
        AppRun.waitFor(HealthyActivity.class, 3000);
    }

    private static void record(String uid, String date, int heart, int systolic, int diastolic, String report) {
        // Posts straight to the server, bypassing the app. The date must be "yyyy-MM-dd HH:mm:ss",
        // since the lists are tapped by the HH:mm part.
        server("ctl000016", "postHealthData", "c_uid:\"" + uid + "\",c_heart:\"" + heart + "\",c_systolic:\""
                + systolic + "\",c_diastolic:\"" + diastolic + "\",c_ecg_report:\"" + report + "\",c_date:\"" + date + "\"");
    }

    /** Rows of a history list, without its load-more footer. */
    private static int rows(int id) {
        return ((ListView) AppRun.find(id)).getAdapter().getCount() - 1;
    }

    private static UserSetTools tools() {
        return new UserSetTools(RuntimeEnvironment.getApplication());
    }

    private static String text(int id) {
        return ((TextView) AppRun.find(id)).getText().toString();
    }

    private static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private static String server(String c, String m, String data) {
        // The data fragment is placed as given inside the braces, so callers supply quotes around
        // string values themselves.
        return AppServer.request("{c:\"" + c + "\",m:\"" + m + "\",data:{" + data + "}}");
    }
}
