/*
 * Runs MainActivity with its home tab and checks the news feed, the banners, the grid entries and
 * the change from guest to logged-in user. feed() waits for the first articles. opened() removes
 * the next recorded activity start, so each tap that should open a screen is checked right after
 * it. Paging and retry use ListsTest's helpers: failures are set on the backend by path,
 * toldFailure waits for the error to be shown, and tapAfter touches the list while finished
 * replies still wait on the main looper.
 */
package cn.zalvemex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.zalvemex.AppTestBase;
import cn.zalvemex.R;
import cn.zalvemex.activity.MainActivity;
import cn.zalvemex.activity.communal.ContentActivity;
import cn.zalvemex.activity.home.CalendarActivity;
import cn.zalvemex.activity.home.NewsActivity;
import cn.zalvemex.activity.home.PromotionActivity;
import cn.zalvemex.activity.mine.MineActivity;
import cn.zalvemex.activity.mine.OpenAccountActivity;
import cn.zalvemex.fragment.HomeFragment;
import cn.zalvemex.fragment.MarketFragment;

/** The home tab: news feed with paging and refresh, banners, the grid of entries; a guest logging in from it. */
public class HomeTest extends AppTestBase {

    /**
     * Waits for more than one row, because position 0 holds one extra row before the articles; the
     * count is 1 plus the number of articles.
     */
    private static ListView feed(MainActivity main) {
        final ListView feed = (ListView) main.findViewById(R.id.recycler_view);
        idleUntil("news feed", () -> feed.getCount() > 1);
        return feed;
    }

    private static String opened(MainActivity main) {
        // getNextStartedActivity removes the intent it returns, so each call checks a new start.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void feedPagesRefreshesAndOpensArticlesAndRotatingBanners() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView feed = feed(main);
        // One extra row plus a first page of 10 articles. The first article sits at position 1 and
        // carries id "1".
        assertEquals(1 + 10, feed.getAdapter().getCount());
        assertEquals("白银现货早盘震荡走高\n美元指数回落，白银早盘小幅上扬。\n热点", ListsTest.rowText(feed, "白银现货早盘震荡走高"));
        feed.performItemClick(feed.getChildAt(1), 1, 1);
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1", article.getStringExtra("NEWS_ARTICLE_INTO_ID"));

        final ViewPager banners = (ViewPager) main.findViewById(R.id.home_viewpager);
        idleUntil("banners", () -> banners.getAdapter() != null && banners.getAdapter().getCount() == 3);
        banners.getChildAt(0).performClick();
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("EVENT_ADVERT_INTO_ID"));
        // Advancing the clock by five seconds lets the banner rotation move from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, banners.getCurrentItem());

        // A long fling reaches the last row and loads page 2, which adds 3 articles (1 + 13). A
        // second fling finds no further page and only shows the no-more toast.
        feed.fling(100000);
        idleUntil("page 2", () -> feed.getCount() == 1 + 13);
        feed.fling(100000);
        idleUntil("no more", () -> "没有更多数据了".equals(latestToast()));
        assertEquals("晚间市场回顾\n主要品种窄幅整理，成交量小幅萎缩。", ListsTest.rowText(feed, "晚间市场回顾"));
        View top = main.findViewById(R.id.floating_action_button);
        assertEquals(View.VISIBLE, top.getVisibility());
        // Going back to the top hides the floating button and keeps all 14 rows; only a refresh
        // drops back to the first page.
        top.performClick();
        idleUntil("back at the top", () -> feed.getFirstVisiblePosition() == 0);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(1 + 13, feed.getAdapter().getCount());

        // A refresh installs a new adapter, so the wait is for a different adapter object; this
        // avoids reading the old count.
        final Object before = feed.getAdapter();
        ((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_frag)).onRefresh();
        idleUntil("refreshed", () -> feed.getAdapter() != before);
        assertEquals(1 + 10, feed.getAdapter().getCount());
    }

    @Test
    public void feedRecoversFromFailedRequestsAndLoadsBesideTheShownRows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView feed = feed(main);
        final ViewPager banners = (ViewPager) main.findViewById(R.id.home_viewpager);
        idleUntil("banners", () -> banners.getAdapter() != null && banners.getAdapter().getCount() == 3);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.home_refresh);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_frag);
        // The next page fails first. toldFailure then lifts the failure, and an idle scroll state
        // at the end asks for that page again.
        backend.failCalls("article/home-article", 500);
        feed.fling(100000);
        ListsTest.toldFailure(swipe);
        // The retry is the one request after the baseline, so tapAfter waits for one more finished
        // task before touching a row ahead of the reply.
        long done = ListsTest.requestsDone();
        home.onScrollStateChanged(feed, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ListsTest.tapAfter(done + 1, feed);
        idleUntil("page 2", () -> feed.getCount() == 1 + 13);
        feed.setSelection(0);

        backend.failCalls("a", 500); // the feed (article/...) and the banners (advert/...)
        // The spinner is set by hand so that toldFailure's check that it stops means something.
        swipe.setRefreshing(true);
        home.onRefresh();
        ListsTest.toldFailure(swipe);
        done = ListsTest.requestsDone();
        // This refresh sends both the feed request and the banner request, hence the two finished
        // tasks awaited before the tap.
        home.onRefresh();
        ListsTest.tapAfter(done + 2, feed);
        banners.requestLayout();
        banners.measure(View.MeasureSpec.makeMeasureSpec(banners.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(banners.getHeight(), View.MeasureSpec.EXACTLY));
        idleUntil("refreshed", () -> feed.getCount() == 1 + 10 && banners.getAdapter().getCount() == 3);
    }

    @Test
    public void recreatedMainKeepsOneOfEachTab() {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        mc.get().findViewById(R.id.tab_menu_layout).performClick();
        // After a tab tap and recreate(), the home and market fragments together must number 2:
        // the restored tabs are not added a second time.
        mc.recreate();
        int tabs = 0;
        for (Fragment tab : mc.get().getSupportFragmentManager().getFragments()) {
            tabs += tab instanceof HomeFragment || tab instanceof MarketFragment ? 1 : 0;
        }
        assertEquals(2, tabs);
    }

    @Test
    public void gridEntriesOpenTheirScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        feed(main);
        main.findViewById(R.id.item1).performClick();
        // A guest tapping the first entry is only told to log in.
        assertEquals(context().getString(R.string.not_login), latestToast());
        main.findViewById(R.id.item3).performClick();
        assertEquals(PromotionActivity.class.getName(), opened(main));
        main.findViewById(R.id.item4).performClick();
        assertEquals(OpenAccountActivity.class.getName(), opened(main));
        main.findViewById(R.id.item6).performClick();
        assertEquals(CalendarActivity.class.getName(), opened(main));
        main.findViewById(R.id.item7).performClick();
        assertEquals(NewsActivity.class.getName(), opened(main));
        main.findViewById(R.id.item5).performClick();
        // The fifth entry opens a dialog instead of a screen. It is dismissed before the later
        // entries are tapped.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // The second entry switches to the market tab rather than starting an activity: after the
        // idle, only the market fragment is visible.
        main.findViewById(R.id.item2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof HomeFragment || tab instanceof MarketFragment) {
                assertEquals(tab instanceof MarketFragment, tab.isVisible());
            }
        }

        loggedInUser();
        // Logged in, the first entry hides the bottom tab layout once the main looper has run.
        main.findViewById(R.id.item1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_layout).getVisibility());
    }

    @Test
    public void guestWhoLogsInFromHomeTabReturnsToHomeShowingTheUser() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret123");
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        feed(main);
        final ImageView head = (ImageView) main.findViewById(R.id.home_head);
        final Object guestHead = head.getDrawable();
        // A guest has no notice badge. Tapping the head starts the login, and main is stopped as
        // it would be behind that screen.
        assertEquals(View.GONE, main.findViewById(R.id.notice_layout).getVisibility());
        head.performClick();
        mc.pause().stop();

        // The user registered above logs in through logInFrom. After restart, the head drawable
        // moves off the guest one and off icn_head_mine, and a tap then opens MineActivity.
        logInFrom(main, mobile);
        mc.restart().resume();

        idleUntil("the user's avatar", () -> head.getDrawable() != guestHead && shadowOf(head.getDrawable()).getCreatedFromResId() != R.mipmap.icn_head_mine);
        head.performClick();
        assertEquals(MineActivity.class.getName(), opened(main));
    }
}
