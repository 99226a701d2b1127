package com.melrenia.wearhealth;

import static com.melrenia.wearhealth.service.BtSerializeation.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.mycamera.CameraActivity;
import com.melrenia.wearhealth.ble.BleConnectActivity;
import com.melrenia.wearhealth.bean.DeviceSportRecord;
import com.melrenia.wearhealth.db.DeviceSportDao;
import com.melrenia.wearhealth.mine.BraceletManagersActivity;
import com.melrenia.wearhealth.modle.MovementModle;
import com.melrenia.wearhealth.reminde.DurgNoticeActivity;
import com.melrenia.wearhealth.reminde.SitANoticetivity;
import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.setting.BraceletNoticeActivity;
import com.melrenia.wearhealth.setting.DeviceThemeActivity;
import com.melrenia.wearhealth.setting.ScreenSettingsActivity;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.PhoneSetTools;
import com.melrenia.wearhealth.stub.bracelet.Bracelet;
import com.melrenia.wearhealth.stub.server.AppServer;
import com.melrenia.wearhealth.test.TestActivity;
import com.melrenia.wearhealth.utils.UserSharedPerformence;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The bracelet: BleService against the stand-in bracelet (connect and handshake, sync, device
 * info, offline records, find phone, calls, frame rules), and the screens that pair and set it up
 * (scan and bind, find and camera, bracelet settings, firmware, reminders, notifications, test bench).
 */
@RunWith(RobolectricTestRunner.class)
public class BraceletTest {

    /**
     * setUp registers this pair, and every sign-in in the tests must use the same pair or
     * LoginActivity will not reach HomeActivity.
     */
    private static final String MAIL = "bob@example.com", PWD = "secret12";
    private final Application app = RuntimeEnvironment.getApplication();
    private String uid;
    /**
     * AppRun.start attaches a new bracelet on every run, so this is read only after start.
     */
    private Bracelet band;
    private BleDeviceTools tools;

    @Before
    public void setUp() {
        AppRun.start();
        uid = AppRun.account(MAIL, PWD);
        band = AppRun.bracelet;
        tools = new BleDeviceTools(app);
    }

    @After
    public void tearDown() {
        // Waits for the app's last requests to be answered before closing its windows, so a late
        // reply cannot run during the next test's setup.
        AppRun.stop();
    }

    /** Signs in with the stand-in stored as the bound bracelet; HomeActivity connects, the handshake and sync run. */
    private void signInBound() {
        // With a saved MAC and name, HomeActivity connects on its own after sign-in; without them
        // the app has no bracelet to reach.
        tools.set_ble_mac(Bracelet.MAC);
        tools.set_ble_name(Bracelet.NAME);
        AppRun.signIn(MAIL, PWD);
        // The sleep-time write is waited for as the sign that the handshake has run
        // (autoConnectHandshakeWritesSettingsProfileAndTime checks it with the other handshake
        // writes); the extra 500 ms lets the sync that follows finish.
        assertTrue(AppRun.until(() -> band.last(CMD_SLEEP_TIME) != null, 10000));
        AppRun.run(500);
    }

    /** Mine, then bracelet settings, which asks the bracelet for its device info. */
    private BraceletManagersActivity openSettings() {
        AppRun.tap(R.id.mine);
        AppRun.tap(R.id.rl_mines_bracelet_manage);
        BraceletManagersActivity a = AppRun.waitFor(BraceletManagersActivity.class, 2000);
        // Bracelet settings asks the bracelet for its device info on opening; 1500 ms of app time
        // lets that reply arrive and the rows that depend on it update.
        AppRun.run(1500);
        return a;
    }

    /**
     * With no arguments the raw string is returned without formatting, so a percent sign in the
     * resource stays as written.
     */
    private String str(int id, Object... args) {
        return args.length == 0 ? app.getString(id) : app.getString(id, args);
    }

    /**
     * Varargs turn the listed values into the int[] that assertArrayEquals compares with
     * band.last.
     */
    private static int[] ints(int... v) {
        return v;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private JSONObject serverDay() throws Exception {
        return new JSONObject(AppServer.request("{c:\"ctl000016\",m:\"getHomepageInfo\",data:{c_uid:\"" + uid
                + "\",c_date:\"" + today() + "\"}}")).getJSONObject("data").getJSONObject("homepage_data");
    }

    private JSONObject serverHealth() throws Exception {
        // Returns an empty object while nothing has been uploaded, which the corrupt-frame check
        // relies on with length() == 0.
        return new JSONObject(AppServer.request("{c:\"ctl000016\",m:\"getHealthData\",data:{c_uid:\"" + uid
                + "\"}}")).getJSONObject("data").getJSONObject("health_data");
    }

    private static int resId(android.graphics.drawable.Drawable d) {
        // Robolectric's shadow records which resource id a drawable was loaded from, so the
        // battery icon is compared by id rather than by pixels.
        return shadowOf(d).getCreatedFromResId();
    }

    private void grantNotificationAccess() {
        // Writes this app's listener component into the secure setting in the package/class form
        // Android reads, so the app sees notification access as granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + MyNotificationsListenerService.class.getName());
    }

    // ---- BleService and the stand-in bracelet ----

    @Test
    public void autoConnectHandshakeWritesSettingsProfileAndTime() {
        // These preferences are set before sign-in so the handshake carries them to the bracelet.
        tools.set_colock_type(0);
        tools.set_zhuanwan(true);
        tools.set_not_disturb(true);
        tools.set_sleep_time_start_hour(22);
        tools.set_sleep_time_start_min(30);
        tools.set_sleep_time_end_hour(7);
        tools.set_sleep_time_end_min(0);
        signInBound();
        assertTrue(band.isConnected());
        assertEquals(2, BleService.getBlueToothStatus());
        // Positions 0, 3 and 5 of the init-settings payload hold the clock type, wrist flip and do
        // not disturb set above.
        int[] init = band.last(CMD_INIT_SET);
        assertEquals("12 h clock", 0, init[0]);
        assertEquals("wrist flip", 1, init[3]);
        assertEquals("do not disturb", 1, init[5]);
        assertEquals(170, band.last(CMD_USER_PROFILE)[2]);
        assertEquals(65, band.last(CMD_USER_PROFILE)[3]);
        // The step target travels as big-endian bytes: 8000 >> 8 is 31 and 8000 & 0xff is 64, and
        // 31 * 256 + 64 gives 8000 back.
        assertArrayEquals(ints(0, 0, 8000 >> 8, 8000 & 0xff), band.last(CMD_TARGET_STEP));
        assertArrayEquals(ints(22, 30, 7, 0), band.last(CMD_SLEEP_TIME));
        assertArrayEquals(ints(0), band.last(CMD_LANGUAGE));
        // The bracelet's clock must match the phone's within 5 s, which shows the time was written
        // during the handshake.
        assertTrue(Math.abs(band.clock().getTimeInMillis() - System.currentTimeMillis()) < 5000);
        // A lost link to the saved bracelet is connected again.
        AppRun.bleService.disconnect();
        AppRun.run(100);
        assertEquals(0, BleService.getBlueToothStatus());
        assertTrue(AppRun.until(() -> BleService.getBlueToothStatus() == 2 && band.isConnected(), 5000));
    }

    @Test
    public void syncReachesTheScreensAndTheServer() throws Exception {
        band.steps[8] = 1200;
        band.steps[9] = 300;
        band.sleep.add(new int[]{23, 10, 1});
        band.sleep.add(new int[]{23, 40, 2});
        band.sleep.add(new int[]{1, 0, 3});
        band.sleep.add(new int[]{6, 30, 5});
        band.heartHalfHour[16] = 70;
        // A one-element array lets the anonymous receiver increment a counter the test can read,
        // since it may capture only effectively final locals.
        int[] updates = new int[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates[0]++;
            }
        }, new IntentFilter(BleService.ACTION_DATA_SYNC_UPDATE));
        signInBound();
        assertTrue(updates[0] > 0);
        // MovementModle holds the day's step count as a string.
        assertEquals("1500", MovementModle.get_m_step());
        assertTrue(AppRun.texts(), AppRun.texts().contains("1500"));
        JSONObject day = serverDay();
        assertEquals("1500", day.getString("c_step"));
        // The commas on both sides require 1200 and 300 to sit next to each other in the uploaded
        // hourly list, with neither first or last.
        assertTrue(day.getString("c_step_24hour").contains(",1200,300,"));
        // 410 minutes is the span from the 23:40 entry to the 6:30 entry.
        assertEquals("410", day.getString("c_sleep_total_time"));
        assertTrue(day.getString("c_totalscore").contains(",70,"));
    }

    @Test
    public void deviceInfoIsStoredAndUploaded() throws Exception {
        signInBound();
        AppRun.bleService.getDeviceInfo();
        AppRun.run(1500);
        assertEquals(80, BleService.DevicePower);
        assertEquals(0x3C, BleService.DeviceType);
        assertEquals(20, BleService.DeviceVersion);
        // The battery level is also kept as a string preference under the key "battery".
        assertEquals("80", com.melrenia.wearhealth.utils.SharedPreferencesUitls.getStringData(app, "battery", ""));
        assertEquals(1, tools.get_is_support_ppg());
        assertEquals(1, tools.get_is_support_persist_heart());
        assertTrue(tools.get_is_support_screen());
        assertTrue(tools.get_device_is_cycle());
        assertEquals(3, tools.get_device_notice_type());
        assertEquals(20, tools.get_ble_device_version());
        List<JSONObject> saved = AppServer.recorded("saveDevice");
        JSONObject d = saved.get(saved.size() - 1);
        assertEquals(uid, d.getString("c_uid"));
        assertEquals(Bracelet.MAC, d.getString("c_mac_address"));
        // The uploaded identifier "60" is the decimal form of the device type 0x3C asserted above.
        assertEquals("60", d.getString("c_identifier"));
    }

    @Test
    public void offlineBloodPressureIsUploadedAndOfflineSportStored() throws Exception {
        signInBound();
        // Both records are dated in the past, one and two hours before now, as offline records
        // arrive after the fact.
        long now = System.currentTimeMillis();
        band.sendBloodPressure(now - 3600000, 75, 121, 79);
        band.sendSport(now - 7200000, 1800, 1, 0, 3000, 120, 250, 110);
        AppRun.run(1000);
        JSONObject h = serverHealth();
        assertEquals("121", h.getString("c_systolic"));
        assertEquals("79", h.getString("c_diastolic"));
        List<DeviceSportRecord> sports = new DeviceSportDao(app).queryAll(uid);
        // Exactly one record: the offline sport is stored once, with the step count 3000 that was
        // sent.
        assertEquals(1, sports.size());
        assertEquals("3000", String.valueOf(sports.get(0).getDevice_step()));
    }

    @Test
    public void findPhoneRingsOrVibratesAsSet() {
        signInBound();
        // The create listener collects the shadow of every MediaPlayer the app makes, so the test
        // can count players and read their state.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        band.pressFindPhone();
        AppRun.run(200);
        // With the default find-phone setting the sound plays and nothing vibrates.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertFalse(shadowOf(vibrator).isVibrating());
        // After switching to type 0, a second press vibrates for 600 ms and creates no new player.
        new PhoneSetTools(app).set_find_phone_type(0);
        band.pressFindPhone();
        AppRun.run(200);
        assertEquals(1, players.size());
        assertEquals(600, shadowOf(vibrator).getMilliseconds());
    }

    /** Counts the calls the phone ends. */
    @Implements(TelecomManager.class)
    public static class EndingTelecom extends ShadowTelecomManager {
        /**
         * Static so the test can read it after the app's code has called endCall.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    @Test
    @Config(shadows = EndingTelecom.class)
    public void incomingCallIsForwardedAndRejectedFromTheBracelet() {
        tools.set_reminde_call(true);
        signInBound();
        // Reset after sign-in so only calls ended in this test are counted.
        EndingTelecom.ended = 0;
        // Sends the phone-state broadcast a ringing call raises, carrying the caller's number.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
        AppRun.run(500);
        assertTrue(band.notifications.contains(NOTIFY_CALL + "|5550100"));
        band.pressRejectCall();
        AppRun.run(500);
        assertEquals(1, EndingTelecom.ended);
    }

    @Test
    public void frameWithCorruptCrcIsRefusedAndSplitFrameReassembled() throws Exception {
        signInBound();
        Calendar c = Calendar.getInstance();
        // The date packs the year since 2000 above bit 9, the month in bits 5 to 8 and the day in
        // bits 0 to 4.
        int y = c.get(Calendar.YEAR) - 2000, m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
        int date = y << 9 | m << 5 | d;
        // The time packs year, month, day, hour and minute from bit 26 downward and leaves the low
        // six bits at 0; for example hour 13 and minute 45 add 13 << 12 | 45 << 6 = 53248 + 2880 =
        // 56128.
        int time = y << 26 | m << 22 | d << 17 | c.get(Calendar.HOUR_OF_DAY) << 12 | c.get(Calendar.MINUTE) << 6;
        byte[] frame = frame(0x10, (byte) (date >> 8), (byte) date, (byte) 1, (byte) (time >> 24), (byte) (time >> 16),
                (byte) (time >> 8), (byte) time, (byte) 66, (byte) 117, (byte) 77);
        byte[] corrupt = frame.clone();
        // XOR with 0x55 changes several bits of one byte while leaving the length the same, so
        // only the CRC check can reject the frame.
        corrupt[4] ^= 0x55;
        band.notifyTx(corrupt);
        AppRun.run(500);
        // The corrupt frame must leave the server with no health data at all.
        assertEquals(0, serverHealth().length());
        // A frame longer than 20 bytes cannot fit one BLE notification at the default MTU, so this
        // check ensures the reassembly the test name refers to is actually exercised.
        assertTrue(frame.length > 20);
        band.notifyTx(frame);
        AppRun.run(500);
        assertEquals("117", serverHealth().getString("c_systolic"));
    }

    // ---- the screens ----

    @Test
    public void scanAndBindFromMine() {
        // Signs in without a saved bracelet so the app has to pair from Mine.
        AppRun.signIn(MAIL, PWD);
        AppRun.tap(R.id.mine);
        AppRun.tap(R.id.rl_mines_connect_ble);
        AppRun.waitFor(BleConnectActivity.class, 2000);
        band.advertise();
        AppRun.run(200);
        AppRun.tap(Bracelet.NAME);
        // Tapping the found bracelet connects it and returns to HomeActivity within 5 s.
        assertTrue(AppRun.until(() -> BleService.getBlueToothStatus() == 2 && AppRun.top() instanceof HomeActivity, 5000));
        assertTrue(band.isConnected());
        assertEquals(Bracelet.MAC, tools.get_ble_mac());
        AppRun.run(500);
        String texts = AppRun.texts();
        assertTrue(texts, texts.contains(str(R.string.already_connect_bracelet)) && texts.contains(Bracelet.NAME));
        // The battery icon is shown once connected, before any device info has arrived.
        assertEquals(View.VISIBLE, AppRun.find(R.id.iv_bracelet_power).getVisibility());
        // The battery arrives with the device info (bracelet settings ask for it); Mine shows it on return.
        openSettings();
        AppRun.back();
        assertEquals(R.drawable.electricity_75, resId(AppRun.find(R.id.iv_bracelet_power).getBackground()));
    }

    @Test
    public void findBraceletAndRemoteCamera() {
        signInBound();
        AppRun.tap(R.id.mine);
        AppRun.tap(R.id.rl_mines_find_device);
        // The find command is sent at once on the tap, without waiting for a reply.
        assertEquals(1, band.findCount);
        // The camera permission is granted first so the Photo row opens CameraActivity instead of
        // asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AppRun.tap(R.id.rl_mines_photo);
        AppRun.waitFor(CameraActivity.class, 1000);
        assertTrue(band.cameraOpen);
        band.pressShutter();
        AppRun.run(300);
        // The bracelet's shutter button takes a picture in the open camera screen, which counts
        // it.
        assertTrue(AppRun.texts(), AppRun.texts().contains("Photos taken: 1"));
    }

    @Test
    public void braceletSettingsAreWrittenStoredAndShownByCapability() {
        grantNotificationAccess();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS);
        signInBound();
        BraceletManagersActivity a = openSettings();
        String texts = AppRun.texts();
        // The settings screen shows the bracelet's name but not its MAC.
        assertTrue(texts, texts.contains(Bracelet.NAME) && !texts.contains(Bracelet.MAC));
        // Battery 80 is shown with the electricity_75 image.
        assertEquals(R.drawable.electricity_75, resId(((ImageView) AppRun.find(R.id.iv_bracelet_electrics)).getDrawable()));
        // The stand-in reports continuous heart rate and screen settings, no screensaver, one watch face.
        assertEquals(View.VISIBLE, a.findViewById(R.id.r_new_heart).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.r_heart).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.r_screen_settings).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.r_screensaver).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.r_view_device_theme).getVisibility());
        // Each tap toggles one setting; do not disturb and call alerts each ask for confirmation,
        // hence the dialog_yes taps after them.
        AppRun.tap(R.id.text_clock_12);
        AppRun.tap(R.id.text_unit_yingzhi);
        AppRun.tap(R.id.sb_notice_taiwan);
        AppRun.tap(R.id.sb_notice_zhuanwan);
        AppRun.tap(R.id.sb_notice_new_heart);
        AppRun.tap(R.id.sb_notice_not_disturb);
        AppRun.tap(str(R.string.dialog_yes));
        AppRun.tap(R.id.sb_notice_sms);
        AppRun.tap(R.id.text_find_phone_shock);
        AppRun.tap(R.id.sb_notice_call);
        AppRun.tap(str(R.string.dialog_yes));
        // Each toggle is written to the bracelet as its own single-value command.
        assertArrayEquals(ints(0), band.last(CMD_TIME_FORMAT));
        assertArrayEquals(ints(0), band.last(CMD_UNIT));
        assertArrayEquals(ints(1), band.last(CMD_RAISE_WAKE));
        assertArrayEquals(ints(1), band.last(CMD_TURN_WRIST));
        assertArrayEquals(ints(1), band.last(CMD_PERSIST_HEART));
        assertArrayEquals(ints(1), band.last(CMD_DND));
        // The same choices are kept in the app's preferences.
        assertEquals(0, tools.get_colock_type());
        assertEquals(0, tools.get_device_unit());
        assertTrue(tools.get_taiwan() && tools.get_zhuanwan() && tools.get_persist_measurement_heart() && tools.get_not_disturb());
        assertTrue(tools.get_reminde_mms() && tools.get_reminde_call());
        assertEquals(0, new PhoneSetTools(app).get_find_phone_type());
    }

    @Test
    public void watchFaceScreenSettingsAndScreensaver() {
        grantNotificationAccess();
        band.features[1] = (byte) (0x41 | 0x20 | 3 << 1);
        band.screenWidth = 24;
        band.screenHeight = 24;
        signInBound();
        openSettings();
        AppRun.tap(R.id.r_view_device_theme);
        AppRun.waitFor(DeviceThemeActivity.class, 1000);
        // Picking the face labelled 3 writes 2, so faces are numbered from zero on the wire.
        AppRun.tap(str(R.string.device_theme_name, 3));
        assertArrayEquals(ints(2), band.last(CMD_THEME));
        assertEquals(2, tools.get_device_theme());
        AppRun.back();
        AppRun.tap(R.id.r_screen_settings);
        ScreenSettingsActivity s = AppRun.waitFor(ScreenSettingsActivity.class, 1000);
        ((android.widget.SeekBar) s.findViewById(R.id.sb_screen_brightness)).setProgress(3);
        ((android.widget.SeekBar) s.findViewById(R.id.sb_brightness_time)).setProgress(10);
        AppRun.tap(R.id.btn_screen_settings_save);
        assertArrayEquals(ints(4), band.last(CMD_BRIGHTNESS));
        assertArrayEquals(ints(15), band.last(CMD_BRIGHT_TIME));
        assertTrue(AppRun.top() instanceof BraceletManagersActivity);
        AppRun.tap(R.id.r_screensaver);
        Activity saver = AppRun.waitFor(SendBleActivity.class, 1000);
        AppRun.tap(R.id.btn_screensaver_pick);
        // The picture chooser is outside the app, so AppRun records its intent in external instead
        // of opening a screen.
        Intent pick = AppRun.external.get(AppRun.external.size() - 1);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Registers 64 zero bytes at this URI so the app can open the picked picture.
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[64]));
        // The picker's result is delivered to the screensaver screen by hand, since AppRun
        // delivers results only from screens of the app.
        shadowOf(saver).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        AppRun.tap(R.id.btn_screensaver_send);
        // Sending can take a while, up to 20 s of app time, before the screen closes itself.
        assertTrue(AppRun.until(() -> !(AppRun.top() instanceof SendBleActivity), 20000));
        // 24 × 24 pixels at two bytes each gives 1152 bytes.
        assertEquals(24 * 24 * 2, band.screensaver.length);
        assertEquals(str(R.string.screensaver_ok), AppRun.toast());
    }

    @Test
    public void firmwareUpdateRefusedOnLowBatteryThenRunsToTheNewVersion() {
        grantNotificationAccess();
        // At battery 20 the app refuses the update with a toast and stays on the settings screen.
        band.battery = 20;
        signInBound();
        openSettings();
        assertTrue(AppRun.texts().contains(str(R.string.device_new_version)));
        AppRun.tap(R.id.r_device_update);
        assertEquals(str(R.string.dfu_error_low_power), AppRun.toast());
        assertTrue(AppRun.top() instanceof BraceletManagersActivity);
        // Leaving and reopening settings makes it fetch the device info again, now showing battery
        // 80.
        AppRun.back();
        band.battery = 80;
        openSettings();
        AppRun.tap(R.id.r_device_update);
        // A finished update ends back on HomeActivity.
        assertTrue(AppRun.until(() -> AppRun.top() instanceof HomeActivity, 15000));
        assertEquals(str(R.string.dfu_ok), AppRun.toast());
        assertArrayEquals(ints(21), band.last(CMD_DFU_START));
        assertEquals(21, band.version);
        openSettings();
        String texts = AppRun.texts();
        // The settings text now shows the type and the new version, and no longer offers a newer
        // one.
        assertTrue(texts, texts.contains("(60.21)") && !texts.contains(str(R.string.device_new_version)));
    }

    @Test
    public void factoryResetThenUnbindAndNotConnectedRefusals() {
        grantNotificationAccess();
        signInBound();
        openSettings();
        AppRun.tap(R.id.tv_restore_factory);
        AppRun.tap(str(R.string.dialog_yes));
        // The factory reset command has an empty payload.
        assertArrayEquals(new int[0], band.last(CMD_FACTORY_RESET));
        AppRun.tap(R.id.tv_unbind_bracelet_set);
        AppRun.tap(str(R.string.dialog_yes));
        // Unbinding clears the saved MAC and drops the link; 2000 ms lets the disconnect complete.
        AppRun.run(2000);
        assertEquals("", tools.get_ble_mac());
        assertEquals(0, BleService.getBlueToothStatus());
        assertFalse(band.isConnected());
        for (int row : new int[]{R.id.tv_bracelet_notice, R.id.tv_bracelet_clock_set, R.id.tv_restore_factory}) {
            // Resetting toasts first ensures the toast checked belongs to this tap, not to an
            // earlier one with the same text.
            ShadowToast.reset();
            AppRun.tap(row);
            assertEquals(str(R.string.no_connection_notification), AppRun.toast());
            assertTrue(AppRun.top() instanceof BraceletManagersActivity);
        }
        AppRun.back();
        // The camera permission is granted so the Photo row's refusal can only come from the
        // missing connection.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        for (int row : new int[]{R.id.rl_mines_find_device, R.id.rl_mines_photo}) {
            ShadowToast.reset();
            AppRun.tap(row);
            assertEquals(str(R.string.no_connection_notification), AppRun.toast());
        }
        assertTrue(AppRun.top() instanceof HomeActivity);
    }

    @Test
    public void remindersAreSwitchedSavedAndWritten() {
        grantNotificationAccess();
        signInBound();
        openSettings();
        AppRun.tap(R.id.tv_bracelet_notice);
        AppRun.waitFor(BraceletNoticeActivity.class, 1000);
        // Counts the bound service connections before the three reminder screens open, to compare
        // after they close.
        int bindings = shadowOf(app).getBoundServiceConnections().size();
        AppRun.tap(R.id.sb_notice_sit);
        // Switching the sit reminder on writes it at once, with the last value set to 1.
        assertArrayEquals(ints(8, 0, 20, 0, 0, 1), band.last(CMD_SIT_REMIND));
        AppRun.tap(R.id.tv_notice_sit);
        AppRun.waitFor(SitANoticetivity.class, 1000);
        AppRun.tap(R.id.long_sit_relat_cycle);
        AppRun.tap("3" + str(R.string.hour));
        AppRun.tap(str(R.string.dialog_yes));
        // A period picked and then cancelled is not the one saved.
        AppRun.tap(R.id.long_sit_relat_cycle);
        AppRun.tap("1" + str(R.string.hour));
        AppRun.tap(str(R.string.dialog_no));
        AppRun.tap(R.id.long_sit_save);
        // The 3-hour period is written as 2; reminderSavedWhileNotConnectedIsKeptWithAToast stores
        // 4 hours as 3.
        assertArrayEquals(ints(8, 0, 20, 0, 2, 1), band.last(CMD_SIT_REMIND));
        assertEquals(str(R.string.save_ok), AppRun.toast());
        AppRun.tap(R.id.tv_notice_durg);
        AppRun.waitFor(DurgNoticeActivity.class, 1000);
        AppRun.tap(R.id.medicine_relat_cycle);
        AppRun.tap("6" + str(R.string.hour));
        AppRun.tap(str(R.string.dialog_yes));
        AppRun.tap(R.id.medicine_relat_cycle);
        AppRun.tap("12" + str(R.string.hour));
        AppRun.tap(str(R.string.dialog_no));
        AppRun.tap(R.id.medicine_save);
        // For medicine, the confirmed 6-hour period is written as 6, and the last value stays 0
        // because that reminder was never switched on.
        assertArrayEquals(ints(8, 0, 20, 0, 6, 0), band.last(CMD_MEDICINE_REMIND));
        AppRun.tap(R.id.tv_notice_water);
        AppRun.tap(R.id.drink_water_relat_cycle);
        AppRun.tap("3" + str(R.string.hour));
        AppRun.tap(str(R.string.dialog_no));
        AppRun.tap(R.id.drink_water_save);
        // A cancelled pick leaves the drink reminder's period at 0.
        assertArrayEquals(ints(8, 0, 20, 0, 0, 0), band.last(CMD_DRINK_REMIND));
        assertTrue(AppRun.top() instanceof BraceletNoticeActivity);
        // The three closed screens let go of the service.
        assertEquals(bindings, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void reminderSavedWhileNotConnectedIsKeptWithAToast() {
        grantNotificationAccess();
        signInBound();
        openSettings();
        AppRun.tap(R.id.tv_bracelet_notice);
        AppRun.tap(R.id.tv_notice_sit);
        AppRun.waitFor(SitANoticetivity.class, 1000);
        // The link is dropped after the screen is open, so the screen's own connection check at
        // save time is what gets tested.
        AppRun.bleService.disconnect();
        AppRun.tap(R.id.long_sit_relat_cycle);
        AppRun.tap("4" + str(R.string.hour));
        AppRun.tap(str(R.string.dialog_yes));
        AppRun.tap(R.id.long_sit_save);
        assertEquals(str(R.string.no_connection_notification), AppRun.toast());
        assertTrue(AppRun.top() instanceof SitANoticetivity);
        // Nothing reached the bracelet, yet the chosen period is kept locally.
        assertNull(band.last(CMD_SIT_REMIND));
        assertEquals(3, new UserSharedPerformence(app, "ntf_usp").GetValue(SitANoticetivity.KEY_PERIOD, 0));
    }

    @Test
    public void phoneNotificationsAreForwardedAndSmsOnlyWhenItsAlertIsOn() {
        signInBound();
        // The listener is built and called directly, without any system binding.
        MyNotificationsListenerService listener = Robolectric.buildService(MyNotificationsListenerService.class).create().get();
        listener.onNotificationPosted(posted("com.tencent.mm", "Ann", "See you at 8"));
        listener.onNotificationPosted(posted("com.google.android.apps.messaging", "Ben", "Call me"));
        AppRun.run(500);
        // Only the first package is forwarded; the messaging app's notification is dropped while
        // the SMS alert is off.
        assertEquals(1, band.notifications.size());
        assertEquals(NOTIFY_WX + "|Ann:See you at 8", band.notifications.get(0));
        // With the SMS alert on, the same notification is forwarded, as title and text joined by
        // ":".
        tools.set_reminde_mms(true);
        listener.onNotificationPosted(posted("com.google.android.apps.messaging", "Ben", "Call me"));
        AppRun.run(500);
        assertEquals(NOTIFY_MMS + "|Ben:Call me", band.notifications.get(1));
        // An app the bracelet has no type for is not forwarded.
        listener.onNotificationPosted(posted("com.example.calendar", "Dentist", "At 9"));
        // The count stays at 2 because the unknown package was not forwarded.
        AppRun.run(500);
        assertEquals(2, band.notifications.size());
    }

    @SuppressWarnings("deprecation")
    private StatusBarNotification posted(String pkg, String title, String text) {
        // The channel id only has to be non-empty for the builder; it is never registered.
        Notification n = new Notification.Builder(app, "chat").setContentTitle(title).setContentText(text).build();
        // Uses the package as both package and op package, with id 1, no tag and zero uid, pid and
        // score.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, n, Process.myUserHandle(), System.currentTimeMillis());
    }

    @Test
    public void testBenchSendsCommandsAndShowsTheBraceletInfo() {
        signInBound();
        openSettings();
        // Opening settings first fetches the device info that the bench's info button shows later;
        // 1000 ms lets HomeActivity settle after Back.
        AppRun.back();
        AppRun.run(1000);
        AppRun.tap(R.id.test_device);
        TestActivity bench = AppRun.waitFor(TestActivity.class, 1000);
        // This button sets the bracelet's clock to 8:00.
        AppRun.tap(R.id.button_device_am);
        AppRun.run(300);
        Calendar clock = band.clock();
        assertEquals(8, clock.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, clock.get(Calendar.MINUTE));
        AppRun.tap(R.id.button_device_find);
        assertEquals(1, band.findCount);
        // The text is typed first; the notification type is then chosen from a list by its label.
        AppRun.type(R.id.edit_notiface, "Bench message");
        AppRun.tap(R.id.button_notiface);
        AppRun.tap("03-微信");
        AppRun.run(300);
        assertTrue(band.notifications.contains(NOTIFY_WX + "|Bench message"));
        AppRun.tap(R.id.button_device_info);
        String texts = AppRun.texts();
        assertTrue(texts, texts.contains("设备名称 = " + Bracelet.NAME) && texts.contains("设备版本 = 20"));
        // The bench must still be the same instance on top: none of its buttons opened or closed a
        // screen.
        assertTrue(AppRun.top() == bench);
    }
}
