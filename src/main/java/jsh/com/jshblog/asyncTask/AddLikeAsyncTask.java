/*
 * Sends a like vote for one item to a caller-supplied endpoint and reports the result.
 * doInBackground sends id and deviceId through HttpKit.getHandle and stores the reply's event, msg
 * and maxCount in fields. onPostExecute then reads those fields to show a toast and, on event "0",
 * writes the new count into the given TextView.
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

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jsh.com.jshblog.JSHHelper;
import jsh.com.jshblog.utlis.net.HttpKit;

public class AddLikeAsyncTask extends AsyncTask<Void, Void, Void> {
    private static String TAG = "AddLikeAsyncTask";
    public LiteOrm liteOrm;
    public Context context;
    public int id;
    private TextView item_like;

    /**
     * These three fields carry the parsed reply from doInBackground to onPostExecute.
     */
    public String msg;
    public String event;
    public int maxCount;
    public String url;

    public AddLikeAsyncTask(TextView item_like, LiteOrm liteOrm, Context context, int id, String m_url) {
        this.item_like = item_like;
        this.liteOrm = liteOrm;
        this.id = id;
        this.context = context;
        this.url = m_url;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "--------------->init AsyncTask doInBackground");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", id + "");
        paramsMap.put("deviceId", JSHHelper.deviceId);
        try {
            String json = HttpKit.getHandle(paramsMap, url);
            JSONObject obj = JSON.parseObject(json);
            event = (String) obj.get("event");
            msg = obj.getString("msg");
            // getInteger is unboxed, so if maxCount is absent the throw is swallowed after event
            // and msg are already set, and an event of "0" then shows a count of 0.
            maxCount = obj.getInteger("maxCount");
        } catch (IOException e) {
        } catch (Throwable e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // A failed request leaves event null, which falls to the else branch.
        if ("0".equals(event)) {
            Toast.makeText(context, "投票成功", Toast.LENGTH_SHORT).show();
            item_like.setText(maxCount + "");
        } else {
            // a failed request leaves msg empty
            Toast.makeText(context, msg != null ? msg : "投票失败,请重试", Toast.LENGTH_SHORT).show();
        }
    }
}
