/*
 * Shows one grid cell per Video: its picture with its name below. Cells are recycled through a
 * ViewHolder kept in the view tag. The list is read at draw time, so changes to it show up once
 * the grid is told its data changed.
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
import jsh.com.jshblog.model.Video;

/**
 * Grid adapter for Video cells: the video's picture with its name below.
 */
public class WenMingVideoChildAdapter extends BaseAdapter {
    private Context context;
    private List<Video> data;

    public WenMingVideoChildAdapter(Context context, List<Video> data) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_video, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.imageView);
            // Unlike WenMingVideoAdapter, this adapter leaves the title view visible and fills it
            // with the video name.
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Video video = data.get(position);
        holder.title.setText(video.getV_name());
        String image = video.getV_image();
        ImageLoader.getInstance().displayImage(image != null && !image.isEmpty()
                ? "http://cdn.example/" + image : null, holder.image);
        return convertView;
    }

    /**
     * Holds the two child views, found once per inflated cell, so reuse skips findViewById.
     */
    class ViewHolder {
        public ImageView image;
        public TextView title;
    }
}
