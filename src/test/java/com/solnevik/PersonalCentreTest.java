/*
 * Drives the personal centre, which is AccountActivity opened with type 个人中心, and the
 * CommonFragmentContainerActivity screens that it starts, against the local account server that
 * SdkTestCase sets up. Helpers open the centre and wait for it to load, read a row's status badge,
 * and click a row to capture the intent that it starts. Each test fills the started screen, then
 * checks that the badge on the centre, which stays open behind it, follows the server's new state.
 * Every test signs in first, so the centre has an access token to load the account with.
 */
package com.solnevik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnevik.core.server.account.AccountManager;
import com.solnevik.core.server.login.LoginResponse;
import com.solnevik.core.utils.PreferenceUtil;
import com.solnevik.ui.floatview.AccountActivity;
import com.solnevik.ui.floatview.CommonFragmentContainerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal centre, its bind / unbind / change password / real-name screens. */
public class PersonalCentreTest extends SdkTestCase {
    /**
     * Unbinding expects the masked form 138****2222, which ValidatorUtil.ellipsesTel builds from
     * the first three and the last four digits of this 11-digit number.
     */
    private static final String PHONE = "13800002222";

    /**
     * Each call builds a new activity and waits up to ten seconds for its scroll view to become
     * visible, which these tests take as the account data having loaded.
     */
    private AccountActivity centre() throws InterruptedException {
        AccountActivity centre = open(AccountActivity.class, new Intent().putExtra("type", "个人中心"));
        await(() -> view(centre, "zk_scrollView1").getVisibility() == View.VISIBLE);
        return centre;
    }

    /**
     * Idles the main looper first, so a list update posted from a request thread has reached the
     * adapter. It then asks the adapter for a fresh view of the row instead of reading a child on
     * screen; the id is looked up in the com.solnevik package.
     */
    private static String badge(AccountActivity centre, int row) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = view(centre, "zk_float_btn_account_listView");
        View item = list.getAdapter().getView(row, null, list);
        return ((TextView) item.findViewById(item.getResources().getIdentifier("zk_float_btn_account_item_bindPhone", "id", "com.solnevik"))).getText().toString();
    }

    /**
     * Performs the list's own item click and returns the next started intent, which also removes
     * it from the shadow's queue. A null result means that the row started no activity.
     */
    private static Intent pick(AccountActivity centre, int row) {
        ListView list = view(centre, "zk_float_btn_account_listView");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return shadowOf(centre).getNextStartedActivity();
    }

    private static CommonFragmentContainerActivity screen(Intent intent) {
        return open(CommonFragmentContainerActivity.class, intent);
    }

    @Test
    public void centreShowsTheAccountAndOpensItsScreens() throws Exception {
        signIn("player", "secret1");
        AccountActivity centre = centre();
        assertEquals("账号：player", ((TextView) view(centre, "zk_float_btn_account_user_name")).getText().toString());
        // Row 1 is the phone row and row 2 is the real-name row; a new account shows neither of
        // them as done.
        assertEquals("未绑定", badge(centre, 1));
        assertEquals("未认证", badge(centre, 2));

        // Row 0 opens the change-password screen and passes the account name to it in user_name.
        Intent reset = pick(centre, 0);
        assertEquals(CommonFragmentContainerActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals("修改密码", reset.getStringExtra("type"));
        assertEquals("player", reset.getStringExtra("user_name"));
        assertEquals("绑定手机", pick(centre, 1).getStringExtra("type"));
        assertEquals("实名认证", pick(centre, 2).getStringExtra("type"));

        // bindPhone talks to the server directly, so a new centre is opened to load the bound
        // state.
        bindPhone(PHONE);
        AccountActivity bound = centre();
        assertEquals("已绑定", badge(bound, 1));
        // Once the phone is bound, its row starts nothing and raises a dialog instead; confirming
        // the dialog starts the unbind screen with the bound phone in tel.
        assertEquals(null, pick(bound, 1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent unbind = shadowOf(bound).getNextStartedActivity();
        assertEquals("解绑手机", unbind.getStringExtra("type"));
        assertEquals(PHONE, unbind.getStringExtra("tel"));

        // The sa view finishes the centre, empties the stored token and sets the login-tab flag.
        view(bound, "zk_float_btn_account_sa").performClick();
        assertTrue(bound.isFinishing());
        assertEquals("", PreferenceUtil.getString(app, "access_token"));
        assertTrue(PreferenceUtil.getBoolean(app, "is_show_login_tab"));
    }

    @Test
    public void aFailedRefreshKeepsTheRows() throws Exception {
        signIn("player", "secret1");
        // Built through a controller rather than open(), so that the same activity can be paused
        // and resumed.
        ActivityController<AccountActivity> centre = Robolectric.buildActivity(AccountActivity.class,
                new Intent().putExtra("type", "个人中心")).setup();
        await(() -> view(centre.get(), "zk_scrollView1").getVisibility() == View.VISIBLE);
        // With the saved token replaced, the refresh on resume runs with a token the server never
        // issued, and the test expects that refresh to fail.
        PreferenceUtil.putString(app, "access_token", "expired");
        centre.pause().resume();
        // A failure that changes nothing gives no condition to poll for, so a fixed wait gives the
        // request thread time to answer before the rows are checked.
        Thread.sleep(300);
        assertEquals(3, ((ListView) view(centre.get(), "zk_float_btn_account_listView")).getAdapter().getCount());
        assertEquals("未绑定", badge(centre.get(), 1));
    }

    @Test
    public void bindAndUnbindPhoneThroughTheSendButton() throws Exception {
        signIn("player", "secret1");
        AccountActivity centre = centre();
        // A code exists only after get_code has asked the server to send one; code() then waits
        // for it to arrive.
        CommonFragmentContainerActivity bind = screen(pick(centre, 1));
        type(bind, "zk_float_btn_account_bind_phone_number", PHONE);
        click(bind, "zk_float_btn_account_bind_phone_get_code");
        type(bind, "zk_float_btn_account_bind_phone_code", code(PHONE));
        click(bind, "zk_float_btn_account_bind_phone_send");
        awaitToast("绑定手机号码成功");
        await(bind::isFinishing);
        // The centre is not reopened here, so its badge has to update on its own once the bind
        // screen finishes.
        await(() -> "已绑定".equals(badge(centre, 1)));

        // Built by hand with the same extras that the dialog path puts in the intent.
        CommonFragmentContainerActivity unbind = screen(new Intent().putExtra("type", "解绑手机")
                .putExtra("user_name", "player").putExtra("tel", PHONE));
        assertEquals("138****2222", ((EditText) view(unbind, "zk_float_btn_account_bind_phone_number")).getText().toString());
        click(unbind, "zk_float_btn_account_bind_phone_get_code");
        type(unbind, "zk_float_btn_account_bind_phone_code", code(PHONE));
        click(unbind, "zk_float_btn_account_bind_phone_send");
        awaitToast("解绑手机成功");
        await(() -> "未绑定".equals(badge(centre, 1)));
        // A newly opened centre reloads from the server, which proves the unbind was stored and
        // not just shown in the old list.
        assertEquals("未绑定", badge(centre(), 1));
    }

    @Test
    public void changePasswordRefusesTwoDifferentNewOnes() throws Exception {
        signIn("player", "secret1");
        AccountActivity centre = centre();
        CommonFragmentContainerActivity reset = screen(pick(centre, 0));
        type(reset, "zk_float_btn_account_reset_pass_old_pass", "secret1");
        type(reset, "zk_float_btn_account_reset_pass_new_pass", "newpass1");
        type(reset, "zk_float_btn_account_reset_pass_new_pass_two", "newpass2");
        // The change-password screen reuses the bind screen's send button id.
        click(reset, "zk_float_btn_account_bind_phone_send");
        assertEquals("输入的两次密码不一致", ShadowToast.getTextOfLatestToast());

        type(reset, "zk_float_btn_account_reset_pass_new_pass_two", "newpass1");
        click(reset, "zk_float_btn_account_bind_phone_send");
        awaitToast("修改密码成功");
        await(reset::isFinishing);
        // A fresh login with the new password proves that the server stored it.
        Answer<LoginResponse> login = new Answer<>();
        new AccountManager().login(app, user("player", "newpass1"), login);
        assertEquals("ok", login.await());
    }

    @Test
    public void realNameRefusesABadIdAndTheBadgeFollows() throws Exception {
        signIn("player", "secret1");
        AccountActivity centre = centre();
        CommonFragmentContainerActivity realName = screen(pick(centre, 2));
        type(realName, "zk_float_btn_account_real_name_name", "张三");
        // By ValidatorUtil.isIDCard, the first 17 digits weigh to a sum of 176, and 176 % 11 is 0,
        // which picks '1' from the check string. The number ending in 2 is therefore refused, and
        // the same number ending in 1 passes.
        type(realName, "zk_float_btn_account_real_name_number", "440304199001010012");
        click(realName, "zk_float_btn_account_bind_phone_send");
        assertEquals("身份证格式不正确", ShadowToast.getTextOfLatestToast());

        type(realName, "zk_float_btn_account_real_name_number", "440304199001010011");
        click(realName, "zk_float_btn_account_bind_phone_send");
        awaitToast("认证成功");
        // The open centre's real-name badge has to change without a reopen; the reopened centre
        // then checks that the server kept it.
        await(() -> "已认证".equals(badge(centre, 2)));
        assertEquals("已认证", badge(centre(), 2));
    }
}
