/*
 * Stand-in for the Android-Charts library (cn.limc.androidcharts): a line chart over lines of
 * DateValueEntity points, one slot per point of the first line.
 */
package cn.limc.androidcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import java.util.List;

import cn.limc.androidcharts.entity.DateValueEntity;
import cn.limc.androidcharts.entity.LineEntity;

public class SlipLineChart extends GridChart {

    private List<LineEntity<DateValueEntity>> linesData;

    public SlipLineChart(Context context) {
        super(context);
    }

    public SlipLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlipLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private List<DateValueEntity> firstLine() {
        if (linesData == null || linesData.isEmpty()) {
            return null;
        }
        return linesData.get(0).getLineData();
    }

    @Override
    protected int getDataSize() {
        List<DateValueEntity> points = firstLine();
        return points == null ? 0 : points.size();
    }

    @Override
    protected long getDateAt(int index) {
        return firstLine().get(index).getDate();
    }

    @Override
    protected void calcValueRange(int from, int to) {
        includeLines(linesData, from, to, true);
    }

    @Override
    protected double getCrossValue(int index) {
        float value = firstLine().get(index).getValue();
        return isNoneDisplayValue(value) ? Double.NaN : value;
    }

    @Override
    protected void drawData(Canvas canvas, int from, int to) {
        for (LineEntity<DateValueEntity> line : linesData) {
            drawLineEntity(canvas, line, from, to);
        }
    }

    public List<LineEntity<DateValueEntity>> getLinesData() {
        return linesData;
    }

    public void setLinesData(List<LineEntity<DateValueEntity>> linesData) {
        this.linesData = linesData;
    }
}
