/*
 * Fetches candlestick data for the code held in VarietyInfoActivity and one of six period types,
 * then draws it as a candlestick chart with three moving-average lines above a MACD chart. The
 * lifecycle callbacks map a static period index to a type string "1" to "6" and call initData.
 * initData runs the request on a thread pool and posts the outcome to mHandler. On success the
 * handler rebuilds ohlc, then runs initValues, the two chart setups, initBottomViews and
 * loadKLineData in that order. Both charts share one cursor listener, so scrolling either keeps
 * them aligned. Touching either chart fills the MA legend and the LineChangeModel singleton from
 * the candle under the finger.
 */
package cn.zalvemex.fragment.market;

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

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements OnTouchListener so that both charts can report finger moves and lifts to the
 * full-screen activity.
 */
public class FullMinutesFragment extends BaseFragment implements View.OnTouchListener {
    /**
     * Root of the inflated layout; every findViewById in this class searches under it, so it must
     * be set in onCreateView before any response arrives.
     */
    private View view;
    /**
     * Filled by initValues from the default display and used by initBottomViews as the pixel width
     * of the bottom container's first child.
     */
    public int screenWidth;
    LinearLayout mLinChartsContainer;
    /**
     * Two decimals with an optional integer part, so 1234.5 prints as "1234.50" and 0.5 as ".50".
     */
    private static final String VALUE_FORMAT = "#.00";
    BOLLMASlipCandleStickChart mBollmaslipcandlestickchart;
    TextView mTvFloatCandleStick;//MA查看矩形窗
    TextView mTvMACDFloat;
    MACDChart mMacdChart;
    GroupChartData mCurrentData;
    /**
     * Written on the worker thread just before message 0 is sent and read by the handler; it can
     * be null when the server returns no data list.
     */
    private List<KLineModel> data;
    /**
     * Candles with every price multiplied by 100; chart indices and the indices passed to
     * setLineData and MACDdata all point into this list.
     */
    private List<OHLCEntity> ohlc = new ArrayList<>();
    /**
     * A Handler built with no arguments uses the Looper of the thread that constructs the
     * fragment, so chart and view work happens on that thread and not on the pool thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The request may finish after the fragment is detached; getActivity and view lookups
            // would then fail, so the message is dropped.
            if (!isAdded()) return;
            // Messages 0 and 11 carry the Retrofit response in obj and 12 carries none. The cast is
            // done before the switch, so no message may carry another type.
            Response<ResultModel<List<KLineModel>>> response = (Response<ResultModel<List<KLineModel>>>) msg.obj;
            // 0 is a success with errcode "0", 11 is any other errcode, and 12 is a network
            // failure or an empty body.
            switch (msg.what) {
                case 0:

                    // A success whose list is null or empty shows the server's errmsg and leaves
                    // the charts as they were.
                    if (data != null && data.size() > 0) {
                        String time;
                        // rebuild the candles from the latest response instead of appending duplicates
                        ohlc.clear();
                        for (int i = 0; i < data.size(); i++) {
                            KLineModel m = data.get(i);
                            String ann = m.getAnn_at();
                            // Removing dashes, colons and spaces leaves only digits, so a stamp
                            // shaped like "yyyy-MM-dd HH:mm" becomes a yyyyMMddHHmm long; any
                            // other character makes parseLong throw.
                            time = ann.replace("-", "");
                            time = time.replace(":", "");
                            time = time.replace(" ", "");
                            // Prices are scaled by 100, so an open of 12.34 is stored as 1234.0;
                            // setLineData and MACDdata divide by 100 to show them.
                            ohlc.add(new OHLCEntity(m.getOpen_price() * 100.0, m.getHigh_price() * 100.0,
                                    m.getLow_price() * 100.0, m.getClose_price() * 100.0,
                                    Long.parseLong(time)));
                        }
                        // initValues must come first because it finds the views and creates
                        // mITouchedIndexListener, which both chart setups register. initMACDChart
                        // must come before initBottomViews, which copies the candle chart's window
                        // into mMacdChart.
                        initValues();
                        initBOLLMASlipCandleStickChart();
                        initMACDChart();
                        initBottomViews();
                        loadKLineData();

                    } else {
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }

                    break;
                // The server answered but with a non-zero errcode; its errmsg is shown as is.
                case 11:
                    Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    break;
                // Sent after an IOException or an empty body, so there is no response to read.
                case 12:
                    Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * onResume fetches only while this is true, and onCreateView sets it false.
     */
    private boolean fullInto = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated before any request starts, so view exists when a response reaches
        // the handler.
        view = inflater.inflate(R.layout.frag_full, container, false);
        fullInto = false;
        // Index 0 to 5 becomes type "1" to "6", so index 2 requests "3"; any other index sends no
        // request.
        if (KLineFullActivity.minutesIndex1 == 0) {
            initData("1");
        } else if (KLineFullActivity.minutesIndex1 == 1) {
            initData("2");
        } else if (KLineFullActivity.minutesIndex1 == 2) {
            initData("3");
        } else if (KLineFullActivity.minutesIndex1 == 3) {
            initData("4");
        } else if (KLineFullActivity.minutesIndex1 == 4) {
            initData("5");
        } else if (KLineFullActivity.minutesIndex1 == 5) {
            initData("6");
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("hidden---", hidden + "");
        if (hidden) {
            Log.e("onPause--line--hidden", "onPause--line---------hidden----");
        } else {
            if (KLineFullActivity.minutesIndex1 == 0) {
                initData("1");
            } else if (KLineFullActivity.minutesIndex1 == 1) {
                initData("2");
            } else if (KLineFullActivity.minutesIndex1 == 2) {
                initData("3");
            } else if (KLineFullActivity.minutesIndex1 == 3) {
                initData("4");
            } else if (KLineFullActivity.minutesIndex1 == 4) {
                initData("5");
            } else if (KLineFullActivity.minutesIndex1 == 5) {
                initData("6");
            }
            Log.e("onResume-line-hidden", "onResume--line---------hidden----");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume---seepk", fullInto + "---");
        if (fullInto) {
            if (VarietyInfoActivity.minutesIndex == 0) {
                initData("1");
            } else if (VarietyInfoActivity.minutesIndex == 1) {
                initData("2");
            } else if (VarietyInfoActivity.minutesIndex == 2) {
                initData("3");
            } else if (VarietyInfoActivity.minutesIndex == 3) {
                initData("4");
            } else if (VarietyInfoActivity.minutesIndex == 4) {
                initData("5");
            } else if (VarietyInfoActivity.minutesIndex == 5) {
                initData("6");
            }

        }
    }

    /**
     * MA5:
     * MA10:
     * MA20:
     */

    private SpannableStringBuilder MACDdata(int displayIndex) {
        // Unlike VALUE_FORMAT, this pattern has no integer digit, so 1234.5 prints as "1234.50"
        // and a value under 1 starts with the point.
        DecimalFormat df = new DecimalFormat(".00");
        SpannableStringBuilder strFloatCandleStick = new SpannableStringBuilder();
        List<LineEntity<DateValueEntity>> lineEntities = mCurrentData.getCandleStickLinesData();
        String v5 = String.valueOf(df.format((lineEntities.get(0).getLineData().get(displayIndex)).getValue() / 100.0F));
        String v10 = String.valueOf(df.format((lineEntities.get(1).getLineData().get(displayIndex)).getValue() / 100.0F));
        String v20 = String.valueOf(df.format((lineEntities.get(2).getLineData().get(displayIndex)).getValue() / 100.0F));
        if (displayIndex > 0) {
            if (displayIndex >= 4 && displayIndex < 9) {
                strFloatCandleStick.append("  ●");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(v5);
                // Range 0 to 3 covers the two leading spaces and the bullet, so only the MA5
                // bullet takes colour 0.
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[0])),
                        0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (displayIndex >= 9 && displayIndex < 19) {
                strFloatCandleStick.append("  ●");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(v5);
                strFloatCandleStick.append("        ●");
                strFloatCandleStick.append("MA10:");
                strFloatCandleStick.append(v10);
                // The plain text is searched to find where the MA10 bullet ended up after the
                // appends.
                String target = strFloatCandleStick.toString();
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[0])),
                        0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The span starts at the bullet of "●MA10" and is one character long, so only that
                // dot takes colour 1.
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[1])),
                        target.indexOf("●MA10"), target.indexOf("●MA10") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (displayIndex >= 19) {
                strFloatCandleStick.append("  ●");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(v5);
                strFloatCandleStick.append("        ●");
                strFloatCandleStick.append("MA10:");
                strFloatCandleStick.append(v10);
                strFloatCandleStick.append("        ●");
                strFloatCandleStick.append("MA20:");
                strFloatCandleStick.append(v20);
                String target = strFloatCandleStick.toString();
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[0])),
                        0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[1])),
                        target.indexOf("●MA10"), target.indexOf("●MA10") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The MA20 bullet is located the same way, from the text built for this branch.
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[2])),
                        target.indexOf("●MA20"), target.indexOf("●MA20") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                strFloatCandleStick.append("");
            }
        } else {
            strFloatCandleStick.append("");
        }
        return strFloatCandleStick;
    }


    /**
     * Writes the candle at displayIndex, with prices divided by 100 and its numeric timestamp,
     * into the LineChangeModel singleton; the key argument is not read.
     */
    private void setLineData(int displayIndex, String key) {//K线单线实现代码
        DecimalFormat df = new DecimalFormat(VALUE_FORMAT);
        OHLCEntity ohlcEntity = (ohlc.get(displayIndex));
        LineChangeModel.getInstance().setOpen(df.format(ohlcEntity.getOpen() / 100.0));
        LineChangeModel.getInstance().setClose(df.format(ohlcEntity.getClose() / 100.0));
        LineChangeModel.getInstance().setHigh(df.format(ohlcEntity.getHigh() / 100.0));
        LineChangeModel.getInstance().setLow(df.format(ohlcEntity.getLow() / 100.0));
        LineChangeModel.getInstance().setTime(String.valueOf(ohlcEntity.getDate()));
        double lastClose;
        // The first candle has no predecessor, so its own close serves as the last close and both
        // the change and the ratio come out 0.
        if (displayIndex >= 1) {//第一个数据不进入
            LineChangeModel.getInstance().setLastClose(df.format(ohlc.get(displayIndex - 1).getClose() / 100.0));
            lastClose = ohlc.get(displayIndex - 1).getClose();
        } else {
            LineChangeModel.getInstance().setLastClose(df.format(ohlc.get(displayIndex).getClose() / 100.0));
            lastClose = ohlc.get(displayIndex).getClose();
        }
        //涨跌
        double close = ohlc.get(displayIndex).getClose();
        // With a close of 1250 and a previous close of 1200, change is 50 in scaled units and
        // lines becomes "0.5". This value is not passed through df.
        double change = Utils.doubleSub(close, lastClose).doubleValue();
        String lines = String.valueOf(change / 100.0);
        LineChangeModel.getInstance().setLines(lines);
        //涨跌幅
        String amp = String.valueOf(Utils.doubleDiv(Utils.doubleSub(close, lastClose), lastClose, 4));
        LineChangeModel.getInstance().setAmp(amp);
    }

    /**
     * Each success runs it again, so the listener is replaced each time; the chart setups that
     * follow register the current one.
     */
    private void initValues() {
        WindowManager wm = getActivity().getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        mTvFloatCandleStick = (TextView) view.findViewById(R.id.tv_candlestick);
        mTvMACDFloat = (TextView) view.findViewById(R.id.tv_macd_float);
        mLinChartsContainer = (LinearLayout) view.findViewById(R.id.lin_charts_container);
        mBollmaslipcandlestickchart = (BOLLMASlipCandleStickChart) view.findViewById(R.id.bollmaslipcandlestickchart);
        mITouchedIndexListener = new ITouchedIndexListener() {

            @Override
            public void onSelectedIndexChanged(ITouchable touchable, int selectedIndex) {
                DecimalFormat df = new DecimalFormat(VALUE_FORMAT);
                mTvFloatCandleStick.setText(MACDdata(selectedIndex));
                if (touchable == mBollmaslipcandlestickchart) {
                    mTvFloatCandleStick.setText(MACDdata(selectedIndex));
                    setLineData(selectedIndex, Constants.LineShare3);
                } else if (touchable == mMacdChart) {

                    int SField = PreferencesUtils.getInt(getActivity(), "MACD_S");
                    int LField = PreferencesUtils.getInt(getActivity(), "MACD_L");
                    int MField = PreferencesUtils.getInt(getActivity(), "MACD_M");
                    SpannableStringBuilder strMACDFloat = new SpannableStringBuilder();
                    ListChartData<IStickEntity> macdData = mCurrentData.getMacdData();
                    if (macdData.size() > 0) {
                        mTvFloatCandleStick.setText(MACDdata(selectedIndex));
                        setLineData(selectedIndex, Constants.LineShare3);
                    }

                    strMACDFloat.toString();
                    // Touching the MACD chart clears the MACD title text, because the builder
                    // receives no appends.
                    mTvMACDFloat.setText(strMACDFloat);
                }
            }
        };

    }

    /**
     * Its only value is MACD; displayCursorListener switches on it to decide which bottom chart to
     * redraw.
     */
    ChartViewType mDisplayChart;
    LinearLayout mLinBottomChartContainer;
    ITouchedIndexListener mITouchedIndexListener;

    /**
     * The value range is fixed at minus to plus 300000, and the cursor and touch listeners are the
     * same objects given to the candle chart. That sharing is what keeps the two charts scrolling
     * together.
     */
    private void initMACDChart() {
        mMacdChart = (MACDChart) view.findViewById(R.id.macdchart);
        mMacdChart.setMaxValue(300 * 1000);
        mMacdChart.setMinValue(-300 * 1000);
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

        // Positive sticks use colour 0 and negative sticks colour 1, the same colours as the MACD
        // and DEA lines set above.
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

        mMacdChart.setTouchedIndexListener(mITouchedIndexListener);

        mMacdChart.setOnTouchListener(this);
    }

    /**
     * Not assigned in this class, so it stays null.
     */
    ThemeModeType mThemeMode;

    private void initBOLLMASlipCandleStickChart() {
        // While mThemeMode is null the comparison is false and both the chart and its container
        // get the black background.
        mBollmaslipcandlestickchart.setBackgroundResource(mThemeMode == ThemeModeType.THEME_DAY ?
                R.color.white_f9 : R.color.black);
        mLinChartsContainer.setBackgroundResource(mThemeMode == ThemeModeType.THEME_DAY ?
                R.color.white_f9 : R.color.black);
        mBollmaslipcandlestickchart.setAxisXColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setAxisYColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setLatitudeColor(Color.GRAY);
        mBollmaslipcandlestickchart.setLongitudeColor(Color.GRAY);
        mBollmaslipcandlestickchart.setBorderColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setLongitudeFontColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setLatitudeFontColor(Color.LTGRAY);

        mBollmaslipcandlestickchart.setCrossLinesColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setLatitudeNum(3);
        // 65 candles fill a page, and zooming stops at 30.
        mBollmaslipcandlestickchart.setDisplayNumber(65);//一页显示柱子根数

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

        mBollmaslipcandlestickchart.setTouchedIndexListener(mITouchedIndexListener);

        mBollmaslipcandlestickchart.setOnTouchListener(this);
    }

    /**
     * A finger move reports "Click_Minutes1" to the full-screen activity, and a lift clears it.
     * Returning false lets the chart still handle the event, so its cursor and crosshair keep
     * working.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                KLineFullActivity.instance.notClickLine();
                break;
            case MotionEvent.ACTION_MOVE:
                KLineFullActivity.instance.clickLine("Click_Minutes1");
                break;
        }
        return false;
    }

    /**
     * Gives the bottom container's first child the screen width; the loop body runs once. It then
     * aligns the MACD window with the candle chart's and hides the BOLL band.
     */
    private void initBottomViews() {
        mLinBottomChartContainer = (LinearLayout) view.findViewById(R.id.lin_mask);

        for (int i = 0; i < 1; i++) {
            View childView = mLinBottomChartContainer.getChildAt(0);
            childView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        mDisplayChart = ChartViewType.MACD;
        // Copies the candle chart's first index and count, so both charts start on the same
        // candles.
        mMacdChart.setDisplayFrom(mBollmaslipcandlestickchart.getDisplayFrom());
        mMacdChart.setDisplayNumber(mBollmaslipcandlestickchart.getDisplayNumber());
        mMacdChart.postInvalidate();

        mBollmaslipcandlestickchart.setDisplayBollBand(false);
        mBollmaslipcandlestickchart.postInvalidate();
    }

    public enum ChartViewType {
        MACD

    }

    public enum ThemeModeType {
        THEME_DAY
    }

    /**
     * Whichever chart scrolls or zooms, the other receives the same displayFrom and displayNumber
     * and is redrawn, so index i means the same candle in both.
     */
    final IDisplayCursorListener displayCursorListener = new IDisplayCursorListener() {
        @Override
        public void onCursorChanged(IDataCursor target, int displayFrom, int displayNumber) {
            if (target == mBollmaslipcandlestickchart) {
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
     * Must run after both chart setups, because it writes into both charts and into the legend
     * views. It sets mCurrentData, which MACDdata reads later on touch.
     */
    public void loadKLineData() {
        GroupChartData groupChartData = new GroupChartData(ohlc, getActivity());
        mCurrentData = groupChartData;
        mBollmaslipcandlestickchart.setStickData(groupChartData.getCandleStickData());
        mBollmaslipcandlestickchart.setLinesData(groupChartData.getCandleStickLinesData());
        mBollmaslipcandlestickchart.setBandData(groupChartData.getCandleBandData());
        DecimalFormat df = new DecimalFormat(VALUE_FORMAT);
        if (groupChartData.getOhlcData() != null && groupChartData.getOhlcData().size() > 0) {
            // Before any touch the legend shows the newest candle, so with 100 candles index 99 is
            // used and all three MA values appear.
            int selectedIndex = groupChartData.getOhlcData().size() - 1;
            mTvFloatCandleStick.setText(MACDdata(selectedIndex));
            // The MACD parameters come from preferences, so stored values 12, 26 and 9 give the
            // title "MACD(12,26,9)". Both branches below build that same text.
            int S = PreferencesUtils.getInt(getActivity(), "MACD_S");
            int L = PreferencesUtils.getInt(getActivity(), "MACD_L");
            int M = PreferencesUtils.getInt(getActivity(), "MACD_M");
            SpannableStringBuilder strMACDFloat = new SpannableStringBuilder();
            ListChartData<IStickEntity> macdData = groupChartData.getMacdData();
            if (macdData.size() > 0) {
                strMACDFloat.append("MACD(");
                strMACDFloat.append(String.valueOf(S));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(L));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(M));
                strMACDFloat.append(")");
            } else {
                strMACDFloat.append("MACD(");
                strMACDFloat.append(String.valueOf(S));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(L));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(M));
                strMACDFloat.append(")");
            }

            strMACDFloat.toString();
            mTvMACDFloat.setText(strMACDFloat);
        }
        // MACD sticks are set after the legend texts, and both charts are redrawn last so they
        // show the new data together.
        mMacdChart.setStickData(groupChartData.getMacdData());
        mBollmaslipcandlestickchart.postInvalidate();
        mMacdChart.postInvalidate();
    }

    /**
     * Nothing is requested when there is no network. The request runs on the thread pool, and its
     * result reaches the UI only through mHandler. An IOException is printed and sent as message 12,
     * so the charts keep their previous state and the user is told.
     */
    private void initData( final String type) {
        // Without a network no message is posted, so the charts and legend stay as they were and
        // no toast appears.
        if (NetworkUtil.isNetWork(getActivity())) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> params = new HashMap<>();
                    // The code is read from VarietyInfoActivity's static field when the task runs,
                    // not when initData is called.
                    params.put("code", VarietyInfoActivity.code);
                    params.put("type", type);
                    Call<ResultModel<List<KLineModel>>> mCall = HttpRequestUtil.KLine(params);
                    try {
                        Response<ResultModel<List<KLineModel>>> response = mCall.execute();
                        // An error status can come with no body, and that case is sent to the
                        // network-failure path as message 12.
                        if (response.body() == null) throw new IOException("HTTP " + response.code());
                        // errcode is a string, so only the exact text "0" counts as success; data
                        // is assigned before the message is sent, so the handler sees it.
                        if (response.body().getErrcode().equals("0")) {
                            data = response.body().getData();
                            // the response travels along so an empty result can still show its message
                            mHandler.obtainMessage(0, response).sendToTarget();
                        } else {
                            // Message 11 carries the response so the handler can show the server's
                            // errmsg.
                            Message msg = mHandler.obtainMessage();
                            msg.what = 11;
                            msg.obj = response;
                            msg.sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(12);
                    }
                }
            });
        }
    }
}
