/*
 * Stand-in for the Android-Charts library (cn.limc.androidcharts): told when a chart's display window changes.
 */
package cn.limc.androidcharts.event;

import cn.limc.androidcharts.common.IDataCursor;

public interface IDisplayCursorListener {

    void onCursorChanged(IDataCursor cursor, int displayFrom, int displayNumber);
}
