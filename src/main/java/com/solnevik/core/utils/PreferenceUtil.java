/*
 * Wraps one private SharedPreferences file, solnevik_sdk, with typed getters and setters. Writes
 * use apply, so a get straight after a put already sees the new value while the disk write
 * finishes in the background. Reading a key as a different type from the one it was stored with
 * throws ClassCastException, for example getString on a key stored by putBoolean.
 */
package com.solnevik.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings and state, in one preferences file. Missing values read as false, 0 and "".
 */
public class PreferenceUtil {
    /**
     * Looked up on each call; the platform returns the same instance for the same name within a
     * process.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("solnevik_sdk", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
