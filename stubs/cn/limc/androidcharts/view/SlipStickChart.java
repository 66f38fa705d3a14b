/*
 * Stand-in for the Android-Charts library (cn.limc.androidcharts): a chart of sticks (one slot per
 * datum of its stick data, stickSpacing pixels between neighbouring sticks).
 */
package cn.limc.androidcharts.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.limc.androidcharts.entity.IChartData;
import cn.limc.androidcharts.entity.IStickEntity;

public abstract class SlipStickChart extends GridChart {

    protected IChartData<IStickEntity> stickData;
    protected int stickSpacing = 1;

    public SlipStickChart(Context context) {
        super(context);
    }

    public SlipStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlipStickChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getDataSize() {
        return stickData == null ? 0 : stickData.size();
    }

    @Override
    protected long getDateAt(int index) {
        return stickData.get(index).getDate();
    }

    /** Width of one stick body: the slot less the spacing, at least one pixel. */
    protected float getStickWidth() {
        return Math.max(1, getSlotWidth() - stickSpacing);
    }

    /** New stick data opens on its newest window, the last displayNumber entries; a drag moves it back. */
    public void setStickData(IChartData<IStickEntity> stickData) {
        this.stickData = stickData;
        displayFrom = Math.max(0, getDataSize() - displayNumber);
    }

    public void setStickSpacing(int stickSpacing) {
        this.stickSpacing = stickSpacing;
    }
}
