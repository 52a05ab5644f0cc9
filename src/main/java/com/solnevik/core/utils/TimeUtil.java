package com.solnevik.core.utils;

public class TimeUtil {
    /** Seconds since 1970, as text. */
    public static String unixTimeString() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
