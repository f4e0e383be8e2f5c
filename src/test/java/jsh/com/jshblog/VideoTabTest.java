/*
 * Opens the video tab against the MingPianTabTest data and checks that its grid pages in both
 * directions. The first page holds 10 videos and a pull up adds the 2 older ones. The server is
 * then restarted with one extra, newer video, and a pull down puts it first. The test then taps
 * two items: one with a video address opens NEVideoView playing its absolute URL, and one without
 * an address shows a toast and starts nothing.
 */
package jsh.com.jshblog;

import static jsh.com.jshblog.AppTestSupport.pull;
import static jsh.com.jshblog.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import jsh.com.jshblog.activity.live.NEVideoView;
import jsh.com.jshblog.activity.v2.MainActivityV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // This uses the same data file as MingPianTabTest, whose helpers also restart the server
        // with an added item.
        server = AppTestSupport.startServer(MingPianTabTest.DATA);
    }

    @After
    public void tearDown() {
        server.stop();
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void videoGridPagesBothWaysAndPlaysTheTappedVideo() throws Exception {
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        main.findViewById(R.id.home_tab_two).performClick();
        // The tab's layout is inflated after the click, so the test waits until pull_refresh_list
        // is the grid version.
        waitFor("grid", () -> main.findViewById(R.id.pull_refresh_list) instanceof PullToRefreshGridView);
        PullToRefreshGridView ptr = (PullToRefreshGridView) main.findViewById(R.id.pull_refresh_list);
        GridView grid = ptr.getRefreshableView();
        // The wait checks both that 10 rows have arrived and that the refresh has ended. Otherwise
        // a pull started now could clash with the first load.
        waitFor("videos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10 && !ptr.isRefreshing());
        assertEquals("影像01", name(grid, 0));
        // false pulls from the end for older items: 10 + 2 = 12, with 影像12 as the last row at
        // index 11.
        pull(ptr, false);
        waitFor("older videos", () -> grid.getAdapter().getCount() == 12 && !ptr.isRefreshing());
        assertEquals("影像12", name(grid, 11));

        // restartServerWith hands back the new server, which is stored here so tearDown stops it.
        // The added video's createtime is newer than every existing one.
        server = MingPianTabTest.restartServerWith(server, "video",
                "{\"id\": 7399, \"vName\": \"影像新\", \"createtime\": \"2003-02-01T09:00:00\", \"vUrl\": \"video/new.mp4\"}");
        pull(ptr, true);
        // true pulls from the start for newer items: 12 + 1 = 13, with the new video at index 0.
        waitFor("newer videos", () -> grid.getAdapter().getCount() == 13 && !ptr.isRefreshing());
        assertEquals("影像新", name(grid, 0));

        // Position 1 is now 影像01, because the new video pushed it down one row. Its relative vUrl
        // must reach the player joined to the media host.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(NEVideoView.class.getName(), play.getComponent().getClassName());
        NEVideoView player = Robolectric.buildActivity(NEVideoView.class, play).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals("http://media-bucket.example/video/yingxiang01.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The item at position 2 has no video address, so the tap starts no activity and only
        // shows a toast.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("该内容没有视频地址", ShadowToast.getTextOfLatestToast());
    }

    private static String name(GridView grid, int i) {
        return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.title)).getText().toString();
    }
}
