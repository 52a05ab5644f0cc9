package com.solnevik.core.common.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.solnevik.core.UnionApplication;

/**
 * The device and the app the SDK runs in.
 */
public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    public int getVersionCode() {
        Context context = UnionApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** "" where the system keeps the IMEI from apps (Android 10 on) or the device has none. */
    public String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) UnionApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
