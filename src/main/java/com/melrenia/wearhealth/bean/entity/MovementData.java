/*
 * Holds one day's wristband readings (motion, sleep, heart analysis and all-day heart) as string
 * fields and turns them into org.json objects. Each of the four set methods copies one reading
 * group from its model object, and every one of them also overwrites c_date and c_uid, so when
 * several groups are merged into one instance the last call decides the date and user. The static
 * helpers go through Gson: an instance becomes a JSON string, then a JSONObject, and lists become
 * a JSONArray of those objects. getMovementTodayData picks the entry whose c_date equals the
 * string from MyTime.getTime().
 */
package com.melrenia.wearhealth.bean.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melrenia.wearhealth.modle.BleHeartModle;
import com.melrenia.wearhealth.modle.BleMotionModle;
import com.melrenia.wearhealth.modle.BleNewHeartModle;
import com.melrenia.wearhealth.modle.BleSleepModle;
import com.melrenia.wearhealth.utils.MyTime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovementData {

    @Override
    public String toString() {
        // Builds a debug string from the motion, sleep and heart-analysis fields; unset fields
        // print as the text null.
        return "MovementData{" +
                "c_uid='" + c_uid + '\'' +
                ", c_date='" + c_date + '\'' +
                ", c_mac_address='" + c_mac_address + '\'' +
                ", c_ultraviolet='" + c_ultraviolet + '\'' +
                ", c_temperature='" + c_temperature + '\'' +
                ", c_reserved_field_3='" + c_reserved_field_3 + '\'' +
                ", c_reserved_field_5='" + c_reserved_field_5 + '\'' +
                ", c_motion='" + c_motion + '\'' +
                ", c_calorie='" + c_calorie + '\'' +
                ", c_distance='" + c_distance + '\'' +
                ", c_step='" + c_step + '\'' +
                ", c_reserved_field_4='" + c_reserved_field_4 + '\'' +
                ", c_sleep='" + c_sleep + '\'' +
                ", c_into_sleep_time='" + c_into_sleep_time + '\'' +
                ", c_wakeup_time='" + c_wakeup_time + '\'' +
                ", c_deep_sleep_time='" + c_deep_sleep_time + '\'' +
                ", c_light_sleep_time='" + c_light_sleep_time + '\'' +
                ", c_sleep_total_time='" + c_sleep_total_time + '\'' +
                ", c_sleep_alltime='" + c_sleep_alltime + '\'' +
                ", c_stay_up_time='" + c_stay_up_time + '\'' +
                ", c_wake_up_times='" + c_wake_up_times + '\'' +
                ", c_rawdata='" + c_rawdata + '\'' +
                ", c_sleep_original='" + c_sleep_original + '\'' +
                ", c_sleep_json_data='" + c_sleep_json_data + '\'' +
                ", c_reserved_field_1='" + c_reserved_field_1 + '\'' +
                ", c_reserved_field_2='" + c_reserved_field_2 + '\'' +
                ", c_sleep_max_heart='" + c_sleep_max_heart + '\'' +
                ", c_basis_heart='" + c_basis_heart + '\'' +
                ", c_sleep_min_heart='" + c_sleep_min_heart + '\'' +
                ", c_sleep_top_heartrate='" + c_sleep_top_heartrate + '\'' +
                ", c_totalscore='" + c_totalscore + '\'' +
                '}';
    }

    //用户 Id
    public String c_uid;

    //日期
    public String c_date;


    /**
     * 【用于保存手环MAC地址】
     */
    public String c_mac_address = "";

    //紫外线
    public String c_ultraviolet = "";

    //体表温度
    public String c_temperature = "";

    //预留
    public String c_reserved_field_3 = "";

    //预留
    public String c_reserved_field_5 = "";


    //运动数据
    public String c_motion;

    //卡路里
    public String c_calorie;
    //距离
    public String c_distance;
    //步数
    public String c_step;

    //预留复合字段
    public String c_reserved_field_4;

    //是否有睡眠
    public String c_sleep;
    //入睡时间
    public String c_into_sleep_time;
    //唤醒时间
    public String c_wakeup_time;


    //深度睡眠时长
    public String c_deep_sleep_time;
    //浅度睡眠时长
    public String c_light_sleep_time;
    //总睡眠时间
    public String c_sleep_total_time;
    //睡眠总时间跨度
    public String c_sleep_alltime;
    //清醒时长
    public String c_stay_up_time;
    //唤醒次数
    public String c_wake_up_times;
    //睡眠数据
    public String c_rawdata;
    //睡眠原始数据
    public String c_sleep_original;
    //睡眠json数据
    public String c_sleep_json_data;
    //预留
    public String c_reserved_field_1;

    //预留
    public String c_reserved_field_2;


    //睡眠期间最大心率
    public String c_sleep_max_heart;

    //静息心率
    public String c_basis_heart;

    //睡眠期间最低心率
    public String c_sleep_min_heart;

    //睡眠期间心率峰值点
    public String c_sleep_top_heartrate;


    //心率分析的总分数
    public String c_totalscore;

    //最大心率
    public String c_continuity_max_heart;
    //最小心率
    public String c_continuity_min_heart;
    //全天平均心率
    public String c_continuity_allday_average_heart;
    //睡眠期间平均心率
    public String c_continuity_sleep_average_heart;
    //晨起心率
    public String c_continuity_morn_average_heart;
    //当天24小时心率数据
    public String c_288rawdata;

    /**
     * Copies the motion group (motion, calorie, distance, step, c_reserved_field_4) plus date and
     * user id; sleep and heart fields are left untouched, so calling this after setBleSleep keeps
     * the sleep data.
     */
    public void setBleMotion(BleMotionModle _ble) {
        this.c_date = _ble.get_c_date();
        this.c_uid = _ble.get_c_uid();
        this.c_motion = _ble.get_c_motion();
        this.c_calorie = _ble.get_c_calorie();
        this.c_distance = _ble.get_c_distance();
        this.c_step = _ble.get_c_step();
        this.c_reserved_field_4 = _ble.get_c_reserved_field_4();

    }

    /**
     * Copies the sleep group, including the raw, original and JSON forms of the sleep data, plus
     * date and user id, replacing whatever date and id an earlier setter wrote.
     */
    public void setBleSleep(BleSleepModle _ble) {
        this.c_date = _ble.get_c_date();
        this.c_uid = _ble.get_c_uid();
        this.c_sleep = _ble.get_c_sleep();
        this.c_into_sleep_time = _ble.get_c_into_sleep_time();
        this.c_wakeup_time = _ble.get_c_wakeup_time();
        this.c_deep_sleep_time = _ble.get_c_deep_sleep_time();
        this.c_light_sleep_time = _ble.get_c_light_sleep_time();
        this.c_sleep_total_time = _ble.get_c_sleep_total_time();
        this.c_sleep_alltime = _ble.get_c_sleep_alltime();
        this.c_stay_up_time = _ble.get_c_stay_up_time();
        this.c_wake_up_times = _ble.get_c_wake_up_times();
        this.c_rawdata = _ble.get_c_rawdata();
        this.c_sleep_json_data = _ble.get_c_sleep_json_data();
        this.c_sleep_original = _ble.get_c_sleep_original();
    }

    /**
     * Copies the heart-analysis values and always blanks c_reserved_field_1 and c_reserved_field_2
     * to "", which removes any earlier values held by this instance.
     */
    public void setBleHeart(BleHeartModle _ble) {
        this.c_date = _ble.get_c_date();
        this.c_uid = _ble.get_c_uid();
        this.c_reserved_field_1 = "";
        this.c_reserved_field_2 = "";
        this.c_sleep_max_heart = _ble.get_c_sleep_max_heart();
        this.c_basis_heart = _ble.get_c_basis_heart();
        this.c_sleep_min_heart = _ble.get_c_sleep_min_heart();
        this.c_sleep_top_heartrate = _ble.get_c_sleep_top_heartrate();
        this.c_totalscore = _ble.get_c_totalscore();
    }

    /**
     * Copies the all-day heart values and the c_288rawdata string, plus date and user id; it is
     * the only setter that fills the c_continuity_* fields.
     */
    public void setNewBleHeart(BleNewHeartModle _ble) {
        this.c_date = _ble.get_c_date();
        this.c_uid = _ble.get_c_uid();
        this.c_continuity_max_heart = _ble.get_c_continuity_max_heart();
        this.c_continuity_min_heart = _ble.get_c_continuity_min_heart();
        this.c_continuity_allday_average_heart = _ble.get_c_continuity_allday_average_heart();
        this.c_continuity_sleep_average_heart = _ble.get_c_continuity_sleep_average_heart();
        this.c_continuity_morn_average_heart = _ble.get_c_continuity_morn_average_heart();
        this.c_288rawdata = _ble.get_c_288rawdata();
    }


    /**
     * Shared by all callers and replaced with a new instance on every getMovementData call; Gson
     * leaves static fields out of the JSON, so these two never appear in the output.
     */
    public static Gson gson;
    public static GsonBuilder builder;

    /**
     * 数据 获取 JSON
     *
     * @return Json
     */
    public static JSONObject getMovementData(MovementData _allData) {
        JSONObject object = new JSONObject();

        //序列化对象成为Json字符串
        builder = new GsonBuilder();
        gson = builder.create();

        // With default Gson settings null fields are left out, so only fields that were set, or
        // that start as "" such as c_mac_address, become JSON keys; a record filled only by
        // setBleMotion has no sleep keys at all.
        String s = gson.toJson(_allData, MovementData.class);

        try {
            // Reparses the Gson string so callers get an org.json object; if parsing throws, the
            // empty JSONObject created above is returned instead.
            object = new JSONObject(s);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * 数据 获取 JSON List
     *
     * @return Json List
     */
    public static JSONArray getMovementListData(ArrayList<MovementData> _list) {
        JSONArray array = new JSONArray();
        // Keeps list order, one JSONObject per element; an empty list gives an empty array.
        for (int i = 0; i < _list.size(); i++) {
            array.put(MovementData.getMovementData(_list.get(i)));
        }
        return array;
    }

    /**
     * 获取本日数据
     *
     * @return 本日数据对象
     */
    public static MovementData getMovementTodayData(ArrayList<MovementData> _list) {
        // Fallback result when no entry matches today: a new instance whose fields are all null
        // except the five that start as "".
        MovementData data = new MovementData();
        for (int i = 0; i < _list.size(); i++) {
            System.out.println("输出日期 = " + _list.get(i).c_date + "    today = " + MyTime.getTime());
            // Matching is exact string equality, so c_date has to be stored in the same format
            // MyTime.getTime() returns; for example a record dated in another format is never
            // treated as today.
            if (MyTime.getTime().equals(_list.get(i).c_date)) {
                // Returns the list's own object, not a copy, so changes made by the caller also
                // show up in the list.
                data = _list.get(i);
                System.out.println("输出数据 = " + data.toString());
                // Stops at the first match, so if two entries share today's date the earlier one
                // is returned.
                break;
            }
        }
        return data;
    }

}
