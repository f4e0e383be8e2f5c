/*
 * Shows a landing screen with a background image, four image buttons that open sub-screens, and an
 * auto-scrolling banner ViewPager. onCreate binds views, fills the pager from Banner rows stored
 * in liteOrm and starts a 3-second auto-scroll; a BannerAsyncTask is also handed the adapter and
 * query values. MyPagerListener animates an indicator cover on each page change and records
 * dragging, which the auto-scroll reads to skip a step. onStart sizes the background and buttons
 * as fractions of JSHHelper.width, and onDestroy removes the scroll task.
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

public class WenMingChuangJianActivity extends JSHBaseActivity implements View.OnClickListener{
    private ImageView imageView_bg;
    private ImageButton imageButton_fengcai,imageButton_chuangjian,imageButton_shipin,imageButton_tuijianbiao;
    private ImageView img_back;
    private ViewPager mPager;
    private ImageView mImageView;
    private ImageView mImgCover;
    /**
     * Previously selected page, starting at 0; compared with the new position to pick the
     * indicator's slide direction.
     */
    private int mLastPos;
    /**
     * Written by MyPagerListener, read by the auto-scroll runnable; true only while the user is
     * dragging.
     */
    private boolean isDragging;
    /**
     * Kept so onDestroy can remove the self-reposting runnable.
     */
    private Runnable autoScrollTask;
    /**
     * Drawable ids used only by MyPagerAdapter, cycled by position modulo 4.
     */
    private int[] mBanner = new int[]{
            R.mipmap.shuangxuanpingtai_bg1, R.mipmap.img_home_banner2, R.mipmap.img_home_banner3,
            R.mipmap.img_home_banner4
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wenmingchuangjian);
        initView();
        initPager();
        autoScroll();

    }

    private void initView(){
        imageView_bg=(ImageView)findViewById(R.id.imageview_wenmingchuangjian_bg);
        imageButton_fengcai=(ImageButton)findViewById(R.id.imageButton_fengcai);
        imageButton_chuangjian=(ImageButton)findViewById(R.id.imageButton_chuangjian);
        imageButton_shipin=(ImageButton)findViewById(R.id.imageButton_shipin);
        imageButton_tuijianbiao=(ImageButton)findViewById(R.id.imageButton_tuijianbiao);
        img_back=(ImageView)findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        imageButton_fengcai.setOnClickListener(this);
        imageButton_chuangjian.setOnClickListener(this);
        imageButton_shipin.setOnClickListener(this);
        imageButton_tuijianbiao.setOnClickListener(this);
    }

    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);
        FragmentManager fm = getSupportFragmentManager();
        List<Banner> mListItems=new ArrayList<Banner>();
        String pid="2";
        String lever="2";
        // Newest first by createtime, restricted to pid 2 and lever 2, at most 4 rows, matching
        // the four indicator slots.
        QueryBuilder<Banner> qb = new QueryBuilder<Banner>(Banner.class).appendOrderDescBy("createtime").where(" pid=" + pid).whereAnd(" lever=" + lever).limit("4");
        mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);
        // Given the same adapter and filter values as the local query above.
        new BannerAsyncTask(mAdapter, liteOrm, pid, lever).execute();
        // Set before the listener is registered, so this jump reaches no onPageSelected and the
        // indicator does not animate.
        mPager.setCurrentItem(1000);
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    private void autoScroll() {
        // Each run advances one page, wrapping 3 to 0 (0, 1, 2, 3, 0...), unless a drag is in
        // progress; it reposts itself every 3000 ms whether or not it moved.
        mPager.postDelayed(autoScrollTask = new Runnable() {
            @Override
            public void run() {
                if (!isDragging) {
                    int curItem = mPager.getCurrentItem();
                    if (curItem == 3) {
                        curItem = 0;
                    } else {
                        curItem++;
                    }
                    mPager.setCurrentItem(curItem);
                }
                mPager.postDelayed(this, 3000);
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Without this the runnable keeps reposting itself on the pager after the activity is
        // gone.
        mPager.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-applied on every start. With JSHHelper.width 1080 the background becomes 540 by 540
        // pixels.
        ViewGroup.LayoutParams imageView_bgParams=imageView_bg.getLayoutParams();
        imageView_bgParams.width =(int)(JSHHelper.width*0.5);
        imageView_bgParams.height =(int)(JSHHelper.width*0.5);
        imageView_bg.setLayoutParams(imageView_bgParams);


        // Casts truncate: for width 1080 this button is 367 by 194 with margins 432 left and 64
        // top (0.34, 0.18, 0.4 and 0.06 of 1080, fractions dropped).
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams((int)(JSHHelper.width*0.34),(int)(JSHHelper.width*0.18));
        int layoutParamsleft=(int)(JSHHelper.width*0.4);
        int layoutParamstop=(int)(JSHHelper.width*0.06);
        layoutParams.setMargins(layoutParamsleft, layoutParamstop,0,0);
        imageButton_fengcai.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams imageButton_chuangjianParams=new RelativeLayout.LayoutParams((int)(JSHHelper.width*0.34),(int)(JSHHelper.width*0.18));
        int chuangjian_left=(int)(JSHHelper.width*0.5);
        int chuangjian_top=(int)(JSHHelper.width*0.06);
        imageButton_chuangjianParams.setMargins(chuangjian_left, chuangjian_top,0,0);
        imageButton_chuangjian.setLayoutParams(imageButton_chuangjianParams);

        // Narrower than the others at 0.28 of the width; all four share height 0.18 and top margin
        // 0.06 of the width.
        RelativeLayout.LayoutParams imageButton_shipinParams=new RelativeLayout.LayoutParams((int)(JSHHelper.width*0.28),(int)(JSHHelper.width*0.18));
        int shipin_left=(int)(JSHHelper.width*0.5);
        int shipin_top=(int)(JSHHelper.width*0.06);
        imageButton_shipinParams.setMargins(shipin_left, shipin_top,0,0);
        imageButton_shipin.setLayoutParams(imageButton_shipinParams);
        RelativeLayout.LayoutParams imageButton_tuijianbiaoParams=new RelativeLayout.LayoutParams((int)(JSHHelper.width*0.32),(int)(JSHHelper.width*0.18));
        int tuijianbiao_left=(int)(JSHHelper.width*0.4);
        int tuijianbiao_top=(int)(JSHHelper.width*0.06);
        imageButton_tuijianbiaoParams.setMargins(tuijianbiao_left, tuijianbiao_top,0,0);
        imageButton_tuijianbiao.setLayoutParams(imageButton_tuijianbiaoParams);
    }

    @Override
    public void onClick(View v) {
        // Both module entries open the same activity and differ only by the status extra, 1 or 2.
        switch (v.getId()) {
            default:
                break;
            case R.id.img_back:
                finish();
                break;

            case R.id.imageButton_shipin:
                Intent shipinIntent=new Intent(context,WenMingVideoListActivity.class);
                startActivity(shipinIntent);
                break;
            case R.id.imageButton_tuijianbiao:
                Intent tuijianbiaoIntent=new Intent(context,WenMingChuangJianTuijianActivity.class);
                startActivity(tuijianbiaoIntent);
                break;
            case R.id.imageButton_fengcai:
                Intent fengcaiIntent=new Intent(context,WenMingChuangJianModuleActivity.class);
                fengcaiIntent.putExtra("status","1");
                startActivity(fengcaiIntent);
                break;
            case R.id.imageButton_chuangjian:
                Intent chuangjianIntent=new Intent(context,WenMingChuangJianModuleActivity.class);
                chuangjianIntent.putExtra("status","2");
                startActivity(chuangjianIntent);
                break;
        }
    }

    /**
     * Serves fragments from mBanner; getCount is the array length, so positions run 0 to 3 and the
     * modulo in getItem keeps indexes in range.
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

        @Override
        public void onPageSelected(int position) {
            // Slide the indicator cover from the neighbouring slot to the selected one
            int w = mImgCover.getWidth();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
            // Each slot is one cover width plus the indicator's right margin apart. With width 20
            // and margin 10, moving from 1 to 2 slides 30 to 60, moving from 2 to 1 slides 60 to
            // 30, and a forward move to position 4 starts at -30 and ends at 0.
            int endPos = (w + lp.rightMargin) * (position % 4);
            int startPos = 0;
            if (mLastPos < position) {
                startPos = (w + lp.rightMargin) * (position % 4 - 1);
            } else {
                startPos = (w + lp.rightMargin) * (position % 4 + 1);
            }
            ObjectAnimator.ofFloat(mImgCover, "translationX", startPos, endPos).setDuration(300).start();
            mLastPos = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Settling counts as not dragging, so the next auto-scroll tick can move the pager as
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

}
