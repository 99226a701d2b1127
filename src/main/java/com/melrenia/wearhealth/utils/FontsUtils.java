package com.melrenia.wearhealth.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces of the app's texts (built-in faces).
 */
public class FontsUtils {
    /** Headings and values. */
    public static Typeface modefyCHU(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    /** Plain texts. */
    public static Typeface modefyNormal(Context context) {
        return Typeface.DEFAULT;
    }

    /** Figures in lists. */
    public static Typeface modefyNumber(Context context) {
        return Typeface.create("sans-serif-condensed", Typeface.NORMAL);
    }
}
