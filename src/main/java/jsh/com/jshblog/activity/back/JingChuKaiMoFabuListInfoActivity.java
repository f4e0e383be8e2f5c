/*
 * Shows one Model record, passed in the intent under the key "model", as a detail page with a
 * header, a text body, a like counter and a banner carousel. onCreate reads the record first,
 * because initView fills the header views from it and starts JingChuKaiMoFabuListInfoAsyncTask
 * with the content and like views. initPager then builds the ViewPager from up to four Banner rows
 * in the local LiteOrm store. autoScroll posts a repeating task on that pager, so it must run
 * after initPager. MyPagerListener shares the isDragging flag with that task and slides the
 * indicator cover image, and onDestroy removes the task.
 */
package jsh.com.jshblog.activity.back;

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

/**
 * The context and liteOrm fields handed to the async tasks and the banner query are not declared
 * here, so they come from JSHBaseActivity.
 */
public class JingChuKaiMoFabuListInfoActivity extends JSHBaseActivity implements View.OnClickListener {
    private static final String TAG = "JingChuKaiMoFabuListInfoActivity";


    private ImageView img_back;
    private ImageView img_home;
    private TextView text_title;
    /**
     * Assigned once in onCreate from the intent extra. initView, onClick and the type_id
     * assignment all dereference it, so starting without the "model" extra ends in a
     * NullPointerException in onCreate.
     */
    private Model model;

    public ImageView head;
    public TextView title;
    public TextView textView_age;
    public TextView textView_job;
    public TextView textView_reason;
    public TextView textView_time;
    public TextView like;
    private TextView textView_content;

    //浮动点赞
    private ImageView imageView_float_like;

    // banner
    private ViewPager mPager;
    private LinearLayout layout_content;
    private LinearLayout layout_fragment_index_1;

    private RelativeLayout layout_category_topbar;
    // 滑动图片
    private ImageView mImgCover;
    // 图片容器
    private ImageView mImageView;

    /**
     * Four drawable ids read only by MyPagerAdapter, which maps any position onto them with
     * position % 4.
     */
    private int[] mBanner = new int[]{R.mipmap.shuangxuanpingtai_bg1, R.mipmap.img_home_banner2,
            R.mipmap.img_home_banner3, R.mipmap.img_home_banner4};
    // 上一次滑动的位置
    private int mLastPos;
    /**
     * Set by MyPagerListener while the user drags the pager and read by the auto-scroll runnable,
     * which skips its page change while it is true. Pager callbacks and View.postDelayed runnables
     * both run on the main thread, so the flag is not shared across threads.
     */
    private boolean isDragging;
    /**
     * Kept so onDestroy can remove exactly this runnable from the pager's message queue.
     */
    private Runnable autoScrollTask;

    /**
     * Overwritten in onCreate with the record's type id joined to an empty string; for example,
     * type 3 becomes "3".
     */
    private String type_id = "1";

    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * The listener's record of already shown URIs is a static list, so every instance of it shares
     * that list for the life of the process.
     */
    public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingchukaimofabu_list_info);

        imageLoader = ImageLoader.getInstance();
        // Display options for the header image. Stub, empty and error drawables cover loading, an
        // empty URI and a failed load. RGB_565 uses two bytes per pixel instead of four. Bitmaps
        // are cached on disk but not in memory, EXIF orientation is honoured, and corners are
        // rounded with a radius of 20 pixels.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20)).build();

        model = (Model) getIntent().getSerializableExtra("model");
        Log.d(TAG, JSON.toJSONString(model));

        type_id = model.getType_id() + "";

        // initPager must come before autoScroll, because autoScroll posts onto mPager, which is
        // only looked up in initPager.
        initView();
        initPager();
        autoScroll();
    }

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

        // The record name fills both the top bar title and the header title.
        text_title.setText(model.getM_name());

        title.setText(model.getM_name());
        textView_age.setText(model.getM_age());
        textView_job.setText(model.getM_job());
        textView_reason.setText(model.getM_reason());
        textView_time.setText(model.getM_time());
        // The vote count is joined to an empty string so setText receives a CharSequence; if it is
        // an int, setText(int) would treat it as a string resource id instead.
        like.setText(model.getM_toupiao()+"");

        // The image URI is a fixed base URL followed by the record's image path.
        // animateFirstListener fades the image in only the first time that URI loads.
        imageLoader.displayImage("http://cdn.example/" + model.getM_image(), head, options, animateFirstListener);

        imageView_float_like.setOnClickListener(this);

        // Started after the header is filled from the intent copy; the task receives the content
        // and like views together with the record id and the ORM handle.
        new JingChuKaiMoFabuListInfoAsyncTask(context, textView_content, like,model.getId(),liteOrm).execute();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Heights come from the declared layout params, not measured sizes, since views have not
        // been laid out yet in onStart; a match_parent or wrap_content height reads as -1 or -2.
        // Example: for a 1920 px tall, 1080 px wide screen with a 400 px banner and a 150 px top
        // bar, the bottom bar is (int)(1080 * 0.18) = 194, so the content is 1920 - 400 - 150 -
        // 194 = 1176 px.
        int fragmentHeight = layout_fragment_index_1.getLayoutParams().height;
        int topbarHeight = layout_category_topbar.getLayoutParams().height;
        int bottomHeight = (int) (JSHHelper.width * 0.18);
        int contentHeight = JSHHelper.height - fragmentHeight - topbarHeight - bottomHeight;
        Log.d(TAG, "---height：" + JSHHelper.height + "--->a:" + fragmentHeight + "-->b:" + topbarHeight + "-->c:" + bottomHeight + "-->d:" + contentHeight);
        ViewGroup.LayoutParams imageView_bgParams = layout_content.getLayoutParams();
        imageView_bgParams.width = JSHHelper.width;
        imageView_bgParams.height = contentHeight;
        // setLayoutParams requests a new layout with the changed size. onStart runs on every
        // return to the screen and recomputes the same values.
        layout_content.setLayoutParams(imageView_bgParams);

    }

    private void initPager() {

        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);

        FragmentManager fm = getSupportFragmentManager();

        List<Banner> mListItems = new ArrayList<Banner>();
        String pid = "1";
        String lever = "5";
        // Newest first by createtime, filtered on pid 1 and lever 5, and capped at four rows,
        // which matches the four indicator slots that onPageSelected cycles through.
        QueryBuilder<Banner> qb = new QueryBuilder<Banner>(Banner.class).appendOrderDescBy("createtime").where(" pid=" + pid).whereAnd(" lever=" + lever).limit("4");
        mListItems = liteOrm.query(qb);
        // The adapter is filled from the local store at once, so the pager has pages before
        // BannerAsyncTask runs with the same adapter, pid and lever.
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);

        mPager.setAdapter(mAdapter);
        BannerAsyncTask bannerAsyncTask = new BannerAsyncTask(context, mAdapter, liteOrm, pid, lever);
        bannerAsyncTask.execute();

        // 要实现无限滚动，就必须要提供一个超大数量提供给setCurrentItem方法
        mPager.setCurrentItem(1000);

        // Added after setCurrentItem(1000), so that jump never reaches MyPagerListener and
        // mLastPos still holds 0 when the first real selection arrives.
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    /**
     * 自动滚动
     */
    private void autoScroll() {
        // Each run advances the pager by one page unless a drag is under way, then posts itself
        // again 3000 ms later. The loop continues until the runnable is removed from the pager's
        // queue.
        mPager.postDelayed(autoScrollTask = new Runnable() {
            @Override
            public void run() {
                if (!isDragging) {
                    int item = mPager.getCurrentItem();
                    // Wraps to 0 only when the current item is exactly 3; from the start index
                    // 1000 it steps to 1001, 1002 and so on.
                    if (item == 3) {
                        item = 0;
                    } else {
                        item++;
                    }
                    // Once the pager is laid out, this one-argument call animates the change and
                    // fires MyPagerListener, so the indicator moves as well.
                    mPager.setCurrentItem(item);
                }
                // 递归
                mPager.postDelayed(this, 3000);
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Removes the self-reposting runnable before teardown; otherwise it would keep running
        // against the pager, and the queued runnable would keep a reference to this activity.
        mPager.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the back, home and floating like views register this activity as their listener, so
        // these three ids cover every click it receives.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_home:
                String title = model.getM_name();
                String desc = model.getM_reason();
                // The popup gets the record's name as its title and its reason as its description,
                // and appears at the bottom centre over the view with id main.
                CustomPopupWindowView pop = new CustomPopupWindowView(this, getBaseContext(), title, desc);
                //显示窗口
                pop.showAtLocation(this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                break;
            case R.id.imageView_float_like:
                // A new task is created per tap and given the like view, so repeated taps each
                // start their own task for the same record id.
                JingChuKaiMoFabuAddLikeAsyncTask asyncTask = new JingChuKaiMoFabuAddLikeAsyncTask(like, liteOrm, context,model.getId());

                asyncTask.execute();
                break;

        }
    }

    /**
     * Keeps isDragging in step with the pager's scroll state and slides the indicator cover
     * whenever a page is selected.
     */
    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only DRAGGING pauses the auto-scroll. SETTLING counts as not dragging, so the
            // runnable may advance while a fling is still settling.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    isDragging = false;
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isDragging = true;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    isDragging = false;
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The cover moves in steps of its width plus the first indicator's right margin.
            // Example: width 20, margin 10, position 1001 gives slot 1001 % 4 = 1, so toPos is 30;
            // coming from 1000, startPos is (1 - 1) * 30 = 0, and the cover slides from 0 to 30
            // over 300 ms.
            int width = mImgCover.getWidth();
            LinearLayout.LayoutParams ll = (android.widget.LinearLayout.LayoutParams) mImageView
                    .getLayoutParams();
            int margin = ll.rightMargin;
            // 滑动的结束位置
            float toPos = (width + margin) * (position % 4);
            // 滑动的开始位置
            float startPos;
            // Moving forward starts one slot left of the target and moving back starts one slot
            // right, so the cover glides in from the side of the page it left. At slot 0 going
            // forward, the start is -(width + margin).
            if (mLastPos < position) {
                startPos = (width + margin) * (position % 4 - 1);
            } else {
                startPos = (width + margin) * (position % 4 + 1);
            }
            // 用ObjectAnimator移动滑动图片
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mImgCover,
                    "translationX", startPos, toPos);
            objectAnimator.setDuration(300);
            objectAnimator.start();
            // Remembered for the direction test on the next selection.
            mLastPos = position;
        }
    }

    /**
     * FragmentStatePagerAdapter的方式
     */
    class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions wrap with position % mBanner.length, so position 6 shows the third drawable;
         * getCount still reports only four pages.
         */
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
     * Fades an image in over 500 ms the first time its URI finishes loading, and leaves later
     * loads of the same URI unanimated by this listener.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Shared by every instance for the process lifetime and wrapped in a synchronized list.
         * Entries are only added, never removed, one per distinct URI.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap gives nothing to animate, so the URI is not recorded and a later
            // successful load still fades in.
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
