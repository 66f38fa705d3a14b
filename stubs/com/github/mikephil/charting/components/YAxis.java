/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): a y axis (label count, label position, fixed range,
 * label formatter).
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private int labelCount = 6;
    private boolean forceLabels = false;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private YAxisValueFormatter valueFormatter;
    private float customAxisMax = Float.NaN;
    private float customAxisMin = Float.NaN;

    public YAxis() {
    }

    /** Label count (2..25); with force the labels are spread evenly from the minimum to the maximum. */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = Math.max(2, Math.min(25, count));
        this.forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    public YAxisLabelPosition getLabelPosition() {
        return position;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public void setValueFormatter(YAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        return new DecimalFormat("#0.##").format(value);
    }

    public void setAxisMaxValue(float max) {
        this.customAxisMax = max;
    }

    public void setAxisMinValue(float min) {
        this.customAxisMin = min;
    }

    /** The maximum set with setAxisMaxValue, NaN if none. */
    public float getCustomAxisMax() {
        return customAxisMax;
    }

    /** The minimum set with setAxisMinValue, NaN if none. */
    public float getCustomAxisMin() {
        return customAxisMin;
    }
}
