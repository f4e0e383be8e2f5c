/*
 * Shows the detail screen for one item passed in through the intent: its name, like count,
 * introduction and a rounded cover image, plus a WebView. The WebView and the like label are
 * handed to a background task along with the item's id. onCreate builds the image options and
 * reads the item before initView runs, because initView depends on both. onStart then sizes the
 * content area and the two floating buttons from the screen dimensions held in JSHHelper. One
 * onClick handles back, a popup built from the item's text, adding a like, and opening
 * MusicActivity for the item's audio. The file also holds a four-page banner pager that advances
 * every three seconds while the user is not dragging, with an indicator slid to match each
 * selected page.
 */
package jsh.com.jshblog.activity.back;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.litesuits.orm.db.assit.QueryBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.JSHHelper;
import jsh.com.jshblog.R;
import jsh.com.jshblog.activity.MusicActivity;
import jsh.com.jshblog.adapter.BannerAdapter;
import jsh.com.jshblog.adapter.BannerAsyncTask;
import jsh.com.jshblog.asyncTask.JingDianSongDuAddLikeAsyncTask;
import jsh.com.jshblog.asyncTask.JingDianSongDuListInfoAsyncTask;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Banner;
import jsh.com.jshblog.model.Jingdiansongdu;
import jsh.com.jshblog.widget.CustomPopupWindowView;

public class JingDianSongDuListInfoActivity extends JSHBaseActivity implements View.OnClickListener{
    private static final String TAG = "JingDianSongDuListInfoActivity";
    private ImageView img_back;
    private TextView text_title;
    private ImageView img_home;
    private LinearLayout layout_fragment_index_1;
    private RelativeLayout layout_category_topbar;
    private ImageView imageView_float_mp3;
    private ImageView imageView_float_like;
    private LinearLayout layout_content;
    private WebView mWebView;

    private Jingdiansongdu jingdiansongdu;

    private TextView textView_name;
    private TextView textView_introduce;
    private ImageView imageView_images;


    protected ImageLoader imageLoader ;
    DisplayImageOptions options;
    private TextView item_like;

    private String type_id="1";


    public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * 图片监听器
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so every listener instance shares one record for the life of
         * the process; entries are never removed.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed load has a null bitmap, so its URI is not recorded and a later successful
            // load still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 2000);
                    displayedImages.add(imageUri);
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingdiansongdu_list_info);
        imageLoader= ImageLoader.getInstance();
        // Shows placeholder drawables while loading, for an empty URI and on failure. RGB_565
        // stores 2 bytes per pixel instead of 4. Images are cached on disk only, and corners are
        // rounded with radius 1.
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
        // The intent must carry this Serializable extra; the next lines dereference it without a
        // null check.
        jingdiansongdu = (Jingdiansongdu) getIntent().getSerializableExtra("jingdiansongdu");
        Log.d(TAG, JSON.toJSONString(jingdiansongdu));
        // Stored as a string so initView can compare it with "1" to pick the title.
        type_id=jingdiansongdu.getType_id()+"";
        // Must come after jingdiansongdu, type_id and imageLoader are set, because initView reads
        // all of them.
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        layout_category_topbar = (RelativeLayout) findViewById(R.id.layout_category_topbar);
        layout_fragment_index_1 = (LinearLayout) findViewById(R.id.layout_fragment_index_1);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);
        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);
        text_title = (TextView) findViewById(R.id.text_title);
        imageView_float_mp3= (ImageView) findViewById(R.id.imageView_float_mp3);
        imageView_float_like= (ImageView) findViewById(R.id.imageView_float_like);

        //额外对某些页面做处理
        if("1".equals(type_id)){
            text_title.setText("活动展示");
        }else{
            text_title.setText("诵读展示");
        }

        item_like= (TextView) findViewById(R.id.item_like);
        textView_name = (TextView) findViewById(R.id.textView_name);
        textView_introduce= (TextView) findViewById(R.id.textView_introduce);
        imageView_images= (ImageView) findViewById(R.id.imageView_images);

        textView_name.setText(jingdiansongdu.getName());
        // Appending an empty string turns the count into text before it is shown.
        item_like.setText(jingdiansongdu.getLike()+"");
        textView_introduce.setText(jingdiansongdu.getIntroduce());
        // The item stores a relative image path, which is joined to the media host prefix here.
        imageLoader.displayImage("http://media.example/"+jingdiansongdu.getImages(), imageView_images, options);
        imageView_float_mp3.setOnClickListener(this);
        imageView_float_like.setOnClickListener(this);

        mWebView = (WebView)findViewById(R.id.jingdian_detail_webview);
        // Passes the WebView and like label to the task along with the item id and the database
        // handle, so the task can work on those views.
        new JingDianSongDuListInfoAsyncTask(context,mWebView,item_like,jingdiansongdu.getId(),liteOrm).execute();

    }



    /**
     * 初始化视图大小
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Uses the top bar's declared layout height, so the bar is assumed to have an explicit
        // size in the layout.
        int topBarHeight = layout_category_topbar.getLayoutParams().height;
        int bottomBarHeight = (int)(JSHHelper.width * 0.18);
        // Example: with width 1080, height 1920 and a 144-pixel top bar, the bottom bar is
        // (int)194.4 = 194 and the content gets 1920 - 144 - 194 = 1582.
        int contentHeight = JSHHelper.height- topBarHeight-bottomBarHeight ;
        ViewGroup.LayoutParams imageView_bgParams = layout_content
                .getLayoutParams();
        imageView_bgParams.width = JSHHelper.width;
        imageView_bgParams.height = contentHeight;
        layout_content.setLayoutParams(imageView_bgParams);


        ViewGroup.LayoutParams imageView_Params = imageView_float_mp3
                .getLayoutParams();
        // On a 1080-wide screen each button becomes 540 by (int)129.6 = 129. The same params
        // object is applied to both buttons, so they stay the same size.
        imageView_Params.width = (int)(JSHHelper.width * 0.5);
        imageView_Params.height =(int)(JSHHelper.width * 0.12);
        imageView_float_mp3.setLayoutParams(imageView_Params);
        imageView_float_like.setLayoutParams(imageView_Params);

    }






    /**
     * Written by MyPagerListener and read by the autoScroll runnable, which skips a page turn
     * while this is true.
     */
    private boolean isDragging;
    private ViewPager mPager;

    private ImageView mImageView;
    private ImageView mImgCover;
    /**
     * Previously selected page position, compared in onPageSelected to choose the direction of the
     * indicator slide.
     */
    private int mLastPos;

    /**
     * MyPagerAdapter shows one page per drawable, choosing one by position modulo the array
     * length.
     */
    private int[] mBanner = new int[] { R.mipmap.shuangxuanpingtai_bg1, R.mipmap.img_home_banner2,
            R.mipmap.img_home_banner3, R.mipmap.img_home_banner4 };

    /**
     * 初始换Banner
     */
    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);
        FragmentManager fm=getSupportFragmentManager();

        List<Banner> mListItems = new ArrayList<Banner>();
        String pid="4";
        String lever="4";
        // Selects at most four banners with pid 4 and lever 4, newest createtime first; the values
        // are concatenated straight into the where clause.
        QueryBuilder<Banner> qb = new QueryBuilder<Banner>(Banner.class)
                .appendOrderDescBy("createtime")
                .where(" pid="+pid)
                .whereAnd(" lever="+lever)
                .limit("4");
        mListItems = liteOrm.query(qb);
        // The adapter starts with the locally stored banners, and BannerAsyncTask is given that
        // adapter and the same filter values.
        BannerAdapter mAdapter = new BannerAdapter(fm,mListItems);
        mPager.setAdapter(mAdapter);
        new BannerAsyncTask(mAdapter,liteOrm,pid,lever).execute();


        // 随便设置一个值，让其往前再滑一次
        mPager.setCurrentItem(1000);
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    private void autoScroll() {
        // The runnable posts itself again at the end of every run, so it fires every 3000 ms
        // whether or not it turned a page.
        mPager.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isDragging) {
                    int currentItem = mPager.getCurrentItem();
                    // Cycles through pages 0 to 3: from 2 it goes to 3, and from 3 it wraps back
                    // to 0.
                    if (currentItem == 3)
                        currentItem = 0;
                    else
                        currentItem++;
                    mPager.setCurrentItem(currentItem);
                }
                mPager.postDelayed(this, 3000);
            }
        }, 3000);
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Handles all four views that initView registers with this listener.
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.img_home:
                String title=jingdiansongdu.getName();
                String desc =jingdiansongdu.getIntroduce();
                final CustomPopupWindowView pop = new CustomPopupWindowView(JingDianSongDuListInfoActivity.this,getBaseContext(),title,desc);
                // Anchors the popup to the root view R.id.main, at the bottom and centred
                // horizontally.
                pop.showAtLocation(JingDianSongDuListInfoActivity.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.imageView_float_like:
                // The task receives the like label as well as the item id.
                new JingDianSongDuAddLikeAsyncTask(item_like,liteOrm,context,jingdiansongdu.getId()).execute();
                break;
            case R.id.imageView_float_mp3:
                // A null URL passes the first test, since "".equals(null) is false, and is then
                // rejected by the null check.
                if (!"".equals(jingdiansongdu.getMp3_url()) && jingdiansongdu.getMp3_url() !=null){
                    // Joins the relative audio path to the media host prefix and passes it to
                    // MusicActivity as the "path" extra.
                    String musicurl ="http://media.example/"+jingdiansongdu.getMp3_url();
                    Intent musicintent=new Intent(JingDianSongDuListInfoActivity.this, MusicActivity.class);
                    musicintent.putExtra("path",musicurl);
                    startActivity(musicintent);
                }else{
                    showMessage("该文章没有音频资源");
                }
                break;
        }
    }


    // 定义动画
    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                // viewpager空闲
                case ViewPager.SCROLL_STATE_IDLE:
                    isDragging = false;
                    break;
                // viewpager被拖动
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isDragging = true;
                    break;
                // viewpager自动滑向目标页
                case ViewPager.SCROLL_STATE_SETTLING:
                    // Settling also clears the flag, so auto-scroll resumes as soon as the finger
                    // lifts rather than waiting for idle.
                    isDragging = false;
                    break;

                default:
                    break;
            }

        }

        @Override
        public void onPageScrolled(int position, float percent, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            int w = mImgCover.getWidth();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
            int rightMargin = layoutParams.rightMargin;
            // One slot is the cover width plus the indicator's right margin. Example: width 20 and
            // margin 10 give 30 per slot, so page 2 ends at 60.
            int endPos = (w + rightMargin) * (position % 4);
            int startPos = 0;
            // Moving forward starts the slide one slot to the left; otherwise it starts one slot
            // to the right. Example: 1 to 2 slides from 30 to 60, and a wrap from 3 to 0 counts as
            // backward and slides from 30 to 0.
            if (mLastPos < position) {
                startPos = (w + rightMargin) * ((position % 4) - 1);
            } else {
                startPos = (w + rightMargin) * ((position % 4) + 1);
            }
            ObjectAnimator.ofFloat(mImgCover, "translationX", startPos, endPos).setDuration(300).start();
            // Recorded after the animation starts so the next selection can be compared with this
            // one.
            mLastPos = position;
        }
    }

    class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BannerItemFragment fragment = new BannerItemFragment();
            // The modulo keeps the index inside the four drawables for any position.
            fragment.setResId(mBanner[position % mBanner.length]);
            return fragment;
        }

        @Override
        public int getCount() {
            return mBanner.length;
        }

    }
}
