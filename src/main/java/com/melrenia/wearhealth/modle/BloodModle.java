/*
 * Holds blood-pressure readings parsed from a server JSON response. getBloodModle walks the
 * data.health_data array and builds one BloodModle per entry from its c_uid, c_systolic,
 * c_diastolic and c_date strings. It uses containsReading to keep only the first of any entries
 * that are equal in all four fields.
 */
package com.melrenia.wearhealth.modle;

import android.text.TextUtils;

import com.melrenia.wearhealth.utils.MyTime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodModle {
    public String _c_uid;
    public String _c_date;
    public String _c_diastolic;
    public String _c_systolic;

    public String get_c_date() {
        return _c_date;
    }


    /**
     * Returns _c_date passed through MyTime.getMyData; the stored value is left unchanged.
     */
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

    @Override
    public String toString() {
        return "HealthyModle{" +
                "_c_uid='" + _c_uid + '\'' +
                ", _c_date='" + _c_date + '\'' +
                ", _c_diastolic='" + _c_diastolic + '\'' +
                ", _c_systolic='" + _c_systolic + '\'' +
                '}';
    }


    /**
     * A linear scan that matches uid, date, systolic and diastolic together, using
     * TextUtils.equals so two nulls compare equal. Because every add is preceded by a scan, n
     * entries take up to about n²/2 comparisons.
     */
    private static boolean containsReading(ArrayList<BloodModle> list, BloodModle m) {
        for (BloodModle b : list) {
            if (TextUtils.equals(b._c_uid, m._c_uid) && TextUtils.equals(b._c_date, m._c_date)
                    && TextUtils.equals(b._c_systolic, m._c_systolic)
                    && TextUtils.equals(b._c_diastolic, m._c_diastolic)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An entry without c_uid makes the whole call return null, discarding entries already read. A
     * JSONException, such as a missing data, health_data or reading key, ends parsing and returns
     * the readings gathered so far.
     */
    public  static ArrayList<BloodModle > getBloodModle(JSONObject mJsonObject) {
        ArrayList<BloodModle > mT0BloodModles=new ArrayList<>();
        BloodModle mT0BloodModle=new BloodModle();
        try {

            // The array is converted to text and parsed again into a separate JSONArray before
            // iterating.
            String healtArrString = mJsonObject.getJSONObject("data").
                    getJSONArray("health_data").toString();

            System.out.println("解析数据  health_data = "+healtArrString);
            JSONArray healtArr = new JSONArray(healtArrString);
            System.out.println("解析数据  arr.length() = "+healtArr.length());
            for (int i = 0; i < healtArr.length(); i++) {
                JSONObject temp = (JSONObject) healtArr.get(i);

                System.out.println("解析数据  temp = "+temp.toString());
                mT0BloodModle=new BloodModle();
                if(!temp.has("c_uid")){
                    return null;
                }
                mT0BloodModle.set_c_uid(temp.getString("c_uid"));

                mT0BloodModle.set_c_systolic(temp.getString("c_systolic"));
                mT0BloodModle.set_c_diastolic(temp.getString("c_diastolic"));
                mT0BloodModle.set_c_date(temp.getString("c_date"));
                if(!containsReading(mT0BloodModles, mT0BloodModle)){
                    mT0BloodModles.add(mT0BloodModle);
                }

            }

        } catch (JSONException e) {
            System.out.println("解析数据001 = 解析错误");
            e.printStackTrace();

        }

        return mT0BloodModles;


    }
}
