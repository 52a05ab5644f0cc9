/*
 * Sends each account request as a form POST to server_url plus a path, on a shared thread pool,
 * and reports the outcome to a UnionCallBack. Each public method names its path and its name/value
 * pairs and passes a Reply that turns the answer's data object into the callback's type; DATA
 * passes the object through unchanged. send treats a code other than 0 as the server's refusal,
 * and any I/O or JSON failure as a fixed network-error message. login also updates UserDao,
 * PreferenceUtil and UserManager, so that later requests, logout and the next login see the new
 * session.
 */
package com.solnevik.core.server.account;

import android.content.Context;

import com.solnevik.core.common.bean.UserInfo;
import com.solnevik.core.common.constants.Url;
import com.solnevik.core.db.UserDao;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.server.login.LoginResponse;
import com.solnevik.core.usercenter.UserManager;
import com.solnevik.core.utils.LogUtil;
import com.solnevik.core.utils.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The account server's requests. Each runs off the main thread and answers its callback there:
 * onSuccess with the reply's data, onFailure with the server's message.
 */
public class AccountManager {
    /** The one-key login's password: it stands for the account's saved password. */
    private static final String SAVED_PASSWORD = "★★★★★★";
    /**
     * Shared by all instances, so creating a new AccountManager for each call costs no threads.
     * Idle threads are reused, and each waiting request gets one.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /** Turns the reply's data into what the callback gets. */
    private interface Reply<T> {
        /**
         * A missing or mistyped field throws JSONException, which send reports as the
         * network-error failure.
         */
        T read(JSONObject data) throws JSONException;
    }

    /**
     * Used by the untyped requests, whose callbacks receive the raw data JSONObject.
     */
    private static final Reply<Object> DATA = new Reply<Object>() {
        @Override
        public Object read(JSONObject data) {
            return data;
        }
    };

    /** A login that succeeds saves the account as the current one and keeps the session. */
    public void login(Context context, UserInfo userInfo, UnionCallBack<LoginResponse> callBack) {
        // The DAO lookup and the password swap below run on the caller's thread before the request
        // is queued. The application context is kept rather than the caller's, because the reply
        // is handled later on a worker thread.
        final UserDao userDao = UserDao.getInstance(context);
        final Context appContext = context.getApplicationContext();
        // If the password field holds the six-star marker, the account's saved password is used in
        // its place. An account that isn't saved gives "", and that empty password is what gets
        // sent.
        final String password = SAVED_PASSWORD.equals(userInfo.getPassword())
                ? userDao.findPassword(userInfo.getUserAccount()) : userInfo.getPassword();
        send(callBack, new Reply<LoginResponse>() {
            @Override
            public LoginResponse read(JSONObject data) throws JSONException {
                // The account is saved under the username the server returns, not the one that was
                // typed.
                LoginResponse response = new LoginResponse(data.getString("username"), data.getString("access_token"));
                // The account, the cur row and the token are all updated before the callback runs,
                // so the game's onSuccess already sees the new current account.
                userDao.saveLogin(response.getUnionUserAccount(), password);
                PreferenceUtil.putString(appContext, "access_token", response.getAccess_token());
                UserManager.getInstance().setUserInfo(response);
                return response;
            }
        }, Url.LOGIN, "username", userInfo.getUserAccount(), "password", password);
    }

    /** A free account name and a password for the one-key register. */
    public void getRegisterInfo(UnionCallBack<UserInfo> callBack) {
        send(callBack, new Reply<UserInfo>() {
            @Override
            public UserInfo read(JSONObject data) throws JSONException {
                UserInfo userInfo = new UserInfo();
                userInfo.setUserAccount(data.getString("username"));
                userInfo.setPassword(data.getString("password"));
                return userInfo;
            }
        }, Url.REGISTER_INFO);
    }

    /**
     * Registering stores nothing locally; only login saves an account.
     */
    public void register(UserInfo userInfo, UnionCallBack callBack) {
        send(callBack, DATA, Url.REGISTER, "username", userInfo.getUserAccount(), "password", userInfo.getPassword());
    }

    /** type: bindPhone, unbindPhone or forgot. */
    public void requestVerifyCode(UserInfo userInfo, String type, UnionCallBack callBack) {
        send(callBack, DATA, Url.SEND_SMS, "phone", userInfo.getTelNum(), "type", type);
    }

    public void bindTel(UserInfo userInfo, UnionCallBack callBack) {
        send(callBack, DATA, Url.BIND_PHONE, "access_token", userInfo.getToken(),
                "phone", userInfo.getTelNum(), "code", userInfo.getVerifyCode());
    }

    public void unBindTel(UserInfo userInfo, UnionCallBack callBack) {
        send(callBack, DATA, Url.UNBIND_PHONE, "access_token", userInfo.getToken(),
                "phone", userInfo.getTelNum(), "code", userInfo.getVerifyCode());
    }

    public void forgetPassword(UserInfo userInfo, UnionCallBack callBack) {
        send(callBack, DATA, Url.FORGET_PASSWORD, "phone", userInfo.getTelNum(),
                "code", userInfo.getVerifyCode(), "new_password", userInfo.getNewPassword());
    }

    public void resetPassword(UserInfo userInfo, UnionCallBack callBack) {
        send(callBack, DATA, Url.RESET_PASSWORD, "username", userInfo.getUserAccount(),
                "password", userInfo.getPassword(), "new_password", userInfo.getNewPassword());
    }

    public void identityBind(String token, String name, String idCard, UnionCallBack callBack) {
        send(callBack, DATA, Url.IDENTITY, "access_token", token, "real_name", name, "id_card", idCard);
    }

    public void getUserInfo(String token, UnionCallBack<UserCenter> callBack) {
        send(callBack, new Reply<UserCenter>() {
            @Override
            public UserCenter read(JSONObject data) {
                return new UserCenter(data);
            }
        }, Url.USER_INFO, "access_token", token);
    }

    /**
     * params must alternate name and value. An odd count makes post read past the end of the
     * array, and the resulting exception escapes on the worker thread.
     */
    private static <T> void send(final UnionCallBack<T> callBack, final Reply<? extends T> reply, final String path, final String... params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so that onSuccess runs after the catch; an exception
                // thrown by the game's onSuccess is therefore not turned into an onFailure.
                T result;
                try {
                    JSONObject answer = post(Url.server(path), params);
                    // A missing code counts as -1, so it fails too; a missing msg becomes "".
                    if (answer.optInt("code", -1) != 0) {
                        callBack.onFailure(answer.optString("msg"));
                        return;
                    }
                    // A missing or non-object data field throws JSONException. Any writes that the
                    // Reply makes, such as login's saving, happen before onSuccess is called.
                    result = reply.read(answer.getJSONObject("data"));
                } catch (IOException | JSONException e) {
                    LogUtil.e(path + ": " + e);
                    // The caller gets this one fixed text; the actual cause appears only in the
                    // log.
                    callBack.onFailure("网络异常，请稍后重试");
                    return;
                }
                callBack.onSuccess(result);
            }
        });
    }

    /** POSTs the name / value pairs as a form and reads the JSON answer. */
    private static JSONObject post(String url, String... params) throws IOException, JSONException {
        // Builds name=value pairs joined by &, encoding only the values as UTF-8. For example,
        // ("phone", "13 8") gives phone=13+8, and a null value gives phone=.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Each limit is 10 s; a timeout is an IOException and so becomes the generic failure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Must be set before getOutputStream; it is what lets the request carry a body.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Closing the stream completes the body before the response is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // For an HTTP status of 400 or more, getInputStream throws IOException, so an error
            // page becomes the generic failure rather than the server's msg.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            // The whole body is decoded as UTF-8; a body that isn't JSON throws JSONException.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            // Runs on every path, including failures, to release the connection.
            connection.disconnect();
        }
    }
}
