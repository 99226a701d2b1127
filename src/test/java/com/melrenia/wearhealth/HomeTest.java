/*
 * Drives the signed-in main screen under Robolectric. Each test gets a fresh account from setUp
 * and ends with AppRun.stop in tearDown. A test arranges data on AppServer (today's record, health
 * data, offered versions) or on AppRun.bracelet, then calls home() to sign in, with or without a
 * bound bracelet. Because loads finish in the background, results are polled with AppRun.until
 * before being read. page() picks the visible fragment of HomeActivity.fragLists, and text(),
 * bars(), tapOnPage() and refresh() all act on that fragment, so they need a page on screen.
 * Intents handed to other apps are collected in AppRun.external, and commands the bracelet
 * received are read back with AppRun.bracelet.last.
 */
package com.melrenia.wearhealth;

import static com.melrenia.wearhealth.service.BtSerializeation.CMD_LANGUAGE;
import static com.melrenia.wearhealth.service.BtSerializeation.CMD_SLEEP_TIME;
import static com.melrenia.wearhealth.service.BtSerializeation.CMD_SYNC_TIME;
import static com.melrenia.wearhealth.service.BtSerializeation.CMD_TARGET_STEP;
import static com.melrenia.wearhealth.service.BtSerializeation.CMD_WEATHER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.mycamera.CameraActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.melrenia.wearhealth.cycle.CycleActivity;
import com.melrenia.wearhealth.friend.FriendRankFragment;
import com.melrenia.wearhealth.healthy.EcgJiaozhun;
import com.melrenia.wearhealth.healthy.EcgMeasure;
import com.melrenia.wearhealth.healthy.HealthyActivity;
import com.melrenia.wearhealth.healthy.mesure.MesureHistoryActivity;
import com.melrenia.wearhealth.home.HomeFragment;
import com.melrenia.wearhealth.home.MeasureFragment;
import com.melrenia.wearhealth.home.sleep.SleepRecordActivity;
import com.melrenia.wearhealth.mine.BraceletManagersActivity;
import com.melrenia.wearhealth.mine.MinesFragment;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.sport.GoogleGpsSportFragment;
import com.melrenia.wearhealth.stub.bracelet.Bracelet;
import com.melrenia.wearhealth.stub.server.AppServer;
import com.melrenia.wearhealth.test.TestActivity;
import com.melrenia.wearhealth.utils.MyTime;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The main screen from sign-in: tabs, today's dashboard, pull to refresh, connecting the bracelet
 * and its weather, the update prompt, the "more" panel, the health card, background uploads and
 * the debug row; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The account every test uses: setUp registers it through AppRun.account and home() signs in
     * with the same pair.
     */
    private static final String MAIL = "ann@example.com";
    private static final String PWD = "secret12";
    /**
     * Twenty-four comma-separated zeros, one per hour; hours() overwrites a single slot and
     * today() sends the result as the hourly step string.
     */
    private static final String ZERO_HOURS = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";

    private Application app;
    private BleDeviceTools devices;
    private UserSetTools user;
    /**
     * Goes into every record the tests store on the server, so the records belong to the signed-in
     * user.
     */
    private String uid;

    @Before
    public void setUp() {
        AppRun.start();
        app = RuntimeEnvironment.getApplication();
        devices = new BleDeviceTools(app);
        user = new UserSetTools(app);
        // The account must exist before any test signs in; its uid is kept for the server requests
        // and the assertions below.
        uid = AppRun.account(MAIL, PWD);
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    // ---- jobs ----

    @Test
    public void tabsSwitchPagesAndReportFollowsTheBracelet() {
        // home(true) binds and connects the bracelet before the tabs are switched, so every page
        // is opened with a live connection.
        home(true);
        assertTrue(page() instanceof HomeFragment);
        AppRun.tap(R.id.gps_sport);
        assertTrue(page() instanceof GoogleGpsSportFragment);
        AppRun.tap(R.id.friends);
        assertTrue(page() instanceof FriendRankFragment);
        AppRun.tap(R.id.mine);
        assertTrue(page() instanceof MinesFragment);
        // The Mine tab's label takes the "on" colour; bootom_menu_text1 is checked the same way
        // for the report tab below.
        assertEquals(app.getColor(R.color.bootom_color_on), ((TextView) AppRun.find(R.id.bootom_menu_text4)).getCurrentTextColor());
        // The bracelet reports blood-pressure measuring, so the report tab opens the measure page.
        openBraceletScreen();
        AppRun.tap(R.id.report_form);
        assertTrue(page() instanceof MeasureFragment);
        assertEquals(app.getColor(R.color.bootom_color_on), ((TextView) AppRun.find(R.id.bootom_menu_text1)).getCurrentTextColor());
    }

    @Test
    public void dashboardShowsTodayFromTheServer() {
        // Worked numbers: 6543 steps against the 8000 target give 6543 × 100 / 8000 = 81.8, shown
        // as 81, so the percentage is cut rather than rounded. "4.321" km shows with two decimals
        // as "4.32", and 452 sleep minutes split into 7 h 32 min. From "0,64,71,0" the heart card
        // shows 71. Hour 8 of the hourly string carries 500 steps.
        today("6543", "210", "4.321", "452", "0,64,71,0", hours(8, 500));
        home(false);
        // The record arrives from the server in the background, so the step count is polled for up
        // to 3 s; the other fields are then read once.
        assertTrue(AppRun.until(() -> text(R.id.tv_home_exercise_step).equals("6543"), 3000));
        assertEquals("210", text(R.id.tv_home_exercise_calory));
        assertEquals("4.32", text(R.id.tv_home_exercise_distance));
        assertEquals("81", text(R.id.tv_home_exercise_percentage));
        // No target was set for this account, and the stored target reads "8000", the divisor
        // behind the 81 above.
        assertEquals("8000", user.get_user_exercise_target());
        assertEquals("7", text(R.id.tv_home_sleep_time_hour));
        assertEquals("32", text(R.id.tv_home_sleep_time_min));
        assertEquals("71", text(R.id.tv_home_heart));
        assertEquals(500f, bars()[8], 0f);
        // The step count from the server is also kept in the user preferences, as a number.
        assertEquals(6543, user.get_user_stpe());
    }

    @Test
    public void emptyDayShowsZeros() {
        today("6543", "210", "4.321", "452", "0,64,71,0", hours(8, 500));
        home(false);
        // The test waits for the first load to draw bar 8, so the second load can be seen to clear
        // it.
        assertTrue(AppRun.until(() -> bars()[8] == 500f, 3000));
        // An empty heart list and all-zero hours: the card must show zeros rather than keep the 71
        // or the 500-step bar from the first load.
        today("0", "0", "0", "0", "", ZERO_HOURS);
        refresh();
        assertTrue(AppRun.until(() -> text(R.id.tv_home_exercise_step).equals("0"), 3000));
        assertEquals("0", text(R.id.tv_home_sleep_time_hour));
        assertEquals("0", text(R.id.tv_home_heart));
        assertEquals(0f, bars()[8], 0f);
    }

    @Test
    public void pullToRefreshWakesAndSyncsTheBracelet() {
        home(true);
        // Hour 9 on the bracelet gets 1800 steps, and two sleep entries are queued, so the sync
        // has data to pull.
        AppRun.bracelet.steps[9] = 1800;
        AppRun.bracelet.sleep.add(new int[]{23, 10, 1});
        AppRun.bracelet.sleep.add(new int[]{23, 40, 3});
        refresh();
        assertTrue(AppRun.until(() -> text(R.id.tv_home_exercise_step).equals("1800"), 3000));
        assertEquals(1800f, bars()[9], 0f);
        // After the sync, the last entry of the bracelet's sleep list has 5 as its third value,
        // and it comes after the two entries queued above.
        assertEquals(5, AppRun.bracelet.sleep.get(AppRun.bracelet.sleep.size() - 1)[2]);
        // refresh() switched the spinner on, so it must be switched off once the sync has
        // finished.
        assertFalse(((SwipeRefreshLayout) page().getView().findViewById(R.id.swipe_home)).isRefreshing());
    }

    @Test
    public void pullToRefreshWithoutBraceletReloadsFromTheServer() {
        today("1000", "40", "0.7", "0", "", hours(7, 1000));
        home(false);
        assertTrue(AppRun.until(() -> text(R.id.tv_home_exercise_step).equals("1000"), 3000));
        // The server record is replaced between the two loads, so the change from 1000 to 2500 can
        // only come from a new request made by the refresh.
        today("2500", "100", "1.8", "0", "", hours(7, 2500));
        refresh();
        assertTrue(AppRun.until(() -> text(R.id.tv_home_exercise_step).equals("2500"), 3000));
        assertFalse(((SwipeRefreshLayout) page().getView().findViewById(R.id.swipe_home)).isRefreshing());
    }

    @Test
    public void boundBraceletConnectsOnResumeAndGetsTheWeatherOfTheLocatedCity() throws Exception {
        // Coarse location is granted before the screen starts, so the sport page may ask for a
        // position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        home(false);
        // Nothing is bound yet, so signing in must not connect.
        assertFalse(AppRun.bracelet.isConnected());
        bindAndComeBack();
        openBraceletScreen();
        AppRun.tap(R.id.gps_sport);
        // The sport page gets a second to register for location before the fix is simulated.
        AppRun.run(1000);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        // The simulated fix goes to the location manager, and from it follow the city lookup, the
        // stored upload city and the weather request.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        assertTrue(AppRun.until(() -> AppRun.bracelet.last(CMD_WEATHER) != null, 3000));
        assertEquals("Shenzhen", user.get_map_upload_city());
        // The test asks the server for the same forecast the app must have fetched, keyed as city
        // name, then "longitude,latitude", and compares its first day with the frame the bracelet
        // got.
        JSONObject day = new JSONObject(AppServer.request("{c:\"ctl000001\",m:\"queryWeatherForecast\","
                + "data:{area:\"Shenzhen|114.06,22.54\"}}")).getJSONArray("data").getJSONObject(0);
        int[] sent = AppRun.bracelet.last(CMD_WEATHER);
        String[] date = MyTime.getTime().split("-");
        // Frame layout as checked here: the year in two bytes, high first; the day of month at
        // index 3; the weather type at 4; low and high temperature at 8 and 9. The (byte) casts
        // read those two as signed, so a value of 253 compares as -3.
        assertEquals(Integer.parseInt(date[0]), sent[0] << 8 | sent[1]);
        assertEquals(Integer.parseInt(date[2]), sent[3]);
        assertEquals(day.getInt("c_weather_type"), sent[4]);
        assertEquals(day.getInt("c_low_temp"), (byte) sent[8]);
        assertEquals(day.getInt("c_high_temp"), (byte) sent[9]);
        // The sport page shows it when the main screen comes back.
        openBraceletScreen();
        AppRun.tap(R.id.gps_sport);
        // Coming back to the sport page shows the same low and high forecast values as text.
        assertEquals(day.getString("c_low_temp"), text(R.id.weatch_low));
        assertEquals(day.getString("c_high_temp"), text(R.id.weatch_high));
    }

    @Test
    public void newerVersionPromptsAndOpensTheDownload() {
        // The server offers 1.0.87, newer than the 1.0.86 the About screen reports as installed.
        AppServer.setAppVersion("and_ver", "1.0.87");
        home(false);
        // The prompt's title is the version_title string with the offered version appended.
        assertTrue(AppRun.until(() -> AppRun.texts().contains(app.getString(R.string.version_title) + "1.0.87"), 3000));
        AppRun.tap(R.id.btn_updata_ok);
        // Confirming hands an ACTION_VIEW intent to another app; AppRun.external keeps these in
        // order, so the latest one is last.
        Intent view = AppRun.external.get(AppRun.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:" + AppRun.HTTP_PORT + "/download/wearhealth-1.0.86.apk", view.getDataString());
    }

    @Test
    public void cancellingAForcedUpdateClosesTheApp() {
        AppServer.setAppVersion("and_ver", "1.1");
        // With force_update set to "1", cancelling does not just close the prompt: no activity is
        // left on top.
        AppServer.setAppVersion("force_update", "1");
        home(false);
        assertTrue(AppRun.until(() -> AppRun.find(R.id.btn_update_cancle) != null, 3000));
        AppRun.tap(R.id.btn_update_cancle);
        assertTrue(AppRun.until(() -> AppRun.top() == null, 1000));
    }

    @Test
    public void moreShutterFindHealthAndConnectionCheck() {
        home(true);
        AppRun.tap(R.id.more);
        // The find item leaves the panel open, so the camera item is tapped straight after; after
        // each visit to another screen the panel is opened again.
        AppRun.tap(R.id.more_window_find);
        // findCount counts the find requests the bracelet received: one tap, one request.
        assertEquals(1, AppRun.bracelet.findCount);
        AppRun.tap(R.id.more_window_camera);
        assertTrue(AppRun.bracelet.cameraOpen);
        AppRun.waitFor(CameraActivity.class, 1000);
        AppRun.back();
        AppRun.tap(R.id.more);
        AppRun.tap(R.id.more_window_health);
        AppRun.waitFor(HealthyActivity.class, 1000);
        AppRun.back();
        AppRun.tap(R.id.more);
        AppRun.tap(R.id.more_window_connect);
        // While connected, the connection check reports the bracelet's name.
        assertEquals(app.getString(R.string.more_connected, Bracelet.NAME), AppRun.toast());
    }

    @Test
    public void healthCardShowsTheLastPressureAndOpensHistoryAndMeasuring() {
        // A pressure record for today at 08:30 is stored through postHealthData; the card is
        // expected to show its 128 over 82.
        AppServer.request("{c:\"ctl000016\",m:\"postHealthData\",data:[{c_uid:\"" + uid + "\",c_heart:\"74\","
                + "c_systolic:\"128\",c_diastolic:\"82\",c_ecg_report:\"0\",c_date:\"" + MyTime.getTime() + " 08:30:00\"}]}");
        // The bracelet's day has 24 × 60 / 5 = 288 five-minute heart slots; slots 100 and 101 get
        // 66 and 75.
        AppRun.bracelet.heart5Min[100] = 66;
        AppRun.bracelet.heart5Min[101] = 75;
        // The index of the last ECG measurement.
        user.set_health_index(80);
        // The health index is stored before signing in, so the page reads it on its first draw.
        home(true);
        openBraceletScreen();
        AppRun.tap(R.id.report_form);
        assertTrue(AppRun.until(() -> text(R.id.tv_healthy_systolic).equals("128"), 3000));
        assertEquals("82", text(R.id.tv_healthy_diastole));
        // A continuous-heart bracelet shows the last of the day's 288 values.
        assertEquals("75", text(R.id.tv_home_heart));
        // 80 lies half-way along the bar (70..90 is its middle third).
        View bar = page().getView().findViewById(R.id.clocrview_lin);
        View thumb = page().getView().findViewById(R.id.clocrview_thumb);
        assertTrue(bar.getWidth() > 0);
        // The thumb's left margin must sit at half the bar's width, within one pixel.
        assertEquals(bar.getWidth() / 2f, ((ViewGroup.MarginLayoutParams) thumb.getLayoutParams()).leftMargin, 1f);

        // tapOnPage clicks inside the visible page; the history screen must be opened for the
        // signed-in uid.
        tapOnPage(R.id.health_module_layout);
        assertEquals(uid, AppRun.waitFor(MesureHistoryActivity.class, 1000).getIntent().getStringExtra("HealthyUID"));
        AppRun.back();
        tapOnPage(R.id.img_mesure);
        // Without calibration, the measure button opens the calibration screen (EcgJiaozhun), not
        // the measurement.
        AppRun.waitFor(EcgJiaozhun.class, 1000);
        AppRun.back();
        // Once calibrated, the button measures.
        user.set_is_par(1);
        tapOnPage(R.id.img_mesure);
        assertEquals("health", AppRun.waitFor(EcgMeasure.class, 1000).getIntent().getStringExtra("measure_type"));
    }

    @Test
    public void homeUploadsAppInfoOnceAndEveryStartAndPostsItsNotification() {
        home(false);
        // Uploads run in the background, so the trace is polled first; by then the single app-info
        // upload must also have been recorded.
        assertTrue(AppRun.until(() -> AppServer.recorded("doUseTrace").size() == 1, 3000));
        List<JSONObject> upds = AppServer.recorded("upds");
        assertEquals(1, upds.size());
        assertEquals(uid, upds.get(0).optString("c_uid"));
        assertEquals(BuildConfig.VERSION_NAME, upds.get(0).optString("c_app_version"));
        assertEquals(uid, AppServer.recorded("doUseTrace").get(0).optString("userId"));
        assertEquals("StartHomeIndex", AppServer.recorded("doUseTrace").get(0).optString("requestM"));
        // Exactly one posted notification carries the app's own text.
        assertEquals(1, appNotifications());
        // A second start sends the trace again, but not the unchanged app info.
        AppRun.launch(SplashActivity.class);
        // The restart goes through SplashActivity. The trace count rises to 2, while upds stays at
        // 1 because the app info has not changed, and the notification is not posted twice.
        AppRun.waitFor(HomeActivity.class, 4000);
        assertTrue(AppRun.until(() -> AppServer.recorded("doUseTrace").size() == 2, 3000));
        assertEquals(1, AppServer.recorded("upds").size());
        assertEquals(1, appNotifications());
    }

    @Test
    public void debugRowControlsPhoneAndBracelet() {
        home(true);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The two silent-mode buttons switch the phone's ringer, checked through AudioManager.
        AppRun.tap(R.id.open_test_jignying);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        AppRun.tap(R.id.close_test_jignying);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        AppRun.tap(R.id.test_device);
        AppRun.waitFor(TestActivity.class, 1000);
        AppRun.back();
        AppRun.tap(R.id.test_cycle);
        AppRun.waitFor(CycleActivity.class, 1000);
        AppRun.back();

        // The sleep window is stored in the device preferences, and test_sleep sends it as start
        // hour, start minute, end hour, end minute.
        devices.set_sleep_time_start_hour(22);
        devices.set_sleep_time_start_min(30);
        devices.set_sleep_time_end_hour(7);
        devices.set_sleep_time_end_min(15);
        AppRun.tap(R.id.test_sleep);
        assertArrayEquals(new int[]{22, 30, 7, 15}, AppRun.bracelet.last(CMD_SLEEP_TIME));
        AppRun.tap(R.id.test_weather);
        // The first fixed day: 2018-09-07, sunny, AQI 0, -5 now, -3 low, -8 high.
        assertArrayEquals(new int[]{7, 226, 9, 7, 0, 0, 0, 251, 253, 248},
                Arrays.copyOf(AppRun.bracelet.last(CMD_WEATHER), 10));
        // AppRun.type fills the field only after the empty attempt, so the first CMD_LANGUAGE
        // frame read back carries 3.
        AppRun.tap(R.id.button_lan); // an empty language field is ignored
        AppRun.type(R.id.edit_lan, "3");
        AppRun.tap(R.id.button_lan);
        assertArrayEquals(new int[]{3}, AppRun.bracelet.last(CMD_LANGUAGE));
    }

    // ---- rules and refusals ----

    @Test
    public void stepTargetIsClampedAndRoundedDownToThousands() {
        // 6000 steps are used for three targets. 500 gives 600 %, so the target became 1000. 40000
        // gives 20 %, so the target became 30000. 8750 gives 75 %, so it was rounded down to 8000.
        today("6000", "200", "4", "0", "", hours(9, 6000));
        home(false);
        // The target is changed directly in the preferences, and refresh() makes the page read it
        // again.
        user.set_user_exercise_target("500");
        refresh();
        assertTrue(AppRun.until(() -> text(R.id.tv_home_exercise_percentage).equals("600"), 3000));
        user.set_user_exercise_target("40000");
        refresh();
        assertTrue(AppRun.until(() -> text(R.id.tv_home_exercise_percentage).equals("20"), 3000));
        user.set_user_exercise_target("8750");
        refresh();
        assertTrue(AppRun.until(() -> text(R.id.tv_home_exercise_percentage).equals("75"), 3000));
    }

    @Test
    public void theAccountsStepTargetCountsFromSignInAndReachesTheBracelet() {
        // The account's target c_ydmb is set to 6500 on the server before signing in, and the
        // bracelet reports 3000 steps for hour 0.
        AppServer.request("{c:\"ctl000001\",m:\"uU\",data:{c_uid:\"" + uid + "\",c_ydmb:\"6500\"}}");
        AppRun.bracelet.steps[0] = 3000;
        home(true);
        // 3000 of 6000 is 50 %, so the account's 6500 was rounded down to 6000 before use.
        assertTrue(AppRun.until(() -> text(R.id.tv_home_exercise_percentage).equals("50"), 3000));
        // The target goes to the bracelet as four bytes, high first: 6000 = 23 × 256 + 112, so the
        // frame is {0, 0, 23, 112}.
        assertArrayEquals(new int[]{0, 0, 6000 >> 8, 6000 & 0xff}, AppRun.bracelet.last(CMD_TARGET_STEP));
    }

    @Test
    public void activityCardChangesOnlyWhenAllFourFieldsArePresent() {
        today("6543", "210", "4.321", "0", "", hours(8, 500));
        home(false);
        assertTrue(AppRun.until(() -> text(R.id.tv_home_exercise_step).equals("6543"), 3000));
        HomeFragment page = (HomeFragment) page();
        // Each of these four calls leaves one of steps, calories, distance or the hourly string
        // empty, and none of them may change the card.
        page.initExerciseData("", "300", "2.0", "8000", hours(9, 700));
        page.initExerciseData("7000", "", "2.0", "8000", hours(9, 700));
        page.initExerciseData("7000", "300", "", "8000", hours(9, 700));
        page.initExerciseData("7000", "300", "2.0", "8000", "");
        assertEquals("6543", text(R.id.tv_home_exercise_step));
        assertEquals("210", text(R.id.tv_home_exercise_calory));
        assertEquals(500f, bars()[8], 0f);
        // With all four present, the call replaces the steps and the bars at once.
        page.initExerciseData("7000", "300", "2.0", "8000", hours(9, 700));
        assertEquals("7000", text(R.id.tv_home_exercise_step));
        assertEquals(700f, bars()[9], 0f);
    }

    @Test
    public void declinedUpdateWaitsADayAndTheSameVersionNeverPrompts() {
        AppServer.setAppVersion("and_ver", "1.0.87");
        home(false);
        assertTrue(AppRun.until(() -> AppRun.find(R.id.btn_update_cancle) != null, 3000));
        AppRun.tap(R.id.btn_update_cancle);
        assertTrue(AppRun.top() instanceof HomeActivity);
        // Cancelling stores the time of the refusal, so that time lies within the last minute.
        assertTrue(System.currentTimeMillis() - user.get_update_app_request_time() < 60_000);
        // A restart within the day shows no prompt.
        assertFalse(promptsOnStart());
        // Moving the refusal 25 hours back passes the one-day wait, and the prompt returns.
        user.set_update_app_request_time(System.currentTimeMillis() - 25 * 3600_000L);
        assertTrue(promptsOnStart());
        AppRun.tap(R.id.btn_update_cancle);
        // The refusal time is reset to 0, so only the offered version being equal to the installed
        // one can keep the prompt away.
        user.set_update_app_request_time(0);
        AppServer.setAppVersion("and_ver", BuildConfig.VERSION_NAME);
        assertFalse(promptsOnStart());
    }

    @Test
    public void bluetoothOffIsAskedForOnceAndARefusalStopsAsking() {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        HomeActivity home = home(false);
        // The screen asks once, with a single ACTION_REQUEST_ENABLE intent.
        assertTrue(AppRun.until(() -> enableRequests() == 1, 3000));
        // The request is answered as refused, with RESULT_CANCELED and no data.
        shadowOf(home).receiveResult(AppRun.external.get(0), Activity.RESULT_CANCELED, null);
        leaveAndComeBack();
        // Even after another resume and two more seconds, no second request has been made.
        AppRun.run(2000);
        assertEquals(1, enableRequests());
    }

    @Test
    public void morePanelNeedsTheBracelet() {
        home(false);
        AppRun.tap(R.id.more);
        // Without a bracelet, each of the three items answers with the same toast, and the camera
        // item does not leave the main screen.
        String notConnected = app.getString(R.string.no_connection_notification);
        AppRun.tap(R.id.more_window_find);
        assertEquals(notConnected, AppRun.toast());
        AppRun.tap(R.id.more_window_connect);
        assertEquals(notConnected, AppRun.toast());
        AppRun.tap(R.id.more_window_camera);
        assertEquals(notConnected, AppRun.toast());
        AppRun.run(1000);
        assertTrue(AppRun.top() instanceof HomeActivity);
    }

    @Test
    public void ecgButtonNeedsTheBraceletAndAFinishedOfflineSync() {
        // The blood-pressure bracelet used before is not bound now.
        devices.set_is_support_blood(0);
        home(false);
        // With blood-pressure support stored, the first page shown is the measure page.
        assertTrue(page() instanceof MeasureFragment);
        tapOnPage(R.id.img_mesure);
        assertEquals(app.getString(R.string.no_connection_notification), AppRun.toast());
        bindAndComeBack();
        // The bracelet starts sending the ECGs it took offline: the banner shows until it is done.
        AppRun.bleService.OffLineOverStart();
        tapOnPage(R.id.img_mesure);
        assertEquals(app.getString(R.string.synchronizing_offline_data), AppRun.toast());
        assertEquals(View.VISIBLE, AppRun.find(R.id.main_off_line_sync_view).getVisibility());
        // The offline-sync banner hides within five seconds, after which the button goes on to
        // calibration.
        assertTrue(AppRun.until(() -> AppRun.find(R.id.main_off_line_sync_view).getVisibility() == View.GONE, 5000));
        tapOnPage(R.id.img_mesure);
        AppRun.waitFor(EcgJiaozhun.class, 1000);
    }

    // ---- helpers ----

    /**
     * Signs in and returns the main screen. With bound, the bracelet is stored as the app's own
     * scan-and-bind stores it; the main screen connects it and the first sync is waited for.
     */
    private HomeActivity home(boolean bound) {
        // The bracelet is stored before signing in, so the main screen finds it when it first
        // starts.
        if (bound) {
            devices.set_ble_mac(Bracelet.MAC);
            devices.set_ble_name(Bracelet.NAME);
        }
        HomeActivity home = (HomeActivity) AppRun.signIn(MAIL, PWD);
        if (bound) {
            // The test waits until the bracelet is connected and has received CMD_SYNC_TIME, taken
            // here as the sign that the first sync ran; it waits up to 8 s.
            assertTrue(AppRun.until(() -> AppRun.bracelet.isConnected() && AppRun.bracelet.last(CMD_SYNC_TIME) != null, 8000));
            // The settings the service writes in the seconds after connecting.
            AppRun.run(4000);
        }
        return home;
    }

    /** Opens the sleep record from the page and goes back: the main screen resumes. */
    private static void leaveAndComeBack() {
        // Leaving for the sleep record and returning pauses and resumes HomeActivity, which is
        // what the resume-time checks and connect need. Waiting for HomeActivity makes sure it is
        // on top again.
        tapOnPage(R.id.sleep_module_layout);
        AppRun.waitFor(SleepRecordActivity.class, 1000);
        AppRun.back();
        AppRun.waitFor(HomeActivity.class, 1000);
    }

    /**
     * The bracelet is bound (stored as the Me tab's scan stores it) while the main screen is away;
     * back on it, the screen connects the bracelet and the first sync is waited for.
     */
    private void bindAndComeBack() {
        // The bracelet is stored while the main screen is still up; leaveAndComeBack then makes it
        // resume and find the new binding.
        devices.set_ble_mac(Bracelet.MAC);
        devices.set_ble_name(Bracelet.NAME);
        leaveAndComeBack();
        assertTrue(AppRun.until(() -> AppRun.bracelet.isConnected() && AppRun.bracelet.last(CMD_SYNC_TIME) != null, 8000));
        AppRun.run(4000);
    }

    /** Me tab → bracelet screen, which asks the bracelet what it supports; then back home. */
    private void openBraceletScreen() {
        AppRun.tap(R.id.mine);
        AppRun.tap(R.id.rl_mines_bracelet_manage);
        AppRun.waitFor(BraceletManagersActivity.class, 1000);
        // get_is_weather turns true once the bracelet screen has read the bracelet's capabilities;
        // the weather test depends on it.
        assertTrue(AppRun.until(() -> devices.get_is_weather(), 3000));
        AppRun.back();
        AppRun.waitFor(HomeActivity.class, 1000);
    }

    /** Stores today's record for the user on the server, as the bracelet upload (hpin7) does. */
    private void today(String steps, String kcal, String km, String sleepMin, String hearts, String hourly) {
        // The JSON is built by joining strings, so the values must not contain quotes. The date is
        // today's MyTime.getTime(), so the main screen treats the record as today's. c_totalscore
        // carries the heart list and c_reserved_field_4 carries the hourly steps.
        AppServer.request("{c:\"ctl000016\",m:\"hpin7\",data:[{c_uid:\"" + uid + "\",c_date:\"" + MyTime.getTime()
                + "\",c_step:\"" + steps + "\",c_calorie:\"" + kcal + "\",c_distance:\"" + km
                + "\",c_sleep_total_time:\"" + sleepMin + "\",c_totalscore:\"" + hearts
                + "\",c_reserved_field_4:\"" + hourly + "\"}]}");
    }

    /** 24 hourly step counts, all 0 but one. */
    private static String hours(int hour, int steps) {
        // For example, hours(8, 500) gives eight zeros, then 500, then fifteen zeros.
        String[] h = ZERO_HOURS.split(",");
        h[hour] = "" + steps;
        return String.join(",", h);
    }

    /** The page the main screen shows. */
    private static Fragment page() {
        // The first visible fragment wins. When none is visible the result is null, and text(),
        // bars() and the other helpers then fail with a NullPointerException.
        for (Fragment f : HomeActivity.fragLists) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    private static String text(int id) {
        return ((TextView) page().getView().findViewById(id)).getText().toString();
    }

    private static void tapOnPage(int id) {
        page().getView().findViewById(id).performClick();
        AppRun.run(100);
    }

    /** The step bars of the page. */
    private static float[] bars() {
        BarChart chart = page().getView().findViewById(R.id.exercise_barchart);
        // Before any data arrives the chart has none, so 24 zeros are returned; this lets a poll
        // on bars()[8] run before the first load.
        if (chart.getData() == null) {
            return new float[24];
        }
        // The first data set holds one entry per hour, and each entry's value is copied in order.
        List<BarEntry> entries = chart.getData().getDataSetByIndex(0).getYVals();
        float[] v = new float[entries.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = entries.get(i).getVal();
        }
        return v;
    }

    /** Starts the app again (launcher screen → main screen); true if it prompts for the update. */
    private static boolean promptsOnStart() {
        AppRun.launch(SplashActivity.class);
        AppRun.waitFor(HomeActivity.class, 4000);
        // Each call waits for the main screen, then up to 3 s for the cancel button; it answers
        // false when the wait runs out.
        return AppRun.until(() -> AppRun.find(R.id.btn_update_cancle) != null, 3000);
    }

    /** The app's own notifications (the bracelet service keeps one of its own). */
    private int appNotifications() {
        int n = 0;
        for (Notification posted : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // String.valueOf turns a missing text into "null", so a notification without text
            // counts as no match instead of throwing.
            n += app.getString(R.string.motificattion_text).equals(
                    String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT))) ? 1 : 0;
        }
        return n;
    }

    private static int enableRequests() {
        int n = 0;
        for (Intent i : AppRun.external) {
            // Only Bluetooth enable requests are counted among all intents handed to other apps.
            n += BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    /** Pulls the page down: the spinner shows and the page's refresh listener runs. */
    private static void refresh() {
        ((SwipeRefreshLayout) page().getView().findViewById(R.id.swipe_home)).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) page()).onRefresh();
        // setRefreshing(true) only shows the spinner and does not call the listener, so onRefresh
        // is called by hand above; the cast needs the page itself to be the listener. The short
        // run lets the listener's posted work start.
        AppRun.run(100);
    }
}
