/*
 * Fetches one jijin record from the show endpoint. It reads obj.mDescribe into `content` and
 * obj.mToupiao into `like`, then shows the count with a fixed prefix in `item_like` when that view
 * was passed in. Unlike the model show task, it does not look at the reply's event code; any reply
 * that parses to an object is used. The HTTP call only registers a callback, so these fields and
 * the view change after `doInBackground` has already returned null.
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

public class JingChuKaiMoJijinListInfoAsyncTask extends AsyncTask<Void, Void, Void> {
    private static String TAG = "JingChuKaiMoJijinListInfoAsyncTask";
    public int id;
    public TextView item_like;
    public LiteOrm liteOrm;
    WebView mWebView;
    public String content ="";
    public TextView textView_content;
    /**
     * `like` starts at 0 and is overwritten only by a reply that contains mToupiao.
     */
    public int like =0;
    Context context;
    public JingChuKaiMoJijinListInfoAsyncTask(Context context,WebView mWebView,TextView item_like,int id,LiteOrm liteOrm) {
        this.mWebView = mWebView;
        this.id = id;
        this.item_like = item_like;
        this.liteOrm = liteOrm;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "--------------->init AsyncTask doInBackground");
        String url ="/api/jijin/show";
        HttpParams paramsMap = HttpKit.getParams(context);
        paramsMap.put("id", id+"");
        try {
            //创建KJHttp对象，配置不缓存
            HttpConfig httpConfig= new  HttpConfig();
            // With a zero cache time and the cached URL entry removed, each run asks the server
            // again.
            httpConfig.cacheTime = 0 ;
            KJHttp kjh = new KJHttp(httpConfig);
            kjh.removeCache("http://model.example" + url);

            kjh.get("http://model.example"+url, paramsMap,
                    new HttpCallBack() {
                        @Override
                        public void onSuccess(String json) {
                            super.onSuccess(json);
                            try {
                                JSONObject obj = JSON.parseObject(json);
                                // A null or empty body parses to null, and this check skips such
                                // replies without touching the view.
                                if (obj != null ) {
                                    Log.d(TAG, "---------------onSuccess>"+json);
                                    if (obj != null  ){

                                        // If the reply has no "obj" entry, `shuangxuan` is null
                                        // and the next line throws. The catch below absorbs that,
                                        // so `item_like` keeps its earlier text.
                                        JSONObject shuangxuan=(JSONObject)obj.get("obj");
                                        content=shuangxuan.getString("mDescribe");
                                        // Unboxing the Integer from `getInteger` throws when
                                        // mToupiao is missing, which again leaves `item_like`
                                        // unchanged.
                                        like = shuangxuan.getInteger("mToupiao");
                                        // Callers may pass null for `item_like`; in that case the
                                        // values are still stored in the fields but nothing is
                                        // displayed.
                                        if(item_like!=null) {
                                            item_like.setText("赞:" + like);
                                        }
                                    }
                                }
                            }catch(Exception e){

                            }
                        }


                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });

        } catch (Exception e) {
        } catch(Throwable e) {

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

}
