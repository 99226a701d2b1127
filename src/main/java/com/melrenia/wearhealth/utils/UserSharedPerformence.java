/*
 * Reads and writes int values by key in one private SharedPreferences file whose name is chosen at
 * construction.
 */
package com.melrenia.wearhealth.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Integer values kept in a named preferences file.
 */
public class UserSharedPerformence {
    private final SharedPreferences sp;

    public UserSharedPerformence(Context context, String file) {
        sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public int GetValue(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void WriteKeyValue(String key, int value) {
        // commit writes to disk before returning, so the value is stored when this returns, at the
        // cost of blocking the calling thread.
        sp.edit().putInt(key, value).commit();
    }
}
