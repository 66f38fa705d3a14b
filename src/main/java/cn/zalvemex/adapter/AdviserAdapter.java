/*
 * Feeds a list with one row per AdviserModel, showing its name, description and image. The list
 * given to the constructor is held by reference, so changes the caller makes to it appear once the
 * adapter is notified. getView inflates item_adviser only for a new row view and caches its three
 * child views in a ViewHolder tag. It rebinds them from the entry at the requested position on
 * every call, recycled views included.
 */
package cn.zalvemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalvemex.R;
import cn.zalvemex.model.AdviserModel;
import cn.zalvemex.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 交易顾问列表适配器
 */
public class AdviserAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<AdviserModel> adviserList;

	public AdviserAdapter(Context context, List<AdviserModel> data) {
		this.mContext = context;
		this.adviserList = data;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return adviserList.size();
	}

	@Override
	public Object getItem(int position) {
		return adviserList.get(position);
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
			convertView = inflater.inflate(R.layout.item_adviser, null);
			viewHolder.head = (CircleImageView) convertView.findViewById(R.id.head);
			viewHolder.adviser_item_nickname = (TextView) convertView.findViewById(R.id.adviser_item_nickname);
			viewHolder.adviser_item_content = (TextView) convertView.findViewById(R.id.adviser_item_content);
			convertView.setTag(viewHolder);
		} else {
			// A recycled view already carries the holder set when it was inflated, so findViewById
			// runs once per view rather than once per bind.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.adviser_item_nickname.setText(adviserList.get(position).getName());
		viewHolder.adviser_item_content.setText(adviserList.get(position).getDescription());
		// The entry's image and the circular head view go to Utils.getGlide, with the same
		// portrait mipmap given for both placeholder arguments.
		Utils.getGlide(mContext, adviserList.get(position).getImage(),viewHolder.head,R.mipmap.icn_postdetails_portrait,R.mipmap.icn_postdetails_portrait);
		return convertView;
	}

	class ViewHolder {
		CircleImageView head;
		TextView adviser_item_nickname;
		TextView adviser_item_content;
	}
}
