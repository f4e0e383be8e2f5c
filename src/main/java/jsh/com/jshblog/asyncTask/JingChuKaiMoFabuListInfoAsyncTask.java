/*
 * Loads one record's details from the model show endpoint. When the reply's event is "0", it fills
 * `textView_content` with obj.mDescribe and `item_like` with obj.mToupiao. It then copies that
 * count into the local Model row, so the stored vote matches the server. The HTTP call only
 * registers a callback, so `doInBackground` returns null at once and all view and database changes
 * happen later in `onSuccess`.
 */
package jsh.com.jshblog.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.litesuits.orm.LiteOrm;

import jsh.com.jshblog.model.Model;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class JingChuKaiMoFabuListInfoAsyncTask extends AsyncTask<Void, Void, Void> {
    private static String TAG = "JingChuKaiMoFabuListInfoAsyncTask";
    public int id;
    /**
     * `like` and `content` hold the last values read from a reply. `content` starts as an empty
     * string, so it is never null before a reply arrives.
     */
    public int like;
    Context context;
    public String content = "";
    public LiteOrm liteOrm;
    public TextView textView_content;
    public TextView item_like;

    public JingChuKaiMoFabuListInfoAsyncTask(Context context,TextView textView_content,TextView item_like,int id,LiteOrm liteOrm) {
        this.textView_content = textView_content;
        this.id = id;
        this.item_like = item_like;
        this.liteOrm = liteOrm;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "--------------->init AsyncTask doInBackground");
        String url ="/api/model/show";
        HttpParams paramsMap =  HttpKit.getParams(context);
        paramsMap.put("id", id+"");
        try {
            //创建KJHttp对象，配置不缓存
            HttpConfig httpConfig=new HttpConfig();
            // A zero cache time plus `removeCache` on the full URL forces a fresh fetch, so the
            // like count shown is the server's current one.
            httpConfig.cacheTime = 0 ;
            KJHttp kjh = new KJHttp(httpConfig);
            kjh.removeCache("http://model.example"+url);

            kjh.get("http://model.example"+url, paramsMap,
                    new HttpCallBack() {
                        @Override
                        public void onSuccess(String json) {
                            super.onSuccess(json);
                            Log.d(TAG, "onSuccess:"+ json);
                            try {
                                JSONObject obj = JSON.parseObject(json);
                                // fastjson's `parseObject` returns null for an empty body. This
                                // check stops that case before any field is read.
                                if (obj != null ) {

                                    String event=(String)obj.get("event");
                                    // `event` must be exactly the string "0". A missing event or
                                    // any other code leaves both views and the database untouched.
                                    if (event != null  && "0".equals(event)){

                                        JSONObject shuangxuan=(JSONObject)obj.get("obj");
                                        content=shuangxuan.getString("mDescribe");
                                        // `getInteger` returns an Integer that is unboxed into the
                                        // int field. A missing mToupiao therefore throws here,
                                        // before either TextView is changed.
                                        like = shuangxuan.getInteger("mToupiao"); /*将上一次点赞的赋值到变量*/


                                        textView_content.setText(content);
                                        item_like.setText(like+"");

                                        /*更新数据库的投票*/
                                        Model s = liteOrm.queryById(id, Model.class);
                                        // If `queryById` finds no row for this id, `s` is null and
                                        // this call throws after both views were already set. The
                                        // catch below ignores that exception.
                                        s.setM_toupiao(like);
                                        liteOrm.update(s);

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
        }catch(Throwable e) {

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}
