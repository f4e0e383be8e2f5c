/*
 * Shows the detail screen for one Mingpian passed in the launching Intent. The screen displays its
 * name, loads its web page by id into a WebView, and starts a task that loads the like count into
 * textView_like using the liteOrm and context inherited from JSHBaseActivity. onStart sizes the
 * content area and the floating buttons from JSHHelper's screen dimensions. onClick handles back,
 * the popup, likes, and starting audio or video playback.
 */
package jsh.com.jshblog.activity.v2;

import android.content.Intent;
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
import jsh.com.jshblog.activity.MusicActivity;
import jsh.com.jshblog.activity.VideoActivity;
import jsh.com.jshblog.asyncTask.JingZhouMingPianAddLikeAsyncTask;
import jsh.com.jshblog.asyncTask.JingZhouMingPianListInfoAsyncTask;
import jsh.com.jshblog.model.Mingpian;
import jsh.com.jshblog.widget.CustomPopupWindowView;

public class JingZhouMeishiListInfoActivity extends JSHBaseActivity implements View.OnClickListener {
    private static final String TAG = "JingZhouMeishiListInfoActivity";
    private Mingpian mingpian;
    //公共 topbar
    private ImageView img_home, img_back;
    private TextView text_title;
    //公共 content
    private RelativeLayout layout_category_topbar;
    private LinearLayout layout_fragment_index_1, layout_content;
    private TextView textView_name, textView_like;
    private ImageView imageView_float_mp3,imageView_float_mp4,imageView_float_like;
    private WebView mWebView;
    //赞数量
    private TextView item_like;
    private String type_id = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingzhoumingpian_meishi_list_info);
        //取出从上个界面传过来的数据
        Intent intent = getIntent();
        // Callers must put a Mingpian under the "mingpian" extra; onCreate, initView and every
        // click handler dereference it.
        mingpian = (Mingpian) intent.getSerializableExtra("mingpian");
        Log.d(TAG, JSON.toJSONString(mingpian));
        // The empty-string prefix turns the item's type id into text, whatever its type.
        type_id = "" + mingpian.getType_id();
        initView();
    }

    private void initView() {
        layout_category_topbar = (RelativeLayout) findViewById(R.id.layout_category_topbar);
        layout_fragment_index_1 = (LinearLayout) findViewById(R.id.layout_fragment_index_1);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        //返回
        img_back = (ImageView) findViewById(R.id.img_back);
        //首页
        img_home = (ImageView) findViewById(R.id.img_home);
        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);

        textView_name = (TextView) findViewById(R.id.textView_name);
        textView_like = (TextView) findViewById(R.id.textView_like);
        imageView_float_mp3 = (ImageView) findViewById(R.id.imageView_float_mp3);
        imageView_float_mp4= (ImageView) findViewById(R.id.imageView_float_mp4);
        imageView_float_like = (ImageView) findViewById(R.id.imageView_float_like);

        //set
        textView_name.setText(mingpian.getName());
        textView_like.setText("赞:");
        imageView_float_mp3.setOnClickListener(this);
        imageView_float_mp4.setOnClickListener(this);
        imageView_float_like.setOnClickListener(this);
        //Webview
        mWebView = (WebView) findViewById(R.id.shuangxuan_detail_webview);
        // The progress dialog from the base activity opens when a page starts loading and closes
        // when it finishes.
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
        //如果访问的页面中要与Java 互通，那么需要设置WebView属性，能够执行JavaScript脚本
        webSettings.setJavaScriptEnabled(true);
        //设置可以访问文件
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        //启用DOM存储
        webSettings.setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        //启动加载页面
        String url = "http://api.example/webview/mingpian?id=" + mingpian.getId();
        mWebView.loadUrl(url);
        //赞数量、加载赞状态
        new JingZhouMingPianListInfoAsyncTask(context, mWebView, textView_like, mingpian.getId(), liteOrm).execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //内容区高度：屏幕高度减去顶部栏和底部栏
        int topbarHeight = layout_category_topbar.getLayoutParams().height;
        int bottomHeight = (int) (JSHHelper.width * 0.18);
        int contentHeight = JSHHelper.height - topbarHeight - bottomHeight;
        ViewGroup.LayoutParams imageView_bgParams = layout_content.getLayoutParams();
        imageView_bgParams.width = JSHHelper.width;
        imageView_bgParams.height = contentHeight;
        layout_content.setLayoutParams(imageView_bgParams);
        //设置悬浮按钮尺寸
        ViewGroup.LayoutParams imageView_Params = imageView_float_mp3.getLayoutParams();
        imageView_Params.width = (int) (JSHHelper.width * 0.33);
        imageView_Params.height = (int) (JSHHelper.width * 0.12);
        imageView_float_mp3.setLayoutParams(imageView_Params);
        imageView_float_mp4.setLayoutParams(imageView_Params);
        imageView_float_like.setLayoutParams(imageView_Params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_home:
                // The popup gets the item's name, its introduction and the same page address the
                // WebView loaded.
                String title = mingpian.getName();
                String desc = mingpian.getIntroduce();
                String webpageurl = "http://api.example/webview/mingpian?id=" + mingpian.getId();
                CustomPopupWindowView pop = new CustomPopupWindowView(JingZhouMeishiListInfoActivity.this, getBaseContext(), title, desc, webpageurl);
                // Anchored to the view R.id.main and placed at the bottom centre with no offset.
                pop.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.imageView_float_like:
                //异步更新赞
                new JingZhouMingPianAddLikeAsyncTask(textView_like, liteOrm, context, mingpian.getId()).execute();
                break;
            case R.id.imageView_float_mp3:
                // A null or empty path shows a message instead of opening the player.
                if (mingpian.getMp3_url() != null && !mingpian.getMp3_url().isEmpty()) {
                    String musicurl = "http://media.example//" + mingpian.getMp3_url();
                    Intent musicintent = new Intent(this, MusicActivity.class);
                    // The player receives the full media address under the "path" extra.
                    musicintent.putExtra("path", musicurl);
                    startActivity(musicintent);
                } else {
                    showMessage("该文章没有音频资源");
                }
                break;
            case R.id.imageView_float_mp4:
                // Video follows the same rule as audio: play when there is a path, otherwise tell
                // the user there is none.
                if (mingpian.getMp4_url() != null && !mingpian.getMp4_url().isEmpty()) {
                    String url = "http://media.example//" + mingpian.getMp4_url();
                    Intent intent = new Intent(this, VideoActivity.class);
                    intent.putExtra("path", url);
                    startActivity(intent);
                } else {
                    showMessage("该文章没有视频资源");
                }
                break;
        }
    }
}
