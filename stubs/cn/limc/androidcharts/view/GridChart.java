/*
 * Stand-in for the Android-Charts library (cn.limc.androidcharts): the common base of its charts.
 * It draws the border, grid, axes and titles, keeps the display window (displayFrom, displayNumber)
 * and the value range, and handles touches: one finger selects the datum under it (crosshair and
 * ITouchedIndexListener, index counted from the start of the data), two fingers pan and pinch the
 * window (IDisplayCursorListener). The value range is recalculated from the shown data on every draw.
 */
package cn.limc.androidcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.util.List;

import cn.limc.androidcharts.common.IDataCursor;
import cn.limc.androidcharts.entity.DateValueEntity;
import cn.limc.androidcharts.entity.LineEntity;
import cn.limc.androidcharts.event.IDisplayCursorListener;
import cn.limc.androidcharts.event.ITouchable;
import cn.limc.androidcharts.event.ITouchedIndexListener;

public abstract class GridChart extends View implements ITouchable, IDataCursor {

    public static final int AXIS_X_POSITION_BOTTOM = 1;
    public static final int AXIS_X_POSITION_TOP = 2;
    public static final int AXIS_Y_POSITION_LEFT = 4;
    public static final int AXIS_Y_POSITION_RIGHT = 8;

    public static final int BIND_TO_TYPE_HORIZONTAL = 1;
    public static final int BIND_TO_TYPE_VERTICAL = 2;
    public static final int BIND_TO_TYPE_BOTH = 3;

    /**
     * The number of vertical grid lines is fixed at three in this stub and has no setter, whereas
     * the library's GridChart lets that count be set.
     */
    private static final int LONGITUDE_NUM = 3;
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SELECT = 1;
    private static final int TOUCH_ZOOM = 2;

    private int axisXColor = 0xFFC0C0C0;
    private int axisYColor = 0xFFC0C0C0;
    private int latitudeColor = 0xFF888888;
    private int longitudeColor = 0xFF888888;
    private int borderColor = 0xFFC0C0C0;
    private int longitudeFontColor = 0xFFFFFFFF;
    private int latitudeFontColor = 0xFFFFFFFF;
    private int crossLinesColor = 0xFF00FFFF;
    private int longitudeFontSize = 12;
    private int latitudeFontSize = 12;
    private int latitudeNum = 4;
    private boolean displayLongitudeTitle = true;
    private boolean displayLatitudeTitle = true;
    private boolean displayLatitude = true;
    private boolean displayLongitude = true;
    private float dataQuadrantPaddingTop = 0;
    private float dataQuadrantPaddingBottom = 0;
    private float dataQuadrantPaddingLeft = 0;
    private float dataQuadrantPaddingRight = 0;
    private int axisXPosition = AXIS_X_POSITION_BOTTOM;
    private int axisYPosition = AXIS_Y_POSITION_LEFT;
    private int bindCrossLinesToStick = BIND_TO_TYPE_BOTH;

    protected int displayFrom = 0;
    protected int displayNumber = 50;
    protected int minDisplayNumber = 20;
    protected double maxValue = 0;
    protected double minValue = 0;
    protected float[] noneDisplayValues;

    private ITouchedIndexListener touchedIndexListener;
    private IDisplayCursorListener onDisplayCursorListener;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF dataQuadrant = new RectF();
    private final RectF border = new RectF();
    private final DecimalFormat valueFormat = new DecimalFormat("#.##");

    private int touchMode = TOUCH_NONE;
    private int selectedIndex = -1;
    private float touchX;
    private float touchY;
    private float startDistance;
    private float startMidX;
    private int startFrom;
    private int startNumber;

    public GridChart(Context context) {
        super(context);
    }

    public GridChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Number of data (sticks or points) the chart holds. */
    protected abstract int getDataSize();

    /** Date of the datum at an index, for the longitude titles. */
    protected abstract long getDateAt(int index);

    /** Sets maxValue/minValue from the data in [from, to); leaves them alone if nothing there counts. */
    protected abstract void calcValueRange(int from, int to);

    /** Value the horizontal cross line marks at an index, or NaN. */
    protected abstract double getCrossValue(int index);

    /** Draws the data in [from, to). */
    protected abstract void drawData(Canvas canvas, int from, int to);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layoutQuadrant();
        int from = getDrawFrom();
        int to = getDrawTo();
        if (to > from) {
            calcValueRange(from, to);
            if (maxValue == minValue) {
                double pad = Math.max(1, Math.abs(maxValue) * 0.01);
                maxValue += pad;
                minValue -= pad;
            }
        }
        drawGrid(canvas, from, to);
        if (to > from) {
            drawData(canvas, from, to);
        }
        drawCrossLines(canvas, from, to);
    }

    private void layoutQuadrant() {
        float titleBand = displayLongitudeTitle ? longitudeFontSize + 6 : 0;
        float top = axisXPosition == AXIS_X_POSITION_TOP ? titleBand : 0;
        float bottom = getHeight() - (axisXPosition == AXIS_X_POSITION_TOP ? 0 : titleBand);
        border.set(1, top + 1, getWidth() - 1, bottom - 1);
        dataQuadrant.set(border.left + dataQuadrantPaddingLeft, border.top + dataQuadrantPaddingTop,
                border.right - dataQuadrantPaddingRight, border.bottom - dataQuadrantPaddingBottom);
    }

    private void drawGrid(Canvas canvas, int from, int to) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(borderColor);
        canvas.drawRect(border, paint);

        paint.setColor(axisXColor);
        float axisY = axisXPosition == AXIS_X_POSITION_TOP ? border.top : border.bottom;
        canvas.drawLine(border.left, axisY, border.right, axisY, paint);
        paint.setColor(axisYColor);
        float axisX = axisYPosition == AXIS_Y_POSITION_RIGHT ? border.right : border.left;
        canvas.drawLine(axisX, border.top, axisX, border.bottom, paint);

        // latitudes: horizontal lines with the value they mark
        for (int i = 0; i <= latitudeNum; i++) {
            double value = minValue + (maxValue - minValue) * i / latitudeNum;
            float y = valueToY(value);
            if (displayLatitude && i > 0 && i < latitudeNum) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(latitudeColor);
                canvas.drawLine(border.left, y, border.right, y, paint);
            }
            if (displayLatitudeTitle) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(latitudeFontColor);
                paint.setTextSize(latitudeFontSize);
                String title = valueFormat.format(value);
                float textY = Math.min(Math.max(y + latitudeFontSize / 2f, border.top + latitudeFontSize),
                        border.bottom - 2);
                if (axisYPosition == AXIS_Y_POSITION_RIGHT) {
                    canvas.drawText(title, border.right - paint.measureText(title) - 2, textY, paint);
                } else {
                    canvas.drawText(title, border.left + 2, textY, paint);
                }
            }
        }

        // longitudes: vertical lines with the date of the datum under them
        for (int i = 1; i <= LONGITUDE_NUM; i++) {
            float x = border.left + border.width() * i / (LONGITUDE_NUM + 1);
            if (displayLongitude) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(longitudeColor);
                canvas.drawLine(x, border.top, x, border.bottom, paint);
            }
            int index = xToIndex(x);
            if (displayLongitudeTitle && index >= from && index < to) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(longitudeFontColor);
                paint.setTextSize(longitudeFontSize);
                String title = formatDate(getDateAt(index));
                float textY = axisXPosition == AXIS_X_POSITION_TOP ? border.top - 4 : border.bottom + longitudeFontSize + 2;
                canvas.drawText(title, x - paint.measureText(title) / 2, textY, paint);
            }
        }
    }

    private void drawCrossLines(Canvas canvas, int from, int to) {
        if (selectedIndex < from || selectedIndex >= to) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(crossLinesColor);
        float x = (bindCrossLinesToStick & BIND_TO_TYPE_VERTICAL) != 0 ? indexToX(selectedIndex) : touchX;
        canvas.drawLine(x, border.top, x, border.bottom, paint);
        double value = getCrossValue(selectedIndex);
        float y = (bindCrossLinesToStick & BIND_TO_TYPE_HORIZONTAL) != 0 && !Double.isNaN(value) ? valueToY(value) : touchY;
        canvas.drawLine(border.left, y, border.right, y, paint);
    }

    private String formatDate(long date) {
        String s = String.valueOf(date);
        if (s.length() >= 12) {
            return s.substring(4, 6) + "/" + s.substring(6, 8) + " " + s.substring(8, 10) + ":" + s.substring(10, 12);
        } else if (s.length() == 8) {
            return s.substring(0, 4) + "/" + s.substring(4, 6) + "/" + s.substring(6, 8);
        }
        return s;
    }

    /** First index drawn: displayFrom, moved back so that a full window fits the data where it can. */
    protected int getDrawFrom() {
        return Math.max(0, Math.min(displayFrom, getDataSize() - displayNumber));
    }

    protected int getDrawTo() {
        return Math.min(getDrawFrom() + displayNumber, getDataSize());
    }

    protected float getSlotWidth() {
        return dataQuadrant.width() / Math.max(1, displayNumber);
    }

    /** Centre x of the slot that the datum at an index occupies. */
    protected float indexToX(int index) {
        return dataQuadrant.left + (index - getDrawFrom() + 0.5f) * getSlotWidth();
    }

    protected int xToIndex(float x) {
        return getDrawFrom() + (int) Math.floor((x - dataQuadrant.left) / getSlotWidth());
    }

    protected float valueToY(double value) {
        if (maxValue == minValue) {
            return dataQuadrant.centerY();
        }
        return (float) (dataQuadrant.bottom - (value - minValue) / (maxValue - minValue) * dataQuadrant.height());
    }

    /** Draws the points [from, to) of a line at their slot centres; a "none" value breaks the line. */
    protected void drawLineEntity(Canvas canvas, LineEntity<DateValueEntity> line, int from, int to) {
        List<DateValueEntity> points = line.getLineData();
        if (points == null) {
            return;
        }
        Path path = new Path();
        boolean drawing = false;
        for (int i = from; i < to && i < points.size(); i++) {
            float value = points.get(i).getValue();
            if (isNoneDisplayValue(value)) {
                drawing = false;
                continue;
            }
            float x = indexToX(i);
            float y = valueToY(value);
            if (drawing) {
                path.lineTo(x, y);
            } else {
                path.moveTo(x, y);
                drawing = true;
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(line.getLineColor());
        canvas.drawPath(path, paint);
    }

    /** Widens [minValue, maxValue] over the shown, displayable points of the lines; true if any. */
    protected boolean includeLines(List<LineEntity<DateValueEntity>> lines, int from, int to, boolean first) {
        if (lines == null) {
            return !first;
        }
        for (LineEntity<DateValueEntity> line : lines) {
            List<DateValueEntity> points = line.getLineData();
            for (int i = from; points != null && i < to && i < points.size(); i++) {
                float value = points.get(i).getValue();
                if (isNoneDisplayValue(value)) {
                    continue;
                }
                if (first) {
                    maxValue = value;
                    minValue = value;
                    first = false;
                } else {
                    maxValue = Math.max(maxValue, value);
                    minValue = Math.min(minValue, value);
                }
            }
        }
        return !first;
    }

    /** True if a value is one of those registered through setNoneDisplayValue. */
    protected boolean isNoneDisplayValue(double value) {
        if (Double.isNaN(value)) {
            return true;
        }
        if (noneDisplayValues != null) {
            for (float none : noneDisplayValues) {
                if ((float) value == none) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        layoutQuadrant();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = TOUCH_SELECT;
                select(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    touchMode = TOUCH_ZOOM;
                    startDistance = Math.abs(event.getX(0) - event.getX(1));
                    startMidX = (event.getX(0) + event.getX(1)) / 2;
                    startFrom = getDrawFrom();
                    startNumber = displayNumber;
                    selectedIndex = -1;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_SELECT) {
                    select(event.getX(), event.getY());
                } else if (touchMode == TOUCH_ZOOM && event.getPointerCount() >= 2) {
                    slip(Math.abs(event.getX(0) - event.getX(1)), (event.getX(0) + event.getX(1)) / 2);
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = TOUCH_NONE;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = TOUCH_NONE;
                selectedIndex = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void select(float x, float y) {
        if (x < dataQuadrant.left || x >= dataQuadrant.right) {
            return;
        }
        int index = xToIndex(x);
        if (index < getDrawFrom() || index >= getDrawTo()) {
            return;
        }
        touchX = x;
        touchY = Math.min(Math.max(y, border.top), border.bottom);
        selectedIndex = index;
        invalidate();
        if (touchedIndexListener != null) {
            touchedIndexListener.onSelectedIndexChanged(this, index);
        }
    }

    /** Two fingers: their distance sets how many data are shown, their midpoint drags the window. */
    private void slip(float distance, float midX) {
        int size = getDataSize();
        int number = startNumber;
        if (startDistance > 10 && distance > 10) {
            number = Math.round(startNumber * startDistance / distance);
        }
        number = Math.max(minDisplayNumber, Math.min(number, Math.max(size, minDisplayNumber)));
        double anchor = startFrom + (startMidX - dataQuadrant.left) / (dataQuadrant.width() / startNumber);
        int from = (int) Math.round(anchor - (midX - dataQuadrant.left) / (dataQuadrant.width() / number));
        from = Math.max(0, Math.min(from, size - number));
        if (from != displayFrom || number != displayNumber) {
            displayFrom = from;
            displayNumber = number;
            invalidate();
            if (onDisplayCursorListener != null) {
                onDisplayCursorListener.onCursorChanged(this, displayFrom, displayNumber);
            }
        }
    }

    @Override
    public int getDisplayFrom() {
        return displayFrom;
    }

    @Override
    public void setDisplayFrom(int displayFrom) {
        this.displayFrom = displayFrom;
    }

    @Override
    public int getDisplayNumber() {
        return displayNumber;
    }

    @Override
    public void setDisplayNumber(int displayNumber) {
        this.displayNumber = displayNumber;
    }

    @Override
    public void setMinDisplayNumber(int minDisplayNumber) {
        this.minDisplayNumber = minDisplayNumber;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public void setNoneDisplayValue(float[] noneDisplayValues) {
        this.noneDisplayValues = noneDisplayValues;
    }

    public void setTouchedIndexListener(ITouchedIndexListener touchedIndexListener) {
        this.touchedIndexListener = touchedIndexListener;
    }

    public void setOnDisplayCursorListener(IDisplayCursorListener onDisplayCursorListener) {
        this.onDisplayCursorListener = onDisplayCursorListener;
    }

    public void setAxisXColor(int axisXColor) {
        this.axisXColor = axisXColor;
    }

    public void setAxisYColor(int axisYColor) {
        this.axisYColor = axisYColor;
    }

    public void setLatitudeColor(int latitudeColor) {
        this.latitudeColor = latitudeColor;
    }

    public void setLongitudeColor(int longitudeColor) {
        this.longitudeColor = longitudeColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setLongitudeFontColor(int longitudeFontColor) {
        this.longitudeFontColor = longitudeFontColor;
    }

    public void setLatitudeFontColor(int latitudeFontColor) {
        this.latitudeFontColor = latitudeFontColor;
    }

    public void setCrossLinesColor(int crossLinesColor) {
        this.crossLinesColor = crossLinesColor;
    }

    public void setLongitudeFontSize(int longitudeFontSize) {
        this.longitudeFontSize = longitudeFontSize;
    }

    public void setLatitudeNum(int latitudeNum) {
        this.latitudeNum = Math.max(1, latitudeNum);
    }

    public void setDisplayLongitudeTitle(boolean displayLongitudeTitle) {
        this.displayLongitudeTitle = displayLongitudeTitle;
    }

    public void setDisplayLatitudeTitle(boolean displayLatitudeTitle) {
        this.displayLatitudeTitle = displayLatitudeTitle;
    }

    public void setDisplayLatitude(boolean displayLatitude) {
        this.displayLatitude = displayLatitude;
    }

    public void setDisplayLongitude(boolean displayLongitude) {
        this.displayLongitude = displayLongitude;
    }

    public void setDataQuadrantPaddingTop(float dataQuadrantPaddingTop) {
        this.dataQuadrantPaddingTop = dataQuadrantPaddingTop;
    }

    public void setDataQuadrantPaddingBottom(float dataQuadrantPaddingBottom) {
        this.dataQuadrantPaddingBottom = dataQuadrantPaddingBottom;
    }

    public void setDataQuadrantPaddingLeft(float dataQuadrantPaddingLeft) {
        this.dataQuadrantPaddingLeft = dataQuadrantPaddingLeft;
    }

    public void setDataQuadrantPaddingRight(float dataQuadrantPaddingRight) {
        this.dataQuadrantPaddingRight = dataQuadrantPaddingRight;
    }

    public void setAxisXPosition(int axisXPosition) {
        this.axisXPosition = axisXPosition;
    }

    public void setAxisYPosition(int axisYPosition) {
        this.axisYPosition = axisYPosition;
    }

    public void setBindCrossLinesToStick(int bindCrossLinesToStick) {
        this.bindCrossLinesToStick = bindCrossLinesToStick;
    }
}
