/*
 * Shows a banner carousel, a background image and two image buttons that each open
 * JingDianSongDuListActivity, with type_id "1" or "2". The banner pager is filled through
 * BannerAdapter from Banner rows with pid 4 and lever 2, and the same adapter is passed to
 * BannerAsyncTask. A self-reposting Runnable then advances the pager every three seconds unless
 * MyPagerListener reports a drag. MyPagerListener also slides the cover image under the selected
 * page. onStart sizes the background and both buttons as fractions of JSHHelper.width each time
 * the activity becomes visible, and onDestroy removes the scrolling Runnable.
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

public class JingDianSongDuActivity extends JSHBaseActivity implements View.OnClickListener {

    private ImageView  img_back;
    private ImageView imageView_bg;
    private ImageButton imageButton_zhanshi;
    private ImageButton imageButton_songdu;
    /**
     * Drawables cycled by MyPagerAdapter; the pager is given a BannerAdapter instead in initPager.
     */
    private int[] mBanner=new int[]{
            R.mipmap.shuangxuanpingtai_bg1,
            R.mipmap.img_home_banner2,
            R.mipmap.img_home_banner3,
            R.mipmap.img_home_banner4,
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
     * Held so onDestroy can remove the same Runnable instance the pager keeps reposting.
     */
    private Runnable autoScrollTask;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingdiansongdu);
        initView();
        initPager();
        // autoScroll posts on mPager, so it must come after initPager assigns it.
        autoScroll();
    }

    private void initView() {
        // onStart resizes this view and both buttons, so all three must be found here in onCreate
        // first.
        imageView_bg =(ImageView)findViewById(R.id.imageview_shuangxuanpingtai_bg);
        img_back=(ImageView)findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        imageButton_zhanshi=(ImageButton)findViewById(R.id.imageButton_zhanshi);
        imageButton_songdu =(ImageButton)findViewById(R.id.imageButton_songdu);
        imageButton_zhanshi.setOnClickListener(this);
        imageButton_songdu.setOnClickListener(this);
    }

    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);
        FragmentManager fm=getSupportFragmentManager();
        // The list is replaced by the query result below, so the empty ArrayList is never shown.
        List<Banner> mListItems = new ArrayList<Banner>();
        //banner的type
        String pid="4";
        //numeric序号，type_id序号
        String lever = "2";
        // Newest Banner rows by createtime with pid 4 and lever 2, capped at four.
        QueryBuilder qb = new QueryBuilder(Banner.class).appendOrderDescBy(
                "createtime").where(
                " pid=" + pid).whereAnd(
                " lever=" + lever).limit("4");
        mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);

        // Receives the adapter already on the pager along with the pid and lever used in the
        // query.
        new BannerAsyncTask(mAdapter, liteOrm, pid, lever).execute();
        // Requests page 1000; the page that ends up selected depends on the count BannerAdapter
        // reports.
        mPager.setCurrentItem(1000);
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    /**
     * Each position gets a new BannerItemFragment whose drawable is mBanner at position modulo its
     * length, so positions 0 to 3 map one to one.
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
                // While dragging, the page is left alone, but the reposting below still happens,
                // so rotation picks up again after the drag.
                if (!isDragging) {
                    int currentItem = mPager.getCurrentItem();
                    // Index 3 wraps back to 0, so the cycle is 0, 1, 2, 3, 0.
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
        // Stops the three-second repost chain so it doesn't run against the pager after the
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
            // A step is the cover's width plus the indicator's right margin; a width of 24 and a
            // margin of 6 make 30 px.
            int offset = mImgCover.getWidth();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
            offset += layoutParams.rightMargin;

            int endPos = offset * (position % 4);

            int startPos ;
            // Forward moves start one step to the left and others one step to the right; with 30
            // px steps, selecting page 3 after page 2 animates from 60 to 90 in 300 ms.
            if (mLastPos < position) {
                startPos = offset * (position % 4 - 1);
            } else {
                startPos = offset * (position % 4 + 1);
            }

            ObjectAnimator oa = ObjectAnimator.ofFloat(mImgCover, "translationX", startPos, endPos).setDuration(300);
            oa.start();

            // Because this starts at 0, the first selection is treated as forward for any position
            // above 0.
            mLastPos = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    isDragging = false;
                    break;
                // The flag is true only during an active drag; settling counts as not dragging, so
                // auto-scroll may move the page while it settles.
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
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, after onCreate has found the views; if JSHHelper.width is 1080,
        // the background becomes a 540 by 540 square.
        ViewGroup.LayoutParams imageView_bgParams = imageView_bg.getLayoutParams();
        imageView_bgParams.width = (int) (JSHHelper.width * 0.5);
        imageView_bgParams.height = (int) (JSHHelper.width * 0.5);
        imageView_bg.setLayoutParams(imageView_bgParams);

        // Each button is 34% by 18% of JSHHelper.width, which is 367 by 194 at 1080 once the int
        // casts drop the fractions.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(JSHHelper.width *0.34),(int)(JSHHelper.width * 0.18));
        int layoutParamsleft = (int)(JSHHelper.width * 0.5);
        int layoutParamstop = (int)(JSHHelper.width * 0.25);
        // Left and top margins are half and a quarter of the width, 540 and 270 at 1080.
        layoutParams.setMargins(layoutParamsleft, layoutParamstop,0,0);
        imageButton_zhanshi.setLayoutParams(layoutParams);

        // Built separately but with the same size and margins as the other button.
        RelativeLayout.LayoutParams imageButton_songduParams = new RelativeLayout.LayoutParams((int)(JSHHelper.width *0.34),(int)(JSHHelper.width * 0.18));
        int songdu_left = (int)(JSHHelper.width * 0.5);
        int songdu_top = (int)(JSHHelper.width * 0.25);
        imageButton_songduParams.setMargins(songdu_left, songdu_top,0,0);
        imageButton_songdu.setLayoutParams(imageButton_songduParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.imageButton_zhanshi:
                Intent intent1=new Intent(context,JingDianSongDuListActivity.class);
                // Both buttons open the same screen and differ only in this extra, "1" here and
                // "2" below.
                intent1.putExtra("type_id","1");
                startActivity(intent1);
                break;
            case R.id.imageButton_songdu:
                Intent intent2=new Intent(context,JingDianSongDuListActivity.class);
                intent2.putExtra("type_id","2");
                startActivity(intent2);
                break;
            default:
                break;
        }
    }
}
