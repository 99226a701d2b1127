package com.melrenia.wearhealth.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.modle.HealthyModle;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Assorted helpers: unit conversion, blood-pressure estimate, device and app names, sharing.
 */
public class MyUtils {
    private static final float KG_PER_LB = 0.45359237f;
    private static final float CM_PER_IN = 2.54f;
    // Bracelets are found by the start of their advertised name.
    private static final String[] BLE_NAME_PREFIXES = {"WH-", "WearHealth"};

    /** The 8 bits of a byte, most significant first (index 0 = bit 7). */
    public static int[] BinstrToIntArray(byte b) {
        int[] bits = new int[8];
        for (int i = 0; i < 8; i++) {
            bits[i] = (b >> (7 - i)) & 1;
        }
        return bits;
    }

    /** Firmware shown to the user, e.g. "(87.32)" for device type 87, version 32. */
    public static String getDeviceVersionName(int type, int version) {
        return "(" + getDeviceVersionName2(type, version) + ")";
    }

    /** Firmware as sent to the server, e.g. "87.32". */
    public static String getDeviceVersionName2(int type, int version) {
        return type + "." + version;
    }

    /**
     * Systolic estimate from the heart rate and the user's calibration (heart rate and systolic
     * measured together): 0.5 mmHg per beat away from the calibration heart rate.
     */
    public static int getGaoYaUser2(int heart, int calHeart, int calSystolic) {
        int systolic = Math.round(calSystolic + (heart - calHeart) * 0.5f);
        return Math.max(80, Math.min(219, systolic));
    }

    /** Diastolic estimate that goes with getGaoYaUser2 (about half the systolic plus 12). */
    public static int getDiYaUser2(int heart, int calHeart, int calSystolic) {
        int diastolic = getGaoYaUser2(heart, calHeart, calSystolic) / 2 + 12;
        return Math.max(40, Math.min(139, diastolic));
    }

    /**
     * Result of a measurement from its heart-rate samples: the mean of the samples from 40 to
     * 280, with the blood pressure estimated from it. Null when no sample is usable.
     */
    public static HealthyModle getDataHealthyModle(ArrayList<Integer> samples, String uid, int calHeart, int calSystolic) {
        int sum = 0;
        int count = 0;
        for (Integer hr : samples) {
            if (hr != null && hr >= 40 && hr <= 280) {
                sum += hr;
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        int heart = Math.round((float) sum / count);
        HealthyModle modle = new HealthyModle();
        modle.set_c_uid(uid);
        modle.set_c_date(MyTime.geTime());
        modle.set_c_heart(String.valueOf(heart));
        modle.set_c_systolic(String.valueOf(getGaoYaUser2(heart, calHeart, calSystolic)));
        modle.set_c_diastolic(String.valueOf(getDiYaUser2(heart, calHeart, calSystolic)));
        // Same report rule as the bracelet's own records: slow at 50 or below, fast at 100 or above.
        modle.set_c_ecg_report(heart <= 50 ? "1" : heart >= 100 ? "2" : "0");
        return modle;
    }

    /**
     * Heart health index (100 = best) from height (cm), weight (kg), today's steps and heart rate.
     * Points are taken off for a BMI outside 18.5-24, a heart rate outside 60-80 and fewer than
     * 6000 steps. A result of 0 or less means the inputs are not usable.
     */
    public static int getHrvHealthNumber(int height, int weight, int steps, int heart) {
        float m = height / 100f;
        float bmi = weight / (m * m);
        float score = 100;
        if (bmi < 18.5f) {
            score -= (18.5f - bmi) * 4;
        } else if (bmi > 24) {
            score -= (bmi - 24) * 3;
        }
        if (heart < 60) {
            score -= (60 - heart) / 2f;
        } else if (heart > 80) {
            score -= heart - 80;
        }
        if (steps < 6000) {
            score -= (6000 - Math.max(steps, 0)) / 300f;
        }
        return Math.round(score);
    }

    /** Text of an ECG report code: "0" normal, "1" slow, "2" fast; "" for anything else. */
    public static String getPresentation(Context context, String report) {
        if ("0".equals(report)) {
            return context.getString(R.string.ecg_report_normal);
        } else if ("1".equals(report)) {
            return context.getString(R.string.ecg_report_slow);
        } else if ("2".equals(report)) {
            return context.getString(R.string.ecg_report_fast);
        }
        return "";
    }

    /**
     * Moves the thumb v along the bar b, which has three equal parts for min..hml, hml..bmh and
     * bmh..bmax.
     */
    public static void setMargins(View v, View b, int value, int min, int hml, int bmh, int bmax) {
        float part = b.getWidth() / 3f;
        float location;
        if (value < hml) {
            location = part * (value - min) / (hml - min);
        } else if (value < bmh) {
            location = part + part * (value - hml) / (bmh - hml);
        } else {
            location = 2 * part + part * (value - bmh) / (bmax - bmh);
        }
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins((int) location, 0, 0, 0);
            v.requestLayout();
        }
    }

    /** Two-digit text of an hour or minute, e.g. 7 gives "07". */
    public static String MyFormatTime(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public static int CmToInInt(String cm) {
        return Math.round(Float.parseFloat(cm) / CM_PER_IN);
    }

    public static String CmToInString(String cm) {
        return String.valueOf(CmToInInt(cm));
    }

    /** Whole centimetres of a number of inches. */
    public static String InToCmString(String in) {
        return String.valueOf(Math.round(Float.parseFloat(in) * CM_PER_IN));
    }

    /** Whole kilograms of a number of pounds. */
    public static String LBToKGString(String lb) {
        return String.valueOf(Math.round(Float.parseFloat(lb) * KG_PER_LB));
    }

    /**
     * Pounds lost when a pound value is stored as whole kilograms: the picked pounds minus the
     * pounds the stored kilograms give back.
     */
    public static int getWeightDisparity(int lb) {
        return lb - Math.round(Integer.parseInt(LBToKGString(String.valueOf(lb))) / KG_PER_LB);
    }

    /**
     * Pounds of a kilogram value. The stored disparity of the last pound pick is added back when
     * it still belongs to this weight, so the picked pounds are shown again.
     */
    public static int KGToLBInt(String kg, Context context) {
        float kilos = Float.parseFloat(kg);
        int lb = Math.round(kilos / KG_PER_LB);
        int withDisparity = lb + new UserSetTools(context).get_weight_disparity();
        return Math.round(withDisparity * KG_PER_LB) == Math.round(kilos) ? withDisparity : lb;
    }

    public static String KGToLBString(String kg, Context context) {
        return String.valueOf(KGToLBInt(kg, context));
    }

    /** True when the GPS or the network location provider is on. */
    public static boolean isGPSOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** True for the names the app's bracelets advertise. */
    public static boolean checkBleName(String name) {
        for (String prefix : BLE_NAME_PREFIXES) {
            if (name.regionMatches(true, 0, prefix, 0, prefix.length())) {
                return true;
            }
        }
        return false;
    }

    /** The uid with its middle third hidden, e.g. "123456789" gives "123****789". */
    public static String encryptionUid(String uid) {
        if (uid == null || uid.length() < 3) {
            return uid;
        }
        int keep = uid.length() / 3;
        return uid.substring(0, keep) + "****" + uid.substring(uid.length() - keep);
    }

    /** The app's version name, e.g. "1.0.86". */
    public static String getAppInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The view drawn into a bitmap of its size. */
    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the picture as a PNG in the app's cache and offers it to the apps that can share an
     * image (through the FileProvider "<package>.fileprovider").
     */
    public static void SharePhoto(Bitmap bitmap, Context context) {
        File file = new File(context.getCacheDir(), "share/share.png");
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_to)));
    }
}
