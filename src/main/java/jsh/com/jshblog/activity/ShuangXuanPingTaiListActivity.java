/*
 * Shows one category of talks, picked by the "type_id" intent extra, as a pull-to-refresh list
 * under an auto-scrolling banner pager. The list first shows the ten newest locally stored rows of
 * that type, and ShuangXuanPingTaiAsyncTask then updates the shared adapter on each pull. Tapping
 * a row hands the serialized item to ShuangXuanPingTaiListInfoActivity, and returning re-reads the
 * local rows in onRestart. A repeating Runnable moves the banner every 3 seconds unless the user
 * is dragging it. onDestroy removes that Runnable.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.R;
import jsh.com.jshblog.adapter.BannerAdapter;
import jsh.com.jshblog.adapter.BannerAsyncTask;
import jsh.com.jshblog.adapter.ShuangXuanPingTaiAdapter;
import jsh.com.jshblog.adapter.ShuangXuanPingTaiAsyncTask;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Banner;
import jsh.com.jshblog.model.Shuangxuanpingtai;

/**
 * 双选平台
 */
public class ShuangXuanPingTaiListActivity extends JSHBaseActivity implements View.OnClickListener {

    private static final String TAG = "ShuangXuanPingTaiListActivity";

    private ImageView img_back;
    private ImageView img_home;
    private TextView text_title;
    /**
     * Overwritten in onCreate by the intent extra, so the "1" default is replaced by whatever the
     * caller passes.
     */
    private String type_id = "1";


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuangxuanpingtai_list);
        // Read before initView because both the title choice and the list query depend on it.
        type_id = getIntent().getStringExtra("type_id");
        initView();
        initPager();
        autoScroll();
        // Putting the list into the refreshing state calls the refresh listener set in
        // initPTRListView, so the first network load runs without a user pull. This needs mAdapter
        // and the listener to exist already.
        mPullRefreshListView.setRefreshing(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Same query as initListView: the ten newest rows of this type, with type_id bound as a
        // parameter. Coming back from the detail screen shows whatever the local database now
        // holds.
        QueryBuilder<Shuangxuanpingtai> qb = new QueryBuilder<>(Shuangxuanpingtai.class)
                .appendOrderDescBy("createtime").where(" type_id = ?", new String[]{type_id}).limit("10");
        // Replaces the list reference that the item click listener reads, keeping positions in
        // step with the adapter's new items.
        mListItems = liteOrm.query(qb);
        mAdapter.setItems(mListItems);
    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);
        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);
        text_title = (TextView) findViewById(R.id.text_title);
        // Only types 1, 2 and 3 set a title; any other value keeps the text from the layout.
        if ("1".equals(type_id)) {
            text_title.setText("百姓宣讲");
        } else if ("2".equals(type_id)) {
            text_title.setText("理论宣讲");
        } else if ("3".equals(type_id)) {
            text_title.setText("好人开讲");
        }
        // The pull-to-refresh view must be found before initListView asks it for its inner
        // ListView.
        initPTRListView();
        initListView();
    }


    /**
     * Set by MyPagerListener while the user drags the banner; autoScrollTask skips its step while
     * it is true.
     */
    private boolean isDragging;
    private Runnable autoScrollTask;

    private ViewPager mPager;
    private ImageView mImageView;
    private ImageView mImgCover;

    /**
     * Four banner images used only by MyPagerAdapter, which picks them by position modulo the
     * array length.
     */
    private int[] mBanner = new int[]{R.mipmap.shuangxuanpingtai_bg1,
            R.mipmap.img_home_banner2, R.mipmap.img_home_banner3, R.mipmap.img_home_banner4};


    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);

        FragmentManager fm = getSupportFragmentManager();


        List<Fragment> mListFragments = new ArrayList<Fragment>();
        String pid = "3";
        String lever = "3";
        // Loads up to four banners with pid 3 and lever 3, newest first, from the local database
        // so the pager has content before the network task finishes.
        QueryBuilder<Banner> qb = new QueryBuilder<>(Banner.class).appendOrderDescBy("createtime").where(" pid=" + pid).whereAnd
                (" lever=" + lever).limit("4");
        List<Banner> mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);

        mPager.setAdapter(mAdapter);

        // The task is given the same adapter and query keys, so whatever it fetches goes into the
        // pager already on screen.
        BannerAsyncTask bAsync = new BannerAsyncTask(mAdapter, liteOrm, pid, lever);
        bAsync.execute();

        // Starts far from index 0. MyPagerListener then maps each page to an indicator slot with
        // position % 4.
        mPager.setCurrentItem(1000);
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    private void autoScroll() {
        // The Runnable is kept in autoScrollTask so onDestroy can remove the same instance from
        // the pager's queue.
        mPager.postDelayed(autoScrollTask = new Runnable() {
            @Override
            public void run() {
                if (!isDragging) {
                    int currentItem = mPager.getCurrentItem();
                    // Index 3 wraps to 0 and any other index moves forward one, so a page at 1000
                    // steps to 1001.
                    if (currentItem == 3) {
                        currentItem = 0;
                    } else {
                        currentItem++;
                    }

                    mPager.setCurrentItem(currentItem);
                }
                // Reschedules itself even while dragging, so scrolling resumes once isDragging
                // turns false.
                mPager.postDelayed(this, 3000);
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the self-posting Runnable stops touching the pager
        // after the activity is gone.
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
                // finish() after goHome drops this screen from the back stack.
                goHome();
                finish();
                break;
            default:
                break;
        }
    }


    private PullToRefreshListView mPullRefreshListView;
    private ListView actualListView;
    private ShuangXuanPingTaiAdapter mAdapter;
    private List<Shuangxuanpingtai> mListItems;


    private void initPTRListView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                //刷新的时候写的代码
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Do work to refresh the list here.
                new ShuangXuanPingTaiAsyncTask(context, mPullRefreshListView, mAdapter, mListItems, mPullRefreshListView
                        .getCurrentMode
                                (), liteOrm, type_id).execute();

            }
        });
        // Add an end-of-list listener
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Toast.makeText(getApplication(), "已经到底了", Toast.LENGTH_SHORT).show();
            }
        });
        //设置刷新时可滑动
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        //设置上拉和下拉都可以刷新
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void initListView() {
        actualListView = mPullRefreshListView.getRefreshableView();

        // Replaced right away by the query result.
        mListItems = new ArrayList<>();
        QueryBuilder<Shuangxuanpingtai> qb = new QueryBuilder<>(Shuangxuanpingtai.class)
                .appendOrderDescBy("createtime").where(" type_id = ?", new String[]{type_id}).limit("10");
        mListItems = liteOrm.query(qb);

        mAdapter = new ShuangXuanPingTaiAdapter(context, mListItems);

        actualListView.setAdapter(mAdapter);

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //执行详情方法
                if (mListItems != null && mListItems.size() > 0) {
                    // The pull-to-refresh ListView puts its loading header at position 0, so data
                    // rows start at 1 and position - 1 maps a tap to mListItems.
                    Shuangxuanpingtai shuangxuanpingtai = mListItems.get(position - 1);
                    if (shuangxuanpingtai != null) {
                        Intent intent = new Intent(ShuangXuanPingTaiListActivity.this, ShuangXuanPingTaiListInfoActivity.class);
                        Bundle bundle = new Bundle();
                        // Sent as a Serializable extra, which ShuangXuanPingTaiListInfoActivity
                        // reads back under the same key.
                        bundle.putSerializable("shuangxuanpingtai", shuangxuanpingtai);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });


    }


    class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BannerItemFragment fragment = new BannerItemFragment();
            // The modulo keeps any position inside the four-image array; for example, position 6
            // shows mBanner[2].
            fragment.setResId(mBanner[position % mBanner.length]);
            return fragment;
        }

        @Override
        public int getCount() {
            return mBanner.length;
        }
    }

    /**
     * Last selected page, compared with the new one to decide which way the indicator slides.
     */
    private int mLastPos;

    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // One indicator step is the cover width plus the indicator's right margin. For
            // example, with width 20 and margin 10, going from page 4 to 5 animates from 0 to 30.
            int width = mImgCover.getWidth();

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
            int rightMargin = layoutParams.rightMargin;
            int endPos = (width + rightMargin) * (position % 4);
            int startPos;
            if (mLastPos < position) {
                startPos = (width + rightMargin) * ((position % 4) - 1);
            } else {
                // Moving backwards starts one step to the right, e.g. from 5 to 4 it animates from
                // 30 to 0.
                startPos = (width + rightMargin) * ((position % 4) + 1);
            }
            ObjectAnimator.ofFloat(mImgCover, "translationX", startPos, endPos).setDuration(300).start();

            mLastPos = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    // Dragging pauses autoScrollTask. Both settling and idle clear the flag so
                    // auto-scroll resumes.
                    isDragging = true;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    isDragging = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    isDragging = false;
                    break;
                default:
                    break;
            }
        }
    }


}
