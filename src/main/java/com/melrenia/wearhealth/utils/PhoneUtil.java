package com.melrenia.wearhealth.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.text.TextUtils;

/**
 * Phone functions used for the bracelet: ringer mode, caller names, rejecting a call.
 */
public class PhoneUtil {
    /** Sets the ringer mode (AudioManager.RINGER_MODE_*: 0 silent, 1 vibrate, 2 normal). */
    public static void SetMuteMode(Context context, int mode) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
    }

    /** The contact name of a phone number, or null when it is unknown or contacts can't be read. */
    public static String contacNameByNumber(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (SecurityException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Ends the ringing or current call (Android 9 and later, needs ANSWER_PHONE_CALLS). */
    public static void endCall(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
            } catch (SecurityException e) {
                LogUtil.e("PhoneUtil", "endCall not permitted: " + e.getMessage());
            }
        }
    }
}
