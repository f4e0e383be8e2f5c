/*
 * Lists News rows in a pull-to-refresh view, loads them with a NewsAsyncTask and opens either an
 * ad page or a news detail screen on tap. On its first call, onCreateView inflates the layout,
 * sets up the class-wide LiteOrm handle, registers the refresh listener, attaches the adapter and
 * then starts a refresh. The refresh listener passes the same list and adapter to each task, along
 * with the pull mode and database handle. The tap handler reads that same list, so the visible
 * rows and the handled rows stay in step.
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
import jsh.com.jshblog.activity.DynamicListInfoActivity;
import jsh.com.jshblog.activity.GuangGaoActivity;
import jsh.com.jshblog.adapter.NewsAdapter;
import jsh.com.jshblog.adapter.NewsAsyncTask;
import jsh.com.jshblog.config.Constants;
import jsh.com.jshblog.model.News;

public class NewsListFragment extends Fragment {

	private static String TAG = "NewsListFragment";// 调试用
	private NewsAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Static and created lazily, so later instances of this fragment reuse the first database
	 * handle.
	 */
	public static LiteOrm liteOrm = null;
	private List<News> mListItems;
	private View layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Later calls return the cached view and skip all setup, including the automatic refresh.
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

		// initListView depends on the view found in initPTRListView, and the refresh below depends
		// on both having run.
		initPTRListView();
		initListView();

		// Starts the first load as soon as the view is built.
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
					// The label is set before the task starts, and the task gets the mode of the
					// current pull from either end.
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
						new NewsAsyncTask(getContext(),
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
		// Pulling from the top or the bottom both call the same refresh listener.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void initListView() {
		// ListView的使用要转换对象
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// Only the adapter and the task get this list, so it is the single source for displayed
		// and clicked rows.
		mListItems = new ArrayList<>();
		mAdapter = new NewsAdapter(getContext(), mListItems);
		actualListView.setAdapter(mAdapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The header row takes position 0, so a tap on position 3 reads index 2; an empty
				// list ignores taps.
				if (null != mListItems && mListItems.size() > 0) {
					// 因为头是容器，所以列表实际大小比显示的少一个
					News newsData = mListItems.get(position - 1);
					if (null != newsData) {
						// Any isguangao value of 1 or more, such as 2, is treated as an ad and
						// opens GuangGaoActivity with the click URL.
						if (newsData.getIsguangao()>=1) {

							Intent intent = new Intent(getActivity(),
									GuangGaoActivity.class);
							String clickUrl= newsData.getClickUrl();
							intent.putExtra("clickUrl", clickUrl);
							// 带参数的启动画面
							startActivity(intent);
						}else {
							// A non-ad row is serialized under the "news" key for
							// DynamicListInfoActivity.
							Intent intent = new Intent(getActivity(),
									DynamicListInfoActivity.class);
							Bundle b = new Bundle();
							// 然后将参数封装到Bundle对象
							b.putSerializable("news", newsData);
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
