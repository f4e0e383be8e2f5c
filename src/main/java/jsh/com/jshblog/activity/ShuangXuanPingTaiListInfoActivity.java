/*
 * Shows one talk item passed in as a serialized extra. It loads the item's web page in a WebView,
 * shows its like count, and offers share, like, audio and video actions. onCreate reads the item
 * and initView wires the views and starts ShuangXuanPingTaiListInfoAsyncTask, which gets the
 * WebView and like label. Each onStart resizes the content area and the three floating buttons
 * from screen sizes that StartActivity stored in JSHHelper. Like taps run
 * ShuangXuanPingTaiAddLikeAsyncTask against the same like label.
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
import jsh.com.jshblog.asyncTask.ShuangXuanPingTaiAddLikeAsyncTask;
import jsh.com.jshblog.asyncTask.ShuangXuanPingTaiListInfoAsyncTask;
import jsh.com.jshblog.model.Shuangxuanpingtai;
import jsh.com.jshblog.widget.CustomPopupWindowView;

public class ShuangXuanPingTaiListInfoActivity extends JSHBaseActivity implements View.OnClickListener {

    private static final String TAG = "ShuangXuanPingTaiListInfoActivity";

    private ImageView img_back;
    private ImageView img_home;
    private TextView textView_name;
    private TextView textView_like;
    private ImageView imageView_float_mp3;
    private ImageView imageView_float_mp4;
    private ImageView imageView_float_like;
    private LinearLayout layout_content;
    private RelativeLayout layout_category_topbar;
    private LinearLayout layout_fragment_index_1;
    private WebView mWebView;
    private String type_id = "1";
    /**
     * Set once in onCreate from the intent extra and read by every click branch to build URLs and
     * titles.
     */
    private Shuangxuanpingtai shuangxuanpingtai;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuangxuanpingtai_list_info_v2);
        // Uses the key that ShuangXuanPingTaiListActivity writes. The later getter calls rely on
        // this extra being present.
        shuangxuanpingtai = (Shuangxuanpingtai) getIntent().getSerializableExtra("shuangxuanpingtai");
        Log.d(TAG, JSON.toJSONString(shuangxuanpingtai));
        type_id = shuangxuanpingtai.getType_id() + "";
        initView();
    }

    private void initView() {
        layout_category_topbar = (RelativeLayout) findViewById(R.id.layout_category_topbar);
        layout_fragment_index_1 = (LinearLayout) findViewById(R.id.layout_fragment_index_1);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);

        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);
        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);

        textView_name = (TextView) findViewById(R.id.textView_name);
        textView_like = (TextView) findViewById(R.id.textView_like);
        imageView_float_mp3 = (ImageView) findViewById(R.id.imageView_float_mp3);
        imageView_float_mp4 = (ImageView) findViewById(R.id.imageView_float_mp4);
        imageView_float_like = (ImageView) findViewById(R.id.imageView_float_like);

        textView_name.setText(shuangxuanpingtai.getName());
        // Placeholder label until the info task updates textView_like.
        textView_like.setText("赞:");

        imageView_float_mp3.setOnClickListener(this);
        imageView_float_mp4.setOnClickListener(this);
        imageView_float_like.setOnClickListener(this);

        mWebView = (WebView) findViewById(R.id.shuangxuan_detail_webview);
        // Opens the progress dialog when a page starts loading and closes it when loading ends, so
        // the dialog tracks the WebView rather than the async task.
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

        webSettings.setJavaScriptEnabled(true);  //设置WebView属性,运行执行js脚本
        webSettings.setAllowFileAccess(true); // 允许访问文件
        webSettings.setSupportMultipleWindows(true); // 支持多窗口


        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, WebView blocks mixed content by default, so http resources inside
            // the page load only with this mode.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // The detail page is addressed by the item id. onClick builds the same URL for sharing.
        String url = "http://web.example/webview/sxpt?id=" + shuangxuanpingtai.getId();
        mWebView.loadUrl(url);
        // Given the WebView, the like label, the item id and the database handle, so it can update
        // both views for this item.
        ShuangXuanPingTaiListInfoAsyncTask shuangXuanPingTaiListInfoAsyncTask = new ShuangXuanPingTaiListInfoAsyncTask
                (context, mWebView, textView_like, shuangxuanpingtai.getId(), liteOrm);
        shuangXuanPingTaiListInfoAsyncTask.execute();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reads the height declared in the topbar's layout params, so the layout must give the
        // topbar a fixed pixel height for this subtraction to work.
        int topbarHeight = layout_category_topbar.getLayoutParams().height;
        // The bottom bar is taken as 18% of screen width. For example, with 1080 x 1920 and a 150
        // px topbar, it is 194 px and the content gets 1920 - 150 - 194 = 1576 px.
        int bottombarHeight = (int) (JSHHelper.width * 0.18);
        int contentHeight = JSHHelper.height - topbarHeight - bottombarHeight;

        ViewGroup.LayoutParams params = layout_content.getLayoutParams();
        params.width = JSHHelper.width;
        params.height = contentHeight;
        layout_content.setLayoutParams(params);


        // Each button is 33% by 12% of screen width, e.g. 356 x 129 px at 1080 wide. One params
        // object is shared by all three buttons, so they stay the same size.
        ViewGroup.LayoutParams imageprams = imageView_float_mp3.getLayoutParams();
        imageprams.width = (int) (JSHHelper.width * 0.33);
        imageprams.height = (int) (JSHHelper.width * 0.12);
        imageView_float_mp3.setLayoutParams(imageprams);
        imageView_float_mp4.setLayoutParams(imageprams);
        imageView_float_like.setLayoutParams(imageprams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_home:
                String title = shuangxuanpingtai.getName();
                String desc = shuangxuanpingtai.getIntroduce();
                String webpageurl = "http://web.example/webview/sxpt?id=" + shuangxuanpingtai.getId();
                // Shares the item's name, introduction and detail URL, and the popup is anchored
                // at the bottom centre of the root view R.id.main.
                CustomPopupWindowView pop = new CustomPopupWindowView(this, getBaseContext(), title, desc, webpageurl);
                pop.showAtLocation(this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.imageView_float_like://执行点赞事件

                // The task receives the like label so it can show the updated count once the like
                // is recorded.
                ShuangXuanPingTaiAddLikeAsyncTask shuangXuanPingTaiAddLikeAsyncTask = new ShuangXuanPingTaiAddLikeAsyncTask
                        (textView_like, liteOrm, context, shuangxuanpingtai.getId());
                shuangXuanPingTaiAddLikeAsyncTask.execute();


                break;
            case R.id.imageView_float_mp3:
                // A null or empty path shows a message instead of opening the player. Otherwise
                // the relative path is joined to the media host and passed as the "path" extra.
                if (shuangxuanpingtai.getMp3_url() != null && !shuangxuanpingtai.getMp3_url().isEmpty()) {
                    String musicurl = "http://media.example//" + shuangxuanpingtai.getMp3_url();
                    Intent musicintent = new Intent(ShuangXuanPingTaiListInfoActivity.this, MusicActivity
                            .class);
                    musicintent.putExtra("path", musicurl);
                    startActivity(musicintent);
                } else {
                    showMessage("该文章没有音频资源");
                }

                break;
            case R.id.imageView_float_mp4:
                // Same rule as the audio button, but the URL goes to VideoActivity.
                if (shuangxuanpingtai.getMp4_url() != null && !shuangxuanpingtai.getMp4_url().isEmpty()) {
                    String url = "http://media.example//" + shuangxuanpingtai.getMp4_url();
                    Intent intent = new Intent(ShuangXuanPingTaiListInfoActivity.this, VideoActivity
                            .class);
                    intent.putExtra("path", url);
                    startActivity(intent);
                } else {
                    showMessage("该文章没有视频资源");
                }
                break;
            default:
                break;
        }
    }

}
