/*
 * Loads candlestick data for the instrument in VarietyInfoActivity.code and draws it as a candle
 * chart with moving-average lines above a linked MACD chart. initData runs the request on a pool
 * thread, stores the list in data and posts message 0 to mHandler. On the main thread the handler
 * turns each KLineModel into an OHLCEntity and runs initValues, the two chart setups,
 * initBottomViews and loadKLineData, in that order. Touching either chart updates the floating
 * moving-average text and the shared LineChangeModel singleton, scrolling one chart moves the
 * other through displayCursorListener, and a quick double tap opens KLineFullActivity.
 */
package cn.zalvemex.fragment.market;

import android.annotation.SuppressLint;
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
 * Reloads whenever it is created or shown again, picking the request type from
 * VarietyInfoActivity.minutesIndex.
 */
public class FifteenFragment extends BaseFragment implements View.OnTouchListener {

    TextView mTvFloatCandleStick;
    LinearLayout mLinBottomChartContainer;
    LinearLayout mLinChartsContainer;
    /**
     * Candle chart that doubles as the source for touch selection and the visible window the MACD
     * chart follows.
     */
    BOLLMASlipCandleStickChart mBollmaslipcandlestickchart;
    ITouchedIndexListener mITouchedIndexListener;
    MACDChart mMacdChart;
    /**
     * Set to MACD in initBottomViews; displayCursorListener switches on it, so it must be set
     * before the candle chart scrolls.
     */
    ChartViewType mDisplayChart;
    TextView mTvMACDFloat;
    /**
     * Only compared against THEME_DAY; any other value, null included, selects the black
     * background.
     */
    ThemeModeType mThemeMode;
    /**
     * Result of the latest loadKLineData; MACDdata and the touch listener read its moving-average
     * lines and MACD data.
     */
    GroupChartData mCurrentData;
    /**
     * Filled in initValues from the default display and used by initBottomViews to size the child
     * of lin_mask.
     */
    public int screenWidth;
    private static final String VALUE_FORMAT = "#.00";
    private View view;
    /**
     * Written by the pool thread in initData and read by mHandler on the main thread after message
     * 0 arrives.
     */
    private List<KLineModel> data;
    /**
     * Candles with every price scaled by 100; setLineData and the label code divide by 100 to get
     * the original price back.
     */
    private List<OHLCEntity> ohlc = new ArrayList<OHLCEntity>();

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // The reply can arrive after the fragment is detached, when getActivity() would return
            // null and the views are gone.
            if (!isAdded()) return;
            // Only message 11 carries the response in obj; messages 0 and 12 are sent empty, so
            // response is null for them.
            Response<ResultModel<List<KLineModel>>> response = (Response<ResultModel<List<KLineModel>>>) msg.obj;
            switch (msg.what) {
                case 0:
                    if (null != data && data.size() > 0) {
                        // replace any candles from an earlier load
                        ohlc.clear();
                        for (int i = 0; i < data.size(); i++) {
                            KLineModel klineModel = data.get(i);
                            // Removing '-', ':' and spaces turns the timestamp into one run of
                            // digits for Long.parseLong; any other character left in it makes
                            // parseLong throw NumberFormatException.
                            String times = klineModel.getAnn_at();
                            String time1 = times.replace("-", "");
                            String time2 = time1.replace(":", "");
                            String time = time2.replace(" ", "");
                            // Prices are stored in hundredths, so an open of 12.34 becomes 1234.0.
                            ohlc.add(new OHLCEntity(klineModel.getOpen_price() * 100, klineModel.getHigh_price() * 100, klineModel.getLow_price() * 100, klineModel.getClose_price() * 100, Long.parseLong(time)));
                        }
                        // The order matters: initValues creates the touch listener the chart
                        // setups attach, initMACDChart assigns mMacdChart that initBottomViews
                        // uses, and loadKLineData needs every view in place.
                        initValues();
                        initBOLLMASlipCandleStickChart();
                        initMACDChart();
                        initBottomViews();
                        loadKLineData();
                    } else if (response != null) {
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT)
                                .show();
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


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_five, container, false);
        Log.e("onCreateView---seepk", "onCreateView---seepk");
        // onCreateView has already started a load, so clearing the flag keeps the onResume that
        // follows from sending a second request.
        firstInto = false;


        // minutesIndex 0 to 5 maps to request type "1" to "6"; any other index sends no request.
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
        return view;
    }

    /**
     * Starts true, but onCreateView clears it before onResume first runs.
     */
    private boolean firstInto = true;

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume---seepk", firstInto + "---");
        if (firstInto) {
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

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            Log.e("onPause--line--hidden", "onPause--line---------hidden----");
        } else {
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
            Log.e("onResume-line-hidden", "onResume--line---------hidden----");
        }
    }


    /**
     * Builds the colored MA5/MA10/MA20 label for one candle from the first three line series of
     * mCurrentData, divided by 100 and formatted with ".00". All three values are read before the
     * index checks, so each series needs a point at index. Indexes 0 to 3 give an empty label, 4
     * to 8 show MA5, 9 to 18 add MA10, and 19 or more show all three. For example, index 12 yields
     * "  ●MA5:x        ●MA10:y".
     */
    private SpannableStringBuilder MACDdata(int index) {
        DecimalFormat df = new DecimalFormat(".00");
        SpannableStringBuilder strFloatCandleStick = new SpannableStringBuilder();
        List<LineEntity<DateValueEntity>> list = mCurrentData.getCandleStickLinesData();
        String lineMa5 = String.valueOf(df.format(list.get(0).getLineData().get(index).getValue() / 100));
        String lineMa10 = String.valueOf(df.format(list.get(1).getLineData().get(index).getValue() / 100));
        String lineMa20 = String.valueOf(df.format(list.get(2).getLineData().get(index).getValue() / 100));

        if (index > 0) {
            if (index >= 4 && index < 9) {
                strFloatCandleStick.append("  ●");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(lineMa5);
                // The span 0 to 3 covers the two leading spaces and the first bullet, so only that
                // bullet shows the first line color.
                strFloatCandleStick.setSpan(new ForegroundColorSpan(
                                Color.parseColor(TAComputeUtils.LINE_COLORS[0])), 0, 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (index >= 9 && index < 19) {
                strFloatCandleStick.append("  ●");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(lineMa5);

                strFloatCandleStick.append("        ●");
                strFloatCandleStick.append("MA10:");
                strFloatCandleStick.append(lineMa10);
                String allMA10 = strFloatCandleStick.toString();

                strFloatCandleStick.setSpan(new ForegroundColorSpan(
                                Color.parseColor(TAComputeUtils.LINE_COLORS[0])), 0, 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // indexOf finds the bullet that starts "●MA10", and the one-character span colors
                // only that bullet.
                strFloatCandleStick.setSpan(new ForegroundColorSpan(
                                Color.parseColor(TAComputeUtils.LINE_COLORS[1])), allMA10.indexOf("●MA10"), allMA10.indexOf("●MA10") + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else if (index >= 19) {

                strFloatCandleStick.append("  ●");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(lineMa5);

                strFloatCandleStick.append("        ●");
                strFloatCandleStick.append("MA10:");
                strFloatCandleStick.append(lineMa10);


                strFloatCandleStick.append("        ●");
                strFloatCandleStick.append("MA20:");
                strFloatCandleStick.append(lineMa20);
                String allMA10 = strFloatCandleStick.toString();

                strFloatCandleStick.setSpan(new ForegroundColorSpan(
                                Color.parseColor(TAComputeUtils.LINE_COLORS[0])), 0, 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                strFloatCandleStick.setSpan(new ForegroundColorSpan(
                                Color.parseColor(TAComputeUtils.LINE_COLORS[1])), allMA10.indexOf("●MA10"), allMA10.indexOf("●MA10") + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                strFloatCandleStick.setSpan(new ForegroundColorSpan(
                                Color.parseColor(TAComputeUtils.LINE_COLORS[2])), allMA10.indexOf("●MA20"), allMA10.indexOf("●MA20") + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else {
                strFloatCandleStick.append("");
            }
        } else {
            strFloatCandleStick.append("");
        }

        return strFloatCandleStick;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // two presses within 500 ms open the full-screen chart
                count++;
                if (count == 1) {
                    firClick = System.currentTimeMillis();
                } else if (count == 2) {
                    secClick = System.currentTimeMillis();
                    if (secClick - firClick < 500) {
                        Intent intent = new Intent(getActivity(), KLineFullActivity.class);
                        // Passes the current minutesIndex along as a string so the full-screen
                        // chart can show the same interval.
                        intent.putExtra("tab_index", "1");
                        intent.putExtra("minutes_index", VarietyInfoActivity.minutesIndex + "");
                        startActivity(intent);
                    }
                    count = 0;
                    firClick = 0;
                    secClick = 0;
                }
                break;
            // Lifting the finger calls notClickLine on the host activity, and moving it calls
            // clickLine("Click_Minutes").
            case MotionEvent.ACTION_UP:
                VarietyInfoActivity.instance.notClickLine();
                break;
            case MotionEvent.ACTION_MOVE:
                VarietyInfoActivity.instance.clickLine("Click_Minutes");
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Double-tap state for onTouch: the number of presses so far and the times of the first and
     * second press.
     */
    private int count = 0;
    private long firClick = 0;
    private long secClick = 0;

    /**
     * Publishes the selected candle to LineChangeModel, dividing prices by 100 and formatting with
     * "#.00", which gives ".50" for 0.5. The previous candle's close is the reference, and candle
     * 0 is compared with itself, so its change is 0. For example, a previous close of 1000 and a
     * close of 1050 give lines "0.5" and, through Utils.doubleDiv with 4 as its third argument, an
     * amp ratio of 50/1000.
     */
    private void setLineData(int index, String CurrentType) {
        DecimalFormat df = new DecimalFormat("#.00");
        OHLCEntity ohlc1 = ohlc.get(index);
        LineChangeModel.getInstance().setOpen(df.format(ohlc1.getOpen() / 100));
        LineChangeModel.getInstance().setClose(df.format(ohlc1.getClose() / 100));
        LineChangeModel.getInstance().setHigh(df.format(ohlc1.getHigh() / 100));
        LineChangeModel.getInstance().setLow(df.format(ohlc1.getLow() / 100));
        // The time is the digits-only long built in handleMessage, not a formatted date.
        LineChangeModel.getInstance().setTime(ohlc1.getDate() + "");

        double LastClose = 0.0;
        if (index >= 1) {
            LineChangeModel.getInstance().setLastClose(df.format(ohlc.get(index - 1).getClose() / 100));
            LastClose = ohlc.get(index - 1).getClose();
        } else {
            LineChangeModel.getInstance().setLastClose(df.format(ohlc.get(index).getClose() / 100));
            LastClose = ohlc.get(index).getClose();
        }

        double Close = ohlc.get(index).getClose();
        String lines = String.valueOf(Utils.doubleSub(Close, LastClose) / 100);

        LineChangeModel.getInstance().setLines(lines);

        String amp = String.valueOf(Utils.doubleDiv(Utils.doubleSub(Close, LastClose), LastClose, 4));
        LineChangeModel.getInstance().setAmp(amp);
    }

    private void initValues() {
        WindowManager wm = this.getActivity().getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();

        mTvFloatCandleStick = (TextView) view.findViewById(R.id.tv_candlestick);
        mTvMACDFloat = (TextView) view.findViewById(R.id.tv_macd_float);
        mLinChartsContainer = (LinearLayout) view.findViewById(R.id.lin_charts_container);
        mBollmaslipcandlestickchart = (BOLLMASlipCandleStickChart) view.findViewById(R.id.bollmaslipcandlestickchart);

        // Both charts share this listener, so sender tells which chart reported the touched index.
        mITouchedIndexListener = new ITouchedIndexListener() {

            @Override
            public void onSelectedIndexChanged(ITouchable sender, int index) {
                DecimalFormat df = new DecimalFormat(VALUE_FORMAT);
                // The moving-average label is refreshed for either chart before the sender check.
                mTvFloatCandleStick.setText(MACDdata(index));
                if (sender == mBollmaslipcandlestickchart) {
                    mTvFloatCandleStick.setText(MACDdata(index));
                    setLineData(index, Constants.LineShare3);
                } else if (sender == mMacdChart) {
                    int macd_s = PreferencesUtils.getInt(getActivity(), "MACD_S");
                    int macd_l = PreferencesUtils.getInt(getActivity(), "MACD_L");
                    int macd_m = PreferencesUtils.getInt(getActivity(), "MACD_M");
                    SpannableStringBuilder strMACDFloat = new SpannableStringBuilder();
                    ListChartData<IStickEntity> macd = mCurrentData.getMacdData();
                    // With MACD data present the MACD float text is set to an empty builder; the
                    // "MACD(s,l,m)" caption from the stored preferences appears only when there is
                    // no MACD data.
                    if (macd.size() > 0) {
                        mTvFloatCandleStick.setText(MACDdata(index));
                        setLineData(index, Constants.LineShare3);
                    } else {
                        strMACDFloat.append("MACD(");
                        strMACDFloat.append(String.valueOf(macd_s));
                        strMACDFloat.append(",");
                        strMACDFloat.append(String.valueOf(macd_l));
                        strMACDFloat.append(",");
                        strMACDFloat.append(String.valueOf(macd_m));
                        strMACDFloat.append(")");
                    }
                    String a = strMACDFloat.toString();
                    mTvMACDFloat.setText(strMACDFloat);
                }
            }
        };
    }

    private void initMACDChart() {
        mMacdChart = (MACDChart) view.findViewById(R.id.macdchart);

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

        // Shares displayCursorListener with the candle chart, so scrolling or zooming either chart
        // keeps the two windows aligned.
        mMacdChart.setOnDisplayCursorListener(displayCursorListener);
        mMacdChart.setNoneDisplayValue(new float[]{Float.MAX_VALUE});

        mMacdChart.setTouchedIndexListener(mITouchedIndexListener);
        // This fragment handles the raw touches for double-tap and the host-activity callbacks, on
        // both charts alike.
        mMacdChart.setOnTouchListener(this);
    }

    private void initBOLLMASlipCandleStickChart() {

        // Picks white_f9 only for THEME_DAY and black otherwise, and applies it to both the chart
        // and its container.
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
        // initBottomViews copies this display number to the MACD chart so both start with the same
        // visible window.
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
        mBollmaslipcandlestickchart.setTouchedIndexListener(mITouchedIndexListener);
        // Depends on mITouchedIndexListener from initValues; calling this first would attach a
        // null listener.
        mBollmaslipcandlestickchart.setOnTouchListener(this);
    }


    private void initBottomViews() {

        // Sets the first child of lin_mask to the full screen width; the loop runs only for index
        // 0.
        mLinBottomChartContainer = (LinearLayout) view.findViewById(R.id.lin_mask);

        for (int i = 0; i < 1; i++) {
            View v = mLinBottomChartContainer.getChildAt(i);
            v.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        mDisplayChart = ChartViewType.MACD;
        // Aligns the MACD chart's first visible index and count with the candle chart before any
        // data is loaded.
        mMacdChart.setDisplayFrom(mBollmaslipcandlestickchart.getDisplayFrom());
        double value = 0.0;
        Log.e("TAG", mBollmaslipcandlestickchart.getDisplayNumber() + "  " + value + "   " + "=.=  -.-|||");
        mMacdChart.setDisplayNumber(mBollmaslipcandlestickchart.getDisplayNumber());
        mMacdChart.postInvalidate();
        // The Bollinger band is hidden, although loadKLineData still gives its band data to the
        // chart.
        mBollmaslipcandlestickchart.setDisplayBollBand(false);
        mBollmaslipcandlestickchart.postInvalidate();
    }

    /**
     * Initialized when the fragment is constructed, before onCreateView, so it is non-null when
     * the chart setups attach it. It keeps the two charts' windows in step in both directions: the
     * candle chart drives the MACD chart, and any other sender drives the candle chart.
     */
    final IDisplayCursorListener displayCursorListener = new IDisplayCursorListener() {
        @Override
        public void onCursorChanged(IDataCursor sender, int displayFrom, int displayNumber) {
            if (sender == mBollmaslipcandlestickchart) {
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
     * Needs initValues, both chart setups and initBottomViews to have run first, since it writes
     * to their views.
     */
    public void loadKLineData() {
        // ohlcv数据构建
        GroupChartData currentData = new GroupChartData(ohlc, getActivity());
        // Stored so later touches read the same moving averages and MACD values that the charts
        // display.
        mCurrentData = currentData;

        // ohlcv数据设置
        mBollmaslipcandlestickchart.setStickData(currentData.getCandleStickData()); // 显示基本数据

        mBollmaslipcandlestickchart.setLinesData(currentData.getCandleStickLinesData());

        mBollmaslipcandlestickchart.setBandData(currentData.getCandleBandData()); // 显示BAND数据

        DecimalFormat df = new DecimalFormat("#.00");
        if (currentData.getOhlcData() != null && currentData.getOhlcData().size() > 0) {
            SpannableStringBuilder strFloatCandleStick = new SpannableStringBuilder();
            int last_index = currentData.getOhlcData().size() - 1;
            // Shows the label for the newest candle, so the moving averages appear before the user
            // touches the chart.
            mTvFloatCandleStick.setText(MACDdata(last_index));

            int macd_s = PreferencesUtils.getInt(getActivity(), "MACD_S");
            int macd_l = PreferencesUtils.getInt(getActivity(), "MACD_L");
            int macd_m = PreferencesUtils.getInt(getActivity(), "MACD_M");

            SpannableStringBuilder strMACDFloat = new SpannableStringBuilder();
            ListChartData<IStickEntity> macd = currentData.getMacdData();
            if (macd.size() > 0) {

            }
            String a = strMACDFloat.toString();
        }

        // The MACD chart gets its sticks last, after the candle chart's data, and both are then
        // redrawn with postInvalidate.
        mMacdChart.setStickData(currentData.getMacdData());

        mBollmaslipcandlestickchart.postInvalidate();
        mMacdChart.postInvalidate();

    }

    /**
     * Names the lower chart in use; MACD is its only value and the only case displayCursorListener
     * handles.
     */
    public enum ChartViewType {
        MACD
    }

    /**
     * Compared with mThemeMode to choose between the light and the black chart background.
     */
    public enum ThemeModeType {
        THEME_DAY
    }

    /**
     * Runs the request on ThreadUtil.threadPool and hands the result to mHandler for the UI work.
     * With no network nothing is sent. On an IOException the trace is printed, the screen keeps its
     * old data and message 12 tells the user.
     */
    private void initData(final String type) {
        if (NetworkUtil.isNetWork(getActivity())) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> params = new HashMap<>();
                    // The instrument code is read from a static field on VarietyInfoActivity when
                    // the task runs, not when it is queued.
                    params.put("code", VarietyInfoActivity.code);
                    params.put("type", type);

                    try {
                        // execute() runs the request synchronously on the pool thread, so the main
                        // thread is never blocked.
                        Response<ResultModel<List<KLineModel>>> response = HttpRequestUtil.KLine(params).execute();
                        // A missing body is turned into an IOException, so it follows the same
                        // network-error path as a failed request.
                        if (response.body() == null) throw new IOException("HTTP " + response.code());
                        // An errcode of "0" means success; any other code is shown to the user
                        // through message 11.
                        if (response.body().getErrcode().equals("0")) { //请求数据成功
                            data = response.body().getData();
                            mHandler.sendEmptyMessage(0);
                        } else {
                            Message message = mHandler.obtainMessage();
                            message.what = 11;
                            // The response goes along in obj so handleMessage can show the
                            // server's errmsg.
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
}
