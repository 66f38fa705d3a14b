/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): the legend (form, form size, text colour) drawn for
 * each data set that has a label.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    public enum LegendForm {
        SQUARE, CIRCLE
    }

    private LegendForm form = LegendForm.SQUARE;
    private float formSize = 8f;
    private int textColor = Color.BLACK;

    public LegendForm getForm() {
        return form;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setFormSize(float size) {
        this.formSize = size;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }
}
