/*
 * Fetches one mingpian entry by id from the show endpoint and, on a success reply, stores its
 * content and like count and writes the count into the like label. doInBackground builds the
 * request and hands the reply to the HttpCallBack's onSuccess, where all parsing and UI work
 * happens; onPostExecute only calls super. The content and like fields keep the last values read,
 * for callers holding the task.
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

public class JingZhouMingPianListInfoAsyncTask extends
		AsyncTask<Void, Void, Void> {
	WebView mWebView;

	private static String TAG = "JingZhouMingPianListInfoAsyncTask";
	public String content = "";
	public int id;
	public LiteOrm liteOrm;
	public int like;
	public TextView textView_content;
	public TextView item_like;
	Context context;

	public JingZhouMingPianListInfoAsyncTask(Context context,
			WebView mWebView, TextView item_like, int id, LiteOrm liteOrm) {
		this.mWebView = mWebView;
		this.id = id;
		this.item_like = item_like;
		this.liteOrm = liteOrm;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.d(TAG, "--------------->init AsyncTask doInBackground");
		String url = "/api/mingpian/show";
		HttpParams paramsMap = HttpKit.getParams(context);

		// Only id is added to the shared parameters here; unlike the like tasks, no deviceId is
		// sent.
		paramsMap.put("id", "" + id);
		try {
			HttpConfig httpConfig = new HttpConfig();
			// Caching is off and any stored reply for this URL is removed, so the entry is fetched
			// again on every run.
			httpConfig.cacheTime = 0;
			KJHttp kjh = new KJHttp(httpConfig);
			kjh.removeCache("http://api.service.example"+url);
			kjh.get("http://api.service.example"+url, paramsMap, new HttpCallBack() {
				@Override
				public void onSuccess(String json) {
					super.onSuccess(json);
					try {
						Log.d(TAG, "onSuccess:" + json);
						JSONObject obj = JSON.parseObject(json);
						// fastjson's parseObject gives null for an empty body, which this check
						// turns into a quiet no-op.
						if(obj!=null){
							String event = (String) obj.get("event");
							if(event!=null&&"0".equals(event)){
								// The entry sits under the nested key obj; if that key is missing,
								// shuangxuan is null and the next line throws into the catch,
								// leaving content unchanged.
								JSONObject shuangxuan = (JSONObject) obj.get("obj");
								 content = shuangxuan.getString("content");
								// getInteger returns an Integer, so a missing like key throws on
								// unboxing after content has already been set, and the label is
								// not updated.
								like=shuangxuan.getInteger("like");
								if(item_like!=null){
									item_like.setText("赞:"+like);

								}
							} 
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
