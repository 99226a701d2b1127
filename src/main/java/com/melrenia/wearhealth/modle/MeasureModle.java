/*
 * Parses blood-pressure measurements from a server JSON reply into MeasureModle objects holding a
 * user id, date, systolic, diastolic and heart value as strings. getBloodModle reads the array at
 * data.health_data and creates one object per element. It drops any element equal in all five
 * fields to one already kept, so first-seen order is preserved. The fields are public, so callers
 * may also set them directly.
 */
package com.melrenia.wearhealth.modle;

import android.text.TextUtils;

import com.melrenia.wearhealth.utils.MyTime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasureModle {
    public String _c_uid;
    public String _c_date;
    public String _c_systolic;
    public String _c_diastolic;
    public String _c_heart;

    public String get_c_date() {
        return _c_date;
    }

    public String get_c_date2() {
        return MyTime.getMyData(_c_date);
    }

    public void set_c_date(String _c_date) {
        this._c_date = _c_date;
    }

    public String get_c_diastolic() {
        return _c_diastolic;
    }

    public void set_c_diastolic(String _c_diastolic) {
        this._c_diastolic = _c_diastolic;
    }

    public String get_c_systolic() {
        return _c_systolic;
    }

    public void set_c_systolic(String _c_systolic) {
        this._c_systolic = _c_systolic;
    }

    public String get_c_uid() {
        return _c_uid;
    }

    public void set_c_uid(String _c_uid) {
        this._c_uid = _c_uid;
    }

    public String get_c_heart() {
        return _c_heart;
    }

    public void set_c_heart(String _c_heart) {
        this._c_heart = _c_heart;
    }

    /**
     * Returns null as soon as any element lacks c_uid, discarding what was parsed before it. If
     * one of the other four keys is missing, getString throws a JSONException, which is logged.
     * The returned list then holds only the earlier elements.
     */
    public static ArrayList<MeasureModle> getBloodModle(JSONObject json){
        //判断数据是否存在

        ArrayList<MeasureModle> al = new ArrayList<>();
        MeasureModle temp = new MeasureModle();
        String health_data = "";
        try {
            health_data = json.getJSONObject("data").getJSONArray("health_data").toString();
            System.out.println("解析数据  health_data = " + health_data);
            JSONArray array = new JSONArray(health_data);
            System.out.println("解析数据  arr.length() = " + array.length());

        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = (JSONObject) array.get(i);
            System.out.println("解析数据  temp = " + jsonObject.toString());
            // A new object per element keeps entries already added to the list from being
            // overwritten.
            temp = new MeasureModle();

            if(!jsonObject.has("c_uid")){
                return null;
            }

            temp.set_c_uid(jsonObject.getString("c_uid"));
            temp.set_c_systolic(jsonObject.getString("c_systolic"));
            temp.set_c_diastolic(jsonObject.getString("c_diastolic"));
            temp.set_c_date(jsonObject.getString("c_date"));
            temp.set_c_heart(jsonObject.getString("c_heart"));
            if(!containsSame(al, temp)){
                al.add(temp);
            }

        }
        } catch (JSONException e) {
            System.out.println("解析数据001 = 解析错误");
            e.printStackTrace();
        }

        return al;
    }

    /**
     * TextUtils.equals counts two nulls as equal, so objects built by hand with unset fields still
     * match. A record that differs in any one field, for example diastolic "80" against "81", is
     * kept as a separate entry.
     */
    private static boolean containsSame(ArrayList<MeasureModle> al, MeasureModle m){
        for (MeasureModle o : al) {
            if (TextUtils.equals(o._c_uid, m._c_uid) && TextUtils.equals(o._c_date, m._c_date)
                    && TextUtils.equals(o._c_systolic, m._c_systolic)
                    && TextUtils.equals(o._c_diastolic, m._c_diastolic)
                    && TextUtils.equals(o._c_heart, m._c_heart)) {
                return true;
            }
        }
        return false;
    }

}
