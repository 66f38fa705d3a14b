/*
 * Tests PostsInfoActivity, the page for one thread, and ZanHeadActivity, which lists all its
 * likers. Each test builds its data through the backend helpers as a logged-in user, often
 * switches to a guest, then opens the page with open. It then checks text, icons and toasts. The
 * tests cover images and likers, a reply with an emoji from the emojicons panel, and liking
 * replies and the thread itself through imageView7. They also cover logging in part way through
 * and how failed requests are reported.
 */
package cn.zalvemex.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.zalvemex.R;
import cn.zalvemex.activity.forum.PostsInfoActivity;
import cn.zalvemex.activity.forum.ZanHeadActivity;
import cn.zalvemex.net.HttpRequestUtil;

/** Reading a thread, its likers, replying with emoji, liking a reply, and liking the thread from its own page. */
public class ThreadTest extends ForumTestBase {

    @Test
    public void threadShowsImagesLikersAndRepliesAndAllLikers() throws Exception {
        loggedInUser();
        String id = thread("看涨黄金", "今天黄金走势很强", 2);
        reply(id, null, "同意");
        reply(id, null, "不同意");
        for (int i = 0; i < 7; i++) {
            loggedInUser();
            // loggedInUser runs in each pass, and the seven likes checked below must come from
            // seven different users.
            HttpRequestUtil.liked(id).execute();
        }
        asGuest();
        PostsInfoActivity details = open(id);
        final ListView images = (ListView) details.findViewById(R.id.post_img_listView);
        final RecyclerView likers = (RecyclerView) details.findViewById(R.id.liked_recyclerView);
        replies(details, 2);
        // replies waits for both reply rows. The images and likers adapters are set separately, so
        // they are waited for too.
        idleUntil("images and likers", () -> images.getAdapter() != null && likers.getAdapter() != null);
        assertEquals("看涨黄金", text(details, R.id.post_details_title));
        assertEquals("今天黄金走势很强", text(details, R.id.post_details_content));
        // The level icon matches the NAME_LV 白银 that open passes.
        assertEquals(R.mipmap.icn_baiyin, icon(details.getWindow().getDecorView(), R.id.img_tag));
        assertEquals("评论 2", text(details, R.id.post_details_reply));
        assertEquals("7 人赞过", text(details, R.id.count_zan));
        // The page shows 6 of the 7 likers, and zan_more opens the screen with all 7.
        assertEquals(6, likers.getAdapter().getItemCount());
        assertEquals(2, images.getAdapter().getCount());
        final ImageView first = (ImageView) images.getChildAt(0).findViewById(R.id.post_item_img);
        // Images load from the backend, so the drawable arrives later.
        idleUntil("image from the backend", () -> first.getDrawable() != null);

        tap(details, R.id.zan_more);
        ZanHeadActivity all = Robolectric.buildActivity(ZanHeadActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        final RecyclerView grid = (RecyclerView) all.findViewById(R.id.zan_recylerView);
        idleUntil("all likers", () -> grid.getAdapter() != null);
        assertEquals("7人赞过", text(all, R.id.toolbar_title));
        assertEquals(7, grid.getAdapter().getItemCount());
    }

    @Test
    public void replyWithEmojiShowsInThreadAndEmptyOrGuestReplyIsRefused() throws Exception {
        loggedInUser();
        String id = thread("回复测试", "内容", 0);
        asGuest();
        // A guest's send is refused and the input ends up empty.
        assertEquals("", send(open(id), "游客回复").getText().toString());
        assertEquals(NOT_LOGIN, latestToast());

        loggedInUser();
        PostsInfoActivity details = open(id);
        EditText input = send(details, "   ");
        assertEquals("回复内容不能为空", latestToast());

        tap(details, R.id.emoji_living);
        // Opening the emoji panel is posted work, so the looper is idled before the panel is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup panel = (ViewGroup) details.findViewById(R.id.emojicons);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((GridView) ((ViewGroup) panel.getChildAt(0)).getChildAt(0)).performItemClick(null, 9, 9);
        // The click on cell 9 of the panel's first grid put that emoji in the input ahead of the
        // typed text. The expected string holds it as an escaped pair.
        input.append("好帖");
        assertEquals("\uD83D\uDC4D好帖", input.getText().toString());
        tap(details, R.id.send_living);
        idleUntil("reply sent", () -> "回复成功".equals(latestToast()));
        // The reply shows after a refresh, and the comment count then reads 1.
        pull(details.findViewById(R.id.post_infor_refresh));
        replies(details, 1);
        assertEquals("\uD83D\uDC4D好帖", text(details, R.id.reply_item_content));
        assertEquals("评论 1", text(details, R.id.post_details_reply));
    }

    @Test
    public void likeReplyTurnsHeartOnOnceAndGuestIsAskedToLogIn() throws Exception {
        loggedInUser();
        String id = thread("回复点赞", "内容", 0);
        reply(id, null, "一楼");
        reply(id, null, "二楼");
        asGuest();
        // Row 0 tapped as a guest gives the login toast.
        tap(replies(open(id), 2).getChildAt(0), R.id.image_zan);
        assertEquals(NOT_LOGIN, latestToast());

        loggedInUser();
        final View row = replies(open(id), 2).getChildAt(1);
        // Row 1 is the older reply, 一楼, since replies are listed newest first.
        assertEquals("一楼", shown(row, R.id.reply_item_content));
        tap(row, R.id.image_zan);
        idleUntil("reply liked", () -> liked(row, R.id.image_zan));
        assertEquals("1", shown(row, R.id.count_zan));
        tap(row, R.id.image_zan);
        // A second like on the same reply is refused with a toast.
        idleUntil("second like refused", () -> "您已赞过该帖子".equals(latestToast()));

        ListView reloaded = replies(open(id), 2);
        assertTrue(liked(reloaded.getChildAt(1), R.id.image_zan));
        // After reopening, only row 1 shows the heart, so the like is stored per reply.
        assertFalse(liked(reloaded.getChildAt(0), R.id.image_zan));
    }

    @Test
    public void guestWhoLogsInToLikeComesBackToTheirLikeAndLikes() throws Exception {
        String mobile = loggedInUser().getMobile();
        String likedBefore = thread("早已点赞", "内容", 0);
        HttpRequestUtil.liked(likedBefore).execute();
        // One thread is liked beforehand and one is fresh, so the loop covers both cases after
        // logging in from the page.
        for (String id : new String[] {likedBefore, thread("新帖", "内容", 0)}) {
            asGuest();
            final PostsInfoActivity details = open(id);
            final View page = details.getWindow().getDecorView();
            idleUntil("details", () -> text(details, R.id.post_details_title).length() > 0);
            // Idles one more second before checking that the heart starts off for a guest.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(liked(page, R.id.imageView7));
            tap(details, R.id.imageView7);
            assertEquals(NOT_LOGIN, latestToast());
            logInFrom(details, mobile);
            if (id.equals(likedBefore)) {
                // For the already-liked thread, coming back after login shows the heart on without
                // a tap.
                idleUntil("the earlier like shown", () -> liked(page, R.id.imageView7));
            } else {
                tap(details, R.id.imageView7);
                // The fresh thread's first tap turns the heart on with 1 人赞过, and a second tap is
                // refused.
                idleUntil("liked", () -> liked(page, R.id.imageView7) && "1 人赞过".equals(text(details, R.id.count_zan)));
                tap(details, R.id.imageView7);
                idleUntil("second like refused", () -> "您已赞过该帖子".equals(latestToast()));
            }
        }
    }

    @Test
    public void failedRequestsAreReportedAndUnsentReplyKept() throws Exception {
        loggedInUser();
        String id = thread("请求失败", "内容", 0);
        reply(id, null, "一楼");
        // With an empty pattern every request fails: the page load, then the likers screen.
        backend.failCalls("", 500);
        PostsInfoActivity details = open(id);
        idleUntil("loads failed", () -> NET_ERROR.equals(latestToast()));
        ShadowToast.reset();
        tap(details, R.id.zan_more);
        // Only setup is needed; the likers screen's load fails and shows NET_ERROR.
        Robolectric.buildActivity(ZanHeadActivity.class, shadowOf(details).getNextStartedActivity()).setup();
        idleUntil("likers failed", () -> NET_ERROR.equals(latestToast()));
        backend.failCalls(null, 0);
        // With failures cleared, a refresh loads the reply row used below.
        pull(details.findViewById(R.id.post_infor_refresh));
        View row = replies(details, 1).getChildAt(0);

        backend.failCalls("", 500);
        tap(details, R.id.imageView7);
        tap(row, R.id.image_zan);
        answered();
        // Toasts are cleared so the NET_ERROR below comes from the send.
        ShadowToast.reset();
        EditText input = send(details, "没发出去");
        idleUntil("unsent reply back in the input", () -> "没发出去".equals(input.getText().toString()));
        assertEquals(NET_ERROR, latestToast());
        // The failed reply like leaves the heart off.
        assertFalse(liked(row, R.id.image_zan));
    }
}
