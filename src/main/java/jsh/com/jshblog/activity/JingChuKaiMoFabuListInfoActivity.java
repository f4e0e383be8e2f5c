/*
 * Shows a detail page for one Model received from the launching intent, above a banner ViewPager
 * that pages itself. onCreate reads the model, and initView copies its fields into the views and
 * starts a task that is given the content and like views. initPager then fills the banner from the
 * local liteOrm table and starts a refresh task, and autoScroll begins the timed paging. The page
 * listener and the scroll runnable share isDragging and mLastPos, so auto paging pauses during
 * drags and the indicator knows which way to slide. onDestroy removes the posted runnable to end
 * its repost loop.
 */
package jsh.com.jshblog.activity;

import android.animation.ObjectAnimator;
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
import jsh.com.jshblog.adapter.BannerAdapter;
import jsh.com.jshblog.adapter.BannerAsyncTask;
import jsh.com.jshblog.asyncTask.JingChuKaiMoFabuAddLikeAsyncTask;
import jsh.com.jshblog.asyncTask.JingChuKaiMoFabuListInfoAsyncTask;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Banner;
import jsh.com.jshblog.model.Model;
import jsh.com.jshblog.widget.CustomPopupWindowView;

public class JingChuKaiMoFabuListInfoActivity extends JSHBaseActivity implements View.OnClickListener {
    private static final String TAG = "JingChuKaiMoFabuListInfoActivity";
    private ImageView imageView_float_like;
    private ImageView img_back, img_home;
    private LinearLayout layout_content;
    private RelativeLayout layout_category_topbar;
    private LinearLayout layout_fragment_index_1;
    private TextView textView_content;
    private TextView text_title;
    private ViewPager mPager;
    private ImageView mImgCover;
    private ImageView mImageView;
    /**
     * Set only while the user drags the pager; the auto-scroll tick skips its page change while
     * this is true.
     */
    private boolean isDragging;
    /**
     * Kept so onDestroy can remove the exact runnable that autoScroll posted and that keeps
     * reposting itself.
     */
    private Runnable autoScrollTask;
    /**
     * Last selected page index, compared with the new one in onPageSelected to choose the slide
     * direction of the indicator cover.
     */
    private int mLastPos;
    public ImageView head;
    public TextView title;
    public TextView textView_age;
    public TextView textView_job;
    public TextView textView_reason;
    public TextView textView_time;
    public TextView like;
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * One listener per activity, but the record of already faded-in URIs lives in a static list
     * shared by every instance.
     */
    public ImageLoadingListener animateFirstListener = new JingChuKaiMoFabuListInfoActivity.AnimateFirstDisplayListener();
    /**
     * Four banner drawables, read only by MyPagerAdapter, which indexes them modulo their length.
     */
    private int[] mBanner = new int[]{
            R.mipmap.shuangxuanpingtai_bg1,
            R.mipmap.img_home_banner2,
            R.mipmap.img_home_banner3,
            R.mipmap.img_home_banner4,
    };
    /**
     * Replaced in onCreate by the model's type_id converted to a string.
     */
    private String type_id = "1";
    private Model model;

    /**
     * Precondition: the intent must carry a Serializable Model under the key "model", because
     * type_id and initView read it directly. The image options are built before initView, which
     * uses them for the avatar: disk cache only, RGB_565 (two bytes per pixel instead of four) and
     * corners rounded by 20 pixels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingchukaimofabu_list_info);
        this.imageLoader = ImageLoader.getInstance();
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
        model = (Model) getIntent().getSerializableExtra("model");
        Log.d(TAG, JSON.toJSONString(model));
        type_id = model.getType_id() + "";
        initView();
        initPager();
        autoScroll();
    }

    /**
     * Binds views and copies model fields into them. m_toupiao is turned into a String before
     * setText, since an int argument would be taken as a string resource id.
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
        imageView_float_like = (ImageView) findViewById(R.id.imageView_float_like);
        textView_content = (TextView) findViewById(R.id.textView_content);
        head = (ImageView) findViewById(R.id.imageView);
        title = (TextView) findViewById(R.id.title);
        textView_age = (TextView) findViewById(R.id.textView_age);
        textView_job = (TextView) findViewById(R.id.textView_job);
        textView_reason = (TextView) findViewById(R.id.textView_reason);
        textView_time = (TextView) findViewById(R.id.textView_time);
        like = (TextView) findViewById(R.id.item_like);
        text_title.setText(model.getM_name());
        title.setText(model.getM_name());
        textView_age.setText(model.getM_age());
        textView_job.setText(model.getM_job());
        textView_reason.setText(model.getM_reason());
        textView_time.setText(model.getM_time());
        like.setText(model.getM_toupiao() + "");
        // The avatar URL is the fixed prefix plus the model's m_image; a failed load shows
        // ic_error and an empty URI shows ic_empty.
        this.imageLoader.displayImage("http://cdn.example/" + model.getM_image(), this.head, this.options, this.animateFirstListener);
        imageView_float_like.setOnClickListener(this);
        // The task is handed the two views it may update, the model id and the database handle.
        new JingChuKaiMoFabuListInfoAsyncTask(this.context, this.textView_content, like, model.getId(), liteOrm).execute();
    }

    /**
     * Sizes layout_content to the screen height left after the banner block, the top bar and a
     * bottom strip of 18% of screen width. Both layout heights must be fixed pixel values, because
     * match_parent or wrap_content would yield -1 or -2 here. Example: screen 1080×1920, banner
     * 600, top bar 150 gives bottom 194 and content 1920 - 600 - 150 - 194 = 976. This runs on
     * every onStart, so the size is applied again on returning to the page.
     */
    @Override
    protected void onStart() {
        super.onStart();
        int fragmentHeight = layout_fragment_index_1.getLayoutParams().height;
        int topbarHeight = layout_category_topbar.getLayoutParams().height;
        int bottomHeight = (int) (JSHHelper.width * 0.18);
        int contentHeight = JSHHelper.height - fragmentHeight - topbarHeight - bottomHeight;
        Log.d(TAG, "---height：" + JSHHelper.height + "--->a:" + fragmentHeight + "-->b:" + topbarHeight + "-->c:" + bottomHeight + "-->d:" + contentHeight);
        ViewGroup.LayoutParams imageView_bgParams = layout_content.getLayoutParams();
        imageView_bgParams.width = JSHHelper.width;
        imageView_bgParams.height = contentHeight;
        layout_content.setLayoutParams(imageView_bgParams);
    }

    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);
        FragmentManager fm = getSupportFragmentManager();
        List<Banner> mListItems = new ArrayList<>();
        String pid = "1";
        String lever = "5";
        // Up to four rows with pid 1 and lever 5, newest createtime first; the values are
        // concatenated into the where clause text.
        QueryBuilder<Banner> qb = new QueryBuilder<Banner>(Banner.class)
                .appendOrderDescBy("createtime")
                .where(" pid=" + pid).whereAnd(" lever=" + lever).limit("4");
        // The adapter starts with whatever rows are stored locally, possibly none. BannerAsyncTask
        // is given the same adapter, query values and database.
        mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);
        new BannerAsyncTask(context, mAdapter, liteOrm, pid, lever).execute();
        // ViewPager clamps a requested index to the adapter's range, so the actual start page
        // depends on BannerAdapter's count.
        mPager.setCurrentItem(1000);
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    /**
     * ViewPager自动播放
     */
    private void autoScroll() {
        // Posts a runnable that first fires after 3000 ms and then reposts itself every 3000 ms.
        // Only index 3 wraps to 0; every other index is incremented, giving 0 → 1 → 2 → 3 → 0.
        mPager.postDelayed(autoScrollTask = new Runnable() {
            @Override
            public void run() {
                if (!isDragging) {
                    int current = mPager.getCurrentItem();
                    if (current == 3) {
                        current = 0;
                    } else {
                        current++;
                    }
                    mPager.setCurrentItem(current);
                }
                // Reposted even while dragging, so paging resumes on the first tick after the drag
                // ends.
                mPager.postDelayed(this, 3000);
            }

        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Without this the runnable would keep reposting itself on the pager after the activity is
        // destroyed.
        mPager.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    /**
     * Back finishes the page. The home icon opens a popup built from the model's name and reason,
     * shown at the bottom center of R.id.main. The floating like icon starts a task for this model
     * id that is given the like view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_home:
                String title = model.getM_name();
                String desc = model.getM_reason();
                CustomPopupWindowView pop = new CustomPopupWindowView(this, getBaseContext(), title, desc);
                pop.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.imageView_float_like:
                new JingChuKaiMoFabuAddLikeAsyncTask(like, liteOrm, this.context, model.getId()).execute();
                break;
        }
    }

    /**
     * Each position gets a new BannerItemFragment showing mBanner[position % 4], e.g. position 5 →
     * index 1; the count is the four local drawables.
     */
    class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BannerItemFragment fragment = new BannerItemFragment();
            fragment.setResId(mBanner[position % mBanner.length]);
            return fragment;
        }

        @Override
        public int getCount() {
            return mBanner.length;
        }

    }

    /**
     * Moves the indicator cover on page changes and tracks drag state for autoScroll.
     */
    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * The indicator step is the cover width plus the first indicator's right margin, and
         * positions are taken modulo 4. With width 20 and margin 10 (step 30), going 1 → 2
         * animates from 30 to 60. Wrapping 3 → 0 finds mLastPos greater, so it animates from 30
         * back to 0. The 300 ms animation always starts one step from the target, on the side the
         * pager came from.
         */
        @Override
        public void onPageSelected(int currentPos) {
            int itemWidth = mImgCover.getWidth();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
            int rightMargin = layoutParams.rightMargin;
            int endPos = (itemWidth + rightMargin) * (currentPos % 4);
            int startPos = 0;
            if (mLastPos < currentPos) {
                startPos = (itemWidth + rightMargin) * (currentPos % 4 - 1);
            } else {
                startPos = (itemWidth + rightMargin) * (currentPos % 4 + 1);
            }
            ObjectAnimator.ofFloat(mImgCover, "translationX", startPos, endPos).setDuration(300).start();
            mLastPos = currentPos;
        }

        /**
         * Only dragging sets the flag; settling and idle both clear it, so a fling clears it as
         * soon as the finger lifts.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isDragging = true;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    isDragging = false;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    isDragging = false;
                    break;
            }
        }
    }

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading. Later loads of the
     * same URI, from any instance, appear without animation, and null bitmaps are ignored.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and wrapped by Collections.synchronizedList, so loader callbacks can add to it
         * from other threads; it gains one entry per distinct URI.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The contains check is a linear scan of the list.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
