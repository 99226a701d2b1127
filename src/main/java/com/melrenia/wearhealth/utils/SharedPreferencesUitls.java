package com.melrenia.wearhealth.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's account and profile values as strings. They live in the preferences file "uid",
 * which db.UserDao also reads the "uid" key from.
 */
public class SharedPreferencesUitls {
    private static final String FILE = "uid";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getStringData(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void saveStringData(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).commit();
    }

    /** Removes every stored value (used on logout and account deletion). */
    public static void cleanSpData(Context context) {
        getSp(context).edit().clear().commit();
    }
}
