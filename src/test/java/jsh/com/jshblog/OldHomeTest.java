/*
 * Tests for the older home MainActivity against oldhome.json: the default 首页 tab, its tile and tab
 * labels, a banner that alternates between two pages, the tiles' target screens, the 我的 tab and
 * the 动态 news tab. The news test mixes cached and served items, pulls in older ones and opens one.
 * The static helpers tapBanner, idle and titles are package-visible, and OldMingPianTest also uses
 * tapBanner.
 */
package jsh.com.jshblog;

import static jsh.com.jshblog.AppTestSupport.pull;
import static jsh.com.jshblog.AppTestSupport.texts;
import static jsh.com.jshblog.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioButton;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

import jsh.com.jshblog.activity.DynamicListInfoActivity;
import jsh.com.jshblog.activity.GanDongJingZhouActivity;
import jsh.com.jshblog.activity.GuangGaoActivity;
import jsh.com.jshblog.activity.JingChuKaiMoActivity;
import jsh.com.jshblog.activity.JingDianSongDuActivity;
import jsh.com.jshblog.activity.JingZhouMingPianActivity;
import jsh.com.jshblog.activity.MainActivity;
import jsh.com.jshblog.activity.ShuangXuanPingTaiActivity;
import jsh.com.jshblog.activity.WenMingChuangJianActivity;
import jsh.com.jshblog.activity.ZhiYuanFuWuActivity;
import jsh.com.jshblog.model.News;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;

/** The older home MainActivity: its tabs, the 首页 banner and the 动态 news tab. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer("src/test/resources/data/oldhome.json");
    }

    @After
    public void tearDown() {
        server.stop();
        ImageLoader.getInstance().destroy();
    }

    /** The clickUrl a tap on the banner page now shown opens. */
    static String tapBanner(Activity activity, ViewPager pager) {
        // Takes the page fragment at the pager's current item and clicks its root view, which
        // should start GuangGaoActivity.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        page.getView().performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuangGaoActivity.class.getName(), next.getComponent().getClassName());
        // The banner's target URL travels as the clickUrl extra.
        return next.getStringExtra("clickUrl");
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms, running every task posted for that span, such as
        // the banner's timed page turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String titles(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof News) {
                // Drops the first four characters, so 老家动态05 becomes 05; entries that are not
                // News, such as headers, are skipped.
                sb.append(((News) o).getTitle().substring(4)).append(' ');
            }
        }
        return sb.toString().trim();
    }

    @Test
    public void homeShowsTheTilesAndTabsAndItsBannersTurnAndOpenTheirLinks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((RadioButton) main.findViewById(R.id.home_tab_main)).isChecked());
        String home = texts(main.getWindow().getDecorView());
        // The tile labels, then the three tab labels, each followed by a newline, close the
        // screen's text.
        assertTrue(home, home.endsWith("荆楚楷模\n文明创建\n宣讲平台\n经典诵读\n志愿服务\n感动荆州\n荆州名片\n动态\n首页\n我的\n"));

        final ViewPager pager = (ViewPager) main.findViewById(R.id.pager_banner);
        waitFor("the banners", () -> pager.getAdapter().getCount() > 0);
        String first = tapBanner(main, pager);
        // After about 3 s the banner has turned; after another 3 s it is back on the first page.
        idle(3000);
        String second = tapBanner(main, pager);
        idle(3000);
        assertEquals(first, tapBanner(main, pager));
        // The TreeSet sorts the two URLs, so the check holds whichever page the banner starts on:
        // one taps to id 301, the other to 302.
        assertEquals("[http://api.example/webview/news?id=301, http://api.example/webview/news?id=302]",
                new TreeSet<>(Arrays.asList(first, second)).toString());

        int[] tiles = {R.id.row_one_item_one, R.id.row_one_item_two, R.id.row_two_item_one, R.id.row_two_item_two_one,
                R.id.row_two_item_two_one_two, R.id.row_three_item_one, R.id.row_three_item_two};
        Class<?>[] screens = {JingChuKaiMoActivity.class, WenMingChuangJianActivity.class, ShuangXuanPingTaiActivity.class,
                JingDianSongDuActivity.class, ZhiYuanFuWuActivity.class, GanDongJingZhouActivity.class, JingZhouMingPianActivity.class};
        // Each tile must start its own screen; tiles[i] pairs with screens[i].
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        main.findViewById(R.id.home_tab_my).performClick();
        // Lets the work posted by the tab switch run before the screen's text is read.
        idle(100);
        String my = texts(main.getWindow().getDecorView());
        assertTrue(my, my.startsWith("我的\n关于我们\n") && my.endsWith("动态\n首页\n我的\n"));
    }

    @Test
    public void dynamicTabShowsTheNewsPullsBothWaysAndOpensAnItem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // an earlier visit kept two news items
        JSHBaseActivity.liteOrm.deleteAll(News.class);
        for (int i = 5; i <= 6; i++) {
            News kept = new News();
            kept.setId(300 + i);
            kept.setTitle("老家动态0" + i);
            kept.setCreatetime("2017-06-0" + i + "T08:00:00");
            JSHBaseActivity.liteOrm.save(kept);
        }
        main.findViewById(R.id.home_tab_dynamic).performClick();
        idle(100);
        final ListView list = (ListView) main.findViewById(R.id.pull_refresh_list).findViewById(android.R.id.list);
        // Cached 06 comes first, then the server's 12 down to 07.
        waitFor("the newer news", () -> titles(list).startsWith("06 12 11 10 09 08 07 "));
        assertTrue(texts(main.getWindow().getDecorView()).endsWith("动态\n首页\n我的\n"));
        pull(main.findViewById(R.id.pull_refresh_list), false);
        // A pull-up appends the older items, from 05 down to 01.
        waitFor("the older news", () -> titles(list).endsWith(" 05 04 03 02 01"));

        // Position 0 is a header, 1 is 06, so position 2 is 老家动态12, id 312.
        list.performItemClick(null, 2, 2);
        Intent next = shadowOf(main).getNextStartedActivity();
        DynamicListInfoActivity info = Robolectric.buildActivity(DynamicListInfoActivity.class, next).setup().get();
        assertEquals(312, ((News) next.getSerializableExtra("news")).getId());
        assertTrue(texts(info.getWindow().getDecorView()).contains("老家动态12"));

        final ViewPager pager = (ViewPager) main.findViewById(R.id.pager_banner);
        waitFor("the banners", () -> pager.getAdapter().getCount() > 0);
        // The 动态 tab's own banner opens id 303 or 304, depending on which page is shown.
        assertTrue(tapBanner(main, pager).matches("http://api.example/webview/news\\?id=30[34]"));
    }
}
