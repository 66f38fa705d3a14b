/*
 * Stand-in for the Android-Charts library (cn.limc.androidcharts): a chart's display window (first index and number of data shown).
 */
package cn.limc.androidcharts.common;

public interface IDataCursor {

    int getDisplayFrom();

    void setDisplayFrom(int displayFrom);

    int getDisplayNumber();

    void setDisplayNumber(int displayNumber);

    void setMinDisplayNumber(int minDisplayNumber);
}
