/*
 * Draws each Model in one fixed person layout with name, job, reason, time, vote count and photo.
 * A holder on each inflated row means the view lookups happen once per row. Unlike the year list
 * adapter, it has a single view type and reads m_time rather than m_sbtime. setItems replaces the
 * list and redraws.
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
import jsh.com.jshblog.model.Model;

/**
 * List adapter for the Model rows of one 发布榜 board: name, job, reason, time, votes and photo.
 */
public class JingChuKaiMoFaBuAdapter extends BaseAdapter {
    private Context context;
    private List<Model> data;

    public JingChuKaiMoFaBuAdapter(Context context, List<Model> data) {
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
        // With only one layout, any recycled view already carries a ViewHolder from this same
        // inflate.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_jingchukaimo, parent, false);
            holder.head = (ImageView) convertView.findViewById(R.id.imageView);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.textView_job = (TextView) convertView.findViewById(R.id.textView_job);
            holder.textView_reason = (TextView) convertView.findViewById(R.id.textView_reason);
            holder.textView_time = (TextView) convertView.findViewById(R.id.textView_time);
            holder.type_name = (TextView) convertView.findViewById(R.id.type_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Model model = data.get(position);
        holder.title.setText(model.getM_name());
        holder.textView_job.setText(model.getM_job());
        // A null reason is shown as empty text, so a recycled row never keeps the previous row's
        // reason.
        holder.textView_reason.setText(model.getM_reason() != null ? model.getM_reason() : "");
        holder.textView_time.setText(model.getM_time());
        // The vote value is appended as it is; for example, 7 gives "票数:7".
        holder.type_name.setText("票数:" + model.getM_toupiao());
        String image = model.getM_image();
        ImageLoader.getInstance().displayImage(image != null && !image.isEmpty()
                ? "http://cdn.example/" + image : null, holder.head);
        return convertView;
    }

    /**
     * Replaces the list reference rather than copying it; later changes to that list show after
     * the next notifyDataSetChanged.
     */
    public void setItems(List<Model> itemList) {
        data = itemList;
        notifyDataSetChanged();
    }

    class ViewHolder {
        public ImageView head;
        public TextView title;
        public TextView textView_job;
        public TextView textView_reason;
        public TextView textView_time;
        public TextView type_name;
    }
}
