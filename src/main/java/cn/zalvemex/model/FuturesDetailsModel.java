/*
 * Read-only quote header of one variety: its name, current price, the change in price and percent,
 * open, previous close, high, low and the time ann_at. Every value, prices included, is kept as a
 * String with only a getter, so a caller must parse it before doing any arithmetic or comparison.
 */
package cn.zalvemex.model;

/**
 * Quote header of a variety.
 */
public class FuturesDetailsModel {

    private String name;
    private String current_price;
    private String change_price;
    private String change_percent;
    private String open_price;
    private String pre_close_price;
    private String high_price;
    private String low_price;
    private String ann_at;

    public String getName() {
        return name;
    }

    public String getCurrent_price() {
        return current_price;
    }

    public String getChange_price() {
        return change_price;
    }

    public String getChange_percent() {
        return change_percent;
    }

    public String getOpen_price() {
        return open_price;
    }

    public String getPre_close_price() {
        return pre_close_price;
    }

    public String getHigh_price() {
        return high_price;
    }

    public String getLow_price() {
        return low_price;
    }

    public String getAnn_at() {
        return ann_at;
    }
}
