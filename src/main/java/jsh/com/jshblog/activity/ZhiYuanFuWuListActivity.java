/*
 * Lists volunteer-service records of one category, with an auto-rotating banner pager above a
 * pull-to-refresh list. The category comes from the "type_id" extra and sets both the title and
 * the local query, which loads the ten newest records by createtime. Banners are read from the
 * local database first and then refreshed by BannerAsyncTask. A pull gesture hands the adapter,
 * the shared list and the pull direction to ZhiYuanFuWuAsyncTask. Tapping a row opens
 * ZhiYuanFuWuListInfoActivity with that record. The auto-scroll runnable and the page listener
 * share isDragging, so automatic paging pauses while the user drags.
 */
package jsh.com.jshblog.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.R;
import jsh.com.jshblog.adapter.BannerAdapter;
import jsh.com.jshblog.adapter.BannerAsyncTask;
import jsh.com.jshblog.adapter.ZhiYuanFuWuAdapter;
import jsh.com.jshblog.adapter.ZhiYuanFuWuAsyncTask;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Banner;
import jsh.com.jshblog.model.Zhiyuanfuwu;

public class ZhiYuanFuWuListActivity extends JSHBaseActivity implements View.OnClickListener{
	private static final String TAG = "ZhiYuanFuWuListActivity";
	private ImageView img_back,img_home;
	private TextView text_title;
	private ImageView mImageView;//下面的图标
	private ImageView mImgCover;//用于滚动的背景色
	/**
	 * Pager position last passed to onPageSelected; it is compared with the new position to pick
	 * the side the indicator cover slides in from.
	 */
	private int mLastPos;//记录上一次点的位置
	private ViewPager mPager;
	/**
	 * Four drawable ids used only by MyPagerAdapter; the live pager is fed by BannerAdapter
	 * instead.
	 */
	private int[] mBanner = new int[]{R.mipmap.shuangxuanpingtai_bg1, R.mipmap.img_home_banner2, R.mipmap.img_home_banner3,R.mipmap.img_home_banner4};
	private PullToRefreshListView mPullRefreshListView;
	private ZhiYuanFuWuAdapter mAdapter;
    private ListView actualListView;
    private List<Zhiyuanfuwu> mListItems;
    /**
     * Set only while the pager is being dragged by hand; the auto-scroll task skips its step while
     * it is true.
     */
    private boolean isDragging;//上一次的状态 是否是拖拽
    /**
     * Kept so onDestroy can remove the same runnable that keeps reposting itself.
     */
    private Runnable autoScrollTask;
    private String type_id = "1";//志愿服务类别编号
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_zhiyuanfuwu_list);
    	// Overwrites the default "1"; if the extra is absent the field becomes null and no title
    	// text is set.
    	this.type_id = getIntent().getStringExtra("type_id");
    	// initView must run first because it creates mPullRefreshListView, which the setRefreshing
    	// call at the end uses.
    	initView();
    	initPager();
    	// Needs mPager, so it has to follow initPager.
    	autoScroll();
    	mPullRefreshListView.setRefreshing(true);
    }
    
    @Override
	protected void onRestart() {
		super.onRestart();
        // Reloads from the local database when the user returns, for example after the detail
        // screen. Both the field and the adapter get the new list, so the row-click handler, which
        // reads the field, stays aligned with what is shown.
        QueryBuilder<Zhiyuanfuwu> qb = new QueryBuilder<Zhiyuanfuwu>(Zhiyuanfuwu.class)
        .appendOrderDescBy("createtime")
        .where(" type_id = ?", this.type_id)
        .limit("10");
        mListItems = liteOrm.query(qb); 
        mAdapter.setItems(mListItems);
	}

	private void initView(){
		img_back = (ImageView) findViewById(R.id.img_back);
		img_home = (ImageView) findViewById(R.id.img_home);
		img_home.setOnClickListener(this);
		img_back.setOnClickListener(this);
		text_title =  (TextView) findViewById(R.id.text_title);
		if("1".equals(this.type_id)){
			text_title.setText("志愿组织");
		}else if("2".equals(this.type_id)){
			text_title.setText("志愿行动");
		}else if("3".equals(this.type_id)){
			text_title.setText("志愿招募");
		}
		// Order matters: initListView takes the inner ListView from the pull-to-refresh widget
		// that initPTRListView looks up.
		initPTRListView();
		initListView();
	}
	
	private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager_banner);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImageView = (ImageView) findViewById(R.id.img_indicator01);
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> list = new ArrayList<Fragment>();
        String pid = "5";
        String lever = "3";
        // Up to four banners, newest first, matched on fixed pid 5 and lever 3. The same two
        // values go to BannerAsyncTask so its refresh targets the same set.
        QueryBuilder<Banner> qb = new QueryBuilder<Banner>(Banner.class)
        .appendOrderDescBy("createtime")
        .where(" pid="+pid)
        .whereAnd(" lever="+lever)
        .limit("4");
        List<Banner> mListItems = liteOrm.query(qb);
        BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
        mPager.setAdapter(mAdapter);
        /**
         * 异步加载轮播图
         */
        BannerAsyncTask task = new BannerAsyncTask(mAdapter, liteOrm, pid, lever);
        task.execute();
        // The start position modulo 4 is 0, so the indicator arithmetic in onPageSelected treats
        // it as the first slot.
        mPager.setCurrentItem(1000);//初始的位置
        mPager.addOnPageChangeListener(new MyPagerListener());
    }
	
	private void autoScroll(){
		// The first step fires after 3000 ms. Each run reposts itself for another 3000 ms, so the
		// loop goes on until onDestroy removes it.
		mPager.postDelayed(autoScrollTask = new Runnable() {

			@Override
			public void run() {
				if(!isDragging){//如果用户没有拖拽图片的话
					int index = mPager.getCurrentItem();
					// Steps forward one page and goes back to page 0 from page 3. For example 2
					// becomes 3 and 3 becomes 0.
					if(index == 3){
						index = 0;
					}else{
						index ++;
					}
					mPager.setCurrentItem(index);
				}
				mPager.postDelayed(this, 3000);
			}
		}, 3000);
	}

	@Override
	protected void onDestroy() {
		// Removing the callback before teardown stops the self-reposting runnable from running
		// against a destroyed activity.
		mPager.removeCallbacks(autoScrollTask);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;
		case R.id.img_home:
			// The home button runs goHome and then closes this screen so it does not stay on the
			// back stack.
			this.goHome(); 
			this.finish();
			break;
		default:
			break;
		}
	}

	private void initPTRListView(){
	    mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Time of this pull, shown as the last-updated label in the refresh
                        // header.
                        String label = DateUtils.formatDateTime(
                        		getApplicationContext(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // The current mode tells the task whether the pull came from the top or
                        // the bottom, since the mode is set to BOTH below. The task also receives
                        // the same mListItems list object the adapter holds.
                        ZhiYuanFuWuAsyncTask task = 
                        	new ZhiYuanFuWuAsyncTask(context,
                        				mPullRefreshListView, 
                        				mAdapter, 
                        				mListItems, 
                        				mPullRefreshListView
                                .getCurrentMode(),liteOrm,
                                type_id);
                        task.execute();
                    }
                });
        // Add an end-of-list listener
        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                        Toast.makeText(ZhiYuanFuWuListActivity.this.getApplication(), "已经到底了",
                                Toast.LENGTH_SHORT).show();
                    }
                });
        // Lets the list keep scrolling while a refresh is running instead of being locked.
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void initListView(){
		  actualListView = mPullRefreshListView.getRefreshableView();
	        // This empty list is replaced by the query result a few lines down.
	        mListItems = new ArrayList<Zhiyuanfuwu>();
	        QueryBuilder<Zhiyuanfuwu> qb = new QueryBuilder<Zhiyuanfuwu>(Zhiyuanfuwu.class)
	        .appendOrderDescBy("createtime")
	        .where(" type_id = ?", this.type_id)
	        .limit("10");
	        mListItems = liteOrm.query(qb); 
			mAdapter = new ZhiYuanFuWuAdapter(context, mListItems);
	        this.actualListView.setAdapter(mAdapter);
	        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (mListItems == null)
	                        return;
	                    if (mListItems.size() > 0) {
	                    	// position - 1 maps the list row to mListItems; row 1 maps to index 0,
	                    	// because the refreshable list's positions run one ahead of the data.
	                    	Zhiyuanfuwu zhiyuanfuwu = mListItems.get(position - 1);
	                        if (zhiyuanfuwu != null) {
	                            Intent intent = new Intent(ZhiYuanFuWuListActivity.this, ZhiYuanFuWuListInfoActivity.class);
	                            Bundle bundle = new Bundle();
	                            bundle.putSerializable("zhiyuanfuwu", zhiyuanfuwu);
	                            intent.putExtras(bundle);
	                            startActivity(intent);
	                        }
	                    }
					}
	        });
	}
	/**
	 * Slides the mImgCover highlight between the four indicator slots and tracks whether the user
	 * is dragging.
	 */
	class MyPagerListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			int coverWidth = mImgCover.getWidth();
    		LinearLayout.LayoutParams  lp = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
    		int spacing = lp.rightMargin;//间隔的宽度
    		// Each slot is one cover width plus the right margin. With cover 40 px and margin 10
    		// px, position 1002 gives 1002 % 4 = 2, so endPos = 50 * 2 = 100.
    		int endPos = (spacing + coverWidth) * (position % 4);//居中的位置
    		int startPos ;
    		// The animation starts one slot behind the target on the side it came from. In the
    		// example, moving right starts at 50 * 1 = 50, and moving left would start at 50 * 3 =
    		// 150.
    		if(mLastPos < position){//向右滑动
    			startPos = (spacing + coverWidth) * (position % 4 - 1);
    		}else{
    			startPos = (spacing + coverWidth) * (position % 4 + 1);
    		}
    		
    		ObjectAnimator.ofFloat(mImgCover, "translationX", startPos, endPos).setDuration(300).start();
    		mLastPos = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch(state){
            case ViewPager.SCROLL_STATE_DRAGGING://拖动
            	isDragging = true;
                break;
            // Settling means the pager is finishing a move on its own, so the hand drag is over
            // and auto-scroll may resume.
            case ViewPager.SCROLL_STATE_SETTLING://自动滑向目标位置
            	isDragging = false;
                break;
            case ViewPager.SCROLL_STATE_IDLE://静止
            	isDragging = false;
                break;
            default:
                break;
            }
		}
	}
	
	/**
	 * Position n shows image n % 4, and since the count equals the array length each page gets one
	 * image.
	 */
	class MyPagerAdapter extends FragmentStatePagerAdapter{
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
	    	BannerItemFragment bf = new BannerItemFragment();
	    	bf.setResId(mBanner[position % mBanner.length]);
			return bf;
		}

		@Override
		public int getCount() {
			return mBanner.length;
		}
		
	}
}
