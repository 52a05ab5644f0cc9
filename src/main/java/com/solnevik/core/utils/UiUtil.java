/*
 * Helpers the SDK's screens share: hiding the keyboard, toggling password visibility, checking
 * input, showing toasts and opening a browser. Each validate method runs its checks in order and
 * stops at the first failure, so the player sees one toast at a time. The OnUiThread variants post
 * through a main-looper handler, so callbacks running on worker threads, such as AccountManager's,
 * can show toasts.
 */
package com.solnevik.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Screen helpers. Each validate method shows its own reason as a toast and returns false.
 */
public class UiUtil {
    /**
     * Bound to the main looper when the class loads, so it can be used from any thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Every click of the SDK's screens first hides the soft keyboard. */
    public static void onClick(Activity activity, View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the clicked view's window token; flag 0 hides the keyboard however it was opened.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void setPasswordVisibility(boolean visible, EditText editText) {
        // HideReturns shows the text as typed; Password shows dots.
        editText.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Keeps the cursor at the end of the text after the switch.
        editText.setSelection(editText.getText().length());
    }

    public static boolean validateInput(Context context, String account, String password) {
        // The account is checked only for being empty; an account of spaces passes.
        if (account == null || account.isEmpty()) {
            showShortToast(context, "请输入账号");
            return false;
        }
        return validatePassword(context, password);
    }

    public static boolean validatePassword(Context context, String password) {
        if (password == null || password.isEmpty()) {
            showShortToast(context, "请输入密码");
            return false;
        }
        // The limits are inclusive: 5 characters fail, while 6 and 20 pass.
        if (password.length() < 6 || password.length() > 20) {
            showShortToast(context, "密码长度为6-20位");
            return false;
        }
        return true;
    }

    public static boolean validateTel(Context context, String tel) {
        // matches needs the whole string to fit: 11 digits beginning with 1. For example,
        // 13800000000 passes, but +8613800000000 and 1380000000 fail.
        if (tel == null || !tel.matches("1\\d{10}")) {
            showShortToast(context, "请输入正确的手机号");
            return false;
        }
        return true;
    }

    public static boolean validateSmsCode(Context context, String code) {
        // Exactly six digits; 12345 or 12345a fail.
        if (code == null || !code.matches("\\d{6}")) {
            showShortToast(context, "请输入6位验证码");
            return false;
        }
        return true;
    }

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * The toast is shown once the main loop reaches the posted task, not at the moment of the
     * call.
     */
    public static void showShortToastOnUiThread(final Context context, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showShortToast(context, msg);
            }
        });
    }

    public static void showLongToastOnUiThread(final Context context, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showLongToast(context, msg);
            }
        });
    }

    public static void jumpToBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed when the context is not an activity, for example the application context; without
        // it, starting from such a context throws. If no app can open the address, startActivity
        // throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
