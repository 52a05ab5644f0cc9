package com.solnevik.core.usercenter;

import com.solnevik.core.server.login.LoginResponse;

/**
 * Holds the session of the player who logged in; null when nobody is logged in.
 */
public class UserManager {
    private static final UserManager instance = new UserManager();
    private LoginResponse userInfo;

    public static UserManager getInstance() {
        return instance;
    }

    public LoginResponse getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(LoginResponse userInfo) {
        this.userInfo = userInfo;
    }
}
