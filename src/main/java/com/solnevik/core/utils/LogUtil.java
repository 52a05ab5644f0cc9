/*
 * Sends debug and error messages to Logcat under the single tag SolnevikSDK.
 */
package com.solnevik.core.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "SolnevikSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
