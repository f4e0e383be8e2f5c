/*
 * Builds a menu screen with an auto-rotating banner pager on top and five image buttons that open
 * category list screens. onCreate wires the views, loads up to four banners from the local LiteOrm
 * database and starts a self-reposting timer that advances the pager every 3 seconds unless the
 * user is dragging. MyPagerListener shares the isDragging flag with that timer, and slides a cover
 * image across the indicator row on each page change. onStart sizes and positions the background
 * and buttons as fractions of JSHHelper.width, and onDestroy stops the timer.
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
import android.view.ViewGroup;
import android.widget.ImageButton;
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

public class JingZhouMingPianActivity extends JSHBaseActivity implements View.OnClickListener {

    private ImageButton imageButton_mingren, imageButton_mingsheng, imageButton_meishi, imageButton_meiyi, imageButton_meige;

    private ImageView imageView_bg;

    private ImageView img_back, mImgCover, mImageView;
    private ViewPager mPager;
    /**
     * Pager position from the previous onPageSelected call; it decides which side the indicator
     * cover slides in from.
     */
    private int mLastPos;
    /**
     * Written only by MyPagerListener and read by the auto-scroll task, so a page never advances
     * under the user's finger.
     */
    private boolean isDragging;
    /**
     * Kept in a field so onDestroy can remove the same Runnable instance that autoScroll posted.
     */
    private Runnable autoScrollTask;

    /**
     * Its length, 4, is the modulus onPageSelected uses to turn a large pager position into an
     * indicator slot from 0 to 3.
     */
    private int mBanner[] = {R.mipmap.shuangxuanpingtai_bg1, R.mipmap.img_home_banner2, R.mipmap.img_home_banner3,
            R.mipmap.img_home_banner4};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initPager must assign mPager before autoScroll posts to it. initView must
        // run before onStart, which resizes the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingzhoumingpian);
        initView();
        initPager();
        autoScroll();
    }

    /**
     * Every clickable view here, including the back arrow, routes to this activity's onClick,
     * which dispatches on the view id.
     */
    private void initView() {
        imageView_bg = (ImageView) findViewById(R.id.imageview_jingzhoumingpian_bg);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        imageButton_mingren = (ImageButton) findViewById(R.id.imageButton_mingren);
        imageButton_mingsheng = (ImageButton) findViewById(R.id.imageButton_mingsheng);
        imageButton_meishi = (ImageButton) findViewById(R.id.imageButton_meishi);
        imageButton_meiyi = (ImageButton) findViewById(R.id.imageButton_meiyi);
        imageButton_meige = (ImageButton) findViewById(R.id.imageButton_meige);
        imageButton_mingren.setOnClickListener(this);
        imageButton_mingsheng.setOnClickListener(this);
        imageButton_meishi.setOnClickListener(this);
        imageButton_meiyi.setOnClickListener(this);
        imageButton_meige.setOnClickListener(this);

    }

    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);
        FragmentManager fm = getSupportFragmentManager();
        List<Banner> mListItems = new ArrayList<Banner>();

        String pid = "7";
        String lever = "2";
        // Picks the four newest banners by createtime for pid 7 and level 2; the list screen uses
        // the same query with level 3.
        QueryBuilder qb = new QueryBuilder(Banner.class).appendOrderDescBy("createtime").where(" pid=" + pid).whereAnd(" lever=" + lever).limit("4");
        mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);
        // The adapter first gets the banners already stored locally. The task is then given the
        // same adapter, ORM and filter values, and runs separately.
        new BannerAsyncTask(mAdapter, liteOrm, pid, lever).execute();
        // Starting at a large index leaves room to swipe backwards. 1000 is a multiple of 4, so
        // onPageSelected maps it to indicator slot 0.
        mPager.setCurrentItem(1000);
        mPager.addOnPageChangeListener(new MyPagerListener());

    }

    /**
     * A single Runnable reposts itself every 3000 ms, so the cycle runs until onDestroy removes
     * it.
     */
    private void autoScroll() {
        mPager.postDelayed(autoScrollTask = new Runnable() {
            @Override
            public void run() {
                // While the user drags, the tick does not move the page, but it is still
                // rescheduled below, so auto-scrolling resumes after the drag.
                if (!isDragging) {
                    int currentItem = mPager.getCurrentItem();
                    // Only an item index of exactly 3 resets to 0; every other index advances by
                    // one, for example 1000 becomes 1001.
                    if (currentItem == 3) {
                        currentItem = 0;
                    } else {
                        currentItem++;
                    }
                    mPager.setCurrentItem(currentItem);
                }
                // The repost sits outside the isDragging check, so a tick skipped during a drag
                // does not end the cycle.
                mPager.postDelayed(this, 3000);
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Without this removal, the Runnable would keep reposting itself on the pager after the
        // activity is gone.
        mPager.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the sizes are reapplied when the activity returns to the
        // foreground. With JSHHelper.width = 1080, the background becomes 540 by 540.
        ViewGroup.LayoutParams imageView_bgParams = imageView_bg.getLayoutParams();
        imageView_bgParams.width = (int) (JSHHelper.width * 0.5);
        imageView_bgParams.height = (int) (JSHHelper.width * 0.5);
        imageView_bg.setLayoutParams(imageView_bgParams);

        // Each button is 20% by 10% of JSHHelper.width, for example 216 by 108 at a width of 1080.
        // Only its left and top margins change from button to button.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width * 0.2),
                (int) (JSHHelper.width * 0.1));
        int layoutParamsleft = (int) (JSHHelper.width * 0.4);
        int layoutParamstop = (int) (JSHHelper.width * 0.1);
        // With a width of 1080, this places the first button 432 px from the left and 108 px from
        // the top of its RelativeLayout parent.
        layoutParams.setMargins(layoutParamsleft, layoutParamstop, 0, 0);
        imageButton_mingren.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams imageButton_mingshengParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width * 0.2),
                (int) (JSHHelper.width * 0.1));
        int mingsheng_left = (int) (JSHHelper.width * 0.52);
        int mingsheng_top = (int) (JSHHelper.width * 0.08);
        imageButton_mingshengParams.setMargins(mingsheng_left, mingsheng_top, 0, 0);
        imageButton_mingsheng.setLayoutParams(imageButton_mingshengParams);

        RelativeLayout.LayoutParams imageButtonmeishiParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width * 0.2),
                (int) (JSHHelper.width * 0.1));
        int meishi_left = (int) (JSHHelper.width * 0.6);
        int meishi_top = (int) (JSHHelper.width * 0.08);
        imageButtonmeishiParams.setMargins(meishi_left, meishi_top, 0, 0);
        imageButton_meishi.setLayoutParams(imageButtonmeishiParams);

        RelativeLayout.LayoutParams imageButtonmeiyiParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width * 0.2),
                (int) (JSHHelper.width * 0.1));
        int meiyi_left = (int) (JSHHelper.width * 0.52);
        int meiyi_top = (int) (JSHHelper.width * 0.08);
        imageButtonmeiyiParams.setMargins(meiyi_left, meiyi_top, 0, 0);
        imageButton_meiyi.setLayoutParams(imageButtonmeiyiParams);

        RelativeLayout.LayoutParams imageButtonmeigeParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width * 0.2),
                (int) (JSHHelper.width * 0.1));
        int meige_left = (int) (JSHHelper.width * 0.38);
        int meige_top = (int) (JSHHelper.width * 0.08);
        imageButtonmeigeParams.setMargins(meige_left, meige_top, 0, 0);
        imageButton_meige.setLayoutParams(imageButtonmeigeParams);
    }


    @Override
    public void onClick(View v) {
        // The back arrow closes the screen. The first button opens the people list, and the other
        // four open the shared list screen with type_id 2 to 5.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.imageButton_mingren://明人
                //明人列表
                Intent intent_mingren = new Intent(context, JingZhouMingPianMingRenListActivity.class);
                // All extras are passed as strings. The shared list screen reads type_id with
                // getStringExtra and puts it straight into its query.
                intent_mingren.putExtra("type_id", "1");
                intent_mingren.putExtra("jijing_id", "4");
                intent_mingren.putExtra("time", "0");
                startActivity(intent_mingren);
                break;
            case R.id.imageButton_mingsheng://名胜
                //名胜列表
                Intent intent_mingsheng = new Intent(context, JingZhouMingPianListActivity.class);
                intent_mingsheng.putExtra("type_id", "2");
                startActivity(intent_mingsheng);
                break;
            case R.id.imageButton_meishi:
                //美食列表
                Intent intent_meishi = new Intent(context, JingZhouMingPianListActivity.class);
                intent_meishi.putExtra("type_id", "3");
                startActivity(intent_meishi);
                break;
            case R.id.imageButton_meiyi:
                //美艺列表
                Intent intent_meiyi = new Intent(context, JingZhouMingPianListActivity.class);
                intent_meiyi.putExtra("type_id", "4");
                startActivity(intent_meiyi);
                break;
            case R.id.imageButton_meige:
                //美歌
                Intent intent_meige = new Intent(context, JingZhouMingPianListActivity.class);
                intent_meige.putExtra("type_id", "5");
                startActivity(intent_meige);
                break;
        }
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

    /**
     * Keeps isDragging in step with the pager's scroll state and moves the indicator cover when a
     * new page is selected.
     */
    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only DRAGGING sets the flag. SETTLING clears it, so an auto-scroll tick can fire as
            // soon as the user lets go.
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
            // One indicator step is the cover's width plus the indicator image's right margin; the
            // cast assumes the indicator sits in a LinearLayout.
            int width = mImgCover.getWidth();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
            int rightMargin = layoutParams.rightMargin;

            // Example: width 40, rightMargin 10, position 1002: 1002 % 4 = 2, so endPos = 50 * 2 =
            // 100.
            int endPos = (width + rightMargin) * (position % mBanner.length);
            int startPos;
            // Moving forward, the cover starts one slot to the left of its target. Continuing the
            // example with mLastPos 1001, startPos = 50 * 1 = 50. Moving backward, it starts one
            // slot to the right.
            if (mLastPos < position) {
                startPos = (width + rightMargin) * ((position % mBanner.length) - 1);
            } else {
                startPos = (width + rightMargin) * ((position % mBanner.length) + 1);
            }
            ObjectAnimator.ofFloat(mImgCover, "translationX", startPos, endPos)
                    .setDuration(300)
                    .start();
            // Saved after the animation starts, so the next selection compares against this
            // position.
            mLastPos = position;
        }
    }

}
