/*
 * Robolectric tests that drive the older home's four content modules, starting from MainActivity's
 * tiles, against a local ContentServer fed from wenming.json. Each step clicks a view, checks
 * which Intent was started, and builds that screen from the Intent so its extras arrive. Tests
 * then wait for pull-to-refresh lists to end their refresh and show the expected first-line row
 * texts, before checking detail screens, a like vote, a form post and network failure. setUp
 * empties the cached rows of the five model classes in the shared liteOrm, so any cached-row case
 * a test needs is saved explicitly.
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
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jsh.com.jshblog.activity.JingDianSongDuActivity;
import jsh.com.jshblog.activity.JingDianSongDuListActivity;
import jsh.com.jshblog.activity.JingDianSongDuListInfoActivity;
import jsh.com.jshblog.activity.MainActivity;
import jsh.com.jshblog.activity.ShuangXuanPingTaiActivity;
import jsh.com.jshblog.activity.ShuangXuanPingTaiListActivity;
import jsh.com.jshblog.activity.ShuangXuanPingTaiListInfoActivity;
import jsh.com.jshblog.activity.VideoActivity;
import jsh.com.jshblog.activity.WenMingChuangJianActivity;
import jsh.com.jshblog.activity.WenMingChuangJianListActivity;
import jsh.com.jshblog.activity.WenMingChuangJianListInfoActivity;
import jsh.com.jshblog.activity.WenMingChuangJianModuleActivity;
import jsh.com.jshblog.activity.WenMingChuangJianTuijianActivity;
import jsh.com.jshblog.activity.WenMingVideoChildListActivity;
import jsh.com.jshblog.activity.WenMingVideoListActivity;
import jsh.com.jshblog.activity.ZhiYuanFuWuActivity;
import jsh.com.jshblog.activity.ZhiYuanFuWuListActivity;
import jsh.com.jshblog.activity.ZhiYuanFuWuListInfoActivity;
import jsh.com.jshblog.model.Jingdiansongdu;
import jsh.com.jshblog.model.Shuangxuanpingtai;
import jsh.com.jshblog.model.Video;
import jsh.com.jshblog.model.Wenmingchuangjian;
import jsh.com.jshblog.model.Zhiyuanfuwu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

/** The older home's 文明创建, 宣讲平台, 志愿服务 and 经典诵读 modules, each run from its tile on MainActivity's 首页. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeModulesTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so no test sees another's posts or likes;
     * its port is also used to read back the posted form.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // Every request the screens make in these tests is answered from this JSON file.
        server = AppTestSupport.startServer("src/test/resources/data/wenming.json");
        // The lists start from the rows cached by earlier visits; these tests start without any.
        if (JSHBaseActivity.liteOrm != null) {
            for (Class<?> c : Arrays.asList(Wenmingchuangjian.class, Video.class, Shuangxuanpingtai.class,
                    Zhiyuanfuwu.class, Jingdiansongdu.class)) {
                JSHBaseActivity.liteOrm.deleteAll(c);
            }
        }
    }

    @After
    public void tearDown() {
        server.stop();
        // Destroying the ImageLoader singleton means the next test's activities must configure it
        // again rather than reuse this test's state.
        ImageLoader.getInstance().destroy();
    }

    /** 首页 of the older home: MainActivity opens on it. */
    private static MainActivity home() {
        // setup() drives create, start and resume, so the 首页 tiles are laid out and clickable on
        // return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a view and opens the screen it starts, checking which one. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        // Clicking a view only queues the Intent in the shadow; started() then pops and checks it.
        from.findViewById(viewId).performClick();
        return started(from, expected);
    }

    private static <T extends Activity> T started(Activity from, Class<T> expected) {
        // Pops the oldest queued Intent, so each call sees the next started screen; if nothing was
        // started this is null and the next line fails the test.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // A fresh activity is built from the captured Intent, so its extras such as type ids and
        // serialized rows reach the new screen.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static PullToRefreshBase<?> ptr(Activity a) {
        return (PullToRefreshBase<?>) a.findViewById(R.id.pull_refresh_list);
    }

    private static AbsListView list(Activity a) {
        // AbsListView rather than ListView so the same helper reads the video grid as well as the
        // plain lists.
        return (AbsListView) ptr(a).getRefreshableView();
    }

    /** The first text of each row the list draws. */
    private static List<String> rows(AbsListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Header and footer entries report a negative view type and are skipped, so only data
            // rows are counted.
            if (a.getItemViewType(i) >= 0) {
                // Each row's texts are joined with newlines; only the first line, the row's title,
                // is kept.
                String t = texts(a.getView(i, null, list));
                if (!t.isEmpty()) {
                    out.add(t.split("\n")[0]);
                }
            }
        }
        return out;
    }

    /** Waits until the screen's list has ended its refresh and shows these rows. */
    private static void shows(Activity a, String... expected) throws Exception {
        List<String> want = Arrays.asList(expected);
        // Both conditions must hold together: rows that look right while the list is still
        // refreshing do not end the wait, and with no expected rows it waits for an empty list.
        waitFor(want.toString(), () -> !ptr(a).isRefreshing() && rows(list(a)).equals(want));
    }

    /** prefix+from, prefix+(from-1), ... prefix+to: the rows of one list, newest first. */
    private static String[] names(String prefix, int from, int to) {
        // Expects from >= to; for example, names("企业风采", 12, 3) gives ten entries from 企业风采12 down
        // to 企业风采03, and %02d pads 3 to 03.
        String[] out = new String[from - to + 1];
        for (int i = 0; i < out.length; i++) {
            out[i] = String.format("%s%02d", prefix, from - i);
        }
        return out;
    }

    @Test
    public void fengcaiListLoadsNewerAndOlderEntriesAndLikesOne() throws Exception {
        JSHHelper.deviceId = "wenming-like-1";
        // row_one_item_two is the 文明创建 tile on the 首页.
        WenMingChuangJianActivity wenming = open(home(), R.id.row_one_item_two, WenMingChuangJianActivity.class);
        WenMingChuangJianModuleActivity fengcai = open(wenming, R.id.imageButton_fengcai, WenMingChuangJianModuleActivity.class);
        assertEquals("风采展示", text(fengcai, R.id.text_title));
        // An earlier visit left 03 and 04 in the cache: the list starts with them and loads the newer ones on top.
        for (int i = 3; i <= 4; i++) {
            // Cached rows with ids 8103 and 8104, type 7 and status 1, dated 2031-01-03 and
            // 2031-01-04.
            Wenmingchuangjian w = new Wenmingchuangjian();
            w.setId(8100 + i);
            w.setName(String.format("企业风采%02d", i));
            w.setCreatetime(String.format("2031-01-%02dT10:00:00", i));
            w.setType_id(7);
            w.setStatus(1);
            JSHBaseActivity.liteOrm.save(w);
        }
        WenMingChuangJianListActivity qiye = open(fengcai, R.id.imageView_qiye, WenMingChuangJianListActivity.class);
        assertEquals("十星文明企业", text(qiye, R.id.text_title));
        // Ten rows: the server's newer entries 12 to 05 sit above the two cached ones, 04 and 03.
        shows(qiye, names("企业风采", 12, 3));
        // A pull with true must leave the same ten rows: entries already shown are not added
        // twice.
        pull(ptr(qiye), true);
        shows(qiye, names("企业风采", 12, 3));
        // A pull with false loads the older entries 02 and 01 below, giving twelve rows.
        pull(ptr(qiye), false);
        shows(qiye, names("企业风采", 12, 1));

        // Position 0 is a non-row entry, so position 2 is the second row, 企业风采11.
        list(qiye).performItemClick(null, 2, 0);
        WenMingChuangJianListInfoActivity info = started(qiye, WenMingChuangJianListInfoActivity.class);
        assertEquals("企业风采11", text(info, R.id.textView_name));
        info.findViewById(R.id.imageView_float_like).performClick();
        // The vote is sent off the main thread, so the test waits for the like count to read 赞:12.
        waitFor("like", () -> "赞:12".equals(text(info, R.id.textView_like)));
        assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cachedOlderEntriesKeepTheirModuleAndEndTheRefresh() throws Exception {
        // setUp emptied the cache, so the 创建动态 rows shown next come only from the server and are
        // then kept.
        WenMingChuangJianActivity wenming = open(home(), R.id.row_one_item_two, WenMingChuangJianActivity.class);
        WenMingChuangJianModuleActivity dongtai = open(wenming, R.id.imageButton_chuangjian, WenMingChuangJianModuleActivity.class);
        assertEquals("创建动态", text(dongtai, R.id.text_title));
        shows(open(dongtai, R.id.imageView_qiye, WenMingChuangJianListActivity.class), "企业动态B", "企业动态A");

        // The 创建动态 rows now cached are older than every 风采展示 row; a pull-up must not add them.
        WenMingChuangJianModuleActivity fengcai = open(wenming, R.id.imageButton_fengcai, WenMingChuangJianModuleActivity.class);
        WenMingChuangJianListActivity first = open(fengcai, R.id.imageView_qiye, WenMingChuangJianListActivity.class);
        // With nothing of 风采展示 cached, the first load shows the ten newest from the server.
        shows(first, names("企业风采", 12, 3));
        pull(ptr(first), false);
        // Only 02 and 01 are added; the cached 企业动态 rows, though older, belong to the other module
        // and must not appear.
        shows(first, names("企业风采", 12, 1));

        // Next visit: the cache holds the older rows, and the pull-up shows them from there.
        WenMingChuangJianListActivity again = open(fengcai, R.id.imageView_qiye, WenMingChuangJianListActivity.class);
        // A new visit again starts from the ten newest, leaving the older cached rows for the
        // pull-up.
        shows(again, names("企业风采", 12, 3));
        pull(ptr(again), false);
        shows(again, names("企业风采", 12, 1));
    }

    @Test
    public void videoCategoryOpensItsGridAndPlaysAVideo() throws Exception {
        WenMingChuangJianActivity wenming = open(home(), R.id.row_one_item_two, WenMingChuangJianActivity.class);
        WenMingVideoListActivity categories = open(wenming, R.id.imageButton_shipin, WenMingVideoListActivity.class);
        // The category list has seven entries.
        assertEquals(7, list(categories).getAdapter().getCount());
        // Position 2 opens the category whose grid shows the two 文明 films.
        list(categories).performItemClick(null, 2, 2);
        WenMingVideoChildListActivity grid = started(categories, WenMingVideoChildListActivity.class);
        shows(grid, "文明家风访谈", "文明乡风短片");
        // The grid has no header, so position 1 is its second entry, 文明乡风短片.
        list(grid).performItemClick(null, 1, 1);
        VideoActivity video = started(grid, VideoActivity.class);
        // Only the end of the path is checked, since its start depends on the server's address and
        // port.
        assertTrue(video.getIntent().getStringExtra("path").endsWith("/video/xiangfeng.mp4"));
    }

    @Test
    public void tenstarFormAsksForEachEmptyFieldThenPostsAll() throws Exception {
        // The same device id is used below to read back this device's posted form from the server.
        JSHHelper.deviceId = "wenming-form-1";
        WenMingChuangJianActivity wenming = open(home(), R.id.row_one_item_two, WenMingChuangJianActivity.class);
        WenMingChuangJianTuijianActivity form = open(wenming, R.id.imageButton_tuijianbiao, WenMingChuangJianTuijianActivity.class);
        Spinner board = (Spinner) form.findViewById(R.id.spacer_shenbao);
        // Seven entries; index 6 is posted below as shenbao 文明企业.
        assertEquals(7, board.getCount());
        board.setSelection(6);
        String[][] fields = {{"请输入姓名", "李明"}, {"请输入联系电话", "13800000001"}, {"请输入采访联系人", "王芳"},
                {"请输入采访联系人电话", "13800000002"}, {"请输入事迹", "带领员工开展文明创建活动"}};
        int[] ids = {R.id.editText_name, R.id.editText_phone, R.id.editText_caifang, R.id.editText_caifang_phone,
                R.id.editText_shiji};
        // Each submit toasts the prompt for the first empty field, so fields are filled in the
        // order name, phone, contact, contact phone, deeds; after field i is filled, the next
        // submit prompts for field i+1.
        for (int i = 0; i < ids.length; i++) {
            form.findViewById(R.id.button_submit).performClick();
            assertEquals(fields[i][0], ShadowToast.getTextOfLatestToast());
            ((EditText) form.findViewById(ids[i])).setText(fields[i][1]);
        }
        // With all five fields filled, the sixth submit posts the form.
        form.findViewById(R.id.button_submit).performClick();
        waitFor("添加成功", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

        String json;
        // Reads back what the server stored for this device id from its mysign endpoint.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/api/sign/mysign?deviceId=wenming-form-1").openStream()) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The first entry of objList is taken as the record just posted, since the server was
        // empty at setUp.
        JSONObject row = JSON.parseObject(json).getJSONArray("objList").getJSONObject(0);
        assertEquals("tenstarSign", row.getString("type"));
        assertEquals("李明", row.getString("name"));
        assertEquals("13800000001", row.getString("phone"));
        assertEquals("王芳", row.getString("caifang"));
        assertEquals("13800000002", row.getString("caifang_phone"));
        assertEquals("文明企业", row.getString("shenbao"));
        assertEquals("带领员工开展文明创建活动", row.getString("shiji"));
    }

    @Test
    public void anUnreachableServerEndsTheRefreshAndFailsTheForm() throws Exception {
        WenMingChuangJianActivity wenming = open(home(), R.id.row_one_item_two, WenMingChuangJianActivity.class);
        WenMingChuangJianModuleActivity fengcai = open(wenming, R.id.imageButton_fengcai, WenMingChuangJianModuleActivity.class);
        // Both screens are built before the network setting changes, so opening them is
        // unaffected.
        WenMingChuangJianTuijianActivity form = open(wenming, R.id.imageButton_tuijianbiao, WenMingChuangJianTuijianActivity.class);
        // From here on the app's requests cannot reach the server.
        System.setProperty("http.proxyPort", "9");
        // No rows expected: the wait passes only once the refresh has ended and the list stays
        // empty.
        shows(open(fengcai, R.id.imageView_jiguan, WenMingChuangJianListActivity.class));
        int[] ids = {R.id.editText_name, R.id.editText_phone, R.id.editText_caifang, R.id.editText_caifang_phone,
                R.id.editText_shiji};
        // Every field gets a value so the form passes its empty-field checks and actually tries to
        // post.
        for (int id : ids) {
            ((EditText) form.findViewById(id)).setText("1");
        }
        form.findViewById(R.id.button_submit).performClick();
        waitFor("添加失败", () -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void xuanjiangCategoryOpensTheTalk() throws Exception {
        // row_two_item_one is the 宣讲平台 tile.
        ShuangXuanPingTaiActivity xuanjiang = open(home(), R.id.row_two_item_one, ShuangXuanPingTaiActivity.class);
        ShuangXuanPingTaiListActivity lilun = open(xuanjiang, R.id.imageButton_lilun, ShuangXuanPingTaiListActivity.class);
        assertEquals("理论宣讲", text(lilun, R.id.text_title));
        shows(lilun, "理论进社区");
        list(lilun).performItemClick(null, 1, 0);
        ShuangXuanPingTaiListInfoActivity info = started(lilun, ShuangXuanPingTaiListInfoActivity.class);
        // The detail screen receives the whole row as a serialized extra; its media paths stay
        // relative, as the server sent them.
        Shuangxuanpingtai talk = (Shuangxuanpingtai) info.getIntent().getSerializableExtra("shuangxuanpingtai");
        assertEquals(8301, talk.getId());
        assertEquals("audio/lilun.mp3", talk.getMp3_url());
        assertEquals("video/lilun.mp4", talk.getMp4_url());
        assertEquals("理论进社区", text(info, R.id.textView_name));
    }

    @Test
    public void zhiyuanCategoryOpensTheItem() throws Exception {
        // row_two_item_two_one_two is the 志愿服务 tile.
        ZhiYuanFuWuActivity zhiyuan = open(home(), R.id.row_two_item_two_one_two, ZhiYuanFuWuActivity.class);
        ZhiYuanFuWuListActivity xingdong = open(zhiyuan, R.id.imageButton_xingdong, ZhiYuanFuWuListActivity.class);
        assertEquals("志愿行动", text(xingdong, R.id.text_title));
        shows(xingdong, "江堤清洁行动");
        list(xingdong).performItemClick(null, 1, 0);
        ZhiYuanFuWuListInfoActivity info = started(xingdong, ZhiYuanFuWuListInfoActivity.class);
        Zhiyuanfuwu item = (Zhiyuanfuwu) info.getIntent().getSerializableExtra("zhiyuanfuwu");
        assertEquals(8401, item.getId());
        assertEquals("video/jiangdi.mp4", item.getMp4_url());
        assertEquals("江堤清洁行动", text(info, R.id.textView_name));
    }

    @Test
    public void songduCategoryOpensTheReading() throws Exception {
        // row_two_item_two_one is the 经典诵读 tile.
        JingDianSongDuActivity songdu = open(home(), R.id.row_two_item_two_one, JingDianSongDuActivity.class);
        songdu.findViewById(R.id.imageButton_songdu).performClick();
        // The controller is kept, not just the activity, so closeStopsTheBanner can take this
        // screen through its closing lifecycle at the end.
        ActivityController<JingDianSongDuListActivity> zhanshiScreen = KaiMoTest.started(songdu, JingDianSongDuListActivity.class);
        JingDianSongDuListActivity zhanshi = zhanshiScreen.get();
        assertEquals("诵读展示", text(zhanshi, R.id.text_title));
        shows(zhanshi, "诵读《出师表》");
        list(zhanshi).performItemClick(null, 1, 0);
        JingDianSongDuListInfoActivity info = started(zhanshi, JingDianSongDuListInfoActivity.class);
        Jingdiansongdu item = (Jingdiansongdu) info.getIntent().getSerializableExtra("jingdiansongdu");
        assertEquals(8501, item.getId());
        assertEquals("audio/chushibiao.mp3", item.getMp3_url());
        assertEquals("诵读《出师表》", text(info, R.id.textView_name));
        AppTestSupport.closeStopsTheBanner(zhanshiScreen);
    }

    @Test
    public void cachedOlderRowsEndTheRefreshInTheOtherLists() throws Exception {
        MainActivity main = home();
        // Parent screens for the four remaining lists; the video categories are reached through
        // 文明创建's 视频 button.
        Activity[] homes = {
                open(main, R.id.row_two_item_one, ShuangXuanPingTaiActivity.class),
                open(main, R.id.row_two_item_two_one_two, ZhiYuanFuWuActivity.class),
                open(main, R.id.row_two_item_two_one, JingDianSongDuActivity.class),
                open(open(main, R.id.row_one_item_two, WenMingChuangJianActivity.class), R.id.imageButton_shipin,
                        WenMingVideoListActivity.class)};
        // 0 marks the video entry, whose child list opens from a category row rather than a
        // button.
        int[] buttons = {R.id.imageButton_haoren, R.id.imageButton_zhaomu, R.id.imageButton_zhanshi, 0};
        Class<?>[] lists = {ShuangXuanPingTaiListActivity.class, ZhiYuanFuWuListActivity.class,
                JingDianSongDuListActivity.class, WenMingVideoChildListActivity.class};
        String[] prefixes = {"好人说好事", "志愿者招募", "国学经典进校园", "企业文明纪实"};
        for (int i = 0; i < homes.length; i++) {
            // First visit: the older row comes from the server; next visit: from the cache.
            for (int visit = 0; visit < 2; visit++) {
                Activity list;
                if (buttons[i] != 0) {
                    // asSubclass gives the Class<? extends Activity> that open's type parameter
                    // needs.
                    list = open(homes[i], buttons[i], lists[i].asSubclass(Activity.class));
                } else {
                    // Position 6 is the last of the seven video categories.
                    list(homes[i]).performItemClick(null, 6, 6);
                    list = started(homes[i], WenMingVideoChildListActivity.class);
                }
                // Both visits first show the ten newest, 11 down to 02, and a pull-up adds 01,
                // whether it comes from the server or from the cache.
                shows(list, names(prefixes[i], 11, 2));
                pull(ptr(list), false);
                shows(list, names(prefixes[i], 11, 1));
            }
        }
    }
}
