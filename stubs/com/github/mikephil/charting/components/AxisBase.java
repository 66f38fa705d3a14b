/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): what the x and y axes share (labels and axis line on or off).
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase {

    private boolean drawLabels = true;
    private boolean drawAxisLine = true;

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }
}
