/*
 * Fetches banner entries for one pid and level from the guanggao API, syncs them into the local
 * LiteOrm store and hands them to a BannerAdapter. doInBackground builds the query and queues a
 * KJHttp GET, and the task's own result is always null. The success callback acts only when event
 * is "0". It turns each objList entry into a Banner, saves new ones, updates stored ones whose
 * image changed, and then gives the adapter this task's list. A failure in parsing or storing is
 * logged, and the adapter is left as it was.
 */
package jsh.com.jshblog.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.litesuits.orm.LiteOrm;

import java.util.ArrayList;
import java.util.List;

import jsh.com.jshblog.model.Banner;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class BannerAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "BannerAsyncTask";
    BannerAdapter mAdapter;
    /**
     * This list starts empty for each task, so after a success the adapter holds exactly this
     * reply's banners. BannerAdapter.setItems empties the list it held before and switches to this
     * one.
     */
    List<Banner> mListItems = new ArrayList<Banner>();
    LiteOrm liteOrm;
    String pid;
    String level;
    Context context;

    public BannerAsyncTask(Context context, BannerAdapter adapter, LiteOrm liteOrm, String pid, String level) {
        mAdapter = adapter;
        this.liteOrm = liteOrm;
        this.pid = pid;
        this.level = level;
        this.context = context;
    }

    /**
     * Same as the other constructor, except that context is not set.
     */
    public BannerAsyncTask(BannerAdapter adapter, LiteOrm liteOrm, String pid, String level) {
        mAdapter = adapter;
        this.liteOrm = liteOrm;
        this.pid = pid;
        this.level = level;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "--------------->init AsyncTask doInBackground" + "pid" + pid + "--lever:" + level);
        // Base parameters come from HttpKit; pid and level are added to narrow the query.
        HttpParams paramsMap = HttpKit.getParams(context);
        String urlPath = "/api/guanggao";
        paramsMap.put("pid", pid);
        paramsMap.put("level", level);

        Log.d(TAG, "--------------->parmas:" + paramsMap.toString());
        try {
            HttpConfig config = new HttpConfig();//创建
            // A zero cache time, together with removing any cached copy of the URL before the
            // request, makes each run ask the server for a fresh reply.
            config.cacheTime = 0; // 缓存时间
            KJHttp kjh = new KJHttp(config);
            String url = "http://model.example" + urlPath;
            kjh.removeCache(url); // 请求之前先删除缓存
            kjh.get(url, paramsMap, new HttpCallBack() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    Log.i(TAG, "onSuccess:" + s);
                    try {

                        JSONObject jsonObject = JSON.parseObject(s);
                        if (jsonObject != null) {
                            String event = (String) jsonObject.get("event");
                            // Only event "0" counts as success; any other or missing value drops
                            // the reply without touching the store or the adapter.
                            if (event != null && "0".equals(event)) {
                                JSONArray jsonArray = jsonObject.getJSONArray("objList");

                                List<Banner> itemList = new ArrayList<Banner>();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject item = (JSONObject) jsonArray.get(i);
                                    Banner model = new Banner();
                                    // id must arrive as a JSON integer. Any other type makes the
                                    // cast throw into the catch below, and because parsing
                                    // finishes before any storing, no banner from that reply is
                                    // stored or shown.
                                    model.setId((Integer) item.get("id"));
                                    model.setCreatetime(item.getString("createtime"));
                                    model.setLever(item.getInteger("level"));
                                    model.setPid(item.getInteger("pid"));
                                    model.setImage(item.getString("imageUrl"));
                                    model.setUrl(item.getString("clickUrl"));
                                    itemList.add(model);
                                }

                                // Sync by id. A stored banner with a non-null image is updated,
                                // image and url together, only when its image differs; a change to
                                // the url alone is not written. A banner not yet stored, or stored
                                // with no image, is saved. Example: if id 7 is stored with a.jpg
                                // and the reply has b.jpg, it is updated to b.jpg with the reply's
                                // url.
                                for (Banner item : itemList) {
                                    Banner b = liteOrm.queryById(item.getId(), Banner.class);
                                    if (b != null && b.getImage() != null) {
                                        if (!b.getImage().equals(item.getImage())) {
                                            b.setImage(item.getImage());
                                            b.setUrl(item.getUrl());
                                            liteOrm.update(b);
                                            Log.d(TAG, "--------------update>" + JSON.toJSONString(b));
                                        } else {
                                            Log.d(TAG, "--------------nothing>" + JSON.toJSONString(b));
                                        }

                                    } else {
                                        liteOrm.save(item);
                                        Log.d(TAG, "--------------save>" + JSON.toJSONString(item));
                                    }
                                }

                                // The adapter gets the banners as parsed from the reply, not the
                                // rows read back from the store.
                                mListItems.addAll(itemList);
                                mAdapter.setItems(mListItems);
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
