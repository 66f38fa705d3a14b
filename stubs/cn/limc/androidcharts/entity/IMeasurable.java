/*
 * Stand-in for the Android-Charts library (cn.limc.androidcharts): a value that has a high and a low.
 */
package cn.limc.androidcharts.entity;

public interface IMeasurable {

    double getHigh();

    double getLow();
}
