/*
 * Runs the splash screen against a local content server loaded from start.json, then follows it to
 * the main screen. The test lets 2.5 s of main-looper time pass, takes the intent StartActivity
 * started, and checks that it targets MainActivityV2 and that the splash is finishing. It then
 * builds MainActivityV2 from that same intent and waits for the news list to fill. Finally it
 * checks the pinned notice, the news titles and the tab labels on the whole window.
 */
package jsh.com.jshblog;

import static jsh.com.jshblog.AppTestSupport.texts;
import static jsh.com.jshblog.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;

import jsh.com.jshblog.activity.StartActivity;
import jsh.com.jshblog.activity.v2.MainActivityV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer("src/test/resources/data/start.json");
    }

    @After
    public void tearDown() {
        server.stop();
        // The ImageLoader singleton outlives the activity, so it is destroyed here to let the next
        // test's activities configure it again.
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void splashOpensTheTabsAndTheNewsList() throws Exception {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        // Robolectric's looper runs on fake time, so this idle is what lets the splash's delayed
        // work run; without it getNextStartedActivity would be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(MainActivityV2.class.getName(), next.getComponent().getClassName());
        assertTrue(start.get().isFinishing());

        // Building from the started intent keeps its extras, as a real launch would.
        final MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class, next).setup().get();
        // The pull-to-refresh wrapper holds the real ListView under android.R.id.list.
        final ListView list = (ListView) main.findViewById(R.id.pull_refresh_list).findViewById(android.R.id.list);
        // Rows come from the server after setup, so the test polls until the second news title
        // shows instead of asserting at once.
        waitFor("news", () -> texts(list).contains("测试新闻乙"));
        String screen = texts(main.getWindow().getDecorView());
        // The screen text is passed as the message, so a failure prints what was actually shown.
        assertTrue(screen, screen.contains("置顶:开机测试公告") && screen.contains("测试新闻甲"));
        assertTrue(screen, screen.contains("新闻动态") && screen.contains("经典诵读") && screen.contains("我的"));
    }
}
