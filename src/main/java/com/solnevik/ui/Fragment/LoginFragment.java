/*
 * Provides the account-and-password login form hosted by FragmentContainerActivity. initVariable
 * finds its views and takes the host's login callbacks, so it must run after onCreateView and only
 * works inside that activity. Tapping enter game first checks for a fixed debug entry that shows a
 * device and SDK info dialog; otherwise it validates the input and calls AccountManager.login. The
 * result is relayed to the host's wrapper callback. An account can be preset through setAccount
 * before the views exist, and initView then applies it.
 */
package com.solnevik.ui.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.solnevik.core.common.bean.DeviceInfo;
import com.solnevik.core.common.bean.SdkInfo;
import com.solnevik.core.common.bean.UserInfo;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.res.UIManager;
import com.solnevik.core.server.account.AccountManager;
import com.solnevik.core.server.login.FastLoginResponse;
import com.solnevik.core.server.login.LoginResponse;
import com.solnevik.core.utils.UiUtil;
import com.solnevik.ui.activity.ForgetPasswordActivity;
import com.solnevik.ui.base.BaseFragment;

public class LoginFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View view;

    private TextView forgetPasswordTv;

    private TextView forgetAccountTv;

    private Button enterGameBtn;

    private CheckBox passwordChk;

    private EditText accountEtx;

    private EditText passwordEtx;

    private String account;

    private String password;

    private AccountManager mAccountManager;

    private UnionCallBack<LoginResponse> unionCallBack;

    /**
     * Saved in onAttach and used for every resource lookup, since the layout and view IDs are
     * resolved by name through UIManager.
     */
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager inserts the returned view into the
        // container itself.
        view = inflater.inflate(UIManager.getLayout(mContext, "zk_fragment_login"), container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initVariable() {
        forgetAccountTv = (TextView) view.findViewById(UIManager.getID(mContext, "dalan_tv_forget_account"));
        forgetPasswordTv = (TextView) view.findViewById(UIManager.getID(mContext, "dalan_tv_forget_password"));
        enterGameBtn = (Button) view.findViewById(UIManager.getID(mContext, "dalan_btn_enter_game"));

        passwordChk = (CheckBox) view.findViewById(UIManager.getID(mContext, "dalan_chk_password"));

        accountEtx = (EditText) view.findViewById(UIManager.getID(mContext, "dalan_etx_login_account"));
        passwordEtx = (EditText) view.findViewById(UIManager.getID(mContext, "dalan_etx_login_password"));

        mAccountManager = new AccountManager();

        // Both casts assume the host is FragmentContainerActivity; any other host throws
        // ClassCastException.
        unionCallBack = ((FragmentContainerActivity)getActivity()).getUnionCallBack();
        mfastCallBack = ((FragmentContainerActivity)getActivity()).getFastLoginResponseUnionCallBack();
    }

    @Override
    protected void initView() {
        // Applies an account stored by setAccount before the views existed, and puts the cursor at
        // the end of the text.
        if (account != null) {
            accountEtx.setText(account);
            accountEtx.setSelection(account.length());
        }

    }

    @Override
    protected void initListener() {
        forgetAccountTv.setOnClickListener(this);
        forgetPasswordTv.setOnClickListener(this);
        enterGameBtn.setOnClickListener(this);
        passwordChk.setOnClickListener(this);

        passwordChk.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == forgetAccountTv.getId()) {
            FragmentContainerActivity activity = ((FragmentContainerActivity) getActivity());
            // Forgetting the account is handled by switching to the customer-service tab through
            // the host's onClick, so the tab check and the fragment swap happen exactly as for a
            // real tap.
            activity.onClick(activity.getServiceTabRbtn());
        } else if (id == forgetPasswordTv.getId()) {
            startActivity(new Intent(getActivity(), ForgetPasswordActivity.class));
        } else if (id == enterGameBtn.getId()) {
			// When the debug dialog is shown it consumes the tap, and no login request is sent.
			if (!showApkInfo()) {
				login();
			}
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == passwordChk.getId()) {
            // The checkbox toggles whether the password field shows plain text.
            UiUtil.setPasswordVisibility(isChecked, passwordEtx);
        }
    }



	private boolean showApkInfo() {
		// Reads both fields and also overwrites the account and password members, so the last
		// typed values persist after a failed attempt.
		account = accountEtx.getText().toString();
		password = passwordEtx.getText().toString();
		// Only the exact marker string in both fields opens the dialog, which lists the app id,
		// SDK version, app version code, OS version and IMEI.
		if (account.equals("######") && password.equals("######")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("AppId = " + SdkInfo.getInstance().getAppId() +
					"\nSdkVersion = " + SdkInfo.getInstance().getSdkVersion() +
					"\napplication_version = " + DeviceInfo.getInstance().getVersionCode() +
					"\nSystemVersion = " + DeviceInfo.getInstance().getSystemVersion() +
					"\nIMEI = " + DeviceInfo.getInstance().getIMEI());
			builder.setTitle("Debug info");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
			return true;
		}
		return false;
	}

    private void login() {
        account = accountEtx.getText().toString();
        password = passwordEtx.getText().toString();
        // If validateInput rejects the input, no request is made.
        if (UiUtil.validateInput(getActivity(), account, password)) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserAccount(account);
            userInfo.setPassword(password);
            // A fresh UserInfo is built from the typed values on every attempt. Both outcomes go
            // to the host wrapper, which on success also finishes the host activity.
            mAccountManager.login(getActivity(), userInfo, new UnionCallBack<LoginResponse>() {
                @Override
                public String onSuccess(LoginResponse loginResponse) {
                    unionCallBack.onSuccess(loginResponse);
                    return null;
                }

                @Override
                public void onFailure(String msg) {
                    unionCallBack.onFailure(msg);

                }
            });
        }
    }


    private UnionCallBack<FastLoginResponse> mfastCallBack;

    /**
     * Stores the account for initView and, once the views exist, also updates the field directly;
     * in that case the account must be non-null because its length sets the cursor position.
     */
    public void setAccount(String account) {
        this.account = account;
        if (accountEtx != null) {
            accountEtx.setText(account);
            accountEtx.setSelection(account.length());
        }
    }
}
