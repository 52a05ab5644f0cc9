/*
 * Shows the customer-service contact list and the SDK version. Parallel arrays of button labels,
 * row names, contact values read from PreferenceUtil and icon drawables are zipped into maps, one
 * per row, and shown through CSItemAdapter. When the "contact_online" preference is empty, the
 * online row is dropped by swapping in three-element arrays. The adapter renders each row and, on
 * a button tap, starts an intent chosen by the row's display name: a browser URL, a chat URI, the
 * dialer or a mail composer. Behaviour is keyed on the name strings, so names in name_item must
 * match those compared in getView.
 */
package com.solnevik.ui.floatview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnevik.core.UnionApplication;
import com.solnevik.core.common.bean.SdkInfo;
import com.solnevik.core.res.UIManager;
import com.solnevik.core.utils.LogUtil;
import com.solnevik.core.utils.PreferenceUtil;
import com.solnevik.core.utils.UiUtil;
import com.solnevik.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 客服中心
 */
public class CustomerServiceFragment extends BaseFragment{
    private View view;
    //声明fragment上下文对象
    protected Context mContext;
    private ListView listView;
    private CSItemAdapter adapter;
    private TextView tv_version;
    /**
     * The four arrays are parallel: index i of each describes one row, so edits must keep their
     * lengths and order aligned.
     */
    private String[] btn_item = {"联系客服","QQ交谈","拨打电话","发送邮件"};
    private String[] name_item = {"在线客服","客服QQ","客服热线","邮箱"};
    /**
     * Read once, at field initialization, through the application context, so preferences saved
     * later appear only in a newly built fragment.
     */
    private String[] number_item = {PreferenceUtil.getString(UnionApplication.getContext(),"contact_online"),
            PreferenceUtil.getString(UnionApplication.getContext(),"qq"),
            PreferenceUtil.getString(UnionApplication.getContext(),"tel"),
            PreferenceUtil.getString(UnionApplication.getContext(),"email")};
    /**
     * Filled in initData rather than here because UIManager needs mContext, which is set only in
     * onAttach.
     */
    private int[] image_item;
    /**
     * initData appends to this list without clearing it.
     */
    private List<Map<String, Object>> list = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(UIManager.getLayout(mContext,"zk_activity_customer_service"), container, false);
        return view;
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void initView() {
        listView = (ListView) view.findViewById(UIManager.getID(mContext,"zk_float_btn_cs_listview"));
        tv_version = (TextView) view.findViewById(UIManager.getID(mContext,"zk_float_btn_tv_version"));
        tv_version.setText("SDK 版本："+ SdkInfo.getInstance().getSdkVersion());
        initData();
    }

    private void initData(){
        image_item = new int[]{UIManager.getDrawable(mContext,"zk_float_btn_cs_online"),
                UIManager.getDrawable(mContext,"zk_float_btn_cs_qq"),
                UIManager.getDrawable(mContext,"zk_float_btn_cs_phone"),
                UIManager.getDrawable(mContext,"zk_float_btn_cs_e_mail")};

        // With an empty "contact_online" all four arrays are replaced together, giving three rows
        // (QQ, hotline, email); otherwise there are four rows starting with the online one.
        if (TextUtils.isEmpty(PreferenceUtil.getString(mContext,"contact_online"))) {
            image_item = new int[]{UIManager.getDrawable(mContext,"zk_float_btn_cs_qq"),
                    UIManager.getDrawable(mContext,"zk_float_btn_cs_phone"),
                    UIManager.getDrawable(mContext,"zk_float_btn_cs_e_mail")};
            btn_item = new String[]{"QQ交谈","拨打电话","发送邮件"};
            name_item = new String[] {"客服QQ", "客服热线", "邮箱"};
            number_item = new String[]{PreferenceUtil.getString(UnionApplication.getContext(), "qq"),
                    PreferenceUtil.getString(UnionApplication.getContext(), "tel"),
                    PreferenceUtil.getString(UnionApplication.getContext(), "email")};
        }

        // Bounded by name_item's length, so each other array must be at least as long.
        for (int i = 0; i < name_item.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("name", name_item[i]);
            item.put("number", number_item[i]);
            item.put("image", image_item[i]);
            item.put("btn",btn_item[i]);
            list.add(item);
        }
        adapter = new CSItemAdapter(mContext, list);
        listView.setFocusable(false);//禁止焦点 防止进入自动获得listview焦点
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
    }


    /**
     * An inner class, so its click handler can call the fragment's startActivity and read
     * number_item.
     */
    public class CSItemAdapter extends BaseAdapter {
        private Context mContext;
        private List<Map<String, Object>> list;

        public CSItemAdapter(Context context, List<Map<String, Object>> list) {
            mContext = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row map; getView reads the list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder{
            public ImageView icon;
            public TextView name;
            public TextView number;
            public Button btn;
            public TextView time;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Child views are looked up once per inflated row and stored as its tag; recycled rows
            // reuse them through getTag.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        UIManager.getLayout(mContext, "zk_lv_customer_service_item"), parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(UIManager.getID(mContext,"zk_float_btn_cs_item_name"));
                holder.number = (TextView) convertView.findViewById(UIManager.getID(mContext,"zk_float_btn_cs_item_number"));
                holder.time = (TextView) convertView.findViewById(UIManager.getID(mContext,"zk_float_btn_cs_item_time"));
                holder.icon = (ImageView) convertView.findViewById(UIManager.getID(mContext,"zk_float_btn_cs_item_icon"));
                holder.btn = (Button) convertView.findViewById(UIManager.getID(mContext,"zk_float_btn_cs_item_btn"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(list.get(position).get("name").toString());
            // The online row shows the "online_text" preference in place of its stored URL; the
            // URL is used only by the button.
            if (list.get(position).get("name").toString().equals("在线客服")){
                holder.number.setText(PreferenceUtil.getString(UnionApplication.getContext(),"online_text"));
            } else {
                holder.number.setText(list.get(position).get("number").toString());
            }
            holder.btn.setText(list.get(position).get("btn").toString());
            // The drawable id is stored boxed in the map; toString followed by Integer.valueOf
            // turns it back into the int resource id.
            holder.icon.setImageResource(Integer.valueOf(list.get(position).get("image").toString()));

            // Visibility is set on every branch because recycled rows keep whatever visibility
            // they were last given.
            if (list.get(position).get("name").toString().equals("客服QQ")) {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText("(优先推荐:请谨记QQ,提防受骗)");
            } else if (list.get(position).get("name").toString().equals("客服热线")){
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText("(" + PreferenceUtil.getString(UnionApplication.getContext(),"contact_time") + " 周一～周五)");
            } else {
                holder.time.setVisibility(View.GONE);
            }

            // A new listener is set on each bind, capturing the final position so the tap acts on
            // the row it was bound for.
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(position).get("name").toString().equals("在线客服")) {
                        String onParams = "?" + SdkInfo.getInstance().getOnlineParams();
                        // Index 0 is the online URL whenever this row exists, since the row
                        // appears only when initData kept the four-element arrays; e.g. params
                        // "a=1" give "<url>?a=1".
                        String url = number_item[0] + onParams;
                        LogUtil.e("url====" + url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else if (list.get(position).get("name").toString().equals("客服QQ")) {
                        // Any failure to start the chat intent, including no app to handle it, is
                        // reported with a toast.
                        try {
                            String qqUrl = "mqqwpa://im/chat?chat_type=crm&uin="+list.get(position).get("number").toString()+
                                    "&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            UiUtil.showShortToast(mContext, "请确认已安装QQ");
                        }
                    } else if (list.get(position).get("name").toString().equals("客服热线")) {
                        Uri uri = Uri.parse("tel:" + list.get(position).get("number").toString());
                        // ACTION_DIAL only pre-fills the dialer, so no call permission is
                        // involved; the call itself stays with the user.
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            UiUtil.showShortToast(mContext, "请确认已安装拨号应用");
                        }
                    }
                    else if (list.get(position).get("name").toString().equals("邮箱")) {
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                        // The address is read again from preferences under the same "email" key
                        // rather than taken from the row map.
                        String mailto = "mailto:" + PreferenceUtil.getString(UnionApplication.getContext(), "email");
                        sendIntent.setData(Uri.parse(mailto));
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                        try {
                            // Uses the fragment's startActivity, so the tap only works while the
                            // fragment is attached.
                            startActivity(sendIntent);
                        } catch (ActivityNotFoundException e) {
                            UiUtil.showShortToast(mContext, "请确认已安装邮件应用");
                        }
                    }
                }
            });
            return convertView;
        }

        // 判断微信是否安装了
        public boolean isWeixinAvilible(Context context) {
            final PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
            if (pinfo == null){
                return false;
            }
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
            return false;
        }
    }
}
