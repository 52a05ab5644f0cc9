/*
 * Checks FragmentContainerActivity as a tab host: which tab and fragment each FragmentType opens,
 * tab switching, delivery of a new intent, preference-driven visibility of the service tab and
 * logo, the back prompt, and the debug dialog. The visible fragment is looked up only after
 * draining the main looper, because fragment transactions are committed asynchronously rather than
 * run at once.
 */
package com.solnevik;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solnevik.core.utils.PreferenceUtil;
import com.solnevik.ui.Fragment.FragmentContainerActivity;
import com.solnevik.ui.Fragment.LoginFragment;
import com.solnevik.ui.Fragment.OneKeyRegisterFragment;
import com.solnevik.ui.Fragment.OnekeyLoginFragment;
import com.solnevik.ui.Fragment.RegisterFragment;
import com.solnevik.ui.activity.ExitActivity;
import com.solnevik.ui.floatview.CustomerServiceFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login container, debug info. */
public class LoginContainerTest extends SdkTestCase {

    private static Class<?> shownFragment(FragmentContainerActivity activity) {
        // Drains pending fragment transactions first; otherwise the previous fragment could still
        // be the visible one.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // getFragments can hold null slots for removed fragments, hence the check; the first
            // visible fragment wins.
            if (fragment != null && fragment.isVisible()) {
                return fragment.getClass();
            }
        }
        return null;
    }

    private static FragmentContainerActivity openType(int type) {
        return open(FragmentContainerActivity.class, new Intent().putExtra("FragmentType", type));
    }

    @Test
    public void eachTypeOpensItsTabAndScreen() {
        // Types 0 and 2 both open one-key register and type 1 one-key login, all under the same
        // tab; types 3 to 5 select register, password login and service.
        Object[][] cases = {
                {0, "dalan_rbtn_tab_one_key_login", OneKeyRegisterFragment.class},
                {1, "dalan_rbtn_tab_one_key_login", OnekeyLoginFragment.class},
                {2, "dalan_rbtn_tab_one_key_login", OneKeyRegisterFragment.class},
                {3, "dalan_rbtn_tab_register", RegisterFragment.class},
                {4, "dalan_rbtn_tab_login", LoginFragment.class},
                {5, "dalan_rbtn_tab_service", CustomerServiceFragment.class}};
        for (Object[] c : cases) {
            FragmentContainerActivity activity = openType((Integer) c[0]);
            RadioGroup tabs = view(activity, "dalan_group_tab");
            // The message names the type, so a failure shows which case broke.
            assertEquals("type " + c[0], view(activity, (String) c[1]).getId(), tabs.getCheckedRadioButtonId());
            assertEquals("type " + c[0], c[2], shownFragment(activity));
        }
        RadioButton oneKeyTab = view(openType(0), "dalan_rbtn_tab_one_key_login");
        // On type 0 the shared one-key tab carries the register screen's label.
        assertEquals("一键注册", oneKeyTab.getText().toString());
    }

    @Test
    public void tabsSwitchScreensAndNewIntentFillsTheAccount() {
        // Starts with no FragmentType extra, and keeps the controller to deliver a new intent
        // later.
        ActivityController<FragmentContainerActivity> controller =
                Robolectric.buildActivity(FragmentContainerActivity.class, new Intent()).setup();
        FragmentContainerActivity activity = controller.get();
        click(activity, "dalan_rbtn_tab_register");
        assertEquals(RegisterFragment.class, shownFragment(activity));
        click(activity, "dalan_rbtn_tab_service");
        assertEquals(CustomerServiceFragment.class, shownFragment(activity));

        Intent intent = new Intent().putExtra("FragmentType", 4).putExtra("account", "13800001111");
        // The new intent switches to the password screen and fills the account from its account
        // extra.
        controller.newIntent(intent);
        assertEquals(LoginFragment.class, shownFragment(activity));
        EditText account = view(activity, "dalan_etx_login_account");
        assertEquals("13800001111", account.getText().toString());
    }

    @Test
    public void serviceTabAndLogoFollowTheSettings() {
        FragmentContainerActivity shown = openType(4);
        assertEquals(View.VISIBLE, view(shown, "dalan_rbtn_tab_service").getVisibility());
        assertEquals(View.VISIBLE, view(shown, "iv_logo").getVisibility());

        // Turning off by_kefu and logo removes the service tab entirely (GONE) but keeps the
        // logo's space (INVISIBLE).
        PreferenceUtil.putBoolean(app, "by_kefu", false);
        PreferenceUtil.putBoolean(app, "logo", false);
        FragmentContainerActivity hidden = openType(4);
        assertEquals(View.GONE, view(hidden, "dalan_rbtn_tab_service").getVisibility());
        assertEquals(View.INVISIBLE, view(hidden, "iv_logo").getVisibility());
    }

    @Test
    public void backAsksTheExitPrompt() {
        FragmentContainerActivity activity = login(game());
        // Back does not close the container; it starts the exit prompt, which decides.
        activity.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void hashesShowDebugInfoAndSendNoLogin() throws Exception {
        FragmentContainerActivity activity = login(game());
        // The hash account and password bring up a dialog with the app id, SDK version and IMEI
        // instead of logging in.
        passwordLogin(activity, "######", "######");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String info = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(info, info.contains("AppId = 10001") && info.contains("SdkVersion = 1.0.0") && info.contains("IMEI = "));
        // Waits and drains the looper so that any login callback would have arrived before
        // checking that none did.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }
}
