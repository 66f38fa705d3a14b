/*
 * Stand-in for the Android-Charts library (cn.limc.androidcharts): a candlestick chart with moving
 * average lines and an optional Bollinger band. Rising candles (close >= open) are red, falling ones
 * green; each line is drawn in its own colour.
 */
package cn.limc.androidcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.List;

import cn.limc.androidcharts.entity.DateValueEntity;
import cn.limc.androidcharts.entity.IStickEntity;
import cn.limc.androidcharts.entity.LineEntity;
import cn.limc.androidcharts.entity.OHLCEntity;

public class BOLLMASlipCandleStickChart extends SlipStickChart {

    private List<LineEntity<DateValueEntity>> linesData;
    private List<LineEntity<DateValueEntity>> bandData;
    private boolean displayBollBand = true;

    public BOLLMASlipCandleStickChart(Context context) {
        super(context);
    }

    public BOLLMASlipCandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BOLLMASlipCandleStickChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean isBandShown() {
        return displayBollBand && bandData != null && bandData.size() >= 2;
    }

    @Override
    protected void calcValueRange(int from, int to) {
        boolean found = false;
        for (int i = from; i < to; i++) {
            IStickEntity stick = stickData.get(i);
            if (!found) {
                maxValue = stick.getHigh();
                minValue = stick.getLow();
                found = true;
            } else {
                maxValue = Math.max(maxValue, stick.getHigh());
                minValue = Math.min(minValue, stick.getLow());
            }
        }
        found = includeLines(linesData, from, to, !found);
        if (isBandShown()) {
            includeLines(bandData, from, to, !found);
        }
    }

    @Override
    protected double getCrossValue(int index) {
        return ((OHLCEntity) stickData.get(index)).getClose();
    }

    @Override
    protected void drawData(Canvas canvas, int from, int to) {
        float half = getStickWidth() / 2;
        paint.setStrokeWidth(1);
        for (int i = from; i < to; i++) {
            OHLCEntity candle = (OHLCEntity) stickData.get(i);
            float x = indexToX(i);
            // Rising and falling candle colours are fixed at red and green in this stub and have
            // no setters, whereas the library's candlestick charts let the stick colours be set.
            paint.setColor(candle.getClose() >= candle.getOpen() ? Color.RED : Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(x, valueToY(candle.getHigh()), x, valueToY(candle.getLow()), paint);
            float top = valueToY(Math.max(candle.getOpen(), candle.getClose()));
            float bottom = valueToY(Math.min(candle.getOpen(), candle.getClose()));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x - half, top, x + half, Math.max(bottom, top + 1), paint);
        }
        if (isBandShown()) {
            for (LineEntity<DateValueEntity> line : bandData) {
                drawLineEntity(canvas, line, from, to);
            }
        }
        if (linesData != null) {
            for (LineEntity<DateValueEntity> line : linesData) {
                drawLineEntity(canvas, line, from, to);
            }
        }
    }

    public void setLinesData(List<LineEntity<DateValueEntity>> linesData) {
        this.linesData = linesData;
    }

    public void setBandData(List<LineEntity<DateValueEntity>> bandData) {
        this.bandData = bandData;
    }

    public void setDisplayBollBand(boolean displayBollBand) {
        this.displayBollBand = displayBollBand;
    }
}
