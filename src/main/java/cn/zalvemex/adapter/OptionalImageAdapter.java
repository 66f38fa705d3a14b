/*
 * Shows the image files of one folder as rows, each loaded with Glide from the folder path joined
 * to a file name, and marks the entries that a caller-supplied position map flags as "save". The
 * caller owns both the name list and the map. setMap swaps in a new map, and rows pick it up only
 * the next time getView binds them, such as after notifyDataSetChanged.
 */
package cn.zalvemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.zalvemex.R;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *@描述     可选图片适配器
 */
public class OptionalImageAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<String> mPath;
    private String mDirPath;
    /**
     * Keys are list positions, and "save" is the only value acted on; a null map or a missing key
     * leaves the mark hidden.
     */
    private Map<Integer,String> map=new HashMap<>();

    public OptionalImageAdapter(Context ctx,List<String> path,String dirpath) {
        mContext=ctx;
        mPath=path;
        mDirPath=dirpath;
        mInflater=LayoutInflater.from(mContext);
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
        // Using the position as the id means ids shift whenever entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_optional_image, parent,
                    false);

            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.imageOptional=(ImageView) convertView.findViewById(R.id.image_optional);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may still show the mark from an earlier position, so the mark is hidden
        // first and shown again only when the map asks for it.
        holder.imageOptional.setVisibility(View.INVISIBLE);
        // With directory "dir" and entry "a.jpg" the load path is "dir/a.jpg"; the placeholder
        // shows until the cropped image is ready.
        Glide.with(mContext)
                .load(mDirPath+"/"+mPath.get(position))
                .centerCrop()
                .placeholder(R.mipmap.place_head)
                .crossFade()
                .into(holder.image);

        if (map!=null&&map.get(position)!=null){
            if (map.get(position).equals("save")){
                holder.imageOptional.setVisibility(View.VISIBLE);
            }
        }



        return convertView;
    }

    class ViewHolder {
        ImageView image,imageOptional;
    }

    public void setMap(Map<Integer,String> maps){
        map=maps;
    }

}
