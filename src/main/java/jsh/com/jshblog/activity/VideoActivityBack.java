/*
 * Alternative player built on the Vitamio VideoView, which loops the video at path instead of
 * stopping. onCreate checks the Vitamio libraries and wires a controller and listeners. It then
 * posts one message, so myHandler sets the path and starts playback after onCreate returns. The
 * back button stops playback before finishing.
 */
package jsh.com.jshblog.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.R;

public class VideoActivityBack extends JSHBaseActivity implements View.OnClickListener {

    public static String TAG = "VideoActivity";
    private String path = "";
    private VideoView mVideoView;
    private ImageView img_back;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // When the check fails, onCreate returns before any layout is set, so mVideoView stays
        // null.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        setContentView(R.layout.activity_video);
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        img_back=(ImageView)findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        path = getIntent().getStringExtra("path");
        Log.d(TAG, "-------------------->path:" + path);
        if (!"".equals(path)) {
            mVideoView.setMediaController(new MediaController(this));
            mVideoView.requestFocus();

            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Forces normal speed each time a source is prepared.
                    mediaPlayer.setPlaybackSpeed(1.0f);
                }
            });
            // Restart from the beginning when playback ends
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mVideoView.seekTo(1);
                    mVideoView.start();
                }
            });
            // Queued on the main looper, so loading starts once onCreate and the current message
            // finish.
            Message message = new Message();
            message.what = 1;
            myHandler.sendMessage(message);
        } else {
            showMessage("没有视频文件,请重试");
        }
    }

    Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message triggers loading, whatever its what value; showMessage fires right after
            // start is requested, not when frames appear.
            mVideoView.setVideoPath(path);
            mVideoView.start();
            showMessage("正在加载中...");

        }
    };

    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.img_back:
                // Stopped explicitly so playback ends before the activity finishes.
                mVideoView.stopPlayback();
                finish();
                break;
        }
    }


}
