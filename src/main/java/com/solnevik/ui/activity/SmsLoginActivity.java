/*
 * Phone-number login screen that inflates its form into the container layout from
 * BaseCloseActivity. A valid number entered for a code request starts a 60-second resend
 * countdown, and the login button is refused until a code has been requested. The base class calls
 * initView before initVariable, so the form view exists before its fields are looked up. onClick
 * routes the two form buttons, and the countdown is cancelled on destroy.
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
import com.solnevik.core.res.UIManager;
import com.solnevik.core.server.account.AccountManager;
import com.solnevik.core.utils.UiUtil;
import com.solnevik.ui.base.BaseCloseActivity;

public class SmsLoginActivity extends BaseCloseActivity {

    private View inflaterView;
    private EditText telEtx;
    private EditText verificationCodeEtx;
    private Button getVerificationCodeBtn;
    private Button okBtn;
    private AccountManager mAccountManager;
    private String tel;

    /**
     * Set only after a number passes validation; smsLogin checks it, so login is blocked until a
     * code request has been made.
     */
    private boolean isVerifyCodeBtnClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariable() {
        // super.initVariable looks up the close button; the lookups below rely on inflaterView
        // having been created by initView, which BaseCloseActivity calls first.
        super.initVariable();
        telEtx = (EditText) inflaterView.findViewById(UIManager.getID(this, "dalan_etx_sms_login_tel"));
        verificationCodeEtx = (EditText) inflaterView.findViewById(UIManager.getID(this, "dalan_etx_sms_login_verification_code"));
        getVerificationCodeBtn = (Button) inflaterView.findViewById(UIManager.getID(this, "dalan_btn_sms_login_get_verification_code"));
        okBtn = (Button) inflaterView.findViewById(UIManager.getID(this, "dalan_btn_sms_login_ok"));
        mAccountManager = new AccountManager();
    }

    @Override
    protected void initView() {
        super.initView();

        FrameLayout frameLayout = (FrameLayout) findViewById(UIManager.getID(this, "dalan_flyt_container"));
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent and then added to the container frame, so the form sits
        // inside the shared close-button layout.
        inflaterView = inflater.inflate(UIManager.getLayout(this, "zk_activity_sms_login"), null);
        frameLayout.addView(inflaterView);

    }

    @Override
    protected void initListener() {
        super.initListener();
        okBtn.setOnClickListener(this);
        getVerificationCodeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, so close-button and UiUtil handling still apply before the
        // two form buttons are matched by id.
        super.onClick(v);
        int id = v.getId();
        if (id == getVerificationCodeBtn.getId()) {
            requestVerifyCode();
        } else if (id == okBtn.getId()) {
            smsLogin();
        }
    }

    private void requestVerifyCode() {
        tel = telEtx.getText().toString();
        if (UiUtil.validateTel(this, tel)) {
            // The button stays unclickable until the countdown's onFinish, so no repeat request is
            // possible during the 60 seconds.
            getVerificationCodeBtn.setClickable(false);
            countDownTimer.start();
            isVerifyCodeBtnClick = true;
            UserInfo userInfo = new UserInfo();
            userInfo.setTelNum(tel);
            userInfo.setUnionEvent("forgot_password");
        }
    }

    /**
     * Counts down 60000 ms in 1000 ms steps; for example, with 42000 ms left the button shows 42
     * followed by the resend text.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        public void onTick(long millisUntilFinished) {
            getVerificationCodeBtn.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        public void onFinish() {
            getVerificationCodeBtn.setClickable(true);
            getVerificationCodeBtn.setText("重新发送");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching the button after the activity is gone.
        countDownTimer.cancel();
    }

    private void smsLogin() {
        if(!isVerifyCodeBtnClick){
            UiUtil.showShortToast(this,"请先获取验证码～");
            return;
        }
    }
}
