/*
 * Tests the forum tab's thread list in MainActivity: a failed first page, pull-to-refresh, paging
 * by scrolling to the end, the back-to-top button, opening a thread and liking from a row. list
 * builds a new MainActivity on each call and stores it and the forum view in the main and forum
 * fields. It then waits until the wanted thread is on top. The first test reads the started Intent
 * from main and refreshes through forum. title reads row titles from the adapter, giving null
 * where the row is absent.
 */
package cn.zalvemex.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zalvemex.R;
import cn.zalvemex.activity.MainActivity;
import cn.zalvemex.activity.forum.PostsInfoActivity;
import cn.zalvemex.model.GetPostListModel;
import cn.zalvemex.net.HttpRequestUtil;

/** The forum's thread list, refreshed, paged and opened; liking a thread from the list. */
public class ForumListTest extends ForumTestBase {

    private MainActivity main;
    private View forum;

    /** The forum tab's list once its first row is the thread titled `top`. */
    private ListView list(final String top) {
        // Each call replaces main and forum. The like test calls it three times to see fresh
        // backend state.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        forum = openForum(main);
        final ListView list = (ListView) forum.findViewById(R.id.forum_listView);
        // The adapter is null before the first load, so both checks together wait out loading and
        // any older top row.
        idleUntil("list", () -> list.getAdapter() != null && top.equals(title(list, 0)));
        return list;
    }

    /** A refresh empties the shown list until the new page arrives. */
    static String title(ListView list, int position) {
        // Null for a missing adapter or a position past the end, so wait conditions can call this
        // at any time.
        return list.getAdapter() != null && position < list.getAdapter().getCount() ? ((GetPostListModel) list.getAdapter().getItem(position)).getTitle() : null;
    }

    private static void scrollToEnd(ListView list) throws Exception {
        // Selecting the last row brings the list's end on screen. The fake scroll states then
        // trigger the list's end-of-scroll handling.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the list lays out the selection
        scrollStops(list);
    }

    @Test
    public void listShowsThreadsRefreshesPagesAndOpensOne() throws Exception {
        loggedInUser();
        final String tag = "t" + System.nanoTime() % 100000;
        for (int i = 1; i <= 11; i++) {
            // Eleven threads share a tag. Only the eleventh has images (2), and as the newest it
            // comes first; a page holds 10.
            thread(tag + " 第" + i + "帖", "内容" + i, i == 11 ? 2 : 0);
        }
        asGuest();
        // The guest's first load fails with 500 and shows NET_ERROR. list then loads again in a
        // new activity.
        backend.failCalls("threads", 500);
        openForum(Robolectric.buildActivity(MainActivity.class).setup().get());
        idleUntil("first page failed", () -> NET_ERROR.equals(latestToast()));
        backend.failCalls(null, 0);
        final ListView list = list(tag + " 第11帖");
        assertEquals(10, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals(tag + " 第11帖", shown(row, R.id.posts_item_content));
        assertEquals("0", shown(row, R.id.posts_item_zan_number));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_tag).getVisibility());
        // img_tag shows on the thread with images and is hidden on the one without.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.img_tag).getVisibility());
        assertEquals(R.mipmap.icn_huiyuan, icon(row, R.id.posts_item_lv));

        loggedInUser();
        thread(tag + " 新帖", "新内容", 0);
        asGuest();
        pull(forum.findViewById(R.id.forum_refresh));
        // The new thread is on top after the refresh.
        idleUntil("refreshed", () -> (tag + " 新帖").equals(title(list, 0)));

        Map<String, Object> first = new HashMap<>();
        first.put("page", "1");
        // The total comes from the X-Pagination-Total-Count header of a direct list call, so the
        // paging loop knows when to stop.
        int total = Integer.parseInt(HttpRequestUtil.getPostList(first).execute().headers().get("X-Pagination-Total-Count"));
        ShadowToast.reset();
        // Status 0 here, unlike 500 elsewhere, still ends in the NET_ERROR checked below.
        backend.failCalls("threads", 0);
        scrollToEnd(list);
        // Waits until the latest dialog has closed, after the failed page request.
        idleUntil("page failed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(NET_ERROR, latestToast());
        backend.failCalls(null, 0);
        // Scrolls one page at a time until every thread is loaded, each step waiting for the count
        // to grow.
        while (list.getCount() < total) {
            final int before = list.getCount();
            scrollToEnd(list);
            idleUntil("next page", () -> list.getCount() > before);
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            titles.add(title(list, i));
        }
        // No duplicate titles, so pages must not overlap after the refresh.
        assertEquals(total, new HashSet<>(titles).size());
        // 第1帖 is exactly 10 places after 第11帖, so the eleven tagged threads sit newest first with
        // nothing between them.
        assertEquals(titles.indexOf(tag + " 第11帖") + 10, titles.indexOf(tag + " 第1帖"));
        scrollToEnd(list);
        // A scroll past the last page shows the no-more-data toast and leaves the count at total.
        idleUntil("no more", () -> "没有更多数据了".equals(latestToast()));
        assertEquals(total, list.getAdapter().getCount());

        View top = forum.findViewById(R.id.floating_action_button);
        // The back-to-top button shows once scrolled down. Tapping it returns to position 0 and
        // hides it.
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals(View.GONE, top.getVisibility());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PostsInfoActivity.class.getName(), next.getComponent().getClassName());
        // The thread id and NAME_LV travel as extras under the same keys ForumTestBase.open uses.
        assertEquals(((GetPostListModel) list.getAdapter().getItem(0)).getThread_id(), next.getStringExtra("INTO_DETAILS_THREAD_ID"));
        assertEquals("会员", next.getStringExtra("NAME_LV"));
    }

    @Test
    public void likeFromListTurnsHeartOnOnceAndGuestIsAskedToLogIn() throws Exception {
        loggedInUser();
        String title = "点赞帖" + System.nanoTime() % 100000;
        thread(title, "内容", 0);
        asGuest();
        tap(list(title).getChildAt(0), R.id.forum_zan);
        // A guest tapping the heart gets the login toast.
        assertEquals(NOT_LOGIN, latestToast());

        loggedInUser();
        final View row = list(title).getChildAt(0);
        assertFalse(liked(row, R.id.forum_zan));
        // The first like fails with 500. The second, with failures cleared, turns the heart on.
        backend.failCalls("thread/like", 500);
        tap(row, R.id.forum_zan);
        answered();
        backend.failCalls(null, 0);
        tap(row, R.id.forum_zan);
        idleUntil("liked", () -> liked(row, R.id.forum_zan));
        assertEquals("点赞成功", latestToast());
        ((BaseAdapter) ((ListView) row.getParent()).getAdapter()).notifyDataSetChanged();
        // The rebind must keep the heart and show count 1, so the like is stored in the adapter's
        // data.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(liked(row, R.id.forum_zan));
        assertEquals("1", shown(row, R.id.posts_item_zan_number));
        tap(row, R.id.forum_zan);
        // A second like is refused with a toast.
        idleUntil("second like refused", () -> "您已赞过该帖子".equals(latestToast()));

        // A new activity reloads from the backend and still shows the like and its count.
        View reloaded = list(title).getChildAt(0);
        assertTrue(liked(reloaded, R.id.forum_zan));
        assertEquals("1", shown(reloaded, R.id.posts_item_zan_number));
    }
}
