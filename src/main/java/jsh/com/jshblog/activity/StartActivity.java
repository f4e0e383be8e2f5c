/*
 * Shows the splash screen, which prepares app-wide state and then opens MainActivityV2 after 2.5
 * seconds. onCreate starts the push SDK and, from Android M on, asks for the runtime permissions.
 * onStart resets the local database the first time a given version code runs. It then stores the
 * device id and screen size in static JSHHelper fields that other screens use for layout.
 */
package jsh.com.jshblog.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;

import java.io.File;

import jsh.com.jshblog.JSHHelper;
import jsh.com.jshblog.R;
import jsh.com.jshblog.activity.v2.MainActivityV2;
import jsh.com.jshblog.config.Constants;
import jsh.com.jshblog.utlis.SharePreferenceUtil;

import kr.co.namee.permissiongen.PermissionGen;

public class StartActivity extends Activity {
    private static final String TAG = "StartActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_start);
        PushManager.getInstance().initialize(this.getApplicationContext());
        final int version = Build.VERSION.SDK_INT;

        Log.d(TAG, "this version :" + version);

        if (version >= Build.VERSION_CODES.M) {
            // Request code 100 tags this permission request, and the four permissions are asked
            // for together in one dialog.
            PermissionGen.with(this)
                    .addRequestCode(100)
                    .permissions(
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_CONTACTS
                    )
                    .request();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            SharePreferenceUtil mSpUtil = new SharePreferenceUtil(StartActivity.this, "jshblog_sp");
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            int currentVersionCode = packInfo.versionCode;

            // Keyed by the current versionCode, so each new app version counts as a first install
            // once.
            boolean bo = mSpUtil.getFirstinstall(currentVersionCode);
            Log.d(TAG, "------------------------>bo:" + bo);
            if (!bo) {
                Log.d(TAG, "------------------------>not firest install");
                DataBaseConfig config = new DataBaseConfig(StartActivity.this, Constants.DB_NAME);
                config.debugged = true;
                config.dbVersion = Constants.dbVersion;
                // With no update listener, the ORM does not migrate tables. The old database is
                // deleted and recreated empty instead.
                config.onUpdateListener = null;
                LiteOrm liteOrm = LiteOrm.newSingleInstance(config);
                if (liteOrm != null) {
                    liteOrm.deleteDatabase(new File(Constants.DB_NAME));
                    Log.d(TAG, "------------------------>not firest install delete db");
                    liteOrm.openOrCreateDatabase();
                }
                // Marks this version code as handled, so later starts skip the reset.
                mSpUtil.setFirstinstall(currentVersionCode, true);
            }
        } catch (Exception es) {

        }


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        JSHHelper.deviceId = tm.getDeviceId();
        // Stored in static fields so activities such as ShuangXuanPingTaiListInfoActivity can size
        // views without reading the display again.
        JSHHelper.height = metrics.heightPixels;
        JSHHelper.width = metrics.widthPixels;
        String phoneversion = Build.BRAND;

        Log.d(TAG, "phoneversion:" + phoneversion);
        if ("Meizu".equals(phoneversion)) {
            // On devices whose brand is exactly "Meizu", 6% is taken off the height. For example,
            // 1920 becomes 1920 - 115 = 1805.
            int superHeight = (int) (JSHHelper.height * 0.06);
            JSHHelper.height -= superHeight;
        }

        // Runs on the main thread after 2500 ms and finishes the splash, so Back from the main
        // screen does not return here.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // 直接进入主页面
                Intent intent = new Intent(StartActivity.this, MainActivityV2.class);
                startActivity(intent);
                finish();
            }
        }, 2500);
    }

    /**
     * Builds an allow/deny dialog. The allow action comes from the caller, while deny opens
     * MainActivity without finishing this screen.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("允许", okListener)
                .setNegativeButton("拒绝",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                                startActivity(intent);
                            }

                        })
                .create()
                .show();
    }
}
