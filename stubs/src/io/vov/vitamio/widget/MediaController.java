package io.vov.vitamio.widget;

import android.content.Context;

/**
 * Stand-in for Vitamio's MediaController (the player is not rebuilt): the platform
 * android.widget.MediaController.
 */
public class MediaController extends android.widget.MediaController {
    public MediaController(Context context) {
        super(context);
    }
}
