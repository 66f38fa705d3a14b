/*
 * Drives the live room shown in MainActivity's second tab against the test backend: joining, chat
 * with emoji, likes, the advert, play and pause, refresh, the full-screen player with its volume
 * swipe, and the customer-service button. openRoom builds the activity, opens the tab and waits
 * for the join toast. It stores the controller and the room's view in fields that the helpers and
 * the @After method share. Stream state is judged by drawing the video view and sampling one
 * pixel, so stopped or paused playback shows as a different colour. Chat messages carry
 * System.nanoTime, so text from an earlier test cannot match.
 */
package cn.zalvemex.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zalvemex.AppTestBase;
import cn.zalvemex.R;
import cn.zalvemex.activity.MainActivity;
import cn.zalvemex.activity.communal.ContentActivity;
import cn.zalvemex.activity.live.LiveFullActivity;
import cn.zalvemex.activity.live.LiveInfoActivity;
import cn.zalvemex.model.LivingRoomModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.SharedPreferencesUtils;
import cn.zalvemex.util.ThreadUtil;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * The live-room tab (join, chat with emoji, like, advert, full screen, pause and refresh, its
 * customer-service button) and the rules they rest on.
 */
public class LiveRoomTest extends AppTestBase {

    /**
     * Set by openRoom; the tests drive this same activity through lifecycle steps, and leaveRoom
     * pauses it.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Stays null in tests that never call openRoom, and leaveRoom then does nothing.
     */
    private View room;

    /** Opens tab 2 of MainActivity as the user does and waits for the join toast. */
    private View openRoom() {
        // Clears earlier toasts so that the join toast found below belongs to this join.
        ShadowToast.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tab_message_layout).performClick();
        // The join toast string is the signal that the room was entered.
        idleUntil("join", () -> "加入成功".equals(latestToast()));
        room = liveView(controller.get());
        return room;
    }

    /**
     * Stops the room's chat poll, so that no reply of it reaches a later test: pausing stops the
     * waiting poll, a reply still on its way is let in, and leaving the tab drops the chat.
     */
    @After
    public void leaveRoom() throws Exception {
        if (room != null) {
            controller.pause();
            // Ten rounds of a 50 ms sleep plus a looper idle give a chat reply already in flight
            // time to arrive and be handled before the tab is left.
            for (int i = 0; i < 10; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Leaving through the back button is what drops the chat, so no reply reaches a later
            // test.
            room.findViewById(R.id.palyer_back_img).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View liveView(MainActivity main) {
        // The room is the LiveInfoActivity fragment. Null is returned when no such fragment
        // exists, which the guest and expired-session tests assert.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LiveInfoActivity) {
                return f.getView();
            }
        }
        return null;
    }

    private void send(String message) {
        ((EditText) room.findViewById(R.id.living_msg_et)).setText(message);
        // The click both checks and sends whatever is in the field; outcomes are read from toasts
        // or from the chat list.
        room.findViewById(R.id.send_living).performClick();
    }

    private String chat() {
        return screenText(room.findViewById(R.id.living_msg_list));
    }

    private String likes() {
        return ((TextView) room.findViewById(R.id.count)).getText().toString();
    }

    private int videoPixel() {
        return pixel(room.findViewById(R.id.video_view));
    }

    private static int pixel(View video) {
        // The view must already have a non-zero laid-out size, because createBitmap rejects zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(video.getWidth(), video.getHeight(), Bitmap.Config.ARGB_8888);
        video.draw(new Canvas(bitmap));
        // Pixel (2, 2) stands for the whole stream: any colour but black while playing, and a
        // different colour when paused or stopped.
        return bitmap.getPixel(2, 2);
    }

    private static int icon(View image) {
        // Icons are compared by the resource id their drawable was created from, not by their
        // pixels.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static String emoji(GridView keys, int position) {
        // The adapter's items are Emojicon objects, so the expected input is built from the same
        // positions the clicks use.
        return ((Emojicon) keys.getAdapter().getItem(position)).getEmoji();
    }

    private static LivingRoomModel backendRoom() throws Exception {
        // Reads the room straight from the backend; this gives the expected like count and the
        // extras for full screen.
        return HttpRequestUtil.livingRoom().execute().body().getData();
    }

    @Test
    public void liveTabJoinsTheRoomAndShowsItsLikes() throws Exception {
        loggedInUser();
        openRoom();
        MainActivity main = controller.get();
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_layout).getVisibility());
        // While in the room, the tab bar is hidden and the window keeps the screen on.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertNotEquals("the stream shows", Color.BLACK, videoPixel());
        assertEquals(View.VISIBLE, room.findViewById(R.id.pause_play).getVisibility());
        assertEquals(View.VISIBLE, room.findViewById(R.id.palyer_full_img).getVisibility());
        assertEquals(backendRoom().getCollected(), likes());

        // Back leaves the room; the idle lets the tab bar return and the video stop before they
        // are checked.
        room.findViewById(R.id.palyer_back_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_layout).getVisibility());
        assertEquals(Color.BLACK, videoPixel());
    }

    @Test
    public void chatSendsTextWithEmojiAndShowsEachMessageOnceInOrder() throws Exception {
        loggedInUser();
        openRoom();
        EditText input = (EditText) room.findViewById(R.id.living_msg_et);
        room.findViewById(R.id.emoji_living).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The emoji grid is the first child of the first child of the emojicons container, so
        // changing that layout breaks this lookup.
        GridView keys = (GridView) ((ViewGroup) ((ViewGroup) room.findViewById(R.id.emojicons)).getChildAt(0)).getChildAt(0);
        String typed = "早盘 " + System.nanoTime() + " ";
        input.setText(typed);
        // The caret is moved to the end so that the two emoji land after the typed text, as the
        // assertion below expects.
        input.setSelection(input.length());
        // Clicks keys 0 and then 9 with a null view; the expected text takes its emoji from those
        // same adapter positions.
        keys.performItemClick(null, 0, 0);
        keys.performItemClick(null, 9, 9);
        String first = input.getText().toString();
        assertEquals(typed + emoji(keys, 0) + emoji(keys, 9), first);
        room.findViewById(R.id.send_living).performClick();
        // Sending empties the field at once, before any reply arrives.
        assertEquals("", input.getText().toString());
        idleUntil("first message", () -> chat().contains(first));
        String second = "第二条 " + System.nanoTime();
        send(second);
        idleUntil("second message", () -> chat().contains(second));
        String shown = chat();
        // The first message must come before the second, and each must appear exactly once; a poll
        // that added a message twice fails here.
        assertTrue(shown, shown.indexOf(first) < shown.indexOf(second));
        assertEquals(shown.indexOf(first), shown.lastIndexOf(first));
        assertEquals(shown.indexOf(second), shown.lastIndexOf(second));
    }

    @Test
    public void likeTogglesAndShowsTheBackendsCount() throws Exception {
        loggedInUser();
        openRoom();
        View heart = room.findViewById(R.id.count_img);
        // The expected counts are the backend's count before the click plus one, and then the same
        // count again, so no other like may land during the test.
        int before = Integer.parseInt(backendRoom().getCollected());
        heart.performClick();
        idleUntil("liked", () -> String.valueOf(before + 1).equals(likes()));
        assertEquals(R.mipmap.btn_livebroadcast_like_selected, icon(heart));
        // The backend's flag confirms the like was stored and not only drawn.
        assertTrue(backendRoom().getIsCollected());
        heart.performClick();
        idleUntil("like taken back", () -> String.valueOf(before).equals(likes()));
        assertEquals(R.mipmap.btn_livebroadcast_like_normal, icon(heart));
        assertEquals(false, backendRoom().getIsCollected());
    }

    @Test
    public void advertOpensTheLivingAdvertAndCloses() throws Exception {
        loggedInUser();
        openRoom();
        room.findViewById(R.id.living_ad).performClick();
        // The advert starts ContentActivity, passing the advert id in LIVING_ADVERT_INTO_ID.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
        String id = next.getStringExtra("LIVING_ADVERT_INTO_ID");
        Map<String, Object> living = new HashMap<>();
        living.put("type", "living");
        // The id must be that of the first advert the backend lists for type living.
        assertEquals(HttpRequestUtil.getAdvertList(living).execute().body().getData().get(0).getAdvert_id(), id);
        room.findViewById(R.id.close_ad).performClick();
        assertEquals(View.GONE, room.findViewById(R.id.fl_ad).getVisibility());
    }

    @Test
    public void pauseResumeAndRefreshTheStream() throws Exception {
        loggedInUser();
        openRoom();
        View playPause = room.findViewById(R.id.pause_play);
        // This is the reference colour of the playing stream; pausing must change it, and playing
        // again must bring it back.
        int live = videoPixel();
        playPause.performClick();
        int paused = videoPixel();
        assertNotEquals(live, paused);
        assertEquals(R.mipmap.icn_livebroadcast_pause, icon(playPause));
        playPause.performClick();
        assertEquals(live, videoPixel());
        // Playing again toasts this string and puts back the play icon.
        assertEquals("连接中...", latestToast());
        assertEquals(R.mipmap.icn_livebroadcast_play, icon(playPause));

        String said = "刷新前 " + System.nanoTime();
        send(said);
        idleUntil("message before refresh", () -> chat().contains(said));
        // Pauses before refreshing, so the refresh is shown to restart playback on its own.
        playPause.performClick();
        // Clears the toasts so that only the rejoin toast can satisfy the wait below.
        ShadowToast.reset();
        room.findViewById(R.id.living_refresh).performClick();
        // Refresh empties the chat list at once; the message sent before it must come back when
        // the chat reloads.
        assertEquals(0, ((ListView) room.findViewById(R.id.living_msg_list)).getAdapter().getCount());
        idleUntil("rejoined", () -> "加入成功".equals(latestToast()));
        assertEquals(live, videoPixel());
        idleUntil("chat reloaded", () -> chat().contains(said));
        playPause.performClick();
        // After the refresh the same button still pauses, so its state matches the restarted
        // stream.
        assertEquals(paused, videoPixel());
    }

    @Test
    public void fullScreenJoinsTheSameRoomWithVolumeGestureAndComesBack() throws Exception {
        loggedInUser();
        openRoom();
        int live = videoPixel();
        room.findViewById(R.id.palyer_full_img).performClick();
        // Going full screen stops the embedded stream at once, so its pixel turns black.
        assertEquals(Color.BLACK, videoPixel());
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        LivingRoomModel named = backendRoom();
        assertEquals(named.getLiving_domain(), intent.getStringExtra("LivingDomain"));
        assertEquals(named.getLiving_id(), intent.getStringExtra("LivingId"));
        // Pauses and stops MainActivity, as happens when the full-screen activity covers it.
        controller.pause().stop();

        // Built from the recorded intent, so the full screen joins with the same domain and room
        // id.
        ActivityController<LiveFullActivity> fullController = Robolectric.buildActivity(LiveFullActivity.class, intent).setup();
        LiveFullActivity full = fullController.get();
        shadowOf(Looper.getMainLooper()).idle();
        View video = full.findViewById(R.id.video_view);
        assertEquals(live, pixel(video));
        // Clicking the video brings up the control bar that holds pause_play.
        video.performClick();
        assertEquals(View.VISIBLE, full.findViewById(R.id.rl_control).getVisibility());
        full.findViewById(R.id.pause_play).performClick();
        assertNotEquals(live, pixel(video));
        full.findViewById(R.id.pause_play).performClick();
        assertEquals(live, pixel(video));
        // A pause and resume joins the room again: the stream plays, and the toggle still pauses
        // it.
        fullController.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the room is joined again", live, pixel(video));
        full.findViewById(R.id.pause_play).performClick();
        assertNotEquals(live, pixel(video));
        full.findViewById(R.id.pause_play).performClick();

        AudioManager audio = (AudioManager) full.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A known starting volume of 5 lets each swipe be measured.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // A 100-pixel upward swipe at 30% of the width must leave the volume alone. The same swipe
        // at 90% must raise it, and a downward one there must lower it.
        swipe(video, 0.3f, -100);
        assertEquals("the left side leaves the volume", 5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        swipe(video, 0.9f, -100);
        int raised = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(raised > 5);
        // The label uses integer percent, raised * 100 / max; for example, raised 9 with max 15
        // gives 900 / 15 = 60%.
        assertEquals(raised * 100 / max + "%", text(full, R.id.geture_tv_volume_percentage));
        swipe(video, 0.9f, 100);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) < raised);

        full.findViewById(R.id.back).performClick();
        assertTrue(full.isFinishing());
        fullController.pause().stop().destroy();
        ShadowToast.reset();
        // Bringing MainActivity back through restart, start and resume must rejoin the room: a
        // fresh join toast and the playing colour.
        controller.restart().start().resume();
        idleUntil("rejoined", () -> "加入成功".equals(latestToast()));
        assertEquals(live, videoPixel());
        ShadowToast.reset();
        // A plain pause and resume after that must not join again; the null toast relies on the
        // reset just above.
        controller.pause().resume();
        idleUntil("resumed", () -> true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a later resume does not join again", latestToast());
    }

    @Test
    public void roomThatFailsToLoadClosesItsDialogAndSaysSo() throws Exception {
        loggedInUser();
        // With the room-details call failing, the loading dialog must be dismissed when the error
        // toast shows.
        backend.failCalls("living-room/view", 500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_message_layout).performClick();
        idleUntil("error shown", () -> NET_ERROR.equals(latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Lets the waiting chat poll (five seconds) fetch once; its reply waits on the main looper. */
    private static void pollFetches() throws InterruptedException {
        // The 5.5 s sleep covers one five-second poll interval. The wait then continues until no
        // thread of ThreadUtil's pool is active, so the fetch has ended and its reply is queued.
        Thread.sleep(5500);
        while (((ThreadPoolExecutor) ThreadUtil.threadPool).getActiveCount() > 0) {
            Thread.sleep(20);
        }
    }

    @Test
    public void chatOutlivesFailedCallsAndWaitsWhilePaused() throws Exception {
        loggedInUser();
        openRoom();
        String first = "轮询 " + System.nanoTime();
        send(first);
        idleUntil("first message", () -> chat().contains(first));
        // With chat calls failing, both this send and the next poll fail; the chat must work again
        // once the failures stop.
        backend.failCalls("living-chat", 500);
        send("失败 " + System.nanoTime());
        pollFetches();
        // Ends the failures; the idle then lets the failed replies be handled before the next
        // send.
        backend.failCalls(null, 0);
        shadowOf(Looper.getMainLooper()).idle();
        String second = "失败后 " + System.nanoTime();
        send(second);
        idleUntil("message after the failures", () -> chat().contains(second));
        pollFetches();
        // After the pause, a message sent straight to the backend must stay off screen through a
        // whole poll interval and one more second of looper time, then appear after resume.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        String third = "暂停中 " + System.nanoTime();
        HttpRequestUtil.sendMessage(third).execute();
        pollFetches();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("no polling while paused", chat().contains(third));
        controller.resume();
        idleUntil("polling again", () -> chat().contains(third));
    }

    /** A vertical swipe of dy pixels on the video, starting at the given fraction of its width. */
    private static void swipe(View video, float across, float dy) {
        // Presses at mid-height, makes five moves of dy / 5 at 20 ms apart, and lifts at t + 120.
        // With dy -100, the finger ends 100 pixels higher.
        long t = SystemClock.uptimeMillis();
        float x = video.getWidth() * across;
        float y = video.getHeight() / 2f;
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            video.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void chatKeepsPollingAfterComingBackFromAnotherScreen() throws Exception {
        loggedInUser();
        openRoom();
        String before = "广告前 " + System.nanoTime();
        send(before);
        idleUntil("message before the advert", () -> chat().contains(before));
        // Opening the advert and then cycling pause, stop, restart, start and resume is the round
        // trip through ContentActivity; polling must survive it.
        room.findViewById(R.id.living_ad).performClick();
        controller.pause().stop().restart().start().resume();
        String after = "广告后 " + System.nanoTime();
        send(after);
        idleUntil("message after the advert", () -> chat().contains(after));
    }

    @Test
    public void customerServiceButtonOpensUdeskChat() throws Exception {
        loggedInUser();
        openRoom();
        room.findViewById(R.id.floating_action_button).performClick();
        // The room's floating button opens the same chat as the home screen's item5.
        assertEquals("Next free agent", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void chatRefusesEmptyAndOverlongMessages() throws Exception {
        loggedInUser();
        openRoom();
        // Whitespace alone counts as empty.
        send("   ");
        assertEquals("内容不能为空!", latestToast());
        StringBuilder text = new StringBuilder();
        // 201 characters, one over the limit.
        for (int i = 0; i < 201; i++) {
            text.append('长');
        }
        send(text.toString());
        assertEquals("不能超过200个字符", latestToast());
        // Builds exactly 200 characters: a nanoTime prefix, then 200 minus its length from the
        // run. A 15-digit time keeps 201 - 16 = 185 characters, giving 15 + 185 = 200. The assert
        // checks both calls had the same digit count.
        String limit = System.nanoTime() + text.substring(String.valueOf(System.nanoTime()).length() + 1);
        assertEquals(200, limit.length());
        send(limit);
        idleUntil("200 characters pass", () -> chat().contains(limit));
    }

    @Test
    public void guestsAndExpiredSessionsDoNotJoin() throws Exception {
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        guest.findViewById(R.id.tab_message_layout).performClick();
        // A guest gets not_login from both the tab and item1, and the tab bar stays.
        assertEquals(context().getString(R.string.not_login), latestToast());
        guest.findViewById(R.id.item1).performClick();
        assertEquals(context().getString(R.string.not_login), latestToast());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.main_tab_layout).getVisibility());

        loggedInUser();
        // An unknown token makes home drop the user; the tab then refuses with token_error and
        // adds no room fragment.
        SharedPreferencesUtils.getInstance().setSharedPreferences(context(), "LOGIN_ACCESS_TOKEN", "expired");
        MainActivity expired = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil("home drops the expired user", () -> UserInforModel.getInstance() == null);
        expired.findViewById(R.id.tab_message_layout).performClick();
        assertEquals(context().getString(R.string.token_error), latestToast());
        assertNull(liveView(expired));
    }

    @Test
    public void sessionEndedElsewhereShowsTheRoomsErrorAndDoesNotJoin() throws Exception {
        UserInforModel user = loggedInUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for home to replace the user object, so the password change below happens after
        // that load.
        idleUntil("home reloads the user", () -> UserInforModel.getInstance() != user);
        // Changing the password through the backend ends the session the app holds. Opening the
        // tab then gets the room's session error, and the controls stay hidden.
        HttpRequestUtil.changePassword("secret123", "secret456", "secret456").execute();
        main.findViewById(R.id.tab_message_layout).performClick();
        idleUntil("refused", () -> "登录已失效，请重新登录".equals(latestToast()));
        assertEquals(View.GONE, liveView(main).findViewById(R.id.pause_play).getVisibility());
    }
}
