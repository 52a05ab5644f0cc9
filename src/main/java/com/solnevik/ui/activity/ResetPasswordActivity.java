/*
 * Changes the password for a known account. It reads the account, the old password and the new
 * password, validates them, and sends them to AccountManager.resetPassword. On success it shows a
 * message from a string resource, closes itself and opens the fragment container with the account
 * passed on under "account". A link opens ForgetPasswordActivity over this screen, and two
 * checkboxes each toggle the visibility of their own password field.
 */
package com.solnevik.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnevik.core.common.bean.UserInfo;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.res.UIManager;
import com.solnevik.core.server.account.AccountManager;
import com.solnevik.core.utils.UiUtil;
import com.solnevik.ui.Fragment.FragmentContainerActivity;
import com.solnevik.ui.base.BaseCloseActivity;

public class ResetPasswordActivity extends BaseCloseActivity implements CompoundButton.OnCheckedChangeListener {

    private View inflaterView;
    private CheckBox newPasswordChk, oldPasswordChk;
    private EditText accountEtx, oldPasswordEtx, newPasswordEtx;
    /**
     * Filled from the fields on each submit; account is also read inside the success callback and
     * passed on.
     */
    private String account, oldPassword, newPassword;
    private Button okBtn;
    private TextView forgetPasswordTv;
    private AccountManager mAccountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        FrameLayout frameLayout = (FrameLayout) findViewById(UIManager.getID(this, "dalan_flyt_container"));

        LayoutInflater inflater = getLayoutInflater();
        inflaterView = inflater.inflate(UIManager.getLayout(this, "zk_activity_reset_password"), null);
        frameLayout.addView(inflaterView);
    }

    @Override
    protected void initVariable() {
        super.initVariable();
        // Looks up views in inflaterView, which initView must have created first.
        accountEtx = (EditText) inflaterView.findViewById(UIManager.getID(this, "dalan_etx_reset_password_account"));
        oldPasswordEtx = (EditText) inflaterView.findViewById(UIManager.getID(this, "dalan_etx_reset_password_old_password"));
        newPasswordEtx = (EditText) inflaterView.findViewById(UIManager.getID(this, "dalan_etx_reset_password_new_password"));
        forgetPasswordTv = (TextView) inflaterView.findViewById(UIManager.getID(this, "dalan_tv_reset_password_forget_password"));
        okBtn = (Button) inflaterView.findViewById(UIManager.getID(this, "dalan_btn_reset_password_ok"));
        newPasswordChk = (CheckBox) inflaterView.findViewById(UIManager.getID(this, "dalan_chk_password"));
        oldPasswordChk = (CheckBox) inflaterView.findViewById(UIManager.getID(this, "dalan_chk_old_password"));
        mAccountManager = new AccountManager();
    }

    @Override
    protected void initListener() {
        super.initListener();
        forgetPasswordTv.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        newPasswordChk.setOnCheckedChangeListener(this);
        oldPasswordChk.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == forgetPasswordTv.getId()) {
            // Starts the forgot-password flow without finishing this screen, so back returns here.
            startActivity(new Intent(this, ForgetPasswordActivity.class));
        } else if (id == okBtn.getId()) {
            resetPassword();
        }
    }

    private void resetPassword() {
        account = accountEtx.getText().toString();
        oldPassword = oldPasswordEtx.getText().toString();
        newPassword = newPasswordEtx.getText().toString();
        //账号和旧密码做基本校验，新密码还要通过密码规则校验
        if (UiUtil.validateInput(this, account, oldPassword) && UiUtil.validatePassword(this, newPassword)) {
            // The old password goes in the password field and the new one in newPassword; this
            // flow uses no verification code.
            UserInfo userInfo = new UserInfo();
            userInfo.setUserAccount(account);
            userInfo.setPassword(oldPassword);
            userInfo.setNewPassword(newPassword);
            mAccountManager.resetPassword(userInfo, new UnionCallBack() {
                @Override
                public String onSuccess(Object o) {
                    // The success text comes from a string resource looked up by name rather than
                    // from a literal.
                    UiUtil.showShortToastOnUiThread(ResetPasswordActivity.this, UIManager.getString(ResetPasswordActivity.this, "dalan_reset_password_success"));
                    // finish() runs before startActivity, so this screen leaves the back stack
                    // while the callback still opens the container.
                    finish();
                    Intent intent = new Intent(ResetPasswordActivity.this, FragmentContainerActivity.class);
                    // FragmentType 4 with the typed account, matching what ForgetPasswordActivity
                    // sends with the phone number.
                    intent.putExtra("FragmentType", 4);
                    intent.putExtra("account", account);
                    startActivity(intent);
                    return null;
                }

                @Override
                public void onFailure(String msg) {
                    // On failure the form stays open with its input kept and shows the message
                    // from the callback.
                    UiUtil.showShortToastOnUiThread(ResetPasswordActivity.this, msg);
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each checkbox maps to one field, so a change on one never alters the other field.
        if (buttonView.getId() == newPasswordChk.getId()) {
            UiUtil.setPasswordVisibility(isChecked, newPasswordEtx);
        } else if (buttonView.getId() == oldPasswordChk.getId()) {
            UiUtil.setPasswordVisibility(isChecked, oldPasswordEtx);
        }
    }
}
