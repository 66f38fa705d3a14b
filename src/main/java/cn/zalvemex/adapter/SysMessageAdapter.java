/*
 * Shows system notices as list rows with a title, an introduction and a date, read from the
 * NoticeListModel at each position, and dims the title of notices that have been viewed. Rows
 * reuse a ViewHolder kept in the view tag. The caller owns the notice list, and the adapter reads
 * it live on every bind.
 */
package cn.zalvemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalvemex.R;
import cn.zalvemex.model.NoticeListModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 *@描述     系统消息adapter
 */
public class SysMessageAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<NoticeListModel> noticeListModel;

    public SysMessageAdapter (Context context,List<NoticeListModel> data) {
        mContext = context;
        noticeListModel = data;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return noticeListModel.size();
    }

    @Override
    public Object getItem(int position) {
        return noticeListModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_sys_message,null);
            viewHolder.system_msg_head = (CircleImageView) convertView.findViewById(R.id.system_msg_head);
            viewHolder.system_msg_title = (TextView) convertView.findViewById(R.id.system_msg_title);
            viewHolder.system_msg_details = (TextView) convertView.findViewById(R.id.system_msg_details);
            viewHolder.system_msg_time = (TextView) convertView.findViewById(R.id.system_msg_time);
            viewHolder.last_view_line = convertView.findViewById(R.id.last_view_line);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Any exception is swallowed without logging, and the fields after the failing step keep
        // whatever the recycled view showed before.
        try {
            viewHolder.system_msg_title.setText(noticeListModel.get(position).getTitle());

            // getViewed is a nullable Boolean: true greys the title with black_bg1, false makes it
            // black, and null leaves the colour the recycled view already had.
            if(null != noticeListModel.get(position).getViewed()){
                if(noticeListModel.get(position).getViewed()){
                    viewHolder.system_msg_title.setTextColor(mContext.getResources().getColor(R.color.black_bg1));
                }else{
                    viewHolder.system_msg_title.setTextColor(mContext.getResources().getColor(R.color.black));
                }
            }
            viewHolder.system_msg_details.setText(noticeListModel.get(position).getIntroduce());
            // Keeps the first ten characters of created_at, the date part; a shorter string
            // throws, and binding ends here with the time unchanged.
            String date = noticeListModel.get(position).getCreated_at().substring(0,10);
            viewHolder.system_msg_time.setText(date);
        }catch (Exception e){}

        return convertView;
    }


    class ViewHolder {
        TextView system_msg_title,system_msg_details,system_msg_time;
        CircleImageView system_msg_head;
        View last_view_line;
    }

}
