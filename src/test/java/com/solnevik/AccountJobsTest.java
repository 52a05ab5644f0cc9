/*
 * Drives the account screens from a game's login call. Each test seeds accounts with signIn, opens
 * the login container with login(game()), and works its views by resource name. It then waits on
 * the shared results list, whose entries read "login <account>" or "failure <message>". Assertions
 * check the stored current account, the saved access_token and whether the container finished. The
 * one-key register test also advances the main looper's clock to drive autoRegistSec, so the order
 * of its idles and clicks decides what each check sees.
 */
package com.solnevik;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnevik.core.UnionSDK;
import com.solnevik.core.db.UserDao;
import com.solnevik.core.res.UIManager;
import com.solnevik.core.server.account.AccountManager;
import com.solnevik.core.utils.PreferenceUtil;
import com.solnevik.ui.Fragment.FragmentContainerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password login, register, one-key register, one-key login: from UnionSDK.login on. */
public class AccountJobsTest extends SdkTestCase {

    /**
     * Reads a view's current text by resource name; it works for EditText too, since EditText
     * extends TextView.
     */
    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * Gives background work 300 ms and then runs every queued main-looper task, so a negative
     * check such as results.isEmpty() is made only after any pending callback has had its chance
     * to post.
     */
    private void quiet() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passwordLoginReachesTheGameAndClosesTheScreens() throws Exception {
        // Seeds alice with secret1 so the password login below has credentials that match.
        signIn("alice", "secret1");
        FragmentContainerActivity screens = login(game());
        passwordLogin(screens, "alice", "secret1");
        await(() -> !results.isEmpty());
        // Exactly one entry shows the game's callback ran once, carrying the account name.
        assertEquals("[login alice]", results.toString());
        // The container may finish only after the callback arrives, so it is awaited separately.
        await(screens::isFinishing);
        // Under the key "cur", findPassword yields the current account's name, here alice.
        assertEquals("alice", UserDao.getInstance(app).findPassword("cur"));
        assertFalse(PreferenceUtil.getString(app, "access_token").isEmpty());
    }

    @Test
    public void wrongOrEmptyPasswordKeepsTheScreen() throws Exception {
        signIn("alice", "secret1");
        FragmentContainerActivity screens = login(game());
        // Selects the password tab, because the container may open on another screen.
        click(screens, "dalan_rbtn_tab_login");
        type(screens, "dalan_etx_login_account", "alice");
        click(screens, "dalan_btn_enter_game");
        // With the password field left empty, the toast appears at once and no request goes out,
        // which quiet() followed by the empty results confirms.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        quiet();
        assertTrue(results.isEmpty());

        type(screens, "dalan_etx_login_password", "secret2");
        click(screens, "dalan_btn_enter_game");
        await(() -> !results.isEmpty());
        // A wrong password reaches the server, and the game gets a failure carrying the server's
        // message while the container stays open for another try.
        assertEquals("[failure 账号或密码错误]", results.toString());
        assertFalse(screens.isFinishing());
    }

    @Test
    public void registerThenLoggedIn() throws Exception {
        // The existing account "taken" makes the first registration fail with the
        // duplicate-account toast.
        signIn("taken", "secret1");
        FragmentContainerActivity screens = login(game());
        click(screens, "dalan_rbtn_tab_register");
        type(screens, "dalan_etx_register_account", "taken");
        type(screens, "dalan_etx_register_password", "secret1");
        click(screens, "dalan_btn_register");
        awaitToast("账号已存在");

        ((CheckBox) view(screens, "dalan_chk_agreement")).setChecked(false);
        // With the agreement unchecked, registering does nothing; the padded " bob " is later
        // logged in as "bob", so the account is trimmed.
        type(screens, "dalan_etx_register_account", " bob ");
        click(screens, "dalan_btn_register");
        quiet();
        assertTrue(results.isEmpty());

        ((CheckBox) view(screens, "dalan_chk_agreement")).setChecked(true);
        // Re-checking the agreement and clicking again registers bob and logs him straight in.
        click(screens, "dalan_btn_register");
        await(() -> !results.isEmpty());
        assertEquals("[login bob]", results.toString());
        await(screens::isFinishing);
    }

    @Test
    public void oneKeyRegisterShowsAnAccountAndRegistersIt() throws Exception {
        // The container that a game's login opens here shows one-key register, which fills in a
        // generated account and password asynchronously, hence the wait.
        FragmentContainerActivity screens = login(game());
        await(() -> !text(screens, "dalan_tx_one_key_register_account").isEmpty());
        String first = text(screens, "dalan_tx_one_key_register_account");
        // Generated accounts carry the zk prefix; the account is passed as the message so a
        // failure shows what was produced.
        assertTrue(first, first.startsWith("zk"));
        assertFalse(text(screens, "dalan_etx_one_key_register_password").isEmpty());

        // The refresh button replaces the generated account with a different one.
        click(screens, "dalan_imgBtn_account_fresh");
        await(() -> !text(screens, "dalan_tx_one_key_register_account").equals(first));
        // The clear button empties the generated password so a chosen one can be typed.
        click(screens, "dalan_imgBtn_password_clear");
        assertEquals("", text(screens, "dalan_etx_one_key_register_password"));
        type(screens, "dalan_etx_one_key_register_password", "mine123");
        String account = text(screens, "dalan_tx_one_key_register_account");
        click(screens, "dalan_btn_at_once_register");
        // Waits for both the login result and a toast, since the screenshot of the new account is
        // saved around registration.
        await(() -> !results.isEmpty() && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("[login " + account + "]", results.toString());
        assertEquals("保存截图成功!!!", ShadowToast.getTextOfLatestToast());
        // Exactly one screenshot, named with the oneKeyRegisterAccount_ prefix, lands in the app's
        // external pictures directory.
        File[] shots = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().startsWith("oneKeyRegisterAccount_"));
        // The stored password is the typed one, not the generated one.
        assertEquals("mine123", UserDao.getInstance(app).findPassword(account));
    }

    /** The login screens on the one-key register screen (type 2), as a game's login opens them. */
    private ActivityController<FragmentContainerActivity> oneKeyRegister() throws InterruptedException {
        Activity game = game();
        // Calling the SDK's login makes the game activity record the container intent that the
        // next line picks up.
        UnionSDK.getInstance().login(game, gameCallBack);
        // Reuses that intent but forces FragmentType 2, so the screen opens on one-key register
        // whatever accounts are saved.
        ActivityController<FragmentContainerActivity> screens = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(game).getNextStartedActivity().putExtra("FragmentType", 2)).setup();
        // Returns only once an account has been generated, so each caller's clock starts from a
        // filled screen.
        await(() -> !text(screens.get(), "dalan_tx_one_key_register_account").isEmpty());
        return screens;
    }

    @Test
    public void autoRegistSecDecidesWhenOneKeyRegisterRegistersByItself() throws Exception {
        // The screen reads autoRegistSec from preferences when it opens; with 99, even 200 seconds
        // of looper time bring no automatic registration.
        PreferenceUtil.putInt(app, "autoRegistSec", 99);
        oneKeyRegister();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        quiet();
        assertTrue(results.isEmpty());

        // With 3, switching to the register tab stops the automatic registration, because 5
        // seconds pass with no result.
        PreferenceUtil.putInt(app, "autoRegistSec", 3);
        FragmentContainerActivity hidden = oneKeyRegister().get();
        click(hidden, "dalan_rbtn_tab_register");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        quiet();
        assertTrue(results.isEmpty());

        // Left alone with 3 seconds, nothing happens after 2 s and a login arrives after 4 s, so
        // registration fires between the two.
        oneKeyRegister();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        quiet();
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> !results.isEmpty());

        results.clear();
        // Refreshing restarts the delay: 2 s before the refresh plus 2 s after still gives
        // nothing, and only 2 s more brings a login for the account shown after the refresh.
        FragmentContainerActivity refreshed = oneKeyRegister().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String replaced = text(refreshed, "dalan_tx_one_key_register_account");
        click(refreshed, "dalan_imgBtn_account_fresh");
        await(() -> !text(refreshed, "dalan_tx_one_key_register_account").equals(replaced));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        quiet();
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> !results.isEmpty());
        quiet();
        assertEquals("[login " + text(refreshed, "dalan_tx_one_key_register_account") + "]", results.toString());

        results.clear();
        // Destroying the container before the delay ends leaves the generated account
        // unregistered, which a direct regist of that name answering "ok" proves.
        ActivityController<FragmentContainerActivity> closed = oneKeyRegister();
        String unregistered = text(closed.get(), "dalan_tx_one_key_register_account");
        closed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        quiet();
        Answer<Object> free = new Answer<>();
        UnionSDK.getInstance().regist(user(unregistered, "secret1"), free);
        assertEquals("ok", free.await());

        results.clear();
        // With 0, the screen registers as soon as it opens, without the test moving the clock.
        PreferenceUtil.putInt(app, "autoRegistSec", 0);
        oneKeyRegister();
        await(() -> !results.isEmpty());
        assertTrue(results.get(0).startsWith("login zk"));
    }

    @Test
    public void oneKeyLoginUsesTheSavedAccounts() throws Exception {
        // Of two saved accounts, the one signed in last is shown first.
        signIn("older", "secret1");
        signIn("newer", "secret2");
        FragmentContainerActivity screens = login(game());
        assertEquals("newer", text(screens, "dalan_tx_one_key_login_account"));

        // Tapping the account row opens a popup that lists the saved accounts, newest first.
        click(screens, "dalan_llyt_one_key_login_account");
        PopupWindow popup = shadowOf((android.app.Application) app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(UIManager.getID(app, "zk_lv_account"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("newer", list.getAdapter().getItem(0));
        View older = list.getAdapter().getView(1, null, list);
        // Picking row 1 shows that account in the row and dismisses the popup.
        list.performItemClick(older, 1, 1);
        assertEquals("older", text(screens, "dalan_tx_one_key_login_account"));
        assertFalse(popup.isShowing());

        // Entering the game logs in with the picked account's saved password and makes it the
        // current account.
        click(screens, "dalan_btn_enter_game");
        await(() -> !results.isEmpty());
        assertEquals("[login older]", results.toString());
        assertEquals("older", UserDao.getInstance(app).findPassword("cur"));
    }

    @Test
    public void failedOneKeyLoginMovesTheAccountToThePasswordTab() throws Exception {
        // Changing the password on the server behind the saved one leaves the stored credentials
        // stale.
        signIn("player", "secret1");
        Answer<Object> changed = new Answer<>();
        com.solnevik.core.common.bean.UserInfo change = user("player", "secret1");
        change.setNewPassword("secret9");
        new AccountManager().resetPassword(change, changed);
        assertEquals("ok", changed.await());

        FragmentContainerActivity screens = login(game());
        // One-key login with the stale password fails with the server's message.
        click(screens, "dalan_btn_enter_game");
        await(() -> !results.isEmpty());
        assertEquals("[failure 账号或密码错误]", results.toString());
        // After the failure the container switches to the password tab, with the account filled in
        // and visible, ready for the new password.
        assertEquals(view(screens, "dalan_rbtn_tab_login").getId(),
                ((android.widget.RadioGroup) view(screens, "dalan_group_tab")).getCheckedRadioButtonId());
        assertEquals("player", text(screens, "dalan_etx_login_account"));
        assertNotEquals(View.GONE, view(screens, "dalan_etx_login_account").getVisibility());
    }
}
