/*
 * Loads a page of Zhiyuanfuwu records from the server for a pull-to-refresh list, saves each one
 * through LiteOrm and merges it into the list the adapter shows. The caller passes in the shared
 * list, the adapter, the view and the current pull mode. doInBackground picks a push or pull
 * request from that mode, takes a createtime from the list as the cursor, and queues a KJHttp GET.
 * The response is handled later in the callback, which parses the JSON, inserts the new items and
 * refreshes the adapter, while onFinish also ends the refresh animation.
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

import jsh.com.jshblog.adapter.ZhiYuanFuWuAdapter;
import jsh.com.jshblog.model.Zhiyuanfuwu;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class V2ZhiYuanFuWuAsyncTask extends AsyncTask<Void, Void, Void> {
    private static String TAG = "V2ZhiYuanFuWuAsyncTask";
    public LiteOrm liteOrm;
    private PullToRefreshListView mPullRefreshListView;
    private ZhiYuanFuWuAdapter mAdapter;
    private List<Zhiyuanfuwu> mListItems;
    /**
     * Pull mode captured when the refresh started; PULL_FROM_START selects a push request, any
     * other mode a pull request.
     */
    private PullToRefreshBase.Mode mode;
    /**
     * Cursor sent as the createtime parameter; it stays empty when the list is too short, e.g. a
     * push with one item or a pull with none.
     */
    public String createtime = "";
    /**
     * Set in doInBackground and read later by the response callback to decide where new items are
     * inserted.
     */
    public boolean isPush = false;
    Context context = null;

    public V2ZhiYuanFuWuAsyncTask(Context context, PullToRefreshListView mPullRefreshListView,
                                ZhiYuanFuWuAdapter mAdapter, List<Zhiyuanfuwu> mListItems, PullToRefreshBase.Mode mode, LiteOrm liteOrm) {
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
        HttpParams paramsMap = HttpKit.getParams(this.context);
        String url = "/v2/api/zyfw";
        // Push uses the item at index 1 as the cursor, not index 0: with [A, B, C] the request
        // carries B's createtime, and the results later go between A and B.
        if (this.mode == PullToRefreshBase.Mode.PULL_FROM_START) {
            this.isPush = true;
            paramsMap.put("action", "push");
            if (this.mListItems != null && this.mListItems.size() > 1) {
                Log.d(TAG, "---------------pushtime>)" + this.mListItems.get(1).getCreatetime());
                this.createtime = this.mListItems.get(1).getCreatetime();
            }
        } else {
            // Pull uses the last item's createtime as the cursor, and the results are appended at
            // the end.
            if (this.mListItems != null && this.mListItems.size() > 0) {
                Log.d(TAG, "---------------pulltime>)" + this.mListItems.get(this.mListItems.size() - 1).getCreatetime());
                this.createtime = this.mListItems.get(this.mListItems.size() - 1).getCreatetime();
            }
            paramsMap.put("action", "pull");
        }
        paramsMap.put("createtime", this.createtime);
        Log.d(TAG, "--------------->begin http request....:" + "http://model.example" + url);
        try {
            HttpConfig httpConfig = new HttpConfig();
            // A cache time of 0, plus removing any cached entry for this URL, makes each refresh
            // go to the network instead of replaying an earlier response.
            httpConfig.cacheTime = 0;
            KJHttp kjh = new KJHttp(httpConfig);
            kjh.removeCache("http://model.example" + url);
            // get only queues the request, so doInBackground returns right after this call and the
            // list is changed later in these callbacks.
            kjh.get("http://model.example" + url, paramsMap, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Log.d(TAG, "---------------onSuccess>" + t);
                    try {
                        JSONObject obj = JSON.parseObject(t);
                        String event = (String) obj.get("event");
                        // Only an event of "0" leads to parsing; any other value or a missing
                        // event leaves the list unchanged, and onFinish still ends the refresh.
                        if (event != null && "0".equals(event)) {
                            JSONArray array = obj.getJSONArray("objList");
                            List<Zhiyuanfuwu> itemList = new ArrayList<Zhiyuanfuwu>();
                            // Each item is saved to LiteOrm as soon as it is parsed. If one item
                            // throws, the items before it stay saved, but none of the batch
                            // reaches the list, because the exception jumps past the merge to the
                            // catch below.
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject child = (JSONObject) array.get(i);
                                Zhiyuanfuwu zhiyuanfuwu = new Zhiyuanfuwu();
                                zhiyuanfuwu.setName((String) child.get("name"));
                                zhiyuanfuwu.setId((Integer) child.get("id"));
                                zhiyuanfuwu.setIntroduce((String) child.get("introduce"));
                                zhiyuanfuwu.setImages((String) child.get("images"));
                                zhiyuanfuwu.setLike((Integer) child.get("like"));
                                zhiyuanfuwu.setCreatetime(child.getString("createtime"));
                                zhiyuanfuwu.setType_id(child.getInteger("typeId"));
                                zhiyuanfuwu.setMp3_url(child.getString("mp3Url"));
                                zhiyuanfuwu.setMp4_url(child.getString("mp4Url"));
                                zhiyuanfuwu.setIsguangao(child.getInteger("isguangao"));
                                zhiyuanfuwu.setClickUrl(child.getString("clickUrl"));
                                zhiyuanfuwu.setChickImage(child.getString("clickImages"));
                                itemList.add(zhiyuanfuwu);
                                liteOrm.save(zhiyuanfuwu);
                            }
                            // Push inserts at index 1 when the list has an item, so the first row
                            // stays in place: with [A, B] and new [X, Y] the result is [A, X, Y,
                            // B]. With an empty list the new items go at the front.
                            if (isPush) {
                                if (mListItems != null && mListItems.size() >= 1) {
                                    mListItems.addAll(1, itemList);
                                } else {
                                    mListItems.addAll(0, itemList);
                                }
                            } else {
                                mListItems.addAll(itemList);
                            }
                            mAdapter.notifyDataSetChanged();
                            mPullRefreshListView.onRefreshComplete();
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "onSuccess", ex);
                    }
                }

                @Override
                public void onFinish() {

                    super.onFinish();
                    // Runs after both success and failure, so the adapter is refreshed and the
                    // pull indicator released even when parsing threw or the event was not "0".
                    mAdapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                }
            });

        } catch (Exception e) {
        } catch (Throwable e) {
        }
        // Returns at once; results are delivered through the HTTP callbacks, not through
        // onPostExecute.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}
