/*
 * Groups one snapshot of bracelet readings: exception values, automatic heart readings, one sport
 * record, and temperature and UV level as ints that read 0 until set.
 */
package com.melrenia.wearhealth.bean;

import java.util.List;

/**
 * 手環數據
 */
public class BraceletData {

    /** 手機主動測試的異常 數據List*/
    public List<HandMeasureExceptionData> handMeasureExceptionDatas;
    /** 手機自動測量心率數據*/
    public List<AutoHeartMeasureData> heartList;
    /** 當前手機運動數據*/
    public SportData sportData;
    /** 手環溫度*/
    public int temperature;
    /** 紫外綫數值*/
    public int uv_level;

    /**
     * Static nested, so these holders can be created without a BraceletData instance.
     */
    public static class HandMeasureExceptionData{

        public int exceptionValue;
        public String measureTime;

    }

    public static class AutoHeartMeasureData{

        public List<String> heartValues;
        public String measureTime;

    }

    public static class SportData{

        public String date;
        public String activeTime;
        public List<String> stepList;
    }
}
