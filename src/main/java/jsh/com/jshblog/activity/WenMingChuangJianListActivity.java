/*
 * Lists the records of one type_id and status that are stored in the local ORM database, under a
 * banner ViewPager. onCreate reads type_id and status from the launching intent and builds the
 * views. It then queries the ten newest matching rows for the list, loads four banners and starts
 * BannerAsyncTask, begins a 3-second auto-scroll loop, and starts a refresh. Pulling either way
 * runs WenMingChuangJianAsyncTask with the shared adapter and list, and onRestart re-queries the
 * database. Tapping a row opens the detail activity with the serialized record. isDragging, set by
 * the page listener, pauses auto-scroll while the user drags.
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
import jsh.com.jshblog.adapter.WenMingChuangJianAdapter;
import jsh.com.jshblog.adapter.WenMingChuangJianAsyncTask;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Banner;
import jsh.com.jshblog.model.Wenmingchuangjian;

public class WenMingChuangJianListActivity extends JSHBaseActivity implements View.OnClickListener {
    private final static  String TAG="WenMingChuangJianListActivity";
    private TextView text_title;
    private ImageView img_back, img_home;

    private ViewPager mPager;
    private ImageView mImgCover, mImageView;
    /**
     * Written only by MyPagerListener.onPageScrollStateChanged and read by the auto-scroll task.
     * It is true from the start of a drag until the pager is settling or idle.
     */
    private boolean isDragging;
    /**
     * Kept so that onDestroy can remove the same Runnable instance, because the task reposts
     * itself after every run.
     */
    private Runnable autoScrollTask;
    /**
     * Last selected page; onPageSelected compares it with the new position to pick the direction
     * the indicator cover slides.
     */
    private int mLastPos;

    private PullToRefreshListView mPullRefreshListView;
    private ListView actualListView;
    private List<Wenmingchuangjian> mListItems;
    private WenMingChuangJianAdapter mAdapter;


    /**
     * Four local images. Its length is the modulus that maps page positions to indicator slots
     * and, in MyPagerAdapter, to images.
     */
    private int[] mBanner = {
            R.mipmap.shuangxuanpingtai_bg1, R.mipmap.img_home_banner2,
            R.mipmap.img_home_banner3, R.mipmap.img_home_banner4
    };
    /**
     * Both values are replaced in onCreate by the intent extras; getStringExtra gives null for an
     * extra that is absent.
     */
    private String type_id="1",status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wenmingchuangjian_list);
        Intent intent = getIntent();
        // Must be read before initView, because the title and the first list query both depend on
        // these filters.
        type_id = intent.getStringExtra("type_id");
        status = intent.getStringExtra("status");
        initView();
        initPager();
        autoScroll();
        // Puts the list into its refreshing state, so the OnRefreshListener registered in
        // initPTRListView runs the load task on first display.
        mPullRefreshListView.setRefreshing(true);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Same query as initListView: the ten newest rows by createtime that match type_id and
        // status.
        QueryBuilder<Wenmingchuangjian> qb = new QueryBuilder<Wenmingchuangjian>(Wenmingchuangjian.class)
                .appendOrderDescBy("createtime")
                .where(" type_id = ?", type_id).whereAnd(" status = ?", status)
                .limit("10");
        mListItems = liteOrm.query(qb);
        // Replaces both the field and the adapter's items. The click handler indexes mListItems,
        // so the two must stay the same list to keep positions aligned.
        mAdapter.setItems(mListItems);
    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);
        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);

        text_title = (TextView) findViewById(R.id.text_title);
        // Each type_id from "1" to "7" picks a fixed title. Any other value, including null,
        // leaves the layout's own title; calling equals on the literal keeps null from throwing.
        if("1".equals(type_id)){
            text_title.setText("十星文明家庭");
        }else if("2".equals(type_id)) {
            text_title.setText("十星文明社区");
        }else if("3".equals(type_id)) {
            text_title.setText("十星文明乡镇");
        }else if("4".equals(type_id)) {
            text_title.setText("十星文明乡村");
        }else if("5".equals(type_id)) {
            text_title.setText("十星文明学校");
        }else if("6".equals(type_id)) {
            text_title.setText("十星文明机关");
        }else if("7".equals(type_id)) {
            text_title.setText("十星文明企业");
        }
        // Order matters: initListView reads mPullRefreshListView, which initPTRListView assigns.
        initPTRListView();
        initListView();

    }

    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);


        FragmentManager fm = getSupportFragmentManager();
        // This local list shadows the mListItems field and only feeds the banner adapter.
        List<Banner> mListItems=new ArrayList<>();
        String pid = "2";
        String lever = "4";
        // The four newest banners with pid 2 and lever 4 show at once. BannerAsyncTask then gets
        // the same adapter and filters to update it.
        QueryBuilder<Banner> qb = new QueryBuilder<Banner>(Banner.class)
                .appendOrderDescBy("createtime")
                .where(" pid=" + pid).whereAnd(" lever="+lever)
                .limit("4");
        mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);
        BannerAsyncTask task = new BannerAsyncTask(mAdapter, liteOrm, pid, lever);
        task.execute();

        mPager.setCurrentItem(1000);
        // The listener is added after the initial jump, so that jump does not trigger the
        // indicator animation.
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    /**
     * 自动滚动
     */
    private void autoScroll() {
        // Every 3000 ms the task advances one page unless the user is dragging. It always reposts
        // itself, so it keeps running until onDestroy removes it.
        mPager.postDelayed(autoScrollTask = new Runnable() {
            @Override
            public void run() {
                if (!isDragging) {
                    int item = mPager.getCurrentItem();
                    // Wraps so that four pages cycle: 2 goes to 3, and 3 goes back to 0.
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
    protected void onDestroy() {
        // Removed before super.onDestroy so no queued run touches the pager after teardown.
        mPager.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    /**
     * 监听
     */
    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Slides the cover image across the indicator row. Each slot is the cover width plus
            // the indicator's right margin.
            int width = mImgCover.getWidth();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
            int margin = params.rightMargin;

            // position % 4 maps any page index to slot 0–3. For example, with width 20 and margin
            // 10, moving from page 1 to page 2 gives endPos 30*2 = 60.
            int endPos = (width + margin) * (position % mBanner.length);
            int startPos = 0;

            // Moving right from page 1 to 2 gives startPos 30*(2-1) = 30, so the cover animates
            // from 30 to 60 over 300 ms.
            if (mLastPos < position) {//right
                startPos = (width + margin) * (position % (mBanner.length) - 1);
            } else {//left
                // Moving left from page 2 to 1 gives startPos 30*(1+1) = 60 and endPos 30, the
                // mirror of the move to the right.
                startPos = (width + margin) * (position % (mBanner.length) + 1);
            }

            ObjectAnimator oa = ObjectAnimator.ofFloat(mImgCover, "translationX", startPos, endPos);
            oa.setDuration(300);
            oa.start();

            mLastPos = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isDragging = true;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    isDragging = false;
                    break;
                // SETTLING also clears isDragging, so auto-scroll resumes as soon as the finger
                // lifts.
                case ViewPager.SCROLL_STATE_SETTLING:
                    isDragging = false;
                    break;
            }
        }
    }

    /**
     * Creates one BannerItemFragment per position from the mBanner images; the count equals the
     * number of images.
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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_home:
                goHome();
                // Finishes after goHome so this list does not stay on the back stack.
                finish();
                break;

        }
    }

    /**
     * 下拉刷新，上拉加载更多
     */
    private void initPTRListView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // The label is the current date and time with abbreviated names, shown as the
                // last-updated text before loading starts.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A new task runs for each refresh. It gets the current mode (pull-down or
                // pull-up, since the mode is BOTH) plus the adapter, the item list and the type_id
                // and status filters shared with this activity.
                new WenMingChuangJianAsyncTask(context,
                        mPullRefreshListView,
                        mAdapter,
                        mListItems,
                        mPullRefreshListView.getCurrentMode(),
                        JSHBaseActivity.liteOrm,
                        type_id,status).execute();
            }
        });

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Appears every time the last row becomes visible. It loads nothing itself; more
                // rows come only through a pull-up refresh.
                Toast.makeText(WenMingChuangJianListActivity.this.getApplication(), "已经到底了", Toast.LENGTH_SHORT).show();
            }
        });
        // Keeps the list scrollable while a refresh task is running.
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void initListView() {
        actualListView = mPullRefreshListView.getRefreshableView();
        // This empty list is replaced straight away by the query result below.
        mListItems = new ArrayList<Wenmingchuangjian>();

            QueryBuilder<Wenmingchuangjian> qb = new QueryBuilder<Wenmingchuangjian>(Wenmingchuangjian.class)
                    .appendOrderDescBy("createtime")
                    .where(" type_id = ?", type_id).whereAnd(" status = ?", status)
                    .limit("10");
            mListItems = liteOrm.query(qb);
            // The adapter and mListItems start as the same list, and the refresh task receives
            // them together.
            mAdapter = new WenMingChuangJianAdapter(context,mListItems);

        actualListView.setAdapter(mAdapter);

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (mListItems != null && mListItems.size() > 0) {
                        // position is offset by the pull-to-refresh header
                        Wenmingchuangjian wenmingchuangjian = mListItems.get(position - 1);
                        if (wenmingchuangjian != null) {
                            Intent intent = new Intent(WenMingChuangJianListActivity.this, WenMingChuangJianListInfoActivity.class);
                            Bundle bundle = new Bundle();
                            // The detail screen gets the whole record as a Serializable under key
                            // "wenmingchuangjian", which WenMingChuangJianListInfoActivity reads
                            // in onCreate.
                            bundle.putSerializable("wenmingchuangjian",  wenmingchuangjian);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }

                }
            });
    }
}
