/*
 * Parses heart-rate records from a server JSON reply into a list of HeartModle objects, each
 * holding a user id, a date and a heart value as strings. getHeartModle walks the array at
 * data.health_data and builds one object per element. It skips exact repeats through containsSame,
 * so the list keeps first-seen order. get_c_date2 passes the stored date to MyTime.getMyData.
 */
package com.melrenia.wearhealth.modle;

import com.melrenia.wearhealth.utils.MyTime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartModle {
    String _c_uid;
    String _c_date;
    String _c_heart;

    public String get_c_heart() {
        return _c_heart;
    }

    public void set_c_heart(String _c_heart) {
        this._c_heart = _c_heart;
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
        return "HeartModle{" +
                "_c_uid='" + _c_uid + '\'' +
                ", _c_date='" + _c_date + '\'' +
                ", _c_heart='" + _c_heart + '\'' +
                '}';
    }

    /**
     * Returns null as soon as any element lacks c_uid, and the entries already parsed are dropped
     * with it. If data or health_data is missing, or an element lacks c_heart or c_date, a
     * JSONException is thrown. It is logged and ends the loop, so the caller gets only the entries
     * parsed before the failure.
     */
    public static ArrayList<HeartModle> getHeartModle(JSONObject json){
        //判断数据是否存在

        ArrayList<HeartModle> al = new ArrayList<>();
        HeartModle temp = new HeartModle();
        String health_data = "";
        try {
            health_data = json.getJSONObject("data").getJSONArray("health_data").toString();
            System.out.println("解析数据  health_data = " + health_data);
            JSONArray array = new JSONArray(health_data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = (JSONObject) array.get(i);
                System.out.println("解析数据  temp = " + jsonObject.toString());
                // Each element needs a fresh instance because the previous one may already be in
                // the list, and reusing it would change that entry.
                temp = new HeartModle();

                if(!jsonObject.has("c_uid")){
                    return null;
                }
                temp.set_c_uid(jsonObject.getString("c_uid"));
                temp.set_c_heart(jsonObject.getString("c_heart"));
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
     * Compares all three fields with String.equals. For example, two elements both {uid "7", heart
     * "72", date "d1"} leave one entry, while heart "72" and "73" leave two. Fields set from
     * getString are never null here.
     */
    private static boolean containsSame(ArrayList<HeartModle> al, HeartModle m) {
        for (HeartModle h : al) {
            if (h._c_uid.equals(m._c_uid) && h._c_heart.equals(m._c_heart) && h._c_date.equals(m._c_date)) {
                return true;
            }
        }
        return false;
    }



}
