/*
 * Decodes a device sleep packet into a BleSleepModle whose fields are all strings.
 * getBleSleepModle reads a record count from byte 15 and two-byte records from byte 16 on, each
 * giving an hour, a minute and a four-bit type. Each record's segment runs until the next record's
 * time, and light and deep minutes are summed through MyTime.getMyTotalTime. The same pass builds
 * a SleepData item list, which is serialised with GsonUtils into the JSON fields, and joins the
 * raw record values into a comma string. At the end the totals, counts and uid are copied into the
 * model through its setters.
 */
package com.melrenia.wearhealth.modle;

import com.melrenia.wearhealth.bean.SleepData;
import com.melrenia.wearhealth.service.BtSerializeation;
import com.melrenia.wearhealth.utils.GsonUtils;
import com.melrenia.wearhealth.utils.MyTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder of string fields. Each field starts as an empty string, so getters and toString
 * give "" rather than null until a setter stores another value.
 */
public class BleSleepModle {
    String _c_uid="";
    String _c_date="";
    String _c_sleep="";
    String _c_into_sleep_time="";
    String _c_wakeup_time="";
    String _c_deep_sleep_time="";
    String _c_light_sleep_time="";
    String _c_sleep_total_time="";
    String _c_sleep_alltime="";
    String _c_stay_up_time="";
    String _c_wake_up_times="";
    /**
     * Comma-separated integers, one per two-byte record, produced by
     * BtSerializeation.byteArrayToInt in record order.
     */
    String _c_rawdata="";
    /**
     * getBleSleepModle stores the same quote-replaced JSON text in this field and in
     * _c_sleep_json_data.
     */
    String _c_sleep_original="";
    String _c_sleep_json_data="";

    public String get_c_uid() {
        return _c_uid;
    }

    public void set_c_uid(String _c_uid) {
        this._c_uid = _c_uid;
    }

    public String get_c_date() {
        return _c_date;
    }

    public void set_c_date(String _c_date) {
        this._c_date = _c_date;
    }

    public String get_c_sleep() {
        return _c_sleep;
    }

    public void set_c_sleep(String _c_sleep) {
        this._c_sleep = _c_sleep;
    }

    public String get_c_into_sleep_time() {
        return _c_into_sleep_time;
    }

    public void set_c_into_sleep_time(String _c_into_sleep_time) {
        this._c_into_sleep_time = _c_into_sleep_time;
    }

    public String get_c_wakeup_time() {
        return _c_wakeup_time;
    }

    public void set_c_wakeup_time(String _c_wakeup_time) {
        this._c_wakeup_time = _c_wakeup_time;
    }

    public String get_c_deep_sleep_time() {
        return _c_deep_sleep_time;
    }

    public void set_c_deep_sleep_time(String _c_deep_sleep_time) {
        this._c_deep_sleep_time = _c_deep_sleep_time;
    }

    public String get_c_light_sleep_time() {
        return _c_light_sleep_time;
    }

    public void set_c_light_sleep_time(String _c_light_sleep_time) {
        this._c_light_sleep_time = _c_light_sleep_time;
    }

    public String get_c_sleep_total_time() {
        return _c_sleep_total_time;
    }

    public void set_c_sleep_total_time(String _c_sleep_total_time) {
        this._c_sleep_total_time = _c_sleep_total_time;
    }

    public String get_c_sleep_alltime() {
        return _c_sleep_alltime;
    }

    public void set_c_sleep_alltime(String _c_sleep_alltime) {
        this._c_sleep_alltime = _c_sleep_alltime;
    }

    public String get_c_stay_up_time() {
        return _c_stay_up_time;
    }

    public void set_c_stay_up_time(String _c_stay_up_time) {
        this._c_stay_up_time = _c_stay_up_time;
    }

    public String get_c_wake_up_times() {
        return _c_wake_up_times;
    }

    public void set_c_wake_up_times(String _c_wake_up_times) {
        this._c_wake_up_times = _c_wake_up_times;
    }

    public String get_c_rawdata() {
        return _c_rawdata;
    }

    public void set_c_rawdata(String _c_rawdata) {
        this._c_rawdata = _c_rawdata;
    }

    public String get_c_sleep_original() {
        return _c_sleep_original;
    }

    public void set_c_sleep_original(String _c_sleep_original) {
        this._c_sleep_original = _c_sleep_original;
    }

    public String get_c_sleep_json_data() {
        return _c_sleep_json_data;
    }

    public void set_c_sleep_json_data(String _c_sleep_json_data) {
        this._c_sleep_json_data = _c_sleep_json_data;
    }

    @Override
    public String toString() {
        return "BleSleepModle{" +
                "_c_uid='" + _c_uid + '\'' +
                ", _c_date='" + _c_date + '\'' +
                ", _c_sleep='" + _c_sleep + '\'' +
                ", _c_into_sleep_time='" + _c_into_sleep_time + '\'' +
                ", _c_wakeup_time='" + _c_wakeup_time + '\'' +
                ", _c_deep_sleep_time='" + _c_deep_sleep_time + '\'' +
                ", _c_light_sleep_time='" + _c_light_sleep_time + '\'' +
                ", _c_sleep_total_time='" + _c_sleep_total_time + '\'' +
                ", _c_sleep_alltime='" + _c_sleep_alltime + '\'' +
                ", _c_stay_up_time='" + _c_stay_up_time + '\'' +
                ", _c_wake_up_times='" + _c_wake_up_times + '\'' +
                ", _c_rawdata='" + _c_rawdata + '\'' +
                ", _c_sleep_original='" + _c_sleep_original + '\'' +
                ", _c_sleep_json_data='" + _c_sleep_json_data + '\'' +
                '}';
    }
    /**
     * Needs at least 18 bytes, because the first record is decoded before the capped count is
     * applied. The uid is stored as given.
     */
    public static BleSleepModle getBleSleepModle(byte[] valueByte,String uid) {
        BleSleepModle mBleSleepModle=new BleSleepModle();
        List<SleepData> mModleList=new ArrayList<>();
        SleepData mSleepData=new SleepData();
        // The date comes from BtSerializeation.getDate and is then passed through
        // MyTime.getBeforeDay. The same expression is evaluated again for _c_date, so both hold
        // the same value.
        mSleepData.date = MyTime.getBeforeDay(BtSerializeation.getDate(valueByte));
        mSleepData.sleepDataItems =new ArrayList<SleepData.SleepDataItem>();


        int ligntTotalMin = 0;
        int deepTotalMin = 0;
        int sleepTotalMin = 0;
        int stayupTotalMin = 0;
		/* 第15字节为记录条数，从第16字节起每条记录占2字节 */
        final int sport_data = Math.min(valueByte[15], (valueByte.length - 16) / 2);
        // In each record the hour is the top five bits of the first byte. The minute is that
        // byte's low three bits followed by the top three bits of the second byte. For bytes 0xB8
        // 0x22 this gives hour 23 and minute 1.
        int firstSportHour = (valueByte[16] & 0xf8) >> 3;
        int firstSportMin = ((valueByte[16] & 0x07) << 3) | ((valueByte[17] & 0xe0) >> 5);
        if (firstSportHour < 23 && firstSportHour >= 8) {
            stayupTotalMin = 0;
        } else {
            // 首条记录不在 8:00-23:00 之间时，从 23:00 起计算熬夜时长
            String firstSportTimeStr;
            final String firstHour = firstSportHour < 10 ? ("0" + firstSportHour)
                    : ("" + firstSportHour);
            final String firstMin = firstSportMin < 10 ? ("0" + firstSportMin)
                    : ("" + firstSportMin);
            // The first record's time is zero-padded as HH:mm, so hour 1 minute 5 becomes "01:05",
            // the form MyTime.getMyTotalTime receives.
            firstSportTimeStr = firstHour + ":" + firstMin;
            // A synthetic item with type "0" and start "23:00" is placed ahead of all decoded
            // items, so the serialised list opens with the stay-up span.
            SleepData.SleepDataItem mSleepDataItem = new SleepData.SleepDataItem();
            mSleepDataItem.sleep_type = 0 + "";
            mSleepDataItem.startTime = "23:00";
            mSleepData.sleepDataItems.add(mSleepDataItem);


            stayupTotalMin = MyTime.getMyTotalTime("23:00",firstSportTimeStr);

        }

        int sportHour = 0;
        int sportMin = 0;
        int lastSportHour = 0;
        int lastSportMin = 0;
        // Holds the time of the latest type-1 record. It stays 00:00 if no type-1 record comes
        // before the type-5 record, and the duration is then measured from 00:00.
        int firstWakeHour = 0;
        int firstWakeMin = 0;

        String rawdata="";
        int wokeCount=0;
        // Each iteration decodes one record and adds its segment to a total chosen by its type. It
        // then appends an item carrying the record's own start time.
        for (int i = 0; i < sport_data; i++) {
            byte[] byteTmp = new byte[2];
            byteTmp[0] = valueByte[i * 2 + 16];
            byteTmp[1] = valueByte[i * 2 + 16 + 1];

            // The type is the low four bits of the second byte (0x22 gives 2). Bit 0x10 of that
            // byte is not read into any value.
            int type = valueByte[i * 2 + 16 + 1] & 0x0f; // 4bit 睡眠模式;
            sportHour = (valueByte[i * 2 + 16] & 0xf8) >> 3;
            sportMin = ((valueByte[i * 2 + 16] & 0x07) << 3)
                    | ((valueByte[i * 2 + 16 + 1] & 0xe0) >> 5);


            String lastSportHourStr = "";
            String lastSportMinStr = "";
            // Only non-final records get a trailing comma in rawdata and take their end time from
            // the following record. The final record uses its own time as its end.
            if (i < sport_data - 1) {
                rawdata+=(BtSerializeation.byteArrayToInt(byteTmp))+",";
                // 下一条记录的时间作为本段结束时间
                lastSportHour = (valueByte[(i + 1) * 2 + 16] & 0xf8) >> 3;
                lastSportMin = ((valueByte[(i + 1) * 2 + 16] & 0x07) << 3)
                        | ((valueByte[(i + 1) * 2 + 16 + 1] & 0xe0) >> 5);

            } else {
            	// 取最后一个item
                rawdata+=(BtSerializeation.byteArrayToInt(byteTmp));
                lastSportHour = sportHour;
                lastSportMin = sportMin;
            }

            // End and start times are both zero-padded, so MyTime.getMyTotalTime receives "07:05"
            // rather than "7:5".
            if (lastSportHour < 10) {
                lastSportHourStr = "0" + lastSportHour;
            } else {
                lastSportHourStr = lastSportHour + "";
            }
            if (lastSportMin < 10) {
                lastSportMinStr = "0" + lastSportMin;
            } else {
                lastSportMinStr = lastSportMin + "";
            }

            String currentSportHourtr = "";
            String currentSportMinStr = "";
            if (sportHour < 10) {
                currentSportHourtr = "0" + sportHour;
            } else {
                currentSportHourtr = sportHour + "";
            }
            if (sportMin < 10) {
                currentSportMinStr = "0" + sportMin;
            } else {
                currentSportMinStr = sportMin + "";
            }

            // Type 1 only records the time. Types 2 and 3 add the segment's minutes to the light
            // or deep total, type 4 increments the wake count and type 5 sets the duration. Any
            // other type is stored as an item without changing any total.
            if (type == 1) { // 第一个醒来时间
                firstWakeHour = sportHour;
                firstWakeMin = sportMin;
            } else if (type == 2) {
                // 浅睡;
                ligntTotalMin += MyTime.getMyTotalTime(currentSportHourtr
                        + ":" + currentSportMinStr,lastSportHourStr
                        + ":" + lastSportMinStr);

            } else if (type == 3) {
                // 深睡;
                deepTotalMin += MyTime.getMyTotalTime(currentSportHourtr
                        + ":" + currentSportMinStr, lastSportHourStr
                        + ":" + lastSportMinStr);

            } else if (type == 4) {
                wokeCount++;

            } else if (type == 5) { // 结束时间
                // This uses the same first-record test as the stay-up check. With a first wake at
                // 22:30 and an end at 06:15, the hour difference is -16, so 24 is added:
                // (30-22)*60 + (15-30) = 465 minutes.
                if(firstSportHour < 23 && firstSportHour >= 8) {
                    int dhour = sportHour - firstWakeHour;
                    if (dhour < 0) {
                        sportHour += 24;
                        mSleepData.duration = (sportHour - firstWakeHour)*60 + (sportMin - firstWakeMin);
                    } else {
                        mSleepData.duration = dhour * 60 + (sportMin - firstWakeMin);
                    }
                } else{
                    // When the first record lies outside 08:00–22:59, an end at 06:15 gives
                    // (6+1)*60 + 15 = 435 minutes. For an end after midnight this equals the
                    // minutes since 23:00.
                    sportHour ++;
                    mSleepData.duration = sportHour*60 + sportMin;
                }
            }

            // The item's start uses strings built before the type-5 branch, so the hour
            // adjustments there never reach the stored start time.
            SleepData.SleepDataItem mSleepDataItem = new SleepData.SleepDataItem();
            mSleepDataItem.sleep_type =type + "";
            mSleepDataItem.startTime = currentSportHourtr + ":"
                    + currentSportMinStr;
            mSleepData.sleepDataItems.add(mSleepDataItem);

            mModleList.add(mSleepData);


            System.out.println("解析睡眠数据 = ====== " + i+ "========");
            System.out.println("解析睡眠数据 = 睡眠模式1 =" + mSleepDataItem.sleep_type);
            System.out.println("解析睡眠数据 = 睡眠时间1 = " + mSleepDataItem.startTime);


        }
        // Total sleep counts only light and deep segments; stay-up minutes and every other type
        // are excluded.
        sleepTotalMin = deepTotalMin+ligntTotalMin;

        // The serialised SleepData includes the synthetic 23:00 item when one was added.
        String sleepOriginalData=GsonUtils.toJson(mSleepData).toString();

        // Every double quote becomes '*', so a consumer must turn '*' back into quotes before
        // parsing the text as JSON.
        sleepOriginalData=sleepOriginalData.replace("\"","*");

        mBleSleepModle.set_c_uid(uid);
        mBleSleepModle.set_c_date(MyTime.getBeforeDay(BtSerializeation.getDate(valueByte)));
        mBleSleepModle.set_c_rawdata(rawdata);
        mBleSleepModle.set_c_deep_sleep_time(deepTotalMin + "");
        mBleSleepModle.set_c_light_sleep_time(ligntTotalMin + "");
        mBleSleepModle.set_c_sleep_total_time(sleepTotalMin+ "");
        // The all-time field and the stay-up field both receive the stay-up minutes.
        mBleSleepModle.set_c_sleep_alltime(stayupTotalMin + "");
        mBleSleepModle.set_c_stay_up_time(stayupTotalMin + "");
        mBleSleepModle.set_c_wake_up_times(wokeCount + "");
        mBleSleepModle.set_c_sleep_original(sleepOriginalData);
        mBleSleepModle.set_c_sleep_json_data(sleepOriginalData);

        System.out.println("解析睡眠数据 = sport_data = "+sport_data);
        System.out.println("解析睡眠数据 = deepTotalMin = "+deepTotalMin);
        System.out.println("解析睡眠数据 = ligntTotalMin = "+ligntTotalMin);
        System.out.println("解析睡眠数据 = sleepTotalMin = "+sleepTotalMin);
        System.out.println("解析睡眠数据 = stayupTotalMin = "+stayupTotalMin);
        System.out.println("解析睡眠数据 = wokeCount = "+wokeCount);
        System.out.println("解析睡眠数据 = sleep16Orig = "+rawdata);
        System.out.println("解析睡眠数据 = sleepOriginalData = "+sleepOriginalData);
        return mBleSleepModle;

    }
}
