/*
 * Shows a list of ModelJijing records in two row layouts and loads each row's picture through
 * Universal Image Loader. getView picks the layout per row. The first row, and later rows whose
 * getIsguangao value is 1, use a title-and-image layout fed by getChickImage. Rows with value 0
 * use a fuller layout with job, reason, the m_sbtime value, a label from getType_id and the image
 * from getM_image. The adapter works on the list it is given rather than a copy, so addItems,
 * setItems and outside changes to that list show once notifyDataSetChanged runs. A static listener
 * fades in each image URI the first time it finishes loading.
 */
package jsh.com.jshblog.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jsh.com.jshblog.R;
import jsh.com.jshblog.model.ModelJijing;

public class JingChuKaiMoJijiAdapter extends BaseAdapter {
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;

    private List<ModelJijing> data;
    private Context context;
    public JingChuKaiMoJijiAdapter(Context context, List<ModelJijing> data) {
        super();
        this.context = context;
        this.data = data;
        imageLoader = ImageLoader.getInstance();
        // Images are decoded as RGB_565, kept on disk but not in memory, and turned to match their
        // EXIF data. They are drawn with rounded corners of radius 1, and the stub, empty and
        // error drawables cover loading, a missing URI and a failed load.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(1))
                .build();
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
        // The id is the row position, so a row's id changes when rows are inserted before it, as
        // addItems does.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;
        // getIsguangao picks the layout and the binding for every row after the first; the first
        // row ignores it.
        int status = data.get(position).getIsguangao();
        // rows use different layouts, so a fresh row view is always inflated
        if (0 == 0) {
            holder = new ViewHolder();
            // Position 0 always gets the short title-and-image layout, whatever its status.
            if (position == 0) {
                view = LayoutInflater
                        .from(context)
                        .inflate(R.layout.item_listview_news_itme2, null);
                holder.head = (ImageView) view
                        .findViewById(R.id.imageView);
                holder.title = (TextView) view.findViewById(R.id.title);
            } else {
                switch (status) {
                    case 0:
                        view = LayoutInflater
                            .from(context)
                            .inflate(R.layout.item_listview_jingchukaimo, null);
                        holder.head = (ImageView) view
                                .findViewById(R.id.imageView);
                        holder.title = (TextView) view.findViewById(R.id.title);
                        holder.textView_job = (TextView) view.findViewById(R.id.textView_job);
                        holder.textView_reason = (TextView) view.findViewById(R.id.textView_reason);
                        holder.textView_time = (TextView) view.findViewById(R.id.textView_time);
                        holder.type_name = (TextView) view.findViewById(R.id.type_name);
                        break;
                    case 1:
                        view = LayoutInflater
                                .from(context)
                                .inflate(R.layout.item_listview_news_itme2, null);
                        holder.head = (ImageView) view
                                .findViewById(R.id.imageView);
                        holder.title = (TextView) view.findViewById(R.id.title);
                        break;
                }

        }
            view.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding follows the same split as inflation, so each branch only touches the holder
        // views its layout filled in; the short layout has just head and title.
        if (position == 0 ) {
            ModelJijing guagngao = data.get(position);
            holder.title.setText(guagngao.getM_name());
            String imageurl = "http://cdn.example/"+ guagngao.getChickImage();
            imageLoader.displayImage(imageurl, holder.head,
                    options, animateFirstListener);
        } else {
            switch (status) {
            case 0:
                ModelJijing model = data.get(position);
                    holder.title.setText(model.getM_name());
                    holder.textView_job.setText(model.getM_job());
                     // A null reason is shown as empty text.
                     if (model.getM_reason() != null) {
                         holder.textView_reason.setText(model.getM_reason());
                     }else{
                         holder.textView_reason.setText("");
                     }
                holder.textView_time.setText(model.getM_sbtime());
                // Type ids 1 to 7 map to fixed label strings; any other id leaves the label empty.
                switch (model.getType_id()){
                    case 1:
                        holder.type_name.setText("诚信榜");
                        break;
                    case 2:
                        holder.type_name.setText("雷锋榜");
                        break;
                    case 3:
                        holder.type_name.setText("孝心榜");
                        break;
                    case 4:
                        holder.type_name.setText("英雄榜");
                        break;
                    case 5:
                        holder.type_name.setText("先锋榜");
                        break;
                    case 6:
                        holder.type_name.setText("创业创新榜");
                        break;
                    case 7:
                        holder.type_name.setText("感动荆州");
                        break;
                    default:
                        holder.type_name.setText("");
                        break;
                }
                // The image URL is the CDN base followed by the stored image name.
                String imagurl = "http://cdn.example/"+ model.getM_image();
                    imageLoader.displayImage(imagurl, holder.head,
                        options, animateFirstListener);
                break;
            case 1:
                ModelJijing guagngao = data.get(position);
                holder.title.setText(guagngao.getM_name());
                String imageurl = "http://cdn.example/"+ guagngao.getChickImage();
                imageLoader.displayImage(imageurl, holder.head,
                        options, animateFirstListener);
                break;
          }
      }
        return view;
    }

    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Each adapter creates its own listener, but all listeners share the static displayedImages
     * list, so an image already faded in by one adapter appears without the fade in another.
     */
    public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    public void addItems(List<ModelJijing> itemList) {
        // New rows go to the front and show at once; because data is the caller's list, the caller
        // sees the insertion too.
        data.addAll(0, itemList);
        notifyDataSetChanged();
    }

    public void setItems(List<ModelJijing> itemList) {
        // A different old list is cleared before the reference is replaced, so any other holder of
        // it sees it emptied; the list already held is kept as it is. From here on the adapter uses
        // itemList itself, not a copy.
        if (data != itemList) {
            // Example: an adapter holding list A and given list B empties A, then shows B; given A
            // again, it only refreshes.
            data.clear();
        }
        data = itemList;
        notifyDataSetChanged();
    }
    class ViewHolder {
        public TextView like;
        public TextView title;
        public TextView type_name;
        public ImageView head;
        public TextView textView_job;
        public TextView textView_village;
        public TextView textView_time;
        public TextView textView_area;
        public TextView textView_town;
        public TextView textView_age;
        public TextView textView_reason;

    }

    public static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {
        /**
         * Static and synchronized, so every listener instance records URIs in one list whatever
         * thread delivers the callback; entries are never removed, so a URI fades in at most once
         * while the class stays loaded.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());
        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // Example: the first completed load of a URI with a non-null bitmap fades in over 500
            // ms and records the URI; a later load of the same URI, even in a newly inflated row,
            // shows at once.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
