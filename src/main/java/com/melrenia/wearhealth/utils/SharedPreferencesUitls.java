package com.melrenia.wearhealth.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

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

    /**
     * Keeps the password under "password" only as a salted hash, "salt:hash" in Base64, which
     * isPassword checks; an empty password (none set) stays empty.
     */
    public static void savePassword(Context context, String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        saveStringData(context, "password", TextUtils.isEmpty(password) ? "" : hash(password, salt));
    }

    /** Whether password is the one savePassword kept. */
    public static boolean isPassword(Context context, String password) {
        String saved = getStringData(context, "password", "");
        int at = saved.indexOf(':');
        return at > 0 && saved.equals(hash(password, Base64.decode(saved.substring(0, at), Base64.NO_WRAP)));
    }

    private static String hash(String password, byte[] salt) {
        try {
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(key, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Removes every stored value (used on logout and account deletion). */
    public static void cleanSpData(Context context) {
        getSp(context).edit().clear().commit();
    }
}
