/*
 * Draws rows for the content lists, with subclasses mapping an item only to its title, introduce
 * text, picture, click image, time and ad flag. Two view types keep recycled rows from mixing
 * layouts: type 1 uses the news_itme2 layout and type 0 the content layout, chosen per position by
 * getItemViewType. setItems swaps in a new list and redraws.
 */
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

/**
 * Rows of the content lists. Row 0 (the row kept first by the tasks that push at index 1) and ad
 * rows show the click image with the title; other rows show title, introduce, picture and time.
 */
public abstract class ContentAdapter<T> extends BaseAdapter {
    private Context context;
    private List<T> data;
    private String imageHost;

    /**
     * imageHost is prefixed only to an item's own picture name; click images always use the fixed
     * CDN prefix in getView.
     */
    protected ContentAdapter(Context context, List<T> data, String imageHost) {
        this.context = context;
        this.data = data;
        this.imageHost = imageHost;
    }

    protected abstract String title(T item);

    protected abstract String introduce(T item);

    protected abstract String image(T item);

    protected abstract String chickImage(T item);

    protected abstract String createtime(T item);

    protected abstract boolean isAd(T item);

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
        // This must equal the number of values getItemViewType returns (0 and 1) for the list's
        // view recycling to work.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: position 0 is type 1 whatever its ad flag; position 5 is type 1 only when isAd
        // says so, otherwise type 0.
        return position == 0 || isAd(data.get(position)) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);
        // Declared view types make the list hand back only a view of the same type, so a recycled
        // holder always fits the layout chosen here.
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
        T item = data.get(position);
        holder.title.setText(title(item));
        String url = null;
        if (type == 1 && chickImage(item) != null && !chickImage(item).isEmpty()) {
            url = "http://cdn.example/" + chickImage(item);
        } else if (image(item) != null && !image(item).isEmpty()) {
            // rows without a click image show the item's own picture
            url = imageHost + image(item);
        }
        // Introduce and time are written only for type 0 rows, so type 1 rows never touch those
        // two holder fields.
        if (type == 0) {
            holder.introduce.setText(introduce(item));
            holder.time.setText(createtime(item));
        }
        // A null url still goes to displayImage, so a recycled row does not keep the previous
        // row's picture.
        ImageLoader.getInstance().displayImage(url, holder.image);
        return convertView;
    }

    /**
     * Replaces the list reference rather than copying it, so later changes to the passed list
     * appear after the next notifyDataSetChanged.
     */
    public void setItems(List<T> itemList) {
        data = itemList;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView introduce;
        TextView time;
    }
}
