/*
 * Shows, in a RecyclerView, one row per LikedListModel entry with the liking user's nickname and
 * round avatar. onCreateViewHolder inflates item_zan_head and hands each new holder the click and
 * long-click listeners stored at that moment, and onBindViewHolder fills the row from the list by
 * position. Because each holder captures the listeners when it is built, the two setters must be
 * called before rows are created to reach them.
 */
package cn.zalvemex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvemex.R;
import cn.zalvemex.model.LikedListModel;
import cn.zalvemex.util.Utils;
import cn.zalvemex.widget.MyViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 论坛点赞头像适配器
 */

public class ZanHeadAdapter extends RecyclerView.Adapter {

    private List<LikedListModel> list;
    private LayoutInflater mInflater;
    private Context mContext;
    private MyViewHolder.OnItemClickListener mOnItemClickListener;
    private MyViewHolder.OnItemLongClickListener mOnItemLongClickListener;

    public ZanHeadAdapter(Context context, List<LikedListModel> list) {
        this.mContext = context;
        this.list = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView while leaving the attaching to the RecyclerView itself.
        View view = mInflater.inflate(R.layout.item_zan_head, parent, false);
        return new ViewHolder(view, mOnItemClickListener, mOnItemLongClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        // Any exception while binding, such as a null user, is swallowed, so the row keeps
        // whatever text and image its recycled holder showed last.
        try {
            mHolder.zan_item_nickName.setText(list.get(position).getUser().getNickname());
            Utils.getGlide(mContext, list.get(position).getUser().getAvatar(), mHolder.zan_item_head, R.mipmap.icn_postdetails_portrait, R.mipmap.icn_postdetails_portrait);
        } catch (Exception e) {

        }
    }


    @Override
    public int getItemCount() {
        // The count is read straight from the list passed to the constructor, so changes to that
        // list show up only after a notify call.
        return list.size();
    }

    private class ViewHolder extends MyViewHolder {
        CircleImageView zan_item_head;
        TextView zan_item_nickName;

        public ViewHolder(View itemView, MyViewHolder.OnItemClickListener clickListener, MyViewHolder.OnItemLongClickListener longClickListener) {
            super(itemView, clickListener, longClickListener);
            zan_item_head = (CircleImageView) itemView.findViewById(R.id.zan_item_head);
            zan_item_nickName = (TextView) itemView.findViewById(R.id.zan_item_nickName);
            // Passing this requires MyViewHolder to implement both listener interfaces; the holder
            // itself handles the click and long-click events.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }
    }

    public void setOnItemClickListener(MyViewHolder.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(MyViewHolder.OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }


}
