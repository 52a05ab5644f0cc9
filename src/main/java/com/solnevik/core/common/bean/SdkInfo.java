package com.solnevik.core.common.bean;

import com.solnevik.core.UnionApplication;
import com.solnevik.core.utils.PreferenceUtil;

/**
 * The SDK's identity, from its settings file.
 */
public class SdkInfo {
    private static final SdkInfo instance = new SdkInfo();

    public static SdkInfo getInstance() {
        return instance;
    }

    public String getAppId() {
        return PreferenceUtil.getString(UnionApplication.getContext(), "app_id");
    }

    public String getSdkVersion() {
        return PreferenceUtil.getString(UnionApplication.getContext(), "sdk_version");
    }

    /** The query string that the online customer service address gets. */
    public String getOnlineParams() {
        return "app_id=" + getAppId() + "&sdk_version=" + getSdkVersion();
    }
}
