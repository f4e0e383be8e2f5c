/*
 * Shows a list of Jingdiansongdu records for one type_id taken from the intent, under a banner
 * carousel. The list first fills from the local LiteOrm table (newest ten by createtime), then
 * refreshes through JingDianSongDuAsyncTask whenever the pull-to-refresh view fires. onRestart
 * reads the table again, so coming back to this screen shows the current rows. The banner pager is
 * filled from cached Banner rows and advanced every 3 s by a runnable that reposts itself and
 * pauses while the user drags; MyPagerListener slides its indicator. Tapping a row opens
 * JingDianSongDuListInfoActivity with that record.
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
import android.widget.TextView;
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
import jsh.com.jshblog.adapter.JingDianSongDuAdapter;
import jsh.com.jshblog.adapter.JingDianSongDuAsyncTask;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Banner;
import jsh.com.jshblog.model.Jingdiansongdu;

/**
 * 对应布局：activity_jingdiansongdu_list.xml
 */
public class JingDianSongDuListActivity extends JSHBaseActivity implements View.OnClickListener {

    private static final String TAG = "JingDianSongDuListActivity";



    /********** 公用控件 *********/
    private ImageView img_back,img_home;
    private TextView text_title;

    /********** 信息列表 *********/
    private PullToRefreshListView mPullRefreshListView;
    private ListView actualListView;
    private JingDianSongDuAdapter mAdapter;
    private List<Jingdiansongdu> mListItems;

    /*********** viewpager控件 *******/
    private ViewPager mPager;
    private ImageView mImgCover;
    private ImageView mImageView;
    /**
     * Only MyPagerListener.onPageScrollStateChanged sets this: it is true while a finger drags the
     * pager, and the auto-scroll runnable skips its advance while it is true.
     */
    private boolean isDragging;
    /**
     * Kept so that onDestroy can remove the same runnable that autoScroll posted.
     */
    private Runnable autoScrollTask;
    /**
     * The page index onPageSelected last saw; comparing it with the new index decides which side
     * the indicator slides in from.
     */
    private int mLastPos;
    /**
     * Read only by MyPagerAdapter, which cycles through these drawables by position modulo the
     * array length.
     */
    private int[] mBanner = new int[]{R.mipmap.shuangxuanpingtai_bg1, R.mipmap.img_home_banner2, R.mipmap.img_home_banner3,
            R.mipmap.img_home_banner4};

    /**
     * Picks which records the list shows and which title is used. onCreate replaces it with the
     * intent extra, so if the extra is absent it becomes null and the title takes the second
     * branch.
     */
    private String type_id = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingdiansongdu_list);
        this.type_id = this.getIntent().getStringExtra("type_id");
        initView();
        initPager();
        //文章自动滚动
        this.autoScroll();
        // Runs last because the refresh it starts reaches the listener set in initPTRListView, and
        // that listener hands the task mAdapter and mListItems, which initView builds.
        mPullRefreshListView.setRefreshing(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //获取最新数据
        QueryBuilder<Jingdiansongdu> qb = new QueryBuilder<Jingdiansongdu>(Jingdiansongdu.class)
                .appendOrderDescBy("createtime")
                .where(" type_id = " + this.type_id)
                .limit("10");
        // Replaces the field list, so later refreshes and row clicks use these rows, and the
        // adapter gets the same list so click positions line up with it.
        mListItems = JSHBaseActivity.liteOrm.query(qb);
        Log.d(TAG, "---->onRestart:" + JSON.toJSONString(mListItems));
        mAdapter.setItems(mListItems);
    }

    /**
     * 页面list列表普通方式
     */
    private void initView() {
        //公共头部
        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);
        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);
        text_title = (TextView) findViewById(R.id.text_title);
        // Only the exact string "1" gives the activity title; any other value, null included,
        // gives the reading title.
        if ("1".equals(this.type_id)) {
            text_title.setText("活动展示");
        } else {
            text_title.setText("诵读展示");
        }

        initPTRListView();

        initListView();


    }

    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);



        FragmentManager fm = getSupportFragmentManager();
        // This local list shadows the field of the same name and only feeds the banner adapter.
        List<Banner>  mListItems = new ArrayList<Banner>();
        String pid = "4";
        String lever = "3";
        // Cached banners filtered by pid and lever, newest first, at most four.
        QueryBuilder qb = new QueryBuilder<Banner>(Banner.class)
                .appendOrderDescBy("createtime")
                .where(" pid=" + pid)
                .whereAnd(" lever=" + lever)
                .limit("4");
        mListItems = JSHBaseActivity.liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm,mListItems);
        mPager.setAdapter(mAdapter);
        // The task gets the same adapter, ORM and filter values as the pager, which is already
        // showing the cached rows.
        BannerAsyncTask mAsyncTask = new BannerAsyncTask(mAdapter,JSHBaseActivity.liteOrm,pid,lever);
        mAsyncTask.execute();
        // 1000 % 4 = 0, so the indicator's modulo arithmetic starts on the first dot.
        mPager.setCurrentItem(1000);//从中间开始轮播
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    private void autoScroll() {
        //自动滚动
        mPager.postDelayed(autoScrollTask = new Runnable() {

            @Override
            public void run() {
                if (!isDragging) {
                    int pos = mPager.getCurrentItem();
                    // Position 3 wraps to 0 and any other position steps by one; from the starting
                    // page 1000 the first tick moves to 1001.
                    if (pos == 3) {
                        pos = 0;
                    } else {
                        pos++;
                    }
                    mPager.setCurrentItem(pos); //循环滚动
                }
                // The runnable reposts itself on every tick, even while dragging, so the 3000 ms
                // loop runs until onDestroy removes it.
                mPager.postDelayed(this, 3000);
                //3S自动滚动
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Stops the 3 s loop, which otherwise reposts itself on the pager without end.
        mPager.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // 对position进行求余, 才能获取到每一组, 对应的数组索引
            BannerItemFragment fg = new BannerItemFragment();
            fg.setResId(mBanner[position % mBanner.length]);
            return fg;
        }


        @Override
        public int getCount() {
            return mBanner.length;
        }
    }

    /**
     * 顶部按钮
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back://顶部 返回按钮
                finish();
                break;
            case R.id.img_home:
                goHome();
                finish();
                break;
            default:
                break;
        }
    }

    class MyPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position,
                                   float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            //移动
            // 获取覆盖物的宽度,初始化viewpager
            int width = mImgCover.getWidth();
            //获取动态指示器的布局params, //获取间距
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
            int marginRight = params.rightMargin;
            //        % 对点的数量取模, 从而实现覆盖物的无限移动
            int endPos = (width + marginRight) * (position % 4);
            int startPos;
            // Moving forward, the cover starts one dot to the left, otherwise one dot to the
            // right; going from 1000 to 1001 gives startPos = 30 * 0 = 0, so it slides from 0 to
            // 30.
            if (mLastPos < position) {
                startPos = (width + marginRight) * (position % 4 - 1);
            } else {
                startPos = (width + marginRight) * (position % 4 + 1);
            }

            ObjectAnimator animator = ObjectAnimator.ofFloat(mImgCover, "translationX", startPos, endPos);
            animator.setDuration(300);
            animator.start();

            // Stored after the animation is built, so the next selection compares against this
            // page.
            mLastPos = position;


        }

        /**
         * @param state 0 稳定, 1开始滑动 , 2结束滑动
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    isDragging = false;
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isDragging = true;
                    break;
                // Settling counts as not dragging, so auto-scroll may advance again once the
                // finger lifts.
                case ViewPager.SCROLL_STATE_SETTLING:
                    isDragging = false;
                    break;
                default:
                    break;
            }
        }

    }
    /**
     * 初始化 活动和诵读列表属性
     */
    private void initPTRListView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                new JingDianSongDuAsyncTask(context, mPullRefreshListView,mAdapter,mListItems,mPullRefreshListView.getCurrentMode(),JSHBaseActivity.liteOrm,type_id)
                        .execute();
            }
        });
        // Add an end-of-list listener
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                Toast.makeText(getApplication(), "已经到底了", Toast.LENGTH_SHORT).show();
            }
        });
        // Mode BOTH lets either end of the list start a refresh, and the list can still scroll
        // while a refresh runs.
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        // Rows go into the inner ListView; the pull-to-refresh view only wraps it.
        actualListView = mPullRefreshListView.getRefreshableView();
        // This empty list is replaced straight away by the query result below.
        mListItems = new ArrayList<Jingdiansongdu>();
        //获取最新数据
        QueryBuilder qb = new QueryBuilder<Jingdiansongdu>(Jingdiansongdu.class)
                .appendOrderDescBy("createtime")
                .where(" type_id = " + type_id)
                .limit("10");
        mListItems = JSHBaseActivity.liteOrm.query(qb);
        mAdapter = new JingDianSongDuAdapter(context,mListItems);
        actualListView.setAdapter(mAdapter);
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (mListItems != null && mListItems.size() > 0) {
                    // The position counts the refresh header that the pull-to-refresh list adds
                    // above the rows, so the first item arrives as 1 and maps to index 0.
                    Jingdiansongdu jingdiansongdu = mListItems.get(position - 1);
                    Intent intent = new Intent(JingDianSongDuListActivity.this,JingDianSongDuListInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole record travels as a Serializable, and the detail activity casts it
                    // back and reads from it at once.
                    bundle.putSerializable("jingdiansongdu", jingdiansongdu);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

}
