package cn.zalvemex.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class MyGridLayoutManager extends GridLayoutManager {

    /**
     * Item count used by onMeasure; static, so every instance shares it.
     */
    private static int count=1;
    public static int getCount() {
        return count;
    }
    public static void setCount(int itemCounts) {
        count = itemCounts;
    }

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);

    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // Row height comes from the first item, so all rows are taken to be that height. With no
        // items in the adapter or in the last layout's state, there is no first item to fetch, and
        // the default measure is used.
        View view = getItemCount() > 0 && state.getItemCount() > 0 ? recycler.getViewForPosition(0) : null;//获得子view
        Log.e("TAG","count = "+count);

        if (view != null) {
            // The first item is measured as a child of one span's width, with no height limit.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            view.measure(ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthSpec) / getSpanCount(), View.MeasureSpec.EXACTLY), 0, lp.width),
                    ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0, lp.height));
            int measureWidth = View.MeasureSpec.getSize(widthSpec);
            int measureHeight;
            //  view.getMeasuredHeight() 获得行高
            if (count / 4 == 0 | count == 4) {
                measureHeight = view.getMeasuredHeight();//高度为1行
            }else if(count / 4 == 1 | count == 8){
                measureHeight = view.getMeasuredHeight() * 2;//高度乘以2(这里为2行)
            }else  {
                measureHeight = view.getMeasuredHeight() * 3;//高度乘以3(这里为3行)
            }

            setMeasuredDimension(measureWidth, measureHeight);
        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }

}
