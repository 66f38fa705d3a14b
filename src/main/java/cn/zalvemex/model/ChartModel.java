package cn.zalvemex.model;

import java.util.List;

/**
 * Intraday series of a variety with the previous close.
 */
public class ChartModel {

    private String pre_close_price;
    private List<FuturesTimeModel> chart;

    public String getPre_close_price() {
        return pre_close_price;
    }

    public List<FuturesTimeModel> getChart() {
        return chart;
    }
}
