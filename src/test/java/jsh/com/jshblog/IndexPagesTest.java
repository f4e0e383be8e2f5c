/*
 * Robolectric tests for the six tab pages of MainActivityV2's 首页, each run against a ContentServer
 * fed from idx.json. They cover the lists and their paging, the detail screens with their WebView
 * pages, likes, the share popup and the audio and video buttons. The static helpers pick a page
 * through the tab strip and read item names by converting each adapter item to JSON. They then tap
 * a named row, build the screen its intent names, and compare what that screen shows with what the
 * server returns. Every test uses device id idx-phone. The server field can be swapped during a
 * test, so tearDown stops whichever server is current.
 */
package jsh.com.jshblog;

import static jsh.com.jshblog.AppTestSupport.texts;
import static jsh.com.jshblog.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jsh.com.jshblog.activity.DynamicListInfoActivity;
import jsh.com.jshblog.activity.GuangGaoActivity;
import jsh.com.jshblog.activity.MusicActivity;
import jsh.com.jshblog.activity.VideoActivity;
import jsh.com.jshblog.activity.v2.MainActivityV2;
import jsh.com.jshblog.activity.v2.adapter.IndexAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

/** The six pages of MainActivityV2's 首页: lists, detail pages, likes, share and the media buttons. */
@RunWith(RobolectricTestRunner.class)
public class IndexPagesTest {
    static final String DATA = "src/test/resources/data/idx.json";
    /**
     * The toast every detail screen here must show for a second like from the same device.
     */
    static final String REPEAT = "您已经赞过了,请勿重复操作";
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer(DATA);
        // One device id for every test here, since assertLikes expects a second like from it to be
        // refused.
        JSHHelper.deviceId = "idx-phone";
    }

    @After
    public void tearDown() {
        server.stop();
        ImageLoader.getInstance().destroy();
    }

    // ---- helpers, also used by MediaPlayersTest ----

    /** Selects the page through the tab strip and waits for its first load. */
    static ListView openPage(MainActivityV2 main, String title) throws Exception {
        // The tab views are the children of the strip's first child. Every tab whose text equals
        // title is clicked; if none matches, the shown page stays as it was.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (title.contentEquals(((TextView) strip.getChildAt(i)).getText())) {
                strip.getChildAt(i).performClick();
            }
        }
        PullToRefreshListView page = currentPage(main);
        // Returns only when the page has items and no refresh is running, so a page still loading
        // is not handed back.
        waitFor(title, () -> !names(page.getRefreshableView()).isEmpty() && !page.isRefreshing());
        return page.getRefreshableView();
    }

    /** The list of the page the ViewPager shows. */
    static PullToRefreshListView currentPage(MainActivityV2 main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager);
        // The ViewPager's adapter is an IndexAdapter. Its item at the current index is a fragment
        // whose root view is the pull-to-refresh list.
        return (PullToRefreshListView) ((IndexAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The title/name of every item the list holds, in order. */
    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A missing adapter gives an empty list instead of failing, and null items are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                JSONObject o = (JSONObject) JSON.toJSON(adapter.getItem(i));
                // Item types name themselves differently: title wins, then name, then m_name. An
                // item with none of the three keys adds the null that getString returns for
                // m_name.
                out.add(o.getString(o.containsKey("title") ? "title" : o.containsKey("name") ? "name" : "m_name"));
            }
        }
        return out;
    }

    /** Taps the row of the named item and returns the intent it started. */
    static Intent tap(Activity main, ListView list, String name) {
        // The adapter index is shifted by the header count to get the list position. A name not in
        // the list gives -1 plus the header count, so the tap lands on a header or on no row.
        int position = names(list).indexOf(name) + list.getHeaderViewsCount();
        // Earlier started intents are cleared, so the one returned comes from this tap, or is null
        // if the tap started nothing.
        shadowOf(main).clearNextStartedActivities();
        // getChildAt counts only rows on screen, so the child is looked up relative to the first
        // visible position.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the named item and starts the detail screen it opens, once its like count has come. */
    static Activity openItem(MainActivityV2 main, ListView list, String name) throws Exception {
        Intent next = tap(main, list, name);
        // The detail class is whatever the intent names, so one helper serves the detail screen of
        // every page.
        Activity detail = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        TextView like = (TextView) detail.findViewById(R.id.textView_like);
        // Returns only once the like count has loaded, shown as 赞: followed by digits.
        waitFor("like count", () -> like.getText().toString().matches("赞:\\d+"));
        return detail;
    }

    /** The body the server gives for a url the app names (through the proxy). */
    static String served(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Any status but 200 fails the test with the url as its message. The body is read whole
        // and decoded as UTF-8.
        assertEquals(url, 200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** The detail WebView shows the server's page of the item. */
    static void assertPage(Activity detail, int webView, String url, String content) throws Exception {
        // The WebView must have loaded exactly url, and the server must serve that url with
        // content in its body.
        assertEquals(url, shadowOf((WebView) detail.findViewById(webView)).getLastLoadedUrl());
        assertTrue(served(url).contains(content));
    }

    /** Like, then like again: the count rises to the server's maxCount, the repeat shows its message. */
    static void assertLikes(Activity detail, String success, String raised) throws Exception {
        TextView like = (TextView) detail.findViewById(R.id.textView_like);
        // There are two taps. The first must show success and raise the count. The second must
        // show REPEAT and leave the count raised by only one, for example 赞:41 after both when it
        // started at 40.
        for (String toast : new String[] {success, REPEAT}) {
            // Clearing the last toast first means the wait sees only the toast this tap produces.
            ShadowToast.reset();
            detail.findViewById(R.id.imageView_float_like).performClick();
            waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            assertEquals(raised, like.getText().toString());
        }
    }

    /** The share popup shows the item's title, text and page address. */
    static void assertShare(Activity detail, String title, String text, String url) {
        detail.findViewById(R.id.img_home).performClick();
        // The popup is taken from the application's shadow, as the latest PopupWindow shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // An exact match: title, text and url, then the buttons 分享, 复制链接 and 取消, each followed by
        // a newline.
        assertEquals(title + "\n" + text + "\n" + url + "\n分享\n复制链接\n取消\n", texts(popup.getContentView()));
    }

    /** Taps a media button; returns the player it starts and checks the server serves the file. */
    static Intent media(Activity detail, int button, Class<?> player) throws Exception {
        detail.findViewById(button).performClick();
        // The player screen is never built. Only the started intent's class and its path extra are
        // checked, and served fails unless that path returns 200.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(player.getName(), next.getComponent().getClassName());
        served(next.getStringExtra("path"));
        return next;
    }

    /** A server on the same data plus a news item newer than all others. */
    private ContentServer serverWithNewerNews() throws Exception {
        // Reads idx.json unchanged, appends one news item dated 2041-03-13, and serves the result
        // from a temp file deleted when the JVM exits.
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(new File(DATA).toPath()), StandardCharsets.UTF_8));
        data.getJSONArray("news").add(JSON.parseObject(
                "{\"id\":9113,\"title\":\"idx快讯:新馆开放\",\"introduce\":\"新馆\",\"createtime\":\"2041-03-13T08:00:00\"}"));
        File file = File.createTempFile("idx-newer", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
        return AppTestSupport.startServer(file.getPath());
    }

    // ---- jobs ----

    @Test
    public void newsShowsTheServersItemsPagesBothWaysAndOpensNewsAndAds() throws Exception {
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        ListView list = openPage(main, "新闻动态");
        // The first page holds ten items, the promoted one first, down to idx新闻10.
        assertEquals(Arrays.asList("idx推广:楚文化旅游节", "idx要闻:荆州城市建设", "idx新闻:江汉平原春耕忙", "idx新闻04",
                "idx新闻05", "idx新闻06", "idx新闻07", "idx新闻08", "idx新闻09", "idx新闻10"), names(list));
        // startsWith pins the first three row lines: the promoted title, the 要闻 title, then its
        // intro text.
        assertTrue(texts(list).startsWith("idx推广:楚文化旅游节\nidx要闻:荆州城市建设\n要闻简介\n"));

        PullToRefreshListView ptr = currentPage(main);
        AppTestSupport.pull(ptr, false);
        // A pull-up appends two older items at indices 10 and 11, making 12.
        waitFor("older news", () -> names(list).size() == 12 && !ptr.isRefreshing());
        assertEquals(Arrays.asList("idx新闻11:较早的消息", "idx新闻12:最早的消息"), names(list).subList(10, 12));

        // The server is swapped for one with the extra item. Assigning the field keeps tearDown
        // stopping the live server.
        server.stop();
        server = serverWithNewerNews();
        AppTestSupport.pull(ptr, true);
        waitFor("newer news", () -> names(list).contains("idx快讯:新馆开放") && !ptr.isRefreshing());
        // After the pull-down the new item comes second: the promoted item stays first and the 要闻
        // item moves below the new one.
        assertEquals(Arrays.asList("idx推广:楚文化旅游节", "idx快讯:新馆开放", "idx要闻:荆州城市建设"), names(list).subList(0, 3));

        Intent next = tap(main, list, "idx新闻:江汉平原春耕忙");
        // The detail screen is built from the tap's intent, and its title, WebView page and share
        // popup must all match the tapped item.
        Activity detail = Robolectric.buildActivity(DynamicListInfoActivity.class, next).setup().get();
        assertEquals("idx新闻:江汉平原春耕忙", ((TextView) detail.findViewById(R.id.text_title)).getText().toString());
        String page = "http://api.blogserver.example/webview/news?id=9102";
        assertPage(detail, R.id.news_detail_webview, page, "idx春耕正文");
        assertShare(detail, "idx新闻:江汉平原春耕忙", "春耕简介", page);

        // Tapping the promoted item carries its link as clickUrl, and GuangGaoActivity's WebView
        // must load that exact address.
        next = tap(main, list, "idx推广:楚文化旅游节");
        assertEquals("http://ads.example/idx-festival", next.getStringExtra("clickUrl"));
        Activity ad = Robolectric.buildActivity(GuangGaoActivity.class, next).setup().get();
        assertEquals("http://ads.example/idx-festival",
                shadowOf((WebView) ad.findViewById(R.id.guanggao_webview)).getLastLoadedUrl());
    }

    @Test
    public void kaimoOpensThePersonsPageAndLikes() throws Exception {
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        ListView list = openPage(main, "荆州楷模");
        assertEquals(Arrays.asList("idx楷模推荐专题", "idx周建华", "idx陈秀英"), names(list));
        // A person's row shows name, 孝心榜, job and summary, in that order.
        assertTrue(texts(list).contains("idx周建华\n孝心榜\n乡村教师\n扎根山区三十年\n"));
        Activity detail = openItem(main, list, "idx周建华");
        assertTrue(texts(detail.getWindow().getDecorView()).contains("idx周建华\n赞:40\n"));
        String page = "http://content.blog-app.example/webview/modeljijin?id=9202";
        assertPage(detail, R.id.kaimo_detail_webview, page, "idx周建华事迹正文");
        // Likes start at 40, so one like makes 赞:41 and the repeat keeps it there.
        assertLikes(detail, "点赞成功", "赞:41");
        assertShare(detail, "idx周建华", "扎根山区三十年", page);
    }

    @Test
    public void wenmingOpensTheItemsPageAndLikes() throws Exception {
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        ListView list = openPage(main, "文明创建");
        assertEquals(Arrays.asList("idx文明家庭:王家", "idx文明单位:荆州港"), names(list));
        Activity detail = openItem(main, list, "idx文明单位:荆州港");
        // This detail screen shows a 分享 label between the title and the count.
        assertTrue(texts(detail.getWindow().getDecorView()).contains("idx文明单位:荆州港\n分享\n赞:3\n"));
        String page = "http://app.example/webview/tenstar?id=9302";
        assertPage(detail, R.id.wenming_detail_webview, page, "idx荆州港正文");
        // Success reads 投票成功 here, unlike 点赞成功 on the 楷模 page.
        assertLikes(detail, "投票成功", "赞:4");
        assertShare(detail, "idx文明单位:荆州港", "荆州港简介", page);
    }

    @Test
    public void xuanjiangOpensTheTalkLikesAndPlaysItsAudioAndVideo() throws Exception {
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        ListView list = openPage(main, "宣讲平台");
        assertEquals(Arrays.asList("idx宣讲:长江大保护", "idx宣讲:无音视频"), names(list));
        Activity detail = openItem(main, list, "idx宣讲:长江大保护");
        // A talk shows 音频 and 视频 between 分享 and its count, which starts at 赞:5.
        assertTrue(texts(detail.getWindow().getDecorView()).contains("idx宣讲:长江大保护\n分享\n音频\n视频\n赞:5\n"));
        String page = "http://web.example/webview/sxpt?id=9401";
        assertPage(detail, R.id.shuangxuan_detail_webview, page, "idx长江宣讲正文");
        assertLikes(detail, "投票成功", "赞:6");
        assertShare(detail, "idx宣讲:长江大保护", "长江宣讲简介", page);
        // The audio and video buttons must start MusicActivity and VideoActivity with exactly
        // these paths, and the server must serve both.
        assertEquals("http://media.example//audio/idx-reading.mp3",
                media(detail, R.id.imageView_float_mp3, MusicActivity.class).getStringExtra("path"));
        assertEquals("http://media.example//video/idx-talk.mp4",
                media(detail, R.id.imageView_float_mp4, VideoActivity.class).getStringExtra("path"));
    }

    @Test
    public void zhiyuanOpensTheItemLikesAndPlaysItsAudioAndVideo() throws Exception {
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        ListView list = openPage(main, "志愿服务");
        assertEquals(Arrays.asList("idx志愿:护河行动", "idx志愿:助老送餐"), names(list));
        Activity detail = openItem(main, list, "idx志愿:护河行动");
        assertTrue(texts(detail.getWindow().getDecorView()).contains("idx志愿:护河行动\n分享\n音频\n视频\n赞:9\n"));
        String page = "http://content.example/webview/zyfw?id=9501";
        assertPage(detail, R.id.zhiyuan_detail_webview, page, "idx护河正文");
        assertLikes(detail, "点赞成功", "赞:10");
        assertShare(detail, "idx志愿:护河行动", "护河简介", page);
        // The same media checks as on 宣讲平台, with paths on another host.
        assertEquals("http://cdn.example//audio/idx-reading.mp3",
                media(detail, R.id.imageView_float_mp3, MusicActivity.class).getStringExtra("path"));
        assertEquals("http://cdn.example//video/idx-talk.mp4",
                media(detail, R.id.imageView_float_mp4, VideoActivity.class).getStringExtra("path"));
    }

    @Test
    public void jingdianOpensTheReadingLikesAndPlaysItsAudio() throws Exception {
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        ListView list = openPage(main, "经典诵读");
        assertEquals(Arrays.asList("idx诵读:《橘颂》", "idx诵读:《涉江》"), names(list));
        // The second reading is opened, and only its audio button is checked.
        Activity detail = openItem(main, list, "idx诵读:《涉江》");
        assertTrue(texts(detail.getWindow().getDecorView()).contains("idx诵读:《涉江》\n赞:4\n"));
        String page = "http://articles.readingapp.example/webview/jdsd?id=9602";
        assertPage(detail, R.id.jingdian_detail_webview, page, "idx涉江正文");
        assertLikes(detail, "点赞成功", "赞:5");
        assertShare(detail, "idx诵读:《涉江》", "涉江简介", page);
        assertEquals("http://media.cdn.example/audio/idx-reading.mp3",
                media(detail, R.id.imageView_float_mp3, MusicActivity.class).getStringExtra("path"));
    }

    // ---- rules and error paths ----

    @Test
    public void itemsWithoutMediaSaySoInsteadOfOpeningAPlayer() throws Exception {
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        // One item from each page that has media buttons. Their toasts below say neither item has
        // audio or video.
        Activity talk = openItem(main, openPage(main, "宣讲平台"), "idx宣讲:无音视频");
        Activity service = openItem(main, openPage(main, "志愿服务"), "idx志愿:助老送餐");
        for (Activity detail : new Activity[] {talk, service}) {
            detail.findViewById(R.id.imageView_float_mp3).performClick();
            // Each button must answer at once with its toast, with no wait, and start no player.
            assertEquals("该文章没有音频资源", ShadowToast.getTextOfLatestToast());
            detail.findViewById(R.id.imageView_float_mp4).performClick();
            assertEquals("该文章没有视频资源", ShadowToast.getTextOfLatestToast());
            // Null here means neither tap on this screen started any activity.
            assertNull(shadowOf(detail).getNextStartedActivity());
        }
    }

    @Test
    public void aFailedFirstLoadEndsTheRefreshAndALaterPullLoads() throws Exception {
        // The server is down before MainActivity starts, so the first load fails. The page must
        // still end its refresh and hold no items.
        server.stop();
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        PullToRefreshListView ptr = currentPage(main);
        waitFor("failed load", () -> !ptr.isRefreshing());
        assertTrue(names(ptr.getRefreshableView()).isEmpty());
        // A fresh server on the same data, assigned to the field so tearDown stops it.
        server = AppTestSupport.startServer(DATA);
        AppTestSupport.pull(ptr, true);
        // A pull-down now loads the first ten news items.
        waitFor("news", () -> names(ptr.getRefreshableView()).size() == 10 && !ptr.isRefreshing());
    }
}
