package cn.zalvemex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.github.mikephil.charting.charts.LineChart;

/**
 * LineChart whose x axis is a MyXAxis: the x labels are the ones set with MyXAxis.setXLabels,
 * each drawn at the x index it is keyed by.
 */
public class MyLineChart extends LineChart {

    public MyLineChart(Context context) {
        super(context);
    }

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mXAxis = new MyXAxis();
    }

    @Override
    public MyXAxis getXAxis() {
        return (MyXAxis) mXAxis;
    }

    @Override
    protected void drawXAxisLabels(Canvas canvas, float baseline) {
        SparseArray<String> labels = getXAxis().getXLabels();
        if (labels == null) {
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.valueAt(i);
            if (label == null) {
                continue;
            }
            float width = mLabelPaint.measureText(label);
            // centred on its position, but kept inside the chart at both ends
            float x = xToPixel(labels.keyAt(i)) - width / 2;
            x = Math.max(mContentRect.left, Math.min(x, mContentRect.right - width));
            canvas.drawText(label, x, baseline, mLabelPaint);
        }
    }
}
