/*
 * Shows one record passed in by the list screen: its name in a title bar, a like label, and a web
 * page addressed by the record id. onCreate reads the serialized record and must finish before
 * initView, which reads its name and id. initView loads the page, showing a progress dialog from
 * page start to page finish, and starts an async task with the web view, the like label and the
 * id. onStart sizes the content area from screen dimensions held in JSHHelper. Clicks close the
 * screen, open a share popup, or start a task that adds a like.
 */
package jsh.com.jshblog.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.JSHHelper;
import jsh.com.jshblog.R;
import jsh.com.jshblog.asyncTask.WenMingChuangJianAddLikeAsyncTask;
import jsh.com.jshblog.asyncTask.WenMingChuangJianListInfoAsyncTask;
import jsh.com.jshblog.model.Wenmingchuangjian;
import jsh.com.jshblog.widget.CustomPopupWindowView;

public class WenMingChuangJianListInfoActivity extends JSHBaseActivity implements View.OnClickListener {
    private final static  String TAG="WenMingChuangJianListInfoActivity";
    private TextView textView_name,textView_like;
    private ImageView img_back, img_home, imageView_float_like;
    private LinearLayout layout_content;
    private RelativeLayout layout_category_topbar;
    private WebView mWebView;
    private Wenmingchuangjian wenmingchuangjian;
    private String type_id="1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wenmingchuangjian_list_info_v2);
        // Expects the "wenmingchuangjian" extra that the list activity puts in. The record's name
        // and id are read from it throughout the screen.
        wenmingchuangjian= (Wenmingchuangjian) getIntent().getSerializableExtra("wenmingchuangjian");
        Log.d(TAG,JSON.toJSONString(wenmingchuangjian));
        // Concatenating with an empty string turns the type id into a String whatever its declared
        // type.
        type_id = ""+wenmingchuangjian.getType_id();
        initView();
    }
    private void initView() {
        layout_category_topbar = (RelativeLayout) findViewById(R.id.layout_category_topbar);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        imageView_float_like = (ImageView) findViewById(R.id.imageView_float_like);
        imageView_float_like.setOnClickListener(this);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);
        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);

        textView_name = (TextView) findViewById(R.id.textView_name);
        textView_like = (TextView) findViewById(R.id.textView_like);
        // Only the prefix is set here. The label is handed to the info task in initView and to the
        // add-like task in onClick.
        textView_like.setText("赞:");
        textView_name.setText(wenmingchuangjian.getName());
        // Names whose trimmed length exceeds 15 are cut to their first 15 characters, so a
        // 20-character name shows 15. Shorter names appear in full.
        if(wenmingchuangjian.getName().trim().length()>15)
            textView_name.setText(wenmingchuangjian.getName().substring(0,15));
        else
            textView_name.setText(wenmingchuangjian.getName());

        mWebView = (WebView) findViewById(R.id.wenming_detail_webview);
        // Each page load is wrapped in the base class's progress dialog: it opens in onPageStarted
        // and closes in onPageFinished.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                closeProgressDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressDialog();
            }

        });

        WebSettings webSettings = mWebView.getSettings();
        // 设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        // 设置可以访问文件
        webSettings.setAllowFileAccess(true);
        // 设置支持多窗体
        webSettings.setSupportMultipleWindows(true);
        // 设置支持javascript脚本
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop onward this setting lets the page load http content inside an https
            // page.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The address is built from the record id; onClick builds the same address for sharing.
        String url= "http://app.example/webview/tenstar?id="+wenmingchuangjian.getId();
        mWebView.loadUrl(url);
        WenMingChuangJianListInfoAsyncTask task = new WenMingChuangJianListInfoAsyncTask(context,mWebView,textView_like,wenmingchuangjian.getId(),liteOrm);
        task.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Content height is the screen height minus the title bar height minus a bottom bar of 18%
        // of screen width. For example, a 1080x1920 screen with a 150 px title bar gives a bottom
        // bar of 194 and content of 1920-150-194 = 1576.
        int titleBarHeight = layout_category_topbar.getLayoutParams().height;
        int bottomBarHeight = (int)(JSHHelper.width*0.18);
        int contentHeight = JSHHelper.height - titleBarHeight-bottomBarHeight;
        ViewGroup.LayoutParams imageView_bgParams = layout_content.getLayoutParams();
        imageView_bgParams.width = JSHHelper.width;
        imageView_bgParams.height = contentHeight;
        layout_content.setLayoutParams(imageView_bgParams);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_home:
                String title = wenmingchuangjian.getName();
                String desc = wenmingchuangjian.getIntroduce();
                String url = "http://app.example/webview/tenstar?id="+wenmingchuangjian.getId();
                // The popup receives the record's name, introduction and page address, and is
                // shown at the bottom centre of the view with id main.
                CustomPopupWindowView pop = new CustomPopupWindowView(this,getBaseContext(),title,desc,url);
                pop.showAtLocation(this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.imageView_float_like:
                // Each tap starts a new task with the record id and the like label.
                WenMingChuangJianAddLikeAsyncTask task = new WenMingChuangJianAddLikeAsyncTask(textView_like,liteOrm,context,wenmingchuangjian.getId());
                task.execute();
                break;
        }
    }

}
