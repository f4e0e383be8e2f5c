/*
 * Shows a video list in a pull-to-refresh grid that can be pulled from both ends. Each refresh
 * starts a new V2VideoAsyncTask with the grid, adapter, list, current pull mode and the static
 * LiteOrm database. The first onCreateView opens that database, clears its Video rows and starts a
 * refresh at once. Tapping an item with a non-empty v_url opens NEVideoView with a URL built from
 * that value.
 */
package jsh.com.jshblog.activity.v2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.R;
import jsh.com.jshblog.activity.live.NEVideoView;
import jsh.com.jshblog.activity.v2.asynctask.V2VideoAsyncTask;
import jsh.com.jshblog.adapter.WenMingVideoChildAdapter;
import jsh.com.jshblog.config.Constants;
import jsh.com.jshblog.model.Video;

public class VideoListFragment extends Fragment {
    private static String TAG = "VideoListFragment";

    /**
     * Static, so every instance in the process shares one database handle; it is opened, and its
     * Video rows deleted, only by the first onCreateView.
     */
    public static LiteOrm liteOrm;

    private PullToRefreshGridView mPullRefreshGridView;

    private GridView actualGridView;

    private WenMingVideoChildAdapter mAdapter;

    private List<Video> mListItems;

    private View layout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing the inflated view means the setup and automatic refresh below run only once for
        // each fragment instance.
        if (layout != null) {
            return layout;
        }
        layout = inflater.inflate(R.layout.fragment_video, container, false);

        //初始化数据库
        if (liteOrm == null) {
            DataBaseConfig config = new DataBaseConfig(this.getContext(), Constants.DB_NAME);
            config.debugged = false;
            config.dbVersion = Constants.dbVersion;
            config.onUpdateListener = null;
            liteOrm = LiteOrm.newSingleInstance(config);
            liteOrm.deleteAll(Video.class);
        }

        // The refresh listener reads mAdapter and mListItems only when a refresh fires, so setting
        // them in initListView afterwards is enough, as long as both run before setRefreshing.
        initPTRListView();
        initListView();
        //自动刷新
        mPullRefreshGridView.setRefreshing();
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * 初始化自定义列表刷新控件
     */
    private void initPTRListView() {
        mPullRefreshGridView = (PullToRefreshGridView) layout.findViewById(R.id.pull_refresh_list);
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // The label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getContext().getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // A new task is made for each refresh and is given the mode of this pull, which
                // can come from either end because Mode.BOTH is set below.
                new V2VideoAsyncTask(VideoListFragment.this.getContext(),
                        mPullRefreshGridView, mAdapter, mListItems,
                        mPullRefreshGridView.getCurrentMode(), liteOrm)
                        .execute();
            }
        });

        mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Shows a toast each time the last item scrolls into view.
                Toast.makeText(getContext().getApplicationContext(), "已经到底了", Toast.LENGTH_SHORT).show();
            }
        });
        // The grid can still be scrolled while a refresh runs.
        mPullRefreshGridView.setScrollingWhileRefreshingEnabled(true);
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * 初始化ListView控件
     */
    private void initListView() {
        actualGridView = mPullRefreshGridView.getRefreshableView();
        // The same list reference is passed to the adapter, to each V2VideoAsyncTask, and read by
        // position in the click handler.
        mListItems = new ArrayList<>();

        mAdapter = new WenMingVideoChildAdapter(getContext(), mListItems);
        actualGridView.setAdapter(mAdapter);
        actualGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null or empty v_url gives a toast instead of opening the player.
                if (mListItems.get(position).getV_url() != null && !mListItems.get(position).getV_url().equals("")) {
                    //跳转到视频播放
                    String url = "http://media-bucket.example/" + mListItems.get(position).getV_url();
                    Intent intent = new Intent(getActivity(), NEVideoView.class);
                    intent.putExtra("path", url);
                    startActivity(intent);
                } else {
                    Toast.makeText(VideoListFragment.this.getContext(), "该内容没有视频地址", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
