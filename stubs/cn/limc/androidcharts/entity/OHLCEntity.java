/*
 * Stand-in for the Android-Charts library (cn.limc.androidcharts): one candle (open, high, low, close, date).
 * The two-argument form holds a single current price (an intraday point); open, high, low and
 * close then all equal it.
 */
package cn.limc.androidcharts.entity;

public class OHLCEntity implements IStickEntity {

    private double open;
    private double high;
    private double low;
    private double close;
    private double current;
    private long date;

    public OHLCEntity(double open, double high, double low, double close, long date) {
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.current = close;
        this.date = date;
    }

    public OHLCEntity(double current, long date) {
        this(current, current, current, current, date);
    }

    public double getOpen() {
        return open;
    }

    @Override
    public double getHigh() {
        return high;
    }

    @Override
    public double getLow() {
        return low;
    }

    public double getClose() {
        return close;
    }

    public double getCurrent() {
        return current;
    }

    @Override
    public long getDate() {
        return date;
    }

    @Override
    public void setDate(long date) {
        this.date = date;
    }
}
