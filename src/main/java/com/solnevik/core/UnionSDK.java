/*
 * Singleton front end that the game calls. login remembers the game's activity and installs a
 * wrapping callback in the static sLoginInnerCallback before it starts the login container; exit
 * does the same through sExitInnerCallback. The float button's wanted state lives in floatShown
 * and outlives the activities. onResume re-attaches the button to the resumed activity, onPause
 * detaches it, and onDestroy drops the activity reference. Register and user-info calls go
 * straight to a new AccountManager.
 */
package com.solnevik.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.solnevik.core.common.bean.UserInfo;
import com.solnevik.core.interfaces.ExitCallBack;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.server.account.AccountManager;
import com.solnevik.core.server.account.UserCenter;
import com.solnevik.core.server.login.LoginResponse;
import com.solnevik.core.usercenter.UserManager;
import com.solnevik.core.utils.PreferenceUtil;
import com.solnevik.ui.Fragment.FragmentContainerActivity;
import com.solnevik.ui.activity.ExitActivity;
import com.solnevik.ui.floatview.AccountActivity;

/**
 * What a game calls: login, logout, the exit prompt, the float button and its activity's
 * life-cycle.
 */
public class UnionSDK {
    /** The login screens' result, read by FragmentContainerActivity. */
    public static UnionCallBack sLoginInnerCallback;
    /** The exit prompt's answer, read by ExitActivity. */
    public static ExitCallBack sExitInnerCallback;

    private static final UnionSDK instance = new UnionSDK();
    /**
     * Lets the login callback, which UnionCallBack allows to arrive off the main thread, change
     * views on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Game-wide listener that every logout calls before the per-call callback.
     */
    private UnionCallBack logoutCallBack;
    /**
     * The activity the float button attaches to. login and onResume set it, and onDestroy clears
     * it only when the same activity is destroyed.
     */
    private Activity currentActivity;
    /**
     * The wanted visibility, kept even while no button is attached, so that onResume can restore
     * it.
     */
    private boolean floatShown;
    private Button floatButton;

    public static UnionSDK getInstance() {
        return instance;
    }

    /** Opens the login screens; a login that succeeds shows the float button. */
    public void login(Activity activity, final UnionCallBack<LoginResponse> callBack) {
        currentActivity = activity;
        // Replacing the static field means only the latest login call receives a result.
        sLoginInnerCallback = new UnionCallBack<LoginResponse>() {
            @Override
            public String onSuccess(LoginResponse loginResponse) {
                // Posted rather than run inline, because this success can arrive on a worker
                // thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showOrHideFloatWindow(true);
                    }
                });
                // The game's return value is passed back to whoever called the inner callback.
                return callBack.onSuccess(loginResponse);
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        };
        activity.startActivity(new Intent(activity, FragmentContainerActivity.class));
    }

    public void regist(UserInfo userInfo, UnionCallBack callBack) {
        new AccountManager().register(userInfo, callBack);
    }

    public void getUserInfo(String token, UnionCallBack<UserCenter> callBack) {
        new AccountManager().getUserInfo(token, callBack);
    }

    public void exit(Activity activity, ExitCallBack callBack) {
        // Only one exit prompt is pending at a time; a new exit call overwrites the previous
        // callback.
        sExitInnerCallback = callBack;
        activity.startActivity(new Intent(activity, ExitActivity.class));
    }

    public void logout(Context context) {
        logout(context, null);
    }

    /** Ends the session; the next login opens on the password tab with the current account. */
    public void logout(Context context, UnionCallBack callBack) {
        // The session, the token and the tab flag are cleared before the listeners run, so a
        // listener that starts a new login sees the logged-out state.
        UserManager.getInstance().setUserInfo(null);
        PreferenceUtil.putString(context, "access_token", "");
        PreferenceUtil.putBoolean(context, "is_show_login_tab", true);
        // This also sets floatShown to false, so the next onResume does not bring the button back.
        showOrHideFloatWindow(false);
        // Both listeners receive null as their result.
        if (logoutCallBack != null) {
            logoutCallBack.onSuccess(null);
        }
        if (callBack != null) {
            callBack.onSuccess(null);
        }
    }

    public void setLogoutCallBack(UnionCallBack callBack) {
        logoutCallBack = callBack;
    }

    /** The float button sits on the game's current activity and opens the personal centre. */
    public void showOrHideFloatWindow(boolean show) {
        // Recorded before the activity check, so the wish is kept even when there is nothing to
        // attach to yet.
        floatShown = show;
        // The old button is removed first, so repeated calls never stack two buttons.
        removeFloatButton();
        if (!show || currentActivity == null) {
            return;
        }
        // The click handler uses this captured activity, not whatever currentActivity holds when
        // the click happens.
        final Activity activity = currentActivity;
        floatButton = new Button(activity);
        floatButton.setText("账号");
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AccountActivity.class);
                intent.putExtra("type", "个人中心");
                activity.startActivity(intent);
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(floatButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    private void removeFloatButton() {
        // A button that is already detached has no parent to be removed from.
        if (floatButton != null && floatButton.getParent() != null) {
            ((ViewGroup) floatButton.getParent()).removeView(floatButton);
        }
        // The reference is dropped in both cases, so the next show always builds a fresh button.
        floatButton = null;
    }

    /**
     * This method, onStart, onStop, onRestart and onActivityResult have empty bodies, so calling
     * them has no effect.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
        // Binds to whichever activity resumed and rebuilds the button there if floatShown is true.
        currentActivity = activity;
        showOrHideFloatWindow(floatShown);
    }

    public void onPause(Activity activity) {
        // Only the activity that holds the button detaches it. floatShown stays unchanged, so the
        // next onResume brings the button back.
        if (activity == currentActivity) {
            removeFloatButton();
        }
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        // Keeps the singleton from holding on to a destroyed activity; an unrelated activity's
        // destruction leaves the reference as it is.
        if (activity == currentActivity) {
            currentActivity = null;
        }
    }

    public void onRestart(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
