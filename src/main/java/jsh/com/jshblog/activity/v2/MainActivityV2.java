/*
 * Hosts five tabs in a FragmentTabHost that a RadioGroup switches, and runs an in-app update flow
 * through myHandler. On each start with a network connection, message 0 calls checkVersion, which
 * stores the server's reply in the shared version field; if its versionCode is higher than the
 * installed one, a dialog offers the update. Confirming posts message 1, which shows the progress
 * dialog and downloads to Constants.DOWNLOAD_APK. The download's finish callback posts message 2,
 * and installApk starts the system installer only when the archive's package name and signatures
 * match this app. downLoadApk depends on checkVersion having set version first.
 */
package jsh.com.jshblog.activity.v2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.R;
import jsh.com.jshblog.config.Constants;
import jsh.com.jshblog.fragment.MyFragment;
import jsh.com.jshblog.model.Version;
import jsh.com.jshblog.utlis.FileUtils;
import jsh.com.jshblog.utlis.NetworkUtils;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;

public class MainActivityV2 extends JSHBaseActivity {

    protected static final String TAG = MainActivityV2.class.getSimpleName();

    private FragmentTabHost mTabHost;
    private RadioGroup mTabButtonGroup;

    /**
     * These tags are also the indicator text, and onCheckedChanged maps each radio button id to
     * one of them, so a renamed tag must change in both addTab and the switch.
     */
    public static final String TAB_ONE = "ONE";
    public static final String TAB_TWO = "TWO";
    public static final String TAB_THREE = "THREE";
    public static final String TAB_FOUR = "FOUR";
    public static final String TAB_FIX = "FIX";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_v2);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabButtonGroup = (RadioGroup) findViewById(R.id.home_radio_button_group);
        // FragmentTabHost needs setup before any addTab; R.id.realtabcontent is the container that
        // holds the fragment of the current tab.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_ONE).setIndicator(TAB_ONE), IndexFragmentV2.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_TWO).setIndicator(TAB_TWO), VideoListFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_THREE).setIndicator(TAB_THREE), MingPianFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_FOUR).setIndicator(TAB_FOUR), FabuFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_FIX).setIndicator(TAB_FIX), MyFragment.class, null);
        // The first button is checked and tab 0 shown before the listener is attached, so this
        // first check does not go through onCheckedChanged.
        mTabButtonGroup.check(R.id.home_tab_one);
        mTabHost.setCurrentTab(0);
        mTabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id falls to default and leaves the current tab as it is.
                switch (checkedId) {
                    case R.id.home_tab_one:
                        mTabHost.setCurrentTabByTag(TAB_ONE);
                        break;
                    case R.id.home_tab_two:
                        mTabHost.setCurrentTabByTag(TAB_TWO);
                        break;
                    case R.id.home_tab_three:
                        mTabHost.setCurrentTabByTag(TAB_THREE);
                        break;
                    case R.id.home_tab_four:
                        mTabHost.setCurrentTabByTag(TAB_FOUR);
                        break;
                    case R.id.home_tab_five:
                        mTabHost.setCurrentTabByTag(TAB_FIX);
                        break;
                    default:
                        break;
                }
            }
        });


        // The progress dialog built here must exist before myHandler can receive message 1.
        initView();
    }

    /**
     * 升级弹框
     */
    private ProgressDialog dialog;

    /**
     * Only configures the dialog; handleMessage case 1 shows it and the download callbacks dismiss
     * it. A maximum of 100 matches the percentage that onLoading computes.
     */
    public void initView() {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置进度条风格为水平
        dialog.setIndeterminate(false);//设置进度条是否为不明确
        dialog.setCancelable(false);//设置进度条是否可以按退回键取消
        dialog.setMessage("正在加载");
        dialog.setTitle("请稍等");
        dialog.setMax(100);
    }


    @Override
    protected void onStart() {
        super.onStart();
        //判断网络是否可以用
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(context, "网络未连接,请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            Message message = new Message();
            message.what = 0;
            myHandler.sendMessage(message);
        }
    }


    /**
     * progress keeps the last download percentage, and case 1 sets the dialog to it before a new
     * download starts.
     */
    private int progress = 0;
    //升级版本信息
    private Version version = null;
    /**
     * Message codes: 0 checks the version, 1 downloads, 2 installs, 3 shows a failure toast. Built
     * without a Looper argument, the handler is bound to the thread that creates the activity, so
     * these cases run on the UI thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //检查版本信息
                    checkVersion();
                    break;
                case 1:
                    //下载安装包
                    dialog.show();
                    dialog.setProgress(progress);
                    downLoadApk();
                    break;
                case 2:
                    //安装
                    installApk();
                    break;
                case 3:
                    showMessage("更新失败,请重试");
                    break;
            }
        }
    };

    /**
     * 检查版本信息
     */
    protected void checkVersion() {
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            final int currentVersionCode = packInfo.versionCode;

            //检查版本
            KJHttp kjh = new KJHttp();
            // Cancels an earlier request for the same address before sending a new one, so
            // repeated onStart calls do not pile up checks.
            kjh.cancel("http://model.app-update.example/api/version/android");
            kjh.get("http://model.app-update.example/api/version/android", null, new HttpCallBack() {
                @Override
                public void onSuccess(String json) {
                    super.onSuccess(json);
                    Log.d(TAG, "/api/version/android--onSuccess:" + json);
                    try {
                        JSONObject obj = JSON.parseObject(json);
                        if (obj != null) {
                            // The reply is expected to be an object whose "event" string is "0" on
                            // success and whose "obj" holds url, version, versionCode and desc.
                            String event = (String) obj.get("event");
                            if (event != null && "0".equals(event)) {
                                JSONObject versionJson = obj.getJSONObject("obj");
                                version = new Version();
                                version.setUrl(versionJson.getString("url"));
                                version.setVersion(versionJson.getString("version"));
                                version.setVersionCode(versionJson.getInteger("versionCode"));
                                version.setDesc(versionJson.getString("desc"));
                                // Example: installed versionCode 12 and server versionCode 13
                                // shows the dialog; a server value of 12 or a missing versionCode
                                // shows nothing.
                                if (version.getVersionCode() != null && version.getVersionCode() > currentVersionCode) {
                                    AlertDialog.Builder builer = new AlertDialog.Builder(MainActivityV2.this);
                                    builer.setTitle("发现新版本:" + version.getVersion());
                                    builer.setMessage(version.getDesc());
                                    builer.setCancelable(false);
                                    // Confirming hands the download to myHandler as message 1;
                                    // cancelling only closes the dialog, so the update is offered
                                    // again on the next onStart.
                                    builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Message message = new Message();
                                            message.what = 1;
                                            myHandler.sendMessage(message);
                                        }
                                    });
                                    builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });

                                    // This local dialog shadows the ProgressDialog field, which
                                    // stays untouched here.
                                    AlertDialog dialog = builer.create();
                                    dialog.show();
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    // A failed request is only logged; the next onStart tries again.
                    Log.d(TAG, "onFailure:" + strMsg);
                }
            });

        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    /**
     * 下载安装包
     */
    protected void downLoadApk() {
        // Nothing happens unless checkVersion has set version with a non-empty url.
        if (version != null && version.getUrl() != null && !"".equals(version.getUrl())) {
            showMessage("正在下载中..");
            //先删除文件,如果已经存在
            File file = new File(Constants.DOWNLOAD_APK);
            if (file != null) {
                FileUtils.deleteFile(file);
            }
            KJHttp kjh = new KJHttp();
            String url = version.getUrl();
            kjh.download(Constants.DOWNLOAD_APK, url, new HttpCallBack() {

                @Override
                public void onFinish() {
                    super.onFinish();
                    Log.d(TAG, "onFinish");
                    File file = new File(Constants.DOWNLOAD_APK);
                    if (file != null) {
                        Message message = new Message();
                        message.what = 2;
                        myHandler.sendMessage(message);
                    }
                }

                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                    Log.d(TAG, "onLoading-->" + count + "------" + current);
                    // Example: count 2000000 and current 500000 gives 0.25 * 100 = 25; the float
                    // cast keeps the division from being integer division, which would give 0.
                    if (count == current) {
                        dialog.dismiss();
                    } else {
                        progress = (int) ((float) current / count * 100);
                        dialog.setProgress(progress);
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    Log.d(TAG, "onFailure:" + strMsg);
                    // On failure the dialog is dismissed and the failure is only logged; the user
                    // gets no message here.
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 安装新版本
     */
    protected void installApk() {
        File file = new File(Constants.DOWNLOAD_APK);
        if (file != null) {
            // An archive that fails the package and signature check gets a toast and is not
            // installed, and the activity stays open.
            if (!isSignedLikeInstalledApp(file)) {
                showMessage("更新失败,请重试");
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // A file Uri with the APK MIME type sends the file to the system installer, and
            // finish() then closes this activity.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(intent);
            finish();
        }
    }

    /**
     * 校验安装包的包名和签名与当前应用一致
     */
    private boolean isSignedLikeInstalledApp(File apk) {
        PackageManager packageManager = getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Rejects an archive the PackageManager cannot parse, one without signatures, or one whose
        // package name differs from this app's.
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two Signature arrays element by element in order, so
            // count and order must both match.
            return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Time of the last back press; it starts at 0, so the first press always shows the toast.
     */
    private long mkeyTime;

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking; onResume and onPause are paired calls.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at t and another at t + 1500 ms closes the activity; a second press
            // at t + 2500 ms shows the toast again and restarts the window. Back always returns
            // true, so the default back handling never runs.
            if ((System.currentTimeMillis() - mkeyTime) > 2000) {
                mkeyTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
            } else {
                finish();
            }
        } else {
            // Keys other than back keep their default behaviour.
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
