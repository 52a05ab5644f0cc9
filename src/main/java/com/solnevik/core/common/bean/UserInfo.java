/*
 * Serializable holder for the values that the account requests send; each AccountManager method
 * reads only the getters it needs. For example, bindTel reads token, telNum and verifyCode. Every
 * field starts as "" rather than null, and a field set to null is still sent empty, because
 * AccountManager.post turns null into "".
 */
package com.solnevik.core.common.bean;

import java.io.Serializable;

/**
 * What a screen sends to the account server: account, password and the phone, code and token
 * fields of the phone and password requests.
 */
public class UserInfo implements Serializable {
    private String userAccount = "";
    /**
     * In a login, the six-star value from AccountManager stands for the account's saved password.
     */
    private String password = "";
    private String telNum = "";
    private String verifyCode = "";
    /**
     * The access token that the bind and unbind phone requests send.
     */
    private String token = "";
    private String unionEvent = "";
    /**
     * Sent as new_password by forgetPassword and resetPassword.
     */
    private String newPassword = "";

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUnionEvent() {
        return unionEvent;
    }

    public void setUnionEvent(String unionEvent) {
        this.unionEvent = unionEvent;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
