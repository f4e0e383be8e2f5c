/*
 * Shows a pull-to-refresh list of Model records for one type_id below a rotating banner pager,
 * with back and home buttons. The list first fills from the local database, up to ten rows newest
 * first, and each pull at either end hands the adapter and list to a JingChuKaiMoFaBuAsyncTask,
 * while onRestart reloads the local rows whenever the user comes back. Tapping a row sends that
 * Model to a detail screen as a Serializable extra. The banner rotation Runnable and the page
 * listener share isDragging, and the listener tracks mLastPos to slide the indicator.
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
import jsh.com.jshblog.adapter.JingChuKaiMoFaBuAdapter;
import jsh.com.jshblog.adapter.JingChuKaiMoFaBuAsyncTask;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Banner;
import jsh.com.jshblog.model.Model;

public class JingChuKaiMoFabuListActivity extends JSHBaseActivity implements View.OnClickListener {
    private static final String TAG = "JingChuKaiMoFabuListActivity";
    private ImageView img_back, img_home;

    /**
     * The default is overwritten in onCreate by the intent's type_id extra before any query reads
     * it.
     */
    private String type_id = "1";

    private PullToRefreshListView mPullRefreshListView;

    private ListView actualListView;
    private JingChuKaiMoFaBuAdapter mAdapter;
    /**
     * Shared by the item click handler, the refresh task and onRestart; reassigning it along with
     * setItems keeps click positions matched to the rows shown.
     */
    private List<Model> mListItems;

    private ViewPager mPager;
    private ImageView mImgCover, mImageView;
    private int mLastPos;
    private boolean isDragging;
    private Runnable autoScrollTask;
    private int[] mBanner = new int[]{
            R.mipmap.shuangxuanpingtai_bg1,
            R.mipmap.img_home_banner2,
            R.mipmap.img_home_banner3,
            R.mipmap.img_home_banner4
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingchukaimo_fabu_list);
        // Read before initView, because the first list query filters by this value.
        type_id = getIntent().getStringExtra("type_id");
        initView();
        initPager();
        autoScroll();
        // Puts the list into its refreshing state as soon as the screen opens; it relies on
        // mPullRefreshListView set up by initView.
        mPullRefreshListView.setRefreshing(true);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Same query as initListView, with type_id bound as a parameter and the ten newest rows
        // kept, so coming back from another screen shows the current local data.
        QueryBuilder qb = new QueryBuilder<Model>(Model.class).appendOrderDescBy("createtime").where(" type_id = ?", type_id).limit("10");
        mListItems = liteOrm.query(qb);
        mAdapter.setItems(mListItems);
    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);

        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);
        // initPTRListView comes first because initListView takes the inner ListView out of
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

        String pid = "1", lever = "4";
        // Same banner load as in onCreate's pager setup, but filtered by lever 4: up to four rows,
        // newest first.
        QueryBuilder qb = new QueryBuilder<Banner>(Banner.class).appendOrderDescBy("createtime").where(" pid=" + pid).whereAnd(" lever=" + lever).limit("4");
        mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);
        BannerAsyncTask task = new BannerAsyncTask(context, mAdapter, liteOrm, pid, lever);
        task.execute();

        //让ViewPager滚动到很靠右的位置上
        mPager.setCurrentItem(1000);
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    private void autoScroll() {
        //自动轮播
        mPager.postDelayed(autoScrollTask = new Runnable() {
            @Override
            public void run() {
                // While the user drags, this tick skips the advance but still reposts below, so
                // the loop runs until onDestroy removes it.
                if (!isDragging) {
                    int currentItem = mPager.getCurrentItem();
                    // Index 3 wraps to 0 and any other index steps up by one, e.g. 1 becomes 2.
                    if (currentItem == 3) {
                        currentItem = 0;
                    } else {
                        currentItem++;
                    }
                    mPager.setCurrentItem(currentItem);//自己去处理切换图片的细节
                }
                mPager.postDelayed(this, 3000);

            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting loop; it is the same object that run posts again through this.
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
                // goHome runs first, then this screen finishes so it is not left beneath the home
                // screen.
                goHome();
                finish();
                break;
            default:
                break;
        }
    }

    private void initPTRListView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label records the date and time of this refresh in abbreviated form; the
                // task is then given the list's current mode so it knows which end was pulled.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Do work to refresh the list here.
                new JingChuKaiMoFaBuAsyncTask(context, mPullRefreshListView, mAdapter, mListItems, mPullRefreshListView.getCurrentMode(), liteOrm, type_id).execute();
            }
        });
        // Add an end-of-list listener
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Fires each time the last row comes into view, so the toast can repeat.
                Toast.makeText(getApplication(), "已经到底了", Toast.LENGTH_SHORT).show();
            }
        });

        //刷新时仍可滚动列表
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);

        // BOTH allows pulls from the top and from the bottom; getCurrentMode in onRefresh reports
        // which one started the refresh.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void initListView() {
        actualListView = mPullRefreshListView.getRefreshableView();

        // The empty list is replaced at once by the query result.
        mListItems = new ArrayList<Model>();
        QueryBuilder qb = new QueryBuilder<Model>(Model.class).appendOrderDescBy("createtime").where(" type_id = ?", type_id).limit("10");
        mListItems = liteOrm.query(qb);
        mAdapter = new JingChuKaiMoFaBuAdapter(context, mListItems);
        actualListView.setAdapter(mAdapter);
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps when the list is null or empty. position - 1 assumes one row ahead
                // of the first item, so tapping position 1 opens mListItems.get(0).
                if (mListItems != null && mListItems.size() > 0) {
                    Model model = mListItems.get(position - 1);
                    if (model != null) {
                        Intent intent = new Intent(JingChuKaiMoFabuListActivity.this, JingChuKaiMoFabuListInfoActivity.class);
                        Bundle bundle = new Bundle();
                        // The whole Model travels as a Serializable under the key "model".
                        bundle.putSerializable("model", model);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                }

            }
        });
    }

    /**
     * Keeps isDragging in step with the pager and slides the indicator on each selection.
     */
    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int status) {
            // Only DRAGGING sets the flag; IDLE and SETTLING both clear it.
            switch (status) {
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
            //当ViewPager正在滚动的时候,会调用这个方法 ,参数二代表页面偏移的百分比,参数三代表偏移的像素值

        }

        /**
         * Slides the cover between dot slots. With width 16, rightMargin 8 and position 7 after 6:
         * endPos is 24 * 3 = 72 and startPos 24 * 2 = 48; going from 8 back to 7 starts at 24 * 4
         * = 96.
         */
        @Override
        public void onPageSelected(int position) {
            //每次当页面选中的时候,就会回调这个方法
            int width = mImgCover.getWidth();//动态获取小园点的宽高
            // The cast requires the first dot to sit inside a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) mImageView.getLayoutParams();
            int rightMargin = layoutParams.rightMargin;//动态获取小园点左右间距

            int startPos, endPos;//映射的位置
            endPos = (width + rightMargin) * (position % 4);
            if (mLastPos < position) {
                //往右边看 滑动
                startPos = (width + rightMargin) * (position % 4 - 1);
            } else {
                startPos= (width + rightMargin) * (position % 4 + 1);
            }

            ObjectAnimator.ofFloat(mImgCover, "translationX", startPos, endPos).setDuration(300).start();

            mLastPos = position;
        }

    }


    /**
     * Builds a new fragment per position from mBanner, using position modulo the array length;
     * getCount reports four pages.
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
