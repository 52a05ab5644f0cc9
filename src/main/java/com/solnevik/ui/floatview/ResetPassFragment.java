/*
 * Changes the account password. onCreateView inflates the layout, and initView binds the three
 * password fields and reads the account name from the host activity's intent. resetPassword then
 * checks the input and sends the old and new passwords, with the stored access token, through
 * AccountManager. initView must run before resetPassword, because initData creates the
 * AccountManager and the fields must already be bound. On success the host activity is finished
 * and AccountActivity is updated through a static call.
 */
package com.solnevik.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solnevik.core.UnionApplication;
import com.solnevik.core.common.bean.UserInfo;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.res.UIManager;
import com.solnevik.core.server.account.AccountManager;
import com.solnevik.core.utils.PreferenceUtil;
import com.solnevik.core.utils.UiUtil;
import com.solnevik.ui.base.BaseFragment;

public class ResetPassFragment extends BaseFragment{
    /**
     * Kept from onAttach and later cast to Activity, so the fragment assumes its host is an
     * Activity.
     */
    protected Context mContext;
    private View view;
    private TextView tv_user_name;
    private EditText etx_old_pass, etx_new_pass, etx_new_pass_two;
    private String user_name;
    private AccountManager mAccountManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(UIManager.getLayout(mContext, "zk_fragment_reset_pass"), container, false);
        return view;

    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void initView() {
        // Looks up views in the inflated view, so onCreateView must have run first; otherwise view
        // is still null.
        tv_user_name = (TextView) view.findViewById(UIManager.getID(mContext, "zk_float_btn_account_reset_pass_user_name"));
        etx_old_pass = (EditText) view.findViewById(UIManager.getID(mContext,
                "zk_float_btn_account_reset_pass_old_pass"));
        etx_new_pass = (EditText) view.findViewById(UIManager.getID(mContext,
                "zk_float_btn_account_reset_pass_new_pass"));
        etx_new_pass_two = (EditText) view.findViewById(UIManager.getID(mContext,
                "zk_float_btn_account_reset_pass_new_pass_two"));
        initData();

    }

    private void initData() {
        mAccountManager = new AccountManager();
        // The account name comes from the host activity's intent extra user_name, not from
        // fragment arguments. If the extra is missing, String.format prints the text null in the
        // label.
        Intent intent = ((Activity)mContext).getIntent();
        user_name = intent.getStringExtra("user_name");
        tv_user_name.setText(String.format("您的账号：%s",user_name));
    }

    @Override
    protected void initListener() {

    }

    public void resetPassword(){
        String oldPassword = etx_old_pass.getText().toString();
        String newPassword = etx_new_pass.getText().toString();
        String newPasswordTwo = etx_new_pass_two.getText().toString();
        // Each of the three entries must pass validatePassword, checked left to right with
        // short-circuit. Checking stops at the first failure and the method returns without
        // sending anything. Only when all three pass are the two new-password entries compared.
        if(UiUtil.validatePassword(mContext,oldPassword)
                && UiUtil.validatePassword(mContext,newPassword)
                && UiUtil.validatePassword(mContext,newPasswordTwo)){
            if(!newPassword.equals(newPasswordTwo)){
                UiUtil.showShortToast(mContext,"输入的两次密码不一致");
                return;
            }
        }else{
            return;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(user_name);
        userInfo.setPassword(oldPassword);
        userInfo.setNewPassword(newPassword);
        // The token is read from preferences under access_token when the request is built, not
        // cached in a field.
        userInfo.setToken(PreferenceUtil.getString(UnionApplication.getContext(),"access_token"));
        mAccountManager.resetPassword(userInfo, new UnionCallBack() {
            @Override
            public String onSuccess(Object o) {
                // Shows the toast, finishes the host activity, then passes a fixed label to
                // AccountActivity through its static setter.
                UiUtil.showShortToastOnUiThread(mContext,"修改密码成功");
                ((Activity)mContext).finish();
                AccountActivity.setNewPass("解绑手机");
                return null;
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.showShortToastOnUiThread(mContext, msg);
            }
        });
    }
}
