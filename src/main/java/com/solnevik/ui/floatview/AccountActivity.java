/*
 * Hosts the user-center screen inside the shared fragment-container layout. onCreate builds the
 * views and a fragment transaction, then reads the "type" extra to set the title, hide the send
 * button and place a fresh UserCenterFragment in the container. The fragment is kept in a static
 * field so that other screens can push results into it through the static setters without holding
 * this activity. The back button and the back key both finish the activity.
 */
package com.solnevik.ui.floatview;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solnevik.core.res.UIManager;
import com.solnevik.ui.base.BaseFragmentActivity;

public class AccountActivity extends BaseFragmentActivity{
    private TextView title;
    private Button btn_back,btn_send;
    private String type;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Static so the static setters below can reach it; each initView assigns a new fragment, so
     * the setters always address the one created last.
     */
    private static UserCenterFragment userCenterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Order matters: initView creates the title view, the transaction and the fragment that
        // initVariable then uses.
        initView();
        initVariable();
        initListener();
    }

    @Override
    protected void initView() {
        setContentView(UIManager.getLayout(this,"zk_activity_common_fragment_container"));
        title = (TextView) findViewById(UIManager.getID(this,"zk_float_btn_account_title"));
        btn_send = (Button) findViewById(UIManager.getID(this,"zk_float_btn_account_bind_phone_send"));
        btn_back = (Button) findViewById(UIManager.getID(this,"zk_float_btn_account_back"));

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        userCenterFragment = new UserCenterFragment();
    }

    @Override
    protected void initVariable() {
        // The extra drives both the title and the content; only "个人中心" replaces the container
        // content, and any other value still commits a transaction with just a back-stack entry.
        type = getIntent().getStringExtra("type");
        title.setText(type);
        if (type.equals("个人中心")) {
            btn_send.setVisibility(View.GONE);
        }
        if (type.equals("个人中心")) {
            fragmentTransaction.replace(UIManager.getID(this,"zk_container_layout_main_frame"), userCenterFragment);
        }
        //添加到回退栈
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    protected void initListener() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Called by BindPhoneFragment after a successful bind with a label and the bound number; the
     * static field is assigned only in initView, so an AccountActivity must have been created
     * first.
     */
    public static void setBindPhoneData(String type, String phone){
        userCenterFragment.setBindPhoneData(type,phone);
    }

    public static void setNewPass(String newPass){
        userCenterFragment.setNewPass(newPass);
    }

    public static void setRealNameData(String realName, String idCard) {
        userCenterFragment.setRealNameData(realName, idCard);
    }
}
