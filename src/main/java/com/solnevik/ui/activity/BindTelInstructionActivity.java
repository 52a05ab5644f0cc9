/*
 * Shows an explanation screen before phone binding and passes the access token and user id it was
 * started with on to BindTelActivity, under the same extra keys.
 */
package com.solnevik.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.solnevik.core.res.UIManager;
import com.solnevik.ui.base.BaseCloseActivity;

public class BindTelInstructionActivity extends BaseCloseActivity {

    /**
     * Extra keys shared with BindTelActivity, which reads them back; changing a value here changes
     * both sides.
     */
    public static String ACCESS_TOKEN = "access_token";


    public static String USER_ID = "uid";
    private Button atOnceBindBtn;
    private View inflaterView;
    private String accessToken;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        FrameLayout frameLayout = (FrameLayout) findViewById(UIManager.getID(this, "dalan_flyt_container"));

        LayoutInflater inflater = getLayoutInflater();
        inflaterView = inflater.inflate(UIManager.getLayout(this, "zk_activity_bind_tel_instruction"), null);
        frameLayout.addView(inflaterView);
    }

    @Override
    protected void initVariable() {
        super.initVariable();
        atOnceBindBtn = (Button) inflaterView.findViewById(UIManager.getID(this, "dalan_btn_at_once_bind"));
        // Either extra is null if the launcher did not supply it, and it is forwarded as is.
        accessToken = getIntent().getStringExtra(ACCESS_TOKEN);
        uid = getIntent().getStringExtra(USER_ID);
    }

    @Override
    protected void initListener() {
        super.initListener();
        atOnceBindBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == atOnceBindBtn.getId()) {
            // finish() only marks this screen for removal, so the new screen still starts, and
            // back navigation skips this one.
            finish();
            Intent intent = new Intent(this, BindTelActivity.class);
            intent.putExtra(ACCESS_TOKEN, accessToken);
            intent.putExtra(USER_ID, uid);
            startActivity(intent);
        }
    }
}
