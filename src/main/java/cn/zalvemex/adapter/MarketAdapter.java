/*
 * Shows a RecyclerView of selected quotes, each row with name, code, change percentage and current
 * price. The change label is red for a value without a minus sign, green with one, and grey when
 * it formats to zero. Each bind compares the current price with the last price stored in
 * SharedPreferences under the instrument's code. When they differ, the price flashes red for a
 * rise or green for a fall during a half-second fade, and the new price is stored for the next
 * comparison.
 */
package cn.zalvemex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import cn.zalvemex.R;
import cn.zalvemex.model.GetOptionalList;
import cn.zalvemex.util.SharedPreferencesUtils;
import cn.zalvemex.util.Utils;
import cn.zalvemex.widget.MyViewHolder;

import java.util.List;

/**
 * 自选行情界面适配器
 */
public class MarketAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater inflater;
    private MyViewHolder.OnItemClickListener mOnItemClickListener;
    private MyViewHolder.OnItemLongClickListener mOnItemLongClickListener;
    private List<GetOptionalList> list;


    public MarketAdapter(Context context, List<GetOptionalList> optionalList) {
        this.mContext = context;
        this.list = optionalList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_market, parent,false);
        // Each holder captures the click listeners that are set at creation, so listeners set
        // later reach only holders created afterwards.
        return new ViewHolder(view, mOnItemClickListener, mOnItemLongClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.option_item_name.setText(list.get(position).getName());
        viewHolder.option_item_code.setText(list.get(position).getCode());
        // The sign test is a plain substring check, so any "-" in the string, as in "-0.5", picks
        // green.
        if (list.get(position).getChange_percent().contains("-")) {
            viewHolder.option_item_change.setBackgroundResource(R.drawable.green_item);
        } else {
            viewHolder.option_item_change.setBackgroundResource(R.drawable.item_red);
        }
        viewHolder.option_item_change.setText(Utils.strToPer(list.get(position).getChange_percent()));
        // This runs after red or green is set, so grey overrides either one when the formatted
        // text is exactly "0%" or "0.0%".
        if (Utils.strToPer(list.get(position).getChange_percent()).equals("0%")||Utils.strToPer(list.get(position).getChange_percent()).equals("0.0%")) {
            viewHolder.option_item_change.setBackgroundResource(R.drawable.item_gray);
        }
        viewHolder.option_item_price.setText(list.get(position).getCurrent_price());

       // The preference key is the instrument code, so each code keeps one last-seen price shared
       // by any row showing that code.
       final String lastPrice= SharedPreferencesUtils.getInstance().getSharedPreferences(mContext,list.get(position).getCode());
        // An empty or missing stored price means this code has no earlier price, so the price is
        // only recorded, with no flash.
        if (!TextUtils.isEmpty(lastPrice)){
            if (!list.get(position).getCurrent_price().equals(lastPrice)){
                AnimationSet animationSet = new AnimationSet(true);
                Animation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Both prices are parsed as floats when the fade starts. For example, a
                        // stored "3.20" and a current "3.25" give red, while a lower or
                        // numerically equal current price such as "3.2" gives green.
                        if (Float.parseFloat(lastPrice)<Float.parseFloat(list.get(position).getCurrent_price())){
                            viewHolder.option_item_price.setBackgroundResource(R.drawable.item_red);
                        }else{
                            viewHolder.option_item_price.setBackgroundResource(R.drawable.green_item);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The background is cleared when the fade ends, so the coloured flash
                        // lasts the 500 ms duration.
                        viewHolder.option_item_price.setBackgroundResource(R.color.transparent);
                    }
                });
                alphaAnimation.setDuration(500);
                animationSet.addAnimation(alphaAnimation);
                // The fade runs from opaque to transparent on the price view itself, and the view
                // is drawn normally again once it ends because no fill-after is set.
                viewHolder.option_item_price.startAnimation(alphaAnimation);
                SharedPreferencesUtils.getInstance().setSharedPreferences(mContext,list.get(position).getCode(),list.get(position).getCurrent_price());
            }
            SharedPreferencesUtils.getInstance().setSharedPreferences(mContext,list.get(position).getCode(),list.get(position).getCurrent_price());
        }else{
            SharedPreferencesUtils.getInstance().setSharedPreferences(mContext,list.get(position).getCode(),list.get(position).getCurrent_price());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(MyViewHolder.OnItemClickListener listener){
        mOnItemClickListener=listener;
    }
    public void setOnItemLongClickListener(MyViewHolder.OnItemLongClickListener listener ){
        mOnItemLongClickListener=listener;
    }

    /**
     * The holder registers itself as the row's click and long-click handler, so MyViewHolder's
     * handling receives taps anywhere on the row.
     */
    private class ViewHolder extends MyViewHolder {
        TextView option_item_name;
        TextView option_item_code;
        TextView option_item_price;
        TextView option_item_change;

        public ViewHolder(View convertView, MyViewHolder.OnItemClickListener listener, MyViewHolder.OnItemLongClickListener longClickListener) {
            super(convertView, listener,longClickListener);
            option_item_name = (TextView) convertView.findViewById(R.id.option_item_name);
            option_item_code = (TextView) convertView.findViewById(R.id.option_item_code);
            option_item_price = (TextView) convertView.findViewById(R.id.option_item_price);
            option_item_change = (TextView) convertView.findViewById(R.id.option_item_change);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

    }
}
