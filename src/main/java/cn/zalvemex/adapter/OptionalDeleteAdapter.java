/*
 * Backs a list of forum sections that can be reordered by dragging and deleted, working directly
 * on the list it was given, which is exposed as a public field. exchange moves an entry and marks
 * the drop slot to be drawn blank. setRemove blanks one row's text, and remove then deletes that
 * row. Each structural change sets a flag that isListChanged reports. Blanked rows draw empty,
 * selected text, and the first two rows show disabled unless they are the blanked drop slot or the
 * hidden last row.
 */
package cn.zalvemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalvemex.R;
import cn.zalvemex.model.ForumModel;

import java.util.List;

/**
 * 推荐版块删除选择界面适配器
 */
public class OptionalDeleteAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    public List<ForumModel> list;
    private boolean isItemShow = false;// 设置是否显示放下的Item
    private boolean isChanged = false;
    private boolean isListChanged = false;

    public OptionalDeleteAdapter(Context context, List<ForumModel> deleteList) {
        inflater = LayoutInflater.from(context);
        this.list = deleteList;
    }

    /**
     * -1 means no row is marked. remove() needs a valid index set by setRemove first.
     */
    public int remove_position = -1;
    /**
     * Drop slot from the last exchange, drawn blank on the next bind while isChanged is set.
     */
    private int holdPosition;
    private Boolean isVisible = true;

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list returns null instead of being indexed.
        if (list != null && list.size() != 0) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.optional_item, parent,
                    false);
            holder.optionalTitle = (TextView) convertView.findViewById(R.id.optional_item_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.optionalTitle.setText(list.get(position).getName());
        // The first two entries are always shown disabled. A recycled view is reset, so a later
        // row does not keep the state a hidden or disabled row gave it.
        holder.optionalTitle.setSelected(false);
        if (position == 0 || position == 1) {
            holder.optionalTitle.setEnabled(false);

        } else {
            holder.optionalTitle.setEnabled(true);
        }
        // isChanged is cleared once the drop slot has been drawn blank, so only the first bind
        // after an exchange hides it. With isItemShow set, the slot draws normally.
        if (isChanged && (position == holdPosition) && !isItemShow) {// 隐藏拖拽view
            holder.optionalTitle.setText("");
            holder.optionalTitle.setSelected(true);
            holder.optionalTitle.setEnabled(true);
            isChanged = false;
        }
        if (!isVisible && (position == -1 + list.size())) {// 不可见时隐藏最后一项
            holder.optionalTitle.setText("");
            holder.optionalTitle.setSelected(true);
            holder.optionalTitle.setEnabled(true);
        }

        if (remove_position == position) {// 隐藏待删除的view
            holder.optionalTitle.setText("");
        }

        return convertView;
    }

    /** 添加item */
    public void addItem(ForumModel item) {
        // Appends to the caller's own list, since the adapter holds that list by reference.
        list.add(item);
        isListChanged = true;
        notifyDataSetChanged();
    }

    /** 拖动变更排序 */
    public void exchange(int dragPostion, int dropPostion) {
        holdPosition = dropPostion;
        // The dragged entry is inserted at the drop slot first, then its old copy is removed: at
        // dragPostion when moving down, otherwise at dragPostion + 1. For example, dragging 5 to 2
        // inserts it at 2 and removes index 6.
        ForumModel dragItem = list.get(dragPostion);
        if (dragPostion < dropPostion) {
            list.add(dropPostion + 1, dragItem);
            list.remove(dragPostion);

        } else {
            list.add(dropPostion, dragItem);
            list.remove(dragPostion + 1);
        }
        isChanged = true;
        isListChanged = true;
        notifyDataSetChanged();
    }

    /** 设置删除的position */
    public void setRemove(int position) {
        remove_position = position;
        notifyDataSetChanged();
    }

    /** 删除item */
    public void remove() {
        // Removes by index, then resets remove_position to -1 so that no later row is blanked.
        list.remove(remove_position);
        remove_position = -1;
        isListChanged = true;
        notifyDataSetChanged();
    }

    /** 是否显示最后一项 */
    public boolean isVisible() {
        return isVisible;
    }

    /** 列表是否已变更 */
    public boolean isListChanged() {
        return isListChanged;
    }

    /** 设置是否显示最后一项 */
    public void setVisible(boolean visible) {
        // Does not notify the adapter, so the change shows only at the next rebind.
        isVisible = visible;
    }

    /** 设置是否显示放下的Item */
    public void setShowDropItem(boolean show) {
        // Also takes effect only at the next bind, since nothing is notified here.
        isItemShow = show;
    }

    class ViewHolder {
        TextView optionalTitle;
    }
}
