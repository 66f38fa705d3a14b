/*
 * Drives ContentActivity through its intent extras. It checks the title, the URL given to the
 * WebView, the collect star and the share sheet. open() runs the full lifecycle and waits for the
 * first page load, so every later check sees a settled screen. Collecting is checked on the star
 * icon and against the server's collection list read by collected(). Sharing goes through share(),
 * which taps one target of the popup sheet and runs the work it posted.
 */
package cn.zalvemex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.zalvemex.AppTestBase;
import cn.zalvemex.R;
import cn.zalvemex.activity.communal.ContentActivity;
import cn.zalvemex.model.HomeInforListModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.Variable;
import cn.zalvemex.wxapi.WXEntryActivity;

/** Reading an article, collecting it, sharing and advert pages in ContentActivity. */
public class ContentTest extends AppTestBase {

    /**
     * Puts one extra naming the kind of content and its id, then waits until the WebView has been
     * given a URL. A screen whose load is expected to fail must be built by hand, as
     * sharingWaitsForTheArticleItLoaded does.
     */
    private static ContentActivity open(String extra, String id) {
        Intent intent = new Intent(context(), ContentActivity.class).putExtra(extra, id);
        final ContentActivity content = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        final WebView web = (WebView) content.findViewById(R.id.pushMessage_details_webView);
        idleUntil("page loaded", () -> shadowOf(web).getLastLoadedUrl() != null);
        return content;
    }

    /**
     * Returns null while nothing has been loaded.
     */
    private static String loaded(ContentActivity content) {
        return shadowOf((WebView) content.findViewById(R.id.pushMessage_details_webView)).getLastLoadedUrl();
    }

    /**
     * Returns the resource the collect button's drawable was built from. In these tests icon_start
     * is the uncollected star and item_start the collected one.
     */
    private static int star(ContentActivity content) {
        return shadowOf(((ImageView) content.findViewById(R.id.btn_right1)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Calls the collection list synchronously and joins the article ids with List.toString. One
     * collected article 5 gives "[5]"; none gives "[]".
     */
    private static String collected() throws Exception {
        List<String> ids = new ArrayList<>();
        for (HomeInforListModel row : HttpRequestUtil.collectedList(new HashMap<String, String>()).execute().body().getData()) {
            ids.add(row.getArticle_id());
        }
        return ids.toString();
    }

    /**
     * The sheet is found as the application's latest popup, so it must have been shown by this
     * click. Idling afterwards runs what the target posted, such as its toast.
     */
    private static void share(ContentActivity content, int target) {
        content.findViewById(R.id.btn_right).performClick();
        PopupWindow sheet = shadowOf(content.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        sheet.getContentView().findViewById(target).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void readsAnArticle() {
        ContentActivity content = open("NEWS_ARTICLE_INTO_ID", "3");
        assertEquals("资讯", text(content, R.id.title_tv));
        // The article extra maps to pages/article/<id>.html under the backend's base URL, here
        // with id 3.
        assertEquals(backend.baseUrl() + "pages/article/3.html", loaded(content));
        assertEquals(View.VISIBLE, content.findViewById(R.id.btn_right1).getVisibility());
    }

    @Test
    public void collectsAndUncollectsAnArticle() throws Exception {
        loggedInUser();
        ContentActivity content = open("NEWS_ARTICLE_INTO_ID", "5");
        assertEquals(R.mipmap.icon_start, star(content));
        content.findViewById(R.id.btn_right1).performClick();
        idleUntil("collected", () -> "收藏成功".equals(latestToast()));
        assertEquals("[5]", collected());
        // A second screen for the same article reads the collected state afresh, so its star
        // already shows item_start.
        assertEquals(R.mipmap.item_start, star(open("NEWS_ARTICLE_INTO_ID", "5")));

        // The same button toggles: a second click uncollects the article, and the first screen's
        // star goes back to icon_start.
        content.findViewById(R.id.btn_right1).performClick();
        idleUntil("uncollected", () -> "取消收藏成功".equals(latestToast()));
        assertEquals("[]", collected());
        assertEquals(R.mipmap.icon_start, star(content));
    }

    @Test
    public void collectingNeedsAValidLogin() throws Exception {
        ContentActivity content = open("NEWS_ARTICLE_INTO_ID", "4");
        // With no user, the toast is there at once, so it is asserted without idling.
        content.findViewById(R.id.btn_right1).performClick();
        assertEquals(context().getString(R.string.not_login), latestToast());

        UserInforModel user = loggedInUser();
        // With the user model cleared, the same click gives token_error instead of not_login.
        UserInforModel.setUser(null);
        content.findViewById(R.id.btn_right1).performClick();
        assertEquals(context().getString(R.string.token_error), latestToast());

        UserInforModel.setUser(user);
        // The server is expected to refuse this token, so the re-login toast only arrives after
        // the request, hence the wait.
        Variable.ACCESS_TOKEN = "expired:";
        content.findViewById(R.id.btn_right1).performClick();
        idleUntil("error shown", () -> "登录已失效，请重新登录".equals(latestToast()));
    }

    @Test
    public void sharesAnArticleToWeChatQzoneAndWeibo() {
        ContentActivity content = open("NEWS_ARTICLE_INTO_ID", "2");
        // Without the QQ and Weibo apps installed, each of these targets answers at once with a
        // not-installed toast.
        share(content, R.id.share_qq);
        assertEquals("QQ客户端未安装", latestToast());
        share(content, R.id.share_sina);
        assertEquals("新浪微博客户端未安装", latestToast());

        // Once the packages are installed, the Qzone share finishes later. The Weibo toast, naming
        // the title and the article URL, is already there after share() idles.
        install("com.tencent.mobileqq", "com.sina.weibo");
        share(content, R.id.share_qq);
        idleUntil("qzone", () -> "分享成功".equals(latestToast()));
        share(content, R.id.share_sina);
        assertEquals("Weibo: shared 掌上财经Pro " + backend.baseUrl() + "pages/article/2.html", latestToast());

        // Cleared so that the last success toast can only come from WXEntryActivity.
        ShadowToast.reset();
        share(content, R.id.share_wechat);
        // Robolectric only records the start of WXEntryActivity, so that activity is built here
        // from the recorded intent.
        Intent wx = shadowOf(content).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
        assertEquals("分享成功", latestToast());
    }

    @Test
    public void sharingWaitsForTheArticleItLoaded() {
        install("com.sina.weibo");
        // The intent carries both an article id and a push-advert id. With article/view failing,
        // the share button must not open the sheet.
        backend.failCalls("article/view", 500);
        Intent intent = new Intent(context(), ContentActivity.class).putExtra("NEWS_ARTICLE_INTO_ID", "2").putExtra("PUSH_ADVERT_INTO_ID", "4");
        ContentActivity failed = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        idleUntil("error shown", () -> NET_ERROR.equals(latestToast()));
        failed.findViewById(R.id.btn_right).performClick();
        PopupWindow sheet = shadowOf(failed.getApplication()).getLatestPopupWindow();
        // getLatestPopupWindow is null if no sheet was ever shown, so both outcomes count as not
        // shown.
        assertTrue(sheet == null || !sheet.isShowing());

        backend.failCalls(null, 0);
        // With calls restored and the same intent, the shared link is the article's, not the
        // advert's.
        final ContentActivity content = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        idleUntil("page loaded", () -> loaded(content) != null);
        share(content, R.id.share_sina);
        assertEquals("Weibo: shared 掌上财经Pro " + backend.baseUrl() + "pages/article/2.html", latestToast());
    }

    @Test
    public void opensEventLiveAndPushAdverts() {
        // Each advert extra sets its own title. Event and push adverts load
        // pages/advert/<id>.html, and the live advert hides the share button.
        ContentActivity content = open("EVENT_ADVERT_INTO_ID", "2");
        assertEquals("活动", text(content, R.id.title_tv));
        assertEquals(backend.baseUrl() + "pages/advert/2.html", loaded(content));
        install("com.sina.weibo");
        share(content, R.id.share_sina);
        assertEquals("Weibo: shared 掌上财经Pro " + backend.baseUrl() + "pages/advert/2.html", latestToast());
        content = open("LIVING_ADVERT_INTO_ID", "6");
        assertEquals("广告", text(content, R.id.title_tv));
        assertEquals(View.GONE, content.findViewById(R.id.btn_right).getVisibility());
        content = open("PUSH_ADVERT_INTO_ID", "4");
        assertEquals("推送广告", text(content, R.id.title_tv));
        assertEquals(backend.baseUrl() + "pages/advert/4.html", loaded(content));
    }
}
