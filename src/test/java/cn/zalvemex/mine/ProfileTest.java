/*
 * Robolectric tests that drive the account screens against the test backend. Each test logs a user
 * in with loggedInUser, builds activities with Robolectric, clicks their views, and waits with
 * idleUntil for the asynchronous network callbacks. Results between activities are not passed on
 * automatically, so intents are peeked and answered by hand with receiveResult. cropAndUpload,
 * centre and imageWidth follow an avatar from the crop step through to its stored file.
 * setBackendUser writes backend account fields that the app cannot set. Tests share the cached
 * UserInforModel, Variable.ACCESS_TOKEN and the toast history, so each check reads state only
 * after the step that produces it.
 */
package cn.zalvemex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.zalvemex.AppTestBase;
import cn.zalvemex.TestMediaStore;
import cn.zalvemex.R;
import cn.zalvemex.activity.mine.ChangeBindActivity;
import cn.zalvemex.activity.mine.ChangePasswordActivity;
import cn.zalvemex.activity.mine.ChangePhoneActivity;
import cn.zalvemex.activity.mine.CilpImageActivity;
import cn.zalvemex.activity.mine.MineActivity;
import cn.zalvemex.activity.mine.UpdateInfoActivity;
import cn.zalvemex.activity.mine.UserInforActivity;
import cn.zalvemex.activity.setting.SettingActivity;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.Variable;

/**
 * The account area: the summary and its badge, the profile, the avatar, the profile fields, the
 * password and the bound mobile, driven from MineActivity as the app joins the screens.
 */
public class ProfileTest extends AppTestBase {

    /**
     * The summary fills in the account and nickname after its load and hides the login button. The
     * level badge comes from backend fields that are read again on every resume: grade 4 gives the
     * diamond badge, a live room id switches it to the patrol badge, and clearing the room goes
     * back to the grade badge.
     */
    @Test
    public void summaryShowsUserAndBadgeReloadedOnEveryResume() throws Exception {
        UserInforModel user = loggedInUser();
        ActivityController<MineActivity> mc = Robolectric.buildActivity(MineActivity.class).setup();
        MineActivity mine = mc.get();
        // The summary loads asynchronously, so the test waits until the account text matches
        // instead of asserting right after setup.
        idleUntil("summary", () -> text(mine, R.id.mine_account).equals(user.getMobile()));
        assertEquals(user.getNickname(), text(mine, R.id.mine_nickname));
        assertEquals(View.GONE, mine.findViewById(R.id.mine_login).getVisibility());
        // This is the badge a freshly logged-in user starts with.
        assertTrue(hasBadge(mine, R.mipmap.icn_huiyuan_cir));

        // The app has no call that sets grade, so the value is written straight into the backend
        // record, and pause then resume makes the screen fetch it again.
        setBackendUser(user.getMobile(), "grade", "4");
        mc.pause().resume();
        idleUntil("diamond badge", () -> hasBadge(mine, R.mipmap.icn_zuanshi_cir));
        setBackendUser(user.getMobile(), "livingRoomId", "3");
        mc.pause().resume();
        idleUntil("patrol badge", () -> hasBadge(mine, R.mipmap.icn_xunguan_cir));
        // Clearing the room leaves the grade as the only thing that decides the badge.
        setBackendUser(user.getMobile(), "livingRoomId", null);
        mc.pause().resume();
        idleUntil("grade badge without a room", () -> hasBadge(mine, R.mipmap.icn_zuanshi_cir));
    }

    /**
     * When the backend rejects the token, the summary shows the login button, shows an
     * expired-login toast, drops the cached user and hides the user layout.
     */
    @Test
    public void summaryWithExpiredTokenFallsBackToLogin() throws Exception {
        loggedInUser();
        // The token loggedInUser set is overwritten after the user is cached, so the summary's
        // profile call is the one that gets rejected.
        Variable.ACCESS_TOKEN = "expired:";
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        idleUntil("login button", () -> mine.findViewById(R.id.mine_login).getVisibility() == View.VISIBLE);
        assertEquals("登录已失效，请重新登录", latestToast());
        assertNull(UserInforModel.getInstance());
        assertEquals(View.GONE, mine.findViewById(R.id.mine_user_layout).getVisibility());
    }

    /**
     * The backend answers user/ calls with status 500. The summary, profile and settings screens
     * and the field save must each show the network error toast. The avatar pick, upload and
     * interval pick must get through the failure without throwing.
     */
    @Test
    public void failedProfileCallsAreToldAndCrashNothing() throws Exception {
        loggedInUser();
        File picked = new File(context().getCacheDir(), "picked.png");
        writeImage(picked, 240, 320, Color.BLUE);
        backend.failCalls("user/", 500);
        for (Class<? extends Activity> screen : Arrays.asList(MineActivity.class, UserInforActivity.class, SettingActivity.class)) {
            // The toast history is reset for each screen, so latestToast can only match a toast
            // that screen raised.
            ShadowToast.reset();
            Robolectric.buildActivity(screen).setup();
            idleUntil(screen.getSimpleName() + " tells", () -> NET_ERROR.equals(latestToast()));
        }
        // The editor takes its title and current value from extras, and typing "2" over "1" makes
        // the save a real change that reaches the failing backend.
        Intent intent = new Intent(context(), UpdateInfoActivity.class).putExtra("title", "QQ").putExtra("content", "1");
        UpdateInfoActivity edit = Robolectric.buildActivity(UpdateInfoActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.info_edit)).setText("2");
        ShadowToast.reset();
        edit.findViewById(R.id.menu_save).performClick();
        idleUntil("save tells", () -> NET_ERROR.equals(latestToast()));

        UserInforActivity info = Robolectric.buildActivity(UserInforActivity.class).setup().get();
        info.findViewById(R.id.userinfor_head).performClick();
        // Item 1 of the head dialog is the gallery route, as the ACTION_PICK check further down
        // shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The first result answers the gallery pick, which the screen turns into a crop request.
        // The second answers that crop with the file path, which starts the upload that fails.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("path", picked.getPath()));
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.refurbish).performClick();
        // The picked interval comes back as time "10", and saving it also goes through the failing
        // user calls.
        shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("time", "10"));
        answered();
    }

    /**
     * The media store is backed by TestMediaStore and the pick returns a content Uri rather than a
     * file Uri. Both UserInforActivity and SettingActivity must still start CilpImageActivity.
     */
    @Test
    public void galleryPickWithoutAFilePathStillGoesToTheCropper() throws Exception {
        loggedInUser();
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        for (Class<? extends Activity> type : Arrays.asList(UserInforActivity.class, SettingActivity.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            // SettingActivity uses the same userinfor_head id, so one loop drives both screens.
            screen.findViewById(R.id.userinfor_head).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
            assertEquals(CilpImageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * qq, wechat and weibo are stored through the app's own update call before any screen opens.
     * The profile, opened from the summary's head, must then show all five fields.
     */
    @Test
    public void profileShowsAllFieldsFromBackend() throws Exception {
        UserInforModel user = loggedInUser();
        Map<String, String> fields = new HashMap<>();
        fields.put("qq", "12345678");
        fields.put("wechat", "wx_trader");
        fields.put("weibo", "weibo_trader");
        // The update is run directly, so the backend already holds these values when the screens
        // load.
        HttpRequestUtil.updateUserInfor(fields).execute();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        idleUntil("summary", () -> text(mine, R.id.mine_account).equals(user.getMobile()));
        mine.findViewById(R.id.mine_circle_head).performClick();
        UserInforActivity info = next(mine, UserInforActivity.class).get();
        // Weibo is used as the sign that the profile response has been applied; the other fields
        // are then asserted without waiting.
        idleUntil("profile", () -> text(info, R.id.userinfor_weibo).equals("weibo_trader"));
        assertEquals(user.getNickname(), text(info, R.id.userinfor_nickname));
        assertEquals(user.getMobile(), text(info, R.id.userinfor_mobile));
        assertEquals("12345678", text(info, R.id.userinfor_qq));
        assertEquals("wx_trader", text(info, R.id.userinfor_wechat));
    }

    /**
     * On UserInforActivity the camera route takes a 400x300 red capture, and the stored avatar
     * comes back as a 150-pixel square. On SettingActivity the gallery route takes a 240x320 blue
     * file, which comes back as a 240-pixel square at a different URL.
     */
    @Test
    public void avatarFromCameraAndFromGalleryIsCroppedUploadedAndShown() throws Exception {
        loggedInUser();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        ShadowSettings.setCanDrawOverlays(true);
        UserInforActivity info = Robolectric.buildActivity(UserInforActivity.class).setup().get();
        info.findViewById(R.id.userinfor_head).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The first tap on the camera item only requests permission with code 77. Capture starts
        // once onRequestPermissionsResult arrives with the same code and a grant.
        assertEquals(77, shadowOf(info).getLastRequestedPermission().requestCode);
        info.onRequestPermissionsResult(77, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No camera runs, so the test writes the photo itself to the Uri the app passed as
        // EXTRA_OUTPUT. The result intent is therefore null.
        writeImage(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400, 300, Color.RED);
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        String first = cropAndUpload(info, Color.RED);
        assertEquals(150, imageWidth(first));

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.userinfor_head).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // This permission request is never answered, so no capture starts here and the next tap
        // takes the gallery route instead.
        assertEquals(77, shadowOf(setting).getLastRequestedPermission().requestCode);
        setting.findViewById(R.id.userinfor_head).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(context().getCacheDir(), "picked.png");
        writeImage(picked, 240, 320, Color.BLUE);
        shadowOf(setting).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String second = cropAndUpload(setting, Color.BLUE);
        // A second upload must produce a new avatar URL rather than reuse the first one.
        assertNotEquals(first, second);
        assertEquals(240, imageWidth(second));
    }

    /**
     * Each profile field is edited in turn through UpdateInfoActivity, saved, shown on the profile
     * and stored by the backend. The new nickname then appears on the summary after it returns to
     * the front.
     */
    @Test
    public void editedFieldsAreSavedAndShownAlsoInSummaryOnReturn() throws Exception {
        UserInforModel user = loggedInUser();
        ActivityController<MineActivity> mc = Robolectric.buildActivity(MineActivity.class).setup();
        MineActivity mine = mc.get();
        idleUntil("summary", () -> text(mine, R.id.mine_account).equals(user.getMobile()));
        mine.findViewById(R.id.mine_circle_head).performClick();
        // The intent is peeked so it stays available to hand back the profile screen's result. The
        // summary is paused and stopped as it would be beneath the profile screen.
        Intent toInfo = shadowOf(mine).peekNextStartedActivity();
        mc.pause().stop();
        UserInforActivity info = next(mine, UserInforActivity.class).get();
        idleUntil("profile", () -> text(info, R.id.userinfor_mobile).equals(user.getMobile()));
        // For an 11-digit mobile, substring(7) is the last four digits. For example, 13800001234
        // gives 昵称1234, which stays unique per account and within the 13-character limit.
        String nickname = "昵称" + user.getMobile().substring(7);
        // Each row pairs the view to click with the view that shows its value, matched by index to
        // values.
        int[][] rows = {{R.id.layout_nickname, R.id.userinfor_nickname}, {R.id.layout_qq, R.id.userinfor_qq},
                {R.id.layout_wechat, R.id.userinfor_wechat}, {R.id.layout_weibo, R.id.userinfor_weibo}};
        String[] values = {nickname, "87654321", "wx_" + nickname, "wb_" + nickname};
        for (int i = 0; i < rows.length; i++) {
            final int shown = rows[i][1];
            final String value = values[i];
            info.findViewById(rows[i][0]).performClick();
            Intent toEdit = shadowOf(info).peekNextStartedActivity();
            UpdateInfoActivity edit = next(info, UpdateInfoActivity.class).get();
            ((EditText) edit.findViewById(R.id.info_edit)).setText(value);
            edit.findViewById(R.id.menu_save).performClick();
            // The save is asynchronous, and the editor finishing shows that the backend accepted
            // it.
            idleUntil("saved", edit::isFinishing);
            assertEquals("修改成功", latestToast());
            // The editor's result code and intent are passed to the profile screen explicitly, and
            // the screen must then show the new value.
            shadowOf(info).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            idleUntil("profile shows " + value, () -> text(info, shown).equals(value));
        }
        // The account is read back from the backend to confirm the edits were stored and not only
        // shown.
        UserInforModel saved = HttpRequestUtil.getUserInfor().execute().body().getData();
        assertEquals(values[3], saved.getWeibo());
        assertEquals(values[1], saved.getQq());

        up(info);
        // The profile's result is handed to the summary the same way. Restart and resume then
        // bring the summary back to the front, where it reloads the user.
        shadowOf(mine).receiveResult(toInfo, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        mc.restart().resume();
        idleUntil("summary shows the new nickname", () -> text(mine, R.id.mine_nickname).equals(nickname));
    }

    /**
     * The nickname editor refuses empty text, text over 13 characters and a nickname another
     * account holds, and stays open for each. Saving the unchanged value finishes with
     * RESULT_CANCELED and leaves the stored nickname as it was.
     */
    @Test
    public void editRefusesEmptyLongAndTakenNicknamesAndSkipsUnchanged() throws Exception {
        // The second account is registered first so that 用户 plus its mobile's tail counts as a
        // taken nickname.
        String other = newMobile();
        register(other, "secret123");
        UserInforModel user = loggedInUser();
        Intent intent = new Intent(context(), UpdateInfoActivity.class)
                .putExtra("title", "昵称").putExtra("content", user.getNickname());
        UpdateInfoActivity edit = Robolectric.buildActivity(UpdateInfoActivity.class, intent).setup().get();
        EditText field = (EditText) edit.findViewById(R.id.info_edit);
        View save = edit.findViewById(R.id.menu_save);
        field.setText("");
        save.performClick();
        assertEquals("请输入内容", latestToast());
        // Fourteen characters is one more than the limit named in the toast.
        field.setText("一二三四五六七八九十一二三四");
        save.performClick();
        assertEquals("不能超过13个字符", latestToast());
        field.setText("用户" + other.substring(7));
        save.performClick();
        // The taken check needs a backend round trip, hence the wait.
        idleUntil("taken", () -> "昵称已占用".equals(latestToast()));
        assertFalse(edit.isFinishing());
        field.setText(user.getNickname());
        save.performClick();
        assertEquals("修改成功", latestToast());
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        assertEquals(user.getNickname(), HttpRequestUtil.getUserInfor().execute().body().getData().getNickname());
    }

    /**
     * Changing the password ends the session: the summary shows its login button on the next
     * resume. Only the new password logs in afterwards, with errcode "0" versus "1" for the old
     * one.
     */
    @Test
    public void changedPasswordLogsOutAndOnlyTheNewOneLogsIn() throws Exception {
        UserInforModel user = loggedInUser();
        ActivityController<MineActivity> mc = Robolectric.buildActivity(MineActivity.class).setup();
        MineActivity mine = mc.get();
        idleUntil("summary", () -> text(mine, R.id.mine_account).equals(user.getMobile()));
        UserInforActivity info = Robolectric.buildActivity(UserInforActivity.class).setup().get();
        info.findViewById(R.id.change_password).performClick();
        ChangePasswordActivity change = next(info, ChangePasswordActivity.class).get();
        // The profile screen opens the change with change_pw "1", while the next test opens it
        // directly with "2".
        assertEquals("1", change.getIntent().getStringExtra("change_pw"));
        fill(change, R.id.old_password, "secret123", R.id.password, "newpass456", R.id.password1, "newpass456");
        change.findViewById(R.id.change).performClick();
        idleUntil("changed", change::isFinishing);
        assertEquals("修改成功，请重新登录", latestToast());
        // There is no wait here, because the session is already gone once the change screen has
        // finished.
        mc.pause().resume();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_login).getVisibility());
        assertEquals("1", HttpRequestUtil.login(user.getMobile(), "secret123").execute().body().getErrcode());
        assertEquals("0", HttpRequestUtil.login(user.getMobile(), "newpass456").execute().body().getErrcode());
    }

    /**
     * Passwords of five characters are ignored without any toast. A wrong old password is refused
     * by the backend, the screen stays open and the old password still logs in.
     */
    @Test
    public void passwordChangeIgnoresShortFieldsAndReportsWrongOldPassword() throws Exception {
        UserInforModel user = loggedInUser();
        Intent intent = new Intent(context(), ChangePasswordActivity.class).putExtra("change_pw", "2");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        fill(change, R.id.old_password, "secret123", R.id.password, "short", R.id.password1, "short");
        change.findViewById(R.id.change).performClick();
        assertNull(latestToast());
        fill(change, R.id.old_password, "wrong1234", R.id.password, "newpass456", R.id.password1, "newpass456");
        change.findViewById(R.id.change).performClick();
        idleUntil("refused", () -> "原密码错误".equals(latestToast()));
        assertFalse(change.isFinishing());
        assertEquals("0", HttpRequestUtil.login(user.getMobile(), "secret123").execute().body().getErrcode());
    }

    /**
     * Step one, ChangeBindActivity, checks a code sent to the old mobile together with the
     * password. Step two, ChangePhoneActivity, binds the new mobile with its own code. After that
     * the summary shows the new mobile, which logs in with the same password while the old mobile
     * is refused.
     */
    @Test
    public void boundMobileChangesInTwoStepsAndTheNewOneShowsAndLogsIn() throws Exception {
        UserInforModel user = loggedInUser();
        String old = user.getMobile();
        String fresh = newMobile();
        ActivityController<MineActivity> mc = Robolectric.buildActivity(MineActivity.class).setup();
        MineActivity mine = mc.get();
        idleUntil("summary", () -> text(mine, R.id.mine_account).equals(old));
        UserInforActivity info = Robolectric.buildActivity(UserInforActivity.class).setup().get();
        idleUntil("profile", () -> text(info, R.id.userinfor_mobile).equals(old));
        info.findViewById(R.id.layout_phone).performClick();
        ChangeBindActivity bind = next(info, ChangeBindActivity.class).get();
        assertEquals(old, text(bind, R.id.phone_text));
        // The code issued at registration is remembered, so the wait below can tell when a fresh
        // one has been sent.
        String registered = backend.lastCaptcha(old);
        bind.findViewById(R.id.get_code).performClick();
        idleUntil("code for the old mobile", () -> !registered.equals(backend.lastCaptcha(old)));
        fill(bind, R.id.change_code, backend.lastCaptcha(old), R.id.change_password, "secret123");
        bind.findViewById(R.id.change_register).performClick();
        // Step one finishing means the code and password were accepted, and the phone step was
        // started with the old mobile in bind_phones.
        idleUntil("step 2", bind::isFinishing);
        ChangePhoneActivity phone = next(bind, ChangePhoneActivity.class).get();
        assertEquals(old, phone.getIntent().getStringExtra("bind_phones"));
        fill(phone, R.id.phone, fresh);
        phone.findViewById(R.id.get_code).performClick();
        // The new mobile had no earlier code, so any code at all means one was sent.
        idleUntil("code for the new mobile", () -> backend.lastCaptcha(fresh) != null);
        fill(phone, R.id.code, backend.lastCaptcha(fresh));
        phone.findViewById(R.id.bind_phone).performClick();
        idleUntil("bound", phone::isFinishing);
        assertEquals("更换绑定成功，请重新登录", latestToast());

        mc.pause().resume();
        idleUntil("summary shows the new mobile", () -> text(mine, R.id.mine_account).equals(fresh));
        assertEquals("0", HttpRequestUtil.login(fresh, "secret123").execute().body().getErrcode());
        assertEquals("1", HttpRequestUtil.login(old, "secret123").execute().body().getErrcode());
    }

    /**
     * Each step checks its fields locally, in order, before calling the backend. Going up from
     * step two reopens step one with the old mobile.
     */
    @Test
    public void mobileStepsCheckFieldsCodeAndGoBackWithThePhone() throws Exception {
        UserInforModel user = loggedInUser();
        // The old mobile travels under different extras: Bind_Phone here, bind_phones into step
        // two and Phones when coming back from it.
        Intent intent = new Intent(context(), ChangeBindActivity.class).putExtra("Bind_Phone", user.getMobile());
        ChangeBindActivity bind = Robolectric.buildActivity(ChangeBindActivity.class, intent).setup().get();
        View next = bind.findViewById(R.id.change_register);
        next.performClick();
        assertEquals("验证码不能为空", latestToast());
        fill(bind, R.id.change_code, "123456");
        next.performClick();
        assertEquals("密码不能为空", latestToast());
        fill(bind, R.id.change_password, "12345");
        next.performClick();
        assertEquals("密码不能少于6位", latestToast());
        fill(bind, R.id.change_password, "secret123");
        next.performClick();
        // Once every local check passes, the backend judges the code, finds it wrong, and the
        // screen stays open.
        idleUntil("wrong code", () -> "验证码错误".equals(latestToast()));
        assertFalse(bind.isFinishing());

        // Step two is opened directly with a token and the old mobile, and it checks the phone
        // before the code.
        intent = new Intent(context(), ChangePhoneActivity.class)
                .putExtra("bind_phone_token", "step").putExtra("bind_phones", user.getMobile());
        ChangePhoneActivity phone = Robolectric.buildActivity(ChangePhoneActivity.class, intent).setup().get();
        phone.findViewById(R.id.bind_phone).performClick();
        assertEquals("手机号不能为空", latestToast());
        fill(phone, R.id.phone, newMobile());
        phone.findViewById(R.id.bind_phone).performClick();
        assertEquals("验证码不能为空", latestToast());
        up(phone);
        ChangeBindActivity again = next(phone, ChangeBindActivity.class).get();
        assertEquals(user.getMobile(), again.getIntent().getStringExtra("Phones"));
        assertEquals(user.getMobile(), text(again, R.id.phone_text));
    }

    /** Confirms the crop the screen started, hands it back, and waits for the uploaded avatar to show. */
    private static String cropAndUpload(Activity screen, int color) throws Exception {
        // The intent is peeked so it can still be matched in receiveResult after the cropper has
        // been taken.
        Intent toClip = shadowOf(screen).peekNextStartedActivity();
        CilpImageActivity clip = next(screen, CilpImageActivity.class).get();
        clip.findViewById(R.id.clip_confirm).performClick();
        assertTrue(clip.isFinishing());
        // Confirming finishes the cropper, and its result is handed back to the screen that
        // started it, which then uploads.
        shadowOf(screen).receiveResult(toClip, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        final ImageView head = (ImageView) screen.findViewById(R.id.userinfor_head);
        // The wait requires Glide's drawable in the head and the source colour at its centre
        // pixel. That combination tells the uploaded image apart from a placeholder.
        idleUntil("uploaded avatar shown", () -> head.getDrawable() instanceof GlideDrawable && centre(head) == color);
        // The caller gets the avatar URL as the backend stored it.
        return HttpRequestUtil.getUserInfor().execute().body().getData().getAvatar();
    }

    private static int centre(View view) {
        // The view is rendered at its laid-out size and sampled in the middle, so a 150x150 view
        // is read at (75, 75). A view with zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int imageWidth(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The avatar is downloaded and decoded, and must be square, so the width alone
            // describes its size.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            assertEquals(bitmap.getWidth(), bitmap.getHeight());
            return bitmap.getWidth();
        }
    }

    private static void writeImage(File file, int width, int height, int color) throws Exception {
        // Parent directories are created first, because the camera output path may not exist yet.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The image is one solid colour, so any pixel of the crop can be checked against it.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Fills field ids with texts, given as id, text pairs. */
    private static void fill(Activity activity, Object... pairs) {
        // The pairs are read two at a time: an Integer view id, then the String to type. An odd
        // count throws on the missing text.
        for (int i = 0; i < pairs.length; i += 2) {
            ((EditText) activity.findViewById((Integer) pairs[i])).setText((String) pairs[i + 1]);
        }
    }

    /** Whether the level badge beside the head shows the given image. */
    private static boolean hasBadge(Activity mine, int badge) {
        Drawable shown = ((ImageView) mine.findViewById(R.id.user_lv_tv)).getDrawable();
        // Drawables loaded from the same resource share a constant state, so comparing constant
        // states matches the badge even when the drawable objects differ. A missing drawable
        // counts as no match.
        return shown != null && shown.getConstantState() == mine.getResources().getDrawable(badge).getConstantState();
    }

    /** Sets a field of a backend account the app has no call for (grade, live room). */
    private static void setBackendUser(String mobile, String name, String value) throws Exception {
        // The backend's monitor is held while its users list is walked and written.
        synchronized (backend) {
            Field users = Backend.class.getDeclaredField("users");
            users.setAccessible(true);
            // Every account with a matching mobile is changed. An unknown field name throws
            // NoSuchFieldException, and a null value clears the field.
            for (Object u : (List<?>) users.get(backend)) {
                Field m = u.getClass().getDeclaredField("mobile");
                m.setAccessible(true);
                if (mobile.equals(m.get(u))) {
                    Field f = u.getClass().getDeclaredField(name);
                    f.setAccessible(true);
                    f.set(u, value);
                }
            }
        }
    }
}
