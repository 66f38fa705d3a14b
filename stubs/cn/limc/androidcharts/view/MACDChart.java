/*
 * Stand-in for the Android-Charts library (cn.limc.androidcharts): a MACD chart over MACDEntity
 * sticks. It draws the DIFF and DEA lines and the MACD value, as sticks from zero (display type 1)
 * or as a line (any other type). The value range is symmetric about zero.
 */
package cn.limc.androidcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import cn.limc.androidcharts.entity.MACDEntity;

public class MACDChart extends SlipStickChart {

    public static final int MACD_DISPLAY_TYPE_STICK = 1;

    private static final int VALUE_DEA = 0;
    private static final int VALUE_DIFF = 1;
    private static final int VALUE_MACD = 2;

    private int macdDisplayType = MACD_DISPLAY_TYPE_STICK;
    private int macdLineColor = 0xFFFF0000;
    private int deaLineColor = 0xFFFFFF00;
    private int diffLineColor = 0xFFFFFFFF;
    private int positiveStickFillColor = 0xFFFF0000;
    private int positiveStickStrokeColor = 0xFFFF0000;
    private int negativeStickFillColor = 0xFF00FF00;
    private int negativeStickStrokeColor = 0xFF00FF00;

    public MACDChart(Context context) {
        super(context);
    }

    public MACDChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MACDChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private double valueOf(MACDEntity entity, int which) {
        if (which == VALUE_DEA) {
            return entity.getDea();
        } else if (which == VALUE_DIFF) {
            return entity.getDiff();
        }
        return entity.getMacd();
    }

    @Override
    protected void calcValueRange(int from, int to) {
        double max = 0;
        for (int i = from; i < to; i++) {
            MACDEntity entity = (MACDEntity) stickData.get(i);
            for (int which = VALUE_DEA; which <= VALUE_MACD; which++) {
                double value = valueOf(entity, which);
                if (!isNoneDisplayValue(value)) {
                    max = Math.max(max, Math.abs(value));
                }
            }
        }
        maxValue = max;
        minValue = -max;
    }

    @Override
    protected double getCrossValue(int index) {
        return ((MACDEntity) stickData.get(index)).getMacd();
    }

    @Override
    protected void drawData(Canvas canvas, int from, int to) {
        // Only type 1 draws MACD sticks here, and every other type draws the MACD value as a line,
        // whereas the library also offers a type that draws the sticks as thin lines.
        if (macdDisplayType == MACD_DISPLAY_TYPE_STICK) {
            float half = getStickWidth() / 2;
            float zero = valueToY(0);
            for (int i = from; i < to; i++) {
                double macd = ((MACDEntity) stickData.get(i)).getMacd();
                if (isNoneDisplayValue(macd)) {
                    continue;
                }
                float x = indexToX(i);
                float y = valueToY(macd);
                float top = Math.min(y, zero);
                float bottom = Math.max(Math.max(y, zero), top + 1);
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(macd >= 0 ? positiveStickFillColor : negativeStickFillColor);
                canvas.drawRect(x - half, top, x + half, bottom, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(macd >= 0 ? positiveStickStrokeColor : negativeStickStrokeColor);
                canvas.drawRect(x - half, top, x + half, bottom, paint);
            }
        } else {
            drawValueLine(canvas, VALUE_MACD, macdLineColor, from, to);
        }
        drawValueLine(canvas, VALUE_DIFF, diffLineColor, from, to);
        drawValueLine(canvas, VALUE_DEA, deaLineColor, from, to);
    }

    private void drawValueLine(Canvas canvas, int which, int color, int from, int to) {
        Path path = new Path();
        boolean drawing = false;
        for (int i = from; i < to; i++) {
            double value = valueOf((MACDEntity) stickData.get(i), which);
            if (isNoneDisplayValue(value)) {
                drawing = false;
                continue;
            }
            if (drawing) {
                path.lineTo(indexToX(i), valueToY(value));
            } else {
                path.moveTo(indexToX(i), valueToY(value));
                drawing = true;
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    public void setMacdDisplayType(int macdDisplayType) {
        this.macdDisplayType = macdDisplayType;
    }

    public void setMacdLineColor(int macdLineColor) {
        this.macdLineColor = macdLineColor;
    }

    public void setDeaLineColor(int deaLineColor) {
        this.deaLineColor = deaLineColor;
    }

    public void setDiffLineColor(int diffLineColor) {
        this.diffLineColor = diffLineColor;
    }

    public void setPositiveStickFillColor(int positiveStickFillColor) {
        this.positiveStickFillColor = positiveStickFillColor;
    }

    public void setPositiveStickStrokeColor(int positiveStickStrokeColor) {
        this.positiveStickStrokeColor = positiveStickStrokeColor;
    }

    public void setNegativeStickFillColor(int negativeStickFillColor) {
        this.negativeStickFillColor = negativeStickFillColor;
    }

    public void setNegativeStickStrokeColor(int negativeStickStrokeColor) {
        this.negativeStickStrokeColor = negativeStickStrokeColor;
    }
}
