/*
 * Exercises the mobile-and-password screens under Robolectric against the test backend. It covers
 * registration, login, password retrieval, code requests and submits the backend refuses, a
 * session surviving a cleared in-memory state, logout, and leaving with two back presses. Tests
 * type into fields, click views, then wait for a screen to finish, a toast or a dialog change;
 * next(...) follows the intent a click started into the next screen. Session state is checked in
 * Variable.ACCESS_TOKEN, UserInforModel's singleton and storedToken(). The logIn and submit
 * helpers wrap the two common form flows.
 */
package cn.zalvemex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.security.Permission;
import java.time.Duration;


import cn.zalvemex.AppTestBase;
import cn.zalvemex.R;
import cn.zalvemex.activity.MainActivity;
import cn.zalvemex.activity.mine.BindPhoneActivity;
import cn.zalvemex.activity.mine.ChangeBindActivity;
import cn.zalvemex.activity.mine.ChangePasswordActivity;
import cn.zalvemex.activity.mine.ChangePhoneActivity;
import cn.zalvemex.activity.mine.LoginActivity;
import cn.zalvemex.activity.mine.MineActivity;
import cn.zalvemex.activity.mine.PrivateActivity;
import cn.zalvemex.activity.mine.RegisterActivity;
import cn.zalvemex.activity.mine.RetrievePasswordActivity;
import cn.zalvemex.activity.mine.SetPasswordActivity;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.Variable;

/**
 * Accounts with a mobile and a password, logging out, the session across a restart, and leaving the
 * app.
 */
public class PasswordAccountTest extends AppTestBase {

    /** Types the mobile and password into the login screen and waits until it has closed. */
    private static void logIn(LoginActivity login, String mobile, String password) {
        type(login, R.id.phone, mobile);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        // The wait ends only when the screen closes itself, which a refused login never does, so
        // callers use this only for logins meant to succeed.
        idleUntil("login", login::isFinishing);
    }

    @Test
    public void registerWithCaptchaReadTermsThenLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.phone_register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class).get();
        register.findViewById(R.id.protocol).performClick();
        PrivateActivity terms = next(register, PrivateActivity.class).get();
        assertEquals("用户协议", text(terms, R.id.toolbar_title));
        assertTrue(text(terms, R.id.text_page_content).contains("注册即表示您同意"));

        String mobile = newMobile();
        type(register, R.id.phone, mobile);
        register.findViewById(R.id.get_code).performClick();
        // The button label ending in the countdown text shows the captcha request went through;
        // from then on backend.lastCaptcha holds the code sent to this mobile.
        idleUntil("captcha countdown", () -> text(register, R.id.get_code).endsWith("秒后可重发"));
        type(register, R.id.code, backend.lastCaptcha(mobile));
        type(register, R.id.password, "secret123");
        // The terms must be accepted before submitting; the next test shows that without this the
        // screen stops at the privacy-terms toast.
        register.findViewById(R.id.agree).performClick();
        register.findViewById(R.id.register).performClick();
        idleUntil("registered", register::isFinishing);
        // Registering only closes the register screen and asks the user to log in; the original
        // login screen is still open for the next step.
        assertEquals("注册成功,请登录", latestToast());

        logIn(login, mobile, "secret123");
        assertEquals(35, shadowOf(login).getResultCode());
        // After a password login, the in-memory token is the stored token with ":" appended.
        assertEquals(storedToken() + ":", Variable.ACCESS_TOKEN);
        assertEquals(mobile, UserInforModel.getInstance().getMobile());
    }

    @Test
    public void registerChecksEachFieldAndTheCaptcha() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View button = register.findViewById(R.id.register);
        // A code request with an empty mobile is refused by the same mobile check, before any
        // request is sent.
        register.findViewById(R.id.get_code).performClick();
        assertEquals("手机号不能为空", latestToast());
        // Each click runs the checks in a fixed order: mobile, captcha, password present, password
        // length (5 characters fail, 6 pass), then terms. Each step supplies only the field the
        // previous toast named.
        button.performClick();
        assertEquals("手机号不能为空", latestToast());
        String mobile = newMobile();
        type(register, R.id.phone, mobile);
        button.performClick();
        assertEquals("验证码不能为空", latestToast());
        type(register, R.id.code, "000000");
        button.performClick();
        assertEquals("密码不能为空", latestToast());
        type(register, R.id.password, "12345");
        button.performClick();
        assertEquals("密码不能少于6位", latestToast());
        type(register, R.id.password, "123456");
        button.performClick();
        assertEquals("请阅读隐私条款", latestToast());
        register.findViewById(R.id.agree).performClick();
        register.findViewById(R.id.get_code).performClick();
        idleUntil("captcha", () -> backend.lastCaptcha(mobile) != null);
        // Picks a code sure to differ from the one sent: if the backend sent 000000 the test types
        // 111111, otherwise 000000.
        type(register, R.id.code, backend.lastCaptcha(mobile).equals("000000") ? "111111" : "000000");
        button.performClick();
        idleUntil("wrong captcha", () -> "验证码错误".equals(latestToast()));
        assertFalse(register.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndLeavesAGuest() throws Exception {
        String mobile = newMobile();
        // The account exists before the login screen opens, so the refusal comes from the wrong
        // password alone.
        register(mobile, "secret123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, mobile);
        type(login, R.id.password, "secret124");
        login.findViewById(R.id.login).performClick();
        idleUntil("refusal", () -> "手机号或密码错误".equals(latestToast()));
        // A refused login leaves no token in memory and keeps the screen open.
        assertNull(Variable.ACCESS_TOKEN);
        assertFalse(login.isFinishing());
    }

    @Test
    public void retrievePasswordWithCaptchaThenLogInWithTheNewOne() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.retrieve_password).performClick();
        RetrievePasswordActivity retrieve = next(login, RetrievePasswordActivity.class).get();
        type(retrieve, R.id.phone, mobile);
        retrieve.findViewById(R.id.get_code).performClick();
        idleUntil("captcha countdown", () -> text(retrieve, R.id.get_code).endsWith("秒后可重发"));
        // While the countdown runs the button is disabled, so a second request can't be sent.
        assertFalse(retrieve.findViewById(R.id.get_code).isEnabled());
        type(retrieve, R.id.code, backend.lastCaptcha(mobile));
        type(retrieve, R.id.password, "better456");
        retrieve.findViewById(R.id.register).performClick();
        idleUntil("reset", retrieve::isFinishing);
        assertEquals("密码找回成功，请登录", latestToast());

        // Calling HttpRequestUtil.login directly checks the backend itself: the old password now
        // gets errcode "1", while a working password gets "0", as the next test asserts.
        assertEquals("1", HttpRequestUtil.login(mobile, "secret123").execute().body().getErrcode());
        logIn(login, mobile, "better456");
        assertEquals(mobile, UserInforModel.getInstance().getMobile());
    }

    @Test
    public void retrievePasswordRefusesAnUnknownMobileAndAWrongCaptcha() throws Exception {
        RetrievePasswordActivity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
        String mobile = newMobile();
        type(retrieve, R.id.phone, mobile);
        retrieve.findViewById(R.id.get_code).performClick();
        // The code request is refused while the mobile is not yet registered.
        idleUntil("unknown mobile", () -> "该手机号未注册".equals(latestToast()));
        // The mobile is registered after the refusal, so the reset fails only on the wrong captcha
        // and the old password still logs in.
        register(mobile, "secret123");
        type(retrieve, R.id.code, "12345x");
        type(retrieve, R.id.password, "better456");
        retrieve.findViewById(R.id.register).performClick();
        idleUntil("wrong captcha", () -> "验证码错误".equals(latestToast()));
        assertEquals("0", HttpRequestUtil.login(mobile, "secret123").execute().body().getErrcode());
    }

    /** Fills the fields (id, text, ...), taps the button and waits until the progress dialog has closed. */
    private static void submit(Activity screen, int button, Object... fields) {
        // Fields are read in pairs, a view id at the even index and its text at the next one; an
        // odd count throws ArrayIndexOutOfBoundsException on fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            type(screen, (Integer) fields[i], (String) fields[i + 1]);
        }
        screen.findViewById(button).performClick();
        // The latest dialog is the progress dialog the click opened; the helper waits for it to
        // close, then checks that the screen stayed open.
        idleUntil("dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void codeRequestsRefusedByTheServerLeaveTheButtonReady() throws Exception {
        backend.failCalls("captcha", 500);
        // ChangeBindActivity gets the current mobile through its "Bind_Phone" extra.
        Intent change = new Intent(context(), ChangeBindActivity.class).putExtra("Bind_Phone", newMobile());
        for (Activity screen : new Activity[] {Robolectric.buildActivity(RegisterActivity.class).setup().get(),
                Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get(),
                Robolectric.buildActivity(BindPhoneActivity.class).setup().get(),
                Robolectric.buildActivity(ChangeBindActivity.class, change).setup().get(),
                Robolectric.buildActivity(ChangePhoneActivity.class).setup().get()}) {
            // A screen with no phone field is not typed into and relies on the number it was
            // given.
            if (screen.findViewById(R.id.phone) != null) {
                type(screen, R.id.phone, newMobile());
            }
            screen.findViewById(R.id.get_code).performClick();
            answered();
            // After the refusal the button shows its plain get_code label again instead of a
            // countdown.
            assertEquals(screen.getString(R.string.get_code), text(screen, R.id.get_code));
        }
    }

    @Test
    public void submitsRefusedByTheServerCloseTheDialog() {
        backend.failCalls("", 500);
        String mobile = newMobile();
        // The same fill, tap, wait-for-dialog step runs over eight screens, each named by its own
        // button and field ids.
        submit(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.login, R.id.phone, mobile, R.id.password, "secret123");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Register needs the terms accepted first; otherwise it would stop at that check and never
        // open the dialog the helper waits for.
        register.findViewById(R.id.agree).performClick();
        submit(register, R.id.register, R.id.phone, mobile, R.id.code, "123456", R.id.password, "secret123");
        submit(Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get(), R.id.register,
                R.id.phone, mobile, R.id.code, "123456", R.id.password, "secret123");
        Intent change = new Intent(context(), ChangeBindActivity.class).putExtra("Bind_Phone", mobile);
        submit(Robolectric.buildActivity(ChangeBindActivity.class, change).setup().get(), R.id.change_register,
                R.id.change_code, "123456", R.id.change_password, "secret123");
        submit(Robolectric.buildActivity(ChangePhoneActivity.class).setup().get(), R.id.bind_phone, R.id.phone, mobile, R.id.code, "123456");
        submit(Robolectric.buildActivity(BindPhoneActivity.class).setup().get(), R.id.bind_phone, R.id.phone, mobile, R.id.code, "123456");
        submit(Robolectric.buildActivity(SetPasswordActivity.class).setup().get(), R.id.bind_phone,
                R.id.password, "secret123", R.id.password2, "secret123");
        submit(Robolectric.buildActivity(ChangePasswordActivity.class).setup().get(), R.id.change,
                R.id.old_password, "secret123", R.id.password, "newpass456", R.id.password1, "newpass456");
    }

    @Test
    public void userInfoFailingAfterLoginClosesTheDialogAndSaysSo() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret123");
        // Only the user-view call fails, so the login call succeeds and the failure comes from the
        // profile fetch that follows it.
        backend.failCalls("user/view", 500);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, mobile);
        type(login, R.id.password, "secret123");
        login.findViewById(R.id.login).performClick();
        idleUntil("failure shown", () -> NET_ERROR.equals(latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void sessionHoldsAfterRestartUntilLogOut() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret123");
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), mobile, "secret123");
        // Clearing the in-memory token and user mimics a restart: only the stored token is left,
        // and MainActivity has to reload the user from it.
        Variable.ACCESS_TOKEN = null;
        UserInforModel.setUser(null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil("user reloaded", () -> UserInforModel.getInstance() != null);
        assertEquals(mobile, UserInforModel.getInstance().getMobile());
        main.findViewById(R.id.home_head).performClick();
        MineActivity mine = next(main, MineActivity.class).get();
        idleUntil("account shown", () -> mobile.equals(text(mine, R.id.mine_account)));

        mine.findViewById(R.id.login_exit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the one that confirms logging out in this dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("退出登录成功", latestToast());
        assertNull(Variable.ACCESS_TOKEN);
        // Logout leaves the stored token as an empty string rather than removing it.
        assertEquals("", storedToken());
        MainActivity guest = next(mine, MainActivity.class).get();
        // As a guest, the message tab is refused with the not_login toast.
        guest.findViewById(R.id.tab_message_layout).performClick();
        assertEquals(guest.getString(R.string.not_login), latestToast());
        MineActivity mineAgain = Robolectric.buildActivity(MineActivity.class).setup().get();
        // A fresh MineActivity shows its login view, and tapping exit while logged out gives a
        // different toast from a real logout.
        assertEquals(View.VISIBLE, mineAgain.findViewById(R.id.mine_login).getVisibility());
        mineAgain.findViewById(R.id.login_exit).performClick();
        assertEquals("您尚未登录成功", latestToast());
    }

    @Test
    public void backTwiceOnMainLeavesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SecurityManager previous = System.getSecurityManager();
        // System.exit is caught by a SecurityManager whose checkExit throws, so the exit shows up
        // as a SecurityException carrying the status. checkPermission is left empty to allow every
        // other check, which the installed manager would otherwise refuse.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals("再按一次退出", latestToast());
            // The clock moves 500 ms, so the second press comes shortly after the first, as a
            // quick double press would.
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            try {
                main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                // This line is reached only if the second press made no exit call.
                throw new AssertionError("the second press did not ask to exit");
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage());
            }
        } finally {
            // The previous manager is restored even when an assertion fails, so later tests can
            // still exit and check permissions normally.
            System.setSecurityManager(previous);
        }
    }
}
