/*
 * Fills the home page news list, with one recycled item_home_news row per HomeInforListModel
 * showing title, introduction, image and an optional type label. The label takes its text colour
 * and outline from the entry's colour string. It is drawn on a news_label1 background whose stroke
 * and corner radius are set in code. Any exception while binding a row, such as a colour string
 * that Color.parseColor rejects, is logged, and the row is returned as far as it was filled.
 */
package cn.zalvemex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvemex.R;
import cn.zalvemex.model.HomeInforListModel;
import cn.zalvemex.util.Utils;

import java.util.List;

/**
 * 首页交易中心资讯列表的适配器
 */
public class NewsAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<HomeInforListModel> newsListModel;

    public NewsAdapter(Context context, List<HomeInforListModel> data) {
        this.mContext = context;
        this.newsListModel = data;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return newsListModel.size();
    }

    @Override
    public Object getItem(int position) {
        return newsListModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_home_news, null);
            viewHolder.home_news_image = (ImageView) convertView.findViewById(R.id.home_news_image);
            viewHolder.home_news_title = (TextView) convertView.findViewById(R.id.home_news_title);
            viewHolder.home_news_describe = (TextView) convertView.findViewById(R.id.home_news_describe);
            viewHolder.home_news_type = (TextView) convertView.findViewById(R.id.home_news_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            viewHolder.home_news_title.setText(newsListModel.get(position).getTitle());
            viewHolder.home_news_describe.setText(newsListModel.get(position).getIntroduce());

            // Passes the news image URL with the place_head mipmap for both placeholder arguments.
            Utils.getGlide(mContext,newsListModel.get(position).getImage(),viewHolder.home_news_image,R.mipmap.place_head,R.mipmap.place_head);
            // With a null or empty type, the label is hidden. With a null or empty colour, it keeps
            // its previous colour and background.
            viewHolder.home_news_type.setVisibility(newsListModel.get(position).getType() != null && !"".equals(newsListModel.get(position).getType()) ? View.VISIBLE : View.GONE);
            if (newsListModel.get(position).getType() != null && !"".equals(newsListModel.get(position).getType())) {
                viewHolder.home_news_type.setText(newsListModel.get(position).getType());
                if (newsListModel.get(position).getColor() != null && !"".equals(newsListModel.get(position).getColor())) {
                    // Color.parseColor takes forms such as "#RRGGBB". For example, "#FF6600"
                    // colours the text here and the outline below.
                    viewHolder.home_news_type.setTextColor(Color.parseColor(newsListModel.get(position).getColor()));
                    viewHolder.home_news_type.setBackgroundResource(R.drawable.news_label1);
                    // The cast needs news_label1 to resolve to a GradientDrawable. Any other
                    // drawable type throws here and lands in the catch.
                    GradientDrawable bgShape = (GradientDrawable) viewHolder.home_news_type.getBackground();
                    // The 1.0 and 2.0 dip values pass through Utils.dip2px for the stroke width
                    // and the corner radius, and the colour string is parsed a second time for the
                    // stroke.
                    bgShape.setStroke(Utils.dip2px(mContext, 1.0F), Color.parseColor(newsListModel.get(position).getColor()));
                    bgShape.setCornerRadius(Utils.dip2px(mContext, 2.0F));
                }
            }
        } catch (Exception e) {
            // The empty string forces string concatenation, so the exception reaches the log as
            // text.
            Log.e("e---", "" + e);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView home_news_image;
        TextView home_news_title;
        TextView home_news_describe;
        TextView home_news_type;
    }
}
