package com.melrenia.wearhealth.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrenia.wearhealth.utils.Constants;

/**
 * The user's own settings: login state, body values, targets, calibration, units, map choice,
 * cycle data and cached weather. Each value is stored under the name of its member.
 */
public class UserSetTools {
    /**
     * All keys of this class are kept in this app-private file. WriteOffActivity clears the file by
     * this name.
     */
    private static String UserSetXml = "user_set_share";
    private Context cx;

    public UserSetTools(Context cx) {
        this.cx = cx;
    }

    public SharedPreferences getSharedPreferencesCommon() {
        return cx.getSharedPreferences(UserSetXml, Context.MODE_PRIVATE);
    }

    // commit writes to disk before returning.
    private void putBoolean(String key, boolean value) {
        getSharedPreferencesCommon().edit().putBoolean(key, value).commit();
    }

    private void putInt(String key, int value) {
        getSharedPreferencesCommon().edit().putInt(key, value).commit();
    }

    private void putLong(String key, long value) {
        getSharedPreferencesCommon().edit().putLong(key, value).commit();
    }

    private void putString(String key, String value) {
        getSharedPreferencesCommon().edit().putString(key, value).commit();
    }

    // ---- account and agreement ----

    public void set_user_login(boolean login) {
        putBoolean("user_login", login);
    }
    public boolean get_user_login() {
        return getSharedPreferencesCommon().getBoolean("user_login", false);
    }

    public void set_is_privacy_protocol(boolean agreed) {
        putBoolean("is_privacy_protocol", agreed);
    }
    public boolean get_is_privacy_protocol() {
        return getSharedPreferencesCommon().getBoolean("is_privacy_protocol", false);
    }

    public void set_user_phone(String phone) {
        putString("user_phone", phone);
    }

    // ---- body values, units ----

    /**
     * Centimetres; 0 until a profile is known.
     */
    public void set_user_height(int height) {
        putInt("user_height", height);
    }
    public int get_user_height() {
        return getSharedPreferencesCommon().getInt("user_height", 0);
    }

    /**
     * Kilograms; 0 until a profile is known.
     */
    public void set_user_weight(int weight) {
        putInt("user_weight", weight);
    }
    public int get_user_weight() {
        return getSharedPreferencesCommon().getInt("user_weight", 0);
    }

    /**
     * Pounds lost when the last weight picked in pounds was stored as whole kilograms
     * (MyUtils.getWeightDisparity); MyUtils adds it back when showing that weight in pounds.
     */
    public void set_weight_disparity(int disparity) {
        putInt("weight_disparity", disparity);
    }
    public int get_weight_disparity() {
        return getSharedPreferencesCommon().getInt("weight_disparity", 0);
    }

    /**
     * 1 = left hand, 0 = right hand.
     */
    public void set_user_wear_way(int wearWay) {
        putInt("user_wear_way", wearWay);
    }
    public int get_user_wear_way() {
        return getSharedPreferencesCommon().getInt("user_wear_way", 1);
    }

    /**
     * true = metric (cm, kg, km), false = imperial.
     */
    public void set_user_unit_type(boolean metric) {
        putBoolean("user_unit_type", metric);
    }
    public boolean get_user_unit_type() {
        return getSharedPreferencesCommon().getBoolean("user_unit_type", true);
    }

    // ---- targets and today's values ----

    /**
     * Daily step target as an integer string; empty until set (callers then use 8000). It is kept
     * as the Mine tab shows it: from TargetStepMin to TargetStepMax, rounded down to a whole thousand.
     */
    public void set_user_exercise_target(String target) {
        if (target != null && !target.isEmpty()) {
            int steps = (int) Float.parseFloat(target) / 1000 * 1000;
            target = String.valueOf(Math.max(Constants.TargetStepMin, Math.min(Constants.TargetStepMax, steps)));
        }
        putString("user_exercise_target", target);
    }
    public String get_user_exercise_target() {
        return getSharedPreferencesCommon().getString("user_exercise_target", "");
    }

    /**
     * Sleep target in minutes as an integer string; empty until set.
     */
    public void set_user_sleep_target(String minutes) {
        putString("user_sleep_target", minutes);
    }
    public String get_user_sleep_target() {
        return getSharedPreferencesCommon().getString("user_sleep_target", "");
    }

    /**
     * Today's steps, used by the heart health index.
     */
    public void set_user_stpe(int steps) {
        putInt("user_stpe", steps);
    }
    public int get_user_stpe() {
        return getSharedPreferencesCommon().getInt("user_stpe", 0);
    }

    // ---- blood-pressure calibration and health ----

    public void set_calibration_heart(int heart) {
        putInt("calibration_heart", heart);
    }
    public int get_calibration_heart() {
        return getSharedPreferencesCommon().getInt("calibration_heart", 70);
    }

    /**
     * Calibration systolic value.
     */
    public void set_calibration_par1(int par1) {
        putInt("calibration_par1", par1);
    }
    public int get_calibration_par1() {
        return getSharedPreferencesCommon().getInt("calibration_par1", 120);
    }

    /**
     * Calibration diastolic value.
     */
    public void set_calibration_par2(int par2) {
        putInt("calibration_par2", par2);
    }
    public int get_calibration_par2() {
        return getSharedPreferencesCommon().getInt("calibration_par2", 70);
    }

    /**
     * Blood-pressure grade 0..4 chosen in the profile; 2 (120/70) by default.
     */
    public void set_blood_grade(int grade) {
        putInt("blood_grade", grade);
    }
    public int get_set_blood_grade() {
        return getSharedPreferencesCommon().getInt("blood_grade", 2);
    }

    /**
     * 1 once a calibration measurement has been made, which enables measuring.
     */
    public void set_is_par(int isPar) {
        putInt("is_par", isPar);
    }
    public int get_is_par() {
        return getSharedPreferencesCommon().getInt("is_par", 0);
    }

    /**
     * Heart health index 1..100 from the last measurement, 0 when none.
     */
    public void set_health_index(int index) {
        putInt("health_index", index);
    }
    public int get_health_index() {
        return getSharedPreferencesCommon().getInt("health_index", 0);
    }

    public void set_user_ecg_prompt(boolean prompt) {
        putBoolean("user_ecg_prompt", prompt);
    }

    // ---- menstrual cycle ----

    /**
     * True until a first cycle has been set up.
     */
    public void set_device_is_one_cycle(boolean first) {
        putBoolean("device_is_one_cycle", first);
    }
    public boolean get_device_is_one_cycle() {
        return getSharedPreferencesCommon().getBoolean("device_is_one_cycle", true);
    }

    public void set_nv_start_date(String date) {
        putString("nv_start_date", date);
    }
    public String get_nv_start_date() {
        return getSharedPreferencesCommon().getString("nv_start_date", "");
    }

    /**
     * Cycle length in days.
     */
    public void set_nv_cycle(int days) {
        putInt("nv_cycle", days);
    }
    public int get_nv_cycle() {
        return getSharedPreferencesCommon().getInt("nv_cycle", 28);
    }

    /**
     * Period length in days.
     */
    public void set_nv_lenght(int days) {
        putInt("nv_lenght", days);
    }
    public int get_nv_lenght() {
        return getSharedPreferencesCommon().getInt("nv_lenght", 5);
    }

    // ---- map and location ----

    /**
     * True once the user has chosen a map provider in the profile.
     */
    public void set_map_enable(boolean enable) {
        putBoolean("map_enable", enable);
    }
    public boolean get_map_enable() {
        return getSharedPreferencesCommon().getBoolean("map_enable", false);
    }

    public void set_is_google_map(boolean google) {
        putBoolean("is_google_map", google);
    }
    public boolean get_is_google_map() {
        return getSharedPreferencesCommon().getBoolean("is_google_map", true);
    }

    public void set_map_upload_city(String city) {
        putString("map_upload_city", city);
    }
    public String get_map_upload_city() {
        return getSharedPreferencesCommon().getString("map_upload_city", "");
    }

    public void set_map_upload_latitude(String latitude) {
        putString("map_upload_latitude", latitude);
    }
    public String get_map_upload_latitude() {
        return getSharedPreferencesCommon().getString("map_upload_latitude", "");
    }

    public void set_map_upload_longitude(String longitude) {
        putString("map_upload_longitude", longitude);
    }
    public String get_map_map_upload_longitude() {
        return getSharedPreferencesCommon().getString("map_upload_longitude", "");
    }

    // ---- weather and update checks ----

    /**
     * Whole queryWeatherByArea reply, read back by WeatherBean.proNowData.
     */
    public void set_weather_now_data(String data) {
        putString("weather_now_data", data);
    }
    public String get_weather_now_data() {
        return getSharedPreferencesCommon().getString("weather_now_data", "");
    }

    /**
     * Whole queryWeatherForecast reply, read back by WeatherBean.getHisData.
     */
    public void set_weather_his_data(String data) {
        putString("weather_his_data", data);
    }
    public String get_weather_his_data() {
        return getSharedPreferencesCommon().getString("weather_his_data", "");
    }

    /**
     * Time of the last weather sent to the watch (MyTime.getMyLongTime()); 0 = never.
     */
    public void set_weather_request_time(long time) {
        putLong("weather_request_time", time);
    }
    public long get_weather_request_time() {
        return getSharedPreferencesCommon().getLong("weather_request_time", 0);
    }

    /**
     * Time the app-update prompt was last declined; 0 = never.
     */
    public void set_update_app_request_time(long time) {
        putLong("update_app_request_time", time);
    }
    public long get_update_app_request_time() {
        return getSharedPreferencesCommon().getLong("update_app_request_time", 0);
    }
}
