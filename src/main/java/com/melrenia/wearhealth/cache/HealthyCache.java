package com.melrenia.wearhealth.cache;

import com.melrenia.wearhealth.modle.HealthyModle;

/**
 * The latest heart-rate / blood-pressure / ECG result of this run of the app, shown by the
 * health screens. All values are integer strings; "0" until a result is known.
 */
public class HealthyCache {

    public static String HealthyCacheHeart = "0";
    public static String HealthyCacheSystolic = "0";
    public static String HealthyCacheDiastolic = "0";
    /**
     * 0 = normal, 1 = slow heart rate, 2 = fast heart rate.
     */
    public static String HealthyCacheEcgReport = "0";

    /**
     * Takes a result read from the server or measured in the app.
     */
    public static void initHealthy(HealthyModle modle) {
        HealthyCacheHeart = modle.get_c_heart();
        HealthyCacheSystolic = modle.get_c_systolic();
        HealthyCacheDiastolic = modle.get_c_diastolic();
        HealthyCacheEcgReport = modle.get_c_ecg_report();
    }

    /**
     * Takes a result measured on the bracelet.
     */
    public static void initHealthy(int heart, int systolic, int diastolic, int ecgReport) {
        HealthyCacheHeart = String.valueOf(heart);
        HealthyCacheSystolic = String.valueOf(systolic);
        HealthyCacheDiastolic = String.valueOf(diastolic);
        HealthyCacheEcgReport = String.valueOf(ecgReport);
    }
}
