/*
 * Stand-in for the Android-Charts library (cn.limc.androidcharts): a chart that reports touches.
 */
package cn.limc.androidcharts.event;

public interface ITouchable {
}
