/*
 * Hosts an H5 game in a WebView and forwards lifecycle and activity-result callbacks to the
 * UnionSDK singleton. onCreate flags H5 mode in preferences, loads the page from the intent's
 * h5Url extra or a default URL, and exposes an AccountJsInterface to page scripts as BYh5game. The
 * interface and this instance are kept in static fields, so the static logout and the SDK's logout
 * callback can push a logout event to the page. Back press goes through the SDK's exit flow, whose
 * exit branch clears cookies and cache and finishes with result code FINISH.
 */
package com.solnevik.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.solnevik.core.UnionApplication;
import com.solnevik.core.UnionSDK;
import com.solnevik.core.common.constants.Url;
import com.solnevik.core.interfaces.ExitCallBack;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.res.UIManager;
import com.solnevik.core.utils.PreferenceUtil;
import com.solnevik.ui.Js.AccountJsInterface;
import com.solnevik.ui.base.BaseWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class WebActivity extends Activity{

    private BaseWebView webView;
    /**
     * Shared with the static logout; it is set in onCreate and cleared in onDestroy only by the
     * instance that set mcontext.
     */
    public static AccountJsInterface accountJsInterface;
    /**
     * Result code passed to setResult when the player confirms exit.
     */
    public static int FINISH = 1003;

    private String h5Url;
    public static Context mcontext;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //现在是h5游戏中

        PreferenceUtil.putBoolean(UnionApplication.getContext(), "isWebH5App", true);
        UnionSDK.getInstance().onCreate(this, savedInstanceState);
        setContentView(UIManager.getLayout(this, "activity_webview"));
        h5Url = getIntent().getStringExtra("h5Url");
        mcontext = this;
        webView = (BaseWebView) findViewById(UIManager.getID(this, "webview"));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // API 16 and up call the setter directly. Older versions look the method up by reflection
        // and only log if it is absent or fails, leaving the setting untouched.
        if (Build.VERSION.SDK_INT >= 16) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        } else {
            try {
                Class<?> clazz = webView.getSettings().getClass();
                Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(webView.getSettings(), false);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // An empty or missing h5Url extra falls back to Url.WebJs_URL.
        if(!TextUtils.isEmpty(h5Url)) {
            webView.loadUrl(h5Url);
        }else
         webView.loadUrl(Url.WebJs_URL);

        accountJsInterface = new AccountJsInterface(this);
        accountJsInterface.setWebView(webView);
        // Registered after loadUrl; page scripts reach the interface through the name BYh5game.
        webView.addJavascriptInterface(accountJsInterface, "BYh5game");
        /**
         * 注销的回调
         */
        UnionSDK.getInstance().setLogoutCallBack(new UnionCallBack() {
            @Override
            public String onSuccess(Object obj) {
                //注销
                if (accountJsInterface != null) {
                    // Tells the page a logout happened with a status 1 "success" payload, then
                    // hides the floating window; does nothing if onDestroy has already cleared the
                    // interface.
                    accountJsInterface.pushCallBack("BYh5gameFloatLogout", accountJsInterface
                            .getPushData(new JSONObject(), 1, "success"));
                    //自悬浮的要隐藏主悬浮按钮
                    UnionSDK.getInstance().showOrHideFloatWindow(false);
                }
                return null;
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        UnionSDK.getInstance().onStart(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        UnionSDK.getInstance().onResume(this);
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UnionSDK.getInstance().onPause(this);
        webView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UnionSDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UnionSDK.getInstance().onDestroy(this);
        PreferenceUtil.putBoolean(UnionApplication.getContext(), "isWebH5App", false);
        webView.destroy();
        // The check keeps a destroyed older instance from clearing statics that a newer instance
        // has already replaced.
        if (mcontext == this) {
            mcontext = null;
            accountJsInterface = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        UnionSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UnionSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void logout() {
        // mcontext is nulled together with accountJsInterface, so a non-null mcontext means the
        // interface is set as well.
        if(mcontext != null)
            accountJsInterface.pushCallBack("BYh5gameFloatLogout", accountJsInterface
            .getPushData(new JSONObject(), 1, "success"));
    }

    /**
     * 退出
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        // onContinueGame does nothing, so the game keeps running. onExitGame clears all cookies,
        // syncs them, detaches the clients, disables JavaScript and clears the cache before
        // finishing.
        UnionSDK.getInstance().exit(this, new ExitCallBack() {
            @Override
            public void onContinueGame() {
            }

            @Override
            public void onExitGame() {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearCache(true);
                webView.destroy();
                setResult(FINISH);
                finish();
            }
        });
    }
}
