/*
 * Reports on every scroll change whether the viewport's bottom edge has reached the bottom of the
 * first child. The listener gets true or false each time, not only on arrival, and is skipped when
 * none is set or there is no child.
 */
package cn.zalvemex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener on every scroll whether the bottom has been reached.
 */
public class MyScrollView2 extends ScrollView {

    private OnScrollToBottomListener onScrollToBottom;

    public MyScrollView2(Context context) {
        super(context);
    }

    public MyScrollView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollToBottom != null && getChildCount() > 0) {
            View child = getChildAt(0);
            // t is the new scroll offset; t 1200 plus height 800 reaches a child 2000 tall.
            boolean isBottom = t + getHeight() >= child.getMeasuredHeight();
            onScrollToBottom.onScrollBottomListener(isBottom);
        }
    }

    public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
        onScrollToBottom = listener;
    }

    public interface OnScrollToBottomListener {
        void onScrollBottomListener(boolean isBottom);
    }
}
