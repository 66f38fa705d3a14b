/*
 * Fetches candlestick records of type "7" for the code held in VarietyInfoActivity on a pool
 * thread, then hands the response to a main-thread Handler. The Handler turns each record into an
 * OHLCEntity whose prices are multiplied by 100 and whose date becomes a number, then calls
 * loadKLineData to feed the candlestick chart and the MACD chart. The two charts share one cursor
 * listener, which copies the visible window from whichever chart moved to the other so they scroll
 * and zoom together. They also share one touched-index listener, which rewrites the floating
 * moving-average label and pushes the touched bar's prices into the LineChangeModel singleton.
 * onCreateView must inflate the layout first and call initValues before the chart setup, because
 * later steps use the views and listener it creates.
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
 * Acts as the touch listener of both charts so that KLineFullActivity learns when a finger drags
 * across a chart or lifts from it.
 */
public class FullDayFragment extends BaseFragment implements View.OnTouchListener {


    /**
     * Two decimals and no forced integer digit, so a value below 1 such as 0.5 formats as ".50".
     */
    private final static String VALUE_FORMAT = "#.00";
    BOLLMASlipCandleStickChart mBollmaslipcandlestickchart;
    LinearLayout mLinChartsContainer;
    MACDChart mMacdChart;
    /**
     * Set to MACD in initBottomViews and read by the cursor listener's switch to decide which
     * lower chart to redraw.
     */
    ChartViewType mDisplayChart;
    GroupChartData mCurrentData;
    /**
     * The chart background is white_f9 only when this equals THEME_DAY; any other value, null
     * included, gives black.
     */
    ThemeModeType mThemeMode;
    //悬浮层数据

    TextView mTvFloatCandleStick;
    TextView mTvMACDFloat;

    LinearLayout mLinBottomChartContainer;

    ITouchedIndexListener mITouchedIndexListener;

    /**
     * Display width in pixels, used in initBottomViews to size the first child of lin_mask.
     */
    public int screenWidth;
    /**
     * Bars in loading order, with prices stored ×100; cleared and refilled on every successful
     * response and read by setLineData and loadKLineData by index.
     */
    private List<OHLCEntity> ohlc = new ArrayList<>();
    private View view;
    /**
     * Assigned on the pool thread before message 0 is sent, then read by the Handler on the main
     * thread.
     */
    private List<KLineModel> data;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MOVE reports a drag and ACTION_UP its end; other actions are ignored.
        // KLineFullActivity.instance must be set, or these calls throw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                KLineFullActivity.instance.clickLine("");
                break;
            case MotionEvent.ACTION_UP:
                KLineFullActivity.instance.notClickLine();
                break;
        }
        // Returning false leaves the event unconsumed, so the chart's own touch handling (cursor,
        // cross lines, sliding) still runs.
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initValues, the chart setup and initBottomViews all look up
        // their child views from it.
        view = inflater.inflate(R.layout.frag_full, container, false);
        initValues();
        initData();
        // initValues must run before this because it finds this chart and creates
        // mITouchedIndexListener, which this method registers.
        initBOLLMASlipCandleStickChart();
        initMACDChart();

        // Runs last because it reads the display window of the candlestick chart and writes it
        // into the MACD chart, so both need setting up first.
        initBottomViews();
        return view;
    }

    /**
     * 蜡烛数据悬浮
     */

    private SpannableStringBuilder MACDdata(int currentArraysIndex) {
        DecimalFormat df = new DecimalFormat(".00");
        SpannableStringBuilder strFloatCandleStick = new SpannableStringBuilder();
        List<LineEntity<DateValueEntity>> lineMas = mCurrentData.getCandleStickLinesData();

        // All three values are read before the index is checked, so each of the first three line
        // series needs an entry at currentArraysIndex even when the label will be empty; otherwise
        // get throws.
        String ma5 = String.valueOf(df.format(lineMas.get(0).getLineData().get(currentArraysIndex).getValue() / 100));
        String ma10 = String.valueOf(df.format(lineMas.get(1).getLineData().get(currentArraysIndex).getValue() / 100));
        String ma20 = String.valueOf(df.format(lineMas.get(2).getLineData().get(currentArraysIndex).getValue() / 100));
        if (currentArraysIndex > 0) {
            if (currentArraysIndex >= 4 && currentArraysIndex < 9) {
                strFloatCandleStick.append("  ●");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(ma5);
                // The span 0..3 covers the two leading spaces and the first bullet, so only the
                // MA5 bullet takes the first line color.
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[0])),
                        0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (currentArraysIndex >= 9 && currentArraysIndex < 19) {

                strFloatCandleStick.append("  ●");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(ma5);
                strFloatCandleStick.append("        ●");
                strFloatCandleStick.append("MA10:");
                strFloatCandleStick.append(ma10);
                // Plain copy used only to find where each bullet sits, so that just that one
                // character is colored.
                String str = strFloatCandleStick.toString();

                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[0])),
                        0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Colors the single bullet character before MA10 with the second line color; the
                // label text itself keeps the TextView's color.
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[1])),
                        str.indexOf("●MA10"), str.indexOf("●MA10") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (currentArraysIndex >= 19) {

                strFloatCandleStick.append("  ●");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(ma5);
                strFloatCandleStick.append("        ●");
                strFloatCandleStick.append("MA10:");
                strFloatCandleStick.append(ma10);
                strFloatCandleStick.append("        ●");
                strFloatCandleStick.append("MA20:");
                strFloatCandleStick.append(ma20);
                String str = strFloatCandleStick.toString();
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[0])),
                        0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[1])),
                        str.indexOf("●MA10"), str.indexOf("●MA10") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[2])),
                        str.indexOf("●MA20"), str.indexOf("●MA20") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                strFloatCandleStick.append("");
            }
        } else {
            strFloatCandleStick.append("");
        }
        return strFloatCandleStick;
    }

    /**
     * 设置折线数据
     * index
     */
    private void setLineData(int index, String id) {
        DecimalFormat df = new DecimalFormat(VALUE_FORMAT);
        OHLCEntity ohlcvData = ohlc.get(index);
        LineChangeModel.getInstance().setOpen(df.format(ohlcvData.getOpen() / 100));
        LineChangeModel.getInstance().setClose(df.format(ohlcvData.getClose() / 100));
        LineChangeModel.getInstance().setHigh(df.format(ohlcvData.getHigh() / 100));
        LineChangeModel.getInstance().setLow(df.format(ohlcvData.getLow() / 100));
        LineChangeModel.getInstance().setTime(String.valueOf(ohlcvData.getDate()));

        double lastClose, close;
        // Bar 0 has no predecessor, so its own close serves as last close, which makes both change
        // and amp zero.
        if (index >= 1) {
            LineChangeModel.getInstance().setLastClose(df.format(ohlc.get(index - 1).getClose() / 100));
            lastClose = ohlc.get(index - 1).getClose();
        } else {
            LineChangeModel.getInstance().setLastClose(df.format(ohlc.get(index).getClose() / 100));
            lastClose = ohlc.get(index).getClose();
        }
        close = ohlc.get(index).getClose();
        // The change is in display units, while amp is a plain ratio in which the scaling cancels.
        // With stored closes 1050 and 1000, lines is "0.5" and amp is 50 / 1000 = 0.05.
        String lines = String.valueOf(Utils.doubleSub(close, lastClose) / 100);
        LineChangeModel.getInstance().setLines(lines);
        String amp = String.valueOf(Utils.doubleDiv(Utils.doubleSub(close, lastClose), lastClose, 4));
        LineChangeModel.getInstance().setAmp(amp);

    }

    /**
     * Reads the screen width, finds the float labels, the chart container and the candlestick
     * chart, and builds the touched-index listener that both charts share.
     */
    private void initValues() {
        WindowManager wm = getActivity().getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        mTvFloatCandleStick = view.findViewById(R.id.tv_candlestick);
        mTvMACDFloat = view.findViewById(R.id.tv_macd_float);
        mLinChartsContainer = view.findViewById(R.id.lin_charts_container);
        mBollmaslipcandlestickchart = view.findViewById(R.id.bollmaslipcandlestickchart);
        mITouchedIndexListener = new ITouchedIndexListener() {
            @Override
            public void onSelectedIndexChanged(ITouchable touchable, int selectIndex) {
                DecimalFormat df = new DecimalFormat(VALUE_FORMAT);

                mTvFloatCandleStick.setText(MACDdata(selectIndex));
                if (touchable == mBollmaslipcandlestickchart) {
                    mTvFloatCandleStick.setText(MACDdata(selectIndex));
                    setLineData(selectIndex, Constants.LineShare7);
                } else if (touchable == mMacdChart) {
                    int macd_s = PreferencesUtils.getInt(getActivity(), "MACD_S");
                    int macd_l = PreferencesUtils.getInt(getActivity(), "MACD_L");
                    int macd_m = PreferencesUtils.getInt(getActivity(), "MACD_M");
                    SpannableStringBuilder strMACDFloat = new SpannableStringBuilder();
                    ListChartData<IStickEntity> macdData = mCurrentData.getMacdData();
                    if (macdData.size() > 0) {
                        mTvFloatCandleStick.setText(MACDdata(selectIndex));
                        setLineData(selectIndex, Constants.LineShare7);

                    }
                    String tem = strMACDFloat.toString();
                    mTvMACDFloat.setText(strMACDFloat);
                }
            }
        };
    }


    /**
     * Finds the MACD chart, sets a value range of -300000 to 300000, and picks colors. Positive
     * sticks reuse the MACD line color and negative sticks reuse the DEA line color.
     */
    private void initMACDChart() {
        mMacdChart = view.findViewById(R.id.macdchart);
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

        // displayCursorListener is a field initializer, so it already exists when this runs; it
        // keeps this chart's window in step with the candlestick chart.
        mMacdChart.setOnDisplayCursorListener(displayCursorListener);
        float[] noneDisplayValues = {Float.MAX_VALUE};
        mMacdChart.setNoneDisplayValue(noneDisplayValues);
        // Registering the same listener as the candlestick chart lets a touch on either chart
        // drive the float labels.
        mMacdChart.setTouchedIndexListener(mITouchedIndexListener);
        // Routes raw touches to this fragment's onTouch for the activity callbacks.
        mMacdChart.setOnTouchListener(this);
    }


    /**
     * Styles the candlestick chart and registers the shared listeners. The chart shows 65 bars at
     * first and allows zooming in down to 30, with 3 latitude lines and 5 px spacing between
     * sticks.
     */
    private void initBOLLMASlipCandleStickChart() {
        /** 背景色 **/
        mBollmaslipcandlestickchart.setBackgroundResource(mThemeMode == ThemeModeType.THEME_DAY ? R.color.white_f9 : R.color.black);
        mLinChartsContainer.setBackgroundResource(mThemeMode == ThemeModeType.THEME_DAY ? R.color.white_f9 : R.color.black);
        mBollmaslipcandlestickchart.setAxisXColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setAxisYColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setLatitudeColor(Color.GRAY);
        mBollmaslipcandlestickchart.setLongitudeColor(Color.GRAY);
        mBollmaslipcandlestickchart.setBorderColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setLongitudeFontColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setLatitudeFontColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setCrossLinesColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setLatitudeNum(3);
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
        float[] noneDisplayValues = {Float.MAX_VALUE};
        mBollmaslipcandlestickchart.setNoneDisplayValue(noneDisplayValues);
        mBollmaslipcandlestickchart.setTouchedIndexListener(mITouchedIndexListener);
        mBollmaslipcandlestickchart.setOnTouchListener(this);
    }


    /**
     * Widens the first child of lin_mask to the screen width and full parent height; the loop body
     * runs once. It then copies the candlestick chart's window into the MACD chart so both start
     * aligned.
     */
    private void initBottomViews() {
        mLinBottomChartContainer = this.view.findViewById(R.id.lin_mask);
        for (int i = 0; i < 1; i++) {
            View view = mLinBottomChartContainer.getChildAt(0);
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParam);
        }
        mDisplayChart = ChartViewType.MACD;
        mMacdChart.setDisplayFrom(mBollmaslipcandlestickchart.getDisplayFrom());
        mMacdChart.setDisplayNumber(mBollmaslipcandlestickchart.getDisplayNumber());
        mMacdChart.postInvalidate();
        // Turns off the Bollinger band drawing, even though loadKLineData still hands band data to
        // the chart.
        mBollmaslipcandlestickchart.setDisplayBollBand(false);
        mBollmaslipcandlestickchart.postInvalidate();
    }


    /**
     * The single constant is the only case the cursor listener's switch redraws.
     */
    public enum ChartViewType {
        MACD,
    }

    /**
     * 主题模式
     */
    public enum ThemeModeType {
        THEME_DAY,
    }

    /**
     * The chart that moved reports its new window (first visible index and count), and the other
     * chart copies it. postInvalidate schedules a redraw rather than drawing at once.
     */
    final IDisplayCursorListener displayCursorListener = new IDisplayCursorListener() {
        @Override
        public void onCursorChanged(IDataCursor currentChart,
                                    int displayFrom, int displayNumber) {
            if (currentChart == mBollmaslipcandlestickchart) {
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
     * Wraps the current ohlc list in a new GroupChartData, keeps it as mCurrentData for the touch
     * listener, and hands its stick, line, band and MACD series to the charts. Views are touched
     * here, so it must run on the main thread after onCreateView; the Handler calls it after each
     * rebuild of ohlc.
     */
    public void loadKLineData() {
        GroupChartData cd = new GroupChartData(ohlc, getActivity());
        mCurrentData = cd;
        mBollmaslipcandlestickchart.setStickData(cd.getCandleStickData());
        mBollmaslipcandlestickchart.setLinesData(cd.getCandleStickLinesData());
        mBollmaslipcandlestickchart.setBandData(cd.getCandleBandData());

        DecimalFormat df = new DecimalFormat(VALUE_FORMAT);
        /*按当前数据源的最后一条数据来显示
         */
        if (cd.getOhlcData() != null
                && cd.getOhlcData().size() > 0) {
            // Labels start on the newest bar, the last index in the list.
            int arraysIndex = cd.getOhlcData().size() - 1;
            mTvFloatCandleStick.setText(MACDdata(arraysIndex));

            // The three MACD periods come from preferences. With stored values 12, 26 and 9, the
            // label reads "MACD(12,26,9)"; both branches below build the same text.
            int macd_s = PreferencesUtils.getInt(getActivity(), "MACD_S");
            int macd_l = PreferencesUtils.getInt(getActivity(), "MACD_L");
            int macd_m = PreferencesUtils.getInt(getActivity(), "MACD_M");
            SpannableStringBuilder strMACDFloat = new SpannableStringBuilder();
            ListChartData<IStickEntity> macdData = cd.getMacdData();
            if (macdData.size() > 0) {
                strMACDFloat.append("MACD(");
                strMACDFloat.append(String.valueOf(macd_s));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(macd_l));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(macd_m));
                strMACDFloat.append(")");

            } else {
                strMACDFloat.append("MACD(");
                strMACDFloat.append(String.valueOf(macd_s));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(macd_l));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(macd_m));
                strMACDFloat.append(")");
            }
            String strMACD = strMACDFloat.toString();
            mTvMACDFloat.setText(strMACDFloat);
        }
        // The MACD series is set even when ohlc is empty, and both charts then redraw with the new
        // data.
        mMacdChart.setStickData(cd.getMacdData());
        mBollmaslipcandlestickchart.postInvalidate();
        mMacdChart.postInvalidate();

    }


    /**
     * Created when the fragment is constructed, so it handles messages on that thread's looper.
     * What 0 means a successful list, 11 a server error code, and 12 a network or HTTP failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Results that arrive after the fragment has left its activity are dropped, because
            // the code below needs getActivity() for Toasts and chart data.
            if (!isAdded()) return;
            // For message 12, obj is null, so response is null; only cases 0 and 11 dereference
            // it.
            Response<ResultModel<List<KLineModel>>> response = (Response<ResultModel<List<KLineModel>>>) msg.obj;
            switch (msg.what) {
                //列表
                case 0:
                    if (data != null && data.size() > 0) {
                        ohlc.clear();
                        for (int i = 0; i < data.size(); i++) {
                            KLineModel model = data.get(i);
                            String date = model.getAnn_at();
                            // Stripping "-", ":" and spaces turns the date-time text into a digit
                            // string for Long.parseLong. Any other character makes parseLong throw
                            // NumberFormatException, which nothing here catches.
                            String time = date.replace("-", "");
                            String times = time.replace(":", "");
                            String temp = times.replace(" ", "");
                            // Prices are stored ×100, so 10.5 becomes 1050.0; the labels divide by
                            // 100 to show them again.
                            OHLCEntity ohlcEntity = new OHLCEntity(model.getOpen_price() * 100, model.getHigh_price() * 100, model.getLow_price() * 100, model.getClose_price() * 100, Long.parseLong(temp));
                            // ohlc was cleared above, so it holds this response's points only.
                            ohlc.add(ohlcEntity);
                        }
                        loadKLineData();
                    } else {
                        // Reached when errcode was "0" but the list is null or empty: the server's
                        // message is shown and the charts keep their previous data.
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 11:
                    Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 数据
     */
    private void initData() {
        // Without a network, nothing is requested, no message is sent and the charts stay empty.
        if (NetworkUtil.isNetWork(getActivity())) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<String, String>();
                    // The variety code is read from a static field of VarietyInfoActivity when the
                    // task runs, not when it is queued.
                    map.put("code", VarietyInfoActivity.code);
                    map.put("type", "7");
                    try {
                        // execute() is a blocking Retrofit call, which is why it runs on the
                        // thread pool rather than the main thread.
                        Response<ResultModel<List<KLineModel>>> response = HttpRequestUtil.KLine(map).execute();
                        if (response.body() == null) throw new IOException("HTTP " + response.code());
                        // Only errcode "0" counts as success; any other value sends message 11,
                        // which shows errmsg.
                        if (response.body().getErrcode().equals("0")) {
                            data = response.body().getData();
                            // the response travels along so an empty list can still show its message
                            Message message = mHandler.obtainMessage();
                            message.what = 0;
                            message.obj = response;
                            message.sendToTarget();
                        } else {
                            Message message = mHandler.obtainMessage();
                            message.what = 11;
                            message.obj = response;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        // An I/O failure or HTTP error sends message 12, which tells the user.
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(12);
                    }
                }
            });

        }


    }
}
