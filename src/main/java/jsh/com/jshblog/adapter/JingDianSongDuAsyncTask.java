/*
 * Loads one batch of Jingdiansongdu entries for a type_id into a pull-to-refresh list, from the
 * local LiteOrm database when possible and otherwise from /api/jdsd. doInBackground uses the first
 * item's createtime as the cursor for newer entries and the last item's for older ones. An
 * older-entry pull first queries saved rows, and a hit is stored in cached for onPostExecute to
 * append. Otherwise a KJHttp GET runs, and its callback parses the response, saves each row, adds
 * the batch to the shared list and ends the refresh.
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

import jsh.com.jshblog.model.Jingdiansongdu;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class JingDianSongDuAsyncTask extends AsyncTask<Void, Void, Void> {
    private static String TAG = "JingDianSongDuAsyncTask";
    private PullToRefreshListView mPullRefreshListView;
    private JingDianSongDuAdapter mAdapter;
    private List<Jingdiansongdu> mListItems;
    private PullToRefreshBase.Mode mode;
    public LiteOrm liteOrm;
    public String createtime="";
    public String type_id;
    /**
     * Written in doInBackground and read by the HTTP callback; true sends the fetched batch to the
     * front of the list.
     */
    public boolean isPush=false;
    /**
     * Non-null only after a successful local lookup, which is also the only case where
     * onPostExecute changes the list.
     */
    private List<Jingdiansongdu> cached;

    Context context;
    public JingDianSongDuAsyncTask(Context context,PullToRefreshListView pullToRefreshListView, JingDianSongDuAdapter jingDianSongDuAdapter, List<Jingdiansongdu> list, PullToRefreshBase.Mode mode, LiteOrm liteOrm,String type_id) {
        Log.d(TAG, "--------------->init AsyncTask");
        mPullRefreshListView = pullToRefreshListView;
        mAdapter = jingDianSongDuAdapter;
        mListItems = list;
        this.mode = mode;
        this.liteOrm=liteOrm;
        this.type_id=type_id;
        this.context=context;

    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "--------------->init AsyncTask doInBackground");
        HttpParams paramsMap= HttpKit.getParams(context);
        String url="/api/jdsd";
        paramsMap.put("type_id",type_id);
        // Any mode other than PULL_FROM_START, including null, is handled as a request for older
        // entries.
        if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
            isPush=true;
            paramsMap.put("action", "push");
            if (mListItems!=null&&mListItems.size()>0){
                Log.d(TAG,"---------------pushtime>)"+mListItems.get(0).getCreatetime());
                // With createtimes t3, t2, t1 the push cursor is t3, the entry at index 0.
                createtime=mListItems.get(0).getCreatetime();
            }
        }
        else{
            if (mListItems!=null&&mListItems.size()>0){
                Log.d(TAG,"---------------pulltime>)"+mListItems.get(mListItems.size()-1).getCreatetime());
                // With t3, t2, t1 the pull cursor is t1, the last entry.
                createtime=mListItems.get(mListItems.size()-1).getCreatetime();
                // Matches saved rows older than the cursor within the same type_id, newest first,
                // so they extend a list ordered newest first.
                QueryBuilder<Jingdiansongdu> qb = new QueryBuilder(Jingdiansongdu.class).appendOrderDescBy("createtime")
                        .where("createtime<?", createtime).whereAnd(" type_id = ?", type_id);
                List<Jingdiansongdu> itemList=liteOrm.query(qb);
                // Any local match stops the task before the network request; an empty list skips
                // this lookup and always goes to the server.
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
            // Zero cache time and removing this URL's cached entry make KJHttp fetch fresh data on
            // every refresh.
            httpConfig.cacheTime=0;
            KJHttp kjh=new KJHttp(httpConfig);
            kjh.removeCache("http://api.example"+url);
            kjh.get("http://api.example"+url, paramsMap, new HttpCallBack() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // Updates the view and ends the pull indicator after the request, which is how
                    // the network path finishes.
                    mAdapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Log.d(TAG,"---------------onSuccess>"+t);
                    try {
                        JSONObject obj = JSON.parseObject(t);
                        String event = (String) obj.get("event");
                        // Success requires event to be the string "0"; other values add nothing.
                        if (event != null && "0".equals(event)) {
                            JSONArray objList = obj.getJSONArray("objList");
                            List<Jingdiansongdu> itemList = new ArrayList<Jingdiansongdu>();
                            for (int i=0; i < objList.size(); i++){
                                JSONObject jb=(JSONObject)objList.get(i);
                                Jingdiansongdu jingdiansongdu=new Jingdiansongdu();
                                // name, id, introduce, images and like are cast straight from the
                                // raw JSON values, so a value of another type throws inside this
                                // try and leaves the list unchanged.
                                jingdiansongdu.setName((String) jb.get("name"));
                                jingdiansongdu.setId((Integer) jb.get("id"));
                                jingdiansongdu.setIntroduce((String) jb.get("introduce"));
                                jingdiansongdu.setImages((String) jb.get("images"));
                                jingdiansongdu.setLike((Integer) jb.get("like"));
                                jingdiansongdu.setCreatetime(jb.getString("createtime"));
                                jingdiansongdu.setType_id(jb.getInteger("typeId"));
                                jingdiansongdu.setMp3_url(jb.getString("mp3Url"));
                                itemList.add(jingdiansongdu);
                                // Saving each row lets a later older-entry pull be served by the
                                // local query.
                                liteOrm.save(jingdiansongdu);
                            }
                            // The list changes only after every element has parsed, so a failure
                            // midway adds nothing, though rows saved before it remain in the
                            // database.
                            if(isPush){
                                mListItems.addAll(0, itemList);
                            }else{
                                mListItems.addAll(itemList);
                            }

                        }
                    }catch (Exception e){

                    }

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
        // On the network path cached stays null and the callback has already refreshed the view.
        if (cached != null) {
            mListItems.addAll(cached);
            mAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
        }
    }

}
