/*
 * Holds one sleep summary as strings and turns it into a flat JSON string and back. saveSleepData
 * writes each field under its own underscore-prefixed name, and ExtractSleepData reads the same
 * nine keys back, so the two must be changed together. Neither throws: JSON errors are logged, and
 * each method returns what it has built so far.
 */
package com.melrenia.wearhealth.modle;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepModle {
public String get_sleep16Orig() {
        return _sleep16Orig;
        }

public void set_sleep16Orig(String _sleep16Orig) {
        this._sleep16Orig = _sleep16Orig;
        }

public String get_woke_count() {
        return _woke_count;
        }

public void set_woke_count(String _woke_count) {
        this._woke_count = _woke_count;
        }

public String get_uid() {
        return _uid;
        }

public void set_uid(String _uid) {
        this._uid = _uid;
        }

public String get_date() {
        return _date;
        }

public void set_date(String _date) {
        this._date = _date;
        }

public String get_raw_data() {
        return _raw_data;
        }

public void set_raw_data(String _raw_data) {
        this._raw_data = _raw_data;
        }

public String get_stay_up_time() {
        return _stay_up_time;
        }

public void set_stay_up_time(String _stay_up_time) {
        this._stay_up_time = _stay_up_time;
        }

public String get_deep_time() {
        return _deep_time;
        }

public void set_deep_time(String _deep_time) {
        this._deep_time = _deep_time;
        }

public String get_light_time() {
        return _light_time;
        }

public void set_light_time(String _light_time) {
        this._light_time = _light_time;
        }

public String get_total_time() {
        return _total_time;
        }

public void set_total_time(String _total_time) {
        this._total_time = _total_time;
        }

    /**
     * The fields are package-private, so classes in this package can read or set them without the
     * accessors.
     */
    String _uid;
    String _date;//日期
    String _sleep16Orig;//睡眠原始数据 16进制
    String _raw_data;
    String _stay_up_time;
    String _deep_time;
    String _light_time;
    String _total_time;
    String _woke_count;//醒来次数

    /**
     * Keys match the field names, for example _deep_time. With org.json, putting a null value
     * removes the key, so a field that was never set is left out of the output rather than written
     * as null. A model with only _uid "7" set becomes {"_uid":"7"}.
     */
    public static String saveSleepData(SleepModle modle){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("_uid", modle.get_uid());
            jsonObject.put("_date", modle.get_date());
            jsonObject.put("_sleep16Orig", modle.get_sleep16Orig());
            jsonObject.put("_raw_data", modle.get_raw_data());
            jsonObject.put("_stay_up_time", modle.get_stay_up_time());
            jsonObject.put("_deep_time", modle.get_deep_time());
            jsonObject.put("_light_time", modle.get_light_time());
            jsonObject.put("_total_time", modle.get_total_time());
            jsonObject.put("_woke_count", modle.get_woke_count());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonObject.toString();
    }

    /**
     * Input that is not a JSON object makes the constructor throw a JSONException, which is
     * logged. The method then returns a SleepModle with every field null rather than null itself,
     * so a null check on the result cannot tell bad input from a record with nothing set.
     */
    public static SleepModle ExtractSleepData(String json){
        SleepModle sleepModle = new SleepModle();
        try {
            JSONObject jsonObject = new JSONObject(json);

            // Keys are read in this order, and a missing one is read as null. A field that was
            // null when saved is absent here, so it stays null while the fields read after it
            // are still restored.
            sleepModle.set_uid(jsonObject.optString("_uid", null));
            sleepModle.set_date(jsonObject.optString("_date", null));
            sleepModle.set_sleep16Orig(jsonObject.optString("_sleep16Orig", null));
            sleepModle.set_raw_data(jsonObject.optString("_raw_data", null));
            sleepModle.set_stay_up_time(jsonObject.optString("_stay_up_time", null));
            sleepModle.set_deep_time(jsonObject.optString("_deep_time", null));
            sleepModle.set_light_time(jsonObject.optString("_light_time", null));
            sleepModle.set_total_time(jsonObject.optString("_total_time", null));
            sleepModle.set_woke_count(jsonObject.optString("_woke_count", null));

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return sleepModle;
    }


    @Override
    public String toString() {
        return "SleepModle{" +
                "_uid='" + _uid + '\'' +
                ", _date='" + _date + '\'' +
                ", _sleep16Orig='" + _sleep16Orig + '\'' +
                ", _raw_data='" + _raw_data + '\'' +
                ", _stay_up_time='" + _stay_up_time + '\'' +
                ", _deep_time='" + _deep_time + '\'' +
                ", _light_time='" + _light_time + '\'' +
                ", _total_time='" + _total_time + '\'' +
                ", _woke_count='" + _woke_count + '\'' +
                '}';
    }
}
