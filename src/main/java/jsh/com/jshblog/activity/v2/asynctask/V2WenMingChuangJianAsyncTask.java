/*
 * Loads a page of Wenmingchuangjian items from the /v2/api/tenstar endpoint into the list behind a
 * pull-to-refresh ListView. doInBackground derives the direction and an anchor createtime from the
 * existing list and queues a KJHttp GET. When the reply arrives, onSuccess parses objList, saves
 * each item with LiteOrm and merges the batch into the caller's list, logging any parse error.
 * onFinish then redraws the adapter and stops the refresh indicator.
 */
package jsh.com.jshblog.activity.v2.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.litesuits.orm.LiteOrm;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.adapter.WenMingChuangJianAdapter;
import jsh.com.jshblog.model.Wenmingchuangjian;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class V2WenMingChuangJianAsyncTask extends
		AsyncTask<Void, Void, Void> {
	private static String TAG = "V2WenMingChuangJianAsyncTask";

	/**
	 * Request anchor; it stays empty unless the list has an item to anchor on.
	 */
	public String createtime = "";
	/**
	 * Set before the request and read in onSuccess to choose where the batch is placed.
	 */
	public boolean isPush=false;

	private PullToRefreshListView mPullRefreshListView;
	private WenMingChuangJianAdapter mAdapter;
	/**
	 * Caller-owned list behind mAdapter, changed in place by the callback.
	 */
	private List<Wenmingchuangjian> mListItems;
	private PullToRefreshBase.Mode mode;
	public LiteOrm liteOrm;
	public Context context;

	public V2WenMingChuangJianAsyncTask(Context context,PullToRefreshListView mPullRefreshListView,
			WenMingChuangJianAdapter mAdapter,
			List<Wenmingchuangjian> mListItems, PullToRefreshBase.Mode mode,
			LiteOrm liteOrm) {
		Log.d(TAG, "--------------->init AsyncTask");
		this.mPullRefreshListView = mPullRefreshListView;
		this.mAdapter = mAdapter;
		this.mListItems = mListItems;
		this.mode = mode;
		this.liteOrm = liteOrm;
		this.context=context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.d(TAG, "--------------->init AsyncTask doInBackground");
		// 根据刷新模式判断是下拉还是上拉
		HttpParams paramsMap = HttpKit.getParams(context);
		String url = "/v2/api/tenstar";
		// A pull from the start anchors on the item at index 1 and requests newer items; with
		// [A,B,C] that is B, and a list of fewer than two items sends an empty createtime.
		if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {// 下拉，获取最新
			isPush=true;
			paramsMap.put("action", "push");
			if (mListItems != null && mListItems.size() > 1) {
				Log.d(TAG,
						"---------------pushtime>)"
								+ mListItems.get(1).getCreatetime());// 开始更新时间
				createtime = mListItems.get(1).getCreatetime();
			}
		} else { // 上拉，获取更多的
			// A pull from the end anchors on the last item and requests older ones.
			if (mListItems != null && mListItems.size() > 0) {
				Log.d(TAG,"---------------pulltime>)"
								+ mListItems.get(mListItems.size() - 1).getCreatetime());// 开始更新时间
				createtime = mListItems.get(mListItems.size() - 1)
						.getCreatetime();
			}
			paramsMap.put("action", "pull");
		}
		paramsMap.put("createtime", createtime);
		Log.d(TAG, "--------------->begin http request....");
		try{
			// The zero cache time and removal of the cached entry for this URL stop a stored
			// response from being used.
			HttpConfig httpConfig = new HttpConfig();
			httpConfig.cacheTime = 0;
		KJHttp kjh = new KJHttp(httpConfig);
		kjh.removeCache("http://service.example" + url);
		// The GET runs on its own, after doInBackground has returned null.
		kjh.get("http://service.example" + url, paramsMap, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// 处理服务器返回的数据并更新UI
					JSONObject obj = JSON.parseObject(t);// 返回的JSON消息
					String event = (String) obj.get("event");// 服务器返回事件
					if (event != null) {
						// Only event "0" leads to parsing and merging.
						if ("0".equals(event)) { // 消息返回成功
							JSONArray array = obj.getJSONArray("objList");
							List<Wenmingchuangjian> itemList = new ArrayList<Wenmingchuangjian>();
							for (int i = 0; i < array.size(); i++) {
								JSONObject child = (JSONObject) array.get(i);
								Wenmingchuangjian wenmingchuangjian = new Wenmingchuangjian();
								wenmingchuangjian.setName((String) child.get("name"));
								// The Integer casts throw on other types; the catch then logs it
								// and skips the merge, while items saved before the failure stay
								// in LiteOrm.
								wenmingchuangjian.setId((Integer) child.get("id"));
								wenmingchuangjian.setIntroduce((String) child.get("introduce"));
								wenmingchuangjian.setImages((String) child.get("images"));
								wenmingchuangjian.setLike((Integer) child.get("like"));
								wenmingchuangjian.setCreatetime(child.getString("createtime"));
								wenmingchuangjian.setType_id(child.getInteger("typeId"));
								wenmingchuangjian.setStatus(child.getInteger("status"));
								wenmingchuangjian.setIsguangao(child.getInteger("isguangao"));
								wenmingchuangjian.setClickUrl(child.getString("clickUrl"));
								wenmingchuangjian.setChickImage(child.getString("clickImages"));
								itemList.add(wenmingchuangjian);
								// 更新本地数据库
								liteOrm.save(wenmingchuangjian);
							}
							// New items land after index 0: [A,B,C] plus [X] gives [A,X,B,C]; an
							// empty list takes them from index 0.
							if (isPush) {
								if(mListItems!=null && mListItems.size()>=1)
									mListItems.addAll(1,itemList);
								else
									mListItems.addAll(0,itemList);
							} else {
								// Older items are appended.
								mListItems.addAll(itemList);
							}
						}
					}
				} catch (Exception e) {
					// The error is logged and the list keeps its earlier contents.
					Log.e(TAG, "onSuccess", e);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs once the request ends, so the adapter redraw and onRefreshComplete happen
				// even when the batch was dropped.
				mAdapter.notifyDataSetChanged();
				// 通知PullToRefreshListView刷新已经完成，客户端仅需在每次刷新请求服务器完成后调用此方法
				mPullRefreshListView.onRefreshComplete();
			}

		});   
		}catch (Exception e1) {
			
		} catch (Throwable e) {
			
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

}
