/*
 * Loads one page of Model rows for a pull-to-refresh list filtered by type_id: newer rows from the
 * server when pulling from the start, otherwise older rows from the local LiteOrm database when it
 * has any and from the server when it has none. doInBackground reads the boundary createtime from
 * the first or last row of the shared list. It then either keeps the local rows in cached or
 * starts an HTTP GET with response caching turned off. The callback saves the reply's rows to the
 * database, adds them to the shared list, refreshes the adapter and ends the pull indicator; on
 * the cache path onPostExecute does the last three steps.
 */
package jsh.com.jshblog.adapter;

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

import jsh.com.jshblog.model.Model;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class JingChuKaiMoFaBuAsyncTask extends AsyncTask<Void, Void, Void> {
    private static String TAG = JingChuKaiMoFaBuAsyncTask.class
            .getSimpleName();
    private List<Model> mListItems;
    private PullToRefreshListView mPullRefreshListView;
    private JingChuKaiMoFaBuAdapter mAdapter;
    private PullToRefreshBase.Mode mode;
    public LiteOrm liteOrm;
    public String type_id;
    public String createtime = "";
    public boolean isPush = false;
    /**
     * Non-null only when the local lookup found older rows; onPostExecute treats that as the sign
     * that no request was made.
     */
    private List<Model> cached;

    public JingChuKaiMoFaBuAsyncTask(Context context, PullToRefreshListView pullRefreshListView, JingChuKaiMoFaBuAdapter adapter, List<Model> listItems,
                                     PullToRefreshBase.Mode mode, LiteOrm liteOrm, String type_id) {
        Log.d(TAG, "--------------->init AsyncTask");
        this.mPullRefreshListView = pullRefreshListView;
        this.mAdapter = adapter;
        this.mListItems = listItems;
        this.mode = mode;
        this.liteOrm = liteOrm;
        this.type_id = type_id;
        this.context = context;
    }

    Context context;

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "--------------->init AsyncTask doInBackground");
        HttpParams paramsMap = HttpKit.getParams(context);
        String url = "/api/model";
        // type_id is both a request parameter and the filter of the local query, so rows cached
        // under one type are not served for another.
        paramsMap.put("type_id", type_id);
        // Pulling from the start uses the first row's createtime, the newest since new rows are
        // prepended, and sets isPush so the callback prepends the reply; with an empty list
        // createtime keeps its initial value.
        if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
            isPush = true;
            paramsMap.put("action", "push");
            if (mListItems != null && mListItems.size() > 0) {
                Log.d(TAG, "---------------pushtime>)" + mListItems.get(0).getCreatetime());
                createtime = mListItems.get(0).getCreatetime();
            }

        } else {
            if (mListItems != null && mListItems.size() > 0) {
                Log.d(TAG, "---------------pulltime>)" + mListItems.get(mListItems.size() - 1).getCreatetime());
                // Example: with rows created at T1 > T2 > T3 this is T3, and the query returns
                // rows older than T3 ordered newest first, matching the list's order once
                // appended.
                createtime = mListItems.get(mListItems.size() - 1).getCreatetime();
                // older rows already cached locally are served without a request
                QueryBuilder<Model> qb = new QueryBuilder<Model>(Model.class).appendOrderDescBy("createtime").where("createtime" + "<" + "?", createtime).whereAnd(" type_id = ?", type_id);
                // The cached query is unbounded. Every older row for this type_id is appended (by
                // onPostExecute, on the main thread) and no request is made.
                List<Model> items = liteOrm.query(qb);
                if (items != null && items.size() > 0) {
                    cached = items;
                    // Returning here skips the HTTP request.
                    return null;
                }
            }
            paramsMap.put("action", "pull");
        }
        paramsMap.put("createtime", createtime);
        Log.d(TAG, "--------------->begin http request....");
        try {
            // A cache time of zero, together with dropping any stored entry for this URL before
            // the request, keeps an earlier stored reply for the same address from being reused.
            HttpConfig config = new HttpConfig();
            config.cacheTime = 0;
            KJHttp kjh = new KJHttp(config);
            kjh.removeCache("http://model.example" + url);
            // get only starts the request, so doInBackground returns before the reply arrives and
            // the list is filled later in these callbacks, not in onPostExecute.
            kjh.get("http://model.example" + url, paramsMap,
                    new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            try {
                                JSONObject obj = JSON.parseObject(t);
                                String event = (String) obj.get("event");
                                // Only a reply whose event field is the string "0" is used; any
                                // other reply, or an exception while parsing, leaves mListItems
                                // unchanged.
                                if (event != null && "0".equals(event)) {
                                    JSONArray array = obj.getJSONArray("objList");
                                    List<Model> itemList = new ArrayList<Model>();
                                    for (int i = 0; i < array.size(); i++) {
                                        JSONObject child = (JSONObject) array.get(i);
                                        Model model = new Model();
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
                                        itemList.add(model);
                                        // Storing each row is what lets a later pull towards older
                                        // rows find it locally instead of asking the server.
                                        liteOrm.save(model);
                                    }
                                    // A push puts newer rows above the current first row; a pull
                                    // appends older rows after the last one.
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
                            // On the network path the adapter refresh and the end of the pull
                            // indicator happen here, after the reply has been handled.
                            mAdapter.notifyDataSetChanged();
                            mPullRefreshListView.onRefreshComplete();

                        }
                    });
        } catch (Exception e) {
        } catch (Throwable t) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (cached != null) {
            mListItems.addAll(cached);
            mAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
        }
    }
}
