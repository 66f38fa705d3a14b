/*
 * Adds to the chart X axis a sparse map from int keys to label strings, which it only stores and
 * returns.
 */
package cn.zalvemex.widget;

import android.util.SparseArray;

import com.github.mikephil.charting.components.XAxis;

public class MyXAxis extends XAxis {
    private SparseArray<String> xLabels;

    public SparseArray<String> getXLabels() {
        return xLabels;
    }

    public void setXLabels(SparseArray<String> xLabels) {
        this.xLabels = xLabels;
    }
}
