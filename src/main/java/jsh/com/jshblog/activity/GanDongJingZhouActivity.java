/*
 * Shows a banner pager and a pull-to-refresh grid of award years. Both read cached rows from the
 * shared LiteOrm database first and then start async tasks that fetch newer data. The grid's list
 * object is handed to its task together with the adapter. onCreate starts the first refresh itself
 * with setRefreshing(true). Tapping a year opens the year's list screen; the home icon returns to
 * the tab screen and finishes this one.
 */
package jsh.com.jshblog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.List;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.R;
import jsh.com.jshblog.adapter.BannerAdapter;
import jsh.com.jshblog.adapter.BannerAsyncTask;
import jsh.com.jshblog.adapter.GanDongJingZhouAdapter;
import jsh.com.jshblog.adapter.GanDongJingZhouAsyncTask;
import jsh.com.jshblog.model.Banner;
import jsh.com.jshblog.model.Years;

/**
 * 感动荆州 entry: a banner and a grid of award years (cached years first, then /api/year). A year
 * opens GanDongJingZhouListActivity with its id as "type_id", the year offset the list filters
 * m_time on.
 */
public class GanDongJingZhouActivity extends JSHBaseActivity implements View.OnClickListener {
    private static final String TAG = "GanDongJingZhouActivity";
    private ImageView img_back;
    private ImageView img_home;
    private PullToRefreshGridView mPullRefreshGridView;
    private List<Years> mListItems;
    private GanDongJingZhouAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gandongjingzhou);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);
        img_back.setOnClickListener(this);
        img_home.setOnClickListener(this);
        initPager();
        initGridView();
        mPullRefreshGridView.setRefreshing(true);
    }

    private void initPager() {
        ViewPager pager = (ViewPager) findViewById(R.id.pager_banner);
        // pid 6 and lever 2 pick this screen's banners among the cached Banner rows; the same two
        // values go to BannerAsyncTask so the fetch targets the same set.
        String pid = "6";
        String lever = "2";
        // The four newest cached banners by createtime show at once, before any network answer;
        // with an empty cache the pager starts with no pages.
        List<Banner> banners = liteOrm.query(new QueryBuilder<Banner>(Banner.class).appendOrderDescBy("createtime")
                .where(" pid=" + pid).whereAnd(" lever=" + lever).limit("4"));
        BannerAdapter bannerAdapter = new BannerAdapter(getSupportFragmentManager(), banners);
        pager.setAdapter(bannerAdapter);
        // Runs after the cached banners are in place and receives the same adapter, database, pid
        // and lever.
        new BannerAsyncTask(context, bannerAdapter, liteOrm, pid, lever).execute();
    }

    private void initGridView() {
        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_list);
        // the year task only asks for years newer than the first one held: a pull from the top only
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Each pull stamps the header's last-updated label with the current date and time
                // in abbreviated form.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // An AsyncTask instance can run only once, so each pull creates a new one; it
                // shares the very list object the adapter draws and the click handler reads.
                new GanDongJingZhouAsyncTask(context, mPullRefreshGridView, mAdapter, mListItems, liteOrm).execute();
            }
        });
        // Cached years, newest first by createtime. This list object is shared by the adapter, the
        // click handler and every refresh task, so replacing it here would leave those holding
        // different lists.
        mListItems = liteOrm.query(new QueryBuilder<Years>(Years.class).appendOrderDescBy("createtime"));
        Log.d(TAG, "cached years:" + mListItems.size());
        mAdapter = new GanDongJingZhouAdapter(context, mListItems);
        GridView gridView = mPullRefreshGridView.getRefreshableView();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GanDongJingZhouActivity.this, GanDongJingZhouListActivity.class);
                // The id travels as a string; for example, id 3 is sent as "3". The position
                // indexes mListItems directly, which matches the grid because the adapter draws
                // that same list.
                intent.putExtra("type_id", "" + mListItems.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_home:
                // goHome only starts the tab screen; the finish that follows is what removes this
                // screen.
                goHome();
                finish();
                break;
            default:
                break;
        }
    }
}
