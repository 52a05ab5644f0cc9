/*
 * Runs the phone-binding screen. It inflates its form into the base container, sends a
 * verification-code request for the entered number, then submits the number, the code and the
 * access token to bind the phone to the current account. The access token comes as an intent extra
 * from BindTelInstructionActivity. requestVerifyCode sets a flag and starts a 60-second countdown
 * that locks the send button, and bindTel refuses to submit until that flag is set. The timer is
 * cancelled in onDestroy.
 */
package com.solnevik.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.solnevik.core.common.bean.UserInfo;
import com.solnevik.core.db.UserDao;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.res.UIManager;
import com.solnevik.core.server.account.AccountManager;
import com.solnevik.core.utils.UiUtil;
import com.solnevik.ui.base.BaseCloseActivity;

public class BindTelActivity extends BaseCloseActivity {


    private View inflaterView;
    private EditText telEtx, verificationCodeEtx;
    private Button getVerificationCodeBtn, okBtn;
    /**
     * Holds the last number read from the field; requestVerifyCode and bindTel each overwrite it
     * on every call.
     */
    private String tel;
    private AccountManager mAccountManager;
    /**
     * Set once a code request has been sent for a valid number; bindTel checks it before
     * submitting.
     */
    private boolean isVerifyCodeBtnClick = false;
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
        // Inflating with a null parent drops the root's layout size attributes, so FrameLayout's
        // default params (match_parent both ways) apply when the view is added.
        inflaterView = inflater.inflate(UIManager.getLayout(this, "zk_activity_bind_tel"), null);
        frameLayout.addView(inflaterView);
    }

    @Override
    protected void initVariable() {
        super.initVariable();
        // These lookups go through inflaterView, so initView must have run first.
        telEtx = (EditText) inflaterView.findViewById(UIManager.getID(this, "dalan_etx_bind_tel_tel"));
        verificationCodeEtx = (EditText) inflaterView.findViewById(UIManager.getID(this, "dalan_etx_bind_tel_verification_code"));
        getVerificationCodeBtn = (Button) inflaterView.findViewById(UIManager.getID(this, "dalan_btn_bind_tel_get_verification_code"));
        okBtn = (Button) inflaterView.findViewById(UIManager.getID(this, "dalan_btn_bind_tel_ok"));
        mAccountManager = new AccountManager();
        accessToken = getIntent().getStringExtra(BindTelInstructionActivity.ACCESS_TOKEN);
        uid = getIntent().getStringExtra(BindTelInstructionActivity.USER_ID);
    }

    @Override
    protected void initListener() {
        super.initListener();
        okBtn.setOnClickListener(this);
        getVerificationCodeBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == getVerificationCodeBtn.getId()) {
            requestVerifyCode();  //获取验证码按钮
        } else if (id == okBtn.getId()) {
            bindTel();
        }
    }

    private void bindTel() {
        tel = telEtx.getText().toString();
        String verifyCode = verificationCodeEtx.getText().toString();
        // The toast fires only when both fields are empty; if one is filled, checking goes on to
        // the flag and the validators below.
        if (tel.isEmpty() && verifyCode.isEmpty()) {
            UiUtil.showShortToast(this, "请输入手机号～");
            return;
        }
        if (!isVerifyCodeBtnClick) {
            UiUtil.showShortToast(this, "请先获取验证码～");
            return;
        }
        // && stops at the first failing check, so the code is validated only once the number
        // passes.
        if (UiUtil.validateTel(this, tel) && UiUtil.validateSmsCode(this, verifyCode)) {
            UserInfo userInfo = new UserInfo();
            UserDao userDao = UserDao.getInstance(this);
            // The account comes from UserDao.findPassword with the key "cur", not from any field
            // on this screen.
            userInfo.setUserAccount(userDao.findPassword("cur"));
            userInfo.setTelNum(tel);
            userInfo.setVerifyCode(verifyCode);
            userInfo.setToken(accessToken);
            mAccountManager.bindTel(userInfo, new UnionCallBack() {
                @Override
                public String onSuccess(Object o) {
                    UiUtil.showShortToastOnUiThread(BindTelActivity.this, "绑定手机号码成功");
                    // On success the screen closes itself; on failure it stays open and shows the
                    // server message.
                    finish();
                    return null;
                }

                @Override
                public void onFailure(String msg) {
                    UiUtil.showShortToastOnUiThread(BindTelActivity.this, msg);
                }
            });

        }
    }

    private void requestVerifyCode() {
        tel = telEtx.getText().toString();
        if (UiUtil.validateTel(this, tel)) {
            // The button is disabled and the timer started before the request goes out, so repeat
            // taps during the 60 seconds do nothing, whatever the server answers.
            getVerificationCodeBtn.setClickable(false);
            countDownTimer.start();
            isVerifyCodeBtnClick = true;
            UserInfo userInfo = new UserInfo();
            userInfo.setTelNum(tel);
            // Only the number is sent, tagged with the event name "bindPhone"; success needs no
            // action because the countdown is already running.
            mAccountManager.requestVerifyCode(userInfo, "bindPhone", new UnionCallBack() {
                @Override
                public String onSuccess(Object o) {
                    return null;
                }

                @Override
                public void onFailure(String msg) {
                    UiUtil.showShortToastOnUiThread(BindTelActivity.this, msg);
                }
            });
        }
    }

    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: with 45,300 ms left the label starts with 45.
            getVerificationCodeBtn.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            // After 60 seconds the button is clickable again, and bindTel still accepts the flag
            // set by the earlier request.
            getVerificationCodeBtn.setClickable(true);
            getVerificationCodeBtn.setText("重新发送");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks from updating the button after the screen is gone.
        countDownTimer.cancel();
    }
}
