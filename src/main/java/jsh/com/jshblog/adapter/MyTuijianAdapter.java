/*
 * Shows a list of PhoneSign records, one row each with the name, phone and createtime, and lets
 * callers prepend items or replace the whole backing list.
 */
package jsh.com.jshblog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import jsh.com.jshblog.R;
import jsh.com.jshblog.model.PhoneSign;

public class MyTuijianAdapter  extends BaseAdapter {
    private Context context;
    private List<PhoneSign> data;
    //显示图片
    protected ImageLoader imageLoader;
    DisplayImageOptions options ;
    public MyTuijianAdapter(Context context, List<PhoneSign> data)
    {
        this.context = context;
        this.data = data;
    }

    public int getCount()
    {
        return this.data.size();
    }

    public Object getItem(int position)
    {
        return this.data.get(position);
    }

    public long getItemId(int position)
    {
        // The row id is just the position, so ids shift whenever addItems prepends rows.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder mViewHolder;
        // a new row view is inflated every time; recycled views are not reused
        if (true)
        {
            mViewHolder = new ViewHolder();

            // Inflated with a null parent, so the list does not apply the root's layout
            // parameters.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_listview_tuijian, null);
            mViewHolder.name = (TextView)convertView.findViewById(R.id.title);
            mViewHolder.phone = (TextView)convertView.findViewById(R.id.textView_age);
            mViewHolder.time = (TextView)convertView.findViewById(R.id.textView_job);

            convertView.setTag(mViewHolder);
        }
        else
        {
            mViewHolder =(ViewHolder) convertView.getTag();
        }


        // The position comes from the list and is within 0 to getCount() minus 1.
        PhoneSign mPhoneSign= this.data.get(position);
        mViewHolder.name.setText(mPhoneSign.getsName());
        mViewHolder.phone.setText(mPhoneSign.getsPhone());
        mViewHolder.time.setText(mPhoneSign.getCreatetime());

        return convertView;
    }

    class ViewHolder
    {
        public TextView name;
        public TextView phone;
        public TextView time;

    }

    public void addItems(List<PhoneSign> items) {
        // New items go before the existing ones, e.g. [a, b] plus [c] becomes [c, a, b], and the
        // view refreshes at once.
        data.addAll(0,items);
        notifyDataSetChanged();
    }

    public void setItems(List<PhoneSign> items) {
        // A different list empties the old one first, which also empties it for anyone else
        // holding it; passing the same instance keeps its contents and only refreshes.
        if (data != items) {
            data.clear();
        }
        // From here the adapter reads the caller's list directly, and addItems writes into it.
        data = items;
        notifyDataSetChanged();
    }
}
