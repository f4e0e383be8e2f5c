/*
 * Shows a screen with a rotating banner pager and three image buttons, each opening
 * ShuangXuanPingTaiListActivity with its own type_id. onCreate binds the views and fills the pager
 * from the local Banner table (pid 3, lever 2) before starting BannerAsyncTask. It then starts a
 * self-reposting three-second scroll runnable, which onDestroy cancels. onStart sizes the
 * background and places the buttons as fractions of JSHHelper.width each time the activity becomes
 * visible. The page listener and the runnable share isDragging, and the listener keeps mLastPos to
 * animate a cover image across four indicator slots.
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

public class ShuangXuanPingTaiActivity extends JSHBaseActivity implements View.OnClickListener {
    private ImageView img_back;

    private ImageButton imageButton_baixin;
    private ImageButton imageButton_lilun;
    private ImageButton imageButton_haoren;

    private ImageView imageView_bg;

    private ViewPager mPager;
    private ImageView mImgCover;
    private ImageView mImageView;
    private int mLastPos;
    /**
     * Set only while the user drags the pager, and read by autoScrollTask to skip a tick.
     */
    private boolean isDragging;
    /**
     * Kept so onDestroy can remove this exact instance. Otherwise the runnable reposts itself
     * endlessly and keeps referring to this activity after it is destroyed.
     */
    private Runnable autoScrollTask;
    /**
     * Four drawable ids read by MyPagerAdapter through position % 4.
     */
    private int[] mBanner = new int[]{
            R.mipmap.shuangxuanpingtai_bg1,
            R.mipmap.img_home_banner2,
            R.mipmap.img_home_banner3,
            R.mipmap.img_home_banner4,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuangxuanpingtai);
        initView();
        initPager();
        // Must follow initPager, because the runnable is posted on mPager, which stays null until
        // initPager assigns it.
        autoScroll();
    }

    private void initView() {
        imageView_bg = (ImageView) findViewById(R.id.imageview_shuangxuanpingtai_bg);
        imageButton_baixin = (ImageButton) findViewById(R.id.imageButton_baixin);
        imageButton_lilun = (ImageButton) findViewById(R.id.imageButton_lilun);
        imageButton_haoren = (ImageButton) findViewById(R.id.imageButton_haoren);

        img_back = (ImageView) findViewById(R.id.img_back);

        img_back.setOnClickListener(this);

        imageButton_baixin.setOnClickListener(this);
        imageButton_lilun.setOnClickListener(this);
        imageButton_haoren.setOnClickListener(this);

    }

    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);

        FragmentManager fm = getSupportFragmentManager();
        List<Banner> mListItems = new ArrayList<>();
        String pid = "3";
        String lever = "2";
        // liteOrm is not created in this class, so it must already be non-null when onCreate runs.
        // The query returns the four newest rows for pid 3 and lever 2.
        QueryBuilder<Banner> qb = new QueryBuilder<>(Banner.class).appendOrderDescBy("createtime").where(" pid=" + pid).whereAnd(" lever=" + lever).limit("4");
        mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);
        // The task receives the pager's adapter together with the same pid/lever filter as the
        // local query.
        BannerAsyncTask task = new BannerAsyncTask(mAdapter,
                liteOrm, pid, lever);
        task.execute();
        // Page 1000 still maps to indicator slot 1000 % 4 = 0 in onPageSelected.
        mPager.setCurrentItem(1000);
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    private void autoScroll() {
        // Each tick is 3000 ms. A drag skips the move, page 3 wraps to 0, and any other page goes
        // up by one. The runnable then reposts itself through the reference kept in
        // autoScrollTask.
        mPager.postDelayed(autoScrollTask = new Runnable() {
            @Override
            public void run() {
                if (!isDragging) {
                    int item = mPager.getCurrentItem();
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
        // Removing the stored runnable ends the repost chain; without this the loop keeps calling
        // setCurrentItem on a destroyed activity's pager.
        mPager.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs in onStart, so the sizes are reapplied each time the screen comes back to the
        // front. Each (int) cast truncates; for example, width 1080 gives a 540 × 540 background.
        ViewGroup.LayoutParams params = imageView_bg.getLayoutParams();
        params.width = (int) (JSHHelper.width * 0.5);
        params.height = (int) (JSHHelper.width * 0.5);
        imageView_bg.setLayoutParams(params);


        // Each button gets new RelativeLayout params of 0.34 × 0.18 of the width (367 × 194 at
        // 1080). These replace the params from the layout file, so rules set there no longer apply
        // and only these left/top margins place the button.
        RelativeLayout.LayoutParams baixinlayoutParams =
                new RelativeLayout.LayoutParams((int) (JSHHelper.width * 0.34), (int) (JSHHelper.width * 0.18));
        // At width 1080, baixin sits 432 px from the left and 108 px from the top.
        int layoutParamsleft = (int) (JSHHelper.width * 0.40);
        int layoutParamstop = (int) (JSHHelper.width * 0.10);
        baixinlayoutParams.setMargins(layoutParamsleft, layoutParamstop, 0, 0);
        imageButton_baixin.setLayoutParams(baixinlayoutParams);

        RelativeLayout.LayoutParams lilunlayoutParams =
                new RelativeLayout.LayoutParams((int) (JSHHelper.width * 0.34), (int) (JSHHelper.width * 0.18));
        // At width 1080, lilun lands at 540, 162 and haoren below at 453, 162 (453.6 truncated).
        int lilun_left = (int) (JSHHelper.width * 0.50);
        int lilun_top = (int) (JSHHelper.width * 0.15);
        lilunlayoutParams.setMargins(lilun_left, lilun_top, 0, 0);
        imageButton_lilun.setLayoutParams(lilunlayoutParams);

        RelativeLayout.LayoutParams haorenlayoutParams =
                new RelativeLayout.LayoutParams((int) (JSHHelper.width * 0.34), (int) (JSHHelper.width * 0.18));
        int haoren_left = (int) (JSHHelper.width * 0.42);
        int haoren_top = (int) (JSHHelper.width * 0.15);
        haorenlayoutParams.setMargins(haoren_left, haoren_top, 0, 0);
        imageButton_haoren.setLayoutParams(haorenlayoutParams);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                this.finish();
                break;

            case R.id.imageButton_baixin:
                Intent baixinIntent = new Intent(context, ShuangXuanPingTaiListActivity.class);
                // type_id is sent as a String ("1" baixin, "2" lilun, "3" haoren), so the list
                // screen has to read it with getStringExtra.
                baixinIntent.putExtra("type_id", "1");
                startActivity(baixinIntent);
                break;

            case R.id.imageButton_lilun:
                Intent lilunIntent = new Intent(context, ShuangXuanPingTaiListActivity.class);
                lilunIntent.putExtra("type_id", "2");
                startActivity(lilunIntent);
                break;

            case R.id.imageButton_haoren:
                Intent haorenIntent = new Intent(context, ShuangXuanPingTaiListActivity.class);
                haorenIntent.putExtra("type_id", "3");
                startActivity(haorenIntent);
                break;

        }
    }


    class MyPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


        }

        @Override
        public void onPageSelected(int position) {
            // Each indicator slot is the cover width plus the dot's right margin. Going from page
            // 3 to page 4 counts as forward, so toX is 0 and fromX is -(part + margin), and the
            // cover slides into slot 0 from the left. The cast needs img_indicator01 to sit in a
            // LinearLayout.
            int part = mImgCover.getWidth();
            int margin = ((LinearLayout.LayoutParams) mImageView.getLayoutParams()).rightMargin;
            int toX = (part + margin) * (position % 4);
            int fromX;
            if (mLastPos < position) {
                fromX = (part + margin) * (position % 4 - 1);
            } else {
                fromX = (part + margin) * (position % 4 + 1);
            }

            ObjectAnimator.ofFloat(mImgCover, "translationX", fromX, toX).setDuration(300).start();
            mLastPos = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only DRAGGING sets the flag; IDLE and SETTLING clear it, so the timer resumes as
            // soon as the finger lifts.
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


    class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BannerItemFragment fragment = new BannerItemFragment();
            // The modulo keeps the array index within the four banners for any position.
            fragment.setResId(mBanner[position % mBanner.length]);
            return fragment;
        }

        @Override
        public int getCount() {
            return mBanner.length;
        }
    }

}
