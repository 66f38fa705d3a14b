/*
 * One intraday point: a time ann_at and the price at that time, both kept as strings.
 */
package cn.zalvemex.model;

/**
 * One intraday point.
 */
public class FuturesTimeModel {

    private String ann_at;
    private String current_price;

    public String getAnn_at() {
        return ann_at;
    }

    public String getCurrent_price() {
        return current_price;
    }
}
