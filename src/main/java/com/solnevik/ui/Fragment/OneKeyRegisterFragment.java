/*
 * Shows a server-generated account and password for one-tap sign-up and registers them either when
 * the user taps the button or by itself, based on a delay stored in preferences. getRegisterInfo
 * fetches the pair and fills the views on the UI thread. Depending on the stored autoRegistSec
 * value, it then calls register at once, starts a countdown that calls it later, or waits for the
 * user. register checks the agreement box and the input, registers through AccountManager, saves a
 * screenshot of the screen and logs in with the callback taken from the hosting
 * FragmentContainerActivity. The one countDownTimer field is shared by these paths and is
 * cancelled on refresh, on success, on hide and on view teardown.
 */
package com.solnevik.ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solnevik.core.UnionApplication;
import com.solnevik.core.common.bean.UserInfo;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.res.UIManager;
import com.solnevik.core.server.account.AccountManager;
import com.solnevik.core.server.login.LoginResponse;
import com.solnevik.core.utils.FileUtils;
import com.solnevik.core.utils.LogUtil;
import com.solnevik.core.utils.PreferenceUtil;
import com.solnevik.core.utils.TimeUtil;
import com.solnevik.core.utils.UiUtil;
import com.solnevik.ui.activity.ProtocolActivity;
import com.solnevik.ui.base.BaseFragment;

/**
 * 一键注册
 */
public class OneKeyRegisterFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View view;
    private TextView accountEtx;
    private EditText passwordEtx;
    private CheckBox agreementChk, passwordChk;
    private TextView agreementTv;
    private TextView registerInstructionTv;
    private Button registerBtn;
    private ImageButton accountFreshImgBtn, passwordClearImgBtn;
    private AccountManager mAccountManager;
    private String account, password;
    /**
     * Supplied by the host activity and passed to AccountManager.login after registration
     * succeeds; this fragment never calls it itself.
     */
    private UnionCallBack<LoginResponse> unionCallBack;
    /**
     * Holds at most one pending auto-registration; it stays null when the stored delay is 0, 99 or
     * negative.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set in onAttach; onCreateView and every UIManager lookup need it, and getRegisterInfo casts
     * it to Activity.
     */
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is resolved by name through UIManager, so it relies on mContext already being
        // set by onAttach.
        view = inflater.inflate(UIManager.getLayout(mContext,"zk_fragment_one_key_register"), container, false);
        return view;
    }


    @Override
    protected void initVariable() {
        // 账号、密码
        accountEtx = (TextView) view.findViewById(UIManager.getID(mContext, "dalan_tx_one_key_register_account"));
        passwordEtx = (EditText) view.findViewById(UIManager.getID(mContext, "dalan_etx_one_key_register_password"));

        // CheckBox
        agreementChk = (CheckBox) view.findViewById(UIManager.getID(mContext, "dalan_chk_agreement"));

        // TextView
        agreementTv = (TextView) view.findViewById(UIManager.getID(mContext, "dalan_tv_protocol"));
        registerInstructionTv =(TextView) view.findViewById(UIManager.getID(mContext, "dalan_tv_register_instruction"));

        // Button
        registerBtn = (Button) view.findViewById(UIManager.getID(mContext, "dalan_btn_at_once_register"));

        // ImageButton
        accountFreshImgBtn = (ImageButton) view.findViewById(UIManager.getID(mContext, "dalan_imgBtn_account_fresh"));
        passwordClearImgBtn = (ImageButton) view.findViewById(UIManager.getID(mContext, "dalan_imgBtn_password_clear"));

        // password CheckBox
        passwordChk = (CheckBox) view.findViewById(UIManager.getID(mContext, "dalan_chk_password"));

        mAccountManager = new AccountManager();
        // The cast requires the host to be a FragmentContainerActivity; any other host throws
        // ClassCastException here.
        unionCallBack = ((FragmentContainerActivity) getActivity()).getUnionCallBack();
    }

    @Override
    protected void initView() {
        // While a generated password is shown, the show-password box stays hidden; clearPassword
        // brings it back.
        passwordChk.setVisibility(View.GONE);
        // The fetch writes into the views found in initVariable, so those fields must already be
        // set.
        getRegisterInfo();
    }

    @Override
    protected void initListener() {
        accountFreshImgBtn.setOnClickListener(this);
        passwordClearImgBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        // clearPassword and freshAccount check this box in code; the listener reacts only when
        // that actually changes its state.
        passwordChk.setOnCheckedChangeListener(this);
        agreementTv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // BaseFragment gets each click first; the branches below then match the id against the
        // views found in initVariable.
        super.onClick(v);

        int id = v.getId();

        if (id == accountFreshImgBtn.getId()) {
            freshAccount();
        }else if (id == passwordClearImgBtn.getId()) {
            clearPassword();
        }else if (id == registerBtn.getId()) {
            register();
        }else if (id == agreementTv.getId()) {
            UiUtil.startActivity(getActivity(), ProtocolActivity.class);
        }
    }

    /**
     * 清除密码输入框中的内容
     */
    private void clearPassword() {
        // This undoes freshAccount, which turns touch focus off, so the user can type their own
        // password again.
        passwordEtx.setFocusableInTouchMode(true);
        passwordEtx.setText("");
        passwordEtx.setHint(UIManager.getString(mContext, "dalan_password_instruction"));
        passwordEtx.setFocusableInTouchMode(true);
        passwordEtx.setCursorVisible(true);
        passwordEtx.setSelection(0);
        // The clear button is swapped for a checked show-password box, so the password the user
        // types stays readable.
        passwordClearImgBtn.setVisibility(View.GONE);
        passwordChk.setVisibility(View.VISIBLE);
        passwordChk.setChecked(true);
    }

    /**
     * 重新获取账号密码
     */
    private void freshAccount() {
        // The countdown of the account being replaced stops; the new account starts its own.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        passwordChk.setChecked(true);
        // After a refresh, the generated password cannot be edited until the user clears it.
        passwordEtx.setFocusableInTouchMode(false);
        passwordEtx.setCursorVisible(false);
        getRegisterInfo();
    }



    /**
     * 获取账号密码
     */
    private void getRegisterInfo() {
        // The result may arrive off the main thread, so every view is touched only inside
        // runOnUiThread.
        mAccountManager.getRegisterInfo(new UnionCallBack<UserInfo>() {
            @Override
            public String onSuccess(final UserInfo userInfo) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        accountEtx.setText(userInfo.getUserAccount()); // 账号
                        passwordEtx.setText(userInfo.getPassword()); // 密码
                        registerInstructionTv.setVisibility(View.VISIBLE);
                        passwordClearImgBtn.setVisibility(View.VISIBLE);
                        passwordChk.setVisibility(View.GONE);

                        // 0：立即自动注册；99：不自动注册；其余正数：倒计时后自动注册
                        int registerSec = PreferenceUtil.getInt(UnionApplication.getContext(),"autoRegistSec");
                        // Trace: 0 calls register right away; 5 starts a 5000 ms timer with 1000
                        // ms ticks that do nothing, and onFinish registers; 99 or a negative value
                        // starts nothing and the user must tap the button.
                        if (registerSec == 0){
                            register();
                        }else if ((registerSec > 0) && (registerSec != 99)){
                            // registerSec*1000 is computed in int arithmetic before it is widened
                            // to the long the timer takes.
                            countDownTimer = new CountDownTimer(registerSec*1000, 1000L) {
                                @Override
                                public void onTick(long millisUntilFinished) { }

                                @Override
                                public void onFinish() {
                                   register();
                                }
                            }.start();
                        }
                    }
                });
                // Nothing in this method reads the returned value.
                return null;
            }

            @Override
            public void onFailure(final String msg) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiUtil.showShortToast(mContext, msg);
                    }
                });
            }
        });
    }


    /**
     * 注册
     */
    private void register() {
        // This check also applies to the automatic calls, so with the box unticked a zero delay or
        // a finished countdown shows the toast and sends nothing.
        if(agreementChk.isChecked()) {
            // Both values are taken exactly as displayed, without trimming, unlike
            // RegisterFragment.
            account = accountEtx.getText().toString();
            password = passwordEtx.getText().toString();

            // When UiUtil.validateInput returns false, no request is made and no message is shown
            // here.
            if (UiUtil.validateInput(getActivity(),account, password)) {

                final UserInfo userInfo = new UserInfo();
                userInfo.setUserAccount(account);
                userInfo.setPassword(password);

                // The callback is raw, and its success payload is ignored; only the local userInfo
                // is reused for login.
                mAccountManager.register(userInfo, new UnionCallBack() {
                    @Override
                    public String onSuccess(Object o) {
                        // The screenshot is posted to the UI thread because it reads the view's
                        // drawing cache; login starts right away without waiting for it.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                saveBitmap(); // 保存注册成功图片
                            }
                        });
                        // The login result goes straight to the host's callback, not back to this
                        // fragment.
                        mAccountManager.login(mContext, userInfo, unionCallBack);

                        // Cancelling here means a countdown still running after a manual
                        // registration cannot register again.
                        if (countDownTimer!=null){
                            countDownTimer.cancel(); // 关闭Timer
                        }
                        return null;
                    }

                    @Override
                    public void onFailure(String msg) {
                        // This helper posts the toast to the UI thread itself, so no runOnUiThread
                        // wrapper is needed.
                        UiUtil.showShortToastOnUiThread(mContext, msg);
                    }
                });
            }
        }else {
            UiUtil.showShortToast(mContext,"必须同意用户协议哦～");
        }
    }

    /**
     * 保存注册成功截图
     */
    private void saveBitmap() {
        // The whole fragment root is captured, including the account and password currently shown.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // The bitmap is copied out of the drawing cache before it is saved.
        final Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        // The file name is the fixed prefix followed by TimeUtil.unixTimeString(); either outcome
        // is reported by a long toast.
        boolean saveSuccess = FileUtils.saveBitmap("oneKeyRegisterAccount_"+TimeUtil.unixTimeString(), bitmap);
        if(saveSuccess){
            UiUtil.showLongToast(getActivity(),"保存截图成功!!!");
        }else{
            UiUtil.showLongToast(getActivity(),"保存截图失败!!!");
        }
    }


    // 显示密码
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogUtil.d("buttonView.getId() = " + buttonView.getId() + isChecked);

        // Only the show-password box is handled; other buttons that reach this listener are
        // ignored.
        if (buttonView.getId() == passwordChk.getId()) {
            UiUtil.setPasswordVisibility(isChecked, passwordEtx);
        }

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding cancels a pending auto-registration; showing the fragment again does not restart
        // it, and only getRegisterInfo creates a new timer.
        if (hidden && countDownTimer != null){
            countDownTimer.cancel(); // 关闭Timer
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A closed screen registers nothing by itself.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
