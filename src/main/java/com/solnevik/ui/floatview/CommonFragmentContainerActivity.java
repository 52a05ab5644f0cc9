/*
 * Generic host that shows one of five account or support fragments, chosen by the "type" extra
 * string. initView creates every fragment and one transaction; initVariable sets the title, hides
 * the send button for the support and user-center types, replaces the container with the matching
 * fragment and commits. The send button routes taps, by the same type string, to the shown
 * fragment's action method: bindTel, unBindTel, resetPassword or rnCertification. Back and the
 * back key finish the activity.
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

/** fragment容器 用来展示点击事件后的fragment
 *  如客服中心，绑定手机等
 */
public class CommonFragmentContainerActivity extends BaseFragmentActivity{
    private TextView title;
    private Button btn_back,btn_send;
    private String type;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private CustomerServiceFragment serviceFragment;
    private BindPhoneFragment bindPhoneFragment;
    private UnBindPhoneFragment unBindPhoneFragment;
    private ResetPassFragment resetPassFragment;
    private RnCertificationFragment rnCertificationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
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
        // This transaction is committed once in initVariable, so initView and initVariable must
        // run in this order and only once per transaction.
        fragmentTransaction = fragmentManager.beginTransaction();
        // All five fragments are built on every launch; only the one matching the type is
        // attached, and the others stay detached.
        serviceFragment = new CustomerServiceFragment();
        bindPhoneFragment = new BindPhoneFragment();
        unBindPhoneFragment = new UnBindPhoneFragment();
        resetPassFragment = new ResetPassFragment();
        rnCertificationFragment = new RnCertificationFragment();
    }

    @Override
    protected void initVariable() {
        type = getIntent().getStringExtra("type");
        title.setText(type);
        // "个人中心" hides the send button but has no branch below, so here it leaves the container
        // empty.
        if (type.equals("客服中心")||type.equals("个人中心")) {
            btn_send.setVisibility(View.GONE);
        }
        // Types must match these strings exactly; an unknown type sets the title, adds nothing to
        // the container and still commits.
        if (type.equals("绑定手机")) {
            fragmentTransaction.replace(UIManager.getID(this,"zk_container_layout_main_frame"), bindPhoneFragment);
        } else if (type.equals("客服中心")){
            fragmentTransaction.replace(UIManager.getID(this,"zk_container_layout_main_frame"), serviceFragment);
        } else if (type.equals("解绑手机")) {
            fragmentTransaction.replace(UIManager.getID(this,"zk_container_layout_main_frame"), unBindPhoneFragment);
        } else if (type.equals("修改密码")) {
            fragmentTransaction.replace(UIManager.getID(this,"zk_container_layout_main_frame"), resetPassFragment);
        } else if (type.equals("实名认证")) {
            fragmentTransaction.replace(UIManager.getID(this,"zk_container_layout_main_frame"), rnCertificationFragment);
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

        // Dispatch uses the same type string, so the fragment called is the attached one whose
        // views exist; "客服中心" has no branch and its button is hidden anyway.
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (type.equals("绑定手机")){
                bindPhoneFragment.bindTel();
            } else if (type.equals("解绑手机")) {
                unBindPhoneFragment.unBindTel();
            } else if (type.equals("修改密码")) {
                resetPassFragment.resetPassword();
            } else if (type.equals("实名认证")) {
                rnCertificationFragment.rnCertification();
            }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // finish runs before super, so the first back press closes the activity instead of only
        // popping the back-stack entry.
        finish();
        super.onBackPressed();
    }
}
