/*
 * Taps LoginActivity's QQ, Weibo and WeChat icons under Robolectric and follows the screens they
 * open. A first login lands on BindPhoneActivity, then SetPasswordActivity, after which the new
 * mobile and password log in directly. A repeat login with the same third-party account opens no
 * further screen. WeChat passes through WXEntryActivity, which finishes before the bind screen
 * opens. Further tests cover the captcha and password checks, a phone already taken, backing out
 * of the bind screen, QQ without its client, and backend failures at each step, seen through the
 * network-error toast and a closed dialog.
 */
package cn.zalvemex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zalvemex.AppTestBase;
import cn.zalvemex.R;
import cn.zalvemex.activity.MainActivity;
import cn.zalvemex.activity.mine.BindPhoneActivity;
import cn.zalvemex.activity.mine.LoginActivity;
import cn.zalvemex.activity.mine.SetPasswordActivity;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.Variable;
import cn.zalvemex.wxapi.WXEntryActivity;

/**
 * Logging in with QQ, Weibo and WeChat through the sign-in stand-ins, then binding a phone and
 * setting a password.
 */
public class SocialLoginTest extends AppTestBase {

    /** Taps a sign-in icon on a fresh login screen (QQ installed) and waits until the screen closes. */
    private static LoginActivity signIn(int icon) {
        // QQ's package is installed on every sign-in because the QQ icon is refused with a toast
        // when the client is missing, as qqNeedsItsClient shows.
        install("com.tencent.mobileqq");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(icon).performClick();
        idleUntil("sign-in", login::isFinishing);
        return login;
    }

    /** Binds the mobile with the captcha the backend sent and returns what the screen opened next. */
    private static Intent bind(BindPhoneActivity bindPhone, String mobile) {
        type(bindPhone, R.id.phone, mobile);
        bindPhone.findViewById(R.id.get_code).performClick();
        idleUntil("captcha countdown", () -> text(bindPhone, R.id.get_code).endsWith("秒后可重发"));
        assertFalse(bindPhone.findViewById(R.id.get_code).isEnabled());
        type(bindPhone, R.id.code, backend.lastCaptcha(mobile));
        bindPhone.findViewById(R.id.bind_phone).performClick();
        idleUntil("bound", bindPhone::isFinishing);
        // The next intent is returned rather than opened, so the caller decides how to build the
        // following screen.
        return shadowOf(bindPhone).getNextStartedActivity();
    }

    /** The rest of a first third-party login: bind a new phone, set a password, log in with both. */
    private void bindAndSetPassword(BindPhoneActivity bindPhone) throws Exception {
        String mobile = newMobile();
        Intent setPassword = bind(bindPhone, mobile);
        // Binding a new phone makes the bind screen open SetPasswordActivity.
        assertEquals(SetPasswordActivity.class.getName(), setPassword.getComponent().getClassName());
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, setPassword).setup().get();
        type(set, R.id.password, "secret123");
        type(set, R.id.password2, "secret123");
        set.findViewById(R.id.bind_phone).performClick();
        idleUntil("password set", set::isFinishing);
        assertEquals(mobile, UserInforModel.getInstance().getMobile());
        // A direct login returning errcode "0" shows the bound mobile and the new password form a
        // working account.
        assertEquals("0", HttpRequestUtil.login(mobile, "secret123").execute().body().getErrcode());
    }

    @Test
    public void qqLoginBindsAPhoneAndSetsAPasswordThenLogsStraightIn() throws Exception {
        LoginActivity login = signIn(R.id.login_qq);
        // A third-party login stores a token ending in ":" and puts the same value in memory.
        assertTrue(storedToken().endsWith(":"));
        assertEquals(storedToken(), Variable.ACCESS_TOKEN);
        String nickname = UserInforModel.getInstance().getNickname();
        assertTrue(nickname, nickname.startsWith("QQ用户"));
        bindAndSetPassword(next(login, BindPhoneActivity.class).get());

        // Clearing the in-memory session and tagging the intent "MineActivity_HEAD" makes this
        // second QQ login hand its result back to the caller.
        Variable.ACCESS_TOKEN = null;
        UserInforModel.setUser(null);
        Intent tagged = new Intent(context(), LoginActivity.class).putExtra("INTO_LOGIN_TAG", "MineActivity_HEAD");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, tagged).setup().get();
        again.findViewById(R.id.login_qq).performClick();
        idleUntil("sign-in", again::isFinishing);
        // The account already has a phone, so no bind screen opens; the screen finishes with
        // result code 13 and returns the token under "login_accessToken".
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(nickname, UserInforModel.getInstance().getNickname());
        assertEquals(13, shadowOf(again).getResultCode());
        assertEquals(Variable.ACCESS_TOKEN, shadowOf(again).getResultIntent().getStringExtra("login_accessToken"));
    }

    @Test
    public void weiboLoginBindsAPhoneAndSetsAPassword() throws Exception {
        LoginActivity login = signIn(R.id.login_sinaweibo);
        assertEquals(storedToken(), Variable.ACCESS_TOKEN);
        assertTrue(UserInforModel.getInstance().getNickname().startsWith("微博用户"));
        bindAndSetPassword(next(login, BindPhoneActivity.class).get());
    }

    @Test
    public void wechatLoginBindsAPhoneAndSetsAPasswordThenSessionHoldsAfterRestart() throws Exception {
        LoginActivity login = signIn(R.id.login_wechat);
        // The WeChat icon opens WXEntryActivity, which completes the login and then finishes
        // before the bind screen opens.
        WXEntryActivity entry = next(login, WXEntryActivity.class).get();
        idleUntil("wechat login", entry::isFinishing);
        assertEquals(storedToken(), Variable.ACCESS_TOKEN);
        String nickname = UserInforModel.getInstance().getNickname();
        assertTrue(nickname, nickname.startsWith("微信用户"));
        bindAndSetPassword(next(entry, BindPhoneActivity.class).get());

        Variable.ACCESS_TOKEN = null;
        UserInforModel.setUser(null);
        // Building MainActivity alone is enough to reload the user from the stored token.
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil("user reloaded", () -> UserInforModel.getInstance() != null);
        assertEquals(nickname, UserInforModel.getInstance().getNickname());

        login = signIn(R.id.login_wechat);
        entry = next(login, WXEntryActivity.class).get();
        idleUntil("wechat login again", entry::isFinishing);
        // The account is already bound, so the second WeChat login starts no further screen.
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertEquals(nickname, UserInforModel.getInstance().getNickname());
    }

    @Test
    public void bindingRefusesATakenPhoneAndLeavingLogsOut() throws Exception {
        String taken = newMobile();
        register(taken, "secret123");
        BindPhoneActivity bindPhone = next(signIn(R.id.login_sinaweibo), BindPhoneActivity.class).get();
        // These checks run before any request: an empty mobile blocks the code request, and an
        // empty captcha blocks binding.
        bindPhone.findViewById(R.id.get_code).performClick();
        assertEquals("手机号不能为空", latestToast());
        type(bindPhone, R.id.phone, taken);
        bindPhone.findViewById(R.id.bind_phone).performClick();
        assertEquals("验证码不能为空", latestToast());
        bindPhone.findViewById(R.id.get_code).performClick();
        idleUntil("captcha", () -> backend.lastCaptcha(taken) != null);
        type(bindPhone, R.id.code, backend.lastCaptcha(taken));
        bindPhone.findViewById(R.id.bind_phone).performClick();
        // The phone belongs to another account, so binding is refused and the screen stays open.
        idleUntil("refusal", () -> "该手机号已绑定其他账号".equals(latestToast()));
        assertFalse(bindPhone.isFinishing());

        // Pressing back on the bind screen abandons the half-done login: the screen finishes and
        // the in-memory token, the user and the stored token are all cleared.
        bindPhone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(bindPhone.isFinishing());
        assertNull(Variable.ACCESS_TOKEN);
        assertNull(UserInforModel.getInstance());
        assertEquals("", storedToken());
    }

    /** Waits for the network-error toast, then clears the toasts for the next step. */
    private static void netError() {
        idleUntil("failure shown", () -> NET_ERROR.equals(latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Resetting the toasts keeps the next netError wait from matching this toast and passing
        // at once.
        ShadowToast.reset();
    }

    @Test
    public void failedSocialLoginRequestsCloseTheDialogAndSaySo() {
        install("com.tencent.mobileqq");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each failure is set just before the tap it targets; here the QQ oauth call fails.
        backend.failCalls("oauth/qq", 0);
        login.findViewById(R.id.login_qq).performClick();
        netError();
        // Weibo's oauth call is left alone, so the failure comes from the profile fetch after it.
        backend.failCalls("user/view", 500);
        login.findViewById(R.id.login_sinaweibo).performClick();
        netError();
        assertFalse(login.isFinishing());

        // WeChat failures show only after WXEntryActivity finishes, first at the oauth call and
        // then at the profile fetch.
        backend.failCalls("oauth/wechat", 500);
        WXEntryActivity entry = next(signIn(R.id.login_wechat), WXEntryActivity.class).get();
        idleUntil("wechat login fails", entry::isFinishing);
        netError();
        backend.failCalls("user/view", 0);
        entry = next(signIn(R.id.login_wechat), WXEntryActivity.class).get();
        idleUntil("wechat profile fails", entry::isFinishing);
        netError();
    }

    @Test
    public void profileFailingAfterBindOrSetPasswordClosesTheDialogAndSaysSo() throws Exception {
        String mobile = loggedInUser().getMobile();
        BindPhoneActivity bindPhone = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        type(bindPhone, R.id.phone, mobile);
        bindPhone.findViewById(R.id.get_code).performClick();
        idleUntil("captcha countdown", () -> text(bindPhone, R.id.get_code).endsWith("秒后可重发"));
        type(bindPhone, R.id.code, backend.lastCaptcha(mobile));
        // The failure is set after the captcha is typed, so only the profile fetch that follows
        // binding fails.
        backend.failCalls("user/view", 500);
        bindPhone.findViewById(R.id.bind_phone).performClick();
        netError();
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        type(set, R.id.password, "secret123");
        type(set, R.id.password2, "secret123");
        backend.failCalls("user/view", 0);
        set.findViewById(R.id.bind_phone).performClick();
        netError();
        // Neither screen closes when its profile fetch fails.
        assertFalse(bindPhone.isFinishing() || set.isFinishing());
    }

    @Test
    public void qqNeedsItsClient() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_qq).performClick();
        // Without QQ installed the icon is refused before any request and the login screen stays.
        assertEquals("QQ客户端未安装", latestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void setPasswordChecksBothEntries() throws Exception {
        BindPhoneActivity bindPhone = next(signIn(R.id.login_qq), BindPhoneActivity.class).get();
        Intent intent = bind(bindPhone, newMobile());
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        // Checks run in order: empty password, a second entry that is too short (5 characters),
        // then two entries that differ.
        set.findViewById(R.id.bind_phone).performClick();
        assertEquals("密码不能为空", latestToast());
        type(set, R.id.password, "secret123");
        type(set, R.id.password2, "12345");
        set.findViewById(R.id.bind_phone).performClick();
        assertEquals("密码不能少于6个字符", latestToast());
        type(set, R.id.password2, "secret124");
        set.findViewById(R.id.bind_phone).performClick();
        idleUntil("mismatch", () -> "两次输入的密码不一致".equals(latestToast()));
        assertFalse(set.isFinishing());
    }
}
