/*
 * Loads the SDK's settings file from the assets when the app starts and stores each entry in the
 * shared preferences, so the rest of the SDK reads its settings only through PreferenceUtil. It
 * also keeps the application context in a static field that other classes read through getContext;
 * that field is null until onCreate has run.
 */
package com.solnevik.core;

import android.app.Application;
import android.content.Context;

import com.solnevik.core.utils.LogUtil;
import com.solnevik.core.utils.PreferenceUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * The game's Application is this class or extends it. At start it copies the SDK's settings
 * (assets/zk_sdk_config.properties) into PreferenceUtil.
 */
public class UnionApplication extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that code reached during the copy, and any later static
        // lookup, already has a context.
        context = getApplicationContext();
        Properties settings = new Properties();
        try (Reader in = new InputStreamReader(getAssets().open("zk_sdk_config.properties"), "UTF-8")) {
            settings.load(in);
        } catch (IOException e) {
            // A missing or unreadable file is only logged; the loop then has no keys, and values
            // stored by an earlier start stay in the preferences.
            LogUtil.e("no SDK settings: " + e);
        }
        for (String key : settings.stringPropertyNames()) {
            // Trimmed so that a value such as "true " with a trailing space still counts as a
            // boolean.
            String value = settings.getProperty(key).trim();
            // Only exact lowercase "true" or "false" become booleans; "TRUE" is stored as a
            // string. This test runs before the key test, so autoRegistSec set to "true" is stored
            // as a boolean.
            if (value.equals("true") || value.equals("false")) {
                PreferenceUtil.putBoolean(this, key, Boolean.parseBoolean(value));
            } else if (key.equals("autoRegistSec")) {
                // Integer.parseInt needs a plain decimal number here; any other text throws out of
                // onCreate.
                PreferenceUtil.putInt(this, key, Integer.parseInt(value));
            } else {
                PreferenceUtil.putString(this, key, value);
            }
        }
    }
}
