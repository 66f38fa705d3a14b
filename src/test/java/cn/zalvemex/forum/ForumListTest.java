package cn.zalvemex.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.zalvemex.R;
import cn.zalvemex.activity.MainActivity;
import cn.zalvemex.activity.forum.PostsInfoActivity;
import cn.zalvemex.model.GetPostListModel;
import cn.zalvemex.net.HttpRequestUtil;

/** A50 the forum's thread list, refreshed and paged; A51 liking a thread from the list. */
public class ForumListTest extends ForumTestBase {

    private MainActivity main;

    private View openForum() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return openForum(main);
    }

    private static String title(ListView list, int position) {
        return ((GetPostListModel) list.getAdapter().getItem(position)).getTitle();
    }

    @Test
    public void listShowsThreadsRefreshesPagesAndOpensOne() throws Exception {
        loggedInUser();
        final String tag = "t" + System.nanoTime() % 100000;
        for (int i = 1; i <= 11; i++) {
            thread(tag + " 第" + i + "帖", "内容" + i, i == 11 ? 2 : 0);
        }
        asGuest();
        View forum = openForum();
        final ListView list = (ListView) forum.findViewById(R.id.forum_listView);
        idleUntil("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(10, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals(tag + " 第11帖", ((TextView) row.findViewById(R.id.posts_item_content)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_tag).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.img_tag).getVisibility());
        assertEquals("0", ((TextView) row.findViewById(R.id.posts_item_zan_number)).getText().toString());
        assertEquals(R.mipmap.icn_huiyuan, icon((ImageView) row.findViewById(R.id.posts_item_lv)));

        loggedInUser();
        thread(tag + " 新帖", "新内容", 0);
        asGuest();
        pull((SwipeRefreshLayout) forum.findViewById(R.id.forum_refresh));
        idleUntil("refreshed", () -> (tag + " 新帖").equals(title(list, 0)));

        Map<String, Object> first = new HashMap<>();
        first.put("page", "1");
        int total = Integer.parseInt(HttpRequestUtil.getPostList(first).execute().headers().get("X-Pagination-Total-Count"));
        while (list.getAdapter().getCount() < total) {
            final int before = list.getAdapter().getCount();
            list.setSelection(before - 1);
            shadowOf(Looper.getMainLooper()).idle();
            scrollStops(list);
            idleUntil("next page", () -> list.getAdapter().getCount() > before);
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            titles.add(title(list, i));
        }
        assertEquals(total, new HashSet<>(titles).size());
        assertEquals(titles.indexOf(tag + " 第11帖") + 10, titles.indexOf(tag + " 第1帖"));
        list.setSelection(total - 1);
        shadowOf(Looper.getMainLooper()).idle();
        scrollStops(list);
        idleUntil("no more", () -> "没有更多数据了".equals(latestToast()));
        assertEquals(total, list.getAdapter().getCount());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PostsInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(((GetPostListModel) list.getAdapter().getItem(0)).getThread_id(), next.getStringExtra("INTO_DETAILS_THREAD_ID"));
        assertEquals("会员", next.getStringExtra("NAME_LV"));
    }

    @Test
    public void likeFromListTurnsHeartOnOnceAndGuestIsAskedToLogIn() throws Exception {
        loggedInUser();
        final String title = "点赞帖" + System.nanoTime() % 100000;
        thread(title, "内容", 0);
        asGuest();
        View guestView = openForum();
        final ListView guestList = (ListView) guestView.findViewById(R.id.forum_listView);
        idleUntil("list", () -> guestList.getAdapter() != null && title.equals(title(guestList, 0)));
        guestList.getChildAt(0).findViewById(R.id.forum_zan).performClick();
        assertEquals("您尚未登录，请先登录！", latestToast());

        loggedInUser();
        View forum = openForum();
        final ListView list = (ListView) forum.findViewById(R.id.forum_listView);
        idleUntil("list", () -> list.getAdapter() != null && title.equals(title(list, 0)));
        final View row = list.getChildAt(0);
        final ImageView heart = (ImageView) row.findViewById(R.id.forum_zan);
        assertFalse(liked(heart));
        heart.performClick();
        idleUntil("liked", () -> liked(heart));
        assertEquals("点赞成功", latestToast());
        assertEquals("1", ((TextView) row.findViewById(R.id.posts_item_zan_number)).getText().toString());
        heart.performClick();
        idleUntil("second like refused", () -> "您已赞过该帖子".equals(latestToast()));
    }
}
