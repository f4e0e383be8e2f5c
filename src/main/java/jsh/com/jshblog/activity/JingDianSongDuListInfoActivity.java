/*
 * Shows one Jingdiansongdu record that arrives as a Serializable extra: its name in the header,
 * its article in a WebView loaded by id, and its like count through
 * JingDianSongDuListInfoAsyncTask. onStart sizes the content area and the two floating buttons
 * from JSHHelper's screen width and height. The buttons close the screen, open a share popup with
 * the record's name, introduction and URL, add a like through JingDianSongDuAddLikeAsyncTask, or
 * start MusicActivity with the record's audio URL.
 */
package jsh.com.jshblog.activity;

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
import jsh.com.jshblog.asyncTask.JingDianSongDuAddLikeAsyncTask;
import jsh.com.jshblog.asyncTask.JingDianSongDuListInfoAsyncTask;
import jsh.com.jshblog.model.Jingdiansongdu;
import jsh.com.jshblog.widget.CustomPopupWindowView;

/**
 * 对应布局：activity_jingdiansongdu_list_info_v2.xml
 */
public class JingDianSongDuListInfoActivity extends JSHBaseActivity implements View.OnClickListener {

    private static final String TAG = "JingDianSongDuListInfoActivity";

    /**
     * 公共头部
     **/
    private ImageView img_back, img_home;

    /**********
     * 布局结构
     ***********/
    private RelativeLayout layout_category_topbar;
    private LinearLayout layout_fragment_index_1;
    private LinearLayout layout_content;


    /**
     * Set once in onCreate from the intent and read by initView, onStart's callers and onClick;
     * each of those dereferences it without a null check.
     */
    private Jingdiansongdu jingdiansongdu;

    private String type_id = "1";

    private WebView mWebView;

    // ===========文章标题=======
    private TextView textView_name;
    private TextView textView_like;
    private ImageView imageView_float_mp3;
    private ImageView imageView_float_like;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingdiansongdu_list_info_v2);
        this.jingdiansongdu = (Jingdiansongdu) this.getIntent().getSerializableExtra("jingdiansongdu");
        Log.d(TAG, JSON.toJSONString(jingdiansongdu));
        // Appending "" turns the record's type id into a string.
        this.type_id = this.jingdiansongdu.getType_id() + "";
        initView();
    }

    /**
     * 页面内容
     */
    private void initView() {
        layout_category_topbar = (RelativeLayout) findViewById(R.id.layout_category_topbar);
        layout_fragment_index_1 = (LinearLayout) findViewById(R.id.layout_fragment_index_1);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);


        //公共头部
        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);
        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);

        //=======文字标题栏============
        textView_name = (TextView) findViewById(R.id.textView_name);
        textView_like = (TextView) findViewById(R.id.textView_like);
        //悬浮按钮
        imageView_float_mp3 = (ImageView) findViewById(R.id.imageView_float_mp3);
        imageView_float_like = (ImageView) findViewById(R.id.imageView_float_like);


        textView_name.setText(this.jingdiansongdu.getName());
        // Only the label prefix is set here; the info task started below also receives this view.
        textView_like.setText("赞:");
        imageView_float_mp3.setOnClickListener(this);
        imageView_float_like.setOnClickListener(this);

        mWebView = (WebView) findViewById(R.id.jingdian_detail_webview);
        //WebView加载web资源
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
        // 让WebView能够执行javaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        //设置WebView是否支持多窗口
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);

        // 开启DOM storage API
        webSettings.setDomStorageEnabled(true);

        // Mixed-content mode exists only from Lollipop on, so older versions skip this call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }


        //加载需要显示的网页
        String url = "http://articles.readingapp.example/webview/jdsd?id=" + this.jingdiansongdu.getId();
        mWebView.loadUrl(url);

        // Runs alongside the page load and gets the WebView, the like label and the record id.
        JingDianSongDuListInfoAsyncTask mAsyncTask = new JingDianSongDuListInfoAsyncTask(context, this.mWebView, this.textView_like, this.jingdiansongdu.getId(), JSHBaseActivity.liteOrm);
        mAsyncTask.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        /** 获取相应尺寸 **/
        int topbarHeight = layout_category_topbar.getLayoutParams().height;
        int bottomHeight = (int) (JSHHelper.width * 0.18);
        // The content fills the screen below the top bar, minus a band 18% of the width. For
        // example, 1080x1920 with a 150 px bar gives bottomHeight = 194 and contentHeight =
        // 1920 - 150 - 194 = 1576.
        int contentHeight = JSHHelper.height - topbarHeight - bottomHeight;
        ViewGroup.LayoutParams imageView_bgParams = layout_content.getLayoutParams();
        imageView_bgParams.width = JSHHelper.width;
        imageView_bgParams.height = contentHeight;
        layout_content.setLayoutParams(imageView_bgParams);


        /** mp3和赞按钮的大小 **/
        ViewGroup.LayoutParams imageView_Params = imageView_float_mp3.getLayoutParams();
        imageView_Params.width = (int) (JSHHelper.width * 0.5);
        imageView_Params.height = (int) (JSHHelper.width * 0.12);
        imageView_float_mp3.setLayoutParams(imageView_Params);
        imageView_float_like.setLayoutParams(imageView_Params);
    }

    /**
     * 页面所有按钮的监听事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_home:
                // The home button here opens a share popup and does not leave the screen; the
                // shared URL matches the one loaded into the WebView.
                String title = jingdiansongdu.getName();
                String desc = jingdiansongdu.getIntroduce();
                String url = "http://articles.readingapp.example/webview/jdsd?id=" + jingdiansongdu.getId();

                CustomPopupWindowView pop = new CustomPopupWindowView(this,
                        JingDianSongDuListInfoActivity.this.getBaseContext(), title, desc, url);
                // Anchored to the view with id main, at the bottom centre.
                pop.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.imageView_float_like://赞
                // The task receives the like label along with the ORM, the context and the record
                // id.
                JingDianSongDuAddLikeAsyncTask addLikeAsyncTask = new JingDianSongDuAddLikeAsyncTask(this.textView_like, JSHBaseActivity.liteOrm, this.context, this.jingdiansongdu.getId());
                addLikeAsyncTask.execute();
                break;
            case R.id.imageView_float_mp3://诵读播放
                // A null or empty audio path shows a message instead; otherwise the relative path
                // is appended to the media host and passed on as the path extra.
                if (jingdiansongdu.getMp3_url() != null && !"".equals(jingdiansongdu.getMp3_url())) {
                    String musicurl = "http://media.cdn.example/" + jingdiansongdu.getMp3_url();
                    Intent musicintent = new Intent(this, MusicActivity.class);
                    musicintent.putExtra("path", musicurl);
                    startActivity(musicintent);
                    break;
                } else {
                    showMessage("该文章没有音频资源");
                }
            default:
                break;
        }
    }
}
