/*
 * Displays the protocol layout inside the base container; it adds no fields, listeners or actions
 * beyond inflating that view.
 */
package com.solnevik.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.solnevik.core.res.UIManager;
import com.solnevik.ui.base.BaseCloseActivity;

public class ProtocolActivity extends BaseCloseActivity {

    private View inflaterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        FrameLayout frameLayout = (FrameLayout) findViewById(UIManager.getID(this, "dalan_flyt_container"));
        // A null parent drops the root's layout size attributes, so the FrameLayout's default
        // match_parent params apply.
        inflaterView = getLayoutInflater().inflate(UIManager.getLayout(this, "zk_llyt_protocol"), null);
        frameLayout.addView(inflaterView);
    }

    @Override
    protected void initVariable() {
        super.initVariable();
    }

    @Override
    protected void initListener() {
        super.initListener();
    }
}
