package cn.zalvemex.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.zalvemex.R;
import cn.zalvemex.activity.forum.PostsInfoActivity;
import cn.zalvemex.activity.forum.ZanHeadActivity;
import cn.zalvemex.net.HttpRequestUtil;

/** A52 reading a thread, A53 its likers, A54 replying with emoji, A55 liking a reply, A51 from the details. */
public class ThreadTest extends ForumTestBase {

    private PostsInfoActivity open(String threadId) {
        Intent intent = new Intent(context(), PostsInfoActivity.class);
        intent.putExtra("INTO_DETAILS_THREAD_ID", threadId);
        intent.putExtra("NAME_LV", "白银");
        return Robolectric.buildActivity(PostsInfoActivity.class, intent).setup().get();
    }

    @Test
    public void threadShowsImagesLikersAndRepliesAndAllLikers() throws Exception {
        loggedInUser();
        String id = thread("看涨黄金", "今天黄金走势很强", 2);
        reply(id, null, "同意");
        reply(id, null, "不同意");
        for (int i = 0; i < 7; i++) {
            loggedInUser();
            HttpRequestUtil.liked(id).execute();
        }
        asGuest();
        final PostsInfoActivity details = open(id);
        final ListView images = (ListView) details.findViewById(R.id.post_img_listView);
        final ListView replies = (ListView) details.findViewById(R.id.reply_listView);
        final RecyclerView likers = (RecyclerView) details.findViewById(R.id.liked_recyclerView);
        idleUntil("details", () -> images.getAdapter() != null && replies.getAdapter() != null && likers.getAdapter() != null);
        System.out.println("=== details ===\n" + screenText(details.getWindow().getDecorView()));
        assertEquals("看涨黄金", text(details, R.id.post_details_title));
        assertEquals("今天黄金走势很强", text(details, R.id.post_details_content));
        assertEquals(2, images.getAdapter().getCount());
        assertEquals(R.mipmap.icn_baiyin, icon((ImageView) details.findViewById(R.id.img_tag)));
        assertEquals("评论 2", text(details, R.id.post_details_reply));
        assertEquals("7 人赞过", text(details, R.id.count_zan));
        assertEquals(6, likers.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, details.findViewById(R.id.zan_more).getVisibility());
        final ImageView first = (ImageView) images.getChildAt(0).findViewById(R.id.post_item_img);
        idleUntil("image from backend", () -> first.getDrawable() != null);
        System.out.println("img " + first.getDrawable());

        details.findViewById(R.id.zan_more).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        ZanHeadActivity all = Robolectric.buildActivity(ZanHeadActivity.class, next).setup().get();
        final RecyclerView grid = (RecyclerView) all.findViewById(R.id.zan_recylerView);
        idleUntil("all likers", () -> grid.getAdapter() != null);
        assertEquals("7人赞过", text(all, R.id.toolbar_title));
        assertEquals(7, grid.getAdapter().getItemCount());
        System.out.println("=== likers ===\n" + screenText(all.getWindow().getDecorView()));
    }

    @Test
    public void replyWithEmojiShowsInThreadAndEmptyOrGuestReplyIsRefused() throws Exception {
        loggedInUser();
        String id = thread("回复测试", "内容", 0);
        asGuest();
        PostsInfoActivity guestView = open(id);
        EditText guestInput = (EditText) guestView.findViewById(R.id.living_msg_et);
        guestInput.setText("游客回复");
        guestView.findViewById(R.id.send_living).performClick();
        assertEquals("您尚未登录，请先登录！", latestToast());
        assertEquals("", guestInput.getText().toString());

        loggedInUser();
        final PostsInfoActivity details = open(id);
        EditText input = (EditText) details.findViewById(R.id.living_msg_et);
        input.setText("   ");
        details.findViewById(R.id.send_living).performClick();
        assertEquals("回复内容不能为空", latestToast());

        details.findViewById(R.id.emoji_living).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup panel = (ViewGroup) details.findViewById(R.id.emojicons);
        assertEquals(View.VISIBLE, panel.getVisibility());
        GridView emoji = (GridView) ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
        emoji.performItemClick(null, 9, 9);
        input.append("好帖");
        assertEquals("\uD83D\uDC4D好帖", input.getText().toString());
        details.findViewById(R.id.send_living).performClick();
        idleUntil("reply sent", () -> "回复成功".equals(latestToast()));
        pull((SwipeRefreshLayout) details.findViewById(R.id.post_infor_refresh));
        final ListView replies = (ListView) details.findViewById(R.id.reply_listView);
        idleUntil("reply shown", () -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);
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
        PostsInfoActivity guestView = open(id);
        final ListView guestReplies = (ListView) guestView.findViewById(R.id.reply_listView);
        idleUntil("replies", () -> guestReplies.getAdapter() != null && guestReplies.getChildCount() == 2);
        guestReplies.getChildAt(0).findViewById(R.id.image_zan).performClick();
        assertEquals("您尚未登录，请先登录！", latestToast());

        loggedInUser();
        PostsInfoActivity details = open(id);
        final ListView replies = (ListView) details.findViewById(R.id.reply_listView);
        idleUntil("replies", () -> replies.getAdapter() != null && replies.getChildCount() == 2);
        View row = replies.getChildAt(1);
        assertEquals("一楼", ((android.widget.TextView) row.findViewById(R.id.reply_item_content)).getText().toString());
        final ImageView heart = (ImageView) row.findViewById(R.id.image_zan);
        heart.performClick();
        idleUntil("reply liked", () -> liked(heart));
        assertEquals("1", ((android.widget.TextView) row.findViewById(R.id.count_zan)).getText().toString());
        heart.performClick();
        idleUntil("second like refused", () -> "您已赞过该帖子".equals(latestToast()));

        PostsInfoActivity again = open(id);
        final ListView reloaded = (ListView) again.findViewById(R.id.reply_listView);
        idleUntil("replies", () -> reloaded.getAdapter() != null && reloaded.getChildCount() == 2);
        assertTrue(liked((ImageView) reloaded.getChildAt(1).findViewById(R.id.image_zan)));
        assertFalse(liked((ImageView) reloaded.getChildAt(0).findViewById(R.id.image_zan)));
    }

    @Test
    public void guestWhoLogsInToLikeComesBackToTheirLikeAndLikes() throws Exception {
        cn.zalvemex.model.UserInforModel earlier = loggedInUser();
        String liked = thread("早已点赞", "内容", 0);
        HttpRequestUtil.liked(liked).execute();
        String fresh = thread("新帖", "内容", 0);
        for (String id : new String[] {liked, fresh}) {
            asGuest();
            final PostsInfoActivity details = open(id);
            final ImageView hand = (ImageView) details.findViewById(R.id.imageView7);
            idleUntil("details", () -> text(details, R.id.post_details_title).length() > 0);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertFalse(liked(hand));
            hand.performClick();
            assertEquals("您尚未登录，请先登录！", latestToast());
            logInFrom(details, earlier.getMobile(), "secret123");
            if (id.equals(liked)) {
                idleUntil("the earlier like shown", () -> liked(hand));
            } else {
                hand.performClick();
                idleUntil("liked", () -> liked(hand) && "1 人赞过".equals(text(details, R.id.count_zan)));
            }
        }
    }
}
