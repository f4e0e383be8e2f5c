/*
 * Shows a banner pager that advances itself every three seconds above a pull-to-refresh grid of
 * seven image names, and tapping a grid cell opens WenMingVideoChildListActivity with a type id.
 * onCreate builds the views, then the pager, then starts the auto-scroll runnable. That runnable
 * reads isDragging, which the page listener writes, and onDestroy removes it. Back finishes the
 * screen; home calls goHome and then finishes.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.R;
import jsh.com.jshblog.adapter.BannerAdapter;
import jsh.com.jshblog.adapter.BannerAsyncTask;
import jsh.com.jshblog.adapter.WenMingVideoAdapter;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Banner;

public class WenMingVideoListActivity extends JSHBaseActivity implements View.OnClickListener {

    private static final String TAG = "VideoListActivity";

    /**
     * Drawable ids read by MyPagerAdapter; the length, 4, is also the modulus for indicator slots
     * and the auto-scroll wrap point.
     */
    private int[] mBanner = new int[]{
            R.mipmap.shuangxuanpingtai_bg1,
            R.mipmap.img_home_banner2,
            R.mipmap.img_home_banner3,
            R.mipmap.img_home_banner4};
    private ViewPager mPager;
    /**
     * Position from the previous onPageSelected, compared with the new one to tell the swipe
     * direction; starts at 0.
     */
    private int mLastPos;
    private ImageView mImgCover;
    private ImageView mImageView;
    /**
     * True only between a DRAGGING and the next SETTLING or IDLE state; while set, the auto-scroll
     * task skips its step.
     */
    private boolean isDragging;
    private Runnable autoScrollTask;


    private ImageView img_back;
    private ImageView img_home;
    /**
     * Names handed to WenMingVideoAdapter; grid position i is sent on as type id i + 7.
     */
    private String[] mListItems = new String[]{"wenming_video1.png", "wenming_video2.png", "wenming_video3.png", "wenming_video4.png", "wenming_video5.png", "wenming_video6.png", "wenming_video7.png"};
    private PullToRefreshGridView mPullRefreshGridView;
    private GridView actualGridView;

    private WenMingVideoAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        initView();
        // initPager must run before autoScroll, since autoScroll posts onto mPager, which is null
        // until initPager assigns it.
        initPager();
        autoScroll();
    }


    private void initView() {

        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);

        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);

        initPTRListView();
        initGridView();
    }

    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);
        final FragmentManager fm = getSupportFragmentManager();
        List<Banner> data = new ArrayList<>();
        String pid = "2";
        String lever = "3";
        // Newest first by createtime, only rows whose pid and lever equal the strings above, at
        // most four; the strings are concatenated into the where clauses.
        QueryBuilder<Banner> qb = new QueryBuilder<>(Banner.class).appendOrderDescBy("createtime").where(" pid=" + pid).whereAnd(" lever=" + lever).limit("4");
        // A local list, separate from the field of the same name that feeds the grid.
        List<Banner> mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);
        // The task receives the same adapter, ORM and filter values, so the pager first shows the
        // rows from the synchronous query above.
        new BannerAsyncTask(mAdapter, liteOrm, pid, lever).execute();
        // The jump to item 1000 happens before the listener is added, so no indicator animation
        // runs for it and mLastPos stays 0.
        mPager.setCurrentItem(1000);
        mPager.addOnPageChangeListener(new MyPagerListener());
    }


    private void autoScroll() {
        mPager.postDelayed(autoScrollTask = new Runnable() {
            @Override
            public void run() {
                // When skipped during a drag, the task still reposts itself below, so the loop
                // keeps going until onDestroy removes it.
                if (!isDragging) {
                    int curItem = mPager.getCurrentItem();
                    // Wraps to 0 only when the current item is 3 (length - 1); otherwise it steps
                    // forward, e.g. 1000 becomes 1001.
                    curItem = curItem == mBanner.length - 1 ? 0 : curItem + 1;
                    mPager.setCurrentItem(curItem);
                }
                mPager.postDelayed(this, 3000);
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Without this removal the self-reposting runnable would keep calling setCurrentItem after
        // the activity is gone.
        mPager.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_home:
                goHome();
                finish();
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

            // Target offset is one slot (cover width plus the indicator's right margin) times the
            // slot index; with width 20, margin 10 and position 1002, 1002 % 4 = 2, giving 60 px.
            currentPosition = (coverWidth + rightMargin) * (position % mBanner.length);

            // The animation starts one slot behind the target in the direction of travel: moving
            // from 1001 to 1002 it runs from 30 to 60 px over 300 ms.
            if (mLastPos < position) {
                // 往右边滑动
                lastPosition = (coverWidth + rightMargin) * (position % mBanner.length - 1);
            } else {
                // 往左边滑动
                lastPosition = (coverWidth + rightMargin) * (position % mBanner.length + 1);
            }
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
     * Maps any position into mBanner by modulo and reports a count of 4, one BannerItemFragment
     * per drawable.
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

    private void initPTRListView() {
        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_list);
    }

    private void initGridView() {
        // The inner GridView of the pull-to-refresh wrapper is what holds the adapter and the
        // click listener.
        actualGridView = mPullRefreshGridView.getRefreshableView();
        mAdapter = new WenMingVideoAdapter(this, mListItems);
        actualGridView.setAdapter(mAdapter);
        actualGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WenMingVideoListActivity.this, WenMingVideoChildListActivity.class);
                // Sent as a string: the first cell sends "7", the seventh "13".
                intent.putExtra("type_id",""+(position+7));
                startActivity(intent);
            }
        });
    }
}
