/*
 * Binds the replies of a thread to list rows: author avatar and nickname, a formatted time, a
 * grade badge, the reply text, like and sub-reply counts, and a like icon, all read from the
 * ReplyPostModel at each position. On each bind the like icon gets a click handler that checks the
 * network and login state and sends a like for that reply through HttpRequestUtil. On success the
 * handler updates the list entry, then writes the new icon and count straight into the row's
 * holder instead of rebinding the whole list.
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
import cn.zalvemex.model.RegisteredModel;
import cn.zalvemex.model.ReplyPostModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.Utils;
import cn.zalvemex.util.Variable;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *@描述     帖子回复
 */
public class PostsReplyAdapter extends BaseAdapter {

    private MyClickListener mListener;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ReplyPostModel> list;
    private  boolean isClick = true;

    public PostsReplyAdapter (Context context,List<ReplyPostModel> data) {
        mContext = context;
        list = data;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_posts_reply,null);
            viewHolder. head = (CircleImageView) convertView.findViewById(R.id.head);
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            viewHolder.reply_time = (TextView) convertView.findViewById(R.id.reply_time);
            viewHolder.reply_item_content = (TextView) convertView.findViewById(R.id.reply_item_content);
            viewHolder.count_zan = (TextView) convertView.findViewById(R.id.count_zan);
            viewHolder.count_reply = (TextView) convertView.findViewById(R.id.count_reply);
            viewHolder.image_zan = (ImageView) convertView.findViewById(R.id.image_zan);
            viewHolder.img_tag = (ImageView) convertView.findViewById(R.id.img_tag);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // These lines sit outside any try, so getUser() must return non-null for every entry, or
        // getView throws.
        Utils.getGlide(mContext,list.get(position).getUser().getAvatar(),viewHolder. head, R.mipmap.icn_postdetails_portrait,R.mipmap.icn_postdetails_portrait);
        viewHolder.nickname.setText(list.get(position).getUser().getNickname());

        // Only the time line is guarded. If formatting fails, the stack trace is printed and the
        // label keeps the text the recycled view last had.
        try {
            viewHolder.reply_time.setText("发表于:"+Utils.getTimeFormatText(list.get(position).getCreated_at()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String grade = list.get(position).getGrade();
        // Uses the same badge mapping as the thread list, but the icon goes into img_tag. Unknown
        // names fall back to the member icon, and a null or empty grade leaves the icon unchanged.
        if (grade != null && !"".equals(grade)){
            if (grade.equals("会员")){
                viewHolder.img_tag.setImageResource(R.mipmap.icn_huiyuan);
            }else if (grade.equals("白银")){
                viewHolder.img_tag.setImageResource(R.mipmap.icn_baiyin);
            }else if (grade.equals("黄金")){
                viewHolder.img_tag.setImageResource(R.mipmap.icn_huangjin);
            }else if (grade.equals("钻石")){
                viewHolder.img_tag.setImageResource(R.mipmap.icn_zuanshi);
            }else if (grade.equals("王者")){
                viewHolder.img_tag.setImageResource(R.mipmap.icn_wnagzhe);
            }else if (grade.equals("巡管")){
                viewHolder.img_tag.setImageResource(R.mipmap.icn_xunguan);
            }else {
                viewHolder.img_tag.setImageResource(R.mipmap.icn_huiyuan);
            }
        }
        viewHolder.reply_item_content.setText(list.get(position).getContent());
        viewHolder.count_zan.setText(list.get(position).getLiked_qty());
        viewHolder.count_reply.setText(list.get(position).getChildren_count());

        // The icon is set from the list on every bind, so a liked state stored by the callback
        // below survives when the row is recycled and bound again.
        if(list.get(position).getLiked()){
            viewHolder.image_zan.setImageResource(R.mipmap.btn_postdetails_praise);
        }else{
            viewHolder.image_zan.setImageResource(R.mipmap.icn_forum_praise);
        }
        // The listener is rebuilt on each bind so the click uses the current position. With no
        // network nothing happens, an empty token brings a login prompt, and a missing
        // UserInforModel instance brings a verification-failure prompt.
        viewHolder.image_zan.setOnClickListener(new View.OnClickListener() {//点赞
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetWork(mContext)){
                    if (null == Variable.ACCESS_TOKEN || Variable.ACCESS_TOKEN.equals("")){
                        Utils.getToast(mContext, "您尚未登录，请先登录！", 1200);
                    }else {
                        if (null != UserInforModel.getInstance()) {
                            // The reply is looked up by position again inside the callback, so the
                            // entry must still be at that index when the response arrives.
                            HttpRequestUtil.zanReplyPost(list.get(position).getReply_id()).enqueue(new Callback<ResultModel<RegisteredModel>>() {
                                @Override
                                public void onResponse(Call<ResultModel<RegisteredModel>> call, Response<ResultModel<RegisteredModel>> response) {
                                    // A missing body, as with an HTTP error status, goes to
                                    // onFailure with the status code in the message.
                                    if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                    // Errcode "0" means the like was accepted; any other code is
                                    // shown to the user as already liked.
                                    if (response.body().getErrcode().equals("0")) {
                                        Utils.getToast(mContext, "点赞成功", 1200);
                                        // The holder captured at bind time is written directly, so
                                        // the icon changes without calling notifyDataSetChanged.
                                        viewHolder.image_zan.setImageResource(R.mipmap.btn_postdetails_praise);
                                        // The list entry takes the like too, e.g. liked_qty "4"
                                        // becomes "5", so the floor opened from it shows the
                                        // new state. parseInt needs a decimal string.
                                        list.get(position).setLiked(true);
                                        list.get(position).setLiked_qty(String.valueOf(Integer.parseInt(list.get(position).getLiked_qty()) + 1));
                                        // Shows the count just stored, so the text and the list
                                        // entry agree.
                                        viewHolder.count_zan.setText(list.get(position).getLiked_qty());
                                    }else {
                                        Utils.getToast(mContext, "您已赞过该帖子", 1200);
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResultModel<RegisteredModel>> call, Throwable t) {
                                    // Failures are only logged; the icon, the count and the list
                                    // entry stay as they were.
                                    Log.e("like-----","like-----=====-----");
                                }
                            });
                        }else {
                            Utils.getToast(mContext, "用户验证失败，请重新登录！", 1200);
                        }
                    }
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        CircleImageView head;
        TextView nickname, reply_time, reply_item_content, count_zan, count_reply;
        ImageView image_zan, img_tag;
    }

    /**
     * Click helper that expects the clicked view's tag to hold its row position as an Integer; a
     * null or non-Integer tag makes onClick throw.
     */
    public static abstract class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            myOnClick((Integer) v.getTag(),v);
        }
        public abstract void myOnClick(int position,View v);
    }

}
