/*
 * Checks the unread-notice count on the home tab and the reading of notices through
 * SystemMessageFragment and SysMessageContentActivity. The tests build both as activities from the
 * intents the app records. Screens are paused and stopped while another is in front, then resumed,
 * and each resume is expected to reload: the list greys a read notice and the badge count drops.
 * badge() reads the count as text.
 */
package cn.zalvemex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.zalvemex.AppTestBase;
import cn.zalvemex.R;
import cn.zalvemex.activity.MainActivity;
import cn.zalvemex.activity.message.SysMessageContentActivity;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.Constants;
import cn.zalvemex.util.Variable;
import cn.zalvemex.fragment.message.SystemMessageFragment;

/** The unread-notice badge on the home tab and reading the system notices. */
public class NoticeTest extends AppTestBase {

    private static String badge(MainActivity main) {
        // Returns "" when the layout is hidden, so a single wait can expect either a number or no
        // badge.
        return main.findViewById(R.id.notice_layout).getVisibility() == View.VISIBLE ? text(main, R.id.notice_number) : "";
    }

    @Test
    public void readingANoticeMarksItReadAndLowersTheBadge() throws Exception {
        loggedInUser();
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = mc.get();
        // The logged-in user starts with 3 unread notices, and the right-hand layout opens the
        // notice list.
        idleUntil("badge", () -> "3".equals(badge(main)));
        main.findViewById(R.id.right_layout).performClick();
        Intent toList = shadowOf(main).getNextStartedActivity();
        assertEquals(SystemMessageFragment.class.getName(), toList.getComponent().getClassName());
        mc.pause().stop();

        ActivityController<SystemMessageFragment> lc = Robolectric.buildActivity(SystemMessageFragment.class, toList).setup();
        SystemMessageFragment notices = lc.get();
        assertEquals("系统消息", text(notices, R.id.toolbar_title));
        final ListView list = (ListView) notices.findViewById(R.id.systemMessagelv);
        idleUntil("3 notices", () -> list.getCount() == 3);
        View row = list.getAdapter().getView(0, null, list);
        // An unread title is drawn in black. After the notice is read, the resumed list draws it
        // in black_bg1.
        assertEquals(context().getResources().getColor(R.color.black), ((TextView) row.findViewById(R.id.system_msg_title)).getCurrentTextColor());
        list.performItemClick(row, 0, 0);
        Intent toNotice = shadowOf(notices).getNextStartedActivity();
        assertEquals(SysMessageContentActivity.class.getName(), toNotice.getComponent().getClassName());
        lc.pause().stop();

        final SysMessageContentActivity notice = Robolectric.buildActivity(SysMessageContentActivity.class, toNotice).setup().get();
        // The wait on the title's length covers the asynchronous load of the title, date and body.
        idleUntil("notice shown", () -> ((TextView) notice.findViewById(R.id.system_msg_details_title)).length() > 0);
        assertEquals("系统消息\n系统维护通知\n2026-11-25\n本周六凌晨02:00至04:00进行系统维护，期间行情与交易暂停。",
                screenText(notice.getWindow().getDecorView()));
        notice.finish();

        lc.restart().resume();
        idleUntil("read notice greyed", () -> list.getAdapter() != null && ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.system_msg_title)).getCurrentTextColor() == context().getResources().getColor(R.color.black_bg1));
        lc.pause().stop().destroy();
        mc.restart().resume();
        // Reading one notice lowers the badge from 3 to 2 once main resumes.
        idleUntil("badge drops", () -> "2".equals(badge(main)));

        mc.pause().stop();
        // Fetching the remaining details directly marks notices 2 and 3 read as well, so the next
        // resume hides the badge.
        HttpRequestUtil.getNoticeDetails("2").execute();
        HttpRequestUtil.getNoticeDetails("3").execute();
        mc.restart().resume();
        idleUntil("no badge when all are read", () -> "".equals(badge(main)));
    }

    @Test
    public void guestLogsInFromTheNoticeListAndFromANotice() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret123");
        ActivityController<SystemMessageFragment> lc = Robolectric.buildActivity(SystemMessageFragment.class).setup();
        final SystemMessageFragment notices = lc.get();
        // A guest sees the login prompt instead of the list. After logging in from it, the resume
        // shows the success toast and the 3 notices.
        assertEquals(View.VISIBLE, notices.findViewById(R.id.market_no_login_layout).getVisibility());
        assertEquals(View.GONE, notices.findViewById(R.id.systemMessagelv).getVisibility());
        notices.findViewById(R.id.market_login_tv).performClick();
        lc.pause().stop();
        logInFrom(notices, mobile);
        lc.restart().resume();
        assertEquals(context().getString(R.string.success_login), latestToast());
        final ListView list = (ListView) notices.findViewById(R.id.systemMessagelv);
        idleUntil("3 notices", () -> list.getVisibility() == View.VISIBLE && list.getCount() == 3);
        assertEquals(View.GONE, notices.findViewById(R.id.market_no_login_layout).getVisibility());

        // With token and user cleared, the notice screen refuses to load at once with not_login.
        // After logging in from it and resuming, notice 2's title appears.
        Variable.ACCESS_TOKEN = null;
        UserInforModel.setUser(null);
        Intent intent = new Intent(context(), SysMessageContentActivity.class).putExtra("INTO_SYSTEM_MSG_ID", "2");
        ActivityController<SysMessageContentActivity> nc = Robolectric.buildActivity(SysMessageContentActivity.class, intent).setup();
        final SysMessageContentActivity notice = nc.get();
        assertEquals(context().getString(R.string.not_login), latestToast());
        nc.pause().stop();
        logInFrom(notice, mobile);
        nc.restart().resume();
        idleUntil("notice shown", () -> "节假日休市安排".equals(text(notice, R.id.system_msg_details_title)));
    }

    @Test
    public void failedNoticeLoadsSaySoAndPagingGoesOn() throws Exception {
        loggedInUser();
        SystemMessageFragment notices = Robolectric.buildActivity(SystemMessageFragment.class).setup().get();
        final ListView list = (ListView) notices.findViewById(R.id.systemMessagelv);
        idleUntil("3 notices", () -> list.getCount() == 3);
        // The next page fails with status 0, and no progress dialog may be left showing.
        backend.failCalls("notice/index", 0);
        list.fling(100000);
        idleUntil("next page failed", () -> NET_ERROR.equals(latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Moving the failure to notice/view lets paging go through again, which the
        // Constants.TOAST_MSG toast shows. Opening notice 2 then fails on notice/view.
        backend.failCalls("notice/view", 500);
        list.fling(100000);
        idleUntil("paging again", () -> Constants.TOAST_MSG.equals(latestToast()));

        Intent intent = new Intent(context(), SysMessageContentActivity.class).putExtra("INTO_SYSTEM_MSG_ID", "2");
        Robolectric.buildActivity(SysMessageContentActivity.class, intent).setup();
        idleUntil("notice failed", () -> NET_ERROR.equals(latestToast()));
    }
}
