/*
 * Loads Jingdiansongdu rows from the server into a pull-to-refresh list. A pull from the start
 * asks for rows newer than the row at index 1, and a pull from the end asks for rows older than
 * the last row. The HTTP callback maps each JSON object to a Jingdiansongdu and saves it with
 * LiteOrm. It then inserts the batch after entry 0 or at the end of the shared list, and onFinish
 * redraws the adapter and stops the refresh.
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

import jsh.com.jshblog.adapter.JingDianSongDuAdapter;
import jsh.com.jshblog.model.Jingdiansongdu;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class V2JingDianSongDuAsyncTask extends AsyncTask<Void, Void, Void> {
	private static String TAG = "V2JingDianSongDuAsyncTask";

	private PullToRefreshListView mPullRefreshListView;

	private JingDianSongDuAdapter mAdapter;

	private List<Jingdiansongdu> mListItems;
	private PullToRefreshBase.Mode mode;

	public LiteOrm liteOrm;
	Context context;
	public String createtime = "";

	/**
	 * Set in doInBackground and read later in onSuccess to choose the insertion point.
	 */
	public boolean isPush = false;

	/**
	 * Keeps the caller's list by reference, so the adapter sees the rows the callback adds.
	 */
	public V2JingDianSongDuAsyncTask(Context context, PullToRefreshListView mPullRefreshListView, JingDianSongDuAdapter mAdapter, List<Jingdiansongdu> mListItems, PullToRefreshBase.Mode mode, LiteOrm liteOrm) {
		Log.d(TAG, "--------------->init AsyncTask");
		this.mPullRefreshListView = mPullRefreshListView;
		this.mAdapter = mAdapter;
		this.mListItems = mListItems;
		this.mode = mode;
		this.liteOrm = liteOrm;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.d(TAG, "--------------->init AsyncTask doInBackground");
		HttpParams paramsMap = HttpKit.getParams(context);

		String url = "/v2/api/jdsd";
		// With fewer than two entries the check below fails and createtime stays empty.
		if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
			isPush = true;
			paramsMap.put("action", "push");
			// The first entry is skipped; the newest real item sits at index 1.
			if (mListItems != null && mListItems.size() > 1) {
				Log.d(TAG, "---------------pushtime>)" + mListItems.get(1).getCreatetime());
				createtime = mListItems.get(1).getCreatetime();
			}
		} else {
			// The cursor for older rows is the last createtime, e.g. [first, t9, t4] gives t4; no
			// local rows are read first.
			if (mListItems != null && mListItems.size() > 0) {

				Log.d(TAG, "---------------pulltime>)" + mListItems.get(mListItems.size() - 1).getCreatetime());
				createtime = mListItems.get(mListItems.size() - 1).getCreatetime();
			}

			paramsMap.put("action", "pull");
		}
		paramsMap.put("createtime", createtime);
		Log.d(TAG, "--------------->begin http request....");
		try {
			HttpConfig httpConfig = new HttpConfig();
			// Zero cache time plus the removed cache entry mean each refresh fetches a fresh
			// reply.
			httpConfig.cacheTime = 0;
			KJHttp kjh = new KJHttp(httpConfig);
			kjh.removeCache("http://api.example" + url);
			kjh.get("http://api.example" + url, paramsMap, new HttpCallBack() {
				@Override
				public void onSuccess(String json) {
					super.onSuccess(json);

					Log.d(TAG, "---------------onSuccess>" + json);
					try {
						JSONObject obj = JSON.parseObject(json);

						String event = (String) obj.get("event");
						// Only the string "0" in event counts as success.
						if (event != null && "0".equals(event)) {
							JSONArray array = obj.getJSONArray("objList");
							List<Jingdiansongdu> itemList = new ArrayList<Jingdiansongdu>();
							for (int i = 0; i < array.size(); i++) {
								JSONObject child = (JSONObject) array.get(i);
								Jingdiansongdu jingdiansongdu = new Jingdiansongdu();
								// name, id, introduce, images and like are read with direct casts,
								// so a value of another JSON type throws, and the catch below then
								// drops the whole batch.
								jingdiansongdu.setName((String) child.get("name"));
								jingdiansongdu.setId((Integer) child.get("id"));
								jingdiansongdu.setIntroduce((String) child.get("introduce"));
								jingdiansongdu.setImages((String) child.get("images"));
								jingdiansongdu.setLike((Integer) child.get("like"));
								jingdiansongdu.setCreatetime(child.getString("createtime"));
								jingdiansongdu.setType_id(child.getInteger("typeId"));
								jingdiansongdu.setMp3_url(child.getString("mp3Url"));
								jingdiansongdu.setIsguangao(child.getInteger("isguangao"));
								jingdiansongdu.setClickUrl(child.getString("clickUrl"));
								jingdiansongdu.setChickImage(child.getString("clickImages"));

								itemList.add(jingdiansongdu);
								// Each row is saved as it is built; rows saved before a failure
								// stay in the database.
								liteOrm.save(jingdiansongdu);
							}
							if (isPush) {
								// Inserting at 1 keeps entry 0 first, e.g. [first, t9] plus [t12]
								// gives [first, t12, t9]. An empty list receives the rows at 0.
								if (mListItems != null && mListItems.size() >= 1) {
									mListItems.addAll(1, itemList);
								} else {
									mListItems.addAll(0, itemList);
								}

							} else {
								mListItems.addAll(itemList);
							}

						}
					} catch (Exception e) {

					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					mAdapter.notifyDataSetChanged();
					// Call onRefreshComplete when the list has been refreshed.
					mPullRefreshListView.onRefreshComplete();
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
