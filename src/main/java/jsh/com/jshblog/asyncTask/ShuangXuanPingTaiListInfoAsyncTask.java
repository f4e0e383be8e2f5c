/*
 * Loads one sxpt entry by id, renders its HTML content in the WebView inside a fixed style sheet,
 * and puts the like count into the like label. doInBackground builds a GET with caching disabled
 * and any stored reply removed; onSuccess does all parsing and UI work, and onPostExecute adds
 * nothing. The last content and like values stay in public fields.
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

public class ShuangXuanPingTaiListInfoAsyncTask extends
		AsyncTask<Void, Void, Void> {
	WebView mWebView;

	private static String TAG = "ShuangXuanPingTaiListInfoAsyncTask";
	public String content = "";
	public int id;
	public LiteOrm liteOrm;
	public int like;
	public TextView textView_content;
	public TextView item_like;
	Context context;

	public ShuangXuanPingTaiListInfoAsyncTask(Context context,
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
		String url = "/api/sxpt/show";
		HttpParams paramsMap = HttpKit.getParams(context);

		// Only id is added to the shared parameters; no deviceId is sent for reading an entry.
		paramsMap.put("id", "" + id);
		try {
			HttpConfig httpConfig = new HttpConfig();
			httpConfig.cacheTime = 0;
			KJHttp kjh = new KJHttp(httpConfig);
			kjh.removeCache("http://api.service.example" + url);
			kjh.get("http://api.service.example" + url, paramsMap, new HttpCallBack() {
				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onSuccess(String json) {
					super.onSuccess(json);
					try {
						Log.d(TAG, "---------------onSuccess>" + json);
						JSONObject obj = JSON.parseObject(json);
						if (obj != null) {
							String event = (String) obj.get("event");
							// Only event "0" counts as success; any other value, or a missing
							// event, leaves both the WebView and the label untouched.
							if (event != null && "0".equals(event)) {
								JSONObject shuangxuan = (JSONObject) obj
										.get("obj");
								content = shuangxuan.getString("content");
								// getInteger returns an Integer, so a missing like key throws on
								// unboxing and the catch skips rendering, even though content was
								// already stored.
								like = shuangxuan.getInteger("like");
								String mp4Url=shuangxuan.getString("mp4Url");
								// The style block caps images at 310px wide and sets line height,
								// colours and code-block styling; content is appended directly
								// after the opening body tag.
								String html = "<html><head><style> * {line-height:30px;} p {color:#333;} a {color:#3E62A6;} img {max-width:310px;} img.alignleft {float:left;max-width:120px;margin:0 10px 5px 0;border:1px solid #ccc;background:#fff;padding:2px;} pre {font-size:9pt;line-height:12pt;font-family:Courier New,Arial;border:1px solid #ddd;border-left:5px solid #6CE26C;background:#f6f6f6;padding:5px;} a.tag {font-size:15px;text-decoration:none;background-color:#bbd6f3;border-bottom:2px solid #3E6D8E;border-right:2px solid #7F9FB6;color:#284a7b;margin:2px 2px 2px 0;padding:2px 4px;white-space:nowrap;}</style></head><body>"+content;
								// strip fixed image sizes so the CSS max-width applies
								html=html.replaceAll("(<img[^>]*?)\\s+width\\s*=\\s*[^\\s>]+","$1");
								// Example: <img src=a.png width=600 height=400> loses width=600 in
								// the line above and height=400 here, leaving <img src=a.png>;
								// each pass removes at most one width or height per img tag.
								html=html.replaceAll("(<img[^>]*?)\\s+height\\s*=\\s*[^\\s>]+","$1");
								Log.d(TAG,html);
								// With a null base URL and explicit utf-8, the string is loaded as
								// standalone HTML, so relative image paths in content have no base
								// to resolve against.
								mWebView.loadDataWithBaseURL(null,
										html,
										"text/html", "utf-8", null);
								 if(item_like!=null){
									 item_like.setText("赞:"+like);
								 }
								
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
