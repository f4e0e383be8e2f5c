/*
 * Fills a pull-to-refresh list with ModelJijing rows through a JingzhoumingrenAsyncTask and opens
 * a screen for the tapped row. The first onCreateView inflates the layout, creates the class-wide
 * LiteOrm handle if it is still null, sets up the refresh listener and the list adapter, and then
 * triggers a refresh. The item list and adapter built in initListView are handed to every task
 * run, so the task's results land in the list the adapter shows. Rows marked as ads open
 * GuangGaoActivity, and all others open JingZhouMingrenListInfoActivity.
 */
package jsh.com.jshblog.activity.v2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.R;
import jsh.com.jshblog.activity.GuangGaoActivity;
import jsh.com.jshblog.activity.JingZhouMingrenListInfoActivity;
import jsh.com.jshblog.activity.v2.adapter.JingzhoumingrenAdapter;
import jsh.com.jshblog.activity.v2.asynctask.JingzhoumingrenAsyncTask;
import jsh.com.jshblog.config.Constants;
import jsh.com.jshblog.model.ModelJijing;

public class JingzhoumingrenListFragment extends Fragment {

	private static String TAG = "JingzhoumingrenListFragment";// 调试用
	private JingzhoumingrenAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	/**
	 * Shared by all instances of this class and set up only once, on the first onCreateView that
	 * finds it null.
	 */
	public static LiteOrm liteOrm = null;
	private List<ModelJijing> mListItems;
	private View layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing the cached view keeps a recreated view from registering listeners again or
		// firing a second initial load.
		if (layout != null) {
			return layout;
		}
		layout = inflater.inflate(R.layout.fragment_jingchukaimojiji,
				container, false);
		// 如果 LiteOrm==null就新建对象
		if (liteOrm == null) {
			DataBaseConfig config = new DataBaseConfig(getContext(),
					Constants.DB_NAME);
			config.debugged = false; // turn off the log
			config.dbVersion = Constants.dbVersion; // set database version
			config.onUpdateListener = null; // set database update listener
			liteOrm = LiteOrm.newSingleInstance(config);
		}

		// Order matters: the list view must be looked up before the adapter is attached to it, and
		// the refresh triggered below needs mAdapter and mListItems to exist.
		initPTRListView();
		initListView();

		// Setting the refreshing state here runs the first load without a pull gesture.
		mPullRefreshListView.setRefreshing(true);

		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 初始化下拉刷新列表
	private void initPTRListView() {
		mPullRefreshListView = (PullToRefreshListView) layout
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					// Each pull stamps the current time on the loading header, then starts a new
					// task with the current pull mode and the shared database handle.
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getContext().getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						// Do work to refresh the list here.
						new JingzhoumingrenAsyncTask(getContext(),
								mPullRefreshListView, mAdapter, mListItems,
								mPullRefreshListView.getCurrentMode(),liteOrm).execute();
					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});

		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		// With both ends enabled, a refresh can start from the top or the bottom of the list.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void initListView() {
		// ListView的使用要转换对象
		actualListView = mPullRefreshListView.getRefreshableView();
		// The task fills this list in place, so it is created once and never replaced.
		mListItems = new ArrayList<>();
		mAdapter = new JingzhoumingrenAdapter(getContext(), mListItems);
		actualListView.setAdapter(mAdapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Position counts the header row, so the first data row arrives as position 1 and
				// maps to index 0; taps on an empty list do nothing.
				if (null != mListItems && mListItems.size() > 0) {
					// 因为头是容器，所以列表实际大小比显示的少一个
					ModelJijing jingzhouMingren = mListItems.get(position - 1);
					// An isguangao value of exactly 1 marks an ad row, which opens
					// GuangGaoActivity with only its click URL.
					if (1 == jingzhouMingren.getIsguangao()) {
						Intent intent = new Intent(getActivity(),
								GuangGaoActivity.class);
						// 表明是广告
						String clickUrl = jingzhouMingren.getClickUrl();
						intent.putExtra("clickUrl", clickUrl);
						// 带参数的启动画面
						startActivity(intent);
					} else {

						// A null row opens nothing.
						if(null != jingzhouMingren){

							Intent intent = new Intent(getActivity(),
									JingZhouMingrenListInfoActivity.class);
							// The detail screen receives the row only through the "modelJijing"
							// key, so any change to the key must be matched where the extras are
							// read.
							Bundle b = new Bundle();
							// 然后将参数封装到Bundle对象
							b.putSerializable("modelJijing", jingzhouMingren);
							// 再把Bundle存入intent,使用Intent传递数据 小于1M
							intent.putExtras(b);
							// 带参数的启动画面
							startActivity(intent);
						}

					}
				}
			}
		});

	}
}
