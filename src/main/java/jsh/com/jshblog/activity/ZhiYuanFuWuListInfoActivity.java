/*
 * Shows one volunteer-service record passed in as the serialized "zhiyuanfuwu" extra. Its body is
 * a web page loaded by record id into a JavaScript-enabled WebView, and a progress dialog stays up
 * from page start until page finish. ZhiYuanFuWuListInfoAsyncTask fills the like count. onStart
 * resizes the content area and the three floating buttons from the JSHHelper screen size. The
 * buttons send a like through ZhiYuanFuWuAddLikeAsyncTask or open the audio or video player, and
 * the home button opens a share-style popup.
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
import jsh.com.jshblog.asyncTask.ZhiYuanFuWuAddLikeAsyncTask;
import jsh.com.jshblog.asyncTask.ZhiYuanFuWuListInfoAsyncTask;
import jsh.com.jshblog.model.Zhiyuanfuwu;
import jsh.com.jshblog.widget.CustomPopupWindowView;

public class ZhiYuanFuWuListInfoActivity extends JSHBaseActivity implements View.OnClickListener{
    private static final String TAG = "ZhiYuanFuWuListInfoActivity";
    private ImageView img_back,img_home;
    private RelativeLayout layout_category_topbar;
    private LinearLayout layout_fragment_index_1;
    private LinearLayout layout_content;
    private TextView textView_name,textView_like;
    private ImageView imageView_float_mp3,imageView_float_mp4,imageView_float_like;
    private WebView mWebView;
    private Zhiyuanfuwu zhiyuanfuwu;
    private String type_id = "1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiyuanfuwu_list_info_v2);
        // The extra must be present: the next lines and initView dereference it without a null
        // check.
        zhiyuanfuwu = (Zhiyuanfuwu) getIntent().getSerializableExtra("zhiyuanfuwu");
        Log.i(TAG, JSON.toJSONString(zhiyuanfuwu));
        // Concatenating with "" turns the type id into the string form that the list screen also
        // uses.
        this.type_id = zhiyuanfuwu.getType_id()+"";
        initView();
    }
    
    private void initView(){
        layout_category_topbar = (RelativeLayout) findViewById(R.id.layout_category_topbar);
        layout_fragment_index_1 = (LinearLayout) findViewById(R.id.layout_fragment_index_1);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_home = (ImageView) findViewById(R.id.img_home);
        img_home.setOnClickListener(this);
        img_back.setOnClickListener(this);
        textView_name =  (TextView) findViewById(R.id.textView_name);
        textView_like =  (TextView) findViewById(R.id.textView_like);
        imageView_float_mp3 =  (ImageView) findViewById(R.id.imageView_float_mp3);
        imageView_float_mp4 =  (ImageView) findViewById(R.id.imageView_float_mp4);
        imageView_float_like =  (ImageView) findViewById(R.id.imageView_float_like);
        textView_name.setText(zhiyuanfuwu.getName());
        textView_like.setText("赞:");
        imageView_float_mp3.setOnClickListener(this);
        imageView_float_mp4.setOnClickListener(this);
        imageView_float_like.setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.zhiyuan_detail_webview);
        // The start and finish callbacks pair the progress dialog with each page load.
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
        //设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        //设置可以访问文件
        webSettings.setAllowFileAccess(true);
        //设置js可以直接打开窗口，如window.open()，默认为false
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The page is chosen only by the record id. onClick rebuilds the same address for the
        // popup.
        String url = "http://content.example/webview/zyfw?id="+zhiyuanfuwu.getId();
        mWebView.loadUrl(url);
        // Runs alongside the page load and writes the like count into textView_like.
        new ZhiYuanFuWuListInfoAsyncTask(context, mWebView, textView_like, zhiyuanfuwu.getId(), liteOrm).execute();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        //布局自适应问题
        int topBarHeight = layout_category_topbar.getLayoutParams().height;
        // Bottom bar height is 18% of screen width. On a 1080x1920 screen with a 150 px top bar:
        // 1080 * 0.18 = 194, and content height is 1920 - 150 - 194 = 1576.
        int bottomBarHeight = (int) (JSHHelper.width * 0.18);
        int contentHeight = JSHHelper.height - topBarHeight - bottomBarHeight;
        android.view.ViewGroup.LayoutParams imageView_bgParams = layout_content.getLayoutParams();
        imageView_bgParams.width = JSHHelper.width;
        imageView_bgParams.height = contentHeight;
        layout_content.setLayoutParams(imageView_bgParams);
        
        android.view.ViewGroup.LayoutParams imageView_Params = imageView_float_mp3.getLayoutParams();
        // Buttons are 33% by 12% of screen width, 356 x 129 on a 1080-wide screen. The three
        // buttons share this one params object, so a later change to it resizes all of them.
        imageView_Params.width = (int)(JSHHelper.width * 0.33);
        imageView_Params.height = (int)(JSHHelper.width * 0.12);
        imageView_float_mp3.setLayoutParams(imageView_Params);
        imageView_float_mp4.setLayoutParams(imageView_Params);
        imageView_float_like.setLayoutParams(imageView_Params);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.img_home:
            	// Unlike the list screen, the home button here goes nowhere. It shows a popup
            	// built from the name, the introduction and the page URL, anchored at the bottom
            	// centre of R.id.main.
            	String title = zhiyuanfuwu.getName();
        		String desc = zhiyuanfuwu.getIntroduce();
        		String webpageurl = "http://content.example/webview/zyfw?id="+zhiyuanfuwu.getId();
        		CustomPopupWindowView pop = new CustomPopupWindowView(ZhiYuanFuWuListInfoActivity.this, getBaseContext(), title, desc, webpageurl);
			    pop.showAtLocation(findViewById(R.id.main),  
			      Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 设置layout在PopupWindow中显示的位置  
                break;
                
            case R.id.imageView_float_like://点赞功能
            	// Each tap starts a new task for this record id, and the task updates
            	// textView_like with the result.
            	new ZhiYuanFuWuAddLikeAsyncTask(textView_like, liteOrm, context, zhiyuanfuwu.getId()).execute();
            	break;
            case R.id.imageView_float_mp3://音频
            	// Null and empty paths both show a message instead of opening the player.
            	if(zhiyuanfuwu.getMp3_url()!= null && !zhiyuanfuwu.getMp3_url().isEmpty()){
            		// The stored relative path is appended to the CDN base and passed to
            		// MusicActivity as the "path" extra.
            		String musicurl = "http://cdn.example//"+zhiyuanfuwu.getMp3_url();
            		Log.i(TAG, "---------------------->musicurl:"+musicurl);
            		Intent musicintent = new Intent(this,MusicActivity.class);
            		musicintent.putExtra("path", musicurl);
                    startActivity(musicintent);
            	}else{
            		showMessage("该文章没有音频资源");
            	}
            	break;
            case R.id.imageView_float_mp4://视频
            	if(zhiyuanfuwu.getMp4_url()!= null && !zhiyuanfuwu.getMp4_url().isEmpty()){
						// Built the same way as the audio address, then handed to VideoActivity
						// under the same "path" key.
						String url = "http://cdn.example//"+zhiyuanfuwu.getMp4_url();
					    Log.i(TAG, "---------------------->videurl:"+url);
					    Intent intent = new Intent(ZhiYuanFuWuListInfoActivity.this, VideoActivity.class);
				        intent.putExtra("path", url);
				        startActivity(intent);
            	}else{
            		showMessage("该文章没有视频资源");
            	}
				break;
            default:
                break;
        }
    }
}
