/*
 * Lists the videos of one category in a pull-to-refresh grid, with the same banner carousel above
 * it. The category comes from the type_id Intent extra. The grid first shows up to ten cached
 * Video rows, and pulling from either end runs WenMingVideoChildAsyncTask with the shared adapter
 * and list. Tapping a cell opens VideoActivity with a URL built from that video's v_url. The
 * pager, its self-reposting scroll task and MyPagerListener cooperate through isDragging and
 * mLastPos, and onDestroy cancels the task.
 */
package jsh.com.jshblog.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.R;
import jsh.com.jshblog.adapter.BannerAdapter;
import jsh.com.jshblog.adapter.BannerAsyncTask;
import jsh.com.jshblog.adapter.WenMingVideoChildAdapter;
import jsh.com.jshblog.adapter.WenMingVideoChildAsyncTask;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Banner;
import jsh.com.jshblog.model.Video;

public class WenMingVideoChildListActivity extends JSHBaseActivity implements View.OnClickListener{

    private static final String TAG = "WenMingVideoChildListActivity";

    private PullToRefreshGridView mPullRefreshGridView;
    private WenMingVideoChildAdapter mAdapter;
    /**
     * The same list object the adapter wraps and the refresh task receives. Item clicks read from
     * it by grid position.
     */
    private List<Video> mListItems;
    private GridView actualGridView;

    private ImageView img_back, img_home;

    /**
     * banner资源
     */
    private int[] mBanner = new int[] {R.mipmap.shuangxuanpingtai_bg1,
            R.mipmap.img_home_banner2, R.mipmap.img_home_banner3,
            R.mipmap.img_home_banner4};

    /**
     * 轮播图
     */
    private ImageView mImageView;


    private ImageView mImgCover;

    private ViewPager mPager;

    private boolean isDragging;
    private Runnable autoScrollTask;


    private int mLastPos;

    /**
     * Category filter for both the cached query and the refresh task. onCreate overwrites it with
     * the Intent extra, which is null when the Intent carries none.
     */
    private String type_id = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_child_list);
        type_id = getIntent().getStringExtra("type_id");
        initView();
        initPager();
        autoScroll();
        // Called last because mPullRefreshGridView is only assigned inside initView. It puts the
        // grid into its refreshing state as the screen opens.
        mPullRefreshGridView.setRefreshing();
    }


    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);

        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);
        // initPTRListView must run before initGridView, which takes the inner GridView out of
        // mPullRefreshGridView.
        initPTRListView();
        initGridView();
    }

    private void initPTRListView() {
        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_list);
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Stamps the pull header with the current date and time in abbreviated form before
                // loading starts.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // mAdapter and mListItems are read when the refresh fires, after initGridView has
                // set them. getCurrentMode tells the task whether the pull came from the top or
                // the bottom, since Mode.BOTH allows both.
                new WenMingVideoChildAsyncTask(context, mPullRefreshGridView, mAdapter, mListItems, mPullRefreshGridView.getCurrentMode(), liteOrm,type_id).execute();
            }
        });
        mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Toast.makeText(getApplication(), "已经到底了", Toast.LENGTH_SHORT).show();
            }
        });
        // Lets the user keep scrolling the grid while a refresh is still running.
        mPullRefreshGridView.setScrollingWhileRefreshingEnabled(true);
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void initGridView() {
        actualGridView = mPullRefreshGridView.getRefreshableView();
        mListItems = new ArrayList<>();
        // Shows up to ten cached videos of this type, newest first, before any refresh. type_id is
        // bound as the ? argument.
        QueryBuilder<Video> qb = new QueryBuilder<Video>(Video.class)
                .appendOrderDescBy("createtime").where(" type_id = ?", type_id).limit("10");
        mListItems = liteOrm.query(qb);
        mAdapter = new WenMingVideoChildAdapter(context,mListItems);
        actualGridView.setAdapter(mAdapter);

        actualGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the play URL from a fixed host prefix and the clicked item's v_url, and
                // hands it to VideoActivity as the path extra.
                String url="http://7xshd9.com2.z0.glb.qiniucdn.com//"+mListItems.get(position).getV_url();
                Intent intent = new Intent(WenMingVideoChildListActivity.this,VideoActivity.class);
                intent.putExtra("path", url);
                startActivity(intent);
            }
        });
    }


    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = ((ImageView) findViewById(R.id.img_indicator01));

        FragmentManager fm = getSupportFragmentManager();

        // The local mListItems and mAdapter shadow the fields of the same names. They hold Banner
        // data for the pager only and leave the grid's list and adapter untouched. Banners here
        // use pid 2 and lever 4.
        List<Banner> mListItems = new ArrayList<>();
        String pid = "2";
        String lever = "4";
        QueryBuilder<Banner> qb = new QueryBuilder<Banner>(Banner.class)
                .appendOrderDescBy("createtime").where(" pid="+pid).whereAnd(" lever="+lever ).limit("4");
        mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm,mListItems);
        mPager.setAdapter(mAdapter);
        new BannerAsyncTask(mAdapter, liteOrm,pid,lever).execute();
        // 设置初始的item
        mPager.setCurrentItem(1000);
        // 设置监听
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    // 自动轮播
    private void autoScroll() {
        // The same three-second self-reposting loop, skipping its step while MyPagerListener
        // reports a drag.
        mPager.postDelayed(autoScrollTask = new Runnable() {
            @Override
            public void run() {
                if (!isDragging) {
                    int curItem = mPager.getCurrentItem();
                    // From 1000 it steps to 1001, 1002 and so on. Only index 3 wraps to 0.
                    if (curItem == 3) {
                        // 如果是最后一个，重置边界
                        curItem = 0;
                    } else {
                        curItem ++;
                    }
                    mPager.setCurrentItem(curItem);
                }
                mPager.postDelayed(this, 3000);
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Cancels the reposting Runnable so it stops after the Activity is destroyed.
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
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // The slot width is the cover width plus the indicator's right margin, and position %
            // 4 picks the slot, so the cover follows four indicators however large the pager index
            // is.
            int coverWidth = mImgCover.getWidth();

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView
                    .getLayoutParams();
            int rightMargin = layoutParams.rightMargin;

            // 下一个坐标 - 当前坐标 = X轴需要平移的像素值
            int endPos = (coverWidth + rightMargin) * (position % 4);
            int startPos;
            // The direction comes from the previous position. For example, with a 30 px step, 1005
            // after 1004 starts at 0 and ends at 30, while 1005 after 1006 starts at 60.
            if (mLastPos < position) {
                // 向右滑动了
                startPos = (coverWidth + rightMargin) * (position % 4 - 1);
            } else {
                // 向左滑动了
                startPos = (coverWidth + rightMargin) * (position % 4 + 1);
            }
            ObjectAnimator
                    .ofFloat(mImgCover, "translationX", startPos, endPos)
                    .setDuration(300).start();
            mLastPos = position;

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only DRAGGING sets the flag the auto-scroll task checks. IDLE and SETTLING both
            // clear it.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE: // 空闲
                    isDragging = false;
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING: // 拖动中
                    isDragging = true;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING: // 自动滑向目标页
                    isDragging = false;
                    break;
            }
        }
    }

    /**
     * Builds a BannerItemFragment per page from mBanner, cycling with position % 4, and reports a
     * count of 4.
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
