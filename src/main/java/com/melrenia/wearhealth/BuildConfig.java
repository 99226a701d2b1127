package com.melrenia.wearhealth;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.melrenia.wearhealth";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 86;
    public static final String VERSION_NAME = "1.0.86";
}
