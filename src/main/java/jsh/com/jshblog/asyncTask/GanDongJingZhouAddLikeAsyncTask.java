/*
 * Sends a like vote for one record to /api/jijin/addLike and applies the reply. The HttpCallBack
 * does all the work. On event "0" it toasts success, shows the returned count in the TextView and
 * writes that count into the stored ModelJijing with the same id. Otherwise it toasts the server's
 * msg. onPostExecute adds nothing, and the msg, event and maxCount fields are written only by the
 * callback.
 */
package jsh.com.jshblog.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.litesuits.orm.LiteOrm;

import jsh.com.jshblog.JSHHelper;
import jsh.com.jshblog.model.ModelJijing;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class GanDongJingZhouAddLikeAsyncTask extends AsyncTask<Void, Void, Void> {
    private static String TAG = "GanDongJingZhouAddLikeAsyncTask";
    public LiteOrm liteOrm;
    public Context context;
    public int id;
    private TextView item_like;

    /**
     * Filled from the reply inside the callback, not in doInBackground.
     */
    public String msg;
    public String event;
    public int maxCount;

    public GanDongJingZhouAddLikeAsyncTask(TextView item_like, LiteOrm liteOrm, Context context, int id) {
        this.item_like = item_like;
        this.liteOrm = liteOrm;
        this.id = id;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "--------------->init AsyncTask doInBackground");
        HttpParams paramsMap = HttpKit.getParams(context);
        paramsMap.put("id", id + "");
        paramsMap.put("deviceId", JSHHelper.deviceId);
        String url = "/api/jijin/addLike";
        try {
            HttpConfig httpConfig = new HttpConfig();
            httpConfig.cacheTime = 0;
            KJHttp kjh = new KJHttp(httpConfig);
            // A zero cache time and removal of the stored response keep a repeated vote from being
            // answered from cache.
            kjh.removeCache("http://content.example" + url);
            kjh.get("http://content.example" + url, paramsMap, new HttpCallBack() {
                @Override
                public void onSuccess(String json) {
                    super.onSuccess(json);
                    Log.d(TAG, "onSuccess:" + json);
                    try {
                        JSONObject obj = JSON.parseObject(json);
                        event = (String) obj.get("event");
                        msg = obj.getString("msg");
                        // getIntValue yields 0 when maxCount is absent, so a success reply without
                        // it displays and stores 0.
                        maxCount = obj.getIntValue("maxCount");
                        if ("0".equals(event)) {
                            Toast.makeText(context, "投票成功", Toast.LENGTH_SHORT).show();
                            item_like.setText(maxCount + "");

                            //更新本地点赞数
                            ModelJijing s = liteOrm.queryById(id, ModelJijing.class);
                            // With no stored record for this id, s is null here. The swallowed
                            // exception then skips only the local update, because the toast and
                            // label are already set.
                            s.setM_toupiao(maxCount);
                            liteOrm.update(s);

                        } else {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();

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
