/*
 * Checks the customer-service list built from the preferences, in both containers that host it.
 * Each row has a name, a number and a button, and the helpers read back the intent that button
 * starts from the activity's started-activity queue. With checkActivities on, intents that nothing
 * resolves are not started and a row-specific toast appears instead.
 */
package com.solnevik;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solnevik.core.utils.PreferenceUtil;
import com.solnevik.ui.Fragment.FragmentContainerActivity;
import com.solnevik.ui.floatview.CommonFragmentContainerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Customer service, in the login container's tab and in the personal centre's container. */
public class CustomerServiceTest extends SdkTestCase {

    /**
     * Builds the row fresh from the adapter with no convertView, so each call gives a new view
     * bound to that position.
     */
    private static View row(FragmentActivity activity, int position) {
        ListView listView = view(activity, "zk_float_btn_cs_listview");
        return listView.getAdapter().getView(position, null, listView);
    }

    private static String text(View row, String id) {
        // Resolves ids by name in the com.solnevik package, because rows come from the adapter
        // rather than the activity's view tree.
        return ((TextView) row.findViewById(row.getResources().getIdentifier(id, "id", "com.solnevik"))).getText().toString();
    }

    private static Intent press(FragmentActivity activity, int position) {
        View row = row(activity, position);
        ((Button) row.findViewById(row.getResources().getIdentifier("zk_float_btn_cs_item_btn", "id", "com.solnevik"))).performClick();
        // Null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsComeFromTheSettingsAndEachButtonStartsItsIntent() {
        FragmentContainerActivity activity = open(FragmentContainerActivity.class, new Intent().putExtra("FragmentType", 5));
        ListAdapter adapter = ((ListView) view(activity, "zk_float_btn_cs_listview")).getAdapter();
        // Four rows, in order: online, QQ, phone and mail, matching the positions pressed below.
        assertEquals(4, adapter.getCount());
        assertEquals("在线客服", text(row(activity, 0), "zk_float_btn_cs_item_name"));
        assertEquals("在线咨询", text(row(activity, 0), "zk_float_btn_cs_item_number"));
        assertEquals("4000000000", text(row(activity, 2), "zk_float_btn_cs_item_number"));
        assertEquals("SDK 版本：1.0.0", ((TextView) view(activity, "zk_float_btn_tv_version")).getText().toString());

        // The online row's URL carries the app id and SDK version as query parameters.
        assertEquals("https://service.example.com/chat?app_id=10001&sdk_version=1.0.0", press(activity, 0).getDataString());
        Intent dial = press(activity, 2);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        Intent mail = press(activity, 3);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:service@example.com", mail.getDataString());

        // From here unresolvable intents are not started, so each press yields null and a toast
        // specific to that row.
        shadowOf((android.app.Application) app).checkActivities(true);
        assertNull(press(activity, 1));
        assertEquals("请确认已安装QQ", ShadowToast.getTextOfLatestToast());
        assertNull(press(activity, 2));
        assertEquals("请确认已安装拨号应用", ShadowToast.getTextOfLatestToast());
        assertNull(press(activity, 3));
        assertEquals("请确认已安装邮件应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnOnlineAddressTheOnlineRowDropsOut() {
        // An empty contact_online removes the online row, so the others shift up: QQ becomes row 0
        // and phone row 1.
        PreferenceUtil.putString(app, "contact_online", "");
        CommonFragmentContainerActivity activity = open(CommonFragmentContainerActivity.class, new Intent().putExtra("type", "客服中心"));
        // This container hides that view on the customer-service screen.
        assertEquals(View.GONE, view(activity, "zk_float_btn_account_bind_phone_send").getVisibility());
        assertEquals(3, ((ListView) view(activity, "zk_float_btn_cs_listview")).getAdapter().getCount());
        assertEquals("客服QQ", text(row(activity, 0), "zk_float_btn_cs_item_name"));
        assertEquals(Intent.ACTION_DIAL, press(activity, 1).getAction());
    }
}
