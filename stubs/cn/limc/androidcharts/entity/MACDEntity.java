/*
 * Stand-in for the Android-Charts library (cn.limc.androidcharts): one MACD stick (DEA, DIFF and the MACD histogram value).
 */
package cn.limc.androidcharts.entity;

public class MACDEntity implements IStickEntity {

    private double dea;
    private double diff;
    private double macd;
    private long date;

    public MACDEntity(double dea, double diff, double macd, long date) {
        this.dea = dea;
        this.diff = diff;
        this.macd = macd;
        this.date = date;
    }

    public double getDea() {
        return dea;
    }

    public double getDiff() {
        return diff;
    }

    public double getMacd() {
        return macd;
    }

    @Override
    public double getHigh() {
        return Math.max(Math.max(dea, diff), macd);
    }

    @Override
    public double getLow() {
        return Math.min(Math.min(dea, diff), macd);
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
