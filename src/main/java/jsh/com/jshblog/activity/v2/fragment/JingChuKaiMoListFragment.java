/*
 * Shows a pull-to-refresh list of ModelJijing records that starts empty and is filled by a
 * JingChuKaiMoAsyncTask each time the list refreshes. onCreateView builds the view only once and
 * opens a LiteOrm database shared by all instances. onStart then puts the list into the refreshing
 * state, so this happens each time the fragment starts again, not only on first open. The adapter
 * and each task hold the same list object, and the task adds to it in place. Tapping a row opens
 * an ad screen or a detail screen, depending on the record.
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
import jsh.com.jshblog.activity.JingChuKaiMoJijinListInfoActivity;
import jsh.com.jshblog.activity.v2.asynctask.JingChuKaiMoAsyncTask;
import jsh.com.jshblog.adapter.JingChuKaiMoJijiAdapter;
import jsh.com.jshblog.config.Constants;
import jsh.com.jshblog.model.ModelJijing;

public class JingChuKaiMoListFragment extends Fragment {
    private static String TAG = "JingChuKaiMoListFragment";
    /**
     * Static and created lazily, so one LiteOrm serves all instances of this fragment.
     */
    public static LiteOrm liteOrm;
    private View layout;
    private PullToRefreshListView mPullRefreshListView;
    private JingChuKaiMoJijiAdapter mAdapter;
    private ListView actualListView;
    /**
     * Handed to the adapter and to each refresh task, which appends to or inserts into this same
     * object.
     */
    private List<ModelJijing> mListItems;

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from an opened ad or detail screen, so each
        // return enters the refreshing state again. It depends on onCreateView having already
        // assigned mPullRefreshListView.
        mPullRefreshListView.setRefreshing(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the saved view keeps the listeners and the adapter from being set up again
        // when the view is requested a second time.
        if (layout != null) {
            return layout;
        }

        layout = inflater.inflate(R.layout.fragment_jingchukaimojiji, container, false);


        // The database is opened only when no earlier instance has opened it.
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
                                                          String label = DateUtils.formatDateTime(
                                                                  getContext().getApplicationContext(),
                                                                  System.currentTimeMillis(),
                                                                  DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                                          refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                                                          // A fresh task per refresh carries the mode current
                                                          // at that moment, which decides whether it fetches
                                                          // newer or older items.
                                                          JingChuKaiMoAsyncTask task = new JingChuKaiMoAsyncTask(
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
        // BOTH lets a pull at either end of the list start a refresh.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * 先调用 initPTRListView() 所以的数据
     */
    private void initListView() {
        actualListView = mPullRefreshListView.getRefreshableView();

        // The list begins empty, with no database query, so rows appear only after a task adds
        // them.
        mListItems = new ArrayList<>();
        this.mAdapter = new JingChuKaiMoJijiAdapter(getContext(), mListItems);
        actualListView.setAdapter(mAdapter);
        //监听Item的点击事件
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListItems != null && mListItems.size() > 0) {
                    // Position minus one gives the list index: tapping position 1 opens item 0.
                    ModelJijing modelJijing = mListItems.get(position - 1);
                    if (modelJijing != null) {
                        // Any isguangao of 1 or more marks the row as an ad.
                        if (modelJijing.getIsguangao() >= 1) {
                            Intent intent = new Intent(getActivity(), GuangGaoActivity.class);
                            String clickUrl = modelJijing.getClickUrl();
                            // The ad screen opens only for a non-empty clickUrl that is not the
                            // one fixed address excluded here; otherwise the tap does nothing.
                            if (clickUrl != null && !"".equals(clickUrl)
                                    && !"http://www.baidu.com".equals(clickUrl)) {
                                intent.putExtra("clickUrl", clickUrl);
                                startActivity(intent);
                            }
                        } else {
                            // Non-ad rows pass the whole record as a Serializable extra under
                            // "modelJijing".
                            Intent intent = new Intent(getActivity(), JingChuKaiMoJijinListInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("modelJijing", modelJijing);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

    }

}
