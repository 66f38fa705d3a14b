/*
 * Tests FloorInfoActivity, the screen for one reply and its sub-replies. openFloor reaches it by
 * tapping a reply row in PostsInfoActivity. Data is made through ForumTestBase's thread and reply
 * calls, and the floor is then opened as a guest or a user. subReplies waits for a given count in
 * replyPost_listView, and scrollToBottom drives paging. The tests cover paging 20 at a time,
 * replies with login and empty-input checks, likes on the floor and on a sub-reply, and NET_ERROR
 * reporting while backend failures are on.
 */
package cn.zalvemex.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.zalvemex.R;
import cn.zalvemex.activity.forum.FloorInfoActivity;
import cn.zalvemex.activity.forum.PostsInfoActivity;
import cn.zalvemex.model.ReplyPostModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;

/** A reply's floor with its sub-replies, paged; replying to it; liking it, after a login. */
public class FloorTest extends ForumTestBase {

    /** Taps the thread's reply at `position` (of `replies`), as a user does. */
    private static FloorInfoActivity openFloor(PostsInfoActivity details, int replies, int position) {
        // The click below needs the row view at `position`, so the thread's replies list is waited
        // on first.
        ListView list = replies(details, replies);
        list.performItemClick(list.getChildAt(position), position, position);
        // The click only records an Intent; building FloorInfoActivity from it keeps the extras
        // the thread screen passes.
        return Robolectric.buildActivity(FloorInfoActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
    }

    private static ListView subReplies(FloorInfoActivity floor, final int count) {
        final ListView list = (ListView) floor.findViewById(R.id.replyPost_listView);
        // Waits for `count` adapter items, then idles once more so the row views are laid out
        // before callers read children.
        idleUntil(count + " sub-replies", () -> list.getCount() == count);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String content(ListView list, int position) {
        return ((ReplyPostModel) list.getAdapter().getItem(position)).getContent();
    }

    private static void scrollToBottom(FloorInfoActivity floor) {
        ScrollView scroll = (ScrollView) floor.findViewById(R.id.scroll_view);
        // Scrolling to the top first makes the jump to the bottom a real position change even when
        // already there. Reaching the end loads the next page, as the first test shows.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
    }

    @Test
    public void floorShowsItsSubRepliesPageByPage() throws Exception {
        UserInforModel author = loggedInUser();
        String id = thread("楼层", "内容", 0);
        // floorId is a top-level reply. The 23 replies below are its sub-replies: a page of 20,
        // then 3.
        String floorId = reply(id, null, "楼主观点");
        reply(id, null, "另一层");
        for (int i = 1; i <= 23; i++) {
            reply(id, floorId, "楼中楼" + i);
        }
        asGuest();
        // Position 1 of the 2 rows holds the first reply, as the content check shows, so the later
        // reply is listed first.
        FloorInfoActivity floor = openFloor(open(id), 2, 1);
        assertEquals("1楼", text(floor, R.id.toolbar_title));
        assertEquals(author.getNickname(), text(floor, R.id.nickname));
        assertEquals("楼主观点", text(floor, R.id.content));
        ListView list = subReplies(floor, 20);
        assertEquals("楼中楼1", content(list, 0));
        scrollToBottom(floor);
        // The second page appends the last 3, 23 in all, with row 22 the newest.
        subReplies(floor, 23);
        assertEquals("楼中楼23", content(list, 22));
        scrollToBottom(floor);
        // A third scroll finds nothing more and shows the no-more-data toast.
        idleUntil("no more", () -> "没有更多数据了".equals(latestToast()));
    }

    @Test
    public void replyToFloorIsSentOnlyWhenLoggedInAndNotEmpty() throws Exception {
        loggedInUser();
        String id = thread("楼层回复", "内容", 0);
        reply(id, null, "一楼");
        asGuest();
        send(openFloor(open(id), 1, 0), "游客");
        // A guest's send is refused with the login toast.
        assertEquals(NOT_LOGIN, latestToast());

        loggedInUser();
        FloorInfoActivity floor = openFloor(open(id), 1, 0);
        send(floor, "  ");
        // Whitespace-only input counts as empty.
        assertEquals("回复内容不能为空", latestToast());
        EditText input = send(floor, "说得对");
        idleUntil("sent", () -> "回复成功".equals(latestToast()));
        // A successful send clears the input.
        assertEquals("", input.getText().toString());
        pull(floor.findViewById(R.id.floor_refresh));
        // After a pull-to-refresh the new sub-reply is the floor's only one.
        assertEquals("说得对", content(subReplies(floor, 1), 0));
    }

    @Test
    public void guestWhoLogsInToLikeComesBackToTheirLikesThenLikesFloorOnce() throws Exception {
        String mobile = loggedInUser().getMobile();
        String id = thread("楼层点赞", "内容", 0);
        // The inner reply call makes the floor and the outer one its sub-reply, and zanReplyPost
        // likes that sub-reply while logged in.
        HttpRequestUtil.zanReplyPost(reply(id, reply(id, null, "一楼"), "楼中楼")).execute();
        asGuest();
        final FloorInfoActivity floor = openFloor(open(id), 1, 0);
        final ListView list = subReplies(floor, 1);
        // The earlier like is not shown to a guest.
        assertFalse(liked(list.getChildAt(0), R.id.image_zan));
        tap(floor, R.id.image_zan);
        assertEquals(NOT_LOGIN, latestToast());
        logInFrom(floor, mobile);
        // After logging in from the floor screen, its list shows the user's earlier like.
        idleUntil("the earlier like shown", () -> list.getChildCount() == 1 && liked(list.getChildAt(0), R.id.image_zan));
        tap(list.getChildAt(0), R.id.image_zan);
        idleUntil("sub-reply like refused", () -> "您已赞过该帖子".equals(latestToast()));

        // The floor itself is not yet liked. The first tap turns its heart on with count 1, and a
        // second tap is refused.
        tap(floor, R.id.image_zan);
        idleUntil("floor liked", () -> liked(floor.getWindow().getDecorView(), R.id.image_zan)
                && "1".equals(text(floor, R.id.count_zan)));
        tap(floor, R.id.image_zan);
        idleUntil("second like refused", () -> "您已赞过该回复".equals(latestToast()));

        reply(id, null, "二楼");
        PostsInfoActivity details = open(id);
        final View row = replies(details, 2).getChildAt(0);
        // A floor liked from the thread's reply row opens with its heart on and count 1. Row 0
        // here is the newer reply, 二楼.
        tap(row, R.id.image_zan);
        idleUntil("reply liked in the thread", () -> liked(row, R.id.image_zan));
        FloorInfoActivity second = openFloor(details, 2, 0);
        assertEquals("二楼", text(second, R.id.content));
        assertTrue(liked(second.getWindow().getDecorView(), R.id.image_zan));
        assertEquals("1", text(second, R.id.count_zan));
    }

    @Test
    public void likedSubReplyKeepsItsLikeOnRebindAndFailuresAreReported() throws Exception {
        loggedInUser();
        String id = thread("楼层失败", "内容", 0);
        reply(id, reply(id, null, "一楼"), "楼中楼");
        FloorInfoActivity floor = openFloor(open(id), 1, 0);
        final ListView list = subReplies(floor, 1);
        // With an empty pattern the like, refresh and send calls below all fail until
        // failCalls(null, 0).
        backend.failCalls("", 500);
        tap(floor, R.id.image_zan);
        tap(list.getChildAt(0), R.id.image_zan);
        answered();
        pull(floor.findViewById(R.id.floor_refresh));
        idleUntil("refresh failed", () -> NET_ERROR.equals(latestToast()));
        // Clears toasts so the NET_ERROR checked after the send comes from the send, not the
        // refresh.
        ShadowToast.reset();
        EditText input = send(floor, "没发出去");
        // A failed send puts the text back into the input.
        idleUntil("unsent reply back in the input", () -> "没发出去".equals(input.getText().toString()));
        assertEquals(NET_ERROR, latestToast());
        backend.failCalls(null, 0);

        tap(list.getChildAt(0), R.id.image_zan);
        idleUntil("sub-reply liked", () -> liked(list.getChildAt(0), R.id.image_zan));
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        // After notifyDataSetChanged rebinds the rows, the heart and count 1 must remain, so the
        // like is kept in the adapter's data and not only in the tapped view.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(liked(list.getChildAt(0), R.id.image_zan));
        assertEquals("1", shown(list.getChildAt(0), R.id.count_zan));
    }
}
