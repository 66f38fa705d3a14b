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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.robolectric.Robolectric;

import cn.zalvemex.AppTestBase;
import cn.zalvemex.R;
import cn.zalvemex.activity.MainActivity;
import cn.zalvemex.fragment.ForumFragment;
import cn.zalvemex.activity.mine.LoginActivity;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.SharedPreferencesUtils;
import cn.zalvemex.util.Variable;

/** Forum test helpers: threads and replies made through the app's own calls, images, scrolling, login. */
abstract class ForumTestBase extends AppTestBase {

    /** Posts a thread as the cached user with the given number of PNG images; returns its id. */
    static String thread(String title, String content, int images) throws Exception {
        Map<String, RequestBody> parts = new HashMap<>();
        parts.put("title", RequestBody.create(MediaType.parse("text/plain"), title));
        parts.put("content", RequestBody.create(MediaType.parse("text/plain"), content));
        for (int i = 0; i < images; i++) {
            parts.put("images[]\"; filename=\"" + i + ".png", RequestBody.create(MediaType.parse("image/png"), pngBytes(40 + i, 30)));
        }
        return HttpRequestUtil.creatPost(parts).execute().body().getData().getThread_id();
    }

    /** Replies to a thread (or to a reply when parent is not null) as the cached user. */
    static String reply(String threadId, String parent, String content) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("thread_id", threadId);
        map.put("content", content);
        if (parent != null) {
            map.put("parent_id", parent);
        }
        return (String) ((Map<?, ?>) HttpRequestUtil.replyPost(map).execute().body().getData()).get("reply_id");
    }

    /** MainActivity on its forum tab; returns the forum's own view (other tabs reuse the same ids). */
    static View openForum(MainActivity main) {
        main.findViewById(R.id.tab_task_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ForumFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no forum tab");
    }

    static void asGuest() {
        SharedPreferencesUtils.getInstance().setSharedPreferences(context(), "LOGIN_ACCESS_TOKEN", null);
        Variable.ACCESS_TOKEN = null;
        UserInforModel.setUser(null);
    }

    static byte[] pngBytes(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(0xff336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static File pngFile(String path, int width, int height) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(pngBytes(width, height));
        }
        return file;
    }

    /** The resource an ImageView's drawable was made from. */
    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static boolean liked(ImageView view) {
        return icon(view) == R.mipmap.btn_postdetails_praise;
    }

    /** A finger scroll that stops: the list reports touch-scroll, then idle. */
    static void scrollStops(AbsListView list) throws Exception {
        Method report = AbsListView.class.getDeclaredMethod("reportScrollStateChange", int.class);
        report.setAccessible(true);
        report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A pull-to-refresh: the layout tells its listener. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Logs in on the LoginActivity that `from` started, and hands its result back to `from`. */
    static void logInFrom(Activity from, String mobile, String password) {
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        idleUntil("login finishes", login::isFinishing);
        shadowOf(from).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }
}
