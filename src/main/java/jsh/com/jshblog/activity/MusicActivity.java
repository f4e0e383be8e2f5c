package jsh.com.jshblog.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.R;
import jsh.com.jshblog.widget.LoadingDialog;

/**
 * 音频播放类
 *
 */
public class MusicActivity extends JSHBaseActivity implements View.OnClickListener{

    public static String TAG = "MusicActivity";

    private LoadingDialog dialog;

    private String path = "";

    private ImageView img_back;


    /**
     * One player serves the whole activity. It goes through setDataSource and prepareAsync in
     * case 1, starts once prepared, and cannot take a second data source without a reset.
     */
    private MediaPlayer mp = new MediaPlayer();

    private Timer mTimer = new Timer();

    /**
     * Runs once a second on the timer's own thread. It only posts message 0, so the dialog is
     * closed on the main thread. The timer is cancelled after the first tick that sees playback.
     */
    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (mp == null) {
                return;
            }
            if (mp.isPlaying()) {
                Message message = new Message();
                message.what = 0;
                myHandler.sendMessage(message);
                mTimer.cancel();
            }
        }
    };

    /**
     * Created on the main thread, so both messages run there. Message 0 closes the loading dialog;
     * message 1 opens it and prepares in the background; the prepared listener starts playback.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case 0:
                    //播放即关闭进度框
                    if(dialog!=null){
                        dialog.close();
                    }
                    break;
                case 1:
                    try {
                        dialog = new LoadingDialog(MusicActivity.this,"玩命加载中...");
                        dialog.show();
                        Uri uri = Uri.parse(path);
                        mp.setDataSource(MusicActivity.this, uri);
                        mp.prepareAsync();
                    } catch (IllegalArgumentException e) {
                        dialog.close();
                        showMessage("播放发生异常!");
                    } catch (IllegalStateException e) {
                        dialog.close();
                        showMessage("播放发生异常!");
                    } catch (IOException e) {
                        dialog.close();
                        showMessage("播放发生异常!");
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_music);

        img_back=(ImageView)findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        path = getIntent().getStringExtra("path");
        Log.d(TAG, "-------------------->path:" + path);

        // Only an empty string counts as missing. A null extra goes down the playback branch.
        if ("".equals(path)) {
            showMessage("没有音频文件,请重试");
        } else {

            mTimer.schedule(mTimerTask, 0, 1000);

            // With looping on, playback restarts at the end instead of reaching the completion
            // listener.
            mp.setLooping(true);

            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {


                }
            });

            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    try {
                        // mp here is the activity's field, not player. Returning false lets
                        // MediaPlayer go on to call the completion listener.
                        if (mp != null) {
                            mp.release();
                            mp = null;
                        }
                        if (dialog != null) {
                            dialog.close();
                        }
                        showMessage("播放发生异常!");
                    } catch (Exception e) {

                    }
                    return false;
                }

            });

            mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener(){
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent on the first start only: the player keeps playing while the activity is stopped,
        // and the timer that closes the loading dialog stops after the first playback.
        if (dialog != null) {
            return;
        }
        Message message = new Message();
        message.what = 1;
        myHandler.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        mTimer.cancel();
        if (mp != null) mp.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // start is only called when isPlaying is already true, so a paused player stays paused.
        if (mp != null && mp.isPlaying()) mp.start();

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:

                finish();
                break;
        }
    }

}
