package cn.zalvemex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Full-height grid of the varieties that can be added to the watch list.
 */
public class OptionalAddGridView extends GridView {

    public OptionalAddGridView(Context context) {
        super(context);
    }

    public OptionalAddGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionalAddGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST height lets the view measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
