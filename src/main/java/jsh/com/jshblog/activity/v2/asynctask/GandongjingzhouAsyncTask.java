/*
 * Loads ModelJijing rows into a pull-to-refresh list, using the createtime of the first or last
 * row as the cursor. A pull from the start asks the server for newer rows. A pull from the end
 * first reads older jijing_id 5 rows from the LiteOrm database, and if there are any,
 * onPostExecute shows them without a network call. Otherwise a GET is sent, and its callback
 * parses the reply, saves each row and inserts the rows into the shared list before onFinish
 * redraws the list.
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
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.activity.v2.adapter.GandongjingzhouAdapter;
import jsh.com.jshblog.model.ModelJijing;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class GandongjingzhouAsyncTask extends AsyncTask<Void, Void, Void> {
	private static String TAG = "JingChuKaiMoAsyncTask";

	private PullToRefreshListView mPullRefreshListView;

	private GandongjingzhouAdapter mAdapter;

	private List<ModelJijing> mListItems;
	private PullToRefreshBase.Mode mode;

	public LiteOrm liteOrm;
	Context context;
	/**
	 * This is the cursor sent to the server. It stays empty when the list has no rows, so the
	 * request then carries an empty createtime.
	 */
	public String createtime = "";

	/**
	 * Set in doInBackground and read later in onSuccess to choose between putting the fetched rows
	 * first or last.
	 */
	public boolean isPush = false;
	/**
	 * Only set when the database already held older rows; onPostExecute uses it to tell that no
	 * request was made.
	 */
	private List<ModelJijing> cached;

	/**
	 * The list is kept by reference and shared with the adapter, so every insertion below changes
	 * what the adapter shows.
	 */
	public GandongjingzhouAsyncTask(Context context, PullToRefreshListView mPullRefreshListView, GandongjingzhouAdapter mAdapter, List<ModelJijing> mListItems, PullToRefreshBase.Mode mode, LiteOrm liteOrm) {
		this.mPullRefreshListView = mPullRefreshListView;
		this.mAdapter = mAdapter;
		this.mListItems = mListItems;
		this.mode = mode;
		this.liteOrm = liteOrm;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {

		HttpParams paramsMap = HttpKit.getParams(context);

		String url = "/v2/api/jijin/gandong";
		if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
			isPush = true;
			paramsMap.put("action", "push");
			if (mListItems != null && mListItems.size() > 0) {
				Log.d(TAG, "---------------pushtime>)" + mListItems.get(0).getCreatetime());
				createtime = mListItems.get(0).getCreatetime();
			}
		} else {
			// For older rows the cursor is the last row's createtime, e.g. [t9, t7, t4] gives t4.
			if (mListItems != null && mListItems.size() > 0) {
				Log.d(TAG, "---------------pulltime>)" + mListItems.get(mListItems.size() - 1).getCreatetime());
				createtime = mListItems.get(mListItems.size() - 1).getCreatetime();

				// Selects every stored jijing_id 5 row older than the cursor, newest first, so
				// appending keeps the list in descending order; the whole remainder is returned,
				// not one page.
				QueryBuilder<ModelJijing> qb = new QueryBuilder<ModelJijing>(ModelJijing.class).appendOrderDescBy("createtime").whereAnd(" jijing_id = 5").whereAnd(" createtime < ? ", createtime);

				List<ModelJijing> items = liteOrm.query(qb);
				// A database hit ends the task with no request. No hit, or an empty list, falls
				// through to a network pull.
				if (items != null && items.size() > 0) {
					cached = items;
					return null;
				}
			}

			paramsMap.put("action", "pull");
		}
		paramsMap.put("createtime", createtime);
		Log.d(TAG, "--------------->begin http request:." + paramsMap.toString());
		try {
			HttpConfig httpConfig = new HttpConfig();
			// A zero cache time and removing the cached entry for this URL make each refresh reach
			// the server.
			httpConfig.cacheTime = 0;
			KJHttp kjh = new KJHttp(httpConfig);
			kjh.removeCache("http://api.example" + url);
			// The GET only starts here; the rows reach mListItems later through the callback.
			kjh.get("http://api.example" + url, paramsMap, new HttpCallBack() {
				@Override
				public void onSuccess(String json) {
					super.onSuccess(json);

					Log.d(TAG, "--------------->json:" + json);
					try {
						JSONObject obj = JSON.parseObject(json);

						String event = (String) obj.get("event");
						// Only the string "0" in event counts as success; any other reply leaves
						// the list unchanged.
						if (event != null && "0".equals(event)) {
							JSONArray array = obj.getJSONArray("objList");
							List<ModelJijing> itemList = new ArrayList<ModelJijing>();
							for (int i = 0; i < array.size(); i++) {

								JSONObject child = (JSONObject) array.get(i);

								ModelJijing model = new ModelJijing();
								model.setId(child.getInteger("id"));
								model.setCreatetime(child.getString("createtime"));
								model.setM_age(child.getString("mAge"));
								model.setM_image(child.getString("mImage"));
								model.setM_area(child.getString("mArea"));
								model.setM_job(child.getString("mJob"));
								model.setM_name(child.getString("mName"));
								model.setM_time(child.getString("mTime"));
								model.setM_reason(child.getString("mReason"));
								model.setM_toupiao(child.getInteger("mToupiao"));
								model.setM_town(child.getString("mTown"));
								model.setM_village(child.getString("mVillage"));
								model.setType_id(child.getInteger("typeId"));
								model.setJijing_id(child.getInteger("jijingId"));
								model.setM_sbtime(child.getString("mSbtime"));
								model.setIsguangao(child.getInteger("isguangao"));
								model.setClickUrl(child.getString("clickUrl"));
								model.setChickImage(child.getString("clickImages"));
								itemList.add(model);

								// Each row is saved as it is built, which is what the older-rows
								// query above reads back on later pulls.
								liteOrm.save(model);
							}
							// New rows go ahead of the current first row or after the last, e.g.
							// [t9, t7] plus [t12, t10] from the start gives [t12, t10, t9, t7].
							if (isPush) {
								mListItems.addAll(0, itemList);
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
		// cached rows are added on the main thread, which also ends the refresh
		if (cached != null) {
			mListItems.addAll(cached);
			mAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
		}
	}
}
