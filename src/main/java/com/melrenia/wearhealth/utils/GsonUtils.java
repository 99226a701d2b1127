/*
 * Converts JSON text to objects and back through one shared Gson instance, which is thread-safe.
 */
package com.melrenia.wearhealth.utils;

import com.google.gson.Gson;

/**
 * JSON to object and back.
 */
public class GsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T jsonToBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
