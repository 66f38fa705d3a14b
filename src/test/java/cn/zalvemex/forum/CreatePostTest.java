/*
 * Drives CreatePostsActivity under Robolectric, from the forum tab's "+" on MainActivity to a sent
 * post. openCreate reaches the screen. add taps the grid's last cell and picks an entry in the
 * chooser dialog: 0 leads to the camera and 1 to the gallery. pickFromGallery adds rows to the
 * TestMediaStore provider, marks them in OptionalImageActivity and hands that screen's result
 * back. openCreate sets the media and forum fields, so it must run before pickFromGallery or the
 * forum refresh. Each outcome is checked on screen and again by fetching the thread back through
 * HttpRequestUtil.
 */
package cn.zalvemex.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.zalvemex.R;
import cn.zalvemex.TestMediaStore;
import cn.zalvemex.activity.MainActivity;
import cn.zalvemex.activity.forum.CreatePostsActivity;
import cn.zalvemex.activity.forum.OptionalImageActivity;
import cn.zalvemex.model.GetPostImageListModel;
import cn.zalvemex.model.GetPostListModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.Constants;

/** Creating a post with a title, content and images from the camera and the gallery. */
public class CreatePostTest extends ForumTestBase {

    /**
     * Set by openCreate and holds null until then; pickFromGallery adds its rows to this
     * provider's images table.
     */
    private TestMediaStore media;
    /**
     * The forum tab's view from openCreate, kept so the first test can pull-to-refresh the list
     * after posting.
     */
    private View forum;

    /** The forum's "+" on MainActivity opens CreatePostsActivity. */
    private CreatePostsActivity openCreate() {
        // The fake media provider is registered before any activity starts, so the gallery
        // screen's MediaStore queries reach it.
        media = Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        forum = openForum(main);
        tap(forum, R.id.home_right);
        // Robolectric only records the started Intent. Building the activity from that same Intent
        // keeps any extras MainActivity put on it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CreatePostsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CreatePostsActivity.class, next).setup().get();
    }

    private static GridView grid(Activity create) {
        return (GridView) create.findViewById(R.id.grid_view);
    }

    /** Taps the grid's last cell ("add") and picks an entry of the chooser dialog. */
    private static Intent add(CreatePostsActivity create, int choice) {
        // The adapter's last position is the add cell. With one image held the count is 2, so last
        // is 1.
        int last = grid(create).getAdapter().getCount() - 1;
        grid(create).performItemClick(null, last, last);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        // The chooser's target is started for a result, so the Intent comes from the for-result
        // queue. It is later passed to receiveResult to match that request.
        return shadowOf(create).getNextStartedActivityForResult().intent;
    }

    /** 相册: the gallery shows the MediaStore's images; the first `marks` are marked and confirmed. */
    private void pickFromGallery(CreatePostsActivity create, int marks, String... paths) {
        for (String path : paths) {
            // Each row holds only a file path. pngFile runs in the caller's argument list before
            // this method, so the files already exist.
            media.images.addRow(new Object[] {path});
        }
        shadowOf(create.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent pick = add(create, 1);
        OptionalImageActivity gallery = Robolectric.buildActivity(OptionalImageActivity.class, pick).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.optional_image_gv);
        // One cell per provider row, so the gallery must list exactly the paths added here, e.g. 3
        // in the first test.
        assertEquals(paths.length, grid.getAdapter().getCount());
        for (int i = 0; i < marks; i++) {
            // Marks the first `marks` cells in order. The first test marks 2 of 3, so c.png is
            // never sent.
            grid.performItemClick(null, i, i);
        }
        tap(gallery, R.id.optional_confirm);
        // Delivers the gallery's result code and Intent to the create screen as a system return
        // would, adding the marked images to its grid.
        shadowOf(create).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    private static String send(CreatePostsActivity create, String title, String content) {
        ((EditText) create.findViewById(R.id.create_post_title)).setText(title);
        ((EditText) create.findViewById(R.id.create_post_content)).setText(content);
        tap(create, R.id.create_send);
        // Validation toasts are already shown when this returns, as the checks in the second test
        // show. A successful post is waited for separately.
        return latestToast();
    }

    private static void deleteFirstImage(CreatePostsActivity create) {
        // Pending main-looper work runs first so the grid's child views exist before cell 0 is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The delete button sits inside cell 0's view, so it is found from that child and not from
        // the grid.
        tap(grid(create).getChildAt(0), R.id.image_del);
    }

    private static List<GetPostImageListModel> imagesOf(GetPostListModel thread) throws Exception {
        // Reads the thread back from the backend, so the check covers what was uploaded and not
        // just what the screen shows.
        return HttpRequestUtil.getPostDetails(thread.getThread_id()).execute().body().getData().getThreadImages();
    }

    @Test
    public void postWithCameraAndGalleryImagesShowsAtTopOfList() throws Exception {
        String nickname = loggedInUser().getNickname();
        CreatePostsActivity create = openCreate();
        assertEquals(nickname, text(create, R.id.toolbar_title));

        // The camera Intent carries an EXTRA_OUTPUT Uri. A 30x20 PNG is written to its path before
        // RESULT_OK arrives with no data.
        Intent camera = add(create, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        pngFile(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 30, 20);
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
        // One image plus the add cell gives 2.
        assertEquals(2, grid(create).getAdapter().getCount());

        String dir = Constants.PATH_ZSCJ + "/DCIM/";
        // Three files are offered and the first two are marked. a.png (64 wide) and b.png (80
        // wide) join the camera picture: 3 images plus the add cell, 4.
        pickFromGallery(create, 2, pngFile(dir + "a.png", 64, 48), pngFile(dir + "b.png", 80, 60), pngFile(dir + "c.png", 10, 10));
        assertEquals(4, grid(create).getAdapter().getCount());
        // Cell 0 is the camera picture, so two gallery images remain; the width check at the end
        // depends on this.
        deleteFirstImage(create);
        assertEquals(3, grid(create).getAdapter().getCount());

        // The nanoTime suffix keeps this title apart from earlier runs so the top-of-list check
        // finds this post.
        final String title = "我的新帖" + System.nanoTime() % 1000;
        send(create, title, "两张图");
        idleUntil("posted", () -> "发帖成功".equals(latestToast()));
        assertTrue(create.isFinishing());

        pull(forum.findViewById(R.id.forum_refresh));
        final ListView list = (ListView) forum.findViewById(R.id.forum_listView);
        idleUntil("new post on top", () -> title.equals(ForumListTest.title(list, 0)));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_tag).getVisibility());
        Set<Integer> widths = new HashSet<>();
        for (GetPostImageListModel image : imagesOf((GetPostListModel) list.getAdapter().getItem(0))) {
            // Each uploaded image is downloaded and decoded. Widths {64, 80} show that the two
            // kept gallery images were sent and the deleted 30-wide picture was not.
            byte[] png = new OkHttpClient().newCall(new Request.Builder().url(image.getImage()).build()).execute().body().bytes();
            widths.add(BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        }
        assertEquals(new HashSet<>(Arrays.asList(64, 80)), widths);
    }

    @Test
    public void loginTitleContentAndImageLimitsAreCheckedAndOnlyKeptImagesSent() throws Exception {
        asGuest();
        MainActivity guestView = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(openForum(guestView), R.id.home_right);
        assertEquals(NOT_LOGIN, latestToast());
        // A guest's "+" gives the login toast and starts no activity.
        assertNull(shadowOf(guestView).getNextStartedActivity());

        loggedInUser();
        CreatePostsActivity create = openCreate();
        String[] paths = new String[9];
        for (int i = 0; i < 9; i++) {
            // Nine distinct files, 8 to 16 pixels wide, all marked below.
            paths[i] = pngFile(Constants.PATH_ZSCJ + "/DCIM/p" + i + ".png", 8 + i, 8);
        }
        pickFromGallery(create, 9, paths);
        assertEquals(10, grid(create).getAdapter().getCount());
        // Position 9 is the add cell once 9 images are held; tapping it shows the limit toast.
        grid(create).performItemClick(null, 9, 9);
        assertEquals("上传图片已上限", latestToast());

        // A blank title, a 21-character title (one over 20) and blank content are each refused
        // with their own toast.
        assertEquals("帖子标题不能为空", send(create, " ", "内容"));
        assertEquals("帖子标题只能包含至多20个字符", send(create, "一二三四五六七八九十一二三四五六七八九十一", "内容"));
        assertEquals("帖子内容不能为空", send(create, "标题", " "));
        for (int i = 0; i < 8; i++) {
            // Deleting cell 0 eight times leaves only p8.png.
            deleteFirstImage(create);
        }
        final String title = "一张图" + System.nanoTime() % 1000;
        // The first send fails with 500 on posts calls. The retry below repeats the same send once
        // failures are cleared.
        backend.failCalls("posts", 500);
        send(create, title, "只留最后一张");
        idleUntil("post failed", () -> NET_ERROR.equals(latestToast()));
        backend.failCalls(null, 0);
        send(create, title, "只留最后一张");
        idleUntil("posted", () -> "发帖成功".equals(latestToast()));
        Map<String, Object> first = new HashMap<>();
        first.put("page", "1");
        // Page 1 straight from the backend: the new thread must be first and carry exactly one
        // image.
        GetPostListModel top = HttpRequestUtil.getPostList(first).execute().body().getData().get(0);
        assertEquals(title, top.getTitle());
        assertEquals(1, imagesOf(top).size());
    }
}
