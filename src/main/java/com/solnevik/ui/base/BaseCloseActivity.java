/*
 * Sets the shared container layout with a close button, then runs the hooks in the order initView,
 * initVariable, initListener, so subclasses can inflate into the container before looking up their
 * views.
 */
package com.solnevik.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solnevik.core.res.UIManager;
import com.solnevik.core.utils.UiUtil;

/**
 * 拥有关闭按钮的Activity，即最简单的activity了
 */
public abstract class BaseCloseActivity extends BaseActivity implements View.OnClickListener {
    private ImageView closeIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getLayout(this, "zk_activity_container_flyt"));

        initView();
        initVariable();
        initListener();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initVariable() {
        // Subclasses overriding this must call super so closeIv exists before initListener uses
        // it.
        closeIv = (ImageView) findViewById(UIManager.getID(this, "dalan_close"));
    }

    @Override
    protected void initListener() {
        closeIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The close button finishes the activity, and every click, including that one, is still
        // passed to UiUtil.onClick.
        if (v.getId() == closeIv.getId()) {
            finish();
        }
        UiUtil.onClick(this,v);
    }

    @Override
    public void onBackPressed() {
        // finish is called again after the default back handling.
        super.onBackPressed();
        finish();
    }

}
