/*
 * Lists records of one category, chosen by the type_id in the launching intent, under a rotating
 * banner. Records are first read from the local database (jijing_id 5, m_time matching type_id,
 * newest createtime first, at most 10) and shown through GanDongJingZhouListAdapter. A pull in
 * either direction hands the same adapter and list to GanDongJingZhouListAsyncTask, together with
 * the pull mode. The banner pager is filled from cached Banner rows and handed to BannerAsyncTask.
 * It advances on a self-reposting Runnable that skips its step while the user drags, and each page
 * change slides a cover image across the indicators. Tapping a row opens
 * GanDongJingZhouListInfoActivity with that record.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.R;
import jsh.com.jshblog.adapter.BannerAdapter;
import jsh.com.jshblog.adapter.BannerAsyncTask;
import jsh.com.jshblog.adapter.GanDongJingZhouListAdapter;
import jsh.com.jshblog.adapter.GanDongJingZhouListAsyncTask;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Banner;
import jsh.com.jshblog.model.ModelJijing;

public class GanDongJingZhouListActivity extends JSHBaseActivity implements View.OnClickListener {
    private static final String TAG = "GanDongJingZhouListActivity";
    private ImageView img_back;
    private ImageView img_home;
    private ListView actualListView;
    private List<ModelJijing> mListItems;
    private PullToRefreshListView mPullRefreshListView;
    private GanDongJingZhouListAdapter mAdapter;
    private ViewPager mPager;
    private ImageView mImageView;
    private ImageView mImgCover;
    /**
     * Page index seen by the previous onPageSelected call, starting at 0. It decides which side
     * the indicator cover slides in from.
     */
    private int mLastPos;
    /**
     * True only while the pager is being dragged, so the auto-scroll task skips its step instead
     * of moving the page under the user's finger.
     */
    private boolean isDragging;
    /**
     * Kept so onDestroy can remove the same Runnable instance from the pager's queue.
     */
    private Runnable autoScrollTask;
    /**
     * Drawable ids for MyPagerAdapter, whose pages cycle through them by position modulo the array
     * length.
     */
    private int[] mBanner = new int[]{R.mipmap.shuangxuanpingtai_bg1, R.mipmap.img_home_banner2,
            R.mipmap.img_home_banner3, R.mipmap.img_home_banner4};
    /**
     * Category key matched against m_time in the list queries and passed to the refresh task.
     * onCreate replaces it with the intent extra, which is null if the launching intent carries
     * none.
     */
    private String type_id="1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gandongjingzhou_list);
        type_id=getIntent().getStringExtra("type_id");
        Log.d(TAG, "onCreate:type_id:"+type_id);
        // Within initView, initPTRListView must run before initListView, because initListView
        // takes its inner ListView from the pull-to-refresh view created there.
        initView();
        initPager();
        autoScroll();
        // Runs last, after the refresh listener from initPTRListView is registered, and puts the
        // list into its refreshing state at start.
        mPullRefreshListView.setRefreshing(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads the cached records when the user returns to this screen and swaps them into the
        // adapter, so rows stored in the meantime appear. The field is reassigned, so the item
        // click handler reads this new list from then on.
        QueryBuilder<ModelJijing> qb = new QueryBuilder(ModelJijing.class).appendOrderDescBy("createtime").where(" jijing_id = 5")
                .whereAnd(" m_time = " + type_id).limit("10");
        mListItems = liteOrm.query(qb);
        Log.d(TAG, "mListItems:" + mListItems.size());
        mAdapter.setItems(mListItems);
    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);
        img_back.setOnClickListener(this);
        img_home.setOnClickListener(this);
        initPTRListView();
        initListView();
    }

    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);
        FragmentManager fm = getSupportFragmentManager();
        // A local list, separate from the mListItems field: up to four cached Banner rows with pid
        // 6 and lever 3, newest first, fill the adapter before the task starts.
        List<Banner> mListItems = new ArrayList<Banner>();
        String pid="6";
        String lever="3";
        QueryBuilder<Banner> qb = new QueryBuilder(Banner.class).appendOrderDescBy("createtime").where(" pid="+pid)
                .whereAnd(" lever="+lever).limit("4");
        mListItems=liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);
        // The task gets the adapter already attached to the pager and the same pid and lever used
        // for the cached query.
        new BannerAsyncTask(context,mAdapter,liteOrm,pid,lever).execute();
        mPager.setCurrentItem(1000);
        // MyPagerListener moves the indicator cover and keeps isDragging current for autoScroll.
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    private void autoScroll() {
        // The Runnable reposts itself at the end of every run, even when it skips a step during a
        // drag. So one posting keeps it going until onDestroy removes it.
        mPager.postDelayed(autoScrollTask = new Runnable() {
            @Override
            public void run() {
                if (!isDragging) {
                    int currentItem = mPager.getCurrentItem();
                    // Steps one page on every 3000 ms; only page 3 wraps back to 0.
                    if (currentItem == 3) {
                        currentItem = 0;
                    } else {
                        currentItem++;
                    }
                    mPager.setCurrentItem(currentItem);
                }
                mPager.postDelayed(this, 3000);
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending auto-scroll Runnable so it stops reposting itself and touching the
        // pager once the activity is gone.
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
                // goHome comes from the base activity. This screen is finished afterwards so it is
                // not left behind in the back stack.
                goHome();
                finish();
                break;
        }
    }

    /**
     * 下拉刷新
     */
    private void initPTRListView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time, abbreviated, as its
                // last-updated label.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // getCurrentMode tells the task whether the pull came from the top or the bottom.
                // The task also gets the list view, the adapter, the current item list and
                // type_id.
                new GanDongJingZhouListAsyncTask(context, mPullRefreshListView, mAdapter, mListItems, mPullRefreshListView.getCurrentMode(), liteOrm,type_id).execute();
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Shows a short toast only; reaching the last row requests no further data.
                Toast.makeText(GanDongJingZhouListActivity.this.getApplication(), "已经到底了",
                        Toast.LENGTH_SHORT).show();
            }
        });
        // The list stays scrollable during a refresh, and Mode.BOTH allows pulling from both the
        // top and the bottom.
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void initListView() {
        actualListView = mPullRefreshListView.getRefreshableView();
        mListItems = new ArrayList<ModelJijing>();
        // Here m_time is compared with type_id as a quoted string. Rows come newest createtime
        // first, at most 10.
        QueryBuilder<ModelJijing> qb = new QueryBuilder(ModelJijing.class).appendOrderDescBy("createtime")
                .where(" jijing_id = 5").whereAnd(" m_time = '" + type_id+"'").limit("10");
        mListItems = liteOrm.query(qb);
        Log.d(TAG, "initListView resutl:" + JSON.toJSONString(mListItems));
        mAdapter = new GanDongJingZhouListAdapter(context, mListItems);
        actualListView.setAdapter(mAdapter);
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a tap while the list is null or empty.
                if (mListItems != null && mListItems.size() > 0) {
                    // Positions count one row ahead of the data, so position 1 maps to item 0.
                    ModelJijing modelJijing = mListItems.get(position - 1);
                    if (modelJijing != null) {
                        Intent intent = new Intent(GanDongJingZhouListActivity.this, GanDongJingZhouListInfoActivity.class);
                        Bundle bundle = new Bundle();
                        // The record travels as a Serializable extra under the key modelJijing,
                        // which the detail screen reads back.
                        bundle.putSerializable("modelJijing", modelJijing);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Builds each banner page from mBanner. Because getItem takes position modulo the array
     * length, with four drawables position 5 shows index 1.
     */
    class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BannerItemFragment f = new BannerItemFragment();
            f.setResId(mBanner[position % mBanner.length]);
            return f;
        }

        @Override
        public int getCount() {
            return mBanner.length;
        }
    }

    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            int imgWidth = mImgCover.getWidth();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
            int rightMargin = params.rightMargin;
            //获取移动的末位置
            int length = (imgWidth + rightMargin) * (position % 4);
            //获取移动的初始位置
            int startLength;
            // A forward move starts the cover one slot to the left of its target, and a backward
            // move one slot to the right. With imgWidth 20, rightMargin 10 and position 5, the
            // target is 30 (5 % 4 = 1). From mLastPos 4 the start is 0; from mLastPos 6 it is 60.
            if (mLastPos < position) {
                startLength = (imgWidth + rightMargin) * ((position % 4) - 1);
            } else {
                startLength = (imgWidth + rightMargin) * ((position % 4) + 1);
            }
            // Animates translationX over 300 ms. Using position % 4 ties the cover to four
            // indicator slots, whatever the page index is.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mImgCover, "translationX", startLength, length);
            animator.setDuration(300);
            animator.start();
            mLastPos = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only DRAGGING sets isDragging. IDLE and SETTLING both clear it, so auto-scroll
            // resumes as soon as the finger lifts.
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

}
