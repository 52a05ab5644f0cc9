/*
 * Shows the signed-in account screen: a user name and a list of rows for changing the password,
 * binding a phone and real-name verification, hidden until account data arrives. Each resume reads
 * the stored access token and asks UnionSDK for the account; on success, the rows are built on the
 * UI thread and the scroll view appears. Row taps open CommonFragmentContainerActivity with a
 * "type" extra and fields from the cached account, except that a bound phone opens an unbind
 * dialog instead. The public update methods at the end change the cached account and static flags,
 * then redraw the list, so they need a successful load first. The button logs out and finishes the
 * host activity.
 */
package com.solnevik.ui.floatview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnevik.core.UnionApplication;
import com.solnevik.core.UnionSDK;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.res.UIManager;
import com.solnevik.core.server.account.UserCenter;
import com.solnevik.core.utils.LogUtil;
import com.solnevik.core.utils.PreferenceUtil;
import com.solnevik.core.utils.UiUtil;
import com.solnevik.core.utils.ValidatorUtil;
import com.solnevik.core.view.MyListView;
import com.solnevik.ui.activity.WebActivity;
import com.solnevik.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCenterFragment extends BaseFragment {

    /**
     * Set in onAttach and cast to Activity for runOnUiThread and finish, so the host must be an
     * Activity.
     */
    protected Context mContext;
    private View view;
    private TextView tv_user;
    private ImageView iv_logo;
    private MyListView listView;
    private Button btn_account_sa;

    private ScrollView scrollView;
    // listView 数据
    private String[] name_item = {"修改密码", "绑定手机", "实名认证"};
    /**
     * Drawable ids filled in initData in the same order as name_item, so index i of both arrays
     * describes row i.
     */
    private int[] image_item;
    /**
     * Both flags are static, so every instance and the adapter share them; initData sets them from
     * the server, the update methods below change them, and getView reads them for each row's
     * status label.
     */
    private static boolean isBind = false;//是否绑定手机
    private static boolean isReal = false;//是否实名认证
    /**
     * Rows built by initData, each map holding a "name" string and an "image" drawable id.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Static and assigned only in initData; the update methods call notifyDataSetChanged on it, so
     * they need a successful load first or they hit a null reference.
     */
    private static AccountItemAdapter adapter;
    /**
     * Null until getUserInfo succeeds; click handlers and the update methods read and change this
     * one object.
     */
    private UserCenter muserCenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name through UIManager; the inflated view is kept for the
        // findViewById calls in initView.
        view = inflater.inflate(UIManager.getLayout(mContext, "zk_fragment_usercenter"), container, false);
        return view;
    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void initView() {
        listView = (MyListView) view.findViewById(UIManager.getID(mContext, "zk_float_btn_account_listView"));
        tv_user = (TextView) view.findViewById(UIManager.getID(mContext, "zk_float_btn_account_user_name"));
        btn_account_sa = (Button) view.findViewById(UIManager.getID(mContext, "zk_float_btn_account_sa"));
        iv_logo = (ImageView) view.findViewById(UIManager.getID(mContext, "zk_float_btn_account_user_image"));
        scrollView = (ScrollView) view.findViewById(UIManager.getID(mContext, "zk_scrollView1"));
        // Hidden until initData fills the list, so an empty name and list are never shown.
        scrollView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData appends three rows on every call. A new list keeps it at three rows after each
        // resume instead of letting it grow to 6, 9 and so on, while the shown adapter keeps its
        // rows until the new ones arrive.
        list = new ArrayList<Map<String, Object>>();
        getUserInfo();
    }

    /*获得用户信息*/
    private void getUserInfo() {
        // A missing or empty token means no request: the user is told to log in again and the host
        // activity closes.
        String token = PreferenceUtil.getString(UnionApplication.getContext(), "access_token");
        if (TextUtils.isEmpty(token)) {
            UiUtil.showShortToast(mContext, "请重新登录");
            LogUtil.e("please re login.");
            this.getActivity().finish();
            return;
        }
        // On failure the message shows and the screen keeps what it showed: nothing at first,
        // the last rows after a resume.
        UnionSDK.getInstance().getUserInfo(token, new UnionCallBack<UserCenter>() {
            @Override
            public void onFailure(String msg) {
                // Failure only shows a toast; the rows and name stay as they were.
                UiUtil.showShortToastOnUiThread(mContext, msg);
            }

            @Override
            public String onSuccess(final UserCenter userCenter) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cached before initData so click handlers and later updates work on the
                        // same account object.
                        muserCenter = userCenter;
                        initData(userCenter);
                    }
                });
                return null;
            }
        });
    }

    /*初始化数据*/
    private void initData(UserCenter userCenter) {
        // Order matters: zk_btn_reset_pass pairs with "修改密码" at index 0, and the other two ids
        // follow name_item the same way.
        image_item = new int[]{UIManager.getDrawable(mContext, "zk_btn_reset_pass"), UIManager.getDrawable(mContext, "zk_btn_bind_phone"), UIManager.getDrawable(mContext, "zk_btn_real_name")};
        tv_user.setText("账号：" + userCenter.getUsername());
        // Flags are set before the adapter is built, so the first getView already draws the right
        // status labels.
        isReal = userCenter.isIs_bind_identity();
        isBind = userCenter.isIs_bind_phone();
        // Appends to the current list; onResume's fresh list keeps this at three rows.
        for (int i = 0; i < name_item.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", name_item[i]);
            map.put("image", image_item[i]);
            list.add(map);
        }
        // A new adapter replaces the old one and the static field each load.
        adapter = new AccountItemAdapter(mContext, list);
        listView.setFocusable(false);
        listView.setAdapter(adapter);
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentContainer = new Intent(mContext, CommonFragmentContainerActivity.class);
                // The position indexes name_item, not list; this matches because rows are built in
                // name_item order, so tapping row 1 reads "绑定手机".
                if (name_item[position].equals("修改密码")) {
                    intentContainer.putExtra("type", "修改密码");
                    // muserCenter is set here because rows exist only after a successful load.
                    intentContainer.putExtra("user_name", muserCenter.getUsername());
                } else if (name_item[position].equals("绑定手机")) {
                    // A bound phone shows the masked number in a dialog and starts nothing.
                    if (isBind) {
                        showDialog("当前账号已绑定手机", "手机号: " + ValidatorUtil.ellipsesTel(muserCenter.getPhone()));
                        return;
                    } else {
                        intentContainer.putExtra("type", "绑定手机");
                    }
                } else if (name_item[position].equals("实名认证")) {
                    // The current real name and id card are passed so the container can show them.
                    intentContainer.putExtra("user_name", muserCenter.getUsername());
                    intentContainer.putExtra("real_name", muserCenter.getReal_name());
                    intentContainer.putExtra("id_card", muserCenter.getId_card());
                    intentContainer.putExtra("type", "实名认证");
                }
                mContext.startActivity(intentContainer);
            }
        });

        btn_account_sa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the isWebH5App preference a plain logout runs; with it,
                // WebActivity.logout runs right after the request and again when the request
                // succeeds. The activity finishes in both cases.
                if (!PreferenceUtil.getBoolean(getContext(), "isWebH5App")) {
                    UnionSDK.getInstance().logout(mContext);
                } else {
                    UnionSDK.getInstance().logout(mContext, new UnionCallBack() {
                        @Override
                        public void onFailure(String msg) {
                        }

                        @Override
                        public String onSuccess(Object t) {
                            WebActivity.logout();
                            return null;
                        }
                    });
                    WebActivity.logout();
                }
                ((Activity) mContext).finish();
                return;
            }
        });
    }

    /**
     * Keeps the list passed in by reference; rows change only through a new adapter, while
     * notifyDataSetChanged redraws status labels from the flags.
     */
    public class AccountItemAdapter extends BaseAdapter {
        private Context mActivity;
        private List<Map<String, Object>> list;

        public AccountItemAdapter(Context activity, List<Map<String, Object>> list) {
            this.mActivity = activity;
            this.list = list;
        }

        private class ViewHolder {
            public RelativeLayout layout;
            public ImageView icon;
            public ImageView image;
            public TextView name;
            public TextView bindPhone;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the row map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled view reuses the ViewHolder stored as its tag, so lookups run once per
            // inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(UIManager.getLayout(mActivity, "zk_lv_account_item"), parent, false);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(UIManager.getID(mActivity, "zk_float_btn_account_item_name"));
                viewHolder.bindPhone = (TextView) convertView.findViewById(UIManager.getID(mActivity, "zk_float_btn_account_item_bindPhone"));
                viewHolder.icon = (ImageView) convertView.findViewById(UIManager.getID(mActivity, "zk_float_btn_account_item_icon"));
                viewHolder.image = (ImageView) convertView.findViewById(UIManager.getID(mActivity, "zk_float_btn_account_item_image"));
                viewHolder.layout = (RelativeLayout) convertView.findViewById(UIManager.getID(mActivity, "zk_float_btn_account_item_layout"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // With three rows, row 0 gets the top shape, row 2 the bottom shape and row 1 the
            // middle one; a single row counts as top because this check comes first.
            if (position == 0) {
                viewHolder.layout.setBackgroundResource(UIManager.getDrawable(mActivity, "zk_account_button_top"));
            } else if (position == list.size() - 1) {
                viewHolder.layout.setBackgroundResource(UIManager.getDrawable(mActivity, "zk_account_button_bottm"));
            } else {
                viewHolder.layout.setBackgroundResource(UIManager.getDrawable(mActivity, "zk_list_item_click"));
            }
            // Every branch sets visibility because a recycled view may still show the label from
            // another row; "未绑定" and "未认证" show when the flags are false.
            if (list.get(position).get("name").toString().equals("绑定手机")) {
                viewHolder.bindPhone.setVisibility(View.VISIBLE);
                viewHolder.bindPhone.setText(isBind ? "已绑定" : "未绑定");
            } else if (list.get(position).get("name").toString().equals("修改密码")) {
                viewHolder.bindPhone.setVisibility(View.GONE);
            } else if (list.get(position).get("name").toString().equals("实名认证")) {
                viewHolder.bindPhone.setVisibility(View.VISIBLE);
                viewHolder.bindPhone.setText(isReal ? "已认证" : "未认证");
            } else {
                viewHolder.bindPhone.setVisibility(View.GONE);
            }
            viewHolder.name.setText(list.get(position).get("name").toString());
            // The image id is stored as an Integer, so it round-trips through toString and
            // Integer.valueOf.
            viewHolder.icon.setImageResource(Integer.valueOf(list.get(position).get("image").toString()));
            viewHolder.image.setImageResource(UIManager.getDrawable(mContext, "zk_arrow_icon"));

            return convertView;
        }
    }

    /*已绑定手机时弹出解绑提示框*/
    public void showDialog(String title, String msg) {
        // The positive button opens the container with type "解绑手机" plus the user name and current
        // phone; the negative one only closes the dialog.
        new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(title).setMessage(msg)
                .setPositiveButton("解绑手机号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intentContainer = new Intent(mContext, CommonFragmentContainerActivity.class);
                        intentContainer.putExtra("type", "解绑手机");
                        intentContainer.putExtra("user_name", muserCenter.getUsername());
                        intentContainer.putExtra("tel", muserCenter.getPhone());
                        mContext.startActivity(intentContainer);
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * A type ending in "解绑手机" clears isBind and any other type sets it; both store tel on the
     * cached account. For example, "解绑手机" makes the phone row read "未绑定" after the redraw.
     */
    public void setBindPhoneData(final String type, final String tel){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type.endsWith("解绑手机")){
                    isBind = false;
                    muserCenter.setPhone(tel);
                    adapter.notifyDataSetChanged();
                }else {
                    isBind = true;
                    muserCenter.setPhone(tel);
                    //更新页面信息
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    //重设密码后更新页面信息
    public void setNewPass(String  type) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The type argument is ignored; this only redraws the rows.
                adapter.notifyDataSetChanged();
            }
        });
    }
    //实名认证后更新页面信息
    public void setRealNameData(final String real_name, final String idCard){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The new name and id card are stored so the next tap on the real-name row passes
                // them; the row then reads "已认证".
                muserCenter.setReal_name(real_name);
                muserCenter.setId_card(idCard);
                isReal = true;
                adapter.notifyDataSetChanged();
            }
        });
    }

}
