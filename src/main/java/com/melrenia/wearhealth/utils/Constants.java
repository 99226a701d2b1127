package com.melrenia.wearhealth.utils;

import android.content.Context;

/**
 * Fixed values: the step target range and the folder of the head image.
 */
public class Constants {
    /** Step targets run from TargetStepMin to TargetStepMax in steps of 1000. */
    public static final int TargetStepMin = 1000;
    public static final int TargetStepMax = 30000;
    public static final int TargetStepCount = (TargetStepMax - TargetStepMin) / 1000 + 1;
    public static final int TargetStepDefult = 8000;

    /** Folder of the head images, in the app's external files. */
    public static String getHeadFilePath(Context context) {
        return context.getExternalFilesDir("head").getPath();
    }
}
