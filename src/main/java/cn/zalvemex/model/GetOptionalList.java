/*
 * One watch-list row: code, name, current price and change percent, all kept as strings with only
 * getters, so the row cannot be changed once built.
 */
package cn.zalvemex.model;

/**
 * One watch-list row with its quote.
 */
public class GetOptionalList {

    private String code;
    private String name;
    private String current_price;
    private String change_percent;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCurrent_price() {
        return current_price;
    }

    public String getChange_percent() {
        return change_percent;
    }
}
