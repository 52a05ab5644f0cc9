/*
 * Base class for the Robolectric tests of the SDK's account screens. Before each test it starts a
 * local account server, points server_url at it and clears the logged-in session; after each test
 * it stops the server. Helpers register and log in an account, bind a phone, read SMS codes back
 * from the server, and find, type into and click views by resource name inside an activity or its
 * visible fragment. Requests answer on other threads, so outcomes are collected in thread-safe
 * lists, and await() polls them while running the main looper so that callbacks posted back to the
 * UI thread get to run.
 */
package com.solnevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.solnevik.core.UnionSDK;
import com.solnevik.core.common.bean.UserInfo;
import com.solnevik.core.server.account.AccountManager;
import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.res.UIManager;
import com.solnevik.core.server.login.LoginResponse;
import com.solnevik.core.usercenter.UserManager;
import com.solnevik.core.utils.PreferenceUtil;
import com.solnevik.stubs.AccountServer;
import com.solnevik.ui.Fragment.FragmentContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the account server stand-in on loopback and points the SDK's server_url setting at it.
 * The game's login callback writes its outcomes into results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected AccountServer server;
    protected Context app;
    /**
     * Filled from request threads, hence the copy-on-write list; tests compare its toString with
     * text such as [login player].
     */
    protected final List<String> results = new CopyOnWriteArrayList<>();
    protected final UnionCallBack<LoginResponse> gameCallBack = new UnionCallBack<LoginResponse>() {
        @Override
        public String onSuccess(LoginResponse loginResponse) {
            results.add("login " + loginResponse.getUnionUserAccount());
            return null;
        }

        @Override
        public void onFailure(String msg) {
            results.add("failure " + msg);
        }
    };

    @Before
    public void startServer() throws Exception {
        // Started with port 0; the actual port is read back through port() to build the URL.
        server = AccountServer.start(0);
        app = RuntimeEnvironment.getApplication();
        PreferenceUtil.putString(app, "server_url", "http://127.0.0.1:" + server.port());
        // UserManager is a single shared instance whose field outlives a test, so a session left
        // by an earlier test is cleared here.
        UserManager.getInstance().setUserInfo(null);
        UnionSDK.getInstance().showOrHideFloatWindow(false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Records a request's outcome: "ok" or the failure message. */
    protected static class Answer<T> implements UnionCallBack<T> {
        /**
         * Copy-on-write, because the callback may run on a thread other than the one that waits.
         */
        private final List<String> got = new CopyOnWriteArrayList<>();

        @Override
        public String onSuccess(T t) {
            got.add("ok");
            return null;
        }

        @Override
        public void onFailure(String msg) {
            got.add(msg);
        }

        /**
         * Returns only the first outcome, and fails the test through await if none arrives within
         * ten seconds.
         */
        public String await() throws InterruptedException {
            SdkTestCase.await(() -> !got.isEmpty());
            return got.get(0);
        }
    }

    protected static UserInfo user(String account, String password) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(account);
        userInfo.setPassword(password);
        return userInfo;
    }

    /** An account on the server, logged in on this device as the current one. */
    protected void signIn(String account, String password) throws InterruptedException {
        // Registers through UnionSDK, then logs in through AccountManager, which leaves the access
        // token stored for bindPhone and the screens to use.
        Answer<Object> registered = new Answer<>();
        UnionSDK.getInstance().regist(user(account, password), registered);
        assertEquals("ok", registered.await());
        Answer<LoginResponse> loggedIn = new Answer<>();
        new AccountManager().login(app, user(account, password), loggedIn);
        assertEquals("ok", loggedIn.await());
    }

    /** Binds a phone to the current account, as the bind screens do. */
    protected void bindPhone(String phone) throws InterruptedException {
        UserInfo userInfo = new UserInfo();
        userInfo.setTelNum(phone);
        Answer<Object> sent = new Answer<>();
        // The code request comes first, so the server holds a code for the phone by the time
        // lastCode is read.
        new AccountManager().requestVerifyCode(userInfo, "bindPhone", sent);
        assertEquals("ok", sent.await());
        userInfo.setVerifyCode(server.lastCode(phone));
        // Uses the token that signIn stored, so signIn has to run before this.
        userInfo.setToken(PreferenceUtil.getString(app, "access_token"));
        Answer<Object> bound = new Answer<>();
        new AccountManager().bindTel(userInfo, bound);
        assertEquals("ok", bound.await());
    }

    /** The SMS code that the server sent to the phone. */
    protected String code(String phone) throws InterruptedException {
        // The code request answers on another thread, so the code can appear only after the click
        // has returned.
        await(() -> server.lastCode(phone) != null);
        return server.lastCode(phone);
    }

    protected static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper until the condition holds; requests answer on other threads. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds; idling the main looper on each round runs the
        // callbacks that request threads posted to the UI thread.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // One last check after the deadline, which fails with the message timed out.
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist when it
        // returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The game's login call, and the login container that it opens. */
    protected FragmentContainerActivity login(Activity game) {
        // The SDK starts its login container from the game activity; Robolectric only records that
        // intent, so the helper opens it.
        UnionSDK.getInstance().login(game, gameCallBack);
        return open(FragmentContainerActivity.class, shadowOf(game).getNextStartedActivity());
    }

    /** A view of the fragment that the activity shows, or of the activity itself. */
    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Activity activity, String id) {
        // Idles first, so pending fragment work is done and the fragment list is current.
        shadowOf(Looper.getMainLooper()).idle();
        int resId = UIManager.getID(activity, id);
        // Only visible fragments that hold the id are searched, so a view on a hidden tab is
        // skipped; when none holds it, the activity's own views are searched.
        if (activity instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible() && fragment.getView().findViewById(resId) != null) {
                    return (V) fragment.getView().findViewById(resId);
                }
            }
        }
        return (V) activity.findViewById(resId);
    }

    protected static void type(Activity activity, String id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    /** Logs in on the password tab of the login screens. */
    protected static void passwordLogin(FragmentContainerActivity screens, String account, String password) {
        click(screens, "dalan_rbtn_tab_login");
        type(screens, "dalan_etx_login_account", account);
        type(screens, "dalan_etx_login_password", password);
        click(screens, "dalan_btn_enter_game");
    }

    protected static void click(Activity activity, String id) {
        view(activity, id).performClick();
        // Idling after the click runs whatever the listener posted, such as fragment changes or
        // toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
