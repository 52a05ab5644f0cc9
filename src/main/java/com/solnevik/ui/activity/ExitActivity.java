/*
 * Shows the exit prompt and reports the player's choice through the ExitCallBack held in
 * UnionSDK.sExitInnerCallback. The screen closes itself before it calls onContinueGame or
 * onExitGame.
 */
package com.solnevik.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solnevik.core.UnionSDK;
import com.solnevik.core.interfaces.ExitCallBack;
import com.solnevik.core.res.UIManager;
import com.solnevik.core.utils.LogUtil;
import com.solnevik.core.utils.UiUtil;
import com.solnevik.ui.base.BaseActivity;

public class ExitActivity extends BaseActivity implements View.OnClickListener {
    private Button continueGameBtn;
    private Button exitGameBtn;
    private ExitCallBack mExitCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getLayout(this, "zk_activity_exit"));
        LogUtil.d("ExitActivity onCreate");
        // Order matters: views are looked up only after setContentView, and listeners are attached
        // only after the buttons are found.
        initView();
        initVariable();
        initListener();
    }


    @Override
    protected void initView() {

    }

    @Override
    protected void initVariable() {

        // Read once here, so the callback that was in place when the screen was created is the one
        // notified.
        mExitCallBack = UnionSDK.sExitInnerCallback;

        continueGameBtn = (Button) findViewById(UIManager.getID(this, "dalan_btn_continue_game"));
        exitGameBtn = (Button) findViewById(UIManager.getID(this, "dalan_btn_exit_game"));
    }


    @Override
    protected void initListener() {
        continueGameBtn.setOnClickListener(this);
        exitGameBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        UiUtil.onClick(this, v);
        int id = v.getId();
        if (id == continueGameBtn.getId()) {
            LogUtil.d("UnionSDK exit  继续游戏");
            // The screen is finished before the callback runs, so the callback sees it already
            // closing.
            finish();
            mExitCallBack.onContinueGame();
        } else if (id == exitGameBtn.getId()) {
            LogUtil.d("UnionSDK exit 退出游戏");
            finish();
            mExitCallBack.onExitGame();

        }
    }

}
