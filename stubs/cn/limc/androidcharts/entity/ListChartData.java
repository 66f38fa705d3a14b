/*
 * Stand-in for the Android-Charts library (cn.limc.androidcharts): chart data backed by a List.
 */
package cn.limc.androidcharts.entity;

import java.util.ArrayList;
import java.util.List;

public class ListChartData<T> implements IChartData<T> {

    private List<T> datas;

    public ListChartData(List<T> datas) {
        this.datas = datas == null ? new ArrayList<T>() : datas;
    }

    @Override
    public int size() {
        return datas.size();
    }

    @Override
    public T get(int index) {
        return datas.get(index);
    }
}
