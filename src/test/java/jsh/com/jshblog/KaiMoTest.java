/*
 * Robolectric tests for the older home's 楷模 module, walked from MainActivity's tile through its
 * boards, year lists, detail screens, video pages, nomination form and banner, against a
 * ContentServer fed from kaimo.json. Navigation goes through started. It takes the intent the last
 * tap started, checks its target class and builds that screen under its own ActivityController, so
 * a test can later replay leaving and returning. List contents are read by inflating every row
 * from the adapter behind the header wrapper and joining its texts with '|', so one string stands
 * for a whole row. Each test gets a fresh server and device id kaimo-device. tearDown stops the
 * server and destroys the ImageLoader singleton.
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
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.activity.GuangGaoActivity;
import jsh.com.jshblog.activity.JingChuKaiMoActivity;
import jsh.com.jshblog.activity.JingChuKaiMoFabuListActivity;
import jsh.com.jshblog.activity.JingChuKaiMoFabuListInfoActivity;
import jsh.com.jshblog.activity.JingChuKaiMoJijiActivity;
import jsh.com.jshblog.activity.JingChuKaiMoJijiListActivity;
import jsh.com.jshblog.activity.JingChuKaiMoJijinListInfoActivity;
import jsh.com.jshblog.activity.JingChuKaiMoTuiJianActivity;
import jsh.com.jshblog.activity.JingChuVideoChildListActivity;
import jsh.com.jshblog.activity.JingChuVideoListActivity;
import jsh.com.jshblog.activity.JingchuKaiMoFabuActivity;
import jsh.com.jshblog.activity.JingchuKaiMoJijiHubeiActivity;
import jsh.com.jshblog.activity.JingchuKaiMoJijiJingzhongActivity;
import jsh.com.jshblog.activity.MainActivity;
import jsh.com.jshblog.activity.VideoActivity;
import jsh.com.jshblog.fragment.BannerItemFragment;
import jsh.com.jshblog.model.Model;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

/** The older home's 楷模 module (首页 tile 荆楚楷模), run from MainActivity against data/kaimo.json. */
@RunWith(RobolectricTestRunner.class)
public class KaiMoTest {
    /**
     * Started fresh in setUp. The form test stops it early to make a submit fail.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer("src/test/resources/data/kaimo.json");
        JSHHelper.deviceId = "kaimo-device"; // what StartActivity reads from the phone
    }

    @After
    public void tearDown() {
        server.stop();
        ImageLoader.getInstance().destroy();
    }

    /** MainActivity's 首页 tab, then its 荆楚楷模 tile, as a user taps it. */
    private static JingChuKaiMoActivity openKaiMo() {
        // Tile row_one_item_one on MainActivity's first screen starts the 楷模 home.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.row_one_item_one).performClick();
        return started(main, JingChuKaiMoActivity.class).get();
    }

    /** The screen that from started, checked to be of the given type, set up and kept under its controller. */
    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        // Robolectric hands out each started intent once, so a later call sees only a later start.
        // The class check fails the test when a tap opened some other screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the screen through create, start, post-create, resume and visible. The
        // controller is returned so callers can drive pause, stop and restart later.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Taps tile on from and returns the started screen, dropping its controller.
     */
    private static <T extends Activity> T open(Activity from, int tile, Class<T> type) {
        from.findViewById(tile).performClick();
        return started(from, type).get();
    }

    private static PullToRefreshBase<?> ptr(Activity a) {
        // Every list screen here keeps its list under the same id, pull_refresh_list.
        return (PullToRefreshBase<?>) a.findViewById(R.id.pull_refresh_list);
    }

    private static ListView list(Activity a) {
        return (ListView) ptr(a).getRefreshableView();
    }

    /** Every row the list's adapter draws, one line of its texts each. */
    private static List<String> rows(ListView lv) {
        // The list adapter must be a HeaderViewListAdapter. Rows come from the wrapped adapter, so
        // header and footer views never appear in them.
        ListAdapter adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated fresh with no recycled view. Its texts are trimmed and its line
            // breaks turned into '|', for example 孝心人物12|票数:32|护工12|孝心人物12的推荐理由|2017.
            rows.add(texts(adapter.getView(i, null, lv)).trim().replace('\n', '|'));
        }
        return rows;
    }

    private static void waitRows(Activity a, int count) throws Exception {
        // Waits for the refresh to end and for the row count to be exactly count, so a partly
        // loaded list does not pass.
        waitFor(count + " rows", () -> !ptr(a).isRefreshing() && rows(list(a)).size() == count);
    }

    private static int color(View v) {
        // Works only for views whose background is a ColorDrawable. It is used to tell the
        // selected year button by its color.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void fabuBoardListsItsEntriesAndTakesOneVote() throws Exception {
        // imageButton_fabubang, then imageView_xiaoxin, opens the board of one category.
        JingchuKaiMoFabuActivity fabu = open(openKaiMo(), R.id.imageButton_fabubang, JingchuKaiMoFabuActivity.class);
        fabu.findViewById(R.id.imageView_xiaoxin).performClick();
        ActivityController<JingChuKaiMoFabuListActivity> board = started(fabu, JingChuKaiMoFabuListActivity.class);
        JingChuKaiMoFabuListActivity a = board.get();
        waitRows(a, 10);
        assertEquals("孝心人物12|票数:32|护工12|孝心人物12的推荐理由|2017", rows(list(a)).get(0));
        // Entries of another category, such as 先锋人物甲, must not be on this board.
        assertFalse(rows(list(a)).toString().contains("先锋人物甲"));
        // A pull-down reloads the first page and keeps ten rows. The pull-up after it appends the
        // two oldest, ending on 孝心人物01.
        pull(ptr(a), true);
        waitRows(a, 10);
        pull(ptr(a), false);
        waitRows(a, 12);
        assertTrue(rows(list(a)).get(11).startsWith("孝心人物01|"));

        // Position 1 opens 孝心人物12, the first row, as the description checked next shows.
        list(a).performItemClick(null, 1, 0);
        JingChuKaiMoFabuListInfoActivity info = started(a, JingChuKaiMoFabuListInfoActivity.class).get();
        TextView votes = (TextView) info.findViewById(R.id.item_like);
        waitFor("description", () -> "孝心人物12照顾老人二十年的事迹。".equals(((TextView) info.findViewById(R.id.textView_content)).getText().toString()));
        // The page starts at 32 votes, matching the board row. A vote must show 33 on screen, give
        // the toast 投票成功 and store 33 in the Model with id 312.
        assertEquals("32", votes.getText().toString());
        info.findViewById(R.id.imageView_float_like).performClick();
        waitFor("vote", () -> "33".equals(votes.getText().toString()));
        assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
        assertEquals(33, JSHBaseActivity.liteOrm.queryById(312, Model.class).getM_toupiao());
        // A second vote from the same device shows the repeat message and leaves 33.
        info.findViewById(R.id.imageView_float_like).performClick();
        waitFor("repeat message", () -> "您已经赞过了,请勿重复操作".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("33", votes.getText().toString());

        // back on the board: the stored vote, and the older entries now come from the database
        info.finish();
        // Right after the replayed return, with no wait, the first row must already show the
        // stored 33.
        board.pause().stop().restart().start().resume();
        assertTrue(rows(list(a)).get(0).startsWith("孝心人物12|票数:33|"));
        pull(ptr(a), false);
        // The older two rows must still come on a pull-up after the return.
        waitRows(a, 12);
    }

    @Test
    public void jijiBoardSwitchesYearsAndOpensAnEntryToLike() throws Exception {
        JingChuKaiMoJijiActivity jiji = open(openKaiMo(), R.id.imageButton_kaimo, JingChuKaiMoJijiActivity.class);
        jiji.findViewById(R.id.imageView_zhongguo).performClick();
        Intent china = shadowOf(jiji).getNextStartedActivity();
        // The 中国 button is checked only for its intent, which carries jijing_id 1.
        assertEquals("1", china.getStringExtra("jijing_id"));
        JingchuKaiMoJijiJingzhongActivity jingzhou = open(jiji, R.id.imageView_jingzhou, JingchuKaiMoJijiJingzhongActivity.class);
        jingzhou.findViewById(R.id.imageView_leifeng).performClick();
        // The 雷锋 button on the 荆州 screen passes jijing_id 3 and type_id 2 as strings. That board
        // itself is not opened.
        Intent board = shadowOf(jingzhou).getNextStartedActivity();
        assertEquals("3", board.getStringExtra("jijing_id"));
        assertEquals("2", board.getStringExtra("type_id"));

        JingchuKaiMoJijiHubeiActivity hubei = open(jiji, R.id.imageView_hubei, JingchuKaiMoJijiHubeiActivity.class);
        JingChuKaiMoJijiListActivity a = open(hubei, R.id.imageView_yingxiong, JingChuKaiMoJijiListActivity.class);
        // At least ten 2014 rows. The first holds only the name, while the second carries name,
        // 英雄榜, job, text and date.
        waitFor("2014 rows", () -> !ptr(a).isRefreshing() && rows(list(a)).size() >= 10);
        assertEquals("英雄二〇一四人物12", rows(list(a)).get(0));
        assertEquals("英雄二〇一四人物11|英雄榜|渔民11|英雄二〇一四人物11的事迹|2014-05-11", rows(list(a)).get(1));

        a.findViewById(R.id.button_2015).performClick();
        // The 2015 button swaps in that year's two rows.
        waitFor("2015 rows", () -> !ptr(a).isRefreshing() && rows(list(a)).size() == 2);
        assertEquals("英雄二〇一五人物甲|英雄榜|医生|英雄二〇一五人物甲的事迹|2015-06-01", rows(list(a)).get(1));
        // Position 2 opens a 2015 entry with 3 likes. One like must make 赞:4 with the toast 点赞成功.
        list(a).performItemClick(null, 2, 0);
        JingChuKaiMoJijinListInfoActivity info = started(a, JingChuKaiMoJijinListInfoActivity.class).get();
        TextView like = (TextView) info.findViewById(R.id.textView_like);
        waitFor("likes", () -> "赞:3".equals(like.getText().toString()));
        info.findViewById(R.id.imageView_float_like).performClick();
        waitFor("like", () -> "赞:4".equals(like.getText().toString()));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jijiListKeepsItsYearAfterADetailAndEndsAPullServedFromTheDatabase() throws Exception {
        // The list is built straight from an intent with type_id 4 and jijing_id 2, both passed as
        // strings.
        Intent intent = new Intent().putExtra("type_id", "4").putExtra("jijing_id", "2");
        ActivityController<JingChuKaiMoJijiListActivity> c = Robolectric.buildActivity(JingChuKaiMoJijiListActivity.class, intent).setup();
        JingChuKaiMoJijiListActivity a = c.get();
        waitFor("2014 rows", () -> !ptr(a).isRefreshing() && rows(list(a)).size() >= 10);
        pull(ptr(a), false);
        // Two older rows come on a pull-up, 12 in all.
        waitRows(a, 12);

        a.findViewById(R.id.button_2015).performClick();
        waitRows(a, 2);
        list(a).performItemClick(null, 1, 0);
        // After a detail screen and a replayed return, the chosen year must still be 2015. Its
        // button keeps the bg_red background and the 2014 button does not.
        c.pause().stop().restart().start().resume();
        int red = a.getResources().getColor(R.color.bg_red);
        assertEquals(red, color(a.findViewById(R.id.button_2015)));
        assertFalse(red == color(a.findViewById(R.id.button_2014)));

        // the 2014 list again: ten rows, then the older two from the database
        a.findViewById(R.id.button_2014).performClick();
        waitRows(a, 10);
        pull(ptr(a), false);
        waitRows(a, 12);
        // Row 11 is the oldest, 英雄二〇一四人物01.
        assertTrue(rows(list(a)).get(11).startsWith("英雄二〇一四人物01|"));
    }

    @Test
    public void videoCategoryShowsTheServersVideosAndPlaysOne() throws Exception {
        JingChuVideoListActivity categories = open(openKaiMo(), R.id.imageButton_shipin, JingChuVideoListActivity.class);
        GridView tiles = ((PullToRefreshGridView) categories.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The six category tiles are counted right after setup, without waiting.
        assertEquals(6, tiles.getCount());
        tiles.performItemClick(null, 1, 0);
        JingChuVideoChildListActivity child = started(categories, JingChuVideoChildListActivity.class).get();
        GridView grid = ((PullToRefreshGridView) child.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The second tile's category holds two videos, shown 乙 then 甲.
        waitFor("videos", () -> grid.getCount() == 2);
        assertEquals("楷模视频乙\n楷模视频甲\n", texts(grid));
        grid.performItemClick(null, 1, 0);
        // The second video starts VideoActivity, whose VideoView must hold this URI and be
        // playing.
        VideoActivity player = started(child, VideoActivity.class).get();
        VideoView view = (VideoView) player.findViewById(R.id.video_view);
        assertEquals("http://video-cdn.example//video/kaimo1.mp4", shadowOf(view).getVideoURIString());
        assertTrue(view.isPlaying());
    }

    @Test
    public void tuijianFormAsksForEmptyFieldsThenPostsEveryField() throws Exception {
        JingChuKaiMoTuiJianActivity form = open(openKaiMo(), R.id.imageButton_tuijianbiao, JingChuKaiMoTuiJianActivity.class);
        // An empty form is refused at the name first.
        form.findViewById(R.id.button_submit).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.editText_name)).setText("周慧");
        // Focusing the birthday field opens a DatePickerDialog. Its month 4 is zero-based, so the
        // field must read 1980-05-06.
        form.findViewById(R.id.editText_birthday).requestFocus();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1980, 4, 6);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button click posted before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1980-05-06", ((EditText) form.findViewById(R.id.editText_birthday)).getText().toString());
        form.findViewById(R.id.radio_sex_nv).performClick();
        ((Spinner) form.findViewById(R.id.spacer_shenbao)).setSelection(3);
        // Idles so the spinner's selection is delivered. Index 3 is stored as shenbao 英雄榜, as
        // checked below.
        shadowOf(Looper.getMainLooper()).idle();
        // View ids are kept as strings in a String table and parsed back when the fields are
        // filled.
        String[][] fields = {{"" + R.id.editText_mianmao, "群众"}, {"" + R.id.editText_mingzhu, "土家族"},
                {"" + R.id.editText_phone, "13900001111"}, {"" + R.id.editText_job, "公安县敬老院"},
                {"" + R.id.editText_caifang, "李记者"}, {"" + R.id.editText_caifang_phone, "13900002222"}};
        for (String[] f : fields) {
            ((EditText) form.findViewById(Integer.parseInt(f[0]))).setText(f[1]);
        }
        form.findViewById(R.id.button_submit).performClick();
        // With every field but 事迹 filled, the next refusal names 事迹.
        assertEquals("请输入事迹", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.editText_shiji)).setText("照顾孤寡老人十年");
        form.findViewById(R.id.button_submit).performClick();
        waitFor("sent", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

        URL mine = new URL("http://127.0.0.1:" + server.port() + "/api/sign/mysign?deviceId=kaimo-device");
        String stored = new String(mine.openConnection(Proxy.NO_PROXY).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Each field must appear as a JSON pair in the reply, including the picked date, the sex
        // from the radio button and the spinner's value.
        for (String field : new String[]{"\"type\":\"modelSign\"", "\"name\":\"周慧\"", "\"birthday\":\"1980-05-06\"",
                "\"sex\":\"女\"", "\"shenbao\":\"英雄榜\"", "\"mingzhu\":\"土家族\"", "\"caifang_phone\":\"13900002222\"",
                "\"shiji\":\"照顾孤寡老人十年\""}) {
            assertTrue(field + " in " + stored, stored.contains(field));
        }

        // With the server down, the same submit must end in 添加失败.
        server.stop();
        form.findViewById(R.id.button_submit).performClick();
        waitFor("failure", () -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void closedScreensStopTheirBanners() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.row_one_item_one).performClick();
        ActivityController<JingChuKaiMoActivity> kaimo = started(main, JingChuKaiMoActivity.class);
        kaimo.get().findViewById(R.id.imageButton_tuijianbiao).performClick();
        // Each screen's controller goes to the shared close check, child screens before the ones
        // that opened them: the form, then a board entry's page, the board and finally the 楷模
        // home.
        AppTestSupport.closeStopsTheBanner(started(kaimo.get(), JingChuKaiMoTuiJianActivity.class));
        JingchuKaiMoFabuActivity fabu = open(kaimo.get(), R.id.imageButton_fabubang, JingchuKaiMoFabuActivity.class);
        fabu.findViewById(R.id.imageView_xiaoxin).performClick();
        ActivityController<JingChuKaiMoFabuListActivity> board = started(fabu, JingChuKaiMoFabuListActivity.class);
        // The board must have loaded before its first row can be opened.
        waitRows(board.get(), 10);
        list(board.get()).performItemClick(null, 1, 0);
        AppTestSupport.closeStopsTheBanner(started(board.get(), JingChuKaiMoFabuListInfoActivity.class));
        AppTestSupport.closeStopsTheBanner(board);
        AppTestSupport.closeStopsTheBanner(kaimo);
    }

    @Test
    public void bannerShowsTheServersBannersTurnsAndOpensTheTappedOne() throws Exception {
        JingChuKaiMoActivity kaimo = openKaiMo();
        ViewPager pager = (ViewPager) kaimo.findViewById(R.id.pager_banner);
        // Waits for a visible banner page, whose image argument must point at the banner images.
        waitFor("banners", () -> current(kaimo) != null);
        String image = current(kaimo).getArguments().getString("image");
        assertTrue(image.startsWith("http://cdn.example/img/kaimo-banner"));
        int page = pager.getCurrentItem();
        // Advancing the main looper by 3.5 seconds must turn the pager to another page with a
        // different image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(page != pager.getCurrentItem());
        assertTrue(current(kaimo).getArguments().getString("image").startsWith("http://cdn.example/img/kaimo-banner"));
        assertFalse(image.equals(current(kaimo).getArguments().getString("image")));

        // The visible page's url argument must be exactly what a tap on it sends to
        // GuangGaoActivity as clickUrl.
        String url = current(kaimo).getArguments().getString("url");
        assertTrue(url.startsWith("http://api.example/webview/model?id=30"));
        current(kaimo).getView().performClick();
        Intent link = shadowOf(kaimo).getNextStartedActivity();
        assertEquals(GuangGaoActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(url, link.getStringExtra("clickUrl"));
    }

    /** The banner page on screen. */
    private static BannerItemFragment current(JingChuKaiMoActivity a) {
        // The visible page is the BannerItemFragment marked user-visible that has a view. The
        // method returns null until one exists.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof BannerItemFragment && f.getUserVisibleHint() && f.getView() != null) {
                return (BannerItemFragment) f;
            }
        }
        return null;
    }
}
