/*
 * Asks the year API for Years entries newer than the first one already listed, stores each one in
 * LiteOrm, and puts them at the top of the list behind a pull-to-refresh grid. doInBackground only
 * builds the request and queues a KJHttp GET. onSuccess parses and stores; onFinish notifies the
 * adapter and ends the grid's refresh. The list passed in is changed in place, so the adapter
 * showing it sees the new entries once it is notified.
 */
package jsh.com.jshblog.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.litesuits.orm.LiteOrm;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.model.Years;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class GanDongJingZhouAsyncTask extends AsyncTask<Void, Void, Void> {

    private static String TAG = "GanDongJingZhouAsyncTask";
    public String createtime ="";
    /**
     * Set to true at the start of every run; onSuccess reads it to pick where new items go.
     */
    public boolean isPush = false;
    private GanDongJingZhouAdapter mAdapter;
    private List<Years> mListItems;
    private PullToRefreshGridView mPullRefreshListView;
    public LiteOrm liteOrm;
    Context context;

    public GanDongJingZhouAsyncTask(Context context, PullToRefreshGridView pullRefreshListView,
                                   GanDongJingZhouAdapter adapter, List<Years> listItems, LiteOrm liteOrm) {
        Log.d(TAG, "--------------->init GanDongJingZhouAsyncTask");
        mPullRefreshListView = pullRefreshListView;
        mAdapter = adapter;
        mListItems = listItems;
        this.liteOrm = liteOrm;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "--------------->init AsyncTask doInBackground");
        HttpParams paramsMap = HttpKit.getParams(context);
        String urlPath = "/api/year";
        isPush = true;
        paramsMap.put("action", "push");
        // The first item counts as the newest because new items always go in at index 0. With a
        // null or empty list, createtime keeps its initial value and is still sent as the
        // createtime parameter.
        if (mListItems != null && mListItems.size() > 0) {
            Log.d(TAG, "---------------pushtime>)" + mListItems.get(0).getCreatetime());
            createtime = mListItems.get(0).getCreatetime();
        }
        paramsMap.put("createtime", createtime);

        Log.d(TAG, "--------------->begin http request....createtime:" + createtime);
        try {
            HttpConfig config = new HttpConfig();//创建
            config.cacheTime = 0; // 缓存时间
            KJHttp kjh = new KJHttp();
            String url = "http://model.example" + urlPath;
            Log.d(TAG, "--------------->url:." + url);
            kjh.get(url, paramsMap, new HttpCallBack() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    Log.d(TAG, "onSuccess:" + s);
                    // A null or malformed body, or a success without the item list, is caught
                    // here; onFinish still ends the refresh.
                    try {
                        JSONObject jsonObject = JSON.parseObject(s);
                        String event = (String) jsonObject.get("event");
                        // Only event "0" adds items; any other event leaves the list as it was.
                        if (event != null && "0".equals(event)) {
                            JSONArray jsonArray = jsonObject.getJSONArray("objList");
                            List<Years> itemList = new ArrayList<Years>();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject item = (JSONObject) jsonArray.get(i);
                                Years model = new Years();
                                model.setId((Integer) item.get("id"));
                                model.setCreatetime(item.getString("createtime"));
                                model.setT_name(item.getString("yName"));
                                itemList.add(model);
                                // Each entry is saved as soon as it is parsed. If a later entry
                                // fails, the earlier ones are already stored, but none from this
                                // reply reach the list, because addAll runs after the loop.
                                liteOrm.save(model);
                            }

                            // The task always asks for newer items (isPush), so they go in at the top
                            // and newer items stay first.
                            if (isPush) {
                                mListItems.addAll(0, itemList);
                            } else {
                                mListItems.addAll(itemList);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onSuccess", e);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // 加载已经结束
                    mAdapter.notifyDataSetChanged();
                    // The refresh is ended here rather than in onPostExecute, which ties it to the
                    // HTTP reply instead of to the background method that only queues the request.
                    mPullRefreshListView.onRefreshComplete();
                }
            });
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

}
