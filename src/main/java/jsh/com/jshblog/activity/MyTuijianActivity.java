/*
 * Shows a pull-to-refresh list of PhoneSign rows. onCreate opens the LiteOrm database only when
 * the inherited liteOrm is still null, then initView wires the back and home buttons and builds
 * the list. The list fills first from the local table and afterwards through a MyTuijianAsyncTask
 * started on each pull. The list adapter and mListItems are created once and handed to every
 * refresh task, so each task works on the list object the adapter shows. The banner pager code
 * (local query, three-second scroll timer, sliding indicator) shares mLastPos and isDragging
 * through MyPagerListener.
 */
package jsh.com.jshblog.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.R;
import jsh.com.jshblog.adapter.BannerAdapter;
import jsh.com.jshblog.adapter.BannerAsyncTask;
import jsh.com.jshblog.adapter.MyTuijianAdapter;
import jsh.com.jshblog.adapter.MyTuijianAsyncTask;
import jsh.com.jshblog.config.Constants;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Banner;
import jsh.com.jshblog.model.PhoneSign;

public class MyTuijianActivity extends JSHBaseActivity implements View.OnClickListener {
    private static final String TAG = "MyTuijianActivity";
    private ImageView img_back;

    private ImageView img_home;

    /**
     * Rows shown by mAdapter. The same reference goes to each MyTuijianAsyncTask, so initListView
     * must assign it before any refresh starts.
     */
    private List<PhoneSign> mListItems;
    private ViewPager mPager;
    private ImageView mImgCover;
    private ImageView mImageView;
    /**
     * Page index from the previous onPageSelected call, starting at 0. It is compared with the new
     * index to choose which side the indicator slides in from.
     */
    private int mLastPos;
    /**
     * True only while a finger drags the pager. MyPagerListener writes it and the scroll runnable
     * reads it, both on the main thread, because View.postDelayed runs its runnable there.
     */
    private boolean isDragging;
    /**
     * Four drawable ids read by MyPagerAdapter, indexed modulo their count.
     */
    private int[] mBanner = new int[]{
            R.mipmap.shuangxuanpingtai_bg1,
            R.mipmap.img_home_banner2,
            R.mipmap.img_home_banner3,
            R.mipmap.img_home_banner4,
    };
    private PullToRefreshListView mPullRefreshListView;
    private ListView actualListView;
    private MyTuijianAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tuijian);
        // liteOrm is inherited from JSHBaseActivity. A new single instance is built here only when
        // none exists yet, so an open one is reused.
        if (liteOrm == null) {
            DataBaseConfig config = new DataBaseConfig(this, Constants.DB_NAME);
            config.debugged = true;
            config.dbVersion = Constants.dbVersion;
            config.onUpdateListener = null;
            liteOrm = LiteOrm.newSingleInstance(config);
        }
        initView();


        // Enters the refreshing state as soon as the screen opens, which in this pull-to-refresh
        // library fires the listener set in initPTRListView. It must come after initView, so that
        // the listener, mAdapter and mListItems already exist.
        mPullRefreshListView.setRefreshing(true);
    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);
        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);
        // initPTRListView has to run first, because initListView reads the refreshable ListView
        // from mPullRefreshListView and would hit a null field otherwise.
        initPTRListView();
        initListView();
    }

    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);

        FragmentManager fm = getSupportFragmentManager();
        List<Banner> mListItems = new ArrayList<>();
        String pid = "9";
        String lever = "1";
        // Takes the newest four Banner rows with pid 9 and lever 1 from the local database, so the
        // pager has content before the network task finishes.
        QueryBuilder<Banner> qb = new QueryBuilder<>(Banner.class).appendOrderDescBy("createtime").where(" pid=" + pid).whereAnd(" lever=" + lever).limit("4");
        mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);
        // The task gets the adapter the pager already shows, plus the same pid/lever filter that
        // the local query used.
        BannerAsyncTask task = new BannerAsyncTask(mAdapter,
                liteOrm, pid, lever);
        task.execute();
        // Asks for page 1000. onPageSelected maps any index to one of four indicator slots with
        // position % 4, so a large index still lines up with a dot.
        mPager.setCurrentItem(1000);
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    private void autoScroll() {
        // Every 3000 ms, the runnable skips the move while a drag is in progress. Otherwise it
        // advances one page, resetting to 0 only when the current page is exactly 3 (2 → 3, 3 →
        // 0). It then reposts itself whether or not it moved.
        mPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDragging) {
                    int item = mPager.getCurrentItem();
                    if (item == 3) {
                        item = 0;
                    } else {
                        item++;
                    }
                    mPager.setCurrentItem(item);
                }
                mPager.postDelayed(this, 3000);
            }
        }, 3000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.img_home:
                // goHome comes from JSHBaseActivity; finish() follows it so this screen closes
                // after handing off.
                goHome();
                this.finish();
                break;

        }
    }


    private void initPTRListView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Formats the current time as an abbreviated date plus time and shows it as the
                // header's last-updated label.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Starts a new task for each pull. Passing getCurrentMode() tells the task which
                // end was pulled, since Mode.BOTH below allows pulling from the top and from the
                // bottom.
                new MyTuijianAsyncTask(context, mPullRefreshListView, mAdapter, mListItems, mPullRefreshListView.getCurrentMode(), liteOrm).execute();
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Fires each time the last row becomes visible and loads nothing itself; loading
                // from the bottom is done by pulling up.
                Toast.makeText(getApplication(), "已经到底了", Toast.LENGTH_SHORT).show();
            }
        });
        // Lets the user keep scrolling the list while a refresh task is still running.
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void initListView() {
        actualListView = mPullRefreshListView.getRefreshableView();
        mListItems = new ArrayList<>();
        // Initial content is the ten newest PhoneSign rows by createtime from the local table,
        // shown before any refresh completes.
        QueryBuilder<PhoneSign> qb = new QueryBuilder<>(PhoneSign.class).appendOrderDescBy("createtime").limit("10");
        mListItems = liteOrm.query(qb);
        mAdapter = new MyTuijianAdapter(context, mListItems);
        actualListView.setAdapter(mAdapter);
    }


    class MyPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


        }

        @Override
        public void onPageSelected(int position) {
            // Slides the cover image over the four indicator dots, where each slot is one cover
            // width plus the dot's right margin. With width 20 and margin 10, moving to page 6
            // targets 30 * (6 % 4) = 60 and starts from 30 going forward or from 90 going back.
            // The cast needs img_indicator01 to sit in a LinearLayout, or it throws
            // ClassCastException.
            int part = mImgCover.getWidth();
            int margin = ((LinearLayout.LayoutParams) mImageView.getLayoutParams()).rightMargin;
            int toX = (part + margin) * (position % 4);
            int fromX;
            if (mLastPos < position) {
                fromX = (part + margin) * (position % 4 - 1);
            } else {
                fromX = (part + margin) * (position % 4 + 1);
            }

            ObjectAnimator.ofFloat(mImgCover, "translationX", fromX, toX).setDuration(300).start();
            mLastPos = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only DRAGGING pauses the timer. IDLE and SETTLING both clear the flag, so a fling
            // that is still settling does not stop the next tick.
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
    }


    class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BannerItemFragment fragment = new BannerItemFragment();
            // position % 4 keeps the index inside mBanner for any position the pager asks for.
            fragment.setResId(mBanner[position % mBanner.length]);
            return fragment;
        }

        @Override
        public int getCount() {
            return mBanner.length;
        }
    }


}
