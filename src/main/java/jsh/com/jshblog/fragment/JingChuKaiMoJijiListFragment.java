/*
 * Shows a pull-to-refresh list of ModelJijing rows chosen by type_id, jijing_id and time, taken
 * from the fragment arguments. onCreateView opens the shared database and reads the arguments.
 * initPTRListView wires the refresh listener, which runs JingChuKaiMoJijiAsyncTask with the
 * current pull mode. initListView then fills the list from stored rows. Finally the list is put
 * into the refreshing state, so the async load runs when the fragment opens. A tapped row is
 * passed as a Serializable to a detail activity.
 */
package jsh.com.jshblog.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.R;
import jsh.com.jshblog.activity.JingChuKaiMoJijinListInfoActivity;
import jsh.com.jshblog.adapter.JingChuKaiMoJijiAdapter;
import jsh.com.jshblog.adapter.JingChuKaiMoJijiAsyncTask;
import jsh.com.jshblog.config.Constants;
import jsh.com.jshblog.model.ModelJijing;

public class JingChuKaiMoJijiListFragment extends Fragment {
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Tag used by the two time logs.
     */
    private static String TAG = "JingChuKaiMoJijiListFragment";
    private JingChuKaiMoJijiAdapter mAdapter;
    /**
     * The same list object backs the adapter and is passed to the async task; the click handler
     * reads it too.
     */
    private List<ModelJijing> mListItems;

    private View layout;

    //    设置数据库为整个项目
    public static LiteOrm liteOrm;
    private ListView actualListView;

    /**
     * The defaults are always overwritten from getArguments, which must hold all three keys.
     */
    private String type_id = "1";
    private String jijing_id = "2";
    private String time = "0";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_jingchukaimojiji, container, false);
        if (liteOrm == null) {
            DataBaseConfig config = new DataBaseConfig(getContext(), Constants.DB_NAME);
            config.debugged = false;// 关闭调试信息
            config.dbVersion = Constants.dbVersion; // 设置数据库版本
            config.onUpdateListener = null;
            liteOrm = LiteOrm.newSingleInstance(config);
        }
        // getArguments must not be null here, or the fragment fails while being created.
        type_id = getArguments().getString("type_id");
        jijing_id = getArguments().getString("jijing_id");
        time = getArguments().getString("time");
        Log.d(TAG, "--------------------->time:" + time);
        // initPTRListView must run first, because initListView takes the inner ListView from
        // mPullRefreshListView.
        initPTRListView();
        initListView();
        // The async task in the refresh listener gets mAdapter and mListItems, so this must come
        // after initListView has created them.
        mPullRefreshListView.setRefreshing(true);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initPTRListView() {
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the time of this refresh, with date and time
                // abbreviated.
                String label = DateUtils.formatDateTime(
                        getContext().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                Log.d(TAG, "---------------------" + "JingChuKaiMoJijiAsyncTask>time:" + time);
                // The current mode tells the task whether the pull came from the top or the
                // bottom, since BOTH is enabled below.
                new JingChuKaiMoJijiAsyncTask(getContext(), mPullRefreshListView, mAdapter, mListItems, mPullRefreshListView.getCurrentMode(), liteOrm, type_id, jijing_id, time).execute();
            }
        });
        // Add an end-of-list listener
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // A short toast when the last row becomes visible; no further rows are loaded
                // here.
                Toast.makeText(getContext().getApplicationContext(), "已经到底了", Toast.LENGTH_SHORT).show();
            }
        });
        // The list can still scroll while a refresh is running.
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        //设置模式 上拉或者下拉
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

    }

    private void initListView() {
        actualListView = mPullRefreshListView.getRefreshableView();
        mListItems = new ArrayList<ModelJijing>();
        // Newest first, at most ten rows whose type_id, jijing_id and m_time match the arguments.
        QueryBuilder<ModelJijing> qb = new QueryBuilder<ModelJijing>(ModelJijing.class).appendOrderDescBy("createtime").where(" type_id = " + type_id).whereAnd(" jijing_id = " + jijing_id).whereAnd(" m_time = " + time).limit("10");
        mListItems = liteOrm.query(qb);
        mAdapter = new JingChuKaiMoJijiAdapter(getContext(), mListItems);
        actualListView.setAdapter(mAdapter);
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click on an empty or null list is ignored.
                if (mListItems != null && mListItems.size() > 0) {
                    // 列表带有下拉头部，位置需减一
                    ModelJijing modelJijing = mListItems.get(position - 1);
                    if (modelJijing != null) {
                        Intent intent = new Intent(getActivity(), JingChuKaiMoJijinListInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("modelJijing", modelJijing);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }

            }
        });
    }


}
