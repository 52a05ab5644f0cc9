/*
 * Registers an account the user types in, then logs straight in with it. register requires the
 * agreement box, trims both fields, validates them through UiUtil and registers through UnionSDK.
 * On success it passes the same UserInfo to AccountManager.login with the host activity's
 * callback. The show-password box toggles the password field, and the protocol link opens
 * ProtocolActivity.
 */
package com.solnevik.ui.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.solnevik.core.UnionSDK;
import com.solnevik.core.common.bean.UserInfo;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.res.UIManager;
import com.solnevik.core.server.account.AccountManager;
import com.solnevik.core.server.login.LoginResponse;
import com.solnevik.core.utils.UiUtil;
import com.solnevik.ui.activity.ProtocolActivity;
import com.solnevik.ui.base.BaseFragment;

/**
 * 注册
 */
public class RegisterFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private View view;
    private EditText accountEtx, passwordEtx;
    private CheckBox agreementChk;
    private Button registerBtn;
    private TextView agreementTv;

    // password CheckBox
    private CheckBox passwordChk;

    private AccountManager mAccountManager;
    private String account, password;
    private UnionCallBack<LoginResponse> mUnionCallBack ;
    /**
     * Set in onAttach; the layout and view ids are resolved with it.
     */
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(UIManager.getLayout(mContext, "zk_fragment_register"), container, false);
        return view;
    }


    @Override
    protected void initVariable() {
        // EditText
        accountEtx = (EditText) view.findViewById(UIManager.getID(mContext, "dalan_etx_register_account"));
        passwordEtx = (EditText) view.findViewById(UIManager.getID(mContext, "dalan_etx_register_password"));

        // CheckBox
        agreementChk = (CheckBox) view.findViewById(UIManager.getID(mContext, "dalan_chk_agreement"));

        // TextView
        agreementTv = (TextView) view.findViewById(UIManager.getID(mContext, "dalan_tv_protocol"));

        // Button
        registerBtn = (Button) view.findViewById(UIManager.getID(mContext, "dalan_btn_register"));

        // password CheckBox
        passwordChk = (CheckBox) view.findViewById(UIManager.getID(mContext, "dalan_chk_password"));

        mAccountManager = new AccountManager();
        // The cast requires the host to be a FragmentContainerActivity.
        mUnionCallBack = ((FragmentContainerActivity) getActivity()).getUnionCallBack();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        registerBtn.setOnClickListener(this);
        passwordChk.setOnCheckedChangeListener(this);
        agreementTv.setOnClickListener(this);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.getId() == passwordChk.getId()) {
            // Only the show-password box toggles the password field's visibility.
            UiUtil.setPasswordVisibility(isChecked, passwordEtx);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();

        if (id == registerBtn.getId()) {
            register();
        }else if (id == agreementTv.getId()) {
            UiUtil.startActivity(getActivity(), ProtocolActivity.class);
        }

    }

    private void register() {

        if (agreementChk.isChecked()) {

            // Both fields are trimmed, so input such as " abc " is sent as "abc".
            account = accountEtx.getText().toString().trim();
            password = passwordEtx.getText().toString().trim();

            if (UiUtil.validateInput(getActivity(),account, password)) {

                final UserInfo userInfo = new UserInfo();
                userInfo.setUserAccount(account);
                userInfo.setPassword(password);

                // Registration goes through the UnionSDK singleton; mAccountManager is used only
                // for the login that follows.
                UnionSDK.getInstance().regist(userInfo, new UnionCallBack() {
                    @Override
                    public String onSuccess(Object o) {
                        // The login result reaches the user only through the host's callback; this
                        // fragment shows nothing on success.
                        mAccountManager.login(mContext, userInfo, mUnionCallBack);
                        return null;
                    }

                    @Override
                    public void onFailure(final String msg) {
                        // The failure may arrive off the main thread, so the toast is posted to
                        // the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UiUtil.showLongToast(getActivity(), msg);
                            }
                        });
                    }
                });
            } else {
                // Shown whenever validateInput returns false, whatever the reason it rejected the
                // input.
                UiUtil.showLongToast(getActivity(), "请输入账号和密码");
            }
        }
    }


}
