/*
 * Wraps the platform player. Unlike Vitamio's, setPlaybackSpeed is ignored below Android 6.0, and
 * a refused speed is only logged.
 */
package io.vov.vitamio;

import android.os.Build;
import android.util.Log;

/**
 * Stand-in for Vitamio's MediaPlayer (the player is not rebuilt): wraps the platform
 * android.media.MediaPlayer behind io.vov.vitamio.widget.VideoView.
 */
public class MediaPlayer {
    private static final String TAG = "MediaPlayer";

    private final android.media.MediaPlayer player;

    public MediaPlayer(android.media.MediaPlayer player) {
        this.player = player;
    }

    public void setPlaybackSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
            } catch (RuntimeException e) {
                Log.d(TAG, "setPlaybackSpeed " + speed + " failed: " + e);
            }
        }
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }
}
