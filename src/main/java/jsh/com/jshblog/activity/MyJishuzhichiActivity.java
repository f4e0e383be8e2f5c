/*
 * Shows the technical-support screen: onCreate inflates the layout and wires the back and home
 * buttons, both of which finish the activity, with home first calling goHome. It also holds a
 * banner carousel: initPager fills a ViewPager from local Banner rows and starts an async refresh,
 * MyPagerListener slides a cover image across the indicators and tracks dragging, and autoScroll
 * advances pages every three seconds unless a drag is under way. isDragging and mLastPos are
 * written by the listener and read by the scroller and the animation.
 */
package jsh.com.jshblog.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.R;
import jsh.com.jshblog.adapter.BannerAdapter;
import jsh.com.jshblog.adapter.BannerAsyncTask;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Banner;

public class MyJishuzhichiActivity extends JSHBaseActivity implements View.OnClickListener{

	private static final String TAG = "MyJishuzhichiActivity";

    private ImageView img_back;
    private ImageView img_home;

    private ImageView mImageView;
    private ImageView mImgCover;
    private ViewPager mPager;

    private int[] mBanner = new int[] { R.mipmap.shuangxuanpingtai_bg1, R.mipmap.img_home_banner2, R.mipmap.img_home_banner3,
            R.mipmap.img_home_banner4 };

    /**
     * True only between a drag start and the next idle or settling state; while it is set,
     * autoScroll leaves the current page alone.
     */
    private boolean isDragging;
    /**
     * Holds the previously selected position, which onPageSelected compares with the new one to
     * decide the cover's starting offset.
     */
    private int mLastPos;//辅助cover向右移动

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_jishuzhichi);
		initView();
	}

    private void initView(){
        img_back=(ImageView)findViewById(R.id.img_back);
        img_home=(ImageView)findViewById(R.id.img_home);
        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    private void initPager(){
        this.mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);
        FragmentManager fm = getSupportFragmentManager();
        List<Banner> mListItems=new ArrayList<Banner>();
        String pid="9";
        String lever="1";

        // Limits the result to four rows with pid 9 and lever 1, ordered by createtime descending.
        QueryBuilder<Banner> qb=new QueryBuilder<Banner>(Banner.class).appendOrderDescBy("createtime").where(" pid="+pid).whereAnd(" lever="+lever).limit("4");
        mListItems=liteOrm.query(qb);
        BannerAdapter mAdapter=new BannerAdapter(fm,mListItems);
        this.mPager.setAdapter(mAdapter);
        // The task is given the adapter the pager already shows, along with the pid and lever used
        // for the local query.
        BannerAsyncTask mAsyncTask=new BannerAsyncTask(mAdapter,liteOrm,pid,lever);
        mAsyncTask.execute();
        // ViewPager clamps the requested item 1000 to the adapter's last position.
        this.mPager.setCurrentItem(1000);
        this.mPager.addOnPageChangeListener(new MyPagerListener());
    }

    /**
     * 自动轮播
     */
    private void autoScroll() {
        // The runnable reposts itself every 3000 ms even when it skipped a move, so ticking does
        // not stop on its own.
        mPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDragging) {
                    int pos = mPager.getCurrentItem();
                    // Example: from position 3 the next tick goes back to 0; from 2 it goes to 3.
                    if(pos==3){
                        pos=0;
                    }else{
                        pos++;
                    }
                    mPager.setCurrentItem(pos);
                }
                mPager.postDelayed(this, 3000);
            }
        }, 3000);
    }

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:

               finish();
                break;
            case R.id.img_home:
                goHome();
                finish();
                break;
        }
    }

    class MyPagerListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageSelected(int position) {
            // The step per indicator is coverWidth plus the first indicator's right margin.
            // Example with width 20, margin 10 and four banners: moving from 1002 to 1003 gives
            // 1003 % 4 = 3, totalDis 90 and startDis 60; moving back from 1003 to 1002 gives
            // totalDis 60, starting from 90; each animation lasts 300 ms.
            int coverWidth = mImgCover.getWidth();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
            int margin = lp.rightMargin;
            int totalDis = (coverWidth + margin) * (position % mBanner.length);
            int startDis;
            if (mLastPos < position) {
                startDis = (coverWidth + margin) * ((position % mBanner.length) - 1);
            } else {
                startDis = (coverWidth + margin) * ((position % mBanner.length) + 1);
            }
            ObjectAnimator.ofFloat(mImgCover, "translationX", startDis, totalDis).setDuration(300).start();
            mLastPos = position;
        }
        @Override
        public void onPageScrollStateChanged(int state) {
            // DRAGGING sets the flag, while IDLE and SETTLING both clear it, so auto-scroll
            // resumes once the finger lifts.
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isDragging = true;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    isDragging = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    isDragging = false;
                    break;
            }
        }
    }

    class MyPagerAdapter extends FragmentStatePagerAdapter{

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BannerItemFragment f = new BannerItemFragment();
            // getCount is four, so positions run 0 to 3 and each picks its own image from mBanner.
            f.setResId(mBanner[position % mBanner.length]);
            return f;
        }

        @Override
        public int getCount() {
            return mBanner.length;
        }
    }

}
