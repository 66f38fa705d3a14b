/*
 * Shows a candlestick chart with moving-average lines and a MACD chart beneath it for the
 * instrument code held in VarietyInfoActivity.code. initData fetches bars of type "8" on a pool
 * thread and posts the outcome to mHandler, which runs on the fragment's looper. On success the
 * handler turns the bars into OHLCEntity values with prices scaled by 100, then runs the init
 * methods in a fixed order and calls loadKLineData to fill both charts. A shared cursor listener
 * keeps the two charts' visible windows aligned. Touches update legend text and the
 * LineChangeModel singleton, and a double tap opens the full-screen chart.
 */
package cn.zalvemex.fragment.market;

import android.content.Intent;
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

/**
 * Registered as the touch listener on both charts, so onTouch sees every touch on either chart
 * alongside the charts' own handling.
 */
public class FiveFragment extends BaseFragment  implements View.OnTouchListener{

    /**
     * Two fixed decimals with an optional integer part, so 0.5 formats as ".50" and 12.3 as
     * "12.30".
     */
    private static final String VALUE_FORMAT = "#.00";
    /**
     * Filled in initValues from the default display width and used by initBottomViews as the width
     * of the bottom container's first child.
     */
    public int screenWidth ;

    TextView mTvFloatCandleStick;//悬浮框
    TextView mTvMACDFloat;//MACD

    LinearLayout mLinChartsContainer;

    LinearLayout mLinBottomChartContainer;//底部布局容器
    /**
     * Set to MACD by initBottomViews; the cursor listener switches on it to choose which bottom
     * chart to redraw.
     */
    ChartViewType mDisplayChart;//底部显示图
    BOLLMASlipCandleStickChart mBollmaslipcandlestickchart;//主图K线

    MACDChart mMacdChart;//MACD
    /**
     * Compared with THEME_DAY to choose white_f9 or black as the background of the main chart and
     * its container.
     */
    ThemeModeType mThemeMode;//主题
    /**
     * Rebuilt by each loadKLineData call and read by MACDdata and the touched-index listener, so
     * those must not run before the first load.
     */
    GroupChartData mCurrentData;//集合对象

    /**
     * Created in initValues and handed to both charts, so initValues must run before either chart
     * is initialised.
     */
    ITouchedIndexListener mITouchedIndexListener;
    private View view;

    public enum ChartViewType {
        MACD
    }

    public enum ThemeModeType {
        THEME_DAY
    }

    /**
     * ohlc outlives the view, so every response handled by this fragment instance replaces its
     * bars.
     */
    private List<OHLCEntity> ohlc = new ArrayList<>();
    /**
     * Double-tap state for onTouch: count of ACTION_DOWN events seen since the last reset, and the
     * times of the first and second of them.
     */
    private int count = 0;
    private long firClick = 0, secClick = 0;
    /**
     * Written on the pool thread in initData before message 0 is sent, and read on the handler
     * thread only after that message arrives.
     */
    private List<KLineModel> data;

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment, and all chart work below runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The request can finish after the fragment has been detached, when getActivity would
            // no longer return the host and the views could not be used.
            if (!isAdded()) return;
            // msg.obj is the Retrofit response attached in initData for codes 0 and 11; 12 has
            // none.
            Response<ResultModel<List<KLineModel>>> response = (Response<ResultModel<List<KLineModel>>>) msg.obj;
            switch (msg.what) {
                case 0:
                    // An empty or null bar list still arrives as code 0, so the server's errmsg
                    // from the attached response is shown instead.
                    if (data != null && data.size() > 0) {
                        ohlc.clear();
                        for (int i = 0; i < data.size(); i++) {
                            KLineModel model = data.get(i);
                            String time = model.getAnn_at();
                            // Removing '-', ':' and spaces turns a date-time string into one run
                            // of digits for Long.parseLong; any other character left in it makes
                            // parseLong throw NumberFormatException.
                            time = time.replace("-", "");
                            time = time.replace(":", "");
                            time = time.replace(" ", "");
                            // Prices are multiplied by 100 here, and every display path (MACDdata,
                            // setLineData) divides by 100 again.
                            ohlc.add(new OHLCEntity(model.getOpen_price() * 100.0, model.getHigh_price() * 100.0, model.getLow_price() * 100.0, model.getClose_price() * 100.0, Long.parseLong(time)));
                        }
                        // Order matters: initValues finds the views and builds the index listener,
                        // the chart inits register that listener, initBottomViews needs
                        // mMacdChart, and loadKLineData fills the configured charts.
                        initValues();
                        initBOLLMASlipCandleStickChart();
                        initMACDChart();
                        initBottomViews();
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
     * Mirrors scrolling and zooming between the charts: a change on the candlestick chart is
     * copied into the MACD chart, and a change from any other cursor is copied back into the
     * candlestick chart, so both show the same bar range.
     */
    final IDisplayCursorListener displayCursorListener = new IDisplayCursorListener() {

        @Override
        public void onCursorChanged(IDataCursor cursor,
                                    int displayFrom, int displayNumber) {

            if (cursor == mBollmaslipcandlestickchart) {
                mMacdChart.setDisplayFrom(displayFrom);
                mMacdChart
                        .setDisplayNumber(displayNumber);

                switch (mDisplayChart) {
                    case MACD:
                        mMacdChart.postInvalidate();
                        break;
                }
            } else {
                mBollmaslipcandlestickchart.setDisplayFrom(displayFrom);
                mBollmaslipcandlestickchart
                        .setDisplayNumber(displayNumber);
                mBollmaslipcandlestickchart.postInvalidate();
            }
        }
    };

    /**
     * Two ACTION_DOWN events less than 500 ms apart open KLineFullActivity with tab_index "3". The
     * counter resets on every second tap, even a slow one: taps at 0 and 700 ms open nothing, and
     * the next tap starts a new pair. Returning false leaves the event for the chart's own touch
     * handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                count++;
                if (1 == count) {
                    firClick = System.currentTimeMillis();
                } else if (2 == count) {
                    secClick = System.currentTimeMillis();
                    // 双击打开全屏K线
                    if (secClick - firClick < 500) {
                        Intent intent = new Intent(getActivity(), KLineFullActivity.class);
                        intent.putExtra("tab_index", "3");
                        startActivity(intent);
                    }
                    count = 0;
                    firClick = 0;
                    secClick = 0;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // While a finger moves on a chart the host activity is put into its line-touch
                // state, and ACTION_UP below takes it out again; both go through the static
                // VarietyInfoActivity.instance.
                VarietyInfoActivity.instance.clickLine("");
                break;

            case MotionEvent.ACTION_UP:
                VarietyInfoActivity.instance.notClickLine();
                break;
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept in a field because the init methods find their child views
        // through it later, when the handler receives data.
        view = inflater.inflate(R.layout.fragment_five, container, false);
        initData();
        return view;
    }

    /**
     * 蜡烛图,移动平均线组,浮框数据
     */
    private SpannableStringBuilder MACDdata(int index) {
        DecimalFormat decimalFormat = new DecimalFormat(".00");//构造方法的字符格式这里如果小数不足2位,会以0补足
        SpannableStringBuilder strFloatCandleStick = new SpannableStringBuilder();


        List<LineEntity<DateValueEntity>> list = mCurrentData.getCandleStickLinesData();

        String ma5 = String.valueOf(decimalFormat.format(list.get(0).getLineData().get(index).getValue() / 100));//ma5线
        String ma10 = String.valueOf(decimalFormat.format(list.get(1).getLineData().get(index).getValue() / 100));//ma10线
        String ma20 = String.valueOf(decimalFormat.format(list.get(2).getLineData().get(index).getValue() / 100));//ma20线

        if (index > 0) {
            if (index >= 4 && index < 9) {
                strFloatCandleStick.append("  ●");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(ma5);
                // The span covers characters 0 to 3 of "  ●", so only the dot takes the MA5
                // colour.
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[0])),
                        0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (index >= 9 && index < 19) {
                strFloatCandleStick.append("  ●");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(ma5);
                strFloatCandleStick.append("        ●");
                strFloatCandleStick.append("MA10:");
                strFloatCandleStick.append(ma10);
                String strMACDFloatcopy = strFloatCandleStick.toString();
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[0])),
                        0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // indexOf on the plain-text copy finds the ●MA10 dot, and the one-character span
                // colours just that dot.
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[1])),
                        strMACDFloatcopy.indexOf("●MA10"), strMACDFloatcopy.indexOf("●MA10") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            } else if (index >= 19) {
                strFloatCandleStick.append("  ●");
                strFloatCandleStick.append("MA5:");
                strFloatCandleStick.append(ma5);
                strFloatCandleStick.append("        ●");
                strFloatCandleStick.append("MA10:");
                strFloatCandleStick.append(ma10);
                strFloatCandleStick.append("        ●");
                strFloatCandleStick.append("MA20:");
                strFloatCandleStick.append(ma20);
                String strMACDFloatcopy = strFloatCandleStick.toString();
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[0])),
                        0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[1])),
                        strMACDFloatcopy.indexOf("●MA10"), strMACDFloatcopy.indexOf("●MA10") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                strFloatCandleStick.setSpan(new ForegroundColorSpan(Color.parseColor(TAComputeUtils.LINE_COLORS[2])),
                        strMACDFloatcopy.indexOf("●MA20"), strMACDFloatcopy.indexOf("●MA20") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                strFloatCandleStick.append("");
            }
        } else {
            strFloatCandleStick.append("");
        }

        return strFloatCandleStick;
    }

    /**
     * 价格走势图,浮动框
     */
    private void setLineData(int index, String lineType) {
        DecimalFormat df = new DecimalFormat(VALUE_FORMAT);
        OHLCEntity ohlcData = ohlc.get(index);

        LineChangeModel.getInstance().setOpen(df.format(ohlcData.getOpen() / 100));
        LineChangeModel.getInstance().setClose(df.format(ohlcData.getClose() / 100));
        LineChangeModel.getInstance().setHigh(df.format(ohlcData.getHigh() / 100));
        LineChangeModel.getInstance().setLow(df.format(ohlcData.getLow() / 100));
        LineChangeModel.getInstance().setTime(String.valueOf(ohlcData.getDate()));

        Double last_close;
        // The previous bar's close is the reference. Bar 0 has no previous bar, so its own close
        // is used and both its change and its amplitude come out as zero.
        if (index >= 1) {
            LineChangeModel.getInstance().setLastClose(df.format(ohlc.get(index - 1).getClose() / 100));
            last_close = ohlc.get(index - 1).getClose();
        } else {
            LineChangeModel.getInstance().setLastClose(df.format(ohlc.get(index).getClose() / 100));
            last_close = ohlc.get(index).getClose();
        }
        Double now_close = ohlc.get(index).getClose();

        // The change is divided by 100 to undo the scaling. The amplitude is a ratio, so the scale
        // cancels: now 1050 and last 1000 give lines "0.5" and an amp of 0.05, passed with a scale
        // argument of 4.
        String lines = String.valueOf(Utils.doubleSub(now_close, last_close).doubleValue() / 100);
        LineChangeModel.getInstance().setLines(lines);
        String amp = String.valueOf(Utils.doubleDiv(Utils.doubleSub(now_close, last_close), last_close, 4));
        LineChangeModel.getInstance().setAmp(amp);

    }

    /**
     * 初始化参数
     */
    private void initValues() {
        WindowManager wm = getActivity().getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();

        mTvFloatCandleStick = (TextView) view.findViewById(R.id.tv_candlestick);
        mTvMACDFloat = (TextView) view.findViewById(R.id.tv_macd_float);
        mLinChartsContainer = (LinearLayout) view.findViewById(R.id.lin_charts_container);//趋势图容器
        mBollmaslipcandlestickchart = (BOLLMASlipCandleStickChart) view.findViewById(R.id.bollmaslipcandlestickchart);

        mITouchedIndexListener = new ITouchedIndexListener() {

            @Override
            public void onSelectedIndexChanged(ITouchable touchable, int index) {
                // The legend is refreshed for any chart that reports a touched index.
                mTvFloatCandleStick.setText(MACDdata(index));//浮框赋值
                if (touchable == mBollmaslipcandlestickchart) {//主视图移动
                    mTvFloatCandleStick.setText(MACDdata(index));//浮框赋值
                    setLineData(index, Constants.LineShare8);
                } else if (touchable == mMacdChart) {
                    PreferencesUtils.getInt(getActivity(), "MACD_S");
                    PreferencesUtils.getInt(getActivity(), "MACD_L");
                    PreferencesUtils.getInt(getActivity(), "MACD_M");

                    SpannableStringBuilder strMACDFloat = new SpannableStringBuilder();

                    //macd数据
                    ListChartData<IStickEntity> macdData = mCurrentData.getMacdData();

                    if (macdData.size() > 0) {
                        mTvFloatCandleStick.setText(MACDdata(index));//浮框赋值
                        setLineData(index, Constants.LineShare8);
                    }

                    mTvMACDFloat.setText(strMACDFloat);
                }
            }

        };

    }


    /**
     * 初始化MACD图
     */
    private void initMACDChart() {
        mMacdChart = (MACDChart) view.findViewById(R.id.macdchart);

        // 设置坐标轴颜色
        mMacdChart.setAxisXColor(Color.LTGRAY);
        mMacdChart.setAxisYColor(Color.LTGRAY);
        // 设置经纬线颜色
        mMacdChart.setLatitudeColor(Color.GRAY);
        mMacdChart.setLongitudeColor(Color.GRAY);
        // 设置边框颜色
        mMacdChart.setBorderColor(Color.LTGRAY);
        // 设置文字颜色
        mMacdChart.setLongitudeFontColor(Color.BLACK);
        mMacdChart.setLatitudeFontColor(Color.LTGRAY);
        mMacdChart.setMacdDisplayType(MACDChart.MACD_DISPLAY_TYPE_STICK);

        mMacdChart.setMacdLineColor(Color.parseColor(TAComputeUtils.LINE_COLORS[0]));
        mMacdChart.setDeaLineColor(Color.parseColor(TAComputeUtils.LINE_COLORS[1]));
        mMacdChart.setDiffLineColor(Color.parseColor(TAComputeUtils.LINE_COLORS[2]));

        // 设置正值柱颜色
        mMacdChart.setPositiveStickFillColor(Color.parseColor(TAComputeUtils.LINE_COLORS[0]));
        mMacdChart.setPositiveStickStrokeColor(Color.parseColor(TAComputeUtils.LINE_COLORS[0]));

        // 设置负值柱颜色
        mMacdChart.setNegativeStickFillColor(Color.parseColor(TAComputeUtils.LINE_COLORS[1]));
        mMacdChart.setNegativeStickStrokeColor(Color.parseColor(TAComputeUtils.LINE_COLORS[1]));

        // 设置数据四象限的paddingTop
        mMacdChart.setDataQuadrantPaddingTop(5);
        // 设置数据四象限的paddingBottom
        mMacdChart.setDataQuadrantPaddingBottom(5);
        // 设置数据四象限的paddingLeft
        mMacdChart.setDataQuadrantPaddingLeft(5);
        // 设置数据四象限的paddingRight
        mMacdChart.setDataQuadrantPaddingRight(5);

        mMacdChart.setAxisXPosition(GridChart.AXIS_X_POSITION_BOTTOM);
        mMacdChart.setAxisYPosition(GridChart.AXIS_Y_POSITION_RIGHT);
        mMacdChart.setOnDisplayCursorListener(displayCursorListener);
        mMacdChart.setNoneDisplayValue(new float[]{Float.MAX_VALUE});

        mMacdChart.setTouchedIndexListener(mITouchedIndexListener);
        mMacdChart.setOnTouchListener(this);
    }

    /**
     * 初始化主图
     */
    private void initBOLLMASlipCandleStickChart() {
        // 设置背景
        mBollmaslipcandlestickchart
                .setBackgroundResource(mThemeMode == ThemeModeType.THEME_DAY ? R.color.white_f9 : R.color.black);
        mLinChartsContainer
                .setBackgroundResource(mThemeMode == ThemeModeType.THEME_DAY ? R.color.white_f9 : R.color.black);
        // 设置坐标轴颜色
        mBollmaslipcandlestickchart.setAxisXColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setAxisYColor(Color.LTGRAY);
        // 设置经纬线颜色
        mBollmaslipcandlestickchart.setLatitudeColor(Color.GRAY);
        mBollmaslipcandlestickchart.setLongitudeColor(Color.GRAY);
        // 设置边框颜色
        mBollmaslipcandlestickchart.setBorderColor(Color.LTGRAY);
        // 设置文字颜色
        mBollmaslipcandlestickchart.setLongitudeFontColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setLatitudeFontColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setCrossLinesColor(Color.LTGRAY);
        mBollmaslipcandlestickchart.setLatitudeNum(3);
        // 设置显示K线数量
        mBollmaslipcandlestickchart.setDisplayNumber(65);
        mBollmaslipcandlestickchart.setMinDisplayNumber(30);
        // 设置K线间的间隔
        mBollmaslipcandlestickchart.setStickSpacing(5);
        mBollmaslipcandlestickchart.setDisplayLongitudeTitle(true);
        mBollmaslipcandlestickchart.setDisplayLatitudeTitle(true);
        mBollmaslipcandlestickchart.setDisplayLatitude(true);
        mBollmaslipcandlestickchart.setDisplayLongitude(true);
        // 设置数据四象限的paddingTop
        mBollmaslipcandlestickchart.setDataQuadrantPaddingTop(5);
        // 设置数据四象限的paddingBottom
        mBollmaslipcandlestickchart.setDataQuadrantPaddingBottom(5);
        // 设置数据四象限的paddingLeft
        mBollmaslipcandlestickchart.setDataQuadrantPaddingLeft(5);
        // 设置数据四象限的paddingRight
        mBollmaslipcandlestickchart.setDataQuadrantPaddingRight(5);
        mBollmaslipcandlestickchart.setAxisXPosition(GridChart.AXIS_X_POSITION_BOTTOM);
        mBollmaslipcandlestickchart.setAxisYPosition(GridChart.AXIS_Y_POSITION_RIGHT);
        mBollmaslipcandlestickchart.setOnDisplayCursorListener(displayCursorListener);
        mBollmaslipcandlestickchart.setNoneDisplayValue(new float[]{Float.MAX_VALUE});
        mBollmaslipcandlestickchart.setTouchedIndexListener(mITouchedIndexListener);
        mBollmaslipcandlestickchart.setOnTouchListener(this);
    }

    /**
     * 底部view容器
     */
    private void initBottomViews() {
        mLinBottomChartContainer = (LinearLayout) view.findViewById(R.id.lin_mask);
        for (int i = 0; i < (1); i++) {
            // This local view is the container's child and hides the fragment's root view field
            // inside the loop.
            View view = mLinBottomChartContainer.getChildAt(0);
            @SuppressWarnings("deprecation")
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    screenWidth, LinearLayout.LayoutParams.MATCH_PARENT
            );

            view.setLayoutParams(params);
        }
        mDisplayChart = ChartViewType.MACD;
        mMacdChart.setDisplayFrom(mBollmaslipcandlestickchart
                .getDisplayFrom());
        mMacdChart.setDisplayNumber(mBollmaslipcandlestickchart
                .getDisplayNumber());
        mMacdChart.postInvalidate();
        mBollmaslipcandlestickchart.setDisplayBollBand(false);
        mBollmaslipcandlestickchart.postInvalidate();
    }

    /**
     * 加载数据
     */
    public void loadKLineData() {
        // 更新RenderData
        GroupChartData currentChartData = new GroupChartData(ohlc, getActivity());
        mCurrentData = currentChartData;

        mBollmaslipcandlestickchart.setStickData(currentChartData
                .getCandleStickData());
        mBollmaslipcandlestickchart.setLinesData(currentChartData
                .getCandleStickLinesData());
        mBollmaslipcandlestickchart.setBandData(
                currentChartData.getCandleBandData());

        DecimalFormat decimalFormat = new DecimalFormat(VALUE_FORMAT);

        if (currentChartData.getOhlcData() != null && currentChartData.getOhlcData().size() > 0) {
            int index = currentChartData.getOhlcData().size() - 1;
            mTvFloatCandleStick.setText(MACDdata(index));
            int macdS = PreferencesUtils.getInt(getActivity(), "MACD_S");
            int macdL = PreferencesUtils.getInt(getActivity(), "MACD_L");
            int macdM = PreferencesUtils.getInt(getActivity(), "MACD_M");

            SpannableStringBuilder strMACDFloat = new SpannableStringBuilder();
            //macd数据
            ListChartData<IStickEntity> macdData = currentChartData.getMacdData();
            if (macdData.size() > 0) {
                strMACDFloat.append("MACD(");
                strMACDFloat.append(String.valueOf(macdS));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(macdL));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(macdM));
                strMACDFloat.append(")");
            } else {
                strMACDFloat.append("MACD(");
                strMACDFloat.append(String.valueOf(macdS));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(macdL));
                strMACDFloat.append(",");
                strMACDFloat.append(String.valueOf(macdM));
                strMACDFloat.append(")");
            }
            String strMACDFloatcopy = strMACDFloat.toString();
            mTvMACDFloat.setText(strMACDFloat);
        }
        // The MACD sticks are set after the labels, and both charts are then invalidated so they
        // redraw with the new data.
        mMacdChart.setStickData(currentChartData.getMacdData());
        mBollmaslipcandlestickchart.postInvalidate();
        mMacdChart.postInvalidate();
    }


    /**
     * 获取数据
     */
    private void initData() {
        if (NetworkUtil.isNetWork(getActivity())) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<>();
                    map.put("code", VarietyInfoActivity.code);
                    map.put("type","8");

                    try {
                        Response<ResultModel<List<KLineModel>>> response = HttpRequestUtil.KLine(map).execute();
                        // A response without a body is turned into an IOException so it takes the
                        // same code 12 network-error path as a failed connection.
                        if (response.body() == null) throw new IOException("HTTP " + response.code());
                        if (response.body().getErrcode().equals("0")) {
                            data = response.body().getData();
                            // 附带响应,数据为空时用于提示错误信息
                            Message msg = mHandler.obtainMessage();
                            msg.what = 0;
                            msg.obj = response;
                            msg.sendToTarget();
                        } else {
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
