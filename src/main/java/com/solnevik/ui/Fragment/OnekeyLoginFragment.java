/*
 * Lets a returning user log in with a saved account in one tap. The account field starts with a
 * value read from UserDao, and the user can swap it through a popup list of stored accounts. login
 * sends that account with a fixed password through AccountManager and forwards the result to the
 * host activity's callback. On failure, the account is kept in userAccount and the host is
 * switched to its account-login tab. The popup and the isPopupWindowShow flag are created, toggled
 * and reset by chooseAccount, onItemClick and onHiddenChanged.
 */
package com.solnevik.ui.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnevik.core.common.bean.UserInfo;
import com.solnevik.core.db.UserDao;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.res.UIManager;
import com.solnevik.core.server.account.AccountManager;
import com.solnevik.core.server.login.LoginResponse;
import com.solnevik.core.utils.LogUtil;
import com.solnevik.ui.activity.ResetPasswordActivity;
import com.solnevik.ui.base.BaseFragment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 一键登录
 */
public class OnekeyLoginFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View view;
    private TextView resetPasswordTv;
    private ImageView chooseAccountIv;
    private TextView accountEtx;
    private Button enterGameBtn;
    private LinearLayout accountLlyt;
    private ListView accountLv;

    private PopupWindow popupWindow;
    /**
     * chooseAccount reads this flag to decide whether a tap opens the list or closes it.
     */
    private Boolean isPopupWindowShow = false;

    private UserDao userDao;
    /**
     * Reloaded each time the list opens; both the popup height and AccountAdapter read from it.
     */
    private List<UserInfo> userInfos;

    private AccountManager mAccountManager;
    private UnionCallBack<LoginResponse> mUnionCallBack ;
    private Context mContext;
    /**
     * Holds the account of the last failed one-tap login for the password screen; it is an empty
     * string until a login fails.
     */
    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    private String userAccount = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on mContext having been set in onAttach.
        view = inflater.inflate(UIManager.getLayout(mContext, "zk_fragment_one_key_login"), container, false);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    protected void initVariable() {
        resetPasswordTv = (TextView) view.findViewById(UIManager.getID(mContext, "dalan_tv_reset_password"));
        accountEtx = (TextView) view.findViewById(UIManager.getID(mContext, "dalan_tx_one_key_login_account"));
        chooseAccountIv = (ImageView) view.findViewById(UIManager.getID(mContext, "dalan_iv_choose_account"));
        enterGameBtn = (Button) view.findViewById(UIManager.getID(mContext, "dalan_btn_enter_game"));

        accountLlyt = (LinearLayout) view.findViewById(UIManager.getID(mContext,"dalan_llyt_one_key_login_account"));

        userDao = UserDao.getInstance(getActivity());
        mAccountManager = new AccountManager();
        // The cast requires the host to be a FragmentContainerActivity.
        mUnionCallBack = ((FragmentContainerActivity) getActivity()).getUnionCallBack();

    }

    @Override
    protected void initView() {
        // 显示最新的账号
        accountEtx.setText(userDao.findPassword("cur"));
        // The reset-password link is hidden, although its click handler is still registered in
        // initListener.
        resetPasswordTv.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        resetPasswordTv.setOnClickListener(this);

        accountLlyt.setOnClickListener(this);
        enterGameBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();

        if (id == resetPasswordTv.getId()) {
            startActivity(new Intent(getActivity(), ResetPasswordActivity.class));
        }else if (id == accountLlyt.getId()) {
            chooseAccount();
        }else if (id == enterGameBtn.getId()) {
            login();
        }
    }

    private void login() {

        final UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(accountEtx.getText().toString());
        userInfo.setPassword("★★★★★★");// 一键登录默认的密码为 6个（★）
        // A successful result is passed unchanged to the host's callback.
        mAccountManager.login(getActivity(), userInfo, new UnionCallBack<LoginResponse>() {
            @Override
            public String onSuccess(LoginResponse loginResponse) {
                mUnionCallBack.onSuccess(loginResponse);
                return null;
            }

            @Override
            public void onFailure(String msg) {
                // Here mContext is cast to the host activity type so it can be told to switch
                // tabs.
                final FragmentContainerActivity activity = (FragmentContainerActivity) mContext;
                // The account is stored before the tab switch so the next screen can read it
                // through getUserAccount.
                setUserAccount(userInfo.getUserAccount());// 登录失败后将账号传递给输入密码界面
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tab change reuses the activity's own click handling by passing it
                        // the login tab button.
                        activity.onClick(activity.getLoginTabRbtn()); // 切换到账号登陆界面
                    }
                });

                // The host's callback also receives the failure message; the tab switch has only
                // been posted at this point.
                mUnionCallBack.onFailure(msg);
            }
        });
    }

    private void chooseAccount() {
        // A second tap closes the open list and returns without reloading accounts.
        if (popupWindow != null && isPopupWindowShow) {

            isPopupWindowShow = false;
            popupWindow.dismiss();
            return;
        }else {
            // 关闭软键盘
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(accountLlyt.getWindowToken(), 0);
        }

        // Each opening reloads the list and builds a new PopupWindow and adapter.
        userInfos = userDao.findAllByTimeOrder();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(UIManager.getLayout(mContext,"zk_lv_account"), null);
        accountLv = (ListView) view.findViewById(UIManager.getID(mContext,"zk_lv_account"));
        accountLv.setVerticalScrollBarEnabled(false); // 不显示ListView 的滚动条
        accountLv.setAdapter(new AccountAdapter());
        accountLv.setOnItemClickListener(this);

        // Number of rows to show: with 2 accounts and a 100 px row, height is 100*2+2*2 = 204;
        // with 5 or more, times is 3.5 and height is 350+7 = 357, so a half row hints at
        // scrolling. With no accounts the height is 0.
        double times;
        if (userInfos.size() < 4){
            times = userInfos.size();
        }else {
            times = 3.5;
        }

        popupWindow = new PopupWindow(view,accountLlyt.getWidth(),(int)(accountLlyt.getHeight()*times+times*2));
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        int[] location = new int[2];
        accountLlyt.getLocationOnScreen(location);

        // Placed at the account row's screen x, with y one pixel above its bottom, so the list
        // overlaps the row by one pixel.
        popupWindow.showAtLocation(accountLlyt, Gravity.LEFT + Gravity.TOP, location[0], location[1] + accountLlyt.getHeight() - 1);
        isPopupWindowShow = true;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The account is read from the clicked row's text, not from userInfos.
        TextView itemTV = (TextView) view.findViewById(UIManager.getID(mContext,"dalan_tv_item"));

        accountEtx.setText(itemTV.getText());
        popupWindow.dismiss();
        isPopupWindowShow = false;
    }


    /**
     * Rows come from userInfos; getItem returns the account string and the item id is the
     * position.
     */
    private class AccountAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return userInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return userInfos.get(position).getUserAccount();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Each row is inflated from zk_tv_lv_account and given the selector background below.
            View view = inflater.inflate(UIManager.getLayout(mContext,"zk_tv_lv_account"), null);

            TextView itemTV = (TextView)view.findViewById(UIManager.getID(mContext,"dalan_tv_item"));
            itemTV.setText(userInfos.get(position).getUserAccount());

            view.setBackgroundResource(UIManager.getDrawable(mContext, "zk_selector_lv_item_account"));

            return view;
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden){
            // A hidden fragment closes its list and clears the flag, so the next tap opens it
            // again.
            if (popupWindow!=null && popupWindow.isShowing()){
                popupWindow.dismiss();
                isPopupWindowShow = false;
            }
        }
    }
    @Override
    public void onDestroyView() {
        LogUtil.d("onDestroyView");
        // Clears the support Fragment's private child manager by reflection; if the field is
        // missing or inaccessible the error is rethrown unchecked, and super.onDestroyView is not
        // reached.
        try {
            // 清空子 FragmentManager，避免其持有已销毁的 Activity
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        super.onDestroyView();
    }
}
