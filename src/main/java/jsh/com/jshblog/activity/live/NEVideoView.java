/*
 * Plays a video given as a path or URI string in the "path" extra, closing at once with a toast
 * when none is given. A MediaController supplies the on-screen controls, and an error shows a
 * toast. Playback is stopped in onDestroy.
 */
package jsh.com.jshblog.activity.live;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.R;

/**
 * Plays the "path" extra in the platform VideoView with a MediaController; back closes it.
 */
public class NEVideoView extends JSHBaseActivity {
    private static final String TAG = "NEVideoView";
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nevideoview);
        String path = getIntent().getStringExtra("path");
        Log.d(TAG, "path:" + path);
        // On this early exit mVideoView stays null, which is why onDestroy checks it before
        // stopping playback.
        if (path == null || path.isEmpty()) {
            showMessage("没有视频文件,请重试");
            finish();
            return;
        }
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mVideoView.setMediaController(new MediaController(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // the controller takes back presses while it shows; back still leaves the player
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    finish();
                }
                // Returning the super result keeps the controller's own key handling, so finishing
                // adds to it rather than replacing it.
                return super.dispatchKeyEvent(event);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showMessage("播放发生异常!");
                // Returning false leaves VideoView to apply its own error handling after the
                // toast.
                return false;
            }
        });
        mVideoView.setVideoURI(Uri.parse(path));
        // start may be called before the video is prepared; VideoView holds the request and begins
        // playback once it is ready.
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
