package cn.zalvemex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Full-height grid of the watch list; OptionalActivity tells the two grids apart by class.
 */
public class OptionalDeleteGridView extends GridView {

    public OptionalDeleteGridView(Context context) {
        super(context);
    }

    public OptionalDeleteGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionalDeleteGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST height lets the view measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
