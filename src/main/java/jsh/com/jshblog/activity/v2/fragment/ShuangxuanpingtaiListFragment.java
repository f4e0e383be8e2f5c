/*
 * Presents Shuangxuanpingtai rows in a pull-to-refresh list filled by a
 * V2ShuangXuanPingTaiAsyncTask, and routes each tap to an ad page or a detail screen. onCreateView
 * does its setup only once: it inflates the layout, creates the LiteOrm handle if the static field
 * is empty, registers the refresh listener, attaches the adapter to a new list and triggers a
 * refresh. Every refresh passes that same list and adapter to a new task, together with the
 * current pull mode and the database handle. Taps read the same list, with the index shifted for
 * the header row.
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
import jsh.com.jshblog.activity.ShuangXuanPingTaiListInfoActivity;
import jsh.com.jshblog.activity.v2.asynctask.V2ShuangXuanPingTaiAsyncTask;
import jsh.com.jshblog.adapter.ShuangXuanPingTaiAdapter;
import jsh.com.jshblog.config.Constants;
import jsh.com.jshblog.model.Shuangxuanpingtai;

public class ShuangxuanpingtaiListFragment extends Fragment {

	private static String TAG = "ShuangxuanpingtaiListFragment";// 调试用
	private ShuangXuanPingTaiAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	/**
	 * Class-wide database handle, built by the first instance that finds it null and then used by
	 * all instances.
	 */
	public static LiteOrm liteOrm = null;
	private List<Shuangxuanpingtai> mListItems;
	private View layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When the view already exists it is returned unchanged, so no second set of listeners and
		// no second initial load are created.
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

		// mPullRefreshListView is assigned in initPTRListView and used in initListView, and the
		// refresh below needs the adapter and list from initListView.
		initPTRListView();
		initListView();

		// Puts the list into the refreshing state so the first load runs without a pull.
		mPullRefreshListView.setRefreshing(true);

		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 初始化
	private void initPTRListView() {
		mPullRefreshListView = (PullToRefreshListView) layout
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					// Each refresh shows the current time as the last-updated label, then runs a
					// fresh task for the end that was pulled.
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getContext()
								.getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Do work to refresh the list here.
						new V2ShuangXuanPingTaiAsyncTask(getContext(),
								mPullRefreshListView, mAdapter, mListItems,
								mPullRefreshListView.getCurrentMode(), liteOrm)
								.execute();
					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});

		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		// Both ends of the list accept a pull to refresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void initListView() {
		// ListView的使用要转换对象
		actualListView = mPullRefreshListView.getRefreshableView();
		// The same list object is shared with the adapter and with every task run.
		mListItems = new ArrayList<>();
		// The adapter is built with the hosting activity as its context.
		mAdapter = new ShuangXuanPingTaiAdapter(getActivity(), mListItems);
		actualListView.setAdapter(mAdapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes are shifted by the header row, so tapping position 1 selects index 0;
				// nothing happens while the list is empty.
				if (null != mListItems && mListItems.size() > 0) {
					// 因为头是容器，所以列表实际大小比显示的少一个
					Shuangxuanpingtai shuangxuanpingtai = mListItems
							.get(position - 1);
					if (null != shuangxuanpingtai) {
						// A row with isguangao of 1 or more opens GuangGaoActivity with its click
						// URL.
						if (shuangxuanpingtai.getIsguangao() >= 1) {
							Intent intent = new Intent(getActivity(),
									GuangGaoActivity.class);
							// 表明是广告
							String clickUrl = shuangxuanpingtai.getClickUrl();
							intent.putExtra("clickUrl", clickUrl);
							// 带参数的启动画面
							startActivity(intent);
						} else {
							// Other rows go to ShuangXuanPingTaiListInfoActivity, serialized under
							// the "shuangxuanpingtai" key.
							Intent intent = new Intent(getActivity(),
									ShuangXuanPingTaiListInfoActivity.class);
							Bundle b = new Bundle();
							// 然后将参数封装到Bundle对象
							b.putSerializable("shuangxuanpingtai",
									shuangxuanpingtai);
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
