/*
 * Stand-in for the Android-Charts library (cn.limc.androidcharts): a value that carries a date (a number such as yyyyMMddHHmmss).
 */
package cn.limc.androidcharts.entity;

public interface IHasDate {

    long getDate();

    void setDate(long date);
}
