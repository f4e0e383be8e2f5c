/*
 * A ProgressDialog with a fixed message that ignores touches outside it. It skips show() once its
 * activity is finishing, and close() dismisses it only while it is showing.
 */
package jsh.com.jshblog.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

/**
 * A spinner with a message, shown while media loads.
 */
public class LoadingDialog extends ProgressDialog {
    private static final String TAG = "LoadingDialog";

    private final Activity activity;

    public LoadingDialog(Activity activity, String message) {
        super(activity);
        this.activity = activity;
        setMessage(message);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // Showing a dialog for a finishing activity can fail with a window token error, so the
        // call is dropped in that case.
        if (!activity.isFinishing()) {
            super.show();
        }
    }

    public void close() {
        if (isShowing()) {
            try {
                dismiss();
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "dialog already detached: " + e.getMessage());
            }
        }
    }
}
