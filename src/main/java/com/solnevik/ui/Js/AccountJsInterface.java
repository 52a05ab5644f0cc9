package com.solnevik.ui.Js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.solnevik.core.UnionSDK;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.server.login.LoginResponse;
import com.solnevik.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The H5 game's bridge (window.BYh5game): the page logs in through the SDK, and the SDK pushes
 * results to the page's functions as BYh5gameXxx({code, msg, data}).
 */
public class AccountJsInterface {
    private final Activity activity;
    private WebView webView;

    public AccountJsInterface(Activity activity) {
        this.activity = activity;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /** Opens the login screens; the result reaches the page's BYh5gameLogin. */
    @JavascriptInterface
    public void login() {
        UnionSDK.getInstance().login(activity, new UnionCallBack<LoginResponse>() {
            @Override
            public String onSuccess(LoginResponse loginResponse) {
                JSONObject data = new JSONObject();
                try {
                    data.put("account", loginResponse.getUnionUserAccount());
                    data.put("access_token", loginResponse.getAccess_token());
                } catch (JSONException e) {
                    LogUtil.e("BYh5gameLogin: " + e);
                }
                pushCallBack("BYh5gameLogin", getPushData(data, 1, "success"));
                return null;
            }

            @Override
            public void onFailure(String msg) {
                pushCallBack("BYh5gameLogin", getPushData(new JSONObject(), 0, msg));
            }
        });
    }

    /** Calls the page's function with the data, on the UI thread. */
    public void pushCallBack(final String function, final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + function + "(" + data + ")");
            }
        });
    }

    public String getPushData(JSONObject data, int code, String msg) {
        JSONObject push = new JSONObject();
        try {
            push.put("code", code);
            push.put("msg", msg);
            push.put("data", data);
        } catch (JSONException e) {
            LogUtil.e("getPushData: " + e);
        }
        return push.toString();
    }
}
