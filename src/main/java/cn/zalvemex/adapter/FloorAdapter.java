/*
 * Lists the replies to a post, binding each ReplyPostModel's avatar, nickname, posting time, grade
 * badge, content and like count into a recycled item_floor row. The like icon on each row sends
 * HttpRequestUtil.zanReplyPost for that reply. It does so only when NetworkUtil reports a network,
 * Variable.ACCESS_TOKEN is non-empty and UserInforModel has an instance. A missing token or user
 * instance gives a toast, and no network does nothing. A successful response updates the held list
 * entry and calls notifyDataSetChanged, so the change appears on the next bind.
 */
package cn.zalvemex.adapter;

import android.content.Context;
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
 * 主贴回帖适配器
 */
public class FloorAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ReplyPostModel> list;
	private MyClickListener mListener;
	private boolean isClick = true;

	public FloorAdapter(Context context, List<ReplyPostModel> data) {
		this.mContext = context;
		this.list = data;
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
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_floor, null);
			viewHolder.head = (CircleImageView) convertView.findViewById(R.id.head);
			viewHolder.replyPost_item_nickName = (TextView) convertView.findViewById(R.id.replyPost_item_nickName);
			viewHolder.replyPost_item_time = (TextView) convertView.findViewById(R.id.replyPost_item_time);
			viewHolder.replyPost_item_content = (TextView) convertView.findViewById(R.id.replyPost_item_content);
			viewHolder.image_zan = (ImageView) convertView.findViewById(R.id.image_zan);
			viewHolder.count_zan = (TextView) convertView.findViewById(R.id.count_zan);
			viewHolder.img_tag = (ImageView) convertView.findViewById(R.id.img_tag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each entry must carry a user, since getUser() is dereferenced for both the avatar and
		// the nickname.
		Utils.getGlide(mContext,list.get(position).getUser().getAvatar(),viewHolder.head,R.mipmap.icn_postdetails_portrait,R.mipmap.icn_postdetails_portrait);
		viewHolder.replyPost_item_nickName.setText(list.get(position).getUser().getNickname());
		// A creation time the formatter rejects is only logged, and the time view then keeps
		// whatever text the recycled row showed before.
		try {
			viewHolder.replyPost_item_time.setText("发表于:" + Utils.getTimeFormatText(list.get(position).getCreated_at()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Known grade names map to their own badge, and any other non-empty grade falls back to
		// the member badge. A null or empty grade leaves the badge of the recycled row unchanged.
		String grade = list.get(position).getGrade();
		if (grade != null && !"".equals(grade)) {
			if(grade.equals("会员")){
				viewHolder.img_tag.setImageResource(R.mipmap.icn_huiyuan);
			}else if(grade.equals("白银")){
				viewHolder.img_tag.setImageResource(R.mipmap.icn_baiyin);
			}else if(grade.equals("黄金")){
				viewHolder.img_tag.setImageResource(R.mipmap.icn_huangjin);
			}else if(grade.equals("钻石")){
				viewHolder.img_tag.setImageResource(R.mipmap.icn_zuanshi);
			}else if(grade.equals("王者")){
				viewHolder.img_tag.setImageResource(R.mipmap.icn_wnagzhe);
			}else if(grade.equals("巡管")){
				viewHolder.img_tag.setImageResource(R.mipmap.icn_xunguan);
			}else{
				viewHolder.img_tag.setImageResource(R.mipmap.icn_huiyuan);
			}

		}

		viewHolder.replyPost_item_content.setText(list.get(position).getContent());
		viewHolder.count_zan.setText(list.get(position).getLiked_qty());
		// Both branches set the icon on every bind, so a recycled row never keeps the liked state
		// of another reply.
		if (list.get(position).getLiked()) {
			viewHolder.image_zan.setImageResource(R.mipmap.btn_postdetails_praise);
		} else {
			viewHolder.image_zan.setImageResource(R.mipmap.icn_forum_praise);
		}
		// A new listener is attached on each bind, capturing this call's position and replacing
		// the one from the view's earlier binding.
		viewHolder.image_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetworkUtil.isNetWork(mContext)) {
					if (Variable.ACCESS_TOKEN != null && !Variable.ACCESS_TOKEN.equals("")) {
						if (UserInforModel.getInstance() != null) {
							HttpRequestUtil.zanReplyPost(list.get(position).getReply_id()).enqueue(new Callback<ResultModel<RegisteredModel>>() {
								@Override
								public void onResponse(Call<ResultModel<RegisteredModel>> call, Response<ResultModel<RegisteredModel>> response) {
									// A missing body, such as one from an error status, is routed
									// to onFailure with the HTTP code.
									if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
									// Errcode "0" means the like was accepted. Any other code is
									// shown as "already liked". The reply's entry takes the like and
									// the rebind shows it on whichever row now holds that reply.
									if (response.body().getErrcode().equals("0")) {
										list.get(position).setLiked(true);
										// The liked count is held as a string, so it must contain
										// a decimal integer. For example, "12" becomes "13".
										list.get(position).setLiked_qty(String.valueOf(Integer.parseInt(list.get(position).getLiked_qty()) + 1));
										notifyDataSetChanged();
									} else {
										Utils.getToast(mContext, "您已赞过该帖子", 1200);
									}
								}

								// Network and body failures are dropped with no message, and the
								// row stays as it was.
								@Override
								public void onFailure(Call<ResultModel<RegisteredModel>> call, Throwable t) {
								}
							});
						} else {
							Utils.getToast(mContext, "用户验证失败，请重新登录！", 1200);
						}
					} else {
						Utils.getToast(mContext, "您尚未登录，请先登录！", 1200);
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Turns a click into myOnClick with the position read from the clicked view's tag. That tag
	 * must be an Integer before the click arrives, or the cast throws.
	 */
	public abstract static class MyClickListener implements View.OnClickListener {
		/**
		 * 事件回调
		 *
		 * @param position 对应Item的位置（取自View的tag）
		 * @param view     被点击的View
		 */
		public abstract void myOnClick(int position, View view);

		@Override
		public void onClick(View v) {
			myOnClick((Integer) v.getTag(), v);
		}
	}

	/**
	 * Child views of one row, found once per inflated view and kept in its tag.
	 */
	class ViewHolder {
		CircleImageView head;
		TextView replyPost_item_nickName;
		TextView replyPost_item_time;
		TextView replyPost_item_content;
		ImageView image_zan;
		TextView count_zan;
		ImageView img_tag;
	}
}
