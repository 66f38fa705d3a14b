/*
 * Checks which customer-service chat each entry point opens: the home screen's item5 button, and
 * each row of the adviser list. The opened chat is read from the message of the latest alert
 * dialog. The list test builds its expected rows from the same backend request the screen makes.
 * The failure test makes that request fail and then leaves the screen.
 */
package cn.zalvemex.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.zalvemex.AppTestBase;
import cn.zalvemex.R;
import cn.zalvemex.activity.MainActivity;
import cn.zalvemex.activity.mine.AdviserActivity;
import cn.zalvemex.model.AdviserModel;
import cn.zalvemex.net.HttpRequestUtil;

/** Customer service from the home screen and a trading adviser from the list, through Udesk. */
public class AdviserTest extends AppTestBase {

    /**
     * Each chat the app opens is identified by this dialog message, so a test must click before
     * reading it.
     */
    private static String udesk() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void homeCustomerServiceOpensUdeskChatForAnyAgent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item5).performClick();
        assertEquals("Next free agent", udesk());
    }

    @Test
    public void adviserListShowsTheBackendsAdvisersAndOpensTheirChats() throws Exception {
        AdviserActivity advisers = Robolectric.buildActivity(AdviserActivity.class).setup().get();
        ListView list = (ListView) advisers.findViewById(R.id.contactAdviser_listView);
        // The adapter is filled only after the request returns, so rows are compared once at least
        // one child view exists.
        idleUntil("advisers", () -> list.getAdapter() != null && list.getChildCount() > 0);
        // Repeats the screen's request with argument "1", so the expected rows come from the
        // backend rather than fixed data.
        List<AdviserModel> named = HttpRequestUtil.getAdviserList("1").execute().body().getData();
        StringBuilder rows = new StringBuilder();
        for (AdviserModel adviser : named) {
            // Each adviser adds a name line and a description line. The leading newline is trimmed
            // below, so two advisers give name, description, name, description.
            rows.append('\n').append(adviser.getName()).append('\n').append(adviser.getDescription());
        }
        assertEquals(rows.toString().trim(), screenText(list));
        // Starts at 1, so the first row's click is not checked; each later row must open the chat
        // of its own agent and group ids.
        for (int i = 1; i < named.size(); i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            assertEquals("Agent: " + named.get(i).getAgent_id() + "\nGroup: " + named.get(i).getGroup_id(), udesk());
        }
    }

    @Test
    public void failedAdviserListIsToldAndTheScreenCanBeLeft() {
        // Makes the adviser-list call fail before the screen is built, so its very first load
        // errors.
        backend.failCalls("agent/index", 0);
        AdviserActivity advisers = Robolectric.buildActivity(AdviserActivity.class).setup().get();
        idleUntil("told", () -> NET_ERROR.equals(latestToast()));
        assertEquals(advisers.getString(R.string.mine_adviser), text(advisers, R.id.toolbar_title));
        // The toolbar's up button must still finish the activity after the error.
        up(advisers);
        assertTrue(advisers.isFinishing());
    }
}
