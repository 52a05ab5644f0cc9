/*
 * Holds the account server's request paths, which server() appends to the server_url setting. For
 * example, with server_url set to S, server(LOGIN) gives S followed by /account/login.
 */
package com.solnevik.core.common.constants;

import com.solnevik.core.UnionApplication;
import com.solnevik.core.utils.PreferenceUtil;

/**
 * Addresses: the H5 game's page and the account server's paths, below the server_url setting.
 */
public class Url {
    /**
     * Read once, when Url is first loaded, so a later change to web_js_url is not seen here.
     */
    public static String WebJs_URL = PreferenceUtil.getString(UnionApplication.getContext(), "web_js_url");

    public static final String REGISTER = "/account/register";
    public static final String LOGIN = "/account/login";
    public static final String REGISTER_INFO = "/account/register_info";
    public static final String SEND_SMS = "/sms/send";
    public static final String BIND_PHONE = "/account/bind_phone";
    public static final String UNBIND_PHONE = "/account/unbind_phone";
    public static final String FORGET_PASSWORD = "/account/forget_password";
    public static final String RESET_PASSWORD = "/account/reset_password";
    public static final String IDENTITY = "/account/identity";
    public static final String USER_INFO = "/account/info";

    /**
     * Reads server_url on every call, so a changed setting applies at once; an unset value leaves
     * only the path.
     */
    public static String server(String path) {
        return PreferenceUtil.getString(UnionApplication.getContext(), "server_url") + path;
    }
}
