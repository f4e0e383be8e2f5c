/*
 * Shows one tab as four pages in a ViewPager with a sliding tab strip above it. initData builds
 * the titles and fragments lists in the same order, so the title at position i belongs to fragment
 * i, and IndexAdapter receives both. onCreate also starts the push SDK and opens a LiteOrm
 * database.
 */
package jsh.com.jshblog.activity.v2;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import jsh.com.jshblog.activity.v2.fragment.JingzhoumingpianListFragment;
import jsh.com.jshblog.activity.v2.fragment.JingzhoumingrenListFragment;
import jsh.com.jshblog.config.Constants;

public class MingPianFragment extends Fragment {
    private final String TAG = "MingPianFragment";

    private View layout;

    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private IndexAdapter mAdapter;
    private ArrayList<String> titles;
    ArrayList<Fragment> fragments;

    private LiteOrm liteOrm;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised with the application context each time this fragment is created.
        PushManager.getInstance().initialize(this.getContext().getApplicationContext());
        //初始化数据库
        if (liteOrm == null) {
            DataBaseConfig config = new DataBaseConfig(getContext(), Constants.DB_NAME);
            config.debugged = false;
            config.dbVersion = Constants.dbVersion;
            // No upgrade listener is set; the schema version comes from Constants.dbVersion.
            config.onUpdateListener = null;
            liteOrm = LiteOrm.newSingleInstance(config);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing the inflated view keeps the pager and its pages, so initData runs only on the
        // first inflation.
        if (layout != null) {
            return layout;
        }
        layout = inflater.inflate(R.layout.fragment_index_v2, container, false);
        pager = (ViewPager) layout.findViewById(R.id.id_viewpager);
        tabs = (PagerSlidingTabStrip) layout.findViewById(R.id.tabs);
        initData();
        return layout;
    }


    /**
     * 加载数据
     */
    public void initData() {
        // The titles and fragments lists must keep the same length and order, because the adapter
        // pairs them by position.
        titles = new ArrayList<>();
        titles.add("荆州名胜");
        titles.add("荆州美食");
        titles.add("荆州美歌");
        titles.add("荆州名人");

        fragments = new ArrayList<Fragment>();
        JingzhoumingpianListFragment mingsheng = new JingzhoumingpianListFragment();
        Bundle bundlemingsheng = new Bundle();
        // The three list pages share one class and differ only in the type_id string passed in
        // their arguments.
        bundlemingsheng.putString("type_id", "2");
        mingsheng.setArguments(bundlemingsheng);
        fragments.add(mingsheng);

        JingzhoumingpianListFragment meishi = new JingzhoumingpianListFragment();
        Bundle bundlemeishi = new Bundle();
        bundlemeishi.putString("type_id", "3");
        meishi.setArguments(bundlemeishi);
        fragments.add(meishi);

        JingzhoumingpianListFragment meige = new JingzhoumingpianListFragment();
        Bundle bundlemege = new Bundle();
        bundlemege.putString("type_id", "5");
        meige.setArguments(bundlemege);
        fragments.add(meige);

        // The fourth page uses a different class and gets no arguments.
        JingzhoumingrenListFragment jingzhoumingrenListFragment = new JingzhoumingrenListFragment();
        fragments.add(jingzhoumingrenListFragment);

        // The child fragment manager is used because these pages sit inside this fragment.
        mAdapter = new IndexAdapter(getChildFragmentManager(), titles, fragments);
        pager.setAdapter(mAdapter);
        tabs.setViewPager(pager);
        pager.setCurrentItem(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds the strip to the pager again on every resume; tabs is already set because
        // onCreateView runs before onResume.
        tabs.setViewPager(pager);
    }
}
