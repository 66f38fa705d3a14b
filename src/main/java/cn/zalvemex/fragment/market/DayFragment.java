/*
 * Requests candlestick data with type "7" for the code held by VarietyInfoActivity on a pool
 * thread, then hands the response to a main-thread Handler, which turns it into OHLC entities with
 * prices scaled by 100. From those entities it fills a candlestick chart with three moving-average
 * lines and an MACD chart below it. initData starts the chain from onCreateView, and message 0
 * runs initValues, initBOLLMASlipCandleStickChart, initMACDChart, initBottomViews and
 * loadKLineData in that order, because each step relies on views or listeners set by the earlier
 * ones. Both charts share one cursor listener that keeps their visible windows in step, and one
 * touched-index listener that updates the floating average text and the LineChangeModel singleton
 * for the crosshair. Raw touches also drive a double tap to the full-screen chart.
 */
package cn.zalvemex.fragment.market;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.limc.androidcharts.common.IDataCursor;
import cn.limc.androidcharts.entity.DateValueEntity;
import cn.limc.androidcharts.entity.IStickEntity;
import cn.limc.androidcharts.entity.LineEntity;
import cn.limc.androidcharts.entity.ListChartData;
import cn.limc.androidcharts.entity.OHLCEntity;
import cn.limc.androidcharts.event.IDisplayCursorListener;
import cn.limc.androidcharts.event.ITouchable;
import cn.limc.androidcharts.event.ITouchedIndexListener;
import cn.limc.androidcharts.view.BOLLMASlipCandleStickChart;
import cn.limc.androidcharts.view.GridChart;
import cn.limc.androidcharts.view.MACDChart;
import cn.zalvemex.R;
import cn.zalvemex.activity.market.KLineFullActivity;
import cn.zalvemex.activity.market.VarietyInfoActivity;
import cn.zalvemex.base.BaseFragment;
import cn.zalvemex.model.GroupChartData;
import cn.zalvemex.model.KLineModel;
import cn.zalvemex.model.LineChangeModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.Constants;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.PreferencesUtils;
import cn.zalvemex.util.TAComputeUtils;
import cn.zalvemex.util.ThreadUtil;
import cn.zalvemex.util.Utils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * 日K
 */
public class DayFragment extends BaseFragment implements View.OnTouchListener {


    /**
     * Has only the MACD constant; initBottomViews stores it in mDisplayChart and the cursor
     * listener switches on it to decide whether to redraw the MACD chart.
     */
    public enum ChartViewType {
        MACD
    }

    /**
     * Used by setLineData; "#.00" always prints two decimals and drops a leading zero below 1,
     * e.g. 0.5 becomes ".50".
     */
    private final static String VALUE_FORMAT = "#.00";

    /**
     * Compared against mThemeMode in initBOLLMASlipCandleStickChart: THEME_DAY selects
     * R.color.white_f9 for the chart backgrounds, and any other value, including null, selects
     * R.color.black.
     */
    public enum ThemeModeType {
        THEME_DAY
    }

    ThemeModeType mThemeMode;
    ChartViewType mDisplayChart;
    LinearLayout mLinBottomChartContainer;
    TextView mTvMACDFloat;
    TextView mTvFloatCandleStick;
    /**
     * Rebuilt from the response in handler case 0 with open, high, low and close multiplied by 100
     * and the date as a digits-only long; GroupChartData and setLineData both read it by bar
     * index.
     */
    private List<OHLCEntity> ohlc = new ArrayList<OHLCEntity>();

    /**
     * Assigned only in loadKLineData, so MACDdata and the touched-index listener need
     * loadKLineData to have run first.
     */
    GroupChartData mCurrentData; //当前图表数据
    ITouchedIndexListener mITouchedIndexListener;
    public int screenWidth;
    LinearLayout mLinChartsContainer;
    BOLLMASlipCandleStickChart mBollmaslipcandlestickchart;//蜡烛图表
    MACDChart mMacdChart;
    /**
     * Written on the pool thread just before message 0 is posted; handler case 0 reads it.
     */
    private List<KLineModel> data;

    private View view;
    /**
     * count, firClick and secClick hold the state of one press pair for double-tap detection in
     * onTouch.
     */
    private int count = 0;
    private long firClick = 0;
    private long secClick = 0;

    /**
     * 触摸事件，双击进入全屏K线
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each ACTION_DOWN raises count: the first press stores its time, the second compares the
        // two times and opens KLineFullActivity with tab_index "2" when they are under 500 ms
        // apart. For example, presses at 1000 and 1300 ms give 300 and open it, while 1000 and
        // 1800 give 800 and do not. Either way count and both times reset, so the third press
        // starts a new pair.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:            //按下
                count++;
                if (count == 1) {
                    firClick = System.currentTimeMillis();
                } else if (count == 2) {
                    secClick = System.currentTimeMillis();
                    if (secClick - firClick < 500) {
                        Intent intent = new Intent(getActivity(), KLineFullActivity.class);
                        intent.putExtra("tab_index", "2");
                        startActivity(intent);
                    }
                    count = 0;
                    firClick = 0;
                    secClick = 0;
                }
                break;
            case MotionEvent.ACTION_UP:       //松开
                // Both release and move notify the host through the static
                // VarietyInfoActivity.instance, so that activity must exist while these charts
                // receive touches.
                VarietyInfoActivity.instance.notClickLine();
                break;
            case MotionEvent.ACTION_MOVE:   // 移动
                VarietyInfoActivity.instance.clickLine("");
                break;
        }
        // Returning false leaves the event unconsumed, so the chart's own touch handling still
        // runs for the crosshair and scrolling.
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept in view because the charts are looked up later, in handler
        // case 0, once data arrives.
        view = inflater.inflate(R.layout.fragment_five, container, false);
        initData();
        return view;
    }

    /**
     * Builds the moving-average caption from the first three candlestick line series at index,
     * each divided by 100 to undo the price scaling. The label count depends on index: 4 to 8
     * shows MA5, 9 to 18 adds MA10, and 19 and up shows all three; index 0 to 3 gives empty text.
     * Index 4 is the fifth bar, index 9 the tenth and index 19 the twentieth.
     */
    private SpannableStringBuilder MACDdata(int index) {

        DecimalFormat decimalFormat = new DecimalFormat(".00");
        SpannableStringBuilder strFloatCandleStick = new SpannableStringBuilder();
        List<LineEntity<DateValueEntity>> list = mCurrentData.getCandleStickLinesData();
        //获取要展示的指标数值集合
        String value = String.valueOf(decimalFormat.format(list.get(0).getLineData().get(index).getValue() / 100.00f));
        String value1 = String.valueOf(decimalFormat.format(list.get(1).getLineData().get(index).getValue() / 100.00f));
        String value2 = String.valueOf(decimalFormat.format(list.get(2).getLineData().get(index).getValue() / 100.00f));

        if (index > 0) {
            // 判断有几个指标需要展示
            if (index >= 4 && index < 9) {
                strFloatCandleStick.append("  ●");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(value);
                // The span 0 to 3 covers the two leading spaces and the dot, so only the dot takes
                // LINE_COLORS[0] and the label text keeps the default color.
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[0])), 0,
                        3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (index >= 9 && index < 19) {
                strFloatCandleStick.append("  ●");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(value);
                strFloatCandleStick.append("        ●");
                strFloatCandleStick.append("MA10:");
                strFloatCandleStick.append(value1);
                // The plain-string snapshot is searched for "●MA10" to color just that one dot.
                // With value "1234.56", the dot sits at 3 + 4 + 7 + 8 = 22, so the span is 22 to
                // 23.
                String macd5Builder = strFloatCandleStick.toString();
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[0])), 0,
                        3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[1])),
                        macd5Builder.indexOf("●MA10"), macd5Builder.indexOf("●MA10") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (index >= 19) {
                strFloatCandleStick.append("  ●");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(value);
                strFloatCandleStick.append("        ●");
                strFloatCandleStick.append("MA10:");
                strFloatCandleStick.append(value1);
                strFloatCandleStick.append("        ●");
                strFloatCandleStick.append("MA20:");
                strFloatCandleStick.append(value2);
                String macd6Builder = strFloatCandleStick.toString();
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[0])), 0,
                        3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[1])),
                        macd6Builder.indexOf("●MA10"), macd6Builder.indexOf("●MA10") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[2])),
                        macd6Builder.indexOf("●MA20"), macd6Builder.indexOf("●MA20") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                strFloatCandleStick.append("");
            }
        } else {
            strFloatCandleStick.append("");
        }
        return strFloatCandleStick;
    }

    /**
     * 通用设置 十字线显示 LineChangeModel 保存数值的单例类
     */
    private void setLineData(int position, String line) {
        // Fills the LineChangeModel singleton for the bar at position, which must be a valid index
        // into ohlc. Last close is the previous bar's close, or the bar's own close at position 0,
        // so the first bar shows zero change. Example: previous close 123400 and close 124634 give
        // a difference of 1234, so lines is "12.34" and the ratio passed to Utils.doubleDiv is
        // 1234 / 123400 = 0.01.
        DecimalFormat df = new DecimalFormat(VALUE_FORMAT);
        OHLCEntity ohlc_data = ohlc.get(position);
        LineChangeModel.getInstance().setOpen(df.format(ohlc_data.getOpen() / 100));
        LineChangeModel.getInstance().setClose(df.format(ohlc_data.getClose() / 100));
        LineChangeModel.getInstance().setHigh(df.format(ohlc_data.getHigh() / 100));
        LineChangeModel.getInstance().setLow(df.format(ohlc_data.getLow() / 100));
        LineChangeModel.getInstance().setTime(String.valueOf(ohlc_data.getDate()));


        double jie, zhen;
        if (position >= 1) {
            LineChangeModel.getInstance().setLastClose(df.format(ohlc.get(position - 1).getClose() / 100.00));
            jie = ohlc.get(position - 1).getClose();
        } else {
            LineChangeModel.getInstance().setLastClose(df.format(ohlc.get(position).getClose() / 100.00));
            jie = ohlc.get(position).getClose();
        }
        zhen = ohlc.get(position).getClose();
        String lines = String.valueOf(Utils.doubleSub((zhen), (jie)) / 100.00);
        LineChangeModel.getInstance().setLines(lines);
        String amps = String.valueOf(Utils.doubleDiv(Utils.doubleSub(zhen, jie), jie, 4));
        LineChangeModel.getInstance().setAmp(amps);
    }

    /**
     * Must run before the two chart init methods, since they register mITouchedIndexListener and
     * would otherwise pass null.
     */
    private void initValues() {
        WindowManager wm = getActivity().getWindowManager();
        // screenWidth later sizes the bottom chart container's first child in initBottomViews.
        screenWidth = wm.getDefaultDisplay().getWidth();
        mTvFloatCandleStick = (TextView) view.findViewById(R.id.tv_candlestick);
        mTvMACDFloat = (TextView) view.findViewById(R.id.tv_macd_float);
        mLinChartsContainer = (LinearLayout) view.findViewById(R.id.lin_charts_container);
        mBollmaslipcandlestickchart = (BOLLMASlipCandleStickChart) view.findViewById(R.id.bollmaslipcandlestickchart);
        //十字线显示
        mITouchedIndexListener = new ITouchedIndexListener() {
            @Override
            public void onSelectedIndexChanged(ITouchable touchable, int index) {
                DecimalFormat df = new DecimalFormat("#.00");

                // The caption is refreshed for a touch on either chart, since both charts share
                // the same bar indexes.
                mTvFloatCandleStick.setText(MACDdata(index));

                // Identity comparison picks the branch; the candlestick branch also pushes the
                // bar's prices into LineChangeModel.
                if (touchable == mBollmaslipcandlestickchart) {

                    /**
                     * 日期数据传递
                     */
                    mTvFloatCandleStick.setText(MACDdata(index));
                    setLineData(index, Constants.LineShare7);

                } else if (touchable == mMacdChart) {     //MACD
                    int s = PreferencesUtils.getInt(getActivity(), "MACD_S");
                    int l = PreferencesUtils.getInt(getActivity(), "MACD_L");
                    int m = PreferencesUtils.getInt(getActivity(), "MACD_M");

                    SpannableStringBuilder strMACDFloat = new SpannableStringBuilder();

                    ListChartData<IStickEntity> mdata = mCurrentData.getMacdData();
                    // The caption and LineChangeModel are only updated when MACD data has entries.
                    if (mdata.size() > 0) {
                        mTvFloatCandleStick.setText(MACDdata(index));
                        setLineData(index, Constants.LineShare7);

                    }
                    strMACDFloat.toString();
                    // strMACDFloat is still empty here, so a touch on the MACD chart replaces the
                    // MACD(s,l,m) title set by loadKLineData with empty text.
                    mTvMACDFloat.setText(strMACDFloat);
                }
            }
        };
    }

    /**
     * The value range is fixed at plus and minus 300000 in the same scaled units as the prices.
     * The MACD line and positive sticks take LINE_COLORS[0], DEA and negative sticks
     * LINE_COLORS[1], and DIFF LINE_COLORS[2]. The chart registers the shared cursor and index
     * listeners and this fragment for raw touches.
     */
    private void initMACDChart() {
        mMacdChart = (MACDChart) view.findViewById(R.id.macdchart);
        mMacdChart.setMaxValue(300000);
        mMacdChart.setMinValue(-300000);
        mMacdChart.setAxisXColor(Color.LTGRAY);
        mMacdChart.setAxisYColor(Color.LTGRAY);
        mMacdChart.setLatitudeColor(Color.GRAY);
        mMacdChart.setLongitudeColor(Color.GRAY);
        mMacdChart.setBorderColor(Color.LTGRAY);
        mMacdChart.setLongitudeFontColor(Color.BLACK);
        mMacdChart.setLatitudeFontColor(Color.LTGRAY);
        mMacdChart.setMacdDisplayType(MACDChart.MACD_DISPLAY_TYPE_STICK);
        mMacdChart.setMacdLineColor(Color.parseColor(TAComputeUtils.LINE_COLORS[0]));
        mMacdChart.setDeaLineColor(Color.parseColor(TAComputeUtils.LINE_COLORS[1]));
        mMacdChart.setDiffLineColor(Color.parseColor(TAComputeUtils.LINE_COLORS[2]));
        mMacdChart.setPositiveStickFillColor(Color.parseColor(TAComputeUtils.LINE_COLORS[0]));
        mMacdChart.setPositiveStickStrokeColor(Color.parseColor(TAComputeUtils.LINE_COLORS[0]));
        mMacdChart.setNegativeStickFillColor(Color.parseColor(TAComputeUtils.LINE_COLORS[1]));
        mMacdChart.setNegativeStickStrokeColor(Color.parseColor(TAComputeUtils.LINE_COLORS[1]));
        mMacdChart.setDataQuadrantPaddingTop(5);
        mMacdChart.setDataQuadrantPaddingBottom(5);
        mMacdChart.setDataQuadrantPaddingLeft(5);
        mMacdChart.setDataQuadrantPaddingRight(5);
        mMacdChart.setAxisXPosition(GridChart.AXIS_X_POSITION_BOTTOM);
        mMacdChart.setAxisYPosition(GridChart.AXIS_Y_POSITION_RIGHT);
        mMacdChart.setOnDisplayCursorListener(displayCursorListener);
        mMacdChart.setNoneDisplayValue(new float[]{Float.MAX_VALUE});
        mMacdChart.setTouchedIndexListener(mITouchedIndexListener); //MACD十字线设置
        mMacdChart.setOnTouchListener(this);
    }

    /**
     * The value range 200 to 1200 and the starting window of 65 bars from index 10 are in scaled
     * units and bars. initBottomViews copies the window onto the MACD chart so both start aligned.
     */
    private void initBOLLMASlipCandleStickChart() {
        mBollmaslipcandlestickchart.setBackgroundResource(mThemeMode == ThemeModeType.THEME_DAY ? R.color.white_f9
                : R.color.black);
        mLinChartsContainer.setBackgroundResource(mThemeMode == ThemeModeType.THEME_DAY ? R.color.white_f9
                : R.color.black);
        mBollmaslipcandlestickchart.setAxisXColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setAxisYColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setLatitudeColor(Color.GRAY);
        mBollmaslipcandlestickchart.setLongitudeColor(Color.GRAY);
        mBollmaslipcandlestickchart.setBorderColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setLongitudeFontColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setLatitudeFontColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setCrossLinesColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setLatitudeNum(3);
        mBollmaslipcandlestickchart.setMaxValue(1200);
        mBollmaslipcandlestickchart.setMinValue(200);
        mBollmaslipcandlestickchart.setDisplayFrom(10);
        mBollmaslipcandlestickchart.setDisplayNumber(65);
        mBollmaslipcandlestickchart.setMinDisplayNumber(30);
        mBollmaslipcandlestickchart.setStickSpacing(5);
        mBollmaslipcandlestickchart.setDisplayLongitudeTitle(true);
        mBollmaslipcandlestickchart.setDisplayLatitudeTitle(true);
        mBollmaslipcandlestickchart.setDisplayLatitude(true);
        mBollmaslipcandlestickchart.setDisplayLongitude(true);
        mBollmaslipcandlestickchart.setDataQuadrantPaddingTop(5);
        mBollmaslipcandlestickchart.setDataQuadrantPaddingBottom(5);
        mBollmaslipcandlestickchart.setDataQuadrantPaddingLeft(5);
        mBollmaslipcandlestickchart.setDataQuadrantPaddingRight(5);
        mBollmaslipcandlestickchart.setAxisXPosition(GridChart.AXIS_X_POSITION_BOTTOM);
        mBollmaslipcandlestickchart.setAxisYPosition(GridChart.AXIS_Y_POSITION_RIGHT);
        mBollmaslipcandlestickchart.setOnDisplayCursorListener(displayCursorListener);
        mBollmaslipcandlestickchart.setNoneDisplayValue(new float[]{Float.MAX_VALUE});
        mBollmaslipcandlestickchart.setTouchedIndexListener(mITouchedIndexListener); //蜡烛图表十字线设置
        mBollmaslipcandlestickchart.setOnTouchListener(this);
    }

    /**
     * Expects lin_mask to have at least one child; the loop runs once and sizes child 0 to the
     * screen width.
     */
    private void initBottomViews() {
        mLinBottomChartContainer = (LinearLayout) view.findViewById(R.id.lin_mask);
        for (int i = 0; i < 1; i++) {
            View v = mLinBottomChartContainer.getChildAt(0);
            v.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Must be set before any cursor change arrives, because the cursor listener switches on
        // mDisplayChart and a switch on a null enum throws NullPointerException.
        mDisplayChart = ChartViewType.MACD;
        // 添加完子图表后需要将View显示状态进行同步
        mMacdChart.setDisplayFrom(mBollmaslipcandlestickchart.getDisplayFrom());
        mMacdChart.setDisplayNumber(mBollmaslipcandlestickchart.getDisplayNumber());
        mMacdChart.postInvalidate();

        //布林线默认不显示
        mBollmaslipcandlestickchart.setDisplayBollBand(false);
        mBollmaslipcandlestickchart.postInvalidate();
    }

    /**
     * Builds GroupChartData from ohlc and passes its stick, line and band data to the candlestick
     * chart, and its MACD sticks to the MACD chart. With bars present, it shows the average
     * caption for the last bar and titles the MACD chart from the MACD_S, MACD_L and MACD_M
     * preferences, e.g. 12, 26 and 9 give "MACD(12,26,9)". Both branches append the same title.
     */
    public void loadKLineData() {
        GroupChartData chartData = new GroupChartData(ohlc, getActivity());
        mCurrentData = chartData;

        mBollmaslipcandlestickchart.setStickData(chartData.getCandleStickData());
        mBollmaslipcandlestickchart.setLinesData(chartData.getCandleStickLinesData());
        mBollmaslipcandlestickchart.setBandData(chartData.getCandleBandData());

        DecimalFormat df = new DecimalFormat("#.00");

        /**
         * 默认显示最后一根K线的均线数值
         */
        if (chartData.getOhlcData() != null && chartData.getOhlcData().size() > 0) {
            // The last index is size minus one, so a list of 30 bars shows the caption for index
            // 29.
            int positions = chartData.getOhlcData().size() - 1;
            mTvFloatCandleStick.setText(MACDdata(positions));

            int s = PreferencesUtils.getInt(getActivity(), "MACD_S");
            int l = PreferencesUtils.getInt(getActivity(), "MACD_L");
            int m = PreferencesUtils.getInt(getActivity(), "MACD_M");
            String mac = "MACD(" + String.valueOf(s) + "," + String.valueOf(l) + "," + String.valueOf(m) + ")";

            SpannableStringBuilder strMACDFloat = new SpannableStringBuilder();
            ListChartData<IStickEntity> mdata = chartData.getMacdData();
            if (mdata.size() > 0) {
                strMACDFloat.append(mac);
            } else {

                strMACDFloat.append(mac);
            }

            strMACDFloat.toString();
            mTvMACDFloat.setText(strMACDFloat);

        }
        Log.e("month----00---", chartData.getMacdData().size() + "---" + chartData.getMacdData().get(0).getDate());
        mMacdChart.setStickData(chartData.getMacdData());

        mBollmaslipcandlestickchart.postInvalidate();
        mMacdChart.postInvalidate();

    }


    /**
     * 获取K线数据
     */
    private void initData() {

        // With no network, no request is made and no message is posted, so the charts stay
        // unconfigured.
        if (NetworkUtil.isNetWork(getActivity())) {

            ThreadUtil.threadPool.execute(new Runnable() {


                @Override
                public void run() {
                    Map<String, String> map = new HashMap<String, String>();
                    // The code comes from a static field on VarietyInfoActivity, so it must be set
                    // before this fragment is created.
                    map.put("code", VarietyInfoActivity.code);
                    map.put("type", "7");
                    try {
                        // execute() runs the call synchronously, which is why it sits on the pool
                        // thread and not the main thread. Retrofit returns a null body for
                        // unsuccessful HTTP codes, so that case is turned into an IOException and
                        // ends in message 12.
                        Response<ResultModel<List<KLineModel>>> response = HttpRequestUtil.KLine(map).execute();
                        if (response.body() == null) throw new IOException("HTTP " + response.code());
                        // Errcode "0" means success and posts message 0; any other code posts
                        // message 11 carrying the response so its errmsg can be shown.
                        if (response.body().getErrcode().equals("0")) {

                            data = response.body().getData();
                            // 附带响应，数据为空时用于提示错误信息
                            mHandler.obtainMessage(0, response).sendToTarget();
                        } else {
                            Message message = mHandler.obtainMessage();
                            message.what = 11;
                            message.obj = response;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        // A failed request posts message 12, which tells the user.
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(12);
                    }
                }
            });
        }
    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, which runs the
     * view work. The isAdded check drops messages that arrive after the fragment is detached, when
     * getActivity and the views can no longer be used.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (!isAdded()) return;
            // Message 12 carries no object, so response is null there; it is only dereferenced in
            // cases 0 and 11.
            Response<ResultModel<List<KLineModel>>> response = (Response<ResultModel<List<KLineModel>>>) msg.obj;
            switch (msg.what) {
                case 0:  //加载日K线
                    if (data != null && data.size() > 0) {                            //判断是否返回数据
                        ohlc.clear();

                        for (int i = 0; i < data.size(); i++) {
                            KLineModel vo = data.get(i);
                            String time = vo.getAnn_at();
                            // Removing "-", ":" and " " turns a timestamp shaped like YYYY-MM-DD
                            // hh:mm:ss into YYYYMMDDhhmmss for Long.parseLong; any other character
                            // makes parsing throw NumberFormatException.
                            time = time.replace("-", "");
                            time = time.replace(":", "");
                            time = time.replace(" ", "");
                            // Prices are multiplied by 100 to match the chart units, e.g. 12.34
                            // becomes 1234, and every reader divides by 100 again for display.
                            ohlc.add(new OHLCEntity(vo.getOpen_price() * 100, vo.getHigh_price() * 100, vo.getLow_price() * 100,
                                    vo.getClose_price() * 100, Long.parseLong(time)));
                        }
                        // This order matters: initValues creates the listener and finds the views
                        // the next three use, and loadKLineData needs the configured charts.
                        initValues();
                        initBOLLMASlipCandleStickChart();
                        initMACDChart();
                        initBottomViews();

                        loadKLineData();
                    } else {
                        // An empty data list on success shows the server's errmsg from the
                        // response carried with message 0.
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 11:
                    Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Fragment中的视图显示事件监听
     */
    final IDisplayCursorListener displayCursorListener = new IDisplayCursorListener() {
        // When the candlestick chart scrolls or zooms, its window is copied to the MACD chart; a
        // change reported by the MACD chart is copied back to the candlestick chart. Either way
        // both charts keep the same start index and bar count.
        @Override
        public void onCursorChanged(IDataCursor cursor, int displayFrom,
                                    int displayNumber) {
            // 设置蜡烛图与MACD之间的显示同步
            if (cursor == mBollmaslipcandlestickchart) {     //蜡烛图
                mMacdChart.setDisplayFrom(displayFrom);
                mMacdChart.setDisplayNumber(displayNumber);
                switch (mDisplayChart) {
                    case MACD:
                        mMacdChart.postInvalidate();    //刷新MACD
                        break;
                }
            } else {
                mBollmaslipcandlestickchart.setDisplayFrom(displayFrom);
                mBollmaslipcandlestickchart.setDisplayNumber(displayNumber);
                mBollmaslipcandlestickchart.postInvalidate();
            }

        }
    };
}
