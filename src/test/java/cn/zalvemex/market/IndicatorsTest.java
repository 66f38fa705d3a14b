package cn.zalvemex.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import cn.limc.androidcharts.entity.DateValueEntity;
import cn.limc.androidcharts.entity.LineEntity;
import cn.limc.androidcharts.entity.MACDEntity;
import cn.limc.androidcharts.entity.OHLCEntity;
import cn.zalvemex.AppTestBase;
import cn.zalvemex.model.GroupChartData;
import cn.zalvemex.util.PreferencesUtils;
import cn.zalvemex.util.TAComputeUtils;

/**
 * The indicators the K-line charts draw, on candles worked out by hand: by TAComputeUtils
 * and by GroupChartData, the path every K-line fragment takes from the backend's candles.
 */
public class IndicatorsTest extends AppTestBase {

    private static final double NaN = Double.NaN;
    private static final float NONE = GroupChartData.NONE_VALUE;

    private static List<OHLCEntity> candles(double... closes) {
        List<OHLCEntity> out = new ArrayList<>();
        for (int i = 0; i < closes.length; i++) {
            out.add(new OHLCEntity(closes[i] - 1, closes[i] + 2, closes[i] - 2, closes[i], 20240101L + i));
        }
        return out;
    }

    private static float[] values(LineEntity<DateValueEntity> line) {
        float[] out = new float[line.getLineData().size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = line.getLineData().get(i).getValue();
        }
        return out;
    }

    @Test
    public void movingAverages() {
        // MA3 of 1..6: (1+2+3)/3 = 2, (2+3+4)/3 = 3, then 4 and 5; none before the third value
        assertArrayEquals(new double[] {NaN, NaN, 2, 3, 4, 5}, TAComputeUtils.ma(new double[] {1, 2, 3, 4, 5, 6}, 3), 1e-9);

        // six candles closing 100..600: MA5 = (100+...+500)/5 = 300, then (200+...+600)/5 = 400;
        // MA10 and MA20 have too few candles and draw nothing
        GroupChartData data = new GroupChartData(candles(100, 200, 300, 400, 500, 600), context());
        List<LineEntity<DateValueEntity>> lines = data.getCandleStickLinesData();
        assertArrayEquals(new float[] {NONE, NONE, NONE, NONE, 300, 400}, values(lines.get(0)), 1e-3f);
        assertArrayEquals(new float[] {NONE, NONE, NONE, NONE, NONE, NONE}, values(lines.get(1)), 0);
        assertArrayEquals(new float[] {NONE, NONE, NONE, NONE, NONE, NONE}, values(lines.get(2)), 0);
        assertEquals(20240105L, lines.get(0).getLineData().get(4).getDate());
    }

    @Test
    public void bollingerBands() {
        // 2,4,4,4,5,5,7,9: mean 5; squared deviations 9+1+1+1+0+0+4+16 = 32, /8 = 4, sd 2;
        // mid 5, upper 5 + 2*2 = 9, lower 5 - 2*2 = 1
        double[][] boll = TAComputeUtils.boll(new double[] {2, 4, 4, 4, 5, 5, 7, 9}, 8, 2);
        assertArrayEquals(new double[] {NaN, NaN, NaN, NaN, NaN, NaN, NaN, 5}, boll[0], 1e-9);
        assertArrayEquals(new double[] {NaN, NaN, NaN, NaN, NaN, NaN, NaN, 9}, boll[1], 1e-9);
        assertArrayEquals(new double[] {NaN, NaN, NaN, NaN, NaN, NaN, NaN, 1}, boll[2], 1e-9);

        // the charts' BOLL(20, 2): twenty closes alternating 1000 and 1400 have mean 1200 and
        // deviations of 200 each, so sd 200: upper 1200 + 400 = 1600, lower 800
        double[] closes = new double[20];
        for (int i = 0; i < 20; i++) {
            closes[i] = i % 2 == 0 ? 1000 : 1400;
        }
        List<LineEntity<DateValueEntity>> band = new GroupChartData(candles(closes), context()).getCandleBandData();
        float[][] expected = {{1600}, {800}, {1200}};
        for (int b = 0; b < 3; b++) {
            float[] v = values(band.get(b));
            assertEquals(NONE, v[18], 0);
            assertEquals(expected[b][0], v[19], 1e-3f);
        }
    }

    @Test
    public void macd() {
        // periods 1, 3, 3 on 10, 12, 14: EMA1 = the closes; EMA3 (k = 0.5): 10, 11, 12.5;
        // DIFF = 0, 1, 1.5; DEA = EMA3(DIFF): 0, 0.5, 1; MACD = 2 * (DIFF - DEA) = 0, 1, 1
        double[][] macd = TAComputeUtils.macd(new double[] {10, 12, 14}, 1, 3, 3);
        assertArrayEquals(new double[] {0, 1, 1.5}, macd[0], 1e-9);
        assertArrayEquals(new double[] {0, 0.5, 1}, macd[1], 1e-9);
        assertArrayEquals(new double[] {0, 1, 1}, macd[2], 1e-9);

        // the charts read the periods from the settings; with none, 12, 26, 9 are stored and used:
        // on 0, 351 EMA12 = 351 * 2/13 = 54, EMA26 = 351 * 2/27 = 26, DIFF = 28,
        // DEA = 28 * 2/10 = 5.6, MACD = 2 * (28 - 5.6) = 44.8
        MACDEntity last = (MACDEntity) new GroupChartData(candles(0, 351), context()).getMacdData().get(1);
        assertEquals(28, last.getDiff(), 1e-9);
        assertEquals(5.6, last.getDea(), 1e-9);
        assertEquals(44.8, last.getMacd(), 1e-9);
        assertEquals(12, PreferencesUtils.getInt(context(), "MACD_S"));
        assertEquals(26, PreferencesUtils.getInt(context(), "MACD_L"));
        assertEquals(9, PreferencesUtils.getInt(context(), "MACD_M"));

        PreferencesUtils.putInt(context(), "MACD_S", 1);
        PreferencesUtils.putInt(context(), "MACD_L", 3);
        PreferencesUtils.putInt(context(), "MACD_M", 3);
        last = (MACDEntity) new GroupChartData(candles(10, 12, 14), context()).getMacdData().get(2);
        assertEquals(1.5, last.getDiff(), 1e-9);
        assertEquals(1, last.getDea(), 1e-9);
        assertEquals(1, last.getMacd(), 1e-9);
    }
}
