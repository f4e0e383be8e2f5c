/*
 * Shows a pull-to-refresh list of Wenmingchuangjian items and opens one when it is tapped.
 * onCreateView inflates the layout once and keeps it. The first time any instance needs the shared
 * LiteOrm database, it opens it. It then wires the pull list, then the inner ListView, and starts
 * a refresh. Each refresh, from either end, hands the adapter, the backing list and the pull
 * direction to V2WenMingChuangJianAsyncTask. A tap sends advert rows to GuangGaoActivity with
 * their click URL, and other rows to WenMingChuangJianListInfoActivity with the whole item.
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
import jsh.com.jshblog.activity.WenMingChuangJianListInfoActivity;
import jsh.com.jshblog.activity.v2.asynctask.V2WenMingChuangJianAsyncTask;
import jsh.com.jshblog.adapter.WenMingChuangJianAdapter;
import jsh.com.jshblog.config.Constants;
import jsh.com.jshblog.model.Wenmingchuangjian;

public class WenmingchuangjianListFragment extends Fragment {

    private static String TAG = "WenmingchuangjianListFragment";
    private ListView actualListView;
    private WenMingChuangJianAdapter mAdapter;
    /**
     * The same list object goes to the adapter and to every refresh task, so items a task adds are
     * the ones the adapter shows.
     */
    private List<Wenmingchuangjian> mListItems;

    private PullToRefreshListView mPullRefreshListView;

    private View layout;

    /**
     * Static, so one LiteOrm handle is shared by all instances of this fragment and outlives any
     * single view; it is built only while it is still null.
     */
    public static LiteOrm liteOrm;

    @Override//当Frament创建View的时候调用
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept view is returned as is, so the database setup, the listeners and the first
        // automatic refresh happen once per fragment instance, not on each view re-creation.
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
        // initPTRListView must run first because initListView reads mPullRefreshListView. Both
        // must finish before the refresh below, since onRefresh passes mAdapter and mListItems,
        // which stay null until initListView runs.
        initPTRListView();
        initListView();
        // Puts the list into its refreshing state as soon as the view opens; in this
        // pull-to-refresh library that also calls the refresh listener, so the first load starts
        // here.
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
                // The fields are read when the pull happens, so the task gets the adapter and list
                // built in initListView. getCurrentMode tells the task whether the top or the
                // bottom was pulled. A new task is built per refresh because an AsyncTask can be
                // executed only once.
                new V2WenMingChuangJianAsyncTask(getContext(), mPullRefreshListView, mAdapter, mListItems, mPullRefreshListView.getCurrentMode(), liteOrm).execute();
            }
        });
        // Add an end-of-list listener
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
            }
        });
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        // BOTH allows pulling from either end, and the task gets whichever end was used.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void initListView() {
        actualListView = mPullRefreshListView.getRefreshableView();
        mListItems = new ArrayList<Wenmingchuangjian>();
        mAdapter = new WenMingChuangJianAdapter(getContext(), mListItems);
        actualListView.setAdapter(mAdapter);

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that arrive before anything has loaded are ignored.
                if (mListItems != null && mListItems.size() > 0) {
                    // ListView positions run one ahead of list indexes, so position 1 maps to
                    // mListItems.get(0).
                    Wenmingchuangjian model = mListItems.get(position - 1);
                    if (model != null) {
                        // An isguangao of 1 or more marks an advert: only its clickUrl is passed,
                        // under the extra key "clickUrl". A lower value opens the detail screen
                        // with the whole item serialized under "wenmingchuangjian".
                        if (model.getIsguangao() >= 1) {
                            Intent intent = new Intent(getActivity(), GuangGaoActivity.class);
                            String clickUrl = model.getClickUrl();
                            intent.putExtra("clickUrl", clickUrl);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), WenMingChuangJianListInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("wenmingchuangjian", model);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }
}
