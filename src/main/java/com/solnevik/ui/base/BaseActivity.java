/*
 * Base for activities that hide the title bar and declare the initView, initVariable and
 * initListener hooks. It also dismisses the soft keyboard on touches that no view handles and
 * returns resources reset to a default configuration.
 */
package com.solnevik.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any setContentView, which subclasses call after this super call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected abstract void initView();

    protected abstract void initVariable();

    protected abstract void initListener();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a focused view, the touch is spent on hiding the keyboard, and the result of that
        // hide is returned; otherwise the touch goes to the default handler.
        if (null != this.getCurrentFocus()) {
            InputMethodManager mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            return mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        // Each call overwrites the resources' configuration with defaults, such as a font scale of
        // 1, before returning them.
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }
}
