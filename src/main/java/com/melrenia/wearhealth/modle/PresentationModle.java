/*
 * Parses report records from a server JSON reply at data.health_data into PresentationModle
 * objects with a user id, a date and a report string. The report is read from the c_ecg_report key
 * and stored as _c_presentation, so the JSON key and the field name differ. Records equal in all
 * three fields are dropped, keeping first-seen order. get_c_date2 passes the raw date to
 * MyTime.getMyData.
 */
package com.melrenia.wearhealth.modle;

import android.text.TextUtils;

import com.melrenia.wearhealth.utils.MyTime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresentationModle {
    String _c_uid;
    String _c_date;
    String _c_presentation;

    public String get_c_presentation() {
        return _c_presentation;
    }

    public void set_c_presentation(String _c_presentation) {
        this._c_presentation = _c_presentation;
    }

    public String get_c_date() {
        return _c_date;
    }

    public String get_c_date2() {
        return MyTime.getMyData(_c_date);
    }

    public void set_c_date(String _c_date) {
        this._c_date = _c_date;
    }

    public String get_c_uid() {
        return _c_uid;
    }

    public void set_c_uid(String _c_uid) {
        this._c_uid = _c_uid;
    }


    @Override
    public String toString() {
        return "PresentationModle{" +
                "_c_uid='" + _c_uid + '\'' +
                ", _c_date='" + _c_date + '\'' +
                ", _c_presentation='" + _c_presentation + '\'' +
                '}';
    }

    /**
     * Returns null as soon as an element lacks c_uid, discarding earlier entries. A missing
     * c_ecg_report or c_date throws a JSONException, which is logged. The list is then returned
     * with only the elements parsed before it.
     */
    public static ArrayList<PresentationModle> getPresentationModle(JSONObject json){
        //判断数据是否存在

        ArrayList<PresentationModle> al = new ArrayList<>();
        PresentationModle temp = new PresentationModle();
        String health_data = "";
        try {
            health_data = json.getJSONObject("data").getJSONArray("health_data").toString();
            System.out.println("解析数据  health_data = " + health_data);
            JSONArray array = new JSONArray(health_data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = (JSONObject) array.get(i);
                System.out.println("解析数据  temp = " + jsonObject.toString());
                temp = new PresentationModle();

                if(!jsonObject.has("c_uid")){
                    return null;
                }
                temp.set_c_uid(jsonObject.getString("c_uid"));
                // The source key is c_ecg_report, not c_presentation, so renaming the field does
                // not change which key is read.
                temp.set_c_presentation(jsonObject.getString("c_ecg_report"));
                temp.set_c_date(jsonObject.getString("c_date"));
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
     * Uses TextUtils.equals, so null fields compare equal to each other. Records built by
     * getPresentationModle come from getString, which returns a string rather than null.
     */
    private static boolean containsSame(ArrayList<PresentationModle> al, PresentationModle p) {
        for (PresentationModle o : al) {
            if (TextUtils.equals(o._c_uid, p._c_uid) && TextUtils.equals(o._c_date, p._c_date)
                    && TextUtils.equals(o._c_presentation, p._c_presentation)) {
                return true;
            }
        }
        return false;
    }

}
