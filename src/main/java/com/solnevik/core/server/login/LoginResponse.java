/*
 * Immutable pair of the account name the server returned and the session's access token.
 * AccountManager.login builds it, and UserManager holds it until logout sets null.
 */
package com.solnevik.core.server.login;

/**
 * A successful login: the account and the session's access token.
 */
public class LoginResponse {
    private final String unionUserAccount;
    private final String access_token;

    public LoginResponse(String unionUserAccount, String access_token) {
        this.unionUserAccount = unionUserAccount;
        this.access_token = access_token;
    }

    public String getUnionUserAccount() {
        return unionUserAccount;
    }

    public String getAccess_token() {
        return access_token;
    }
}
