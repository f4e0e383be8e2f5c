/*
 * Robolectric tests that drive the older home's 感动荆州 screens against a local ContentServer fed
 * from oldhome.json: the year grid, a year's people list with pull-up paging, a person's page and
 * the vote. Each test starts its own server in setUp. tearDown stops that server and destroys the
 * ImageLoader singleton, so no server or loaded images carry into the next test. Screens are
 * reached either by tapping through from MainActivity and following the intent each tap starts, or
 * by building one screen directly from a hand-made intent. The liteOrm database held by
 * JSHBaseActivity is read to check stored votes and written to stand in for an earlier visit.
 */
package jsh.com.jshblog;

import static jsh.com.jshblog.AppTestSupport.pull;
import static jsh.com.jshblog.AppTestSupport.texts;
import static jsh.com.jshblog.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import jsh.com.jshblog.activity.GanDongJingZhouActivity;
import jsh.com.jshblog.activity.GanDongJingZhouListActivity;
import jsh.com.jshblog.activity.GanDongJingZhouListInfoActivity;
import jsh.com.jshblog.activity.MainActivity;
import jsh.com.jshblog.model.ModelJijing;
import jsh.com.jshblog.model.Years;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

/** The older home's 感动荆州: the years, the people of a year, a person's page and the vote. */
@RunWith(RobolectricTestRunner.class)
public class GanDongJingZhouTest {
    /**
     * Set fresh in setUp; tearDown stops whichever server this holds.
     */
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

    /** The names the list holds, in order. */
    static String names(ListView list) {
        // Only ModelJijing items add a name, so rows of other types leave no trace. Each name is
        // followed by a space and the final trim drops the last one, giving for example "感动人物12
        // 感动人物11".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof ModelJijing) {
                sb.append(((ModelJijing) o).getM_name()).append(' ');
            }
        }
        return sb.toString().trim();
    }

    /**
     * Counts down from from to to, both included, formatting each number into prefix, in the same
     * space-separated shape that names produces. people("感动人物%02d", 12, 3) gives the ten names
     * 感动人物12 through 感动人物03, and a from below to gives "".
     */
    static String people(String prefix, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i >= to; i--) {
            sb.append(String.format(prefix, i)).append(' ');
        }
        return sb.toString().trim();
    }

    static GridView grid(GanDongJingZhouActivity years) {
        // The year grid sits inside the pull-to-refresh wrapper under pull_refresh_list, so clicks
        // go to its inner GridView.
        return ((PullToRefreshBase<GridView>) years.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    @Test
    public void aYearOpensItsPeopleAndAVoteRaisesTheCount() throws Exception {
        // Uses a device id of its own, because the last test shows that a second vote from one
        // device is refused.
        JSHHelper.deviceId = "oldhome-vote";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.row_three_item_one).performClick();
        final GanDongJingZhouActivity years = OldMingPianTest.open(main, GanDongJingZhouActivity.class);
        waitFor("the years", () -> texts(years.getWindow().getDecorView())
                .contains("2018年感动荆州人物\n2017年感动荆州人物\n2016年感动荆州人物\n"));

        // Position 2 is the third tile, 2016 in the order just checked.
        grid(years).performItemClick(null, 2, 2);
        ActivityController<GanDongJingZhouListActivity> yearScreen = KaiMoTest.started(years, GanDongJingZhouListActivity.class);
        GanDongJingZhouListActivity year = yearScreen.get();
        final ListView list = OldMingPianTest.list(year);
        // The first load holds ten people, 12 down to 03. The pull-up that follows must add 02 and
        // 01 below them.
        waitFor("the people of 2016", () -> names(list).startsWith(people("感动人物%02d", 12, 3)));
        pull(year.findViewById(R.id.pull_refresh_list), false);
        waitFor("the older people", () -> names(list).equals(people("感动人物%02d", 12, 1)));

        // Position 3 opens 感动人物10, the third name, as the page text checked below shows.
        list.performItemClick(null, 3, 3);
        final GanDongJingZhouListInfoActivity person = OldMingPianTest.open(year, GanDongJingZhouListInfoActivity.class);
        final TextView votes = (TextView) person.findViewById(R.id.item_like);
        final WebView page = (WebView) person.findViewById(R.id.gandong_detail_webview);
        // The description arrives later through loadDataWithBaseURL, so the test waits until the
        // WebView shadow has recorded such a call.
        waitFor("the description", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // the image's fixed width goes, and nothing after it
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p><img src=\"img/p.png\">感动人物10的感人事迹全文</p>"));
        // The screen's texts must hold, in sequence, the name, the year label, the 票数 label and
        // the starting count 10.
        assertTrue(texts(person.getWindow().getDecorView()).contains("感动人物10\n感动荆州2016年人物\n票数:\n10\n"));

        person.findViewById(R.id.imageView_float_like).performClick();
        // The count only goes from 10 to 11 once the server answers, hence the wait. The toast and
        // the stored ModelJijing row under id 710 must both agree with it.
        waitFor("the vote", () -> "11".equals(votes.getText().toString()));
        assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(11), JSHBaseActivity.liteOrm.queryById(710, ModelJijing.class).getM_toupiao());
        // The year screen's controller, kept since that screen was started, goes to the shared
        // banner check after the vote.
        AppTestSupport.closeStopsTheBanner(yearScreen);
    }

    @Test
    public void newerYearsAndNewerPeopleGoOnTop() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // an earlier visit kept the two older years and the first person of 2017
        JSHBaseActivity.liteOrm.deleteAll(Years.class);
        for (int id = 11; id <= 12; id++) {
            Years kept = new Years();
            kept.setId(id);
            kept.setCreatetime("2017-01-" + id + "T08:00:00");
            // Id 11 gives 2016年感动荆州人物 and id 12 gives 2017年感动荆州人物. Their createtime values fall on
            // 2017-01-11 and 2017-01-12.
            kept.setT_name((id + 2005) + "年感动荆州人物");
            JSHBaseActivity.liteOrm.save(kept);
        }
        ModelJijing first = new ModelJijing();
        first.setId(721);
        first.setCreatetime("2017-05-01T08:00:00");
        first.setM_name("二〇一七人物1");
        first.setM_time("12");
        // jijing_id 5 is what ties this kept person to the 2017 list opened below.
        first.setJijing_id(5);
        JSHBaseActivity.liteOrm.save(first);

        main.findViewById(R.id.row_three_item_one).performClick();
        final GanDongJingZhouActivity years = OldMingPianTest.open(main, GanDongJingZhouActivity.class);
        // The wait is for 2018年, the year only the server has. The full check then shows it above
        // both kept years.
        waitFor("the newer year", () -> texts(years.getWindow().getDecorView()).contains("2018年"));
        assertTrue(texts(years.getWindow().getDecorView()).contains("2018年感动荆州人物\n2017年感动荆州人物\n2016年感动荆州人物\n"));

        grid(years).performItemClick(null, 1, 1);
        GanDongJingZhouListActivity year = OldMingPianTest.open(years, GanDongJingZhouListActivity.class);
        final ListView list = OldMingPianTest.list(year);
        // The list runs 二〇一七人物4 down to 1. The server's newer people come first, and the kept
        // 二〇一七人物1 stays last and appears only once.
        waitFor("the newer people", () -> names(list).equals(people("二〇一七人物%d", 4, 1)));
    }

    @Test
    public void backFromAPersonAPullUpShowsTheOlderPeopleKept() throws Exception {
        // Opens a year's list straight from an intent carrying type_id 11, skipping the year grid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GanDongJingZhouListActivity.class).putExtra("type_id", "11");
        ActivityController<GanDongJingZhouListActivity> year = Robolectric.buildActivity(GanDongJingZhouListActivity.class, intent).setup();
        final ListView list = OldMingPianTest.list(year.get());
        final PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) year.get().findViewById(R.id.pull_refresh_list);
        // getCount includes the list's non-person rows. A final count of 14 matches the twelve
        // names checked at the end plus two such rows, so more than ten means the first load has
        // arrived.
        waitFor("the people of 2016", () -> list.getCount() > 10);
        pull(ptr, false);
        waitFor("the older people", () -> list.getCount() == 14 && !ptr.isRefreshing());

        list.performItemClick(null, 1, 1);
        // Leaving for the person and coming back is replayed as pause, stop, restart, start and
        // resume on the list's own controller. The list must then hold the ten newest again, which
        // is 12 counted rows.
        year.pause().stop().restart().start().resume();
        waitFor("the ten newest kept", () -> list.getCount() == 12);
        pull(ptr, false);
        // The second pull-up must again reach 14 rows and end its refresh, with all twelve people
        // in order.
        waitFor("the older people kept", () -> list.getCount() == 14 && !ptr.isRefreshing());
        assertEquals(people("感动人物%02d", 12, 1), names(list));
    }

    @Test
    public void aSecondVoteFromTheSameDeviceIsRefused() throws Exception {
        JSHHelper.deviceId = "oldhome-repeat";
        ModelJijing shown = new ModelJijing();
        shown.setId(722);
        shown.setM_name("二〇一七人物2");
        shown.setM_time("12");
        shown.setM_toupiao(0);
        // The person is handed in whole as the modelJijing extra with its vote count set to 0, so
        // the first vote must show 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GanDongJingZhouListInfoActivity.class).putExtra("modelJijing", shown);
        GanDongJingZhouListInfoActivity person = Robolectric.buildActivity(GanDongJingZhouListInfoActivity.class, intent).setup().get();
        final TextView votes = (TextView) person.findViewById(R.id.item_like);
        person.findViewById(R.id.imageView_float_like).performClick();
        waitFor("the vote", () -> "1".equals(votes.getText().toString()));
        person.findViewById(R.id.imageView_float_like).performClick();
        // The refusal shows only as a toast, and the count must stay at 1.
        waitFor("the refusal", () -> "您已经赞过了,请勿重复操作".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", votes.getText().toString());
    }
}
