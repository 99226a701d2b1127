/*
 * Represents one heart-rate and blood-pressure reading, filled either from a server JSON object or
 * from a seven-byte device record. getHealthInfoList slices a device packet into such records from
 * byte 16 on and builds each through the byte constructor, which decodes the packed timestamp with
 * geBpTime. It keeps records that pass BtSerializeation.checkDeviceTime and whose heart, systolic
 * and diastolic strings all give false from JavaUtil.isNone.
 */
package com.melrenia.wearhealth.modle;

import com.melrenia.wearhealth.service.BtSerializeation;
import com.melrenia.wearhealth.utils.JavaUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthyModle {
    String _c_uid;
    String _c_date;
    String _c_heart;
    String _c_diastolic;
    String _c_systolic;
    String _c_ecg_report;

    public String get_c_ecg_report() {
        return _c_ecg_report;
    }

    public void set_c_ecg_report(String _c_ecg_report) {
        this._c_ecg_report = _c_ecg_report;
    }

    public String get_c_date() {
        return _c_date;
    }

    public void set_c_date(String _c_date) {
        this._c_date = _c_date;
    }

    public String get_c_heart() {
        return _c_heart;
    }

    public void set_c_heart(String _c_heart) {
        this._c_heart = _c_heart;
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
                ", _c_heart='" + _c_heart + '\'' +
                ", _c_diastolic='" + _c_diastolic + '\'' +
                ", _c_systolic='" + _c_systolic + '\'' +
                ", _c_ecg_report='" + _c_ecg_report + '\'' +
                '}';
    }

    public HealthyModle() {
    }




    /**
     * Reads all six fields from data.health_data as a single object, not an array. Any missing key
     * raises JSONException, and the method then returns null rather than a partly filled model.
     */
    public  static HealthyModle getHealthyModle(JSONObject mJsonObject) {

        HealthyModle mHealthyModle=new HealthyModle();

        try {


            mHealthyModle .set_c_date(mJsonObject.getJSONObject("data").
                    getJSONObject("health_data").getString("c_date"));
            mHealthyModle .set_c_diastolic(mJsonObject.getJSONObject("data").
                    getJSONObject("health_data").getString("c_diastolic"));
            mHealthyModle .set_c_ecg_report(mJsonObject.getJSONObject("data").
                    getJSONObject("health_data").getString("c_ecg_report"));
            mHealthyModle.set_c_heart(mJsonObject.getJSONObject("data").
                    getJSONObject("health_data").getString("c_heart"));
            mHealthyModle.set_c_systolic(mJsonObject.getJSONObject("data").
                    getJSONObject("health_data").getString("c_systolic"));
            mHealthyModle.set_c_uid(mJsonObject.getJSONObject("data").
                    getJSONObject("health_data").getString("c_uid"));


        } catch (JSONException e) {
            mHealthyModle=null;
            System.out.println("解析数据001 = 解析错误");
            e.printStackTrace();
        }

        return mHealthyModle;


    }

    /**
     * Expects bytes 0–3 as a packed timestamp, followed by heart rate, systolic and diastolic as
     * unsigned bytes, so 0xC8 reads as 200.
     */
    public HealthyModle(byte[] value,String uid) {

        String healthtTime = geBpTime(value);

        int heart = value[4] & 0xff;

        //超压
        int systolic = value[5] & 0xff;
        //低压
        int diastolic = value[6] & 0xff;
        // ecg_report is "1" for a heart rate of 50 or less, "2" for 100 or more, and "0"
        // otherwise: 48 gives "1", 72 gives "0" and 110 gives "2".
        String ecg_report = "0";
        if (heart <= 50) {
            ecg_report = "1";
        }
        if (heart >= 100) {
            ecg_report = "2";
        }

        set_c_uid(uid);
        set_c_heart(heart+"");
        set_c_systolic(systolic+"");
        set_c_diastolic(diastolic+"");
        set_c_ecg_report(ecg_report);
        set_c_date(healthtTime);

    }

    /**
     * Returns null for packets under 16 bytes or with a count byte of 0. Otherwise it returns a
     * list, which may be empty after filtering.
     */
    public static List<HealthyModle> getHealthInfoList(byte[] valueByte,String uid) {

        List<HealthyModle> mHealthyModlesList=new ArrayList<>();
        HealthyModle mHealthyModle=null;


        if(valueByte.length>=16) {

            final int num = (valueByte[15] & 0xff);

            if(0 == num) {
                return null;
            }

            // 每条数据7个字节，从第16字节开始
            final int count = Math.min(num, (valueByte.length - 16) / 7);
            for(int i=0 ; i < count; i++){
                //取每一条数据
                byte[] valueByte1=new byte[7];

                for (int j=0;j<7;j++){
                    valueByte1[j]=valueByte[j+16+(i*7)];
                }

                mHealthyModle=new HealthyModle(valueByte1,uid);
                // A record with a rejected timestamp is logged and skipped. One with an accepted
                // timestamp but an isNone value is skipped without a log line.
                if(BtSerializeation.checkDeviceTime(mHealthyModle.get_c_date())) {
                    if(!JavaUtil.isNone(mHealthyModle.get_c_heart())&&!JavaUtil.isNone(mHealthyModle.get_c_systolic())&&
                            !JavaUtil.isNone(mHealthyModle.get_c_diastolic())){
                        mHealthyModlesList.add(mHealthyModle);
                    }
                }else {
                    System.out.println("ble 得到 血压 mHealthyModle = null 或者 日期不合法");
                }

            }
        return mHealthyModlesList;

        }
        else {
            return null;
        }
    }

    /**
     * The layout is six bits year, four month, five day, five hour, six minute and six second,
     * read from byte 0's top bit. BleSportModle's constructor also calls this method. A year field
     * under 17, or a zero month or day, returns the fixed fallback timestamp.
     */
    public static String geBpTime(byte[] value){
        int year= (value[0] & 0xfc) >> 2;
        int month=((value[0] & 0x03) << 2)|((value[1] & 0xc0) >> 6);
        int day=(value[1] & 0x3e) >> 1;
        int hour=((value[1] & 0x01) << 4)|((value[2] & 0xf0) >> 4);
        int minute=((value[2] & 0x0f) << 2)|((value[3] & 0xc0) >> 6);
        int second=(value[3] & 0x3f);


        if(year>=17&&month>0&&day>0){
            String eDay=day<10?("0"+String.valueOf(day)):String.valueOf(day);
            String eMonth=month<10?("0"+String.valueOf(month)):String.valueOf(month);
            String eHour=hour<10?("0"+String.valueOf(hour)):String.valueOf(hour);
            String eMinute=minute<10?("0"+String.valueOf(minute)):String.valueOf(minute);
            String eSecond=second<10?("0"+String.valueOf(second)):String.valueOf(second);
            return "20"+year+"-"+eMonth+"-"+eDay+" "+eHour+":"+eMinute+":"+eSecond;
        }else {
            return "2017-08-08 12:00:00";
        }
    }
}
