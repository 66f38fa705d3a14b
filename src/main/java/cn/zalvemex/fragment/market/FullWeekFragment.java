/*
 * Shows a weekly K-line chart and an MACD chart for one instrument, fetched with type "8" and the
 * static VarietyInfoActivity.code. onCreateView wires the views, starts a background request, then
 * configures both charts. The response is handed through mHandler to the main thread, turned into
 * OHLC points with prices scaled by 100, and bound to both charts by loadKLineData. From then on,
 * the shared touched-index listener updates the header text and the LineChangeModel singleton for
 * the touched point, while the shared cursor listener keeps both charts showing the same window of
 * points.
 */
package cn.zalvemex.fragment.market;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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

public class FullWeekFragment extends BaseFragment implements View.OnTouchListener {

    private static final String VALUE_FORMAT = "#.00";

    /**
     * Display width in pixels, set in initValues and used by initBottomViews to size the indicator
     * panel.
     */
    public int screenWidth;
    public FullWeekFragment() {
    }

    /**
     * Only the one constant exists; any other value of mThemeMode, including null, gets the black
     * background.
     */
    public enum ThemeModeType {
        THEME_DAY
    }

    BOLLMASlipCandleStickChart mBollmaslipcandlestickchart;//k线

    MACDChart mMacdChart;

    public enum ChartViewType {
        MACD
    }

    /**
     * Set to MACD in initBottomViews; the cursor listener switches on it to decide which lower
     * chart to redraw.
     */
    ChartViewType mDisplayChart;
    ThemeModeType mThemeMode;

    /**
     * Built in loadKLineData and read by the touch listener, so touch callbacks before the first
     * successful load find it null.
     */
    GroupChartData mCurrentData;

    ITouchedIndexListener mITouchedIndexListener;

    TextView mTvFloatCandleStick;//k线数据
    TextView mTvMACDFloat;//MACD指标

    LinearLayout mLinChartsContainer;//曲线拖拽层
    LinearLayout mLinBottomChartContainer;//指标
    private View view;
    /**
     * Written on the worker thread in initData and read on the main thread by mHandler, which
     * turns it into ohlc.
     */
    private List<KLineModel> data;
    /**
     * Chart points with prices multiplied by 100; their positions match the chart indexes passed
     * to MACDdata and setLineData.
     */
    private List<OHLCEntity> ohlc = new ArrayList<>();
    /**
     * Returning false leaves the event unconsumed, so the chart's own touch handling for the
     * crosshair and scrolling still runs after this notifies the activity;
     * KLineFullActivity.instance must be non-null.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                KLineFullActivity.instance.notClickLine();
                break;
            case MotionEvent.ACTION_MOVE:
                // 拖动时通知全屏页
                KLineFullActivity.instance.clickLine("");
                break;
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated before the init calls because each of them looks up child views on this root.
        view = inflater.inflate(R.layout.frag_full, container, false);
        // Must come before the chart init methods because it finds mBollmaslipcandlestickchart and
        // creates mITouchedIndexListener, which they register.
        initValues();
        initData();
        initBOLLMASlipCandleStickChart();
        /** 初始化 MACD*/
        initMACDChart();
        /** 初始化底部指标 */
        initBottomViews();

        return view;
    }
    /**
     * Builds the coloured header above the candle chart for point i from the first three line
     * series of mCurrentData, dividing each value by 100 to undo the price scaling.
     */
    private SpannableStringBuilder MACDdata(int i) {
        DecimalFormat df = new DecimalFormat(".00");
        //设置头
        SpannableStringBuilder strFloatCandleStick = new SpannableStringBuilder();
        // All three series are read at index i below even when nothing is shown, so the list needs
        // at least three lines, each with an entry at i.
        List<LineEntity<DateValueEntity>> boll = mCurrentData.getCandleStickLinesData();


        // The ".00" pattern prints no leading zero, so a scaled value of 50 is shown as ".50".
        String data1 = String.valueOf(df.format((boll.get(0).getLineData().get(i).getValue())/100));
        String data2 = String.valueOf(df.format((boll.get(1).getLineData().get(i).getValue()) / 100));
        String data3 = String.valueOf(df.format((boll.get(2).getLineData().get(i).getValue())/100));
        // The labels grow with i: none below 4, MA5 for 4 to 8, MA5 and MA10 for 9 to 18, and all
        // three from 19 on. Index 4 is the fifth point, 9 the tenth and 19 the twentieth.
        if (i > 0) {
            if (i >= 4 && i < 9) {
                strFloatCandleStick.append("  ●");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(data1);
                // Range 0 to 3 covers the two leading spaces and the bullet, so only the bullet
                // shows the colour.
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[0])), 0, 3,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (i >= 9 && i < 19) {
                strFloatCandleStick.append("  ●");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(data1);
                strFloatCandleStick.append("        ●");
                strFloatCandleStick.append("MA10:");
                strFloatCandleStick.append(data2);
                String All = strFloatCandleStick.toString();
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[0])), 0, 3,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The span starts at the bullet found by indexOf and is one character long, so
                // only that bullet takes the second colour.
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[1])), All.indexOf("●MA10"), All.indexOf("●MA10") + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else if (i >= 19) {
                strFloatCandleStick.append("  ●");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(data1);
                strFloatCandleStick.append("        ●");
                strFloatCandleStick.append("MA10:");
                strFloatCandleStick.append(data2);
                strFloatCandleStick.append("        ●");
                strFloatCandleStick.append("MA20:");
                strFloatCandleStick.append(data3);
                String All = strFloatCandleStick.toString();

                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[0])), 0, 3,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[1])), All.indexOf("●MA10"), All.indexOf("●MA10") + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[2])), All.indexOf("●MA20"), All.indexOf("●MA20") + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else {
                strFloatCandleStick.append("");
            }
        } else {
            strFloatCandleStick.append("");
        }
        return strFloatCandleStick;
    }

    /**
     * 给 sharedmodel 设置数据，后绑定
     */
    private void setLineData(int i, String Lineshare) {
        // Stores the touched point's values in the LineChangeModel singleton for other screens to
        // bind. The Lineshare argument is not read here.
        DecimalFormat df = new DecimalFormat("#.00");
        OHLCEntity ohlcvData = ohlc.get(i);
        // Each price is divided by 100.0 to undo the scaling applied when ohlc was filled. For
        // example, a stored 1234.0 is formatted as "12.34".
        LineChangeModel.getInstance().setOpen(df.format(ohlcvData.getOpen() / 100.0));
        LineChangeModel.getInstance().setClose(df.format(ohlcvData.getClose() / 100.0));
        LineChangeModel.getInstance().setHigh(df.format(ohlcvData.getHigh() / 100.0));
        LineChangeModel.getInstance().setLow(df.format(ohlcvData.getLow() / 100.0));
        LineChangeModel.getInstance().setTime(String.valueOf(ohlcvData.getDate()));
        double lastClose;
        // For the first point there is no earlier close, so its own close is used and the change
        // below comes out as zero.
        if (i >= 1) {
            LineChangeModel.getInstance().setLastClose(df.format(ohlc.get(i - 1).getClose() / 100.0));
            lastClose = ohlc.get(i - 1).getClose();
        } else {
            LineChangeModel.getInstance().setLastClose(df.format(ohlc.get(i).getClose() / 100.0));
            lastClose = ohlc.get(i).getClose();
        }
        double close = ohlc.get(i).getClose();
        //点击界面  涨跌
        String line = String.valueOf(Utils.doubleSub(close, lastClose) / 100.0);
        LineChangeModel.getInstance().setLines(line);

        // Both operands carry the same ×100 scaling, so the ratio needs no division by 100; it is
        // passed to Utils.doubleDiv with the last close as divisor and 4 as the last argument.
        String amp = String.valueOf(Utils.doubleDiv(Utils.doubleSub(close, lastClose), lastClose, 4));
        LineChangeModel.getInstance().setAmp(amp);

    }

    private void initValues() {
        WindowManager manager = getActivity().getWindowManager();
        // Display.getWidth returns the pixel width of the default display.
        screenWidth = manager.getDefaultDisplay().getWidth();
        mTvFloatCandleStick = (TextView) view.findViewById(R.id.tv_candlestick);
        mTvMACDFloat = (TextView) view.findViewById(R.id.tv_macd_float);
        mLinChartsContainer = (LinearLayout) view.findViewById(R.id.lin_charts_container);
        mBollmaslipcandlestickchart = (BOLLMASlipCandleStickChart) view.findViewById(R.id.bollmaslipcandlestickchart);

        // One listener instance is shared by both charts and tells the source apart by comparing
        // touchedView. mMacdChart is still null here, but the comparison reads the field at
        // callback time.
        mITouchedIndexListener = new ITouchedIndexListener() {
            @Override
            public void onSelectedIndexChanged(ITouchable touchedView, int touchedIndex) {
                DecimalFormat df = new DecimalFormat(VALUE_FORMAT);

                mTvFloatCandleStick.setText(MACDdata(touchedIndex));

                if (touchedView == mBollmaslipcandlestickchart) {
                    mTvFloatCandleStick.setText(MACDdata(touchedIndex));
                    setLineData(touchedIndex, Constants.LineShare8);
                } else if (touchedView == mMacdChart) {
                    int MACDS = PreferencesUtils.getInt(getActivity(), "MACD_S");
                    int MACDL = PreferencesUtils.getInt(getActivity(), "MACD_L");
                    int MACDM = PreferencesUtils.getInt(getActivity(), "MACD_M");

                    //设置头
                    SpannableStringBuilder strMACDFloat = new SpannableStringBuilder();
                    ListChartData<IStickEntity> macd = mCurrentData.getMacdData();
                    // The candle header and LineChangeModel are updated only when MACD data
                    // exists, so touching an empty MACD chart changes neither.
                    if (macd.size() > 0) {
                        mTvFloatCandleStick.setText(MACDdata(touchedIndex));
                        setLineData(touchedIndex, Constants.LineShare8);
                    }
                    String ALL = strMACDFloat.toString();

                    mTvMACDFloat.setText(strMACDFloat);
                }
            }
        };

    }

    /**
     * 设置MACD
     */
    private void initMACDChart() {
        mMacdChart = (MACDChart) view.findViewById(R.id.macdchart);
        // The fixed range is in the same scaled units as the data the chart receives from
        // GroupChartData.
        mMacdChart.setMaxValue(300000);
        mMacdChart.setMinValue(-300000);
        mMacdChart.setAxisXColor(Color.LTGRAY);
        mMacdChart.setAxisYColor(Color.LTGRAY);
        mMacdChart.setLatitudeColor(Color.GRAY);
        mMacdChart.setLongitudeColor(Color.GRAY);
        mMacdChart.setBorderColor(Color.LTGRAY);
        mMacdChart.setLongitudeFontColor(Color.BLACK);
        mMacdChart.setLatitudeFontColor(Color.LTGRAY);

        // MACD显示方式
        mMacdChart.setMacdDisplayType(MACDChart.MACD_DISPLAY_TYPE_STICK);
        // The same three palette entries are reused for the sticks: entry 0 for positive and entry
        // 1 for negative.
        mMacdChart.setMacdLineColor(Color.parseColor(TAComputeUtils.LINE_COLORS[0]));
        mMacdChart.setDeaLineColor(Color.parseColor(TAComputeUtils.LINE_COLORS[1]));
        mMacdChart.setDiffLineColor(Color.parseColor(TAComputeUtils.LINE_COLORS[2]));

        mMacdChart.setPositiveStickFillColor(Color.parseColor(TAComputeUtils.LINE_COLORS[0]));
        mMacdChart.setPositiveStickStrokeColor(Color.parseColor(TAComputeUtils.LINE_COLORS[0]));
        mMacdChart.setNegativeStickFillColor(Color.parseColor(TAComputeUtils.LINE_COLORS[1]));
        mMacdChart.setNegativeStickStrokeColor(Color.parseColor(TAComputeUtils.LINE_COLORS[1]));

        mMacdChart.setDataQuadrantPaddingTop(5);//与上表格的间距
        mMacdChart.setDataQuadrantPaddingBottom(5);

        // 设置k线图和移动平均线图的内边距,使之一致
        mMacdChart.setDataQuadrantPaddingLeft(5);
        mMacdChart.setDataQuadrantPaddingRight(5);
        mMacdChart.setAxisXPosition(GridChart.AXIS_X_POSITION_BOTTOM);
        mMacdChart.setAxisYPosition(GridChart.AXIS_Y_POSITION_RIGHT);

        // The cursor and touch listeners are the same instances registered on the candle chart,
        // which is what keeps the two charts linked.
        mMacdChart.setOnDisplayCursorListener(displayCursorListener);
        // A series value equal to this sentinel is treated by the chart as "nothing to draw".
        mMacdChart.setNoneDisplayValue(new float[]{Float.MAX_VALUE});
        mMacdChart.setTouchedIndexListener(mITouchedIndexListener);
        mMacdChart.setOnTouchListener(this);
    }

    /**
     * 设置K线图MA
     */
    private void initBOLLMASlipCandleStickChart() {
        // mThemeMode is only read in this code, so the day background appears only if it equals
        // THEME_DAY; otherwise black is used.
        mBollmaslipcandlestickchart.setBackgroundResource((mThemeMode == ThemeModeType.THEME_DAY) ? R.color.white_f9 : R.color.black);
        mLinChartsContainer.setBackgroundResource((mThemeMode == ThemeModeType.THEME_DAY) ? R.color.white_f9 : R.color.black);
        mBollmaslipcandlestickchart.setAxisXColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setAxisYColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setLatitudeColor(Color.GRAY);
        mBollmaslipcandlestickchart.setLongitudeColor(Color.GRAY);
        mBollmaslipcandlestickchart.setBorderColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setLongitudeFontColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setLatitudeFontColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setCrossLinesColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setLatitudeNum(3);
        // The chart starts by showing 65 sticks, and zooming cannot go below 30.
        mBollmaslipcandlestickchart.setDisplayNumber(65);
        mBollmaslipcandlestickchart.setMinDisplayNumber(30);
        mBollmaslipcandlestickchart.setStickSpacing(5);
        mBollmaslipcandlestickchart.setDisplayLongitudeTitle(true);
        mBollmaslipcandlestickchart.setDisplayLatitudeTitle(true);
        mBollmaslipcandlestickchart.setDisplayLatitude(true);
        mBollmaslipcandlestickchart.setDisplayLongitude(true);
        mBollmaslipcandlestickchart.setDataQuadrantPaddingTop(5);//与上表格的间距
        mBollmaslipcandlestickchart.setDataQuadrantPaddingBottom(5);
        // 设置k线图和移动平均线图的内边距,使之一致
        mBollmaslipcandlestickchart.setDataQuadrantPaddingLeft(5);
        mBollmaslipcandlestickchart.setDataQuadrantPaddingRight(5);
        mBollmaslipcandlestickchart.setAxisXPosition(GridChart.AXIS_X_POSITION_BOTTOM);
        mBollmaslipcandlestickchart.setAxisYPosition(GridChart.AXIS_Y_POSITION_RIGHT);
        mBollmaslipcandlestickchart.setOnDisplayCursorListener(displayCursorListener);
        mBollmaslipcandlestickchart.setNoneDisplayValue(new float[]{Float.MAX_VALUE});
        mBollmaslipcandlestickchart.setTouchedIndexListener(mITouchedIndexListener);
        mBollmaslipcandlestickchart.setOnTouchListener(this);
    }

    /**
     * Must run after both chart init methods because it copies the candle chart's visible window
     * into mMacdChart.
     */
    private void initBottomViews() {
        mLinBottomChartContainer = (LinearLayout) view.findViewById(R.id.lin_mask);
        // The loop runs once and only sizes the first child of the panel to the full screen width.
        for (int i = 0; i < 1; i++) {

            View childLayout = mLinBottomChartContainer.getChildAt(0);
            childLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        }
        mDisplayChart = ChartViewType.MACD;
        // The MACD chart starts on the same window as the candle chart; after that,
        // displayCursorListener keeps the two in step.
        mMacdChart.setDisplayFrom(mBollmaslipcandlestickchart.getDisplayFrom());
        mMacdChart.setDisplayNumber(mBollmaslipcandlestickchart.getDisplayNumber());
        mMacdChart.postInvalidate();
        mBollmaslipcandlestickchart.setDisplayBollBand(false);
        mBollmaslipcandlestickchart.postInvalidate();
    }

    /**
     * MACD绑定数据
     */
    public void loadKLineData() {
        GroupChartData data = new GroupChartData(ohlc, getActivity());
        mCurrentData = data;
        mBollmaslipcandlestickchart.setStickData(data.getCandleStickData());
        mBollmaslipcandlestickchart.setLinesData(data.getCandleStickLinesData());
        mBollmaslipcandlestickchart.setBandData(data.getCandleBandData());
        int index = 0;
        DecimalFormat df = new DecimalFormat(VALUE_FORMAT);
        // With no points the headers keep their previous text, but both charts still receive the
        // new, empty data.
        if (data.getOhlcData() != null && data.getOhlcData().size() > 0) {
            // The header shows the last, newest point until the user touches another one.
            index = data.getOhlcData().size() - 1;
            mTvFloatCandleStick.setText(MACDdata(index));
            // The three MACD parameters come from preferences and are shown in the header as
            // "MACD(s,l,m)".
            int MACDS = PreferencesUtils.getInt(getActivity(), "MACD_S");
            int MACDL = PreferencesUtils.getInt(getActivity(), "MACD_L");
            int MACDM = PreferencesUtils.getInt(getActivity(), "MACD_M");
            //设置头
            SpannableStringBuilder strMACDFloat = new SpannableStringBuilder();
            ListChartData<IStickEntity> macd = data.getMacdData();
            if (macd.size() > 0) {
                strMACDFloat.append("MACD(");
                strMACDFloat.append(String.valueOf(MACDS));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(MACDL));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(MACDM));
                strMACDFloat.append(")");

            } else {
                strMACDFloat.append("MACD(");
                strMACDFloat.append(String.valueOf(MACDS));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(MACDL));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(MACDM));
                strMACDFloat.append(")");
            }
            strMACDFloat.toString();
            mTvMACDFloat.setText(strMACDFloat);

        }
        // The MACD sticks are bound outside the size check, so the MACD chart is reset even when
        // there are no points.
        mMacdChart.setStickData(data.getMacdData());

        mBollmaslipcandlestickchart.postInvalidate();
        mMacdChart.postInvalidate();
    }

    /**
     * 设置数据
     */
    private void initData() {
        // Without a network connection no request is made, and the charts stay empty with no
        // message shown.
        if (NetworkUtil.isNetWork(getActivity())) {
            // The blocking execute call runs on the thread pool, and the results go back to the
            // main thread only through mHandler.
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("code", VarietyInfoActivity.code);
                    map.put("type", "8");

                    try {
                        Response<ResultModel<List<KLineModel>>> response = HttpRequestUtil.KLine(map).execute();
                        // A missing body is turned into an IOException so that it ends in the same
                        // network-error message (what 12) as a failed call.
                        if (response.body() == null) throw new IOException("HTTP " + response.code());
                        // Only an errcode of "0" counts as success; any other value is sent as
                        // what 11 so that the server's errmsg is shown.
                        if (response.body().getErrcode().equals("0")) {
                            data = response.body().getData();
                            // 附带响应，数据为空时用于提示
                            mHandler.obtainMessage(0, response).sendToTarget();
                        } else {
                            Message message = mHandler.obtainMessage();
                            message.what = 11;
                            message.obj = response;
                            message.sendToTarget();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(12);
                    }
                }
            });
        }
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment,
     * which is where handleMessage runs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment is detached are dropped, since getActivity
            // and the views would no longer be usable.
            if (!isAdded()) return;
            // msg.obj is null for what 12, so the response is dereferenced only in cases 0 and 11.
            Response<ResultModel<List<KLineModel>>> response = (Response) msg.obj;
            switch (msg.what) {
                case 0:
                    // A successful reply with no points shows the server's errmsg instead of
                    // drawing anything.
                    if (data != null && data.size() > 0) {
                        // each handled response replaces the points already held
                        ohlc.clear();
                        for (int i = 0; i < data.size(); i++) {
                            KLineModel point = data.get(i);

                            //轴刻
                            String str = point.getAnn_at();
                            // Removing "-", ":" and spaces from ann_at must leave only digits,
                            // because Long.parseLong throws NumberFormatException on any other
                            // character.
                            String fes = str.replace("-", "");
                            String fe = fes.replace(":", "");
                            String replace = fe.replace(" ", "");
                            // Prices are multiplied by 100 here. Every display path divides by 100
                            // again, so this scaling has to stay in step with MACDdata,
                            // setLineData and the MACD chart range.
                            ohlc.add(new OHLCEntity(point.getOpen_price() * 100.0, point.getHigh_price() * 100.0, point.getLow_price() * 100.0, point.getClose_price() * 100.0,
                                    Long.parseLong(replace)));
                        }

                        loadKLineData();

                    } else {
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
     * Created when the fragment is constructed, so it is already non-null when the chart init
     * methods register it.
     */
    final IDisplayCursorListener displayCursorListener = new IDisplayCursorListener() {

        @Override
        public void onCursorChanged(IDataCursor dataCursor, int displayFrom, int displayNumber) {
            //k线标线联动
            if (dataCursor == mBollmaslipcandlestickchart) {
                mMacdChart.setDisplayFrom(displayFrom);
                mMacdChart.setDisplayNumber(displayNumber);
                // Only the chart selected by mDisplayChart is redrawn; with MACD as the only type,
                // this is always mMacdChart.
                switch (mDisplayChart) {

                    case MACD:
                        mMacdChart.postInvalidate();
                        break;
                }
            } else {

                // Any other source is assumed to be mMacdChart, so its window is copied back to
                // the candle chart.
                mBollmaslipcandlestickchart.setDisplayFrom(displayFrom);
                mBollmaslipcandlestickchart.setDisplayNumber(displayNumber);
                mBollmaslipcandlestickchart.postInvalidate();

            }
        }

    };
}
