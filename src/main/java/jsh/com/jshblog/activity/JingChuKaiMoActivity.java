/*
 * Builds a menu screen with an auto-rotating banner pager on top and four image buttons that each
 * open another screen. onCreate wires the views, fills the pager from locally stored Banner rows
 * while a BannerAsyncTask refreshes the same adapter, then starts a three-second rotation loop.
 * The loop and the page listener share the isDragging flag, so a user's drag pauses advancing, and
 * the listener slides an indicator cover along the dots on each page change. onStart sizes the
 * background and buttons from the screen width, and onDestroy stops the loop.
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

public class JingChuKaiMoActivity extends JSHBaseActivity implements View.OnClickListener {

    /**
     * Four entry buttons; onStart replaces their layout params with sizes and margins derived from
     * the screen width.
     */
    private ImageButton imageButton_fabubang, imageButton_kaimo, imageButton_shipin, imageButton_tuijianbiao;
    private ImageView img_back, imageView_bg;

    private ViewPager mPager;
    private ImageView mImgCover, mImageView;
    /**
     * Position seen by the previous onPageSelected call, compared with the new one to pick the
     * direction the indicator slides from.
     */
    private int mLastPos;
    /**
     * True only while the user drags the pager; the rotation task skips its advance while it is
     * set.
     */
    private boolean isDragging;
    /**
     * Kept so onDestroy can remove the same Runnable that keeps reposting itself.
     */
    private Runnable autoScrollTask;
    /**
     * Four drawable resources read only by MyPagerAdapter; the pager itself is given a
     * BannerAdapter.
     */
    private int[] mBanner = new int[]{
            R.mipmap.shuangxuanpingtai_bg1,
            R.mipmap.img_home_banner2,
            R.mipmap.img_home_banner3,
            R.mipmap.img_home_banner4,
    };


    /**
     * initPager must run before autoScroll because the rotation task is posted to mPager.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingchukaimu);
        initView();
        initPager();
        autoScroll();
    }

    private void initView() {
        imageView_bg = (ImageView) findViewById(R.id.imageview_jingchukaimo_bg);
        imageButton_fabubang = (ImageButton) findViewById(R.id.imageButton_fabubang);
        imageButton_kaimo = (ImageButton) findViewById(R.id.imageButton_kaimo);
        imageButton_shipin = (ImageButton) findViewById(R.id.imageButton_shipin);
        imageButton_tuijianbiao = (ImageButton) findViewById(R.id.imageButton_tuijianbiao);

        img_back = (ImageView) findViewById(R.id.img_back);

        // Every click lands in this activity's onClick, which switches on the view id.
        img_back.setOnClickListener(this);
        imageButton_fabubang.setOnClickListener(this);
        imageButton_kaimo.setOnClickListener(this);
        imageButton_shipin.setOnClickListener(this);
        imageButton_tuijianbiao.setOnClickListener(this);


    }


    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);

        mImageView = (ImageView) findViewById(R.id.img_indicator01);

        FragmentManager fm = getSupportFragmentManager();
        List<Banner> mListItems = new ArrayList<Banner>();

        String pid = "1", lever = "2";
        // Reads up to four banners with pid 1 and lever 2, newest createtime first, from the local
        // database so the pager has content before the task finishes.
        QueryBuilder qb = new QueryBuilder<Banner>(Banner.class).appendOrderDescBy("createtime").where(" pid=" + pid).whereAnd(" lever=" + lever).limit("4");
        mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);
        // The task gets the same adapter and filter values, so whatever it loads goes into the
        // pager that is already showing.
        BannerAsyncTask task = new BannerAsyncTask(context, mAdapter, liteOrm, pid, lever);
        task.execute();

        //让ViewPager滚动到很靠右的位置上
        mPager.setCurrentItem(1000);
        // The listener is added after the jump to 1000, so that jump does not reach onPageSelected
        // and mLastPos stays 0.
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    private void autoScroll() {
        //自动轮播
        mPager.postDelayed(autoScrollTask = new Runnable() {
            @Override
            public void run() {
                // During a drag this tick changes nothing.
                if (!isDragging) {
                    int currentItem = mPager.getCurrentItem();
                    // Wraps after index 3: 3 goes back to 0, any other index moves on by one, e.g.
                    // 2 becomes 3.
                    if (currentItem == 3) {
                        currentItem = 0;
                    } else {
                        currentItem++;
                    }
                    mPager.setCurrentItem(currentItem);//自己去处理切换图片的细节
                }
                // The repost sits outside the if, so the cycle keeps running through drags until
                // onDestroy removes it.
                mPager.postDelayed(this, 3000);

            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Removing this reference stops the loop, since run reposts the very same object through
        // this.
        mPager.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the sizes are reapplied each time the screen comes back into
        // view. The background becomes a square half the screen width, e.g. width 1080 gives 540
        // by 540.
        ViewGroup.LayoutParams imageView_bgParams = imageView_bg.getLayoutParams();
        imageView_bgParams.width = (int) (JSHHelper.width * 0.5);
        imageView_bgParams.height = (int) (JSHHelper.width * 0.5);
        imageView_bg.setLayoutParams(imageView_bgParams);

        // Each button gets a box and left and top margins as fractions of the screen width; with
        // 1080 this one is 345 by 194 pixels at margins 432 and 64, since the int casts drop the
        // fractions.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width * 0.32), (int) (JSHHelper.width * 0.18));
        int layoutParamsleft = (int) (JSHHelper.width * 0.4);
        int layoutParamstop = (int) (JSHHelper.width * 0.06);
        layoutParams.setMargins(layoutParamsleft, layoutParamstop, 0, 0);
        imageButton_fabubang.setLayoutParams(layoutParams);

        // Same pattern with other fractions: kaimo and shipin use a left margin of half the width,
        // fabubang and tuijianbiao 0.4 of it.
        RelativeLayout.LayoutParams imageButton_kaimoParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width * 0.34), (int) (JSHHelper.width * 0.18));
        int kaimo_left = (int) (JSHHelper.width * 0.5);
        int kaimo_top = (int) (JSHHelper.width * 0.06);
        imageButton_kaimoParams.setMargins(kaimo_left, kaimo_top, 0, 0);
        imageButton_kaimo.setLayoutParams(imageButton_kaimoParams);

        RelativeLayout.LayoutParams imageButton_shipinParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width * 0.28), (int) (JSHHelper.width * 0.18));
        int shipin_left = (int) (JSHHelper.width * 0.5);
        int shipin_top = (int) (JSHHelper.width * 0.06);
        imageButton_shipinParams.setMargins(shipin_left, shipin_top, 0, 0);
        imageButton_shipin.setLayoutParams(imageButton_shipinParams);

        RelativeLayout.LayoutParams imageButton_tuijianbiaoParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width * 0.32), (int) (JSHHelper.width * 0.18));
        int tuijianbiao_left = (int) (JSHHelper.width * 0.4);
        int tuijianbiao_top = (int) (JSHHelper.width * 0.06);
        imageButton_tuijianbiaoParams.setMargins(tuijianbiao_left, tuijianbiao_top, 0, 0);
        imageButton_tuijianbiao.setLayoutParams(imageButton_tuijianbiaoParams);
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        // Back closes this screen; each button starts its own activity and leaves this one on the
        // stack.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.imageButton_fabubang:
                intent = new Intent(context, JingchuKaiMoFabuActivity.class);
                startActivity(intent);
                break;
            case R.id.imageButton_kaimo:
                intent = new Intent(context, JingChuKaiMoJijiActivity.class);
                // The target screen receives status as the string "2".
                intent.putExtra("status", "2");
                startActivity(intent);
                break;
            case R.id.imageButton_shipin:
                intent = new Intent(context, JingChuVideoListActivity.class);
                startActivity(intent);
                break;
            case R.id.imageButton_tuijianbiao:
                intent = new Intent(context, JingChuKaiMoTuiJianActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps isDragging in step with the pager and moves the indicator cover on each selection.
     */
    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int status) {
            // Only DRAGGING sets the flag; SETTLING clears it too, so rotation resumes as soon as
            // the finger lifts.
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
         * Moves the cover by slots of dot width plus margin. With width 20, rightMargin 10 and
         * position 5 after 4: endPos is 30 * (5 % 4) = 30 and startPos 30 * 0 = 0, so it slides
         * from 0 to 30 in 300 ms; moving back from 6 to 5 starts at 60 instead.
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
     * Builds a new fragment per position, picking from mBanner by position modulo its length;
     * getCount reports the array's four entries.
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
