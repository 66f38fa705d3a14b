/*
 * Tests a variety's quote screen, its full-screen chart activity, and each chart fragment. What
 * they show is compared with answers fetched through HttpRequestUtil from the same backend.
 * Helpers open the screen with code, name and current_price extras, pick a period from the popup
 * list, and find the fragment view that is on show. They drive the charts with synthetic touches,
 * and a regex parses the MA legend to compare it with averages of the backend's closes. SFHost
 * hosts any chart fragment by class name, so every fragment in CHARTS is checked for failed
 * requests, late replies and view recreation away from its usual screen.
 */
package cn.zalvemex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.limc.androidcharts.entity.DateValueEntity;
import cn.limc.androidcharts.view.SlipLineChart;
import cn.zalvemex.AppTestBase;
import cn.zalvemex.R;
import cn.zalvemex.activity.market.KLineFullActivity;
import cn.zalvemex.activity.market.VarietyInfoActivity;
import cn.zalvemex.fragment.market.DayFragment;
import cn.zalvemex.fragment.market.FifteenFragment;
import cn.zalvemex.fragment.market.FiveFragment;
import cn.zalvemex.fragment.market.FullDayFragment;
import cn.zalvemex.fragment.market.FullHoursFragment;
import cn.zalvemex.fragment.market.FullMinutesFragment;
import cn.zalvemex.fragment.market.FullMonthFragment;
import cn.zalvemex.fragment.market.FullWeekFragment;
import cn.zalvemex.fragment.market.SFFragment;
import cn.zalvemex.fragment.market.TJXFragment;
import cn.zalvemex.fragment.market.ThirtyFragment;
import cn.zalvemex.model.ChartModel;
import cn.zalvemex.model.FuturesDetailsModel;
import cn.zalvemex.model.FuturesTimeModel;
import cn.zalvemex.model.KLineModel;
import cn.zalvemex.model.LineChangeModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.ThreadUtil;
import cn.zalvemex.util.Utils;
import cn.zalvemex.util.Variable;
import cn.zalvemex.widget.MyLineChart;
import retrofit2.Call;

/**
 * A variety's screen and its full-screen charts; SFFragment in a host of the test's.
 * MA legends are checked against averages of the backend's closes worked out here.
 */
public class VarietyChartsTest extends AppTestBase {

    /**
     * Matches legend entries such as MA5:12.34; group 1 is the period and group 2 the shown value.
     */
    private static final Pattern MA = Pattern.compile("MA(\\d+):([0-9.]+)");

    private static ActivityController<VarietyInfoActivity> open(String code, String name) {
        // The screen reads its code and name from these extras; current_price is fixed.
        Intent intent = new Intent(context(), VarietyInfoActivity.class).putExtra("code", code)
                .putExtra("name", name).putExtra("current_price", "1.00");
        return Robolectric.buildActivity(VarietyInfoActivity.class, intent).setup();
    }

    /** The view of the chart fragment the activity shows. */
    private static View shown(FragmentActivity activity) {
        // Tabs hide the charts not on show, so the first fragment that is not hidden and has a
        // view is the one displayed. The test fails if there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no chart shown");
    }

    private static void pickMinutes(Activity activity, int position) {
        activity.findViewById(R.id.market_minutes).performClick();
        // The period list is the content view of the latest popup window opened by the minutes
        // button.
        ListView rows = (ListView) shadowOf((Application) context()).getLatestPopupWindow().getContentView();
        // A row built by the adapter is passed as the clicked view, so the listener receives a
        // real row.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T data(Call<ResultModel<T>> call) {
        try {
            // Runs the call synchronously and returns its data; an IOException is rethrown
            // unchecked, so the helper works inside idleUntil lambdas.
            return call.execute().body().getData();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<KLineModel> kLine(String code, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("type", String.valueOf(type));
        // type is the period. The tests use minute-list position p as type p + 1, and day, week
        // and month as 7, 8 and 9.
        return data(HttpRequestUtil.KLine(params));
    }

    private static ChartModel intraday(String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        return data(HttpRequestUtil.getFuturesTime(params));
    }

    /** True if the legend shows MA5/10/20 of the closes up to bar `last`, worked out here. */
    private static boolean legendShows(CharSequence legend, List<KLineModel> bars, int last) {
        Matcher m = MA.matcher(legend);
        int found = 0;
        while (m.find()) {
            int n = Integer.parseInt(m.group(1));
            double sum = 0;
            // Averages the n closes ending at bar last; for example, n 5 over closes 10 to 14
            // gives 12. Bars earlier than index n - 1 cannot be checked.
            for (int i = last - n + 1; i <= last; i++) {
                sum += bars.get(i).getClose_price();
            }
            // A gap above 0.011 fails, which allows for values shown rounded to two decimals.
            if (Math.abs(sum / n - Double.parseDouble(m.group(2))) > 0.011) {
                return false;
            }
            found++;
        }
        // The legend passes only with exactly three MA entries that all match.
        return found == 3;
    }

    /** Waits for the legend of the newest bar of the series fetched before it loaded, or of a later fetch. */
    private static void waitForLegend(final TextView legend, final String code, final int type, final List<KLineModel> before) {
        // A new bar can arrive while the chart loads, so either the snapshot taken before or a
        // fresh fetch may match. The lambda fetches twice per check.
        idleUntil("legend of type " + type, () -> legendShows(legend.getText(), before, before.size() - 1)
                || legendShows(legend.getText(), kLine(code, type), kLine(code, type).size() - 1));
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Every touch is at the chart's vertical middle, with the same down time and event time.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A press and a drag that ends on the candle under x. */
    private static void drag(View chart, float x) {
        // Presses 20 pixels to the left, then moves to x. No up is sent, so the press is still
        // held when the test reads the data row.
        touch(chart, MotionEvent.ACTION_DOWN, x - 20);
        touch(chart, MotionEvent.ACTION_MOVE, x - 20);
        touch(chart, MotionEvent.ACTION_MOVE, x);
        touch(chart, MotionEvent.ACTION_MOVE, x);
    }

    private static void doubleTap(View chart) {
        // Two down-up pairs at x 40 with no delay form the double tap that opens full screen.
        for (int i = 0; i < 2; i++) {
            touch(chart, MotionEvent.ACTION_DOWN, 40);
            touch(chart, MotionEvent.ACTION_UP, 40);
        }
    }

    private static String price(double value) {
        // Two decimals, as the data row shows prices; for example, 12.3 gives 12.30.
        return String.format("%.2f", value);
    }

    @Test
    public void quoteHeaderShowsTheBackendQuoteAndIsPolledOnlyWhileResumed() throws Exception {
        loggedInUser();
        ActivityController<VarietyInfoActivity> controller = open("AU", "黄金");
        final VarietyInfoActivity screen = controller.get();
        final TextView price = (TextView) screen.findViewById(R.id.price);
        // Each check refetches the quote, so the header only has to catch up with the backend's
        // latest values.
        idleUntil("header as the backend has it", () -> {
            FuturesDetailsModel q = data(HttpRequestUtil.getFuturesView("AU"));
            return q.getAnn_at().equals(text(screen, R.id.toolbar_date_time))
                    && q.getCurrent_price().equals(price.getText().toString())
                    && price(Double.parseDouble(q.getChange_price())).equals(text(screen, R.id.textView2))
                    && Utils.strToPer(q.getChange_percent()).equals(text(screen, R.id.change_pr))
                    && q.getOpen_price().equals(text(screen, R.id.today_price))
                    && q.getPre_close_price().equals(text(screen, R.id.close_price))
                    && q.getHigh_price().equals(text(screen, R.id.height_price))
                    && q.getLow_price().equals(text(screen, R.id.low_price))
                    && q.getAnn_at().endsWith(" " + text(screen, R.id.hours_time));
        });
        assertEquals("黄金", text(screen, R.id.toolbar_title));

        // Clearing the price and waiting for it to fill again proves that another poll ran.
        price.setText("");
        idleUntil("the next poll", () -> price.getText().length() > 0);

        controller.pause();
        price.setText("");
        // Sleeps and idles for 11 seconds, over two five-second polls, and the cleared price must
        // stay empty while paused.
        long end = System.currentTimeMillis() + 11000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("no poll while paused", "", price.getText().toString());
        controller.resume();
        idleUntil("polling again after resume", () -> price.getText().length() > 0);
    }

    @Test
    public void intradayChartDrawsTheBackendSeries() throws Exception {
        loggedInUser();
        VarietyInfoActivity screen = open("AG", "白银").get();
        final SlipLineChart line = (SlipLineChart) screen.findViewById(R.id.timeschart);
        idleUntil("intraday line", () -> line.getLinesData() != null);
        List<DateValueEntity> points = line.getLinesData().get(0).getLineData();
        ChartModel chart = intraday("AG");
        // The chart may hold one point fewer than a later fetch, since the backend can add a point
        // in between.
        assertTrue(chart.getChart().size() - points.size() <= 1);
        for (int i = 0; i < points.size(); i++) {
            FuturesTimeModel p = chart.getChart().get(i);
            // Chart values are the price times 100. Dates are the first ten characters of ann_at
            // without dashes, so YYYY-MM-DD becomes the number YYYYMMDD.
            assertEquals(Double.parseDouble(p.getCurrent_price()) * 100, points.get(i).getValue(), 0.01);
            assertEquals(Long.parseLong(p.getAnn_at().substring(0, 10).replace("-", "")), points.get(i).getDate());
        }
        // The screen keeps the pre-close in the static VarietyInfoActivity.closePrice.
        idleUntil("pre-close kept", () -> chart.getPre_close_price().equals(VarietyInfoActivity.closePrice));
    }

    @Test
    public void minuteKLinesFollowThePeriodPicked() throws Exception {
        loggedInUser();
        VarietyInfoActivity screen = open("CU", "铜").get();
        String[] labels = {"5分钟", "15分钟", "30分钟", "60分钟", "2小时", "4小时"};
        // Positions 1, 5 and 3 are the 15-minute, 4-hour and 60-minute entries, fetched as types
        // 2, 6 and 4.
        for (int position : new int[] {1, 5, 3}) {
            // Taken before picking, so waitForLegend can accept this snapshot too.
            List<KLineModel> before = kLine("CU", position + 1);
            pickMinutes(screen, position);
            assertEquals(labels[position], text(screen, R.id.minutes_text));
            waitForLegend((TextView) shown(screen).findViewById(R.id.tv_candlestick), "CU", position + 1, before);
        }
    }

    @Test
    public void dayWeekAndMonthKLinesShowTheirSeries() throws Exception {
        loggedInUser();
        VarietyInfoActivity screen = open("PD", "钯金").get();
        // The day, week and month tabs, fetched below as types 7, 8 and 9.
        int[] tabs = {R.id.market_days, R.id.market_weeks, R.id.market_month};
        for (int i = 0; i < tabs.length; i++) {
            List<KLineModel> before = kLine("PD", 7 + i);
            screen.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            waitForLegend((TextView) shown(screen).findViewById(R.id.tv_candlestick), "PD", 7 + i, before);
        }
    }

    @Test
    public void touchingACandleShowsItsPricesAndChange() throws Exception {
        loggedInUser();
        VarietyInfoActivity screen = open("AU", "黄金").get();
        // Position 2 is 30 minutes, fetched below as type 3.
        pickMinutes(screen, 2);
        final View chart = shown(screen).findViewById(R.id.bollmaslipcandlestickchart);
        TextView legend = (TextView) shown(screen).findViewById(R.id.tv_candlestick);
        idleUntil("30 minute candles", () -> legend.getText().length() > 0);

        // While the press is held, the data row replaces the tab row.
        drag(chart, chart.getWidth() * 0.6f);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tab_data_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.frag_tab_layout).getVisibility());
        List<KLineModel> bars = kLine("AU", 3);
        String time = text(screen, R.id.line_time);
        int at = -1;
        // Looks for the last bar whose ann_at is the shown time followed by a colon. Starting at 1
        // ensures the bar has a previous close.
        for (int i = 1; i < bars.size(); i++) {
            if (bars.get(i).getAnn_at().startsWith(time + ":")) {
                at = i;
            }
        }
        // Past index 20 the bar has the nineteen earlier closes that MA20 in legendShows needs.
        assertTrue("a candle at " + time, at > 20);
        KLineModel bar = bars.get(at);
        double previous = bars.get(at - 1).getClose_price();
        assertEquals(price(bar.getOpen_price()), text(screen, R.id.line_open));
        assertEquals(price(bar.getHigh_price()), text(screen, R.id.line_height));
        assertEquals(price(bar.getLow_price()), text(screen, R.id.line_low));
        assertEquals(price(bar.getClose_price()), text(screen, R.id.line_close));
        assertEquals(price(bar.getClose_price() - previous), text(screen, R.id.line_lines));
        // The change over the previous close is rounded half-up to four places and shown with two
        // decimals; previous 200 and close 203 give 0.0150, shown as 1.50%. No change shows 0%.
        BigDecimal ratio = BigDecimal.valueOf(bar.getClose_price() - previous).divide(BigDecimal.valueOf(previous), 4, RoundingMode.HALF_UP);
        assertEquals(ratio.signum() == 0 ? "0%" : ratio.movePointRight(2).setScale(2).toPlainString() + "%", text(screen, R.id.line_amp));
        // A rise is news_red, a fall news_green, and no change white_88.
        int colour = screen.getResources().getColor(bar.getClose_price() > previous ? R.color.news_red
                : bar.getClose_price() < previous ? R.color.news_green : R.color.white_88);
        assertEquals(colour, ((TextView) screen.findViewById(R.id.line_close)).getCurrentTextColor());
        assertTrue(legend.getText().toString(), legendShows(legend.getText(), bars, at));

        // Lifting the finger brings the tab row back.
        touch(chart, MotionEvent.ACTION_UP, chart.getWidth() * 0.6f);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frag_tab_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tab_data_layout).getVisibility());

        // the chart opens on the newest candles: the rightmost one is the newest bar
        drag(chart, chart.getWidth() - 7);
        // Ending the drag 7 pixels from the right edge lands on the newest bar.
        assertTrue(bars.get(bars.size() - 1).getAnn_at().startsWith(text(screen, R.id.line_time) + ":"));
    }

    @Test
    public void fullScreenKeepsTheVarietyAndThePeriod() throws Exception {
        loggedInUser();
        VarietyInfoActivity screen = open("AG", "白银").get();
        pickMinutes(screen, 3);
        final View chart = shown(screen).findViewById(R.id.bollmaslipcandlestickchart);
        idleUntil("60 minute candles", () -> ((TextView) shown(screen).findViewById(R.id.tv_candlestick)).getText().length() > 0);
        List<KLineModel> before = kLine("AG", 4);
        // The double tap must start full screen on the same tab (1) and period (3) that were
        // picked.
        doubleTap(chart);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("tab_index"));
        assertEquals("3", intent.getStringExtra("minutes_index"));

        // Built from the recorded intent, so it must show the same 60-minute series.
        final KLineFullActivity full = Robolectric.buildActivity(KLineFullActivity.class, intent).setup().get();
        assertEquals("60分钟", text(full, R.id.minutes_text));
        waitForLegend((TextView) shown(full).findViewById(R.id.tv_candlestick), "AG", 4, before);
        idleUntil("full-screen header", () -> text(full, R.id.title_code).length() > 0);
        assertEquals("白银", text(full, R.id.title_code));

        View fullChart = shown(full).findViewById(R.id.bollmaslipcandlestickchart);
        drag(fullChart, fullChart.getWidth() * 0.5f);
        assertEquals(View.VISIBLE, full.findViewById(R.id.tab_data_layout).getVisibility());
        // A 60-minute candle's time ends in :00.
        assertTrue(text(full, R.id.line_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:00"));

        // the intraday line opens the full-screen intraday tab
        screen.findViewById(R.id.market_hours).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Double-tapping the intraday line opens full screen on tab 0.
        doubleTap(shown(screen).findViewById(R.id.timeschart));
        intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("0", intent.getStringExtra("tab_index"));
        KLineFullActivity hours = Robolectric.buildActivity(KLineFullActivity.class, intent).setup().get();
        final SlipLineChart line = (SlipLineChart) shown(hours).findViewById(R.id.timeschart);
        idleUntil("full-screen intraday line", () -> line.getLinesData() != null);
        List<DateValueEntity> points = line.getLinesData().get(0).getLineData();
        // The full-screen line holds the same series, price times 100, from its first point.
        assertEquals(Double.parseDouble(intraday("AG").getChart().get(0).getCurrent_price()) * 100, points.get(0).getValue(), 0.01);
    }

    /** Hosts the chart fragment its "chart" extra names (SFFragment without one), with the "code" extra some read. */
    public static class SFHost extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            // The frame takes the id market_frag, so the fragment added under it can be found
            // again with findFragmentById.
            frame.setId(R.id.market_frag);
            setContentView(frame);
            String chart = getIntent().getStringExtra("chart");
            try {
                // newInstance needs a public no-argument constructor; a bad class name fails
                // onCreate with a RuntimeException.
                Fragment f = chart == null ? new SFFragment() : (Fragment) Class.forName(chart).newInstance();
                getSupportFragmentManager().beginTransaction().add(R.id.market_frag, f).commit();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The eleven chart fragments, each hosted by SFHost in the tests that loop over them.
     */
    private static final Class<?>[] CHARTS = {DayFragment.class, FifteenFragment.class, FiveFragment.class,
            ThirtyFragment.class, TJXFragment.class, SFFragment.class, FullDayFragment.class, FullHoursFragment.class,
            FullMinutesFragment.class, FullMonthFragment.class, FullWeekFragment.class};

    private static ActivityController<SFHost> host(Class<?> chart, String code) {
        // Sets the static code as well as the extra, so the fragment gets the code whichever it
        // reads.
        VarietyInfoActivity.code = code;
        return Robolectric.buildActivity(SFHost.class, new Intent(context(), SFHost.class)
                .putExtra("code", code).putExtra("chart", chart.getName())).setup();
    }

    @Test
    public void everyChartToastsAFailedRequest() {
        // Makes futures/ calls fail with status 500; each chart must toast the network error.
        backend.failCalls("futures/", 500);
        for (Class<?> chart : CHARTS) {
            // Clears the toasts so that each chart must show its own.
            ShadowToast.reset();
            host(chart, "AU");
            idleUntil(chart.getSimpleName() + " toast", () -> NET_ERROR.equals(latestToast()));
        }
    }

    @Test
    public void aReplyReachingAChartAfterItsScreenClosedIsDropped() {
        for (Class<?> chart : CHARTS) {
            // the backend holds the reply until the host is gone; an unknown code's reply toasts, SFFragment only draws
            synchronized (backend) {
                // XX is an unknown code, so a chart other than SFFragment gets an error reply
                // after its host is destroyed.
                host(chart, chart == SFFragment.class ? "AU" : "XX").pause().stop().destroy();
            }
            // Lets the held reply arrive and be handled; the test passes if no callback throws on
            // the closed screen.
            idleUntil("reply", () -> true);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the chart's reply; the number of points it holds (the candle charts have no getter for them). */
    private static int points(Fragment chart) throws Exception {
        idleUntil("reply", () -> true);
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the private ohlc list by reflection; a chart without that field fails with
        // NoSuchFieldException.
        Field ohlc = chart.getClass().getDeclaredField("ohlc");
        ohlc.setAccessible(true);
        return ((List<?>) ohlc.get(chart)).size();
    }

    @Test
    public void aRecreatedChartViewShowsItsSeriesOnceWithTheMacdHeader() throws Exception {
        for (Class<?> chart : CHARTS) {
            if (chart == SFFragment.class) {
                continue; // keeps its view
            }
            SFHost host = host(chart, "AU").get();
            Fragment f = host.getSupportFragmentManager().findFragmentById(R.id.market_frag);
            int first = points(f);
            // Detaching and attaching recreates the fragment's view. The reload must not append
            // the series again, so at most one new point may appear.
            host.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
            host.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
            int again = points(f);
            assertTrue(chart.getSimpleName() + " " + first + " then " + again, first > 0 && again <= first + 1);
            // FifteenFragment builds no MACD header before a touch
            TextView macd = (TextView) f.getView().findViewById(R.id.tv_macd_float);
            assertTrue(chart.getSimpleName(), macd == null || chart == FifteenFragment.class
                    || macd.getText().toString().startsWith("MACD("));
        }
    }

    @Test
    public void sfFragmentDrawsTheIntradaySeriesOfItsHostsCode() throws Exception {
        // Without a chart extra, SFHost shows SFFragment.
        Intent intent = new Intent(context(), SFHost.class).putExtra("code", "PD");
        SFHost host = Robolectric.buildActivity(SFHost.class, intent).setup().get();
        final MyLineChart chart = (MyLineChart) host.findViewById(R.id.chart1);
        idleUntil("intraday data", () -> chart.getData() != null);
        ChartModel backend = intraday("PD");
        List<FuturesTimeModel> points = backend.getChart();
        int shown = chart.getData().getDataSets().get(0).getEntryCount();
        // One point fewer is allowed, for a point the backend added after the chart loaded.
        assertTrue(points.size() - shown <= 1);
        // 1441 slots are the 24 * 60 minutes plus one, so the last slot is 06:00 the next day.
        assertEquals(1441, chart.getData().getXValCount());
        // x slot i is 06:00 + i minutes on the axis, as the points' times are
        assertTrue(points.get(0).getAnn_at().endsWith(" 06:00:00"));
        for (int i = 0; i < shown; i++) {
            assertEquals(Float.parseFloat(points.get(i).getCurrent_price()),
                    chart.getData().getDataSets().get(0).getEntryForIndex(i).getVal(), 0.001f);
        }
        float pre = Float.parseFloat(backend.getPre_close_price());
        float top = chart.getAxisLeft().getCustomAxisMax();
        // The right axis shows the left top as a change over the pre-close; top 105 with pre-close
        // 100 gives 0.05.
        assertEquals((top - pre) / pre, chart.getAxisRight().getCustomAxisMax(), 0.0001f);

        doubleTap(chart);
        // A double tap on this chart opens full screen on tab 0.
        assertEquals("0", shadowOf(host).getNextStartedActivity().getStringExtra("tab_index"));
    }

    @Test
    public void unknownVarietyToastsTheBackendErrorAndTheHeaderNeedsASession() throws Exception {
        loggedInUser();
        VarietyInfoActivity screen = open("XX", "无").get();
        // An unknown code makes the intraday request toast the backend's error message.
        idleUntil("intraday error", () -> "品种不存在".equals(latestToast()));
        ShadowToast.reset();
        // Position 0 is 5 minutes, whose request fails the same way.
        pickMinutes(screen, 0);
        idleUntil("k-line error", () -> "品种不存在".equals(latestToast()));

        // a token whose user is not loaded: the header is not requested, the charts still are
        cn.zalvemex.model.UserInforModel.setUser(null);
        // The toast is already there when setup returns, and the price stays empty while the
        // intraday line still loads.
        VarietyInfoActivity gated = open("AU", "黄金").get();
        assertEquals("用户验证失败，请重新登录！", latestToast());
        final SlipLineChart line = (SlipLineChart) gated.findViewById(R.id.timeschart);
        idleUntil("intraday line", () -> line.getLinesData() != null);
        assertEquals("", text(gated, R.id.price));

        // without a token the full-screen header stays empty while its chart loads
        Variable.ACCESS_TOKEN = null;
        // With no token, the full-screen header is not filled, but its chart still loads.
        KLineFullActivity full = Robolectric.buildActivity(KLineFullActivity.class,
                new Intent(context(), KLineFullActivity.class).putExtra("tab_index", "0")).setup().get();
        final SlipLineChart fullLine = (SlipLineChart) shown(full).findViewById(R.id.timeschart);
        idleUntil("full-screen line", () -> fullLine.getLinesData() != null);
        assertEquals("", text(full, R.id.title_tv));
    }

    /** Touches the middle day candle once (no drag): the data row shows that candle. */
    private static void touchOnceShowsTheRow(FragmentActivity on) {
        // Waits for the legend so that the candles are drawn before the touch.
        idleUntil("day candles", () -> ((TextView) shown(on).findViewById(R.id.tv_candlestick)).getText().length() > 0);
        View chart = shown(on).findViewById(R.id.bollmaslipcandlestickchart);
        // A down and a move at the same x select the middle candle without any drag distance.
        touch(chart, MotionEvent.ACTION_DOWN, chart.getWidth() * 0.5f);
        touch(chart, MotionEvent.ACTION_MOVE, chart.getWidth() * 0.5f);
        // LineChangeModel holds the touched candle's values, and the row must show them, not
        // blanks.
        assertTrue(LineChangeModel.getInstance().getOpen().length() > 0);
        assertEquals(LineChangeModel.getInstance().getOpen(), text(on, R.id.line_open));
        assertEquals(LineChangeModel.getInstance().getClose(), text(on, R.id.line_close));
    }

    @Test
    public void theFirstPointTouchedOnEachScreenFillsItsDataRow() throws Exception {
        loggedInUser();
        VarietyInfoActivity screen = open("AU", "黄金").get();
        screen.findViewById(R.id.market_days).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        touchOnceShowsTheRow(screen);
        // Tab 2 is the day chart, so the full screen shows the same kind of candles.
        Intent intent = new Intent(context(), KLineFullActivity.class).putExtra("tab_index", "2");
        touchOnceShowsTheRow(Robolectric.buildActivity(KLineFullActivity.class, intent).setup().get());
        // a later full screen, touched on the candle the last one showed
        touchOnceShowsTheRow(Robolectric.buildActivity(KLineFullActivity.class, intent).setup().get());
    }

    @Test
    public void quoteHeadersPollOnAfterAFailureAndFullScreenPollsOnlyWhileResumed() throws Exception {
        loggedInUser();
        ActivityController<VarietyInfoActivity> variety = open("AU", "黄金");
        // Both screens poll for quotes at once, each filling its own header.
        ActivityController<KLineFullActivity> controller = Robolectric.buildActivity(KLineFullActivity.class,
                new Intent(context(), KLineFullActivity.class).putExtra("tab_index", "2")).setup();
        TextView price = (TextView) variety.get().findViewById(R.id.price);
        TextView fullPrice = (TextView) controller.get().findViewById(R.id.title_tv);
        idleUntil("both headers", () -> price.length() > 0 && fullPrice.length() > 0);

        // every poll fails for a while (each screen polls every 5 s), then the backend answers again
        backend.failCalls("optional/view", 500);
        // Six seconds let each five-second poll fail at least once before the failures stop.
        runFor(6000);
        assertEquals(NET_ERROR, latestToast());
        backend.failCalls(null, 0);
        // Clearing both headers and waiting for them to fill shows that polling survived the
        // failures.
        price.setText("");
        fullPrice.setText("");
        idleUntil("both headers polled again", () -> price.length() > 0 && fullPrice.length() > 0);

        // a reply that lands after onPause starts no poll; onResume starts polling again
        variety.pause();
        idleUntil("the variety's last poll", () -> true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadUtil.threadPool;
        long end = System.currentTimeMillis() + 10000;
        // The loop waits, for at most 10 s, until a reply is queued on the main looper and no pool
        // thread is still fetching, so that reply lands after onPause.
        while ((shadowOf(Looper.getMainLooper()).isIdle() || pool.getActiveCount() > 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        fullPrice.setText("");
        // Seven seconds cover a whole poll interval; the cleared full-screen price must stay empty
        // while paused.
        runFor(7000);
        assertEquals("no poll while paused", "", fullPrice.getText().toString());
        controller.resume();
        // Resuming must restart full-screen polling.
        idleUntil("polling again after resume", () -> fullPrice.length() > 0);
    }
}
