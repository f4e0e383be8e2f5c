/*
 * Robolectric tests of the music and video players, which are reached either through the home
 * screen's detail pages or directly from an Intent carrying a "path" extra. Each test runs against
 * a ContentServer started on IndexPagesTest.DATA. ShadowMediaPlayer fakes playback, so a URL's
 * duration, preparation delay, scheduled error or exception must be registered before the activity
 * hands the URL to its player. The tests then poll with waitFor until playback runs and the
 * LoadingDialog is gone. They reach the activity's private "mp" field by reflection to check
 * shadow states, and replay the lifecycle to check that the dialog stays closed.
 */
package jsh.com.jshblog;

import static jsh.com.jshblog.AppTestSupport.waitFor;
import static jsh.com.jshblog.IndexPagesTest.media;
import static jsh.com.jshblog.IndexPagesTest.openItem;
import static jsh.com.jshblog.IndexPagesTest.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

import jsh.com.jshblog.activity.MusicActivity;
import jsh.com.jshblog.activity.VideoActivity;
import jsh.com.jshblog.activity.v2.MainActivityV2;
import jsh.com.jshblog.widget.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import server.ContentServer;

/** MusicActivity and VideoActivity, reached from the 首页 detail pages. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayersTest {
    /**
     * Test 1 compares the player's source URI against READING exactly, and test 2 does the same
     * for the video view's URI string against TALK, so TALK's double slash must stay as it is.
     */
    private static final String READING = "http://media.cdn.example/audio/idx-reading.mp3";
    private static final String TALK = "http://cdn.example//video/idx-talk.mp4";
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server; tearDown stops it and destroys the ImageLoader singleton,
        // which otherwise outlives the test.
        server = AppTestSupport.startServer(IndexPagesTest.DATA);
    }

    @After
    public void tearDown() {
        server.stop();
        ImageLoader.getInstance().destroy();
    }

    /** Tells the MediaPlayer shadow how long the audio at url lasts (it reads no bytes itself). */
    private static MediaInfo audio(String url) {
        // MediaInfo(duration, preparationDelay): 60000 ms of audio and a 0 ms delay, so
        // prepareAsync completes without waiting.
        MediaInfo info = new MediaInfo(60000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        // The info is returned so a caller can schedule events on it, as the error test does with
        // scheduleErrorAtOffset.
        return info;
    }

    /**
     * Only the most recent dialog is checked, so this is true only while that dialog is a
     * LoadingDialog and still showing.
     */
    private static boolean loadingShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof LoadingDialog && dialog.isShowing();
    }

    @Test
    public void musicPlaysTheReadingAndStopsOnBack() throws Exception {
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        Activity detail = openItem(main, openPage(main, "经典诵读"), "idx诵读:《橘颂》");
        // The detail screen's float mp3 button is expected to start MusicActivity; the returned
        // Intent carries the URL under "path".
        Intent next = media(detail, R.id.imageView_float_mp3, MusicActivity.class);
        // the stream takes a second to buffer, behind the loading dialog and not on the main thread
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(next.getStringExtra("path")), new MediaInfo(60000, 1000));
        ActivityController<MusicActivity> music = Robolectric.buildActivity(MusicActivity.class, next).setup();
        // The player is private to MusicActivity and is read by reflection so its shadow state can
        // be inspected.
        MediaPlayer mp = ReflectionHelpers.getField(music.get(), "mp");
        // Because of the 1000 ms preparation delay the player must still be PREPARING right after
        // setup, which shows that preparation is asynchronous.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(mp).getState());
        waitFor("playback", () -> mp.isPlaying() && !loadingShown());
        assertEquals(READING, shadowOf(mp).getSourceUri().toString());
        // Back must finish the activity; driving it on to destroy must then leave the player in
        // END, meaning it was released.
        music.get().onBackPressed();
        assertTrue(music.get().isFinishing());
        music.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
    }

    @Test
    public void videoPlaysTheTalkWithAController() throws Exception {
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        Activity detail = openItem(main, openPage(main, "志愿服务"), "idx志愿:护河行动");
        Intent next = media(detail, R.id.imageView_float_mp4, VideoActivity.class);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, next).setup().get();
        VideoView view = (VideoView) video.findViewById(R.id.video_view);
        waitFor("playback", () -> view.isPlaying() && !loadingShown());
        assertEquals(TALK, shadowOf(view).getVideoURIString());
        // A non-null mMediaController field shows that a MediaController was attached to the
        // VideoView.
        assertNotNull(ReflectionHelpers.getField(view, "mMediaController"));
    }

    @Test
    public void aPlaybackErrorIsToldAndTheReleasedPlayerIsLeftAlone() throws Exception {
        // Playback fails 500 ms in with MEDIA_ERROR_UNKNOWN and extra 0.
        audio(READING).scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ActivityController<MusicActivity> music =
                Robolectric.buildActivity(MusicActivity.class, new Intent().putExtra("path", READING)).setup();
        MediaPlayer mp = ReflectionHelpers.getField(music.get(), "mp");
        // a call on the player in a state it does not allow (such as after release) fails the test
        shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        waitFor("error", () -> "播放发生异常!".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(1500); // a tick of the 1-s timer
        // After the error the player is released, so under ASSERT any later player call from this
        // full lifecycle replay fails the test.
        music.pause().stop().restart().start().resume().pause().stop().destroy();
    }

    @Test
    public void mediaThatFailsIsToldAndClosesTheLoadingDialog() throws Exception {
        // setDataSource on READING throws this IOException, so playback never starts.
        ShadowMediaPlayer.addException(DataSource.toDataSource(READING), new IOException("unreachable"));
        Robolectric.buildActivity(MusicActivity.class, new Intent().putExtra("path", READING)).setup();
        // The toast is checked with no waitFor, so the failure must be reported during setup
        // itself.
        assertEquals("播放发生异常!", ShadowToast.getTextOfLatestToast());
        assertFalse(loadingShown());

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("path", TALK)).setup().get();
        ShadowToast.reset();
        // The VideoView's error listener is invoked directly, with a null player, to simulate a
        // playback error.
        shadowOf((VideoView) video.findViewById(R.id.video_view)).getOnErrorListener()
                .onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("播放发生异常!", ShadowToast.getTextOfLatestToast());
        assertFalse(loadingShown());
    }

    @Test
    public void returningToThePlayersLeavesNoLoadingDialog() throws Exception {
        audio(READING);
        ActivityController<MusicActivity> music =
                Robolectric.buildActivity(MusicActivity.class, new Intent().putExtra("path", READING)).setup();
        MediaPlayer mp = ReflectionHelpers.getField(music.get(), "mp");
        waitFor("music", () -> mp.isPlaying() && !loadingShown());
        // Leaving and returning must restart playback without showing the loading dialog again;
        // the sleep lets the 1-s timer tick once.
        music.pause().stop().restart().start().resume();
        Thread.sleep(1500);
        waitFor("music again", () -> mp.isPlaying());
        assertFalse(loadingShown());

        ActivityController<VideoActivity> video =
                Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("path", TALK)).setup();
        VideoView view = (VideoView) video.get().findViewById(R.id.video_view);
        waitFor("video", () -> view.isPlaying() && !loadingShown());
        video.pause().stop().restart().start().resume();
        Thread.sleep(1500);
        waitFor("video again", () -> view.isPlaying());
        assertFalse(loadingShown());
    }
}
