/*
 * Turns a device sport-history packet into BleSportModle objects. getBleSportModleList reads a
 * record count from byte 15, slices fixed 14-byte records starting at byte 16 and hands each one
 * to the constructor. The constructor unpacks big-endian fields and a packed timestamp, which it
 * decodes with HealthyModle.geBpTime. Records whose timestamp fails
 * BtSerializeation.checkDeviceTime are left out of the returned list.
 */
package com.melrenia.wearhealth.modle;

import com.melrenia.wearhealth.service.BtSerializeation;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field holds a decimal string, and the byte constructor is where they are filled from
 * device data.
 */
public class BleSportModle {
    String _c_uid="";//id
    String _c_sport_date=""; //运动日期
    String _c_sport_time=""; //运动时间
    String _c_spor_type="";// 运动类型
    String _c_ui_type="";// 运动UI类型标记
    String _c_sport_step="";//步数
    String _c_sport_kcal="";//卡路里
    String _c_sport_distance="";//距离
    String _c_spor_hr="";//心率
    /**
     * Expects one 14-byte record: bytes 0–3 timestamp, 4–5 sport time, 6 type byte, 7–8 steps,
     * 9–10 kcal, 11–12 distance and 13 heart rate. Two-byte values are big-endian.
     */
    public BleSportModle(byte[] value,String uid) {
        String sportDate = HealthyModle.geBpTime(value);


        // Masking each byte with 0xff stops sign extension: 0x01 0x2C gives 300, and 0xFF 0xFF
        // gives 65535 rather than -1.
        int tempSportTime = ((value[4] & 0xff) << 8)
                | (value[5] & 0xff); // 2 bytes;

        byte tempSportType = value[6]; //  1byte;

        int tempSportStep = (((value[7] & 0xff) << 8)
                | (value[8] & 0xff));

        int tempSportKal = (((value[9] & 0xff) << 8)
                | (value[10] & 0xff));

        int tempSportDistance = (((value[11] & 0xff) << 8)
                | (value[12] & 0xff));

        int tempSportHr = (value[13] & 0xff);






        set_c_uid(uid);
        set_c_sport_date(sportDate);
        set_c_sport_time(tempSportTime+"");
        // The high nibble is the sport type and the low nibble the UI type. The 0x0f mask after
        // the shift removes sign bits, so the byte 0xA3 gives 10 and 3.
        set_c_spor_type(((tempSportType>>4)&0x0f)+"");
        set_c_ui_type((tempSportType&0x0f)+"");
        set_c_sport_step(tempSportStep + "");
        set_c_sport_kcal(tempSportKal + "");
        // The stored distance is the two-byte value times ten, so a raw 125 is stored as "1250".
        set_c_sport_distance(tempSportDistance*10 + "");
        set_c_spor_hr(tempSportHr+"");


    }


    public String get_c_uid() {
        return _c_uid;
    }

    public void set_c_uid(String _c_uid) {
        this._c_uid = _c_uid;
    }

    public String get_c_sport_date() {
        return _c_sport_date;
    }

    public void set_c_sport_date(String _c_sport_date) {
        this._c_sport_date = _c_sport_date;
    }

    public String get_c_sport_time() {
        return _c_sport_time;
    }

    public void set_c_sport_time(String _c_sport_time) {
        this._c_sport_time = _c_sport_time;
    }

    public String get_c_spor_type() {
        return _c_spor_type;
    }

    public void set_c_spor_type(String _c_spor_type) {
        this._c_spor_type = _c_spor_type;
    }

    public String get_c_ui_type() {
        return _c_ui_type;
    }

    public void set_c_ui_type(String _c_ui_type) {
        this._c_ui_type = _c_ui_type;
    }

    public String get_c_sport_step() {
        return _c_sport_step;
    }

    public void set_c_sport_step(String _c_sport_step) {
        this._c_sport_step = _c_sport_step;
    }

    public String get_c_sport_kcal() {
        return _c_sport_kcal;
    }

    public void set_c_sport_kcal(String _c_sport_kcal) {
        this._c_sport_kcal = _c_sport_kcal;
    }

    public String get_c_sport_distance() {
        return _c_sport_distance;
    }

    public void set_c_sport_distance(String _c_sport_distance) {
        this._c_sport_distance = _c_sport_distance;
    }

    public String get_c_spor_hr() {
        return _c_spor_hr;
    }

    public void set_c_spor_hr(String _c_spor_hr) {
        this._c_spor_hr = _c_spor_hr;
    }

    @Override
    public String toString() {
        return "BleSportModle{" +
                "_c_uid='" + _c_uid + '\'' +
                ", _c_sport_date='" + _c_sport_date + '\'' +
                ", _c_sport_time='" + _c_sport_time + '\'' +
                ", _c_spor_type='" + _c_spor_type + '\'' +
                ", _c_ui_type='" + _c_ui_type + '\'' +
                ", _c_sport_step='" + _c_sport_step + '\'' +
                ", _c_sport_kcal='" + _c_sport_kcal + '\'' +
                ", _c_sport_distance='" + _c_sport_distance + '\'' +
                ", _c_spor_hr='" + _c_spor_hr + '\'' +
                '}';
    }
    /**
     * Returns null when the packet is shorter than 16 bytes or its count byte is 0. Otherwise it
     * returns a list, which is empty if every record fails the date check.
     */
    public static List<BleSportModle> getBleSportModleList(byte[] valueByte,String uid){
           List<BleSportModle> mBleSportModles=new ArrayList<>();
            BleSportModle mBleSportModle=null;
        if(valueByte.length>=16) {
            final int num = (valueByte[15] & 0xff);

            if (0 == num) {
                return null;
            }


            // 每条数据14个字节，从第16字节开始
            final int count = Math.min(num, (valueByte.length - 16) / 14);
            for (int i = 0; i < count; i++) {
                //取每一条数据
                byte[] valueByte1=new byte[14];

                for (int j=0;j<14;j++){
                    valueByte1[j]= valueByte[j+16+(i*14)];
                }

                mBleSportModle = new BleSportModle(valueByte1,uid);
                if(BtSerializeation.checkDeviceTime(mBleSportModle.get_c_sport_date())) {
                    mBleSportModles.add(mBleSportModle);
                }else {
                    System.out.println("ble 得到 离线运动 mBleSportModle = null 或者 日期不合法");
                }
            }

            return mBleSportModles;
        }

        return null;
    }


    /**
     * Decodes a 32-bit packed timestamp starting from the most significant bit of byte 0: six bits
     * year, four month, five day, five hour, six minute and six second. Each part is zero-padded
     * to two digits, and the year is prefixed with "20".
     */
    public static String geBpTime(byte[] value){
        int year= (value[0] & 0xfc) >> 2;
        int month=((value[0] & 0x03) << 2)|((value[1] & 0xc0) >> 6);
        int day=(value[1] & 0x3e) >> 1;
        int hour=((value[1] & 0x01) << 4)|((value[2] & 0xf0) >> 4);
        int minute=((value[2] & 0x0f) << 2)|((value[3] & 0xc0) >> 6);
        int second=(value[3] & 0x3f);


        // A year field below 17, or a zero month or day, returns a fixed fallback timestamp
        // instead of the decoded one.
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
