package jsh.com.jshblog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.time.Duration;

import jsh.com.jshblog.activity.MainActivity;
import jsh.com.jshblog.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.ContentServer;

/**
 * Starts the app under Robolectric (its host here) against the content server stand-in with the sample data, and prints
 * what the screen it reaches shows. Not one of the tests: run it with the README's start command; -Dhome=MainActivity
 * starts the older home instead of the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ContentServer server = AppTestSupport.startServer("stubs/server/sample.json");
        ShadowLog.stream = null;
        try {
            Activity screen;
            if ("MainActivity".equals(System.getProperty("home"))) {
                screen = Robolectric.buildActivity(MainActivity.class).setup().get();
            } else {
                Activity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
                System.out.println("== " + splash.getClass().getSimpleName() + " (splash, 2.5 s)");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
                Intent next = shadowOf(splash).getNextStartedActivity();
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            final ListView list = (ListView) screen.findViewById(android.R.id.list);
            final ViewPager banner = (ViewPager) screen.findViewById(R.id.pager_banner);
            AppTestSupport.waitFor("the first list or banner", () -> list != null ? list.getAdapter() != null && list.getAdapter().getCount() > 2
                    : banner.getAdapter() != null && banner.getAdapter().getCount() > 0);
            System.out.println("== " + screen.getClass().getSimpleName());
            System.out.print(AppTestSupport.texts(screen.getWindow().getDecorView()));
        } finally {
            server.stop();
        }
    }
}
