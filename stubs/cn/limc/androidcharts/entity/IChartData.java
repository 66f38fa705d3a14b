/*
 * Stand-in for the Android-Charts library (cn.limc.androidcharts): an indexed series of chart values.
 */
package cn.limc.androidcharts.entity;

public interface IChartData<T> {

    int size();

    T get(int index);
}
