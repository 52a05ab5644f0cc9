/*
 * Walks the phone and password screens of the login flow (forgot password, SMS login, change
 * password and phone binding) against the local account server. Tests that need an account call
 * signIn first, and also bindPhone where the phone must already belong to it. SMS codes are read
 * back from the server with code() after the get-code button is pressed. Moves between screens are
 * followed by taking the next started intent from the Robolectric shadow and opening it, so each
 * test goes through the same chain of activities a player would.
 */
package com.solnevik;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.solnevik.core.interfaces.UnionCallBack;
import com.solnevik.core.UnionSDK;
import com.solnevik.core.server.account.UserCenter;
import com.solnevik.core.utils.PreferenceUtil;
import com.solnevik.ui.Fragment.FragmentContainerActivity;
import com.solnevik.ui.activity.BindTelActivity;
import com.solnevik.ui.activity.BindTelInstructionActivity;
import com.solnevik.ui.activity.ForgetPasswordActivity;
import com.solnevik.ui.activity.ResetPasswordActivity;
import com.solnevik.ui.activity.SmsLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgot password, SMS login, change password, bind phone. */
public class PhoneAndPasswordTest extends SdkTestCase {
    /**
     * An 11-digit number; the SMS test shows that a 7-digit one is refused.
     */
    private static final String PHONE = "13800001111";

    /**
     * Takes the next intent the activity started, which removes it from the shadow's queue, and
     * returns its target class name.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void forgotPasswordSetsANewOneAndOpensThePasswordTab() throws Exception {
        // The phone has to belong to an account; otherwise the request is refused, as the
        // unbound-phone test shows.
        signIn("player", "secret1");
        bindPhone(PHONE);
        Activity game = game();
        UnionSDK.getInstance().login(game, gameCallBack);
        // Built through a controller so that newIntent can later hand the forgot screen's result
        // to this same container.
        ActivityController<FragmentContainerActivity> screens =
                Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        click(screens.get(), "dalan_rbtn_tab_login");
        click(screens.get(), "dalan_tv_forget_password");
        Intent intent = shadowOf(screens.get()).getNextStartedActivity();
        ForgetPasswordActivity forgot = open(ForgetPasswordActivity.class, intent);

        type(forgot, "dalan_etx_forget_password_tel", PHONE);
        click(forgot, "dalan_btn_forget_password_ok");
        // Confirming before any code was requested is refused at once, with no request sent.
        assertEquals("请先获取验证码～", ShadowToast.getTextOfLatestToast());
        click(forgot, "dalan_btn_forget_password_get_verification_code");
        type(forgot, "dalan_etx_forget_password_verification_code", code(PHONE));
        type(forgot, "dalan_etx_forget_password_password", "newpass1");
        click(forgot, "dalan_btn_forget_password_ok");
        awaitToast("修改密码成功,请重新登录");
        // peek rather than get, so the started intent stays queued for newIntent below.
        await(() -> forgot.isFinishing() && shadowOf(forgot).peekNextStartedActivity() != null);

        // The running container receives the intent and fills the account field with the phone
        // number; logging in with that number yields the account name player.
        screens.newIntent(shadowOf(forgot).getNextStartedActivity());
        assertEquals(PHONE, ((EditText) view(screens.get(), "dalan_etx_login_account")).getText().toString());
        type(screens.get(), "dalan_etx_login_password", "newpass1");
        click(screens.get(), "dalan_btn_enter_game");
        await(() -> !results.isEmpty());
        assertEquals("[login player]", results.toString());
    }

    @Test
    public void forgotPasswordLinks() {
        ForgetPasswordActivity forgot = open(ForgetPasswordActivity.class, new Intent());
        click(forgot, "dalan_tv_sms_login");
        assertEquals(SmsLoginActivity.class.getName(), started(forgot));
        // The not-bound link starts a browser view intent and finishes the forgot screen.
        click(forgot, "dalan_tv_not_bind_tel");
        Intent browser = shadowOf(forgot).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://support.example/", browser.getDataString());
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void forgotPasswordForAnUnboundPhoneShowsTheServerMessage() throws Exception {
        // There is no signIn or bindPhone here, so the phone belongs to no account and the toast
        // carries the server's refusal.
        ForgetPasswordActivity forgot = open(ForgetPasswordActivity.class, new Intent());
        type(forgot, "dalan_etx_forget_password_tel", PHONE);
        click(forgot, "dalan_btn_forget_password_get_verification_code");
        awaitToast("该手机号未绑定账号");
    }

    @Test
    public void smsLoginChecksThePhoneAndCountsDown() {
        SmsLoginActivity sms = open(SmsLoginActivity.class, new Intent());
        click(sms, "dalan_btn_sms_login_ok");
        assertEquals("请先获取验证码～", ShadowToast.getTextOfLatestToast());
        Button getCode = view(sms, "dalan_btn_sms_login_get_verification_code");
        // A 7-digit number is refused and the button stays clickable, so no countdown has started.
        type(sms, "dalan_etx_sms_login_tel", "1380000");
        click(sms, "dalan_btn_sms_login_get_verification_code");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(getCode.isClickable());

        type(sms, "dalan_etx_sms_login_tel", PHONE);
        click(sms, "dalan_btn_sms_login_get_verification_code");
        // A valid number disables the button while the countdown runs.
        assertFalse(getCode.isClickable());
        // idleFor advances the main looper's clock, so the countdown runs without real waiting.
        // After 10 seconds the text shows the seconds left, and after 61 seconds in total it reads
        // 重新发送 and the button can be clicked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(getCode.getText().toString(), getCode.getText().toString().endsWith("秒后重发"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertEquals("重新发送", getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }

    @Test
    public void changePasswordWithTheOldOne() throws Exception {
        signIn("player", "secret1");
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, new Intent());
        type(reset, "dalan_etx_reset_password_account", "player");
        type(reset, "dalan_etx_reset_password_old_password", "wrong12");
        type(reset, "dalan_etx_reset_password_new_password", "newpass1");
        click(reset, "dalan_btn_reset_password_ok");
        // A wrong old password leaves the screen open for another try.
        awaitToast("原密码错误");
        assertFalse(reset.isFinishing());

        type(reset, "dalan_etx_reset_password_old_password", "secret1");
        click(reset, "dalan_btn_reset_password_ok");
        awaitToast("修改密码成功");
        // peek keeps the intent queued for the checks that follow.
        await(() -> reset.isFinishing() && shadowOf(reset).peekNextStartedActivity() != null);
        Intent next = shadowOf(reset).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), next.getComponent().getClassName());
        // The test pins FragmentType at 4 and expects the account to be passed on for the login
        // container to use.
        assertEquals(4, next.getIntExtra("FragmentType", -1));
        assertEquals("player", next.getStringExtra("account"));

        // A new screen is opened because the first one has finished.
        ResetPasswordActivity again = open(ResetPasswordActivity.class, new Intent());
        click(again, "dalan_tv_reset_password_forget_password");
        assertEquals(ForgetPasswordActivity.class.getName(), started(again));
    }

    @Test
    public void bindPhoneFromTheInstructionScreen() throws Exception {
        signIn("player", "secret1");
        // The token that signIn's login stored; the instruction screen passes it on to
        // BindTelActivity.
        String token = PreferenceUtil.getString(app, "access_token");
        BindTelInstructionActivity instruction = open(BindTelInstructionActivity.class,
                new Intent().putExtra("access_token", token).putExtra("uid", "7"));
        click(instruction, "dalan_btn_at_once_bind");
        // The instruction screen closes itself as it opens the bind screen.
        assertTrue(instruction.isFinishing());
        Intent intent = shadowOf(instruction).getNextStartedActivity();
        assertEquals(token, intent.getStringExtra("access_token"));

        BindTelActivity bind = open(BindTelActivity.class, intent);
        type(bind, "dalan_etx_bind_tel_tel", PHONE);
        click(bind, "dalan_btn_bind_tel_get_verification_code");
        type(bind, "dalan_etx_bind_tel_verification_code", code(PHONE));
        click(bind, "dalan_btn_bind_tel_ok");
        awaitToast("绑定手机号码成功");
        await(bind::isFinishing);

        // The callback may run off the main thread, so its result goes through an AtomicReference
        // that await polls.
        AtomicReference<UserCenter> user = new AtomicReference<>();
        UnionSDK.getInstance().getUserInfo(token, new UnionCallBack<UserCenter>() {
            @Override
            public String onSuccess(UserCenter userCenter) {
                user.set(userCenter);
                return null;
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        await(() -> user.get() != null);
        // Reading the account back from the server shows that the bind was stored, not just
        // announced in a toast.
        assertTrue(user.get().isIs_bind_phone());
        assertEquals(PHONE, user.get().getPhone());
    }
}
