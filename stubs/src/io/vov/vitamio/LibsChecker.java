package io.vov.vitamio;

import android.app.Activity;

/**
 * Stand-in for Vitamio's LibsChecker. The Vitamio player is not rebuilt; its VideoView here
 * hands on to android.widget.VideoView, which needs no native libraries, so they are always ready.
 */
public class LibsChecker {
    public static boolean checkVitamioLibs(Activity activity) {
        return true;
    }
}
