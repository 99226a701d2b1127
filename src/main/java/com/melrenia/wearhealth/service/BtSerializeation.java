package com.melrenia.wearhealth.service;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melrenia.wearhealth.bean.AlarmClockItem;
import com.melrenia.wearhealth.bean.entity.MovementData;
import com.melrenia.wearhealth.modle.BleHeartModle;
import com.melrenia.wearhealth.modle.BleMotionModle;
import com.melrenia.wearhealth.modle.BleNewHeartModle;
import com.melrenia.wearhealth.modle.BleSleepModle;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the command frames written to the bracelet and decodes the parts of its frames that
 * BleService and the modle classes read.
 * <p>
 * Frame layout, both ways: [0] 0xAB, [1] 0, [2..3] L = frame length - 8 (big-endian),
 * [4] CRC-8 (poly 0x97, init 0) over the payload, [5..7] 0 (the bracelet puts its type's high
 * byte in [7] of 0x08), [8] protocol version 0x03, [9] 0, [10] command id, [11..12] 0,
 * payload from [13]. So L = payload length + 5.
 */
public class BtSerializeation {

    // ---- Commands the app writes (payload bytes in brackets) ----
    public static final int CMD_SYNC_TIME = 0x20;        // [yy, MM, dd, HH, mm, ss, weekday 1=Mon..7=Sun]
    public static final int CMD_GET_DEVICE_INFO = 0x21;  // [] -> bracelet answers 0x08
    public static final int CMD_GET_SCREENSAVER = 0x22;  // [] -> bracelet answers 0x0E
    public static final int CMD_WAKE_UP = 0x23;          // [] ends the night's sleep record
    public static final int CMD_CAMERA = 0x24;           // [1 open / 0 close shutter screen]
    public static final int CMD_FIND_DEVICE = 0x25;      // []
    public static final int CMD_CALL_END = 0x26;         // [] call answered or hung up
    public static final int CMD_FACTORY_RESET = 0x27;    // []
    public static final int CMD_ECG = 0x28;              // [1 open / 0 close]; open -> 0x0B each second
    public static final int CMD_TEST_ALL_BRIGHT = 0x29;  // []
    public static final int CMD_SCREENSAVER_SET = 0x2A;  // [x(2), y(2), post]
    public static final int CMD_DND_TIME = 0x2B;         // [on, startH, startM, endH, endM]
    public static final int CMD_SLEEP_TIME = 0x2C;       // [startH, startM, endH, endM]
    public static final int CMD_CYCLE = 0x2D;            // [on, yy, MM, dd, cycle days, period days]
    public static final int CMD_IMAGE_HEAD = 0x2E;       // [size(4), type, post] on the imager characteristic
    public static final int CMD_INIT_SET = 0x2F;         // [clock, unit, raise, turn, hr, dnd, persistHr, theme, skin, bright, brightTime]
    public static final int CMD_USER_PAR = 0x30;         // [par1, heart] blood-pressure calibration
    public static final int CMD_USER_PROFILE = 0x31;     // [sex, age, height cm, weight kg]
    public static final int CMD_LANGUAGE = 0x32;         // [language code]
    public static final int CMD_TARGET_STEP = 0x33;      // [steps(4)]
    public static final int CMD_MEASURE_RESULT = 0x34;   // [hr, systolic, diastolic]
    public static final int CMD_ALARMS = 0x35;           // [count, then id, hour, minute, repeat per alarm]
    public static final int CMD_WEATHER = 0x36;          // WeatherBean.getWaeatherListData bytes
    public static final int CMD_THEME = 0x37;            // [v] for 0x37..0x41
    public static final int CMD_SKIN_COLOUR = 0x38;
    public static final int CMD_BRIGHTNESS = 0x39;
    public static final int CMD_BRIGHT_TIME = 0x3A;
    public static final int CMD_TIME_FORMAT = 0x3B;      // 1 = 24 h
    public static final int CMD_UNIT = 0x3C;             // 1 = metric
    public static final int CMD_RAISE_WAKE = 0x3D;
    public static final int CMD_TURN_WRIST = 0x3E;
    public static final int CMD_POINT_HEART = 0x3F;      // hourly heart rate
    public static final int CMD_PERSIST_HEART = 0x40;    // continuous heart rate
    public static final int CMD_DND = 0x41;
    // 0x42..0x44: [startH, startM, endH, endM, period, on (1)]; the sedentary and drinking period
    // is an index (0..3 = every 1..4 h), the medicine period is in hours (4, 6, 8, 12).
    // 0x45: six one-byte values as passed (yy, MM, dd, HH, mm, on).
    public static final int CMD_SIT_REMIND = 0x42;
    public static final int CMD_DRINK_REMIND = 0x43;
    public static final int CMD_MEDICINE_REMIND = 0x44;
    public static final int CMD_MEETING_REMIND = 0x45;
    public static final int CMD_NOTIFY = 0x46;           // [type, UTF-8 text]
    public static final int CMD_CALL_G20 = 0x47;         // [UTF-8 name] call on type 6 v0x10 firmware
    public static final int CMD_CALL_BYM = 0x48;         // [UTF-8 name] call on the v0x18 firmware family
    public static final int CMD_TEST_STEP = 0x49;        // [v(4)] factory test values shown on screen, 0x49..0x4F
    public static final int CMD_TEST_CALORIE = 0x4A;     // [v(4)]
    public static final int CMD_TEST_DISTANCE = 0x4B;    // [v(4)]
    public static final int CMD_TEST_HEART = 0x4C;       // [v]
    public static final int CMD_TEST_BP = 0x4D;          // [sbp, dbp]
    public static final int CMD_TEST_SLEEP = 0x4E;       // [v(2)] minutes
    public static final int CMD_TEST_THEME = 0x4F;       // [v]
    public static final int CMD_TEST_MAC = 0x50;         // [four hex digits]
    public static final int CMD_DFU_START = 0x51;        // [new version] start of the firmware update

    // ---- Notification types (first payload byte of CMD_NOTIFY) ----
    public static final int NOTIFY_CALL = 0x01, NOTIFY_QQ = 0x02, NOTIFY_WX = 0x03, NOTIFY_MMS = 0x04,
            NOTIFY_SKYPE = 0x05, NOTIFY_WHATSAPP = 0x06, NOTIFY_FACEBOOK = 0x07, NOTIFY_LINKEDIN = 0x08,
            NOTIFY_TWITTER = 0x09, NOTIFY_VIBER = 0x0A, NOTIFY_LINE = 0x0B, NOTIFY_GMAIL = 0x0E,
            NOTIFY_OUTLOOK = 0x0F, NOTIFY_INSTAGRAM = 0x10, NOTIFY_SNAPCHAT = 0x11, NOTIFY_IOSMAIL = 0x12,
            NOTIFY_OTHER = 0x14, NOTIFY_ZALO = 0x15, NOTIFY_TELEGRAM = 0x16, NOTIFY_YOUTUBE = 0x17,
            NOTIFY_KAKAOTALK = 0x18, NOTIFY_VK = 0x19, NOTIFY_OK = 0x1A, NOTIFY_ICQ = 0x1B;

    /** Wraps a payload into a frame for the given command. */
    public static byte[] frame(int cmd, byte... payload) {
        byte[] f = new byte[13 + payload.length];
        int l = payload.length + 5;
        f[0] = (byte) 0xAB;
        f[2] = (byte) (l >> 8);
        f[3] = (byte) l;
        f[4] = crc(payload, 0, payload.length);
        f[8] = 0x03;
        f[10] = (byte) cmd;
        System.arraycopy(payload, 0, f, 13, payload.length);
        return f;
    }

    /** CRC-8, polynomial 0x97, initial value 0, the same sum BleService.checkData computes. */
    public static byte crc(byte[] data, int from, int to) {
        int c = 0;
        for (int i = from; i < to; i++) {
            c ^= data[i] & 0xff;
            for (int b = 0; b < 8; b++) {
                c = (c & 0x80) != 0 ? ((c << 1) ^ 0x97) & 0xff : (c << 1) & 0xff;
            }
        }
        return (byte) c;
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    private static byte[] int32(int cmd, int v) {
        return frame(cmd, bytes(v >> 24, v >> 16, v >> 8, v));
    }

    // ---- Builders without arguments ----

    public static byte[] syncTime() {
        return syncNewTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
    }

    /** Sets the bracelet clock to a "yyyyMMddHHmmss" time and starts the data sync. */
    public static byte[] syncNewTime(String time) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int week = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        return frame(CMD_SYNC_TIME, bytes(c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND), week));
    }

    public static byte[] getDeviceVersion() {
        return frame(CMD_GET_DEVICE_INFO);
    }

    public static byte[] startDfu(int version) {
        return frame(CMD_DFU_START, (byte) version);
    }

    public static byte[] getDeviceScreensaverInfo() {
        return frame(CMD_GET_SCREENSAVER);
    }

    public static byte[] setHuanxing() {
        return frame(CMD_WAKE_UP);
    }

    public static byte[] sendDevicePhoto() {
        return frame(CMD_CAMERA, (byte) 1);
    }

    public static byte[] closeDevicePhoto() {
        return frame(CMD_CAMERA, (byte) 0);
    }

    public static byte[] findDeviceInstra() {
        return frame(CMD_FIND_DEVICE);
    }

    public static byte[] sendCloseCall() {
        return frame(CMD_CALL_END);
    }

    public static byte[] setReboot() {
        return frame(CMD_FACTORY_RESET);
    }

    public static byte[] OpenEcg() {
        return frame(CMD_ECG, (byte) 1);
    }

    public static byte[] CloseEcg() {
        return frame(CMD_ECG, (byte) 0);
    }

    public static byte[] setFalshAllBright() {
        return frame(CMD_TEST_ALL_BRIGHT);
    }

    // ---- Builders reading the stored settings ----

    public static byte[] ScreensaverSet(BleDeviceTools tools) {
        int x = tools.get_screensaver_x_time();
        int y = tools.get_screensaver_y_time();
        return frame(CMD_SCREENSAVER_SET, bytes(x >> 8, x, y >> 8, y, tools.get_screensaver_post_time()));
    }

    /** The do-not-disturb period is the user's sleep period. */
    public static byte[] setDoNotDistrubTime(BleDeviceTools tools) {
        return frame(CMD_DND_TIME, bytes(tools.get_not_disturb() ? 1 : 0,
                tools.get_sleep_time_start_hour(), tools.get_sleep_time_start_min(),
                tools.get_sleep_time_end_hour(), tools.get_sleep_time_end_min()));
    }

    public static byte[] setSleepTime(BleDeviceTools tools) {
        return frame(CMD_SLEEP_TIME, bytes(tools.get_sleep_time_start_hour(), tools.get_sleep_time_start_min(),
                tools.get_sleep_time_end_hour(), tools.get_sleep_time_end_min()));
    }

    /**
     * The cycle is switched on for a woman (sex "1") with a stored start date (year, month and day
     * in that order, e.g. "2024-05-01"); otherwise an all-off frame is sent.
     */
    public static byte[] setCycle(String sex, UserSetTools userTools, BleDeviceTools tools) {
        String start = userTools.get_nv_start_date();
        List<Integer> ymd = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(start == null ? "" : start);
        while (m.find()) {
            ymd.add(Integer.valueOf(m.group()));
        }
        if (!"1".equals(sex) || ymd.size() < 3) {
            return frame(CMD_CYCLE, new byte[6]);
        }
        return frame(CMD_CYCLE, bytes(1, ymd.get(0) % 100, ymd.get(1), ymd.get(2),
                userTools.get_nv_cycle(), userTools.get_nv_lenght()));
    }

    /** Header of an image sent on the imager characteristic (no chunking there). */
    public static byte[] getImageHead(int size, int type, byte post) {
        return frame(CMD_IMAGE_HEAD, bytes(size >> 24, size >> 16, size >> 8, size, type, post));
    }

    // ---- Builders with plain values ----

    public static byte[] setInitSet(int clock, int unit, int raise, int turn, int hr, int dnd, int persistHr,
                                    int theme, int skin, int bright, int brightTime) {
        return frame(CMD_INIT_SET, bytes(clock, unit, raise, turn, hr, dnd, persistHr, theme, skin, bright, brightTime));
    }

    public static byte[] setUserPar(int par1, int heart) {
        return frame(CMD_USER_PAR, bytes(par1, heart));
    }

    public static byte[] setUserProfile(int sex, int age, int height, int weight) {
        return frame(CMD_USER_PROFILE, bytes(sex, age, height, weight));
    }

    public static byte[] SendNewInitDevice(int language) {
        return frame(CMD_LANGUAGE, (byte) language);
    }

    public static byte[] setTargetStep(int steps) {
        return int32(CMD_TARGET_STEP, steps);
    }

    public static byte[] result_heart(int hr, int systolic, int diastolic) {
        return frame(CMD_MEASURE_RESULT, bytes(hr, systolic, diastolic));
    }

    /** All alarms at once: id, hour, minute and repeat (bits 0..6 Monday..Sunday, bit 7 on). */
    public static byte[] setAlarm2(List<AlarmClockItem> alarms) {
        byte[] p = new byte[1 + alarms.size() * 4];
        p[0] = (byte) alarms.size();
        for (int i = 0; i < alarms.size(); i++) {
            AlarmClockItem a = alarms.get(i);
            String[] hm = a.timeAlarm.split(":");
            p[1 + i * 4] = (byte) a.getId();
            p[2 + i * 4] = (byte) Integer.parseInt(hm[0].trim());
            p[3 + i * 4] = (byte) Integer.parseInt(hm[1].trim());
            p[4 + i * 4] = (byte) a.getRepeat();
        }
        return frame(CMD_ALARMS, p);
    }

    public static byte[] setWather(byte[] weather) {
        return frame(CMD_WEATHER, weather);
    }

    public static byte[] setDeviceTheme(int v) {
        return frame(CMD_THEME, (byte) v);
    }

    public static byte[] setDeviceSkinColour(int v) {
        return frame(CMD_SKIN_COLOUR, (byte) v);
    }

    public static byte[] setScreenBrightness(int v) {
        return frame(CMD_BRIGHTNESS, (byte) v);
    }

    public static byte[] setBrightnessTime(int v) {
        return frame(CMD_BRIGHT_TIME, (byte) v);
    }

    public static byte[] setTimeFormat(int v) {
        return frame(CMD_TIME_FORMAT, (byte) v);
    }

    public static byte[] setCompany(int v) {
        return frame(CMD_UNIT, (byte) v);
    }

    public static byte[] setBrightScreen(int v) {
        return frame(CMD_RAISE_WAKE, (byte) v);
    }

    public static byte[] setCutScreen(int v) {
        return frame(CMD_TURN_WRIST, (byte) v);
    }

    public static byte[] setPointMeasurement(int v) {
        return frame(CMD_POINT_HEART, (byte) v);
    }

    public static byte[] setPersistMeasurement(int v) {
        return frame(CMD_PERSIST_HEART, (byte) v);
    }

    public static byte[] setDoNotDistrub(int v) {
        return frame(CMD_DND, (byte) v);
    }

    public static byte[] setSitNotification(int a, int b, int c, int d, int e, int f) {
        return frame(CMD_SIT_REMIND, bytes(a, b, c, d, e, f));
    }

    public static byte[] setDrinkingNotification(int a, int b, int c, int d, int e, int f) {
        return frame(CMD_DRINK_REMIND, bytes(a, b, c, d, e, f));
    }

    public static byte[] setMedicalNotification(int a, int b, int c, int d, int e, int f) {
        return frame(CMD_MEDICINE_REMIND, bytes(a, b, c, d, e, f));
    }

    public static byte[] setMeetingNotification(int a, int b, int c, int d, int e, int f) {
        return frame(CMD_MEETING_REMIND, bytes(a, b, c, d, e, f));
    }

    public static byte[] setFalshStep(int v) {
        return int32(CMD_TEST_STEP, v);
    }

    public static byte[] setFalshCalorie(int v) {
        return int32(CMD_TEST_CALORIE, v);
    }

    public static byte[] setFalshDistance(int v) {
        return int32(CMD_TEST_DISTANCE, v);
    }

    public static byte[] setFalshHeart(int v) {
        return frame(CMD_TEST_HEART, (byte) v);
    }

    public static byte[] setFalshBp(int sbp, int dbp) {
        return frame(CMD_TEST_BP, bytes(sbp, dbp));
    }

    public static byte[] setFalshSleep(int minutes) {
        return frame(CMD_TEST_SLEEP, bytes(minutes >> 8, minutes));
    }

    public static byte[] setFalshTheme(int v) {
        return frame(CMD_TEST_THEME, (byte) v);
    }

    public static byte[] setFalshMac(int m1, int m2, int m3, int m4) {
        return frame(CMD_TEST_MAC, bytes(m1, m2, m3, m4));
    }

    // ---- Calls and notifications: UTF-8 text, cut at a character boundary ----

    private static byte[] text(String s, int max) throws UnsupportedEncodingException {
        byte[] b = (s == null ? "" : s).getBytes("UTF-8");
        if (b.length <= max) {
            return b;
        }
        int n = max;
        while (n > 0 && (b[n] & 0xC0) == 0x80) {
            n--;
        }
        byte[] cut = new byte[n];
        System.arraycopy(b, 0, cut, 0, n);
        return cut;
    }

    /** A notification of the given NOTIFY_ type; notifaceType 0: at most 100 bytes of text, 1: at most 200. */
    public static byte[] notifyApp(int type, String s, int notifaceType) throws UnsupportedEncodingException {
        byte[] t = text(s, notifaceType == 1 ? 200 : 100);
        byte[] p = new byte[t.length + 1];
        p[0] = (byte) type;
        System.arraycopy(t, 0, p, 1, t.length);
        return frame(CMD_NOTIFY, p);
    }

    public static byte[] notifyIncommingCall(String name) throws UnsupportedEncodingException {
        return notifyApp(NOTIFY_CALL, name, 0);
    }

    public static byte[] notifyIncommingCallG20(String name) throws UnsupportedEncodingException {
        return frame(CMD_CALL_G20, text(name, 100));
    }

    public static byte[] notifyIncommingCallBYM(String name) throws UnsupportedEncodingException {
        return frame(CMD_CALL_BYM, text(name, 100));
    }

    public static byte[] notifyTest(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_OTHER, s, t); }
    public static byte[] notifyMMS(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_MMS, s, t); }
    public static byte[] notifyQQ(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_QQ, s, t); }
    public static byte[] notifyWX(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_WX, s, t); }
    public static byte[] notifySkype(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_SKYPE, s, t); }
    public static byte[] notifyWhatsApp(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_WHATSAPP, s, t); }
    public static byte[] notifyFacebook(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_FACEBOOK, s, t); }
    public static byte[] notifyLinkedin(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_LINKEDIN, s, t); }
    public static byte[] notifyTWITTER(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_TWITTER, s, t); }
    public static byte[] notifyVIBER(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_VIBER, s, t); }
    public static byte[] notifyLINE(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_LINE, s, t); }
    public static byte[] notifyGmail(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_GMAIL, s, t); }
    public static byte[] notifyOutLook(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_OUTLOOK, s, t); }
    public static byte[] notifyInstagram(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_INSTAGRAM, s, t); }
    public static byte[] notifySnapchat(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_SNAPCHAT, s, t); }
    public static byte[] notifyIosMail(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_IOSMAIL, s, t); }
    public static byte[] notifyZalo(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_ZALO, s, t); }
    public static byte[] notifyTelegram(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_TELEGRAM, s, t); }
    public static byte[] notifyYoutebu(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_YOUTUBE, s, t); }
    public static byte[] notifyKakaotalk(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_KAKAOTALK, s, t); }
    public static byte[] notifyVk(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_VK, s, t); }
    public static byte[] notifyOk(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_OK, s, t); }
    public static byte[] notifyIcq(String s, int t) throws UnsupportedEncodingException { return notifyApp(NOTIFY_ICQ, s, t); }

    // ---- Parsers ----

    /**
     * Date of a data frame, packed big-endian in [13..14]: year - 2000 (7 bits), month (4 bits),
     * day (5 bits). Returns "yyyy-MM-dd".
     */
    public static String getDate(byte[] cmd) {
        int v = (cmd[13] & 0xff) << 8 | (cmd[14] & 0xff);
        return String.format(Locale.US, "%04d-%02d-%02d", 2000 + (v >> 9), (v >> 5) & 0x0f, v & 0x1f);
    }

    private static boolean checkDevice(String s, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setLenient(false);
        try {
            Date d = f.parse(s);
            Calendar end = Calendar.getInstance();
            end.add(Calendar.DAY_OF_MONTH, 1);
            end.set(Calendar.HOUR_OF_DAY, 0);
            end.set(Calendar.MINUTE, 0);
            end.set(Calendar.SECOND, 0);
            end.set(Calendar.MILLISECOND, 0);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            return c.get(Calendar.YEAR) >= 2018 && d.before(end.getTime());
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    /**
     * A bracelet date "yyyy-MM-dd" is usable when it is from 2018 on (the firmware marks unset
     * dates with 2017) and not after today.
     */
    public static boolean checkDeviceDate(String date) {
        return checkDevice(date, "yyyy-MM-dd");
    }

    /** Same rule for a record time "yyyy-MM-dd HH:mm:ss". */
    public static boolean checkDeviceTime(String time) {
        return checkDevice(time, "yyyy-MM-dd HH:mm:ss");
    }

    /** Two bytes, big-endian, unsigned. */
    public static int byteArrayToInt(byte[] b) {
        return (b[0] & 0xff) << 8 | (b[1] & 0xff);
    }

    /** ECG notification: six signed 24-bit big-endian samples in [0..17]; [18] bit 7 is the gain flag. */
    public static int[] getEcgData(BluetoothGattCharacteristic characteristic) {
        byte[] v = characteristic.getValue();
        int[] r = new int[Math.min(6, v.length / 3)];
        for (int i = 0; i < r.length; i++) {
            r[i] = (v[i * 3] << 16) | (v[i * 3 + 1] & 0xff) << 8 | (v[i * 3 + 2] & 0xff);
        }
        return r;
    }

    /** PPG notification: unsigned 24-bit big-endian samples, as many as the value holds. */
    public static int[] getPpgData(BluetoothGattCharacteristic characteristic) {
        byte[] v = characteristic.getValue();
        int[] r = new int[v.length / 3];
        for (int i = 0; i < r.length; i++) {
            r[i] = (v[i * 3] & 0xff) << 16 | (v[i * 3 + 1] & 0xff) << 8 | (v[i * 3 + 2] & 0xff);
        }
        return r;
    }

    // ---- Calories (kcal) and distance (km) from steps ----

    /** Algorithm 1: walking stride of 0.415 x height. */
    public static float getOneDistance(int height, int step) {
        return step * height * 0.415f / 100000f;
    }

    /** Walking energy of about 0.78 kcal per kg and km. */
    public static float getOneCalory(int height, int weight, int step) {
        return weight * getOneDistance(height, step) * 0.78f;
    }

    /** Algorithm 2: stride of 0.45 x height. */
    public static float getTwoDistance(int height, int step) {
        return step * height * 0.45f / 100000f;
    }

    public static float getTwoCalory(int height, int weight, int step) {
        return weight * getTwoDistance(height, step) * 0.78f;
    }

    /** Old firmware: algorithm 1 for a standard 170 cm, 65 kg person. */
    public static float getOldDistance(int step) {
        return getOneDistance(170, step);
    }

    public static float getOldCalory(int step) {
        return getOneCalory(170, 65, step);
    }

    // ---- Merging a day's records into the upload list, one MovementData per date ----

    private static MovementData dayOf(ArrayList<MovementData> list, String date) {
        for (MovementData d : list) {
            if (date.equals(d.c_date)) {
                return d;
            }
        }
        MovementData d = new MovementData();
        d.c_date = date;
        d.c_mac_address = BleService.DeviceMac;
        list.add(d);
        return d;
    }

    public static ArrayList<MovementData> setMovementDataList(ArrayList<MovementData> list, BleMotionModle m) {
        dayOf(list, m.get_c_date()).setBleMotion(m);
        return list;
    }

    public static ArrayList<MovementData> setMovementDataList(ArrayList<MovementData> list, BleSleepModle m) {
        dayOf(list, m.get_c_date()).setBleSleep(m);
        return list;
    }

    public static ArrayList<MovementData> setMovementDataList(ArrayList<MovementData> list, BleHeartModle m) {
        dayOf(list, m.get_c_date()).setBleHeart(m);
        return list;
    }

    public static ArrayList<MovementData> setMovementDataList(ArrayList<MovementData> list, BleNewHeartModle m) {
        dayOf(list, m.get_c_date()).setNewBleHeart(m);
        return list;
    }
}
