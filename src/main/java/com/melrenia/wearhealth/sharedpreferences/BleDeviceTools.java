/*
 * Wraps one private SharedPreferences file with a typed setter and getter per setting, each pair
 * sharing one literal key, which makes the class a thin key-value store with fixed defaults. Three
 * kinds of data share the file: facts the bracelet reports about itself, the last upload strings
 * kept for comparison, and settings chosen in the app that screens such as DeviceThemeActivity and
 * ScreenSettingsActivity read and write. Each setter opens its own editor and commits one key at
 * once. Nothing is cached in fields, so each getter reads the value currently stored.
 */
package com.melrenia.wearhealth.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What is known about the bound bracelet (address, name, firmware, what it supports) and the
 * bracelet settings chosen in the app. Each value is stored under the name of its member.
 */
public class BleDeviceTools {
    /**
     * All keys of this class are kept in this app-private file. WriteOffActivity clears the file by
     * this name.
     */
    private static String BleDeviceXml = "ble_device_share";
    /**
     * Kept for the lifetime of the object. Every read and write resolves the preferences through
     * it, so it must stay valid while the tools are in use.
     */
    private Context cx;

    public BleDeviceTools(Context cx) {
        this.cx = cx;
    }

    /**
     * Looked up by name on every call. Android hands back the same shared instance for a name
     * within one process, so separate BleDeviceTools objects see each other's writes.
     */
    public SharedPreferences getSharedPreferencesCommon() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return cx.getSharedPreferences(BleDeviceXml, Context.MODE_PRIVATE);
    }

    // commit writes to disk before returning.
    private void putBoolean(String key, boolean value) {
        // One key per commit means a group of related settings becomes several separate disk
        // writes, and a read made between them can see some keys changed and others not.
        getSharedPreferencesCommon().edit().putBoolean(key, value).commit();
    }

    private void putInt(String key, int value) {
        getSharedPreferencesCommon().edit().putInt(key, value).commit();
    }

    private void putString(String key, String value) {
        getSharedPreferencesCommon().edit().putString(key, value).commit();
    }

    // ---- bound bracelet ----

    /**
     * Address of the bound bracelet; empty when none.
     */
    public void set_ble_mac(String value) {
        // Each setter and its getter must use the same key text. Renaming one side makes the
        // getter fall back to its default and leaves the old value unread in the file.
        putString("ble_mac", value);
    }
    public String get_ble_mac() {
        // Returns "" rather than null when nothing is stored. On Android putString with null
        // removes the key, so set_ble_mac(null) also reads back as empty.
        return getSharedPreferencesCommon().getString("ble_mac", "");
    }

    /**
     * Name of the bound bracelet; empty when none.
     */
    public void set_ble_name(String value) {
        putString("ble_name", value);
    }
    public String get_ble_name() {
        return getSharedPreferencesCommon().getString("ble_name", "");
    }

    /**
     * Model and firmware label made by MyUtils.getDeviceVersionName.
     */
    public void set_ble_device_number(String value) {
        putString("ble_device_number", value);
    }
    public String get_ble_device_number() {
        return getSharedPreferencesCommon().getString("ble_device_number", "");
    }

    /**
     * Firmware version; -1 while unknown.
     */
    public void set_ble_device_version(int value) {
        putInt("ble_device_version", value);
    }
    public int get_ble_device_version() {
        return getSharedPreferencesCommon().getInt("ble_device_version", -1);
    }

    /**
     * Model number reported by the bracelet.
     */
    public void set_ble_device_type(int value) {
        putInt("ble_device_type", value);
    }

    // ---- last accepted uploads (a request is sent again only when it differs) ----

    public void set_request_device_json(String value) {
        // The empty default cannot equal a non-empty request string. After install, or after the
        // file is cleared, the first comparison therefore differs and the upload goes out, and the
        // same holds for the three sibling keys below.
        putString("request_device_json", value);
    }
    public String get_request_device_json() {
        return getSharedPreferencesCommon().getString("request_device_json", "");
    }

    public void set_request_sport_json(String value) {
        putString("request_sport_json", value);
    }
    public String get_request_sport_json() {
        return getSharedPreferencesCommon().getString("request_sport_json", "");
    }

    public void set_request_error_sleep_json(String value) {
        putString("request_error_sleep_json", value);
    }
    public String get_request_error_sleep_json() {
        return getSharedPreferencesCommon().getString("request_error_sleep_json", "");
    }

    public void set_request_user_json(String value) {
        putString("request_user_json", value);
    }
    public String get_request_user_json() {
        return getSharedPreferencesCommon().getString("request_user_json", "");
    }

    // ---- capabilities reported by the bracelet ----

    /**
     * 0 = ECG at 125 Hz, 1 = 250 Hz.
     */
    public void set_ecg_frequency(int value) {
        putInt("ecg_frequency", value);
    }
    public int get_ecg_frequency() {
        // The default of 0 makes an unreported frequency read as the 125 Hz setting.
        return getSharedPreferencesCommon().getInt("ecg_frequency", 0);
    }

    /**
     * 0 = PPG at 25 Hz, 1 = other.
     */
    public void set_ppg_frequency(int value) {
        putInt("ppg_frequency", value);
    }
    public int get_ppg_frequency() {
        return getSharedPreferencesCommon().getInt("ppg_frequency", 0);
    }

    /**
     * 1 = has ECG.
     */
    public void set_is_support_ecg(int value) {
        putInt("is_support_ecg", value);
    }
    public int get_is_support_ecg() {
        // The ECG and PPG support flags use 1 for present and default to 0, absent.
        return getSharedPreferencesCommon().getInt("is_support_ecg", 0);
    }

    /**
     * 1 = has PPG.
     */
    public void set_is_support_ppg(int value) {
        putInt("is_support_ppg", value);
    }
    public int get_is_support_ppg() {
        return getSharedPreferencesCommon().getInt("is_support_ppg", 0);
    }

    /**
     * 0 = measures blood pressure, 1 = does not.
     */
    public void set_is_support_blood(int value) {
        putInt("is_support_blood", value);
    }
    public int get_is_support_blood() {
        // The polarity is the reverse of the ECG and PPG flags: 0 means supported, and the default
        // 1 reads as not supported until a value is stored.
        return getSharedPreferencesCommon().getInt("is_support_blood", 1);
    }

    /**
     * 1 = continuous heart rate, 0 = hourly heart rate.
     */
    public void set_is_support_persist_heart(int value) {
        putInt("is_support_persist_heart", value);
    }
    public int get_is_support_persist_heart() {
        // The default of 0 selects hourly heart rate.
        return getSharedPreferencesCommon().getInt("is_support_persist_heart", 0);
    }

    public void set_is_support_wx_sport(boolean value) {
        putBoolean("is_support_wx_sport", value);
    }
    public boolean get_is_support_wx_sport() {
        // Every boolean getter in this class defaults to false, so a flag that was never stored
        // reads as off.
        return getSharedPreferencesCommon().getBoolean("is_support_wx_sport", false);
    }

    public void set_is_support_mail_list(boolean value) {
        putBoolean("is_support_mail_list", value);
    }

    /**
     * 0 = first step algorithm, 1 = second.
     */
    public void set_step_algorithm_type(int value) {
        putInt("step_algorithm_type", value);
    }
    public int get_step_algorithm_type() {
        return getSharedPreferencesCommon().getInt("step_algorithm_type", 0);
    }

    /**
     * Notification push format, 0 or 1.
     */
    public void set_notiface_type(int value) {
        putInt("notiface_type", value);
    }
    public int get_notiface_type() {
        return getSharedPreferencesCommon().getInt("notiface_type", 0);
    }

    /**
     * 1 = takes pictures as screen saver.
     */
    public void set_is_screensaver(int value) {
        putInt("is_screensaver", value);
    }
    public int get_is_screensaver() {
        return getSharedPreferencesCommon().getInt("is_screensaver", 0);
    }

    public void set_screensaver_falsh(int value) {
        putInt("screensaver_falsh", value);
    }
    public int get_screensaver_falsh() {
        return getSharedPreferencesCommon().getInt("screensaver_falsh", 0);
    }

    /**
     * Number of watch faces.
     */
    public void set_theme_count(int value) {
        putInt("theme_count", value);
    }
    public int get_theme_count() {
        // The default of 0 leaves DeviceThemeActivity with an empty list until a count is stored.
        return getSharedPreferencesCommon().getInt("theme_count", 0);
    }

    public void set_is_support_screen(boolean value) {
        putBoolean("is_support_screen", value);
    }
    public boolean get_is_support_screen() {
        return getSharedPreferencesCommon().getBoolean("is_support_screen", false);
    }

    /**
     * True when the bracelet shows weather.
     */
    public void set_is_weather(boolean value) {
        putBoolean("is_weather", value);
    }
    public boolean get_is_weather() {
        return getSharedPreferencesCommon().getBoolean("is_weather", false);
    }

    public void set_is_scanf_type(boolean value) {
        putBoolean("is_scanf_type", value);
    }
    public boolean get_is_scanf_type() {
        return getSharedPreferencesCommon().getBoolean("is_scanf_type", false);
    }

    /**
     * True when the bracelet shows the menstrual cycle.
     */
    public void set_device_is_cycle(boolean value) {
        putBoolean("device_is_cycle", value);
    }
    public boolean get_device_is_cycle() {
        return getSharedPreferencesCommon().getBoolean("device_is_cycle", false);
    }

    public void set_device_is_off_sport(boolean value) {
        putBoolean("device_is_off_sport", value);
    }
    public boolean get_device_is_off_sport() {
        return getSharedPreferencesCommon().getBoolean("device_is_off_sport", false);
    }

    public void set_device_off_sport_type(int value) {
        putInt("device_off_sport_type", value);
    }
    public int get_device_off_sport_type() {
        return getSharedPreferencesCommon().getInt("device_off_sport_type", 0);
    }

    /**
     * True when the bracelet takes a sleep window.
     */
    public void set_device_is_sleep_time(boolean value) {
        putBoolean("device_is_sleep_time", value);
    }
    public boolean get_device_is_sleep_time() {
        return getSharedPreferencesCommon().getBoolean("device_is_sleep_time", false);
    }

    public void set_device_is_not_disrub(boolean value) {
        putBoolean("device_is_not_disrub", value);
    }
    public boolean get_device_is_not_disrub() {
        return getSharedPreferencesCommon().getBoolean("device_is_not_disrub", false);
    }

    public void set_device_is_interval_hr(boolean value) {
        putBoolean("device_is_interval_hr", value);
    }
    public boolean get_device_is_interval_hr() {
        return getSharedPreferencesCommon().getBoolean("device_is_interval_hr", false);
    }

    public void set_device_is_ppg_hr_jiaozhun(boolean value) {
        putBoolean("device_is_ppg_hr_jiaozhun", value);
    }
    public boolean get_device_is_ppg_hr_jiaozhun() {
        return getSharedPreferencesCommon().getBoolean("device_is_ppg_hr_jiaozhun", false);
    }

    public void set_device_notice_type(int value) {
        putInt("device_notice_type", value);
    }
    public int get_device_notice_type() {
        return getSharedPreferencesCommon().getInt("device_notice_type", 0);
    }

    public void set_device_is_distance_target(boolean value) {
        putBoolean("device_is_distance_target", value);
    }
    public boolean get_device_is_distance_target() {
        return getSharedPreferencesCommon().getBoolean("device_is_distance_target", false);
    }

    public void set_device_is_calorie_target(boolean value) {
        putBoolean("device_is_calorie_target", value);
    }
    public boolean get_device_is_calorie_target() {
        return getSharedPreferencesCommon().getBoolean("device_is_calorie_target", false);
    }

    public void set_device_temperature_unit(boolean value) {
        putBoolean("device_temperature_unit", value);
    }
    public boolean get_device_temperature_unit() {
        return getSharedPreferencesCommon().getBoolean("device_temperature_unit", false);
    }

    public void set_device_dont_disturb_is_clock(boolean value) {
        putBoolean("device_dont_disturb_is_clock", value);
    }
    public boolean get_device_dont_disturb_is_clock() {
        return getSharedPreferencesCommon().getBoolean("device_dont_disturb_is_clock", false);
    }

    public void set_device_is_theme_transmission(boolean value) {
        putBoolean("device_is_theme_transmission", value);
    }
    public boolean get_device_is_theme_transmission() {
        return getSharedPreferencesCommon().getBoolean("device_is_theme_transmission", false);
    }

    public void set_device_theme_transmission_version(int value) {
        putInt("device_theme_transmission_version", value);
    }
    public int get_device_theme_transmission_version() {
        // Both transmission version getters, for theme and for music, default to 0 when nothing is
        // stored.
        return getSharedPreferencesCommon().getInt("device_theme_transmission_version", 0);
    }

    public void set_device_music_control(boolean value) {
        putBoolean("device_music_control", value);
    }
    public boolean get_device_music_control() {
        return getSharedPreferencesCommon().getBoolean("device_music_control", false);
    }

    public void set_device_platform_type(int value) {
        putInt("device_platform_type", value);
    }
    public int get_device_platform_type() {
        return getSharedPreferencesCommon().getInt("device_platform_type", 0);
    }

    public void set_device_is_music_transmission(boolean value) {
        putBoolean("device_is_music_transmission", value);
    }
    public boolean get_device_is_music_transmission() {
        return getSharedPreferencesCommon().getBoolean("device_is_music_transmission", false);
    }

    public void set_device_music_transmission_version(int value) {
        putInt("device_music_transmission_version", value);
    }
    public int get_device_music_transmission_version() {
        return getSharedPreferencesCommon().getInt("device_music_transmission_version", 0);
    }

    public void set_device_is_time_disturb(boolean value) {
        putBoolean("device_is_time_disturb", value);
    }

    public void set_device_is_disturb(boolean value) {
        putBoolean("device_is_disturb", value);
    }
    public boolean get_device_is_disturb() {
        return getSharedPreferencesCommon().getBoolean("device_is_disturb", false);
    }

    public void set_device_screensaverb(boolean value) {
        putBoolean("device_screensaverb", value);
    }

    // ---- screen and screen saver geometry ----

    public void set_screen_shape(int value) {
        putInt("screen_shape", value);
    }
    public int get_screen_shape() {
        return getSharedPreferencesCommon().getInt("screen_shape", 0);
    }

    public void set_screensaver_resolution_width(int value) {
        putInt("screensaver_resolution_width", value);
    }
    public int get_screensaver_resolution_width() {
        // All screen and screen-saver geometry getters default to 0, so callers that scale or
        // divide by a width or height must handle zero.
        return getSharedPreferencesCommon().getInt("screensaver_resolution_width", 0);
    }

    public void set_screensaver_resolution_height(int value) {
        putInt("screensaver_resolution_height", value);
    }
    public int get_screensaver_resolution_height() {
        return getSharedPreferencesCommon().getInt("screensaver_resolution_height", 0);
    }

    public void set_screensaver_time_width(int value) {
        putInt("screensaver_time_width", value);
    }
    public int get_screensaver_time_width() {
        return getSharedPreferencesCommon().getInt("screensaver_time_width", 0);
    }

    public void set_screensaver_time_height(int value) {
        putInt("screensaver_time_height", value);
    }
    public int get_screensaver_time_height() {
        return getSharedPreferencesCommon().getInt("screensaver_time_height", 0);
    }

    /**
     * Position of the time on the screen saver.
     */
    public void set_screensaver_x_time(int value) {
        putInt("screensaver_x_time", value);
    }
    public int get_screensaver_x_time() {
        return getSharedPreferencesCommon().getInt("screensaver_x_time", 0);
    }

    public void set_screensaver_y_time(int value) {
        putInt("screensaver_y_time", value);
    }
    public int get_screensaver_y_time() {
        return getSharedPreferencesCommon().getInt("screensaver_y_time", 0);
    }

    public void set_screensaver_post_time(int value) {
        putInt("screensaver_post_time", value);
    }
    public int get_screensaver_post_time() {
        return getSharedPreferencesCommon().getInt("screensaver_post_time", 0);
    }

    // ---- settings chosen in the app ----

    /**
     * 1 = 24-hour clock, 0 = 12-hour clock.
     */
    public void set_colock_type(int value) {
        putInt("colock_type", value);
    }
    public int get_colock_type() {
        // The default of 1 gives the 24-hour clock when nothing is stored.
        return getSharedPreferencesCommon().getInt("colock_type", 1);
    }

    /**
     * 1 = metric, 0 = imperial.
     */
    public void set_device_unit(int value) {
        putInt("device_unit", value);
    }
    public int get_device_unit() {
        // The default of 1 gives metric units.
        return getSharedPreferencesCommon().getInt("device_unit", 1);
    }

    /**
     * Row 0..5 of the skin colour list.
     */
    public void set_skin_colour(int value) {
        putInt("skin_colour", value);
    }
    public int get_skin_colour() {
        // The default of 0 is the first row.
        return getSharedPreferencesCommon().getInt("skin_colour", 0);
    }

    /**
     * Watch face number.
     */
    public void set_device_theme(int value) {
        putInt("device_theme", value);
    }
    public int get_device_theme() {
        // The value is 0-based. The first watch face, labelled 1 on screen, is stored as 0, and
        // the default 0 selects it.
        return getSharedPreferencesCommon().getInt("device_theme", 0);
    }

    /**
     * Screen brightness level.
     */
    public void set_screen_brightness(int value) {
        putInt("screen_brightness", value);
    }
    public int get_screen_brightness() {
        // There is no range check here. ScreenSettingsActivity keeps brightness within 1..5 and
        // lit time within 5..30 by deriving both from its seek bars, and the default of 2 falls
        // inside that range.
        return getSharedPreferencesCommon().getInt("screen_brightness", 2);
    }

    /**
     * Seconds the screen stays lit.
     */
    public void set_brightness_time(int value) {
        putInt("brightness_time", value);
    }
    public int get_brightness_time() {
        // The default of 5 seconds equals the lowest value the screen-settings bar offers.
        return getSharedPreferencesCommon().getInt("brightness_time", 5);
    }

    /**
     * Raise the wrist to light the screen.
     */
    public void set_taiwan(boolean value) {
        putBoolean("taiwan", value);
    }
    public boolean get_taiwan() {
        return getSharedPreferencesCommon().getBoolean("taiwan", false);
    }

    /**
     * Turn the wrist to switch screens.
     */
    public void set_zhuanwan(boolean value) {
        putBoolean("zhuanwan", value);
    }
    public boolean get_zhuanwan() {
        return getSharedPreferencesCommon().getBoolean("zhuanwan", false);
    }

    /**
     * Hourly heart-rate measuring.
     */
    public void set_point_measurement_heart(boolean value) {
        putBoolean("point_measurement_heart", value);
    }
    public boolean get_point_measurement_heart() {
        return getSharedPreferencesCommon().getBoolean("point_measurement_heart", false);
    }

    /**
     * Continuous heart-rate measuring.
     */
    public void set_persist_measurement_heart(boolean value) {
        putBoolean("persist_measurement_heart", value);
    }
    public boolean get_persist_measurement_heart() {
        return getSharedPreferencesCommon().getBoolean("persist_measurement_heart", false);
    }

    /**
     * Do not disturb.
     */
    public void set_not_disturb(boolean value) {
        putBoolean("not_disturb", value);
    }
    public boolean get_not_disturb() {
        return getSharedPreferencesCommon().getBoolean("not_disturb", false);
    }

    /**
     * Tell the bracelet of incoming calls.
     */
    public void set_reminde_call(boolean value) {
        putBoolean("reminde_call", value);
    }
    public boolean get_reminde_call() {
        return getSharedPreferencesCommon().getBoolean("reminde_call", false);
    }

    /**
     * Tell the bracelet of text messages.
     */
    public void set_reminde_mms(boolean value) {
        putBoolean("reminde_mms", value);
    }
    public boolean get_reminde_mms() {
        return getSharedPreferencesCommon().getBoolean("reminde_mms", false);
    }

    /**
     * Sleep window sent to the bracelet, 22:00 to 08:00 by default.
     */
    public void set_sleep_time_start_hour(int value) {
        putInt("sleep_time_start_hour", value);
    }
    public int get_sleep_time_start_hour() {
        // The default window crosses midnight, so a start hour greater than the end hour is a
        // normal value.
        return getSharedPreferencesCommon().getInt("sleep_time_start_hour", 22);
    }

    public void set_sleep_time_start_min(int value) {
        putInt("sleep_time_start_min", value);
    }
    public int get_sleep_time_start_min() {
        return getSharedPreferencesCommon().getInt("sleep_time_start_min", 0);
    }

    public void set_sleep_time_end_hour(int value) {
        putInt("sleep_time_end_hour", value);
    }
    public int get_sleep_time_end_hour() {
        // Hours and minutes are separate keys, so a window change made key by key is four commits.
        return getSharedPreferencesCommon().getInt("sleep_time_end_hour", 8);
    }

    public void set_sleep_time_end_min(int value) {
        putInt("sleep_time_end_min", value);
    }
    public int get_sleep_time_end_min() {
        return getSharedPreferencesCommon().getInt("sleep_time_end_min", 0);
    }

    // ---- sleep reported by the bracelet ----

    /**
     * Keeps today's total sleep as "date;minutes", so readers can tell whether it is today's.
     */
    public void set_total_sleep_time(String date, String value) {
        // The date and value are joined with ';' as the separator: date D with value "420" is
        // stored as "D;420". The date text must not contain ';' for the separator to stay
        // unambiguous.
        putString("total_sleep_time", date + ";" + value);
    }
    public String get_total_sleep_time() {
        // Returns the joined text, not the minutes. It is empty when never written, so callers
        // must split it and cope with the empty default.
        return getSharedPreferencesCommon().getString("total_sleep_time", "");
    }
}
