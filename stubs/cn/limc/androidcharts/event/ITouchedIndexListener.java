/*
 * Stand-in for the Android-Charts library (cn.limc.androidcharts): told the data index under a touch.
 */
package cn.limc.androidcharts.event;

public interface ITouchedIndexListener {

    void onSelectedIndexChanged(ITouchable touchable, int index);
}
