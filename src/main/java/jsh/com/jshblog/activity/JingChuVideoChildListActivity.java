/*
 * Lists the videos of one type in a pull-to-refresh grid under an auto-scrolling banner like the
 * nomination screen's. onCreate reads type_id from the launching intent, fills the grid from up to
 * ten locally stored videos of that type, sets up the banner for lever 4, starts the three-second
 * page timer and finally puts the grid into its refreshing state. Pulls at either end run
 * WenMingVideoChildAsyncTask with the shared list and adapter, and a tap on a cell opens
 * VideoActivity with a URL built from that video's v_url.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.R;
import jsh.com.jshblog.adapter.BannerAdapter;
import jsh.com.jshblog.adapter.BannerAsyncTask;
import jsh.com.jshblog.adapter.WenMingVideoChildAdapter;
import jsh.com.jshblog.adapter.WenMingVideoChildAsyncTask;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Banner;
import jsh.com.jshblog.model.Video;

public class JingChuVideoChildListActivity extends JSHBaseActivity implements View.OnClickListener{

	private static final String TAG = JingChuVideoChildListActivity.class.getSimpleName();

	private ImageView img_back;

	private ImageView img_home;

	private PullToRefreshGridView mPullRefreshGridView;
	private GridView actualGridView;
	private List<Video> mListItems;
	private WenMingVideoChildAdapter mAdapter;

	private ViewPager mPager;
	private ImageView mImgCover;
	private ImageView mImageView;
	private int mLastPos;
	private boolean isDragging;
	private Runnable autoScrollTask;

	private int[] mBanner = new int[]{R.mipmap.shuangxuanpingtai_bg1,
			R.mipmap.img_home_banner2,
			R.mipmap.img_home_banner3,
			R.mipmap.img_home_banner4
	};

	/**
	 * Replaced in onCreate by the intent extra before any query reads it.
	 */
	private String type_id = "1";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_child_list);
		// Must come before initView, since the grid query and the refresh task both use type_id.
		this.type_id = getIntent().getStringExtra("type_id");
		initView();
		initPager();
		autoScroll();
		// Called last so the refresh listener, adapter and list it relies on already exist.
		mPullRefreshGridView.setRefreshing();
	}

	private void initView() {
		this.img_back = (ImageView) this.findViewById(R.id.img_back);
		this.img_home = (ImageView) this.findViewById(R.id.img_home);
		this.img_home.setOnClickListener(this);
		img_back.setOnClickListener(this);
		initPTRListView();
		initGridView();
	}

	/**
	 * 初始化PullToRefreshGridView
	 */
	private void initPTRListView() {
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_list);
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Stamps the pull header with the current date and time as its last-updated label.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The task receives the same list and adapter the grid uses, plus the mode of the
				// pull in progress; with Mode.BOTH that is either the start or the end of the
				// grid.
				new WenMingVideoChildAsyncTask(context, mPullRefreshGridView, mAdapter, mListItems,
						mPullRefreshGridView.getCurrentMode(), liteOrm, JingChuVideoChildListActivity.this.type_id).execute();
			}
		});
		mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				Toast.makeText(getApplication(), "已经到底了", Toast.LENGTH_SHORT).show();
			}
		});
		// Lets the grid keep scrolling while a refresh runs; Mode.BOTH enables pulling from the
		// top and from the bottom.
		mPullRefreshGridView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
	}


	private void initGridView() {
		actualGridView = mPullRefreshGridView.getRefreshableView();
		/** 从DB中加载 **/
		mListItems = new ArrayList<Video>();
		// Newest first by createtime, at most ten rows, filtered by the type_id from the intent.
		QueryBuilder<Video> qb = new QueryBuilder<Video>(Video.class)
				.appendOrderDescBy("createtime")
				.where(" type_id = " + this.type_id)
				.limit("10");
		mListItems = liteOrm.query(qb);
		mAdapter = new WenMingVideoChildAdapter(context, mListItems);
		actualGridView.setAdapter(mAdapter);
		actualGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mListItems, the list the adapter was built over; the video's
				// v_url is appended to a fixed host.
				String url = "http://video-cdn.example//" + mListItems.get(position).getV_url();
				Intent intent = new Intent(JingChuVideoChildListActivity.this, VideoActivity.class);
				intent.putExtra("path", url);
				startActivity(intent);
			}
		});
	}

	private void initPager() {
		mPager = (ViewPager) findViewById(R.id.pager_banner);
		mImgCover = (ImageView) findViewById(R.id.img_cover);
		mImageView = (ImageView) findViewById(R.id.img_indicator01);
		FragmentManager fm = getSupportFragmentManager();
		List<Banner> mListItems = new ArrayList<Banner>();
		String pid = "1";
		String lever = "4";
		// Banner rows with pid 1 and lever 4, newest first, at most four.
		QueryBuilder<Banner> qb = new QueryBuilder<Banner>(Banner.class)
				.appendOrderDescBy("createtime")
				.where(" pid=" + pid)
				.whereAnd(" lever=" + lever)
				.limit("4");
		mListItems = liteOrm.query(qb);

		BannerAdapter mAdapter = new BannerAdapter(fm, mListItems);
		mPager.setAdapter(mAdapter);
		new BannerAsyncTask(mAdapter, liteOrm, pid, lever).execute();
		// 1000 % 4 is 0, so the indicator math in MyPagerListener treats the start page as slot 0.
		mPager.setCurrentItem(1000);
		mPager.addOnPageChangeListener(new MyPagerListener());

	}

	class MyPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Moves the cover to slot position % 4 in steps of cover width plus right margin, starting
		 * one step behind when moving to a higher position and one step ahead otherwise; with step
		 * 30, position 1003 ends at 90, coming from 60 or from 120.
		 */
		@Override
		public void onPageSelected(int position) {
			int width = mImgCover.getWidth();
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
			int rightMargin = layoutParams.rightMargin;
			int endPos = (width + rightMargin) * (position % 4);
			int startPos = 0;
			if (mLastPos < position) {
				startPos = (width + rightMargin) * ((position % 4) - 1);
			} else {
				startPos = (width + rightMargin) * ((position % 4) + 1);
			}
			ObjectAnimator.ofFloat(mImgCover, "translationX", startPos, endPos).setDuration(300).start();
			mLastPos = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Only dragging sets the flag the timer checks; idle and settling clear it.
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
			}
		}
	}


	/**
	 * Advances the banner every 3 seconds while the user is not dragging it.
	 */
	private void autoScroll() {
		mPager.postDelayed(autoScrollTask = new Runnable() {
			@Override
			public void run() {
				if (!isDragging) {
					int currentItem = mPager.getCurrentItem();
					if (currentItem == 3) {
						currentItem = 0;
					} else {
						currentItem++;
					}
					mPager.setCurrentItem(currentItem);
				}
				// Reposted each tick, drag or not, until onDestroy removes it.
				mPager.postDelayed(this, 3000);
			}
		}, 3000);
	}

	@Override
	protected void onDestroy() {
		// Stops the repeating banner runnable so it no longer runs against this destroyed screen.
		mPager.removeCallbacks(autoScrollTask);
		super.onDestroy();
	}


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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				this.finish();
				break;
			case R.id.img_home:
				this.goHome();
				this.finish();
				break;
		}
	}
}
