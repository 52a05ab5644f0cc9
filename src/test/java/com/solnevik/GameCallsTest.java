/*
 * Exercises what a game calls on the SDK, and the H5 game screen. The float button is found by its
 * text in the game's window, so the count of matches tells whether it is shown; it follows login,
 * onPause/onResume and logout. The H5 test loads the page in WebActivity and logs in through the
 * BYh5game bridge. It then reads what the SDK pushed back from the web view's last javascript:
 * URL.
 */
package com.solnevik;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.solnevik.core.UnionSDK;
import com.solnevik.core.common.constants.Url;
import com.solnevik.ui.Fragment.FragmentContainerActivity;
import com.solnevik.ui.Js.AccountJsInterface;
import com.solnevik.ui.activity.ExitActivity;
import com.solnevik.ui.activity.WebActivity;
import com.solnevik.ui.floatview.AccountActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK calls of a game, the H5 game screen. */
public class GameCallsTest extends SdkTestCase {

    private static List<View> floatButtons(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        // Every view in the window whose text contains this string counts, so a size of one means
        // exactly one float button.
        activity.getWindow().getDecorView().findViewsWithText(found, "账号", View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    @Test
    public void floatButtonFollowsLoginLifeCycleAndLogout() throws Exception {
        signIn("player", "secret1");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity game = controller.get();
        Answer<Object> loggedOut = new Answer<>();
        // loggedOut answers "ok" once logout notifies the game.
        UnionSDK.getInstance().setLogoutCallBack(loggedOut);
        assertTrue(floatButtons(game).isEmpty());
        passwordLogin(login(game), "player", "secret1");
        // The button appears only after login completes, hence the wait.
        await(() -> floatButtons(game).size() == 1);

        floatButtons(game).get(0).performClick();
        Intent centre = shadowOf(game).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals("个人中心", centre.getStringExtra("type"));

        // Pausing removes the button, and resuming restores it while logged in.
        UnionSDK.getInstance().onPause(game);
        assertTrue(floatButtons(game).isEmpty());
        UnionSDK.getInstance().onResume(game);
        assertEquals(1, floatButtons(game).size());

        // After logout the button stays gone even on resume, and the next login screen opens on
        // the password tab with the last account filled in.
        UnionSDK.getInstance().logout(game);
        assertTrue(floatButtons(game).isEmpty());
        assertEquals("ok", loggedOut.await());
        UnionSDK.getInstance().onResume(game);
        assertTrue(floatButtons(game).isEmpty());

        FragmentContainerActivity next = login(game);
        assertEquals(view(next, "dalan_rbtn_tab_login").getId(),
                ((android.widget.RadioGroup) view(next, "dalan_group_tab")).getCheckedRadioButtonId());
        assertEquals("player", ((EditText) view(next, "dalan_etx_login_account")).getText().toString());
    }

    @Test
    public void h5GameLoadsItsPageLogsInThroughTheBridgeAndExits() throws Exception {
        WebActivity plain = open(WebActivity.class, new Intent());
        // Without an h5Url extra, the page falls back to the Url.WebJs_URL constant.
        assertEquals(Url.WebJs_URL, shadowOf((WebView) view(plain, "webview")).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:8360/h5/", Url.WebJs_URL);

        signIn("player", "secret1");
        WebActivity web = open(WebActivity.class, new Intent().putExtra("h5Url", "https://game.example.com/h5"));
        WebView webView = view(web, "webview");
        assertEquals("https://game.example.com/h5", shadowOf(webView).getLastLoadedUrl());
        // Pages loaded from files may not reach other origins.
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        AccountJsInterface bridge = (AccountJsInterface) shadowOf(webView).getJavascriptInterface("BYh5game");

        // bridge.login starts the login container from the web activity; logging in there makes
        // the bridge call BYh5gameLogin with the account in its data.
        bridge.login();
        passwordLogin(open(FragmentContainerActivity.class, shadowOf(web).getNextStartedActivity()), "player", "secret1");
        await(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:BYh5gameLogin("));
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("\"account\":\"player\""));
        await(() -> floatButtons(web).size() == 1);

        AccountActivity centre = open(AccountActivity.class, new Intent().putExtra("type", "个人中心"));
        // The personal centre fills its content asynchronously; its logout button then pushes
        // BYh5gameFloatLogout with code 1 and removes the float button.
        await(() -> view(centre, "zk_scrollView1").getVisibility() == View.VISIBLE);
        click(centre, "zk_float_btn_account_sa");
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:BYh5gameFloatLogout({\"code\":1"));
        assertTrue(floatButtons(web).isEmpty());

        // On a device, creating a WebView lets CookieSyncManager.getInstance() answer; Robolectric's
        // shadow wants createInstance first.
        CookieSyncManager.createInstance(web);
        // Back opens the exit prompt, whose exit button finishes the web activity with the FINISH
        // result and leaves JavaScript disabled.
        web.onBackPressed();
        Intent prompt = shadowOf(web).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), prompt.getComponent().getClassName());
        click(open(ExitActivity.class, prompt), "dalan_btn_exit_game");
        assertTrue(web.isFinishing());
        assertEquals(WebActivity.FINISH, shadowOf(web).getResultCode());
        assertTrue(!webView.getSettings().getJavaScriptEnabled());
    }
}
