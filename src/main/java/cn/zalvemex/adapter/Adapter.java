/*
 * Backs a list view with one list of any objects. addItem and clear refresh the view after each
 * change, and each position doubles as its item id.
 */
package cn.zalvemex.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over an internal list that grows in batches; subclasses only supply getView.
 */
public abstract class Adapter extends BaseAdapter {

    private List<Object> mList = new ArrayList<Object>();

    /** 在position处插入一批数据 */
    public void addItem(int position, List<?> items) {
        // position must lie from 0 to the current size: 0 puts the batch in front, getCount()
        // appends it.
        mList.addAll(position, items);
        notifyDataSetChanged();
    }

    /** 清空数据 */
    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
