/*
 * Supplies the rows of a drop-down list. refreshData swaps in a new item list and selected index,
 * and setSelectItem moves the highlight when a row is picked; both call notifyDataSetChanged so
 * the list redraws at once. getView builds a padded, centred TextView for a new row or reuses a
 * recycled one, and colours it by whether its position equals the selected index.
 */
package cn.zalvemex.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the SpinerPopWindow drop-down: each item is shown as String.valueOf(item), the selected
 * one highlighted. Rows are built in code.
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty, so getCount returns 0 until refreshData is called.
     */
    private List<T> mObjects = new ArrayList<T>();
    /**
     * Index into mObjects of the highlighted row; it is not range-checked, so an index outside the
     * list highlights no row.
     */
    private int mSelectItem = 0;

    public AbstractSpinerAdapter(Context context) {
        this.mContext = context;
    }

    public void refreshData(List<T> objects, int selIndex) {
        // The caller's list is stored by reference, not copied.
        mObjects = objects;
        mSelectItem = selIndex;
        notifyDataSetChanged();
    }

    /** Marks the row picked in the popup. */
    void setSelectItem(int position) {
        mSelectItem = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different item after refreshData
        // reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            textView = new TextView(mContext);
            // 10dp in pixels for this screen's density, truncated by the cast; at density 2.0 this
            // gives 20px.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    mContext.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            convertView = textView;
        } else {
            // A recycled row already has its padding, gravity and layout, so only its text and
            // colour are set below.
            textView = (TextView) convertView;
        }
        textView.setText(String.valueOf(mObjects.get(position)));
        // The colour is set on every call because a recycled row may have been the highlighted one
        // before.
        textView.setTextColor(position == mSelectItem ? Color.rgb(0xFF, 0x9C, 0x00) : Color.WHITE);
        return convertView;
    }

    /**
     * SpinerPopWindow calls this with the tapped position after it has updated the highlight.
     */
    public interface IOnItemSelectListener {
        void onItemClick(int pos);
    }
}
