/*
 * Process-wide holder for the values under the crosshair: one lazily created instance whose string
 * fields are set and read one at a time. Each setter replaces only its own field, and a field
 * keeps its last value until it is overwritten, so a reader sees whatever was written last for
 * each field.
 */
package cn.zalvemex.model;

/**
 * Values of the candle or point under the chart crosshair, shared by the chart fragments (writers)
 * and the quote headers (readers). Prices are display strings, time is "yyyyMMddHHmmss".
 */
public class LineChangeModel {

    /**
     * Created on the first getInstance call and then kept for as long as the class stays loaded.
     */
    private static LineChangeModel instance;

    private String open;
    private String close;
    private String high;
    private String low;
    private String time;
    private String lastClose;
    private String lines;
    private String amp;

    /**
     * Private, so getInstance is the only way to get the object.
     */
    private LineChangeModel() {
    }

    /**
     * Synchronized so that two threads calling it for the first time cannot create two instances;
     * the getters and setters themselves are not synchronized.
     */
    public static synchronized LineChangeModel getInstance() {
        if (instance == null) {
            instance = new LineChangeModel();
        }
        return instance;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getClose() {
        return close;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLastClose() {
        return lastClose;
    }

    public void setLastClose(String lastClose) {
        this.lastClose = lastClose;
    }

    public String getLines() {
        return lines;
    }

    public void setLines(String lines) {
        this.lines = lines;
    }

    public String getAmp() {
        return amp;
    }

    public void setAmp(String amp) {
        this.amp = amp;
    }
}
