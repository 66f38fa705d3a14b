package cn.zalvemex.util;

/**
 * Technical indicators over a series of prices (oldest first). A result has one value per input;
 * positions before an indicator has enough data hold Double.NaN.
 */
public class TAComputeUtils {

    /**
     * Chart colours for Color.parseColor: [0] MA5 / MACD / rising sticks, [1] MA10 / DEA / falling
     * sticks, [2] MA20 / DIFF.
     */
    public static final String[] LINE_COLORS = {"#FF5A5A", "#2EC27E", "#F0C000"};

    /**
     * Simple moving average: result[i] = (values[i-n+1] + ... + values[i]) / n, from i = n-1 on.
     */
    public static double[] ma(double[] values, int n) {
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            if (i < n - 1) {
                result[i] = Double.NaN;
                continue;
            }
            double sum = 0;
            for (int j = i - n + 1; j <= i; j++) {
                sum += values[j];
            }
            result[i] = sum / n;
        }
        return result;
    }

    /**
     * Exponential moving average with k = 2 / (n + 1): result[0] = values[0],
     * result[i] = k * values[i] + (1 - k) * result[i-1].
     */
    public static double[] ema(double[] values, int n) {
        double[] result = new double[values.length];
        double k = 2.0 / (n + 1);
        for (int i = 0; i < values.length; i++) {
            result[i] = i == 0 ? values[0] : k * values[i] + (1 - k) * result[i - 1];
        }
        return result;
    }

    /**
     * Bollinger bands: mid = MA(n), upper = mid + k * sd, lower = mid - k * sd, where sd is the
     * population standard deviation of the last n values (divided by n). Returns {mid, upper, lower},
     * each NaN before index n-1.
     */
    public static double[][] boll(double[] close, int n, double k) {
        double[] mid = ma(close, n);
        double[] upper = new double[close.length];
        double[] lower = new double[close.length];
        for (int i = 0; i < close.length; i++) {
            if (i < n - 1) {
                upper[i] = Double.NaN;
                lower[i] = Double.NaN;
                continue;
            }
            double squares = 0;
            for (int j = i - n + 1; j <= i; j++) {
                squares += (close[j] - mid[i]) * (close[j] - mid[i]);
            }
            double sd = Math.sqrt(squares / n);
            upper[i] = mid[i] + k * sd;
            lower[i] = mid[i] - k * sd;
        }
        return new double[][]{mid, upper, lower};
    }

    /**
     * MACD: DIFF = EMA(close, shortPeriod) - EMA(close, longPeriod), DEA = EMA(DIFF, midPeriod),
     * MACD = 2 * (DIFF - DEA). Returns {diff, dea, macd}.
     */
    public static double[][] macd(double[] close, int shortPeriod, int longPeriod, int midPeriod) {
        double[] emaShort = ema(close, shortPeriod);
        double[] emaLong = ema(close, longPeriod);
        double[] diff = new double[close.length];
        for (int i = 0; i < close.length; i++) {
            diff[i] = emaShort[i] - emaLong[i];
        }
        double[] dea = ema(diff, midPeriod);
        double[] macd = new double[close.length];
        for (int i = 0; i < close.length; i++) {
            macd[i] = 2 * (diff[i] - dea[i]);
        }
        return new double[][]{diff, dea, macd};
    }
}
