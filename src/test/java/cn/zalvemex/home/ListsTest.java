/*
 * Opens each paged list screen and checks row contents, paging to the end, the row tap that opens
 * ContentActivity, refreshing, and recovery from failed requests. The static helpers are shared
 * with HomeTest. list() waits for an exact row count, and clickRow() taps a row built by the
 * adapter and returns its id extra. requestsDone() and tapAfter() place a tap between a worker
 * finishing a request and the main looper handling its reply. toldFailure() waits for a failure to
 * be shown, then lifts the backend failure so the next call succeeds.
 */
package cn.zalvemex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import cn.zalvemex.AppTestBase;
import cn.zalvemex.R;
import cn.zalvemex.activity.communal.ContentActivity;
import cn.zalvemex.activity.home.NewsActivity;
import cn.zalvemex.activity.home.PromotionActivity;
import cn.zalvemex.activity.mine.CollectedNewsActivity;
import cn.zalvemex.fragment.message.PushADFragment;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.ThreadUtil;

/** The paged lists: collected articles, news, events and pushed adverts. */
public class ListsTest extends AppTestBase {

    /** A test-only host for PushADFragment, which no screen of the app hosts. */
    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The frame takes main_frag's id so that both the transaction and later
            // findFragmentById(R.id.main_frag) find it.
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.main_frag);
            setContentView(frame);
            // commitNow adds the fragment synchronously, so its list exists when setup() returns
            // and list() can look it up.
            getSupportFragmentManager().beginTransaction().add(R.id.main_frag, new PushADFragment()).commitNow();
        }
    }

    private static ListView list(Activity activity, int id, int rows) {
        // Waits for exactly this many rows, so it also checks that a page did not bring more rows
        // than expected.
        final ListView list = (ListView) activity.findViewById(id);
        idleUntil(rows + " rows", () -> list.getCount() == rows);
        return list;
    }

    private static String clickRow(Activity activity, ListView list, int position, String extra) {
        // The row view comes from the adapter rather than from the visible children, so an
        // off-screen row, such as position 12 of 13, can still be clicked.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra(extra);
    }

    /** What the visible row that starts with the title shows. */
    static String rowText(ListView list, String title) {
        // Only laid-out children are searched, so the row must be on screen. If none matches, the
        // result is null.
        for (int i = 0; i < list.getChildCount(); i++) {
            String shown = screenText(list.getChildAt(i));
            if (shown.startsWith(title)) {
                return shown;
            }
        }
        return null;
    }

    private static void scrollToEnd(ListView list) {
        // A large velocity carries the list to its last row, which is what makes the screens load
        // their next page.
        list.fling(100000);
    }

    static long requestsDone() {
        // Returns the running total of tasks finished by the app's worker pool. Callers read a
        // baseline and add the number of requests they expect.
        return ((ThreadPoolExecutor) ThreadUtil.threadPool).getCompletedTaskCount();
    }

    /**
     * Waits, without running the main looper, until the app's workers have done this many requests,
     * then taps a row as a user may before their replies are handled (a tap lays the rows out).
     */
    static void tapAfter(long requests, ListView list) throws InterruptedException {
        // Polls at most 1000 times 20 ms, about 20 seconds, and taps anyway if the count is not
        // reached. Sleeping on the test thread does not run the main looper, so replies stay
        // queued.
        for (int i = 0; i < 1000 && requestsDone() < requests; i++) {
            Thread.sleep(20);
        }
        // Taps the middle child at x 10 and its vertical centre. DOWN and UP share one timestamp,
        // so together they make a plain tap.
        View row = list.getChildAt(list.getChildCount() / 2);
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** Waits until a failed request is told: the net_error toast, the refresh spinner stopped, no progress dialog left. */
    static void toldFailure(final SwipeRefreshLayout swipe) {
        idleUntil("failure told", () -> NET_ERROR.equals(latestToast()) && !swipe.isRefreshing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clearing the toast lets the next wait see a new one. Lifting the failure lets the retry
        // or the next page succeed.
        ShadowToast.reset();
        backend.failCalls(null, 0);
    }

    @Test
    public void newsListPagesAndOpensAnArticle() {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        assertEquals("新闻资讯", text(news, R.id.toolbar_title));
        // The first page holds 10 rows and page 2 adds three more. Each row shows its title, its
        // summary and, on some rows, a tag line.
        ListView list = list(news, R.id.news_listView, 10);
        scrollToEnd(list);
        list = list(news, R.id.news_listView, 13);
        scrollToEnd(list);
        idleUntil("no more", () -> "没有更多数据了".equals(latestToast()));
        assertEquals("晚间市场回顾\n主要品种窄幅整理，成交量小幅萎缩。", rowText(list, "晚间市场回顾"));
        assertEquals("风险提示：节前流动性\n节前资金离场，注意控制仓位。\n公告", rowText(list, "风险提示"));
        // Position 12, the last of 13 rows, carries id "13". A refresh goes back to the first 10
        // rows.
        assertEquals("13", clickRow(news, list, 12, "NEWS_ARTICLE_INTO_ID"));
        news.onRefresh();
        list(news, R.id.news_listView, 10);
    }

    @Test
    public void newsListRecoversFromFailedRequestsAndLoadsBesideTheShownRows() throws Exception {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) news.findViewById(R.id.news_refresh);
        ListView list = list(news, R.id.news_listView, 10);
        // The next page fails first. Once toldFailure lifts the failure, an idle scroll state asks
        // for that page again, and the tap lands while its reply waits.
        backend.failCalls("article/index", 500);
        scrollToEnd(list);
        toldFailure(swipe);
        long done = requestsDone();
        news.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        tapAfter(done + 1, list);
        list = list(news, R.id.news_listView, 13);
        // A status of 0 also makes the call fail, as the toldFailure after this refresh expects.
        backend.failCalls("article/index", 0);
        swipe.setRefreshing(true);
        news.onRefresh();
        toldFailure(swipe);
        done = requestsDone();
        // The second refresh runs with calls restored, and one finished request is awaited before
        // the tap; the list returns to its first 10 rows.
        news.onRefresh();
        tapAfter(done + 1, list);
        list(news, R.id.news_listView, 10);
    }

    @Test
    public void collectedArticlesPageAndReloadOnReturn() throws Exception {
        loggedInUser();
        // Collects articles 1 to 12 synchronously before the screen opens, so the list spans two
        // pages.
        for (int id = 1; id <= 12; id++) {
            HttpRequestUtil.collectedNews(String.valueOf(id)).execute();
        }
        ActivityController<CollectedNewsActivity> cc = Robolectric.buildActivity(CollectedNewsActivity.class).setup();
        CollectedNewsActivity collected = cc.get();
        assertEquals("我的收藏", text(collected, R.id.toolbar_title));
        ListView list = list(collected, R.id.news_listView, 10);
        scrollToEnd(list);
        list = list(collected, R.id.news_listView, 12);
        // Newest first: the last row, position 11, is article 1, and the first row is article 12.
        assertEquals("1", clickRow(collected, list, 11, "NEWS_ARTICLE_INTO_ID"));
        assertEquals("12", clickRow(collected, list, 0, "NEWS_ARTICLE_INTO_ID"));

        cc.pause().stop();
        // Sending the collect call again for 12 uncollects it. The screen, reloaded on resume,
        // then starts at 11 with a first page of 10 rows.
        HttpRequestUtil.collectedNews("12").execute();
        cc.restart().resume();
        list = list(collected, R.id.news_listView, 10);
        assertEquals("11", clickRow(collected, list, 0, "NEWS_ARTICLE_INTO_ID"));
    }

    @Test
    public void collectedArticlesFailedLoadIsToldAndCanBeRetried() throws Exception {
        loggedInUser();
        for (int id = 1; id <= 12; id++) {
            HttpRequestUtil.collectedNews(String.valueOf(id)).execute();
        }
        CollectedNewsActivity collected = Robolectric.buildActivity(CollectedNewsActivity.class).setup().get();
        ListView list = list(collected, R.id.news_listView, 10);
        // Only the second page fails. It must be told without leaving a progress dialog, and with
        // calls restored the next scroll brings the missing 2 rows.
        backend.failCalls("collection/index", 500);
        scrollToEnd(list);
        idleUntil("told", () -> NET_ERROR.equals(latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        backend.failCalls(null, 0);
        scrollToEnd(list);
        list(collected, R.id.news_listView, 12);

        // The refresh fails with status 0, and the test only checks that the spinner set by hand
        // stops.
        backend.failCalls("collection/index", 0);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) collected.findViewById(R.id.news_refresh);
        swipe.setRefreshing(true);
        collected.onRefresh();
        idleUntil("refresh spinner stopped", () -> !swipe.isRefreshing());
    }

    @Test
    public void eventsListShowsTitleDateAndOpensAnEvent() {
        PromotionActivity events = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        assertEquals("优惠活动", text(events, R.id.toolbar_title));
        ListView list = list(events, R.id.promotion_listView, 3);
        // Event rows show a title and a date line. There is one page of 3, so scrolling only
        // brings the no-more toast and the count stays 3.
        assertEquals("年末交易大赛\n2026-11-15", screenText(list.getChildAt(1)));
        scrollToEnd(list);
        idleUntil("no more", () -> "没有更多数据了".equals(latestToast()));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2", clickRow(events, list, 1, "EVENT_ADVERT_INTO_ID"));
    }

    @Test
    public void eventsListRecoversFromFailedRequestsAndRefreshesBesideTheShownRows() throws Exception {
        PromotionActivity events = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) events.findViewById(R.id.ad_refresh);
        ListView list = list(events, R.id.promotion_listView, 3);
        // A failed second page followed by a scroll with calls restored ends in the no-more toast,
        // since only 3 events exist.
        backend.failCalls("advert/index", 500);
        scrollToEnd(list);
        toldFailure(swipe);
        scrollToEnd(list);
        idleUntil("no more", () -> "没有更多数据了".equals(latestToast()));
        backend.failCalls("advert/index", 0);
        swipe.setRefreshing(true);
        events.onRefresh();
        toldFailure(swipe);
        long done = requestsDone();
        // The retry after the failed refresh is one request, awaited before the tap.
        events.onRefresh();
        tapAfter(done + 1, list);
        list(events, R.id.promotion_listView, 3);
    }

    @Test
    public void pushedAdvertsListWhereHosted() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Host shows 2 pushed adverts, each with a title and a date. A refresh swaps in a new
        // adapter with the same 2 rows, whose ids are 4 and 5.
        final ListView list = list(host, R.id.pushMessage_listView, 2);
        assertEquals("行情提醒服务上线\n2026-11-18", screenText(list.getChildAt(0)));
        final Object before = list.getAdapter();
        ((PushADFragment) host.getSupportFragmentManager().findFragmentById(R.id.main_frag)).onRefresh();
        idleUntil("refreshed", () -> list.getAdapter() != before && list.getCount() == 2);
        assertEquals("4", clickRow(host, list, 0, "PUSH_ADVERT_INTO_ID"));
        assertEquals("5", clickRow(host, list, 1, "PUSH_ADVERT_INTO_ID"));
    }

    @Test
    public void pushedAdvertsSayWhenTheNextPageOrARefreshFails() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ListView list = list(host, R.id.pushMessage_listView, 2);
        ConnectivityManager network = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the scroll is only run and nothing is asserted about it. The
        // network info is put back before the failing-call case.
        shadowOf(network).setActiveNetworkInfo(null);
        scrollToEnd(list);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(network).setActiveNetworkInfo(online);
        // The failure stays in place, so both the next page and the refresh report the error, and
        // the spinner set by hand must stop.
        backend.failCalls("advert/index", 500);
        scrollToEnd(list);
        idleUntil("next page failed", () -> NET_ERROR.equals(latestToast()));
        ShadowToast.reset();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) host.findViewById(R.id.push_refresh);
        swipe.setRefreshing(true);
        ((PushADFragment) host.getSupportFragmentManager().findFragmentById(R.id.main_frag)).onRefresh();
        idleUntil("refresh failed", () -> NET_ERROR.equals(latestToast()) && !swipe.isRefreshing());
    }
}
