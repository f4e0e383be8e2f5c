/*
 * Loads one batch of Mingpian entries for a type_id into a pull-to-refresh list, reading saved
 * rows from LiteOrm when they cover an older-entry pull and otherwise calling /api/mingpian.
 * doInBackground picks the cursor from the first item when fetching newer entries and from the
 * last item when fetching older ones. A local hit goes into cached and is appended in
 * onPostExecute. A network result is parsed in the KJHttp callback, where each row is saved and
 * added to the shared list, and onFinish refreshes the adapter.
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

import jsh.com.jshblog.model.Mingpian;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Mingpian取数据
 *
 */
public class MingpianAsyncTask extends AsyncTask<Void, Void, Void> {
    private static String TAG = "MingpianAsyncTask";
    private PullToRefreshListView mPullRefreshListView;
    private MingpianAdapter mAdapter;
    private List<Mingpian> mListItems;
    private PullToRefreshBase.Mode mode;
    public LiteOrm liteOrm;
    /**
     * Stays the empty string when the list is empty, so that value is sent as the cursor for the
     * first load.
     */
    public String createtime="";
    public String type_id;
    /**
     * Carries the chosen direction from doInBackground to the HTTP callback: true prepends the
     * fetched rows, false appends them.
     */
    public boolean isPush=false;
    /**
     * Set only by a successful local lookup; onPostExecute acts only when it is non-null.
     */
    private List<Mingpian> cached;

    Context context;
    public MingpianAsyncTask(Context context,PullToRefreshListView pullToRefreshListView, MingpianAdapter mingpianAdapter, List<Mingpian> list, PullToRefreshBase.Mode mode, LiteOrm liteOrm,String type_id) {
        Log.d(TAG, "--------------->init AsyncTask");
        mPullRefreshListView = pullToRefreshListView;
        mAdapter = mingpianAdapter;
        mListItems = list;
        this.mode = mode;
        this.liteOrm=liteOrm;
        this.type_id=type_id;
        this.context=context;

    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG,"--------------->init AsyncTask doInBackground");
        HttpParams paramsMap= HttpKit.getParams(context);
        String url="/api/mingpian";
        paramsMap.put("type_id",type_id);
        // PULL_FROM_START asks for newer entries; every other mode, including null, asks for older
        // ones.
        if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
            isPush=true;
            paramsMap.put("action", "push");
            if (mListItems!=null&&mListItems.size()>0){
                Log.d(TAG,"---------------pushtime>)"+mListItems.get(0).getCreatetime());
                // For createtimes t3, t2, t1 the cursor is t3, taken from index 0 as the newest
                // entry.
                createtime=mListItems.get(0).getCreatetime();
            }
        }
        else{
            if (mListItems!=null&&mListItems.size()>0){
                Log.d(TAG,"---------------pulltime>)"+mListItems.get(mListItems.size()-1).getCreatetime());
                // For t3, t2, t1 the cursor is t1, taken from the last item as the oldest entry.
                createtime=mListItems.get(mListItems.size()-1).getCreatetime();
                // Selects saved rows of the same type_id older than the cursor, newest first, so
                // appending keeps the list's order.
                QueryBuilder<Mingpian> qb = new QueryBuilder(Mingpian.class).appendOrderDescBy("createtime")
                        .where("createtime<?", createtime).whereAnd(" type_id = ?", type_id);
                List<Mingpian> itemList=liteOrm.query(qb);
                // A non-empty result returns at once, skipping the server, and includes every
                // matching row since no limit is set.
                if (itemList!=null&&itemList.size()>0){
                    cached = itemList;
                    return null;
                }

            }
            paramsMap.put("action", "pull");
        }
        paramsMap.put("createtime",createtime);
        Log.d(TAG,"--------------->begin http request....");
        try{

            HttpConfig httpConfig=new HttpConfig();
            // A zero cache time together with removing this URL's cached entry make each call
            // fetch from the server instead of KJHttp's cache.
            httpConfig.cacheTime=0;
            KJHttp kjh=new KJHttp(httpConfig);
            kjh.removeCache("http://api.example"+url);
            kjh.get("http://api.example"+url, paramsMap, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Log.d(TAG, "onSuccess:" + t);
                    try {
                        JSONObject obj = JSON.parseObject(t);
                        String event = (String) obj.get("event");
                        // Only the string "0" in event marks success; anything else leaves the
                        // list as it was.
                        if (event != null && "0".equals(event)) {
                            JSONArray objList = obj.getJSONArray("objList");
                            List<Mingpian> itemList = new ArrayList<Mingpian>();
                            for (int i=0; i < objList.size(); i++){
                                JSONObject jb=(JSONObject)objList.get(i);
                                Mingpian mingpian=new Mingpian();
                                mingpian.setName((String) jb.get("name"));
                                // id and like are cast directly to Integer and the text fields to
                                // String, so a value of a different JSON type throws and is caught
                                // below with no rows added.
                                mingpian.setId((Integer) jb.get("id"));
                                mingpian.setIntroduce((String) jb.get("introduce"));
                                mingpian.setImages((String) jb.get("images"));
                                mingpian.setLike((Integer) jb.get("like"));
                                mingpian.setCreatetime(jb.getString("createtime"));
                                mingpian.setType_id(jb.getInteger("typeId"));
                                mingpian.setMp3_url(jb.getString("mp3Url"));
                                mingpian.setMp4_url(jb.getString("mp4Url"));
                                itemList.add(mingpian);
                                // Saved rows are what the local older-entry query above can later
                                // return.
                                liteOrm.save(mingpian);
                            }
                            // Rows are added only after the full array parses; a mid-way failure
                            // keeps earlier saves in the database but adds nothing to the list.
                            if(isPush){
                                mListItems.addAll(0, itemList);
                            }else{
                                mListItems.addAll(itemList);
                            }

                        }
                    }catch (Exception e){

                    }

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // This is where the network path updates the view and stops the pull
                    // indicator.
                    mAdapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                }
            });
        } catch (Exception e) {
        }
        catch(Throwable t){
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void params) {
        super.onPostExecute(params);
        // cached rows are added on the main thread, which also ends the refresh
        if (cached != null) {
            mListItems.addAll(cached);
            mAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
        }
    }

}
