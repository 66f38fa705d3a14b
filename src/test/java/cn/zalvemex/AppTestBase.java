package cn.zalvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.zalvemex.activity.mine.LoginActivity;
import cn.zalvemex.model.RegisteredModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.net.RetrofitNet;
import cn.zalvemex.util.SharedPreferencesUtils;
import cn.zalvemex.util.ThreadUtil;
import cn.zalvemex.util.Variable;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Response;

/**
 * Test support: one replacement backend per test JVM, in-process on a free loopback port, with the
 * app's base URL set to it before the app's Constants load; the app's static session is cleared
 * before each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    /** The toast the app shows for a failed request (R.string.net_error). */
    protected static final String NET_ERROR = "网络异常，请稍后重试";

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
        backend.failCalls(null, 0);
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

    /** Runs the main looper until the app's Retrofit calls are answered and their callbacks ran. */
    protected static void answered() throws Exception {
        Field client = RetrofitNet.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
        idleUntil("calls answered", () -> calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for this long, with real time for the app's threads. */
    protected static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** The activity that `from` started last, of the given type, set up with its intent. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Taps the Toolbar's back (navigation) button. */
    protected static void up(Activity activity) {
        Toolbar bar = (Toolbar) activity.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
    }

    /** Lists these packages as installed, as on a device that has those clients. */
    protected static void install(String... packages) {
        for (String pkg : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(context().getPackageManager()).installPackage(info);
        }
    }

    /** The LOGIN_ACCESS_TOKEN preference that logins write. */
    protected static String storedToken() {
        return SharedPreferencesUtils.getInstance().getSharedPreferences(context(), "LOGIN_ACCESS_TOKEN");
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

    /** Logs in on the LoginActivity that `from` started for a result, and hands its result back to `from`. */
    protected static void logInFrom(Activity from, String mobile) {
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        type(login, R.id.phone, mobile);
        type(login, R.id.password, "secret123");
        login.findViewById(R.id.login).performClick();
        idleUntil("login finishes", login::isFinishing);
        shadowOf(from).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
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
