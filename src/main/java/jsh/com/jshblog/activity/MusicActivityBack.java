/*
 * Plays the audio path passed in the intent through Vitamio's VideoView or, when the Vitamio
 * library check does not pass, shows a WebView that loads a fixed remote MP3 instead. onCreate
 * picks the branch; the Vitamio branch sets listeners and sends one message so that myHandler sets
 * the path and starts playback after onCreate returns, and the completion listener restarts the
 * track.
 */
package jsh.com.jshblog.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.R;

public class MusicActivityBack extends JSHBaseActivity implements View.OnClickListener{

    public static String TAG = "MusicActivity";

    private VideoView mVideoView;

    private String path = "";

    private ImageView img_back;

    /**
     * Starts true, so if the library check throws, the WebView branch is taken.
     */
    private boolean useWebView=true;

    /**
     * Ignores msg.what and acts on every message, so it must only be sent once path and mVideoView
     * are set.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            mVideoView.setVideoPath(path);
            mVideoView.start();
            showMessage("正在加载中..");
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        try {
            useWebView=!LibsChecker.checkVitamioLibs(this);
        } catch (Exception e) {
        }

        //加载so库失败则使用webview
        if(useWebView){
            setContentView(R.layout.activity_music_web);
            WebView webview=(WebView) findViewById(R.id.webview);
            WebSettings webSettings=webview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setBuiltInZoomControls(true); //支持缩放
            webview.loadUrl("http://cdn.example/audio/sample.mp3");
            webview.setWebViewClient(new webViewClient ());

            // Returning here leaves mVideoView null and img_back without a listener, so onClick is
            // never reached in this mode.
            return;
        }

        setContentView(R.layout.activity_music);

        mVideoView = (VideoView) findViewById(R.id.surface_view);

        img_back=(ImageView)findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        path = getIntent().getStringExtra("path");
        Log.d(TAG, "-------------------->path:" + path);

        // A missing extra gives null, which does not equal "" and so takes the playback branch.
        if ("".equals(path)) {
            showMessage("没有音频文件,请重试");
        } else {

            /*获取焦点*/
            mVideoView.setMediaController(new MediaController(this));
            mVideoView.requestFocus();

            /* 视频播放 */
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setPlaybackSpeed(1.0f);
                }
            });

            /* 设置播放结束事件监听 */
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Seeks to position 1 and starts again, so the track plays in a loop.
                    mVideoView.seekTo(1);
                    mVideoView.start();
                }
            });

            Message message = new Message();
            message.what = 1;
            myHandler.sendMessage(message);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Playback is stopped before finishing so the track does not go on after the
                // screen closes.
                mVideoView.stopPlayback();
                finish();
                break;
        }
    }


    /**
     * Loads each clicked link in the same WebView and returns true, so the link is not handed to
     * another app.
     */
    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }


}
