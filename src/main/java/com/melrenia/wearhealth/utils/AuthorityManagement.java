package com.melrenia.wearhealth.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions. Each check returns true when everything is already granted; otherwise it
 * asks for what is missing and the answer comes to the activity's onRequestPermissionsResult
 * with the request code below.
 */
public class AuthorityManagement {
    private static final int CODE_LOCATION = 101;
    private static final int CODE_STORAGE = 102;
    private static final int CODE_CAMERA = 103;
    private static final int CODE_CONTACTS = 104;
    private static final int CODE_PHONE = 105;
    private static final int CODE_BLUETOOTH = 106;
    private static final int CODE_ALL = 107;

    private static boolean verify(Activity activity, int code, String... permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), code);
        return false;
    }

    private static String[] location() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    /** From Android 10 the app writes only its own files and MediaStore entries: no permission. */
    private static String[] storage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new String[0]
                : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /** Scanning and connecting need their own permissions from Android 12. */
    private static String[] bluetooth() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[0];
    }

    /** Call state and the caller's number; ending a call needs ANSWER_PHONE_CALLS from Android 8. */
    private static String[] phone() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS}
                : new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG};
    }

    public static boolean verifyLocation(Activity activity) {
        return verify(activity, CODE_LOCATION, location());
    }

    public static boolean verifyStoragePermissions(Activity activity) {
        return verify(activity, CODE_STORAGE, storage());
    }

    public static boolean verifyPhotogrAuthority(Activity activity) {
        return verify(activity, CODE_CAMERA, Manifest.permission.CAMERA);
    }

    /** Contacts first (104), then the phone permissions (105). */
    public static boolean verifyMailListAndPhone(Activity activity) {
        return verify(activity, CODE_CONTACTS, Manifest.permission.READ_CONTACTS)
                && verify(activity, CODE_PHONE, phone());
    }

    public static boolean verifyBluetooth(Activity activity) {
        return verify(activity, CODE_BLUETOOTH, bluetooth());
    }

    /** Everything the app uses, asked for at once. */
    public static boolean verifyAll(Activity activity) {
        List<String> all = new ArrayList<String>();
        all.addAll(Arrays.asList(location()));
        all.addAll(Arrays.asList(storage()));
        all.add(Manifest.permission.CAMERA);
        all.add(Manifest.permission.READ_CONTACTS);
        all.addAll(Arrays.asList(phone()));
        all.addAll(Arrays.asList(bluetooth()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            all.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        return verify(activity, CODE_ALL, all.toArray(new String[0]));
    }
}
