/*
 * Opens MainActivityV2 against a server loaded from fabu.json. It clicks each bottom button in
 * turn and waits until exactly the matching fragment class is the visible one. It then drives the
 * back key: a single press only shows the exit toast, presses more than 2 s apart each count as a
 * first press, and a second press within 2 s finishes the activity.
 */
package jsh.com.jshblog;

import static jsh.com.jshblog.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.nostra13.universalimageloader.core.ImageLoader;

import jsh.com.jshblog.activity.v2.FabuFragment;
import jsh.com.jshblog.activity.v2.IndexFragmentV2;
import jsh.com.jshblog.activity.v2.MainActivityV2;
import jsh.com.jshblog.activity.v2.MingPianFragment;
import jsh.com.jshblog.activity.v2.VideoListFragment;
import jsh.com.jshblog.fragment.MyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

/** MainActivityV2's bottom bar: five radio buttons, five tabs; back twice within 2 s exits. */
@RunWith(RobolectricTestRunner.class)
public class TabBarTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer("src/test/resources/data/fabu.json");
    }

    @After
    public void tearDown() {
        server.stop();
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void eachButtonShowsItsTabAndBackTwiceExits() throws Exception {
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        // The two arrays are parallel: clicking buttons[i] must show an instance of tabs[i].
        // home_tab_one comes last, which takes the bar back to IndexFragmentV2.
        int[] buttons = {R.id.home_tab_two, R.id.home_tab_three, R.id.home_tab_four, R.id.home_tab_five, R.id.home_tab_one};
        Class<?>[] tabs = {VideoListFragment.class, MingPianFragment.class, FabuFragment.class, MyFragment.class,
                IndexFragmentV2.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // The lambda needs a fixed class for this round, so the array element is copied into a
            // local first.
            Class<?> tab = tabs[i];
            // Fragment transactions do not finish inside performClick, so the test polls. shown
            // returns null while nothing is visible, and isInstance(null) is false, so the wait
            // goes on.
            waitFor(tab.getSimpleName(), () -> tab.isInstance(shown(main)));
        }

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A real 2.1 s sleep is needed because the app times the gap with the wall clock, which
        // Robolectric's fake clock does not move.
        Thread.sleep(2100); // the app reads System.currentTimeMillis(), the wall clock
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // After the sleep the second press counts as a first press again, so it only repeats the
        // toast.
        assertFalse(main.isFinishing());
        // This press comes within 2 s of the previous one and must finish the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** The one tab fragment whose view is in the content frame. */
    private static Fragment shown(MainActivityV2 main) {
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                // This fails as soon as a second fragment is visible, so shown also checks that
                // the tabs replace or hide one another.
                assertEquals(null, shown);
                shown = f;
            }
        }
        return shown;
    }
}
