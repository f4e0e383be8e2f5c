/*
 * Shows a banner carousel above a grid of six video categories, and tapping a grid cell opens
 * JingChuVideoChildListActivity with that cell's category number. onCreate sets up the header
 * buttons and the grid first. It then fills the banner pager through BannerAdapter from Banner
 * rows in liteOrm and starts BannerAsyncTask with the same adapter. A Runnable posted on the pager
 * advances the page every three seconds unless the user is dragging. MyPagerListener keeps the
 * dragging flag and slides the cover image under the selected page, and onDestroy removes the
 * Runnable.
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

public class JingChuVideoListActivity extends JSHBaseActivity implements View.OnClickListener{

    private PullToRefreshGridView mPullRefreshGridView;
    private GridView actualGridView;
    private ImageView img_back;
    private ImageView img_home;
    private WenMingVideoAdapter mAdapter;
    private static final String TAG="JingChuVideoListActivity";
    /**
     * Drawables cycled by MyPagerAdapter; the pager itself is given a BannerAdapter in initPager.
     */
    private int[] mBanner=new int[]{
            R.mipmap.shuangxuanpingtai_bg1,
            R.mipmap.img_home_banner2,
            R.mipmap.img_home_banner3,
            R.mipmap.img_home_banner4,
    };
    /**
     * Image names handed to WenMingVideoAdapter; their order fixes grid positions, and position 0
     * becomes type_id "1" in the click handler.
     */
    private String[] mListItems = {
            "jingchu_video1.png",
            "jingchu_video2.png",
            "jingchu_video3.png",
            "jingchu_video4.png",
            "jingchu_video5.png",
            "jingchu_video6.png"
    };
    private ViewPager mPager;
    //图片移动
    private ImageView mImgCover;
    private ImageView mImageView;
    //记录上次高亮的位置
    private int mLastPos;
    //是否正在滑动
    private boolean isDragging;
    /**
     * Kept so onDestroy can remove the exact instance that keeps reposting itself.
     */
    private Runnable autoScrollTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        initView();
        initPager();
        // autoScroll posts on mPager, so it has to run after initPager has assigned it.
        autoScroll();
    }

    private void initView() {
        img_back=(ImageView)findViewById(R.id.img_back);
        img_home=(ImageView)findViewById(R.id.img_home);
        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);
        // initGridView reads mPullRefreshGridView, so initPTRListView must run first.
        initPTRListView();
        initGridView();
    }

    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);
        FragmentManager fm=getSupportFragmentManager();
        // This local list shadows the field of the same name; the grid keeps using the field's
        // file names.
        List<Banner> mListItems = new ArrayList<Banner>();
        //banner的type
        String pid="1";
        //numeric序号，type_id序号
        String lever = "3";
        // Newest Banner rows by createtime whose pid is 1 and lever is 3, at most four of them.
        QueryBuilder qb = new QueryBuilder(Banner.class).appendOrderDescBy(
                "createtime").where(
                " pid=" + pid).whereAnd(
                " lever=" + lever).limit("4");
        mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);

        // Given the adapter already bound to the pager, plus the same pid and lever used by the
        // query above.
        new BannerAsyncTask(mAdapter, liteOrm, pid, lever).execute();
        // Asks for page 1000; the page actually shown depends on how many items BannerAdapter
        // reports.
        mPager.setCurrentItem(1000);
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    /**
     * Builds one BannerItemFragment per position and picks a drawable by position modulo the array
     * length, so its four positions cover mBanner exactly.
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

    private void autoScroll() {

        mPager.postDelayed(autoScrollTask = new Runnable() {
            @Override
            public void run() {
                // Skipped while a finger is on the pager, but the task still reposts itself below,
                // so rotation resumes once the drag ends.
                if (!isDragging) {
                    int currentItem = mPager.getCurrentItem();
                    // After index 3 it wraps to 0, so the order runs 2, 3, 0, 1.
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
        // Without this the self-reposting Runnable would keep firing on the pager after the
        // activity is destroyed.
        mPager.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // One step is the cover's width plus the indicator's right margin; a width of 20 and a
            // margin of 10 give 30 px per page.
            int offset = mImgCover.getWidth();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
            offset += layoutParams.rightMargin;

            int endPos = offset * (position % 4);

            int startPos ;
            // The animation starts one step behind when moving forward and one step ahead
            // otherwise; with a 30 px step, going from page 1 to 2 moves translationX from 30 to
            // 60 over 300 ms.
            if (mLastPos < position) {
                startPos = offset * (position % 4 - 1);
            } else {
                startPos = offset * (position % 4 + 1);
            }

            ObjectAnimator oa = ObjectAnimator.ofFloat(mImgCover, "translationX", startPos, endPos).setDuration(300);
            oa.start();

            // mLastPos starts at 0, so the first selection counts as forward unless it is position
            // 0.
            mLastPos = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    isDragging = false;
                    break;
                // Only an active drag pauses auto-scroll; settling and idle both clear the flag.
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isDragging = true;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    isDragging = false;
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.img_home:
                // goHome comes from the base class, and finish then closes this screen as well.
                goHome();
                finish();
                break;
            default:
                break;
        }
    }

    private void initPTRListView() {
        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_list);
    }

    private void initGridView() {

        actualGridView = mPullRefreshGridView.getRefreshableView();
        mAdapter =new WenMingVideoAdapter(context,mListItems);
        actualGridView.setAdapter(mAdapter);
        actualGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                //点击图片时打开对应分类的视频列表
                Intent intent=new Intent(JingChuVideoListActivity.this,JingChuVideoChildListActivity.class);
                // The category is the 1-based grid position as a string, so the first cell sends
                // "1".
                intent.putExtra("type_id",""+(position+1));
                startActivity(intent);
            }
        });
    }

}
