/*
 * Robolectric tests of the rows under the 我的 tab: 关于我们, 技术支持, and 我的推荐, which lists the forms held
 * by fabu.json for this device's id. setUp sets the device id, opens the home screen on tab five
 * and deletes cached PhoneSign rows so each test starts from the server. open() taps a row, checks
 * which screen was started and builds it. names() reads each data row's title, and waitLoaded
 * polls until refreshing has ended and the row count matches. The tests cover the first page of 10
 * newest forms, a pull-up adding the 11th, a form posted during the test appearing first after a
 * pull-down, and a reopened list whose rows come from the database.
 */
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
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.activity.MyAboutMeActivity;
import jsh.com.jshblog.activity.MyJishuzhichiActivity;
import jsh.com.jshblog.activity.MyTuijianActivity;
import jsh.com.jshblog.activity.v2.MainActivityV2;
import jsh.com.jshblog.model.PhoneSign;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;

/** Tab 我的 (MyFragment): 我的推荐 (this device's forms from /api/sign/mysign), 关于我们, 技术支持. */
@RunWith(RobolectricTestRunner.class)
public class MyPagesTest {
    private ContentServer server;
    private MainActivityV2 main;

    @Before
    public void setUp() throws Exception {
        // The server is started before the home screen is built, so loads triggered by setup reach
        // it.
        server = AppTestSupport.startServer("src/test/resources/data/fabu.json");
        // as StartActivity does, from TelephonyManager.getDeviceId(); fabu.json holds 11 forms of it
        JSHHelper.deviceId = "fabu-device-7";
        // The device id is set before the activity is built, since the list is fetched with it.
        main = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        main.findViewById(R.id.home_tab_five).performClick();
        waitFor("tab 我的", () -> main.findViewById(R.id.relat_tuijian) != null);
        // rows cached by an earlier test would stand in for the server's
        JSHBaseActivity.liteOrm.deleteAll(PhoneSign.class);
    }

    @After
    public void tearDown() {
        server.stop();
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void myPagesOpenAndMyFormsListNewestFirstWithPulls() throws Exception {
        Activity about = open(R.id.relat_about_me, MyAboutMeActivity.class);
        assertTrue(texts(about.getWindow().getDecorView()).contains("荆州文明网客户端"));
        Activity support = open(R.id.relat_jishuzhichi, MyJishuzhichiActivity.class);
        assertTrue(texts(support.getWindow().getDecorView()).contains("如有问题，请联系荆州文明网。"));

        PullToRefreshListView list = (PullToRefreshListView) open(R.id.relat_tuijian, MyTuijianActivity.class)
                .findViewById(R.id.pull_refresh_list);
        // The first page shows the 10 newest of the device's 11 forms, newest first, and 旁人甲 must
        // not appear among them.
        waitLoaded(list, 10);
        List<String> names = names(list);
        assertEquals("仇景川", names.get(0));
        assertEquals("邵远帆", names.get(9));
        assertFalse(names.contains("旁人甲"));

        pull(list, false);
        // The pull-up adds the single remaining form, 柳青禾, as row 11.
        waitLoaded(list, 11);
        assertEquals("柳青禾", names(list).get(10));

        // This request posts a new form for the same device id on the server. After the pull-down
        // it must head the list as 新推荐, ahead of 仇景川, making 12 rows.
        FabuFormTest.get("http://api.example/api/sign/modelSign?name=%E6%96%B0%E6%8E%A8%E8%8D%90&phone=1&deviceId=fabu-device-7");
        pull(list, true);
        waitLoaded(list, 12);
        assertEquals("新推荐", names(list).get(0));
        assertEquals("仇景川", names(list).get(1));
    }

    @Test
    public void olderRowsFromTheDatabaseEndThePullUp() throws Exception {
        PullToRefreshListView first = (PullToRefreshListView) open(R.id.relat_tuijian, MyTuijianActivity.class)
                .findViewById(R.id.pull_refresh_list);
        waitLoaded(first, 10);
        pull(first, false);
        waitLoaded(first, 11);

        // opened again: the 10 newest come from the database, the 11th is in the database too
        PullToRefreshListView again = (PullToRefreshListView) open(R.id.relat_tuijian, MyTuijianActivity.class)
                .findViewById(R.id.pull_refresh_list);
        waitLoaded(again, 10);
        pull(again, false);
        waitLoaded(again, 11);
        assertEquals("柳青禾", names(again).get(10));
    }

    /** Taps the row of tab 我的 and starts the screen it asks for. */
    private Activity open(int row, Class<? extends Activity> expected) {
        main.findViewById(row).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The started screen's class is checked before it is built, so a tap that opens the wrong
        // screen fails here.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static void waitLoaded(PullToRefreshListView list, int rows) throws Exception {
        // Refreshing must have ended as well, so a count that is reached while a load is still
        // running does not end the wait.
        waitFor(rows + " rows, refresh ended", () -> !list.isRefreshing() && names(list).size() == rows);
    }

    /** The name line of each row as the list draws it. */
    private static List<String> names(PullToRefreshListView ptr) {
        ListView lv = ptr.getRefreshableView();
        // The list wraps its adapter in a HeaderViewListAdapter, and the wrapped adapter holds
        // only the data rows, so index 0 is the first form.
        ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            names.add(((TextView) a.getView(i, null, lv).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }
}
