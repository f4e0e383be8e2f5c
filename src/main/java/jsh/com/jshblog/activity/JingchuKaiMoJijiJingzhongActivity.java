/*
 * Shows a banner pager above six image buttons, and each button opens JingChuKaiMoJijiListActivity
 * with its own type_id. onCreate reads the incoming "status" extra and binds views and clicks. It
 * then fills the pager from cached Banner rows (pid 1, lever 4, newest first, at most four) and
 * starts a 3-second auto-advance loop. onStart resizes the six buttons from JSHHelper.width on
 * every start. MyPagerListener slides the mImgCover indicator across the dots and sets isDragging,
 * which the auto-advance task reads before moving; onDestroy removes that task from the pager's
 * queue.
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

/**
 * One listener instance serves the back, home and six category buttons, and onClick dispatches by
 * view id.
 */
public class JingchuKaiMoJijiJingzhongActivity extends JSHBaseActivity implements View.OnClickListener {

    private ViewPager mPager;
    private ImageView mImgCover;
    private ImageView mImageView;

    /**
     * Four drawable ids; mBanner.length is the dot count used as the modulus in onPageSelected,
     * and MyPagerAdapter maps positions onto these ids.
     */
    private int[] mBanner = {R.mipmap.shuangxuanpingtai_bg1,
            R.mipmap.img_home_banner2,
            R.mipmap.img_home_banner3,
            R.mipmap.img_home_banner4};

    /**
     * Set true by SCROLL_STATE_DRAGGING and cleared by IDLE or SETTLING; while it is true the
     * auto-advance tick skips moving but still reschedules itself.
     */
    private boolean isDragging; // 是否正在拖动
    /**
     * Held so onDestroy can remove this exact Runnable; the task reposts itself on every run, so
     * without removal it would keep firing after the activity is gone.
     */
    private Runnable autoScrollTask;
    /**
     * Starts at 0 and is compared with the new position in onPageSelected to decide which side the
     * indicator slides in from.
     */
    private int mLastPos; // 上一个选中页

    private ImageView img_back, img_home;//返回,返回首页

    private ImageView imageView_chengxin, imageView_leifeng, imageView_xiaoxin, imageView_yingxiong, imageView_xianfeng, imageView_chuangye;
    /**
     * Raw "status" extra from the launching Intent, forwarded unchanged to each category list; it
     * is null if the caller did not supply it.
     */
    private String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingchukaimo_jiji_jingzhou);
        status = getIntent().getStringExtra("status");
        initView();
        // initPager must run before autoScroll, which posts its task on mPager.
        initPager();
        autoScroll();
    }

    /*控件初始化*/
    private void initView(){

        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);
        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);

        imageView_chengxin = (ImageView) findViewById(R.id.imageView_chengxin);
        imageView_leifeng = (ImageView) findViewById(R.id.imageView_leifeng);
        imageView_xiaoxin = (ImageView) findViewById(R.id.imageView_xiaoxin);
        imageView_yingxiong = (ImageView) findViewById(R.id.imageView_yingxiong);
        imageView_xianfeng = (ImageView) findViewById(R.id.imageView_xianfeng);
        imageView_chuangye = (ImageView) findViewById(R.id.imageView_chuangye);
        imageView_chengxin.setOnClickListener(this);
        imageView_leifeng.setOnClickListener(this);
        imageView_xiaoxin.setOnClickListener(this);
        imageView_yingxiong.setOnClickListener(this);
        imageView_xianfeng.setOnClickListener(this);
        imageView_chuangye.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // All sizes are fractions of JSHHelper.width truncated to int; for example, width 1080
        // gives a 54-pixel top margin, 135-pixel side margins and 216-pixel square buttons.
        int margin_top=(int) (JSHHelper.width*0.05);
        int margin_left=(int) (JSHHelper.width*0.125);
        int margin_right=(int) (JSHHelper.width*0.125);


        // setLayoutParams installs this new params object, so only the size and margins set here
        // apply and nothing from the view's earlier params carries over.
        RelativeLayout.LayoutParams imageView_chengxinParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width * 0.2), (int) (JSHHelper.width * 0.2));
        imageView_chengxinParams.setMargins(0, margin_top, 0, 0);
        imageView_chengxin.setLayoutParams(imageView_chengxinParams);

        RelativeLayout.LayoutParams imageView_leifengParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width * 0.2), (int) (JSHHelper.width * 0.2));
        // Only leifeng and xianfeng get side margins, width*0.125 on both the left and the right.
        imageView_leifengParams.setMargins(margin_left, margin_top, margin_right, 0);
        imageView_leifeng.setLayoutParams(imageView_leifengParams);

        RelativeLayout.LayoutParams imageView_jiguanParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width * 0.2), (int) (JSHHelper.width * 0.2));
        imageView_jiguanParams.setMargins(0, margin_top, 0, 0);
        imageView_xiaoxin.setLayoutParams(imageView_jiguanParams);

        RelativeLayout.LayoutParams imageView_yingxiongParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width * 0.2), (int) (JSHHelper.width * 0.2));
        imageView_yingxiongParams.setMargins(0, margin_top, 0, 0);
        imageView_yingxiong.setLayoutParams(imageView_yingxiongParams);

        RelativeLayout.LayoutParams imageView_xianfengParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width * 0.2), (int) (JSHHelper.width * 0.2));
        imageView_xianfengParams.setMargins(margin_left, margin_top, margin_right, 0);
        imageView_xianfeng.setLayoutParams(imageView_xianfengParams);

        RelativeLayout.LayoutParams imageView_chuangyeParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width * 0.2), (int) (JSHHelper.width * 0.2));
        imageView_chuangyeParams.setMargins(0, margin_top, 0, 0);
        imageView_chuangye.setLayoutParams(imageView_chuangyeParams);
    }

    /**
     * 初始化viewPager
     */
    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        // mImageView is read only for its rightMargin, the gap added to each indicator step.
        mImageView = (ImageView) findViewById(R.id.img_indicator01);

        FragmentManager fm = getSupportFragmentManager();
        List<Banner> mList = new ArrayList<Banner>();
        // The same pid and lever feed both the local query's where clauses and BannerAsyncTask.
        String pid = "1";
        String lever = "4";
        // Banner rows are ordered by createtime descending and capped at four, the same count as
        // the indicator dots.
        QueryBuilder<Banner> qb = new QueryBuilder<Banner>(Banner.class)
                .appendOrderDescBy("createtime")
                .where(" pid=" + pid)
                .whereAnd(" lever=" + lever)
                .limit("4");
        List<Banner> mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);
        // Started after setAdapter, with the same adapter instance the pager already shows.
        new BannerAsyncTask(mAdapter, liteOrm, pid, lever).execute();

        // ViewPager clamps this index to the adapter's last page when the adapter has fewer pages.
        // The listener is added afterwards, so onPageSelected does not run for this jump and
        // mLastPos stays 0.
        mPager.setCurrentItem(1000);
        mPager.addOnPageChangeListener(new MyPagerListener());

    }

    /**
     * 开启自动播放
     */
    private void autoScroll() {
        // The Runnable is assigned to autoScrollTask inside the call so onDestroy can remove the
        // same instance; the first tick runs 3000 ms after onCreate.
        mPager.postDelayed(autoScrollTask = new Runnable() {
            @Override
            public void run() {
                if (!isDragging) {
                    int currentItem = mPager.getCurrentItem();
                    // Wraps after index 3: 2 goes to 3, then 3 goes to 0; any other index,
                    // including one above 3, is simply incremented.
                    if (currentItem == 3) {
                        currentItem = 0; // 手动设置currentItem为0
                    } else {
                        currentItem++;
                    }
                    mPager.setCurrentItem(currentItem);
                }
                // Reposted on every run, whether dragging or not, so the loop lasts until
                // onDestroy removes it.
                mPager.postDelayed(this, 3000);
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so no pending tick reaches the pager during or after
        // teardown.
        mPager.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    /**
     * Drives the dot indicator and the isDragging flag; onPageScrolled is left empty.
     */
    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) { // 选中某页面时回调
            // Each dot step is the cover width plus the dot's rightMargin, and the cover rests on
            // dot position % 4.
            int width = mImgCover.getWidth();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView
                    .getLayoutParams();
            // 遮罩宽度+右外边距
            int rightMargin = layoutParams.rightMargin;
            // Example: width 20 and rightMargin 10 give a 30-pixel step; position 6 maps to dot 2,
            // so endPos is 60.
            int endPos = (width + rightMargin) * (position % mBanner.length);

            int fromXDelta; // 从x轴的位置动画
            // From 5 to 6 the cover starts one step left at 30 and slides to 60; from 7 back to 6
            // it starts at 90. A wrap from 3 to 0 counts as leftward and slides from 30 to 0.
            if (mLastPos < position) { // 当前位置大于原来位置, 代表小圆点往右滑动
                fromXDelta = (width + rightMargin) * (position % mBanner.length - 1);
            } else { // 当前位置小于原来位置, 代表小圆点往左滑动
                fromXDelta = (width + rightMargin) * (position % mBanner.length + 1);
            }
            // Animates translationX over 300 ms, so the cover moves on screen without changing its
            // layout position.
            ObjectAnimator
                    .ofFloat(mImgCover, "translationX", fromXDelta, endPos)
                    .setDuration(300).start();

            mLastPos = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // SETTLING clears the flag as well, so auto-advance may resume as soon as the finger
            // lifts rather than only after the page comes to rest.
            switch (state) {
                // 什么都没做
                case ViewPager.SCROLL_STATE_IDLE:
                    isDragging = false;
                    break;
                // 正在拖动
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isDragging = true;
                    break;
                // 释放了
                case ViewPager.SCROLL_STATE_SETTLING:
                    isDragging = false;

                    break;
            }
        }
    }

    /**
     * Maps position p to mBanner[p % 4] in a new BannerItemFragment on each call; getCount returns
     * 4, so p is already below 4 and the modulo leaves it unchanged.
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

    @Override
    public void onClick(View v) {

        // Back only closes this screen; home calls goHome and then closes this screen too.
        switch (v.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.img_home:
                goHome();
                this.finish();
                break;
            // Each category button opens the same list screen with the forwarded status, its own
            // type_id from 1 to 6, and jijing_id fixed at "3".
            case R.id.imageView_chengxin://诚信
                Intent intent1 = new Intent(context, JingChuKaiMoJijiListActivity.class);
                intent1.putExtra("status", status);
                intent1.putExtra("type_id", "1");//诚信
                intent1.putExtra("jijing_id", "3");
                startActivity(intent1);
                break;
            case R.id.imageView_leifeng://雷锋
                Intent intent2 = new Intent(context, JingChuKaiMoJijiListActivity.class);
                intent2.putExtra("status", status);
                intent2.putExtra("type_id", "2");//雷锋
                intent2.putExtra("jijing_id", "3");
                startActivity(intent2);
                break;
            case R.id.imageView_xiaoxin://孝心
                Intent intent3 = new Intent(context, JingChuKaiMoJijiListActivity.class);
                intent3.putExtra("status", status);
                intent3.putExtra("type_id", "3");//孝心
                intent3.putExtra("jijing_id", "3");
                startActivity(intent3);
                break;
            case R.id.imageView_yingxiong://英雄
                Intent intent4 = new Intent(context, JingChuKaiMoJijiListActivity.class);
                intent4.putExtra("status", status);
                intent4.putExtra("type_id", "4");//英雄
                intent4.putExtra("jijing_id", "3");
                startActivity(intent4);
                break;
            case R.id.imageView_xianfeng://先锋
                Intent intent5 = new Intent(context, JingChuKaiMoJijiListActivity.class);
                intent5.putExtra("status", status);
                intent5.putExtra("type_id", "5");//先锋
                intent5.putExtra("jijing_id", "3");
                startActivity(intent5);
                break;
            case R.id.imageView_chuangye://创业
                Intent intent6 = new Intent(context, JingChuKaiMoJijiListActivity.class);
                intent6.putExtra("status", status);
                intent6.putExtra("type_id", "6");//创业
                intent6.putExtra("jijing_id", "3");
                startActivity(intent6);
                break;
        }
    }
}
