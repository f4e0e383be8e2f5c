/*
 * Fetches one page of Mingpian items of a given type_id from the /v2/api/mingpian endpoint and
 * merges them into the list a pull-to-refresh view shows. doInBackground reads the refresh mode
 * and the current list to choose a direction and a createtime anchor, then starts a KJHttp GET.
 * The caller's list changes only later, in the onSuccess callback, which also saves each parsed
 * item with LiteOrm. onFinish then redraws the adapter and stops the refresh animation, so the
 * list, adapter and view passed in are shared with the callback.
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

import jsh.com.jshblog.adapter.MingpianAdapter;
import jsh.com.jshblog.model.Mingpian;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class V2MingpianAsyncTask extends AsyncTask<Void, Void, Void> {
	private static String TAG = "V2MingpianAsyncTask";
	/**
	 * Anchor timestamp sent as the createtime parameter; it stays empty when the list has no item
	 * to anchor on, such as a push on a list with only one item.
	 */
	public String createtime = "";
	/**
	 * Set in doInBackground and read later in onSuccess, which uses it to choose between inserting
	 * near the top and appending.
	 */
	public boolean isPush=false;
	private PullToRefreshListView mPullRefreshListView;
	private MingpianAdapter mAdapter;
	/**
	 * List owned by the caller and backing mAdapter; this task changes it in place instead of
	 * returning results.
	 */
	private List<Mingpian> mListItems;
	private PullToRefreshBase.Mode mode;
	public LiteOrm liteOrm;
	String type_id;
	Context context;
	public V2MingpianAsyncTask(Context context,PullToRefreshListView mPullRefreshListView, MingpianAdapter mAdapter,
			List<Mingpian> mListItems, PullToRefreshBase.Mode mode, LiteOrm liteOrm,String type_id) {
		Log.d(TAG,"--------------->init AsyncTask");
		this.mPullRefreshListView = mPullRefreshListView;
		this.mAdapter = mAdapter;
		this.mListItems = mListItems;
		this.mode = mode;
		this.liteOrm = liteOrm;
		this.context=context;
		this.type_id=type_id;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.d(TAG,"--------------->init AsyncTask doInBackground");
		// 根据刷新模式判断是下拉还是上拉
		HttpParams paramsMap=HttpKit.getParams(context);
		String url="/v2/api/mingpian";
		paramsMap.put("type_id", type_id);
		// Pulling from the start asks for newer items (action=push) anchored on the item at index
		// 1, so index 0 plays no part; for [A,B,C] the anchor is B's createtime.
		if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {// 下拉，获取最新
			isPush=true;
			paramsMap.put("action", "push");
			if (mListItems != null && mListItems.size() > 1) {
				Log.d(TAG,"---------------pushtime>)"+ mListItems.get(1).getCreatetime());// 开始更新时间
				createtime=mListItems.get(1).getCreatetime();
			}
		} else { // 上拉，获取更多的
			// Pulling from the end asks for older items (action=pull) anchored on the last item, C
			// in [A,B,C].
			if (mListItems != null && mListItems.size() > 0) {
				Log.d(TAG,"---------------pulltime>)"+ mListItems.get(mListItems.size() - 1).getCreatetime());// 开始更新时间
				createtime=mListItems.get(mListItems.size() - 1).getCreatetime();
			}
			paramsMap.put("action", "pull");
		}
		paramsMap.put("createtime", createtime);
		Log.d(TAG,"--------------->begin http request....");
		try{
			// A cache time of 0 and removing the cached entry for this URL keep a stored response
			// from being returned for this request.
			HttpConfig httpConfig = new HttpConfig();
			httpConfig.cacheTime = 0;
		KJHttp kjh = new KJHttp(httpConfig);
		kjh.removeCache("http://service.example" + url);
		// The GET is queued and doInBackground returns null right away; parsing and list changes
		// happen in the callbacks below.
		kjh.get("http://service.example" + url, paramsMap,
				new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.d(TAG,"onSuccess:"+ t);
						try {
							// 处理服务器返回的数据并更新UI
							JSONObject obj = JSON.parseObject(t);// 返回的JSON消息
							String event = (String) obj.get("event");// 服务器返回事件
							if (event != null) {
								// Only event "0" counts as success; any other value or a missing
								// key leaves the list as it was, though onFinish still runs.
								if ("0".equals(event)) { // 消息返回成功
									JSONArray array = obj.getJSONArray("objList");
									List<Mingpian> itemList = new ArrayList<Mingpian>();
									for (int i = 0; i < array.size(); i++) {
										JSONObject child = (JSONObject) array.get(i);
										Mingpian mingpian= new Mingpian();
										mingpian.setName((String) child.get("name"));
										// The casts expect Integer values; a mismatch throws, is
										// caught below and keeps the whole batch out of the list,
										// while items saved earlier in this loop stay in the
										// database.
										mingpian.setId((Integer) child.get("id"));
										mingpian.setIntroduce((String) child.get("introduce"));
										mingpian.setImages((String) child.get("images"));
										mingpian.setLike((Integer) child.get("like"));
										mingpian.setCreatetime(child.getString("createtime"));
										mingpian.setType_id(child.getInteger("typeId"));
										mingpian.setMp3_url(child.getString("mp3Url"));
										mingpian.setMp4_url(child.getString("mp4Url"));
										mingpian.setStatus(child.getInteger("status"));
										mingpian.setClickUrl(child.getString("clickUrl"));
										// The click image is read from the key clickImage here.
										mingpian.setChickImage(child.getString("clickImage"));
										mingpian.setIsguangao(child.getInteger("isguangao"));
										itemList.add(mingpian);
										//更新本地数据库
										liteOrm.save(mingpian);
									}
									// Newer items go in after index 0, so [A,B,C] plus [X,Y]
									// becomes [A,X,Y,B,C]; an empty list receives them from index
									// 0.
									if (isPush) {//插入到最前面
										if(mListItems==null||mListItems.size()<1)
											mListItems.addAll(0, itemList);
										else
											mListItems.addAll(1, itemList);
									} else {
										// Older items are added after the current last one.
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
						// onFinish follows the request whether or not items were added, so the
						// adapter redraw and onRefreshComplete happen on every response.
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
