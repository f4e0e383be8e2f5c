/*
 * Gives every activity that extends it one shared LiteOrm database and an initialised ImageLoader.
 * Both are set up by the first subclass onCreate and reused after that. Subclasses must call
 * super.onCreate before using liteOrm, because the static field stays null until then. Each
 * activity also keeps one lazily built progress dialog: the show and close helpers toggle it, and
 * onDestroy dismisses it so no dialog outlives its window.
 */
package jsh.com.jshblog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import jsh.com.jshblog.activity.v2.MainActivityV2;
import jsh.com.jshblog.config.Constants;

/**
 * Base of the app's activities: opens the shared database and the image loader, and offers
 * toast, home and progress-dialog helpers.
 */
public class JSHBaseActivity extends FragmentActivity {
    private static final String TAG = "JSHBaseActivity";

    /**
     * Static, so every activity shares the single database opened by the first onCreate; nothing
     * resets it, so later activities skip the open.
     */
    public static LiteOrm liteOrm;

    protected Context context;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The null check makes the open happen once per process. Any activity may be first, so
        // each one runs this same config.
        if (liteOrm == null) {
            DataBaseConfig config = new DataBaseConfig(this, Constants.DB_NAME);
            config.debugged = true;
            config.dbVersion = Constants.dbVersion;
            config.onUpdateListener = null;
            liteOrm = LiteOrm.newSingleInstance(config);
            Log.d(TAG, "database opened: " + Constants.DB_NAME);
        }
        // ImageLoader is a process-wide singleton; the isInited check keeps a second activity from
        // initialising it again, and the application context keeps the loader from holding this
        // activity.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps a showing dialog from being left attached to a
        // window that is going away.
        closeProgressDialog();
        super.onDestroy();
    }

    public void showMessage(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Back to the tab screen, closing the screens opened above it.
     */
    public void goHome() {
        Intent intent = new Intent(this, MainActivityV2.class);
        // CLEAR_TOP finishes the activities above an existing MainActivityV2 in the task;
        // SINGLE_TOP lets that existing instance take the intent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void showProgressDialog() {
        // A dialog cannot be shown for a finishing activity, so calls that arrive late, such as
        // page callbacks, are dropped.
        if (isFinishing()) {
            return;
        }
        // One dialog per activity is built lazily and reused; the isShowing check makes repeated
        // calls a no-op.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // dismiss can throw IllegalArgumentException when the dialog's window is already
            // detached; here that is logged and swallowed.
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "dialog already detached: " + e.getMessage());
            }
        }
    }
}
