/*
 * Backs the picture row of the post-creation screen from a list of path strings. The literal entry
 * "add" shows the add-picture icon with no delete button, and every other entry is loaded as a
 * photo through Glide. Tapping a photo's delete icon removes that path from the caller's list,
 * decrements CreatePostsActivity.count and rebinds, so this adapter keeps that list and that
 * counter in step.
 */
package cn.zalvemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.zalvemex.R;
import cn.zalvemex.activity.forum.CreatePostsActivity;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 发帖图片上传界面的适配器
 */

public class CreatePostsAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<String> mPath;

    public CreatePostsAdapter(Context context,List<String> path) {
        this.mContext = context;
        this.mPath=path;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mPath.size();
    }

    @Override
    public Object getItem(int position) {
        return mPath.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each bind builds a new view, and the delete listener below
        // always captures the position of the current bind.
        View view = mInflater.inflate(R.layout.item_posts_image, parent, false);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        ImageView del = (ImageView) view.findViewById(R.id.image_del);
        String photo= mPath.get(position);
        if (photo.equals("add")){
            image.setImageResource(R.mipmap.icn_editpost_pic_addpic);
            del.setVisibility(View.GONE);
        }else{
            Glide.with(mContext).load(photo).centerCrop().placeholder(R.mipmap.place_head).crossFade().into(image);
            del.setVisibility(View.VISIBLE);
        }
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPath.remove(position);
                CreatePostsActivity.count--;
                notifyDataSetChanged();
            }
        });
        return view;
    }

}
