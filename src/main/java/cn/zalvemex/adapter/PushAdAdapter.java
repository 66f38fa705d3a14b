/*
 * Lists pushed adverts, each row showing the advert title, its creation date and its image, read
 * from the AdvertListModel at each position. Rows are recycled through a ViewHolder kept in the
 * view tag. Binding is wrapped in a try, so a bad entry is logged instead of breaking the list.
 */
package cn.zalvemex.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvemex.R;
import cn.zalvemex.model.AdvertListModel;
import cn.zalvemex.util.Utils;

import java.util.List;

/**
 *@描述     推送页面适配器
 */
public class PushAdAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<AdvertListModel> advertListModel;

    public PushAdAdapter(Context context, List<AdvertListModel> data) {
        mContext = context;
        advertListModel = data;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return advertListModel.size();
    }

    @Override
    public Object getItem(int position) {
        return advertListModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_push_ad, null);
            viewHolder.advert_item_title = (TextView) convertView.findViewById(R.id.advert_item_title);
            viewHolder.advert_item_time = (TextView) convertView.findViewById(R.id.advert_item_time);
            viewHolder.advert_item_img = (ImageView) convertView.findViewById(R.id.advert_item_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // An exception anywhere in this block is logged and stops the rest of the binding, so the
        // later fields keep the recycled view's earlier content.
        try {
            viewHolder.advert_item_title.setText(advertListModel.get(position).getTitle());
            // Keeps the first ten characters of created_at, the date part; a shorter string throws
            // and lands in the catch.
            String date = advertListModel.get(position).getCreated_at().substring(0, 10);

            viewHolder.advert_item_time.setText(date);
            // The same placeholder image is passed for both the loading state and the error state.
            Utils.getGlide(mContext, advertListModel.get(position).getImage(), viewHolder.advert_item_img, R.mipmap.place_normal, R.mipmap.place_normal);
            // FIT_XY stretches the image to the view's bounds in both directions, ignoring its
            // aspect ratio; it is set again on every bind.
            viewHolder.advert_item_img.setScaleType(ImageView.ScaleType.FIT_XY);
        } catch (Exception e) {
            Log.e("Exception--ad--", "" + e);
        }
        return convertView;
    }

    class ViewHolder {
        TextView advert_item_title, advert_item_time;
        ImageView advert_item_img;
    }

}
