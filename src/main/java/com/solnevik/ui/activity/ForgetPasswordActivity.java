/*
 * Lets a user reset a forgotten password by phone. It requests a code for the number, then submits
 * the number, the code and the new password; on success it opens the fragment container with the
 * number filled in as the account. A 60-second countdown locks the send button after each request,
 * and a flag set by that request gates the submit. Other links open SMS login or, for users
 * without a bound phone, a support page in the browser, closing this screen with RESULT_OK. A
 * checkbox toggles whether the new password is shown.
 */
package com.solnevik.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class ForgetPasswordActivity extends BaseCloseActivity implements CompoundButton.OnCheckedChangeListener {


    private View inflaterView;
    private EditText telEtx, verificationCodeEtx, newPasswordEtx;
    private Button getVerificationCodeBtn, okBtn;
    private String tel, newPassword, verifyCode;
    private AccountManager mAccountManager;
    /**
     * Becomes true once a code request is sent for a valid number and is never cleared;
     * forgetPassword refuses to submit before that.
     */
    private boolean isVerifyCodeBtnClick = false;
    private TextView smsLoginTv, notBindTelTv;
    private CheckBox passwordChk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariable() {
        super.initVariable();
        // Uses inflaterView, so initView must run before this method even though it is declared
        // after it.
        telEtx = (EditText) inflaterView.findViewById(UIManager.getID(this, "dalan_etx_forget_password_tel"));
        verificationCodeEtx = (EditText) inflaterView.findViewById(UIManager.getID(this, "dalan_etx_forget_password_verification_code"));
        newPasswordEtx = (EditText) inflaterView.findViewById(UIManager.getID(this, "dalan_etx_forget_password_password"));
        getVerificationCodeBtn = (Button) inflaterView.findViewById(UIManager.getID(this, "dalan_btn_forget_password_get_verification_code"));
        okBtn = (Button) inflaterView.findViewById(UIManager.getID(this, "dalan_btn_forget_password_ok"));
        notBindTelTv = (TextView) inflaterView.findViewById(UIManager.getID(this, "dalan_tv_not_bind_tel"));
        smsLoginTv = (TextView) inflaterView.findViewById(UIManager.getID(this, "dalan_tv_sms_login"));
        passwordChk = (CheckBox) inflaterView.findViewById(UIManager.getID(this, "dalan_chk_password"));
        mAccountManager = new AccountManager();
    }

    @Override
    protected void initView() {
        super.initView();
        FrameLayout frameLayout = (FrameLayout) findViewById(UIManager.getID(this, "dalan_flyt_container"));

        LayoutInflater inflater = getLayoutInflater();
        inflaterView = inflater.inflate(UIManager.getLayout(this, "zk_activity_forget_password"), null);
        frameLayout.addView(inflaterView);
    }

    @Override
    protected void initListener() {
        super.initListener();
        smsLoginTv.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        getVerificationCodeBtn.setOnClickListener(this);
        notBindTelTv.setOnClickListener(this);
        // The checkbox also gets the click listener, but onClick has no branch for it; its visible
        // effect comes from onCheckedChanged.
        passwordChk.setOnClickListener(this);
        passwordChk.setOnCheckedChangeListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == smsLoginTv.getId()) {
            // Opens SMS login on top of this screen without finishing it.
            UiUtil.startActivity(this, SmsLoginActivity.class);//短信登陆
        } else if (id == okBtn.getId()) {
            forgetPassword();
        } else if (id == getVerificationCodeBtn.getId()) {
            requestVerifyCode();
        } else if (id == notBindTelTv.getId()) {
            noBindTel();
        }
    }

    private void noBindTel() {
        // The caller gets it before the browser is opened.
        setResult(RESULT_OK);
        finish();
        // finish() does not stop this method, so the browser is still launched with this activity
        // as context.
        UiUtil.jumpToBrowser(this, "http://support.example/");
    }

    private void requestVerifyCode() {
        tel = telEtx.getText().toString();
        if (UiUtil.validateTel(this, tel)) {
            getVerificationCodeBtn.setClickable(false);
            countDownTimer.start();
            isVerifyCodeBtnClick = true;
            UserInfo userInfo = new UserInfo();
            userInfo.setTelNum(tel);
            // Sent with the event name "forgot_password" and request type "forgot"; the bind
            // screen uses "bindPhone" instead.
            userInfo.setUnionEvent("forgot_password");
            mAccountManager.requestVerifyCode(userInfo, "forgot", new UnionCallBack() {
                @Override
                public String onSuccess(Object o) {
                    return null;
                }

                @Override
                public void onFailure(String msg) {
                    UiUtil.showShortToastOnUiThread(ForgetPasswordActivity.this, msg);
                }
            });
        }
    }

    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The label shows whole seconds left: 59,800 ms gives 59.
            getVerificationCodeBtn.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            // Re-enables sending after 60 seconds; the earlier flag still allows a submit.
            getVerificationCodeBtn.setClickable(true);
            getVerificationCodeBtn.setText("重新发送");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so its callbacks stop touching the button after destruction.
        countDownTimer.cancel();
    }

    private void forgetPassword() {
        tel = telEtx.getText().toString();
        newPassword = newPasswordEtx.getText().toString();
        verifyCode = verificationCodeEtx.getText().toString();
        // The empty-input toast shows only when both the number and the code are blank; the
        // password field is not part of this test.
        if (tel.isEmpty() && verifyCode.isEmpty()) {
            UiUtil.showShortToast(this, "请输入手机号～");
            return;
        }
        if (!isVerifyCodeBtnClick) {
            UiUtil.showShortToast(this, "请先获取验证码～");
            return;
        }
        // Checks run in the order number, password, code, and && stops at the first failure.
        if (UiUtil.validateTel(this, tel) && UiUtil.validatePassword(this, newPassword) && UiUtil.validateSmsCode(this, verifyCode)) {
            UserInfo userInfo = new UserInfo();
            userInfo.setTelNum(tel);
            userInfo.setNewPassword(newPassword);
            userInfo.setVerifyCode(verifyCode);
            mAccountManager.forgetPassword(userInfo, new UnionCallBack() {
                @Override
                public String onSuccess(Object o) {
                    UiUtil.showShortToastOnUiThread(ForgetPasswordActivity.this, "修改密码成功,请重新登录");
                    finish();
                    Intent intent = new Intent(ForgetPasswordActivity.this, FragmentContainerActivity.class);
                    // The container is opened with FragmentType 4 and the phone number under
                    // "account", the same extras ResetPasswordActivity sends after a reset.
                    intent.putExtra("FragmentType", 4);
                    intent.putExtra("account", tel);
                    startActivity(intent);
                    return null;
                }

                @Override
                public void onFailure(String msg) {
                    UiUtil.showShortToastOnUiThread(ForgetPasswordActivity.this, msg);
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the new-password field has a visibility toggle on this screen.
        if (buttonView.getId() == passwordChk.getId()) {
            UiUtil.setPasswordVisibility(isChecked, newPasswordEtx);
        }
    }
}
