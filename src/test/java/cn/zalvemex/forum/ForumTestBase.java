/*
 * Shared helpers for the forum tests, built on AppTestBase. thread and reply create content
 * through HttpRequestUtil as the user whose token is cached, so tests set up data without the UI.
 * open, openForum and replies reach the screens. tap, send, pull and scrollStops stand in for
 * gestures, while png, pngFile, shown, icon and liked make and inspect content. asGuest clears the
 * login state kept in three places, so later requests and screens act as a guest until a test logs
 * in again.
 */
package cn.zalvemex.forum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import cn.zalvemex.AppTestBase;
import cn.zalvemex.R;
import cn.zalvemex.activity.MainActivity;
import cn.zalvemex.activity.forum.PostsInfoActivity;
import cn.zalvemex.fragment.ForumFragment;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.SharedPreferencesUtils;
import cn.zalvemex.util.Variable;

/** Forum test helpers: threads and replies made through the app's own calls, images, gestures, login. */
abstract class ForumTestBase extends AppTestBase {

    /**
     * The toast the screens show when an action needs login; tests compare it exactly.
     */
    static final String NOT_LOGIN = "您尚未登录，请先登录！";

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Types into the bottom bar and taps send; returns the input field. */
    static EditText send(Activity screen, String text) {
        // living_msg_et and send_living form the bottom bar shared by the thread and floor
        // screens.
        EditText input = (EditText) screen.findViewById(R.id.living_msg_et);
        input.setText(text);
        tap(screen, R.id.send_living);
        // Returned so callers can check that a send cleared the input or, on failure, put the text
        // back.
        return input;
    }

    static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
    }

    /** Posts a thread as the cached user with that many PNG images; returns its id. */
    static String thread(String title, String content, int images) throws Exception {
        // Parts are keyed by form name, and title and content are plain text.
        Map<String, RequestBody> parts = new HashMap<>();
        parts.put("title", RequestBody.create(MediaType.parse("text/plain"), title));
        parts.put("content", RequestBody.create(MediaType.parse("text/plain"), content));
        for (int i = 0; i < images; i++) {
            // Each image key closes the name early and adds a filename, giving images[] named
            // 0.png, 1.png and so on. Image i is 40+i pixels wide and 30 high, so 2 images give
            // widths 40 and 41.
            parts.put("images[]\"; filename=\"" + i + ".png", RequestBody.create(MediaType.parse("image/png"), png(40 + i, 30)));
        }
        return HttpRequestUtil.creatPost(parts).execute().body().getData().getThread_id();
    }

    /** Replies to a thread, or to its reply `parent`, as the cached user; returns the reply's id. */
    static String reply(String threadId, String parent, String content) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("thread_id", threadId);
        map.put("content", content);
        if (parent != null) {
            map.put("parent_id", parent);
        }
        // The reply call's data is read as a plain map with reply_id as the new id. Nesting calls
        // makes a floor, then its sub-reply.
        return (String) ((Map<?, ?>) HttpRequestUtil.replyPost(map).execute().body().getData()).get("reply_id");
    }

    /** Goes to MainActivity's forum tab; returns the forum's own view (other tabs reuse its ids). */
    static View openForum(MainActivity main) {
        tap(main, R.id.tab_task_layout);
        // The tab switch is posted work, so the looper is idled before the fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ForumFragment) {
                return fragment.getView();
            }
        }
        // Reached when no ForumFragment is attached after the tab tap.
        throw new AssertionError("no forum tab");
    }

    /** PostsInfoActivity with the extras the forum list passes. */
    static PostsInfoActivity open(String threadId) {
        Intent intent = new Intent(context(), PostsInfoActivity.class);
        intent.putExtra("INTO_DETAILS_THREAD_ID", threadId);
        // ThreadTest checks the details page's level icon against this value.
        intent.putExtra("NAME_LV", "白银");
        return Robolectric.buildActivity(PostsInfoActivity.class, intent).setup().get();
    }

    static ListView replies(PostsInfoActivity details, final int count) {
        final ListView list = (ListView) details.findViewById(R.id.reply_listView);
        // Counts laid-out child rows, not adapter items, so callers can take a row view by index
        // once this returns.
        idleUntil(count + " replies", () -> list.getAdapter() != null && list.getChildCount() == count);
        return list;
    }

    static void asGuest() {
        // Login state lives in the saved preference, Variable.ACCESS_TOKEN and the cached
        // UserInforModel, and each is cleared here.
        SharedPreferencesUtils.getInstance().setSharedPreferences(context(), "LOGIN_ACCESS_TOKEN", null);
        Variable.ACCESS_TOKEN = null;
        UserInforModel.setUser(null);
    }

    static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid-colour bitmap compressed to PNG; only its width and height matter to the tests.
        new Canvas(bitmap).drawColor(0xff336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static String pngFile(String path, int width, int height) throws Exception {
        // Missing parent folders are created. The path is returned so calls can sit in
        // pickFromGallery's argument list.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(png(width, height));
        }
        return path;
    }

    static String shown(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The resource the ImageView's drawable was made from. */
    static int icon(View parent, int id) {
        // Robolectric records the resource id a drawable was loaded from, and that id is returned
        // here.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static boolean liked(View parent, int id) {
        // A heart counts as on when its image is btn_postdetails_praise.
        return icon(parent, id) == R.mipmap.btn_postdetails_praise;
    }

    static void scrollStops(AbsListView list) throws Exception {
        // reportScrollStateChange is private in AbsListView, so reflection calls it. A
        // touch-scroll then idle pair delivers a scroll-stop to the list's listener.
        Method report = AbsListView.class.getDeclaredMethod("reportScrollStateChange", int.class);
        report.setAccessible(true);
        report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static void pull(View swipe) throws Exception {
        // mListener is SwipeRefreshLayout's private refresh listener. Calling onRefresh directly
        // runs the screen's refresh without a drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

}
