/*
 * Fills a grid with one image tile per file name in the array and reuses recycled cells. The array
 * is held as given, so its length fixes the tile count and its order fixes the positions.
 */
package jsh.com.jshblog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import jsh.com.jshblog.R;

/**
 * Grid adapter for the fixed video category tiles. Each entry is an image file name
 * ("jingchu_video1.png"), fetched from the server's file root like the other list pictures.
 */
public class WenMingVideoAdapter extends BaseAdapter {
    private Context context;
    private String[] data;

    public WenMingVideoAdapter(Context context, String[] data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_video, parent, false);
            // The layout also has a caption slot, which these tiles do not use. It is hidden once
            // when the cell is built and stays hidden whenever the cell is reused.
            convertView.findViewById(R.id.title).setVisibility(View.GONE);
            image = (ImageView) convertView.findViewById(R.id.imageView);
            // The tag holds the ImageView itself rather than a holder object, so a recycled cell
            // casts its tag straight back to it.
            convertView.setTag(image);
        } else {
            image = (ImageView) convertView.getTag();
        }
        // The host already ends in a slash, so entries must be bare names; "/a.png" would yield a
        // double slash.
        ImageLoader.getInstance().displayImage("http://cdn.example/" + data[position], image);
        return convertView;
    }
}
