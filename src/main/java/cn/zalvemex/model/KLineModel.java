/*
 * One candle: its time ann_at as text, and its open, high, low and close as doubles rather than
 * the strings the quote models use. There are only getters, no setters.
 */
package cn.zalvemex.model;

/**
 * One candle.
 */
public class KLineModel {

    private String ann_at;
    private double open_price;
    private double high_price;
    private double low_price;
    private double close_price;

    public String getAnn_at() {
        return ann_at;
    }

    public double getOpen_price() {
        return open_price;
    }

    public double getHigh_price() {
        return high_price;
    }

    public double getLow_price() {
        return low_price;
    }

    public double getClose_price() {
        return close_price;
    }
}
