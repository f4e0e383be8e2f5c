/*
 * Shows the detail page for one ModelJijing passed in the serializable extra "modelJijing". The
 * model's name goes into a TextView and its content page, keyed by the model's id, loads into a
 * WebView. JingChuKaiMoJijinListInfoAsyncTask is started with that WebView, the like label, the id
 * and the database. The floating like image runs JingChuKaiMoJijinAddLikeAsyncTask on the same
 * label. The home icon opens a share popup built from the name, reason and page address. onStart
 * stretches the content area to fill the screen below the top bar.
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
import jsh.com.jshblog.asyncTask.JingChuKaiMoJijinAddLikeAsyncTask;
import jsh.com.jshblog.asyncTask.JingChuKaiMoJijinListInfoAsyncTask;
import jsh.com.jshblog.model.ModelJijing;
import jsh.com.jshblog.widget.CustomPopupWindowView;

public class JingChuKaiMoJijinListInfoActivity extends JSHBaseActivity implements View.OnClickListener {
    private static final String TAG = "JingChuKaiMoJijinListInfoActivity";

    private ImageView img_back;
    private ImageView img_home;
    private ImageView imageView_float_like;
    private LinearLayout layout_content;
    private TextView textView_name;
    private TextView text_title;
    //like
    private TextView textView_like;

    //webview
    private WebView mWebView;

    private RelativeLayout layout_category_topbar;
    private String type_id;

    private ModelJijing modelJijing;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingchukaimojijin_list_info_v2);

        Intent intent = getIntent();
        // Later lines call this object's getters, so the extra must be present.
        modelJijing = (ModelJijing) intent.getSerializableExtra("modelJijing");
        Log.d(TAG, "---------->modelJijing:" + JSON.toJSONString(modelJijing));
        // Concatenating with an empty string turns whatever getType_id returns into a String.
        type_id = modelJijing.getType_id() + "";
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        int banner_height = layout_category_topbar.getLayoutParams().height;
        int bar_height = (int) (JSHHelper.width * 0.18);
        // Content height is screen height minus top bar minus a bar of 18% of width; e.g. 1920
        // high, 1080 wide, top bar 150 gives 1920 − 150 − 194 = 1576.
        int content_height = JSHHelper.height - banner_height - bar_height;
        ViewGroup.LayoutParams imageView_bgParams = layout_content.getLayoutParams();
        imageView_bgParams.width = JSHHelper.width;
        imageView_bgParams.height = content_height;
        layout_content.setLayoutParams(imageView_bgParams);

    }

    private void initView() {
        layout_category_topbar = (RelativeLayout) findViewById(R.id.layout_category_topbar);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);
        imageView_float_like = (ImageView) findViewById(R.id.imageView_float_like);
        imageView_float_like.setOnClickListener(this);


        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);
        text_title = (TextView) findViewById(R.id.text_title);

        textView_name = (TextView) findViewById(R.id.textView_name);
        //webview
        mWebView = (WebView) findViewById(R.id.kaimo_detail_webview);

        textView_name.setText(modelJijing.getM_name());
        //like
        textView_like = (TextView) findViewById(R.id.textView_like);
        // Placeholder label; the async task started next receives this same TextView.
        textView_like.setText("赞:");
        new JingChuKaiMoJijinListInfoAsyncTask(context, mWebView, textView_like, modelJijing.getId(), liteOrm).execute();

        //设置Web视图
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                closeProgressDialog();
                super.onPageFinished(view, url);

            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgressDialog();
                super.onPageStarted(view, url, favicon);

            }
        });
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Mixed-content mode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The page is picked by the model id; the share popup builds the same address.
        String url = "http://content.blog-app.example/webview/modeljijin?id=" + modelJijing.getId();
        mWebView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_home:
                String title=modelJijing.getM_name();
                String desc=modelJijing.getM_reason();
                String url="http://content.blog-app.example/webview/modeljijin?id=" + modelJijing.getId();
                CustomPopupWindowView  pop = new CustomPopupWindowView(this, getBaseContext(),title,desc,url);
                // The home icon opens a share popup anchored at the bottom center of R.id.main
                // instead of going home.
                pop.showAtLocation(this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.imageView_float_like:
                // Each tap starts a new task; this code has no guard against repeated taps.
                new JingChuKaiMoJijinAddLikeAsyncTask(textView_like, liteOrm, context, modelJijing.getId()).execute();
                break;
        }
    }
}
