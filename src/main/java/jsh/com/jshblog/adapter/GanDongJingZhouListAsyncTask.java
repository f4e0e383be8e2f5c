/*
 * Loads one page of records for a pull-to-refresh list, either newer rows from the server or older
 * rows, taken from the local LiteOrm database when it has any and from the server otherwise.
 * doInBackground picks the direction from mode and reads the boundary createtime from the first or
 * last row of the shared list. It then either keeps locally found older rows in cached or starts
 * an HTTP GET whose callback parses the reply, saves each row and adds it to that same list. The
 * list, adapter and refresh view belong to the caller, and the task changes them in place. The
 * refresh ends in onPostExecute on the cache path and in the callback's onFinish on the network
 * path.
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

import jsh.com.jshblog.model.ModelJijing;
import jsh.com.jshblog.utlis.net.HttpKit;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Each instance serves one refresh, since AsyncTask runs once per instance; createtime, isPush and
 * cached are filled in doInBackground and read later by the callback or by onPostExecute.
 */
public class GanDongJingZhouListAsyncTask extends AsyncTask<Void, Void, Void> {
    private static String TAG = GanDongJingZhouListAsyncTask.class
            .getSimpleName();
    private List<ModelJijing> mListItems;
    private PullToRefreshListView mPullRefreshListView;
    private GanDongJingZhouListAdapter mAdapter;
    private PullToRefreshBase.Mode mode;
    public LiteOrm liteOrm;
    public String type_id;
    public   String createtime="";
    /**
     * Set only on a pull-from-start refresh and read in onSuccess to decide whether parsed rows go
     * to the front or the end of mListItems.
     */
    public boolean isPush=false;
    /**
     * Non-null only when the local lookup found older rows; onPostExecute treats that as the sign
     * that no request was made.
     */
    private List<ModelJijing> cached;

    public GanDongJingZhouListAsyncTask(Context context, PullToRefreshListView pullRefreshListView, GanDongJingZhouListAdapter adapter, List<ModelJijing> listItems, PullToRefreshBase.Mode mode,LiteOrm liteOrm, String type_id) {
        Log.d(TAG, "--------------->init AsyncTask");
        this.mPullRefreshListView = pullRefreshListView;
        this.mAdapter = adapter;
        this.mListItems = listItems;
        this.mode=mode;
        this.liteOrm = liteOrm;
        this.type_id=type_id;
        this.context = context;
    }
    Context context;
    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "--------------->init AsyncTask doInBackground");

        HttpParams paramsMap = HttpKit.getParams(context);
        String url = "/api/jijin/gandong";
        // The type_id given to the constructor is sent as the time parameter and matched against
        // the m_time column in both local queries, and jijing_id is fixed at 5 on both sides, so
        // the request and the cache filter the same way.
        paramsMap.put("time", type_id);
        paramsMap.put("jijing_id", "5");
        // Pulling from the start asks for rows newer than the first row, which is the newest
        // because new rows are prepended; with an empty list createtime keeps its initial value.
        if (mode==PullToRefreshBase.Mode.PULL_FROM_START){
            isPush=true;
            paramsMap.put("action", "push");
            if (mListItems != null && mListItems.size() > 0) {
                Log.d(TAG, "---------------push pushtime>)"+ mListItems.get(0).getCreatetime()+"--name:"+mListItems.get(0).getM_name());
                createtime=mListItems.get(0).getCreatetime();
            }

        }else{
            // The other direction uses the last row's createtime. Example: rows created at T1 > T2
            // > T3 give T3, and the local query returns rows older than T3, newest first, so
            // appending them continues the list's order.
            if (mListItems != null && mListItems.size() > 0){
                Log.d(TAG, "---------------pulltime>)"+mListItems.get(mListItems.size()-1).getCreatetime());
                createtime=mListItems.get(mListItems.size()-1).getCreatetime();
                // older rows already cached locally are served without a request
                QueryBuilder<ModelJijing> qb = new QueryBuilder<ModelJijing>(ModelJijing.class).appendOrderDescBy("createtime").where("createtime < ?", createtime).whereAnd(" m_time = ?", type_id).whereAnd(" jijing_id=5");
                List<ModelJijing> items = liteOrm.query(qb);
                if (items!=null && items.size()>0){
                    cached = items;
                    // Returning here skips the HTTP request entirely.
                    return null;
                }
            }
            paramsMap.put("action", "pull");
        }
        paramsMap.put("createtime", createtime);

                Log.d(TAG, "--------------->begin http request....");
               try {
                   KJHttp kjh = new KJHttp();
                   // get only starts the request, so doInBackground reaches its return before any
                   // reply arrives; on this path the list is filled later in these callbacks, not
                   // in onPostExecute.
                   kjh.get("http://model.example"+url, paramsMap, new HttpCallBack() {
                       @Override
                       public void onSuccess(String t) {
                           super.onSuccess(t);
                           Log.d(TAG, "---------------onSuccess>" + t);
                           try {
                               JSONObject obj = JSON.parseObject(t);
                               String event = (String) obj.get("event");
                               // Only a reply whose event field is the string "0" is used; any
                               // other reply, or an exception while parsing, leaves mListItems
                               // unchanged.
                               if (event != null
                                       && "0".equals(event)) {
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
                                       itemList.add(model);
                                       // Each parsed row is also stored in LiteOrm, which is what
                                       // lets a later pull towards older rows find it in the local
                                       // lookup instead of asking the server.
                                       liteOrm.save(model);
                                   }
                                   QueryBuilder<ModelJijing> qb = new QueryBuilder<ModelJijing>(ModelJijing.class).appendOrderDescBy("createtime").where(" jijing_id = 5").whereAnd(" m_time = ?", type_id).limit("10");
                                   List<ModelJijing> list = liteOrm.query(qb);
                                   Log.d(TAG, "result:" + JSON.toJSONString(list));
                                   // A push puts the newer rows above the current first row; a
                                   // pull appends the older rows after the last one.
                                   if (isPush){
                                       mListItems.addAll(0, itemList);
                                   }else{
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
               }catch (Exception e){
               }catch (Throwable t){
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
