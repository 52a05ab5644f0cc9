/*
 * FragmentActivity counterpart of BaseActivity: it hides the title bar, declares the same three
 * init hooks, hides the soft keyboard when a touch reaches the activity while a view has focus,
 * and sends every click to UiUtil.onClick. Unlike BaseCloseActivity, nothing here calls the hooks,
 * so subclasses invoke them themselves.
 */
package com.solnevik.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.solnevik.core.utils.UiUtil;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected abstract void initView();

    protected abstract void initVariable();

    protected abstract void initListener();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch is consumed by hiding the keyboard whenever a view has focus; only without
        // focus does it reach the default handler.
        if (null != this.getCurrentFocus()) {
            InputMethodManager mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            return mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        UiUtil.onClick(this,v);
    }
}
