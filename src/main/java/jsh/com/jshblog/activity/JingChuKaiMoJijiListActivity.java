/*
 * Shows a list screen with a banner carousel at the top, two year buttons, and a list fragment
 * below them. The intent extras type_id and jijing_id go into the fragment's arguments together
 * with a year flag in time ("0" or "1"). A year button swaps in a new fragment only when the flag
 * actually changes. The banner pager is filled first from the local LiteOrm database and then
 * handed to BannerAsyncTask. A self-reposting runnable advances the pager every 3 seconds unless
 * the user is dragging, and onDestroy removes it. MyPagerListener slides a cover image along the
 * indicator row to follow the selected page.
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

public class JingChuKaiMoJijiListActivity extends JSHBaseActivity implements View.OnClickListener {

    private static final String TAG = "JingChuKaiMoJijiListActivity";

    //显示返回上一页面的图片
    private ImageView img_back;
    //显示返回首页的图片
    private ImageView img_home;


    private Button button_2014;
    private Button button_2015;
    private JingChuKaiMoJijiListFragment listFragment1;
    private JingChuKaiMoJijiListFragment listFragment2;

    //typeid
    private String type_id = "1";
    //基金id
    private String jijing_id = "2";
    /***
     * 0:2014 ,1 :2015
     */
    private String time = "0";


    /**
     * Banner pager; its adapter is the BannerAdapter built in initPager, not MyPagerAdapter.
     */
    private ViewPager mPager;
    //滚动图片标题
    private ImageView mImgCover;
    /**
     * First indicator image; only its right margin is read, to space the cover's slots in
     * onPageSelected.
     */
    private ImageView mImageView;

    /**
     * Four drawable ids; the length 4 is the modulus for indicator slots, the wrap point in
     * autoScroll and MyPagerAdapter's page count.
     */
    private int[] mBanner = new int[]{R.mipmap.shuangxuanpingtai_bg1,
            R.mipmap.img_home_banner2,
            R.mipmap.img_home_banner3,
            R.mipmap.img_home_banner4};


    //是否拖动中
    private boolean isDragging;
    /**
     * Kept in a field so onDestroy can remove exactly this runnable from the pager's queue.
     */
    private Runnable autoScrollTask;
    /**
     * Position from the previous onPageSelected call, starting at 0; comparing against it picks
     * the slide direction of the cover.
     */
    private int mLastPos;//上一次索引值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingchukaimo_jiji_list);
        Intent intent = getIntent();
        // A missing extra makes getStringExtra return null, which replaces the default and is
        // passed on unchanged into the fragment arguments.
        type_id = intent.getStringExtra("type_id");
        jijing_id = intent.getStringExtra("jijing_id");
        // Order matters: views must be bound before onStart styles the buttons, and mPager must
        // exist before autoScroll posts to it.
        initView();
        initPager();
        autoScroll();
        initFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both buttons get the same size, half the screen width by 12% of it; e.g. width 1080
        // gives 540 x 129, since the cast truncates 129.6.
        LinearLayout.LayoutParams params_button = new LinearLayout.LayoutParams((int) (JSHHelper.width * 0.50), (int) (JSHHelper.width * 0.12));
        button_2014.setLayoutParams(params_button);
        button_2015.setLayoutParams(params_button);
        //标记当前年份的按钮
        button_2014.setBackgroundResource("0".equals(time) ? R.color.bg_red : R.color.text_munu_normal);
        // Re-applied on every onStart from the current time flag, so coming back to the screen
        // keeps the selected year highlighted.
        button_2015.setBackgroundResource("0".equals(time) ? R.color.text_munu_normal : R.color.bg_red);
    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);

        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);

        button_2014 = (Button) findViewById(R.id.button_2014);
        button_2015 = (Button) findViewById(R.id.button_2015);
        button_2014.setOnClickListener(this);
        button_2015.setOnClickListener(this);

    }

    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);

        mImageView = (ImageView) findViewById(R.id.img_indicator01);
        FragmentManager fm = getSupportFragmentManager();
        List<Banner> mListItems = new ArrayList<Banner>();
        String pid = "1";
        String lever = "4";
        // Newest four Banner rows with pid 1 and lever 4, ordered by createtime descending; the
        // values are concatenated into the where clauses.
        QueryBuilder<Banner> qb = new QueryBuilder<Banner>(Banner.class)
                .appendOrderDescBy("createtime")
                .where(" pid=" + pid)
                .whereAnd(" lever=" + lever)
                .limit("4");
        mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);
        // The adapter first shows the cached rows, then the task gets the same adapter, database
        // and pid/lever filter.
        new BannerAsyncTask(mAdapter, liteOrm, pid, lever).execute();
        // Starts at position 1000; onPageSelected maps positions with position % 4, so 1000 is
        // slot 0.
        mPager.setCurrentItem(1000);
        // Registered after the jump to 1000, so that initial selection does not trigger the cover
        // animation.
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    /**
     * 自动滚动
     **/
    private void autoScroll() {
        // First run after 3000 ms; each run reposts itself, even while dragging, so the loop lasts
        // until onDestroy removes it.
        mPager.postDelayed(autoScrollTask = new Runnable() {
            @Override
            public void run() {
                if (!isDragging) {
                    int currentItem = mPager.getCurrentItem();
                    // Goes back to 0 only when the current item equals 3; otherwise it adds one,
                    // e.g. 1000 becomes 1001.
                    if (currentItem == mBanner.length - 1) {
                        currentItem = 0;
                    } else {
                        currentItem = currentItem + 1;
                    }
                    mPager.setCurrentItem(currentItem);
                }
                mPager.postDelayed(this, 3000);
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the runnable cannot fire on a destroyed activity.
        mPager.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    private void initFragment() {
        //获得Fragment管理器
        FragmentManager fm = getSupportFragmentManager();
        //开启事务
        FragmentTransaction transaction = fm.beginTransaction();
        //创建Fragment对象
        JingChuKaiMoJijiListFragment listFragment = new JingChuKaiMoJijiListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_id", type_id);
        bundle.putString("jijing_id", jijing_id);
        // The first fragment always gets year "0", matching the default of the time field.
        bundle.putString("time", "0");
        listFragment.setArguments(bundle);

        //添加Fragment对象到事务中
        transaction.replace(R.id.fragment_list, listFragment);

        //提交事务
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_home:
                // goHome comes from the base activity; finish then drops this screen from the back
                // stack.
                goHome();
                finish();
                break;

            case R.id.button_2014:
                // Colors update on every tap, but the fragment is replaced only when the year
                // changes, so repeated taps on the same button do not reload the list.
                button_2014.setBackgroundResource(R.color.bg_red);
                button_2015.setBackgroundResource(R.color.text_munu_normal);
                if (!"0".equals(time)) {
                    time = "0";
                    //获得Fragment管理器
                    FragmentManager fm = getSupportFragmentManager();
                    //开启事务
                    FragmentTransaction transaction = fm.beginTransaction();
                    //创建Fragment对象
                    JingChuKaiMoJijiListFragment listFragment = new JingChuKaiMoJijiListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type_id", type_id);
                    bundle.putString("jijing_id", jijing_id);
                    bundle.putString("time", "0");
                    listFragment.setArguments(bundle);
                    //添加Fragment对象到事务中
                    transaction.replace(R.id.fragment_list, listFragment);
                    //提交事务
                    transaction.commit();
                }
                break;
            case R.id.button_2015:
                // Same as the 2014 case, with the highlight reversed and year flag "1".
                button_2014.setBackgroundResource(R.color.text_munu_normal);
                button_2015.setBackgroundResource(R.color.bg_red);
                if (!"1".equals(time)) {
                    time = "1";
                    //获得Fragment管理器
                    FragmentManager fm = getSupportFragmentManager();
                    //开启事务
                    FragmentTransaction transaction = fm.beginTransaction();
                    //创建Fragment对象
                    JingChuKaiMoJijiListFragment listFragment = new JingChuKaiMoJijiListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type_id", type_id);
                    bundle.putString("jijing_id", jijing_id);
                    bundle.putString("time", "1");
                    listFragment.setArguments(bundle);
                    //添加Fragment对象到事务中
                    transaction.replace(R.id.fragment_list, listFragment);
                    //提交事务
                    transaction.commit();
                }
                break;

        }
    }


    /**
     * Builds a BannerItemFragment per page from mBanner; the modulo keeps the index inside the
     * four drawables.
     */
    class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BannerItemFragment f = new BannerItemFragment();
            f.setResId(mBanner[position % mBanner.length]);
            return f;
        }

        @Override
        public int getCount() {
            return mBanner.length;
        }
    }

    class MyPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Cover target is (cover width + indicator margin) × slot; e.g. width 20, margin 10,
            // position 1001 gives slot 1 and toX 30.
            int mWidth = mImgCover.getWidth();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
            int margin = params.rightMargin;
            int toX = (mWidth + margin) * (position % mBanner.length);

            int fromX;
            // Moving forward starts one slot to the left (1000 to 1001 animates from 0 to 30);
            // moving back starts one slot to the right.
            if (mLastPos < position) {
                fromX = (mWidth + margin) * ((position % mBanner.length) - 1);
            } else {
                fromX = (mWidth + margin) * ((position % mBanner.length) + 1);
            }
            ObjectAnimator animator = ObjectAnimator.ofFloat(mImgCover,
                    "translationX", fromX, toX).setDuration(300);
            animator.start();
            // Saved after the animation starts so the next selection can compare against it.
            mLastPos = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE://空闲
                    // Only DRAGGING pauses auto-scroll; settling counts as not dragging, so the
                    // next tick can advance.
                    isDragging = false;
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:// 拖拽
                    isDragging = true;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:// 定位
                    isDragging = false;
                    break;
                default:
                    break;
            }
        }

    }
}
