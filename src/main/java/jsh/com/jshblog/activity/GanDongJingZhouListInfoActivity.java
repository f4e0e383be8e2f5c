/*
 * Shows one record passed in the launching intent as a Serializable extra under modelJijing: its
 * name as title and caption, a year label derived from m_time, its vote count, and an image loaded
 * through Universal Image Loader. GanDongJingZhouListInfoAsyncTask then gets the WebView, the vote
 * TextView, the record id and the ORM. onStart sizes the content area from the screen dimensions
 * held in JSHHelper. Clicks finish the screen, open a CustomPopupWindowView with the record's name
 * and reason, or run GanDongJingZhouAddLikeAsyncTask against the same vote TextView.
 */
package jsh.com.jshblog.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.JSHHelper;
import jsh.com.jshblog.R;
import jsh.com.jshblog.asyncTask.GanDongJingZhouAddLikeAsyncTask;
import jsh.com.jshblog.asyncTask.GanDongJingZhouListInfoAsyncTask;
import jsh.com.jshblog.model.ModelJijing;
import jsh.com.jshblog.widget.CustomPopupWindowView;

public class GanDongJingZhouListInfoActivity extends JSHBaseActivity implements View.OnClickListener {
    private static final String TAG = "GanDongJingZhouListInfoActivity";
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    private ImageView imageView_float_like;
    private RelativeLayout layout_category_topbar;
    private LinearLayout layout_fragment_index_1;
    private LinearLayout layout_content;
    private ImageView img_back;
    private ImageView img_home;
    private TextView text_title;
    private TextView item_like;
    private ModelJijing modelJijing;
    private WebView mWebView;
    private TextView textView_name;
    private ImageView imageView_images;
    private TextView textYear;
    private String type_id="1";
    /**
     * One listener instance per activity, but the set of URIs it has faded in is static and
     * shared.
     */
    public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gandongjingzhou_list_info);
        imageLoader = ImageLoader.getInstance();
        // Shows stub, empty and error drawables while loading, for a missing URI and on failure.
        // RGB_565 uses two bytes per pixel instead of four, images are cached on disk only, and
        // corners are rounded with radius 10.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
        modelJijing=(ModelJijing)getIntent().getSerializableExtra("modelJijing");
        Log.d(TAG,JSON.toJSONString(modelJijing));
        // getType_id is called without a null check, so the modelJijing extra is required.
        // Concatenating with an empty string turns the value into text.
        type_id="" + modelJijing.getType_id();
        initView();
    }

    private void initView() {
        imageView_float_like = (ImageView) findViewById(R.id.imageView_float_like);
        layout_category_topbar = (RelativeLayout) findViewById(R.id.layout_category_topbar);
        layout_fragment_index_1 = (LinearLayout) findViewById(R.id.layout_fragment_index_1);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);
        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(modelJijing.getM_name());
        item_like=(TextView) findViewById(R.id.item_like);
        textView_name=(TextView) findViewById(R.id.textView_name);
        imageView_images = (ImageView) findViewById(R.id.imageView_images);
        textYear  = (TextView) findViewById(R.id.textYear);
        // m_time must be a numeric string or parseInt throws. The label year is that number plus
        // 2005, so an m_time of "3" gives 2008.
        int year=Integer.parseInt(modelJijing.getM_time());
        String yearstr="感动荆州"+(year+2005)+"年人物";
        textYear.setText(yearstr);
        textView_name.setText(modelJijing.getM_name());
        item_like.setText(""+modelJijing.getM_toupiao());
        // The record's image path is appended to a fixed base URL, and animateFirstListener fades
        // the image in only on its first display.
        imageLoader.displayImage("http://images.example/"+modelJijing.getM_image(), imageView_images, options, animateFirstListener);
        imageView_float_like.setOnClickListener(this);
        mWebView=(WebView)findViewById(R.id.gandong_detail_webview);
        // The task gets the WebView, the vote TextView, the record id and the ORM.
        new GanDongJingZhouListInfoAsyncTask(context,mWebView,item_like,modelJijing.getId(),liteOrm).execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //获取实际高度 layout_fragment_index_1/ layout_category_topbar
        int fragmentHeight = layout_fragment_index_1.getLayoutParams().height;
        // Both heights come from layout params, so they are the sizes declared in the layout, not
        // measured ones. A MATCH_PARENT or WRAP_CONTENT value would come back as a negative
        // constant.
        int topbarHeight = layout_category_topbar.getLayoutParams().height;
        int bottomHeight = (int) (JSHHelper.width * 0.18);
        // The content fills what is left below both bars and a band 18% of screen width tall. For
        // example, with a 1080x1920 screen, fragmentHeight=150 and topbarHeight=120: bottomHeight=194
        // and contentHeight=1456.
        int contentHeight = JSHHelper.height - fragmentHeight - topbarHeight - bottomHeight;
        Log.d(TAG, "---height："+JSHHelper.height +"--->a:" + fragmentHeight + "-->b:" + topbarHeight + "-->c:" + bottomHeight+"-->d:"+contentHeight);
        ViewGroup.LayoutParams imageView_bgParams = layout_content.getLayoutParams();
        // The content area is stretched to full screen width and given the height left over.
        imageView_bgParams.width=JSHHelper.width;
        imageView_bgParams.height = contentHeight;
        layout_content.setLayoutParams(imageView_bgParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_home:
                String title = modelJijing.getM_name();
                String desc = modelJijing.getM_reason();
                CustomPopupWindowView pop = new CustomPopupWindowView(this, getBaseContext(), title, desc);
                // The popup carries the record's name and reason and is anchored at the bottom
                // centre of the view with id main.
                pop.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.imageView_float_like:
                // The like task gets the vote TextView shown on this screen along with the ORM and
                // the record id.
                new GanDongJingZhouAddLikeAsyncTask(item_like,liteOrm,context,modelJijing.getId()).execute();
                break;
        }
    }

   /**
    * Fades an image in over 500 ms the first time its URI finishes loading in this process. Later
    * loads of the same URI appear without the fade.
    */
   public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so every instance shares it, and the synchronized wrapper makes each single call
         * atomic. It only grows, and contains scans it linearly.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            // A null bitmap skips both the fade and recording the URI, so a later successful load
            // still fades in.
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
