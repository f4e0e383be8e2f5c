/*
 * Builds a profile-style screen. onCreate starts the push SDK and opens a LiteOrm database, and
 * onCreateView inflates the layout once and then reuses it. Three rows open separate activities
 * through one click handler. The banner code is made of several parts. initPager loads banners
 * from the database into a ViewPager and starts a BannerAsyncTask. autoScroll advances the page on
 * a timer. MyPagerListener slides a cover view under the indicators and records whether the user
 * is dragging, which autoScroll reads.
 */
package jsh.com.jshblog.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.igexin.sdk.PushManager;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.R;
import jsh.com.jshblog.activity.MyAboutMeActivity;
import jsh.com.jshblog.activity.MyJishuzhichiActivity;
import jsh.com.jshblog.activity.MyTuijianActivity;
import jsh.com.jshblog.adapter.BannerAdapter;
import jsh.com.jshblog.adapter.BannerAsyncTask;
import jsh.com.jshblog.config.Constants;
import jsh.com.jshblog.model.Banner;

public class MyFragment extends Fragment implements View.OnClickListener {
    private View layout;
    private ViewPager mPager;

    /**
     * Created in onCreate; initPager uses it for the banner query and also hands it to
     * BannerAsyncTask.
     */
    private LiteOrm   liteOrm;



    /**
     * Four drawable ids that MyPagerAdapter indexes with position modulo the array length.
     */
    private int[] mBanner = new int[]{
            R.mipmap.img_home_banner1,
            R.mipmap.img_home_banner2,
            R.mipmap.img_home_banner3,
            R.mipmap.img_home_banner4,
    };

    private ImageView mImgCover;
    private ImageView mImageView;
    /**
     * Page selected last; onPageSelected compares it with the new position to tell forward from
     * backward movement.
     */
    private int mLastPos;

    /**
     * Written by onPageScrollStateChanged and read by the autoScroll runnable, which skips
     * advancing while this is true.
     */
    private boolean isDragging;
    private boolean isFoucusRight;//获取焦点

    private RelativeLayout relat_jishuzhichi,relat_about_me,relat_tuijian;//技术支持，关于我们，推荐给好友

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context, so the SDK is not tied to this fragment's lifetime.
        PushManager.getInstance().initialize(this.getContext().getApplicationContext());

        // The field belongs to this fragment instance, so each new instance builds its own config
        // and calls newSingleInstance again.
        if (liteOrm == null) {
            DataBaseConfig config = new DataBaseConfig(getContext(), Constants.DB_NAME);
            config.debugged = false; // disable the log
            config.dbVersion = Constants.dbVersion; // set database version
            config.onUpdateListener = null; // set database update listener
            liteOrm = LiteOrm.newSingleInstance(config);
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View view=null;
        // After the first inflate the cached view is returned, so initView runs once and its click
        // listeners stay attached.
        if (layout != null) {
            return layout;
        } else {
            layout = inflater.inflate(R.layout.fragment_my, container, false);
            initView();
            view = layout;
        }
        return view;

    }
    private void initView() {

        // The indicator's rightMargin sets the spacing used in onPageSelected.
        mImageView = (ImageView) layout.findViewById(R.id.img_indicator01);

        relat_about_me=(RelativeLayout)layout.findViewById(R.id.relat_about_me);
        relat_jishuzhichi=(RelativeLayout)layout.findViewById(R.id.relat_jishuzhichi);
        relat_tuijian=(RelativeLayout)layout.findViewById(R.id.relat_tuijian);
        // All three rows share this fragment as listener; onClick tells them apart by view id.
        relat_jishuzhichi.setOnClickListener(this);
        relat_about_me.setOnClickListener(this);
        relat_tuijian.setOnClickListener(this);

    }

    private void initPager() {
        mPager = (ViewPager) layout.findViewById(R.id.pager_banner);
        final FragmentManager fm = getChildFragmentManager();


        List<Banner> mListItems = new ArrayList<>();

        //从数据库加载banner------start
        String pid="9";
        String lever="1";
        // Selects the newest rows first by createtime, where pid is 9 and lever is 1, up to 4
        // rows; the values are joined into the where text as strings.
        QueryBuilder<Banner> qb = new QueryBuilder<Banner>(Banner.class)
                .appendOrderDescBy("createtime")
                .where(" pid="+pid)
                .whereAnd(" lever="+lever)
                .limit("4");
        mListItems = liteOrm.query(qb);
        //从数据库加载banner---------end


        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        // The adapter starts with whatever the database holds, which may be an empty list; the
        // async task gets the same adapter, pid and lever.
        mPager.setAdapter(mAdapter);

        BannerAsyncTask bannerAsyncTask = new BannerAsyncTask(mAdapter,liteOrm,pid,lever);
        bannerAsyncTask.execute();

        // Pages are mapped with position % 4 in the listener, so a large start index still lands
        // on an indicator slot, for example 1000 maps to slot 0.
        mPager.setCurrentItem(1000);
        mPager.addOnPageChangeListener(new MyPagerListener());

    }
    private void autoScroll() {
        mPager.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isDragging){
                    int currentItem = mPager.getCurrentItem();
                    // Item 3 wraps to 0 and any other item moves up by one: 2 goes to 3, 3 goes to
                    // 0, and 1000 goes to 1001.
                    currentItem = currentItem == 3 ? 0: ++currentItem;
                    mPager.setCurrentItem(currentItem);
                }
                // Reposts unconditionally every 3000 ms, so each call to autoScroll starts its own
                // chain that keeps running.
                mPager.postDelayed(this, 3000);
            }
        }, 3000);
    }

    class MyPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            int width = mImgCover.getWidth();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
            int rightMargin = layoutParams.rightMargin;
            // With width 20 and margin 10, position 6 gives 6 % 4 = 2, so endPos is 60.
            int endPos = (width + rightMargin) * (position % 4);

            int startPos;

            // Moving forward from 5 to 6 starts one slot left, at 30; moving back from 7 to 6
            // starts one slot right, at 90.
            if (mLastPos < position) {
                startPos = (width + rightMargin) * ((position % 4) - 1);
            } else {
                startPos = (width + rightMargin) * ((position % 4) + 1);
            }

            ObjectAnimator.ofFloat(mImgCover, "translationX", startPos, endPos)
                    .setDuration(300)
                    .start();

            mLastPos = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isDragging = true;
                    break;
                // Both settling and idle clear the flag, so auto-advance resumes as soon as the
                // finger lifts.
                case ViewPager.SCROLL_STATE_SETTLING:
                    isDragging = false;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    isDragging = false;
                    break;
            }
        }
    }

    /**
     * The count is fixed at mBanner.length, which is 4, and getItem builds a new
     * BannerItemFragment for each request.
     */
    class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BannerItemFragment bannerItemFragment = new BannerItemFragment();
            bannerItemFragment.setResId(mBanner[position % mBanner.length]);
            return bannerItemFragment;
        }

        @Override
        public int getCount() {
            return mBanner.length;
        }
    }

    @Override
    public void onClick(View v) {
       // Each matching id starts its activity with an explicit intent; any other id is ignored.
       switch (v.getId())
        {

            case R.id.relat_about_me:
            {
                Intent intent = new Intent(getContext(),MyAboutMeActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.relat_jishuzhichi:
            {
                Intent intent = new Intent(getContext(),MyJishuzhichiActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.relat_tuijian:
            {
                Intent intent = new Intent(getContext(),MyTuijianActivity.class);
                startActivity(intent);
                break;
            }

            default:break;
        }
    }
}
