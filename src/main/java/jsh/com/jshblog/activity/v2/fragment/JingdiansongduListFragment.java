/*
 * Shows a pull-to-refresh list of Jingdiansongdu records that starts empty and is filled by a
 * V2JingDianSongDuAsyncTask on each pull, from either the top or the bottom. onCreateView builds
 * the view only once, opens a LiteOrm database shared by all instances, wires the listeners,
 * attaches an adapter over an empty list, and then puts the list into the refreshing state. The
 * adapter and each task share one list object, so items a task adds appear once it notifies the
 * adapter. Tapping a row opens an ad screen or a detail screen.
 */
package jsh.com.jshblog.activity.v2.fragment;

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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.R;
import jsh.com.jshblog.activity.GuangGaoActivity;
import jsh.com.jshblog.activity.JingDianSongDuListInfoActivity;
import jsh.com.jshblog.activity.v2.asynctask.V2JingDianSongDuAsyncTask;
import jsh.com.jshblog.adapter.JingDianSongDuAdapter;
import jsh.com.jshblog.config.Constants;
import jsh.com.jshblog.model.Jingdiansongdu;

public class JingdiansongduListFragment extends Fragment {
    private static String TAG = "JingdiansongduListFragment";
    private View layout;

    /**
     * Static, so the first instance to reach onCreateView opens the database and later instances
     * reuse it.
     */
    public static LiteOrm liteOrm;
    private PullToRefreshListView mPullRefreshListView;
    private JingDianSongDuAdapter mAdapter;
    private ListView actualListView;
    /**
     * Shared by the adapter, the click handler and each refresh task; the task changes it in place
     * rather than replacing it.
     */
    private List<Jingdiansongdu> mListItems;

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the saved view means the listeners, the adapter and the initial refresh are set
        // up only once per fragment instance.
        if (layout != null) {
            return layout;
        }
        layout = inflater.inflate(R.layout.fragment_jingchukaimojiji, container, false);

        if (liteOrm == null) {
            DataBaseConfig config = new DataBaseConfig(getContext(), Constants.DB_NAME);
            config.debugged = false;
            config.dbVersion = Constants.dbVersion; // set database version
            config.onUpdateListener = null;
            liteOrm = LiteOrm.newSingleInstance(config);

        }
        initPTRListView();
        //需要先设定PTRlistView属性再初使化该项等
        initListView();
        // Entered only here, once per built view, after the listener and adapter exist.
        mPullRefreshListView.setRefreshing(true);
        return layout;
    }

    /**
     * 初使化PTRListView
     */
    private void initPTRListView() {
        mPullRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
        // 设置刷新刷新添加监听
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                                                      @Override
                                                      public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                                                          // The pull header shows when this refresh started,
                                                          // formatted with both date and time.
                                                          String label = DateUtils.formatDateTime(
                                                                  getContext().getApplicationContext(),
                                                                  System.currentTimeMillis(),
                                                                  DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                                          refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                                                          // Each refresh gets a new task with the current
                                                          // mode, the live list and the adapter, so the task
                                                          // can choose push or pull and update the view
                                                          // itself.
                                                          V2JingDianSongDuAsyncTask task = new V2JingDianSongDuAsyncTask(
                                                                  getContext(),
                                                                  mPullRefreshListView,
                                                                  mAdapter,
                                                                  mListItems,
                                                                  mPullRefreshListView.getCurrentMode(),
                                                                  liteOrm);
                                                          task.execute();
                                                      }
                                                  }
        );

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        // BOTH makes pulls at the top and at the bottom both call the refresh listener.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * 先调用 initPTRListView() 所以的数据
     */
    private void initListView() {
        actualListView = mPullRefreshListView.getRefreshableView();
        // Starts empty; rows come only from tasks, not from the database.
        mListItems = new ArrayList<>();
        this.mAdapter = new JingDianSongDuAdapter(getContext(), mListItems);
        actualListView.setAdapter(mAdapter);
        //监听Item的点击事件
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListItems != null && mListItems.size() > 0) {
                    // Position minus one gives the list index: tapping position 1 opens item 0.
                    Jingdiansongdu jingdiansongdu = mListItems.get(position - 1);
                        // An isguangao of 1 or more opens the ad screen with the item's clickUrl,
                        // passed on as is without checking it.
                        if (jingdiansongdu.getIsguangao() >= 1) {
                            Intent intent = new Intent(getActivity(), GuangGaoActivity.class);
                            String clickUrl = jingdiansongdu.getClickUrl();
                            intent.putExtra("clickUrl", clickUrl);
                            startActivity(intent);
                        } else {
                            // Other rows open the detail screen, with the record passed as a
                            // Serializable extra under "jingdiansongdu".
                            Intent intent = new Intent(getActivity(), JingDianSongDuListInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("jingdiansongdu", jingdiansongdu);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
            }
        });

    }

}
