/*
 * Shows a banner pager that advances every three seconds and three image buttons that each open
 * ZhiYuanFuWuListActivity with a different type id. onCreate finds the views, sets up the pager,
 * then starts the auto-scroll runnable. onDestroy removes that runnable. onStart then sizes and
 * places the background and buttons as fractions of JSHHelper.width. The page listener moves the
 * cover image over the indicator row and sets isDragging, which the runnable reads.
 */
package jsh.com.jshblog.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.JSHHelper;
import jsh.com.jshblog.R;
import jsh.com.jshblog.adapter.BannerAdapter;
import jsh.com.jshblog.adapter.BannerAsyncTask;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Banner;

public class ZhiYuanFuWuActivity extends JSHBaseActivity implements View.OnClickListener {

    private ImageView imageView_bg;
    private ImageButton imageButton_zuzhi;
    private ImageButton imageButton_xingdong;
    private ImageButton imageButton_zhaomu;
    private ImageView img_back;

    /**
     * The pager, indicator and drag fields below behave as in the banner code: mLastPos gives
     * swipe direction and isDragging pauses auto-scroll.
     */
    private ViewPager mPager;
    private int mLastPos;
    private ImageView mImgCover;
    private ImageView mImageView;
    private boolean isDragging;
    private Runnable autoScrollTask;
    /**
     * Only MyPagerAdapter reads these ids; the length, 4, is the modulus for indicator slots and
     * the wrap point of auto-scroll.
     */
    private int[] mBanner = new int[]{
            R.mipmap.shuangxuanpingtai_bg1,
            R.mipmap.img_home_banner2,
            R.mipmap.img_home_banner3,
            R.mipmap.img_home_banner4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiyuanfuwu);
        initView();
        // Must precede autoScroll, which posts onto mPager assigned here.
        initPager();
        autoScroll();

    }

    private void initView() {

        imageView_bg = (ImageView) findViewById(R.id.imageview_zhiyuanfuwu_bg);
        imageButton_zuzhi = (ImageButton) findViewById(R.id.imageButton_zuzhi);
        imageButton_xingdong = (ImageButton) findViewById(R.id.imageButton_xingdong);
        imageButton_zhaomu = (ImageButton) findViewById(R.id.imageButton_zhaomu);

        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        imageButton_zuzhi.setOnClickListener(this);
        imageButton_xingdong.setOnClickListener(this);
        imageButton_zhaomu.setOnClickListener(this);

    }
    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);
        final FragmentManager fm = getSupportFragmentManager();
        List<Banner> data = new ArrayList<>();
        String pid = "5";
        String lever = "2";
        // Newest first by createtime, filtered on the pid and lever strings concatenated into the
        // where clauses, at most four rows.
        QueryBuilder<Banner> qb = new QueryBuilder<>(Banner.class).appendOrderDescBy("createtime").where(" pid=" + pid).whereAnd(" lever=" + lever).limit("4");
        List<Banner> mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);
        // The task is given the adapter already set on the pager plus the same ORM and filter
        // values; the synchronous query above supplies the first rows.
        new BannerAsyncTask(mAdapter, liteOrm, pid, lever).execute();
        // The listener is added only after this jump, so no indicator animation fires for it and
        // mLastPos stays 0.
        mPager.setCurrentItem(1000);
        mPager.addOnPageChangeListener(new MyPagerListener());
    }
    private void autoScroll() {
        mPager.postDelayed(autoScrollTask = new Runnable() {
            @Override
            public void run() {
                // The task reposts itself whether or not it stepped, so it keeps running until
                // onDestroy removes it.
                if (!isDragging) {
                    int curItem = mPager.getCurrentItem();
                    // Returns to 0 only when the current item equals 3; from 1000 it goes to 1001.
                    curItem = curItem == mBanner.length - 1 ? 0 : curItem + 1;
                    mPager.setCurrentItem(curItem);
                }
                mPager.postDelayed(this, 3000);
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting loop so it no longer drives mPager once the activity is
        // destroyed.
        mPager.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so sizes follow JSHHelper.width each time the screen becomes
        // visible; with width 1080 the background becomes 540 × 540.
        ViewGroup.LayoutParams imageView_bgParams = imageView_bg.getLayoutParams();
        imageView_bgParams.width = (int)(JSHHelper.width * 0.5);
        imageView_bgParams.height = (int)(JSHHelper.width * 0.5);
        imageView_bg.setLayoutParams(imageView_bgParams);

        // All three buttons share a size of 0.34 × 0.18 of the width, e.g. 367 × 194 for 1080,
        // with the int casts truncating fractions.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(JSHHelper.width * 0.34), (int)(JSHHelper.width * 0.18));
        int layoutParamsleft = (int)(JSHHelper.width * 0.4);
        int layoutParamstop = (int)(JSHHelper.width * 0.1);
        // Left and top margins are both fractions of the width, not the height: 432 and 108 px for
        // 1080.
        layoutParams.setMargins(layoutParamsleft, layoutParamstop, 0, 0);
        imageButton_zuzhi.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams imageButton_xingdongParams = new RelativeLayout.LayoutParams((int)(JSHHelper.width * 0.34), (int)(JSHHelper.width * 0.18));
        int xingdong_left = (int)(JSHHelper.width * 0.5);
        int xingdong_top = (int)(JSHHelper.width * 0.15);
        // Offsets of 0.5 and 0.15 of the width, giving 540 and 162 px for 1080.
        imageButton_xingdongParams.setMargins(xingdong_left, xingdong_top, 0, 0);
        imageButton_xingdong.setLayoutParams(imageButton_xingdongParams);

        RelativeLayout.LayoutParams imageButton_zhaomuParams = new RelativeLayout.LayoutParams((int)(JSHHelper.width * 0.34), (int)(JSHHelper.width * 0.18));
        int zhaomu_left = (int)(JSHHelper.width * 0.42);
        int zhaomu_top = (int)(JSHHelper.width * 0.15);
        // Offsets of 0.42 and 0.15 of the width, giving 453 and 162 px for 1080.
        imageButton_zhaomuParams.setMargins(zhaomu_left, zhaomu_top, 0, 0);
        imageButton_zhaomu.setLayoutParams(imageButton_zhaomuParams);
    }

    @Override
    public void onClick(View v) {
        // Each button opens the same list screen and differs only in the type id string, "1" to
        // "3"; back just finishes.
        Intent intent;
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.imageButton_zuzhi:
                intent = new Intent(context, ZhiYuanFuWuListActivity.class);
                intent.putExtra("type_id","1");
                startActivity(intent);
                break;
            case R.id.imageButton_xingdong:
                intent = new Intent(context, ZhiYuanFuWuListActivity.class);
                intent.putExtra("type_id","2");
                startActivity(intent);
                break;
            case R.id.imageButton_zhaomu:
                intent = new Intent(context, ZhiYuanFuWuListActivity.class);
                intent.putExtra("type_id","3");
                startActivity(intent);
                break;
        }
    }
    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            int coverWidth = mImgCover.getWidth();// 小图片的width

            LinearLayout.LayoutParams parmes = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
            int rightMargin = parmes.rightMargin;

            int lastPosition, currentPosition;

            // Slot width is the cover width plus the indicator's right margin; with 20 and 10 at
            // position 1003, 1003 % 4 = 3 gives 90 px.
            currentPosition = (coverWidth + rightMargin) * (position % mBanner.length);

            // A larger position than last time means a forward swipe, so the start is one slot
            // back: 1002 to 1003 animates 60 to 90 px.
            if (mLastPos < position) {
                // 往右边滑动
                lastPosition = (coverWidth + rightMargin) * (position % mBanner.length - 1);
            } else {
                // 往左边滑动
                lastPosition = (coverWidth + rightMargin) * (position % mBanner.length + 1);
            }
            // Animates translationX for 300 ms, so the cover moves relative to its laid-out spot.
            ObjectAnimator anim = ObjectAnimator.ofFloat(mImgCover, "translationX", lastPosition, currentPosition).setDuration(300);
            anim.start();
            mLastPos = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // 空闲
                    isDragging = false;
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    // 拖拽。。。
                    isDragging = true;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    // 拖拽释放 － 手指拿开那一刻
                    isDragging = false;
                    break;
            }
        }
    }
    /**
     * Returns one BannerItemFragment per drawable, wrapping the position by modulo, with a count
     * of 4.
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
}
