/*
 * Shows a page with a self-scrolling banner and three image buttons that open further pages.
 * onCreate keeps the "status" extra, binds the buttons, fills the banner from the local liteOrm
 * table (lever 3) and starts the 3-second auto paging. onStart sizes and places the buttons as
 * fractions of screen width. The pager listener and the runnable share isDragging and mLastPos,
 * and onDestroy removes the runnable so its repost loop stops.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.JSHHelper;
import jsh.com.jshblog.R;
import jsh.com.jshblog.adapter.BannerAdapter;
import jsh.com.jshblog.adapter.BannerAsyncTask;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Banner;

public class JingChuKaiMoJijiActivity extends JSHBaseActivity implements View.OnClickListener {
    private ImageView img_back, img_home;
    private ImageView imageView_zhongguo, imageView_hubei, imageView_jingzhou;
    private ViewPager mPager;
    private ImageView mImgCover;
    private ImageView mImageView;
    /**
     * Set only during a user drag; the auto-scroll tick skips its page change while this is true.
     */
    private boolean isDragging;
    /**
     * Held so onDestroy can cancel the self-reposting runnable.
     */
    private Runnable autoScrollTask;
    /**
     * Previous selected index, used by onPageSelected to choose the slide direction.
     */
    private int mLastPos;
    private int[] mBanner = new int[]{
            R.mipmap.shuangxuanpingtai_bg1,
            R.mipmap.img_home_banner2,
            R.mipmap.img_home_banner3,
            R.mipmap.img_home_banner4,
    };
    /**
     * Taken from the launching intent and passed on unchanged, only to
     * JingChuKaiMoJijiListActivity; it is null if the extra is missing.
     */
    private String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingchukaimo_jiji);
        status = getIntent().getStringExtra("status");
        initView();
        initPager();
        autoScroll();
    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);
        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);
        imageView_zhongguo = (ImageView) findViewById(R.id.imageView_zhongguo);
        imageView_hubei = (ImageView) findViewById(R.id.imageView_hubei);
        imageView_jingzhou = (ImageView) findViewById(R.id.imageView_jingzhou);
        imageView_zhongguo.setOnClickListener(this);
        imageView_hubei.setOnClickListener(this);
        imageView_jingzhou.setOnClickListener(this);
    }

    /**
     * Gives all three buttons square sides of 20% of screen width with freshly built layout
     * params. The first and third get a top margin of 10% of width; the middle one gets 30% top
     * and 12.5% left and right. Example at width 1080: side 216, top 108, middle top 324 with 135
     * on each side. Because new RelativeLayout params carry no rules, any positioning rules from
     * the layout XML no longer apply.
     */
    @Override
    protected void onStart() {
        super.onStart();
        int margin_top = (int) (JSHHelper.width * 0.10);
        int margin_left = (int) (JSHHelper.width * 0.125);
        int margin_right = (int) (JSHHelper.width * 0.125);
        RelativeLayout.LayoutParams imageView_chengxinParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width * 0.2), (int) (JSHHelper.width * 0.2));
        imageView_chengxinParams.setMargins(0, margin_top, 0, 0);
        imageView_zhongguo.setLayoutParams(imageView_chengxinParams);
        RelativeLayout.LayoutParams imageView_leifengParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width * 0.2), (int) (JSHHelper.width * 0.2));
        imageView_leifengParams.setMargins(margin_left, (int) (JSHHelper.width * 0.30), margin_right, 0);
        imageView_hubei.setLayoutParams(imageView_leifengParams);
        RelativeLayout.LayoutParams imageView_jiguanParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width * 0.2), (int) (JSHHelper.width * 0.2));
        imageView_jiguanParams.setMargins(0, margin_top, 0, 0);
        imageView_jingzhou.setLayoutParams(imageView_jiguanParams);
    }

    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);
        FragmentManager fm = getSupportFragmentManager();
        List<Banner> mListItems = new ArrayList<>();
        String pid = "1";
        // Same query shape as the other banner pages but with lever 3: up to four newest rows with
        // pid 1.
        String lever = "3";
        QueryBuilder<Banner> qb = new QueryBuilder<Banner>(Banner.class)
                .appendOrderDescBy("createtime")
                .where(" pid=" + pid).whereAnd(" lever=" + lever).limit("4");
        mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        // Starts with the locally stored rows; BannerAsyncTask is handed the same adapter, query
        // values and database.
        mPager.setAdapter(mAdapter);
        new BannerAsyncTask(context, mAdapter, liteOrm, pid, lever).execute();
        // ViewPager clamps this index to the adapter's range, so the start page depends on
        // BannerAdapter's count.
        mPager.setCurrentItem(1000);
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    /**
     * ViewPager自动播放
     */
    private void autoScroll() {
        // Every 3000 ms it advances one page unless dragging, wrapping only from index 3 to 0,
        // then reposts itself whatever the drag state.
        mPager.postDelayed(autoScrollTask = new Runnable() {
            @Override
            public void run() {
                if (!isDragging) {
                    int current = mPager.getCurrentItem();
                    if (current == 3) {
                        current = 0;
                    } else {
                        current++;
                    }
                    mPager.setCurrentItem(current);
                }
                mPager.postDelayed(this, 3000);
            }

        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Stops the repost loop; without it the runnable would keep running on the pager after
        // destruction.
        mPager.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    /**
     * The home icon calls goHome() and then finishes this page. The first button opens the list
     * page with the stored status plus type_id and jijing_id both "1". The other two buttons start
     * their pages without extras.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_home:
                this.goHome();
                finish();
                break;
            case R.id.imageView_zhongguo:
                Intent intent0 = new Intent(this.context, JingChuKaiMoJijiListActivity.class);
                intent0.putExtra("status", status);
                intent0.putExtra("type_id", "1");
                intent0.putExtra("jijing_id", "1");
                startActivity(intent0);
                break;
            case R.id.imageView_hubei:
                Intent intentHubei = new Intent(this.context, JingchuKaiMoJijiHubeiActivity.class);
                startActivity(intentHubei);
                break;
            case R.id.imageView_jingzhou:
                Intent intentJingzhou = new Intent(this.context, JingchuKaiMoJijiJingzhongActivity.class);
                startActivity(intentJingzhou);
                break;
        }
    }

    /**
     * Builds a new BannerItemFragment per position from mBanner[position % 4]; its count is the
     * four local drawables.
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

    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Slides the cover to step × (position % 4), where step is the cover width plus the first
         * indicator's right margin. It starts one step before when moving forward and one step
         * after otherwise. Example with step 30, going 3 → 0: mLastPos 3 > 0, so it animates 30 →
         * 0 over 300 ms.
         */
        @Override
        public void onPageSelected(int currentPos) {
            int itemWidth = mImgCover.getWidth();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
            int rightMargin = layoutParams.rightMargin;
            int endPos = (itemWidth + rightMargin) * (currentPos % 4);
            int startPos = 0;
            if (mLastPos < currentPos) {
                startPos = (itemWidth + rightMargin) * (currentPos % 4 - 1);
            } else {
                startPos = (itemWidth + rightMargin) * (currentPos % 4 + 1);
            }
            ObjectAnimator.ofFloat(mImgCover, "translationX", startPos, endPos).setDuration(300).start();
            mLastPos = currentPos;
        }

        /**
         * Only SCROLL_STATE_DRAGGING sets the flag; settling and idle clear it, so auto paging
         * resumes on the next tick.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isDragging = true;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    isDragging = false;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    isDragging = false;
                    break;
            }
        }
    }
}
