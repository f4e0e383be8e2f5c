/*
 * Hosts three bottom tabs and runs an in-app update check each time the activity starts. onCreate
 * builds a FragmentTabHost with DynamicFragment, IndexFragment and MyFragment, opens on the index
 * tab and keeps a RadioGroup in step with it. When a network is available, onStart posts message 0
 * to myHandler, which drives the update steps. checkVersion fetches version JSON and offers a
 * dialog if the remote versionCode exceeds the installed one; confirming posts 1. downLoadApk
 * saves to Constants.DOWNLOAD_APK with progress and posts 2. installApk checks package name and
 * signatures, then launches the installer or posts 3. Back needs two presses within 2 seconds to
 * exit.
 */
package jsh.com.jshblog.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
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
import java.util.HashSet;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.R;
import jsh.com.jshblog.config.Constants;
import jsh.com.jshblog.fragment.DynamicFragment;
import jsh.com.jshblog.fragment.IndexFragment;
import jsh.com.jshblog.fragment.MyFragment;
import jsh.com.jshblog.model.Version;
import jsh.com.jshblog.utlis.FileUtils;
import jsh.com.jshblog.utlis.NetworkUtils;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;

/**
 * 主界面
 */
public class MainActivity extends JSHBaseActivity {

    protected static final String TAG = MainActivity.class.getSimpleName();//debug 标签

    /**
     * The tags double as indicator labels and as keys for setCurrentTabByTag, so addTab and the
     * radio switch must use the same strings.
     */
    public static final String TAB_DYNAMIC = "DYNAMIC__TWO_ACTIVITY";//动态
    public static final String TAB_INDEX = "INDEX_TWO_ACTIVITY";//首页
    public static final String TAB_MY = "MY_TWO_ACTIVITY";//我

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mkeyTime;

    private RadioGroup mTabButtonGroup;//底部菜单容器
    private FragmentTabHost mTabHost;//未实例化的fragment 容器

    //-------------------------------检查更新代码-----------------------------------//
    private ProgressDialog dialog; // 进行条
    private static final int PROGRESS_MAX = 100; // 设置进行条最大值
    /**
     * Written only in onLoading; message 1 shows the dialog at this value before the download
     * starts.
     */
    private int progress = 0; // 当前进行条的值
    /**
     * Set only when a check returns event "0"; downLoadApk does nothing while it is null.
     */
    private Version version = null;// 当前最新版本的实体
    //-------------------------------检查更新代码-----------------------------------//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabButtonGroup = (RadioGroup) findViewById(R.id.home_radio_button_group);
        // setup must come before addTab; tab contents are placed in the realtabcontent container.
        mTabHost.setup(this, getSupportFragmentManager(),
                R.id.realtabcontent);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_DYNAMIC)
                .setIndicator(TAB_DYNAMIC), DynamicFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_INDEX).setIndicator(
                TAB_INDEX), IndexFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_MY).setIndicator(
                TAB_MY), MyFragment.class, null);
        // Index 1 is the INDEX tab, the second one added. Checking home_tab_main before the
        // listener is attached keeps the radio group in step without going through the listener.
        mTabHost.setCurrentTab(1);
        mTabButtonGroup.check(R.id.home_tab_main);
        mTabButtonGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        // Maps each radio id to its tab tag; an unmatched id leaves the current
                        // tab as it is.
                        switch (checkedId) {
                            case R.id.home_tab_dynamic:
                                mTabHost.setCurrentTabByTag(TAB_DYNAMIC);
                                break;
                            case R.id.home_tab_main:
                                mTabHost.setCurrentTabByTag(TAB_INDEX);
                                break;
                            case R.id.home_tab_my:
                                mTabHost.setCurrentTabByTag(TAB_MY);
                                break;

                        }
                    }
                });

        //-------------------------------检查更新代码-----------------------------------//
        initView();

        //-------------------------------检查更新代码-----------------------------------//

    }

    //-------------------------------检查更新代码-----------------------------------//
    public void initView() {
        // 初始化dialog
        dialog = new ProgressDialog(MainActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 水平
        dialog.setIndeterminate(false);
        // Not cancelable, so it stays up until the download code dismisses it in onLoading or
        // onFailure.
        dialog.setCancelable(false);
        dialog.setMessage("正在加载");
        dialog.setTitle("请稍等");
        dialog.setMax(PROGRESS_MAX);// 设置进行条最大值 ，下载好为100
    }
    //-------------------------------检查更新代码-----------------------------------//

    @Override
    protected void onStart() {
        super.onStart();

        //------------------检查更新代码--------------------//
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(context, "网络未连接,请检查网络", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The check goes through myHandler, which was created on the main thread during
            // construction, so each update step runs there as a message in posting order.
            Message message = new Message();
            message.what = 0;
            myHandler.sendMessage(message);
        }
        //------------------检查更新代码--------------------//
    }

    //-------------------------------检查更新代码-----------------------------------//
    // msg.what: 0 检查版本, 1 下载新版本, 2 安装, 3 更新失败
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    checkVersion();
                    break;
                case 1:
                    // Shows the dialog at the last progress value before starting the download.
                    dialog.show();
                    // 指定进行加载的状态值
                    dialog.setProgress(progress);
                    downLoadApk();
                    break;
                case 2:
                    installApk();
                    break;
                case 3:
                    showMessage("更新失败,请重试");
                    break;
            }
        }
    };

    protected void checkVersion() {

        PackageManager packageManager = getPackageManager();
        // 获取当前应用的包信息
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            // The installed versionCode is captured here for comparison inside the async callback.
            int currentVersionCode = packInfo.versionCode;

            KJHttp kjh = new KJHttp();

            kjh.get("http://update.example/api/version/android", null, new HttpCallBack() {

                @Override
                public void onSuccess(String json) {
                    super.onSuccess(json);
                    Log.d(TAG, "/api/version/android--onSuccess:" + json);
                    // Only a response whose event equals "0" is used; a null parse result or any
                    // other event is ignored.
                    JSONObject obj = JSON.parseObject(json);
                    if (obj != null) {
                        String event = (String)obj.get("event");
                        if (event != null && "0".equals(event)) {
                            JSONObject versionJson = obj.getJSONObject("obj");
                            version = new Version();
                            version.setUrl(versionJson.getString("url"));
                            version.setVersion(versionJson.getString("version"));
                            // getInteger yields null when versionCode is absent, and the next
                            // check treats that as no update.
                            version.setVersionCode(versionJson.getInteger("versionCode"));
                            version.setDesc(versionJson.getString("desc"));
                            // Prompts only for a strictly newer build: remote 12 against installed
                            // 11 prompts, and 11 against 11 does not.
                            if (version.getVersionCode() != null && version.getVersionCode() > currentVersionCode) {
                                // 提示升级更新
                                AlertDialog.Builder builer = new AlertDialog.Builder(
                                        MainActivity.this);
                                builer.setTitle("发现新版本:" + version.getVersion());
                                builer.setMessage(version.getDesc());
                                // Not cancelable, so the user must pick a button; Cancel only
                                // closes the dialog, and the check runs again on the next onStart.
                                builer.setCancelable(false);
                                builer.setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Confirm hands off to the handler with message 1,
                                                // which shows the progress dialog and starts the
                                                // download.
                                                Message message = new Message();
                                                message.what = 1;
                                                myHandler.sendMessage(message);
                                            }
                                        });
                                builer.setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                            }
                                        });
                                AlertDialog dialog = builer.create();
                                dialog.show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    // A failed check is only logged; it is retried on the next onStart.
                    Log.d(TAG, "onFailure:" + strMsg);
                }
            });

        } catch (PackageManager.NameNotFoundException e) {

        }
    }


    //下载新的版本
    protected void downLoadApk() {

        // Requires a parsed version with a non-empty url; otherwise no download is started.
        if (version != null) {
            if (version.getUrl() != null && !"".equals(version.getUrl())) {
                showMessage("正在下载中..");
                // Any earlier file at DOWNLOAD_APK is deleted first so the download writes to a
                // fresh target.
                File file = new File(Constants.DOWNLOAD_APK);
                if (file != null) {
                    FileUtils.deleteFile(file);
                }
                KJHttp kjh = new KJHttp();
                String url = version.getUrl();
                kjh.download(Constants.DOWNLOAD_APK, url, new HttpCallBack() {

                    // Posts message 2 so installApk runs next, and installApk does its own package
                    // and signature check before launching.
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

                        // count equals current once every byte has arrived, which closes the
                        // dialog; otherwise the percentage is computed.
                        if (count == current) {
                            dialog.dismiss();
                        } else {
                            // The float cast avoids long division, which would give 0 until the
                            // end; for example, 512 of 2048 bytes gives 0.25 times 100, which is
                            // 25.
                            progress = (int) ((float) current / (count) * 100);
                            dialog.setProgress(progress);
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        Log.d(TAG, "onFailure:" + strMsg);
                        // Closes the dialog on failure; progress keeps its last value for the next
                        // attempt.
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    //安装下载好的apk文件
    protected void installApk() {

        File file = new File(Constants.DOWNLOAD_APK);
        if (file != null) {
            // A file that fails the package or signature check is deleted, and message 3 shows the
            // failure message instead of launching anything.
            if (!isSignedLikeInstalledApp(file)) {
                FileUtils.deleteFile(file);
                Message message = new Message();
                message.what = 3;
                myHandler.sendMessage(message);
                return;
            }
            Intent intent = new Intent();
            // ACTION_VIEW with the package-archive MIME type passes the file to the system
            // installer.
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            startActivity(intent);
            // This screen closes once the installer has been launched.
            finish();
        }
    }

    //下载的apk必须与当前应用包名相同且签名一致
    private boolean isSignedLikeInstalledApp(File file) {
        // Signatures are compared as sets, so order and duplicates don't matter: {A} against {A}
        // passes, and {A, B} against {A} fails.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            // A null archiveInfo covers a missing or unparsable file; an empty signature array or
            // a different package name also fails.
            if (archiveInfo == null || archiveInfo.signatures == null
                    || archiveInfo.signatures.length == 0
                    || !getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // With no installed signatures there is nothing to match, so the check fails.
            if (installedInfo.signatures == null) {
                return false;
            }
            // Signature equality compares the raw signature bytes.
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package can't be found, the file counts as a mismatch.
            return false;
        }
    }

    //-------------------------------检查更新代码-----------------------------------//

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session calls are paired: onResume here, onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here; other keys fall through to the default handling.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two presses within 2000 ms exit: presses at t and t+1500 finish, while presses at t
            // and t+2500 show the toast again and restart the window.
            if (System.currentTimeMillis() - mkeyTime > 2000) {
                mkeyTime = System.currentTimeMillis();
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_LONG).show();
            } else finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


}
