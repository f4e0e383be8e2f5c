/*
 * Builds the home screen: a four-dot banner pager that advances itself every three seconds, and a
 * grid of seven image tiles that each open their own activity. onCreate prepares push and the
 * LiteOrm database before onCreateView runs initView, then initPager, then autoScroll, once per
 * instance. initPager fills the pager from banners already stored, then starts an async task on
 * the same adapter. MyPagerListener shares isDragging with the auto-scroll runnable, which pauses
 * while the user drags. It also slides the cover image between the indicator dots as pages change.
 */
package jsh.com.jshblog.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.igexin.sdk.PushManager;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.JSHHelper;
import jsh.com.jshblog.R;
import jsh.com.jshblog.activity.GanDongJingZhouActivity;
import jsh.com.jshblog.activity.JingChuKaiMoActivity;
import jsh.com.jshblog.activity.JingDianSongDuActivity;
import jsh.com.jshblog.activity.JingZhouMingPianActivity;
import jsh.com.jshblog.activity.ShuangXuanPingTaiActivity;
import jsh.com.jshblog.activity.WenMingChuangJianActivity;
import jsh.com.jshblog.activity.ZhiYuanFuWuActivity;
import jsh.com.jshblog.adapter.BannerAdapter;
import jsh.com.jshblog.adapter.BannerAsyncTask;
import jsh.com.jshblog.config.Constants;
import jsh.com.jshblog.model.Banner;

/**
 * 首页 图片3秒轮播，可滑动
 */
public class IndexFragment extends Fragment implements View.OnClickListener {

    /**
     * Its right margin plus the cover's width gives the distance between two neighbouring dots.
     */
    private ImageView mImageView; // 指示器的控件

    /**
     * The image moved by translationX in onPageSelected; it starts at the first dot.
     */
    private ImageView mImgCover; // 指示器的小灰点

    /**
     * Only its length is read by autoScroll, while MyPagerAdapter also reads the resource ids; the
     * banners shown come from the database.
     */
    private int[] mBanner = {R.mipmap.img_home_banner1, R.mipmap.img_home_banner2, R.mipmap.img_home_banner3, R.mipmap.img_home_banner4};//轮播图图片

    private ViewPager mPager;
    /**
     * Written by MyPagerListener and read by the auto-scroll runnable; true only in the DRAGGING
     * state.
     */
    private boolean isDragging; // 是否正在拖拽
    /**
     * Pager position from the previous onPageSelected; starts at 0, below any real page, so the
     * first change counts as moving right.
     */
    private int mLastPos; // 上次指示器的位置
    /**
     * Kept after the first inflate so a later onCreateView returns the same view instead of
     * building it again.
     */
    private View layout;
    //区域点击
    private ImageView row_one_item_one;
    private ImageView row_one_item_two;
    private ImageView row_two_item_one;
    private ImageView row_two_item_two_one;
    private ImageView row_two_item_two_one_two;
    private ImageView row_three_item_one;
    private ImageView row_three_item_two;

    /**
     * Created in onCreate and used by initPager, so onCreate must run before onCreateView.
     */
    private LiteOrm liteOrm;
    private boolean isFoucusRight;//右侧焦点

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The push SDK gets the application context, which outlives this fragment.
        PushManager.getInstance().initialize(getContext().getApplicationContext());

        // Every instance starts with a null field, so each one opens the database through
        // newSingleInstance with the same name and version.
        if (liteOrm == null) {
            DataBaseConfig config = new DataBaseConfig(getContext(), Constants.DB_NAME);
            config.debugged = false;// 关闭调试信息
            config.dbVersion = Constants.dbVersion; // 设置数据库版本
            config.onUpdateListener = null;
            liteOrm = LiteOrm.newSingleInstance(config);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the cached view keeps initView, initPager and autoScroll from running twice,
        // which would add a second three-second scroll loop.
        if (layout != null) {
            return layout;
        }
        layout = inflater.inflate(R.layout.fragment_index, container, false);
        initView();
        initPager();

        autoScroll();
        return layout;
    }

    private void initView() {
        mImgCover = (ImageView) layout.findViewById(R.id.img_cover);
        mImageView = (ImageView) layout.findViewById(R.id.img_indicator01);
        Log.d("IndexFrament", "width:" + JSHHelper.width + "--height:" + JSHHelper.height);

        //区域点击
        row_one_item_one = (ImageView) layout.findViewById(R.id.row_one_item_one);
        row_one_item_two = (ImageView) layout.findViewById(R.id.row_one_item_two);
        row_two_item_one = (ImageView) layout.findViewById(R.id.row_two_item_one);
        row_two_item_two_one = (ImageView) layout.findViewById(R.id.row_two_item_two_one);
        row_two_item_two_one_two = (ImageView) layout.findViewById(R.id.row_two_item_two_one_two);
        row_three_item_one = (ImageView) layout.findViewById(R.id.row_three_item_one);
        row_three_item_two = (ImageView) layout.findViewById(R.id.row_three_item_two);

        // Widths are fractions of JSHHelper.width and heights are fractions of JSHHelper.height
        // minus 200, e.g. 1080x1920 gives this tile 432 by (int)(1720*0.28)=481.
        ViewGroup.LayoutParams row_one_item_oneParams = row_one_item_one.getLayoutParams();
        row_one_item_oneParams.width = (int) (JSHHelper.width * 0.4);
        row_one_item_oneParams.height = (int) ((JSHHelper.height - 200) * 0.28);
        row_one_item_one.setLayoutParams(row_one_item_oneParams);
        ViewGroup.LayoutParams row_one_item_twoParams = row_one_item_two.getLayoutParams();
        row_one_item_twoParams.width = (int) (JSHHelper.width * 0.6);
        row_one_item_twoParams.height = (int) ((JSHHelper.height - 200) * 0.28);
        row_one_item_two.setLayoutParams(row_one_item_twoParams);
        ViewGroup.LayoutParams row_two_item_oneParams = row_two_item_one.getLayoutParams();
        row_two_item_oneParams.width = (int) (JSHHelper.width * 0.6);
        row_two_item_oneParams.height = (int) ((JSHHelper.height - 200) * 0.35);
        row_two_item_one.setLayoutParams(row_two_item_oneParams);
        // The two right-hand tiles of row two share half of row two's height each, e.g.
        // 1720*0.35/2 = 301.
        ViewGroup.LayoutParams row_two_item_two_oneParams = row_two_item_two_one.getLayoutParams();
        row_two_item_two_oneParams.width = (int) (JSHHelper.width * 0.35);
        row_two_item_two_oneParams.height = (int) ((JSHHelper.height - 200) * 0.35 / 2);
        row_two_item_two_one.setLayoutParams(row_two_item_two_oneParams);
        ViewGroup.LayoutParams row_two_item_two_one_twoParams = row_two_item_two_one_two.getLayoutParams();
        row_two_item_two_one_twoParams.width = (int) (JSHHelper.width * 0.35);
        // The lower stacked tile is 10 pixels shorter than the upper one, e.g. 301-10=291.
        row_two_item_two_one_twoParams.height = (int) ((JSHHelper.height - 200) * 0.35 / 2 - 10);
        row_two_item_two_one_two.setLayoutParams(row_two_item_two_one_twoParams);
        ViewGroup.LayoutParams row_three_item_oneParams = row_three_item_one.getLayoutParams();
        row_three_item_oneParams.width = (int) (JSHHelper.width * 0.3);
        row_three_item_oneParams.height = (int) ((JSHHelper.height - 200) * 0.18);
        row_three_item_one.setLayoutParams(row_three_item_oneParams);
        ViewGroup.LayoutParams row_three_item_twoParams = row_three_item_two.getLayoutParams();
        row_three_item_twoParams.width = (int) (JSHHelper.width * 0.68);
        row_three_item_twoParams.height = (int) ((JSHHelper.height - 200) * 0.18);
        row_three_item_two.setLayoutParams(row_three_item_twoParams);

        // All seven tiles share this fragment as listener; onClick tells them apart by view id.
        row_one_item_one.setOnClickListener(this);
        row_one_item_two.setOnClickListener(this);
        row_two_item_one.setOnClickListener(this);
        row_two_item_two_one.setOnClickListener(this);
        row_two_item_two_one_two.setOnClickListener(this);
        row_three_item_one.setOnClickListener(this);
        row_three_item_two.setOnClickListener(this);

    }

    private void initPager() {
        mPager = (ViewPager) layout.findViewById(R.id.pager_banner);
        FragmentManager fm = getChildFragmentManager();
        List<Banner> mListItems = new ArrayList<Banner>();
        String pid = "0";
        String lever = "1";
        // Newest first, at most four banners whose pid is 0 and lever is 1, so the pager has
        // content before the async load finishes.
        QueryBuilder<Banner> qb = new QueryBuilder<Banner>(Banner.class).appendOrderDescBy("createtime").where(" pid=" + pid).whereAnd(" lever=" + lever).limit("4");
        mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);
        //异步加载轮播数据
        BannerAsyncTask bannerAsyncTask = new BannerAsyncTask(mAdapter, liteOrm, pid, lever);
        bannerAsyncTask.execute();
        // 1000 is a multiple of 4, so this start page matches the first dot, where the cover sits.
        mPager.setCurrentItem(1000);
        // Added after the initial setCurrentItem, so that jump raises no onPageSelected and the
        // cover stays on the first dot.
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    private void autoScroll() {
        // The first tick runs 3000 ms after onCreateView.
        mPager.postDelayed(new Runnable() {

            @Override
            public void run() {

                // While the finger holds the pager this tick changes nothing, but it still
                // schedules the next one below.
                if (!isDragging) {
                    int currentItem = mPager.getCurrentItem();
                    // The wrap happens only at position 3; any other position goes up by one, e.g.
                    // 1000 becomes 1001.
                    if (currentItem == mBanner.length - 1) { // 最后一个轮回到第一个
                        currentItem = 0;
                    } else {
                        currentItem++;
                    }
                    mPager.setCurrentItem(currentItem);
                }
                // The runnable queues itself again, so one call to autoScroll keeps ticking every
                // 3000 ms.
                mPager.postDelayed(this, 3000);
            }
        }, 3000);
    }

    @Override
    public void onClick(View v) {

        // Each tile id opens one activity; a view id not listed here does nothing.
        switch (v.getId()) {
            case R.id.row_one_item_one:
                Intent jingchukaimu = new Intent(getActivity(), JingChuKaiMoActivity.class);
                startActivity(jingchukaimu);
                break;
            case R.id.row_one_item_two:
                Intent wenmingchuangjian = new Intent(getActivity(), WenMingChuangJianActivity.class);
                startActivity(wenmingchuangjian);
                break;
            case R.id.row_two_item_one:
                Intent xuanjiangpingtai = new Intent(getActivity(), ShuangXuanPingTaiActivity.class);
                startActivity(xuanjiangpingtai);
                break;
            case R.id.row_two_item_two_one_two:
                Intent zhiyuanfuwu = new Intent(getActivity(), ZhiYuanFuWuActivity.class);
                startActivity(zhiyuanfuwu);
                break;
            case R.id.row_two_item_two_one:
                Intent jingdiansongdu = new Intent(getActivity(), JingDianSongDuActivity.class);
                startActivity(jingdiansongdu);
                break;
            case R.id.row_three_item_one:
                Intent gandongjingzhou = new Intent(getActivity(), GanDongJingZhouActivity.class);
                startActivity(gandongjingzhou);
                break;
            case R.id.row_three_item_two:
                Intent jingzhoumingpian = new Intent(getActivity(), JingZhouMingPianActivity.class);
                startActivity(jingzhoumingpian);
                break;
        }
    }

    /**
     * Turns page changes into dot animation and drag state; it keeps no state but mLastPos.
     */
    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // The cover's width and the indicator's right margin are read on each call, after
            // layout.
            int width = mImgCover.getWidth();
            int rightMargin = ((LinearLayout.LayoutParams) mImageView // 获取指示器的控件上相关参数
                    .getLayoutParams()).rightMargin;

            // With width 20 and margin 10, position 1002 gives 2*30 = 60.
            int targetPos = (width + rightMargin) * (position % 4); // 获取当前位置除以4取余, 取值[0, 3]

            int startPos;
            // The cover starts one dot back, in the direction the move came from: from 1001 to
            // 1002 it starts at 30, and from 1003 to 1002 at 90.
            if (mLastPos < position) { // 往右
                startPos = (width + rightMargin) * (position % 4 - 1);
            } else {
                startPos = (width + rightMargin) * (position % 4 + 1);
            }

            // The cover slides over 300 ms from startPos to targetPos.
            ObjectAnimator.ofFloat(mImgCover, "translationX", startPos,
                    targetPos).setDuration(300).start();

            mLastPos = position;
        }

        /**
         * Only DRAGGING pauses auto-scroll; SETTLING clears the flag, so auto-scroll can go on
         * while the pager settles after release.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) { // 判断是否正在拖拽ViewPager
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

    /**
     * Pages repeat mBanner by position modulo its length; getCount limits it to four pages.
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
