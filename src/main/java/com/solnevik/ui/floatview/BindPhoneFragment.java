/*
 * Binds a phone number to the logged-in account in two steps. Tapping the code button checks the
 * number, locks the button, starts a 60-second countdown and asks AccountManager for an SMS code
 * for the "bindPhone" purpose; a failure is shown as a toast and the button is reset through a
 * Handler. bindTel is not wired to any view here; the container activity's send button calls it.
 * It checks the inputs and sends the number, the code and the current access token. On success it
 * finishes the hosting activity and passes the number on to AccountActivity.
 */
package com.solnevik.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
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
import com.solnevik.ui.base.BaseFragment;

/** 绑定手机号*/
public class BindPhoneFragment extends BaseFragment{
    private View view;
    protected Context mContext;
    /**
     * Set once a valid number has requested a code and never cleared, so bindTel accepts later
     * attempts even if that request failed.
     */
    private boolean isVerifyCodeBtnClick = false;
    private TextView tv_user_name;
    private Button btn_code;
    private EditText etx_phone_number,etx_code;
    private AccountManager mAccountManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for resource lookups and toasts; bindTel also casts it to Activity to finish the
        // host.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored because initView looks up its child views in this view.
        view = inflater.inflate(UIManager.getLayout(mContext,"zk_fragment_bind_phone"), container, false);
        return view;
    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void initView() {
        tv_user_name = (TextView) view.findViewById(UIManager.getID(mContext,"zk_float_btn_account_bind_phone_user_name"));
        btn_code = (Button) view.findViewById(UIManager.getID(mContext,"zk_float_btn_account_bind_phone_get_code"));
        etx_phone_number = (EditText) view.findViewById(UIManager.getID(mContext,"zk_float_btn_account_bind_phone_number"));
        etx_code = (EditText) view.findViewById(UIManager.getID(mContext,"zk_float_btn_account_bind_phone_code"));

        // Caps input at 11 characters; whether the number is valid is still decided by
        // UiUtil.validateTel.
        etx_phone_number.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        initData();
    }

    private void initData() {
        mAccountManager = new AccountManager();

        tv_user_name.setText("您的账号：");
    }

    @Override
    protected void initListener() {
        btn_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });
    }

    private void requestVerifyCode() {
        final String tel = etx_phone_number.getText().toString();
        // If validation fails nothing changes: the button stays clickable and the flag stays
        // false.
        if (UiUtil.validateTel(mContext, tel)) {
            //正在获取验证码，按钮不可点击
            btn_code.setClickable(false);
            //开始倒计时
            countDownTimer.start();
            isVerifyCodeBtnClick = true;
            //获取验证码
            UserInfo userInfo = new UserInfo();
            userInfo.setTelNum(tel);
            mAccountManager.requestVerifyCode(userInfo, "bindPhone", new UnionCallBack() {
                @Override
                public String onSuccess(Object result) {
                    //获取验证码成功，什么都不做
                    return null;
                }

                @Override
                public void onFailure(String msg) {
                    UiUtil.showShortToastOnUiThread(mContext, msg);
                    // The reset goes through the Handler because this callback may not run on the
                    // main thread and resetGetSMSCode touches views.
                    handler.sendEmptyMessage(0);
                }
            });
        }
    }

    //在主线程重置获取验证码按钮
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            resetGetSMSCode();
            return false;
        }
    });

    private void resetGetSMSCode() {
        // Cancelling first stops pending ticks from overwriting the "resend" label.
        countDownTimer.cancel();
        btn_code.setClickable(true);
        btn_code.setText("重新发送");
    }

    //发送按钮时长监听器
    CountDownTimer countDownTimer = new CountDownTimer(60*1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btn_code.setText(millisUntilFinished/1000 + "秒后重发");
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
        // Stops ticks from writing into the button after the view is destroyed.
        countDownTimer.cancel();
    }

    //底部绑定操作按钮
    public void bindTel() {
        final String tel = etx_phone_number.getText().toString();
        String verifyCode = etx_code.getText().toString();
        if (tel.isEmpty() && verifyCode.isEmpty()){
            UiUtil.showShortToast(mContext, "请输入手机号～");
            return;
        }
        if (!isVerifyCodeBtnClick) {
            UiUtil.showShortToast(mContext, "请先获取验证码～");
            return;
        }
        if (UiUtil.validateTel(mContext, tel) &&
                UiUtil.validateSmsCode(mContext, verifyCode)) {
            UserInfo userInfo = new UserInfo();
            userInfo.setTelNum(tel);
            userInfo.setVerifyCode(verifyCode);
            // Needs a logged-in user, since the token comes from the current UserManager user
            // info.
            userInfo.setToken(UserManager.getInstance().getUserInfo().getAccess_token());
            mAccountManager.bindTel(userInfo, new UnionCallBack() {
                @Override
                public String onSuccess(Object result) {
                    UiUtil.showShortToastOnUiThread(mContext, "绑定手机号码成功");
                    ((Activity) mContext).finish();
                    AccountActivity.setBindPhoneData("绑定手机", tel);
                    return null;
                }

                @Override
                public void onFailure(String msg) {
                    UiUtil.showShortToastOnUiThread(mContext, msg);
                }
            });
        }
    }
}
