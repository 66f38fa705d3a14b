/*
 * Binds forum thread summaries to list rows: avatar, nickname, date, title, reply and like counts,
 * a picture tag and a grade badge, all read from the GetPostListModel at each position. On each
 * bind the like icon gets a new click handler that checks the network and login state, then sends
 * a like for that thread through HttpRequestUtil. A successful reply marks the shared list entry
 * liked, raises its count and calls notifyDataSetChanged so the list rebinds its rows. The caller
 * owns the list, and the adapter reads it live on every call.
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
import cn.zalvemex.model.GetPostListModel;
import cn.zalvemex.model.RegisteredModel;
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
 *@描述     平台页面adapter
 */
public class PostsAdapter extends BaseAdapter {

    private MyClickListener mListener;
    private Context mContext;
    private LayoutInflater inflater;
    private List<GetPostListModel> list;
    private boolean isClick = true;
    public String number;

    public PostsAdapter (Context context,List<GetPostListModel> data) {
        mContext = context;
        list = data;
        inflater = LayoutInflater.from(mContext);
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
            convertView = inflater.inflate(R.layout.item_posts,null);
            viewHolder.posts_item_head = (CircleImageView) convertView.findViewById(R.id.posts_item_head);
            viewHolder.posts_item_nickname = (TextView) convertView.findViewById(R.id.posts_item_nickname);
            viewHolder.posts_item_time = (TextView) convertView.findViewById(R.id.posts_item_time);
            viewHolder.posts_item_content = (TextView) convertView.findViewById(R.id.posts_item_content);
            viewHolder.posts_item_zan_number = (TextView) convertView.findViewById(R.id.posts_item_zan_number);
            viewHolder.posts_item_com_number = (TextView) convertView.findViewById(R.id.posts_item_com_number);
            viewHolder.forum_zan = (ImageView) convertView.findViewById(R.id.forum_zan);
            viewHolder.img_tag = (ImageView) convertView.findViewById(R.id.img_tag);
            viewHolder.posts_item_lv = (ImageView) convertView.findViewById(R.id.posts_item_lv);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // All binding and the click setup share one try, so an exception such as a null field is
        // logged and every later step is skipped, leaving those views with what the recycled row
        // last showed.
        try {
            Utils.getGlide(mContext,list.get(position).getAvatar(),viewHolder.posts_item_head, R.mipmap.icn_postdetails_portrait,R.mipmap.icn_postdetails_portrait);

            viewHolder.posts_item_nickname.setText(list.get(position).getNickname());
            // Keeps the first ten characters of created_at, the date part of a date-time string; a
            // string shorter than ten characters throws StringIndexOutOfBoundsException, which the
            // catch below logs.
            String date = list.get(position).getCreated_at().substring(0,10);

            viewHolder.posts_item_time.setText(date);

            viewHolder.posts_item_content.setText(list.get(position).getTitle());

            viewHolder.posts_item_com_number.setText(list.get(position).getReply_qty());
            viewHolder.posts_item_zan_number.setText(list.get(position).getLiked_qty());
            // The icon is set in both branches, so a recycled row does not carry over the liked
            // state of the thread it showed before.
            if(list.get(position).getLiked()){
                viewHolder.forum_zan.setImageResource(R.mipmap.btn_postdetails_praise);
            }else{
                viewHolder.forum_zan.setImageResource(R.mipmap.icn_forum_praise);
            }

            // The tag is hidden with GONE rather than INVISIBLE, so a thread without pictures
            // leaves no empty gap where the tag would be.
            if (list.get(position).isPic()) {
                viewHolder.img_tag.setVisibility(View.VISIBLE);
                viewHolder.img_tag.setImageResource(R.mipmap.icn_image_tag);
            }else {
                viewHolder.img_tag.setVisibility(View.GONE);
            }

            // Known grade names map to badge icons, and any other non-empty name falls back to the
            // member icon. A null or empty grade skips the whole block, leaving whatever badge the
            // view already held.
            String grade = list.get(position).getGrade();
            if (grade != null && !"".equals(grade)){
                if (grade.equals("会员")){
                    viewHolder.posts_item_lv.setImageResource(R.mipmap.icn_huiyuan);
                }else if (grade.equals("白银")){
                    viewHolder.posts_item_lv.setImageResource(R.mipmap.icn_baiyin);
                }else if (grade.equals("黄金")){
                    viewHolder.posts_item_lv.setImageResource(R.mipmap.icn_huangjin);
                }else if (grade.equals("钻石")){
                    viewHolder.posts_item_lv.setImageResource(R.mipmap.icn_zuanshi);
                }else if (grade.equals("王者")){
                    viewHolder.posts_item_lv.setImageResource(R.mipmap.icn_wnagzhe);
                }else if (grade.equals("巡管")){
                    viewHolder.posts_item_lv.setImageResource(R.mipmap.icn_xunguan);
                }else {
                    viewHolder.posts_item_lv.setImageResource(R.mipmap.icn_huiyuan);
                }
            }

            // Replacing the listener on each bind makes a recycled row's icon act on the thread at
            // its current position. With no network the click does nothing, with an empty token it
            // asks the user to log in, and without a UserInforModel instance it reports that
            // verification failed.
            viewHolder.forum_zan.setOnClickListener(new View.OnClickListener() {//点赞
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.isNetWork(mContext)){
                        if (null == Variable.ACCESS_TOKEN || Variable.ACCESS_TOKEN.equals("")){
                            Utils.getToast(mContext, "您尚未登录，请先登录！", 1200);
                        }else {
                            if (null != UserInforModel.getInstance()) {
                                // The position is read again when the response arrives, so the
                                // entry must still sit at that index by then.
                                HttpRequestUtil.liked(list.get(position).getThread_id()).enqueue(new Callback<ResultModel<RegisteredModel>>() {
                                    @Override
                                    public void onResponse(Call<ResultModel<RegisteredModel>> call, Response<ResultModel<RegisteredModel>> response) {
                                        // A response with no body, such as one with an HTTP error
                                        // status, is sent to onFailure with the status code in the
                                        // message.
                                        if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                        Log.e("----",list.get(position).getThread_id()+"------"+response.body().getErrmsg());
                                        // Errcode "0" means the like was recorded; any other code
                                        // is reported to the user as the thread having been liked
                                        // already.
                                        if (response.body().getErrcode().equals("0")) {
                                            Utils.getToast(mContext, "点赞成功", 1200);
                                            list.get(position).setLiked(true);
                                            // The entry's liked_qty takes the like, e.g. "12"
                                            // becomes "13", and the rebind shows it on whichever
                                            // row now holds the thread. parseInt needs a decimal string.
                                            list.get(position).setLiked_qty(String.valueOf(Integer.parseInt(list.get(position).getLiked_qty()) + 1));
                                            notifyDataSetChanged();
                                        }else {
                                            Utils.getToast(mContext, "您已赞过该帖子", 1200);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResultModel<RegisteredModel>> call, Throwable t) {
                                        // Failures are only logged, so the row keeps its unliked
                                        // icon and count.
                                        Log.e("like-----","like-----------");
                                    }
                                });
                            }else {
                                Utils.getToast(mContext, "用户验证失败，请重新登录！", 1200);
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            Log.e("eee----",""+e);
        }

        return convertView;
    }

    class ViewHolder {
        CircleImageView posts_item_head;
        ImageView img_tag,forum_zan,posts_item_lv;
        TextView posts_item_nickname,posts_item_time,posts_item_content,posts_item_zan_number,posts_item_com_number;
    }

    /**
     * Click helper for views whose tag holds their row position as an Integer; a null tag fails on
     * unboxing, and a tag of any other type fails the cast.
     */
    public static abstract class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            myOnClick((Integer) v.getTag(),v);
        }
        public abstract void myOnClick(int position,View v);
    }

}
