/*
 * Unbinds the phone number from the account. It shows the account name and a masked form of the
 * bound number, both taken from the host activity's intent. It requests an SMS code for that
 * number, and unBindTel submits the number, the code and the signed-in user's access token through
 * AccountManager.unBindTel. A 60-second CountDownTimer locks the send button after each request;
 * it is cancelled when the request fails or the view is destroyed. isVerifyCodeBtnClick links the
 * two steps: unBindTel refuses to submit until a code has been requested in this fragment.
 */
package com.solnevik.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solnevik.core.common.bean.UserInfo;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.res.UIManager;
import com.solnevik.core.server.account.AccountManager;
import com.solnevik.core.usercenter.UserManager;
import com.solnevik.core.utils.UiUtil;
import com.solnevik.core.utils.ValidatorUtil;
import com.solnevik.ui.base.BaseFragment;

public class UnBindPhoneFragment extends BaseFragment {
    protected Context mContext;
    private View view;
    private TextView tv_user_name;
    private EditText etx_phone_number, etx_code;
    private Button btn_code;
    private AccountManager mAccountManager;
    /**
     * Set before the code request goes out and never cleared, so a failed request still counts as
     * having asked for a code.
     */
    private boolean isVerifyCodeBtnClick = false;
    //缓存用户的账号和手机号
    private String user_name, phone;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(UIManager.getLayout(mContext, "zk_fragment_unbind_phone"), container, false);
        return view;

    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void initView() {
        tv_user_name = (TextView) view.findViewById(UIManager.getID(mContext, "zk_float_btn_account_bind_phone_user_name"));
        btn_code = (Button) view.findViewById(UIManager.getID(mContext,"zk_float_btn_account_bind_phone_get_code"));
        etx_phone_number = (EditText) view.findViewById(UIManager.getID(mContext,
                "zk_float_btn_account_bind_phone_number"));
        etx_code = (EditText) view.findViewById(UIManager.getID(mContext,
                "zk_float_btn_account_bind_phone_code"));
        initData();
    }

    private void initData() {
        mAccountManager = new AccountManager();
        Intent intent = ((Activity)mContext).getIntent();
        user_name = intent.getStringExtra("user_name");
        phone = intent.getStringExtra("tel");
        tv_user_name.setText(String.format("您的账号：%s",user_name));
        // The field shows only the masked number from ellipsesTel and is made non-focusable so it
        // cannot be edited. All requests use the raw phone field instead.
        etx_phone_number.setText(ValidatorUtil.ellipsesTel(phone));
        etx_phone_number.setFocusable(false);
    }

    @Override
    protected void initListener() {
        btn_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestVerifyCode();
            }
        });

    }

    private void requestVerifyCode() {
        // validateTel checks the unmasked number from the intent. If it fails, nothing else
        // happens and the button stays usable.
        if (!UiUtil.validateTel(mContext, phone)) {
            return;
        }
        // The button is disabled and the countdown started before the request is sent, so repeated
        // taps cannot send more requests while the timer runs.
        btn_code.setClickable(false);
        countDownTimer.start();
        isVerifyCodeBtnClick = true;
        //请求获取短信验证码
        UserInfo userInfo = new UserInfo();
        userInfo.setTelNum(phone);
        userInfo.setUnionEvent("phone_unbunding");
        mAccountManager.requestVerifyCode(userInfo, "unbindPhone",new UnionCallBack() {
            @Override
            public String onSuccess(Object o) {
                return null;
            }

            @Override
            public void onFailure(String msg) {
                // The reset is posted with runOnUiThread because it changes the button and cancels
                // the timer.
                UiUtil.showShortToastOnUiThread(mContext, msg);
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetGetSMSCode();
                    }
                });
            }
        });
    }

    private void resetGetSMSCode(){
        // Cancelling stops both onTick and onFinish, so the button is re-enabled and relabelled
        // here by hand.
        countDownTimer.cancel();
        btn_code.setClickable(true);
        btn_code.setText("重新发送");
    }

    /**
     * Created along with the fragment, but it reads btn_code on every tick, so it only works once
     * initView has bound the button. It ticks every 1000 ms for 60000 ms. onTick divides by 1000
     * with integer division, so 59400 ms left shows as 59.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            btn_code.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            btn_code.setClickable(true);
            btn_code.setText("重新发送");
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending ticks so the timer does not write to the button after the view is gone.
        countDownTimer.cancel();
    }


    public void unBindTel(){
        String verifyCode = etx_code.getText().toString();
        // Only blocks when the number and the code are both empty; a single empty value passes
        // here and is left to the validators below.
        if(phone.isEmpty() && verifyCode.isEmpty()){
            UiUtil.showShortToast(mContext,"请输入手机号～");
            return;
        }
        if(!isVerifyCodeBtnClick){
            UiUtil.showShortToast(mContext,"请先获取验证码～");
            return;
        }
        if(!UiUtil.validateTel(mContext,phone)
                || !UiUtil.validateSmsCode(mContext, verifyCode)){
            return;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.setTelNum(phone);
        userInfo.setVerifyCode(verifyCode);
        // The token comes from UserManager's current user info, not from preferences as in the
        // password and real-name screens.
        userInfo.setToken(UserManager.getInstance().getUserInfo().getAccess_token());
        mAccountManager.unBindTel(userInfo, new UnionCallBack() {
            @Override
            public String onSuccess(Object o) {
                UiUtil.showShortToastOnUiThread(mContext,"解绑手机成功");
                ((Activity)mContext).finish();
                // After the host activity is finished, a fixed label and an empty number are
                // passed to AccountActivity.setBindPhoneData.
                AccountActivity.setBindPhoneData("解绑手机","");
                return null;
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.showShortToastOnUiThread(mContext,msg);
            }
        });

    }
}
