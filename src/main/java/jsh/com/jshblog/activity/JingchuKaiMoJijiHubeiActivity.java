/*
 * Shows a banner carousel and six image tiles, and each tile opens JingChuKaiMoJijiListActivity
 * with its own type_id, a fixed jijing_id of "2" and the status string this screen received.
 * onCreate reads status, binds the views, fills the pager from up to four Banner rows with lever 4
 * and schedules an auto-advance every three seconds. onStart sizes the tiles relative to
 * JSHHelper.width. MyPagerListener moves a cover image across the indicator row and toggles
 * isDragging, which the auto-advance Runnable checks before each step. onDestroy cancels that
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

public class JingchuKaiMoJijiHubeiActivity extends JSHBaseActivity implements View.OnClickListener {
    /**
     * Six clickable tiles; onStart sets their size and margins, and onClick maps each to a type_id
     * from "1" to "6".
     */
    private ImageView imageView_chengxin,imageView_leifeng, imageView_xiaoxin, imageView_yingxiong, imageView_xianfeng,imageView_chuangye;
    private ImageView img_back,img_home;
    /**
     * Four drawable IDs; only their count (4) drives the autoScroll wrap point and
     * MyPagerAdapter's page count.
     */
    private int[] mBanner = new int[]{
            R.mipmap.shuangxuanpingtai_bg1,
            R.mipmap.img_home_banner2,
            R.mipmap.img_home_banner3,
            R.mipmap.img_home_banner4,
    };
    private ViewPager mPager;
    private ImageView mImgCover;
    private ImageView mImageView;
    /**
     * Set while the user's finger drags the pager, cleared on idle or settling; the auto-scroll
     * Runnable skips its advance while it is true.
     */
    private boolean isDragging;
    /**
     * Holds the posted Runnable so onDestroy can remove the same instance.
     */
    private Runnable autoScrollTask;
    /**
     * Previously selected page, initially 0, used to tell a forward page change from a backward
     * one.
     */
    private int mLastPos;

    /**
     * The caller's "status" extra, possibly null, forwarded as-is to the list screen.
     */
    private String status;
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_jingchukaimo_jiji_hubei);
    	status=getIntent().getStringExtra("status");
    	initView();
    	// Order matters: initView and initPager assign the views that autoScroll and the click
    	// handlers use.
    	initPager();
        autoScroll();
    }
    
    private void initView(){
    	img_back=(ImageView) findViewById(R.id.img_back);
    	img_home=(ImageView) findViewById(R.id.img_home);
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
        // Each tile is 20% of JSHHelper.width square with a top margin of 5%; at width 720 that is
        // 144 px square and a 36 px top margin, with 90 px side margins where set.
        int margin_top=(int)(JSHHelper.width * 0.05);

        int margin_left=(int)(JSHHelper.width * 0.125);
        int margin_right=(int)(JSHHelper.width * 0.125);
        
        RelativeLayout.LayoutParams imageView_chengxinParams = new RelativeLayout.LayoutParams((int)(JSHHelper.width * 0.2),(int)(JSHHelper.width * 0.2));
        imageView_chengxinParams.setMargins(0, margin_top, 0, 0);
        imageView_chengxin.setLayoutParams(imageView_chengxinParams);

        RelativeLayout.LayoutParams imageView_leifengParams = new RelativeLayout.LayoutParams((int)(JSHHelper.width * 0.2),(int)(JSHHelper.width * 0.2));
        // Only leifeng and xianfeng receive side margins of 12.5% of the width; the other tiles
        // get a top margin only.
        imageView_leifengParams.setMargins(margin_left, margin_top, margin_right, 0);
        imageView_leifeng.setLayoutParams(imageView_leifengParams);

        RelativeLayout.LayoutParams imageView_jiguanParams = new RelativeLayout.LayoutParams((int)(JSHHelper.width * 0.2),(int)(JSHHelper.width * 0.2));
        imageView_jiguanParams.setMargins(0, margin_top, 0, 0);
        imageView_xiaoxin.setLayoutParams(imageView_jiguanParams);

        RelativeLayout.LayoutParams imageView_yingxiongParams = new RelativeLayout.LayoutParams((int)(JSHHelper.width * 0.2),(int)(JSHHelper.width * 0.2));
        imageView_yingxiongParams.setMargins(0, margin_top, 0, 0);
        imageView_yingxiong.setLayoutParams(imageView_yingxiongParams);

        RelativeLayout.LayoutParams imageView_xianfengParams = new RelativeLayout.LayoutParams((int)(JSHHelper.width * 0.2),(int)(JSHHelper.width * 0.2));
        imageView_xianfengParams.setMargins(margin_left, margin_top, margin_right, 0);
        imageView_xianfeng.setLayoutParams(imageView_xianfengParams);

        RelativeLayout.LayoutParams imageView_chuangyeParams = new RelativeLayout.LayoutParams((int)(JSHHelper.width * 0.2),(int)(JSHHelper.width * 0.2));
        imageView_chuangyeParams.setMargins(0, margin_top, 0, 0);
        imageView_chuangye.setLayoutParams(imageView_chuangyeParams);
    }


    /**
     * Loads the locally stored banners into a BannerAdapter, starts a BannerAsyncTask with the
     * same filter and jumps to page 1000.
     */
    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);

        FragmentManager fm = getSupportFragmentManager();

        List<Banner> mListItems=new ArrayList<>();
        String pid="1";
        String lever="4";
        // Up to four Banner rows with pid 1 and lever 4, ordered by createtime descending; the
        // filter values are concatenated into the where text.
        QueryBuilder qb=new QueryBuilder(Banner.class).appendOrderDescBy("createtime").where(" pid=" + pid).whereAnd(" lever=" + lever).limit("4");
        mListItems=liteOrm.query(qb);
        BannerAdapter mAdapter=new BannerAdapter(fm,mListItems);
        mPager.setAdapter(mAdapter);
        // Unlike the lever-3 screen, this task is constructed without a context, only with the
        // adapter, database handle, pid and lever.
        new BannerAsyncTask(mAdapter,liteOrm,pid,lever).execute();

        // The listener is added after this jump, so selecting page 1000 does not call
        // onPageSelected and mLastPos remains 0.
        mPager.setCurrentItem(1000);
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    private void autoScroll() {
        // The Runnable reschedules itself on each run, forming a 3000 ms loop that only
        // removeCallbacks in onDestroy ends.
        mPager.postDelayed(autoScrollTask = new Runnable() {
            @Override
            public void run() {
                if (!isDragging) {
                    int currentItem = mPager.getCurrentItem();
                    // Wraps to 0 only when the current item equals 3 (mBanner.length - 1); from
                    // page 1000 it moves to 1001, then 1002, and so on.
                    if (currentItem == mBanner.length - 1) {
                        currentItem = 0;
                    } else {
                        currentItem++;
                    }
                    mPager.setCurrentItem(currentItem);
                }
                // Rescheduled whether or not the pager advanced, so a drag delays the next step by
                // one full period at most.
                mPager.postDelayed(this, 3000);
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting loop; otherwise the Runnable would keep posting to the pager
        // after destruction.
        mPager.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        	case R.id.img_back:
        		finish();
        		break;
        	case R.id.img_home:
            	goHome();
	   			// goHome runs first, then this screen closes so back navigation does not return to
	   			// it.
	   			finish();
	   			break;
            // Every tile passes status, its type_id and jijing_id "2": chengxin "1", leifeng "2",
            // xiaoxin "3", yingxiong "4", xianfeng "5", chuangye "6".
            case R.id.imageView_chengxin:
                Intent intent = new Intent(context, JingChuKaiMoJijiListActivity.class);
                intent.putExtra("status",status);
                intent.putExtra("type_id","1");
                intent.putExtra("jijing_id","2");
                startActivity(intent);
                break;
            case R.id.imageView_leifeng:
                Intent intent2 = new Intent(context, JingChuKaiMoJijiListActivity.class);
                intent2.putExtra("status",status);
                intent2.putExtra("type_id","2");
                intent2.putExtra("jijing_id","2");
                startActivity(intent2);
                break;
            case R.id.imageView_xiaoxin:
                Intent intent3 = new Intent(context, JingChuKaiMoJijiListActivity.class);
                intent3.putExtra("status",status);
                intent3.putExtra("type_id","3");
                intent3.putExtra("jijing_id","2");
                startActivity(intent3);
                break;
            case R.id.imageView_yingxiong:
                Intent intent4 = new Intent(context, JingChuKaiMoJijiListActivity.class);
                intent4.putExtra("status",status);
                intent4.putExtra("type_id","4");
                intent4.putExtra("jijing_id","2");
                startActivity(intent4);
                break;
            case R.id.imageView_xianfeng:
                Intent intent5 = new Intent(context, JingChuKaiMoJijiListActivity.class);
                intent5.putExtra("status",status);
                intent5.putExtra("type_id","5");
                intent5.putExtra("jijing_id","2");
                startActivity(intent5);
                break;
            case R.id.imageView_chuangye:
                Intent intent6 = new Intent(context, JingChuKaiMoJijiListActivity.class);
                intent6.putExtra("status",status);
                intent6.putExtra("type_id","6");
                intent6.putExtra("jijing_id","2");
                startActivity(intent6);
                break;
        }
    }

    /**
     * Moves the cover image to the indicator slot of each newly selected page and keeps isDragging
     * current for the auto-scroll loop.
     */
    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            int coverWidth = mImgCover.getWidth();
            // img_indicator01 must have LinearLayout parameters for this cast to succeed.
            LinearLayout.LayoutParams lm = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
            int margin = lm.rightMargin;
            // The slot step is cover width plus the indicator's right margin, and the slot is
            // position % 4; with width 24 and margin 8, page 1002 is slot 2 and toX is 64.
            int toX = (coverWidth + margin) * (position % 4);
            int fromX;
            // A forward change starts the slide one step left of the target and a backward change
            // one step right; arriving at 1002 from 1001 gives fromX 32, and going back to 1001
            // from 1002 gives fromX 64.
            if (mLastPos < position) {
                fromX = (coverWidth + margin) * (position % 4 - 1);
            } else {
                fromX = (coverWidth + margin) * (position % 4 + 1);
            }
            // Animates translationX over 300 ms, so the cover glides rather than jumping to its
            // slot.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mImgCover, "translationX", fromX, toX);
            animator.setDuration(300);
            animator.start();
            mLastPos = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isDragging = true;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    isDragging = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    // Settling counts as not dragging, so the next auto-scroll tick can fire as
                    // soon as the user lifts the finger.
                    isDragging = false;
                    break;
            }
        }

    }

    /**
     * Builds one BannerItemFragment per mBanner drawable, with the page count equal to the array
     * length.
     */
    class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BannerItemFragment fragment = new BannerItemFragment();
            // position % mBanner.length keeps the lookup inside the four-entry array for any
            // position.
            fragment.setResId(mBanner[position % mBanner.length]);
            return fragment;
        }

        @Override
        public int getCount() {
            return mBanner.length;
        }

    }
}
