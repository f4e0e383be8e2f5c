/*
 * Shows the home feed: a banner pager on top and a pull-to-refresh news list below. onCreate
 * starts push and opens one static LiteOrm database that later instances reuse. onCreateView
 * inflates the layout only once, wires up the list, the pager and a 3 second auto-scroll, then
 * starts a refresh. The pager and the list both show rows already stored in the database first,
 * then hand the same adapter and list to BannerAsyncTask or NewsAsyncTask to update. The indicator
 * is a cover image that an animator slides to the selected page's slot.
 */
package jsh.com.jshblog.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.igexin.sdk.PushManager;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.R;
import jsh.com.jshblog.activity.DynamicListInfoActivity;
import jsh.com.jshblog.adapter.BannerAdapter;
import jsh.com.jshblog.adapter.BannerAsyncTask;
import jsh.com.jshblog.adapter.NewsAdapter;
import jsh.com.jshblog.adapter.NewsAsyncTask;
import jsh.com.jshblog.config.Constants;
import jsh.com.jshblog.model.Banner;
import jsh.com.jshblog.model.News;

public class DynamicFragment extends Fragment {
    
    private ViewPager mPager;
    private ImageView mImageView; //指示器图片
    private ImageView mImgCover; //覆盖的图片
    /**
     * mLastPos holds the previously selected page so onPageSelected can tell the direction of a
     * move.
     */
    private int mLastPos;
    /**
     * Set while the user drags the pager, and auto-scroll skips its step while it is set.
     */
    private boolean isDragging;

    /**
     * Four drawable ids. Their count sets the indicator's slot period, the auto-scroll wrap point
     * and MyPagerAdapter's page count.
     */
    private int[] mBanner = new int[]{
            R.mipmap.img_home_banner1, R.mipmap.img_home_banner2,
            R.mipmap.img_home_banner3, R.mipmap.img_home_banner4
    };

   /**
	*@Description 动态列表
	*/
    private PullToRefreshListView mPullRefreshListView;

    private boolean isFoucusRight;

   /**
	*@Description  条目的对象
	*/
    private List<News> mListItems;

    /**
     *@Description  条目的适配器
     */
    private NewsAdapter mAdapter;
    
    /**
	 *@Description  listView 控件的对象
	 */
    private ListView actualListView;

    /**
     *全局布局对象
     */
    private View layout;

    //数据库操作对象
    public static LiteOrm liteOrm;
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The push SDK gets the application context, not the activity's, so the context it holds
        // does not depend on the fragment's activity.
        PushManager.getInstance().initialize(getContext().getApplicationContext());

        //初始化数据库
        if (liteOrm == null) {
            // Because liteOrm is static, only the first onCreate builds the database. The config
            // points at the file under external storage, takes its version from Constants and sets
            // no upgrade listener.
            DataBaseConfig config = new DataBaseConfig(getContext(), Constants.DB_NAME);
            config.debugged = false;
            config.dbVersion = Constants.dbVersion;
            config.onUpdateListener = null;
            liteOrm = LiteOrm.newSingleInstance(config);
        }
    }
    /*
     * 填充布局
     * @param inflater
     * 
     * @param container
     * 
     * @param savedInstanceState
     * 
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A layout kept from an earlier call is returned as it is, so views, listeners and the
        // auto-scroll runnable are set up only once per fragment instance.
        if(layout!=null){
            return layout;
        }
        // Order matters: initView finds the pull-to-refresh list that setRefreshing uses below,
        // and initPager sets mPager before autoScroll posts to it.
        layout = inflater.inflate(R.layout.fragment_dynamic, container, false);
        /** 初始化界面布局 */
        initView();
        /** 初始化Viewpager */
        initPager();
        /** 自动轮播 */
        autoScroll();
        /** 初始化刷新列表 */
        mPullRefreshListView.setRefreshing(true);
        return layout;
    }

    /*
     * 初始化界面布局
     */
    private void initView() {
        mImgCover = (ImageView) layout.findViewById(R.id.img_cover);
        mImageView = (ImageView) layout.findViewById(R.id.img_indicator01);
        /** pull refresh list view */
        initPTRListView();
        /** actual list view */
        initListView();
    }
 
    /*
     * 初始化Viewpager
     */
    private void initPager() {
        mPager = (ViewPager) layout.findViewById(R.id.pager_banner);
        FragmentManager fm = getChildFragmentManager();

        List<Banner> mListItems = new ArrayList<Banner>();
        String pid = "8";
        String lever = "1";
        // Loads up to four stored banners with pid 8 and lever 1, newest createtime first. The
        // same pid and lever go to BannerAsyncTask so it works on the same set.
        QueryBuilder qb = new QueryBuilder(Banner.class).appendOrderDescBy("createtime").where(" pid=" + pid).whereAnd(" lever=" + lever).limit("4");
        mListItems = liteOrm.query(qb);

        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);

        // The task receives the adapter already attached to the pager, so any change it makes
        // shows in place.
        new BannerAsyncTask(mAdapter,liteOrm,pid,lever).execute();
 
        // 设置mPager当前页为1000
        mPager.setCurrentItem(1000);
        // 设置页面切换监听
        mPager.addOnPageChangeListener(new MyPagerListener());
    }

    /*
     * 自动轮播
     */
    private void autoScroll() {
        mPager.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The step is skipped while the user drags, but the runnable always posts itself
                // again, so it keeps ticking every 3000 ms.
                if (isDragging == false) {
                    int currentItem = mPager.getCurrentItem();
                    // With four banners, item 3 wraps back to 0 and any other item moves up by
                    // one, so item 1 goes to 2.
                    if (currentItem == mBanner.length - 1)
                        currentItem = 0;
                    else
                        currentItem++;

                    mPager.setCurrentItem(currentItem);
                }

                mPager.postDelayed(this, 3000);
            }
        }, 3000);
    }

    class MyPagerListener implements ViewPager.OnPageChangeListener {
        // 页面切换后调用
        @Override
        public void onPageSelected(int pos) {
            int width = mImgCover.getWidth();
            // This cast holds only while mImageView sits in a LinearLayout. The slot width is the
            // cover's width plus the indicator's right margin.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageView
                    .getLayoutParams();
            int margin = params.rightMargin;
            // lastOffset is where the cover ends up. For example, with width 20, margin 10 and a
            // forward move to pos 6, it slides from 30 to 30*(6%4)=60 over 300 ms.
            int lastOffset = (width + margin) * (pos % mBanner.length);
            int offset;
            // A move to a higher position starts the cover one slot to the left of its target, and
            // any other move starts it one slot to the right.
            if (mLastPos < pos) {
                offset = (width + margin) * (pos % mBanner.length - 1);
            } else {
                offset = (width + margin) * (pos % mBanner.length + 1);
            }
            ObjectAnimator anim = ObjectAnimator.ofFloat(mImgCover,
                    "translationX", offset, lastOffset);
            anim.setDuration(300);
            anim.start();
            // Stored only after the animation starts, so the next call compares against this page.
            mLastPos = pos;
        }

        @Override
        public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
        }

        // 页面切换过程中调用
        @Override
        public void onPageScrollStateChanged(int state) {
            // Only DRAGGING sets the flag. IDLE and SETTLING both clear it, so auto-scroll resumes
            // once the finger lifts.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:// 空闲状态
                    isDragging = false;
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:// 拖动状态
                    isDragging = true;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:// 设置状态
                    isDragging = false;
                    break;
            }
        }
    }

    /**
     * Serves the mBanner drawables as BannerItemFragment pages. getCount equals the array length,
     * and the modulo in getItem keeps any pos within the array.
     */
    class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            BannerItemFragment f = new BannerItemFragment();
            f.setResId(mBanner[pos % mBanner.length]);
            return f;
        }

        @Override
        public int getCount() {
            return mBanner.length;
        }
 
    }

    /**
     * 功能描述：初始化ptrlistView
     */
    private void initPTRListView() {
        mPullRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull stamps the loading header with the current abbreviated date and time
                // before the load starts.
                String label = DateUtils.formatDateTime(getContext().getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The task gets the list's current mode, which tells a pull from the top from a
                // pull from the bottom under Mode.BOTH. It also gets the shared adapter and item
                // list so it can update them in place.
                new NewsAsyncTask(getContext(),mPullRefreshListView,mAdapter,mListItems,mPullRefreshListView.getCurrentMode(),liteOrm).execute();
            }
        });

        // Add an end-of-list listener
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last visible row only shows a short toast and does not load more.
                Toast.makeText(getContext(), "已经到底了", Toast.LENGTH_SHORT).show();
            }
        });

        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);

        // BOTH allows pulling from the top and from the bottom, and both go through the onRefresh
        // listener above.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }
    
    /**
	 *@Description 初始化listview
	 */
    private void initListView() {
        actualListView = mPullRefreshListView.getRefreshableView();
        //加载数据
        mListItems = new ArrayList<News>();
        // Shows the ten newest stored news rows right away. The adapter and, later, NewsAsyncTask
        // receive this same list instance.
        QueryBuilder qb = new QueryBuilder(News.class).appendOrderDescBy("createtime").limit("10");
        mListItems = liteOrm.query(qb);

        mAdapter = new NewsAdapter(getContext(),mListItems);
        actualListView.setAdapter(mAdapter);

        //条目点击
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               
                // The list view puts the pull-to-refresh header at position 0, so item n of
                // mListItems sits at position n+1. A tap at position 1 opens the first news.
                if(mListItems!=null && mListItems.size()>0){
                	// 列表头部占据位置 0
                	News news = mListItems.get(position-1);
                    if (news != null) {
                        Intent intent = new Intent(getActivity(), DynamicListInfoActivity.class);
                        Bundle bd = new Bundle();
                        // The whole News object goes as a Serializable extra under the key "news"
                        // for DynamicListInfoActivity to read.
                        bd.putSerializable("news", news);
                        intent.putExtras(bd);
                        startActivity(intent);
                    }
                }
            }
        });
    }
}
