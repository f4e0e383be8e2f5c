/*
 * Fetches one item's detail by id from the show endpoint. The content, wrapped in styled HTML,
 * goes into the WebView and the like count goes into the label. doInBackground only queues a
 * KJHttp GET with caching off. The callback runs later, sets the public content and like fields,
 * and updates the views. Any parse or request failure is logged and leaves the views as they were.
 */
package jsh.com.jshblog.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.litesuits.orm.LiteOrm;

import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Loads a 文明创建 item's detail: its content into a WebView that shows no page yet, and its like
 * count into the label.
 */
public class WenMingChuangJianListInfoAsyncTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "WenMingChuangJianListInfoAsyncTask";
    WebView mWebView;
    public String content = "";
    public int id;
    public LiteOrm liteOrm;
    public int like;
    public TextView item_like;
    Context context;

    public WenMingChuangJianListInfoAsyncTask(Context context, WebView mWebView, TextView item_like, int id, LiteOrm liteOrm) {
        this.mWebView = mWebView;
        this.id = id;
        this.item_like = item_like;
        this.liteOrm = liteOrm;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "--------------->init AsyncTask doInBackground");
        String url = "http://api.service.example/api/tenstar/show";
        // Starts from HttpKit's shared parameters for this context and adds the id as a string.
        HttpParams paramsMap = HttpKit.getParams(context);
        paramsMap.put("id", "" + id);
        try {
            HttpConfig httpConfig = new HttpConfig();
            // A cache time of 0 plus removeCache force a fresh response, so a like count that
            // changed since the last visit is never served from cache.
            httpConfig.cacheTime = 0;
            KJHttp kjh = new KJHttp(httpConfig);
            kjh.removeCache(url);
            kjh.get(url, paramsMap, new HttpCallBack() {
                @Override
                public void onSuccess(String json) {
                    super.onSuccess(json);
                    try {
                        Log.d(TAG, "---------------onSuccess>" + json);
                        JSONObject obj = JSON.parseObject(json);
                        if (obj != null) {
                            String event = (String) obj.get("event");
                            // Only event "0" is applied. event must arrive as a JSON string,
                            // because a number fails the String cast and lands in the catch.
                            if (event != null && "0".equals(event)) {
                                JSONObject tenstar = (JSONObject) obj.get("obj");
                                content = tenstar.getString("content");
                                // getInteger returns an Integer. A missing like key unboxes null
                                // and throws, so neither the page nor the label changes.
                                like = tenstar.getInteger("like");
                                // a screen that already shows the item's page keeps it
                                if (content != null && mWebView.getUrl() == null) {
                                    String html = "<html><head><style> * {line-height:30px;} p {color:#333;} a {color:#3E62A6;} img {max-width:310px;}</style></head><body>" + content + "</body></html>";
                                    // strip fixed image sizes so the CSS max-width applies
                                    html = html.replaceAll("(<img[^>]*?)\\s+width\\s*=\\s*[^\\s>]+", "$1");
                                    // Example: <img src="a.png" width="600" height=400> loses
                                    // width="600" in the first pass and height=400 in the second,
                                    // leaving <img src="a.png">.
                                    html = html.replaceAll("(<img[^>]*?)\\s+height\\s*=\\s*[^\\s>]+", "$1");
                                    mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                                }
                                if (item_like != null) {
                                    item_like.setText("赞:" + like);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "detail not read: " + e);
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "request failed: " + e);
        }
        // Returns right after queuing the request; content and like are set only when the callback
        // runs, not by the time this task finishes.
        return null;
    }
}
