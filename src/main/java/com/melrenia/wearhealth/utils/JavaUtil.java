package com.melrenia.wearhealth.utils;

import java.util.regex.Pattern;

/**
 * Checks on input and server texts.
 */
public class JavaUtil {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /** True for null, "" and "null" (what org.json gives for a JSON null). */
    public static boolean isNull(String s) {
        return s == null || s.trim().length() == 0 || "null".equals(s);
    }

    public static boolean checkIsNull(String s) {
        return isNull(s);
    }

    /** True when there is no value or the value is zero ("0", "0.0", "0.00"). */
    public static boolean isNone(String s) {
        return isNull(s) || "0".equals(s) || "0.0".equals(s) || "0.00".equals(s);
    }

    /** A mainland China mobile number: 11 digits starting with 13-19. */
    public static boolean isMobileNO(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }
}
