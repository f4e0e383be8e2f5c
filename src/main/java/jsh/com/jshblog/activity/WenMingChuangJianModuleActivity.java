/*
 * Shows a screen with a banner carousel and seven category icons, each of which opens a list
 * screen filtered by a category code. onCreate reads the "status" extra, binds views and sets the
 * title, fills the pager from locally stored Banner rows, then starts a three-second auto-advance
 * loop posted on the pager. The loop and the page-change listener share the isDragging flag, so a
 * user drag pauses advancing, and the listener also slides a cover image across the indicator row.
 * onStart sizes the icons from JSHHelper.width, and onDestroy cancels the loop.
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
import android.widget.TextView;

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

public class WenMingChuangJianModuleActivity  extends JSHBaseActivity implements View.OnClickListener {

    private ImageView img_back;
    private ImageView img_home;
    private TextView text_title;
    /**
     * Value of the "status" extra; it picks the title in initView and is passed unchanged to every
     * list screen opened from onClick.
     */
    private String status;

    private ViewPager mPager;
    private ImageView mImageView;
    private ImageView mImgCover;

    /**
     * Page position from the previous onPageSelected call, compared with the new position to tell
     * whether the cover slides in from the left or the right; starts at 0.
     */
    private int mLastPos;
    /**
     * Set by the pager listener during a user drag and read by the auto-scroll runnable; both run
     * on the main thread through the pager's message queue, so no locking is used.
     */
    private boolean isDragging;
    /**
     * Kept so onDestroy can pass this same Runnable instance to removeCallbacks.
     */
    private Runnable autoScrollTask;
    private ImageView imageView_family;
    private ImageView imageView_xiangzhen;
    private ImageView imageView_shequ;
    private ImageView imageView_qiye;
    private ImageView imageView_xiangcun;
    private ImageView imageView_jiguan;
    private ImageView imageView_xuexiao;

    /**
     * Four drawable resources read only by MyPagerAdapter, which cycles through them by position
     * modulo the array length.
     */
    private int[] mBanner =  {
            R.mipmap.shuangxuanpingtai_bg1, R.mipmap.img_home_banner2, R.mipmap.img_home_banner3, R.mipmap.img_home_banner4
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wenmingchuangjianmodule);
        // May be null when the extra is absent; the "1".equals and "2".equals checks and putExtra
        // accept that.
        status = this.getIntent().getStringExtra("status");
        // initPager must run before autoScroll, because the runnable is posted on mPager and reads
        // its current item.
        initView();
        initPager();
        autoScroll();
    }

    /**
     * 绑定控件
     */
    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);
        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);
        text_title = (TextView) findViewById(R.id.text_title);
        // Only "1" and "2" set a title; any other value, including null, leaves whatever text the
        // layout defines.
        if ("1".equals(status)){
            text_title.setText("风采展示");
        }else if ("2".equals(status)){
            text_title.setText("创建动态");
        }

        imageView_family = (ImageView) findViewById(R.id.imageView_family);
        imageView_xiangzhen = (ImageView) findViewById(R.id.imageView_xiangzhen);
        imageView_shequ = (ImageView) findViewById(R.id.imageView_shequ);
        imageView_qiye = (ImageView) findViewById(R.id.imageView_qiye);
        imageView_xiangcun = (ImageView) findViewById(R.id.imageView_xiangcun);
        imageView_jiguan = (ImageView) findViewById(R.id.imageView_jiguan);
        imageView_xuexiao = (ImageView) findViewById(R.id.imageView_xuexiao);

        imageView_family.setOnClickListener(this);
        imageView_xiangzhen.setOnClickListener(this);
        imageView_shequ.setOnClickListener(this);
        imageView_qiye.setOnClickListener(this);
        imageView_xiangcun.setOnClickListener(this);
        imageView_jiguan.setOnClickListener(this);
        imageView_xuexiao.setOnClickListener(this);


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every icon is a square 20% of JSHHelper.width on each side, with a 5% top margin and a
        // 12.5% margin on some sides; for a width of 1080 that is 216 px square, 54 px top and 135
        // px side margins. Each new LayoutParams replaces the icon's previous params, so these
        // values are reapplied every time the activity starts.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width*0.2), (int) (JSHHelper.width*0.2));
        int layoutParamsright = (int) (JSHHelper.width*0.125);
        int layoutParamstop = (int) (JSHHelper.width*0.05);
        layoutParams.setMargins(0,layoutParamstop,layoutParamsright,0);

        imageView_family.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams imageView_xiangzhenParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width*0.2), (int) (JSHHelper.width*0.2));
        int xiangzhen_left = (int) (JSHHelper.width*0.125);
        int xiangzhen_stop = (int) (JSHHelper.width*0.05);
        imageView_xiangzhenParams.setMargins(xiangzhen_left,xiangzhen_stop,0,0);
        imageView_xiangzhen.setLayoutParams(imageView_xiangzhenParams);
        RelativeLayout.LayoutParams imageView_shequParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width*0.2), (int) (JSHHelper.width*0.2));
        int shequ_stop = (int) (JSHHelper.width*0.05);
        imageView_shequParams.setMargins(0,shequ_stop,0,0);
        imageView_shequ.setLayoutParams(imageView_shequParams);

        RelativeLayout.LayoutParams imageView_qiyeParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width*0.2), (int) (JSHHelper.width*0.2));
        int qiye_stop = (int) (JSHHelper.width*0.05);
        int qiye_left = (int) (JSHHelper.width*0.125);
        int qiye_right = (int) (JSHHelper.width*0.125);
        imageView_qiyeParams.setMargins(qiye_left,qiye_stop,qiye_right,0);
        imageView_qiye.setLayoutParams(imageView_qiyeParams);

        RelativeLayout.LayoutParams imageView_xiangcunParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width*0.2), (int) (JSHHelper.width*0.2));
        int xiangcun_stop = (int) (JSHHelper.width*0.05);
        imageView_xiangcunParams.setMargins(0,xiangcun_stop,0,0);
        imageView_xiangcun.setLayoutParams(imageView_xiangcunParams);

        RelativeLayout.LayoutParams imageView_jiguanParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width*0.2), (int) (JSHHelper.width*0.2));
        int jiguan_stop = (int) (JSHHelper.width*0.05);
        int jiguan_right = (int) (JSHHelper.width*0.125);
        imageView_jiguanParams.setMargins(0,jiguan_stop,jiguan_right,0);
        imageView_jiguan.setLayoutParams(imageView_jiguanParams);

        RelativeLayout.LayoutParams imageView_xuexiaoParams = new RelativeLayout.LayoutParams((int) (JSHHelper.width*0.2), (int) (JSHHelper.width*0.2));
        int xuexiao_stop = (int) (JSHHelper.width*0.05);
        int xuexiao_left = (int) (JSHHelper.width*0.125);
        imageView_xuexiaoParams.setMargins(xuexiao_left,xuexiao_stop,0,0);
        imageView_xuexiao.setLayoutParams(imageView_xuexiaoParams);
    }

    /**
     * 初始化Pager
     */
    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);

        FragmentManager fm = getSupportFragmentManager();
        List<Banner> mListItems = new ArrayList<Banner>();
        String pid = "2";
        String lever = "3";
        // Reads from the local database up to four Banner rows with pid 2 and lever 3, newest
        // createtime first; pid and lever are joined into the where text as raw strings.
        QueryBuilder<Banner> qb = new QueryBuilder<Banner>(Banner.class)
                .appendOrderDescBy("createtime")
                .where(" pid=" + pid)
                .whereAnd(" lever=" + lever)
                .limit("4");
        mListItems = liteOrm.query(qb);
        // The adapter starts with whatever rows are already stored, so the pager has content as
        // soon as it is set; the async task is handed the same adapter, database handle, pid and
        // lever.
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);
        new BannerAsyncTask(mAdapter,liteOrm,pid,lever).execute();
        // Called before the listener is added, so this jump to position 1000 does not reach
        // onPageSelected and mLastPos stays 0.
        mPager.setCurrentItem(1000);
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    /**
     * 自动滚动
     */
    private void autoScroll() {
        // Each run advances one page unless the user is dragging, then reposts itself, so the loop
        // keeps ticking every 3000 ms even while a drag pauses it.
        mPager.postDelayed(autoScrollTask = new Runnable() {

            @Override
            public void run() {
                if (!isDragging) {
                    int currentItem = mPager.getCurrentItem();
                    // Only position 3 wraps to 0; any other position, for example 1000, simply
                    // moves to the next one (1001).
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
        // Removing the callback first stops the self-reposting runnable from touching the pager
        // after the activity is destroyed.
        mPager.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_home:
                // finish follows goHome so this screen is closed as well.
                goHome();
                finish();
                break;
            // Each category icon opens the same list screen, passing status and a fixed type_id:
            // family 1, shequ 2, xiangzhen 3, xiangcun 4, xuexiao 5, jiguan 6, qiye 7.
            case R.id.imageView_family:
                Intent familyIntent = new Intent(context,WenMingChuangJianListActivity.class);
                familyIntent.putExtra("status",status);
                familyIntent.putExtra("type_id","1");
                startActivity(familyIntent);

                break;
            case R.id.imageView_xiangzhen:
                Intent xiangzhenIntent = new Intent(context,WenMingChuangJianListActivity.class);
                xiangzhenIntent.putExtra("status",status);
                xiangzhenIntent.putExtra("type_id","3");
                startActivity(xiangzhenIntent);

                break;
            case R.id.imageView_shequ:
                Intent shequIntent = new Intent(context,WenMingChuangJianListActivity.class);
                shequIntent.putExtra("status",status);
                shequIntent.putExtra("type_id","2");
                startActivity(shequIntent);

                break;
            case R.id.imageView_qiye:
                Intent qiyeIntent = new Intent(context,WenMingChuangJianListActivity.class);
                qiyeIntent.putExtra("status",status);
                qiyeIntent.putExtra("type_id","7");
                startActivity(qiyeIntent);

                break;
            case R.id.imageView_xiangcun:
                Intent xiangcunIntent = new Intent(context,WenMingChuangJianListActivity.class);
                xiangcunIntent.putExtra("status",status);
                xiangcunIntent.putExtra("type_id","4");
                startActivity(xiangcunIntent);

                break;
            case R.id.imageView_jiguan:
                Intent jiguanIntent = new Intent(context,WenMingChuangJianListActivity.class);
                jiguanIntent.putExtra("status",status);
                jiguanIntent.putExtra("type_id","6");
                startActivity(jiguanIntent);

                break;
            case R.id.imageView_xuexiao:
                Intent xuexiaoIntent = new Intent(context,WenMingChuangJianListActivity.class);
                xuexiaoIntent.putExtra("status",status);
                xuexiaoIntent.putExtra("type_id","5");
                startActivity(xuexiaoIntent);
                break;
        }
    }

    /**
     * Tracks drag state for the auto-scroll loop and animates the cover image over the indicators
     * when a page is selected.
     */
    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                // Only an active user drag pauses auto-scroll; settling and idle both clear the
                // flag so the next tick can advance.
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

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // One indicator step is the cover's width plus the indicator's right margin; the cast
            // requires img_indicator01 to sit inside a LinearLayout.
            int width = mImgCover.getWidth();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
            int rightMargin = layoutParams.rightMargin;
            // The target slot is position modulo 4, and the start is one step before it when
            // moving forward or one step after it when moving back. Example: cover 20 px and
            // margin 10 px give a 30 px step, so going from 1000 to 1001 gives slot 1, endPos 30
            // and startPos 0, and the cover slides right over 300 ms. Going forward from 1003 to
            // 1004 gives slot 0 with startPos -30.
            int endPos = (width + rightMargin) * (position % 4);
            int startPos;
            if (mLastPos < position) {
                startPos = (width + rightMargin) * (position % 4 - 1);
            } else {
                startPos = (width + rightMargin) * (position % 4 + 1);
            }
            ObjectAnimator.ofFloat(mImgCover, "translationX",
                    startPos, endPos).setDuration(300).start();
            mLastPos = position;
        }

    }


    /**
     * Builds one BannerItemFragment per position from the mBanner resources; its count is the
     * array length, four.
     */
    class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BannerItemFragment fragment = new BannerItemFragment();
            // The modulo keeps any position inside the four-element array.
            fragment.setResId(mBanner[position % mBanner.length]);
            return fragment;
        }

        @Override
        public int getCount() {
            return mBanner.length;
        }

    }
}
