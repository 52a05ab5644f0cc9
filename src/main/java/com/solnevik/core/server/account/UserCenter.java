/*
 * Snapshot of the account-info reply, built only by AccountManager.getUserInfo through the
 * package-private constructor. The opt reads turn missing fields into "" or false instead of
 * throwing, so a partial reply still yields an object. Phone, real name and ID card can be changed
 * after construction; the username and both bind flags cannot.
 */
package com.solnevik.core.server.account;

import org.json.JSONObject;

/**
 * The personal centre's account state, as the account server answers it.
 */
public class UserCenter {
    private final String username;
    private String phone;
    private final boolean is_bind_phone;
    private final boolean is_bind_identity;
    private String real_name;
    private String id_card;

    /**
     * A field of the wrong type falls back to the same default, for example a non-boolean
     * is_bind_phone reads as false.
     */
    UserCenter(JSONObject data) {
        username = data.optString("username");
        phone = data.optString("phone");
        is_bind_phone = data.optBoolean("is_bind_phone");
        is_bind_identity = data.optBoolean("is_bind_identity");
        real_name = data.optString("real_name");
        id_card = data.optString("id_card");
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isIs_bind_phone() {
        return is_bind_phone;
    }

    public boolean isIs_bind_identity() {
        return is_bind_identity;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }
}
