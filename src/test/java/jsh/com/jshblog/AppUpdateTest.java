/*
 * Robolectric tests of the in-app update offered when the home screens start against the content
 * server loaded with fabu.json. setUp starts the server; tearDown stops it and destroys the shared
 * ImageLoader singleton between tests. The tests check four things: the offer dialog's title and
 * message; that a downloaded file which is not an APK ends in a failure toast with the progress
 * dialog closed and no install started; that a download failing against a stopped server also
 * closes the progress dialog in both homes; and that no offer appears when the installed version
 * code already equals the offered one.
 */
package jsh.com.jshblog;

import static jsh.com.jshblog.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import jsh.com.jshblog.activity.MainActivity;
import jsh.com.jshblog.activity.v2.MainActivityV2;
import jsh.com.jshblog.config.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

/** The homes' in-app update: fabu.json offers version 2.3 (versionCode 2) as fabu-files/apk/fabu-2.3.apk, not an APK. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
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
    public void newerVersionIsOfferedDownloadedAndAForeignFileRefused() throws Exception {
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        // The offer appears only after the server answers the version check, so the looper runs
        // until a dialog exists.
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本:2.3", shadowOf(offer).getTitle().toString());
        assertEquals("我的推荐可分页浏览", shadowOf(offer).getMessage().toString());

        // Accepting the offer downloads the served file to Constants.DOWNLOAD_APK; because its
        // content is not an APK, the app must report 更新失败,请重试.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("更新失败,请重试", () -> "更新失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        ProgressDialog progress = progressDialog();
        assertEquals("请稍等", shadowOf(progress).getTitle().toString());
        // The progress dialog, titled 请稍等, must already be closed once the update has failed.
        assertFalse(progress.isShowing());
        // The file on disk holds exactly the served bytes, so the download itself completed and
        // only its content was refused.
        assertEquals("not an apk: fabu update stand-in\n",
                new String(Files.readAllBytes(new File(Constants.DOWNLOAD_APK).toPath()), StandardCharsets.UTF_8));
        // No installer or other activity was started, and the home screen stays open.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void failedDownloadClosesTheProgressDialog() throws Exception {
        // both homes: MainActivityV2, then the older MainActivity
        for (Class<? extends Activity> home : Arrays.asList(MainActivityV2.class, MainActivity.class)) {
            // Shown dialogs and toasts are recorded across loop passes, so the records are cleared
            // to make the latest dialog and toast belong to this home.
            ShadowDialog.reset();
            ShadowToast.reset();
            Robolectric.buildActivity(home).setup();
            waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // Stopping the server between the offer and the click makes the download request
            // itself fail, rather than its content.
            server.stop();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("更新失败,请重试", () -> "更新失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(home.getSimpleName(), progressDialog().isShowing());
            // The server is restarted for the next home and so that tearDown has a running server
            // to stop.
            server = AppTestSupport.startServer("src/test/resources/data/fabu.json");
        }
    }

    @Test
    public void recordNotNewerThanInstalledShowsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An installed version code of 2 equals the offered versionCode 2, so no newer version
        // exists and no dialog may appear.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(2);
        Robolectric.buildActivity(MainActivityV2.class).setup();
        // With no event to wait for, the looper runs ten times in 100 ms steps, about one second,
        // so the version check's reply has time to arrive before the assertion.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static ProgressDialog progressDialog() {
        // Returns the first ProgressDialog among the dialogs shown during the test, and fails the
        // test when there is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) {
                return (ProgressDialog) d;
            }
        }
        throw new AssertionError("no progress dialog shown");
    }
}
