/*
 * Shows the items of one category passed in as the type_id extra, under a title chosen from that
 * id and an auto-rotating banner pager. The list is a pull-to-refresh ListView that is first
 * filled from the ten newest matching rows in the local LiteOrm database. Pulling from either end
 * hands the adapter, the current list and the pull direction to MingpianAsyncTask. onRestart
 * re-reads the database so that returning from a detail screen shows the stored rows. The banner
 * timer, drag flag and indicator animation work the same way as on the category menu screen.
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
import jsh.com.jshblog.adapter.MingpianAdapter;
import jsh.com.jshblog.adapter.MingpianAsyncTask;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Banner;
import jsh.com.jshblog.model.Mingpian;

public class JingZhouMingPianListActivity extends JSHBaseActivity implements View.OnClickListener {

    private static final String TAG = "JingZhouMingPianListActivity";

    private ImageView img_back, mImgCover, mImageView;
    private TextView text_title;
    private ViewPager mPager;
    private int mLastPos;
    private boolean isDragging;
    private Runnable autoScrollTask;

    private int mBanner[] = {R.mipmap.shuangxuanpingtai_bg1, R.mipmap.img_home_banner2, R.mipmap.img_home_banner3,
            R.mipmap.img_home_banner4};
    /**
     * Overwritten in onCreate by the intent extra, so this default applies only until then.
     */
    private String type_id = "1";


    private PullToRefreshListView mPullRefreshListView;
    private MingpianAdapter mAdapter;
    private ListView actualListView;
    /**
     * Shared by the adapter setup, onRestart, the refresh task and the item click handler; the
     * click handler reads the field at click time, so it sees whatever list was last assigned.
     */
    private List<Mingpian> mListItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingzhoumingpian_list);
        // Must be read before initView, which uses type_id both for the title and for the list
        // query.
        type_id = getIntent().getStringExtra("type_id");
        initView();
        initPager();
        autoScroll();
        //下拉刷新
        mPullRefreshListView.setRefreshing(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Same query as initListView: rows with this type_id, newest createtime first, at most
        // ten. The refreshed list replaces both the field and the adapter's items.
        QueryBuilder qb = new QueryBuilder(Mingpian.class).appendOrderDescBy("createtime").where(" type_id = " + type_id).limit("10");
        mListItems = liteOrm.query(qb);
        mAdapter.setItems(mListItems);
    }

    private void initView() {

        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        text_title = (TextView) findViewById(R.id.text_title);
        // Ids 2 to 5 get a fixed title; any other id, including 1 or a missing extra, keeps the
        // title text from the layout.
        if ("2".equals(type_id)) {
            text_title.setText("荆州名胜");
        } else if ("3".equals(type_id)) {
            text_title.setText("荆州美食");
        } else if ("4".equals(type_id)) {
            text_title.setText("荆州美艺");
        } else if ("5".equals(type_id)) {
            text_title.setText("荆州美歌");
        }
        // initPTRListView must run first, because initListView takes its ListView from
        // mPullRefreshListView.
        initPTRListView();
        initListView();
    }

    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);
        FragmentManager fm = getSupportFragmentManager();
        List<Banner> mListItems = new ArrayList<Banner>();
        String pid = "7";
        String lever = "3";
        // Uses level 3 for this screen's banners, four newest by createtime, under the same pid 7.
        QueryBuilder qb = new QueryBuilder(Banner.class).appendOrderDescBy("createtime").where(" pid=" + pid).whereAnd(" lever=" + lever).limit("4");
        mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);
        new BannerAsyncTask(mAdapter, liteOrm, pid, lever).execute();
        // 1000 is a multiple of 4, so the indicator starts at slot 0.
        mPager.setCurrentItem(1000);
        mPager.addOnPageChangeListener(new MyPagerListener());

    }

    private void autoScroll() {
        mPager.postDelayed(autoScrollTask = new Runnable() {
            @Override
            public void run() {
                // The timer skips the page change during a drag but still reposts itself; only an
                // item index of exactly 3 wraps to 0.
                if (!isDragging) {
                    int currentItem = mPager.getCurrentItem();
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
        // Stops the self-reposting timer so it does not keep running after the activity is gone.
        mPager.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }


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

    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // DRAGGING is the only state that blocks auto-scroll; IDLE and SETTLING both clear the
            // flag.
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
            int width = mImgCover.getWidth();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
            int rightMargin = layoutParams.rightMargin;

            // One step is the cover width plus the indicator's right margin. With width 40, margin
            // 10 and position 1001, endPos = 50 * 1 = 50.
            int endPos = (width + rightMargin) * (position % mBanner.length);
            int startPos;
            // A forward move starts one slot to the left of the target and a backward move one
            // slot to the right, so the cover always travels a single step.
            if (mLastPos < position) {
                startPos = (width + rightMargin) * ((position % mBanner.length) - 1);
            } else {
                startPos = (width + rightMargin) * ((position % mBanner.length) + 1);
            }
            ObjectAnimator.ofFloat(mImgCover, "translationX", startPos, endPos)
                    .setDuration(300)
                    .start();
            mLastPos = position;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    private void initPTRListView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // The listener reads mAdapter and mListItems when a refresh fires, not when it is
        // registered, so they only need to exist by then.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                //更新刷新的时间
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // getCurrentMode tells the task whether the user pulled from the top or the
                // bottom, since Mode.BOTH enables both.
                new MingpianAsyncTask(context, mPullRefreshListView, mAdapter, mListItems, mPullRefreshListView.getCurrentMode(), liteOrm, type_id).execute();
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Toast.makeText(getApplication(), "已经到底了", Toast.LENGTH_SHORT).show();
            }
        });
        // Lets the list keep scrolling while a refresh is still running.
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }


    private void initListView() {
        // The inner ListView receives the adapter and the click listener, not the wrapper.
        actualListView = mPullRefreshListView.getRefreshableView();

        mListItems = new ArrayList<Mingpian>();
        QueryBuilder qb = new QueryBuilder(Mingpian.class).appendOrderDescBy("createtime").where(" type_id = " + type_id).limit("10");

        // This list replaces the empty one created just above, and it is the same object handed to
        // the adapter.
        mListItems = liteOrm.query(qb);
        mAdapter = new MingpianAdapter(context, mListItems);
        actualListView.setAdapter(mAdapter);
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty or null list ignores clicks.
                if (mListItems != null && mListItems.size() > 0) {
                    // the pull-to-refresh header occupies position 0
                    Mingpian mPlace = mListItems.get(position - 1);
                    if (mPlace != null) {
                        Intent intent = new Intent(JingZhouMingPianListActivity.this, JingZhouMingPianListInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("mingpian", mPlace);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }

            }
        });
    }

}
