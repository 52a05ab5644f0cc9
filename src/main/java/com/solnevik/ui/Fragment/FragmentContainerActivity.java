/*
 * Shows one of several login-related screens (account login, registration, one-key login or
 * register, customer service) inside a single container, with a radio tab group choosing which one
 * is visible. The "FragmentType" intent extra picks the first screen, and onNewIntent can pick it
 * again later. switchFragment hides the current fragment and adds or shows the target, tracking it
 * in curFragment. Login results from the fragments pass through loginResponseUnionCallBack, which
 * forwards them to the SDK's inner login callback and closes the activity on success. initVariable
 * must run before initView and initListener because it finds the views and creates the fragments
 * both use.
 */
package com.solnevik.ui.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solnevik.core.UnionSDK;
import com.solnevik.core.common.bean.UserInfo;
import com.solnevik.core.db.UserDao;
import com.solnevik.core.interfaces.ExitCallBack;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.res.UIManager;
import com.solnevik.core.server.login.FastLoginResponse;
import com.solnevik.core.server.login.LoginResponse;
import com.solnevik.core.utils.LogUtil;
import com.solnevik.core.utils.PreferenceUtil;
import com.solnevik.ui.base.BaseFragment;
import com.solnevik.ui.base.BaseFragmentActivity;
import com.solnevik.ui.floatview.CustomerServiceFragment;

public class FragmentContainerActivity extends BaseFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {


    /**
     * Root content view; it is shown in onResume and made invisible in onPause, so the screen is
     * blank while the activity is paused.
     */
    private View content;
    private RadioGroup tabGroup;
    private RadioButton loginTabRbtn;

    private RadioButton registerTabRbtn;

    private RadioButton oneKeyloginTabRbtn;

    private RadioButton serviceTabRbtn;

    private FragmentManager fragmentManager;

    private UnionCallBack<LoginResponse> mUnionCallBack;

    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;
    private BaseFragment oneKeyRegisterFragment;
    private OnekeyLoginFragment onekeyLoginFragment;
    private CustomerServiceFragment serviceFragment;
    /**
     * The fragment now on screen, or null before the first switch; switchFragment compares against
     * it by identity to skip redundant transactions.
     */
    private Fragment curFragment;

    private UserInfo mUserInfo;

    public RadioButton getLoginTabRbtn() {
        return loginTabRbtn;
    }

    public RadioButton getServiceTabRbtn() {
        return serviceTabRbtn;
    }

    /**
     * Static flag shared by every instance of this activity; a successful login through
     * loginResponseUnionCallBack resets it to false.
     */
    public static boolean isOneKeyRegister = false;


    /**
     * Intent key for a serialized UserInfo; when the extra is absent, initVariable rebuilds the
     * user from UserDao instead.
     */
    public static final String USER_INFO = "user_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getLayout(this, "zk_activity_container_fragment"));
        initVariable();
        initView();
        initListener();
    }



    @Override
    protected void onResume() {
        super.onResume();
        content.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        content.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing, which opens the one-key tab.
        int fragmentType = intent.getIntExtra("FragmentType", 0);
        // One-shot preference: it is cleared at once and forces type 4 with the current account
        // prefilled. The login fragment's views may not exist yet, so setAccount only stores the
        // value and LoginFragment.initView applies it later.
        if (PreferenceUtil.getBoolean(this, "is_show_login_tab")) {
            PreferenceUtil.putBoolean(this, "is_show_login_tab", false);
            fragmentType = 4;
            String account = UserDao.getInstance(this).findPassword("cur");
            loginFragment.setAccount(account);
        }
        // Values 0–5 map to screens, with 0 choosing between one-key register and one-key login.
        // Any other value matches no case, so no tab is checked and no fragment is shown.
        switch (fragmentType) {
            case 0: { // 登录界面
                tabGroup.check(oneKeyloginTabRbtn.getId());
                // An empty stored password means there is no remembered login, so the one-key tab
                // opens the register form instead of the login form.
                if (mUserInfo.getPassword().isEmpty()) {
                    switchFragment(oneKeyRegisterFragment);
                } else {
                    switchFragment(onekeyLoginFragment);
                }
                break;
            }
            case 1: { // 登录界面
                tabGroup.check(oneKeyloginTabRbtn.getId());
                switchFragment(onekeyLoginFragment);
                break;
            }
            case 2: { // 一键注册界面
                tabGroup.check(oneKeyloginTabRbtn.getId());
                switchFragment(oneKeyRegisterFragment);
                break;
            }
            case 3: { // 注册界面
                tabGroup.check(registerTabRbtn.getId());
                switchFragment(registerFragment);
                break;
            }
            case 4: { // 登录界面
                tabGroup.check(loginTabRbtn.getId());
                switchFragment(loginFragment);
                break;
            }
            case 5: { // 客服界面
                tabGroup.check(serviceTabRbtn.getId());
                switchFragment(serviceFragment);
                break;
            }
        }
    }


    /**
     * Relabels the shared one-key tab, then swaps the visible fragment in one transaction;
     * fragments are only hidden, never removed, so their input survives tab switches.
     */
    private void switchFragment(Fragment fragment) {

        // Both one-key fragments sit under the same tab, so its label must follow whichever of the
        // two is being shown.
        if (fragment == onekeyLoginFragment) {
            oneKeyloginTabRbtn.setText(UIManager.getString(this, "dalan_one_key_login"));
        }else if (fragment == oneKeyRegisterFragment) {
            oneKeyloginTabRbtn.setText(UIManager.getString(this, "dalan_one_key_register"));
        }


        // isDestroyed() 从 API 17 起可用
        if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
            // Returning here leaves curFragment unchanged, although the tab label above has
            // already been updated.
            return;
        }
        if (curFragment != fragment) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (curFragment != null) {
                fragmentTransaction.hide(curFragment);
            }
            // The first time a fragment is shown it is added to the container with
            // commitAllowingStateLoss, so the add still goes through after state is saved; later
            // calls only show it and use a plain commit.
            if (!fragment.isAdded()) {
                fragmentTransaction.add(UIManager.getID(this, "dalan_flyt_fragment_container"), fragment).commitAllowingStateLoss();
            } else {
                fragmentTransaction.show(fragment).commit();
            }
            curFragment = fragment;
        }
    }



    @Override
    protected void initVariable() {
        // Takes the SDK's static inner login callback and casts it without a type check; all final
        // login results end up here.
        mUnionCallBack = (UnionCallBack<LoginResponse>) UnionSDK.sLoginInnerCallback;
        mUserInfo = (UserInfo) getIntent().getSerializableExtra(USER_INFO);
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
            UserDao userDao = UserDao.getInstance(getApplicationContext());
            // The UserDao entry under "cur" gives the current account name, and that name is then
            // used as the key to look up its password.
            String userAccount = userDao.findPassword("cur");
            if (!userAccount.isEmpty()) {
                mUserInfo.setUserAccount(userAccount);
                mUserInfo.setPassword(userDao.findPassword(userAccount));
            }
        }

        content = findViewById(android.R.id.content);

        tabGroup = (RadioGroup) findViewById(UIManager.getID(this, "dalan_group_tab"));
        loginTabRbtn = (RadioButton) findViewById(UIManager.getID(this, "dalan_rbtn_tab_login"));
        registerTabRbtn = (RadioButton) findViewById(UIManager.getID(this, "dalan_rbtn_tab_register"));
        oneKeyloginTabRbtn = (RadioButton) findViewById(UIManager.getID(this, "dalan_rbtn_tab_one_key_login"));
        serviceTabRbtn = (RadioButton) findViewById(UIManager.getID(this, "dalan_rbtn_tab_service"));




        // The "by_kefu" preference decides whether the customer-service tab appears; GONE removes
        // it from the tab layout entirely.
        if(!PreferenceUtil.getBoolean(getApplicationContext(), "by_kefu")){
            serviceTabRbtn.setVisibility(View.GONE);
        }else {
            serviceTabRbtn.setVisibility(View.VISIBLE);
        }
        
        iv_logo = (ImageView) findViewById(UIManager.getID(this, "iv_logo"));
        // INVISIBLE, unlike GONE, keeps the logo's space, so the layout does not shift when the
        // logo is off.
        if (!PreferenceUtil.getBoolean(getApplicationContext(), "logo")){
            iv_logo.setVisibility(View.INVISIBLE);
        }else {
            iv_logo.setVisibility(View.VISIBLE);
        }



        // Each fragment is created once per activity instance, and switchFragment relies on these
        // exact references to recognize which one is current.
        fragmentManager = getSupportFragmentManager();
        loginFragment = new LoginFragment();
        oneKeyRegisterFragment = new OneKeyRegisterFragment();
        registerFragment = new RegisterFragment();


        onekeyLoginFragment = new OnekeyLoginFragment();


        serviceFragment = new CustomerServiceFragment();
        // Written on every creation, so "is_remember_password" is true after this screen has been
        // opened.
        PreferenceUtil.putBoolean(getApplicationContext(), "is_remember_password", true);

    }

    @Override
    protected void initListener() {
        loginTabRbtn.setOnClickListener(this);
        registerTabRbtn.setOnClickListener(this);
        oneKeyloginTabRbtn.setOnClickListener(this);
        serviceTabRbtn.setOnClickListener(this);

        tabGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Also called directly by LoginFragment with the service tab button, so the group is
        // checked explicitly here rather than relying on a real tap.
        super.onClick(v);
        int id = v.getId();
        tabGroup.check(id);
        if (id == loginTabRbtn.getId()) {
            // 切换到登录界面时，把一键登录界面的账号填入输入框。
            switchFragment(loginFragment);
            // Carries the account typed in one-key login over to the login form, then clears it so
            // it is moved only once.
            if (!onekeyLoginFragment.getUserAccount().isEmpty()) {
                loginFragment.setAccount(onekeyLoginFragment.getUserAccount());
                onekeyLoginFragment.setUserAccount("");
            }
            
        } else if (id == registerTabRbtn.getId()) {
            switchFragment(registerFragment);
                
        } else if (id == oneKeyloginTabRbtn.getId()) {
            // Same rule as FragmentType 0: with no saved password, the one-key tab opens the
            // register form.
            if (mUserInfo.getPassword().isEmpty()) {
                switchFragment(oneKeyRegisterFragment);
            } else {
                switchFragment(onekeyLoginFragment);
            }
            
        } else if (id == serviceTabRbtn.getId()) {
            switchFragment(serviceFragment);
        }
    }



    private ImageView iv_logo;

    /**
     * Hands fragments the wrapper rather than mUnionCallBack, so that a successful login also
     * closes this activity.
     */
    public UnionCallBack<LoginResponse> getUnionCallBack() {
        return loginResponseUnionCallBack;
    }

    public UnionCallBack<FastLoginResponse> getFastLoginResponseUnionCallBack() {
        return mfastLoginResponseUnionCallBack;
    }

    private UnionCallBack<FastLoginResponse> mfastLoginResponseUnionCallBack;
    /**
     * Success is forwarded to mfastLoginResponseUnionCallBack and null is returned.
     */
    private UnionCallBack<FastLoginResponse> fastLoginResponseUnionCallBack = new UnionCallBack<FastLoginResponse>() {


        @Override
        public String onSuccess(FastLoginResponse fastLoginResponse) {
            mfastLoginResponseUnionCallBack.onSuccess(fastLoginResponse);
            return null;
        }

        @Override
        public void onFailure(String msg) {
            fastLoginResponseUnionCallBack.onFailure(msg);
        }
    };




    private UnionCallBack<LoginResponse> loginResponseUnionCallBack = new UnionCallBack<LoginResponse>() {

        @Override
        public String onSuccess(LoginResponse loginResponse) {
            // The SDK callback runs before finish(), so the result is delivered before the
            // activity closes; both branches below return null.
            mUnionCallBack.onSuccess(loginResponse);
            finish();
            if (isOneKeyRegister) {
                isOneKeyRegister = false;
                return null;
            }


            return null;

        }

        @Override
        public void onFailure(String msg) {
            mUnionCallBack.onFailure(msg);
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // 隐藏输入法
        InputMethodManager  imm  = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any tab change hides the soft keyboard, using the tab group's window token.
        imm.hideSoftInputFromWindow(group.getWindowToken(), 0);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d(this.getComponentName() + " onNewIntent");
        super.onNewIntent(intent);
        // A sentinel of -1 means an intent without the extra keeps whatever screen is current.
        int fragmentType = intent.getIntExtra("FragmentType", -1);
        if (fragmentType == -1) {
            return;
        }
        switch (fragmentType) {
            case 0: { // 登录界面
                tabGroup.check(oneKeyloginTabRbtn.getId());
                if (mUserInfo.getPassword().isEmpty()) {
                    switchFragment(oneKeyRegisterFragment);
                } else {
                    switchFragment(onekeyLoginFragment);
                }
                break;
            }
            case 1: { // 登录界面
                tabGroup.check(oneKeyloginTabRbtn.getId());
                switchFragment(onekeyLoginFragment);
                break;
            }
            case 2: { // 一键注册界面
                tabGroup.check(oneKeyloginTabRbtn.getId());
                switchFragment(oneKeyRegisterFragment);
                break;
            }
            case 3: { // 注册界面
                tabGroup.check(registerTabRbtn.getId());
                switchFragment(registerFragment);
                break;
            }
            case 4: { // 登录界面
                tabGroup.check(loginTabRbtn.getId());
                switchFragment(loginFragment);
                // Unlike initView, this case also fills in the "account" extra. Because setAccount
                // calls length() once the login view exists, a type-4 intent needs a non-null
                // account in that case.
                loginFragment.setAccount(intent.getStringExtra("account"));
                break;
            }
            case 5: { // 客服界面
                tabGroup.check(serviceTabRbtn.getId());
                switchFragment(serviceFragment);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        // Back is routed to the SDK's exit prompt. Choosing exit reports "onBackPressed" as a
        // login failure, finishes the activity and ends the process with System.exit(0); choosing
        // continue does nothing and the activity stays open.
        UnionSDK.getInstance().exit(this, new ExitCallBack() {
            @Override
            public void onExitGame() {
                if(null != mUnionCallBack){
                    mUnionCallBack.onFailure("onBackPressed");
                }
                finish();
                System.exit(0);
            }

            @Override
            public void onContinueGame() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtil.d("FragmentContainerActivity >>>>>>>>>>>>>>>>>>>>>>>onDestroy");
    }
}
