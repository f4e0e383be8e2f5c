/*
 * Likes one zyfw item for the current device and, when the server returns event "0", toasts
 * success and shows the new total in the label; otherwise the server's msg is toasted. The request
 * and callback are set up in doInBackground, results land in the event, msg and maxCount fields
 * inside onSuccess, and onPostExecute does nothing extra. The id and the raw reply are written to
 * the debug log to trace each request.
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
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class ZhiYuanFuWuAddLikeAsyncTask extends AsyncTask<Void, Void, Void> {
	private static String TAG = "ZhiYuanFuWuAddLikeAsyncTask";
	public int id;
	public Context context;
	public LiteOrm liteOrm;
	public String event;
	public int maxCount;
	public String msg;

	private TextView item_like;

	public ZhiYuanFuWuAddLikeAsyncTask(TextView item_like,
			LiteOrm liteOrm, Context context, int id) {
		this.item_like = item_like;
		this.liteOrm = liteOrm;
		this.id = id;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.d(TAG, "--------------->init AsyncTask doInBackground");
		HttpParams paramsMap = HttpKit.getParams(context);
		paramsMap.put("id", "" + id);
		paramsMap.put("deviceId", JSHHelper.deviceId);
		Log.d(TAG, "---------------id>" + id);
		String url = "/api/zyfw/addLike";
		try {
			HttpConfig httpConfig = new HttpConfig();
			httpConfig.cacheTime = 0;
			KJHttp kjh = new KJHttp(httpConfig);
			// Removing the cached entry while cacheTime is 0 means each like asks the server again
			// rather than reusing an earlier reply.
			kjh.removeCache("http://api.service.example" + url);
			kjh.get("http://api.service.example" + url, paramsMap, new HttpCallBack() {
				@Override
				public void onSuccess(String json) {
					super.onSuccess(json);
					try {
						Log.d(TAG, "---------------onSuccess>" + json);
						JSONObject obj = JSON.parseObject(json);
						// A null parse result or a non-string event throws here, and the empty
						// catch drops the reply without any toast.
						event = (String) obj.get("event");
						msg = obj.getString("msg");
						// maxCount becomes 0 if the reply lacks it, so a bare success reply shows
						// 赞:0.
						maxCount = obj.getIntValue("maxCount");
						if ("0".equals(event)) {
							Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT)
									.show();
							// A null label is tolerated: the toast still shows but the count is
							// not written.
							if (item_like != null) {
								item_like.setText("赞:" + maxCount);
							}
						} else {
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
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
