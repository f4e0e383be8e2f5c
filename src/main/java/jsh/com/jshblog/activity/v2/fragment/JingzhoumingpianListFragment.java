/*
 * Shows a pull-to-refresh list of Mingpian rows for the category given in the "type_id" argument,
 * and opens a screen for the tapped row. onCreateView inflates the layout once, opens the
 * class-wide LiteOrm database if needed, wires both listeners and then starts the first refresh.
 * Each refresh gives the same item list, adapter, pull mode, database and type_id to a
 * V2MingpianAsyncTask, so the task works on the list the adapter shows. Ad rows open
 * GuangGaoActivity with their click URL, and other rows open one of two detail screens chosen by
 * type_id.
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
import jsh.com.jshblog.activity.JingZhouMingPianListInfoActivity;
import jsh.com.jshblog.activity.v2.JingZhouMeishiListInfoActivity;
import jsh.com.jshblog.activity.v2.asynctask.V2MingpianAsyncTask;
import jsh.com.jshblog.adapter.MingpianAdapter;
import jsh.com.jshblog.config.Constants;
import jsh.com.jshblog.model.Mingpian;

public class JingzhoumingpianListFragment extends Fragment {

	private static String TAG = "JingzhoumingpianListFragment";// 调试用
	private MingpianAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	/**
	 * Static, so one database handle serves every instance of this fragment class; it is built on
	 * the first onCreateView and reused afterwards.
	 */
	public static LiteOrm liteOrm = null;
	private List<Mingpian> mListItems;
	private View layout;
	/**
	 * Category passed to the async task and checked on tap; onCreateView overwrites the default
	 * "2" with the argument.
	 */
	private String type_id = "2";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// A view that is already built is returned as is, so a second onCreateView call does not
		// re-inflate, re-register listeners or start another load.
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

		// Bundle.getString returns null when the key is absent, and that null replaces the
		// default; the "5".equals check in the tap handler still works with null.
		type_id = getArguments().getString("type_id");

		// initPTRListView must run first because initListView reads mPullRefreshListView, and both
		// must finish before setRefreshing so the refresh listener sees a non-null adapter and
		// list.
		initPTRListView();
		initListView();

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
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// The last-updated label shows the current date and time in abbreviated
						// form before the load starts.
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
						new V2MingpianAsyncTask(getContext(),
								mPullRefreshListView, mAdapter, mListItems,
								mPullRefreshListView.getCurrentMode(),liteOrm,type_id).execute();
					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});

		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		// Both ends can be pulled, and getCurrentMode tells the task which end started the
		// refresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void initListView() {
		// ListView的使用要转换对象
		actualListView = mPullRefreshListView.getRefreshableView();
		mListItems = new ArrayList<>();
		mAdapter = new MingpianAdapter(getContext(), mListItems);
		actualListView.setAdapter(mAdapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Taps on an empty list are ignored; otherwise the header row shifts indexes by
				// one, so tapping the first data row gives position 1 and reads index 0.
				if (null != mListItems && mListItems.size() > 0) {
					// 因为头是容器，所以列表实际大小比显示的少一个
					Mingpian mingpian = mListItems.get(position - 1);
					if (null != mingpian) {
						// Only an isguangao value of exactly 1 counts as an ad here.
						if (1 == mingpian.getIsguangao()) {
							Intent intent = new Intent(getActivity(),
									GuangGaoActivity.class);
							//表明是广告
							String clickUrl = mingpian.getClickUrl();
							intent.putExtra("clickUrl", clickUrl);
							// 带参数的启动画面
							startActivity(intent);
						} else if("5".equals(type_id)){
								// Category "5" rows open JingZhouMeishiListInfoActivity, with the
								// row passed under the same "mingpian" key as the other detail
								// screen.
								Intent intent = new Intent(getActivity(),
										JingZhouMeishiListInfoActivity.class);
								Bundle b = new Bundle();
								// 然后将参数封装到Bundle对象
								b.putSerializable("mingpian", mingpian);
								// 再把Bundle存入intent,使用Intent传递数据 小于1M
								intent.putExtras(b);
								// 带参数的启动画面
								startActivity(intent);
						}else {
							Intent intent = new Intent(getActivity(),
									JingZhouMingPianListInfoActivity.class);
							Bundle b = new Bundle();
							// 然后将参数封装到Bundle对象
							b.putSerializable("mingpian", mingpian);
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
