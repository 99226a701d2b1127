/*
 * Reads and writes the find-phone type, an int kept in the private "phone_set_share" preferences
 * file; each call opens that file afresh through the stored Context.
 */
package com.melrenia.wearhealth.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PhoneSetTools {
    private static String BleDeviceXml = "phone_set_share";
    private Context cx;

    public PhoneSetTools(Context cx) {
        this.cx = cx;
    }

    public SharedPreferences getSharedPreferencesCommon() {
        return cx.getSharedPreferences(BleDeviceXml, Context.MODE_PRIVATE);
    }

    public void set_find_phone_type(int type) {
        SharedPreferences preferences = getSharedPreferencesCommon();
        SharedPreferences.Editor Editor = preferences.edit();
        Editor.putInt("find_phone_type", type);
        // commit writes synchronously, so a following get call sees the new value.
        Editor.commit();
    }
    public int get_find_phone_type() {
        SharedPreferences preferences = getSharedPreferencesCommon();
        // Returns 1 until set_find_phone_type has been called.
        int type = preferences.getInt("find_phone_type", 1);
        return type;
    }

}
