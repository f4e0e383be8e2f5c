/*
 * Builds a home screen of six list pages shown in a ViewPager with a PagerSlidingTabStrip.
 * onCreate first starts the push SDK and opens a LiteOrm database whose name and version come from
 * Constants. onCreateView inflates the layout once, finds the pager and the strip, and calls
 * initData. initData creates matching title and fragment lists, gives them to an IndexAdapter and
 * binds the strip to the pager. onResume binds the strip again each time the fragment comes back.
 */
package jsh.com.jshblog.activity.v2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gxz.PagerSlidingTabStrip;
import com.igexin.sdk.PushManager;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;

import java.util.ArrayList;

import jsh.com.jshblog.R;
import jsh.com.jshblog.activity.v2.adapter.IndexAdapter;
import jsh.com.jshblog.activity.v2.fragment.JingChuKaiMoListFragment;
import jsh.com.jshblog.activity.v2.fragment.JingdiansongduListFragment;
import jsh.com.jshblog.activity.v2.fragment.NewsListFragment;
import jsh.com.jshblog.activity.v2.fragment.ShuangxuanpingtaiListFragment;
import jsh.com.jshblog.activity.v2.fragment.WenmingchuangjianListFragment;
import jsh.com.jshblog.activity.v2.fragment.ZhiyuanfuwuListFragment;
import jsh.com.jshblog.config.Constants;

public class IndexFragmentV2 extends Fragment{

    private final String TAG = "MainV2Activity";
    private View layout;
    ArrayList<Fragment> fragments;
    private ArrayList<String> titles;
    private PagerSlidingTabStrip tabs;
    private IndexAdapter mAdapter;
    private ViewPager pager;
    private LiteOrm liteOrm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing the application context gives the push SDK a context that is not tied to this
        // fragment's activity.
        PushManager.getInstance().initialize(getContext().getApplicationContext());

        // Opens the database with this fragment's settings only while no instance is held, so one
        // fragment instance creates it at most once.
        if (liteOrm == null) {
            DataBaseConfig config = new DataBaseConfig(getContext(), Constants.DB_NAME);
            config.debugged = false;//debugged为true时，会输出调试的logcat日志
            config.dbVersion = Constants.dbVersion;
            config.onUpdateListener = null;//数据库升级监听
            liteOrm = LiteOrm.newSingleInstance(config);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the view is cached, initData runs once, and the adapter and its six child
        // fragments are built only one time.
        if (this.layout == null) {
            layout = inflater.inflate(R.layout.fragment_index_v2, container, false);
            pager = (ViewPager) layout.findViewById(R.id.id_viewpager);
            tabs = (PagerSlidingTabStrip) layout.findViewById(R.id.tabs);
            initData();
        }
        return layout;
    }
    public void initData() {
        // Titles and fragments are matched by index, so index 1 labels the second fragment added
        // (JingChuKaiMoListFragment). Adding or reordering a tab means changing both lists the
        // same way.
        titles = new ArrayList<String>();
        titles.add("新闻动态");
        titles.add("荆州楷模");
        titles.add("文明创建");
        titles.add("宣讲平台");
        titles.add("志愿服务");
        titles.add("经典诵读");
        //存放Fragment
        fragments = new ArrayList<Fragment>();
        NewsListFragment newsListFragment = new NewsListFragment();
        fragments.add(newsListFragment);

        JingChuKaiMoListFragment jingChuKaiMoListFragment = new JingChuKaiMoListFragment();
        fragments.add(jingChuKaiMoListFragment);

        WenmingchuangjianListFragment wenmingchuangjianListFragment = new WenmingchuangjianListFragment();
        fragments.add(wenmingchuangjianListFragment);

        ShuangxuanpingtaiListFragment shuangxuanpingtaiListFragment = new ShuangxuanpingtaiListFragment();
        fragments.add(shuangxuanpingtaiListFragment);

        ZhiyuanfuwuListFragment zhiyuanfuwuListFragment = new ZhiyuanfuwuListFragment();
        fragments.add(zhiyuanfuwuListFragment);

        JingdiansongduListFragment jingdiansongduListFragment = new JingdiansongduListFragment();
        fragments.add(jingdiansongduListFragment);

        // The pages live inside this fragment, so they are managed by the child fragment manager
        // rather than the activity's.
        mAdapter = new IndexAdapter(getChildFragmentManager(), titles, fragments);
        pager.setAdapter(mAdapter);

        // Bound only after setAdapter, so the strip can read the adapter's pages and titles.
        tabs.setViewPager(pager);

        pager.setCurrentItem(0);

    }
    @Override
    public void onResume() {
        super.onResume();
        // Binding again on resume makes the strip redraw from the pager's current adapter and
        // page.
        tabs.setViewPager(pager);
    }
}
