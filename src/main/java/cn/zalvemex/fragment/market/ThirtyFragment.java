/*
 * Fetches K-line price data on a background thread, turns each record into an OHLC candle with
 * prices scaled by 100, and shows the candles with moving-average lines in a candlestick chart
 * above a MACD chart. initData posts the result to mHandler. Its data path runs initValues, the
 * two chart setup methods, initBottomViews and loadKLineData in that order, because the setup
 * methods register the listener initValues creates and initBottomViews reads mMacdChart. Both
 * charts share displayCursorListener, so scrolling either one moves the other, and touching a
 * candle pushes its prices into the LineChangeModel singleton and redraws the moving-average
 * legend. A quick double tap on either chart opens KLineFullActivity.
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
 * Registered as the touch listener of both charts, so onTouch sees every touch on either chart
 * before the chart's own handling runs.
 */
public class ThirtyFragment extends BaseFragment implements View.OnTouchListener {

    /**
     * Picks which lower chart the cursor listener redraws; MACD is its only constant, and
     * initBottomViews sets it in the same handler pass that registers the cursor listener.
     */
    public static enum ChartViewType {
        MACD
    }

    /**
     * Compared against mThemeMode to choose the chart background; while mThemeMode stays null the
     * comparison fails and the black background is used.
     */
    public static enum ThemeModeType {
        THEME_DAY;
    }

    /**
     * Chart series built from ohlc, replaced on each load and read by MACDdata and the touch
     * listener to pick values by candle index.
     */
    GroupChartData mCurrentData;
    BOLLMASlipCandleStickChart mBollmaslipcandlestickchart;
    MACDChart mMacdChart;
    TextView mTvFloatCandleStick;
    TextView mTvMACDFloat;

    LinearLayout mLinChartsContainer;
    LinearLayout mLinBottomChartContainer;


    ChartViewType mDisplayChart;
    ThemeModeType mThemeMode;
    private static final String VALUE_FORMAT = "#.00";

    /**
     * Pixel width of the default display, read in initValues and given to the first child of the
     * bottom container as its width.
     */
    public int screenWidth;	//屏幕宽度

    private View view;
    /**
     * Records from the last successful request; assigned on the worker thread before the what-0
     * message is sent, then read by the handler when that message arrives.
     */
    private List<KLineModel> data;
    /**
     * Candles in the same order as data, with prices multiplied by 100; a chart index is also an
     * index into this list, which setLineData relies on.
     */
    private List<OHLCEntity> ohlc = new ArrayList<OHLCEntity>();

    /**
     * Number of ACTION_DOWN events in the current double-tap attempt, reset to zero after every
     * second press.
     */
    private int count = 0;
    private long firClick = 0;
    private long secClick = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Counts presses to detect a double tap: the first press records its time, the second
        // compares, and either way the counter and both times reset so the next press starts a new
        // pair. For example presses at 1000 ms and 1300 ms differ by 300, under 500, so the
        // full-screen view opens; presses 700 ms apart open nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                count++;
                if (count == 1) {
                    firClick = System.currentTimeMillis();
                } else if (count == 2) {
                    secClick = System.currentTimeMillis();
                    if (secClick - firClick < 500) {
                        Intent intent = new Intent(getActivity(), KLineFullActivity.class);
                        // The extra is put as the string "4", so the receiving activity has to
                        // read it as a string extra, not an int.
                        intent.putExtra("tab_index", "4");
                        startActivity(intent);
                    }
                    count = 0;
                    firClick = 0;
                    secClick = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging across a chart and lifting the finger are reported to the static
                // VarietyInfoActivity.instance, which has to be set whenever these charts can be
                // touched.
                VarietyInfoActivity.instance.clickLine("");
                break;
            case MotionEvent.ACTION_UP:
                VarietyInfoActivity.instance.notClickLine();
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the chart's own onTouchEvent still runs.
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initData returns at once after queuing the request; chart setup happens later in
        // mHandler, once the reply arrives.
        view = inflater.inflate(R.layout.fragment_five, container, false);
        initData();
        return view;
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the fragment; the worker in initData sends what 0, 11 or 12 here so the view
     * updates run there rather than on the pool thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after the fragment is detached, when getActivity() would be null;
            // such messages are dropped.
            if (!isAdded()) return;
            // For what 12 obj is null; response is dereferenced only in the branches for what 0
            // and 11, which always carry one.
            Response<ResultModel<List<KLineModel>>> response = (Response<ResultModel<List<KLineModel>>>) msg.obj;
            switch (msg.what) {
                case 0://K线
                    // An errcode of "0" with a null or empty list lands in the else branch and
                    // shows the server's errmsg instead of charts.
                    if (data != null && data.size() > 0) {
                        ohlc.clear();
                        for (int i = 0; i < data.size(); i++) {
                            KLineModel model = data.get(i);
                            String time_string = model.getAnn_at();
                            // Removing '-', ':' and ' ' has to leave only digits for
                            // Long.parseLong; any other character throws NumberFormatException on
                            // this thread.
                            String time_string1 = time_string.replace("-", "");
                            String time_string2 = time_string1.replace(":", "");
                            String timelong = time_string2.replace(" ", "");
                            Long longtime = Long.parseLong(timelong);
                            // Prices are stored times 100 and divided by 100 again wherever they
                            // are shown, e.g. an open of 12.5 becomes 1250.0 here and prints as
                            // 12.50 in setLineData.
                            OHLCEntity ohlcEntity = new OHLCEntity
                                    (model.getOpen_price() * 100.0, model.getHigh_price() * 100.0, model.getLow_price() * 100.0,
                                            model.getClose_price() * 100.0, longtime);
                            ohlc.add(ohlcEntity);
                        }
                        // Order matters: initValues binds views and creates
                        // mITouchedIndexListener, which both chart setup methods register;
                        // initMACDChart must precede initBottomViews, which reads mMacdChart;
                        // loadKLineData comes last so the data lands on configured charts.
                        initValues();
                        initBOLLMASlipCandleStickChart();//初始化K线图
                        initMACDChart();//初始化下方图
                        initBottomViews();
                        loadKLineData();//加载数据源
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
     * Builds the moving-average legend for one candle from the first three series of
     * getCandleStickLinesData, labelled MA5, MA10 and MA20. All three values are read before the
     * index check, so each series needs an entry at mSelectedIndex even when it is not shown.
     * Values are divided by 100 to undo the price scaling; the ".00" pattern has no integer digit,
     * so 0.5 prints as ".50".
     */
    private SpannableStringBuilder MACDdata(int mSelectedIndex) {
        DecimalFormat df = new DecimalFormat(".00");
        SpannableStringBuilder strFloatCandleStick = new SpannableStringBuilder();
        List<LineEntity<DateValueEntity>> linedata = this.mCurrentData.getCandleStickLinesData();
        String mstrFloatCandleStickMA5 = df.format(linedata.get(0).getLineData().get(mSelectedIndex).getValue() / 100);
        String mstrFloatCandleStickMA10 = df.format(linedata.get(1).getLineData().get(mSelectedIndex).getValue() / 100);
        String mstrFloatCandleStickMA20 = df.format(linedata.get(2).getLineData().get(mSelectedIndex).getValue() / 100);

        // Series appear by index range: 0 to 3 gives an empty legend, 4 to 8 shows only MA5, 9 to
        // 18 adds MA10, and 19 or more shows all three; for example index 12 shows MA5 and MA10.
        if (mSelectedIndex > 0) {
            if (mSelectedIndex >= 4 && mSelectedIndex < 9) {
                strFloatCandleStick.append("  \u25CF");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(mstrFloatCandleStickMA5);

                // The span from 0 to 3 covers the two leading spaces and the bullet, so only the
                // bullet takes the first line colour.
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[0])), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (mSelectedIndex >= 9 && mSelectedIndex < 19) {
                strFloatCandleStick.append("  \u25CF");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(mstrFloatCandleStickMA5);
                strFloatCandleStick.append("        ");
                strFloatCandleStick.append("\u25CF");
                strFloatCandleStick.append("MA10:");
                strFloatCandleStick.append(mstrFloatCandleStickMA10);

                String content = strFloatCandleStick.toString();
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[0])), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // indexOf on the bullet-plus-MA10 marker finds the bullet just before the label,
                // and the one-character span colours only that bullet; content is taken as a plain
                // string so the search ignores spans.
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[1])), content.indexOf("\u25CFMA10"), content.indexOf("\u25CFMA10") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (mSelectedIndex >= 19) {
                strFloatCandleStick.append("  \u25CF");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(mstrFloatCandleStickMA5);
                strFloatCandleStick.append("        ");
                strFloatCandleStick.append("\u25CF");
                strFloatCandleStick.append("MA10:");
                strFloatCandleStick.append(mstrFloatCandleStickMA10);
                strFloatCandleStick.append("        ");
                strFloatCandleStick.append("\u25CF");
                strFloatCandleStick.append("MA20:");
                strFloatCandleStick.append(mstrFloatCandleStickMA20);

                String content = strFloatCandleStick.toString();

                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[0])), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[1])), content.indexOf("\u25CFMA10"), content.indexOf("\u25CFMA10") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[2])), content.indexOf("\u25CFMA20"), content.indexOf("\u25CFMA20") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                strFloatCandleStick.append("");
            }

        } else {
            strFloatCandleStick.append("");
        }

        return strFloatCandleStick;
    }

    /**
     * Publishes the selected candle to the LineChangeModel singleton: open, close, high and low
     * unscaled to two decimals, the raw date long as time, the previous close, the change and the
     * ratio. For index 0 the candle's own close stands in as the previous one, so the change comes
     * out as zero. Example: previous close 1200 and close 1234 give a change of 34 / 100 = 0.34
     * and a ratio of 34 / 1200, about 0.0283, from Utils.doubleDiv with 4 as its last argument;
     * the ratio needs no unscaling since both sides carry the factor 100.
     */
    private void setLineData(int index, String Linedata) {
        DecimalFormat df = new DecimalFormat(VALUE_FORMAT);
        OHLCEntity entity = ohlc.get(index);


        LineChangeModel.getInstance().setOpen(df.format(entity.getOpen() / 100.0));
        LineChangeModel.getInstance().setClose(df.format(entity.getClose() / 100.0));
        LineChangeModel.getInstance().setHigh(df.format(entity.getHigh() / 100.0));
        LineChangeModel.getInstance().setLow(df.format(entity.getLow() / 100.0));
        LineChangeModel.getInstance().setTime(String.valueOf(entity.getDate()));
        double lastClose = 0;

        if (index >= 1) {
            LineChangeModel.getInstance().setLastClose(df.format(ohlc.get(index - 1).getClose() / 100.0));
            lastClose = ohlc.get(index - 1).getClose();
        } else {
            LineChangeModel.getInstance().setLastClose(df.format(ohlc.get(index).getClose() / 100.0));
            lastClose = ohlc.get(index).getClose();
        }
        double now = ohlc.get(index).getClose();

        String line = String.valueOf(Utils.doubleSub(now, lastClose).doubleValue() / 100.0);
        LineChangeModel.getInstance().setLines(line);
        String amp = String.valueOf(Utils.doubleDiv(Utils.doubleSub(now, lastClose), lastClose, 4));
        LineChangeModel.getInstance().setAmp(amp);
    }

    private void initValues() {

        WindowManager wm = getActivity().getWindowManager();

        // Width in pixels of the default display, used by initBottomViews to size the bottom
        // chart.
        this.screenWidth = wm.getDefaultDisplay().getWidth();

        mTvFloatCandleStick = (TextView) view.findViewById(R.id.tv_candlestick);
        mTvMACDFloat = (TextView) view.findViewById(R.id.tv_macd_float);

        mLinChartsContainer = (LinearLayout) view.findViewById(R.id.lin_charts_container);
        mBollmaslipcandlestickchart = (BOLLMASlipCandleStickChart) view.findViewById(R.id.bollmaslipcandlestickchart);

        // Created here so both chart setup methods register the same instance; either chart calls
        // it when the touched candle changes.
        mITouchedIndexListener = new ITouchedIndexListener() {
            @Override
            public void onSelectedIndexChanged(ITouchable chart, int mSelectedIndex) {
                DecimalFormat df = new DecimalFormat(VALUE_FORMAT);
                // This first call refreshes the legend whichever chart reports the change; the
                // branches below repeat it and add the LineChangeModel update.
                mTvFloatCandleStick.setText(MACDdata(mSelectedIndex));
                // K 线图
                if (chart == mBollmaslipcandlestickchart) {
                    mTvFloatCandleStick.setText(MACDdata(mSelectedIndex));
                    //设置line
                    setLineData(mSelectedIndex, Constants.LineShare2);
                }

                // MACD图
                else if (chart == mMacdChart) {
                    int N1 = PreferencesUtils.getInt(getActivity(), "MACD_S");
                    int N2 = PreferencesUtils.getInt(getActivity(), "MACD_L");
                    int N3 = PreferencesUtils.getInt(getActivity(), "MACD_M");
                    // For the MACD chart the float text is set to a builder that nothing is
                    // appended to, so touching the MACD chart clears the "MACD(...)" label written
                    // by loadKLineData; the LineChangeModel update here runs only when MACD data
                    // exists.
                    SpannableStringBuilder strMACDFloat = new SpannableStringBuilder();
                    ListChartData<IStickEntity> macdData = mCurrentData.getMacdData();
                    if (macdData.size() > 0) {
                        mTvFloatCandleStick.setText(MACDdata(mSelectedIndex));
                        //设置line
                        setLineData(mSelectedIndex, Constants.LineShare2);
                    }
                    strMACDFloat.toString();
                    mTvMACDFloat.setText(strMACDFloat);
                }
            }
        };
    }

    /**
     * Configures the lower chart: max and min of plus and minus 300000 in the scaled units,
     * positive sticks in the first line colour and negative sticks in the second, and the same
     * cursor, index and touch listeners as the candle chart so the two stay in step.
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

        mMacdChart.setDataQuadrantPaddingTop(5f);
        mMacdChart.setDataQuadrantPaddingBottom(5f);
        mMacdChart.setDataQuadrantPaddingLeft(5f);
        mMacdChart.setDataQuadrantPaddingRight(5f);

        mMacdChart.setAxisXPosition(GridChart.AXIS_X_POSITION_BOTTOM);
        mMacdChart.setAxisYPosition(GridChart.AXIS_Y_POSITION_RIGHT);

        // Sharing displayCursorListener lets a scroll on this chart move the candle chart's
        // window.
        mMacdChart.setOnDisplayCursorListener(displayCursorListener);
        mMacdChart.setNoneDisplayValue(new float[]{Float.MAX_VALUE});
        mMacdChart.setTouchedIndexListener(mITouchedIndexListener);

        mMacdChart.setOnTouchListener(this);
    }

    private void initBOLLMASlipCandleStickChart() {
        // The chart and its container get the same background, light when mThemeMode is THEME_DAY
        // and black otherwise.
        mBollmaslipcandlestickchart.setBackgroundResource(this.mThemeMode == ThemeModeType.THEME_DAY ? R.color.white_f9 : R.color.black);
        mLinChartsContainer.setBackgroundResource(this.mThemeMode == ThemeModeType.THEME_DAY ? R.color.white_f9 : R.color.black);
        mBollmaslipcandlestickchart.setAxisXColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setAxisYColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setLatitudeColor(Color.GRAY);
        mBollmaslipcandlestickchart.setLongitudeColor(Color.GRAY);
        mBollmaslipcandlestickchart.setBorderColor(Color.LTGRAY);

        mBollmaslipcandlestickchart.setLongitudeFontColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setLatitudeFontColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setCrossLinesColor(Color.LTGRAY);


        mBollmaslipcandlestickchart.setLatitudeNum(3);
        // The window starts at 65 sticks, with 30 passed as the minimum display number.
        mBollmaslipcandlestickchart.setDisplayNumber(65);
        mBollmaslipcandlestickchart.setMinDisplayNumber(30);
        mBollmaslipcandlestickchart.setStickSpacing(5);
        mBollmaslipcandlestickchart.setDisplayLongitudeTitle(true);
        mBollmaslipcandlestickchart.setDisplayLatitudeTitle(true);
        mBollmaslipcandlestickchart.setDisplayLatitude(true);
        mBollmaslipcandlestickchart.setDisplayLongitude(true);


        mBollmaslipcandlestickchart.setDataQuadrantPaddingTop(5f);
        mBollmaslipcandlestickchart.setDataQuadrantPaddingBottom(5f);
        mBollmaslipcandlestickchart.setDataQuadrantPaddingLeft(5f);
        mBollmaslipcandlestickchart.setDataQuadrantPaddingRight(5f);

        mBollmaslipcandlestickchart.setAxisXPosition(GridChart.AXIS_X_POSITION_BOTTOM);
        mBollmaslipcandlestickchart.setAxisYPosition(GridChart.AXIS_Y_POSITION_RIGHT);

        mBollmaslipcandlestickchart.setOnDisplayCursorListener(displayCursorListener);

        mBollmaslipcandlestickchart.setNoneDisplayValue(new float[]{Float.MAX_VALUE});

        mBollmaslipcandlestickchart.setTouchedIndexListener(mITouchedIndexListener);
        mBollmaslipcandlestickchart.setOnTouchListener(this);
    }

    /**
     * Set by initValues and handed to both charts; it is null until initValues runs, so the chart
     * setup methods have to come after it.
     */
    ITouchedIndexListener mITouchedIndexListener;

    private void initBottomViews() {
        mLinBottomChartContainer = (LinearLayout) view.findViewById(R.id.lin_mask);
        // The loop runs once and resizes only child 0 of lin_mask to the screen width; its local
        // view hides the fragment's view field inside the loop.
        for (int i = 0; i < 1; i++) {
            View view = mLinBottomChartContainer.getChildAt(0);
            view.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mDisplayChart = ChartViewType.MACD;
        // Copies the candle chart's current window to the MACD chart so both start on the same
        // candles; after this the cursor listener keeps them aligned.
        mMacdChart.setDisplayFrom(mBollmaslipcandlestickchart.getDisplayFrom());
        mMacdChart.setDisplayNumber(mBollmaslipcandlestickchart.getDisplayNumber());
        mMacdChart.postInvalidate();
        // BOLL band drawing is turned off, so the upper chart shows only candles and the
        // moving-average lines.
        mBollmaslipcandlestickchart.setDisplayBollBand(false);
        mBollmaslipcandlestickchart.postInvalidate();
    }

    /**
     * Keeps the two windows aligned: a change from the candle chart is copied to the MACD chart,
     * and a change from any other chart is copied back to the candle chart. mDisplayChart has to
     * be set before the first candle-chart scroll, since a switch on a null enum throws
     * NullPointerException.
     */
    final IDisplayCursorListener displayCursorListener = new IDisplayCursorListener() {
        @Override
        public void onCursorChanged(
                IDataCursor chart, int displayFrom, int displayNumber) {
            if (chart == mBollmaslipcandlestickchart) {
                mMacdChart.setDisplayFrom(displayFrom);
                mMacdChart.setDisplayNumber(displayNumber);

                switch (mDisplayChart) {
                    case MACD:
                        mMacdChart.postInvalidate();
                        break;
                }
            } else {
                mBollmaslipcandlestickchart.setDisplayFrom(displayFrom);
                mBollmaslipcandlestickchart.setDisplayNumber(displayNumber);
                mBollmaslipcandlestickchart.postInvalidate();
            }
        }
    };

    /**
     * Wraps ohlc in a GroupChartData and gives the candle chart its sticks, lines and band from
     * it, then writes the legend for the last candle and the MACD label from the MACD_S, MACD_L
     * and MACD_M preferences. With 100 candles the legend uses index 99, which shows all three
     * averages since it is at least 19. MACD stick data is set after that, and both charts are
     * redrawn.
     */
    public void loadKLineData() {
        GroupChartData currentData = new GroupChartData(ohlc, getActivity());
        this.mCurrentData = currentData;
        this.mBollmaslipcandlestickchart.setStickData(currentData.getCandleStickData());
        this.mBollmaslipcandlestickchart.setLinesData(currentData.getCandleStickLinesData());
        this.mBollmaslipcandlestickchart.setBandData(currentData.getCandleBandData());

        DecimalFormat df = new DecimalFormat(VALUE_FORMAT);
        if (currentData.getOhlcData() != null && currentData.getOhlcData().size() > 0) {
            SpannableStringBuilder strFloatCandleStick = new SpannableStringBuilder();
            int mLatestIndex = currentData.getOhlcData().size() - 1;

            this.mTvFloatCandleStick.setText(MACDdata(mLatestIndex));

            int N1 = PreferencesUtils.getInt(getActivity(), "MACD_S");
            int N2 = PreferencesUtils.getInt(getActivity(), "MACD_L");
            int N3 = PreferencesUtils.getInt(getActivity(), "MACD_M");

            SpannableStringBuilder strMACDFloat = new SpannableStringBuilder();
            ListChartData<IStickEntity> macdData = currentData.getMacdData();
            // Both branches append the same text, so preferences of 12, 26 and 9 give
            // "MACD(12,26,9)" whether or not MACD data exists.
            if (macdData.size() > 0) {
                strMACDFloat.append("MACD(");
                strMACDFloat.append(String.valueOf(N1));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(N2));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(N3));
                strMACDFloat.append(")");
            } else {
                strMACDFloat.append("MACD(");
                strMACDFloat.append(String.valueOf(N1));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(N2));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(N3));
                strMACDFloat.append(")");
            }
            strMACDFloat.toString();
            mTvMACDFloat.setText(strMACDFloat);
        }
        mMacdChart.setStickData(currentData.getMacdData());
        mBollmaslipcandlestickchart.postInvalidate();
        mMacdChart.postInvalidate();

    }

    /**
     * Sends the request only when NetworkUtil reports a connection; otherwise no message is sent
     * and the charts stay unset. The blocking execute() runs on ThreadUtil's pool, and results
     * reach the views only through mHandler.
     */
    private void initData() {
        if (NetworkUtil.isNetWork(getActivity())) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<>();
                    // Request parameters: the static VarietyInfoActivity.code and a fixed type of
                    // "9".
                    map.put("code", VarietyInfoActivity.code);
                    map.put("type", "9");
                    try {
                        Response<ResultModel<List<KLineModel>>> kLine = HttpRequestUtil.KLine(map).execute();
                        // A null body, as Retrofit gives for an error status, becomes an
                        // IOException carrying the HTTP code, so it takes the same what-12 path as
                        // a network failure.
                        if (kLine.body() == null) throw new IOException("HTTP " + kLine.code());
                        // Errcode "0" takes the data path, and anything else is sent as what 11.
                        if (kLine.body().getErrcode().equals("0")) {
                            data = kLine.body().getData();
                            // the response is passed along so an empty result can still show its message
                            mHandler.obtainMessage(0, kLine).sendToTarget();
                        } else {
                            // obtainMessage takes a pooled Message already targeted at mHandler,
                            // so sendToTarget needs no handler argument.
                            Message handlerMsg = mHandler.obtainMessage();
                            handlerMsg.what = 11;
                            handlerMsg.obj = kLine;
                            handlerMsg.sendToTarget();
                        }
                    } catch (IOException e) {
                        // A failed request sends what 12, which tells the user.
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(12);
                    }
                }
            });
        }
    }
}
