/*
 * Shows a candlestick chart with a MACD chart beneath it for the code in VarietyInfoActivity.code,
 * requested with type "9". onCreateView finds the views, starts the request, and configures both
 * charts. The request runs on a thread pool and passes its result to mHandler on the main thread.
 * There each KLineModel becomes an OHLCEntity priced in hundredths, and loadKLineData fills both
 * charts. The charts share one cursor listener, so scrolling or zooming either one moves the
 * other, and one touched-index listener that refreshes the moving-average caption and the
 * LineChangeModel singleton.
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

public class FullMonthFragment extends BaseFragment implements View.OnTouchListener{
    /**
     * The worker thread in initData writes this list, and the handler reads it on the main thread
     * after message 0 arrives; it is null until the first successful response.
     */
    private List<KLineModel> data;
    /**
     * Candles built from data, with every price multiplied by 100 and the date held as a long. The
     * list is cleared and refilled on each load, and setLineData and GroupChartData read it by
     * stick index.
     */
    private List<OHLCEntity> ohlc = new ArrayList<OHLCEntity>();
    ThemeModeType mThemeMode;
    private View view;



    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * handleMessage and all chart updates run on that thread even though the request runs
     * elsewhere.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // A reply that arrives after the fragment has been detached is dropped, because
            // getActivity() could be null and the views are no longer shown.
            if (!isAdded()) return;
            Response<ResultModel<List<KLineModel>>> response = (Response<ResultModel<List<KLineModel>>>) msg.obj;
            switch (msg.what) {
                case 0:
                    // Message 0 means the server answered with errcode "0". An empty or null list
                    // still ends here and shows the server's errmsg instead of drawing anything.
                    if (data != null && data.size() > 0) {
                        ohlc.clear();
                        for (int i = 0; i < data.size(); i++) {
                            KLineModel kLineModel = data.get(i);
                            String time = kLineModel.getAnn_at();
                            // Dashes, colons and spaces are stripped so the timestamp parses as
                            // one number; for example "12-34 5:6" becomes 123456. Any other
                            // character left in the string makes Long.parseLong throw.
                            time = time.replace("-","");
                            time = time.replace(":","");
                            time = time.replace(" ","");

                            // Prices are scaled by 100 here, and every display path divides by 100
                            // again. For example, an open of 10.5 is stored as 1050.
                            ohlc.add(new OHLCEntity(
                                    kLineModel.getOpen_price() *100,
                                    kLineModel.getHigh_price() *100,
                                    kLineModel.getLow_price() *100,
                                    kLineModel.getClose_price() *100,
                                    Long.parseLong(time)));
                        }
                        // This runs only after ohlc is fully rebuilt, because loadKLineData builds
                        // the chart data from the whole list.
                        loadKLineData();
                    } else {
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Message 11 carries a response whose errcode is not "0". Message 12 means the
                // request threw or returned no body.
                case 11:
                    Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // ACTION_UP and ACTION_MOVE are forwarded to the static KLineFullActivity.instance, so
        // that activity must exist while this fragment receives touches.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                KLineFullActivity.instance.notClickLine();
                break;
            case MotionEvent.ACTION_MOVE:
                KLineFullActivity.instance.clickLine("");
                break;
        }
        // Returning false leaves the event unconsumed, so the chart's own touch handling
        // (selection, scrolling) still runs.
        return false;
    }

    /**
     * mThemeMode is compared only with THEME_DAY. While it is null, the comparison fails and the
     * dark branch is chosen.
     */
    public enum ThemeModeType {
        THEME_DAY,
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_full, container, false);
        // The order matters. initValues finds the views and creates mITouchedIndexListener, which
        // both chart setups pass to their charts. initMACDChart must run before initBottomViews,
        // which copies the candle chart's display window into mMacdChart. initData's reply is
        // handled only after this method returns, so the charts are configured before any data
        // reaches them.
        initValues();
        initData();
        initBOLLMASlipCandleStickChart();
        initMACDChart();
        initBottomViews();
        return view;
    }


    //构建指定位置的均线浮动文本
    private SpannableStringBuilder MACDdata(int index) {
        // The pattern ".00" prints no digit before the point, so 0.5 shows as ".50". Values are
        // divided by 100 to undo the scaling done in the handler.
        DecimalFormat df = new DecimalFormat(".00");
        SpannableStringBuilder strFloatCandleStick = new SpannableStringBuilder();
        List<LineEntity<DateValueEntity>> lines = mCurrentData
                .getCandleStickLinesData();
        String ma5 = String.valueOf(df.format(lines.get(0).getLineData().get(index)
                .getValue() / 100f));
        String ma10 = String.valueOf(df.format(lines.get(1).getLineData().get(index)
                .getValue() / 100f));
        String ma20 = String.valueOf(df.format(lines.get(2).getLineData().get(index)
                .getValue() / 100f));
        if (index > 0) {
          // An n-period average has its first value at index n-1. So indexes 4–8 show MA5 only,
          // 9–18 add MA10, 19 and above add MA20, and 0–3 give an empty caption.
          if (index >= 4 && index < 9) {
                strFloatCandleStick.append("  " + "●");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(ma5);
                // Characters 0–3 are the two leading spaces and the dot, so only the dot of the
                // MA5 entry takes the first line colour.
                strFloatCandleStick.setSpan(new ForegroundColorSpan(
                        Color.parseColor(TAComputeUtils.LINE_COLORS[0])), 0, 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else if (index >= 9 && index < 19) {
                strFloatCandleStick.append("  " + "●");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(ma5);

                strFloatCandleStick.append("        " + "●");
                strFloatCandleStick.append("MA10:");
                strFloatCandleStick.append(ma10);

                String stt = strFloatCandleStick.toString();
                strFloatCandleStick.setSpan(new ForegroundColorSpan(
                        Color.parseColor(TAComputeUtils.LINE_COLORS[0])), 0, 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // indexOf("●MA10") finds the dot that starts the MA10 entry, and the one-character
                // span colours just that dot with the second line colour.
                strFloatCandleStick.setSpan(new ForegroundColorSpan(
                        Color.parseColor(TAComputeUtils.LINE_COLORS[1])), stt
                                .indexOf("●MA10"), stt.indexOf("●MA10") + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (index >= 19) {
                strFloatCandleStick.append("  " + "●");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(ma5);

                strFloatCandleStick.append("        " + "●");
                strFloatCandleStick.append("MA10:");
                strFloatCandleStick.append(ma10);

                strFloatCandleStick.append("        " + "●");
                strFloatCandleStick.append("MA20:");
                strFloatCandleStick.append(ma20);

                String stt = strFloatCandleStick.toString();
                strFloatCandleStick.setSpan(new ForegroundColorSpan(
                        Color.parseColor(TAComputeUtils.LINE_COLORS[0])), 0, 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                strFloatCandleStick.setSpan(new ForegroundColorSpan(
                        Color.parseColor(TAComputeUtils.LINE_COLORS[1])), stt
                                .indexOf("●MA10"), stt.indexOf("●MA10") + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                strFloatCandleStick.setSpan(new ForegroundColorSpan(
                        Color.parseColor(TAComputeUtils.LINE_COLORS[2])), stt
                                .indexOf("●MA20"), stt.indexOf("●MA20") + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else {
                strFloatCandleStick.append("");
            }
        } else {
            strFloatCandleStick.append("");
        }
        return strFloatCandleStick;

    }

    /**
     * Copies the stick at index into the shared LineChangeModel singleton as two-decimal strings,
     * dividing by 100 to undo the stored scaling. The lineShare argument is not read.
     */
    private void setLineData(int index,String lineShare) {
        DecimalFormat df = new DecimalFormat("#.00");
        OHLCEntity ohlcvEntity = ohlc.get(index);
        LineChangeModel.getInstance().setOpen(df.format(ohlcvEntity.getOpen() / 100.0));
        LineChangeModel.getInstance().setClose(df.format(ohlcvEntity.getClose() / 100.0));
        LineChangeModel.getInstance().setHigh(df.format(ohlcvEntity.getHigh() / 100.0));
        LineChangeModel.getInstance().setLow(df.format(ohlcvEntity.getLow() / 100.0));
        LineChangeModel.getInstance().setTime(String.valueOf(ohlcvEntity.getDate()));
        double lastClosePrice = 0;
        // The first stick has no predecessor, so its own close is used as the previous close,
        // which makes both the change and the ratio zero.
        if (index >= 1) {
            LineChangeModel.getInstance().setLastClose(df.format(ohlc.get(index - 1).getClose() / 100.0));
            lastClosePrice = ohlc.get(index - 1).getClose();
        } else {
            LineChangeModel.getInstance().setLastClose(df.format(ohlc.get(index).getClose() / 100.0));
            lastClosePrice = ohlc.get(index).getClose();
        }
        double currentPrice = ohlc.get(index).getClose();
        // The change is computed in hundredths and then divided by 100. For example, a previous
        // close of 1000 and a current close of 1050 give 0.5.
        String lines = String.valueOf(Utils.doubleSub(currentPrice, lastClosePrice).doubleValue() / 100.0);
        LineChangeModel.getInstance().setLines(lines);
        // The ratio uses the scaled values directly, since the scaling cancels out. With the same
        // example, 50 / 1000 is 0.05, with 4 passed to doubleDiv as the scale. A previous close of
        // 0 reaches the division unchanged.
        String amp = String.valueOf(Utils.doubleDiv(Utils.doubleSub(currentPrice, lastClosePrice), lastClosePrice, 4));
        LineChangeModel.getInstance().setAmp(amp);
    }

    public int screenWidth;
    TextView mTvFloatCandleStick;
    TextView mTvMACDFloat;
    LinearLayout mLinChartsContainer;
    BOLLMASlipCandleStickChart mBollmaslipcandlestickchart;
    ITouchedIndexListener mITouchedIndexListener;

    private void initValues() {
        WindowManager wm = getActivity().getWindowManager();
        // Display.getWidth is in pixels. initBottomViews uses this value to size the child of the
        // mask container.
        screenWidth = wm.getDefaultDisplay().getWidth();
        mTvFloatCandleStick = (TextView) view.findViewById(R.id.tv_candlestick);
        mTvMACDFloat = (TextView) view.findViewById(R.id.tv_macd_float);
        mLinChartsContainer = (LinearLayout) view.findViewById(R.id.lin_charts_container);
        mBollmaslipcandlestickchart = (BOLLMASlipCandleStickChart) view.findViewById(R.id.bollmaslipcandlestickchart);
        // This listener is shared by both charts; iTouchable tells which chart was touched. The
        // caption is set first for either chart, and the branches then refresh the
        // LineChangeModel.
        mITouchedIndexListener = new ITouchedIndexListener() {
            @Override
            public void onSelectedIndexChanged(ITouchable iTouchable, int index) {
                DecimalFormat df = new DecimalFormat("#.00");
                mTvFloatCandleStick.setText(MACDdata(index));
                if (iTouchable == mBollmaslipcandlestickchart) {
                    mTvFloatCandleStick.setText(MACDdata(index));
                    setLineData(index, Constants.LineShare2);
                } else if (iTouchable == mMacdChart) {
                    int s = PreferencesUtils
                            .getInt(getActivity(), "MACD_S");
                    int l = PreferencesUtils.getInt(getActivity(),
                            "MACD_L");
                    int m = PreferencesUtils.getInt(getActivity(),
                            "MACD_M");

                    SpannableStringBuilder strMACDFloat = new SpannableStringBuilder();
                    ListChartData<IStickEntity> lineData1 = mCurrentData
                            .getMacdData();

                    if (lineData1.size() > 0) {
                        mTvFloatCandleStick.setText(MACDdata(index));
                        setLineData(index, Constants.LineShare2);
                    }
                    String tt = strMACDFloat.toString();
                    mTvMACDFloat.setText(strMACDFloat);
                }
            }
        };
    }



    GroupChartData mCurrentData;
    MACDChart mMacdChart;

    private void initMACDChart() {
        mMacdChart = (MACDChart) view.findViewById(R.id.macdchart);
        // The MACD chart gets a fixed value range instead of one taken from the data. The stick
        // values come from GroupChartData, which is built from the prices scaled by 100.
        mMacdChart.setMaxValue(300000.0);
        mMacdChart.setMinValue(-300000.0);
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

        // Rising sticks use the first line colour and falling sticks the second, matching the MA5
        // and MA10 dot colours in the caption.
        mMacdChart.setPositiveStickFillColor(Color
                .parseColor(TAComputeUtils.LINE_COLORS[0]));
        mMacdChart.setPositiveStickStrokeColor(Color
                .parseColor(TAComputeUtils.LINE_COLORS[0]));
        mMacdChart.setNegativeStickFillColor(Color
                .parseColor(TAComputeUtils.LINE_COLORS[1]));
        mMacdChart.setNegativeStickStrokeColor(Color
                .parseColor(TAComputeUtils.LINE_COLORS[1]));

        mMacdChart.setDataQuadrantPaddingTop(5);
        mMacdChart.setDataQuadrantPaddingBottom(5);
        mMacdChart.setDataQuadrantPaddingLeft(5);
        mMacdChart.setDataQuadrantPaddingRight(5);
        mMacdChart.setAxisXPosition(GridChart.AXIS_X_POSITION_BOTTOM);
        mMacdChart.setAxisYPosition(GridChart.AXIS_Y_POSITION_RIGHT);

        // The same cursor listener is registered on both charts, so a scroll or zoom on the MACD
        // chart is copied back to the candlestick chart.
        mMacdChart.setOnDisplayCursorListener(displayCursorListener);
        mMacdChart.setNoneDisplayValue(new float[] { Float.MAX_VALUE });
        mMacdChart.setTouchedIndexListener(mITouchedIndexListener);
        mMacdChart.setOnTouchListener(this);
    }

    LinearLayout mLinBottomChartContainer;

    private void initBottomViews() {
        mLinBottomChartContainer = (LinearLayout) view.findViewById(R.id.lin_mask);
        // The loop body runs once and touches only the first child, setting its width to the full
        // screen width in pixels.
        for (int i = 0; i < 1; i++) {
            View v = mLinBottomChartContainer.getChildAt(0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            v.setLayoutParams(params);
        }
        mDisplayChart = ChartViewType.MACD;
        // This copies the window (65 sticks, set in initBOLLMASlipCandleStickChart) so both charts
        // start aligned before any cursor event has fired.
        mMacdChart.setDisplayFrom(mBollmaslipcandlestickchart.getDisplayFrom());
        mMacdChart.setDisplayNumber(mBollmaslipcandlestickchart
                .getDisplayNumber());
        mMacdChart.postInvalidate();
        mBollmaslipcandlestickchart.setDisplayBollBand(false);// 设置不显示Boll
        mBollmaslipcandlestickchart.postInvalidate();
    }


    public enum ChartViewType {
        MACD
    }

    ChartViewType mDisplayChart;
    /**
     * The listener keeps both charts showing the same stick range: it pushes the start and count
     * from whichever chart moved onto the other one and redraws it.
     */
    final IDisplayCursorListener displayCursorListener = new IDisplayCursorListener() {
        @Override
        public void onCursorChanged(IDataCursor dataCursor, int displayFrom,
                                    int displayNumber) {

            if (dataCursor == mBollmaslipcandlestickchart) {
                mMacdChart.setDisplayFrom(displayFrom);
                mMacdChart.setDisplayNumber(displayNumber);
                // mDisplayChart is set to MACD in initBottomViews. A cursor event arriving before
                // that would make the switch throw on null.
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

    private void initBOLLMASlipCandleStickChart() {
        // With mThemeMode unset, the chart and its container both get the black background.
        mBollmaslipcandlestickchart
                .setBackgroundResource(mThemeMode == ThemeModeType.THEME_DAY ? R.color.white_f9
                        : R.color.black);
        mLinChartsContainer
                .setBackgroundResource(mThemeMode == ThemeModeType.THEME_DAY ? R.color.white_f9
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
        // The chart shows 65 sticks at first and can be zoomed in no further than 30.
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
        mBollmaslipcandlestickchart
                .setAxisXPosition(GridChart.AXIS_X_POSITION_BOTTOM);
        mBollmaslipcandlestickchart
                .setAxisYPosition(GridChart.AXIS_Y_POSITION_RIGHT);

        mBollmaslipcandlestickchart
                .setOnDisplayCursorListener(displayCursorListener);
        mBollmaslipcandlestickchart
                .setNoneDisplayValue(new float[] { Float.MAX_VALUE });
        mBollmaslipcandlestickchart.setTouchedIndexListener(mITouchedIndexListener);
        mBollmaslipcandlestickchart.setOnTouchListener(this);
    }



    public void loadKLineData() {
        // GroupChartData derives all chart series from ohlc: the candles, the three average lines,
        // the band and the MACD sticks. mCurrentData is replaced before anything else so that
        // MACDdata and the touch listener read the new series.
        GroupChartData currentData = new GroupChartData(ohlc,getActivity());
        // 切换当前k线数据
        mCurrentData = currentData;
        // 刷新主图数据
        mBollmaslipcandlestickchart.setStickData(currentData.getCandleStickData());
        mBollmaslipcandlestickchart.setLinesData(currentData.getCandleStickLinesData());
        mBollmaslipcandlestickchart.setBandData(currentData.getCandleBandData());

        // 刷新主图浮动区文本
        DecimalFormat df = new DecimalFormat(VALUE_FORMAT);
        if (currentData.getOhlcData() != null
                && currentData.getOhlcData().size() > 0) {
            // Until the user touches a chart, the caption shows the latest stick, which is the
            // last index.
            int index = currentData.getOhlcData().size() - 1;
            mTvFloatCandleStick.setText(MACDdata(index));
            // The MACD periods are read from preferences and shown only in the caption. Both
            // branches below build the same "MACD(s,l,m)" text.
            int s = PreferencesUtils.getInt(getActivity(), "MACD_S");
            int l = PreferencesUtils.getInt(getActivity(), "MACD_L");
            int m = PreferencesUtils.getInt(getActivity(), "MACD_M");

            SpannableStringBuilder strMACDFloat = new SpannableStringBuilder();
            ListChartData<IStickEntity> lineData1 = currentData.getMacdData();
            if (lineData1.size() > 0) {
                strMACDFloat.append("MACD(");
                strMACDFloat.append(String.valueOf(s));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(l));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(m));
                strMACDFloat.append(")");
            } else {
                strMACDFloat.append("MACD(");
                strMACDFloat.append(String.valueOf(s));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(l));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(m));
                strMACDFloat.append(")");
            }
            String tt = strMACDFloat.toString();
            mTvMACDFloat.setText(strMACDFloat);
        }
        // 刷新副图数据
        mMacdChart.setStickData(currentData.getMacdData());
        // 刷新图表
        mBollmaslipcandlestickchart.postInvalidate();
        mMacdChart.postInvalidate();
    }

    private static final String VALUE_FORMAT = "#.00";

    /**
     * With no network nothing is requested and no message is sent, so the charts stay empty with
     * no toast. A failed request sends message 12, which tells the user.
     */
    private void initData() {
        // Only the network check and the call to execute happen on the calling thread; the request
        // itself runs on ThreadUtil.threadPool.
        if (NetworkUtil.isNetWork(getActivity())) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("code", VarietyInfoActivity.code);
                    // The "code" parameter comes from static state in VarietyInfoActivity, so that
                    // activity must have set it before this fragment loads.
                    map.put("type","9");
                    try {
                        Response<ResultModel<List<KLineModel>>> response = HttpRequestUtil.KLine(map).execute();
                        // A response without a body is turned into an IOException, so it takes the
                        // same message-12 path as a network failure.
                        if (response.body() == null) throw new IOException("HTTP " + response.code());
                        if (response.body().getErrcode().equals("0")) {
                            // data is assigned before the message is sent, so the handler sees the
                            // new list when it processes message 0.
                            data = response.body().getData();
                            // 携带响应，数据为空时需要显示错误信息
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
                        // A failed request is logged and sent as message 12.
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(12);
                    }
                }
            });
        }
    }
}
