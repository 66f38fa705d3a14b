/*
 * Drives the market tab's watch list and the optional screen under Robolectric against a test
 * backend, checking what each screen shows against what the backend holds. Tests seed the watch
 * list with synchronous HttpRequestUtil calls, build the activities, and then wait with idleUntil
 * until polling or grid moves settle. watched() and codes() read the backend's list back, and
 * rowsOf() renders it as the market rows read on screen. backend.failCalls makes calls on a named
 * path answer with an error status, so the NET_ERROR toast and each screen's recovery can be
 * checked. The last two tests run MyGridLayoutManager and OptionalDeleteAdapter on their own,
 * outside any screen.
 */
package cn.zalvemex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.zalvemex.AppTestBase;
import cn.zalvemex.R;
import cn.zalvemex.activity.MainActivity;
import cn.zalvemex.activity.market.OptionalActivity;
import cn.zalvemex.activity.market.VarietyInfoActivity;
import cn.zalvemex.activity.mine.LoginActivity;
import cn.zalvemex.adapter.OptionalDeleteAdapter;
import cn.zalvemex.fragment.MarketFragment;
import cn.zalvemex.model.ForumModel;
import cn.zalvemex.model.GetOptionalList;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.ThreadUtil;
import cn.zalvemex.util.Utils;
import cn.zalvemex.widget.MyGridLayoutManager;

/**
 * The watch list on the market tab, and adding and removing varieties on the optional screen,
 * which the backend and then the market tab follow.
 */
public class WatchListTest extends AppTestBase {

    /**
     * The tab is clicked and the main looper idled so the fragment transaction commits before the
     * fragments are searched. The first MarketFragment found supplies the view, and if there is
     * none the test fails.
     */
    private static View marketTab(MainActivity main) {
        main.findViewById(R.id.tab_menu_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MarketFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no market tab");
    }

    private static List<GetOptionalList> watched() {
        try {
            // Calls the backend synchronously on the test thread. An IOException is rethrown
            // unchecked so the helper can be used inside idleUntil lambdas.
            return HttpRequestUtil.getOptionalList().execute().body().getData();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Codes in backend order joined by single spaces, so AU, AG and PD give "AU AG PD". An empty
     * list gives an empty string after the trim.
     */
    private static String codes() {
        StringBuilder out = new StringBuilder();
        for (GetOptionalList row : watched()) {
            out.append(row.getCode()).append(' ');
        }
        return out.toString().trim();
    }

    /** What each row shows, as the backend's list would show it now. */
    private static String rowsOf(List<GetOptionalList> rows) {
        StringBuilder out = new StringBuilder();
        for (GetOptionalList row : rows) {
            // Every field is followed by a newline and the final trim removes only the last one,
            // so two rows give eight lines with no trailing break.
            out.append(row.getName()).append('\n').append(row.getCode()).append('\n').append(row.getCurrent_price())
                    .append('\n').append(Utils.strToPer(row.getChange_percent())).append('\n');
        }
        return out.toString().trim();
    }

    private static void tap(GridView grid, int position) {
        // GridView creates children only during layout. Waiting until every adapter item has a
        // child keeps getChildAt(position) from returning null. The position also serves as the
        // item id.
        idleUntil("grid laid out", () -> grid.getChildCount() == grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void watchListShowsQuotesAndIsPolledAtTheRefreshInterval() throws Exception {
        loggedInUser();
        HttpRequestUtil.addOption("AU").execute();
        HttpRequestUtil.addOption("AG").execute();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) marketTab(main).findViewById(R.id.recycler_view);
        // Comparing against rowsOf(watched()) rather than fixed prices keeps the check valid
        // whatever quotes the backend returns. The rows keep the order in which AU and AG were
        // added.
        idleUntil("two rows as the backend has them", () -> list.getChildCount() == 2 && screenText(list).equals(rowsOf(watched())));
        assertTrue(screenText(list).startsWith("黄金\nAU\n"));

        // another device adds a third: the next poll (every 5 s at the default setting) shows it
        HttpRequestUtil.addOption("CU").execute();
        idleUntil("the third row from a later poll", () -> list.getChildCount() == 3);
        assertTrue(screenText(list).contains("铜\nCU\n"));

        list.getChildAt(1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VarietyInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AG", next.getStringExtra("code"));
        assertEquals("白银", next.getStringExtra("name"));
        // The price extra must match the text shown in the clicked row, not a value re-read from
        // the backend.
        assertEquals(((android.widget.TextView) list.getChildAt(1).findViewById(R.id.option_item_price)).getText(),
                next.getStringExtra("current_price"));
    }

    @Test
    public void addingOnTheOptionalScreenFillsTheWatchList() throws Exception {
        loggedInUser();
        HttpRequestUtil.addOption("AU").execute();
        OptionalActivity screen = Robolectric.buildActivity(OptionalActivity.class).setup().get();
        final GridView mine = (GridView) screen.findViewById(R.id.optional_delete_gv);
        final GridView all = (GridView) screen.findViewById(R.id.optional_add_gv);
        // A count of three in the lower grid means the futures list has loaded and the one variety
        // already watched has been left out of it.
        idleUntil("both grids", () -> all.getAdapter() != null && all.getAdapter().getCount() == 3);
        assertEquals("黄金", screenText(mine));
        assertEquals("白银\n铜\n钯金", screenText(all));

        tap(all, 0);
        idleUntil("白银 moved up", () -> mine.getAdapter().getCount() == 2 && all.getAdapter().getCount() == 2);
        // The first tap moved 白银 up, leaving 铜 and 钯金 below, so position 1 is now 钯金.
        tap(all, 1);
        idleUntil("钯金 moved up", () -> mine.getAdapter().getCount() == 3 && all.getAdapter().getCount() == 1);
        idleUntil("grids redrawn", () -> screenText(mine).equals("黄金\n白银\n钯金") && screenText(all).equals("铜"));
        // The backend is updated asynchronously. The codes follow the order of the taps: AU first,
        // then AG, then PD.
        idleUntil("backend holds them", () -> "AU AG PD".equals(codes()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) marketTab(main).findViewById(R.id.recycler_view);
        idleUntil("the market tab follows", () -> list.getChildCount() == 3);
        // [\s\S]* also matches newlines, so only the names, codes and their order are pinned while
        // prices may vary. The screen text doubles as the failure message.
        assertTrue(screenText(list), screenText(list).matches("黄金\nAU\n[\\s\\S]*白银\nAG\n[\\s\\S]*钯金\nPD\n[\\s\\S]*"));
    }

    @Test
    public void removingOnTheOptionalScreenDropsItFromTheWatchList() throws Exception {
        loggedInUser();
        HttpRequestUtil.addOption("AU").execute();
        HttpRequestUtil.addOption("CU").execute();
        OptionalActivity screen = Robolectric.buildActivity(OptionalActivity.class).setup().get();
        final GridView mine = (GridView) screen.findViewById(R.id.optional_delete_gv);
        final GridView all = (GridView) screen.findViewById(R.id.optional_add_gv);
        // Two remain below: the four varieties minus 黄金 and 铜.
        idleUntil("both grids", () -> all.getAdapter() != null && all.getAdapter().getCount() == 2);

        tap(mine, 0);
        // A removed variety goes to the end of the lower grid, after 白银 and 钯金, rather than back
        // to its old place.
        idleUntil("黄金 moved down", () -> mine.getAdapter().getCount() == 1 && all.getAdapter().getCount() == 3);
        idleUntil("grids redrawn", () -> screenText(mine).equals("铜") && screenText(all).equals("白银\n钯金\n黄金"));
        idleUntil("backend dropped it", () -> "CU".equals(codes()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) marketTab(main).findViewById(R.id.recycler_view);
        idleUntil("the market tab follows", () -> list.getChildCount() == 1);
        assertTrue(screenText(list).startsWith("铜\nCU\n"));
    }

    @Test
    public void marketTabAsksToLogInWithoutASessionAndSaysNoDataForAnEmptyList() throws Exception {
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = marketTab(guest);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.market_no_login_layout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.market_data_layout).getVisibility());
        tab.findViewById(R.id.home_right).performClick();
        assertEquals("您尚未登录，请先登录！", latestToast());
        tab.findViewById(R.id.market_login_tv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        loggedInUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View empty = marketTab(main);
        idleUntil("no data", () -> empty.findViewById(R.id.market_no_data_layout).getVisibility() == View.VISIBLE);
        assertEquals("行情\n暂无数据", screenText(empty));
        empty.findViewById(R.id.home_right).performClick();
        assertEquals(OptionalActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }


    @Test
    public void optionalScreenToldOfFailedRequestsStillMovesItemsDown() throws Exception {
        loggedInUser();
        HttpRequestUtil.addOption("AU").execute();
        backend.failCalls("optionals", 500);
        // This first screen only has to report the failed watch-list request, and its grids are
        // not used.
        Robolectric.buildActivity(OptionalActivity.class).setup();
        idleUntil("watch list failure told", () -> NET_ERROR.equals(latestToast()));

        ShadowToast.reset();
        // Naming a new path lets the watch list load again, which is why 黄金 sits in the upper grid
        // below. Only the futures request fails now, so the lower grid starts empty.
        backend.failCalls("futures", 500);
        OptionalActivity screen = Robolectric.buildActivity(OptionalActivity.class).setup().get();
        final GridView mine = (GridView) screen.findViewById(R.id.optional_delete_gv);
        final GridView all = (GridView) screen.findViewById(R.id.optional_add_gv);
        idleUntil("futures failure told", () -> NET_ERROR.equals(latestToast()) && mine.getAdapter() != null);
        ShadowToast.reset();
        // The delete request fails, yet the tap still moves 黄金 down locally, leaving counts of 0
        // above and 1 below.
        backend.failCalls("optional/delete", 500);
        tap(mine, 0);
        idleUntil("黄金 moved down", () -> mine.getAdapter().getCount() == 0 && all.getAdapter().getCount() == 1);
        idleUntil("黄金 shown below", () -> all.getChildCount() == 1 && "黄金".equals(((TextView) all.getChildAt(0).findViewById(R.id.optional_item_tv)).getText().toString()));
        // The single cell in the lower grid must not carry the selected state that the upper
        // grid's cell for the same item had.
        assertFalse("the shown cell keeps no state of the hidden one", all.getChildAt(0).findViewById(R.id.optional_item_tv).isSelected());
        idleUntil("failed removal told", () -> NET_ERROR.equals(latestToast()));
    }

    @Test
    public void marketTabToldOfFailedRequestsPollsOnlyWhileResumed() throws Exception {
        loggedInUser();
        HttpRequestUtil.addOption("AU").execute();
        backend.failCalls("optionals", 500);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final RecyclerView list = (RecyclerView) marketTab(controller.get()).findViewById(R.id.recycler_view);
        idleUntil("list failure told", () -> NET_ERROR.equals(latestToast()));
        ShadowToast.reset();
        // With the watch list no longer failing, the next poll fills the list even though the
        // first request failed. The user request's failure is only expected after the pause and
        // resume below.
        backend.failCalls("user/view", 500);
        idleUntil("the next poll shows the list", () -> list.getChildCount() == 1);
        controller.pause().resume();
        idleUntil("user failure told", () -> NET_ERROR.equals(latestToast()));
        // A null path with status 0 lets every later call succeed.
        backend.failCalls(null, 0);

        // the user reply lands after onPause: no polling until the next resume
        controller.pause();
        idleUntil("paused", () -> true);
        controller.resume();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadUtil.threadPool;
        long end = System.currentTimeMillis() + 10000;
        // The loop ends once the main looper has work queued and no pool thread is active, that
        // is, once the background reply has been posted but has not yet run. Pausing right after
        // makes that reply run after onPause. The ten-second bound keeps the wait from hanging.
        while ((shadowOf(Looper.getMainLooper()).isIdle() || pool.getActiveCount() > 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        controller.pause();
        HttpRequestUtil.addOption("CU").execute();
        // Seven seconds is longer than the five-second poll interval, so a poll still running
        // while paused would have fetched CU.
        runFor(7000);
        assertEquals("no poll while paused", 1, list.getChildCount());
        controller.resume();
        idleUntil("polling again after resume", () -> list.getChildCount() == 2);
    }

    @Test
    public void gridManagerMeasuresAnEmptyGridAndRowsOneSpanWide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> names = new ArrayList<>();
        RecyclerView grid = new RecyclerView(activity);
        // Four spans across 400 px give each cell a width of 100 px.
        grid.setLayoutManager(new MyGridLayoutManager(activity, 4));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView cell = new TextView(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(cell) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(names.get(position));
            }

            @Override
            public int getItemCount() {
                return names.size();
            }
        });
        int exactly = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        // The first measure and layout happen with no items, so measuring an empty grid must not
        // fail.
        grid.measure(exactly, exactly);
        grid.layout(0, 0, 400, 400);
        names.add("黄金");
        grid.getAdapter().notifyDataSetChanged();
        grid.measure(exactly, exactly);
        grid.layout(0, 0, 400, 400);
        // The layout is requested again before a third measure, so the manager measures with the
        // bound item present.
        grid.requestLayout();
        grid.measure(exactly, exactly);
        TextView cell = new TextView(activity);
        cell.setText("黄金");
        // The reference cell is measured one span wide (100 px) with unspecified height, giving
        // the height of a single line. The grid was measured EXACTLY at 400 px, yet it must report
        // only that one row's height, so the manager sizes itself to its content.
        cell.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals("one row of one line", cell.getMeasuredHeight(), grid.getMeasuredHeight());
    }

    @Test
    public void dragsReorderTheWatchGridAndARecycledCellIsEnabledAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ForumModel> rows = HttpRequestUtil.getFuturesType().execute().body().getData();
        List<ForumModel> was = new ArrayList<>(rows);
        OptionalDeleteAdapter adapter = new OptionalDeleteAdapter(activity, rows);
        // exchange moves an item instead of swapping two. Starting from [0,1,2,3], exchange(3,1)
        // gives [0,3,1,2] and exchange(0,2) gives [3,1,0,2], whereas swapping would end at
        // [2,3,0,1]. The adapter edits the list it was given, so rows itself is compared. At least
        // four futures types are needed.
        adapter.exchange(3, 1);
        adapter.exchange(0, 2);
        assertEquals(Arrays.asList(was.get(3), was.get(1), was.get(0), was.get(2)), rows);
        FrameLayout parent = new FrameLayout(activity);
        // The view built for position 0 is passed back as convertView for position 3, and its text
        // view must come back enabled.
        View first = adapter.getView(0, null, parent);
        assertTrue(adapter.getView(3, first, parent).findViewById(R.id.optional_item_tv).isEnabled());
    }
}
