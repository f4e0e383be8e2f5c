/*
 * Shows a pull-to-refresh list of Zhiyuanfuwu items and opens the one that is tapped. The view is
 * inflated once and reused. A static LiteOrm database is opened on first need. The pull list is
 * wired before the inner ListView, and then a refresh is started. Every pull, from the top or the
 * bottom, runs a new V2ZhiYuanFuWuAsyncTask with the adapter, the backing list and the pull
 * direction. Tapped advert rows open GuangGaoActivity with their click URL; other rows open
 * ZhiYuanFuWuListInfoActivity carrying the item itself.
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
import jsh.com.jshblog.activity.ZhiYuanFuWuListInfoActivity;
import jsh.com.jshblog.activity.v2.asynctask.V2ZhiYuanFuWuAsyncTask;
import jsh.com.jshblog.adapter.ZhiYuanFuWuAdapter;
import jsh.com.jshblog.config.Constants;
import jsh.com.jshblog.model.Zhiyuanfuwu;

public class ZhiyuanfuwuListFragment extends Fragment {

    private static String TAG = "ZhiyuanfuwuListFragment";
    private ListView actualListView;
    private ZhiYuanFuWuAdapter mAdapter;
    /**
     * One list instance is shared by the adapter and each refresh task, so whatever a task adds is
     * what the adapter displays.
     */
    private List<Zhiyuanfuwu> mListItems;

    private PullToRefreshListView mPullRefreshListView;

    private View layout;

    /**
     * Static, so all instances of this fragment share one LiteOrm handle; it is created only when
     * still null.
     */
    public static LiteOrm liteOrm;

    @Override//当Frament创建View的时候调用
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the kept view means setup, listeners and the opening refresh run only once per
        // fragment instance.
        if (layout != null) {
            return layout;
        }
        layout = inflater.inflate(
                R.layout.fragment_jingchukaimojiji, container, false);
        if (liteOrm == null) {
            DataBaseConfig dataBaseConfig = new DataBaseConfig(getContext(), Constants.DB_NAME);
            dataBaseConfig.debugged = false;
            dataBaseConfig.dbVersion = Constants.dbVersion;
            dataBaseConfig.onUpdateListener = null;
            liteOrm = LiteOrm.newSingleInstance(dataBaseConfig);
        }
        // Order matters: initListView needs mPullRefreshListView from initPTRListView, and the
        // refresh below needs mAdapter and mListItems, which initListView creates.
        initPTRListView();
        initListView();
        // Enters the refreshing state on open; the library then calls the refresh listener, which
        // triggers the first load.
        mPullRefreshListView.setRefreshing(true);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initPTRListView() {
        mPullRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(getContext().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // mAdapter and mListItems are read at pull time, so the task receives the ones
                // from initListView. The current mode tells it which end was pulled. Each pull
                // builds a fresh task because one AsyncTask can run only once.
                new V2ZhiYuanFuWuAsyncTask(getContext(), mPullRefreshListView, mAdapter, mListItems, mPullRefreshListView.getCurrentMode(), liteOrm).execute();
            }
        });
        // Add an end-of-list listener
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
            }
        });
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        // BOTH lets the user pull from the start or the end of the list.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void initListView() {
        actualListView = mPullRefreshListView.getRefreshableView();
        mListItems = new ArrayList<Zhiyuanfuwu>();
        mAdapter = new ZhiYuanFuWuAdapter(getContext(), mListItems);
        actualListView.setAdapter(mAdapter);

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while no item has loaded yet.
                if (mListItems != null && mListItems.size() > 0) {
                    // Positions are offset by one from list indexes: position 1 is
                    // mListItems.get(0).
                    Zhiyuanfuwu model = mListItems.get(position - 1);
                    if (model != null) {
                        // An isguangao value of 1 or more means an advert, which gets only its
                        // clickUrl under "clickUrl". Anything lower opens the detail screen with
                        // the item serialized under "zhiyuanfuwu".
                        if (model.getIsguangao() >= 1) {
                            Intent intent = new Intent(getActivity(), GuangGaoActivity.class);
                            String clickUrl = model.getClickUrl();
                            intent.putExtra("clickUrl", clickUrl);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), ZhiYuanFuWuListInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("zhiyuanfuwu", model);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

}
