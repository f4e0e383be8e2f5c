/*
 * Draws ModelJijing rows in two layouts picked per row by getItemViewType: an ad layout with the
 * name and click image, and a person layout with job, reason, m_sbtime, vote count and photo.
 * Other ModelJijing lists reuse it through the protected constructor, changing only the photo
 * host, which ad rows ignore. setItems replaces the list and redraws.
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
import jsh.com.jshblog.model.ModelJijing;

/**
 * List adapter for the 感动荆州 list of one year (ModelJijing rows). Ad rows (isguangao == 1) show the click image
 * with the name; other rows show name, job, reason, time, votes and photo.
 */
public class GanDongJingZhouListAdapter extends BaseAdapter {
    private Context context;
    private List<ModelJijing> data;

    private String photoHost;

    public GanDongJingZhouListAdapter(Context context, List<ModelJijing> data) {
        // The public constructor fixes the photo host for this list; subclasses choose their own
        // through the protected one.
        this(context, data, "http://images.example/");
    }

    protected GanDongJingZhouListAdapter(Context context, List<ModelJijing> data, String photoHost) {
        this.context = context;
        this.data = data;
        this.photoHost = photoHost;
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
        // This must equal the number of distinct values getItemViewType returns, 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // rows saved by the older tasks carry no isguangao
        Integer isguangao = data.get(position).getIsguangao();
        // Example: isguangao 1 gives type 1, while 0, 2 or null give type 0; row 0 gets no special
        // layout here, unlike in ContentAdapter.
        return isguangao != null && isguangao == 1 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);
        // Declared view types make the list hand back only a view of the same type, so a recycled
        // holder fits the layout inflated here.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(type == 1
                    ? R.layout.item_listview_news_itme2 : R.layout.item_listview_jingchukaimo, parent, false);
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
        ModelJijing model = data.get(position);
        holder.title.setText(model.getM_name());
        // Type 1 rows use the click image and type 0 rows the person photo; the other field is
        // ignored.
        String image = type == 1 ? model.getChickImage() : model.getM_image();
        if (type == 0) {
            holder.textView_job.setText(model.getM_job());
            holder.textView_reason.setText(model.getM_reason() != null ? model.getM_reason() : "");
            holder.textView_time.setText(model.getM_sbtime());
            // A null vote count prints as 0, so the text reads "票数:0"; a count of 12 reads
            // "票数:12".
            holder.type_name.setText("票数:" + (model.getM_toupiao() != null ? model.getM_toupiao() : 0));
        }
        // ad rows take their click image from the CDN, person photos from the list's image host
        String host = type == 1 ? "http://cdn.example/" : photoHost;
        ImageLoader.getInstance().displayImage(image != null && !image.isEmpty()
                ? host + image : null, holder.head);
        return convertView;
    }

    /**
     * Replaces the list reference rather than copying it; later changes to that list show after
     * the next notifyDataSetChanged.
     */
    public void setItems(List<ModelJijing> itemList) {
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
