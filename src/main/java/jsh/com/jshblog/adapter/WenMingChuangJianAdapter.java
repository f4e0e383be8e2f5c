package jsh.com.jshblog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import jsh.com.jshblog.R;
import jsh.com.jshblog.model.Wenmingchuangjian;

/**
 * List adapter for Wenmingchuangjian rows. Row 0 (the row kept first by the tasks that push at index 1) and
 * ad rows (isguangao >= 1) show the click image with the name; other rows show name,
 * introduce, picture and time.
 */
public class WenMingChuangJianAdapter extends BaseAdapter {
    private Context context;
    private List<Wenmingchuangjian> data;

    public WenMingChuangJianAdapter(Context context, List<Wenmingchuangjian> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 || data.get(position).getIsguangao() >= 1 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(type == 1
                    ? R.layout.item_listview_news_itme2 : R.layout.item_listview_content, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.imageView);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.introduce = (TextView) convertView.findViewById(R.id.textView_introduce);
            holder.time = (TextView) convertView.findViewById(R.id.textView_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Wenmingchuangjian item = data.get(position);
        holder.title.setText(item.getName());
        String url = null;
        if (type == 1 && item.getChickImage() != null && !item.getChickImage().isEmpty()) {
            url = "http://cdn.example/" + item.getChickImage();
        } else if (item.getImages() != null && !item.getImages().isEmpty()) {
            // rows without a click image show the item's own picture
            url = "http://images.example/" + item.getImages();
        }
        if (type == 0) {
            holder.introduce.setText(item.getIntroduce());
            holder.time.setText(item.getCreatetime());
        }
        ImageLoader.getInstance().displayImage(url, holder.image);
        return convertView;
    }

    public void setItems(List<Wenmingchuangjian> itemList) {
        data = itemList;
        notifyDataSetChanged();
    }

    class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView introduce;
        public TextView time;
    }
}
