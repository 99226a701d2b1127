/*
 * Covers the Mine tab and the screens it opens: profile, targets, sleep window, alarms, About,
 * help, feedback and account deletion. Each test gets a fresh account in setUp and stops AppRun in
 * tearDown. mine() signs in, optionally with the bracelet bound and connected, and opens the tab.
 * Server state is set with setOnServer before signing in, and read back with onServer or polled
 * with serverHas after an edit. Bracelet writes are checked with AppRun.bracelet.last(command),
 * and intents for other apps, such as the photo picker, camera and downloads, are found in
 * AppRun.external and answered through the Robolectric activity shadow.
 */
package com.melrenia.wearhealth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bumptech.glide.request.Request;
import com.melrenia.wearhealth.bean.AlarmClockItem;
import com.melrenia.wearhealth.ble.BleConnectActivity;
import com.melrenia.wearhealth.cycle.CycleInitActivity;
import com.melrenia.wearhealth.db.AlarmDao;
import com.melrenia.wearhealth.mine.BraceletManagersActivity;
import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.service.BtSerializeation;
import com.melrenia.wearhealth.setting.AboutActivity;
import com.melrenia.wearhealth.setting.AddAlarmClockActivity;
import com.melrenia.wearhealth.setting.AlarmClockActivity;
import com.melrenia.wearhealth.setting.BleConnectProblemActivity;
import com.melrenia.wearhealth.setting.CommonProblemActivity;
import com.melrenia.wearhealth.setting.FeedBackActivity;
import com.melrenia.wearhealth.setting.InstructionsActivity;
import com.melrenia.wearhealth.setting.ProfileActivity;
import com.melrenia.wearhealth.setting.SkinColourActivity;
import com.melrenia.wearhealth.setting.SleepTargetActivity;
import com.melrenia.wearhealth.setting.SleepTimeActivity;
import com.melrenia.wearhealth.setting.TargetStepActivity;
import com.melrenia.wearhealth.setting.WeixinActivity;
import com.melrenia.wearhealth.setting.WriteOffActivity;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.stub.bracelet.Bracelet;
import com.melrenia.wearhealth.stub.server.AppServer;
import com.melrenia.wearhealth.utils.Constants;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** The Mine tab and the profile and setting screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * The same pair is used to register in setUp and, in onServer, to fetch the account again.
     */
    private static final String MAIL = "ann@example.com";
    private static final String PASSWORD = "secret12";
    private final Application app = RuntimeEnvironment.getApplication();
    private String uid;

    @Before
    public void setUp() {
        AppRun.start();
        // The account's uid is kept to build server requests and to check the masked id and
        // uploaded files.
        uid = AppRun.account(MAIL, PASSWORD);
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    /** Signs in, with the stand-in bracelet bound and connected if asked, and opens the Mine tab. */
    private void mine(boolean bracelet) {
        if (bracelet) {
            // What the scan-and-bind of the Mine tab stores; Home connects to it on resume.
            new BleDeviceTools(app).set_ble_mac(Bracelet.MAC);
            // The binding is stored before signing in, so the main screen finds the bracelet when
            // it first starts.
            new BleDeviceTools(app).set_ble_name(Bracelet.NAME);
        }
        AppRun.signIn(MAIL, PASSWORD);
        if (bracelet) {
            // The test waits up to 5 s for the service status to read 2 before the settings writes
            // that follow.
            assertTrue(AppRun.until(() -> BleService.getBlueToothStatus() == 2, 5000));
            // The settings the app writes after connecting.
            AppRun.run(3500);
        }
        AppRun.tap(R.id.mine);
        // The tab fills its fields after it is shown, so it gets half a second.
        AppRun.run(500);
    }

    /** A field of the account on the server stand-in, as another client would change it. */
    private void setOnServer(String field, String value) {
        // The field name and value go straight into the JSON text, so neither may contain a quote.
        AppServer.request("{c:\"ctl000001\",m:\"uU\",data:{c_uid:\"" + uid + "\"," + field + ":\"" + value + "\"}}");
    }

    private String text(int id) {
        return ((TextView) AppRun.find(id)).getText().toString();
    }

    private boolean shown(int id) {
        // find returns null for a view outside the current screen, and isShown is false when the
        // view or any of its parents is hidden.
        return AppRun.find(id) != null && AppRun.find(id).isShown();
    }

    /** Opens the bracelet settings, which ask the bracelet for its capabilities, and comes back. */
    private void readBraceletInfo() {
        AppRun.tap(R.id.rl_mines_bracelet_manage);
        AppRun.waitFor(BraceletManagersActivity.class, 2000);
        // The capability read is done once BleService.DeviceVersion equals the version the
        // bracelet was given.
        assertTrue(AppRun.until(() -> BleService.DeviceVersion == AppRun.bracelet.version, 3000));
        AppRun.back();
    }

    /** Drags a picker wheel by a number of entries (later ones when positive), as a finger does. */
    private void pick(int picker, int entries) {
        // One wheel entry is taken as 22 × scaledDensity × 1.8 pixels. At scaledDensity 2 that is
        // 79.2 px, so pick(id, 5) drags by −396 px: a negative distance moves the finger up and
        // brings later entries into view.
        float entry = 22 * app.getResources().getDisplayMetrics().scaledDensity * 1.8f;
        AppRun.drag(picker, -entries * entry);
    }

    private String onServer(String field) throws Exception {
        // gL with the mail and password returns the account, and the field is read from its "data"
        // object; getString throws if the field is absent.
        return new JSONObject(AppServer.request("{c:\"ctl000001\",m:\"gL\",data:{c_mail:\"" + MAIL
                + "\",c_password:\"" + PASSWORD + "\"}}")).getJSONObject("data").getString(field);
    }

    private boolean serverHas(String field, String value) {
        // The lambda given to until cannot throw a checked exception, so a failed request is
        // rethrown unchecked and ends the wait.
        return AppRun.until(() -> {
            try {
                return value.equals(onServer(field));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 3000);
    }

    // ---- Mine tab ----

    @Test
    public void mineTabShowsNameUidAndTargets() {
        // Both fields are set on the server before signing in, so the tab must take them from the
        // account.
        setOnServer("c_ydmb", "12345");
        setOnServer("c_sleep_target", "450");
        mine(false);
        assertEquals("ann", text(R.id.tv_add_friend_title_name));
        // The uid is masked from index 1 to 3: for a uid of "123456" the tab shows "1****456".
        assertEquals(uid.substring(0, 1) + "****" + uid.substring(4), text(R.id.tv_user_id));
        // The step target 12345 is shown rounded down to 12000, and 450 sleep minutes become 7 h
        // 30 min; both are also kept in the user preferences.
        assertEquals("12000", text(R.id.tv_mines_target_step));
        assertEquals("7", text(R.id.tv_mines_target_sleep_hour));
        assertEquals("30", text(R.id.tv_mines_target_sleep_min));
        assertEquals("12000", new UserSetTools(app).get_user_exercise_target());
        assertEquals("450", new UserSetTools(app).get_user_sleep_target());
    }

    @Test
    public void mineTabClampsTheStepTarget() {
        // A decimal string such as "8000.0" is accepted and shown as "8000".
        setOnServer("c_ydmb", "8000.0");
        mine(false);
        assertEquals("8000", text(R.id.tv_mines_target_step));
        setOnServer("c_ydmb", "90000");
        // Switching to another tab and back makes the Mine tab read the server again, so the 90000
        // shows up clamped to Constants.TargetStepMax.
        AppRun.tap(R.id.report_form);
        AppRun.tap(R.id.mine);
        AppRun.run(500);
        assertEquals(String.valueOf(Constants.TargetStepMax), text(R.id.tv_mines_target_step));
    }

    // ---- Head image ----

    private Intent outside(String action) {
        // The first matching intent is returned, that is the earliest one of that action.
        for (Intent i : AppRun.external) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError("no " + action + " in " + AppRun.external);
    }

    private void writePicture(Uri uri) throws Exception {
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            // A 400×300 PNG is written into the given content URI, so the screen has a real image
            // to crop.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The cropped picture was uploaded (the server serves the file the app wrote) and its address
     * kept; the Mine tab, shown again, loads it from that address.
     */
    private void assertHeadUploaded() throws Exception {
        assertTrue(AppRun.until(() -> app.getString(R.string.set_head_ok).equals(AppRun.toast()), 5000));
        // The address the server keeps for c_head must equal the one the app stored under
        // "headUrl".
        String url = onServer("c_head");
        assertEquals(url, SharedPreferencesUitls.getStringData(app, "headUrl", ""));
        File file = new File(Constants.getHeadFilePath(app), "head" + uid + ".png");
        // The bytes served from that address must equal the local head<uid>.png the app wrote.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
        AppRun.tap(R.id.report_form);
        AppRun.tap(R.id.mine);
        ImageView head = (ImageView) AppRun.find(R.id.ci_mines_head);
        // Glide keeps its request in the view's tag under this id; the test waits up to 60 s until
        // the request is complete and the view has a drawable.
        int load = com.bumptech.glide.R.id.glide_custom_view_target_tag;
        assertTrue(AppRun.until(() -> head.getTag(load) instanceof Request && ((Request) head.getTag(load)).isComplete()
                && head.getDrawable() != null, 60000));
    }

    @Test
    public void headImageFromTheAlbum() throws Exception {
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.png");
        photo.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The photo is added to MediaStore and filled with pixels before the screen opens, so its
        // URI can be returned as the pick.
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        writePicture(picked);
        mine(false);
        AppRun.tap(R.id.ci_mines_head);
        AppRun.tap(R.id.albums);
        // The system photo picker answers with the picture chosen.
        shadowOf(AppRun.top()).receiveResult(outside(MediaStore.ACTION_PICK_IMAGES), Activity.RESULT_OK,
                new Intent().setData(picked));
        assertHeadUploaded();
    }

    @Test
    public void headImageFromTheCamera() throws Exception {
        // The camera permission is granted first, so tapping "photograph" goes straight to the
        // capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        mine(false);
        AppRun.tap(R.id.ci_mines_head);
        AppRun.tap(R.id.photograph);
        // The camera app writes the photo where it was asked to.
        Intent capture = outside(MediaStore.ACTION_IMAGE_CAPTURE);
        // The app chose the output URI and passed it in EXTRA_OUTPUT; the test writes there, then
        // answers RESULT_OK with no data.
        writePicture((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(AppRun.top()).receiveResult(capture, Activity.RESULT_OK, null);
        assertHeadUploaded();
    }

    // ---- Profile ----

    private void profile() {
        AppRun.tap(R.id.rl_mines_editor_profile);
        AppRun.waitFor(ProfileActivity.class, 1000);
    }

    @Test
    public void profileNicknameBirthdayAndWearHand() throws Exception {
        mine(false);
        profile();
        AppRun.tap(R.id.rl_profile_name);
        // The new nickname must reach the server (polled) and appear in the profile row.
        AppRun.type(R.id.et_nick_name, "Annie");
        AppRun.tap(R.id.tv_nick_name_ok);
        assertTrue(serverHas("c_name", "Annie"));
        assertEquals("Annie", text(R.id.tv_profile_name));

        // DatePicker months start at 0, so 2 is March; the birthday is stored and shown without
        // padding as "1991-3-14".
        AppRun.tap(R.id.rl_profile_birthday);
        ((DatePicker) AppRun.find(R.id.dp_birthday)).updateDate(1991, 2, 14);
        AppRun.tap(R.id.tv_birthday_ok);
        assertTrue(serverHas("c_birthday", "1991-3-14"));
        assertEquals("1991-3-14", text(R.id.tv_profile_birthday));

        AppRun.tap(R.id.rl_profile_wear_way);
        // Choosing the left hand is stored as wear way 1, both on the server and in the
        // preferences.
        AppRun.tap(R.id.iv_wear_way_left);
        AppRun.tap(R.id.tv_wear_way_ok);
        assertTrue(serverHas("c_wear_way", "1"));
        assertEquals(1, new UserSetTools(app).get_user_wear_way());
        assertEquals(app.getString(R.string.wear_way_left), text(R.id.tv_profile_wear_way));
    }

    @Test
    public void profileHeightAndWeightInBothUnits() throws Exception {
        mine(true);
        profile();
        AppRun.tap(R.id.rl_profile_height);
        // Five entries on, the height wheel reads 175 cm; index 2 of the profile frame the
        // bracelet receives is that height.
        pick(R.id.pv_height, 5);
        AppRun.tap(R.id.tv_height_ok);
        assertTrue(serverHas("c_height", "175"));
        assertEquals("175cm", text(R.id.tv_profile_height));
        // The bracelet is told the new height with the weight.
        assertTrue(AppRun.until(() -> AppRun.bracelet.last(BtSerializeation.CMD_USER_PROFILE)[2] == 175, 2000));

        // Switching to imperial units converts 175 cm ÷ 2.54 = 68.9 to 69 in. The user unit flag
        // turns false and the device unit 0.
        AppRun.tap(R.id.bton_profile_en_unit);
        assertEquals("69in", text(R.id.tv_profile_height));
        assertEquals("143lb", text(R.id.tv_profile_weight));
        assertFalse(new UserSetTools(app).get_user_unit_type());
        assertEquals(0, new BleDeviceTools(app).get_device_unit());

        AppRun.tap(R.id.rl_profile_weight);
        // In pounds the wheel goes 143 + 9 = 152 lb. That is stored as 69 kg (152 ÷ 2.2046 ≈
        // 68.9), and index 3 of the profile frame carries the 69.
        pick(R.id.pv_weight, 9);
        AppRun.tap(R.id.tv_weight_ok);
        assertTrue(serverHas("c_weight", "69"));
        assertEquals("152lb", text(R.id.tv_profile_weight));
        assertEquals(69, AppRun.bracelet.last(BtSerializeation.CMD_USER_PROFILE)[3]);
    }

    @Test
    public void profileCalibrationValuesAreKept() {
        mine(false);
        profile();
        AppRun.tap(R.id.rl_calibration_heart);
        pick(R.id.pv_heart, 5);
        AppRun.tap(R.id.tv_heart_ok);
        AppRun.tap(R.id.rl_calibration_par1);
        // The first parameter's wheel moves ten entries back, while the other two move five
        // forward.
        pick(R.id.pv_par1, -10);
        AppRun.tap(R.id.tv_par1_ok);
        AppRun.tap(R.id.rl_calibration_par2);
        pick(R.id.pv_par2, 5);
        AppRun.tap(R.id.tv_par2_ok);
        UserSetTools user = new UserSetTools(app);
        // Each row shows what was stored; the expected stored values follow.
        assertEquals(String.valueOf(user.get_calibration_heart()), text(R.id.tv_calibration_heart));
        assertEquals(String.valueOf(user.get_calibration_par1()), text(R.id.tv_calibration_par1));
        assertEquals(String.valueOf(user.get_calibration_par2()), text(R.id.tv_calibration_par2));
        assertEquals(75, user.get_calibration_heart());
        assertEquals(110, user.get_calibration_par1());
        assertEquals(75, user.get_calibration_par2());
    }

    @Test
    public void profileMapChoiceIsShownAsStored() {
        mine(false);
        profile();
        // Choosing the second map turns the Google-map flag off; reopening the profile must show
        // the choice from the stored flag.
        AppRun.tap(R.id.text_map_gaode);
        assertFalse(new UserSetTools(app).get_is_google_map());
        AppRun.back();
        profile();
        assertEquals(R.drawable.my_unit_right_on,
                shadowOf(AppRun.find(R.id.text_map_gaode).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.my_unit_left_off,
                shadowOf(AppRun.find(R.id.text_map_google).getBackground()).getCreatedFromResId());
    }

    @Test
    public void profileSkinColourIsWrittenToTheBracelet() {
        mine(true);
        profile();
        AppRun.tap(R.id.rl_profile_skin_colour);
        AppRun.waitFor(SkinColourActivity.class, 1000);
        ListView list = (ListView) AppRun.find(R.id.skin_colour_list);
        // The click is given position and id 3. The bracelet's skin-colour frame must start with
        // 3, and the profile row then uses SkinColor[3] as its background.
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertTrue(AppRun.until(() -> AppRun.bracelet.last(BtSerializeation.CMD_SKIN_COLOUR) != null
                && AppRun.bracelet.last(BtSerializeation.CMD_SKIN_COLOUR)[0] == 3, 2000));
        AppRun.back();
        AppRun.waitFor(ProfileActivity.class, 1000);
        assertEquals(ProfileActivity.SkinColor[3],
                shadowOf(AppRun.find(R.id.tv_profile_skin_colour).getBackground()).getCreatedFromResId());
    }

    @Test
    public void profileSexFemaleOffersTheCycleOnACycleBracelet() throws Exception {
        mine(true);
        readBraceletInfo();
        // Cycle support is known only after readBraceletInfo has asked the bracelet.
        assertTrue(new BleDeviceTools(app).get_device_is_cycle());
        profile();
        AppRun.tap(R.id.rl_profile_sex);
        AppRun.tap(R.id.iv_girl_dialog);
        AppRun.tap(R.id.tv_sex_ok);
        // Female is stored as "1".
        assertTrue(serverHas("c_sex", "1"));
        assertEquals(app.getString(R.string.girl), text(R.id.tv_profile_sex));
        assertTrue(AppRun.texts().contains(app.getString(R.string.cycle_init_tip4)));
        // Saving female on a cycle bracelet offers the cycle setup (cycle_init_tip4); accepting
        // opens CycleInitActivity with tag type "CYCLE_INIT_TAG_C".
        AppRun.tap(app.getString(R.string.dialog_yes));
        assertEquals("CYCLE_INIT_TAG_C", AppRun.waitFor(CycleInitActivity.class, 1000).getIntent()
                .getStringExtra("CYCLE_INIT_TAG_TYPE"));
    }

    @Test
    public void profileRefusals() throws Exception {
        mine(false);
        profile();
        AppRun.tap(R.id.rl_profile_name);
        // A single space is refused like an empty name.
        AppRun.type(R.id.et_nick_name, " ");
        AppRun.tap(R.id.tv_nick_name_ok);
        assertEquals(app.getString(R.string.nick_name_not_bull), AppRun.toast());
        // A name equal to the current one is refused with its own message.
        AppRun.type(R.id.et_nick_name, "ann");
        AppRun.tap(R.id.tv_nick_name_ok);
        assertEquals(app.getString(R.string.nick_not_same), AppRun.toast());
        AppRun.tap(R.id.tv_nick_name_cancel);

        // 1 January 2100 lies in the future and is refused.
        AppRun.tap(R.id.rl_profile_birthday);
        ((DatePicker) AppRun.find(R.id.dp_birthday)).updateDate(2100, 0, 1);
        AppRun.tap(R.id.tv_birthday_ok);
        assertEquals(app.getString(R.string.birthday_error), AppRun.toast());
        AppRun.tap(R.id.tv_birthday_cancel);
        // After all the refusals the server still has the old name and birthday.
        assertEquals("ann", onServer("c_name"));
        assertEquals("1990-05-01", onServer("c_birthday"));
    }

    // ---- Targets ----

    @Test
    public void stepTargetIsSavedAndWrittenToTheBracelet() throws Exception {
        mine(true);
        AppRun.tap(R.id.rl_mines_target_steps);
        AppRun.waitFor(TargetStepActivity.class, 1000);
        // Four entries on, the step wheel reads 12000.
        pick(R.id.pv_target_steps, 4);
        assertEquals("12000", text(R.id.tv_target_steps_seekbar));
        AppRun.tap(R.id.bton_target_step_ok);
        assertTrue(serverHas("c_ydmb", "12000"));
        // Confirming returns to the main screen, which is then waited for.
        AppRun.waitFor(HomeActivity.class, 1000);
        assertEquals("12000", SharedPreferencesUitls.getStringData(app, "c_ydmb", ""));
        int[] target = AppRun.bracelet.last(BtSerializeation.CMD_TARGET_STEP);
        // The bracelet gets the target as four bytes, high first: 12000 = 46 × 256 + 224, so the
        // frame is {0, 0, 46, 224}.
        assertEquals(12000, target[0] << 24 | target[1] << 16 | target[2] << 8 | target[3]);
        AppRun.run(500);
        assertEquals("12000", text(R.id.tv_mines_target_step));
    }

    @Test
    public void sleepTargetIsSaved() throws Exception {
        mine(false);
        AppRun.tap(R.id.rl_mines_target_sleep);
        AppRun.waitFor(SleepTargetActivity.class, 1000);
        // The hour wheel goes one back and the minute wheel 45 on, giving 7 h 45 min = 465
        // minutes.
        pick(R.id.pv_target_sleep_hour, -1);
        pick(R.id.pv_target_sleep_min, 45);
        AppRun.tap(R.id.bton_sleep_target_ok);
        assertTrue(serverHas("c_sleep_target", "465"));
        AppRun.waitFor(HomeActivity.class, 1000);
        assertEquals("465", new UserSetTools(app).get_user_sleep_target());
        AppRun.run(500);
        assertEquals("7", text(R.id.tv_mines_target_sleep_hour));
        assertEquals("45", text(R.id.tv_mines_target_sleep_min));
    }

    // ---- Sleep window ----

    private void setTime(int hour, int minute) {
        // The tap that precedes this call opens a TimePickerDialog, and it is the latest dialog;
        // confirming with the positive button sends the time to the screen.
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.run(100);
    }

    @Test
    public void sleepWindowIsWrittenToTheBracelet() {
        mine(true);
        readBraceletInfo();
        AppRun.tap(R.id.rl_mines_bracelet_manage);
        AppRun.tap(R.id.r_device_sleep_time);
        AppRun.waitFor(SleepTimeActivity.class, 1000);
        AppRun.tap(R.id.sleep_time_relat_start_time);
        setTime(22, 30);
        AppRun.tap(R.id.sleep_time_relat_end_time);
        setTime(6, 45);
        assertEquals("22:30", text(R.id.sleep_time_start_time));
        AppRun.tap(R.id.long_sit_save);
        assertEquals(app.getString(R.string.save_ok), AppRun.toast());
        // The frame order is start hour, start minute, end hour, end minute.
        assertArrayEquals(new int[]{22, 30, 6, 45}, AppRun.bracelet.last(BtSerializeation.CMD_SLEEP_TIME));
        AppRun.waitFor(BraceletManagersActivity.class, 1000);
    }

    @Test
    public void sleepWindowWithoutTheBraceletIsRefused() {
        // The bracelet of an earlier session offered a sleep window; it is out of reach now.
        new BleDeviceTools(app).set_device_is_sleep_time(true);
        // Without a bracelet, saving is refused and the screen stays.
        mine(false);
        AppRun.tap(R.id.rl_mines_bracelet_manage);
        AppRun.tap(R.id.r_device_sleep_time);
        AppRun.tap(R.id.sleep_time_relat_start_time);
        setTime(23, 0);
        AppRun.tap(R.id.long_sit_save);
        assertEquals(app.getString(R.string.no_connection_notification), AppRun.toast());
        assertTrue(AppRun.top() instanceof SleepTimeActivity);
        // The refused window still keeps the start hour 23 in the device preferences.
        assertEquals(23, new BleDeviceTools(app).get_sleep_time_start_hour());
    }

    // ---- Alarms ----

    private void alarms() {
        AppRun.tap(R.id.rl_mines_bracelet_manage);
        AppRun.tap(R.id.tv_bracelet_clock_set);
        AppRun.waitFor(AlarmClockActivity.class, 1000);
    }

    /** Sets the editor's time and days and confirms. */
    private void editAlarm(int hour, int minute, int... days) {
        AppRun.waitFor(AddAlarmClockActivity.class, 1000);
        TimePicker time = (TimePicker) AppRun.find(R.id.timepicker);
        time.setHour(hour);
        time.setMinute(minute);
        // Each id given toggles one day button in the editor.
        for (int day : days) {
            AppRun.tap(day);
        }
        AppRun.tap(R.id.bton_addclock_ok);
        AppRun.waitFor(AlarmClockActivity.class, 1000);
        // The list lays out its rows on a later frame.
        AppRun.run(500);
    }

    private AlarmClockItem alarm(int id, String time, int repeat, String weekDay) {
        AlarmClockItem a = new AlarmClockItem();
        a.setId(id);
        a.setTimeAlarm(time);
        a.setRepeat(repeat);
        a.setWeekDay(weekDay);
        return a;
    }

    @Test
    public void alarmIsAddedAndEdited() {
        mine(true);
        alarms();
        AppRun.tap(R.id.public_add_clock);
        editAlarm(7, 30, R.id.clock_monday, R.id.clock_wednesday);
        // id 1, 07:30, Monday and Wednesday, switched on (bit 7).
        assertArrayEquals(new int[]{1, 1, 7, 30, 0x80 | 0x05}, AppRun.bracelet.last(BtSerializeation.CMD_ALARMS));
        // The count label reads 1, and the alarm's row shows Wednesday.
        assertEquals("1", text(R.id.alarm_clock_size));
        assertTrue(shown(R.id.tv_clock_wednesday));

        // Tapping the row's time opens it in the editor. Wednesday is tapped again and turns off,
        // and Friday turns on, leaving Monday | Friday = 0x01 | 0x10 = 0x11. The stored weekDay
        // "01000100" marks Monday at index 1 and Friday at index 5.
        AppRun.tap("07:30");
        editAlarm(8, 15, R.id.clock_wednesday, R.id.clock_friday);
        assertArrayEquals(new int[]{1, 1, 8, 15, 0x80 | 0x11}, AppRun.bracelet.last(BtSerializeation.CMD_ALARMS));
        List<AlarmClockItem> kept = new AlarmDao(app).query();
        assertEquals(1, kept.size());
        assertEquals("08:15", kept.get(0).timeAlarm);
        assertEquals("01000100", kept.get(0).weekDay);
        assertFalse(shown(R.id.tv_clock_wednesday));
    }

    @Test
    public void alarmIsSwitchedOffAndDeletedBySliding() {
        // Two stored alarms. Id 1 is on (bit 7) for Monday to Friday, 0x9F with "01111100". Id 0
        // is on for 0x60 with "00000011".
        new AlarmDao(app).insert(alarm(1, "06:00", 0x80 | 0x1F, "01111100"));
        new AlarmDao(app).insert(alarm(0, "09:30", 0x80 | 0x60, "00000011"));
        mine(true);
        alarms();
        // Showing the list writes nothing to the bracelet.
        assertNull(AppRun.bracelet.last(BtSerializeation.CMD_ALARMS));
        ListView list = (ListView) AppRun.find(R.id.alarmclock_listview);
        // Switching the first row off writes the whole list. The count 2 comes first, then id,
        // hour, minute and repeat for each alarm; the first has bit 7 cleared to 0x1F, and the
        // cleared value is also stored.
        list.getChildAt(0).findViewById(R.id.sb_clcock).performClick();
        AppRun.run(100);
        assertArrayEquals(new int[]{2, 1, 6, 0, 0x1F, 0, 9, 30, 0x80 | 0x60}, AppRun.bracelet.last(BtSerializeation.CMD_ALARMS));
        assertEquals(0x1F, new AlarmDao(app).query().get(0).getRepeat());

        // A finger slides the first row to the left, then taps the delete button it uncovers.
        View row = list.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // The press starts 20 px inside the right edge and moves 40, then 200 px to the left, at
        // the row's vertical centre.
        float x = list.getWidth() - 20;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 40, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 200, y, 0));
        AppRun.run(300);
        // The row has scrolled left, uncovering its delete button (holder).
        assertTrue(row.getScrollX() > 0);
        row.findViewById(R.id.holder).performClick();
        AppRun.run(100);
        // After the delete, the list is written again with count 1 and the remaining alarm, id 0.
        assertArrayEquals(new int[]{1, 0, 9, 30, 0x80 | 0x60}, AppRun.bracelet.last(BtSerializeation.CMD_ALARMS));
        assertEquals(1, new AlarmDao(app).query().size());
        assertEquals("1", text(R.id.alarm_clock_size));
    }

    @Test
    public void alarmEditorRefusals() {
        mine(true);
        alarms();
        AppRun.tap(R.id.public_add_clock);
        // Confirming with no day chosen is refused with add_alarm_error.
        AppRun.tap(R.id.bton_addclock_ok);
        assertEquals(app.getString(R.string.add_alarm_error), AppRun.toast());
        AppRun.tap(R.id.clock_sunday);
        // The bracelet goes out of reach before the alarm is confirmed: the alarm is dropped.
        AppRun.bleService.disconnect();
        // The test waits until the service status is no longer 2, so the confirm below meets a
        // lost connection.
        assertTrue(AppRun.until(() -> BleService.getBlueToothStatus() != 2, 2000));
        AppRun.tap(R.id.bton_addclock_ok);
        AppRun.waitFor(AlarmClockActivity.class, 1000);
        assertEquals(app.getString(R.string.no_connection_notification), AppRun.toast());
        assertTrue(new AlarmDao(app).query().isEmpty());
        assertEquals("0", text(R.id.alarm_clock_size));
    }

    @Test
    public void alarmListIsFullAtFive() {
        // Five alarms, ids 0 to 4, at 00:00 to 04:00, each on for Monday only.
        for (int i = 0; i < 5; i++) {
            new AlarmDao(app).insert(alarm(i, "0" + i + ":00", 0x80 | 0x01, "01000000"));
        }
        mine(true);
        alarms();
        assertEquals("5", text(R.id.alarm_clock_size));
        // At five the add button is hidden; a tap on it still answers alarm_full and stays on the
        // alarm list.
        assertFalse(shown(R.id.public_add_clock));
        AppRun.tap(R.id.public_add_clock);
        assertEquals(app.getString(R.string.alarm_full), AppRun.toast());
        assertTrue(AppRun.top() instanceof AlarmClockActivity);
    }

    // ---- About and help ----

    private void about() {
        AppRun.tap(R.id.rl_mines_about);
        AppRun.waitFor(AboutActivity.class, 1000);
    }

    @Test
    public void aboutShowsTheVersionAndOffersTheUpdate() {
        mine(false);
        about();
        // The installed version shows as 1.0.86; the server offers the same one, so the state
        // reads already_new.
        assertEquals("1.0.86", text(R.id.about_app_version));
        assertTrue(AppRun.until(() -> app.getString(R.string.already_new).equals(text(R.id.tv_app_upload_version_state)), 3000));
        // The WeChat sport row stays hidden here, with no bracelet and the default locale.
        assertFalse(shown(R.id.rela_weixin));
        // After the server offers 1.0.90, a manual check shows the update prompt with that version
        // in its title.
        AppServer.setAppVersion("and_ver", "1.0.90");
        AppRun.tap(R.id.rl_about_check_upload_app);
        assertTrue(AppRun.until(() -> shown(R.id.btn_updata_ok), 3000));
        assertEquals(app.getString(R.string.device_new_version), text(R.id.tv_app_upload_version_state));
        assertEquals(app.getString(R.string.version_title) + "1.0.90", text(R.id.tv_update_title));
        AppRun.tap(R.id.btn_updata_ok);
        Intent download = outside(Intent.ACTION_VIEW);
        // The download offered is an ACTION_VIEW intent whose address ends in the expected apk
        // name.
        assertTrue(download.getDataString().endsWith("/download/wearhealth-1.0.86.apk"));
    }

    @Test
    public void helpPagesAndFeedback() {
        mine(false);
        about();
        AppRun.tap(R.id.rl_about_instructions);
        AppRun.waitFor(InstructionsActivity.class, 1000);
        assertTrue(AppRun.texts().contains("Pairing"));
        AppRun.back();
        AppRun.tap(R.id.rl_about_common_problem);
        AppRun.waitFor(CommonProblemActivity.class, 1000);
        // Tapping the third question opens its answer, while the second answer stays closed.
        AppRun.tap(app.getString(R.string.common_problem_list_title3));
        AppRun.run(500);
        assertTrue(AppRun.texts().contains(app.getString(R.string.common_problem_list_info3)));
        assertFalse(AppRun.texts().contains(app.getString(R.string.common_problem_list_info2)));
        AppRun.back();
        AppRun.tap(R.id.rl_about_feedback);
        AppRun.waitFor(FeedBackActivity.class, 1000);
        // Sending empty feedback is refused.
        AppRun.tap(R.id.btn_feedback_send);
        assertEquals(app.getString(R.string.feedback_empty), AppRun.toast());
        AppRun.type(R.id.et_feedback_content, "The sleep chart is great");
        AppRun.tap(R.id.btn_feedback_send);
        AppRun.waitFor(AboutActivity.class, 3000);
        assertEquals(app.getString(R.string.feedback_ok), AppRun.toast());
        // One feedBack request was recorded, with the typed text and the signed-in uid.
        assertEquals(1, AppServer.recorded("feedBack").size());
        assertEquals("The sleep chart is great", AppServer.recorded("feedBack").get(0).optString("c_content"));
        assertEquals(uid, AppServer.recorded("feedBack").get(0).optString("c_uid"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void weChatSportPageOnAChineseCapableBracelet() {
        // The bracelet reports version 23; with the zh-rCN qualifier and the capability read, the
        // About screen shows the WeChat sport row.
        AppRun.bracelet.version = 23;
        mine(true);
        readBraceletInfo();
        about();
        assertTrue(shown(R.id.rela_weixin));
        AppRun.tap(R.id.rela_weixin);
        AppRun.waitFor(WeixinActivity.class, 1000);
    }

    @Test
    public void connectionProblemsHelpFromTheScan() {
        mine(false);
        AppRun.tap(R.id.rl_mines_connect_ble);
        AppRun.waitFor(BleConnectActivity.class, 1000);
        // The hint on the scan screen opens the connection-problem help.
        AppRun.tap(R.id.public_tishi);
        AppRun.waitFor(BleConnectProblemActivity.class, 1000);
        assertTrue(AppRun.texts().contains(app.getString(R.string.ble_connect_problem_title)));
    }

    @Test
    public void accountIsDeleted() {
        mine(false);
        about();
        AppRun.tap(R.id.rl_cancel_account);
        AppRun.waitFor(WriteOffActivity.class, 1000);
        AppRun.type(R.id.edit_password, PASSWORD);
        // Deleting asks for confirmation in an AlertDialog, and its positive button is pressed
        // next.
        AppRun.tap(R.id.bt_write_off);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(EasyLoginActivity.class, 3000);
        // Signing in with the deleted account's mail and password now answers with result "0". The
        // stored uid is cleared and the login flag is off.
        assertTrue(AppServer.request("{c:\"ctl000001\",m:\"gL\",data:{c_mail:\"" + MAIL + "\",c_password:\""
                + PASSWORD + "\"}}").contains("\"result\":\"0\""));
        assertEquals("", SharedPreferencesUitls.getStringData(app, "uid", ""));
        assertFalse(new UserSetTools(app).get_user_login());
    }

    @Test
    public void accountDeletionRefusals() {
        mine(false);
        about();
        AppRun.tap(R.id.rl_cancel_account);
        AppRun.tap(R.id.bt_write_off);
        // An empty password is refused before any dialog appears.
        assertEquals(app.getString(R.string.input_your_pas), AppRun.toast());
        AppRun.type(R.id.edit_password, "wrong-one");
        // A wrong password passes the dialog, but the server refuses it: the error toast shows,
        // the screen stays and the stored uid is kept.
        AppRun.tap(R.id.bt_write_off);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.until(() -> app.getString(R.string.account_number_or_password_is_wrong).equals(AppRun.toast()), 3000));
        assertTrue(AppRun.top() instanceof WriteOffActivity);
        assertEquals(uid, SharedPreferencesUitls.getStringData(app, "uid", ""));
    }
}
