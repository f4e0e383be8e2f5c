/*
 * Robolectric tests of the four pages under the 名片 tab (sights, food, songs and famous people),
 * run against a ContentServer started on mingpian.json. The helpers work together. page() taps the
 * tab and a page and returns that page's PullToRefreshListView. rows() and name() read what the
 * adapter holds, leaving out header and footer views. tap() clicks a row and returns the Intent
 * the host started. AppTestSupport.pull drives pull-down (newer) and pull-up (older) loads, and
 * waitFor polls until a row count is reached and refreshing has ended. restartServerWith
 * republishes the data with one extra item, so a pull-down can find something newer. The people
 * test opens a second main screen to show older rows coming from the local database.
 */
package jsh.com.jshblog;

import static jsh.com.jshblog.AppTestSupport.pull;
import static jsh.com.jshblog.AppTestSupport.texts;
import static jsh.com.jshblog.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jsh.com.jshblog.activity.GuangGaoActivity;
import jsh.com.jshblog.activity.JingZhouMingPianListInfoActivity;
import jsh.com.jshblog.activity.JingZhouMingrenListInfoActivity;
import jsh.com.jshblog.activity.MusicActivity;
import jsh.com.jshblog.activity.VideoActivity;
import jsh.com.jshblog.activity.v2.JingZhouMeishiListInfoActivity;
import jsh.com.jshblog.activity.v2.MainActivityV2;
import jsh.com.jshblog.activity.v2.adapter.IndexAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MingPianTabTest {
    /**
     * This path is read both by setUp and by restartServerWith, which copies it with one item
     * added.
     */
    static final String DATA = "src/test/resources/data/mingpian.json";
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server; tearDown stops whichever server the field holds at the
        // end, including one swapped in during the test.
        server = AppTestSupport.startServer(DATA);
    }

    @After
    public void tearDown() {
        server.stop();
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void sightsListPagesOpensDetailLikesAndAd() throws Exception {
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        // Tab 0 is 荆州名胜. Its first page holds 10 rows, with the advert row 名胜推广 at index 0 and
        // 古迹09 at index 9.
        PullToRefreshListView ptr = page(main, 0);
        ListView list = ptr.getRefreshableView();
        waitFor("sights", () -> rows(list) == 10 && !ptr.isRefreshing());
        assertEquals("名胜推广", name(list, 0));
        assertEquals("古迹09", name(list, 9));
        // A pull-up asks for older rows; the count going from 10 to 12 shows the server has two
        // more.
        pull(ptr, false);
        waitFor("older sights", () -> rows(list) == 12 && !ptr.isRefreshing());
        assertEquals("古迹11", name(list, 11));

        // The returned server must replace the field so tearDown stops the new one rather than the
        // stopped one.
        server = restartServerWith(server, "mingpian", "{\"id\": 7119, \"name\": \"古迹新\", \"introduce\": \"新\", \"images\": \"\","
                + " \"like\": 5, \"createtime\": \"2002-03-20T09:00:00\", \"typeId\": 2, \"status\": 0}");
        // After the pull-down the new item 古迹新 sits at index 1, below the advert, and every older
        // row shifts down by one: 古迹01 moves from index 1 to index 2, and the count goes from 12
        // to 13.
        pull(ptr, true);
        waitFor("newer sights", () -> rows(list) == 13 && !ptr.isRefreshing());
        assertEquals("古迹新", name(list, 1));
        assertEquals("古迹01", name(list, 2));

        // Row 2 is now 古迹01. Its detail screen shows the like count from the server (41), loads
        // the web page for id 7101, and a tap on like raises the count to 42 with a 点赞成功 toast.
        Intent detail = tap(main, list, 2);
        assertEquals(JingZhouMingPianListInfoActivity.class.getName(), detail.getComponent().getClassName());
        JingZhouMingPianListInfoActivity info = Robolectric.buildActivity(JingZhouMingPianListInfoActivity.class, detail).setup().get();
        TextView like = (TextView) info.findViewById(R.id.textView_like);
        waitFor("like count", () -> "赞:41".equals(like.getText().toString()));
        assertEquals("古迹01", ((TextView) info.findViewById(R.id.textView_name)).getText().toString());
        assertEquals("http://model.portal.example/webview/mingpian?id=7101",
                shadowOf((android.webkit.WebView) info.findViewById(R.id.kaimo_detail_webview)).getLastLoadedUrl());
        info.findViewById(R.id.imageView_float_like).performClick();
        waitFor("liked", () -> "赞:42".equals(like.getText().toString()));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());

        // Tapping the advert row opens GuangGaoActivity rather than a detail screen, and passes
        // the advert's link as "clickUrl".
        Intent ad = tap(main, list, 0);
        assertEquals(GuangGaoActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://ads.example/mingsheng", ad.getStringExtra("clickUrl"));

        // Tab 1 (荆州美食) loads its own list of two rows, independent of tab 0.
        PullToRefreshListView food = page(main, 1);
        waitFor("food", () -> rows(food.getRefreshableView()) == 2 && !food.isRefreshing());
        assertEquals("风味01", name(food.getRefreshableView(), 0));
        assertEquals("风味02", name(food.getRefreshableView(), 1));
    }

    @Test
    public void failedFirstLoadEndsTheRefreshAndAPullDownThenLoadsTheNewestPage() throws Exception {
        // The server is stopped before the home screen opens, so the first load fails. The refresh
        // must still end, with zero rows.
        server.stop();
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        PullToRefreshListView ptr = page(main, 0);
        waitFor("failed load ends", () -> !ptr.isRefreshing());
        assertEquals(0, rows(ptr.getRefreshableView()));

        // The server is restarted on the same data, so a pull-down can then load the newest page
        // of 10.
        server = AppTestSupport.startServer(DATA);
        pull(ptr, true);
        waitFor("sights", () -> rows(ptr.getRefreshableView()) == 10 && !ptr.isRefreshing());
        assertEquals("名胜推广", name(ptr.getRefreshableView(), 0));
        assertEquals("古迹09", name(ptr.getRefreshableView(), 9));
    }

    @Test
    public void songOpensItsDetailLikesOncePlaysAudioAndVideo() throws Exception {
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        // Tab 2 (荆州美歌) holds two songs. Row 0 has likes plus audio and video; row 1 has neither.
        PullToRefreshListView ptr = page(main, 2);
        ListView list = ptr.getRefreshableView();
        waitFor("songs", () -> rows(list) == 2 && !ptr.isRefreshing());
        Intent detail = tap(main, list, 0);
        assertEquals(JingZhouMeishiListInfoActivity.class.getName(), detail.getComponent().getClassName());
        JingZhouMeishiListInfoActivity info = Robolectric.buildActivity(JingZhouMeishiListInfoActivity.class, detail).setup().get();
        TextView like = (TextView) info.findViewById(R.id.textView_like);
        waitFor("like count", () -> "赞:70".equals(like.getText().toString()));
        info.findViewById(R.id.imageView_float_like).performClick();
        waitFor("liked", () -> "赞:71".equals(like.getText().toString()));
        // A second like is refused with a toast, and the count stays at 71.
        info.findViewById(R.id.imageView_float_like).performClick();
        waitFor("refused", () -> "您已经赞过了,请勿重复操作".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("赞:71", like.getText().toString());

        info.findViewById(R.id.imageView_float_mp3).performClick();
        Intent audio = shadowOf(info).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), audio.getComponent().getClassName());
        String path = audio.getStringExtra("path");
        assertEquals("http://media.example//audio/sample.mp3", path);
        // The media info is registered under the context-and-Uri form of the source, with a
        // duration of 3000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(info, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, audio).setup().get();
        MediaPlayer player = ReflectionHelpers.getField(music, "mp");
        waitFor("audio playing", player::isPlaying);

        info.findViewById(R.id.imageView_float_mp4).performClick();
        Intent video = shadowOf(info).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://media.example//video/geyao01.mp4", video.getStringExtra("path"));
        VideoActivity videoPlayer = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        // ShadowVideoView.START is the state the shadow records once the video view has been
        // started.
        waitFor("video playing", () -> shadowOf((VideoView) videoPlayer.findViewById(R.id.video_view)).getCurrentVideoState() == ShadowVideoView.START);
        assertEquals(video.getStringExtra("path"), shadowOf((VideoView) videoPlayer.findViewById(R.id.video_view)).getVideoURIString());

        // a song without audio or video says so
        JingZhouMeishiListInfoActivity silent = Robolectric.buildActivity(JingZhouMeishiListInfoActivity.class, tap(main, list, 1)).setup().get();
        silent.findViewById(R.id.imageView_float_mp3).performClick();
        assertEquals("该文章没有音频资源", ShadowToast.getTextOfLatestToast());
        silent.findViewById(R.id.imageView_float_mp4).performClick();
        assertEquals("该文章没有视频资源", ShadowToast.getTextOfLatestToast());
        // Both taps on the silent song only show toasts; neither starts another screen.
        assertNull(shadowOf(silent).getNextStartedActivity());
    }

    @Test
    public void famousPeopleOpenDetailLikeAndPageOlderFromServerAndDatabase() throws Exception {
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        // Tab 3 (荆州名人) loads 10 rows first; a pull-up adds two older ones, making 12 and ending
        // with 名士12.
        PullToRefreshListView ptr = page(main, 3);
        ListView list = ptr.getRefreshableView();
        waitFor("people", () -> rows(list) == 10 && !ptr.isRefreshing());
        assertEquals("名士01", name(list, 0));
        Intent detail = tap(main, list, 0);
        assertEquals(JingZhouMingrenListInfoActivity.class.getName(), detail.getComponent().getClassName());
        JingZhouMingrenListInfoActivity info = Robolectric.buildActivity(JingZhouMingrenListInfoActivity.class, detail).setup().get();
        TextView like = (TextView) info.findViewById(R.id.textView_like);
        waitFor("like count", () -> "赞:31".equals(like.getText().toString()));
        info.findViewById(R.id.imageView_float_like).performClick();
        waitFor("liked", () -> "赞:32".equals(like.getText().toString()));

        pull(ptr, false);
        waitFor("older people", () -> rows(list) == 12 && !ptr.isRefreshing());
        assertEquals("名士12", name(list, 11));

        // a second visit: the older rows now come from the local database
        MainActivityV2 again = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        PullToRefreshListView ptr2 = page(again, 3);
        ListView list2 = ptr2.getRefreshableView();
        waitFor("people again", () -> rows(list2) == 10 && !ptr2.isRefreshing());
        pull(ptr2, false);
        waitFor("older people from the database", () -> rows(list2) == 12 && !ptr2.isRefreshing());
        assertEquals("名士12", name(list2, 11));
    }

    /** The server restarted on this data plus one more item of the kind, as if it had just been published. */
    static ContentServer restartServerWith(ContentServer server, String kind, String item) throws Exception {
        // The file is read as UTF-8 JSON. The "files" entry is dropped, the item is appended to
        // the array under kind, and the result is written to a temporary file that is deleted when
        // the JVM exits. The old server is stopped before the new one starts, and the caller must
        // keep the returned server.
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(new File(DATA).toPath()), StandardCharsets.UTF_8));
        data.remove("files");
        data.getJSONArray(kind).add(JSON.parseObject(item));
        File file = File.createTempFile("mingpian", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        return AppTestSupport.startServer(file.getPath());
    }

    /** Taps row i (headers not counted) as a user would and returns the screen it starts. */
    static Intent tap(Activity host, ListView list, int i) throws Exception {
        // The adapter position counts header views. With one header, i = 2 gives position 3, and
        // getChildAt needs that position made relative to the first visible row, so the row must
        // be on screen. The position is also passed as the item id.
        int position = i + list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        return shadowOf(host).getNextStartedActivity();
    }

    /** The title row i shows. */
    static String name(ListView list, int i) {
        // The row is built fresh from the adapter instead of being read from the screen, so rows
        // scrolled out of view can still be read.
        View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    /** Taps the 名片 radio button, then the page's tab in the strip; returns the page's list. */
    static PullToRefreshListView page(MainActivityV2 main, int tab) throws Exception {
        // The 名片 content appears only after the radio button is tapped. The wait requires the
        // strip to exist and to show all four titles in order before a page tab is tapped.
        main.findViewById(R.id.home_tab_three).performClick();
        waitFor("名片 tabs", () -> main.findViewById(R.id.tabs) != null
                && texts(main.findViewById(R.id.tabs)).equals("荆州名胜\n荆州美食\n荆州美歌\n荆州名人\n"));
        // The tab views are the children of the strip's first child, so tab indexes the pages from
        // left to right.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(tab).performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager);
        // The wait covers only the current page's fragment view; the list is then taken from the
        // fragment at index tab, which is the same page once the tap has selected it.
        waitFor("page", () -> ((IndexAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView() != null);
        return (PullToRefreshListView) ((IndexAdapter) pager.getAdapter()).getItem(tab).getView()
                .findViewById(R.id.pull_refresh_list);
    }

    static int rows(ListView list) {
        // With no adapter yet this gives 0. Otherwise headers and footers are left out: a count of
        // 12 with one header and one footer gives 10 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
