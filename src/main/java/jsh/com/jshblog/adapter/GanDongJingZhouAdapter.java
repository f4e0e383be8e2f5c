/*
 * Adapts a list of Years to a grid of single-type cells, each showing only the year's name. The
 * list is the caller's own object and is read on every call, so changes to it appear after
 * notifyDataSetChanged.
 */
package jsh.com.jshblog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jsh.com.jshblog.R;
import jsh.com.jshblog.model.Years;

/**
 * Grid adapter for the 感动荆州 years: one cell per year showing its name.
 */
public class GanDongJingZhouAdapter extends BaseAdapter {
    private Context context;
    private List<Years> data;

    public GanDongJingZhouAdapter(Context context, List<Years> data) {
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
        TextView title;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_year, parent, false);
            title = (TextView) convertView.findViewById(R.id.title);
            // The tag holds the TextView itself rather than a holder object, since it is the only
            // view the cell updates.
            convertView.setTag(title);
        } else {
            title = (TextView) convertView.getTag();
        }
        title.setText(data.get(position).getT_name());
        return convertView;
    }
}
