/*
 * Passes tagged info and error messages straight to Android's Log.
 */
package com.melrenia.wearhealth.utils;

import android.util.Log;

/**
 * Log output with a tag.
 */
public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
