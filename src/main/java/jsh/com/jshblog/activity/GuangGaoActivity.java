/*
 * Opens the link of an ad row in a WebView and shows the page's own title in the header once the
 * WebChromeClient reports one. Page start and finish show and close the base progress dialog. With
 * no link, it shows a toast and stays on an unloaded page. Back steps through the page history
 * before leaving, while the back icon closes at once.
 */
package jsh.com.jshblog.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import jsh.com.jshblog.JSHBaseActivity;
import jsh.com.jshblog.R;

/**
 * Shows the page an ad row points at (String extra "clickUrl") in a WebView.
 */
public class GuangGaoActivity extends JSHBaseActivity implements View.OnClickListener {
    private static final String TAG = "GuangGaoActivity";
    private ImageView img_back;
    private TextView text_title;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guanggao);
        String clickUrl = getIntent().getStringExtra("clickUrl");
        Log.d(TAG, "clickUrl:" + clickUrl);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        text_title = (TextView) findViewById(R.id.text_title);
        mWebView = (WebView) findViewById(R.id.guanggao_webview);
        // showProgressDialog ignores repeat calls while the dialog is up, so pages started by
        // redirects share one dialog, and any finish closes it.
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
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Null or empty titles are skipped, so a title already shown is not wiped by a
                // page that reports none.
                if (title != null && !title.isEmpty()) {
                    text_title.setText(title);
                }
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // A missing or empty extra leaves the WebView unloaded; the screen stays open with only
        // the toast.
        if (clickUrl == null || clickUrl.isEmpty()) {
            showMessage("该广告没有链接地址");
        } else {
            mWebView.loadUrl(clickUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // links followed inside the ad page are walked back first
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // The header icon leaves at once, skipping the WebView history that onBackPressed
                // would walk back through.
                finish();
                break;
            default:
                break;
        }
    }
}
