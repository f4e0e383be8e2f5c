/*
 * Fetches one ModelJijing record's detail from /api/jijin/show and shows it. The description is
 * wrapped in a fixed CSS head, image sizes are stripped, and the result is loaded into the
 * WebView. The vote count from the same reply goes to the TextView and into the stored record with
 * the reply's id, which is then read back for logging. All of this runs in the HttpCallBack's
 * onSuccess, while onFinish and onPostExecute add nothing. A parse or lookup failure is swallowed,
 * so every step after it is skipped.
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

import jsh.com.jshblog.model.ModelJijing;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class GanDongJingZhouListInfoAsyncTask extends AsyncTask<Void, Void, Void> {

    private static String TAG = "GanDongJingZhouListInfoAsyncTask";
    public LiteOrm liteOrm;
    /**
     * Starts as the requested id and is overwritten with the id in the reply, which then keys the
     * local update.
     */
    public int id;

    WebView mWebView;
    public TextView item_like;
    public int like;

    /**
     * Holds the raw HTML description from the last successful reply.
     */
    public String content = "";

    Context context;

    public GanDongJingZhouListInfoAsyncTask(Context context, WebView mWebView, TextView item_like, int id, LiteOrm liteOrm) {
        this.mWebView = mWebView;
        this.id = id;
        this.item_like = item_like;
        this.liteOrm = liteOrm;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "--------------->init AsyncTask doInBackground");
        String url = "/api/jijin/show";
        HttpParams paramsMap = HttpKit.getParams(context);
        paramsMap.put("id", id + "");
        try {
            HttpConfig httpConfig = new HttpConfig();
            httpConfig.cacheTime = 0;
            KJHttp kjh = new KJHttp(httpConfig);
            // Caching is disabled and any stored response removed, so each open fetches the
            // current count.
            kjh.removeCache("http://content.example" + url);
            kjh.get("http://content.example" + url, paramsMap, new HttpCallBack() {

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(String json) {
                    super.onSuccess(json);
                    Log.d(TAG, "onSuccess:" + json);
                    try {
                        JSONObject obj = JSON.parseObject(json);

                        // fastjson returns null for an empty body, so such a reply does nothing.
                        if (obj != null) {
                            String event = (String) obj.get("event");
                            if (event != null && "0".equals(event)) {
                                JSONObject shuangxuan = (JSONObject) obj.get("obj");
                                id = shuangxuan.getInteger("id");
                                content = shuangxuan.getString("mDescribe");
                                // getInteger is unboxed into like, so a missing mToupiao throws
                                // before the HTML is built and nothing is shown.
                                like = shuangxuan.getInteger("mToupiao");

                                // Opens html, head and body around a style block with a 30px line
                                // height, link colours, images capped at 310px wide, floated
                                // thumbnails for img.alignleft, boxed pre blocks and tag-style
                                // links. The description is appended right after the body tag.
                                String head =
                                        "<html>" +
                                                "<head>" +
                                                "<style>" +
                                                " * {" +
                                                "line-height:30px;" +
                                                "}" +
                                                " p {" +
                                                "color:#333;" +
                                                "}" +
                                                " a {" +
                                                "color:#3E62A6;" +
                                                "}" +
                                                " img {" +
                                                "max-width:310px;" +
                                                "}" +
                                                " img.alignleft {" +
                                                "float:left;" +
                                                "max-width:120px;" +
                                                "margin:0 10px 5px 0;" +
                                                "border:1px solid #ccc;" +
                                                "background:#fff;" +
                                                "padding:2px;" +
                                                "}" +
                                                " pre {" +
                                                "font-size:9pt;" +
                                                "line-height:12pt;" +
                                                "font-family:Courier New,Arial;" +
                                                "border:1px solid #ddd;" +
                                                "border-left:5px solid #6CE26C;" +
                                                "background:#f6f6f6;" +
                                                "padding:5px;" +
                                                "}" +
                                                " a.tag {" +
                                                "font-size:15px;" +
                                                "text-decoration:none;" +
                                                "background-color:#bbd6f3;" +
                                                "border-bottom:2px solid #3E6D8E;" +
                                                "border-right:2px solid #7F9FB6;" +
                                                "color:#284a7b;" +
                                                "margin:2px 2px 2px 0;" +
                                                "padding:2px 4px;" +
                                                "white-space:nowrap;" +
                                                "}" +
                                                "</style>" +
                                                "</head>" +
                                                "<body>";


                                String commentsForHtml = head + content;
                                // strip fixed width/height attributes from images so the CSS max-width applies
                                commentsForHtml = commentsForHtml.replaceAll("(<img[^>]*?)\\s+width\\s*=\\s*[^\\s>]+", "$1");
                                // For example, <img src="a.png" width="600" height="400"> loses
                                // width="600" in the first pass and height="400" in this one,
                                // leaving <img src="a.png">. The \s+ before the name leaves
                                // data-width alone, and each pass removes one such attribute per
                                // tag because the match consumes the tag up to it.
                                commentsForHtml = commentsForHtml.replaceAll("(<img[^>]*?)\\s+height\\s*=\\s*[^\\s>]+", "$1");
                                Log.d(TAG, commentsForHtml);

                                // With a null base URL, relative links in the description are not
                                // resolved against the server.
                                mWebView.loadDataWithBaseURL(null, commentsForHtml, "text/html", "utf-8", null);

                                item_like.setText(like + "");

                                //更新本地点赞数
                                ModelJijing s = liteOrm.queryById(id, ModelJijing.class);
                                // queryById yields null when no record with this id is stored. The
                                // resulting exception is swallowed after the WebView and label are
                                // already set.
                                s.setM_toupiao(like);
                                liteOrm.update(s);

                                // Read back only to log the stored state after the update.
                                ModelJijing a = liteOrm.queryById(id, ModelJijing.class);

                                Log.d(TAG, "------------>a:" + JSON.toJSONString(a));

                            }
                        }


                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        } catch (Throwable e) {
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

    }
}
