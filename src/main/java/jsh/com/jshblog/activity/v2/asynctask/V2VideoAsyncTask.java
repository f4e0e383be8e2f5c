/*
 * Requests a page of Video items from the /api/video endpoint and merges them into the list behind
 * a pull-to-refresh GridView. doInBackground chooses push or pull and an anchor createtime from
 * the current list, then queues a KJHttp GET. The onSuccess callback parses objList into Video
 * objects and adds them to the caller's list; unlike the sibling tasks it saves nothing with
 * LiteOrm. onFinish redraws the adapter and ends the refresh.
 */
package jsh.com.jshblog.activity.v2.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.litesuits.orm.LiteOrm;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.adapter.WenMingVideoChildAdapter;
import jsh.com.jshblog.model.Video;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class V2VideoAsyncTask extends AsyncTask<Void, Void, Void> {
	private static String TAG = "WenMingVideoChildAsyncTask";
	/**
	 * Anchor sent as createtime; empty when the list has no items.
	 */
	public String createtime = "";
	/**
	 * Set in doInBackground and checked in onSuccess to choose between prepending and appending.
	 */
	public boolean isPush=false;
	/**
	 * Holds a PullToRefreshGridView despite its name.
	 */
	private PullToRefreshGridView mPullRefreshListView;
	private WenMingVideoChildAdapter mAdapter;
	private List<Video> mListItems;
	private PullToRefreshBase.Mode mode;
	public LiteOrm liteOrm;
	Context context;
	public V2VideoAsyncTask(Context context,PullToRefreshGridView mPullRefreshListView, WenMingVideoChildAdapter mAdapter,
			List<Video> mListItems, PullToRefreshBase.Mode mode, LiteOrm liteOrm) {
		Log.d(TAG,"--------------->init AsyncTask");
		this.mPullRefreshListView = mPullRefreshListView;
		this.mAdapter = mAdapter;
		this.mListItems = mListItems;
		this.mode = mode;
		this.liteOrm = liteOrm;
		this.context=context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.d(TAG,"--------------->init AsyncTask doInBackground");
		// 根据刷新模式判断是下拉还是上拉
		HttpParams paramsMap=HttpKit.getParams(context);
		String url="/api/video";
		// Pulling from the start anchors on the first item, index 0, so for [A,B,C] the anchor is
		// A.
		if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {// 下拉，获取最新
			isPush=true;
			paramsMap.put("action", "push");
			if (mListItems != null && mListItems.size() > 0) {
				Log.d(TAG,"---------------pushtime>)"+ mListItems.get(0).getCreatetime());// 开始更新时间
				createtime=mListItems.get(0).getCreatetime();
			}
		} else { // 上拉，获取更多的
			// Pulling from the end anchors on the last item, C in [A,B,C], and asks for older
			// items.
			if (mListItems != null && mListItems.size() > 0) {
				Log.d(TAG,"---------------pulltime>)"+ mListItems.get(mListItems.size() - 1).getCreatetime());// 开始更新时间
				createtime=mListItems.get(mListItems.size() - 1).getCreatetime();
			}
			paramsMap.put("action", "pull");
		}
		paramsMap.put("createtime", createtime);
		Log.d(TAG,"--------------->begin http request....");
		try{
			// A cache time of 0 and removal of the cached entry for this URL keep the answer from
			// coming from the cache.
			HttpConfig httpConfig = new HttpConfig();
			httpConfig.cacheTime = 0;
		KJHttp kjh = new KJHttp(httpConfig);
		kjh.removeCache("http://service.example" + url);
		// Queued request; doInBackground returns null without waiting for it.
		kjh.get("http://service.example" + url, paramsMap,
				new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.d(TAG,"--------------->json:"+ t);
						try {
							// 处理服务器返回的数据并更新UI
							JSONObject obj = JSON.parseObject(t);// 返回的JSON消息
							String event = (String) obj.get("event");// 服务器返回事件
							if (event != null) {
								// Items are only added when event is the string "0".
								if ("0".equals(event)) { // 消息返回成功
									JSONArray array = obj.getJSONArray("objList");
									List<Video> itemList = new ArrayList<Video>();
									for (int i = 0; i < array.size(); i++) {
										JSONObject child = (JSONObject) array.get(i);
										Video video = new Video();
										// An id that is not an Integer throws, the catch below
										// swallows it and no items from this batch are added.
										video.setId((Integer) child.get("id"));
										video.setV_name(child.getString("vName"));
										video.setCreatetime(child.getString("createtime"));
										video.setType_id(child.getInteger("typeId"));
										video.setV_image(child.getString("vImage"));
										video.setV_url(child.getString("vUrl"));
										itemList.add(video);
									}
									// Newer items go to the very front, so [A,B] plus [X,Y]
									// becomes [X,Y,A,B].
									if (isPush) {
										mListItems.addAll(0, itemList);
									} else {
										// Older items go after the current last item.
										mListItems.addAll(itemList);
									}
								}
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after the response, so the grid is redrawn and the refresh stopped
						// whether or not items arrived.
						mAdapter.notifyDataSetChanged();
						// 通知PullToRefreshGridView刷新已经完成，客户端仅需在每次刷新请求服务器完成后调用此方法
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
