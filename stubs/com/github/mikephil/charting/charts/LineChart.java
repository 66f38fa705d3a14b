/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): the line chart view. It draws each
 * data set as a plain line (optionally filled below) against the left axis over the x positions of
 * its LineData, the y labels of both axes, the x labels, the legend and the description. animateX
 * reveals the lines from left to right. Subclasses may replace the x axis in init() and the x labels
 * in drawXAxisLabels().
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Extends View directly, whereas MPAndroidChart's LineChart extends BarLineChartBase, so the chart
 * base classes' other methods are not available on this stub.
 */
public class LineChart extends View {

    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Legend mLegend;
    protected LineData mData;
    protected final RectF mContentRect = new RectF();
    protected final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String mDescription = "Description";
    private int mDescriptionColor = Color.BLACK;
    private String mNoDataText = "No chart data available.";
    private String mNoDataTextDescription;
    private boolean mDrawBorders = false;
    private boolean mDrawGridBackground = true;
    /**
     * The touch, drag, scale and pinch-zoom flags are only stored here and no touch is handled,
     * unlike MPAndroidChart, which drags, zooms and highlights entries when these are enabled.
     */
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;
    private float mPhaseX = 1f;
    private float mDensity;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Creates the components; called from every constructor. */
    protected void init() {
        mDensity = getResources().getDisplayMetrics().density;
        mXAxis = new XAxis();
        mAxisLeft = new YAxis();
        mAxisRight = new YAxis();
        mLegend = new Legend();
        mLabelPaint.setTextSize(10 * mDensity);
        mLabelPaint.setColor(Color.BLACK);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setData(LineData data) {
        this.mData = data;
    }

    public LineData getData() {
        return mData;
    }

    public void setDescription(String desc) {
        this.mDescription = desc;
    }

    public void setDescriptionColor(int color) {
        this.mDescriptionColor = color;
    }

    public void setNoDataTextDescription(String text) {
        this.mNoDataTextDescription = text;
    }

    public void setDrawBorders(boolean enabled) {
        this.mDrawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.mDrawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.mPinchZoom = enabled;
    }

    /** Reveals the data from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = (Float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.start();
    }

    /** Pixel x of an x index. */
    protected float xToPixel(float xIndex) {
        int count = Math.max(2, mData == null ? 0 : mData.getXValCount());
        return mContentRect.left + xIndex / (count - 1) * mContentRect.width();
    }

    private float yToPixel(float value, float min, float max) {
        if (max == min) {
            return mContentRect.centerY();
        }
        return mContentRect.bottom - (value - min) / (max - min) * mContentRect.height();
    }

    private float axisMin(YAxis axis) {
        return Float.isNaN(axis.getCustomAxisMin()) ? mData.getYMin() : axis.getCustomAxisMin();
    }

    private float axisMax(YAxis axis) {
        return Float.isNaN(axis.getCustomAxisMax()) ? mData.getYMax() : axis.getCustomAxisMax();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            mLabelPaint.setColor(Color.rgb(247, 189, 51));
            mLabelPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mLabelPaint);
            if (!TextUtils.isEmpty(mNoDataTextDescription)) {
                canvas.drawText(mNoDataTextDescription, getWidth() / 2f,
                        getHeight() / 2f + mLabelPaint.getTextSize() * 1.5f, mLabelPaint);
            }
            mLabelPaint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        float textHeight = mLabelPaint.getTextSize();
        float offset = 5 * mDensity;
        float left = offset;
        float right = getWidth() - offset;
        float top = offset;
        float bottom = getHeight() - offset - (hasLegend() ? textHeight * 1.5f : 0);
        if (mXAxis.isDrawLabelsEnabled()) {
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom -= textHeight * 1.5f;
            } else {
                top += textHeight * 1.5f;
            }
        }
        if (mAxisLeft.isDrawLabelsEnabled() && mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            left += maxLabelWidth(mAxisLeft) + offset;
        }
        if (mAxisRight.isDrawLabelsEnabled() && mAxisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            right -= maxLabelWidth(mAxisRight) + offset;
        }
        mContentRect.set(left, top, right, bottom);

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContentRect, mPaint);
        }

        float min = axisMin(mAxisLeft);
        float max = axisMax(mAxisLeft);
        // Every data set is scaled to the left axis range here, whereas MPAndroidChart scales each
        // set to the axis named by its axis dependency, so a set bound to the right axis is placed
        // differently.
        for (ILineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set, min, max);
        }

        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(1);
            mPaint.setColor(Color.BLACK);
            canvas.drawRect(mContentRect, mPaint);
        }
        // No grid lines are drawn for either axis in this stub, while MPAndroidChart draws grid
        // lines by default.
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        if (mXAxis.isDrawLabelsEnabled()) {
            float baseline = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? mContentRect.bottom + textHeight * 1.2f : mContentRect.top - textHeight * 0.4f;
            mLabelPaint.setColor(Color.BLACK);
            drawXAxisLabels(canvas, baseline);
        }
        drawLegend(canvas);
        if (!TextUtils.isEmpty(mDescription)) {
            mLabelPaint.setColor(mDescriptionColor);
            canvas.drawText(mDescription, getWidth() - offset - mLabelPaint.measureText(mDescription),
                    getHeight() - offset, mLabelPaint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, float min, float max) {
        int count = Math.round(set.getEntryCount() * mPhaseX);
        if (count < 1) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = xToPixel(e.getXIndex());
            float y = yToPixel(e.getVal(), min, max);
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(xToPixel(set.getEntryForIndex(count - 1).getXIndex()), mContentRect.bottom);
            fill.lineTo(xToPixel(set.getEntryForIndex(0).getXIndex()), mContentRect.bottom);
            fill.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getFillColor());
            mPaint.setAlpha(85);
            canvas.drawPath(fill, mPaint);
            mPaint.setAlpha(255);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
        mPaint.setColor(set.getColor());
        canvas.drawPath(line, mPaint);
        if (set.isDrawCirclesEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                canvas.drawCircle(xToPixel(e.getXIndex()), yToPixel(e.getVal(), min, max), 3 * mDensity, mPaint);
            }
        }
    }

    /** The values an axis labels: evenly from min to max when forced, else at a rounded step. */
    private float[] labelValues(YAxis axis) {
        float min = axisMin(axis);
        float max = axisMax(axis);
        int n = axis.getLabelCount();
        if (axis.isForceLabelsEnabled() || max <= min) {
            float[] values = new float[n];
            for (int i = 0; i < n; i++) {
                values[i] = min + (max - min) * i / (n - 1);
            }
            return values;
        }
        double raw = (max - min) / (n - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = raw / magnitude > 5 ? 10 * magnitude : raw / magnitude > 2 ? 5 * magnitude
                : raw / magnitude > 1 ? 2 * magnitude : magnitude;
        double first = Math.ceil(min / step) * step;
        int count = (int) Math.floor((max - first) / step) + 1;
        float[] values = new float[Math.max(0, count)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) (first + i * step);
        }
        return values;
    }

    private float maxLabelWidth(YAxis axis) {
        float width = 0;
        for (float v : labelValues(axis)) {
            width = Math.max(width, mLabelPaint.measureText(axis.getFormattedLabel(v)));
        }
        return width;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean isLeft) {
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(1);
            mPaint.setColor(Color.GRAY);
            float x = isLeft ? mContentRect.left : mContentRect.right;
            canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, mPaint);
        }
        if (!axis.isDrawLabelsEnabled()) {
            return;
        }
        float min = axisMin(axis);
        float max = axisMax(axis);
        float gap = 3 * mDensity;
        boolean inside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
        mLabelPaint.setColor(Color.BLACK);
        float textHeight = mLabelPaint.getTextSize();
        for (float v : labelValues(axis)) {
            String label = axis.getFormattedLabel(v);
            float width = mLabelPaint.measureText(label);
            float x;
            if (isLeft) {
                x = inside ? mContentRect.left + gap : mContentRect.left - gap - width;
            } else {
                x = inside ? mContentRect.right - gap - width : mContentRect.right + gap;
            }
            float y = yToPixel(v, min, max) + textHeight / 3;
            y = Math.max(mContentRect.top + textHeight, Math.min(y, mContentRect.bottom - gap));
            canvas.drawText(label, x, y, mLabelPaint);
        }
    }

    /** Draws the non-null x labels of the data, skipping some so that they do not overlap. */
    protected void drawXAxisLabels(Canvas canvas, float baseline) {
        String[] xVals = mData.getXVals();
        if (xVals == null || xVals.length == 0) {
            return;
        }
        float widest = 0;
        for (String x : xVals) {
            if (x != null) {
                widest = Math.max(widest, mLabelPaint.measureText(x));
            }
        }
        float perLabel = mContentRect.width() / xVals.length;
        int modulus = Math.max(1, (int) Math.ceil((widest + 4 * mDensity) / Math.max(perLabel, 0.01f)));
        for (int i = 0; i < xVals.length; i += modulus) {
            if (xVals[i] != null) {
                float width = mLabelPaint.measureText(xVals[i]);
                canvas.drawText(xVals[i], xToPixel(i) - width / 2, baseline, mLabelPaint);
            }
        }
    }

    private boolean hasLegend() {
        if (mData == null) {
            return false;
        }
        for (ILineDataSet set : mData.getDataSets()) {
            if (!TextUtils.isEmpty(set.getLabel())) {
                return true;
            }
        }
        return false;
    }

    private void drawLegend(Canvas canvas) {
        if (!hasLegend()) {
            return;
        }
        float formSize = mLegend.getFormSize() * mDensity;
        float x = 5 * mDensity;
        float y = getHeight() - 5 * mDensity - formSize / 2;
        for (ILineDataSet set : mData.getDataSets()) {
            if (TextUtils.isEmpty(set.getLabel())) {
                continue;
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor());
            if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + formSize / 2, y, formSize / 2, mPaint);
            } else {
                canvas.drawRect(x, y - formSize / 2, x + formSize, y + formSize / 2, mPaint);
            }
            x += formSize + 3 * mDensity;
            mLabelPaint.setColor(mLegend.getTextColor());
            canvas.drawText(set.getLabel(), x, y + mLabelPaint.getTextSize() / 3, mLabelPaint);
            x += mLabelPaint.measureText(set.getLabel()) + 8 * mDensity;
        }
    }
}
