/*
 * Binds a list of ForumModel rows to one-TextView items, each showing the row's name. Two hidden
 * states blank a row's text: the last row while visibility is off, and the row chosen by setRemove
 * until remove() drops it. The list is the caller's own object, held by reference, so addItem and
 * remove change the caller's list as well.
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
 * 推荐版块添加选择界面适配器
 */
public class OptionalAddAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    public List<ForumModel> list;
    private boolean isVisible = true;
    /**
     * -1 means no row is pending removal. remove() resets it to -1, so each remove() call needs a
     * setRemove with a valid position first, or list.remove gets an index out of range.
     */
    public int remove_position = -1;

    public OptionalAddAdapter(Context context, List<ForumModel> addList) {
        inflater = LayoutInflater.from(context);
        this.list = addList;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list gives null instead of an index error; a position past the end of a
        // non-empty list still throws.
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
            convertView = inflater.inflate(R.layout.optional_item, parent, false);
            holder.optionalTitle = (TextView) convertView.findViewById(R.id.optional_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.optionalTitle.setText(list.get(position).getName());
        // A recycled view is reset, so a shown row does not keep the state the hidden one gave it.
        holder.optionalTitle.setSelected(false);
        // -1 + list.size() is the last index: with 5 rows, position 4 is blanked and marked
        // selected.
        if (!isVisible && (position == -1 + list.size())) {// 不可见时隐藏最后一项
            holder.optionalTitle.setText("");
            holder.optionalTitle.setSelected(true);
        }
        if (remove_position == position) {// 隐藏待删除的view
            holder.optionalTitle.setText("");
        }
        return convertView;
    }

    /** 添加item */
    public void addItem(ForumModel item) {
        list.add(item);
        notifyDataSetChanged();
    }

    /** 设置删除的position */
    public void setRemove(int position) {
        remove_position = position;
        notifyDataSetChanged();
    }

    /** 删除item */
    public void remove() {
        list.remove(remove_position);
        remove_position = -1;
        notifyDataSetChanged();
    }

    /** 设置是否显示最后一项 */
    public void setVisible(boolean visible) {
        // This does not call notifyDataSetChanged, so the change shows only at the next refresh,
        // such as from addItem or setRemove.
        isVisible = visible;
    }

    class ViewHolder {
        TextView optionalTitle;
    }
}
