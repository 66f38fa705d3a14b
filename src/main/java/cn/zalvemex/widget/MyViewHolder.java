/*
 * Turns row clicks into position callbacks. onClick and onLongClick forward the view and
 * getAdapterPosition to the listeners given to the constructor, either of which may be null.
 */
package cn.zalvemex.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView holder that passes clicks and long clicks on its row to the listeners it was
 * created with. Subclasses register the holder on itemView.
 */
public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnLongClickListener {

    private OnItemClickListener mListener;
    private OnItemLongClickListener mLongClickListener;

    public MyViewHolder(View itemView, OnItemClickListener listener,
                        OnItemLongClickListener longClickListener) {
        super(itemView);
        this.mListener = listener;
        this.mLongClickListener = longClickListener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // While the adapter is changing, getAdapterPosition can return NO_POSITION (-1), and
            // that value is passed on unchanged.
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mLongClickListener != null) {
            mLongClickListener.onItemLongClick(v, getAdapterPosition());
            // Returning true consumes the long press so no click follows; with no listener, false
            // lets normal click handling go ahead.
            return true;
        }
        return false;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View v, int position);
    }
}
