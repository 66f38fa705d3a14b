/*
 * Turns a list of candles into all the chart data in the constructor. The close prices are copied
 * into an array once, and every indicator is computed from that array through TAComputeUtils. Each
 * value at index i is paired with the date of candle i. The MACD periods are read from
 * preferences, and each default is written back when the setting is missing. The getters return
 * the built lists themselves, not copies.
 */
package cn.zalvemex.model;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import cn.limc.androidcharts.entity.DateValueEntity;
import cn.limc.androidcharts.entity.IStickEntity;
import cn.limc.androidcharts.entity.LineEntity;
import cn.limc.androidcharts.entity.ListChartData;
import cn.limc.androidcharts.entity.MACDEntity;
import cn.limc.androidcharts.entity.OHLCEntity;
import cn.zalvemex.util.PreferencesUtils;
import cn.zalvemex.util.TAComputeUtils;

/**
 * Chart data computed from a list of candles (prices x100): the candles, the MA5/MA10/MA20 lines,
 * the BOLL(20, 2) band and the MACD sticks with the periods stored under "MACD_S", "MACD_L" and
 * "MACD_M" (12, 26 and 9 are stored when absent). Line points without a value hold NONE_VALUE.
 */
public class GroupChartData {

    /** Value of a line point that is not drawn (the charts register it as "none"). */
    public static final float NONE_VALUE = Float.MAX_VALUE;

    private List<OHLCEntity> ohlcData;
    private ListChartData<IStickEntity> candleStickData;
    private List<LineEntity<DateValueEntity>> candleStickLinesData = new ArrayList<>();
    private List<LineEntity<DateValueEntity>> candleBandData = new ArrayList<>();
    private ListChartData<IStickEntity> macdData;

    public GroupChartData(List<OHLCEntity> ohlc, Context context) {
        // This must be assigned first because line() looks up each point's date in ohlcData by
        // index.
        this.ohlcData = ohlc;
        // A period with nothing stored (getInt gives -1) is stored as its default before use, e.g.
        // MACD_S becomes 12.
        int shortPeriod = periodSetting(context, "MACD_S", 12);
        int longPeriod = periodSetting(context, "MACD_L", 26);
        int midPeriod = periodSetting(context, "MACD_M", 9);

        double[] close = new double[ohlc.size()];
        for (int i = 0; i < ohlc.size(); i++) {
            close[i] = ohlc.get(i).getClose();
        }
        // The candles are copied into a new list, so adding or removing items in ohlc later does
        // not change the candle stick data.
        candleStickData = new ListChartData<IStickEntity>(new ArrayList<IStickEntity>(ohlc));

        // ma gives NaN for the first n-1 points. For example, MA20 over 30 candles has 19 NaN
        // entries followed by 11 values, and line() turns each NaN into NONE_VALUE.
        candleStickLinesData.add(line("MA5", TAComputeUtils.LINE_COLORS[0], TAComputeUtils.ma(close, 5)));
        candleStickLinesData.add(line("MA10", TAComputeUtils.LINE_COLORS[1], TAComputeUtils.ma(close, 10)));
        candleStickLinesData.add(line("MA20", TAComputeUtils.LINE_COLORS[2], TAComputeUtils.ma(close, 20)));

        // boll returns {mid, upper, lower}, so index 1 is the upper band, 2 the lower and 0 the
        // mid; the lines are added in the order upper, lower, mid.
        double[][] boll = TAComputeUtils.boll(close, 20, 2);
        candleBandData.add(line("UPPER", TAComputeUtils.LINE_COLORS[0], boll[1]));
        candleBandData.add(line("LOWER", TAComputeUtils.LINE_COLORS[1], boll[2]));
        candleBandData.add(line("MID", TAComputeUtils.LINE_COLORS[2], boll[0]));

        // macd returns {diff, dea, macd}, and MACDEntity is given dea, diff and macd in that
        // order, plus the candle's date. With zero candles every array is empty and no sticks are
        // added.
        double[][] macd = TAComputeUtils.macd(close, shortPeriod, longPeriod, midPeriod);
        List<IStickEntity> sticks = new ArrayList<>();
        for (int i = 0; i < ohlc.size(); i++) {
            sticks.add(new MACDEntity(macd[1][i], macd[0][i], macd[2][i], ohlc.get(i).getDate()));
        }
        macdData = new ListChartData<IStickEntity>(sticks);
    }

    /** The stored period, after storing the default if none (or no valid one) is stored. */
    private static int periodSetting(Context context, String key, int defaultValue) {
        // Zero and negative stored values count as unset too and are replaced by the default.
        int value = PreferencesUtils.getInt(context, key);
        if (value <= 0) {
            PreferencesUtils.putInt(context, key, defaultValue);
            value = defaultValue;
        }
        return value;
    }

    private LineEntity<DateValueEntity> line(String title, String color, double[] values) {
        List<DateValueEntity> points = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            // Each value is narrowed from double to float. The values array must be no longer than
            // ohlcData, because point i takes the date of candle i.
            float value = Double.isNaN(values[i]) ? NONE_VALUE : (float) values[i];
            points.add(new DateValueEntity(value, ohlcData.get(i).getDate()));
        }
        LineEntity<DateValueEntity> line = new LineEntity<>();
        line.setTitle(title);
        // Color.parseColor throws IllegalArgumentException if a colour string is malformed.
        line.setLineColor(Color.parseColor(color));
        line.setLineData(points);
        return line;
    }

    public List<OHLCEntity> getOhlcData() {
        return ohlcData;
    }

    public ListChartData<IStickEntity> getCandleStickData() {
        return candleStickData;
    }

    public List<LineEntity<DateValueEntity>> getCandleStickLinesData() {
        return candleStickLinesData;
    }

    public List<LineEntity<DateValueEntity>> getCandleBandData() {
        return candleBandData;
    }

    public ListChartData<IStickEntity> getMacdData() {
        return macdData;
    }
}
