package cn.zalvemex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.zalvemex.model.RegisteredModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.SharedPreferencesUtils;
import cn.zalvemex.util.ThreadUtil;
import cn.zalvemex.util.Variable;
import retrofit2.Response;

/**
 * Test support: one replacement backend per test JVM, in-process on a free loopback port, with the
 * app's base URL set to it before the app's Constants load; the app's static session is cleared
 * before each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    protected static Backend backend;
    private static int mobiles;

    @Before
    public void startBackendAndClearSession() {
        synchronized (AppTestBase.class) {
            if (backend == null) {
                backend = Backend.start(0);
                System.setProperty("zalvemex.base.url", backend.baseUrl());
            }
        }
        Variable.ACCESS_TOKEN = null;
        UserInforModel.setUser(null);
    }

    /** Lets the app's worker threads finish, so no late reply of one test reaches the next. */
    @After
    public void settle() {
        idleUntil("app threads done", () -> true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A mobile number no other test has used in this JVM. */
    protected static synchronized String newMobile() {
        return String.format("139%08d", (System.nanoTime() / 1000 + mobiles++) % 100000000L);
    }

    /**
     * Runs the main looper (and the fake clock) until the condition holds and the app's worker threads
     * are done (a worker may still be setting its state after it posts its reply), with real time for them.
     */
    protected static void idleUntil(String what, BooleanSupplier done) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadUtil.threadPool;
        long deadline = System.currentTimeMillis() + 20000;
        while ((!done.getAsBoolean() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())
                && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Registers an account through the app's own calls, with the captcha the backend printed. */
    protected static void register(String mobile, String password) throws Exception {
        HttpRequestUtil.getRegisterCode(mobile).execute();
        HttpRequestUtil.registered(mobile, backend.lastCaptcha(mobile), password).execute();
    }

    /** Registers and logs in as LoginActivity does: token in the pref and Variable, the user cached. */
    protected static UserInforModel loggedInUser() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret123");
        Response<ResultModel<RegisteredModel>> login = HttpRequestUtil.login(mobile, "secret123").execute();
        SharedPreferencesUtils.getInstance().setSharedPreferences(context(), "LOGIN_ACCESS_TOKEN", login.body().getData().getAccessToken());
        Variable.ACCESS_TOKEN = login.body().getData().getAccessToken() + ":";
        UserInforModel user = HttpRequestUtil.getUserInfor().execute().body().getData();
        UserInforModel.setUser(user);
        return user;
    }

    /** All text the view tree shows, top to bottom. */
    protected static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Saves what the activity shows as target/screenshots/NAME.png. */
    protected static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return file;
    }
}
