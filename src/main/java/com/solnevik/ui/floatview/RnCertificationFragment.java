/*
 * Runs real-name verification. It shows the account name and pre-fills the name and ID-card fields
 * from the host activity's intent. rnCertification checks the entries and submits them, with the
 * stored access token, through AccountManager.identityBind. initView binds the views and calls
 * initData, which creates the AccountManager, so initView must run before rnCertification. The
 * is_from_pay intent flag decides whether a successful result is written back to AccountActivity.
 */
package com.solnevik.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solnevik.core.UnionApplication;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.res.UIManager;
import com.solnevik.core.server.account.AccountManager;
import com.solnevik.core.utils.PreferenceUtil;
import com.solnevik.core.utils.UiUtil;
import com.solnevik.core.utils.ValidatorUtil;
import com.solnevik.ui.base.BaseFragment;

public class RnCertificationFragment extends BaseFragment {
    protected Context mContext;
    private View view;
    private TextView tv_user_name, tv_name, tv_id_card;
    private EditText etx_name, etx_number;
    /**
     * These start as empty strings, but initData overwrites them with getStringExtra, which gives
     * null when the extra is absent.
     */
    private String id_card = "", user_name = "", real_name = "";
    private boolean is_from_pay;

    private AccountManager mAccountManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(UIManager.getLayout(mContext, "zk_fragment_real_name"), container, false);
        return view;

    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void initView() {
        tv_user_name = (TextView) view.findViewById(UIManager.getID(mContext, "zk_float_btn_account_reset_pass_user_name"));
        tv_name = (TextView) view.findViewById(UIManager.getID(mContext, "zk_real_name_number"));
        tv_id_card = (TextView) view.findViewById(UIManager.getID(mContext, "zk_real_name_id_card"));
        etx_name = (EditText) view.findViewById(UIManager.getID(mContext,
                "zk_float_btn_account_real_name_name"));
        etx_number = (EditText) view.findViewById(UIManager.getID(mContext,
                "zk_float_btn_account_real_name_number"));

        initData();
    }

    private void initData() {
        mAccountManager = new AccountManager();
        Intent intent = ((Activity)mContext).getIntent();
        // Defaults to false when the extra is missing, so in that case a successful verification
        // updates AccountActivity.
        is_from_pay = intent.getBooleanExtra("is_from_pay", false);
        user_name = intent.getStringExtra("user_name");
        tv_user_name.setText(String.format("您的账号：%s",user_name));

        real_name = intent.getStringExtra("real_name");
        // Only non-empty extras are filled in, so a null or empty value leaves the field as
        // inflated.
        if(!TextUtils.isEmpty(real_name)){
            etx_name.setText(real_name);
        }

        id_card = intent.getStringExtra("id_card");
        if(!TextUtils.isEmpty(id_card)){
            etx_number.setText(id_card);
        }
    }

    @Override
    protected void initListener() {

    }

    public void rnCertification(){
        // Declared final so the anonymous callback below can capture them for the AccountActivity
        // update.
        final String name = etx_name.getText().toString();
        final String number = etx_number.getText().toString();
        // Checks run in this order: empty name, empty ID number, then ID format. The first failure
        // shows its toast and returns, so each attempt shows at most one message.
        if(TextUtils.isEmpty(name)){
            UiUtil.showShortToast(mContext,"姓名不能为空");
            return;
        }
        if(TextUtils.isEmpty(number)){
            UiUtil.showShortToast(mContext,"身份证不能为空");
            return;
        }
        if(!ValidatorUtil.isIDCard(number)){
            UiUtil.showShortToast(mContext,"身份证格式不正确");
            return;
        }
        mAccountManager.identityBind(PreferenceUtil.getString(UnionApplication.getContext(),"access_token"), name, number, new UnionCallBack() {
            @Override
            public String onSuccess(Object o) {
                UiUtil.showShortToastOnUiThread(mContext,"认证成功");
                ((Activity)mContext).finish();
                // When the screen was opened from payment, the result is not written back to
                // AccountActivity, though the host activity is still finished.
                if(!is_from_pay){
                    AccountActivity.setRealNameData(name,number);
                }
                return null;
            }

            @Override
            public void onFailure(String msg) {
                // The failure message uses the long toast, while success uses the short one.
                UiUtil.showLongToastOnUiThread(mContext, msg);
            }
        });
    }
}
