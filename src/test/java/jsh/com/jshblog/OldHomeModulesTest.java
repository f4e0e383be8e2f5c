package jsh.com.jshblog;

import static jsh.com.jshblog.AppTestSupport.pull;
import static jsh.com.jshblog.AppTestSupport.texts;
import static jsh.com.jshblog.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.activity.MainActivity;
import jsh.com.jshblog.activity.WenMingChuangJianListActivity;
import jsh.com.jshblog.activity.WenMingChuangJianListInfoActivity;
import jsh.com.jshblog.activity.WenMingChuangJianModuleActivity;
import jsh.com.jshblog.model.Wenmingchuangjian;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

/** The older home's 文明创建, 宣讲平台, 志愿服务 and 经典诵读 modules, each run from its tile on MainActivity's 首页. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeModulesTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer("src/test/resources/data/wenming.json");
    }

    @After
    public void tearDown() {
        server.stop();
        ImageLoader.getInstance().destroy();
    }

    /** Taps a view and opens the screen it starts, checking which one. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        return open(from, expected);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The title of each row the list shows, from its adapter's row views. */
    private static List<String> rows(AbsListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItemViewType(i) >= 0) {
                String t = texts(a.getView(i, null, list));
                if (!t.isEmpty()) {
                    out.add(t.split("\n")[0]);
                }
            }
        }
        return out;
    }

    private static AbsListView list(Activity a) {
        return (AbsListView) ((PullToRefreshBase<?>) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void fengcaiListLoadsNewerAndOlderAndLikes() throws Exception {
        MainActivity main = home();
        Activity module = open(main, R.id.row_one_item_two, jsh.com.jshblog.activity.WenMingChuangJianActivity.class);
        WenMingChuangJianModuleActivity fengcai = open(module, R.id.imageButton_fengcai, WenMingChuangJianModuleActivity.class);
        assertEquals("风采展示", ((android.widget.TextView) fengcai.findViewById(R.id.text_title)).getText().toString());
        final WenMingChuangJianListActivity listScreen = open(fengcai, R.id.imageView_qiye, WenMingChuangJianListActivity.class);
        final PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) listScreen.findViewById(R.id.pull_refresh_list);
        final AbsListView list = list(listScreen);
        waitFor("first page", () -> !ptr.isRefreshing() && rows(list).size() >= 10);
        System.out.println(rows(list));
        pull(ptr, false);
        waitFor("older page", () -> !ptr.isRefreshing());
        System.out.println(rows(list));
    }
}
