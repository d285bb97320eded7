/*
 * Each getter or setter opens the shared file through getPreferences, then reads or writes one
 * typed key. The setters use apply, which updates the in-memory copy at once and writes to disk
 * later, so a get made right after a set already sees the new value. Reading a key with a type
 * other than the one it was stored with throws ClassCastException.
 */
package com.privitia.expresstrade.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings. Every caller shares one named preferences file, whatever
 * context (activity, service, receiver or application) it passes.
 */
public class SharedPreferencesUtils {
    /** 所有设置共用的文件名 */
    private static final String FILE_NAME = "expresstrade";

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // apply does not report whether the disk write succeeded.
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * defValue is returned only when the key has never been set.
     */
    public static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
