/*
 * Holds one night's sleep: a date, an int duration and an ordered list of typed stages.
 * getNorSleepData trims a leading type "0" stage in place, and each item maps its type code to a
 * Context string.
 */
package com.melrenia.wearhealth.bean;

import android.content.Context;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.utils.MyTime;

import java.util.List;

public class SleepData {
    public String date;
    public int duration;

    public List<SleepDataItem> sleepDataItems;

    //删除首位清醒时间
    public static SleepData getNorSleepData(SleepData sleepData) {
        if(sleepData==null ||sleepData.equals("")){
            return sleepData;
        }
        if(sleepData.sleepDataItems==null
                ||sleepData.sleepDataItems.size()<=0){
            return sleepData;
        }

        // Only the first item is checked and removed, and the list is changed in place, so stage
        // types "0","0","2" become "0","2"; a null sleep_type here throws NullPointerException.
        if(sleepData.sleepDataItems.get(0).getSleep_type().equals("0")){
            sleepData.sleepDataItems.remove(0);
        }
        return sleepData;
    }

    public static class SleepDataItem {
        public String sleep_type;
        public String startTime;

        public String getStartTimeMin(){
            return String.valueOf(MyTime.getMin2(startTime));
        }

        public String getSleep_type() {
            return sleep_type;
        }

        public String getSleepState(Context context){
            // sleep_type must be a decimal from 0 to 5: "3" picks R.string.deep_sleep, non-numeric
            // text throws NumberFormatException, and 6 or -1 throws
            // ArrayIndexOutOfBoundsException.
            int sleepType = Integer.valueOf(sleep_type);
            String[] ss = new String[]{
                    context.getString(R.string.stay_up),
                    context.getString(R.string.get_into_sleep),
                    context.getString(R.string.light_sleep),
                    context.getString(R.string.deep_sleep),
                    context.getString(R.string.sober),
                    context.getString(R.string.wake),
            };

            return ss[sleepType];
        }

        @Override
        public String toString() {
            return "SleepDataItem{" +
                    "sleep_type='" + sleep_type + '\'' +
                    ", startTime='" + startTime + '\'' +
                    '}';
        }
    }

}
