/*
 * Shows one Mingpian record passed in the launching intent. Its name fills a header TextView, and
 * a WebView loads a detail page keyed by the record id. An async task that receives the WebView,
 * the like TextView, the id and the ORM is started alongside the load. onStart then resizes the
 * content area to fit between the top bar and a bottom strip, and clicks on back, home and the
 * floating like icon are routed through onClick.
 */
package jsh.com.jshblog.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import jsh.com.jshblog.asyncTask.JingZhouMingPianAddLikeAsyncTask;
import jsh.com.jshblog.asyncTask.JingZhouMingPianListInfoAsyncTask;
import jsh.com.jshblog.model.Mingpian;
import jsh.com.jshblog.widget.CustomPopupWindowView;

public class JingZhouMingPianListInfoActivity extends JSHBaseActivity implements View.OnClickListener {
    private static final String TAG = "JingZhouMingPianListInfoActivity";
    private RelativeLayout layout_category_topbar;
    private LinearLayout layout_content;
    private ImageView imageView_float_like;
    private ImageView img_back;
    private ImageView img_home;
    private WebView mWebView;
    private TextView text_title;
    private Mingpian mingpian;
    private TextView textView_name, textView_like;
    private String type_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingzhoumingpian_list_info);
        // The caller must put a Mingpian under the "mingpian" extra; if it is missing the cast
        // yields null and the getType_id call below throws NullPointerException.
        mingpian = (Mingpian) getIntent().getSerializableExtra("mingpian");
        Log.d(TAG, JSON.toJSONString(mingpian));
        type_id = "" + mingpian.getType_id();
        initView();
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
        mWebView = (WebView) findViewById(R.id.kaimo_detail_webview);
        textView_name.setText(mingpian.getName());

        textView_like = (TextView) findViewById(R.id.textView_like);
        // The label starts with only the prefix text; filling in the count is left to the tasks
        // that receive textView_like.
        textView_like.setText("赞:");

        // Ties the base activity's progress dialog to page loading: it is shown when a page starts
        // and closed when it finishes, and attaching the client before loadUrl lets the first load
        // trigger it.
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
        String url = "http://model.portal.example/webview/mingpian?id=" + mingpian.getId();

        mWebView.loadUrl(url);
        // Started right after loadUrl with the same WebView and like TextView, plus the record id
        // and the shared liteOrm instance.
        new JingZhouMingPianListInfoAsyncTask(context,mWebView,textView_like,mingpian.getId(),liteOrm).execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Content height is the height from JSHHelper minus the top bar and a bottom strip of 18%
        // of the width; for 1080 by 1920 with a 150 px bar, 1080*0.18 = 194.4 truncates to 194, so
        // the content gets 1920 - 150 - 194 = 1576.
        int titleHeight = layout_category_topbar.getLayoutParams().height ;
        int bottomHeight=(int) (JSHHelper.width*0.18);
        int contentHeight = JSHHelper.height - titleHeight - bottomHeight;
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
                String title = mingpian.getName();
                String desc = mingpian.getIntroduce();
                String url="http://model.portal.example/webview/mingpian?id="+mingpian.getId();
                // The popup gets the record name, its introduction and the same page address used
                // for the WebView, and is docked at the bottom centre of the R.id.main view.
                CustomPopupWindowView pop = new CustomPopupWindowView(this, getBaseContext(), title, desc,url);
                pop.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.imageView_float_like:
                // Every tap starts a new task with the like TextView, ORM, context and record id;
                // nothing here stops repeated taps.
                new JingZhouMingPianAddLikeAsyncTask(textView_like,liteOrm,context,mingpian.getId()).execute();
                break;
            default:
                break;
        }
    }
}
