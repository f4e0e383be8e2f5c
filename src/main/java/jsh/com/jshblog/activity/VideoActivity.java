/*
 * Plays the video named by the "path" intent extra in a VideoView with a MediaController, covering
 * startup with a loading dialog. onCreate wires the view and listeners and starts a one-second
 * timer. Each onStart that has a video view posts message 1 to myHandler, which opens the dialog
 * if none exists, sets the URI and starts playback. The timer task polls isPlaying; on the first
 * positive poll it posts message 0 to close the dialog and cancels the timer, which onDestroy
 * cancels again. Errors close the dialog and show a message.
 */
package jsh.com.jshblog.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.R;
import jsh.com.jshblog.widget.LoadingDialog;

public class VideoActivity extends JSHBaseActivity implements View.OnClickListener {

    public static String TAG = "VideoActivity";
    private LoadingDialog dialog;
    private ImageView img_back;

    private String path = "";
    private Uri mUri;
    private int mPositionWhenPaused = -1;
    private VideoView mVideoView;
    private MediaController mMediaController;
    /**
     * Runs mTimerTask on its own background thread, so the task only posts messages and leaves
     * view work to myHandler.
     */
    private Timer mTimer=new Timer();



    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_video);
        img_back=(ImageView)findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        path = getIntent().getStringExtra("path");
        Log.d(TAG, "-------------------->path:" + path);
        // Only the empty string is rejected; a missing extra yields null, which still enters this
        // branch.
        if (!"".equals(path)) {
            // Polls immediately and then every 1000 ms until playback is seen.
            mTimer.schedule(mTimerTask, 0, 1000);
            mVideoView = (VideoView) findViewById(R.id.video_view);
            mMediaController = new MediaController(this);
            mVideoView.setMediaController(mMediaController);
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Stopping releases the player, so playing again needs a new setVideoURI,
                    // which the next onStart supplies.
                    mVideoView.stopPlayback();

                }
            });

            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    if (dialog != null) {
                        dialog.close();
                    }
                    showMessage("播放发生异常!");
                    // Returning false marks the error as unhandled, leaving VideoView to apply its
                    // own error handling as well.
                    return false;
                }
            });

        } else {
            showMessage("没有视频文件,请重试");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Nothing to play when no video view was set up for an empty path
        if (mVideoView == null) {
            return;
        }
        // Runs on every start, so returning to this activity reloads the video; the loading dialog
        // opens on the first start only, as the timer that closes it stops after the first playback.
        Message message = new Message();
        message.what = 1;
        myHandler.sendMessage(message);
    }

    // Closes the loading dialog once playback has started
    TimerTask mTimerTask=new TimerTask() {
        @Override
        public void run() {
            if(mVideoView != null&& mVideoView.isPlaying()) {
                Message message = new Message();
                message.what = 0;
                myHandler.sendMessage(message);
                mTimer.cancel();
            }
        }
    };

    Handler myHandler = new Handler() {

        // Runs on the thread that created the handler, the activity's main thread, so both cases
        // may touch views.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                default:
                    break;
                case 1:
                    // Guarded so repeated starts reuse the first dialog instead of stacking new
                    // ones.
                    if (dialog == null) {
                        dialog = new LoadingDialog(VideoActivity.this, "玩命加载中...");
                        dialog.show();
                    }
                    mUri = Uri.parse(path);
                    mVideoView.setVideoURI(mUri);
                    mVideoView.start();
                    break;
                case 0:
                    if (dialog != null) {
                        dialog.close();
                    }
                    break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        // Stops the polling thread if playback never began; cancelling an already cancelled Timer
        // has no effect.
        mTimer.cancel();
        super.onDestroy();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }


}
