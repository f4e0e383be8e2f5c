/*
 * Fetches one record's detail from the server by its id and shows it in the given views.
 * doInBackground builds GET parameters from HttpKit plus the id, drops any cached reply for the
 * endpoint and sends the request through KJHttp with caching off. The response is handled in the
 * HttpCallBack rather than through the task's return value, which is always null. When the JSON
 * event field is "0", the content from obj is wrapped in an HTML page with fixed styles, width and
 * height attributes are stripped from img tags, and the page is loaded into the WebView while the
 * like count goes to the TextView.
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

import jsh.com.jshblog.config.Constants;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class ZhiYuanFuWuListInfoAsyncTask extends AsyncTask<Void, Void, Void> {

    //全局常量
    private static String TAG = "ZhiYuanFuWuListInfoAsyncTask";


    //外部字段
    Context context;
    WebView mWebView;
    public int id;
    public int like;
    public TextView item_like;
    public LiteOrm liteOrm;
    /**
     * content stays empty and like stays 0 until a response with event "0" overwrites them.
     */
    public String content = "";

    /**
     * item_like may be null, since the callback checks it before writing the count.
     */
    public ZhiYuanFuWuListInfoAsyncTask(Context context, WebView mWebView, TextView item_like, int id,
                                        LiteOrm liteOrm){
        this.mWebView = mWebView;
        this.id = id;
        this.item_like = item_like;
        this.liteOrm = liteOrm;
        this.context = context;
    }


    @Override
    protected Void doInBackground(Void... params) {

        Log.d(TAG, "--------------->init AsyncTask doInBackground");

        String url = "/api/zyfw/show";
        HttpParams paramsMap = HttpKit.getParams(context);
        paramsMap.put("id", id + "");
        try {
            HttpConfig conf = new HttpConfig();
            // A cache time of zero plus removing the cached entry for this URL below means the
            // detail is requested again rather than served from an earlier reply.
            conf.cacheTime = 0;
            KJHttp kjh = new KJHttp(conf);

            kjh.removeCache(Constants.SERVER_URL + url);

            kjh.get(Constants.SERVER_URL + url, paramsMap, new HttpCallBack() {
                public void onFinish() {
                    super.onFinish();
                }

                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        JSONObject json = JSON.parseObject(t);
                        if (json != null) {
                            JSONObject obj = (JSONObject) json.get("obj");
                            String event = (String) json.get("event");

                            // A missing event or any value other than "0" leaves the views and
                            // fields untouched.
                            if (event != null && "0".equals(event)) {
                                content = obj.getString("content");
                                like = obj.getInteger("like");

                                String newContent = "<html><head><style> * {line-height:30px;} p {color:#333;} a {color:#3E62A6;} img {max-width:310px;} img.alignleft {float:left;max-width:120px;margin:0 10px 5px 0;border:1px solid #ccc;background:#fff;padding:2px;} pre {font-size:9pt;line-height:12pt;font-family:Courier New,Arial;border:1px solid #ddd;border-left:5px solid #6CE26C;background:#f6f6f6;padding:5px;} a.tag {font-size:15px;text-decoration:none;background-color:#bbd6f3;border-bottom:2px solid #3E6D8E;border-right:2px solid #7F9FB6;color:#284a7b;margin:2px 2px 2px 0;padding:2px 4px;white-space:nowrap;}</style></head>" +
                                        "<body>"+ content;

                                // The lazy match stops at the first width inside an img tag, so
                                // for example <img src=a.png width=600 height=400> becomes <img
                                // src=a.png height=400>, and the next line turns that into <img
                                // src=a.png>, leaving the max-width style rule to size the image.
                                newContent = newContent.replaceAll("(<img[^>]*?)\\s+width\\s*=\\s*[^\\s>]+", "$1");
                                newContent = newContent.replaceAll("(<img[^>]*?)\\s+height\\s*=\\s*[^\\s>]+", "$1");

                                Log.d(TAG, newContent);

                                // The HTML is passed as a string with no base URL, so any relative
                                // links in the content have nothing to resolve against.
                                mWebView.loadDataWithBaseURL(null, newContent, "text/html", "utf-8", null);

                                if (item_like != null) {
                                    item_like.setText("赞:" + like);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e){
        } catch (Throwable e){
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

}
