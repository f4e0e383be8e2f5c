package jsh.com.jshblog;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ContentServer;

/** Test support: the content server stand-in started in-process on a data file, the JVM proxy setting pointed at it, and waits on the main looper. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the server on the data file, points every host the app names at it and grants what the user allows at the first start. */
    public static ContentServer startServer(String dataFile) throws Exception {
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        ContentServer server = ContentServer.start(0, new File(dataFile));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JSHHelper.width = 720;
        JSHHelper.height = 1280;
        return server;
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Closes the screen for good, as back does, and checks that its banner turns no more. */
    public static void closeStopsTheBanner(ActivityController<?> screen) throws Exception {
        ViewPager pager = (ViewPager) screen.get().findViewById(R.id.pager_banner);
        waitFor("the banner", () -> pager.getAdapter().getCount() > 0);
        screen.pause().stop().destroy();
        int shown = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        if (pager.getCurrentItem() != shown) {
            throw new AssertionError("the banner of the closed " + screen.get().getClass().getSimpleName() + " still turns");
        }
    }

    /** A finger flinging a PullToRefresh list to its top (down) or bottom, then pulling it on, far enough to refresh. */
    public static void pull(View view, boolean down) throws Exception {
        final PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) view;
        // a finger pulls once the last refresh has ended and the list has scrolled back
        waitFor("the list to settle", () -> !ptr.isRefreshing() && ptr.getScrollY() == 0);
        View inner = ptr.getRefreshableView();
        for (int i = 0; i < 50 && inner instanceof AbsListView; i++) {
            ((AbsListView) inner).scrollListBy(down ? -200 : 200);
        }
        float x = view.getWidth() / 2f;
        float from = down ? 10 : view.getHeight() - 10;
        float step = down ? 100 : -100;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 12; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, from + 12 * step, 0));
    }

    /** The texts a user sees on the screen, in order, one line each. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
