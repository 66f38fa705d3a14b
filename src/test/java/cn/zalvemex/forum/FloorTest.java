package cn.zalvemex.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.zalvemex.R;
import cn.zalvemex.activity.forum.FloorInfoActivity;
import cn.zalvemex.activity.forum.PostsInfoActivity;
import cn.zalvemex.model.ReplyPostModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;

/** A56 a reply's floor with its sub-replies, paged; A57 replying to it; A55 liking on it. */
public class FloorTest extends ForumTestBase {

    /** Opens the thread, then the floor of its reply at `position`, as the thread screen does. */
    private FloorInfoActivity openFloor(String threadId, final int replies, int position) {
        Intent intent = new Intent(context(), PostsInfoActivity.class);
        intent.putExtra("INTO_DETAILS_THREAD_ID", threadId);
        PostsInfoActivity details = Robolectric.buildActivity(PostsInfoActivity.class, intent).setup().get();
        final ListView list = (ListView) details.findViewById(R.id.reply_listView);
        idleUntil("replies", () -> list.getAdapter() != null && list.getChildCount() == replies);
        list.performItemClick(list.getChildAt(position), position, position);
        return Robolectric.buildActivity(FloorInfoActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
    }

    private static ListView subReplies(FloorInfoActivity floor, final int count) {
        final ListView list = (ListView) floor.findViewById(R.id.replyPost_listView);
        idleUntil(count + " sub-replies", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static void scrollToBottom(FloorInfoActivity floor) {
        ScrollView scroll = (ScrollView) floor.findViewById(R.id.scroll_view);
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
    }

    @Test
    public void floorShowsItsSubRepliesPageByPage() throws Exception {
        UserInforModel author = loggedInUser();
        String id = thread("楼层", "内容", 0);
        String floorId = reply(id, null, "楼主观点");
        reply(id, null, "另一层");
        for (int i = 1; i <= 23; i++) {
            reply(id, floorId, "楼中楼" + i);
        }
        asGuest();
        FloorInfoActivity floor = openFloor(id, 2, 1);
        assertEquals("1楼", text(floor, R.id.toolbar_title));
        assertEquals(author.getNickname(), text(floor, R.id.nickname));
        assertEquals("楼主观点", text(floor, R.id.content));
        ListView list = subReplies(floor, 20);
        assertEquals("楼中楼1", ((ReplyPostModel) list.getAdapter().getItem(0)).getContent());
        System.out.println("=== floor ===\n" + screenText(floor.getWindow().getDecorView()).substring(0, 200));
        scrollToBottom(floor);
        subReplies(floor, 23);
        assertEquals("楼中楼23", ((ReplyPostModel) list.getAdapter().getItem(22)).getContent());
        scrollToBottom(floor);
        idleUntil("no more", () -> "没有更多数据了".equals(latestToast()));
    }

    @Test
    public void replyToFloorIsSentOnlyWhenLoggedInAndNotEmpty() throws Exception {
        loggedInUser();
        String id = thread("楼层回复", "内容", 0);
        String floorId = reply(id, null, "一楼");
        asGuest();
        FloorInfoActivity guestView = openFloor(id, 1, 0);
        ((EditText) guestView.findViewById(R.id.living_msg_et)).setText("游客");
        guestView.findViewById(R.id.send_living).performClick();
        assertEquals("您尚未登录，请先登录！", latestToast());

        loggedInUser();
        FloorInfoActivity floor = openFloor(id, 1, 0);
        EditText input = (EditText) floor.findViewById(R.id.living_msg_et);
        input.setText("  ");
        floor.findViewById(R.id.send_living).performClick();
        assertEquals("回复内容不能为空", latestToast());
        input.setText("说得对");
        floor.findViewById(R.id.send_living).performClick();
        idleUntil("sent", () -> "回复成功".equals(latestToast()));
        assertEquals("", input.getText().toString());
        pull((SwipeRefreshLayout) floor.findViewById(R.id.floor_refresh));
        ListView list = subReplies(floor, 1);
        assertEquals("说得对", ((ReplyPostModel) list.getAdapter().getItem(0)).getContent());
    }

    @Test
    public void likeFloorAndSubReplyOnce() throws Exception {
        loggedInUser();
        String id = thread("楼层点赞", "内容", 0);
        String floorId = reply(id, null, "一楼");
        reply(id, floorId, "楼中楼");
        loggedInUser();
        final FloorInfoActivity floor = openFloor(id, 1, 0);
        final ImageView header = (ImageView) floor.findViewById(R.id.image_zan);
        header.performClick();
        idleUntil("floor liked", () -> liked(header) && "1".equals(text(floor, R.id.count_zan)));
        header.performClick();
        idleUntil("second like refused", () -> "您已赞过该回复".equals(latestToast()));
        final ImageView heart = (ImageView) subReplies(floor, 1).getChildAt(0).findViewById(R.id.image_zan);
        heart.performClick();
        idleUntil("sub-reply liked", () -> liked(heart));
    }

    @Test
    public void guestWhoLogsInToLikeComesBackToTheirLikes() throws Exception {
        UserInforModel earlier = loggedInUser();
        String id = thread("楼层登录", "内容", 0);
        String floorId = reply(id, null, "一楼");
        String sub = reply(id, floorId, "楼中楼");
        HttpRequestUtil.zanReplyPost(sub).execute();
        asGuest();
        FloorInfoActivity floor = openFloor(id, 1, 0);
        final ListView list = subReplies(floor, 1);
        assertFalse(liked((ImageView) list.getChildAt(0).findViewById(R.id.image_zan)));
        floor.findViewById(R.id.image_zan).performClick();
        assertEquals("您尚未登录，请先登录！", latestToast());
        logInFrom(floor, earlier.getMobile(), "secret123");
        idleUntil("the earlier like shown", () -> list.getChildCount() == 1
                && liked((ImageView) list.getChildAt(0).findViewById(R.id.image_zan)));
    }
}
