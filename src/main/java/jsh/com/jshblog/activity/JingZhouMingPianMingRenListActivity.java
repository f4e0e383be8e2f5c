/*
 * Presents a list screen with a banner carousel on top and a list fragment below. onCreate reads
 * type_id and jijing_id from the intent and wires the buttons. It then fills the ViewPager from
 * banners cached in the local database, hands the adapter to a background task, starts a repeating
 * three-second auto-scroll and places the first list fragment. Two buttons switch the list between
 * a "time" value of "0" and "1" by replacing the fragment with a new one carrying that value. A
 * page listener tracks dragging to pause the auto-scroll and slides a cover image along the
 * indicator row.
 */
package jsh.com.jshblog.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.JSHHelper;
import jsh.com.jshblog.R;
import jsh.com.jshblog.adapter.BannerAdapter;
import jsh.com.jshblog.adapter.BannerAsyncTask;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.fragment.JingChuKaiMoJijiListFragment;
import jsh.com.jshblog.model.Banner;

public class JingZhouMingPianMingRenListActivity extends JSHBaseActivity implements View.OnClickListener {
    private static final String TAG = "JingZhouMingPianMingRenListActivity";
    private Button button_2014, button_2015;
    private ImageView img_back;
    private ImageView img_home;
    private ViewPager mPager;
    private JingChuKaiMoJijiListFragment listFragment1, listFragment2;

    /**
     * Resource ids of four banner images, read only by MyPagerAdapter, which picks among them by
     * position modulo the array length.
     */
    private int[] mBanner = {R.mipmap.shuangxuanpingtai_bg1, R.mipmap.img_home_banner2, R.mipmap.img_home_banner3, R.mipmap.img_home_banner4};

    private ImageView mImageView;
    private ImageView mImgCover;
    /**
     * Position from the previous onPageSelected call; compared with the new position to decide
     * which side the cover slide starts from.
     */
    private int mLastPos;
    private boolean isDragging;
    private Runnable autoScrollTask;
    /**
     * type_id and jijing_id are overwritten in onCreate; time records which button's list is shown
     * and starts at "0" to match the list initFragment creates.
     */
    private String type_id = "1",jijing_id="4",time="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingzhoumingpian_mingren_list);
        Intent intent=getIntent();
        // getStringExtra returns null when an extra is absent, so in that case both fields hold
        // null rather than their defaults.
        type_id=intent.getStringExtra("type_id");
        jijing_id=intent.getStringExtra("jijing_id");
        // initPager must run before autoScroll, since the auto-scroll task is posted on mPager,
        // which initPager assigns.
        initView();
        initPager();
        autoScroll();
        initFragment();

    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);
        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);
        button_2014 = (Button) findViewById(R.id.button_2014);
        button_2015 = (Button) findViewById(R.id.button_2015);

        // Both buttons share one size: half the width from JSHHelper by 12% of it, e.g. 540 by 129
        // px for a width of 1080 (129.6 truncated). A red background marks the selected button,
        // starting with button_2014.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((int)(JSHHelper.width*0.5),(int)(JSHHelper.width*0.12));
        button_2014.setLayoutParams(params);
        button_2015.setLayoutParams(params);
        button_2014.setBackgroundResource(R.color.bg_red);
        button_2015.setBackgroundResource(R.color.text_munu_normal);

        button_2014.setOnClickListener(this);
        button_2015.setOnClickListener(this);
    }

    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);
        FragmentManager fm = getSupportFragmentManager();
        List<Banner> mList = new ArrayList<>();

        String pid = "7";
        String lever = "3";
        // Reads up to four cached banners with pid 7 and lever 3, newest createtime first, so the
        // pager shows whatever the local database already holds as soon as the adapter is set.
        QueryBuilder<Banner> qb = new QueryBuilder<Banner>(Banner.class).appendOrderDescBy("createtime").where(" pid=" + pid).whereAnd(" lever=" + lever).limit("4");
        List<Banner> mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);
        // The task is given the same adapter, ORM and pid/lever filter as the query above.
        new BannerAsyncTask(mAdapter, liteOrm, pid, lever).execute();
        mPager.setCurrentItem(1000);
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    private void autoScroll() {
        // The runnable is kept in autoScrollTask so onDestroy can remove it; without that it would
        // keep reposting itself after the activity is destroyed.
        mPager.postDelayed(autoScrollTask = new Runnable() {
            @Override
            public void run() {
                if (!isDragging) {
                    int currentItem = mPager.getCurrentItem();
                    // Each tick advances one page and wraps from index 3 back to 0, so it cycles
                    // 0, 1, 2, 3, 0; while the user drags, the page is left alone but the task
                    // still reschedules itself.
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
        mPager.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Builds the first list with time "0", the same arguments button_2014 later uses, so the
        // initial list matches the button that starts highlighted.
        JingChuKaiMoJijiListFragment listFragment = new JingChuKaiMoJijiListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_id", type_id);
        bundle.putString("jijing_id", jijing_id);
        bundle.putString("time", "0");
        listFragment.setArguments(bundle);
        transaction.replace(R.id.fragment_list, listFragment);
        transaction.commit();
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
            case R.id.button_2014:
                button_2014.setBackgroundResource(R.color.bg_red);
                button_2015.setBackgroundResource(R.color.text_munu_normal);
                // Colours are reset on every tap, but the fragment is only replaced when the
                // selected value changes, so tapping the already selected button does not reload
                // the list.
                if(!"0".equals(time)) {
                    time="0";
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    JingChuKaiMoJijiListFragment listFragment = new JingChuKaiMoJijiListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type_id", type_id);
                    bundle.putString("jijing_id", jijing_id);
                    bundle.putString("time", "0");
                    listFragment.setArguments(bundle);
                    transaction.replace(R.id.fragment_list, listFragment);
                    transaction.commit();
                }
                break;
            case R.id.button_2015:
                button_2014.setBackgroundResource(R.color.text_munu_normal);
                button_2015.setBackgroundResource(R.color.bg_red);
                if(!"1".equals(time)) {
                    time="1";
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    JingChuKaiMoJijiListFragment listFragment = new JingChuKaiMoJijiListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type_id", type_id);
                    bundle.putString("jijing_id", jijing_id);
                    bundle.putString("time", "1");
                    listFragment.setArguments(bundle);
                    transaction.replace(R.id.fragment_list, listFragment);
                    transaction.commit();
                }
                break;
            default:
                break;


        }
    }

    /**
     * Pager adapter serving BannerItemFragments over the mBanner images; the modulo keeps any
     * index in range, e.g. position 5 with four images shows mBanner[1], and getCount limits it to
     * four pages.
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
        public void onPageScrollStateChanged(int state) {
            // Only SCROLL_STATE_DRAGGING sets the flag; settling and idle both clear it, so
            // auto-scroll resumes as soon as the finger lifts.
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
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {

        }

        @Override
        public void onPageSelected(int position) {
            //  这里 用position 和 4相除，取余，知道当前应该处理第几项内容

            // 目的：通过平移动画更改小图标位置
            // 首先获得图片宽度
            final int imgCoverWidth = mImgCover.getWidth();

            // 获取布局参数
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageView
                    .getLayoutParams();

            // 移动距离 = rightMargin + imgCoverWidth
            final int offset = params.rightMargin;
            int startPos; // 起始点位置
            // Indicator slots are one cover width plus the right margin apart; with a 20 px cover
            // and a 10 px margin, position 6 ends at 30 * (6 % 4) = 60.
            int endPos = (imgCoverWidth + offset) * (position % 4); // 结束点的位置


            // 当结束的点位于起始点右侧
            if (mLastPos < position) {
                // Forward move, e.g. from 5 to 6 with the 30 px step: the slide starts at 30 * (2
                // - 1) = 30, one slot left of the target.
                startPos = (imgCoverWidth + offset) * (position % 4 - 1);
            } else {
                // Backward move, e.g. from 7 to 6: the slide starts at 30 * (2 + 1) = 90, one slot
                // right of the target.
                startPos = (imgCoverWidth + offset) * (position % 4 + 1);
            }

            // 动画
            ObjectAnimator animator = ObjectAnimator.ofFloat(mImgCover,
                    "translationX", startPos, endPos);
            animator.setDuration(300);
            animator.start();

            // 把最后一个位置，赋值给mLastPos
            mLastPos = position;
        }
    }
}
