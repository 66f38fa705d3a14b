/*
 * Robolectric tests for the settings area. Picking an interval through RefurbishActivity updates
 * the label, the stored code and the value the pollers read. Utils.refresh turns interval codes
 * into labels, with a fallback. Logging out through the dialog clears the session, and a guest is
 * told they are not logged in. Feedback is sent and stored, while blank feedback is refused.
 * Static info pages open with their title and text. Results are handed between activities by hand,
 * and asynchronous saves are awaited with idleUntil.
 */
package cn.zalvemex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zalvemex.AppTestBase;
import cn.zalvemex.R;
import cn.zalvemex.activity.MainActivity;
import cn.zalvemex.activity.home.CalendarActivity;
import cn.zalvemex.activity.mine.MineActivity;
import cn.zalvemex.activity.mine.OpenAccountActivity;
import cn.zalvemex.activity.mine.RiskHintActivity;
import cn.zalvemex.activity.setting.AboutWeActivity;
import cn.zalvemex.activity.setting.FeedbackActivity;
import cn.zalvemex.activity.setting.RefurbishActivity;
import cn.zalvemex.activity.setting.SettingActivity;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.Utils;
import cn.zalvemex.util.Variable;

/**
 * Settings and the pages around them: the quote refresh interval, feedback and the static info
 * pages.
 */
public class SettingTest extends AppTestBase {

    /**
     * Each pick must update the settings label at once, store its code in the backend and show one
     * saved toast. After returning, the cached user's interval maps to the last pick's label.
     */
    @Test
    public void refreshIntervalIsStoredShownAndReadByThePollers() throws Exception {
        UserInforModel user = loggedInUser();
        ActivityController<MineActivity> mc = Robolectric.buildActivity(MineActivity.class).setup();
        MineActivity mine = mc.get();
        idleUntil("summary", () -> text(mine, R.id.mine_account).equals(user.getMobile()));
        mine.findViewById(R.id.menu_setting).performClick();
        mc.pause().stop();
        SettingActivity setting = next(mine, SettingActivity.class).get();
        // A new account shows the default five-second label.
        assertEquals("5秒", text(setting, R.id.time));
        // Each row holds the button id, the label the settings screen shows, and the code the
        // backend stores.
        Object[][] picks = {{R.id.refurbish5, "1分钟", "5"}, {R.id.refurbish2, "10秒", "2"}};
        // The toast count is tracked so each save's own toast is awaited, not the one left by the
        // previous pick.
        int toasts = ShadowToast.shownToastCount();
        for (Object[] pick : picks) {
            setting.findViewById(R.id.refurbish).performClick();
            Intent toPick = shadowOf(setting).peekNextStartedActivity();
            RefurbishActivity refurbish = next(setting, RefurbishActivity.class).get();
            refurbish.findViewById((Integer) pick[0]).performClick();
            up(refurbish);
            shadowOf(setting).receiveResult(toPick, shadowOf(refurbish).getResultCode(), shadowOf(refurbish).getResultIntent());
            // The label changes as soon as the result arrives, before the save completes.
            assertEquals(pick[1], text(setting, R.id.time));
            idleUntil("stored " + pick[2], () -> pick[2].equals(storedRefresh()));
            final int shown = ++toasts;
            idleUntil("saved toast", () -> ShadowToast.shownToastCount() == shown);
            assertEquals("修改成功", latestToast());
        }
        up(setting);
        // The summary reloads the user on its way back to the front, and Utils.refresh maps the
        // stored code "2" to 10秒.
        mc.restart().resume();
        idleUntil("the interval the pollers read",
                () -> "10秒".equals(Utils.refresh(UserInforModel.getInstance().getRefresh_frequency())));
    }

    @Test
    public void refreshLabelsOfTheFiveIntervalsAndTheDefault() {
        assertEquals("5秒", Utils.refresh("1"));
        assertEquals("10秒", Utils.refresh("2"));
        assertEquals("15秒", Utils.refresh("3"));
        assertEquals("30秒", Utils.refresh("4"));
        assertEquals("1分", Utils.refresh("5"));
        assertEquals("5秒", Utils.refresh(null));
        assertEquals("5秒", Utils.refresh("6"));
    }

    @Test
    public void logOutFromSettingsEndsTheSessionAndGuestIsTold() throws Exception {
        loggedInUser();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idleUntil("profile shown", () -> text(setting, R.id.userinfor_nickname).length() > 0);
        setting.findViewById(R.id.login_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Pending main-looper work is run so the logout finishes before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("退出登录成功", latestToast());
        assertNull(Variable.ACCESS_TOKEN);
        assertNull(UserInforModel.getInstance());
        // The saved token must read back as an empty string.
        assertEquals("", storedToken());
        next(setting, MainActivity.class);
        assertTrue(setting.isFinishing());

        // With no session left, a second logout only shows the not-logged-in toast.
        SettingActivity guest = Robolectric.buildActivity(SettingActivity.class).setup().get();
        guest.findViewById(R.id.login_exit).performClick();
        assertEquals("您尚未登录成功", latestToast());
    }

    @Test
    public void feedbackIsSentAndKeptByTheBackend() throws Exception {
        loggedInUser();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = next(setting, FeedbackActivity.class).get();
        // nanoTime makes the text unique, so contains can only match this send.
        String text = "希望K线图增加周线 " + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText(text);
        feedback.findViewById(R.id.feedback_send).performClick();
        idleUntil("sent", feedback::isFinishing);
        assertTrue(backend.feedbacks().contains(text));
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        loggedInUser();
        int before = backend.feedbacks().size();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("   ");
        feedback.findViewById(R.id.feedback_send).performClick();
        assertEquals("反馈内容不能为空", latestToast());
        assertEquals(before, backend.feedbacks().size());
    }

    /**
     * No login is needed for these pages. Each menu item on the summary, settings and main screens
     * opens its page with the matching title and text resources.
     */
    @Test
    public void infoPagesOpenFromTheirMenuItems() {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.mine_item2).performClick();
        assertPage(next(mine, OpenAccountActivity.class).get(), R.string.page_open_account_title, R.string.page_open_account_text);
        mine.findViewById(R.id.mine_item3).performClick();
        assertPage(next(mine, RiskHintActivity.class).get(), R.string.page_risk_hint_title, R.string.page_risk_hint_text);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.about_we).performClick();
        assertPage(next(setting, AboutWeActivity.class).get(), R.string.page_about_title, R.string.page_about_text);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item4).performClick();
        assertPage(next(main, OpenAccountActivity.class).get(), R.string.page_open_account_title, R.string.page_open_account_text);
        main.findViewById(R.id.item6).performClick();
        assertPage(next(main, CalendarActivity.class).get(), R.string.page_calendar_title, R.string.page_calendar_text);
    }

    private static void assertPage(Activity page, int title, int text) {
        assertEquals(page.getString(title), text(page, R.id.toolbar_title));
        assertEquals(page.getString(text), text(page, R.id.text_page_content));
    }

    /**
     * The checked IOException is turned into an unchecked one, so callers such as the wait
     * condition need not declare it.
     */
    private static String storedRefresh() {
        try {
            return HttpRequestUtil.getUserInfor().execute().body().getData().getRefresh_frequency();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
