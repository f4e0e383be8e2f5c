/*
 * Shows one News item passed in the "news" extra: its title in the header and its detail page in a
 * WebView. Page start and finish callbacks drive the base class's progress dialog. The back icon
 * closes the screen; the home icon instead opens a share popup fed with the same title, introduce
 * text and detail URL.
 */
package jsh.com.jshblog.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.R;
import jsh.com.jshblog.config.Constants;
import jsh.com.jshblog.model.News;
import jsh.com.jshblog.widget.CustomPopupWindowView;

/**
 * News detail: the title and the news page (Constants.NEWS_DETAIL + id) of the "news" extra,
 * with a share button.
 */
public class DynamicListInfoActivity extends JSHBaseActivity implements View.OnClickListener {
    private static final String TAG = "DynamicListInfoActivity";
    private ImageView img_back, img_home;
    private TextView text_title;
    private WebView mWebView;
    private News news;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_list_info);
        // The extra must be a serialized News; initView reads its title and id, so it has to be
        // set before initView runs.
        news = (News) getIntent().getSerializableExtra("news");
        Log.i(TAG, JSON.toJSONString(news));
        initView();
    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);
        img_back.setOnClickListener(this);
        img_home.setOnClickListener(this);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(news.getTitle());
        mWebView = (WebView) findViewById(R.id.news_detail_webview);
        // showProgressDialog does nothing while the dialog is already up, so overlapping starts
        // from redirects reuse one dialog, and any finish closes it.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                closeProgressDialog();
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The id is appended as text; for example, id 42 loads Constants.NEWS_DETAIL followed by
        // "42", the same URL the share popup receives.
        mWebView.loadUrl(Constants.NEWS_DETAIL + news.getId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_home:
                // The popup gets this activity as its owner and the base context, plus the title,
                // introduce text and detail URL of the shown item.
                CustomPopupWindowView pop = new CustomPopupWindowView(DynamicListInfoActivity.this, getBaseContext(),
                        news.getTitle(), news.getIntroduce(), Constants.NEWS_DETAIL + news.getId());
                View main = findViewById(R.id.main);
                // The popup is anchored to the root view R.id.main at the bottom centre with no
                // offset, so it rises over the page.
                pop.showAtLocation(main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }
    }
}
